package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocReferenciado;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.MovEquipamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DocController {
	
	/**
	 * entity supplies the lookup keys (tipoDoc, numero) and doc receives the result. The two may
	 * be the same object.
	 */
	private void findConsultaCompletaMovEquip(final Connection conn, final Empresa empresaAtual,final Doc entity, final Doc doc) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("SELECT me.*, e.* "
				+ "FROM movEquipamentos me "
				+ "LEFT JOIN equipamentos e ON e.idEmpresa = me.idEmpresa AND me.equipamento = e.id "
				+ "WHERE me.idEmpresa = ? AND me.tipoDoc = ? AND me.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setInt(3, entity.getNumero());
			try (ResultSet rs = pst.executeQuery()) {
				// Only the first matching row is read. With no row, doc keeps whatever
				// movEquipamento it already had.
				if(rs.next()) {
					Equipamento equipamento = null;
					// getInt returns 0 for SQL NULL, so an equipment id of 0 and an unmatched or
					// absent equipment both leave equipamento null and give an empty Optional.
					if(rs.getInt("me.equipamento") != 0) {
						equipamento = new Equipamento();
						equipamento.setId(rs.getLong("e.id"));
						equipamento.setMarca(rs.getString("e.marca"));
						equipamento.setModelo(rs.getString("e.modelo"));
						equipamento.setSerie(rs.getString("e.serie"));
						equipamento.setCapMax(rs.getString("e.capMax"));
						equipamento.setDivisao(rs.getString("e.divisao"));
						equipamento.setClasse(rs.getString("e.classe"));
						equipamento.setPortaria(rs.getString("e.portaria"));
						equipamento.setInmetro(rs.getString("e.inmetro"));
						equipamento.setPatrimonio(rs.getString("e.patrimonio"));
						equipamento.setDtGarantia(rs.getObject("e.dtGarantia",LocalDate.class));
						equipamento.setDtCadastro(rs.getObject("e.dataC",LocalDate.class));
						equipamento.setDtAtualizacao(rs.getObject("e.dataA",LocalDate.class));
					}
					// tipoDoc and numero come from entity, not from the row.
					MovEquipamento movEquipamento = new MovEquipamento();
					movEquipamento.setTipoDoc(entity.getTipoDoc());
					movEquipamento.setNumero(entity.getNumero());
					movEquipamento.setEquipamento(Optional.ofNullable(equipamento));
					movEquipamento.setMva(rs.getString("me.mva"));
					movEquipamento.setSelo(rs.getString("me.selo"));
					movEquipamento.setLacreRetirado(rs.getString("me.lacreRetirado"));
					movEquipamento.setLacreColocado(rs.getString("me.lacreColocado"));
					movEquipamento.setDefeitoInformado(rs.getString("me.defeitoInformado"));
					movEquipamento.setDefeitoConstatado(rs.getString("me.defeitoConstatado"));
					movEquipamento.setAtendenteNome(rs.getString("me.atendenteNome"));
					movEquipamento.setAtendenteMatricula(rs.getString("me.atendenteMatricula"));
					movEquipamento.setDescricao(rs.getString("me.descricao"));				
					doc.setMovEquipamento(movEquipamento);
				}				
			}
		}
	}
	
	private void findConsultaCompletaDocsRef(final Connection conn, final Empresa empresaAtual,final Doc entity, final Doc doc) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("select * from docs_referenciados df "
				+ "where df.idEmpresa = ? and df.tipoDoc = ? and df.serie = ? and df.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setString(3, entity.getSerie());
			pst.setInt(4, entity.getNumero());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					// Each referenced document row becomes one DocReferenciado, keyed by the
					// document's own type, series and number.
					DocReferenciado docRef = new DocReferenciado();
					docRef.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("df.tipoDoc")));
					docRef.setNumero(rs.getInt("df.numero"));
					docRef.setSerie(rs.getString("df.serie"));
					docRef.setDocRefNumero(rs.getInt("df.docRefNumero"));
					docRef.setDocRefSerie(rs.getString("df.docRefSerie"));
					docRef.setDocRefData(rs.getObject("df.docRefData",LocalDate.class));
					docRef.setDocRefChave(rs.getString("df.docRefChave"));
					// Rows are appended to doc's list without clearing it, so running this twice
					// on the same doc duplicates the references.
					doc.getDocsReferenciados().add(docRef);
				}				
			}
		}
	}
	
	private void findConsultaFinanceiro(final Connection conn, final Empresa empresaAtual, final Doc entity, final Doc doc) throws SQLException {
		// cli and forn both expose id, nome and cpfCnpj, so every column is read by its
		// alias-qualified label; an unqualified name would be ambiguous.
		try (PreparedStatement pst = conn.prepareStatement("SELECT f.*, cli.id, cli.nome, cli.cpfCnpj, forn.id, forn.nome, forn.cpfCnpj "
				+ "FROM financeiro f "
				+ "LEFT JOIN pessoas forn ON forn.tipoPessoa = 3 AND f.idEmpresa = forn.idEmpresa AND f.idCliForn = forn.id "
				+ "LEFT JOIN pessoas cli ON cli.tipoPessoa = 1 AND f.idEmpresa = cli.idEmpresa AND f.idCliForn = cli.id "
				+ "WHERE f.idEmpresa = ? AND f.tipo = ? and f.tipoDoc = ? and f.serie = ? and f.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			// The title type is P only for NFF and R for every other document type. The branch
			// below picks the cli or forn columns by this same type, so the two must stay in step.
			pst.setString(2, (entity.getTipoDoc()== DocUtil.TipoDoc.NFF ? FinanceiroUtil.Tipo.P.name() : FinanceiroUtil.Tipo.R.name()));
			pst.setInt(3, entity.getTipoDoc().getCodigo());
			pst.setString(4, entity.getSerie());
			pst.setInt(5, entity.getNumero());
			try(ResultSet rs = pst.executeQuery()){
				while (rs != null && rs.next()) {
					Financeiro financeiro = new Financeiro();
					financeiro.setId(rs.getLong("f.id"));
					financeiro.setIdEmpresa(rs.getLong("f.idEmpresa"));
					financeiro.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("f.tipoDoc")));
					financeiro.setNumero(rs.getInt("f.numero"));
					financeiro.setSerie(rs.getString("f.serie"));
					financeiro.setParcela(rs.getInt("f.parcela"));		
					financeiro.setBarras(rs.getString("f.barras"));
					financeiro.setNossoNumero(rs.getString("f.nossoNumero"));
					financeiro.setDigitableBarcodeLine(rs.getString("f.digitableBarcodeLine"));
					financeiro.setObservacao(rs.getString("f.observacao"));
					// valueOf throws on a null or unknown code. The exception leaves the method
					// and stops the whole read.
					financeiro.setTipo(FinanceiroUtil.Tipo.valueOf(rs.getString("f.tipo")));
					financeiro.setSituacao(FinanceiroUtil.Situacao.valueOf(rs.getString("f.situacao")));	
					Pessoa cliForn = null;
					// A Pessoa is always built here, so the Optional is never empty. Its id comes
					// from f.idCliForn even when the join matched nothing, and in that case nome
					// and cpfCnpj are null.
					if(financeiro.getTipo() == FinanceiroUtil.Tipo.R) {
						cliForn = new Pessoa();
						cliForn.setId(rs.getLong("f.idCliForn"));
						cliForn.setNome(rs.getString("cli.nome"));
						cliForn.setCpfCnpj(rs.getString("cli.cpfCnpj"));

					}else {
						cliForn = new Pessoa();
						cliForn.setId(rs.getLong("f.idCliForn"));
						cliForn.setNome(rs.getString("forn.nome"));
						cliForn.setCpfCnpj(rs.getString("forn.cpfCnpj"));
					}
					financeiro.setCliForn(Optional.ofNullable(cliForn));
					financeiro.setIdCliForn(rs.getLong("f.idCliForn"));
					financeiro.setNomeCliForn(rs.getString("f.nomeCliForn"));
					financeiro.setIdVen(rs.getLong("f.idVen"));
					financeiro.setNomeVen(rs.getString("f.nomeVen"));

					FormaPagamento formaPagamento = null;
					// An idFormaPag of 0 or NULL means no payment form, which gives an empty
					// Optional. The id and name are still copied raw below.
					if(rs.getInt("f.idFormaPag") != 0) {
						formaPagamento = new FormaPagamento();
						formaPagamento.setId(rs.getLong("f.idFormaPag"));
						formaPagamento.setNome(rs.getString("f.nomeFormaPag"));
					}

					financeiro.setFormaPagamento(Optional.ofNullable(formaPagamento));
					financeiro.setIdFormaPag(rs.getLong("f.idFormaPag"));
					financeiro.setNomeFormaPag(rs.getString("f.nomeFormaPag"));
					financeiro.setDataEmissao(rs.getObject("f.dataEmissao",LocalDate.class));
					financeiro.setDataVencimento(rs.getObject("f.dataVencimento",LocalDate.class));
					financeiro.setDataPagamento(rs.getObject("f.dataPagamento",LocalDate.class));
					financeiro.setVlrTitulo(rs.getBigDecimal("f.vlrTitulo"));
					financeiro.setVlrAcrescimo(rs.getBigDecimal("f.vlrAcrescimo"));
					financeiro.setVlrDesconto(rs.getBigDecimal("f.vlrDesconto"));
					financeiro.setVlrTotal(rs.getBigDecimal("f.vlrTotal"));
					financeiro.setVlrPago(rs.getBigDecimal("f.vlrPago"));
					financeiro.setVlrSaldo(rs.getBigDecimal("f.vlrSaldo"));
					financeiro.setJuros(rs.getBigDecimal("f.juros"));
					financeiro.setMulta(rs.getBigDecimal("f.multa"));
					// Appends without clearing; a repeated call duplicates the titles.
					doc.getFinanceiro().add(financeiro);				
				}				
			}
		}
	}
	
	private void findConsultaPagamentos(final Connection conn, final Empresa empresaAtual, final Doc entity, final Doc doc) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, p.serie, p.tipo, p.valor, p.vlrTroco, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, "
				+ "f.id, f.nome, f.tpLanc, f.tpPag, f.cnpjAdquirente, p.tpPag, f.intervalo, f.usuario, p.transacao_pos_controle, p.transacao_valnodor_pay, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, p.primeiraVia, p.segundaVia,"
				+ "p.nsuSitef, p.nsuHost, p.tBand, p.cAut "
				+ "from pagamentos p "
				+ "left join formapagamento f on p.idFormaPag = f.id "
				+ "where p.idEmpresa = ? and p.tipoDoc = ? and p.serie = ? and p.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setString(3, entity.getSerie());
			pst.setInt(4, entity.getNumero());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					Pagamento pagamento = new Pagamento();
					pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
					pagamento.setNumero(rs.getInt("p.numero"));
					pagamento.setParcela(rs.getInt("p.parcela"));
				
					// A FormaPagamento is always created, even when the left join found no form.
					// It then has id 0 and null text fields.
					FormaPagamento formaPgto = new FormaPagamento();
					formaPgto.setId(rs.getLong("f.id"));
					formaPgto.setNome(rs.getString("f.nome"));
					formaPgto.setTpLanc(rs.getString("f.tpLanc"));
					formaPgto.setTpPag(rs.getString("f.tpPag"));
					formaPgto.setIntervalo(rs.getInt("f.intervalo"));
					formaPgto.setCnpjAdquirente(rs.getString("f.cnpjAdquirente"));
					
					pagamento.setFormaPagamento(formaPgto);
					pagamento.setIdFormaPag(rs.getLong("p.idFormaPag"));
					pagamento.setNomeFormaPag(rs.getString("p.nomeFormaPag"));
					pagamento.setSerie(rs.getString("p.serie"));
					pagamento.setTipo(rs.getString("p.tipo"));
					pagamento.setTpPag(rs.getString("p.tpPag"));
					pagamento.setValor(rs.getBigDecimal("p.valor"));
					pagamento.setVlrTroco(rs.getBigDecimal("p.vlrTroco"));
					pagamento.setDataEmissao(rs.getObject("p.dataEmissao",LocalDate.class));
					pagamento.setHoraEmissao(rs.getObject("p.horaEmissao",LocalTime.class));
					pagamento.setDataLanc(rs.getObject("p.dataLanc",LocalDate.class));
					pagamento.setBarras(rs.getString("p.barras"));
					pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
					pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
					pagamento.setTransacaoValnodorPay(rs.getBoolean("p.transacao_valnodor_pay"));
					pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
					pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
					pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
					pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
					pagamento.setNsuHost(rs.getString("p.nsuHost"));
					pagamento.setCAut(rs.getString("p.cAut"));
					// The CNPJ is taken from the payment form's acquirer, not from the pagamentos
					// row.
					pagamento.setCnpj(rs.getString("f.cnpjAdquirente"));
					// tBand is set from the parsed bandeira rather than the raw column, so the two
					// fields agree.
					pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
					pagamento.setTBand(pagamento.getBandeira().getCodigo());
					pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
					pagamento.setSegundaVia(rs.getString("p.segundaVia"));
					
					// Appends without clearing; a repeated call duplicates the payments.
					doc.getPagamentos().add(pagamento);
				}			
			}
		}
	}

	
	/***
	 * carrega os produtos do documento
	 */
	public List<MovDoc> findProdutos(final DocUtil.TipoDoc tipoDoc, final int numero, final String serie) {
		// Every query is scoped to the company selected in the main window.
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<MovDoc> movDocs = new ArrayList<>();
		try(Connection conn = Database.get()){
			try(PreparedStatement pst = conn.prepareStatement("select m.* \n"
					+ "from movdocs m \n"
					+ "where m.idEmpresa = ? and m.tipoDoc = ? and m.serie = ? and m.numero = ?")){
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, tipoDoc.getCodigo());
				pst.setString(3, serie);
				pst.setInt(4, numero);
				
				try(ResultSet rs = pst.executeQuery()){
					while (rs != null && rs.next()) {
						MovDoc mov = new MovDoc();
						mov.setId(rs.getLong("m.id"));
						mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
						mov.setNumero(rs.getInt("m.numero"));
						mov.setSerie(rs.getString("m.serie"));
						mov.setUnMed(rs.getString("m.unMed"));
						mov.setSequencia(rs.getInt("m.sequencia"));
						mov.setIdProduto(rs.getLong("m.idProduto"));
						mov.setNomeProduto(rs.getString("m.nomeProduto"));
						mov.setTipo(DocUtil.Tipo.valueOf(rs.getString("m.tipo")));
						mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
						mov.setEstAtual(rs.getBigDecimal("m.estAtual"));
						mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
						mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
						// The total is computed here and not read from the table. For example, 2.5
						// × 4.00 gives 10.000, because the scales add. A NULL quantity or unit
						// price throws, and the catch below handles it.
						mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
						movDocs.add(mov);
					}					
				}
			}
		}catch(Exception ex) {
			DialogException.open("Problemas ao consultar produtos", ex).get();
		}		
		return movDocs;
	}
}
