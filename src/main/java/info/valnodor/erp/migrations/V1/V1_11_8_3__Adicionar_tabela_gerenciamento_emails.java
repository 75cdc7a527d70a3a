/*
 * Creates the gerenciamento_emails table, whose rows hold a process name, a description,
 * recipients, an attachment count, a sent flag, error text and mail host settings. IF NOT EXISTS
 * makes the statement do nothing when the table already exists, so no information_schema check is
 * needed here.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_8_3__Adicionar_tabela_gerenciamento_emails extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS `gerenciamento_emails` (\n");
        sb.append("  `id` INT NOT NULL AUTO_INCREMENT,\n");
        sb.append("  `processo` VARCHAR(60) NOT NULL,\n");
        sb.append("  `descricao` VARCHAR(255) NOT NULL,\n");
        sb.append("  `destinatario` VARCHAR(255) NOT NULL,\n");
        sb.append("  `destinatarioCC` VARCHAR(255) NULL,\n");
        // anexos and enviado start at 0 when an insert leaves them out.
        sb.append("  `anexos` INT NULL DEFAULT 0,\n");
        sb.append("  `enviado` TINYINT NULL DEFAULT 0,\n");
        sb.append("  `descricaoErro` VARCHAR(255) NULL,\n");
        sb.append("  `hostName` VARCHAR(60) NULL,\n");
        sb.append("  `hostPort` INT NULL,\n");
        sb.append("  `hostUser` VARCHAR(45) NULL,\n");
        // createdAt is filled by the database at insert time when no value is given.
        sb.append("  `createdAt` DATETIME DEFAULT CURRENT_TIMESTAMP,\n");
        sb.append("  PRIMARY KEY (`id`));");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {
            ps.execute();
        }
    }
}
