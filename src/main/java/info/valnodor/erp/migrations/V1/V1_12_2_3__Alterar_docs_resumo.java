/*
 * Makes docs_resumo.chave NOT NULL and rebuilds the primary key from id, serie, numero, cnpjCpf,
 * ie and chave.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_3__Alterar_docs_resumo extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder sb = new StringBuilder();

        sb.append("ALTER TABLE `docs_resumo` \n");
        // Primary key columns cannot be NULL, so chave becomes NOT NULL in the same statement that
        // adds it to the key.
        sb.append("CHANGE COLUMN `chave` `chave` VARCHAR(44) NOT NULL ,\n");
        sb.append("DROP PRIMARY KEY,\n");
        // id stays first, so the AUTO_INCREMENT column still leads an index.
        sb.append("ADD PRIMARY KEY (`id`, `serie`, `numero`, `cnpjCpf`, `ie`, `chave`);");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {
            ps.execute();
        }
    }
}
