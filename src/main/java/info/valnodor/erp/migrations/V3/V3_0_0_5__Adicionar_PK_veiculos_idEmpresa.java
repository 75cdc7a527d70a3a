/*
 * Adds an idEmpresa column to veiculos, rebuilds the primary key as (idEmpresa, id) and links the
 * column to empresas, as a Flyway Java migration. migrate checks information_schema for the column
 * and changes the column and key only when it is missing. The foreign key is then checked and
 * added separately. That step needs the column to exist.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_5__Adicionar_PK_veiculos_idEmpresa extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando idEmpresa em veiculos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'veiculos' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            // Binds the schema name from the host.database setting, with "sistema" as the second
            // argument. The table and column names are fixed in the SQL.
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stat.executeQuery()) {
                // A COUNT(*) with no GROUP BY always returns one row, so this branch is taken on
                // every run.
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // Only a missing column triggers the column changes, so reruns leave it alone.
                    if (count==0) {
                        // CHANGE COLUMN redefines id without AUTO_INCREMENT, so new rows must
                        // carry their own id. Old rows all become company 1 and stay unique.
                        // Afterwards (1, 12) and (2, 12) may both exist.
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `veiculos` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "CHANGE COLUMN `id` `id` INT(11) NOT NULL ,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`idEmpresa`, `id`);\n" +
                                        ";"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                    // Requires company 1 in empresas. The key is looked up on its own, so a
                    // later run still adds it when an earlier run stopped before it.
                    if (!Migration.hasForeignKey(context.getConnection(), "veiculos", "FK_VEICULOS_EMPRESAS")) {
                        // NO ACTION acts like RESTRICT in InnoDB. Deleting or renumbering an
                        // empresas row that veiculos still references fails.
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `veiculos` \n" +
                                        "ADD CONSTRAINT `FK_VEICULOS_EMPRESAS`\n" +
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
