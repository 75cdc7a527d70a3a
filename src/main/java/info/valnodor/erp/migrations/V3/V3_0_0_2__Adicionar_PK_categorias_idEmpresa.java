/*
 * Adds an idEmpresa column to categorias, puts it first in a composite primary key with id and
 * ties it to empresas by a foreign key, as a Flyway Java migration. The column and key change runs
 * only when information_schema shows no idEmpresa column in categorias. The foreign key is added
 * afterwards if it is not there yet.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_2__Adicionar_PK_categorias_idEmpresa extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando idEmpresa em categorias";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'categorias' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            // The COUNT query always yields one row. TOTAL is 0 or 1, since a column name cannot
            // repeat within a table.
            try(ResultSet rs = stat.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // The column changes run only when the column is missing, so applying them to
                    // an already altered table does nothing.
                    if (count==0) {
                        // Here id is not redefined, so its current definition stays. Existing rows
                        // all take idEmpresa 1, so ids 3 and 4 become (1, 3) and (1, 4) and the
                        // new key stays unique.
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `categorias` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`idEmpresa`, `id`);\n" +
                                        ";"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                    // Runs whether or not the column step ran, so a later run completes one that
                    // stopped before this point. The key needs id 1 in empresas.
                    if (!Migration.hasForeignKey(context.getConnection(), "categorias", "FK_CATEGORIAS_EMPRESAS")) {
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `categorias` \n" +
                                        "ADD CONSTRAINT `FK_CATEGORIAS_EMPRESAS`\n" +
                                        "  FOREIGN KEY (`idEmpresa`)\n" +
                                        "  REFERENCES `empresas` (`id`)\n" +
                                        "  ON DELETE NO ACTION\n" +
                                        "  ON UPDATE NO ACTION;"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }

}
