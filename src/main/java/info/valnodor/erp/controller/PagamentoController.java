/*
 * Reads and updates TEF payment rows in the pagamentos table, always for NFC-e documents of the
 * company returned by FrmPrincipal.getEmpresaAtual(). Each method opens its own connection from
 * Database, and any exception is caught and passed to DialogException.open with a message, so
 * callers never see an exception. The three readers build the same Pagamento objects from a
 * pagamentos/formapagamento join and differ only in their filter: the current user's unresolved
 * rows, the confirmed rows of the latest document, or a condition the caller supplies. The two
 * update methods set the transacaoTefConfirmada or transacaoTefCancelada flags, which are the
 * flags the pending query tests.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagamentoController {

	private static final Logger log = LoggerFactory.getLogger("PagamentoController");
	
	/**
	 * Marks exactly one installment row as either confirmed (confirma true) or cancelled (confirma
	 * false); the other flag is not touched. The row is matched on the current company, the
	 * current user, NFC-e type and the payment's numero, serie and parcela. The pagamento's own
	 * tipoDoc is ignored. For example, numero 15, serie "1", parcela 2 and confirma false set
	 * transacaoTefCancelada only on installment 2 of that NFC-e, and only if the current user
	 * recorded it.
	 */
	public void confirmarTransacoesTef(Pagamento pagamento, boolean confirma) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (Connection conn = Database.get()) {
			// Only the flag column name is chosen by concatenation. The boolean can yield just the
			// two fixed fragments, and every value is still bound through placeholders.
			try (PreparedStatement pst = conn.prepareStatement("update pagamentos set " + (confirma ? "transacaoTefConfirmada = true " : "transacaoTefCancelada = true ") + "where idEmpresa = ? and usuario = ? and tipoDoc = ? and numero = ? and serie = ? and parcela = ?")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, usuarioAtual.getId());
				pst.setInt(3, DocUtil.TipoDoc.NFCE.getCodigo());
				pst.setInt(4, pagamento.getNumero());
				pst.setString(5, pagamento.getSerie());
				pst.setInt(6, pagamento.getParcela());
				pst.execute();
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao atualizar pagamentos (tef)", ex).get();
		}
	}

	/**
	 * Confirms every TEF row of one NFC-e, across all parcelas and all users of the current
	 * company. The first overload, by contrast, is limited to one installment and the current
	 * user. Rows with transacaoTef false are left alone by the last condition.
	 */
	public void confirmarTransacoesTef(int numero, String serie) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("update pagamentos set transacaoTefConfirmada = true where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ? and transacaoTef = true")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
				pst.setInt(3, numero);
				pst.setString(4, serie);
				pst.execute();
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao atualizar pagamentos (tef)", ex).get();
		}
	}

	/**
	 * Works in two steps, each on its own connection. First it finds the most recent NFC-e that
	 * has a confirmed TEF payment. Then it loads all confirmed TEF payments of that document's
	 * numero and serie.
	 */
	public List<Pagamento> getUltimoPagamentoTef() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Pagamento> pagamentos = new ArrayList<>();
		// Holds the key found by the first query. If no document matches, or the first query
		// fails, the second query still runs with whatever fields a new Doc carries.
		Doc doc = new Doc();
		// most recent NFC-e with a confirmed TEF payment
		StringBuilder query = new StringBuilder();
		query.append("select d.tipoDoc, d.numero, d.serie from docs d ");
		// The where clause tests columns of p, so only documents that have at least one confirmed
		// TEF payment row survive the left join.
		query.append("left join pagamentos p on d.idEmpresa = p.idEmpresa ");
		query.append("and d.tipoDoc = p.tipoDoc and d.numero = p.numero and d.serie = p.serie ");
		// Only documents whose situacao is 1 or 9 are considered.
		query.append("where d.idEmpresa = ? and d.tipoDoc = ? and d.situacao IN(1,9) ");
		query.append("and p.transacaoTef = true and p.transacaoTefConfirmada = true ");
		// Ordering by emission date, then emission time, together with limit 1 picks the single
		// latest document. Ties on both columns leave the choice to the database.
		query.append("order by d.dataEmissao desc, d.horaEmissao desc ");
		query.append("limit 1");
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
				try (ResultSet rs = pst.executeQuery()) {
					if (rs != null && rs.next()) {
						doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
						doc.setNumero(rs.getInt("d.numero"));
						doc.setSerie(rs.getString("d.serie"));
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar documento", ex).get();
		}
		// This query does not filter by user, so payments recorded by any user of the company are
		// returned.
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, p.serie, p.tipo, p.valor, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario, p.transacao_pos_controle, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, p.primeiraVia, p.segundaVia,"
					+ "p.nsuSitef, p.nsuHost, p.tBand, p.cAut "
					+ "from pagamentos p left join formapagamento f on p.idFormaPag = f.id "
					+ "where p.transacaoTef = true and transacaoTefConfirmada = true and p.idEmpresa = ? and p.tipoDoc = ? and p.numero = ? and p.serie = ? ")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
				pst.setInt(3, doc.getNumero());
				pst.setString(4, doc.getSerie());
				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						Pagamento pagamento = new Pagamento();
						pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
						pagamento.setNumero(rs.getInt("p.numero"));
						pagamento.setParcela(rs.getInt("p.parcela"));
						// The formapagamento side comes from a left join. When a payment has no
						// matching form, JDBC returns 0 from getLong and getInt and null from
						// getString, so the object is still built with empty values.
						FormaPagamento formaPgto = new FormaPagamento();
						formaPgto.setId(rs.getLong("f.id"));
						formaPgto.setNome(rs.getString("f.nome"));
						formaPgto.setTpLanc(rs.getString("f.tpLanc"));
						formaPgto.setTpPag(rs.getString("f.tpPag"));
						formaPgto.setIntervalo(rs.getInt("f.intervalo"));
						pagamento.setFormaPagamento(formaPgto);
						pagamento.setIdFormaPag(rs.getLong("p.idFormaPag"));
						pagamento.setNomeFormaPag(rs.getString("p.nomeFormaPag"));
						pagamento.setSerie(rs.getString("p.serie"));
						pagamento.setTipo(rs.getString("p.tipo"));
						pagamento.setTpPag(rs.getString("p.tpPag"));
						pagamento.setValor(rs.getBigDecimal("p.valor"));
						pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
						pagamento.setHoraEmissao(rs.getObject("p.horaEmissao", LocalTime.class));
						pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));
						pagamento.setBarras(rs.getString("p.barras"));
						pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
						// getBoolean reports a SQL NULL as false.
						pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
						pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
						pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
						pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
						pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
						pagamento.setNsuHost(rs.getString("p.nsuHost"));
						pagamento.setCAut(rs.getString("p.cAut"));
						pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
						pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
						pagamento.setSegundaVia(rs.getString("p.segundaVia"));
						pagamentos.add(pagamento);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar pagamentos (tef)", ex).get();
		}
		// The list is empty when nothing matched. If the second query fails midway, it holds the
		// rows read before the failure.
		return pagamentos;
	}

	/**
	 * Returns the company's NFC-e TEF payments narrowed by the caller's fragment. The fragment is
	 * appended as raw SQL right after the tipoDoc placeholder, so it must start with a connective
	 * such as "and" or a clause such as "order by". It must also add no "?" markers, because only
	 * the company and document type are bound.
	 */
	public List<Pagamento> getPagamentos(StringBuilder where) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Pagamento> pagamentos = new ArrayList<>();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, p.serie, p.tipo, p.valor, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario, p.transacao_pos_controle, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, p.primeiraVia, p.segundaVia,"
					+ "p.nsuSitef, p.nsuHost, p.tBand, p.cAut "
					+ "from pagamentos p left join formapagamento f on p.idFormaPag = f.id "
					+ "where p.transacaoTef = true and p.idEmpresa = ? and p.tipoDoc = ? " + where.toString())) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
				try (ResultSet rs = pst.executeQuery()) {
					// Each row becomes one Pagamento together with its FormaPagamento, mapped
					// column by column in the same order as the other readers.
					while (rs != null && rs.next()) {
						Pagamento pagamento = new Pagamento();
						pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
						pagamento.setNumero(rs.getInt("p.numero"));
						pagamento.setParcela(rs.getInt("p.parcela"));
						FormaPagamento formaPgto = new FormaPagamento();
						formaPgto.setId(rs.getLong("f.id"));
						formaPgto.setNome(rs.getString("f.nome"));
						formaPgto.setTpLanc(rs.getString("f.tpLanc"));
						formaPgto.setTpPag(rs.getString("f.tpPag"));
						formaPgto.setIntervalo(rs.getInt("f.intervalo"));
						pagamento.setFormaPagamento(formaPgto);
						pagamento.setIdFormaPag(rs.getLong("p.idFormaPag"));
						pagamento.setNomeFormaPag(rs.getString("p.nomeFormaPag"));
						pagamento.setSerie(rs.getString("p.serie"));
						pagamento.setTipo(rs.getString("p.tipo"));
						pagamento.setTpPag(rs.getString("p.tpPag"));
						pagamento.setValor(rs.getBigDecimal("p.valor"));
						pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
						pagamento.setHoraEmissao(rs.getObject("p.horaEmissao", LocalTime.class));
						pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));
						pagamento.setBarras(rs.getString("p.barras"));
						pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
						pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
						pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
						pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
						pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
						pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
						pagamento.setNsuHost(rs.getString("p.nsuHost"));
						pagamento.setCAut(rs.getString("p.cAut"));
						pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
						pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
						pagamento.setSegundaVia(rs.getString("p.segundaVia"));
						pagamentos.add(pagamento);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar pagamentos (tef)", ex).get();
		}
		// On a query failure the dialog is shown and the list comes back empty or partly filled.
		return pagamentos;
	}

	/**
	 * Lists the current user's TEF payments that are neither confirmed nor cancelled. These are
	 * the rows that confirmarTransacoesTef(Pagamento, boolean) resolves one installment at a time.
	 * Once either flag is set, a row no longer appears here.
	 */
	public List<Pagamento> getPagamentosPendentesTef() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		List<Pagamento> pagamentos = new ArrayList<>();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, p.serie, p.tipo, p.valor, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario, p.transacao_pos_controle, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, p.primeiraVia, p.segundaVia,"
					+ "p.nsuSitef, p.nsuHost, p.tBand, p.cAut "
					+ "from pagamentos p left join formapagamento f on p.idFormaPag = f.id "
					+ "where p.transacaoTef = true and p.transacaoTefConfirmada = false and p.transacaoTefCancelada = false "
					+ "and p.idEmpresa = ? and p.tipoDoc = ? and p.usuario = ?")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
				pst.setLong(3, usuarioAtual.getId());
				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						Pagamento pagamento = new Pagamento();
						pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
						pagamento.setNumero(rs.getInt("p.numero"));
						pagamento.setParcela(rs.getInt("p.parcela"));
						FormaPagamento formaPgto = new FormaPagamento();
						formaPgto.setId(rs.getLong("f.id"));
						formaPgto.setNome(rs.getString("f.nome"));
						formaPgto.setTpLanc(rs.getString("f.tpLanc"));
						formaPgto.setTpPag(rs.getString("f.tpPag"));
						formaPgto.setIntervalo(rs.getInt("f.intervalo"));
						pagamento.setFormaPagamento(formaPgto);
						pagamento.setIdFormaPag(rs.getLong("p.idFormaPag"));
						pagamento.setNomeFormaPag(rs.getString("p.nomeFormaPag"));
						pagamento.setSerie(rs.getString("p.serie"));
						pagamento.setTipo(rs.getString("p.tipo"));
						pagamento.setTpPag(rs.getString("p.tpPag"));
						pagamento.setValor(rs.getBigDecimal("p.valor"));
						pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
						pagamento.setHoraEmissao(rs.getObject("p.horaEmissao", LocalTime.class));
						pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));
						pagamento.setBarras(rs.getString("p.barras"));
						pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
						pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
						pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
						pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
						pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
						pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
						pagamento.setNsuHost(rs.getString("p.nsuHost"));
						pagamento.setCAut(rs.getString("p.cAut"));
						pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
						pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
						pagamento.setSegundaVia(rs.getString("p.segundaVia"));
						pagamentos.add(pagamento);
					}
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar pagamentos (tef)", ex).get();
		}
		// An empty list means this user has no unresolved TEF payments, or the query failed and a
		// dialog was shown.
		return pagamentos;
	}

}
