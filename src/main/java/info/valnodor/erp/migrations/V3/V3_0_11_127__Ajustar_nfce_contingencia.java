/*
 * Rewrites the stored send XML of docs rows that have tipoDoc 4 and situacao 9 and whose xmlEnvio
 * contains a dhSaiEnt tag. The XML of each row is parsed into a TEnviNFe, and the first NFe has
 * its dhSaiEnt, infNFeSupl and Signature cleared. The XML is then serialized again and written
 * back to the same row, matched by idEmpresa, tipoDoc, numero and serie.
 */
package info.valnodor.erp.migrations.V3;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_127__Ajustar_nfce_contingencia extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Ajustar NFC-e Contingencia";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try(PreparedStatement pst = context.getConnection().prepareStatement("""
				SELECT idEmpresa, tipoDoc, numero, serie, xmlEnvio FROM docs\s
				WHERE tipoDoc = 4
				AND situacao = 9
				AND xmlEnvio LIKE '%<dhSaiEnt>%'""")) {
			try(ResultSet rs = pst.executeQuery()) {
				while(rs.next()){
					long   idEmpresa = rs.getInt("idEmpresa");
					int    tipoDoc   = rs.getInt("tipoDoc");
					int    numero    = rs.getInt("numero");
					String serie     = rs.getString("serie");
					TEnviNFe enviNFe = XmlNfeUtil.xmlToObject(rs.getString("xmlEnvio"),TEnviNFe.class);
					// Only the NFe at index 0 is edited; a batch with no NFe would throw here and
					// stop the migration.
					enviNFe.getNFe().get(0).getInfNFe().getIde().setDhSaiEnt(null);
					enviNFe.getNFe().get(0).setInfNFeSupl(null);
					enviNFe.getNFe().get(0).setSignature(null);

					String xmlEnvio = XmlNfeUtil.objectToXml(enviNFe);
					try(PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE docs SET xmlEnvio = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
						pst2.setString(1, xmlEnvio);
						pst2.setLong(2, idEmpresa);
						pst2.setInt(3, tipoDoc);
						pst2.setInt(4, numero);
						pst2.setString(5, serie);
						pst2.execute();
					}
				}
			}
		}

	}

}
