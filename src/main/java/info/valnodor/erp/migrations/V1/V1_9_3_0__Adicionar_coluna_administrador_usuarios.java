/*
 * Flyway migration that adds a boolean administrador column to usuarios, defaulting to false and
 * placed after usuario, then marks the user with id 1 as administrator. Each step first counts the
 * column in information_schema for the schema named by the host.database property, which defaults
 * to 'sistema'. The ALTER runs only when that count is zero, and the UPDATE only when it is not.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_9_3_0__Adicionar_coluna_administrador_usuarios extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                "WHERE table_schema = ? AND table_name = 'usuarios' AND column_name = 'administrador'");
        ) {
            // The schema name comes from the application properties, not from the connection, so
            // the check sees only the schema that property names.
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    // Zero means the column is missing. On a fresh table the column is added; a
                    // rerun finds 1 and skips the ALTER, which MySQL would reject as a duplicate
                    // column.
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "ALTER TABLE usuarios ADD COLUMN `administrador` boolean DEFAULT false AFTER `usuario`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
        // The count is taken again after the ALTER, so the update runs whenever the column exists,
        // including when it was already there before this migration.
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                "WHERE table_schema = ? AND table_name = 'usuarios' AND column_name = 'administrador'");
        ) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total != 0) {
                        // Only the row with id 1 is promoted. If there is no such row, the update
                        // matches nothing and still succeeds.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "UPDATE usuarios SET administrador = true WHERE id = 1;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
