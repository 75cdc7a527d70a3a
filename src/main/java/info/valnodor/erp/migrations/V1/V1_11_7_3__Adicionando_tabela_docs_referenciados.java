/*
 * Creates the docs_referenciados table. Per company, document type, number and series, it holds
 * the number, series, date and 44-character key of a referenced document. IF NOT EXISTS makes the
 * statement a no-op when the table is already present, even if its definition differs.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_7_3__Adicionando_tabela_docs_referenciados extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder stringBuilder = new StringBuilder();

        // The primary key spans id, idEmpresa, tipoDoc and numero, with id auto-incremented, and
        // serie is not part of it. Updates to empresas.id cascade here; with no ON DELETE clause,
        // MySQL refuses to delete a company that is still referenced.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS docs_referenciados (\n")
                .append("    `id` INT(11) NOT NULL AUTO_INCREMENT,\n")
                .append("    `idEmpresa` INT(11) NOT NULL,\n")
                .append("    `tipoDoc` INT(11) NOT NULL,\n")
                .append("    `numero` INT(11) NOT NULL,\n")
                .append("    `serie` VARCHAR(3) NOT NULL,\n")
                .append("    `docRefNumero` INT(11) NOT NULL,\n")
                .append("    `docRefSerie` VARCHAR(3) NOT NULL,\n")
                .append("    `docRefData` DATE DEFAULT NULL,\n")
                .append("    `docRefChave` VARCHAR(44) DEFAULT NULL,\n")
                .append("    PRIMARY KEY (`id` , `idEmpresa` , `tipoDoc` , `numero`),\n")
                .append("    FOREIGN KEY (idEmpresa)\n")
                .append("        REFERENCES empresas (id)\n")
                .append("        ON UPDATE CASCADE\n")
                .append(");");

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement(stringBuilder.toString())) {
            preparedStatement.execute();
        }
    }
}
