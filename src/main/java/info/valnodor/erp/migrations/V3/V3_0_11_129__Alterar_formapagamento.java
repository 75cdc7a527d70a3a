/*
 * Adds a nullable TINYINT column, utilizar_conexao_pos_controle, to formapagamento after
 * utilizarConexaoTef, but only when information_schema shows that it is missing from the schema
 * named by host.database (default sistema).
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_129__Alterar_formapagamento extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Alterar formapagamento";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = 'utilizar_conexao_pos_controle'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					// A zero count means the column is absent; any other count skips the ALTER, so
					// running the migration again changes nothing. The ALTER itself needs
					// utilizarConexaoTef to exist, because AFTER names it.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
								ALTER TABLE `formapagamento`
								ADD COLUMN `utilizar_conexao_pos_controle` TINYINT NULL AFTER `utilizarConexaoTef`;""");) {
							pst2.execute();
						} 
					} 
				}
			}
		}

	}

}
