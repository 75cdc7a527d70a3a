/*
 * For each company, inserts the parameter FOPCSISTEMA-PRODUTOS-AVISOESTOQUENEGATIVO with the value
 * 'false'.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_76__Adicionar_parametros_avisar_estoque extends BaseJavaMigration {
	
	@Override
    public String getDescription() {
        return "Adicionar parametro 'Aviso-Estoque-Negativo'";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		try (final PreparedStatement pstEmpresas = context.getConnection().prepareStatement("SELECT id FROM empresas")) {
            try (ResultSet rs = pstEmpresas.executeQuery()) {
                while (rs.next()) {
                	Long idEmpresa = rs.getLong("id");
                	StringBuilder query = new StringBuilder();
                	// INSERT IGNORE makes MySQL skip a row that would duplicate a unique key, so a
                	// company that already has this parameter keeps its value. VALUES is
                	// positional, so the table's columns must be in the order company id,
                	// parameter name, value.
                	query.append("INSERT IGNORE INTO `parametros` VALUES ")
                		.append("(").append(idEmpresa).append(", 'FOPCSISTEMA-PRODUTOS-AVISOESTOQUENEGATIVO', 'false');");
				    try (final PreparedStatement pstInsert = context.getConnection().prepareStatement(query.toString())) {
            		    pstInsert.execute();
                    }
                }
            }
        }
	}
}
