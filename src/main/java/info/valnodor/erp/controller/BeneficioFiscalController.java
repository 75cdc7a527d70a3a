/*
 * Reads beneficiofiscal rows into BeneficioFiscal objects, with the caller supplying the rest of
 * the query text after the table name. Each row's CST flags, start and end dates and text fields
 * are copied by column name. Any failure is reported through DialogException, and the list keeps
 * the rows read up to that point.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.BeneficioFiscal;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeneficioFiscalController {

	private static final Logger log = LoggerFactory.getLogger(BeneficioFiscalController.class);
	
	/**
	 * where is appended verbatim after the table name and a space, so it must be a complete clause
	 * such as WHERE codigo = 'X', or blank for all rows. A null argument becomes the text null,
	 * and the query then fails and is reported.
	 */
	public List<BeneficioFiscal> getAll(String where) {
		List<BeneficioFiscal> lista = new ArrayList<BeneficioFiscal>();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("SELECT * FROM beneficiofiscal " + where)) {
				try (ResultSet rs = pst.executeQuery()) {
					while (rs.next()) {
						BeneficioFiscal beneficio = new BeneficioFiscal();
						beneficio.setId(rs.getLong("id"));
						beneficio.setCodigo(rs.getString("codigo"));
						// getBoolean returns false for an SQL NULL, so an unset CST column reads
						// as false.
						beneficio.setCST00(rs.getBoolean("CST00"));
						beneficio.setCST10(rs.getBoolean("CST10"));
						beneficio.setCST20(rs.getBoolean("CST20"));
						beneficio.setCST30(rs.getBoolean("CST30"));
						beneficio.setCST40(rs.getBoolean("CST40"));
						beneficio.setCST41(rs.getBoolean("CST41"));
						beneficio.setCST50(rs.getBoolean("CST50"));
						beneficio.setCST51(rs.getBoolean("CST51"));
						beneficio.setCST60(rs.getBoolean("CST60"));
						beneficio.setCST70(rs.getBoolean("CST70"));
						beneficio.setCST90(rs.getBoolean("CST90"));
						// getObject with LocalDate.class yields null for an SQL NULL, so missing
						// start or end dates stay null on the entity.
						beneficio.setDataInicio(rs.getObject("dataInicio", LocalDate.class));
						beneficio.setDataFim(rs.getObject("dataFim", LocalDate.class));
						beneficio.setDescricao(rs.getString("descricao"));
						beneficio.setObservacao(rs.getString("observacao"));
						lista.add(beneficio);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao obter beneficiofiscal", ex).get();
		}
		return lista;
	}
}
