package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_7__Adicionar_PK_produtos_idEmpresa extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando idEmpresa em produtos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // If idEmpresa already exists, the column step is skipped. The schema name comes from
        // host.database, with "sistema" as the default, and must name the database this connection
        // uses.
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'idEmpresa'")) {
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                // COUNT(*) yields exactly one row, so this branch runs whenever the query
                // succeeds. total is 0 or 1, because schema, table and column name together match
                // at most one column.
                if (resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // Existing rows all get idEmpresa = 1 from the default, so the NOT NULL
                        // column can join the new key (idEmpresa, id) without a separate update.
                        // After this, the same id may appear once per company, for example (1, 7)
                        // and (2, 7).
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produtos` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "CHANGE COLUMN `id` `id` INT(11) NOT NULL,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`idEmpresa`, `id`);\n" +
                                        ";"
                        )) {
                            alterStatement.execute();
                        }
                    }
                    // This check runs even when the column already existed, so a schema that has
                    // the column but not the constraint still ends up with the foreign key. Every
                    // idEmpresa value, including the default 1, must match an empresas.id or the
                    // ALTER fails.
                    if (!Migration.hasForeignKey(context.getConnection(), "produtos", "FK_PRODUTOS_EMPRESAS")) {
                        try (PreparedStatement fkStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produtos` \n" +
                                        "ADD CONSTRAINT `FK_PRODUTOS_EMPRESAS`\n" +
                                        "  FOREIGN KEY (`idEmpresa`)\n" +
                                        "  REFERENCES `empresas` (`id`)\n" +
                                        "  ON DELETE NO ACTION\n" +
                                        "  ON UPDATE NO ACTION;"
                        )) {
                            fkStatement.execute();
                        }
                    }
                }
            }
        }
    }
}
