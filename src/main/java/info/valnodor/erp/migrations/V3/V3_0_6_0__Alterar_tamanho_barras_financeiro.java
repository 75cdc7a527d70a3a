/*
 * Widens the barras column to a nullable VARCHAR(55) in both financeiro and pagamentos, with one
 * unconditional ALTER per table. MySQL commits DDL implicitly, so if the second statement fails,
 * financeiro is already altered.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_6_0__Alterar_tamanho_barras_financeiro extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Alterar tamanho do campo barras (financeiro)";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `financeiro` \n"
																				+ "CHANGE COLUMN `barras` `barras` VARCHAR(55) NULL DEFAULT NULL ;")) {
			pst2.execute();
		}

		// Uses the same definition as financeiro, so both tables can hold the same barras values.
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `pagamentos` \n"
																				+ "CHANGE COLUMN `barras` `barras` VARCHAR(55) NULL DEFAULT NULL ;")) {
			pst2.execute();
		}
		
	}

}
