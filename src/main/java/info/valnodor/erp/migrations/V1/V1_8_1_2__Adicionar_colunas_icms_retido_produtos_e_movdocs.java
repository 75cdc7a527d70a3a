/*
 * Adds three DECIMAL(10,2) columns, vBCICMSSTRet, pSTRet and vICMSSTRet, to both produtos and
 * movdocs. Each table has its own block, which queries information_schema for vBCICMSSTRet in that
 * table and runs the three-column ALTER only when the count is 0, so one table can be altered
 * while the other is skipped.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_8_1_2__Adicionar_colunas_icms_retido_produtos_e_movdocs extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'vBCICMSSTRet'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE produtos ADD COLUMN `vBCICMSSTRet` DECIMAL(10,2), ADD COLUMN `pSTRet` DECIMAL(10,2), ADD COLUMN `vICMSSTRet` DECIMAL(10,2);")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }

        // Only vBCICMSSTRet is looked up; if it exists, pSTRet and vICMSSTRet are not added
        // either, and the whole ALTER is skipped.
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vBCICMSSTRet'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE movdocs ADD COLUMN `vBCICMSSTRet` DECIMAL(10,2), ADD COLUMN `pSTRet` DECIMAL(10,2), ADD COLUMN `vICMSSTRet` DECIMAL(10,2);")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
