/*
 * Runs two independent check-then-alter steps. First, idBanco and tipo are added to retornos when
 * idBanco is missing; then dataOcorrencia is added to retorno_titulos when it is missing. The
 * second step runs whether or not the first altered anything, but an exception in the first ends
 * migrate before the second.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_139__Adicionar_coluna_dataOcorrencia_retornos extends BaseJavaMigration {
	
	private final static Logger log = LoggerFactory.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando colunas 'dataOcorrencia' em retorno_titulos";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'retornos' AND column_name = 'idBanco'")) {
			
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// Existing retornos rows take the defaults, so each gets idBanco 0 and tipo
					// SICOOB_CNAB240. tipo is checked only through idBanco.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `retornos` \n"
								+ "ADD COLUMN `idBanco` INT(11) NULL DEFAULT 0 AFTER `idEmpresa`,\n"
								+ "ADD COLUMN `tipo` VARCHAR(60) NULL DEFAULT 'SICOOB_CNAB240' AFTER `idBanco`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
		
		
		try (PreparedStatement pst1 = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'retorno_titulos' AND column_name = 'dataOcorrencia'")) {
			
			pst1.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst1.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// dataOcorrencia has no default, so existing retorno_titulos rows hold NULL.
					// The column goes after nossoNumero, which must already exist.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `retorno_titulos` \n"
								+ "ADD COLUMN `dataOcorrencia` DATE NULL AFTER `nossoNumero`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
	}

}
