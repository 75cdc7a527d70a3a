package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Columns of docs that DocController writes and reads for every document (orders, service
 * orders with vehicle and equipment, NF-e/NFC-e) and that no earlier migration creates, with the
 * description DocController writes on an OS's equipment. Each is added only when missing.
 */
public class V3_0_11_160__Adicionar_colunas_docs extends BaseJavaMigration {

    private static final String[][] COLUNAS = {
            {"docs", "veiculoCilindrada", "VARCHAR(20) NULL DEFAULT NULL"},
            {"docs", "equipamento_marca", "VARCHAR(100) NULL DEFAULT NULL"},
            {"docs", "equipamento_modelo", "VARCHAR(100) NULL DEFAULT NULL"},
            {"docs", "equipamento_defeito_informado", "TEXT NULL DEFAULT NULL"},
            {"docs", "equipamento_defeito_constatado", "TEXT NULL DEFAULT NULL"},
            {"docs", "cpfCnpjCliForn", "VARCHAR(20) NULL DEFAULT NULL"},
            {"docs", "dataContingencia", "DATE NULL DEFAULT NULL"},
            {"movequipamentos", "descricao", "VARCHAR(255) NULL DEFAULT NULL"}};

    @Override
    public String getDescription() {
        return "Adicionar colunas de docs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        for (String[] coluna : COLUNAS) {
            try (PreparedStatement qTables = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = ? AND column_name = ?")) {
                qTables.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
                qTables.setString(2, coluna[0]);
                qTables.setString(3, coluna[1]);
                try (ResultSet rs = qTables.executeQuery()) {
                    if (rs.next() && rs.getInt("TOTAL") == 0) {
                        try (PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE `" + coluna[0] + "` ADD COLUMN `" + coluna[1] + "` " + coluna[2])) {
                            ps.execute();
                        }
                    }
                }
            }
        }
    }

}
