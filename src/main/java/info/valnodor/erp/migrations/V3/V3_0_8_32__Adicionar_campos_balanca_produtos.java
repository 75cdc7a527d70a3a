/*
 * Adds the tipoProduto and habilitaExportacao columns to produtos when tipoProduto is absent. It
 * then sets habilitaExportacao for every product whose unMed is 'KG'.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_32__Adicionar_campos_balanca_produtos extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando campos para balança (produtos)";
    }

    public void migrate(Context context) throws Exception {

        String nomeCampo = "tipoProduto";

        // Only tipoProduto is looked up. Both columns are added by one ALTER, so
        // habilitaExportacao is assumed to be absent whenever tipoProduto is.
        try (PreparedStatement statement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = '" + nomeCampo + "'")) {
            statement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    int total = result.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement statementInsertField = context.getConnection().prepareStatement("ALTER TABLE `produtos` \n" +
                                "ADD COLUMN `tipoProduto` CHAR(1) NULL DEFAULT 'P' AFTER `orig`,\n" +
                                "ADD COLUMN `habilitaExportacao` TINYINT NULL DEFAULT '0' AFTER `tipoProduto`;")) {
                            statementInsertField.execute();
                        }
                    }
                }
            }
        }

        // This runs whether or not the columns were just added; true is stored as 1, and rows with
        // any other unit keep their value.
        try (PreparedStatement statement = context.getConnection().prepareStatement("UPDATE produtos SET habilitaExportacao = true WHERE unMed = 'KG' ")) {
            statement.execute();
        }
    }
}
