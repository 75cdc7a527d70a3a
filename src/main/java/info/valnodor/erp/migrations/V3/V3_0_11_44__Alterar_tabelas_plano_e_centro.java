/*
 * Turns the primary keys of centrocusto and planoconta into composite (id, idEmpresa) keys, so the
 * same id can repeat across companies. For each table the same six statements run in a fixed order
 * through executeAlterTable. There are no existence checks, so the old keys and constraint names
 * must be present.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_11_44__Alterar_tabelas_plano_e_centro extends BaseJavaMigration {

	private static final Logger log = LoggerFactory.getLogger(V3_0_11_44__Alterar_tabelas_plano_e_centro.class);
	
	public String getDescription() {
		return "Altera tabelas plano e centro de custo";
	}

	@Override
	public void migrate(Context context) throws Exception {		
		
		// The order matters. The foreign key on idEmpresa is dropped before that column is
		// redefined, and it is re-added last under the same name. id is redefined, which drops any
		// AUTO_INCREMENT, before DROP PRIMARY KEY, because MySQL requires an auto-increment column
		// to be part of a key.
		executeAlterTable( context, "ALTER TABLE `centrocusto` DROP FOREIGN KEY `centrocusto_ibfk_1`;" );
		executeAlterTable( context, "ALTER TABLE `centrocusto` CHANGE COLUMN `id` `id` INT(11) NOT NULL;" );
		executeAlterTable( context, "ALTER TABLE `centrocusto` CHANGE COLUMN `idEmpresa` `idEmpresa` INT(11) NOT NULL;" );
		executeAlterTable( context, "ALTER TABLE `centrocusto` DROP PRIMARY KEY;" );
		executeAlterTable( context, "ALTER TABLE `centrocusto` ADD PRIMARY KEY (`id`, `idEmpresa`);" );
		executeAlterTable( context, "ALTER TABLE `centrocusto` ADD CONSTRAINT `centrocusto_ibfk_1` FOREIGN KEY (`idEmpresa`) REFERENCES `empresas` (`id`) ON UPDATE CASCADE;" );
		
		executeAlterTable( context, "ALTER TABLE `planoconta` DROP FOREIGN KEY `planoconta_ibfk_1`;" );
		executeAlterTable( context, "ALTER TABLE `planoconta` CHANGE COLUMN `id` `id` INT(11) NOT NULL;" );
		executeAlterTable( context, "ALTER TABLE `planoconta` CHANGE COLUMN `idEmpresa` `idEmpresa` INT(11) NOT NULL;" );
		executeAlterTable( context, "ALTER TABLE `planoconta` DROP PRIMARY KEY;" );
		executeAlterTable( context, "ALTER TABLE `planoconta` ADD PRIMARY KEY (`id`, `idEmpresa`);" );
		executeAlterTable( context, "ALTER TABLE `planoconta` ADD CONSTRAINT `planoconta_ibfk_1` FOREIGN KEY (`idEmpresa`) REFERENCES `empresas` (`id`) ON UPDATE CASCADE;" );
		
	}
	
	/**
	 * Logs the full stack trace and rethrows, so Flyway still fails the migration. MySQL commits
	 * each ALTER at once, so statements that ran before a failure stay applied.
	 */
	private void executeAlterTable(Context context, String query) throws SQLException {
		try ( PreparedStatement pst = context.getConnection().prepareStatement(query); ){			
			pst.execute();			
		} catch (SQLException e) {
			log.error(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}
	
}
