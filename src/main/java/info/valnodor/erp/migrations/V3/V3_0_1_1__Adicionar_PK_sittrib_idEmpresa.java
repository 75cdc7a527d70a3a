/*
 * Adds idEmpresa as the first column of sittrib and rebuilds the primary key as (idEmpresa, id).
 * It does this only when information_schema reports the column missing, so a schema that already
 * has it is left untouched.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_1__Adicionar_PK_sittrib_idEmpresa extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionando idEmpresa em sitTrib";
    }

    @Override
    public void migrate(Context context) throws Exception {
        String strq;
        strq = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'sittrib' AND column_name = 'idEmpresa'";

        try (PreparedStatement select = context.getConnection().prepareStatement(strq)) {
            // The schema name comes from the host.database property, falling back to "sistema"
            // when it is unset.
            select.setString(1,  ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = select.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        String sttrib;
                        // Existing rows get idEmpresa 1 from the default. id is restated as plain
                        // INT(11) NOT NULL, which drops any attribute not listed, before the old
                        // key is replaced by the composite one.
                        sttrib = "ALTER TABLE `sittrib` \nADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\nCHANGE COLUMN `id` `id` INT(11) NOT NULL ,\nDROP PRIMARY KEY,\nADD PRIMARY KEY (`idEmpresa`, `id`);\n;";
                        try (PreparedStatement statement = context.getConnection().prepareStatement(sttrib)) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
