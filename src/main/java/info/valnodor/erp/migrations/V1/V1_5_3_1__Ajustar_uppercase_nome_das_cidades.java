/*
 * Rewrites every name in cidades to upper case; with no WHERE clause all rows are touched, and
 * running it again leaves the same result.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_5_3_1__Ajustar_uppercase_nome_das_cidades extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                "UPDATE cidades SET NOME = UPPER(NOME);")) {
            pst2.execute();
        }
    }
}
