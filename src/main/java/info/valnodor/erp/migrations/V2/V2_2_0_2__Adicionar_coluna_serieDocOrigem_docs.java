/*
 * Adds serieDocOrigem, a nullable VARCHAR(3) with default NULL, to docs right after idDocOrigem,
 * once information_schema confirms the column is not there yet. Existing rows get NULL in the new
 * column.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_2_0_2__Adicionar_coluna_serieDocOrigem_docs extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'serieDocOrigem' em docs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'serieDocOrigem'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    // COUNT(*) yields a single row, so rs.next() only guards the read; a total of
                    // zero means the column is absent.
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // Placing the column AFTER idDocOrigem requires that column to exist in
                        // docs; otherwise the ALTER fails and the migration with it.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `docs` \n" +
                                "ADD COLUMN `serieDocOrigem` VARCHAR(3) NULL DEFAULT NULL AFTER `idDocOrigem`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
