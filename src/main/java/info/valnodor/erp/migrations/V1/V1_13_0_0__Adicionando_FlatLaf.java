package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_13_0_0__Adicionando_FlatLaf extends BaseJavaMigration {

	/**
	 * Changes nothing in the database; Flyway still records this version as applied.
	 */
	@Override
	public void migrate(Context context) throws Exception {
			
	}
	
}
