/*
 * Flyway migration that creates the produto_imagens table. It holds an auto-increment id, a
 * required product id and principal flag, an optional title and description, and an optional image
 * BLOB.
 */
package info.valnodor.erp.migrations.V2;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_0_0__Criar_tabela_produto_imagens extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // IF NOT EXISTS makes this a no-op when the table already exists, whatever its columns
        // are. In MySQL a BLOB holds at most 65,535 bytes per image.
        query.append("CREATE TABLE IF NOT EXISTS `produto_imagens` (\n" +
            "  `id` INT NOT NULL AUTO_INCREMENT,\n" +
            "  `idProduto` INT NOT NULL,\n" +
            "  `principal` TINYINT NOT NULL,\n" +
            "  `titulo` VARCHAR(255) NULL,\n" +
            "  `descricao` VARCHAR(600) NULL,\n" +
            "  `imagem` BLOB NULL,\n" +
            "  PRIMARY KEY (`id`));");
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
