/*
 * Builds report, export and fiscal-file data for the company that FrmPrincipal reports as current,
 * by running SQL through connections from Database.get() and mapping each row into DTO or entity
 * objects. Most methods open their own connection, fill a list and return it. Several take a
 * caller-built SQL fragment that is appended to a fixed query, and a few take a whole query.
 * getDocsSpedFiscal and getDocsPaf load documents and then, on the same open connection, call
 * per-document helpers that append item lines and payments; those item helpers read two static
 * lookup lists that only these two loaders fill, so the loaders must run first. getExportaXml
 * lists documents that getExportaXmlRelatorio totals, checks for numbering gaps and renders to a
 * PDF with JasperReports.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.dto.relatorio.EstoqueMinimo;
import info.valnodor.erp.dto.relatorio.FinanceiroCobranca;
import info.valnodor.erp.dto.relatorio.Inventario;
import info.valnodor.erp.dto.relatorio.ListaVendaProduto;
import info.valnodor.erp.dto.relatorio.Rentabilidade;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.exportador.ExportadorXml;
import info.valnodor.erp.entity.exportador.ExportadorXmlDoc;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold no fields of their own. Most methods read the company from
 * FrmPrincipal.getEmpresaAtual() at call time, so results follow whichever company is current at
 * that moment. The only shared state is the static controllers and the two static lookup lists
 * below, which all instances see.
 */
public class RelatorioController {

	/**
	 * Only getUltimaCompraClientes writes to this logger, logging the generated SQL at info level.
	 */
	private static final Logger log = LoggerFactory.getLogger("RelatorioController");
	
	/**
	 * The controllers are static and created once in the static initializer, so every instance
	 * shares them. produtoController and natOperController receive the caller's connection while
	 * an outer result set is still being read. pessoaController is called without a connection.
	 */
	private static NatOperController natOperController = null;
	private static PessoaController pessoaController = null;
	private static ProdutoController produtoController = null;
	private static SitTribController sitTribController = null;
	private static ClassfiscalController classfiscalController = null;

	/**
	 * Lazy cache of all tax situations, filled on the first call of getDocsSpedFiscal or
	 * getDocsPaf and not reassigned anywhere else in this class. Rows added to the table after
	 * that first load are not found by this process. The item helpers stream over it without a
	 * null check, so they must run after one of those loaders.
	 */
	private static List<SitTrib> sittribs = null;
	/**
	 * Same lazy cache for fiscal classifications (NCM), looked up by id in the item helpers. While
	 * it is still null, an item with a non-zero classification id makes those helpers throw
	 * NullPointerException.
	 */
	private static List<Classfiscal> classfiscals = null;

	static {
		pessoaController = new PessoaController();
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
	}

	/**
	 * Convenience overload covering the whole previous calendar month.
	 */
	public List<ExportadorXmlDoc> getExportaXml(DocUtil.TipoDoc tipoDoc) throws Exception {
		// First day of the previous month: on any day of March this is the 1st of February.
		final LocalDate dtInicial = LocalDate.now().minusMonths(1).withDayOfMonth(1);
		// Last day of that same month, found with TemporalAdjusters, so February ends on the 28th
		// or 29th as the calendar gives. Both ends are inclusive in the BETWEEN of the main query.
		final LocalDate dtFinal = LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
		// Restricts the result to situation codes 1, 2 and 3, passed as raw SQL text to the
		// general overload.
		return getExportaXml(tipoDoc, dtInicial, dtFinal, " and d.situacao in(1,2,3) ");
	}

