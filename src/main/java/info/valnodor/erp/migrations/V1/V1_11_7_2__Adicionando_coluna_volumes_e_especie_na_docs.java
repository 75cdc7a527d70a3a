/*
 * Adds two columns to docs, volumes after vICMSST and then especie after volumes, each behind its
 * own information_schema check so either may already exist. The checks run in this order because
 * the second ALTER places especie AFTER volumes, which needs volumes to be present by then.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_7_2__Adicionando_coluna_volumes_e_especie_na_docs extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns" +
                " WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'volumes'")) {
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = preparedStatement.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // DEFAULT 0 fills volumes for existing documents, so the NOT NULL column
                        // can be added to a table with rows.
                        try (PreparedStatement preparedStatement1 = context.getConnection().prepareStatement("ALTER TABLE `docs` \n" +
                                "ADD COLUMN `volumes` INT NOT NULL DEFAULT 0 AFTER `vICMSST`;")) {
                            preparedStatement1.execute();
                        }
                    }
                }
            }
        }

        // A second lookup, independent of the first: if volumes existed but especie did not, only
        // this branch alters the table.
        try (PreparedStatement preparedStatementCidades = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns" +
                " WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'especie'")) {
            // Same schema name source as the first lookup: host.database, with sistema as the
            // fallback.
            preparedStatementCidades.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = preparedStatementCidades.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // CHAR(50) with an empty-string default, so existing rows get '' rather
                        // than NULL.
                        try (PreparedStatement preparedStatement1 = context.getConnection().prepareStatement("ALTER TABLE `docs` \n" +
                                "ADD COLUMN `especie` CHAR(50) NOT NULL DEFAULT '' AFTER `volumes`;")) {
                            preparedStatement1.execute();
                        }
                    }
                }
            }
        }
    }
}
