/*
 * Chooses a print model label from the PDV layout parameter and stores it as a new parametros row.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_0__Adicionar_parametro_PDV_Modelo_Impressao extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Stays null when no FOPCSISTEMA-PDV-LAYOUT row exists. The query's coalesce turns a NULL
        // valor into FrmPedido_80mm.
        String modeloPDV = null;
        String modeloImpressao = null;

        try(PreparedStatement ps = context.getConnection().prepareStatement("select coalesce(valor, 'FrmPedido_80mm') as valor from parametros where idParametro = ?")) {

            ps.setString(1, "FOPCSISTEMA-PDV-LAYOUT");

            try(ResultSet rs = ps.executeQuery()) {
                if (rs != null && rs.next()) {
                    modeloPDV = rs.getString("valor");
                }
            }
        }

        // Sem o parametro cadastrado, cai no modelo padrao
        switch(modeloPDV != null ? modeloPDV : "") {
            case "FrmPedido_80mm":
                modeloImpressao = "Bobina 8mm";
                break;

            // Only FrmPedido_A4 selects "Folha A4". Every other layout, such as FrmPedido_80mm or
            // an unknown name, ends with "Bobina 8mm".
            case "FrmPedido_A4":
                modeloImpressao = "Folha A4";
                break;

            default:
                modeloImpressao = "Bobina 8mm";
                break;
        }

        StringBuilder sb = new StringBuilder();

        // INSERT IGNORE leaves an existing row with a conflicting unique key untouched, so the
        // label chosen here applies only where none is stored.
        sb.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-PDV-MODELOIMPRESSAO', '");
        sb.append(modeloImpressao);
        sb.append("');");

        try(PreparedStatement ps = context.getConnection().prepareStatement(sb.toString())) {
            ps.execute();
        }
    }
}
