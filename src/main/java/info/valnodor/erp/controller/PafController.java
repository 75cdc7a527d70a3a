/*
 * Loads a company's fiscal documents and turns them into objects and record lists for PAF
 * reporting. getDocsPaf selects the current company's documents in a date range. For each row it
 * calls preencheMovDocsPaf and then preenchePagamentosPaf on the same open connection, which
 * attach item lines and payments. The other three public methods each run one query and map rows
 * straight into PafA2, PafJ1 or PafJ2 builders. The company always comes from
 * FrmPrincipal.getEmpresaAtual(), and the tax situation and fiscal class lists are loaded into
 * static fields on the first getDocsPaf call and reused after that.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.integracao.paf.enums.PafIndicadorValorPercentual;
import info.valnodor.erp.integracao.paf.enums.PafTipoEmissaoEnum;
import info.valnodor.erp.integracao.paf.enums.PafTipodocumentoEnum;
import info.valnodor.erp.integracao.paf.model.PafA2;
import info.valnodor.erp.integracao.paf.model.PafJ1;
import info.valnodor.erp.integracao.paf.model.PafJ2;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: the controllers and lookup caches are static, so every instance shares
 * them.
 */
public class PafController {
	
	private static final Logger log = LoggerFactory.getLogger("PafController");
	
	/**
	 * These start null and are assigned in the static initializer, which runs before any method of
	 * this class can be called.
	 */
	private static NatOperController natOperController = null;
	private static PessoaController pessoaController = null;
	private static ProdutoController produtoController = null;
	private static SitTribController sitTribController = null;
	private static ClassfiscalController classfiscalController = null;
	
	/**
	 * These caches are filled lazily by getDocsPaf and are never reloaded by this class, so rows
	 * added to those tables later in the same run are not seen. preencheMovDocsPaf reads them
	 * without a null check, so it relies on getDocsPaf having filled them first.
	 */
	private static List<SitTrib> sittribs = null;
	private static List<Classfiscal> classfiscals = null;
	
	static {
		// Runs once when the class loads, so each helper controller is created a single time for
		// the whole application.
		pessoaController = new PessoaController();
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
	}
	
