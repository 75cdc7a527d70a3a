package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_4__Adicionar_parametro_limite_conexao extends BaseJavaMigration {

    /**
     * Fixed text that Flyway shows instead of the description derived from the class name.
     */
    public String getDescription() {
        return "Adicionando limite de acesso remoto...";
    }

    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append(
            "INSERT IGNORE INTO `parametros` VALUES " +
                "(1, 'FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE', '0');" );
        // An existing row with a colliding key is ignored, so a rerun keeps whatever limit is
        // already stored.
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                    "WHERE table_schema = ? AND table_name = 'acesso_remoto' AND column_name = 'conectado'");
        ) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    // Zero triggers the ALTER. On a rerun the count is 1 and the table is left
                    // alone, just as the INSERT IGNORE above does nothing.
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "ALTER TABLE `acesso_remoto` \n" +
                                "ADD COLUMN `conectado` TINYINT NULL AFTER `ativo`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
