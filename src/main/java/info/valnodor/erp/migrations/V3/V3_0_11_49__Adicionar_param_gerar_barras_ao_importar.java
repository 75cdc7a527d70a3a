/*
 * Gives every company in empresas the parameter FOPCSISTEMA-NFCOMPRA-GERARBARRASAOIMPORTAR with
 * value 'N'. It reads the company ids and inserts one parametros row per id; with no companies,
 * nothing is inserted.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_49__Adicionar_param_gerar_barras_ao_importar extends BaseJavaMigration {

	public String getDescription() {
        return "Adicionar parametro para exibir itens na confissão (NFCe)";
    }

	@Override
	public void migrate(Context context) throws Exception {	

		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {

			try( ResultSet rs = pst.executeQuery() ){
				
				while( rs.next() ) {
					
					Long idEmpresa = rs.getLong("id");
					
					// INSERT IGNORE skips a row that would duplicate a unique key. So where that
					// key covers idEmpresa and idParametro, a company's existing setting keeps its
					// value.
					String sql = "INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n" + 
							"VALUES (?, 'FOPCSISTEMA-NFCOMPRA-GERARBARRASAOIMPORTAR', 'N');";
					
					try( PreparedStatement pstInsert = context.getConnection().prepareStatement(sql) ){
						
						pstInsert.setLong(1, idEmpresa);
						pstInsert.execute();
					}
					
				}
				
			}
			
		}
	
	}	
	
}
