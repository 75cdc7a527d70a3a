/*
 * Adds an idEmpresa column to usuarios, folds it into the primary key and links it to empresas, as
 * a Flyway Java migration. migrate first looks in information_schema for the column, and makes the
 * column and key changes only when it is missing. The foreign key is then checked and added on its
 * own, and it needs the column to exist already.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_0__Adicionar_PK_usuarios_idEmpresa extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando idEmpresa em usuarios";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'usuarios' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stat.executeQuery()) {
                // COUNT(*) with no GROUP BY always gives exactly one row, and a column name cannot
                // repeat within a table, so TOTAL is 0 or 1.
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // Zero means the column is missing. If it already exists the column changes
                    // are skipped, so a rerun does not fail.
                    if (count==0) {
                        // Every old row gets idEmpresa 1, so ids 5 and 7 become keys (5, 1) and
                        // (7, 1) and stay unique. This key leads with id, so the separate index
                        // gives the foreign key an index that starts with idEmpresa, as InnoDB
                        // requires.
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `usuarios` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`id`, `idEmpresa`),\n" +
                                        "ADD INDEX `FK_USUARIOS_EMPRESAS_ID_idx` (`idEmpresa` ASC);\n" +
                                        ";"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                    // Runs whether or not the column step ran. empresas must hold id 1, the value
                    // that old rows receive.
                    if (!Migration.hasForeignKey(context.getConnection(), "usuarios", "FK_USUARIOS_EMPRESAS")) {
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `usuarios` \n" +
                                        "ADD CONSTRAINT `FK_USUARIOS_EMPRESAS`\n" +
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
