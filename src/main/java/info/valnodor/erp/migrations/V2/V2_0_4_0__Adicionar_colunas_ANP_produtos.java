/*
 * Flyway migration that adds two nullable columns to produtos, placed right after vICMSSTRet:
 * codigoANP of up to 10 characters and descricaoANP of up to 255. It first counts codigoANP in
 * information_schema for the schema named by the host.database property (default 'sistema'). It
 * alters the table only when that count is zero.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_4_0__Adicionar_colunas_ANP_produtos extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                    "WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'codigoANP'");
        ) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    // Only codigoANP is tested: when it exists, neither column is added, whether
                    // descricaoANP exists or not. Both columns go in one ALTER, and codigoANP
                    // comes first because descricaoANP is placed after it.
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "ALTER TABLE `produtos` \n" +
                                "ADD COLUMN `codigoANP` VARCHAR(10) NULL AFTER `vICMSSTRet`,\n" +
                                "ADD COLUMN `descricaoANP` VARCHAR(255) NULL AFTER `codigoANP`;")){
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
