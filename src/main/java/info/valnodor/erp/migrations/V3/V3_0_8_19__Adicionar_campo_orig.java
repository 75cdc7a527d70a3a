/*
 * Adds two columns, orig on produtos and vICMSSubstituto on movdocs, each only if
 * information_schema reports it missing from the configured schema. The two checks are
 * independent, so a column that is already present does not stop the other from being added.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_19__Adicionar_campo_orig extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando campo orig (produtos)";
    }

    public void migrate(Context context) throws Exception {
        String nomeCampo = "orig";

        // The schema comes from host.database with "sistema" as the fallback. COUNT(*) returns one
        // row, so a TOTAL of 0 triggers the ALTER and 1 skips it.
        try (PreparedStatement statement1 = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = '" + nomeCampo + "'")) {
            statement1.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet result = statement1.executeQuery()) {
                if (result.next()) {
                    int total = result.getInt("TOTAL");
                    if (total == 0) {
                        // AFTER descricaoANP requires that column to exist; the numeric default 0
                        // on a CHAR(1) column is stored as '0'.
                        try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `produtos` \n" +
                                "ADD COLUMN `orig` CHAR(1) NULL DEFAULT 0 AFTER `descricaoANP`;")) {
                            statement.execute();
                        }
                    }
                }
            }
        }

        String nomeCampo2 = "vICMSSubstituto";
        try (PreparedStatement statement2= context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = '" + nomeCampo2 + "'")) {
            statement2.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet result = statement2.executeQuery()) {
                if (result.next()) {
                    int total = result.getInt("TOTAL");
                    if (total == 0) {
                        // AFTER vICMSSTRet requires that column to exist; existing movdocs rows
                        // are filled with the 0.00 default.
                        try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n" +
                                "ADD COLUMN `vICMSSubstituto` DECIMAL(10,2) NULL DEFAULT '0.00' AFTER `vICMSSTRet`;")) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
