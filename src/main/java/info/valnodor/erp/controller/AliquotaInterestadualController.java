/*
 * Writes interstate rate rows to the aliquotas_interestaduais table inside one transaction and
 * reads them back. Failures are reported through DialogException instead of being thrown. After a
 * successful save, saveAll also replaces the contents of the shared
 * FrmPrincipal.aliquotasInterestaduais list with the saved entries, so that list matches the last
 * batch written.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.AliquotaInterestadual;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliquotaInterestadualController {
	
	private static final Logger log = LoggerFactory.getLogger(AliquotaInterestadualController.class);
	
	/**
	 * Returns true when an error occurred and false on success. With an empty list nothing is
	 * inserted, the commit still runs, and the shared list ends up cleared.
	 */
	public boolean saveAll(List<AliquotaInterestadual> lista) {
		boolean temErro = false;
		try (Connection conn = Database.get()) {
			// Auto-commit is turned off so that all inserts are committed together, or rolled back
			// together when the first row fails.
			conn.setAutoCommit(false);
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO aliquotas_interestaduais ");
			sb.append("(ufOrigem, ufDestino, aliquota) ");
			sb.append("VALUES (?, ?, ?)");
			for (AliquotaInterestadual aliquota : lista) {
				// A fresh statement is prepared for each row from the same SQL text and closed
				// after that row.
				try (PreparedStatement pst = conn.prepareStatement(sb.toString())) {
					pst.setString(1, aliquota.getUfOrigem());
					pst.setString(2, aliquota.getUfDestino());
					pst.setBigDecimal(3, aliquota.getAliquota());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas atualizar aliquotas", ex).get();
					temErro = true;
					// The rollback and restoring auto-commit happen before the early return, so
					// the shared FrmPrincipal list is left unchanged.
					conn.rollback();
					conn.setAutoCommit(true);
					return temErro;
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			temErro = true;
			DialogException.open("Problemas ao atualizar aliquotas", ex).get();
		}
		// temErro is still false only when every insert and the commit succeeded. A failure in the
		// connection or the commit sets it true and skips this cache refresh.
		if (!temErro) {
			FrmPrincipal.aliquotasInterestaduais.clear();
			FrmPrincipal.aliquotasInterestaduais.addAll(lista);
		}
		return temErro;
	}
	
	public List<AliquotaInterestadual> getAll() {
		List<AliquotaInterestadual> aliquotas = new ArrayList<>();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("SELECT * FROM aliquotas_interestaduais")) {
				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						AliquotaInterestadual aliquota = new AliquotaInterestadual();
						aliquota.setUfOrigem(rs.getString("ufOrigem"));
						aliquota.setUfDestino(rs.getString("ufDestino"));
						aliquota.setAliquota(rs.getBigDecimal("aliquota"));
						aliquotas.add(aliquota);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao obter aliquotas", ex).get();
		}
		return aliquotas;
	}
}
