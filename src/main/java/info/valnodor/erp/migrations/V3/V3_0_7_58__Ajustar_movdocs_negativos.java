/*
 * Finds stock-moving movdocs rows with a negative quantity and tipoDoc code 0 for every company,
 * and rewrites each one as the same movement in the opposite direction with a positive quantity.
 * migrate first reads all matching rows into MovDoc objects, company by company, so the whole list
 * is in memory before any write. It then flips tipo and negates quantidade on those objects.
 * Finally it runs one UPDATE per row, keyed on the columns it read. Only tipo and quantidade are
 * written; estAnterior, estAtual and the other columns keep their stored values.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.util.enums.DocUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_58__Ajustar_movdocs_negativos extends BaseJavaMigration {

	static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("Migrate");
	
	@Override
    public String getDescription() {
        return "Ajuste movdocs valores negativos";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		
		// Variáveis auxiliares
		List<MovDoc> movdocs = new ArrayList<>();
		
		// Buscar todos os MovDocs negativos
	    try (final PreparedStatement pstEmpresas = context.getConnection().prepareStatement("SELECT id FROM empresas")) {
		    try (ResultSet rsEmpresa = pstEmpresas.executeQuery()) {
		    	// Each company id from empresas gets its own filtered query, and every result
		    	// lands in the shared movdocs list.
		    	while (rsEmpresa != null && rsEmpresa.next()) {
		    		Long idEmpresa = rsEmpresa.getLong("id");
		    		// Only rows with movEstoque 'S', quantidade below zero and tipoDoc code 0 are
		    		// picked, so a zero quantity is never touched.
		    		try (final PreparedStatement pst = context.getConnection().prepareStatement("SELECT id, idEmpresa, tipoDoc, numero, serie, sequencia, idProduto, tipo, quantidade, estAnterior, estAtual FROM movdocs WHERE idEmpresa = ? AND movEstoque = 'S' AND quantidade < 0 AND tipoDoc = 0 ")) {
				        pst.setLong(1, idEmpresa);
				        try (ResultSet rs = pst.executeQuery()) {
				            while (rs.next()) {
				            	MovDoc movdoc = new MovDoc();
				            	movdoc.setId(rs.getLong("id"));
				            	movdoc.setIdEmpresa(rs.getLong("idEmpresa"));
				            	movdoc.setNumero(rs.getInt("numero"));
				            	movdoc.setSerie(rs.getString("serie"));
				            	movdoc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("tipoDoc")));
				            	movdoc.setSequencia(rs.getInt("sequencia"));
				            	movdoc.setIdProduto(rs.getLong("idProduto"));
				            	// Enum valueOf throws if the stored tipo text is not an exact
				            	// constant name. Because all reads finish before the first write,
				            	// that error stops the migration before any row is updated.
				            	movdoc.setTipo(DocUtil.Tipo.valueOf(rs.getString("tipo")));
				            	movdoc.setQuantidade(rs.getBigDecimal("quantidade"));
				            	movdoc.setEstAnterior(rs.getBigDecimal("estAnterior"));
				            	movdoc.setEstAtual(rs.getBigDecimal("estAtual"));
				            	movdocs.add(movdoc);
				            }
				        }
		    		}
		    	}
		    }
	    }
	    
	    // Ajustes de movdocs negativos
	    List<MovDoc> realizarAjustes = movdocs.stream().map(movdoc -> {
	    	// Calcular o valor original (multiplicar por -1)
	    	BigDecimal quantidade = movdoc.getQuantidade();
	    	// Ajustar o tipo
	    	DocUtil.Tipo tipoAjustado = (movdoc.getTipo() == DocUtil.Tipo.E ? DocUtil.Tipo.S : DocUtil.Tipo.E);
	    	// E becomes S, and any other tipo becomes E. Together with the sign change below, a
	    	// row with tipo E and quantidade -5 is stored as tipo S and quantidade 5.
	    	movdoc.setTipo(tipoAjustado);
	    	movdoc.setQuantidade(quantidade.multiply(new BigDecimal("-1")));
	    	return movdoc;
	    }).collect(Collectors.toList());
	    
	    // Salvar os ajustes
	    for (MovDoc mov : realizarAjustes) {
	    	// The WHERE clause repeats every key field read earlier, so a row is updated only
	    	// while it still matches all of those values.
	    	try (final PreparedStatement pst = context.getConnection().prepareStatement("UPDATE movdocs SET tipo = ?, quantidade = ? WHERE id = ? AND idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND sequencia = ? AND idProduto = ? ")) {
	    		pst.setString(1, mov.getTipo().name());
	    		pst.setBigDecimal(2, mov.getQuantidade());
	    		pst.setLong(3, mov.getId());
	    		pst.setLong(4, mov.getIdEmpresa());
	    		pst.setInt(5, mov.getTipoDoc().getCodigo());
	    		pst.setInt(6, mov.getNumero());
	    		pst.setString(7, mov.getSerie());
	    		pst.setInt(8, mov.getSequencia());
	    		pst.setLong(9, mov.getIdProduto());
	    		pst.execute();
	    	}
	    }
	}
}
