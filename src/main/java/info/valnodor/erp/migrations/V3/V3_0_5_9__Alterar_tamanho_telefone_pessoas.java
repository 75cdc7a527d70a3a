/*
 * Widens telefone1 and telefone2 in pessoas to a nullable VARCHAR(50) with no default, in one
 * ALTER with no check beforehand.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5_9__Alterar_tamanho_telefone_pessoas extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Alterar tamanho do campo telefone (pessoas)";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		
		// CHANGE COLUMN repeats each name as its new name, so only the type, nullability and
		// default change.
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `pessoas` \n"
																				+ "CHANGE COLUMN `telefone1` `telefone1` VARCHAR(50) NULL DEFAULT NULL ,\n"
																				+ "CHANGE COLUMN `telefone2` `telefone2` VARCHAR(50) NULL DEFAULT NULL ;")) {
			pst2.execute();
		}
		
	}

}