	/**
	 * Lists the documents of one type issued by the current company within an inclusive date
	 * range. andWhere is pasted verbatim after the bound conditions and before ORDER BY. It must
	 * therefore be empty or start with a logical operator such as " and ", and it can refer to the
	 * docs table through alias d.
	 */
	public List<ExportadorXmlDoc> getExportaXml(final DocUtil.TipoDoc tipoDoc, final LocalDate dtInicial, final LocalDate dtFinal, final String andWhere) throws Exception {
		final Empresa empresa = FrmPrincipal.getEmpresaAtual();
		// The list keeps the SQL order: series descending, then number descending.
		final List<ExportadorXmlDoc> xmls = new ArrayList<>();
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(
						"select d.tipoDoc, d.chave, d.situacao, d.numero, d.serie, d.dataEmissao, d.nomeCliForn,d.chave, d.vlrTotal from docs d where d.idEmpresa = ? and d.tipoDoc = ? and d.dataEmissao between ? and ? "
						+ andWhere + " ORDER BY serie desc, numero desc "
						)
				) {
			// Parameters are bound in placeholder order. The dates go in as yyyy-MM-dd text
			// produced by DataUtil.asDate, and the database converts that text when it compares it
			// with dataEmissao.
			pst.setLong(1, empresa.getId());
			pst.setInt(2, tipoDoc.getCodigo());
			pst.setString(3, DataUtil.asDate(dtInicial, "yyyy-MM-dd"));
			pst.setString(4, DataUtil.asDate(dtFinal, "yyyy-MM-dd"));
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					final ExportadorXmlDoc xml = new ExportadorXmlDoc();
					xml.setTipoDoc(tipoDoc);
					// The type and its abbreviation come from the argument, not from the row. This
					// matches every row because the query filters on that same type code.
					xml.setTipoNfe(tipoDoc.getAbreviado());
					xml.setChave(rs.getString("d.chave"));
					xml.setNumero(rs.getInt("d.numero"));
					xml.setSerie(rs.getString("d.serie"));
					xml.setData(rs.getObject("d.dataEmissao", LocalDate.class));
					xml.setDestinatario(rs.getString("d.nomeCliForn"));
					// The numeric situation is interpreted per document type, so one code can map
					// to different Situacao constants for different types. Its description text is
					// what getExportaXmlRelatorio later matches when it counts.
					final DocUtil.Situacao xmlSituacao = DocUtil.Situacao.from(tipoDoc, rs.getInt("d.situacao"));
					xml.setSituacao(xmlSituacao.getDescricao());
					// Rows in either INUTILIZADA situation report zero value whatever total is
					// stored, so they add nothing to the totals computed in
					// getExportaXmlRelatorio.
					if (DocUtil.Situacao.NFCE_INUTILIZADA.equals(xmlSituacao) || DocUtil.Situacao.NFE_INUTILIZADA.equals(xmlSituacao)) {
						xml.setValor(BigDecimal.ZERO);
					} else {
						xml.setValor(rs.getBigDecimal("d.vlrTotal"));
					}
					xmls.add(xml);
				}
			}
		}
		// An empty range yields an empty list, not null.
		return xmls;
	}

	/**
	 * Builds a single report bean holding the company header, per-situation counts and totals, the
	 * sequence range and its gaps. It fills the REP_XMLS template and writes the PDF to the
	 * desktop as arqNome.pdf, then returns that file. The list must be non-empty and mutable: it
	 * is sorted in place by number, which changes the caller's order, and an empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public File getExportaXmlRelatorio(final String dataInicial, final String dataFinal, final List<ExportadorXmlDoc> xmlsExportados, final String arqNome) throws JRException, IOException {
		final ExportadorXml exportadorXml = new ExportadorXml();
		/* empresa da nota */
		final Empresa empresa = FrmPrincipal.getEmpresaAtual();
		exportadorXml.setEmpresaNome(empresa.getNome());
		exportadorXml.setEmpresaCpfCnpj(empresa.getCpfCnpj());
		// This pipe-separated address is set only when the company has a city. The unconditional
		// assignment a few steps below then replaces it, so the report receives the form built
		// there.
		Optional.ofNullable(empresa.getCidade()).ifPresent(cidade -> {
			final String endereco = String.format("%s, %s - %s | %s/%s", empresa.getEndereco(), empresa.getNumero(), empresa.getBairro(), cidade.getNome(), cidade.getUf());
			exportadorXml.setEmpresaEndereco(endereco);
		});
		// AtomicReference lets the lambda write the city suffix. The suffix stays empty without a
		// city, so the address reads "endereco, numero - bairro" with no " - city/UF" part.
		final AtomicReference<String> empresaCidade = new AtomicReference<>("");
		Optional.ofNullable(empresa.getCidade()).ifPresent(cidade -> empresaCidade.set(" - " + cidade.getNome() + "/" + cidade.getUf()));
		exportadorXml.setEmpresaEndereco(empresa.getEndereco() + ", " + empresa.getNumero() + " - " + empresa.getBairro() + empresaCidade.get());
		exportadorXml.setEmpresaTelefone(empresa.getTelefone1());
		exportadorXml.setEmpresaEmail(empresa.getEmail());
		exportadorXml.setDocs(xmlsExportados);
		// Matching is case-insensitive on the situation description text, so these counts depend
		// on the exact strings DocUtil.Situacao.getDescricao returns.
		final long xmlCanceladas = xmlsExportados.stream().filter(xml -> "Cancelada".equalsIgnoreCase(xml.getSituacao())).count();
		exportadorXml.setQuantidadeCanceladas(xmlCanceladas);
		// Summed with BigDecimal.add from ZERO, so a list without cancelled documents gives 0. A
		// null value on a matching row would throw NullPointerException.
		final BigDecimal totalCanceladas = xmlsExportados.stream().filter(xml -> "Cancelada".equalsIgnoreCase(xml.getSituacao())).map(ExportadorXmlDoc::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
		exportadorXml.setValorTotalCanceladas(totalCanceladas);
		// Both "Autorizada" and "Aprovada" count as authorized, so document types that use either
		// description are added together in one count and one total.
		final long xmlAutorizadas = xmlsExportados.stream().filter(
				xml -> "Autorizada".equalsIgnoreCase(xml.getSituacao()) || "Aprovada".equalsIgnoreCase(xml.getSituacao())
				).count();
		exportadorXml.setQuantidadeAutorizadas(xmlAutorizadas);
		final BigDecimal totalAutorizadas = xmlsExportados.stream().filter(
				xml -> "Autorizada".equalsIgnoreCase(xml.getSituacao()) || "Aprovada".equalsIgnoreCase(xml.getSituacao())
				).map(ExportadorXmlDoc::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
		exportadorXml.setValorTotalAutorizadas(totalAutorizadas);
		/* valor total */
		final BigDecimal valorTotal = xmlsExportados.stream().map(ExportadorXmlDoc::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
		exportadorXml.setValorTotal(valorTotal);
		/* desvio da sequencia */
		xmlsExportados.sort(Comparator.comparing(ExportadorXmlDoc::getNumero)); // ordena pelo número
		final int inicio = xmlsExportados.get(0).getNumero();
		final int fim = xmlsExportados.get(xmlsExportados.size() - 1).getNumero();
		exportadorXml.setInicioDaSequencia(String.valueOf(inicio));
		exportadorXml.setFinalDaSequencia(String.valueOf(fim));
		final Set<Integer> numerosExistentes = xmlsExportados.stream().map(ExportadorXmlDoc::getNumero).collect(Collectors.toSet());
		// Each integer in the closed range that no document carries counts as a gap. With 10, 11
		// and 14, the range 10..14 yields 12 and 13, joined below as "12, 13". An unbroken run
		// gives an empty string.
		final List<Integer> numerosFaltantes = IntStream.rangeClosed(inicio, fim).filter(numero -> !numerosExistentes.contains(numero)).boxed().collect(Collectors.toList());
		final String quebras = numerosFaltantes.stream().map(String::valueOf).collect(Collectors.joining(", "));
		exportadorXml.setQuebrasDaSequencia(quebras);
		/* gerando jasper */
		final JRDataSource dataSource = new JRBeanCollectionDataSource(Collections.singletonList(exportadorXml));
		final Map<String, Object> param = new HashMap<>();
		// The two date parameters are the caller's already formatted text and take no part in any
		// calculation here.
		param.put("pDataInicial", dataInicial);
		param.put("pDataFinal", dataFinal);
		final JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadJasperReport("Exportador/REP_XMLS.jasper"), param, dataSource);
		// The path joins ErpUtil.getDesktop() and arqNome with the platform file separator.
		final File exportPDF = new File(ErpUtil.getDesktop() + File.separator + arqNome + ".pdf");
		JasperExportManager.exportReportToPdfFile(jpPrint, exportPDF.getPath());
		return exportPDF;
	}

	/**
	 * Lists each sale line (movdocs with tipo 'S') of the current company with its sale total,
	 * chosen unit cost, cost total and profit. where is appended after the fixed conditions and
	 * before ORDER BY. It must start with a logical operator and can use aliases m, p and c.
	 */
	public List<Rentabilidade> getRentabilidade(final String where) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		/* parametro - margem de lucro */
		final List<String> filtro = new ArrayList<>();
		filtro.add("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
		// Reads the single company parameter that decides which product cost field feeds the
		// profit. It is loaded once per call and applied to every line below.
		final Parametros params = new ParametroController().getAll(filtro);
		/* produtos vendidos */
		final List<Rentabilidade> movimentos = new ArrayList<>();
		// Cost, discount, surcharge and freight are coalesced to zero in SQL, so the arithmetic
		// below never meets null in those fields; quantity and unit price are not coalesced.
		// Product and category are left-joined, so a line whose product row is gone gets zero
		// costs and 'SEM CATEGORIA'.
		final String query = "select\n" + "m.idproduto as idProduto,\n" + "m.nomeproduto as nomeProduto,\n"
				+ "m.numero as numero,\n" + "m.serie as serie,\n" + "m.tipodoc as tipoDoc,\n"
				+ "m.idCliForn as idCliForn,\n" + "m.nomeCliForn as nomeCliForn,\n" + "m.unMed, m.quantidade, m.vlrUnitario,\n"
				+ "coalesce(m.vlrCustoAtual, 0) as vlrCustoAtual,\n" + "coalesce(m.vlrDesc, 0) as vlrDesc,\n"
				+ "coalesce(m.vlrAcr, 0) as vlrAcr,\n" + "coalesce(p.vlrCusto, 0) as vlrCusto,\n"
				+ "coalesce(p.vlrCustoAdc, 0) as vlrCustoAdc,\n" + "coalesce(m.vlrFrete, 0) as vlrFrete, m.dataMov,\n"
				+ "p.idCategoria, coalesce(c.nome, 'SEM CATEGORIA') as nomeCategoria" + "\n" + "from movdocs m\n"
				+ "left join produtos p on m.idEmpresa = p.idEmpresa and m.idproduto = p.id\n"
				+ "left join categorias c on m.idEmpresa = c.idEmpresa and p.idCategoria = c.id\n"
				+ "where m.idEmpresa = " + empresaAtual.getId() + " and m.tipo = 'S'\n" + where
				+ " order by c.nome asc, m.nomeProduto asc, m.dataMov asc, m.horaMov asc"; // TIPO = S (saída/venda)
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(query);
				final ResultSet rs = pst.executeQuery()) {
			while (rs != null && rs.next()) {
				// One Rentabilidade per sale line. Lines are not grouped, so a product sold
				// several times appears several times in SQL order.
				final Rentabilidade mr = new Rentabilidade();
				mr.setNumero(rs.getInt("numero")); // nota
				mr.setTipoDoc(rs.getInt("tipoDoc"));
				mr.setSerie(rs.getString("serie")); // série
				mr.setIdCliForn(rs.getInt("idCliForn"));
				mr.setNomeCliForn(rs.getString("nomeCliForn"));
				mr.setUnMed(rs.getString("unMed"));
				mr.setIdProduto(rs.getLong("idProduto"));
				mr.setNomeProduto(rs.getString("nomeProduto"));
				mr.setQuantidade(rs.getBigDecimal("quantidade")); // quantidade
				mr.setVlrUnitario(rs.getBigDecimal("vlrUnitario")); // preço de venda unitário
				mr.setVlrCusto(rs.getBigDecimal("vlrCusto")); // custo unitário
				mr.setVlrCustoAdc(rs.getBigDecimal("vlrCustoAdc")); // custo adicional
				mr.setVlrCustoAtual(rs.getBigDecimal("vlrCustoAtual")); // custo atual
				mr.setVlrAcr(rs.getBigDecimal("vlrAcr")); // acrescimo
				mr.setVlrDesc(rs.getBigDecimal("vlrDesc")); // desconto
				mr.setVlrFrete(rs.getBigDecimal("vlrFrete")); // frete
				// The movement date is kept as dd/MM/yyyy text, so the chronological order comes
				// only from the SQL ORDER BY.
				mr.setDataMov(DataUtil.asDate(rs.getDate("dataMov"), "dd/MM/yyyy")); // data do movimento
				mr.setIdCategoria(rs.getLong("idCategoria"));
				mr.setNomeCategoria(rs.getString("nomeCategoria"));
				movimentos.add(mr);
			}
		}
		/* custos */
		movimentos.forEach(mov -> {
			/* soma os acrescimos e fretes, subtrai os descontos e calcular o valor total */
			// desconto, acréscimo e frete do item são valores da linha, não da unidade
			final BigDecimal quantidade = mov.getQuantidade();
			// Discount, surcharge and freight are line amounts added once, not per unit. Quantity
			// 2 at 10.00 with surcharge 1.00, freight 3.00 and discount 2.00 gives 20.00 + 1.00 +
			// 3.00 − 2.00 = 22.00.
			final BigDecimal vlrVendaTotal = quantidade.multiply(mov.getVlrUnitario()).add(mov.getVlrAcr())
					.add(mov.getVlrFrete()).subtract(mov.getVlrDesc());
			mov.setVlrVendaTotal(vlrVendaTotal);
			/* define qual o valor do campo custo será utilizado - parametros/margem lucro */
			final BigDecimal vlrCusto = mov.getVlrCusto();
			final BigDecimal vlrCustoAdc = mov.getVlrCustoAdc();
			// parametros - empresa, margem de lucro sobre:
			// 0: Preço de Custo;
			// 1: Custo de Aquisição.
			if (params.getProdutosCampoCustoMargemLucro() == 0) {
				mov.setVlrCustoAtual(vlrCusto); // definindo custo (parâmetros)
			} else {
				mov.setVlrCustoAtual(vlrCustoAdc); // definindo custo adicional (parâmetros)
			}
			/* define o valor total do custo */
			final BigDecimal vlrCustoAtual = mov.getVlrCustoAtual();
			// Continuing the example, a chosen unit cost of 6.00 gives 2 × 6.00 = 12.00.
			final BigDecimal vlrCustoTotal = quantidade.multiply(vlrCustoAtual);
			mov.setVlrCustoTotal(vlrCustoTotal);
			/* definindo a rentabilidade; sem custo, fica zerada */
			BigDecimal vlrRentabilidade = BigDecimal.ZERO;
			BigDecimal perRentabilidade = BigDecimal.ZERO;
			// Only a cost total above zero produces profit figures: 22.00 − 12.00 = 10.00, with
			// the percentage taken from CalcUtil.getMargemLucro(22.00, 12.00). A zero cost leaves
			// both values at zero, so such lines show no profit instead of the full sale value.
			if (vlrCustoTotal.compareTo(BigDecimal.ZERO) == 1) {
				vlrRentabilidade = vlrVendaTotal.subtract(vlrCustoTotal); // valor da rentabilidade
				perRentabilidade = CalcUtil.getMargemLucro(vlrVendaTotal, vlrCustoTotal); // percentual/margem de
																						  // lucro
			}
			mov.setPerRentabilidade(perRentabilidade);
			mov.setVlrRentabilidade(vlrRentabilidade);
		});
		// The same list is returned after the in-place cost pass, with every element enriched.
		return movimentos;
	}

	/**
	 * Delegates with null. StringUtils.defaultString turns null into an empty string, so no filter
	 * is added.
	 */
	public List<Pessoa> getClientes() throws SQLException {
		return getClientes(null);
	}
	
	/**
	 * Loads clients (tipoPessoa 1) of the current company with their joined city. For each client
	 * it also reads the date and total of the latest document that is not of type NFF. where is
	 * appended verbatim after the fixed conditions and can use aliases p and c.
	 */
	public List<Pessoa> getClientes(final String where) throws SQLException {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Pessoa> clientes = new ArrayList<>();
		// Values are read back by table-qualified labels such as "p.id", which relies on the JDBC
		// driver resolving qualified column names. c.* brings in the city columns used when a city
		// id is present.
		final String query = "select p.id, p.nome, p.fantasia, p.situacao, p.tipo, p.cpfCnpj, p.ie, p.rgIm, p.dtNasc, \n"
				+ "p.telefone1, p.telefone2, p.contato, p.email, p.idCidade, p.nomeCidade, \n"
				+ "p.cep, p.endereco, p.numero, p.bairro, p.complemento, p.vlrCredito, p.dtCad, p.uf, \n"
				+ "p.dtAtualizacao, p.observacao, \n" + "p.dtAtualizacao, p.usuario, c.*\n"
				+ "from pessoas p left join cidades c on p.idCidade = c.id \n"
				+ "where p.idEmpresa = " + empresaAtual.getId() + " and p.tipoPessoa = 1  " + StringUtils.defaultString(where);
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(query);
				final ResultSet rs = pst.executeQuery()) {
			while (rs != null && rs.next()) {
				final Pessoa cliente = new Pessoa();
				cliente.setId(rs.getLong("p.id"));
				cliente.setNome(rs.getString("p.nome"));
				cliente.setFantasia(rs.getString("p.fantasia"));
				cliente.setSituacao(PessoaUtil.Situacao.from(rs.getInt("p.situacao")));
				cliente.setTipo(rs.getString("p.tipo"));
				cliente.setCpfCnpj(rs.getString("p.cpfCnpj"));
				cliente.setIe(rs.getString("p.ie"));
				cliente.setRgIm(rs.getString("p.rgIm"));
				cliente.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
				cliente.setTelefone1(rs.getString("p.telefone1"));
				cliente.setTelefone2(rs.getString("p.telefone2"));
				cliente.setContato(rs.getString("p.contato"));
				cliente.setEmail(rs.getString("p.email"));
				/* cidade */
				Cidade cidade = null;
				// A null idCidade reads as 0 through getInt, so a client without a city gets
				// Optional.empty() and the c.* columns are not read.
				if (rs.getInt("p.idCidade") != 0) {
					cidade = new Cidade();
					cidade.setId(rs.getLong("c.id"));
					cidade.setNome(rs.getString("c.nome"));
					cidade.setCodIbge(rs.getString("c.codIbge"));
					cidade.setUf(rs.getString("c.uf"));
					cidade.setCep(rs.getString("c.cep"));
				}
				cliente.setCidade(Optional.ofNullable(cidade));
				cliente.setIdCidade(rs.getInt("p.idCidade"));
				cliente.setNomeCidade(rs.getString("p.nomeCidade"));
				cliente.setUf(rs.getString("p.uf"));
				cliente.setCep(rs.getString("p.cep"));
				cliente.setEndereco(rs.getString("p.endereco"));
				cliente.setNumero(rs.getString("p.numero"));
				cliente.setBairro(rs.getString("p.bairro"));
				cliente.setComplemento(rs.getString("p.complemento"));
				cliente.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
				cliente.setDtCadastro(rs.getDate("p.dtCad"));
				cliente.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));
				cliente.setObservacao(rs.getString("p.observacao"));
				/* informacoes auxiliares */
				try (final PreparedStatement pst2 = conn.prepareStatement(
						"select dataEmissao, vlrTotal from docs where idCliForn = ? and tipoDoc <> ? and idEmpresa = ? order by dataEmissao desc limit 1"
						)) {
					pst2.setLong(1, cliente.getId());
					// NFF documents are excluded from this lookup. Descending dataEmissao with
					// limit 1 picks the latest document, and the database decides between two
					// documents on the same date.
					pst2.setInt(2, DocUtil.TipoDoc.NFF.getCodigo());
					pst2.setLong(3, empresaAtual.getId());
					try (ResultSet rs2 = pst2.executeQuery()) {
						if (rs2 != null && rs2.next()) {
							cliente.setDtUltCompra(rs2.getObject("dataEmissao", LocalDate.class));
							cliente.setVlrUltCompra(rs2.getBigDecimal("vlrTotal"));
						}
					}
				}
				clientes.add(cliente);
			}
		}
		// The result is in database order, because the query has no ORDER BY.
		return clientes;
	}

	/**
	 * Runs a complete query built by the caller. It must return e.nome, e.cpfCnpj, e.ie,
	 * m.idProduto, p.nome, p.unMed and the aliases estAtual and vlrCusto, or the getters throw
	 * SQLException.
	 */
	public List<Inventario> getInventario(final StringBuilder query) throws SQLException {
		final List<Inventario> inventario = new ArrayList<>();
		// TODO - rever sql para pegar as vendas a partir do 'fechamento' de estoque
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(query.toString());
				final ResultSet rs = pst.executeQuery()) {
			while (rs != null && rs.next()) {
				final Inventario produto = new Inventario();
				produto.setEmpresaNome(rs.getString("e.nome"));
				produto.setEmpresaCpfCnpj(rs.getString("e.cpfCnpj"));
				produto.setEmpresaIe(rs.getString("e.ie"));
				produto.setIdProduto(rs.getLong("m.idProduto"));
				produto.setNomeProduto(rs.getString("p.nome"));
				produto.setUnMed(rs.getString("p.unMed"));
				produto.setEstoque(rs.getBigDecimal("estAtual"));
				produto.setVlrCusto(rs.getBigDecimal("vlrCusto"));
				/* estoque total */
				produto.setVlrTotal(produto.getEstoque().multiply(produto.getVlrCusto()));
				inventario.add(produto);
			}
		}
		return inventario;
	}

	/**
	 * Reads the search mode and both month windows from application properties, with defaults
	 * "Cadastro", 6 and 12, then delegates.
	 */
	public List<Pessoa> getUltimaCompraClientes() throws SQLException {
		/* parâmetros informados */
		final String tipoBusca = ErpApplication.EProp.prop().getString("valnodor.relatorio.ultimacompra.tipo", "Cadastro");
		final int ultimosMeses = ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.mes", 6);
		final int vendasUltimoMeses = ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.vendas", 12);
		return getUltimaCompraClientes(ultimosMeses, vendasUltimoMeses, tipoBusca);
	}

	/**
	 * Lists clients with no purchase in the last ultimosMeses months. Both month counts are pasted
	 * into the SQL as integers and measured back from the database server's NOW(), not the client
	 * clock.
	 */
	public List<Pessoa> getUltimaCompraClientes(final int ultimosMeses, final int vendasUltimoMeses, final String tipoBusca) throws SQLException {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Pessoa> clientes = new ArrayList<>();
		final StringBuilder query = new StringBuilder();
		/*
		 * baseado no cadastro de clientes, ou baseado nas vendas dos últimos x meses  
		 */
		if (tipoBusca != null && "cadastro".equals(tipoBusca.toLowerCase())) {
			// Registration mode keeps active clients (situacao 1, tipoPessoa 1) that have at least
			// one document not of type 3 and not in situation 2. It takes their latest such
			// document date as ultCompra and drops anyone with a document of a type other than 0
			// or 3, outside situation 2, inside the recent window.
			query.append("SELECT p.id, d.idCliForn, p.nome, p.fantasia, p.situacao, p.tipo, \n");
			query.append("p.cpfCnpj, p.ie, p.telefone1, p.telefone2, p.contato, \n");
			query.append("p.email, d.tipoDoc, MAX(d.dataEmissao) AS ultCompra FROM pessoas p \n");
			query.append("RIGHT JOIN docs d ON d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id AND d.tipoDoc <> 3 AND d.situacao <> 2\n");
			query.append("WHERE p.idEmpresa = ").append(empresaAtual.getId()).append(" AND p.situacao = 1 AND p.tipoPessoa = 1\n");
			query.append("AND p.id NOT IN (SELECT idCliForn FROM docs \n");
			query.append("        WHERE tipoDoc NOT IN(0,3) AND situacao <> 2 AND idEmpresa = ").append(empresaAtual.getId());
			query.append("          AND dataEmissao BETWEEN DATE_ADD(NOW(), INTERVAL -").append(ultimosMeses).append(" MONTH) AND NOW()\n");
			query.append("    )\n");
			query.append("GROUP BY p.idEmpresa, p.id\n");
			query.append("ORDER BY p.nome");
		} else {
			// Sales-window mode starts from documents in the last vendasUltimoMeses months and
			// keeps clients with none in the last ultimosMeses. With defaults 12 and 6, a client
			// whose latest purchase is eight months old is listed, while one who bought last month
			// is not. pessoas is left-joined, so a document matching no active client still yields
			// a row, with null name fields.
			query.append("SELECT DISTINCT d.idCliForn, p.nome, p.fantasia, p.situacao, p.tipo, ");
			query.append("p.cpfCnpj, p.ie, p.telefone1, p.telefone2, p.contato, p.email, \n");
			query.append("MAX(d.dataEmissao) AS ultCompra ");
			query.append("FROM docs d ");
			query.append("LEFT JOIN pessoas p ON d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id AND p.tipoPessoa = 1 AND p.situacao = 1 ");
			query.append("WHERE d.tipoDoc NOT IN(0,3) AND d.situacao <> 2 AND d.idEmpresa = ").append(empresaAtual.getId()).append(" AND d.dataEmissao BETWEEN DATE_ADD(NOW(), INTERVAL -").append(vendasUltimoMeses).append(" MONTH) AND NOW() \n");
			query.append("AND d.idCliForn NOT IN (SELECT idCliForn FROM docs \n");
			query.append("        WHERE tipoDoc NOT IN(0,3) AND situacao <> 2 AND idEmpresa = ").append(empresaAtual.getId());
			query.append("          AND dataEmissao BETWEEN DATE_ADD(NOW(), INTERVAL -").append(ultimosMeses).append(" MONTH) AND NOW()\n");
			query.append("    )\n");
			query.append("GROUP BY d.idEmpresa, d.idCliForn, p.nome\n");
			query.append("ORDER BY p.nome");
		}
		// The full SQL is logged at info level on every call.
		log.info("# RELATÓRIO ULTIMA COMPRA");
		log.info(query.toString());
		log.info("");
		/*
		 * enviando para o banco de dados
		 */
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(query.toString());
				final ResultSet rs = pst.executeQuery()) {
			while (rs != null && rs.next()) {
				final Pessoa cliente = new Pessoa();
				// Both modes select d.idCliForn, so the id is read from there. In registration
				// mode it equals p.id through the join.
				cliente.setId(rs.getLong("d.idCliForn"));
				cliente.setNome(rs.getString("p.nome"));
				cliente.setFantasia(rs.getString("p.fantasia"));
				cliente.setSituacao(PessoaUtil.Situacao.from(rs.getInt("p.situacao")));
				cliente.setTipo(rs.getString("p.tipo"));
				cliente.setCpfCnpj(rs.getString("p.cpfCnpj"));
				cliente.setIe(rs.getString("p.ie"));
				cliente.setTelefone1(rs.getString("p.telefone1"));
				cliente.setTelefone2(rs.getString("p.telefone2"));
				cliente.setContato(rs.getString("p.contato"));
				cliente.setEmail(rs.getString("p.email"));
				// ultCompra is the MAX(dataEmissao) over each client's grouped documents.
				cliente.setDtUltCompra(rs.getObject("ultCompra", LocalDate.class));
				clientes.add(cliente);
			}
		}
		return clientes;
	}

	/**
	 * Lists documents of the given types with situation 1 for the current company. where is
	 * appended verbatim after the type list and can use alias d.
	 */
	public List<Doc> getAllDocs(final List<DocUtil.TipoDoc> tipoDocs, final StringBuilder where) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Doc> docs = new ArrayList<>();
		// Type codes are quoted and wrapped for SQL IN, so codes 1 and 2 become "('1','2') ". An
		// empty list yields "() ", which the database rejects as invalid syntax.
		final String tipoDocFiltro = tipoDocs.stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		/* banco de dados */
		final StringBuilder query = new StringBuilder();
		query.append("select d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, ");
		query.append("d.serie, d.lote, d.situacao, d.condPag, d.vlrProdutos, d.vlrServicos, d.vlrFrete, ");
		query.append("d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, ");
		query.append("d.registro, d.dataEmissao, d.horaEmissao from docs d ");
		// The only placeholder is the company id; the type list and where are plain text in the
		// statement.
		query.append("where d.idEmpresa = ? and d.situacao = 1 and  d.tipoDoc IN").append(tipoDocFiltro).append(where.toString());
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					final Doc doc = new Doc();
					doc.setIdEmpresa(rs.getLong("d.idEmpresa"));
					doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
					doc.setNumero(rs.getInt("d.numero"));
					doc.setSerie(rs.getString("d.serie"));
					doc.setLote(rs.getInt("d.lote"));
					doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
					doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
					doc.setIdCliForn(rs.getLong("d.idCliForn"));
					doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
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
					// The issue hour is stored as text and converted by DataUtil.asLocalTime.
					doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
					docs.add(doc);
				}
			}
		}
		return docs;
	}

	/**
	 * Summarizes payments per payment-form name for documents of the given types: one Pagamento
	 * per name, with the summed value and the row count. The d.situacao = 1 condition sits in
	 * WHERE, so only payments whose document exists and is in situation 1 are kept, even though
	 * docs is left-joined.
	 */
	public List<Pagamento> getAllPagamentos(final List<DocUtil.TipoDoc> tipoDocs, final StringBuilder where) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Pagamento> pagamentos = new ArrayList<>();
		final String tipoDocFiltro = tipoDocs.stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		/* banco de dados */
		final StringBuilder query = new StringBuilder();
		query.append("SELECT p.nomeFormaPag, SUM(p.valor) VLRTOTAL, COUNT(p.nomeFormaPag) AS TOTAL FROM pagamentos p ");
		query.append("LEFT JOIN docs d ON d.idEmpresa = p.idEmpresa AND d.tipoDoc = p.tipoDoc AND d.numero = p.numero AND d.serie = p.serie ");
		query.append("where p.idEmpresa = ? and d.situacao = 1 AND p.tipoDoc IN").append(tipoDocFiltro).append(where.toString());
		// Grouping is by name only, so two payment forms with the same name are merged into one
		// row.
		query.append(" GROUP BY p.nomeFormaPag");
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					final Pagamento pag = new Pagamento();
					pag.setNomeFormaPag(rs.getString("nomeFormaPag"));
					pag.setValor(rs.getBigDecimal("VLRTOTAL"));
					pag.setContar(rs.getInt("TOTAL"));
					pagamentos.add(pag);
				}
			}
		}
		return pagamentos;
	}

	/**
	 * Lists item lines in situation 1 for the given types. The type list is built as in
	 * getAllDocs, and where can use alias m.
	 */
	public List<MovDoc> getAllMovDocs(List<DocUtil.TipoDoc> tipoDocs, StringBuilder where) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<MovDoc> movdocs = new ArrayList<>();
		final String tipoDocFiltro = tipoDocs.stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		/* banco de dados */
		final StringBuilder query = new StringBuilder();
		query.append("select m.idEmpresa, m.tipoDoc, m.numero, m.serie, m.idCliForn, m.nomeCliForn, ");
		query.append("m.idProduto, m.nomeProduto, m.quantidade, m.vlrUnitario, m.vlrAcr, m.vlrDesc ");
		query.append("from movdocs m ");
		query.append("where m.idEmpresa = ? and m.situacao = 1 and m.tipoDoc IN").append(tipoDocFiltro).append(where.toString());
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					final MovDoc mov = new MovDoc();
					mov.setIdEmpresa(rs.getLong("m.idEmpresa"));
					mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					mov.setNumero(rs.getInt("m.numero"));
					mov.setSerie(rs.getString("m.serie"));
					mov.setIdCliForn(rs.getLong("m.idCliForn"));
					mov.setNomeCliForn(rs.getString("m.nomeCliForn"));
					mov.setIdProduto(rs.getLong("m.idProduto"));
					mov.setNomeProduto(rs.getString("m.nomeProduto"));
					mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
					mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
					// vlrTotal here is quantity × unit price only, for example 3 × 4.50 = 13.50.
					// Surcharge and discount stay in their own fields and are not applied.
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					movdocs.add(mov);
				}
			}
		}
		return movdocs;
	}

	/**
	 * For each product matching where (alias p), reports current and minimum stock, the shortage,
	 * and the supplier, unit price and reference of its latest purchase. Up to two extra queries
	 * run per product on the same connection while the product result set stays open.
	 */
	public List<EstoqueMinimo> getProdutosEstoqueMin(final StringBuilder where) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<EstoqueMinimo> produtos = new ArrayList<>();
		/* query para obter os produtos e seus estoques atual e mínimo */
		final StringBuilder query = new StringBuilder();
		query.append("SELECT p.id, p.nome, p.estoqueAtual, p.estoqueMin FROM produtos p ");
		query.append("WHERE p.idEmpresa = ? ").append(where.toString());
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					final EstoqueMinimo produto = new EstoqueMinimo();
					produto.setIdProduto(rs.getLong("p.id"));
					produto.setNomeProduto(rs.getString("p.nome"));
					final BigDecimal estoqueAtual = rs.getBigDecimal("p.estoqueAtual");
					final BigDecimal estoqueMinimo = rs.getBigDecimal("p.estoqueMin");
					produto.setEstoqueAtual(estoqueAtual);
					produto.setEstoqueMinimo(estoqueMinimo);
					// Shortage rule: when isMenorQueZero holds for the current stock, the whole
					// minimum is reported (current −2, minimum 10 gives 10, not 12). When isMenor
					// holds against the minimum, the difference is reported (current 4, minimum 10
					// gives 6). Otherwise the shortage is zero.
					if (ErpUtil.isMenorQueZero(estoqueAtual)) {
						produto.setEstoqueFalta(estoqueMinimo);
					} else if (ErpUtil.isMenor(estoqueAtual, estoqueMinimo)) {
						produto.setEstoqueFalta(estoqueMinimo.subtract(estoqueAtual));
					} else {
						produto.setEstoqueFalta(BigDecimal.ZERO);
					}
					// Takes the latest movement of type 3 for the product that has both a date and
					// a time, ordered by date, then time, descending. Supplier id and name fall
					// back to 0 and 'SEM FORNECEDOR' when that line has none.
					try (PreparedStatement pst2 = conn.prepareStatement(
							"select coalesce(idCliForn,0) as fornecedor, COALESCE(nomeCliForn, 'SEM FORNECEDOR') AS nomeCliForn, vlrUnitario from movdocs \n"
									+ "where idEmpresa = ? AND idProduto = ?\n" + "and tipoDoc = 3\n" + "and dataMov is not null\n" + "and horaMov is not null\n"
									+ "order by dataMov desc, horaMov desc\n" + "limit 1 ")) {
						pst2.setLong(1, empresaAtual.getId());
						pst2.setLong(2, rs.getLong("p.id"));
						try (final ResultSet rs2 = pst2.executeQuery()) {
							if (rs2.next()) {
								produto.setIdFornecedor(rs2.getLong("fornecedor"));
								produto.setNomeFornecedor(rs2.getString("nomeCLiForn"));
								produto.setUltVlrCompra(rs2.getBigDecimal("vlrUnitario"));
							}
						}
					}
					// The reference lookup runs only when a non-zero supplier was found. The null
					// check comes first because getIdFornecedor is compared after unboxing, and a
					// null would throw NullPointerException.
					if (produto.getIdFornecedor() != null && produto.getIdFornecedor() != 0) {
						// The reference comes from the product's produto_fornecedor row with the
						// latest dtultcomp, filtered by company and product only. It can therefore
						// belong to a supplier other than the one found above.
						try (PreparedStatement pstReferencia = conn.prepareStatement(
								"select referencia from produto_fornecedor \n" + "where idEmpresa = ? AND idProduto = ?\n" + "and dtultcomp is not null\n"
										+ "order by dtultcomp desc\n" + "limit 1 ")) {
							pstReferencia.setLong(1, empresaAtual.getId());
							pstReferencia.setLong(2, rs.getLong("p.id"));
							try (final ResultSet rs2 = pstReferencia.executeQuery()) {
								if (rs2.next()) {
									produto.setReferencia(rs2.getString("referencia"));
								}
							}
						}
					}
					// Products with no purchase line keep null supplier fields and are still
					// listed.
					produtos.add(produto);
				}
			}
		}
		return produtos;
	}

	/**
	 * Loads full product records with category, unit, both operation natures, both tax situations
	 * and NCM for the current company. When a supplier with a non-zero id is given, only products
	 * linked to that supplier in produto_fornecedor are returned. where is appended last and can
	 * use any joined alias.
	 */
	public List<Produto> getListaCadastroProdutos(final StringBuilder where, final Optional<Pessoa> fornecedor) {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Produto> produtos = new ArrayList<>();
		/* query para obter os produtos - fornecedores*/
		final StringBuilder query = new StringBuilder();
		// Every joined table comes in with *, so each value is read by its alias-qualified label
		// to tell same-named columns apart.
		query.append("SELECT p.*, um.*, n.*, nnfce.*, cf.*, s.*, snfce.*, c.* FROM produtos p ");
		query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
		query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
		query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
		query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
		query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		// The join and the supplier filter test the same condition, so the pf alias exists
		// whenever it is referenced. A product linked to that supplier by several rows appears
		// once per row.
		if (fornecedor.isPresent() && fornecedor.get().getId() != 0) {
			query.append("LEFT JOIN produto_fornecedor pf ON p.idEmpresa = pf.idEmpresa AND p.id = pf.idProduto ");
		}
		query.append("WHERE p.idEmpresa = ? ");
		if (fornecedor.isPresent() && fornecedor.get().getId() != 0) {
			// The supplier id is appended as a number, not bound, so the statement keeps a single
			// placeholder for the company.
			query.append(" AND pf.idFornecedor = ").append(fornecedor.get().getId()).append(" ");
		}
		query.append(where.toString());
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(query.toString());) {
			// The company id fills the only placeholder, which precedes the supplier text and
			// where.
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					final Produto produto = new Produto();
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));
					produto.setMarca(rs.getString("p.marca"));
					produto.setNome(rs.getString("p.nome"));
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));
					/* categoria */
					Categoria categoria = null;
					// An id of 0, or null read as 0, means no category and leaves
					// Optional.empty().
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("p.idCategoria"));
						categoria.setNome(rs.getString("c.nome"));
					}
					produto.setCategoria(Optional.ofNullable(categoria));
					/* un. de medida */
					UnidadeMedida unMed = null;
					// The unit is joined by its code. No match gives um.id 0 and an empty
					// Optional.
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}
					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));
					/* natureza de operação */
					NatOper natOper = null;
					if (rs.getInt("p.natOper") != 0) {
						natOper = new NatOper();
						natOper.setId(rs.getLong("p.natOper"));
						natOper.setDescricao(rs.getString("n.descricao"));
						natOper.setCfopDentro(rs.getString("n.cfopDentro"));
						natOper.setCfopFora(rs.getString("n.cfopFora"));
						// Flags are stored as text, and only the exact value "S" counts as true.
						// Calling equals on the column value means a null flag column throws
						// NullPointerException.
						natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
						natOper.setRetorno(rs.getString("n.retorno").equals("S"));
						natOper.setConsignado(rs.getString("n.consignado").equals("S"));
						natOper.setCstIPI(rs.getString("n.cstIPI"));
						natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
						natOper.setCstPIS(rs.getString("n.cstPIS"));
						natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
						natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
						natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
						natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
						natOper.setCodEnq(rs.getString("n.codEnq"));
						// The nature's own tax situation is left empty here; the product's
						// situations are read separately below.
						natOper.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOper(Optional.ofNullable(natOper));
					/* natureza de operação - NFC-e*/
					NatOper natOperNFCe = null;
					// Same mapping for the NFC-e nature, read from alias nnfce.
					if (rs.getInt("p.natOperNFCe") != 0) {
						natOperNFCe = new NatOper();
						natOperNFCe.setId(rs.getLong("p.natOperNFCe"));
						natOperNFCe.setDescricao(rs.getString("nnfce.descricao"));
						natOperNFCe.setCfopDentro(rs.getString("nnfce.cfopDentro"));
						natOperNFCe.setCfopFora(rs.getString("nnfce.cfopFora"));
						natOperNFCe.setDevolucao(rs.getString("nnfce.devolucao").equals("S"));
						natOperNFCe.setRetorno(rs.getString("nnfce.retorno").equals("S"));
						natOperNFCe.setConsignado(rs.getString("nnfce.consignado").equals("S"));
						natOperNFCe.setCstIPI(rs.getString("nnfce.cstIPI"));
						natOperNFCe.setAliqIPI(rs.getBigDecimal("nnfce.aliqIPI"));
						natOperNFCe.setCstPIS(rs.getString("nnfce.cstPIS"));
						natOperNFCe.setAliqPIS(rs.getBigDecimal("nnfce.aliqPIS"));
						natOperNFCe.setCstCOFINS(rs.getString("nnfce.cstCOFINS"));
						natOperNFCe.setAliqCOFINS(rs.getBigDecimal("nnfce.aliqCOFINS"));
						natOperNFCe.setAliqFunrural(rs.getBigDecimal("nnfce.aliqFunrural"));
						natOperNFCe.setCodEnq(rs.getString("nnfce.codEnq"));
						natOperNFCe.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));
					/* situação tributária - ICMS */
					SitTrib sitTrib = null;
					// The ICMS situation comes from alias s, and the NFC-e one below from alias
					// snfce.
					if (rs.getInt("p.sitTrib") != 0) {
						sitTrib = new SitTrib();
						sitTrib.setId(rs.getLong("s.id"));
						sitTrib.setDescricao(rs.getString("s.descricao"));
						sitTrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sitTrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sitTrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sitTrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sitTrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sitTrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sitTrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sitTrib.setCsosn(rs.getString("s.csosn"));
						sitTrib.setCst(rs.getString("s.cst"));
						sitTrib.setObservacao(rs.getString("s.observacao"));
					}
					produto.setSitTrib(Optional.ofNullable(sitTrib));
					/* situação tributária - ICMS - NFCe */
					SitTrib sitTribNFCe = null;
					if (rs.getInt("p.sitTribNFCe") != 0) {
						sitTribNFCe = new SitTrib();
						sitTribNFCe.setId(rs.getLong("snfce.id"));
						sitTribNFCe.setDescricao(rs.getString("snfce.descricao"));
						sitTribNFCe.setAliqICMS(rs.getBigDecimal("snfce.aliqICMS"));
						sitTribNFCe.setAliqICMSSN(rs.getBigDecimal("snfce.aliqICMSSN"));
						sitTribNFCe.setAliqReducao(rs.getBigDecimal("snfce.aliqReducao"));
						sitTribNFCe.setAliqMVA(rs.getBigDecimal("snfce.aliqMVA"));
						sitTribNFCe.setAliqST(rs.getBigDecimal("snfce.aliqST"));
						sitTribNFCe.setPermiteCredICMSSN(rs.getBoolean("snfce.permiteCredICMSSN"));
						sitTribNFCe.setCsosn(rs.getString("snfce.csosn"));
						sitTribNFCe.setCst(rs.getString("snfce.cst"));
						sitTribNFCe.setObservacao(rs.getString("snfce.observacao"));
					}
					produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));
					/* NCM */
					Classfiscal classFiscal = null;
					// The NCM row is joined only on its id, without a company condition.
					if (rs.getInt("p.classFiscal") != 0) {
						classFiscal = new Classfiscal();
						classFiscal.setId(rs.getLong("p.classFiscal"));
						classFiscal.setNcm(rs.getString("cf.ncm"));
						classFiscal.setDescricao(rs.getString("cf.descricao"));
						classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
						classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
						classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));
						classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));
					}
					produto.setClassfiscal(Optional.ofNullable(classFiscal));
					/* outros */
					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setCest(rs.getString("p.cest"));
					// inativo and servico are true only for "S". A null column throws
					// NullPointerException here as well.
					produto.setInativo(rs.getString("p.inativo").equals("S"));
					produto.setServico(rs.getString("p.servico").equals("S"));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));
					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));
					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));
					produtos.add(produto);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter produtos", ex).get();
		}
		return produtos;
	}

	/**
	 * Sums item quantities, surcharges and discounts per product, unit price, NCM and tax
	 * situation for the given types, so a product sold at two prices appears as two rows.
	 * tipoCustoAdicional decides whether vlrCusto carries the product's additional cost or its
	 * plain cost. where can refer to m, d, e, c, s or p.
	 */
	public List<ListaVendaProduto> getVendasPorProdutos(List<DocUtil.TipoDoc> tipoDocs, StringBuilder where, boolean tipoCustoAdicional) throws Exception {
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<ListaVendaProduto> movdocs = new ArrayList<>();
		final String tipoDocFiltro = tipoDocs.stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		/* banco de dados */
		final StringBuilder query = new StringBuilder();
		query.append("select ");
		query.append("m.idProduto, m.nomeProduto, SUM(m.quantidade) as quantidade, ");
		query.append("m.vlrUnitario, SUM(m.vlrAcr) AS vlrAcr, SUM(m.vlrDesc) AS vlrDesc, ");
		// The tax code shown is the CSOSN when the company's crt is '1' and the CST otherwise.
		// Ordering by it groups rows by tax code before product name.
		query.append("c.ncm, s.descricao as sittribDescricao, IF(e.crt = '1', s.csosn, s.cst) as sittribCodigo, ");
		query.append("p.referencia, p.vlrCusto, p.vlrCustoAdc ");
		query.append("from movdocs m ");
		query.append("LEFT JOIN docs d ON m.idEmpresa = d.idEmpresa AND m.tipoDoc = d.tipoDoc ");
		query.append("AND m.numero = d.numero AND m.serie = d.serie ");
		query.append("LEFT JOIN empresas e ON m.idEmpresa = e.id ");
		query.append("LEFT JOIN classfiscal c ON m.classfiscal = c.id ");
		query.append("LEFT JOIN sitTrib s ON m.idEmpresa = s.idEmpresa AND m.sitTrib = s.id  ");
		query.append("LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id  ");
		// Unlike the other listings, no situation filter is fixed here; any such condition must
		// come through where.
		query.append("where m.idEmpresa = ? and m.tipoDoc IN").append(tipoDocFiltro).append(where.toString());
		query.append(" GROUP BY m.idEmpresa, m.idProduto, m.nomeProduto, m.vlrUnitario, c.ncm, sittribDescricao, sittribCodigo ");
		query.append("ORDER BY sittribCodigo, m.nomeProduto ");
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				while (rs != null && rs.next()) {
					final ListaVendaProduto mov = new ListaVendaProduto();
					mov.setIdProduto(rs.getLong("m.idProduto"));
					mov.setReferencia(rs.getString("p.referencia"));
					mov.setNomeProduto(rs.getString("m.nomeProduto"));
					mov.setQuantidade(rs.getBigDecimal("quantidade"));
					mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
					mov.setVlrAcr(rs.getBigDecimal("vlrAcr"));
					mov.setVlrDesc(rs.getBigDecimal("vlrDesc"));
					if (tipoCustoAdicional) {
						mov.setVlrCusto(rs.getBigDecimal("p.vlrCustoAdc"));
					} else {
						mov.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					}
					// Total = quantity × unit price + surcharges − discounts, rounded to 2 places
					// with HALF_DOWN. For example, 3 × 3.335 = 10.005 rounds to 10.00, while
					// 10.0051 would round to 10.01.
					BigDecimal vlrTotal = (mov.getQuantidade().multiply(mov.getVlrUnitario())).add(mov.getVlrAcr()).subtract(mov.getVlrDesc()).setScale(2, RoundingMode.HALF_DOWN);
					mov.setVlrTotal(vlrTotal);
					mov.setSitTribCodigo(rs.getString("sittribCodigo"));
					mov.setSitTribDescricao(rs.getString("sittribDescricao"));
					mov.setNcm(rs.getString("c.ncm"));
					movdocs.add(mov);
				}
			}
		}
		return movdocs;
	}
	
	/*
	 * obtem os documentos com produtos e financeiros
	 * usado no registro SPED FISCAL
	 */
	public List<Doc> getDocsSpedFiscal(final LocalDate dataInicio, final LocalDate dataFim, final boolean isGerarRegistrosTitulos, final DocUtil.TipoDoc... tipoDocs) throws Exception {
		// Fills the shared tax-situation and NCM caches on first use. preencheMovDocSpedFiscal
		// looks items up in them and would throw NullPointerException without this step whenever
		// an item carries an id.
		if (RelatorioController.sittribs == null) {
			RelatorioController.sittribs = RelatorioController.sitTribController.getAll();
		}
		if (RelatorioController.classfiscals == null) {
			RelatorioController.classfiscals = RelatorioController.classfiscalController.getAll();
		}
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Doc> docs = new ArrayList<>();
		// Varargs types are quoted and joined as in getAllDocs. A call with no types produces "()
		// " and fails in the database.
		final String tipoDocFiltro = Arrays.asList(tipoDocs).stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		final StringBuilder query = new StringBuilder();
		query.append("select d.* from docs d ");
		// Every situation except 0 is included.
		query.append("where d.idEmpresa = ? and d.situacao != 0 ");
		query.append("and d.tipoDoc IN").append(tipoDocFiltro).append(" ");
		// Documents of type 3 are dated by their entry date and all others by issue date. The
		// LocalDate bounds are appended in ISO form (yyyy-MM-dd) as quoted text, and BETWEEN
		// includes both ends.
		query.append("and IF(d.tipoDoc = 3, d.dataEntrada, d.dataEmissao) ");
		query.append(" BETWEEN '").append(dataInicio);
		query.append("' AND '").append(dataFim).append("' ");
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			try (final ResultSet rs = pst.executeQuery()) {
				/* documentos, até iterar com o banco de dados */
				while (rs != null && rs.next()) {
					final Doc doc = new Doc();
					doc.setIdEmpresa(rs.getLong("d.idEmpresa"));
					doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
					doc.setNumero(rs.getInt("d.numero"));
					doc.setSerie(rs.getString("d.serie"));
					doc.setLote(rs.getInt("d.lote"));
					/* NF-e */
					doc.setChave(rs.getString("d.chave"));
					doc.setFinalidade(rs.getInt("d.finalidade"));
					doc.setFinalidadeNfe(rs.getString("d.finalidadeNfe"));
					/* fim NF-e */
					doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
					doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
					// DocUtil.Tipo.valueOf needs the stored text to match a constant name exactly.
					// Anything else throws IllegalArgumentException, and null throws
					// NullPointerException, which aborts the whole load.
					doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
					doc.setIdCliForn(rs.getLong("d.idCliForn"));
					doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
					Optional<Pessoa> cliForn = Optional.empty();
					if (rs.getInt("d.idCliForn") != 0) {
						// NFF documents resolve the counterpart as a supplier and all other types
						// as a client. The CPF/CNPJ is copied only when the person is found, and
						// cliForn stays empty for id 0.
						cliForn = pessoaController.findById(rs.getLong("d.idCliForn"), doc.getTipoDoc() == DocUtil.TipoDoc.NFF ? Pessoa.TipoPessoa.FORNECEDOR : Pessoa.TipoPessoa.CLIENTE);
						if (cliForn.isPresent()) {
							doc.setCpfCnpjCliForn(cliForn.get().getCpfCnpj());
						}
					}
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
					doc.setDataEntrada(rs.getObject("d.dataEntrada", LocalDate.class));
					doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));
					doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
					doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
					doc.setHoraSaida(DataUtil.asLocalTime(rs.getString("d.horaSaida")));
					// obtém os produtos do documento
					preencheMovDocSpedFiscal(conn, doc);
					// financeiros do documento
					if (isGerarRegistrosTitulos && doc.getCondPag() == DocUtil.CondPag.A_PRAZO) {
						preencheFinanceiroSpedFiscal(conn, doc);
					}
					docs.add(doc);
				}
			}
		}
		// Documents come back in database order, since the query has no ORDER BY.
		return docs;
	}

	/* preenche o documento com os seus produtos */
	public void preencheMovDocSpedFiscal(final Connection conn, final Doc doc) throws Exception {
		// The company is read here only for its city's UF, which chooses between the in-state and
		// out-of-state CFOP. When a counterpart with a city is reached, a company without a city
		// makes getCidade().getUf() throw NullPointerException.
		final Empresa empresa = FrmPrincipal.getEmpresaAtual();
		/* movdocs com detalhes (impostos, cfop e etc) */
		try (final PreparedStatement pst = conn.prepareStatement(
				"SELECT m.*, \n"
				+ "nm.*, sm.*, cm.*, um.* \n" + "FROM movdocs m \n"
				+ "LEFT JOIN unidademedida um ON m.unMed = um.unMed "
				+ "LEFT JOIN natOper nm ON m.idEmpresa = nm.idEmpresa and m.natOper = nm.id \n" + "LEFT JOIN sitTrib sm ON m.idEmpresa = sm.idEmpresa and m.sitTrib = sm.id \n"
				+ "LEFT JOIN classFiscal cm ON m.classFiscal = cm.id \n"
				+ "WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.serie = ? AND m.numero = ? ")) {
			// Items are matched by the document's own company, type, series and number.
			pst.setLong(1, doc.getIdEmpresa());
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			try (final ResultSet rs = pst.executeQuery()) {
				/* movimentos de cada produto, até iterar com o banco de dados */
				while (rs != null && rs.next()) {
					final MovDoc mov = new MovDoc();
					// The full product is loaded per item through the same connection. The item's
					// nature, tax situation and NCM fall back to the product's values when the
					// item has none. A null result would throw NullPointerException at
					// getAnpCodigo.
					final Produto produto = produtoController.findById(conn, rs.getLong("m.idProduto"));
					mov.setProduto(produto);
					//FIXME - colocar o campo anp diretamente no MovDoc ?
					mov.setAnpCodigo(produto.getAnpCodigo());
					mov.setId(rs.getLong("m.id"));
					mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					mov.setNumero(rs.getInt("m.numero"));
					mov.setSerie(rs.getString("m.serie"));
					mov.setUnMed(StringUtils.trimToEmpty(rs.getString("m.unMed")));
					// The unit defaults to UnidadeMedida.empty("UN"). A matching unidademedida row
					// replaces it, and otherwise a non-blank item code becomes an empty unit with
					// that trimmed code, so " KG " becomes "KG".
					UnidadeMedida unMed = UnidadeMedida.empty("UN");
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					} else if (StringUtils.isNotBlank(rs.getString("m.unMed"))) {
						unMed = UnidadeMedida.empty(StringUtils.trimToEmpty(rs.getString("m.unMed")));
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
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
					mov.setVlrCustoAtual(rs.getBigDecimal("m.vlrCustoAtual"));
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					mov.setVlrFrete(rs.getBigDecimal("m.vlrFrete"));
					mov.setVlrTrib(rs.getBigDecimal("m.vlrTrib"));
					mov.setDataMov(rs.getObject("m.dataMov", LocalDate.class));
					mov.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					mov.setMovEstoque("S".equals(rs.getString("m.movEstoque")));
					mov.setSituacao(rs.getInt("m.situacao"));
					/* natureza de operação */
					NatOper natOper = null;
					// outros movimento, se não informado obter da natOper do produto
					if (ErpUtil.isNaoExisteLetras(rs.getString("m.natOper")) && !"0".equals(rs.getString("m.natOper"))) {
						natOper = natOperController.findById(conn, rs.getString("m.natOper"));
					} else if (produto.getNatOper().isPresent()) {
						natOper = produto.getNatOper().get();
					} else {
						natOper = new NatOper();
						natOper.setId(0L);
						natOper.setDescricao(rs.getString("m.natOper"));
					}
					/* CFOP do movimento */
					if (natOper != null) {
						// The CFOP starts as the in-state code and switches to the out-of-state
						// one only when the counterpart has a city whose UF differs from the
						// company's. All non-digits are then stripped, so "1.234" becomes "1234".
						String cfopMovimento = natOper.getCfopDentro();
						if (doc.getCliForn().isPresent() && doc.getCliForn().get().getCidade().isPresent()) {
							// saber se foi uma venda interestadual
							final String ufDestinatario = doc.getCliForn().get().getCidade().get().getUf();
							final String ufEmpresa = empresa.getCidade().getUf();
							final boolean isForaDoEstado = !ufDestinatario.equals(ufEmpresa);
							if (isForaDoEstado) {
								cfopMovimento = natOper.getCfopFora();
							}
						}
						mov.setNatOperMovimento(StringUtils.trimToEmpty(cfopMovimento).replaceAll("\\D", ""));
					}
					mov.setNatOper(Optional.ofNullable(natOper));
					/* situação tributária - ICMS */
					SitTrib sitTrib = null;
					// A non-zero item situation is resolved from the static cache by id. An id
					// missing from the cache gives null, so no CST is set. With id 0 the product's
					// situation is used instead.
					if (rs.getInt("m.sittrib") != 0) {
						final Long idSitTrib = rs.getLong("m.sittrib");
						sitTrib = RelatorioController.sittribs.stream().filter(s -> s.getId().longValue() == idSitTrib.longValue()).findFirst().orElse(null);
					} else if (produto.getSitTrib().isPresent()) {
						sitTrib = produto.getSitTrib().get();
					}
					// Only the CST is stored as the movement's tax code, whatever the company's
					// regime.
					if(sitTrib != null) {
						mov.setSitTribMovimento(sitTrib.getCst());
					}
					mov.setSitTrib(Optional.ofNullable(sitTrib));
					/* NCM */
					Classfiscal classfiscal = null;
					// The NCM follows the same order: the cached entry by item id, then the
					// product's classification, otherwise empty.
					if (rs.getInt("m.classfiscal") != 0) {
						final Long idClassfiscal = rs.getLong("m.classfiscal");
						classfiscal = RelatorioController.classfiscals.stream().filter(s -> s.getId().longValue() == idClassfiscal.longValue()).findFirst().orElse(null);
					} else if (produto.getClassfiscal().isPresent()) {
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
					// Items are appended to the Doc's own list, so a second call for the same Doc
					// duplicates them.
					doc.getMovdocs().add(mov);
				}
			}
		}
	}

	/**
	 * Appends every payment row of the document to doc.getPagamentos(), matched on the document's
	 * company, type, series and number. A second call duplicates them.
	 */
	public void preencheFinanceiroSpedFiscal(final Connection conn, final Doc doc) throws Exception {
		/* financeiro do movimento atual */
		try (final PreparedStatement pst = conn.prepareStatement(
				"select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, p.serie, p.tipo, p.valor, p.dataEmissao, p.dataLanc, p.barras, p.nossoNumero, p.usuario, f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario from pagamentos p left join formapagamento f on p.idFormaPag = f.id where p.idEmpresa = ? and p.tipoDoc = ? and p.serie = ? and p.numero = ?")) {
			pst.setLong(1, doc.getIdEmpresa());
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			try (final ResultSet rs = pst.executeQuery()) {
				/* pagamentos do documento */
				while (rs != null && rs.next()) {
					final Pagamento pagamento = new Pagamento();
					pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
					pagamento.setNumero(rs.getInt("p.numero"));
					pagamento.setParcela(rs.getInt("p.parcela"));
					// A FormaPagamento is built even when the left join finds no form. In that
					// case its id reads as 0 and its text fields are null.
					final FormaPagamento formaPgto = new FormaPagamento();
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
					// Both p.tpPag and f.tpPag are selected. The payment keeps its own value and
					// the form keeps the form's value.
					pagamento.setTpPag(rs.getString("p.tpPag"));
					pagamento.setValor(rs.getBigDecimal("p.valor"));
					pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
					pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));
					pagamento.setBarras(rs.getString("p.barras"));
					pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
					doc.getPagamentos().add(pagamento);
				}
			}
		}
	}

	/**
	 * Runs a caller-built query that must expose the p, f and b columns read below and an alias
	 * vlrCreditoUtilizado. Each row becomes one title entry carrying the client's credit summary.
	 */
	public List<FinanceiroCobranca> getFinanceiroCobranca(final StringBuilder query) throws SQLException {
		final List<FinanceiroCobranca> inventario = new ArrayList<>();
		try (final Connection conn = Database.get();
				final PreparedStatement pst = conn.prepareStatement(query.toString());
				final ResultSet rs = pst.executeQuery()
				) {
			while (rs != null && rs.next()) {
				final FinanceiroCobranca cobr = new FinanceiroCobranca();
				/* informacoes do cliente */
				cobr.setPessoaId(rs.getLong("p.id"));
				cobr.setPessoaNome(rs.getString("p.nome"));
				cobr.setPessoaCpfCnpj(rs.getString("p.cpfCnpj"));
				// Phone numbers are stored already formatted by FormatterUtil.formatarTel.
				cobr.setPessoaTelefone1(FormatterUtil.formatarTel(rs.getString("p.telefone1")));
				cobr.setPessoaTelefone2(FormatterUtil.formatarTel(rs.getString("p.telefone2")));
				cobr.setPessoaEmail(rs.getString("p.email"));
				cobr.setPessoaVlrCredito(rs.getBigDecimal("p.vlrCredito"));
				// credito utilizado e disponivel
				cobr.setPessoaVlrCreditoUtilizado(rs.getBigDecimal("vlrCreditoUtilizado"));
				// Available credit is the limit minus the used amount, but only when both are
				// non-null and the limit is above zero: a limit of 500.00 with 120.00 used gives
				// 380.00. Otherwise used and available are both forced to zero, so a client
				// without a limit shows no used credit even if the query returned some.
				if (cobr.getPessoaVlrCredito() != null && cobr.getPessoaVlrCreditoUtilizado() != null // garante que é diferente de null (campo null retorna null!)
						&& BigDecimal.ZERO.compareTo(cobr.getPessoaVlrCredito()) == -1) { // possui saldo de crédito
					cobr.setPessoaVlrCreditoDisponivel(cobr.getPessoaVlrCredito().subtract(cobr.getPessoaVlrCreditoUtilizado()));
				} else {
					cobr.setPessoaVlrCreditoUtilizado(BigDecimal.ZERO);
					cobr.setPessoaVlrCreditoDisponivel(BigDecimal.ZERO);
				}
				/* informacoes dos pagamentos com o cliente */
				cobr.setNumero(rs.getInt("f.numero"));
				cobr.setSerie(rs.getString("f.serie"));
				cobr.setParcela(rs.getInt("f.parcela"));
				cobr.setSituacao(rs.getString("f.situacao"));
				cobr.setIdFormaPag(rs.getLong("f.idFormaPag"));
				cobr.setNomeFormaPag(rs.getString("f.nomeFormaPag"));
				cobr.setBancoDescricao(rs.getString("b.descricao"));
				cobr.setDataEmissao(DataUtil.asLocalDate(rs.getObject("f.dataEmissao", LocalDate.class)));
				cobr.setDataVencimento(DataUtil.asLocalDate(rs.getObject("f.dataVencimento", LocalDate.class)));
				cobr.setDataPagamento(DataUtil.asLocalDate(rs.getObject("f.dataPagamento", LocalDate.class)));
				cobr.setVlrTitulo(rs.getBigDecimal("f.vlrTitulo"));
				cobr.setVlrTotal(rs.getBigDecimal("f.vlrTotal"));
				cobr.setVlrPago(rs.getBigDecimal("f.vlrPago"));
				cobr.setVlrSaldo(rs.getBigDecimal("f.vlrSaldo"));
				cobr.setRemessaGerada(DataUtil.asLocalDate(rs.getObject("f.remessaGerada", LocalDate.class)));
				cobr.setRemessaNumero(rs.getInt("f.remessaNumero"));
				inventario.add(cobr);
			}
		}
		// One entry per row, in the caller query's order.
		return inventario;
	}
	
	/**
	 * Same document load as getDocsSpedFiscal, but items and payments are always filled, through
	 * the PAF helpers that also receive the current company.
	 */
	public List<Doc> getDocsPaf(final LocalDate dataInicio, final LocalDate dataFim, final DocUtil.TipoDoc... tipoDocs) throws Exception {
		// Fills the shared caches that preencheMovDocsPaf reads by id, as in getDocsSpedFiscal.
		if (RelatorioController.sittribs == null) {
			RelatorioController.sittribs = RelatorioController.sitTribController.getAll();
		}
		if (RelatorioController.classfiscals == null) {
			RelatorioController.classfiscals = RelatorioController.classfiscalController.getAll();
		}
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		final List<Doc> docs = new ArrayList<>();
		final String tipoDocFiltro = Arrays.asList(tipoDocs).stream().map(t -> "'" + t.getCodigo() + "'").collect(Collectors.joining(",", "(", ") "));
		/* banco de dados */
		final StringBuilder query = new StringBuilder();
		query.append("select d.* from docs d ");
		query.append("where d.idEmpresa = ? and d.situacao != 0 ");
		query.append("and d.tipoDoc IN").append(tipoDocFiltro).append(" ");
		query.append("and IF(d.tipoDoc = 3, d.dataEntrada, d.dataEmissao) ");
		// The bounds are appended as ISO dates; documents of type 3 are compared by dataEntrada,
		// all others by dataEmissao.
		query.append(" BETWEEN '").append(dataInicio);
		query.append("' AND '").append(dataFim).append("' ");
		try (final Connection conn = Database.get(); final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
            try (final ResultSet rs = pst.executeQuery()) {
            	while (rs != null && rs.next()) {
            		final Doc doc = new Doc();
            		doc.setIdEmpresa(rs.getLong("d.idEmpresa"));
            		doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
            		doc.setNumero(rs.getInt("d.numero"));
            		doc.setSerie(rs.getString("d.serie"));
            		doc.setLote(rs.getInt("d.lote"));
            		doc.setChave(rs.getString("d.chave"));
            		doc.setFinalidade(rs.getInt("d.finalidade"));
            		doc.setFinalidadeNfe(rs.getString("d.finalidadeNfe"));
            		doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
            		doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
            		doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
            		doc.setIdCliForn(rs.getLong("d.idCliForn"));
            		doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
            		Optional<Pessoa> cliForn = Optional.empty();
            		if (rs.getInt("d.idCliForn") != 0) {
            			cliForn = pessoaController.findById(rs.getLong("d.idCliForn"), doc.getTipoDoc() == DocUtil.TipoDoc.NFF ? Pessoa.TipoPessoa.FORNECEDOR : Pessoa.TipoPessoa.CLIENTE);
            			// The CPF/CNPJ is copied only when the person is found; otherwise cliForn
            			// stays empty.
            			cliForn.ifPresent(pessoa -> doc.setCpfCnpjCliForn(pessoa.getCpfCnpj()));
            		}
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
            		doc.setDataEntrada(rs.getObject("d.dataEntrada", LocalDate.class));
            		doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));
            		doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
            		doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
            		doc.setHoraSaida(DataUtil.asLocalTime(rs.getString("d.horaSaida")));
            		// obtém os produtos do documento
            		preencheMovDocsPaf(conn, empresaAtual, doc);
            		// financeiros do documento
            		preenchePagamentosPaf(conn, empresaAtual, doc);
            		// Each document is added only after its items and payments are attached.
            		docs.add(doc);
                }
	        }
		}
		return docs;
	}
	
	/**
	 * Item loader matching preencheMovDocSpedFiscal, except that the company whose UF decides the
	 * CFOP is passed in rather than read from FrmPrincipal. The query still filters by
	 * doc.getIdEmpresa().
	 */
	public void preencheMovDocsPaf(final Connection conn, final Empresa empresaAtual, final Doc doc) throws Exception {
		try (final PreparedStatement pst = conn.prepareStatement(
				"SELECT m.*, \n"
				+ "nm.*, sm.*, cm.*, um.* \n"
				+ "FROM movdocs m \n"
				+ "LEFT JOIN unidademedida um ON m.unMed = um.unMed "
				+ "LEFT JOIN natOper nm ON m.idEmpresa = nm.idEmpresa and m.natOper = nm.id \n"
				+ "LEFT JOIN sitTrib sm ON m.idEmpresa = sm.idEmpresa and m.sitTrib = sm.id \n"
				+ "LEFT JOIN classFiscal cm ON m.classFiscal = cm.id \n"
				+ "WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.serie = ? AND m.numero = ? ")) {
			pst.setLong(1, doc.getIdEmpresa());
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			try (final ResultSet rs = pst.executeQuery()) {
				/* movimentos de cada produto, até iterar com o banco de dados */
				while (rs != null && rs.next()) {
					final MovDoc mov = new MovDoc();
					final Produto produto = produtoController.findById(conn, rs.getLong("m.idProduto"));
					mov.setProduto(produto);
					//FIXME - colocar o campo anp diretamente no MovDoc ?
					mov.setAnpCodigo(produto.getAnpCodigo());
					mov.setId(rs.getLong("m.id"));
					mov.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("m.tipoDoc")));
					mov.setNumero(rs.getInt("m.numero"));
					mov.setSerie(rs.getString("m.serie"));
					mov.setUnMed(StringUtils.trimToEmpty(rs.getString("m.unMed")));
					// Same unit fallback: "UN", then the joined unit, then the trimmed raw code.
					UnidadeMedida unMed = UnidadeMedida.empty("UN");
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					} else if (StringUtils.isNotBlank(rs.getString("m.unMed"))) {
						unMed = UnidadeMedida.empty(StringUtils.trimToEmpty(rs.getString("m.unMed")));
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
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
					mov.setVlrCustoAtual(rs.getBigDecimal("m.vlrCustoAtual"));
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					mov.setVlrFrete(rs.getBigDecimal("m.vlrFrete"));
					mov.setVlrTrib(rs.getBigDecimal("m.vlrTrib"));
					mov.setDataMov(rs.getObject("m.dataMov", LocalDate.class));
					mov.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					mov.setMovEstoque("S".equals(rs.getString("m.movEstoque")));
					mov.setSituacao(rs.getInt("m.situacao"));
					/* natureza de operação */
					NatOper natOper = null;
					// outros movimento, se não informado obter da natOper do produto
					if (ErpUtil.isNaoExisteLetras(rs.getString("m.natOper")) && !"0".equals(rs.getString("m.natOper"))) {
						natOper = natOperController.findById(conn, rs.getString("m.natOper"));
					} else if (produto.getNatOper().isPresent()) {
						natOper = produto.getNatOper().get();
					} else {
						natOper = new NatOper();
						natOper.setId(0L);
						natOper.setDescricao(rs.getString("m.natOper"));
					}
					/* CFOP do movimento */
					if (natOper != null) {
						// The in-state or out-of-state CFOP is chosen against empresaAtual's UF,
						// then stripped to digits only.
						String cfopMovimento = natOper.getCfopDentro();
						if (doc.getCliForn().isPresent() && doc.getCliForn().get().getCidade().isPresent()) {
							// saber se foi uma venda interestadual
							final String ufDestinatario = doc.getCliForn().get().getCidade().get().getUf();
							final String ufEmpresa = empresaAtual.getCidade().getUf();
							final boolean isForaDoEstado = !ufDestinatario.equals(ufEmpresa);
							if (isForaDoEstado) {
								cfopMovimento = natOper.getCfopFora();
							}
						}
						mov.setNatOperMovimento(StringUtils.trimToEmpty(cfopMovimento).replaceAll("\\D", ""));
					}
					mov.setNatOper(Optional.ofNullable(natOper));
					/* situação tributária - ICMS */
					SitTrib sitTrib = null;
					// The tax situation and NCM come from the static caches filled by getDocsPaf,
					// falling back to the product's values.
					if (rs.getInt("m.sittrib") != 0) {
						final Long idSitTrib = rs.getLong("m.sittrib");
						sitTrib = RelatorioController.sittribs.stream().filter(s -> s.getId().longValue() == idSitTrib.longValue()).findFirst().orElse(null);
					} else if (produto.getSitTrib().isPresent()) {
						sitTrib = produto.getSitTrib().get();
					}
					if(sitTrib != null) {
						mov.setSitTribMovimento(sitTrib.getCst());
					}
					mov.setSitTrib(Optional.ofNullable(sitTrib));
					/* NCM */
					Classfiscal classfiscal = null;
					if (rs.getInt("m.classfiscal") != 0) {
						final Long idClassfiscal = rs.getLong("m.classfiscal");
						classfiscal = RelatorioController.classfiscals.stream().filter(s -> s.getId().longValue() == idClassfiscal.longValue()).findFirst().orElse(null);
					} else if (produto.getClassfiscal().isPresent()) {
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
					// Items accumulate on the Doc, so repeated calls duplicate them.
					doc.getMovdocs().add(mov);
				}
			}
		}
	}
	
	/**
	 * Loads the document's payments, including card-transaction and receipt fields. The company
	 * filter uses empresaAtual.getId() rather than doc.getIdEmpresa(), unlike
	 * preencheFinanceiroSpedFiscal.
	 */
	private void preenchePagamentosPaf(final Connection conn, final Empresa empresaAtual, final Doc doc) throws SQLException {
		try (final PreparedStatement pst = conn.prepareStatement(
				"select p.tipoDoc, p.idEmpresa, p.numero, p.parcela, p.idFormaPag, p.nomeFormaPag, " +
						"p.serie, p.tipo, p.valor, p.vlrTroco, p.dataEmissao, p.horaEmissao, p.dataLanc, p.barras, " +
						"p.nossoNumero, p.usuario, f.id, f.nome, f.tpLanc, f.tpPag, p.tpPag, f.intervalo, f.usuario, " +
						"p.transacao_pos_controle, p.transacao_valnodor_pay, p.transacaoTef, p.transacaoTefConfirmada, p.transacaoTefCancelada, " +
						"p.primeiraVia, p.segundaVia," +
						"p.nsuSitef, p.nsuHost, p.tBand, p.cAut " +
						"from pagamentos p left join formapagamento f on p.idFormaPag = f.id " +
						"where p.idEmpresa = ? and p.tipoDoc = ? and p.serie = ? and p.numero = ?"
				)) {
			// The remaining three placeholders take the document's type code, series and number.
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, doc.getTipoDoc().getCodigo());
			pst.setString(3, doc.getSerie());
			pst.setInt(4, doc.getNumero());
			try (final ResultSet rs = pst.executeQuery()) {
				/* pagamentos do documento */
				while (rs != null && rs.next()) {
					final Pagamento pagamento = new Pagamento();
					pagamento.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("p.tipoDoc")));
					pagamento.setNumero(rs.getInt("p.numero"));
					pagamento.setParcela(rs.getInt("p.parcela"));
					final FormaPagamento formaPgto = new FormaPagamento();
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
					// Change (vlrTroco) and issue hour are read here but not in the SPED payment
					// loader.
					pagamento.setVlrTroco(rs.getBigDecimal("p.vlrTroco"));
					pagamento.setDataEmissao(rs.getObject("p.dataEmissao", LocalDate.class));
					pagamento.setHoraEmissao(rs.getObject("p.horaEmissao", LocalTime.class));
					pagamento.setDataLanc(rs.getObject("p.dataLanc", LocalDate.class));
					pagamento.setBarras(rs.getString("p.barras"));
					pagamento.setNossoNumero(rs.getString("p.nossoNumero"));
					/* transacao pos controle */
					pagamento.setTransacaoPosControle(rs.getBoolean("p.transacao_pos_controle"));
					pagamento.setTransacaoValnodorPay(rs.getBoolean("p.transacao_valnodor_pay"));
					/* transacao TEF */
					pagamento.setTransacaoTef(rs.getBoolean("p.transacaoTef"));
					pagamento.setTransacaoTefConfirmada(rs.getBoolean("p.transacaoTefConfirmada"));
					pagamento.setTransacaoTefCancelada(rs.getBoolean("p.transacaoTefCancelada"));
					/* retorno TEF */
					pagamento.setNsuSitef(rs.getString("p.nsuSitef"));
					pagamento.setNsuHost(rs.getString("p.nsuHost"));
					pagamento.setCAut(rs.getString("p.cAut"));
					// The stored brand text is mapped through BandeiraCartao.from, and tBand is
					// then rewritten from that constant's code, so the payment carries the mapped
					// code rather than the raw column value.
					pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
					pagamento.setTBand(pagamento.getBandeira().getCodigo());
					/* comprovante de pagamento */
					pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
					pagamento.setSegundaVia(rs.getString("p.segundaVia"));
					// Payments accumulate on the Doc in database order.
					doc.getPagamentos().add(pagamento); // adiciona ao pagamento
				}
			}
		}
	}

}
