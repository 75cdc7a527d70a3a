/*
 * Adds a unique key over idEmpresa, idUsuario and tela to permissoes; the ALTER fails if duplicate
 * rows already exist, and the key lets later INSERT IGNORE statements skip repeated permissions.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_7_4_0__Adicionar_permissao_Cadastros_usuarios extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        final StringBuilder query = new StringBuilder();

        query.append("ALTER TABLE permissoes ADD UNIQUE (idEmpresa, idUsuario, tela);");

        try(PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