	/**
	 * Returns each document of the current company whose situacao is not 0, whose tipoDoc is among
	 * tipoDocs, and whose date falls in the inclusive range, with items and payments attached.
	 * tipoDocs should hold at least one entry, because the IN list is built from them. Any SQL or
	 * lookup failure is thrown to the caller.
	 */
	public List<Doc> getDocsPaf(LocalDate dataInicio, LocalDate dataFim, DocUtil.TipoDoc ...tipoDocs) throws Exception {
		
		// The caches must be ready before the row loop, because preencheMovDocsPaf resolves item
		// ids against them in memory.
		if(sittribs == null) {
			sittribs = sitTribController.getAll();
		}
		
		if(classfiscals == null) {
			classfiscals = classfiscalController.getAll();
		}
		
		// getId() is called on this value below, so a current company must be set before calling.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		List<Doc> docs = new ArrayList<Doc>();
		
		// Each code is quoted and the whole list is wrapped in parentheses. For example, codes 4
		// and 5 give ('4','5') followed by a space, and this text is appended directly after IN.
		String tipoDocFiltro = Arrays.asList(tipoDocs).stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		
		StringBuilder query = new StringBuilder();
		query.append("select d.* from docs d ");
		query.append("where d.idEmpresa = ? and d.situacao != 0 ");
		query.append("and d.tipoDoc IN").append(tipoDocFiltro).append(" ");
		// Documents of type 3 are filtered by dataEntrada and all others by dataEmissao.
		query.append("and IF(d.tipoDoc = 3, d.dataEntrada, d.dataEmissao) " );
		// The dates are written into the SQL text using LocalDate.toString, which gives
		// yyyy-MM-dd, so the idEmpresa placeholder is the only bound parameter. BETWEEN includes
		// both end dates.
		query.append(" BETWEEN '").append(dataInicio);
		query.append("' AND '").append(dataFim).append("' ");
		
		// The connection stays open for the whole loop, because both fill methods run their own
		// queries on it for each document row.
		try(Connection conn = Database.get()){
			
			try(PreparedStatement pst = conn.prepareStatement(query.toString())){

				pst.setLong(1, empresaAtual.getId());

				try(ResultSet rs = pst.executeQuery()){				
					
					while(rs != null && rs.next()){
						
						Doc doc = new Doc();
						
						doc.setIdEmpresa(rs.getLong("d.idEmpresa"));
						doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
						doc.setNumero(rs.getInt("d.numero"));
						doc.setSerie(rs.getString("d.serie"));
						doc.setLote(rs.getInt("d.lote"));
						doc.setChave(rs.getString("d.chave"));
						doc.setFinalidade(rs.getInt("d.finalidade"));
						doc.setFinalidadeNfe(rs.getString("d.finalidadeNfe"));
						// The situation is decoded together with the document type, so setTipoDoc
						// has to run before this line.
						doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
						doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
						// Enum valueOf throws on text that matches no constant and on null, and
						// either failure aborts the whole listing.
						doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
						doc.setIdCliForn(rs.getLong("d.idCliForn"));
						doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
						
						//pessoa 
						Optional<Pessoa> cliForn = Optional.empty();
						// A zero id, which is also what getInt returns for SQL NULL, means there
						// is no counterpart and cliForn stays empty. NFF documents look the person
						// up as a supplier and all other types as a client. The CPF/CNPJ is copied
						// only when the person is found.
						if(rs.getInt("d.idCliForn") != 0){
							cliForn = pessoaController.findById(rs.getLong("d.idCliForn"), (doc.getTipoDoc() == DocUtil.TipoDoc.NFF ? Pessoa.TipoPessoa.FORNECEDOR : Pessoa.TipoPessoa.CLIENTE));
							cliForn.ifPresent(pessoa -> doc.setCpfCnpjCliForn(pessoa.getCpfCnpj()));
						}
						// This is set even when empty, because preencheMovDocsPaf calls
						// getCliForn().isPresent() when it chooses between the in-state and
						// out-of-state CFOP.
						doc.setCliForn(cliForn);
						
						doc.setVlrProdutos(rs.getBigDecimal("d.vlrProdutos"));
						doc.setVlrServicos(rs.getBigDecimal("d.vlrServicos"));
						doc.setVlrFrete(rs.getBigDecimal("d.vlrFrete"));
						doc.setVlrTotal(rs.getBigDecimal("d.vlrTotal"));
						doc.setVlrAcrescimos(rs.getBigDecimal("d.vlrAcrescimo"));
						doc.setVlrDescontos(rs.getBigDecimal("d.vlrDesconto"));
						doc.setVlrRecebido(rs.getBigDecimal("d.vlrRecebido"));
						doc.setVlrTroco(rs.getBigDecimal("d.vlrtroco"));
						
						doc.setVBCICMS(rs.getBigDecimal("d.vBCICMS"));
						doc.setVICMS(rs.getBigDecimal("d.vICMS"));
						doc.setVBCICMSST(rs.getBigDecimal("d.vBCICMSST"));
						doc.setVICMSST(rs.getBigDecimal("d.vICMSST"));
						doc.setVIPI(rs.getBigDecimal("d.vIPI"));
						
						doc.setRegistro(rs.getObject("d.registro", LocalDateTime.class));
						doc.setDataEntrada(rs.getObject("d.dataEntrada",LocalDate.class));
						doc.setDataEmissao(rs.getObject("d.dataEmissao",LocalDate.class));
						doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
						
						doc.setDataSaida(rs.getObject("d.dataSaida",LocalDate.class));
						doc.setHoraSaida(DataUtil.asLocalTime(rs.getString("d.horaSaida")));
						
						//recupera dados da tabela movDocs
						preencheMovDocsPaf(conn, empresaAtual, doc);
						
						//recupera dados da tabela pagamentos PAF
						preenchePagamentosPaf(conn, empresaAtual, doc);
						
						// The document is added only after its items and payments are attached. An
						// exception in either helper leaves getDocsPaf, so no partial list is
						// returned.
						docs.add(doc);
						
					}
				}
				
			}
			
		}
		
		return docs;
	}
	
