/*
 * Uppercases every unMed value in unidademedida, movdocs and produtos with one unconditional
 * UPDATE per table, so 'kg' becomes 'KG'. Running it again changes nothing further, since upper of
 * an uppercase code is the same code, and NULL values stay NULL.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_2_0__Atualizar_unMed_uppercase extends BaseJavaMigration {

	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Atualizar códigos unMed para uppercase";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE unidademedida SET unMed = upper(unMed);")) {
			pst2.execute();
		}

		try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE movdocs SET unMed = upper(unMed);")) {
			pst2.execute();
		}

		try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE produtos SET unMed = upper(unMed);")) {
			pst2.execute();
		}
		
	}

}
