/*
 * Creates the docs_resumo table with IF NOT EXISTS, so an existing table is left as it is. Rows
 * carry serie and numero, the emission and receipt datetimes, razaoSocial, cnpjCpf, ie, valor,
 * chave, situacao, operacao, and the xmlCompleto and importada flags.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_1__Adicionar_docs_resumo extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS `docs_resumo` (\n");
        sb.append("  `id` INT UNSIGNED NOT NULL AUTO_INCREMENT,\n");
        sb.append("  `serie` VARCHAR(3) NOT NULL,\n");
        sb.append("  `numero` INT NOT NULL,\n");
        sb.append("  `dataEmissao` DATETIME NOT NULL,\n");
        sb.append("  `dataRecebimento` DATETIME NOT NULL,\n");
        sb.append("  `razaoSocial` VARCHAR(255) NOT NULL,\n");
        sb.append("  `cnpjCpf` VARCHAR(18) NOT NULL,\n");
        sb.append("  `ie` VARCHAR(30) NOT NULL,\n");
        sb.append("  `valor` DOUBLE NOT NULL DEFAULT 0,\n");
        // chave is nullable here. V1_12_2_3__Alterar_docs_resumo later makes it NOT NULL and adds
        // it to the primary key.
        sb.append("  `chave` VARCHAR(44) NULL,\n");
        sb.append("  `situacao` INT NULL,\n");
        sb.append("  `operacao` INT NULL DEFAULT 0,\n");
        // xmlCompleto and importada start at 0 for new rows unless a value is given, as do valor
        // and operacao.
        sb.append("  `xmlCompleto` TINYINT NULL DEFAULT 0,\n");
        sb.append("  `importada` TINYINT NULL DEFAULT 0,\n");
        sb.append("  PRIMARY KEY (`id`));");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {
            ps.execute();
        }
    }
}
