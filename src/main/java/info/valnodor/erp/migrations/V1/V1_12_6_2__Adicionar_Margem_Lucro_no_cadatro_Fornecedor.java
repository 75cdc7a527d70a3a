/*
 * Adds a nullable DECIMAL(10,2) margemLucro column, defaulting to 0.00, after rntc in table
 * pessoas. It first counts matching rows in information_schema.columns for the schema named by
 * host.database (default "sistema").
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_6_2__Adicionar_Margem_Lucro_no_cadatro_Fornecedor extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pessoas' AND column_name = 'margemLucro'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// A count of zero means the column is absent from that schema. Any other count
					// skips the ALTER, so a database that already has the column is left
					// unchanged.
					if (total == 0) {
						// Alterar tabela pessoas adicionando o campo margemLucro
						try(PreparedStatement pstAlterar = context.getConnection().prepareStatement("ALTER TABLE `pessoas` \n"
																										+ "ADD COLUMN `margemLucro` DECIMAL(10,2) NULL DEFAULT 0.00 AFTER `rntc`;")) {
							pstAlterar.execute();
						}
					}
					
				}
			}
		}
	}

}
