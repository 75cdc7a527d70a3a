/*
 * Redefines endereco, numero, bairro and complemento in pessoas as nullable VARCHAR(60) columns
 * with a NULL default, in one ALTER that runs with no prior check.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_33__Alterar_campo_numero_pessoa extends BaseJavaMigration {

	public String getDescription() {
        return "Altera tamanho de campos tabela pessoa";
    }
	
	@Override
	public void migrate(Context context) throws Exception {		
		
		// CHANGE COLUMN replaces the whole column definition, so any attribute not restated here
		// is dropped. Under strict SQL mode the ALTER fails if an existing value is longer than 60
		// characters.
		String query = "ALTER TABLE `pessoas` \n" + 
				"CHANGE COLUMN `endereco` `endereco` VARCHAR(60) NULL DEFAULT NULL ,\n" + 
				"CHANGE COLUMN `numero` `numero` VARCHAR(60) NULL DEFAULT NULL ,\n" + 
				"CHANGE COLUMN `bairro` `bairro` VARCHAR(60) NULL DEFAULT NULL ,\n" + 
				"CHANGE COLUMN `complemento` `complemento` VARCHAR(60) NULL DEFAULT NULL ;";
		
		try (
				PreparedStatement pst = context.getConnection().prepareStatement(query);){
			
			pst.execute();			
			
		}
		
	}
	
}
