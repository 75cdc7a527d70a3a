/*
 * Rekeys produto_imagens by company and product. When no idEmpresa column exists, one ALTER
 * removes the id column, adds idEmpresa first with default 1, and replaces the primary key with
 * (idEmpresa, idProduto). It then adds the FK_PRODUTO_IMAGENS_EMPRESAS foreign key to empresas.id
 * whenever Migration.hasForeignKey returns false, whether or not the column step ran. Both guards
 * let the migration run on a schema that already carries either change.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_9__Adicionar_PK_produto_imagens_idEmpresa extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando idEmpresa em produto_imagens";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'produto_imagens' AND column_name = 'idEmpresa'")) {
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                // COUNT(*) always returns one row, and total is 0 when the column is absent in the
                // configured schema.
                if (resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // With (idEmpresa, idProduto) as the key, each company holds at most one
                        // produto_imagens row per product. Because every existing row gets
                        // idEmpresa = 1, two rows with idProduto 5 would both become (1, 5), and
                        // the ALTER fails on the duplicate.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produto_imagens` \n" +
                                        "DROP COLUMN `id`,\n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" +
                                        "DROP PRIMARY KEY,\n" +
                                        "ADD PRIMARY KEY (`idEmpresa`, `idProduto`);\n" +
                                        ";"
                        )) {
                            alterStatement.execute();
                        }
                    }
                    // This check sits outside the column branch, so the constraint is still added
                    // when an earlier run already left the column in place. Every idEmpresa
                    // present must exist in empresas.id.
                    if (!Migration.hasForeignKey(context.getConnection(), "produto_imagens", "FK_PRODUTO_IMAGENS_EMPRESAS")) {
                        try (PreparedStatement fkStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produto_imagens` \n" +
                                        "ADD CONSTRAINT `FK_PRODUTO_IMAGENS_EMPRESAS`\n" +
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
