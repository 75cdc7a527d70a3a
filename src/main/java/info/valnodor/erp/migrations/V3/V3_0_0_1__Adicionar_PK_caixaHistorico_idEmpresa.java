/*
 * Adds an idEmpresa column to caixahistorico, makes the primary key (idEmpresa, id) and links the
 * column to empresas, as a Flyway Java migration. migrate asks information_schema whether the
 * column exists, and makes the column and key changes only when it does not. The foreign key step
 * follows with its own check. Every statement runs on the connection that Flyway supplies through
 * the context.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_1__Adicionar_PK_caixaHistorico_idEmpresa extends BaseJavaMigration {
    /**
     * Replaces the description that Flyway would otherwise derive from the class name.
     */
    public String getDescription() {
        return "Adicionando idEmpresa em caixaHistorico";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'caixahistorico' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            // Only the schema is a parameter, because the table and column names are fixed in the
            // SQL. It comes from the host.database setting, with "sistema" as the second argument.
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stat.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // Changes the column only when it is absent, so repeated runs do not fail.
                    if (count==0) {
                        // CHANGE COLUMN redefines id without AUTO_INCREMENT, so each new row must
                        // carry its own id. Old rows all get idEmpresa 1, which keeps the key
                        // unique. Afterwards two companies may share an id, as in (1, 5) and (2,
                        // 5).
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `caixahistorico` \n" +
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
                    // Company 1 must exist in empresas. The key is looked up on its own, so a
                    // later run still adds it when an earlier run stopped before it.
                    if (!Migration.hasForeignKey(context.getConnection(), "caixahistorico", "FK_CAIXAHISTORICO_EMPRESAS")) {
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `caixahistorico` \n" +
                                        "ADD CONSTRAINT `FK_CAIXAHISTORICO_EMPRESAS`\n" +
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
