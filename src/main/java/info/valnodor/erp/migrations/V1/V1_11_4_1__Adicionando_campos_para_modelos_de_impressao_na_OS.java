/*
 * Derives the OS print model for company 1 from its current OS layout and logo parameters and
 * stores it as FOPCSISTEMA-OS-MODELO-IMPRESSAO. It first reads both parameters, then maps the
 * layout to a model name, and finally inserts the new parameter.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_4_1__Adicionando_campos_para_modelos_de_impressao_na_OS extends BaseJavaMigration{

	@Override
	public void migrate(Context context) throws Exception {
		
		String modelo = null;
		String layout = null;
		String logo = null;
		
		// The IN list selects at most the two wanted parameters; either may be absent, leaving its
		// variable null.
		try(PreparedStatement statement = context.getConnection().prepareStatement("SELECT * FROM parametros WHERE idEmpresa = ? AND idParametro in(?,?)")){
			// ID da empresa
			statement.setInt(1, 1);
			// Layout
			statement.setString(2, "FOPCSISTEMA-OS-LAYOUT");
			// Logo
			statement.setString(3, "FOPCSISTEMA-GERAL-LOGO");
			try(ResultSet rs = statement.executeQuery()){
				while(rs != null && rs.next()) {
					String param = rs.getString("idParametro");
					String valor = rs.getString("valor");
					if(param.equals("FOPCSISTEMA-OS-LAYOUT"))
						layout = valor;
					if(param.equals("FOPCSISTEMA-GERAL-LOGO"))
						logo = valor;
				}
			}
		}
		
		// Verifica o layout (sem parâmetro cai no padrão)
		switch(layout != null ? layout : "") {
			// Example: layout "FrmOs_A4" with logo "logo.png" gives "Padrão com logotipo"; with a
			// null or empty logo it gives "Padrão".
			case "FrmOs_A4":
				if(logo != null && !logo.equals(""))
					modelo = "Padrão com logotipo";
				else
					modelo = "Padrão";
				break;
			case "Frm_Equipamentos":
				modelo = "Equipamentos";
				break;
			case "FrmOs_Oficinas":
				modelo = "Oficina";
				break;
			// A missing layout was turned into "" before the switch, because switching on a null
			// String throws NullPointerException; it lands here with any unknown layout.
			default:
				modelo = "Padrão";
				break;
		}
				
		StringBuilder query = new StringBuilder();
		// IGNORE leaves an existing model value untouched instead of failing the migration.
		query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-OS-MODELO-IMPRESSAO', ?);");
		// Abre uma PreparedStatement para executa a consulta
		try(PreparedStatement statement = context.getConnection().prepareStatement(query.toString())){
			// Modelo de impressão da OS
			statement.setString(1, modelo);
			// Executa a query
			statement.execute();
		}
	}
}
