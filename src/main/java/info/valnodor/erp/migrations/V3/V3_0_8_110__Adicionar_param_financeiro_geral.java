/*
 * Seeds the FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO parameter with value N for every
 * company in empresas, one INSERT per company id. With no companies, nothing is inserted.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_110__Adicionar_param_financeiro_geral extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar parametro financeiro geral quebra de parcelas";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
			
			try (ResultSet rs = pst.executeQuery()) {
				 while(rs.next()) {
					 Long idEmpresa = rs.getLong("id");
					 // INSERT IGNORE skips a row that would clash with a primary or unique key. If
					 // such a key covers idEmpresa and idParametro, a company's existing value is
					 // kept and a rerun adds nothing.
					 try(PreparedStatement pst2 = context.getConnection()
								.prepareStatement("INSERT IGNORE INTO "
										+ "`parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
										+ "VALUES (?, 'FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO', 'N');")){
						 pst2.setLong(1, idEmpresa);
						 pst2.execute();
					 }
				 }
			}
		}
	}

}
