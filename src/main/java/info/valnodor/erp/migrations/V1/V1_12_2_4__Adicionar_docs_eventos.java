/*
 * Creates the docs_eventos table through Flyway with one CREATE TABLE IF NOT EXISTS statement on
 * the migration's connection. Because of IF NOT EXISTS, the step does nothing when the table
 * already exists, so no information_schema check is needed first.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_4__Adicionar_docs_eventos extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// When an insert leaves them out, dhEvento defaults to the insert time, tpAmb to 1 and
		// nSeqEvento to 0; id is filled by AUTO_INCREMENT.
		sql.append("CREATE TABLE IF NOT EXISTS `docs_eventos` (\n" + 
				"  `id` INT NOT NULL AUTO_INCREMENT,\n" + 
				"  `idEvento` VARCHAR(255) NOT NULL,\n" + 
				"  `chNFe` VARCHAR(45) NOT NULL,\n" + 
				"  `cOrgao` VARCHAR(2) NOT NULL,\n" + 
				"  `tpAmb` INT NOT NULL DEFAULT 1,\n" + 
				"  `cnpjDest` VARCHAR(18) NOT NULL,\n" + 
				"  `dhEvento` DATETIME NULL DEFAULT CURRENT_TIMESTAMP,\n" + 
				"  `tpEvento` VARCHAR(255) NULL,\n" + 
				"  `nSeqEvento` INT NULL DEFAULT 0,\n" + 
				"  `protocolo` VARCHAR(255) NOT NULL,\n" + 
				"  `xEvento` VARCHAR(255) NULL,\n" + 
				"  `xMotivo` VARCHAR(255) NULL,\n" + 
				"  `procEvento` TEXT NULL,\n" + 
				"  PRIMARY KEY (`id`, `chNFe`, `idEvento`, `cOrgao`, `tpAmb`, `protocolo`));");
		
		try(PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())) {
			pst.execute();
		}
	}

}
