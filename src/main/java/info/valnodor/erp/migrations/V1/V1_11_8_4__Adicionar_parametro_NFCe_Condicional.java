/*
 * Copies the value of the PDV conditional parameter into a new NFCe parameter, with 0 as the
 * default.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_8_4__Adicionar_parametro_NFCe_Condicional extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Stays 0 when no PDV parameter row exists, because the if below then never reads a value.
        // coalesce covers a row whose valor is NULL.
        int nCondicional = 0;

        try(PreparedStatement ps = context.getConnection().prepareStatement("select coalesce(valor, 0) as valor from parametros where idParametro = ?")) {

            ps.setString(1, "FOPCSISTEMA-PDV-CONDITIONALTRACKS");

            try(ResultSet rs = ps.executeQuery()) {

                if (rs != null && rs.next()) {

                    nCondicional = rs.getInt("valor");
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        // INSERT IGNORE skips the row instead of failing when it would duplicate a unique key in
        // parametros. For example, a PDV value of 1 produces '1' here.
        sb.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFCe-CONDITIONALTRACKS', '");
        sb.append(nCondicional);
        sb.append("');");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {

            ps.execute();
        }
    }
}
