package info.valnodor.erp.controller;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.compra.Markup;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class DocController  {

	public List<MovDoc> getAllMovDocs(Long idProduto) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		BigDecimal estAtual = BigDecimal.ZERO;
		BigDecimal estAnterior = BigDecimal.ZERO;

		List<MovDoc> movdocs = new ArrayList<>();

		// Rows must come oldest first: each row's previous balance is the running total of all
		// rows before it, so any other order gives wrong balances. The GROUP BY adds up quantities
		// of lines that share document, date, time, party, direction and unit price. Types 4 and 5
		// count only with situacao 1; other types count with 1 or 3.
		try (Connection conn = Database.get();
		   PreparedStatement pst = conn.prepareStatement(
				     "SELECT dataMov, horaMov, numero, serie, tipoDoc, nomeCliForn, tipo, SUM(quantidade) as qtd, vlrUnitario"
				   + " FROM movdocs"
				   + " WHERE idEmpresa = ? AND idProduto = ? AND situacao IN(1, IF(tipoDoc = 4 || tipoDoc = 5, 1, 3))"
				   + " AND movEstoque = 'S' AND dataMov IS NOT NULL"
				   + " GROUP BY tipoDoc, numero, serie, dataMov, horaMov, nomeCliForn, tipo, vlrUnitario"
				   + " ORDER BY dataMov ASC, horaMov ASC")) {

			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, idProduto);

			try (ResultSet rs = pst.executeQuery() ) {

				while(rs.next()) {
					MovDoc movdoc = new MovDoc();
					movdoc.setDataMov(rs.getObject("dataMov", LocalDate.class));
					movdoc.setHoraMov(rs.getObject("horaMov", LocalTime.class));
					movdoc.setNumero(rs.getInt("numero"));
					movdoc.setSerie(rs.getString("serie"));
					movdoc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("tipoDoc")));
					movdoc.setNomeCliForn(rs.getString("nomeCliForn"));
					// valueOf throws on a name with no matching constant, which stops the loop;
					// the rows read so far are still returned.
					movdoc.setTipo(DocUtil.Tipo.valueOf(rs.getString("tipo")));
					movdoc.setQuantidade(rs.getBigDecimal("qtd"));
					movdoc.setVlrUnitario(rs.getBigDecimal("vlrUnitario"));
					movdoc.setVlrTotal(movdoc.getQuantidade().multiply(movdoc.getVlrUnitario()));

					// E adds and S subtracts. Any other direction keeps the balance unchanged,
					// because estAtual still equals estAnterior from the last row. Example: 10 in,
					// then 3 out, gives balances 0→10, then 10→7.
					switch(movdoc.getTipo()) {
					case E:
						estAtual = estAnterior.add(movdoc.getQuantidade());
						break;

					case S:
						estAtual = estAnterior.subtract(movdoc.getQuantidade());
						break;
					}
                    movdoc.setEstAnterior(estAnterior);
                    movdoc.setEstAtual(estAtual);

                    movdocs.add(movdoc);
                    estAnterior = estAtual;
				}
			}

		} catch(Exception ex) {
			// On any error the dialog is shown and the partial list is returned, never null.
			DialogException.open("Problemas ao bter movdocs do produto", ex).get();
		}
		return movdocs;
	}




	public List<Doc> getPessoaMovimentacao(Pessoa pessoa) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		StringBuilder queryString = new StringBuilder();

		queryString.append("SELECT d.* FROM docs d ");
		// The first placeholder is tipoPessoa because it sits in the JOIN, before the WHERE. The
		// p.id filter in WHERE drops rows without a matching person, so this join keeps only
		// matches.
		queryString.append("LEFT JOIN pessoas p ON p.tipoPessoa = ? AND d.idCliForn = p.id ");
		queryString.append("WHERE d.idEmpresa = ? ");
		queryString.append("AND d.tipoDoc not in(0,3) ");
		queryString.append("AND p.id = ? ");
		queryString.append("ORDER BY d.dataEmissao DESC, d.horaEmissao DESC, d.tipoDoc DESC, d.numero DESC ");
		List<Doc> docs = new ArrayList<>();
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(queryString.toString())) {

			pst.setInt(1, pessoa.getTipoPessoa().getCodigo());
			pst.setLong(2, empresaAtual.getId());
			pst.setLong(3, pessoa.getId());

			try (ResultSet rs = pst.executeQuery() ) {
				while(rs.next()) {
					Doc doc = new Doc();
					doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
					doc.setNumero(rs.getInt("d.numero"));
					doc.setSerie(rs.getString("d.serie"));
					doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao") ));
					doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));
					doc.setHoraEmissao(rs.getObject("d.horaEmissao", LocalTime.class));
					doc.setVlrProdutos(rs.getBigDecimal("d.vlrProdutos"));
					doc.setVlrTotal(rs.getBigDecimal("d.vlrTotal"));
					doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
					doc.setHoraSaida(rs.getObject("d.horaSaida", LocalTime.class));
					doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
					docs.add(doc);
				}
			}

		} catch(Exception ex) {
			DialogException.open("Problemas ao obter a movimentação de documentos", ex).get();
		}
		return docs;
	}






	public List<MovDoc> getMovimentacaoItens(Pessoa pessoa) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		StringBuilder queryString = new StringBuilder();

		queryString.append("SELECT m.tipoDoc, m.numero, m.serie, m.sequencia, ");
		queryString.append("m.dataMov, m.horaMov, m.idProduto, m.nomeProduto, ");
		queryString.append("m.unMed, m.quantidade, vlrUnitario, m.vlrDesc, m.vlrAcr, ");
		// Line total is worked out in SQL. Example: 2 × 5.00 + 1.00 surcharge − 0.50 discount =
		// 10.50.
		queryString.append("((m.quantidade * m.vlrUnitario) + m.vlrAcr) - m.vlrDesc AS vlrTotal ");
		queryString.append("FROM movdocs m ");
		queryString.append("LEFT JOIN pessoas p ON m.idEmpresa = p.idEmpresa ");
		queryString.append("AND p.tipoPessoa = ? ");
		queryString.append("AND m.idCliForn = p.id ");
		queryString.append("WHERE m.idEmpresa = ? ");
		queryString.append("AND p.id = ? ");
		queryString.append("AND m.tipoDoc NOT IN(0,3) ");
		queryString.append("AND m.dataMov IS NOT NULL ");
		queryString.append("AND m.horaMov IS NOT NULL ");
		// Newest movements come first; lines inside one document stay in sequencia order.
		queryString.append("ORDER BY m.dataMov DESC, m.horaMov DESC, m.sequencia ASC ");

		List<MovDoc> movdocs = new ArrayList<>();

		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(queryString.toString())) {

			pst.setInt(1, pessoa.getTipoPessoa().getCodigo());
			pst.setLong(2, empresaAtual.getId());
			pst.setLong(3, pessoa.getId());

			try (ResultSet rs = pst.executeQuery() ) {

				while(rs.next()) {
					MovDoc movdoc = new MovDoc();
					movdoc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					movdoc.setNumero(rs.getInt("m.numero"));
					movdoc.setSerie(rs.getString("m.serie"));
					movdoc.setDataMov(rs.getObject("m.dataMov", LocalDate.class));
					movdoc.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					movdoc.setSequencia(rs.getInt("m.sequencia"));
					movdoc.setIdProduto(rs.getLong("m.idProduto"));
					movdoc.setNomeProduto(rs.getString("m.nomeProduto"));
					movdoc.setUnMed(rs.getString("m.unMed"));
					movdoc.setQuantidade(rs.getBigDecimal("m.quantidade"));
					movdoc.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
					movdoc.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					movdoc.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					movdoc.setVlrTotal(rs.getBigDecimal("vlrTotal"));
					movdocs.add(movdoc);
				}
			}

		} catch(Exception ex) {
			DialogException.open("Problemas ao obter a movimentação de documentos", ex).get();
		}
		return movdocs;
	}




	public List<Markup> getMarkup(Doc entity) {
		FrmPrincipal.getInstancia();
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		List<Markup> lista = new ArrayList<>();
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(
					  "SELECT m.idProduto, p.nome, m.quantidade, m.vlrUnitario, m.vICMSST, m.vIPI, m.vlrFrete, p.vlrMargem, p.vlrVenda"
					+ " FROM movdocs m"
					+ " LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id"
					+ " where m.idEmpresa = ? AND m.tipoDoc = ? and m.numero = ? and m.serie = ?")) {

			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setInt(3, entity.getNumero());
			pst.setString(4, entity.getSerie());

			try (ResultSet rs = pst.executeQuery() ) {
				while(rs.next()) {

					BigDecimal vlrBruto = BigDecimal.ZERO;
					BigDecimal qtd = rs.getBigDecimal("m.quantidade");
					BigDecimal vlrCusto = rs.getBigDecimal("m.vlrUnitario");
					BigDecimal vlrMargem = rs.getBigDecimal("p.vlrMargem");

					BigDecimal vlrVendaOriginal = rs.getBigDecimal("p.vlrVenda");
					BigDecimal vlrVendaNovo = vlrVendaOriginal;

					// Soma ICMS-ST, IPI e frete ao valor de custo conforme a configuração.
					if(entity.getParams().getProdutosCampoCustoMargemLucro() == 1) {
						boolean isSomarICMSST = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.somarICMSST", true);
						BigDecimal vICMSST = rs.getBigDecimal("m.vICMSST");
						if(isSomarICMSST && ErpUtil.isMaiorQueZero(vICMSST)) {
							BigDecimal vICMSSTUnit = vICMSST;
							// Only a whole quantity above one is spread through getRegraDe3. A
							// fractional quantity or a quantity of one adds the full amount to the
							// unit cost.
							if(CalcUtil.isBigDecimalInteger(qtd) && qtd.compareTo(BigDecimal.ONE) == 1) {
								vICMSSTUnit = CalcUtil.getRegraDe3(qtd, vICMSST, BigDecimal.ONE);
							}
							vlrCusto = vlrCusto.add(vICMSSTUnit);
						}

						boolean isSomarIPI = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.somarIPI", true);
						BigDecimal vIPI = rs.getBigDecimal("m.vIPI");
						if(isSomarIPI && ErpUtil.isMaiorQueZero(vIPI)) {
							BigDecimal vIPIUnit = vIPI;
							if(CalcUtil.isBigDecimalInteger(qtd) && qtd.compareTo(BigDecimal.ONE) == 1) {
								vIPIUnit = CalcUtil.getRegraDe3(qtd, vIPI, BigDecimal.ONE);
							}
							vlrCusto = vlrCusto.add(vIPIUnit);
						}

						boolean isSomarFrete = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.somarFrete", true);
						BigDecimal vFrete = rs.getBigDecimal("m.vlrFrete");
						if(isSomarFrete && ErpUtil.isMaiorQueZero(vFrete)) {
							BigDecimal vFreteUnit = vFrete;
							if(CalcUtil.isBigDecimalInteger(qtd) && qtd.compareTo(BigDecimal.ONE) == 1) {
								vFreteUnit = CalcUtil.getRegraDe3(qtd, vFrete, BigDecimal.ONE);
							}
							vlrCusto = vlrCusto.add(vFreteUnit);
						}
					}

					Markup markup = new Markup();
					markup.setCodigo(rs.getLong("m.idProduto"));
					markup.setDescricao(rs.getString("p.nome"));
					markup.setVlrVendaOriginal(vlrVendaOriginal);
					markup.setVlrCusto(vlrCusto);

					// Atualiza o seu valor de venda se possuir margem de lucro.
					if(vlrMargem != null && ErpUtil.isMaiorQueZero(vlrMargem)) {
						// Rounds to cents with ties going down. Example: 10.125 becomes 10.12.
						vlrVendaNovo = CalcUtil.getValorVenda(vlrCusto, vlrMargem).setScale(2, RoundingMode.HALF_DOWN);
						vlrBruto =  vlrVendaNovo.subtract(vlrCusto);
					}
					BigDecimal vlrMargemLucroLiquido = CalcUtil.getPercentual(vlrVendaNovo.subtract(vlrCusto), vlrCusto);

					markup.setVlrVendaNovo(vlrVendaNovo);
					// Net and gross profit both get the same amount.
					markup.setLucroLiquido(vlrBruto);
					markup.setPerLucroLiquido(vlrMargemLucroLiquido);
					markup.setLucroBruto(vlrBruto);
					markup.setPerLucroBruto(vlrMargem);

					lista.add(markup);
				}
			}

		} catch(Exception ex) {
			DialogException.open("Problemas ao obter informações de Markup", ex).get();
		}
		return lista;
	}




	/**
	 * Returns false only for PDV in ORCAMENTO, or for OS in OS_AGENDADA, OS_MANUTENCAO or
	 * ORCAMENTO. Every other type returns true.
	 */
	private boolean isNaoGeraMovimento(Doc entity) {
		boolean naoGera = true;

		if(entity.getTipoDoc() == DocUtil.TipoDoc.PDV || entity.getTipoDoc() == DocUtil.TipoDoc.OS) {
			naoGera = entity.getSituacao() != DocUtil.Situacao.ORCAMENTO;
		}

		// For OS this replaces the result of the check above.
		if(entity.getTipoDoc() == DocUtil.TipoDoc.OS) {
			naoGera =  entity.getSituacao() != DocUtil.Situacao.OS_AGENDADA &&
					   entity.getSituacao() != DocUtil.Situacao.OS_MANUTENCAO &&
					   entity.getSituacao() != DocUtil.Situacao.ORCAMENTO;
		}

		return naoGera;
	}






}
