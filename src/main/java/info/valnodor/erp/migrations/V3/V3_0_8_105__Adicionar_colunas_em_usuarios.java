/*
 * Adds the gerente and senhaLiberacaoAcesso columns to usuarios when gerente is missing, then
 * fills the release password for users that have none. The steps run in this order because the
 * UPDATE writes the new column. The UPDATE runs even when the ALTER was skipped.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_105__Adicionar_colunas_em_usuarios extends BaseJavaMigration {
	
	private final static Logger log = LoggerFactory.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando colunas 'gerente' e 'senhaLiberacaoAcesso' em usuarios";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'usuarios' AND column_name = 'gerente'")) {
			
			// The schema name comes from host.database, or sistema when the property is unset.
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only gerente is checked, so senhaLiberacaoAcesso is expected to exist
					// whenever gerente does. The DEFAULT 1 also gives gerente the value 1 for
					// users already in the table.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `usuarios` \n"
								+ "ADD COLUMN `gerente` TINYINT NULL DEFAULT 1 AFTER `administrador`,\n"
								+ "ADD COLUMN `senhaLiberacaoAcesso` VARCHAR(120) NULL AFTER `gerente`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
		
		// Setar senha de liberação com os 4 primeiros caracteres do CPF/CNPJ da empresa
		try (PreparedStatement pst2 = context.getConnection().
				prepareStatement("UPDATE usuarios u "
								+ "LEFT JOIN empresas e ON u.idEmpresa = e.id "
								+ "SET u.senhaLiberacaoAcesso = SUBSTRING(REPLACE(e.cpfCnpj, '.', ''), 1, 4) "
								+ "WHERE u.senhaLiberacaoAcesso IS NULL")) {
			// Only users with no senhaLiberacaoAcesso yet get one. Only dots are removed:
			// "12.345.678/0001-90" gives "1234". Users with no matching company get NULL.
			pst2.execute();
		}
	}

}
