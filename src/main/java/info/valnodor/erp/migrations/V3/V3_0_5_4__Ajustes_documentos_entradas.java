/*
 * Fills in the missing movement date and time of movdocs rows from the issue date and time of the
 * matching docs row, joined on company, document type, number and series.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5_4__Ajustes_documentos_entradas extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Ajustar documentos notas de entradas";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		
		// With the LEFT JOIN, rows that have no matching docs row are set to NULL, so they still
		// match the WHERE afterwards.
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE movdocs m \n"
													+ "LEFT JOIN docs d ON m.idEmpresa = d.idEmpresa AND m.tipoDoc = d.tipoDoc AND m.numero = d.numero AND m.serie = d.serie\n"
													+ "SET m.dataMov = d.dataEmissao, m.horaMov = d.horaEmissao\n"
													+ "WHERE m.dataMov IS NULL;")) {
			pst2.execute();
		}
		
	}

}
