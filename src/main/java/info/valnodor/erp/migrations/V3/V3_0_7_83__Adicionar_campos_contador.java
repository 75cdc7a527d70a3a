/*
 * Adds a block of accountant contact and address fields to empresas after the demo column, guarded
 * by whether contadorNome already exists in the configured schema. Every column is nullable with
 * no default, so existing companies get NULL in each one.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_83__Adicionar_campos_contador extends BaseJavaMigration {

	static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("Migrate");
	
	@Override
    public String getDescription() {
        return "Adicionando campos contador";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		// Checar se existe a coluna 'contadorNome' na tabela 'empresas'
		try (final PreparedStatement pstCheck = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'contadorNome'")) {
			// The schema name comes from host.database, falling back to 'sistema'.
			pstCheck.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet rs = pstCheck.executeQuery()) {
		        if (rs.next()) {
					int total = rs.getInt("TOTAL");
			            // Only contadorNome is probed. If it exists, the whole ALTER is skipped;
			            // if it is missing, every listed column is added in one statement, so a
			            // listed column that already exists makes the statement fail.
			            if (total == 0) {
			            	// The AFTER clauses are applied in order against the table as built so
			            	// far, which is why most columns chain off the one added just before
			            	// them. contadorUf and contadorEndereco both name contadorNomeCidade
			            	// as their anchor.
			            	try (final PreparedStatement pstAlter = context.getConnection().prepareStatement(
			            			"ALTER TABLE `empresas` \n" + 
			            			"ADD COLUMN `contadorNome` VARCHAR(60) NULL AFTER `demo`,\n" + 
			            			"ADD COLUMN `contadorFantasia` VARCHAR(60) NULL AFTER `contadorNome`,\n" + 
			            			"ADD COLUMN `contadorTipo` CHAR(1) NULL AFTER `contadorFantasia`,\n" + 
			            			"ADD COLUMN `contadorCpfCnpj` VARCHAR(18) NULL AFTER `contadorTipo`,\n" + 
			            			"ADD COLUMN `contadorIe` VARCHAR(50) NULL AFTER `contadorCpfCnpj`,\n" + 
			            			"ADD COLUMN `contadorCrc` VARCHAR(45) NULL AFTER `contadorIe`,\n" + 
			            			"ADD COLUMN `contadorAutXml` TINYINT NULL AFTER `contadorCrc`,\n" + 
			            			"ADD COLUMN `contadorTelefone` VARCHAR(20) NULL AFTER `contadorAutXml`,\n" + 
			            			"ADD COLUMN `contadorIdCidade` INT(11) NULL AFTER `contadorTelefone`,\n" + 
			            			"ADD COLUMN `contadorNomeCidade` VARCHAR(50) NULL AFTER `contadorIdCidade`,\n" + 
			            			"ADD COLUMN `contadorUf` CHAR(2) NULL AFTER `contadorNomeCidade`,\n" + 
			            			"ADD COLUMN `contadorEndereco` VARCHAR(60) NULL AFTER `contadorNomeCidade`,\n" + 
			            			"ADD COLUMN `contadorNumero` VARCHAR(10) NULL AFTER `contadorEndereco`,\n" + 
			            			"ADD COLUMN `contadorBairro` VARCHAR(50) NULL AFTER `contadorNumero`,\n" + 
			            			"ADD COLUMN `contadorComplemento` VARCHAR(50) NULL AFTER `contadorBairro`,\n" + 
			            			"ADD COLUMN `contadorCep` VARCHAR(9) NULL AFTER `contadorComplemento`;")) {
			            		pstAlter.execute();
			            	}
			            }
				}
            }
		}
	}
}
