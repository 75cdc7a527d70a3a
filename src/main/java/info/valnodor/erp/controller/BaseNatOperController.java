/*
 * Loads every row of the base_natoper table into BaseNatOper objects, copying the id, the text
 * columns and each boolean indicator column by name. Failures while connecting, querying or
 * reading are reported through DialogException rather than thrown. The method then returns
 * whatever rows were read before the error, which may be an empty list.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.BaseNatOper;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseNatOperController {
	
	private static final Logger log = LoggerFactory.getLogger(BaseNatOperController.class);
	
	/**
	 * Never returns null. Rows arrive in whatever order the database yields, since the query has
	 * no ORDER BY.
	 */
	public List<BaseNatOper> getAll() {
		List<BaseNatOper> lista = new ArrayList<BaseNatOper>();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("select * from base_natoper")) {
				try (ResultSet rs = pst.executeQuery()) {
					// The loop stops at once if the driver hands back no result set. Each
					// getBoolean call turns an SQL NULL in an indicator column into false.
					while (rs != null && rs.next()) {
						BaseNatOper baseNatOper = new BaseNatOper();
						baseNatOper.setId(rs.getLong("id"));
						baseNatOper.setCfop(rs.getString("cfop"));
						baseNatOper.setCategoria(rs.getString("categoria"));
						baseNatOper.setDescricao(rs.getString("descricao"));
						baseNatOper.setAplicacao(rs.getString("aplicacao"));
						baseNatOper.setIndNfe(rs.getBoolean("indNFe"));
						baseNatOper.setIndComunica(rs.getBoolean("indComunica"));
						baseNatOper.setIndTransp(rs.getBoolean("indTransp"));
						baseNatOper.setIndDevol(rs.getBoolean("indDevol"));
						baseNatOper.setIndRetor(rs.getBoolean("indRetor"));
						baseNatOper.setIndAnula(rs.getBoolean("indAnula"));
						baseNatOper.setIndRemes(rs.getBoolean("indRemes"));
						baseNatOper.setIndComb(rs.getBoolean("indComb"));
						baseNatOper.setIndNfce(rs.getBoolean("indNFCe"));
						baseNatOper.setIndCte(rs.getBoolean("indCTe"));
						baseNatOper.setIndCteOS(rs.getBoolean("indCTeOS"));
						lista.add(baseNatOper);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao carregar base de naturezas de operação", ex).get();
		}
		return lista;
	}
	
}
