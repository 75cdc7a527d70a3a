package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;

/**
 * Reads documents (docs) and their items (movdocs) for the current company and builds Doc and
 * MovDoc objects from them.
 */
public class DocController {

	private static NatOperController natOperController;
	private static ProdutoController produtoController = new ProdutoController();
	private static SitTribController sitTribController;
	private static ClassfiscalController classfiscalController;

	/**
	 * metodo usado para fazer uma busca completa das tabelas, complementando as informações de produtos e serviços (MovDocs)
	 * @param tipoConsulta
	 * @param conn
	 * @param empresaAtual
	 * @param entity
	 * @param doc
	 * @throws SQLException
	 */
	private void findConsultaCompletaMovdocs(DocUtil.TipoConsulta tipoConsulta, final Connection conn, Empresa empresaAtual,
	                                         Doc entity, Doc doc) throws SQLException {
		
		// Loaded once per call so that each row can be matched in memory instead of by a query per
		// item.
		List<SitTrib> sittribs = sitTribController.getAll();
		List<Classfiscal> classfiscals = classfiscalController.getAll();
		// An empty filter means every item of the document is returned, products and services
		// alike.
		String servico = "";		
		if(tipoConsulta == DocUtil.TipoConsulta.SOMENTE_PRODUTOS) {
			servico = "and m.servico = 'N' ";
		}else if(tipoConsulta == DocUtil.TipoConsulta.SOMENTE_SERVICOS) {
			servico = "and m.servico = 'S' ";
		}
		try (PreparedStatement pst = conn.prepareStatement(
				"select m.*, \n" + 
				"nm.*, sm.*, cm.*\n" + 
				"from movdocs m \n" + 
				"left join produtos p on m.idEmpresa = p.idEmpresa and m.idProduto = p.id \n" + 
				"left join natOper nm on m.idEmpresa = nm.idEmpresa and m.natOper = nm.id \n" + 
				"left join sitTrib sm on m.idEmpresa = sm.idEmpresa and m.sitTrib = sm.id \n" + 
				"left join classFiscal cm on m.classFiscal = cm.id \n" + 
				"where m.idEmpresa = ? and m.tipoDoc = ? and m.serie = ? and m.numero = ? " + servico)) {
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setString(3, entity.getSerie());
			pst.setInt(4, entity.getNumero());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {							
					MovDoc mov = new MovDoc();		
					// One product query runs per item row on the same connection.
					Produto produto = produtoController.findById(conn, rs.getLong("m.idProduto"));
					mov.setProduto(produto);					
					mov.setId(rs.getLong("m.id"));
					mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					mov.setNumero(rs.getInt("m.numero"));
					mov.setSerie(rs.getString("m.serie"));
					mov.setUnMed(rs.getString("m.unMed"));
					mov.setSequencia(rs.getInt("m.sequencia"));
					mov.setIdProduto(rs.getLong("m.idProduto"));
					mov.setNomeProduto(rs.getString("m.nomeProduto"));
					// Enum.valueOf needs the column text to match a constant name exactly; an
					// unknown or null value throws.
					mov.setTipo(DocUtil.Tipo.valueOf(rs.getString("m.tipo")));
					mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
					mov.setEstAtual(rs.getBigDecimal("m.estAtual"));
					mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
					mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
					// The total is recomputed, not read from the row. For example, 3 × 12.50 gives
					// 37.50, with discount, surcharge and freight left out. quantidade and
					// vlrUnitario must both be non-null here.
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
					mov.setVlrCustoAtual(rs.getBigDecimal("m.vlrCustoAtual"));
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					mov.setVlrFrete(rs.getBigDecimal("m.vlrFrete"));
					mov.setVlrTrib(rs.getBigDecimal("m.vlrTrib"));					
					mov.setDataMov(rs.getObject("m.dataMov", LocalDate.class));
					mov.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					// Only the exact value "S" counts as true; NULL or any other text is false.
					mov.setMovEstoque("S".equals(rs.getString("m.movEstoque")));
					mov.setSituacao(rs.getInt("m.situacao"));					
					// natureza de operação do movdocs (campo natOper no banco)
					NatOper natOper = null;
					// Resolution order for the item's natOper: a column value that passes
					// ErpUtil.isNaoExisteLetras and is not "0" is looked up by id. Otherwise the
					// product's default is used. Failing both, a placeholder with id 0 is built
					// whose description is the raw column text.
					if(ErpUtil.isNaoExisteLetras(rs.getString("m.natOper")) && !"0".equals(rs.getString("m.natOper"))) {
						natOper = natOperController.findById(conn, rs.getString("m.natOper"));						
					}else if(produto.getNatOper().isPresent()){
						natOper = produto.getNatOper().get();						
					}else {
						natOper = new NatOper();
						natOper.setId(0l);
						natOper.setDescricao(rs.getString("m.natOper"));
					}
					mov.setNatOper(Optional.ofNullable(natOper));
					// relação de sittrib do movdocs (campo sittrib no banco)
					SitTrib sitTrib = null;
					// getInt returns 0 for SQL NULL, so both 0 and NULL fall back to the product's
					// default. A nonzero id missing from the preloaded list gives an empty
					// Optional, and the product is not consulted.
					if(rs.getInt("m.sittrib") != 0) {
						Long idSitTrib = rs.getLong("m.sittrib");
						sitTrib = sittribs.stream().filter(s -> s.getId().longValue() == idSitTrib.longValue()).findFirst().orElse(null);
					}else if(produto.getSitTrib().isPresent()){
						sitTrib = produto.getSitTrib().get();						
					}
					mov.setSitTrib(Optional.ofNullable(sitTrib));
					// relação de classificação fiscal do produto (movdocs campo classfiscal)
					Classfiscal classfiscal = null;
					// Same rule as sitTrib: 0 or NULL uses the product's value, and an unknown id
					// leaves the Optional empty.
					if(rs.getInt("m.classfiscal") != 0) {
						Long idClassfiscal = rs.getLong("m.classfiscal");
						classfiscal = classfiscals.stream().filter(s -> s.getId().longValue() == idClassfiscal.longValue()).findFirst().orElse(null);
					}else if(produto.getClassfiscal().isPresent()){
						classfiscal = produto.getClassfiscal().get();						
					}
					mov.setClassfiscal(Optional.ofNullable(classfiscal));					
					mov.setServico("S".equals(rs.getString("m.servico")));
					mov.setIdCliForn(rs.getLong("m.idCliForn"));
					mov.setNomeCliForn(rs.getString("m.nomeCliForn"));
					mov.setIdVendedor(rs.getLong("m.idVendedor"));
					mov.setNomeVendedor(rs.getString("m.nomeVendedor"));
					mov.setIdFuncionario(rs.getLong("m.idFuncionario"));
					mov.setNomeFuncionario(rs.getString("m.nomeFuncionario"));					
					mov.setvBCICMSST(rs.getBigDecimal("m.vBCICMSST"));
					mov.setpICMSST(rs.getBigDecimal("m.pICMSST"));
					mov.setvICMSST(rs.getBigDecimal("m.vICMSST"));
					mov.setvBCICMSSTRet(rs.getBigDecimal("m.vBCICMSSTRet"));
					mov.setpSTRet(rs.getBigDecimal("m.pSTRet"));
					mov.setvICMSSTRet(rs.getBigDecimal("m.vICMSSTRet"));
					mov.setvICMSSubstituto(rs.getBigDecimal("m.vICMSSubstituto"));
					mov.setvBCIPI(rs.getBigDecimal("m.vBCIPI"));
					mov.setpIPI(rs.getBigDecimal("m.pIPI"));
					mov.setvIPI(rs.getBigDecimal("m.vIPI"));
					mov.setvIPIDevol(rs.getBigDecimal("m.vIPIDevol"));
					mov.setvBCICMS(rs.getBigDecimal("m.vBCICMS"));
					mov.setpICMS(rs.getBigDecimal("m.pICMS"));
					mov.setvICMS(rs.getBigDecimal("m.vICMS"));
					mov.setvICMSOp(rs.getBigDecimal("m.vICMSOp"));
					mov.setpDif(rs.getBigDecimal("m.pDif"));
					mov.setvICMSDif(rs.getBigDecimal("m.vICMSDif"));	
					mov.setxPed(rs.getString("m.xPed"));
					mov.setnItemPed(rs.getString("m.nItemPed"));
					
					// Items are appended, so anything already in the doc's list is kept.
					doc.getMovdocs().add(mov);
				}
			}
		}
	}
	
	/**
	 * Metodo gerarVendaPorCompra reponsável em gerar uma venda automatica de uma compra emitida,
	 * informada pelo usuario, considerando as informações passadas
	 * 
	 * @param entity (Contém o Doc com informações das chaves que identificam o documento de provável venda.)
	 * @param tipoConsulta (Contém o tipo de consulta dos MovDocs, pode ser Resumida ou completa)
	 * @return doc
	 */
	public Doc gerarVendaPorCompra(Doc entity, DocUtil.TipoConsulta tipoConsulta) {

		// Every query below is scoped to this company's id.
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		// Returned even when nothing is found or a query fails.
		Doc doc = new Doc();
		// Obtendo a conexão com o banco de dados		
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement( 	
					"select d.id, d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, d.serie, d.lote, d.situacao, " +
					"d.vlrProdutos, d.vlrServicos, d.vlrFrete, d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, " + 
					"d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, d.horaSaida, d.dataEntrada, d.status, " + 
					"d.idVendedor, d.nomeVendedor, d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, d.condPag, d.tipo, " +
					"d.destino, d.frete, d.consumidor, d.planoConta, d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, " +
					"d.InfIntermedIdCadIntTran, d.finalidade, d.finalidadeNfe, d.chave, d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, " +
					"d.serieDocOrigem, d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, d.veiculoAnoFab, d.veiculoAno," +
					" d.veiculoModelo, d.veiculoMarca, d.veiculoPlaca, d.veiculoCilindrada, d.observacao1, d.observacao2, d.volumes, " + 
					"d.especie, d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, d.geradoPorDocs, " + 
					"p.email, p.telefone1, p.telefone2 from docs d " +					
					"left join pessoas p on d.idEmpresa = p.idEmpresa and d.idCliForn = p.id and p.tipoPessoa = " + ((entity.getTipoDoc() == DocUtil.TipoDoc.NFF) ? 3 : 1) + " " +										
					"where d.idEmpresa = ? and d.tipoDoc = ? and d.serie = ? and d.numero = ?");
					
			) {
				pst.setLong(1, empresaAtual.getId());
				pst.setInt(2, entity.getTipoDoc().getCodigo());
				pst.setString(3, entity.getSerie());
				pst.setInt(4, entity.getNumero());
				try (ResultSet rs = pst.executeQuery()) {
					// Only the first matching row is read. If none matches, doc keeps its
					// defaults, and the item query below still runs.
					if (rs != null && rs.next()) {
						doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
						doc.setNumero(rs.getInt("d.numero"));
						doc.setSerie(rs.getString("d.serie"));
						doc.setLote(rs.getInt("d.lote"));
						doc.setVlrProdutos(rs.getBigDecimal("d.vlrProdutos"));
						doc.setVlrServicos(rs.getBigDecimal("d.vlrServicos"));
						doc.setVlrFrete(rs.getBigDecimal("d.vlrFrete"));
						doc.setVlrTotal(rs.getBigDecimal("d.vlrTotal"));
						doc.setVlrAcrescimos(rs.getBigDecimal("d.vlrAcrescimo"));
						doc.setVlrDescontos(rs.getBigDecimal("d.vlrDesconto"));
						doc.setVlrRecebido(rs.getBigDecimal("d.vlrRecebido"));
						doc.setVlrTroco(rs.getBigDecimal("d.vlrtroco"));
						doc.setRegistro(rs.getObject("d.registro", LocalDateTime.class));
						doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));
						doc.setHoraEmissao(rs.getObject("d.horaEmissao", LocalTime.class));
						doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
						doc.setHoraSaida(rs.getObject("d.horaSaida", LocalTime.class));
						doc.setDataEntrada(rs.getObject("d.dataEntrada", LocalDate.class));
						doc.setStatus(rs.getInt("d.status"));
						doc.setIdVendedor(rs.getLong("d.idVendedor"));
						doc.setNomeVendedor(rs.getString("d.nomeVendedor"));
						doc.setIdFuncionario(rs.getLong("d.idFuncionario"));
						doc.setNomeFuncionario(rs.getString("d.nomeFuncionario"));
						doc.setIdTransportadora(rs.getLong("d.idTransportadora"));		
						NatOper natOper = null;
						// Unlike the item lookup, there is no "0" exclusion here and no fallback
						// to a product. Any value that passes isNaoExisteLetras goes to findById.
						if(ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
							natOper = natOperController.findById(conn, rs.getString("d.natOper"));							
						}else {
							natOper = new NatOper();
							natOper.setId(0l);
							natOper.setDescricao(rs.getString("d.natOper"));	
						}
						doc.setNatOper(Optional.ofNullable(natOper));
						// Whatever the source document holds, the generated sale is always cash
						// (A_VISTA) and of Tipo S.
						doc.setCondPag(DocUtil.CondPag.A_VISTA);
						doc.setTipo(DocUtil.Tipo.S);
						doc.setDestino(rs.getInt("d.destino"));
						doc.setFrete(rs.getInt("d.frete"));
						doc.setConsumidor(rs.getInt("d.consumidor"));
						doc.setPlanoConta(rs.getLong("d.planoConta"));
						doc.setCentroCusto(rs.getLong("d.centroCusto"));
						doc.setPresenca(rs.getInt("d.presenca"));
						doc.setIndIntermed(rs.getInt("d.indIntermed"));
						doc.setInfIntermedCNPJ(rs.getString("d.infIntermedCNPJ"));
						doc.setInfIntermedIdCadIntTran(rs.getString("d.InfIntermedIdCadIntTran"));
						doc.setFinalidade(rs.getInt("d.finalidade"));
						doc.setFinalidadeNfe(rs.getString("d.finalidadeNfe"));
					}
				}
			}
			// RESUMIDO returns the header only. SOMENTE_PRODUTOS and SOMENTE_SERVICOS filter items
			// on m.servico, and any other type loads all items.
			if (tipoConsulta != DocUtil.TipoConsulta.RESUMIDO) {
				String servico = "";		
				if(tipoConsulta == DocUtil.TipoConsulta.SOMENTE_PRODUTOS) {
					servico = "and m.servico = 'N' ";
				}else if(tipoConsulta == DocUtil.TipoConsulta.SOMENTE_SERVICOS) {
					servico = "and m.servico = 'S' ";
				}
				try (PreparedStatement pst = conn.prepareStatement(
						"select m.*, \n" + 
						"nm.*, sm.*, cm.*\n" + 
						"from movdocs m \n" + 
						"left join produtos p on m.idEmpresa = p.idEmpresa and m.idProduto = p.id \n" + 
						"left join natOper nm on m.idEmpresa = nm.idEmpresa and m.natOper = nm.id \n" + 
						"left join sitTrib sm on m.idEmpresa = sm.idEmpresa and m.sitTrib = sm.id \n" + 
						"left join classFiscal cm on m.classFiscal = cm.id \n" + 
						"where m.idEmpresa = ? and m.tipoDoc = ? and m.serie = ? and m.numero = ? " + servico)) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setString(3, entity.getSerie());
					pst.setInt(4, entity.getNumero());
					try (ResultSet rs = pst.executeQuery()) {
						while (rs != null && rs.next()) {							
							MovDoc mov = new MovDoc();		
							Produto produto = produtoController.findById(conn, rs.getLong("m.idProduto"));
							mov.setProduto(produto);		
							mov.setId(rs.getLong("m.id"));
							mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
							mov.setNumero(rs.getInt("m.numero"));
							mov.setSerie(rs.getString("m.serie"));
							mov.setUnMed(rs.getString("m.unMed"));
							mov.setSequencia(rs.getInt("m.sequencia"));
							mov.setIdProduto(rs.getLong("m.idProduto"));
							mov.setNomeProduto(rs.getString("m.nomeProduto"));
							// Every generated item is Tipo S, whatever the purchase item's tipo
							// was.
							mov.setTipo(DocUtil.Tipo.S);
							mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
							mov.setEstAtual(rs.getBigDecimal("m.estAtual"));
							mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
							// The sale is priced from the product's current vlrVenda, not from the
							// purchase's unit price. For example, quantity 2 with vlrVenda 15.00
							// gives vlrTotal 30.00. Tax, discount, surcharge and freight values of
							// the purchase item are not copied.
							mov.setVlrUnitario(produto.getVlrVenda());
							mov.setVlrTotal(mov.getQuantidade().multiply(produto.getVlrVenda()));
							// NatOper
							NatOper natOper = null;
							// Item natOper, sitTrib and classfiscal come only from the product.
							// The ids stored on the purchase item are ignored, and the natOper
							// column text is used only as the description of the id-0 placeholder.
							if(produto.getNatOper().isPresent()){
								natOper = produto.getNatOper().get();							
							}else {
								natOper = new NatOper();
								natOper.setId(0l);
								natOper.setDescricao(rs.getString("m.natOper"));
							}
							mov.setNatOper(Optional.ofNullable(natOper));
							// SitTrib
							SitTrib sitTrib = null;
							if(produto.getSitTrib().isPresent()){
								sitTrib = produto.getSitTrib().get();		
							}
							mov.setSitTrib(Optional.ofNullable(sitTrib));
							// Classificação fiscal
							Classfiscal classfiscal = null;
							if(produto.getClassfiscal().isPresent()){
								classfiscal = produto.getClassfiscal().get();			
							}
							mov.setClassfiscal(Optional.ofNullable(classfiscal));	
							mov.setServico("S".equals(rs.getString("m.servico")));
							doc.getMovdocs().add(mov);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Errors are shown to the user and not rethrown. The caller then receives a doc that
			// may be empty or only partly filled.
			DialogException.open("Problemas ao consultar documento", ex).get();
		}
		return doc;
	}
	
	/**
	 * Metodo isExiste usado para verificar se o Doc informado já existe no banco
	 * @param tipoDoc
	 * @param numero
	 * @param serie
	 * @return true false
	 */
	public boolean isExiste(DocUtil.TipoDoc tipoDoc, int numero, String serie) {
		// Delegates with null as the fourth argument.
		return isExiste(tipoDoc, numero, serie, null);
	}

}
