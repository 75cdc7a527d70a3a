/*
 * Adds pos_controle_api_jwt as a nullable TEXT column and pos_controle_api_jwt_validade as a
 * nullable datetime column to empresas, placed after pos_controle_api_password.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_128__Adicionar_campos_pos_controle extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionando campos POS CONTROLE JWT";
	}

	@Override
	public void migrate(Context context) throws Exception {
		// A column count from information_schema for the configured schema guards the ALTER, so it
		// runs only when the jwt column is absent.
		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'pos_controle_api_jwt'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
								ALTER TABLE `empresas`
								ADD COLUMN `pos_controle_api_jwt` TEXT NULL AFTER `pos_controle_api_password`,
								ADD COLUMN `pos_controle_api_jwt_validade` datetime NULL AFTER `pos_controle_api_jwt`;""");) {
							pst2.execute();
						} 
					} 
				}
			}
		}

	}

}
