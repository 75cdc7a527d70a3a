/*
 * Adds an idEmpresa column to natoper, rebuilds the primary key as (idEmpresa, id) and links the
 * column to empresas, as a Flyway Java migration. migrate counts the column in information_schema
 * and changes the column and key only when the count is zero. The foreign key step follows with
 * its own existence check. It uses the same Flyway-supplied connection and needs the column to be
 * present.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_6__Adicionar_PK_natoper_idEmpresa extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando idEmpresa em natoper";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'natoper' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            // Only the schema varies: it is read from the host.database setting, with "sistema" as
            // the second argument.
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stat.executeQuery()) {
                // The aggregate query always returns one row. TOTAL is 0 or 1, since a column name
                // cannot repeat in a table.
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // Changes the column only when it is missing, so a second run leaves it alone.
                    if (count==0) {
                        // CHANGE COLUMN redefines id without AUTO_INCREMENT, so inserts must
                        // supply the id. Existing ids 2 and 8 become (1, 2) and (1, 8). Another
                        // company may later reuse them, as in (2, 2).
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `natoper` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "CHANGE COLUMN `id` `id` INT(11) NOT NULL,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`idEmpresa`, `id`);\n" +
                                        ";"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                    // empresas must contain id 1. The key is looked up on its own, so a later
                    // run still adds it when an earlier run stopped before it.
                    if (!Migration.hasForeignKey(context.getConnection(), "natoper", "FK_NATOPER_EMPRESAS")) {
                        // With NO ACTION, InnoDB rejects deleting or renumbering an empresas row
                        // that natoper rows still point to.
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `natoper` \n" +
                                        "ADD CONSTRAINT `FK_NATOPER_EMPRESAS`\n" +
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
