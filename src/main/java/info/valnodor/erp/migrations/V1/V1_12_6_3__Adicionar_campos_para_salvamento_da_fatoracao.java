/*
 * Adds four columns to produto_fornecedor in one ALTER: unXML, unFinal, operacao and fator.
 * Existence is checked against information_schema.columns in the schema named by host.database
 * (default "sistema").
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_6_3__Adicionar_campos_para_salvamento_da_fatoracao extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produto_fornecedor' AND column_name = 'unXML'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only unXML is tested. If it exists, the whole ALTER is skipped, so the four
					// columns are treated as a group that is either all added here or left as
					// found.
					if (total == 0) {
						// Alterar tabela produto_fornecedor adicionando os campos da fatoração
						try(PreparedStatement pstAlterar = context.getConnection().prepareStatement("ALTER TABLE `produto_fornecedor` \n"
																										+ "ADD COLUMN `unXML` VARCHAR(6) NULL DEFAULT NULL AFTER `dtultcomp`,\n"
																										+ "ADD COLUMN `unFinal` VARCHAR(6) NULL DEFAULT NULL AFTER `unXML`,\n"
																										+ "ADD COLUMN `operacao` VARCHAR(1) NULL DEFAULT NULL AFTER `unFinal`,\n"
																										+ "ADD COLUMN `fator` DECIMAL(10,2) NULL DEFAULT 0.00 AFTER `operacao`;")) {
							// The single statement applies all four ADD COLUMN clauses together,
							// and the AFTER chain yields the order dtultcomp, unXML, unFinal,
							// operacao, fator.
							pstAlterar.execute();
						}
					}
					
				}
			}
		}
	}

}
