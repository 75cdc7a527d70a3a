/*
 * Seeds two purchase-invoice parameters, a flag set to false and a margin set to 0.00.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_6__Adicionar_parametro_importa_valor_de_venda_xml extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // Both values are stored as text, and the row values follow the table's column order
        // because no column list is given.
        query.append("INSERT IGNORE INTO `parametros` VALUES " +
                "(1, 'FOPCSISTEMA-NFCOMPRA-INFORMARVLRVENDAXML', 'false'),"+
                "(1, 'FOPCSISTEMA-NFCOMPRA-MARGEMLUCROVLRVENDAXML', '0.00')");
        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
        try(ps) {
            ps.execute();
        }
    }
}