	/**
	 * Preenche movDocs do paf
	 * 
	 * @param conn
	 * @param empresaAtual
	 * @param doc
	 * @throws Exception
	 */
	public void preencheMovDocsPaf(Connection conn, Empresa empresaAtual, final Doc doc) throws Exception {
		
		// Reads every item row of the document, matched on company, type, series and number. The
		// left joins keep items that have no matching unit, nature, tax situation or class row.
		try(PreparedStatement pst = conn.prepareStatement("SELECT m.*, \n"+
		"nm.*, sm.*, cm.*, um.* \n"+
		"FROM movdocs m \n"+
		"LEFT JOIN unidademedida um ON m.unMed = um.unMed " +
		"LEFT JOIN natOper nm ON m.idEmpresa = nm.idEmpresa and m.natOper = nm.id \n"+
		"LEFT JOIN sitTrib sm ON m.idEmpresa = sm.idEmpresa and m.sitTrib = sm.id \n"+
		"LEFT JOIN classFiscal cm ON m.classFiscal = cm.id \n"+
		"WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.serie = ? AND m.numero = ? ")) {
			
			// The document's own company id is bound here, while empresaAtual is used further down
			// only for its state.
			pst.setLong(1, doc.getIdEmpresa());
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			
			try(ResultSet rs = pst.executeQuery()){				
					
				while(rs != null && rs.next()){	
					
					MovDoc mov = new MovDoc();
				
					// The product is loaded for every row on the same connection. getAnpCodigo is
					// called on the result at once, so the referenced product must exist.
					Produto produto = produtoController.findById(conn, rs.getLong("m.idProduto"));
					mov.setProduto(produto);
					mov.setAnpCodigo(produto.getAnpCodigo());
					
					mov.setId(rs.getLong("m.id"));
					mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					mov.setNumero(rs.getInt("m.numero"));
					mov.setSerie(rs.getString("m.serie"));
					
					mov.setUnMed(StringUtils.trimToEmpty(rs.getString("m.unMed")));
					// The unit is chosen in three steps: the joined unidademedida row when um.id
					// is non-zero, else a value built from the item's own non-blank unMed text,
					// else UN. For example, unMed ' KG ' with no matching row gives
					// UnidadeMedida.empty("KG").
					UnidadeMedida unMed = UnidadeMedida.empty("UN");
					if(rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}else if(StringUtils.isNotBlank(rs.getString("m.unMed"))) {
						unMed  = UnidadeMedida.empty(StringUtils.trimToEmpty(rs.getString("m.unMed")));
					}
					mov.setUn(unMed);
					
					mov.setSequencia(rs.getInt("m.sequencia"));
					mov.setIdProduto(rs.getLong("m.idProduto"));				
					mov.setNomeProduto(rs.getString("m.nomeProduto"));				
					mov.setTipo(DocUtil.Tipo.valueOf(rs.getString("m.tipo")));	
					
					mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
					mov.setEstAtual(rs.getBigDecimal("m.estAtual"));				
					mov.setQuantidade(rs.getBigDecimal("m.quantidade"));				
					mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));		
					// The line total is recomputed as quantity times unit price, without discount,
					// increase or freight; for example, 3 × 2.50 = 7.50. A NULL quantity or unit
					// price makes this throw.
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));	
					mov.setVlrCustoAtual(rs.getBigDecimal("m.vlrCustoAtual"));				
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));				
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));	
					mov.setVlrFrete(rs.getBigDecimal("m.vlrFrete"));					
					mov.setVlrTrib(rs.getBigDecimal("m.vlrTrib"));				
					
					mov.setDataMov(rs.getObject("m.dataMov",LocalDate.class));
					mov.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					
					// Flag columns store the text S for true. Any other value, including NULL,
					// reads as false.
					mov.setMovEstoque("S".equals(rs.getString("m.movEstoque")));
					mov.setSituacao(rs.getInt("m.situacao"));				
					
					NatOper natOper = null;
					
					// Text that ErpUtil.isNaoExisteLetras accepts, other than "0", is looked up as
					// a nature-of-operation id. Otherwise the product's default is used. If the
					// product has none, a new NatOper with id 0 carries the raw column text as its
					// description.
					if(ErpUtil.isNaoExisteLetras(rs.getString("m.natOper")) && !"0".equals(rs.getString("m.natOper"))) {
						natOper = natOperController.findById(conn, rs.getString("m.natOper"));
					}else {
						if(produto.getNatOper().isPresent()) {
							natOper = produto.getNatOper().get();
						}else {
							natOper = new NatOper();
							natOper.setId(0L);
							natOper.setDescricao(rs.getString("m.natOper"));								
						}
					}
					
					// The CFOP starts as the in-state code. It switches to the out-of-state code
					// only when the counterpart has a city whose UF differs from the company's.
					// With no counterpart or no city, the in-state code is kept.
					if(natOper != null) {
						
						//codigo natureza de operação
						String cfopMovimento = natOper.getCfopDentro();
						
						//pega estado do destinatario e verifica se eh dentro do estado ou fora do estado
						if(doc.getCliForn().isPresent() && doc.getCliForn().get().getCidade().isPresent()) {
							
							String ufDestinatario = doc.getCliForn().get().getCidade().get().getUf();
							String ufEmpresa = empresaAtual.getCidade().getUf();
							
							// The comparison is case-sensitive and is called on the counterpart's
							// UF. For example, a company in SP and a client in RJ take
							// getCfopFora().
							boolean isForaDoEstado = (ufDestinatario.equals(ufEmpresa) == false);
							
							if(isForaDoEstado) {
								cfopMovimento = natOper.getCfopFora();
							}
							
						}	
						
						// Non-digits are removed, so a CFOP stored as 5.102 becomes 5102. A null
						// CFOP becomes an empty string through trimToEmpty.
						mov.setNatOperMovimento(StringUtils.trimToEmpty(cfopMovimento).replaceAll("\\D", ""));			
					}
					
					// ofNullable turns a null lookup result into an empty Optional instead of
					// failing.
					mov.setNatOper(Optional.ofNullable(natOper));
					
					SitTrib sitTrib = null;
					
					// A non-zero sittrib id is resolved against the cached list. An id missing
					// from the cache leaves sitTrib null, because the product default is used only
					// when the id is zero, not when the lookup finds nothing.
					if(rs.getInt("m.sittrib") != 0) {  						
						Long idSitTrib = rs.getLong("m.sittrib");
						sitTrib = sittribs.stream().filter(s -> s.getId().longValue() == idSitTrib.longValue()).findFirst().orElse(null);						
					}else {
						
						if(produto.getSitTrib().isPresent()) {
							sitTrib = produto.getSitTrib().get();
						}
						
					}
					
					// When no tax situation was found, sitTribMovimento is left unset.
					if(sitTrib != null) {
						mov.setSitTribMovimento(sitTrib.getCst());
					}
					
					mov.setSitTrib(Optional.ofNullable(sitTrib));
					
					Classfiscal classfiscal = null;
					
					// Follows the same rule as the tax situation: a non-zero id is resolved from
					// the cache, and a zero id falls back to the product's class.
					if(rs.getInt("m.classfiscal") != 0) {  						
						Long idClassfiscal = rs.getLong("m.classfiscal");
						classfiscal = classfiscals.stream().filter(s -> s.getId().longValue() == idClassfiscal.longValue()).findFirst().orElse(null);						
					}else {
						
						if(produto.getClassfiscal().isPresent()) {
							classfiscal = produto.getClassfiscal().get();
						}
						
					}
					
					mov.setClassfiscal(Optional.ofNullable(classfiscal));					
					
					mov.setServico("S".equals(rs.getString("m.servico")));				
					
					mov.setIdCliForn(rs.getLong("m.idCliForn"));				
					mov.setNomeCliForn(rs.getString("m.nomeCliForn"));				
					
					mov.setIdVendedor(rs.getLong("m.idVendedor"));				
					mov.setNomeVendedor(rs.getString("m.nomeVendedor"));				
					
					mov.setIdFuncionario(rs.getLong("m.idFuncionario"));				
					mov.setNomeFuncionario(rs.getString("m.nomeFuncionario"));		
					
					// Tax bases, rates and amounts are copied as stored, with no recalculation.
					// The columns pRedBCST and pRedBC feed the ST and the normal base-reduction
					// setters.
					mov.setvBCICMSST(rs.getBigDecimal("m.vBCICMSST"));
					mov.setpICMSST(rs.getBigDecimal("m.pICMSST"));
					mov.setvICMSST(rs.getBigDecimal("m.vICMSST"));
					mov.setpRedBCICMSST(rs.getBigDecimal("m.pRedBCST"));
					mov.setvBCICMSSTRet(rs.getBigDecimal("m.vBCICMSSTRet"));
					mov.setpSTRet(rs.getBigDecimal("m.pSTRet"));                    
					mov.setvICMSSTRet(rs.getBigDecimal("m.vICMSSTRet"));
					mov.setvBCIPI(rs.getBigDecimal("m.vBCIPI"));  
					mov.setpIPI(rs.getBigDecimal("m.pIPI"));  
					mov.setvIPI(rs.getBigDecimal("m.vIPI"));                    
					
					mov.setvBCICMS(rs.getBigDecimal("m.vBCICMS")); 
					mov.setpICMS(rs.getBigDecimal("m.pICMS"));
					mov.setvICMS(rs.getBigDecimal("m.vICMS"));
					mov.setpRedBCICMS(rs.getBigDecimal("m.pRedBC"));
					mov.setvICMSOp(rs.getBigDecimal("m.vICMSOp"));
					mov.setpDif(rs.getBigDecimal("m.pDif"));
					mov.setvICMSDif(rs.getBigDecimal("m.vICMSDif"));
					
					// Items are appended to the doc's existing list, so calling this twice for the
					// same doc adds its items twice.
					doc.getMovdocs().add(mov);
				}
			}
		}
		
	}
	
	/**
	 * Preenche pagamentos do paf
	 * 
	 * @param conn
	 * @param empresaAtual
	 * @param doc
	 * @throws SQLException
	 */
	private void preenchePagamentosPaf(final Connection conn, Empresa empresaAtual, final Doc doc) throws SQLException {

		// This uses the same join on empresa, tipoDoc, serie and numero as the other PAF queries.
		// It selects only tipoDoc 4 and 5 and only the payments of this document. Each row read
		// here is appended to this doc's pagamentos list.
		try(PreparedStatement pst = conn.prepareStatement("select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, "+
		"p.serie, p.tipo, p.valor, p.vlrTroco, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, "+
		"f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario, p.transacao_pos_controle, p.transacao_valnodor_pay, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, p.primeiraVia, p.segundaVia," +
		"p.nsuSitef, p.nsuHost, p.tBand, p.cAut " +
		"from pagamentos p left join formapagamento f on p.idFormaPag = f.id "+
		"left join docs d on p.idEmpresa = d.idEmpresa and p.tipoDoc = d.tipoDoc and p.serie = d.serie and p.numero = d.numero "+
		"where p.idEmpresa = ? and p.tipoDoc IN(4,5) and p.tipoDoc = ? and p.serie = ? and p.numero = ? ")){
			
			// The company comes from empresaAtual here. For documents read by getDocsPaf it equals
			// doc.getIdEmpresa(), because that query filters on the current company.
			pst.setLong(1, empresaAtual.getId());			
			// For documents of any other type the query matches nothing, and their pagamentos list
			// is left as it was.
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			
			try(ResultSet rs = pst.executeQuery()){
				
				while(rs != null && rs.next()) {
					
					Pagamento pagamento = new Pagamento();				

					pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
					pagamento.setNumero(rs.getInt("p.numero"));
					pagamento.setParcela(rs.getInt("p.parcela"));
					
					// A FormaPagamento is built for every row, even when the left join found no
					// form. In that case getLong and getInt give 0 and getString gives null.
					FormaPagamento formaPgto = new FormaPagamento();
					formaPgto.setId(rs.getLong("f.id"));
					formaPgto.setNome(rs.getString("f.nome"));
					formaPgto.setTpLanc(rs.getString("f.tpLanc"));
					// Both tpPag columns are selected: the form keeps the formapagamento value and
					// the payment keeps its own p.tpPag.
					formaPgto.setTpPag(rs.getString("f.tpPag"));
					formaPgto.setIntervalo(rs.getInt("f.intervalo"));
					
					pagamento.setFormaPagamento(formaPgto);
					pagamento.setIdFormaPag(rs.getLong("p.idFormaPag"));
					pagamento.setNomeFormaPag(rs.getString("p.nomeFormaPag"));
					pagamento.setSerie(rs.getString("p.serie"));
					pagamento.setTipo(rs.getString("p.tipo"));
					pagamento.setTpPag(rs.getString("p.tpPag"));

					pagamento.setValor(rs.getBigDecimal("p.valor"));
					pagamento.setVlrTroco(rs.getBigDecimal("p.vlrTroco"));
					pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
					
					pagamento.setHoraEmissao(rs.getObject("p.horaEmissao", LocalTime.class));

					pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));					
					pagamento.setBarras(rs.getString("p.barras"));
					pagamento.setNossoNumero(rs.getString("p.nossoNumero"));

					// getBoolean returns false for SQL NULL, so missing flags read as not set.
					pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
					
					pagamento.setTransacaoValnodorPay(rs.getBoolean("p.transacao_valnodor_pay"));
					
					pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
					pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
					pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
					pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
					pagamento.setNsuHost(rs.getString("p.nsuHost"));
					pagamento.setCAut(rs.getString("p.cAut"));					
					// The brand is decoded from tBand, and then its code is written back to tBand.
					// tBand therefore ends up holding whatever BandeiraCartao.from mapped it to,
					// and that result must not be null.
					pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
					pagamento.setTBand(pagamento.getBandeira().getCodigo());

					pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
					pagamento.setSegundaVia(rs.getString("p.segundaVia"));

					// Appends to the existing list, so repeated calls for the same doc repeat its
					// payments.
					doc.getPagamentos().add(pagamento);
				}
				
			}
			
		}
		
	}

	/**
	 * Builds one A2 record per emission date, document number and payment type, each holding the
	 * payments net of change. For example, cash rows of 50 and of 30 with 5 change give 50 + 25 =
	 * 75. Only type 4 documents whose situacao is 1 or 9 are summed. MAX picks the document's
	 * CPF/CNPJ within the group.
	 */
	public List<PafA2> getA2PagamentosPaf(LocalDate dataInicio, LocalDate dataFim) {
		List<PafA2> lista = new ArrayList<PafA2>();

		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement(
					"select p.dataEmissao, p.tpPag, p.tipoDoc, SUM(p.valor - COALESCE(p.vlrTroco,0)) AS valor, MAX(d.cpfCnpjCliForn) as cpfCnpjCliForn, p.numero from pagamentos p "
							+ "left join formapagamento f on p.idFormaPag = f.id left join docs d on p.idEmpresa = d.idEmpresa and p.tipoDoc = d.tipoDoc and p.serie = d.serie and p.numero = d.numero"
							+ " where p.idEmpresa = ? and p.tipoDoc = 4 and d.situacao in(1,9)"
							+ " and d.dataEmissao BETWEEN ? and ? group by p.dataEmissao, p.tipoDoc, p.numero, p.tpPag")) {
				pst.setLong(1, empresaAtual.getId());
				// The dates are bound as LocalDate objects through setObject, and BETWEEN includes
				// both ends.
				pst.setObject(2, dataInicio);
				pst.setObject(3, dataFim);

				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						// getDescricao is called on the getByCodigo result, so each stored tpPag
						// must map to a TipoPagamentoEnum. A failure here stops the loop and goes
						// to the catch.
						PafA2 pafA2 = PafA2.builder().data(rs.getObject("p.dataEmissao", LocalDate.class))
								.meioPagamento(TipoPagamentoEnum.getByCodigo(rs.getString("p.tpPag")).getDescricao())
								.tipoDocumento(
										rs.getInt("p.tipoDoc") == 4
												? PafTipodocumentoEnum.NFCE
												: PafTipodocumentoEnum.NFE)
								.valor(rs.getBigDecimal("valor"))
								.cpfCnpj(rs.getString("cpfCnpjCliForn"))
								.numeroDocumento(rs.getInt("p.numero"))
								.build();
						lista.add(pafA2);
					}
				}
			}
		} catch (Exception ex) {
			// The exception is not rethrown. The caller gets the rows read so far, possibly none,
			// and cannot tell from the list alone that an error happened.
			DialogException.open("Erro ao buscar pagamentos PAF", ex).get();
		}

		return lista;
	}

	/**
	 * Builds one J1 record per type 4 document whose situacao is 1 or 9 in the date range, taking
	 * the header totals as stored.
	 */
	public List<PafJ1> getJ1DocumentosPaf(LocalDate dataInicio, LocalDate dataFim) {
		List<PafJ1> lista = new ArrayList<PafJ1>();

		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement(
					"select d.dataEmissao, d.vlrProdutos, d.vlrdesconto, d.vlracrescimo, d.vlrTotal, d.situacao, d.chave, d.numero, d.serie, d.dataContingencia from docs d"
							+ " where d.idEmpresa = ? and d.tipoDoc = 4 and d.situacao in(1,9)"
							+ " and d.dataEmissao BETWEEN ? and ? ")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setObject(2, dataInicio);
				pst.setObject(3, dataFim);

				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						// The company CNPJ has its non-digits removed, so 12.345 would become
						// 12345. Discount and increase are always flagged as absolute values. The
						// emission type is OFFLINE when dataContingencia is set and NORMAL when it
						// is NULL.
						PafJ1 pafJ1 = PafJ1.builder()
								.cnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""))
								.dataEmissao(rs.getObject("d.dataEmissao", LocalDate.class))
								.subtotal(rs.getBigDecimal("d.vlrProdutos"))
								.desconto(rs.getBigDecimal("d.vlrdesconto"))
								.indicadorDesconto(PafIndicadorValorPercentual.VALOR)
								.acrescimo(rs.getBigDecimal("d.vlracrescimo"))
								.indicadorAcrescimo(PafIndicadorValorPercentual.VALOR)
								.valorLiquido(rs.getBigDecimal("d.vlrTotal"))
								.tipoEmissao(rs.getObject("d.dataContingencia", LocalDate.class) == null ? PafTipoEmissaoEnum.NORMAL : PafTipoEmissaoEnum.OFFLINE)
								.chaveAcesso(rs.getString("d.chave"))
								.numeroNfce(rs.getInt("d.numero"))
								.serie(rs.getString("d.serie"))
								.build();
						lista.add(pafJ1);
					}
				}
			}
		} catch (Exception ex) {
			// As in the A2 method, the error goes to DialogException and whatever was collected is
			// returned.
			DialogException.open("Erro ao buscar documentos PAF", ex).get();
		}

		return lista;
	}

	/**
	 * Builds one J2 record per item line. The tax code and rate come from the joined sittrib row,
	 * so an item without one gets a null code and a null rate.
	 */
	public List<PafJ2> getJ2DocumentosPaf(LocalDate dataInicio, LocalDate dataFim) {
		List<PafJ2> lista = new ArrayList<PafJ2>();

		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get()) {
			// Only items of documents issued in contingency, meaning those with dataContingencia
			// set, go into J2. The line total is computed in SQL as quantity times unit price,
			// less discount plus increase.
			try (PreparedStatement pst = conn.prepareStatement(
					"select d.dataEmissao, d.numero, d.serie, d.chave, m.sequencia, m.idProduto, m.nomeProduto, m.quantidade, "
					+ "m.vlrUnitario, (m.quantidade * m.vlrUnitario - COALESCE(m.vlrDesc,0) + COALESCE(m.vlrAcr,0)) as vlrTotal, m.unMed, "
					+ "m.vlrDesc, m.vlrAcr, s.aliqICMS, s.csosn, s.cst from movdocs m "
							+ "left join sittrib s on m.idEmpresa = s.idEmpresa and m.sitTrib = s.id "
							+ "left join docs d on m.idEmpresa = d.idEmpresa and m.tipoDoc = d.tipoDoc and m.serie = d.serie and m.numero = d.numero"
							+ " where d.idEmpresa = ? and d.tipoDoc = 4 and d.situacao in(1,9)"
							+ " and d.dataContingencia is not null and d.dataEmissao BETWEEN ? and ? ")) {
				pst.setLong(1, empresaAtual.getId());
				pst.setObject(2, dataInicio);
				pst.setObject(3, dataFim);

				try (ResultSet rs = pst.executeQuery()) {
					while (rs != null && rs.next()) {
						// Companies under Simples Nacional report the CSOSN, and all others report
						// the CST.
						String codigoTributacao = empresaAtual.isSimplesNacional()
								? rs.getString("s.csosn")
								: rs.getString("s.cst");

						// Decimal places are fixed at 2 for unit price and 4 for quantity,
						// whatever scale the stored values have. The product id is read as text
						// for codigoProduto.
						PafJ2 pafJ1 = PafJ2.builder()
								.cnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""))
								.dataEmissao(rs.getObject("d.dataEmissao", LocalDate.class))
								.numeroItem(rs.getInt("m.sequencia"))
								.codigoProduto(rs.getString("m.idProduto"))
								.descricaoProduto(rs.getString("m.nomeProduto"))
								.quantidade(rs.getBigDecimal("m.quantidade"))
								.unidade(rs.getString("m.unMed"))
								.valorUnitario(rs.getBigDecimal("m.vlrUnitario"))
								.valorDesconto(rs.getBigDecimal("m.vlrDesc"))
								.valorAcrescimo(rs.getBigDecimal("m.vlrAcr"))
								.valorTotalLiquido(rs.getBigDecimal("vlrTotal"))
								.codigoTributacao(codigoTributacao)
								.aliquotaTotalizadorParcial(rs.getBigDecimal("s.aliqICMS"))
								.casasDecimaisValorUnitario(2)
								.casasDecimaisQuantidade(4)
								.numeroNfce(rs.getInt("d.numero"))
								.serie(rs.getString("d.serie"))
								.chaveAcesso(rs.getString("d.chave"))
								.build();
						lista.add(pafJ1);
					}
				}
			}
		} catch (Exception ex) {
			// The exception is not rethrown, so an empty or partial list can also mean a failed
			// query.
			DialogException.open("Erro ao buscar documentos PAF", ex).get();
		}

		return lista;
	}

}
