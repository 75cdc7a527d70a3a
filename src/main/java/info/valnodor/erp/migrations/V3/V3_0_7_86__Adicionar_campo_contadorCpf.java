/*
 * Reworks the accountant fields on empresas in one ALTER. It removes contadorTipo, adds
 * contadorCpf after contadorFantasia, and renames contadorCpfCnpj to contadorCnpj, keeping it
 * VARCHAR(18) and nullable.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_86__Adicionar_campo_contadorCpf extends BaseJavaMigration {

	static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("Migrate");
	
	@Override
    public String getDescription() {
        return "Adicionando campos contador";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		// Checar se existe a coluna 'contadorCpf' na tabela 'empresas'
		try (final PreparedStatement pstCheck = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'contadorCpf'")) {
			// This uses the same schema lookup as the other migrations: host.database, or
			// 'sistema' when it is not set.
			pstCheck.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet rs = pstCheck.executeQuery()) {
		        if (rs.next()) {
					int total = rs.getInt("TOTAL");
			            // The absence of contadorCpf is the only guard. The statement also needs
			            // contadorTipo and contadorCpfCnpj to exist; otherwise the database
			            // rejects the whole ALTER and the migration fails.
			            if (total == 0) {
			            	try (final PreparedStatement pstAlter = context.getConnection().prepareStatement(
			            			"ALTER TABLE `empresas` \n" + 
									"DROP COLUMN `contadorTipo`,\n" + 
									"ADD COLUMN `contadorCpf` VARCHAR(18) NULL AFTER `contadorFantasia`,\n" + 
									"CHANGE COLUMN `contadorCpfCnpj` `contadorCnpj` VARCHAR(18) NULL DEFAULT NULL ;")) {
			            		pstAlter.execute();
			            	}
			            }
				}
            }
		}
	}
}
