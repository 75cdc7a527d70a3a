/*
 * Seeds two parameters, FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS as 'false' and FOPCSISTEMA-NFCOMPRA-NSU
 * as '0', in one multi-row INSERT IGNORE. A parameter that is already stored keeps its value, and
 * the other one is still added.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_2__Adicionar_parametro_NFF_BuscarNotas extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS', 'false'),");
        sb.append("(1, 'FOPCSISTEMA-NFCOMPRA-NSU', '0');");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {
            ps.execute();
        }
    }
}
