/*
 * Reads and writes sales, service, fiscal and purchase documents for the company that
 * FrmPrincipal.getEmpresaAtual() returns. Each document is keyed by company, type code, number and
 * series, and the same key links docs to its rows in movdocs, pagamentos, financeiro, caixa,
 * docs_referenciados, movEquipamentos and movVeiculos. find is the central reader and
 * getUltimoCupom and getOrcamento reuse it. Most writers switch off auto-commit, run their steps
 * in a fixed order and on a failure show a DialogException, roll back, restore auto-commit and
 * return. Stock in produtos.estoqueAtual is read, recomputed in Java and written back, and
 * reversals only read items flagged movEstoque 'S'.
 */
package info.valnodor.erp.controller;
import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.dto.relatorio.OrcamentoDTO;
import info.valnodor.erp.dto.relatorio.OrcamentoItemDTO;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.entity.DocReferenciado;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.MovEquipamento;
import info.valnodor.erp.entity.MovVeiculo;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.entity.compra.Markup;
import info.valnodor.erp.entity.venda.Condicional;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.Ean;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.os.FrmOrdens;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.swing.JOptionPane;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Database queries and saves for documents, their items and events.
/**
 * Reads documents (docs) and their items (movdocs) for the current company and builds Doc and
 * MovDoc objects from them.
 *
 * Persists a Doc through plain JDBC, together with its items, stock, payments, financial titles,
 * cash entries and linked records.
 *
 * Writes PDV, OS, NFe, NFCe and NFF documents with their items, stock, payments, financial titles
 * and cash entries in one transaction on the given connection.
 *
 * Controller for documents: runs document queries against the database and
 * turns the result rows into Doc objects.
 *
 * This class changes a document's situation along with its movements, stock, titles and cash
 * entries.
 */
public class DocController {

    /**
     * SLF4J logger for this class. Only the getAll that takes a where clause writes to it: it logs
     * that the query runs and, at debug level, the full SQL text, which includes the caller's
     * where fragment.
     */
    private final static Logger log = LoggerFactory.getLogger(DocController.class);

    /**
     * Static controllers are shared by every DocController instance and are created once in the
     * static block below. pessoaController resolves the client or supplier of a document in find.
     */
    private static PessoaController pessoaController;
	
	/**
	 * Resolves a nature of operation from its stored id text on the caller's connection. find,
	 * gerarVendaPorCompra and the item loader use it when the stored column holds digits only.
	 */
	private static NatOperController natOperController;

	/**
	 * Loads the full product of each item, hands out new product ids for items of an NFF with no
	 * product id, and saves or updates products and supplier links inside the save transaction.
	 */
	private static ProdutoController produtoController;

	/**
	 * Supplies the full tax situation list. findConsultaCompletaMovdocs reads it once per call and
	 * searches it in memory for each item.
	 */
	private static SitTribController sitTribController;

	/**
	 * Supplies the full fiscal class list, which is searched in memory per item in the same way as
	 * the tax situations.
	 */
	private static ClassfiscalController classfiscalController;

	/**
	 * Gives the current cash register history (CaixaHistorico). Its id tags new cash entries and
	 * limits which cash entries save and delete remove.
	 */
	private static CaixaController caixaController;

	static {
		// The block runs once when the class loads, so every instance shares these six
		// controllers. Nothing in this class assigns them again.
		pessoaController = new PessoaController();
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
		caixaController = new CaixaController();
	}

	/**
	 * Finds the NFCe of the current company whose situation code is 1 or 9 and whose emission date
	 * and time are the latest. It then reloads that document through find in summary mode, which
	 * adds its payments and financial titles. When no row matches, the key fields keep what a new
	 * Doc holds, and that key is still passed to find.
	 */
	public Doc getUltimoCupom() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        String sql;
        Doc doc = new Doc();
        StringBuilder query = new StringBuilder();
        query.append("select d.tipoDoc, d.numero, d.serie from docs d ");
        query.append("where d.idEmpresa = ? and d.tipoDoc = ? and d.situacao IN(1,9)  ");
        // Newest first by date, then by time. The limit keeps a single row, so two documents
        // issued in the same second resolve to whichever the database returns first.
        query.append("order by d.dataEmissao desc, d.horaEmissao desc ");
        query.append("limit 1");
        sql = query.toString();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, DocUtil.TipoDoc.NFCE.getCodigo());
                try (ResultSet rs = pst.executeQuery()) {
                    if ((rs != null) && (rs.next())) {
                        doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
                        doc.setNumero(rs.getInt("d.numero"));
                        doc.setSerie(rs.getString("d.serie"));
                    }
                }
            }
        } catch (Exception ex) {
            // A failed query only shows the dialog. The method still goes on to call find with
            // whatever key fields were filled.
            DialogException.open("Problemas ao consultar documento", ex).get();
        }
        // Summary mode loads the header, payments and titles but not the items.
        return find(doc, DocUtil.TipoConsulta.RESUMIDO);
	}

	/**
	 * Sets the situation code to 0 and clears xmlEnvio for one document, in its own transaction.
	 * Unlike the save methods it returns true on success and false when the update or the
	 * connection fails.
	 */
	public boolean removerContingencia(Doc doc) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        String sql;
        boolean isOK = true;
        StringBuilder query = new StringBuilder();
        query.append("UPDATE docs SET situacao = 0, xmlEnvio = null ");
        query.append("WHERE idEmpresa = ? and tipoDoc = ? and serie = ? and numero = ?");
        sql = query.toString();
        try (Connection conn = Database.get()) {
            // A manual transaction lets the single update be rolled back when it throws.
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, doc.getTipoDoc().getCodigo());
                pst.setString(3, doc.getSerie());
                pst.setInt(4, doc.getNumero());
                pst.executeUpdate();
            } catch (Exception ex) {
                conn.rollback();
                conn.setAutoCommit(true);
                DialogException.open("Problemas ao remover contingência", ex).get();
                return false;
            }
            // Commits only while manual mode is still on. The failure branch has already rolled
            // back, restored auto-commit and returned, so this check only passes on success.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao remover contingência", ex).get();
            isOK = false;
        }
        return isOK;
	}
	
	/**
	 * Loads one document by the company, type, series and number taken from entity and returns a
	 * new Doc. entity supplies only that key and, for OS documents, the layout parameter. When no
	 * row matches, the returned Doc holds only what a new Doc holds, yet the payment and title
	 * queries below still run with the key from entity. Any exception shows a dialog and returns
	 * the Doc as far as it was filled.
	 */
	public Doc find(Doc entity, DocUtil.TipoConsulta tipoConsulta) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Doc doc = new Doc();
        try (Connection conn = Database.get()) {
            // The person join uses type code 3 for NFF documents and 1 for all others,
            // concatenated into the SQL. The same choice picks FORNECEDOR or CLIENTE for the
            // pessoaController lookup below, so a purchase resolves its supplier and a sale its
            // client.
            try (PreparedStatement pst = conn.prepareStatement("select d.id, d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, d.cpfCnpjCliForn, d.serie, d.lote, d.situacao, d.vlrProdutos, d.vlrServicos, d.vlrFrete, d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, d.horaSaida, d.dataEntrada, d.status, d.idVendedor, d.nomeVendedor, d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, d.condPag, d.tipo, d.destino, d.frete, d.consumidor, d.planoConta, d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, d.InfIntermedIdCadIntTran, d.finalidade, d.finalidadeNfe, d.chave, d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, d.serieDocOrigem, d.equipamento_marca, d.equipamento_modelo, d.equipamento_defeito_informado, d.equipamento_defeito_constatado, d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, d.veiculoAnoFab, d.veiculoAno, d.veiculoModelo, d.veiculoMarca, d.veiculoPlaca, d.veiculoCilindrada, d.observacao1, d.observacao2, d.volumes, d.especie, d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, d.vIPIDevol, d.geradoPorDocs, p.email, p.telefone1, p.telefone2, d.xmlEnvio from docs d left join pessoas p on d.idEmpresa = p.idEmpresa and d.idCliForn = p.id and p.tipoPessoa = " + (entity.getTipoDoc() == DocUtil.TipoDoc.NFF ? 3 : 1) + " where d.idEmpresa = ? and d.tipoDoc = ? and d.serie = ? and d.numero = ?")) {
                // parametro is 4, so the offsets below fill placeholders 1 to 4 in the order
                // company, type, series, number.
                int parametro = 4;
                pst.setLong((parametro - 3), empresaAtual.getId());
                pst.setInt((parametro - 2), entity.getTipoDoc().getCodigo());
                pst.setString((parametro - 1), entity.getSerie());
                pst.setInt(parametro, entity.getNumero());
                try (ResultSet rs = pst.executeQuery()) {
                    // Only the first row is read. The key of company, type, series and number is
                    // expected to match one document.
                    if (rs != null && rs.next()) {
                        doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
                        doc.setNumero(rs.getInt("d.numero"));
                        doc.setSerie(rs.getString("d.serie"));
                        doc.setLote(rs.getInt("d.lote"));
                        // The situation enum is decoded from the stored code together with the
                        // document type, because DocUtil.Situacao.from takes both.
                        doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));

                        doc.setIdCliForn(rs.getLong("d.idCliForn"));
                        doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
                        doc.setCpfCnpjCliForn(rs.getString("d.cpfCnpjCliForn"));
                        // cliForn stays empty when the stored person id is 0. When the person is
                        // found, the CPF/CNPJ from the register replaces the one copied from the
                        // document row just above.
                        Optional<Pessoa> cliForn = Optional.empty();
                        if (rs.getInt("d.idCliForn") != 0) {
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
                        // A natOper column with no letters is treated as an id and resolved
                        // through natOperController on this connection. Text with letters is kept
                        // as the description of a NatOper whose id is 0. Optional.ofNullable wraps
                        // the result, so a lookup that returns null leaves the nature empty.
                        if (ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
                            natOper = natOperController.findById(conn, rs.getString("d.natOper"));
                        } else {
                            natOper = new NatOper();
                            natOper.setId(0L);
                            natOper.setDescricao(rs.getString("d.natOper"));
                        }
                        doc.setNatOper(Optional.ofNullable(natOper));
                        doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
                        // Tipo.valueOf needs the stored text to equal an enum name. Any other text
                        // throws and ends in the dialog below, with the Doc only partly filled.
                        doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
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
                        doc.setChave(rs.getString("d.chave"));
                        doc.setProtocolo(rs.getString("d.protocolo"));
                        doc.setProtCan(rs.getString("d.protCan"));
                        doc.setDataCan(rs.getObject("d.dataCan", LocalDateTime.class));
                        doc.setDocOrigemTipo(rs.getInt("d.tipoDocOrigem"));
                        doc.setDocOrigemNumero(rs.getInt("d.idDocOrigem"));
                        doc.setDocOrigemSerie(rs.getString("d.serieDocOrigem"));
                        doc.setVeiculoKm(rs.getString("d.veiculoKm"));
                        doc.setVeiculoCombustivel(rs.getString("d.veiculoCombustivel"));
                        doc.setVeiculoCor(rs.getString("d.veiculoCor"));
                        doc.setVeiculoAnoMod(rs.getString("d.veiculoAnoMod"));
                        doc.setVeiculoAnoFab(rs.getString("d.veiculoAnoFab"));
                        doc.setVeiculoAno(rs.getString("d.veiculoAno"));
                        doc.setVeiculoModelo(rs.getString("d.veiculoModelo"));
                        doc.setVeiculoMarca(rs.getString("d.veiculoMarca"));
                        doc.setVeiculoPlaca(rs.getString("d.veiculoPlaca"));
                        doc.setVeiculoCilindrada(rs.getString("d.veiculoCilindrada"));
                        doc.setEquipamentoMarca(rs.getString("d.equipamento_marca"));
                        doc.setEquipamentoModelo(rs.getString("d.equipamento_modelo"));
                        doc.setEquipamentoDefeitoInformado(rs.getString("d.equipamento_defeito_informado"));
                        doc.setEquipamentoDefeitoConstatado(rs.getString("d.equipamento_defeito_constatado"));
                        doc.setObservacao1(rs.getString("d.observacao1"));
                        doc.setObservacao2(rs.getString("d.observacao2"));
                        doc.setVolumes(rs.getInt("d.volumes"));
                        doc.setEspecie(rs.getString("d.especie"));
                        doc.setVBCICMS(rs.getBigDecimal("d.vBCICMS"));
                        doc.setVICMS(rs.getBigDecimal("d.vICMS"));
                        doc.setVBCICMSST(rs.getBigDecimal("d.vBCICMSST"));
                        doc.setVICMSST(rs.getBigDecimal("d.vICMSST"));
                        doc.setVIPI(rs.getBigDecimal("d.vIPI"));
                        doc.setVIPIDevol(rs.getBigDecimal("d.vIPIDevol"));
                        // geradoPorDocs is read as a boolean column, the same flag save writes
                        // with setBoolean.
                        doc.setGeradoPorDocs(rs.getBoolean("d.geradoPorDocs"));
                        doc.setXmlEnvio(rs.getString("d.xmlEnvio"));
                    }
                }
            }
            // Summary mode (RESUMIDO) skips items, referenced documents and OS attachments. Every
            // other mode loads them, and the mode passed on also decides whether items are limited
            // to products or to services.
            if (tipoConsulta != DocUtil.TipoConsulta.RESUMIDO) {
                findConsultaCompletaMovdocs(tipoConsulta, conn, empresaAtual, entity, doc);
                findConsultaCompletaDocsRef(conn, empresaAtual, entity, doc);
                // Equipment data is loaded only for OS documents whose configured layout is
                // Frm_Equipamentos or FrmOrdem2, and vehicle data only for FrmOs_Oficinas or
                // FrmOrdem3. The layout comes from entity's params, not from the loaded row.
                if (entity.getTipoDoc() == DocUtil.TipoDoc.OS && ("Frm_Equipamentos".equals(entity.getParams().getOSLayout()) || "FrmOrdem2".equals(entity.getParams().getOSLayout()))) {
                    findConsultaCompletaMovEquip(conn, empresaAtual, entity, doc);
                }
                if (entity.getTipoDoc() == DocUtil.TipoDoc.OS && ("FrmOs_Oficinas".equals(entity.getParams().getOSLayout()) || "FrmOrdem3".equals(entity.getParams().getOSLayout()))) {
                    findConsultaCompletaMovVeiculos(conn, empresaAtual, entity, doc);
                }
            }
            // Payments and financial titles are read in every mode, summary included, on the same
            // connection.
            findConsultaPagamentos(conn, empresaAtual, entity, doc);
            findConsultaFinanceiro(conn, empresaAtual, entity, doc);
        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar documento", ex).get();
        }
        return doc;
	}

	/**
	 * Reads the vehicle tied to an OS and stores it as doc's MovVeiculo. Only the first matching
	 * row is used, and the match is on company, type and number without the series. For brand,
	 * model, plate and displacement, coalesce prefers the values saved on the document over the
	 * vehicle register. Year, build year, model year, km, colour and fuel come only from the
	 * document.
	 */
	private void findConsultaCompletaMovVeiculos(final Connection conn, Empresa empresaAtual, Doc entity, Doc doc) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement("SELECT coalesce(mv.veiculo, 0) as veiculo, coalesce(d.veiculoMarca, v.marca) as marca, coalesce(d.veiculoModelo, v.modelo) as modelo, coalesce(d.veiculoPlaca, v.placa) as placa, coalesce(d.veiculoCilindrada, v.cilindradas) as cilindrada, d.veiculoAno AS ano, d.veiculoAnoFab AS anoFab, d.veiculoAnoMod AS anoMod, d.veiculoKm as km, d.veiculoCor as cor, d.veiculoCombustivel as opcionais FROM movveiculos mv LEFT JOIN docs d ON mv.idEmpresa = d.idEmpresa AND mv.tipoDoc = d.tipoDoc AND mv.numero = d.numero LEFT JOIN veiculos v ON mv.idEmpresa = v.idEmpresa and mv.veiculo = v.id WHERE mv.idEmpresa = ? AND mv.tipoDoc = ? AND mv.numero = ?")) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, entity.getTipoDoc().getCodigo());
            pst.setInt(3, entity.getNumero());
            try (ResultSet rs = pst.executeQuery()) {
                // A document with no movVeiculos row leaves doc's MovVeiculo as it was.
                if (rs.next()) {
                    Veiculo veiculo = null;
                    // coalesce turns a missing vehicle id into 0. A vehicle id of 0 leaves the
                    // Optional empty, while the MovVeiculo is still set with the km.
                    if (rs.getInt("veiculo") != 0) {
                        veiculo = new Veiculo();
                        veiculo.setId(rs.getLong("veiculo"));
                        veiculo.setMarca(rs.getString("marca"));
                        veiculo.setModelo(rs.getString("modelo"));
                        veiculo.setPlaca(rs.getString("placa"));
                        veiculo.setAnoFab(rs.getString("anoFab"));
                        veiculo.setAnoMod(rs.getString("anoMod"));
                        veiculo.setCor(rs.getString("cor"));
                        veiculo.setKm(rs.getString("km"));
                        // opcionais is filled from the document's fuel column, which the query
                        // aliases as opcionais.
                        veiculo.setOpcionais(rs.getString("opcionais"));
                        veiculo.setCilindradas(rs.getString("cilindrada"));
                    }
                    MovVeiculo movVeiculo = new MovVeiculo();
                    movVeiculo.setTipoDoc(entity.getTipoDoc());
                    movVeiculo.setNumero(entity.getNumero());
                    movVeiculo.setVeiculo(Optional.ofNullable(veiculo));
                    movVeiculo.setKm(rs.getString("km"));
                    doc.setMovVeiculo(movVeiculo);
                }
            }
        }
	}


	
	/**
	 * Reads the equipment movement of an OS from movEquipamentos, joined with the equipment
	 * register, and stores the first row as doc's MovEquipamento. Like the vehicle reader it
	 * matches company, type and number without the series. An equipment id of 0 leaves the
	 * Optional empty, but the movement keeps its own fields such as seals, defects and the
	 * attendant.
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
				if(rs.next()) {
					Equipamento equipamento = null;
					// The equipment object is built only when the movement points to a register
					// row. Its columns then come from the joined equipamentos table through the e
					// alias.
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
						// The registration and update dates come from the register columns dataC
						// and dataA.
						equipamento.setDtCadastro(rs.getObject("e.dataC",LocalDate.class));
						equipamento.setDtAtualizacao(rs.getObject("e.dataA",LocalDate.class));
					}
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
	
	/**
	 * Appends one DocReferenciado per docs_referenciados row with this document's key, in the
	 * order the database returns them. It adds to doc's existing list rather than replacing it, so
	 * it is called once on a fresh Doc.
	 */
	private void findConsultaCompletaDocsRef(final Connection conn, final Empresa empresaAtual,final Doc entity, final Doc doc) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("select * from docs_referenciados df "
				+ "where df.idEmpresa = ? and df.tipoDoc = ? and df.serie = ? and df.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setInt(2, entity.getTipoDoc().getCodigo());
			pst.setString(3, entity.getSerie());
			pst.setInt(4, entity.getNumero());
			try (ResultSet rs = pst.executeQuery()) {
				// The referenced document's own type is not read into the object. Only its number,
				// series, date and access key are copied.
				while (rs != null && rs.next()) {
					DocReferenciado docRef = new DocReferenciado();
					docRef.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("df.tipoDoc")));
					docRef.setNumero(rs.getInt("df.numero"));
					docRef.setSerie(rs.getString("df.serie"));
					docRef.setDocRefNumero(rs.getInt("df.docRefNumero"));
					docRef.setDocRefSerie(rs.getString("df.docRefSerie"));
					docRef.setDocRefData(rs.getObject("df.docRefData",LocalDate.class));
					docRef.setDocRefChave(rs.getString("df.docRefChave"));
					doc.getDocsReferenciados().add(docRef);
				}				
			}
		}
	}
	
	/**
	 * Loads the financial titles of the document. NFF documents read titles of kind P and all
	 * other types read kind R. The person on each title comes from the supplier join (type 3) or
	 * the client join (type 1), depending on the title's kind.
	 */
	private void findConsultaFinanceiro(final Connection conn, final Empresa empresaAtual, final Doc entity, final Doc doc) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("SELECT f.*, cli.id, cli.nome, cli.cpfCnpj, forn.id, forn.nome, forn.cpfCnpj "
				+ "FROM financeiro f "
				+ "LEFT JOIN pessoas forn ON forn.tipoPessoa = 3 AND f.idEmpresa = forn.idEmpresa AND f.idCliForn = forn.id "
				+ "LEFT JOIN pessoas cli ON cli.tipoPessoa = 1 AND f.idEmpresa = cli.idEmpresa AND f.idCliForn = cli.id "
				+ "WHERE f.idEmpresa = ? AND f.tipo = ? and f.tipoDoc = ? and f.serie = ? and f.numero = ?")) {
			pst.setLong(1, empresaAtual.getId());
			// The kind is chosen from the document type only. A document of another type whose
			// titles were stored with kind P yields no titles here.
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
					financeiro.setTipo(FinanceiroUtil.Tipo.valueOf(rs.getString("f.tipo")));
					financeiro.setSituacao(FinanceiroUtil.Situacao.valueOf(rs.getString("f.situacao")));	
					// A Pessoa is built for every title: from the client columns for kind R and
					// from the supplier columns otherwise. cliForn is therefore present even when
					// the join found nobody, and then only its id is set.
					Pessoa cliForn = null;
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
					// A payment method id of 0 leaves formaPagamento empty. The raw id and name
					// are still copied just below, so callers can read either form.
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
					doc.getFinanceiro().add(financeiro);				
				}				
			}
		}
	}
	
	/**
	 * Appends every payment row of the document to doc's list, joined with its payment method. The
	 * FormaPagamento object is built even when the join finds no method, and then it holds id 0
	 * and null texts.
	 */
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
					// The payment's cnpj is taken from the acquirer CNPJ of the payment method,
					// not from a column of the payment row.
					pagamento.setCnpj(rs.getString("f.cnpjAdquirente"));
					// The stored card flag text is parsed into BandeiraCartao, and tBand is then
					// rewritten from that enum's code. The object therefore carries the enum's
					// form of the flag rather than the raw text.
					pagamento.setBandeira(BandeiraCartao.from(rs.getString("p.tBand")));
					pagamento.setTBand(pagamento.getBandeira().getCodigo());
					pagamento.setPrimeiraVia(rs.getString("p.primeiraVia"));
					pagamento.setSegundaVia(rs.getString("p.segundaVia"));
					
					doc.getPagamentos().add(pagamento);
				}			
			}
		}
	}

	
	/***
	 * carrega os produtos do documento
	 */
	public List<MovDoc> findProdutos(final DocUtil.TipoDoc tipoDoc, final int numero, final String serie) {
		// Opens its own connection and returns the items of a document without product, tax or
		// nature lookups. An empty list comes back when nothing matches, and a partial list when
		// reading fails midway.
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
						// The total is quantity times unit value only, without discount or
						// addition. For example, 2 units at 7.50 give 15.00.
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
		
		// Both lists are read once per call and searched for each item, instead of one query per
		// item.
		List<SitTrib> sittribs = sitTribController.getAll();
		List<Classfiscal> classfiscals = classfiscalController.getAll();
		String servico = "";		
		// SOMENTE_PRODUTOS keeps rows with servico 'N' and SOMENTE_SERVICOS rows with 'S'. Any
		// other mode appends an empty string, so no filter is added.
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
				// Items are added in the order the database returns them; there is no ORDER BY on
				// sequence.
				while (rs != null && rs.next()) {							
					MovDoc mov = new MovDoc();		
					// Every item loads its full product on the same connection. That product
					// supplies the fallback nature, tax situation and fiscal class below, and
					// later the image and sale price.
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
					mov.setTipo(DocUtil.Tipo.valueOf(rs.getString("m.tipo")));
					mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
					mov.setEstAtual(rs.getBigDecimal("m.estAtual"));
					mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
					mov.setVlrUnitario(rs.getBigDecimal("m.vlrUnitario"));
					// The stored total is not read. Quantity times unit value is recomputed, so
					// item discount and addition are not part of this total.
					mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
					mov.setVlrCustoAtual(rs.getBigDecimal("m.vlrCustoAtual"));
					mov.setVlrDesc(rs.getBigDecimal("m.vlrDesc"));
					mov.setVlrAcr(rs.getBigDecimal("m.vlrAcr"));
					mov.setVlrFrete(rs.getBigDecimal("m.vlrFrete"));
					mov.setVlrTrib(rs.getBigDecimal("m.vlrTrib"));					
					mov.setDataMov(rs.getObject("m.dataMov", LocalDate.class));
					mov.setHoraMov(rs.getObject("m.horaMov", LocalTime.class));
					// Only the exact text S marks an item as moving stock. Null or any other value
					// counts as false.
					mov.setMovEstoque("S".equals(rs.getString("m.movEstoque")));
					mov.setSituacao(rs.getInt("m.situacao"));					
					// natureza de operação do movdocs (campo natOper no banco)
					NatOper natOper = null;
					// The item's own nature is looked up only when the column is all digits and
					// not 0. Otherwise the product's nature is used, and when the product has none
					// a NatOper with id 0 carries the raw column text as its description.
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
					// A non-zero id is searched in the cached list. An id that is not in the list
					// gives an empty value, without falling back to the product. A zero id takes
					// the product's tax situation when it has one.
					if(rs.getInt("m.sittrib") != 0) {
						Long idSitTrib = rs.getLong("m.sittrib");
						sitTrib = sittribs.stream().filter(s -> s.getId().longValue() == idSitTrib.longValue()).findFirst().orElse(null);
					}else if(produto.getSitTrib().isPresent()){
						sitTrib = produto.getSitTrib().get();						
					}
					mov.setSitTrib(Optional.ofNullable(sitTrib));
					// relação de classificação fiscal do produto (movdocs campo classfiscal)
					Classfiscal classfiscal = null;
					// Same rule as the tax situation: a non-zero id is taken from the cached list
					// or left empty, and a zero id takes the product's fiscal class.
					if(rs.getInt("m.classfiscal") != 0) {
						Long idClassfiscal = rs.getLong("m.classfiscal");
						classfiscal = classfiscals.stream().filter(s -> s.getId().longValue() == idClassfiscal.longValue()).findFirst().orElse(null);
					}else if(produto.getClassfiscal().isPresent()){
						classfiscal = produto.getClassfiscal().get();						
					}
					mov.setClassfiscal(Optional.ofNullable(classfiscal));					
					// The service flag is stored as S or N. It is what getOrcamento and the
					// servico filter above use to split services from products.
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
					
					// Items are appended to doc's existing list, so the loader relies on a fresh
					// Doc.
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

		// Copies a document into a new Doc shaped as a sale. Payment condition is forced to
		// A_VISTA and the direction to S. Situation, person object, access key and protocol are
		// not copied. Items get direction S and are priced at each product's current sale price.
		// The source's type, number and series stay on the result.
		final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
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
					// When the source does not exist, the returned Doc holds only what a new Doc
					// holds, yet the item query below still runs with the key from entity.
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
						// Same nature rule as find: digits are looked up as an id, and text with
						// letters becomes a description on a NatOper with id 0.
						if(ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
							natOper = natOperController.findById(conn, rs.getString("d.natOper"));							
						}else {
							natOper = new NatOper();
							natOper.setId(0l);
							natOper.setDescricao(rs.getString("d.natOper"));	
						}
						doc.setNatOper(Optional.ofNullable(natOper));
						// These two fields are set instead of read. This is what turns the copied
						// document into a cash outgoing one, whatever the source had.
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
			// Items are read only outside summary mode, with the same product or service filter as
			// findConsultaCompletaMovdocs.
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
							// Each item becomes an outgoing line. The quantity is kept, but the
							// price is taken from the product's sale price instead of the source's
							// unit value.
							mov.setTipo(DocUtil.Tipo.S);
							mov.setEstAnterior(rs.getBigDecimal("m.estAnterior"));
							mov.setEstAtual(rs.getBigDecimal("m.estAtual"));
							mov.setQuantidade(rs.getBigDecimal("m.quantidade"));
							mov.setVlrUnitario(produto.getVlrVenda());
							// Example: 3 units of a product selling at 12.00 give a line total of
							// 36.00, whatever the purchase price was.
							mov.setVlrTotal(mov.getQuantidade().multiply(produto.getVlrVenda()));
							// NatOper
							NatOper natOper = null;
							// Nature, tax situation and fiscal class come only from the product,
							// never from the source item's ids. When the product has no nature,
							// the source column text becomes the description of a NatOper with id
							// 0.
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
							// Only the listed fields are copied. Discounts, additions, taxes and
							// stock figures other than before and after stock are not carried
							// over.
							mov.setServico("S".equals(rs.getString("m.servico")));
							doc.getMovdocs().add(mov);
						}
					}
				}
			}
		} catch (Exception ex) {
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
		// Delegates with no person, so the query adds neither the person type condition nor the
		// person id filter.
		return isExiste(tipoDoc, numero, serie, null);
	}

    /**
     * Counts documents of the current company with this type, number and series. With a person it
     * also requires the joined person to have that person's type code and id, both concatenated
     * into the SQL. Returns false when none match or when the query fails.
     */
    public boolean isExiste(DocUtil.TipoDoc tipoDoc, int numero, String serie, Pessoa pessoa) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        var existe= false;
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM docs d" +
                                             " LEFT JOIN pessoas p ON d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id" + (      (pessoa!=null)? " AND p.tipoPessoa = "+pessoa.getTipoPessoa().getCodigo() : "") +
                                             " WHERE d.idEmpresa = ?" +
                                             " AND d.tipoDoc = ? " +
                                             " AND d.numero = ? " +
                                             " AND d.serie = ? " + ((pessoa!=null)? " AND p.id = "+pessoa.getId() : "")) ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie );
            try(var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    // Any count above zero means the document exists.
                    existe= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documento existente", ex).get();
        }
        return existe;
    }

    /**
     * Returns the numbers in the inclusive range numeroInicial to numeroFinal that exist for this
     * type and series in the NFCE_AGUARDANDO situation, whatever type is passed. For a range 10 to
     * 15 where only 12 and 14 are waiting, the result is [12, 14], in the order the database
     * returns them. An error gives the list read so far.
     */
    public List<Integer> findDocInutilizar(DocUtil.TipoDoc tipoDoc, String serie, int numeroInicial, int numeroFinal) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<Integer> numeros = new ArrayList<>();
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT d.numero FROM docs d" +
                                            " WHERE d.idEmpresa = ?" +
                                            " AND d.tipoDoc = ? " +
                                            " AND d.serie = ? " +
                                            " AND d.situacao = "+ DocUtil.Situacao.NFCE_AGUARDANDO.getSituacao()+
                                            " AND d.numero BETWEEN ? AND ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setString(3, serie );
            pst.setInt(4, numeroInicial);
            pst.setInt(5, numeroFinal);
            try(var rs= pst.executeQuery()) {
                while (rs!=null && rs.next()) {
                    numeros.add(rs.getInt("d.numero"));
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documentos existentes para inutilização", ex).get();
        }
        return numeros;
    }

    /**
     * Same count as the overload without a person, but on the caller's connection. It sees that
     * connection's uncommitted rows and leaves the connection open.
     */
    public boolean isExiste(Connection conn, DocUtil.TipoDoc tipoDoc, int numero, String serie) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var existe= false;
        try (var pst= conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM docs d " +
                                            "WHERE d.idEmpresa = ?  AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie);
            try (var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    existe= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documento existente", ex).get();
        }
        return existe;
    }

    /**
     * True when at least one item of the document was saved with movEstoque 'S', the flag save
     * writes only when stock actually moved. The type is passed as its raw code.
     */
    public boolean isMovimentouEstoque(int tipoDoc, int numero, String serie) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var movimentou= false;
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT COUNT(*) as TOTAL FROM movdocs " +
                                           "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND movEstoque = 'S'") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc);
            pst.setInt(3, numero);
            pst.setString(4, serie );
            try(var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    movimentou= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar se documento movimentou estoque", ex).get();
        }
        return movimentou;
    }

    /**
     * Builds a Doc for a cash entry. The key comes from the entry, the client, date and total from
     * docs, and the items from movdocs. When reading fails, the Doc keeps whatever was read before
     * the failure.
     */
    public Doc findListarItens(Caixa lancamento) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var doc= new Doc();
        doc.setNumero(lancamento.getNumero());
        doc.setSerie(lancamento.getSerie());
        doc.setTipoDoc(lancamento.getTipoDoc());
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT idCliForn, nomeCliForn, vlrTotal, dataEmissao FROM docs" +
                                                  " WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, lancamento.getTipoDoc().getCodigo());
            pst.setInt(3, lancamento.getNumero());
            pst.setString(4, lancamento.getSerie() );
            try(var rs= pst.executeQuery()) {
                // When the header is missing, the Doc keeps only the key copied from the entry,
                // and the items are still read.
                if(rs.next()) {
                    doc.setIdCliForn(rs.getLong("idCliForn"));
                    doc.setNomeCliForn(rs.getString("nomeCliForn"));
                    doc.setDataEmissao(rs.getObject("dataEmissao", LocalDate.class));
                    doc.setVlrTotal(rs.getBigDecimal("vlrTotal"));
                }
            }
            List<MovDoc> movdocs = new ArrayList<>();
            try (var pst1= conn.prepareStatement("SELECT idProduto, nomeProduto, quantidade, vlrUnitario, unMed, sequencia FROM movdocs" +
                                                      " WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? ") ) {
                pst1.setLong(1, empresaAtual.getId());
                pst1.setInt(2, lancamento.getTipoDoc().getCodigo());
                pst1.setInt(3, lancamento.getNumero());
                pst1.setString(4, lancamento.getSerie() );
                try(var rs= pst1.executeQuery()) {
                    while(rs.next()) {
                        var movdoc= new MovDoc();
                        movdoc.setSequencia(rs.getInt("sequencia"));
                        movdoc.setIdProduto(rs.getLong("idProduto"));
                        movdoc.setNomeProduto(rs.getString("nomeProduto"));
                        movdoc.setUnMed(rs.getString("unMed"));
                        movdoc.setQuantidade(rs.getBigDecimal("quantidade"));
                        movdoc.setVlrUnitario(rs.getBigDecimal("vlrUnitario"));
                        // Each item total is quantity times unit value, without discounts or
                        // additions.
                        movdoc.setVlrTotal(movdoc.getQuantidade().multiply(movdoc.getVlrUnitario()));
                        movdocs.add(movdoc);
                    }
                }
            }
            doc.setMovdocs(movdocs);
        } catch(Exception ex) {
            DialogException.open("Problemas ao obter documento para listar os itens", ex).get();
        }
        return doc;
    }

    /**
     * Lists the items of a conditional document as Condicional rows, with the barcode from the
     * product register. A product missing from the register leaves the barcode null. The item's
     * unit value goes into valor.
     */
    public List<Condicional> findListarItensCondicional(Doc entity) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var lista= new ArrayList<Condicional>();
        try(var conn= Database.get();
            var pst= conn.prepareStatement(
                    "SELECT m.sequencia, m.idProduto, p.codBarras, m.nomeProduto, m.quantidade, m.vlrUnitario" +
                            " FROM movdocs m" +
                            " LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND p.id = m.idProduto " +
                            " WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, entity.getTipoDoc().getCodigo());
            pst.setInt(3, entity.getNumero());
            pst.setString(4,entity.getSerie());
            try(var rs= pst.executeQuery()) {
                while (rs.next()) {
                    Condicional produto= new Condicional();
                    produto.setSequencia(rs.getInt("m.sequencia"));
                    produto.setIdProduto(rs.getLong("m.idProduto"));
                    produto.setCodBarras(rs.getString("p.codBarras"));
                    produto.setNomeProduto(rs.getString("m.nomeProduto"));
                    produto.setQuantidade(rs.getBigDecimal("m.quantidade"));
                    produto.setValor(rs.getBigDecimal("m.vlrUnitario"));
                    lista.add(produto);
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao obter lista de condicional", ex).get();
        }
        return lista;
    }

    /**
     * Writes the status flag of one document as a boolean, in its own transaction. Unlike save, it
     * returns true when the update commits and false when it fails.
     */
    public boolean saveAtendimento(Doc entity, boolean status) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        try(Connection conn= Database.get()) {
            conn.setAutoCommit(false);
            try(PreparedStatement pst= conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero=? AND serie=?")) {
                // status is stored as a boolean. save sets the same column to true on a document's
                // origin once that document has been used.
                pst.setBoolean(1,status);
                pst.setLong(2,empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch(Exception ex) {
                DialogException.open("Problemas ao consultar estoque atual do produto", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return false;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return true;
        } catch(Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
        }
        return false;
    }

    /**
     * Inserts a fiscal event into docs_eventos. When the key already exists, only xEvento and
     * xMotivo are overwritten and the other columns keep their first values. Returns true on
     * failure and false on success.
     */
    public boolean saveEvento(DocEvento entity) {
        try(var conn= Database.get()) {
            conn.setAutoCommit(false);
            try(var pst= conn.prepareStatement(
                    "INSERT INTO docs_eventos (idEvento, chNFe, cOrgao, tpAmb, cnpjDest, dhEvento, tpEvento, nSeqEvento," +
                            " protocolo, xEvento, xMotivo, procEvento)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)" +
                            " ON DUPLICATE KEY UPDATE xEvento = VALUES(xEvento)," +
                            "\nxMotivo = VALUES(xMotivo);")) {
                pst.setString(1, entity.getIdEvento());
                pst.setString(2, entity.getChNFe());
                pst.setString(3, entity.getcOrgao());
                pst.setInt(4, entity.getTpAmb());
                pst.setString(5, entity.getCnpjDest());
                pst.setObject(6, entity.getDhEvento());
                pst.setString(7, entity.getTpEvento());
                pst.setInt(8, entity.getnSeqEvento());
                pst.setString(9, entity.getProtocolo());
                pst.setString(10, entity.getxEvento());
                pst.setString(11, entity.getxMotivo());
                pst.setString(12, entity.getProcEvento());
                pst.execute();
            } catch(Exception ex) {
                DialogException.open("Problemas ao salvar evento", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
            return true;
        }
        return false;
    }

    public boolean saveCondicional(Doc entity, List<Condicional> listaItensDevolvidos, boolean devolucaoCompleta) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
//      Realizar update de:
//      docs: Valores e Quantidades totais dos produtos + situação
//      movdocs: quantidades, Situação.
//      Em caso de falha retorna true; ao concluir retorna false.
            conn.setAutoCommit(false);
            // Stored lines are read first. Each returned item is matched to a line by product id
            // and sequence, and lines with no returned item stay as they are.
            try (
                    PreparedStatement pst = conn.prepareStatement("SELECT m.sequencia, m.idProduto, m.quantidade FROM movdocs m WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")
            ) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        int sequencia = rs.getInt("m.sequencia");
                        Long idProduto = rs.getLong("m.idProduto");
                        BigDecimal quantidade = rs.getBigDecimal("m.quantidade");
                        BigDecimal estoqueAtual = BigDecimal.ZERO;

                        // Only the first returned entry with the same product and sequence is
                        // applied to a stored line.
                        Optional<Condicional> optCondicional = listaItensDevolvidos.stream()
                                .filter(c -> c.getIdProduto().longValue() == idProduto.longValue() && c.getSequencia() == sequencia)
                                .findFirst();

                        if (optCondicional.isPresent()) {

                            Condicional condicional = optCondicional.get();

                            // Returned quantities go back into stock only when the PDV stock
                            // parameter is on. The quantity is always added, whatever the
                            // document's direction.
                            if (entity.getParams().isPDVBaixaEstoque()) {

//                                Obter estoque atual do produto
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("SELECT p.estoqueAtual FROM produtos p WHERE p.idEmpresa = ? AND p.id = ?")) {
                                        pst2.setLong(1, empresaAtual.getId());
                                        pst2.setLong(2, condicional.getIdProduto());
                                        try (ResultSet rs2 = pst2.executeQuery()) {
                                            if (rs2.next()) {
                                                estoqueAtual = rs2.getBigDecimal("p.estoqueAtual");
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao consultar estoque atual do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

//                                Atualizar estoque atual do produto
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("UPDATE produtos p SET p.estoqueAtual = ? WHERE p.idEmpresa = ? AND p.id = ?")) {
                                        // Example: stock 8 with 2 units returned becomes 10. When
                                        // the product row is not found, estoqueAtual stays zero
                                        // and the update matches no row.
                                        pst2.setBigDecimal(1, estoqueAtual.add(condicional.getQuantidade()));
                                        pst2.setLong(2, empresaAtual.getId());
                                        pst2.setLong(3, condicional.getIdProduto());
                                        pst2.execute();
                                    }

                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao atualizar estoque atual do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                            }

                            // compareTo ignores scale, so a returned 2 and a stored 2.000 count as
                            // equal and the whole line is removed.
                            if (condicional.getQuantidade().compareTo(quantidade) == 0) {

//                                Se a quantidade do item devolvido for a mesma contida na movimentação, apaga-se o mesmo da movimentação.
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("DELETE FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idProduto = ? AND sequencia = ?")) {
                                        pst2.setLong(1, empresaAtual.getId());
                                        pst2.setInt(2, entity.getTipoDoc().getCodigo());
                                        pst2.setInt(3, entity.getNumero());
                                        pst2.setString(4, entity.getSerie());
                                        pst2.setLong(5, condicional.getIdProduto());
                                        pst2.setInt(6, condicional.getSequencia());
                                        pst2.execute();
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao remover movimentação do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

                            } else {
//                                Caso contrário, subtrair da quantidade da movimentação os itens dessa devolução.
                                quantidade = quantidade.subtract(condicional.getQuantidade());
                                try {
                                    // Example: a line of 5 with 2 units returned is rewritten as
                                    // 3. The line's values stay and only the quantity changes.
                                    try (PreparedStatement pst2 = conn.prepareStatement("UPDATE movdocs SET quantidade = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idProduto = ? AND sequencia = ?")) {
                                        pst2.setBigDecimal(1, quantidade);
                                        pst2.setLong(2, empresaAtual.getId());
                                        pst2.setInt(3, entity.getTipoDoc().getCodigo());
                                        pst2.setInt(4, entity.getNumero());
                                        pst2.setString(5, entity.getSerie());
                                        pst2.setLong(6, condicional.getIdProduto());
                                        pst2.setInt(7, condicional.getSequencia());
                                        pst2.execute();
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao atualizar movimentação do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao gravar documento (docs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Totals are rebuilt from the lines that remain after the deletes and updates above.
            // They are read on the same connection, so those uncommitted changes are visible.
            BigDecimal vlrDescontos = BigDecimal.ZERO;
            BigDecimal vlrAcrescimos = BigDecimal.ZERO;
            BigDecimal vlrProdutos = BigDecimal.ZERO;
            BigDecimal vlrTotal = BigDecimal.ZERO;

            try {
                try (PreparedStatement pst = conn.prepareStatement("SELECT m.quantidade, m.vlrUnitario, m.vlrAcr, m.vlrDesc FROM movdocs m WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            BigDecimal quantidade = rs.getBigDecimal("m.quantidade");
                            BigDecimal vlrUnitario = rs.getBigDecimal("m.vlrUnitario");
                            BigDecimal vlrAcr = rs.getBigDecimal("m.vlrAcr");
                            BigDecimal vlrDesc = rs.getBigDecimal("m.vlrDesc");

                            vlrAcrescimos = vlrAcrescimos.add(vlrAcr);
                            vlrDescontos = vlrDescontos.add(vlrDesc);

                            BigDecimal vlrTotalProduto = quantidade.multiply(vlrUnitario);
                            vlrProdutos = vlrProdutos.add(vlrTotalProduto);
                            // Each line adds quantity × unit value to the products total, and that
                            // value plus addition minus discount to the grand total. Example: 3 ×
                            // 10.00 with addition 1.00 and discount 2.00 adds 30.00 to products
                            // and 29.00 to the total.
                            vlrTotal = vlrTotal.add(vlrTotalProduto.add(vlrAcr).subtract(vlrDesc));
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter totais atualizados", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                // The header's addition, discount, products and total are overwritten with the
                // recomputed sums. Freight, services and received value are left as they were.
                try (PreparedStatement pst = conn.prepareStatement("UPDATE docs d SET d.vlracrescimo = ?, d.vlrdesconto = ?, d.vlrProdutos = ?, d.vlrTotal = ? WHERE d.idEmpresa = ? AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ?")) {
                    pst.setBigDecimal(1, vlrAcrescimos);
                    pst.setBigDecimal(2, vlrDescontos);
                    pst.setBigDecimal(3, vlrProdutos);
                    pst.setBigDecimal(4, vlrTotal);
                    pst.setLong(5, empresaAtual.getId());
                    pst.setInt(6, entity.getTipoDoc().getCodigo());
                    pst.setInt(7, entity.getNumero());
                    pst.setString(8, entity.getSerie());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar totais atualizados", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // A complete return also marks the header and every remaining line with PDV_DEVOLVIDO,
            // inside the same transaction.
            if (devolucaoCompleta) {
                try {
                    try (PreparedStatement pst = conn.prepareStatement("UPDATE docs d SET d.situacao = ? WHERE d.idEmpresa = ? AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ?")) {
                        pst.setInt(1, DocUtil.Situacao.PDV_DEVOLVIDO.getSituacao());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar situação do documento", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                try {
                    try (PreparedStatement pst = conn.prepareStatement("UPDATE movdocs m SET m.situacao = ? WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")) {
                        pst.setInt(1, DocUtil.Situacao.PDV_DEVOLVIDO.getSituacao());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar situação da movimentação", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return false;
        } catch (Exception ex) {
            // An error outside the guarded steps, such as getting the connection, shows a dialog
            // and falls through to return false.
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
        }
        return false;
    }

	/**
	 * Inserts a document (update false) or rewrites it (update true), together with every
	 * dependent row, in one transaction on its own connection. An update first undoes and deletes
	 * what the previous save wrote. Both paths then insert items, references, payments, titles,
	 * cash entries and OS attachments, mark related documents and commit. Returns true when a step
	 * failed and was rolled back, false after a commit.
	 */
	public boolean save(Doc entity, boolean update) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

		boolean isBaixaEstoque = false;
		boolean isGeraCaixa = false;
		// The document type picks which pair of parameters decides stock reversal and cash
		// generation. Any other type leaves both off, so such documents neither reverse stock nor
		// write titles and cash entries here.
		switch (entity.getTipoDoc()) {
			case NFE:
				isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFeGeraCaixa();
				break;
			case NFCE:
				isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
				break;
			case NFF:
				isBaixaEstoque = entity.getParams().isNFCompraBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFCompraGeraCaixa();
				break;
			case PDV:
				isBaixaEstoque = entity.getParams().isPDVBaixaEstoque();
				isGeraCaixa = entity.getParams().isPDVGeraCaixa();
				break;
			case OS:
				isBaixaEstoque = entity.getParams().isOSBaixaEstoque();
				isGeraCaixa = entity.getParams().isOSGeraCaixa();
				break;
			default:
				break;
		}

		CaixaHistorico ch = null;
		// The cash register history is fetched up front when cash generation is on. The later
		// steps fetch it again only if it is still null.
		if (isGeraCaixa) {
			ch = caixaController.getCaixaHistorico();
		}

		try (Connection conn = Database.get()) {
			// Every statement below runs in this one transaction. getProxNumero is the exception,
			// because it opens its own connection.
			conn.setAutoCommit(false);
			int numero = entity.getNumero();
			// A number is drawn only for a document that has none and is new or generated from
			// PDV, OS, equivalence or multiple documents. ALTERAR and any other state keep the
			// number they carry.
			if ((entity.getNumero() == 0) && (
				entity.getEstado() == DocUtil.Estado.NOVO ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_EQUIVALENCIA ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_PDV ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_OS )) {

				// For NFCe, getProxNumero commits the counter increment on its own connection, so
				// that number stays used even if this save rolls back. The entity receives the
				// number, so the caller can read it after the save.
				numero = getProxNumero(entity.getTipoDoc());
				entity.setNumero(numero);
			}
			// With update false a new header row is inserted. With update true the previous
			// dependent rows are cleaned first and the header is rewritten in place.
			if (!update) {
				try (PreparedStatement pst = conn.prepareStatement("insert into docs (tipoDoc, numero, idEmpresa, idCliForn, nomeCliForn, serie, lote, situacao, vlrProdutos, vlrServicos, vlrFrete, vlrAcrescimo, vlrDesconto, vlrTotal, vlrRecebido, vlrTroco, registro, usuario, dataEmissao, horaEmissao, dataSaida, horaSaida, dataEntrada, status, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, idTransportadora, natOper, condPag, tipo, destino, frete, consumidor, planoConta, centroCusto, presenca, indIntermed, infIntermedCNPJ, InfIntermedIdCadIntTran, finalidade, finalidadeNfe, chave, protocolo, tipoDocOrigem, idDocOrigem, serieDocOrigem, observacao1, volumes, especie, vBCICMS, vICMS, vBCICMSST, vICMSST, vIPI, geradoPorDocs, veiculoKm, veiculoCombustivel, veiculoCor, veiculoAnoMod, veiculoAnoFab, veiculoAno, veiculoModelo, veiculoMarca, veiculoPlaca, veiculoCilindrada, equipamento_marca, equipamento_modelo, equipamento_defeito_informado, equipamento_defeito_constatado, xmlEnvio, observacao2, cpfCnpjCliForn, dataContingencia, vIPIDevol) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
					pst.setInt(1, entity.getTipoDoc().getCodigo());
					pst.setInt(2, numero);
					pst.setLong(3, empresaAtual.getId());
					pst.setLong(4, entity.getIdCliForn());
					pst.setString(5, entity.getNomeCliForn());
					pst.setString(6, entity.getSerie());
					pst.setInt(7, entity.getLote());
					pst.setInt(8, entity.getSituacao().getSituacao());
					pst.setBigDecimal(9, entity.getVlrProdutos());
					pst.setBigDecimal(10, entity.getVlrServicos());
					pst.setBigDecimal(11, entity.getVlrFrete());
					pst.setBigDecimal(12, entity.getVlrAcrescimos());
					pst.setBigDecimal(13, entity.getVlrDescontos());
					pst.setBigDecimal(14, entity.getVlrTotal());
					pst.setBigDecimal(15, entity.getVlrRecebido());
					pst.setBigDecimal(16, entity.getVlrTroco());
					pst.setObject(17, entity.getRegistro());
					// The user column records whoever is logged in, not a value carried by the
					// entity.
					pst.setLong(18, usuarioAtual.getId());
					pst.setObject(19, entity.getDataEmissao());
					pst.setObject(20, entity.getHoraEmissao());
					pst.setObject(21, entity.getDataSaida());
					pst.setObject(22, entity.getHoraSaida());
					pst.setObject(23, entity.getDataEntrada());
					pst.setInt(24, entity.getStatus());
					pst.setLong(25, entity.getIdVendedor());
					pst.setString(26, entity.getNomeVendedor());
					pst.setLong(27, entity.getIdFuncionario());
					pst.setString(28, entity.getNomeFuncionario());
					pst.setLong(29, entity.getIdTransportadora());
					// The nature column stores the nature's id, or 0 when the document has none. A
					// description-only nature also stores 0.
					pst.setLong(30, (entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L));
					pst.setInt(31, entity.getCondPag().getCodigo());
					pst.setString(32, entity.getTipo().name());
					pst.setInt(33, entity.getDestino());
					pst.setInt(34, entity.getFrete());
					pst.setInt(35, entity.getConsumidor());
					pst.setLong(36, entity.getPlanoConta());
					pst.setLong(37, entity.getCentroCusto());
					pst.setInt(38, entity.getPresenca());
					pst.setInt(39, entity.getIndIntermed());
					pst.setString(40, entity.getInfIntermedCNPJ());
					pst.setString(41, entity.getInfIntermedIdCadIntTran());
					pst.setInt(42, entity.getFinalidade());
					pst.setString(43, entity.getFinalidadeNfe());
					pst.setString(44, entity.getChave());
					pst.setString(45, entity.getProtocolo());
					pst.setInt(46, entity.getDocOrigemTipo());
					pst.setInt(47, entity.getDocOrigemNumero());
					pst.setString(48, entity.getDocOrigemSerie());
					pst.setString(49, entity.getObservacao1());
					pst.setInt(50, entity.getVolumes());
					// especie is trimmed and turned into an empty string when null, so the insert
					// never writes null there.
					pst.setString(51, StringUtils.trimToEmpty(entity.getEspecie()));
					pst.setBigDecimal(52, entity.getvBCICMS());
					pst.setBigDecimal(53, entity.getvICMS());
					pst.setBigDecimal(54, entity.getvBCICMSST());
					pst.setBigDecimal(55, entity.getvICMSST());
					pst.setBigDecimal(56, entity.getvIPI());
					pst.setBoolean(57, entity.isGeradoPorDocs());
					pst.setString(58, entity.getVeiculoKm());
					pst.setString(59, entity.getVeiculoCombustivel());
					pst.setString(60, entity.getVeiculoCor());
					pst.setString(61, entity.getVeiculoAnoMod());
					pst.setString(62, entity.getVeiculoAnoFab());
					pst.setString(63, entity.getVeiculoAno());
					pst.setString(64, entity.getVeiculoModelo());
					pst.setString(65, entity.getVeiculoMarca());
					pst.setString(66, entity.getVeiculoPlaca());
					pst.setString(67, entity.getVeiculoCilindrada());
					pst.setString(68, entity.getEquipamentoMarca());
					pst.setString(69, entity.getEquipamentoModelo());
					pst.setString(70, entity.getEquipamentoDefeitoInformado());
					pst.setString(71, entity.getEquipamentoDefeitoConstatado());
					pst.setString(72, entity.getXmlEnvio());
					pst.setString(73, entity.getObservacao2());
					pst.setString(74, entity.getCpfCnpjCliForn());
					pst.setObject(75, entity.getDataContingencia());
					pst.setBigDecimal(76, entity.getvIPIDevol());
					pst.execute();
				} catch (Exception ex) {
					// From here on, every failure follows the same steps: a dialog, a rollback,
					// auto-commit restored and true returned.
					DialogException.open("Problemas ao gravar documento (docs)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			} else {
				// Reverses the stock changes of the previous save before that save's item rows are
				// deleted below. It must run first because it reads those rows. Only rows flagged
				// movEstoque = 'S' are reversed, which is the flag the item insert below writes.
				if (isBaixaEstoque && isGeraMovimento(entity)) {
					// Estorna no estoque as quantidades gravadas anteriormente
					try (PreparedStatement pst = conn.prepareStatement("SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND movEstoque = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setString(5, "S");
						try (ResultSet rs = pst.executeQuery()) {
							while (rs.next()) {
								Long idProduto = rs.getLong("idProduto");
								BigDecimal qtd = rs.getBigDecimal("quantidade");

								BigDecimal estoque = BigDecimal.ZERO;
								BigDecimal result = BigDecimal.ZERO;
								try (PreparedStatement pst1 = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst1.setLong(1, empresaAtual.getId());
									pst1.setLong(2, idProduto);
									try (ResultSet rs1 = pst1.executeQuery()) {
										if (rs1.next()) {
											estoque = rs1.getBigDecimal("estoqueAtual");
											// Reverses the previous save: an outgoing (S) document
											// gets the quantity back, any other direction has it
											// removed. Example: stock 7 left by a sale of 3
											// becomes 10 again. When the product row is missing,
											// result stays 0 and the update matches no row.
											result = entity.getTipo() == DocUtil.Tipo.S ? estoque.add(qtd) : estoque.subtract(qtd);
										}
									}
								}
								try (PreparedStatement pst1 = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
									pst1.setBigDecimal(1, result);
									pst1.setLong(2, empresaAtual.getId());
									pst1.setLong(3, idProduto);
									pst1.execute();
								}

							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
					}

					// The old item rows are deleted only after their stock was reversed. The else
					// branch deletes the same rows without any reversal.
					try (PreparedStatement pst1 = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
						pst1.setLong(1, empresaAtual.getId());
						pst1.setInt(2, entity.getTipoDoc().getCodigo());
						pst1.setInt(3, numero);
						pst1.setString(4, entity.getSerie());
						pst1.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}

				} else {
					// Without stock reversal the old item rows are deleted straight away, even
					// those stored with movEstoque 'S'.
					try (PreparedStatement pst1 = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
						pst1.setLong(1, empresaAtual.getId());
						pst1.setInt(2, entity.getTipoDoc().getCodigo());
						pst1.setInt(3, numero);
						pst1.setString(4, entity.getSerie());
						pst1.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// An OS attachment is deleted here only when the incoming document carries one,
				// and the insert further down deletes again before writing the fresh row.
				if (entity.getMovEquipamento() != null) {
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movEquipamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao remover movimentação de equipamento (movEquipamentos)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				if (entity.getMovVeiculo() != null) {
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movVeiculos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação de veiculo (movVeiculos)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// References and payments are always rebuilt from the entity on an update, so
				// whatever the entity leaves out disappears.
				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM docs_referenciados WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover documentos referenciados (docs_referenciados)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover pagamentos", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				// Old cash entries and titles are removed only when cash generation is on and
				// finance updates are allowed. The cash delete is limited to the current cash
				// register, so entries made in another register stay. Titles are chosen by kind: R
				// for outgoing (S) documents, P otherwise.
				if (isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
					if (ch == null) {
						ch = caixaController.getCaixaHistorico();
					}
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setLong(5, ch.getId());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}

					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setString(5, entity.getTipo() == DocUtil.Tipo.S ? "R" : "P");
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover financeiro (financeiro)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// The rewrite sets registro to now() and leaves tipoDoc, numero, serie, lote,
				// dataEntrada, the origin fields and dataContingencia as they were stored.
				try (PreparedStatement pst = conn.prepareStatement("update docs set idCliForn = ?, nomeCliForn = ?, situacao = ?, vlrProdutos = ?, vlrServicos = ?, vlrFrete = ?, vlracrescimo = ?, vlrdesconto = ?, vlrTotal = ?, vlrRecebido = ?, vlrTroco = ?, usuario = ?, registro = now(), dataEmissao = ?, horaEmissao = ?, dataSaida = ?, horaSaida = ?, status = ?, idVendedor = ?, nomeVendedor = ?, idTransportadora = ?, natOper = ?, condPag = ?, tipo = ?, destino = ?, frete = ?, consumidor = ?, planoConta = ?, centroCusto = ?, presenca = ?, indIntermed = ?, infIntermedCNPJ = ?, InfIntermedIdCadIntTran = ?, finalidade = ?, finalidadeNfe = ?, chave = ?, protocolo = ?, volumes = ?, especie = ?, vBCICMS = ?, vICMS = ?, vBCICMSST = ?, vICMSST = ?, vIPI = ?, observacao1 = ?, geradoPorDocs = ?, veiculoKm = ?, veiculoCombustivel = ?, veiculoCor = ?, veiculoAnoMod = ?, veiculoAnoFab = ?, veiculoAno = ?, veiculoModelo = ?, veiculoMarca = ?, veiculoPlaca = ?, xmlEnvio = ?, observacao2 = ?, idFuncionario = ?, nomeFuncionario = ?, veiculoCilindrada = ?, equipamento_marca = ?, equipamento_modelo = ?, equipamento_defeito_constatado = ?, equipamento_defeito_informado = ?, cpfCnpjCliForn = ?, vIPIDevol = ? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
					pst.setLong(1, entity.getIdCliForn());
					pst.setString(2, entity.getNomeCliForn());
					pst.setInt(3, entity.getSituacao().getSituacao());
					pst.setBigDecimal(4, entity.getVlrProdutos());
					pst.setBigDecimal(5, entity.getVlrServicos());
					pst.setBigDecimal(6, entity.getVlrFrete());
					pst.setBigDecimal(7, entity.getVlrAcrescimos());
					pst.setBigDecimal(8, entity.getVlrDescontos());
					pst.setBigDecimal(9, entity.getVlrTotal());
					pst.setBigDecimal(10, entity.getVlrRecebido());
					pst.setBigDecimal(11, entity.getVlrTroco());
					// The user column is rewritten with the user doing this update.
					pst.setLong(12, usuarioAtual.getId());
					pst.setObject(13, entity.getDataEmissao());
					pst.setObject(14, entity.getHoraEmissao());
					pst.setObject(15, entity.getDataSaida());
					pst.setObject(16, entity.getHoraSaida());
					pst.setInt(17, entity.getStatus());
					pst.setLong(18, entity.getIdVendedor());
					pst.setString(19, entity.getNomeVendedor());
					pst.setLong(20, entity.getIdTransportadora());
					pst.setLong(21, (entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L));
					pst.setInt(22, entity.getCondPag().getCodigo());
					pst.setString(23, entity.getTipo().name());
					pst.setInt(24, entity.getDestino());
					pst.setInt(25, entity.getFrete());
					pst.setInt(26, entity.getConsumidor());
					pst.setLong(27, entity.getPlanoConta());
					pst.setLong(28, entity.getCentroCusto());
					pst.setInt(29, entity.getPresenca());
					pst.setInt(30, entity.getIndIntermed());
					pst.setString(31, entity.getInfIntermedCNPJ());
					pst.setString(32, entity.getInfIntermedIdCadIntTran());
					pst.setInt(33, entity.getFinalidade());
					pst.setString(34, entity.getFinalidadeNfe());
					pst.setString(35, entity.getChave());
					pst.setString(36, entity.getProtocolo());
					pst.setInt(37, entity.getVolumes());
					pst.setString(38, entity.getEspecie());
					pst.setBigDecimal(39, entity.getvBCICMS());
					pst.setBigDecimal(40, entity.getvICMS());
					pst.setBigDecimal(41, entity.getvBCICMSST());
					pst.setBigDecimal(42, entity.getvICMSST());
					pst.setBigDecimal(43, entity.getvIPI());
					pst.setString(44, entity.getObservacao1());
					pst.setBoolean(45, entity.isGeradoPorDocs());
					pst.setString(46, entity.getVeiculoKm());
					pst.setString(47, entity.getVeiculoCombustivel());
					pst.setString(48, entity.getVeiculoCor());
					pst.setString(49, entity.getVeiculoAnoMod());
					pst.setString(50, entity.getVeiculoAnoFab());
					pst.setString(51, entity.getVeiculoAno());
					pst.setString(52, entity.getVeiculoModelo());
					pst.setString(53, entity.getVeiculoMarca());
					pst.setString(54, entity.getVeiculoPlaca());
					pst.setString(55, entity.getXmlEnvio());
					pst.setString(56, entity.getObservacao2());
					pst.setLong(57, entity.getIdFuncionario());
					pst.setString(58, entity.getNomeFuncionario());
					pst.setString(59, entity.getVeiculoCilindrada());
					pst.setString(60, entity.getEquipamentoMarca());
					pst.setString(61, entity.getEquipamentoModelo());
					pst.setString(62, entity.getEquipamentoDefeitoConstatado());
					pst.setString(63, entity.getEquipamentoDefeitoInformado());
					pst.setString(64, entity.getCpfCnpjCliForn());
					pst.setBigDecimal(65, entity.getvIPIDevol());
					pst.setLong(66, empresaAtual.getId());
					pst.setInt(67, entity.getTipoDoc().getCodigo());
					pst.setInt(68, numero);
					pst.setString(69, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao atualizar documento (docs)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			// Each item goes through three steps in order: optional NFF product maintenance, stock
			// movement, and the movdocs insert.
			if (!entity.getMovdocs().isEmpty()) {
				// New product ids come from produtoController.getProxId and are incremented
				// locally for each new item. With a starting id of 500, three new products get
				// 500, 501 and 502.
				Long proxIdProduto = 0L;
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF
						&& entity.getMovdocs().stream().anyMatch(mov -> mov.getIdProduto() == 0L)) {
					proxIdProduto = produtoController.getProxId();
				}
				for (MovDoc movdoc : entity.getMovdocs()) {
					// Product maintenance runs only for NFF items that carry a Produto. An item
					// with product id 0 is a product not yet registered.
					if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF && movdoc.getProduto() != null) {
						if (movdoc.getIdProduto() == 0L) {
							// Produto novo vindo da nota de compra
							if (entity.getParams().isNFCompraInformaVlrVendaXML()) {
								// The XML-import margin parameter sets the margin first. A
								// positive margin on the supplier, applied next, takes its place.
								movdoc.getProduto().setVlrMargem(entity.getParams().getNFCompraMargemLucroXML());
							}
							if (entity.getCliForn().isPresent()
									&& entity.getCliForn().get().getMargemLucro().compareTo(BigDecimal.ZERO) == 1) {
								movdoc.getProduto().setVlrMargem(entity.getCliForn().get().getMargemLucro());
							}
							// A positive margin recomputes the sale price through
							// CalcUtil.getValorVenda: from the plain cost when the cost field
							// parameter is 0, otherwise from the cost with additions
							// (vlrCustoAdc).
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								} else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
							}
							// The item, the product and the supplier link all receive the same new
							// id before the product is saved on this connection.
							movdoc.setIdProduto(proxIdProduto);
							movdoc.getProduto().setId(proxIdProduto);
							movdoc.getProdutoFornecedor().setIdProduto(proxIdProduto);
							// With the barcode parameter on, an EAN is built from the new id
							// through Ean.getEAN12.
							if (entity.getParams().isNFCompraGerarBarrasAoImportar()) {
								movdoc.getProduto().setCodBarras(Ean.getEAN12(proxIdProduto));
							}
							produtoController.save(conn, movdoc.getProduto());
							proxIdProduto++;
						} else if (movdoc.getIdProduto() != 0L) {
							// For an existing product, the barcode is overwritten only when the
							// application property
							// valnodor.NFFornecedorXML.atualizarBarrasProdutos is true, and it
							// defaults to false. The name is overwritten every time with the one
							// on the invoice.
							boolean isAtualizaBarras = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.atualizarBarrasProdutos", false);
							if (isAtualizaBarras) {
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET codBarras = ? WHERE idEmpresa = ? AND id = ?")) {
									pst.setString(1, movdoc.getProduto().getCodBarras());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								} catch (Exception ex) {
									DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET nome = ? WHERE idEmpresa = ? AND id = ?")) {
								pst.setString(1, movdoc.getProduto().getNome());
								pst.setLong(2, empresaAtual.getId());
								pst.setLong(3, movdoc.getIdProduto());
								pst.execute();
							} catch (Exception ex) {
								DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}

							// There are two margin modes. With the update-margin parameter off and
							// a positive margin, the sale price is recomputed from cost and stored
							// with the margin. With it on, the stored sale price is kept and the
							// margin is recomputed from cost and price, but only when that cost is
							// above zero.
							boolean nfCompraAtualizaMargemLucro = entity.getParams().isNFCompraAtualizaMargemLucro();
							if (ErpUtil.isMaiorQueZero(movdoc.getProduto().getVlrMargem()) && !nfCompraAtualizaMargemLucro) {
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								} else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrVenda=?, vlrMargem=? WHERE idEmpresa = ? AND id = ?")) {
									pst.setBigDecimal(1, movdoc.getProduto().getVlrVenda());
									pst.setBigDecimal(2, movdoc.getProduto().getVlrMargem());
									pst.setLong(3, empresaAtual.getId());
									pst.setLong(4, movdoc.getIdProduto());
									pst.execute();
								} catch (Exception ex) {
									DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							} else if (nfCompraAtualizaMargemLucro) {
								BigDecimal custo = entity.getParams().getProdutosCampoCustoMargemLucro() == 0
										? movdoc.getProduto().getVlrCusto()
										: movdoc.getProduto().getVlrCustoAdc();
								if (ErpUtil.isMaiorQueZero(custo)) {
									// CalcUtil.getMargemLucro derives the margin from the chosen
									// cost and the product's current sale price, and only the
									// margin column is written.
									BigDecimal margem = CalcUtil.getMargemLucro(custo, movdoc.getProduto().getVlrVenda());
									try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrMargem=? WHERE idEmpresa = ? AND id = ?")) {
										pst.setBigDecimal(1, margem);
										pst.setLong(2, empresaAtual.getId());
										pst.setLong(3, movdoc.getIdProduto());
										pst.execute();
									} catch (Exception ex) {
										DialogException.open("Problemas ao atualizar margem de lucro do produto " + movdoc.getIdProduto(), ex).get();
										conn.rollback();
										conn.setAutoCommit(true);
										return true;
									}
								}
							}

							// Mantém o custo já cadastrado quando a nota não deve atualizá-lo
							if (!entity.getParams().isNFCompraAtualizaCusto()) {
								// These start as the invoice's values and are replaced by the
								// stored ones when the product row exists.
								// produtoController.update below then writes back the cost that
								// was already registered.
								BigDecimal vlrCusto = movdoc.getProduto().getVlrCusto();
								BigDecimal vlrCustoAdc = movdoc.getProduto().getVlrCustoAdc();
								try (PreparedStatement pst = conn.prepareStatement("SELECT vlrCusto, vlrCustoAdc FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst.setLong(1, empresaAtual.getId());
									pst.setLong(2, movdoc.getIdProduto());
									try (ResultSet rs = pst.executeQuery()) {
										if (rs.next()) {
											vlrCusto = rs.getBigDecimal("vlrCusto");
											vlrCustoAdc = rs.getBigDecimal("vlrCustoAdc");
										}
									}
									movdoc.getProduto().setVlrCusto(vlrCusto);
									movdoc.getProduto().setVlrCustoAdc(vlrCustoAdc);
								} catch (Exception ex) {
									DialogException.open("Problemas ao estoque atual", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							// The supplier link price follows the same cost field choice as the
							// margin calculation: plain cost for parameter 0, cost with additions
							// otherwise.
							if (movdoc.getProdutoFornecedor() != null) {
								movdoc.getProdutoFornecedor().setValor(entity.getParams().getProdutosCampoCustoMargemLucro() == 0
										? movdoc.getProduto().getVlrCusto()
										: movdoc.getProduto().getVlrCustoAdc());
							}
							// The product is written as modified above, inside this same
							// transaction.
							produtoController.update(conn, movdoc.getProduto());
						}
						// Every NFF item that carries a Produto and a supplier link saves that
						// link, for new and existing products alike.
						if (movdoc.getProdutoFornecedor() != null) {
							produtoController.saveProdutoFornecedor(conn, movdoc.getProdutoFornecedor());
						}
					}

					// The item's flag and isGeraMovimento decide the movement here. The type's
					// stock parameter only governs the reversal done on an update.
					if (movdoc.isMovEstoque() && isGeraMovimento(entity)) {
						BigDecimal estAnterior = BigDecimal.ZERO;
						BigDecimal estNovo = BigDecimal.ZERO;
						try (PreparedStatement pst = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
							pst.setLong(1, empresaAtual.getId());
							pst.setLong(2, movdoc.getIdProduto());
							try (ResultSet rs = pst.executeQuery()) {
								if (rs.next()) {
									estAnterior = rs.getBigDecimal("estoqueAtual");
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao estoque atual", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						// An outgoing (S) item subtracts its quantity and an incoming (E) item
						// adds it. Example: stock 10 and a sale of 4 give 6.
						if (movdoc.getTipo() == DocUtil.Tipo.S) {
							estNovo = estAnterior.subtract(movdoc.getQuantidade());
						} else if (movdoc.getTipo() == DocUtil.Tipo.E) {
							estNovo = estAnterior.add(movdoc.getQuantidade());
						}
						try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
							pst.setBigDecimal(1, estNovo);
							pst.setLong(2, empresaAtual.getId());
							pst.setLong(3, movdoc.getIdProduto());
							pst.executeUpdate();
						} catch (Exception ex) {
							DialogException.open("Problemas ao atualizar estoque atual", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						// The stock before and after are stored on the item, so the insert below
						// records them and the history can be traced.
						movdoc.setEstAnterior(estAnterior);
						movdoc.setEstAtual(estNovo);
					}

					try (PreparedStatement pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, vlrDesc, vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, vBCICMSST, pICMSST, vICMSST, pMVAST, pRedBCST, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, vIPI, pIPI, vBCIPI, vBCICMS, pICMS, vICMS, pRedBC, vICMSOp, pDif, vICMSDif, xPed, nItemPed, vIPIDevol) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setString(5, movdoc.getUnMed());
						pst.setInt(6, movdoc.getSequencia());
						pst.setLong(7, movdoc.getIdProduto());
						pst.setString(8, movdoc.getNomeProduto());
						// Each item row takes the document's direction, not the item's own Tipo.
						pst.setString(9, entity.getTipo().name());
						pst.setBigDecimal(10, movdoc.getQuantidade());
						pst.setBigDecimal(11, movdoc.getEstAnterior());
						pst.setBigDecimal(12, movdoc.getEstAtual());
						pst.setBigDecimal(13, movdoc.getVlrUnitario());
						pst.setBigDecimal(14, movdoc.getVlrCustoAtual());
						pst.setBigDecimal(15, movdoc.getVlrDesc());
						pst.setBigDecimal(16, movdoc.getVlrAcr());
						pst.setBigDecimal(17, movdoc.getVlrFrete());
						pst.setBigDecimal(18, movdoc.getVlrTrib());
						pst.setLong(19, usuarioAtual.getId());
						pst.setObject(20, movdoc.getDataMov());
						pst.setObject(21, movdoc.getHoraMov());
						// movEstoque is stored as S only when stock actually moved above. This is
						// the flag that every later reversal in save, delete, cancellation, denial
						// and unusable marking reads.
						pst.setString(22, movdoc.isMovEstoque() && isGeraMovimento(entity) ? "S" : "N");
						pst.setInt(23, movdoc.getSituacao());
						// Nature, tax situation and fiscal class are stored as ids, with 0 when
						// empty. A description-only nature therefore also stores 0.
						pst.setLong(24, movdoc.getNatOper().isPresent() ? movdoc.getNatOper().get().getId() : 0L);
						pst.setLong(25, movdoc.getSitTrib().isPresent() ? movdoc.getSitTrib().get().getId() : 0L);
						pst.setLong(26, movdoc.getClassfiscal().isPresent() ? movdoc.getClassfiscal().get().getId() : 0L);
						pst.setString(27, movdoc.isServico() ? "S" : "N");
						pst.setLong(28, entity.getIdCliForn());
						pst.setString(29, entity.getNomeCliForn());
						pst.setLong(30, entity.getIdVendedor());
						pst.setString(31, entity.getNomeVendedor());
						pst.setLong(32, entity.getIdFuncionario());
						pst.setString(33, entity.getNomeFuncionario());
						pst.setBigDecimal(34, movdoc.getvBCICMSST());
						pst.setBigDecimal(35, movdoc.getpICMSST());
						pst.setBigDecimal(36, movdoc.getvICMSST());
						pst.setBigDecimal(37, movdoc.getpMVAST());
						pst.setBigDecimal(38, movdoc.getpRedBCICMSST());
						pst.setBigDecimal(39, movdoc.getvBCICMSSTRet());
						pst.setBigDecimal(40, movdoc.getpSTRet());
						pst.setBigDecimal(41, movdoc.getvICMSSTRet());
						pst.setBigDecimal(42, movdoc.getvICMSSubstituto());
						pst.setBigDecimal(43, movdoc.getvIPI());
						pst.setBigDecimal(44, movdoc.getpIPI());
						pst.setBigDecimal(45, movdoc.getvBCIPI());
						pst.setBigDecimal(46, movdoc.getvBCICMS());
						pst.setBigDecimal(47, movdoc.getpICMS());
						pst.setBigDecimal(48, movdoc.getvICMS());
						pst.setBigDecimal(49, movdoc.getpRedBCICMS());
						pst.setBigDecimal(50, movdoc.getvICMSOp());
						pst.setBigDecimal(51, movdoc.getpDif());
						pst.setBigDecimal(52, movdoc.getvICMSDif());
						pst.setString(53, movdoc.getxPed());
						pst.setString(54, movdoc.getnItemPed());
						pst.setBigDecimal(55, movdoc.getvIPIDevol());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			if (!entity.getDocsReferenciados().isEmpty()) {
				for (DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into docs_referenciados (idEmpresa, tipoDoc, numero, serie, docRefNumero, docRefSerie, docRefData, docRefChave, docRefMovimentouEstoque) VALUES (?,?,?,?,?,?,?,?,?)")) {
						pst.setLong(1, empresaAtual.getId());
						// Each reference is stored with its own type and series but with this
						// document's number.
						pst.setInt(2, docRef.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, docRef.getSerie());
						pst.setInt(5, docRef.getDocRefNumero());
						// The referenced series is trimmed and a null one becomes empty.
						pst.setString(6, StringUtils.trimToEmpty(docRef.getDocRefSerie()));
						pst.setObject(7, docRef.getDocRefData());
						pst.setString(8, docRef.getDocRefChave());
						pst.setBoolean(9, docRef.isDocRefMovimentouEstoque());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar documentos referenciados (docs_referenciados)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// This delete also runs for new documents and clears any payment rows already stored
			// under the same key before the new ones go in.
			if (!entity.getPagamentos().isEmpty()) {
				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover pagamentos", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				for (Pagamento pagamento : entity.getPagamentos()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, idFormaPag, nomeFormaPag, serie, idCliForn, tipo, valor, dataEmissao, dataLanc, parcela, nossoNumero, barras, usuario, cnpj, tBand, cAut, primeiraVia, segundaVia, horaEmissao, transacao_pos_controle, transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, nsuSitef, nsuHost, tpPag, transacao_valnodor_pay, dtCadastro, dtAtualizacao) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
						pst.setInt(1, entity.getTipoDoc().getCodigo());
						pst.setInt(2, numero);
						pst.setLong(3, empresaAtual.getId());
						pst.setLong(4, pagamento.getIdFormaPag());
						pst.setString(5, pagamento.getNomeFormaPag());
						pst.setString(6, entity.getSerie());
						pst.setLong(7, entity.getIdCliForn());
						pst.setString(8, pagamento.getTipo());
						pst.setBigDecimal(9, pagamento.getValor());
						pst.setObject(10, pagamento.getDataEmissao());
						pst.setObject(11, pagamento.getDataLanc());
						pst.setInt(12, pagamento.getParcela());
						pst.setString(13, pagamento.getNossoNumero());
						// Only payments whose kind is the text Financeiro get a generated barcode.
						// All others store an empty string.
						if ("Financeiro".equals(pagamento.getTipo())) {
							// Código de barras: tipo + número + série + parcela + data
							StringBuilder barras = new StringBuilder();
							barras.append(entity.getTipoDoc().getCodigo());
							barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
							barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
							barras.append(StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0"));
							// The date prints as yyyy-MM-dd and is stripped to its eight digits. A
							// null date prints as null and contributes nothing. With number 42,
							// series 1 and installment 2 the padded parts are 0000042, 001 and 002
							// after the type code.
							barras.append(String.valueOf(pagamento.getDataLanc()).replaceAll("\\D", ""));
							pst.setString(14, barras.toString());
						} else {
							pst.setString(14, "");
						}
						pst.setLong(15, usuarioAtual.getId());
						pst.setString(16, pagamento.getCnpj());
						pst.setString(17, pagamento.getTBand());
						pst.setString(18, pagamento.getCAut());
						pst.setString(19, pagamento.getPrimeiraVia());
						pst.setString(20, pagamento.getSegundaVia());
						// The emission time is written as text through DataUtil.asLocalTime.
						pst.setString(21, DataUtil.asLocalTime(pagamento.getHoraEmissao()));
						pst.setBoolean(22, pagamento.isTransacaoPosControle());
						pst.setBoolean(23, pagamento.isTransacaoTef());
						pst.setBoolean(24, pagamento.isTransacaoTefConfirmada());
						pst.setBoolean(25, pagamento.isTransacaoTefCancelada());
						pst.setBigDecimal(26, pagamento.getVlrTroco());
						pst.setString(27, pagamento.getNsuSitef());
						pst.setString(28, pagamento.getNsuHost());
						pst.setString(29, pagamento.getTpPag());
						pst.setBoolean(30, pagamento.isTransacaoValnodorPay());
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao gravar pagamentos", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Titles are written only when cash generation is on, the entity does not skip finance
			// and isGeraMovimento(entity) holds. The same three conditions gate the cash
			// entries below.
			if (!entity.getFinanceiro().isEmpty() && isGeraCaixa
					&& !entity.isNaoAtualizarFinanceiro() && isGeraMovimento(entity)) {
				for (Financeiro titulo : entity.getFinanceiro()) {
					// Client, chart of accounts, cost centre and seller come from the document,
					// not from the title. The emission date and both audit dates are set with
					// now(), so they follow the database clock.
					try (PreparedStatement pst = conn.prepareStatement("insert into financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn, vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, planoConta, centroCusto, idFormaPag, nomeFormaPag, idVen,nomeVen, juros, multa, barras) values(?,?,?,?,?,?,now(),now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setInt(5, titulo.getParcela());
						pst.setLong(6, usuarioAtual.getId());
						pst.setObject(7, titulo.getDataVencimento());
						pst.setString(8, titulo.getTipo().name());
						pst.setString(9, titulo.getSituacao().name());
						pst.setLong(10, entity.getIdCliForn());
						pst.setString(11, entity.getNomeCliForn());
						pst.setBigDecimal(12, titulo.getVlrTitulo());
						pst.setBigDecimal(13, titulo.getVlrAcrescimo());
						pst.setBigDecimal(14, titulo.getVlrDesconto());
						pst.setBigDecimal(15, titulo.getVlrTotal());
						pst.setBigDecimal(16, titulo.getVlrPago());
						pst.setBigDecimal(17, titulo.getVlrSaldo());
						pst.setLong(18, entity.getPlanoConta());
						pst.setLong(19, entity.getCentroCusto());
						pst.setLong(20, titulo.getIdFormaPag());
						pst.setString(21, titulo.getNomeFormaPag());
						pst.setLong(22, entity.getIdVendedor());
						pst.setString(23, entity.getNomeVendedor());
						// Interest and fine are always written as 0.
						pst.setInt(24, 0);
						pst.setInt(25, 0);
						// Same barcode layout as for payments, but built from the title's due
						// date. For number 42, series 1 and installment 3 the padded parts are
						// 0000042, 001 and 003, then the due date digits.
						StringBuilder barras = new StringBuilder();
						barras.append(entity.getTipoDoc().getCodigo());
						barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
						barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
						barras.append(StringUtils.leftPad(String.valueOf(titulo.getParcela()), 3, "0"));
						barras.append(String.valueOf(titulo.getDataVencimento()).replaceAll("\\D", ""));
						pst.setString(26, barras.toString());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar financeiro (financeiro)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Cash entries need the same three conditions as the titles.
			if (!entity.getCaixa().isEmpty() && isGeraCaixa
					&& !entity.isNaoAtualizarFinanceiro() && isGeraMovimento(entity)) {
				if (ch == null) {
					ch = caixaController.getCaixaHistorico();
				}
				for (Caixa lancamento : entity.getCaixa()) {
					// Each entry takes MAX(id)+1 for the company, read FOR UPDATE on this
					// connection, so the rows it read stay locked until this transaction ends.
					Long proxId = getProxIdCaixa(conn);
					// On a duplicate id the row is overwritten with the new date, time,
					// description, kind, values, type, register, user and update time. Number,
					// series, plan and cost centre keep the stored ones.
					try (PreparedStatement pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now()) ON DUPLICATE KEY UPDATE dataLanc = VALUES(dataLanc), horaLanc = VALUES(horaLanc), descricao = VALUES(descricao), tipo = VALUES(tipo), vlrEntrada = VALUES(vlrEntrada), vlrSaida = VALUES(vlrSaida), tipoDoc = VALUES(tipoDoc), idCaixa = VALUES(idCaixa), usuario = VALUES(usuario), dtAtualizacao = VALUES(dtAtualizacao) ")) {
						pst.setLong(1, proxId);
						pst.setLong(2, empresaAtual.getId());
						pst.setObject(3, lancamento.getDataLanc());
						pst.setObject(4, lancamento.getHoraLanc());
						// Descriptions built before the number was known carry n° 0. Every
						// occurrence of that text becomes the real number, for example n° 0
						// becomes n° 57.
						pst.setString(5, lancamento.getDescricao().replace("n\u00b0 0", "n\u00b0 " + numero));
						pst.setString(6, lancamento.getTipo().name());
						pst.setLong(7, entity.getPlanoConta());
						pst.setLong(8, entity.getCentroCusto());
						pst.setBigDecimal(9, lancamento.getVlrEntrada());
						pst.setBigDecimal(10, lancamento.getVlrSaida());
						pst.setInt(11, entity.getTipoDoc().getCodigo());
						pst.setInt(12, numero);
						pst.setString(13, entity.getSerie());
						// The entry is tied to the current cash register history, which is also
						// the only register whose entries an update or a delete removes.
						pst.setInt(14, ch.getId());
						pst.setLong(15, usuarioAtual.getId());
						// Bank and payment method are stored as ids, with 0 when absent.
						pst.setLong(16, lancamento.getBanco().isPresent() ? lancamento.getBanco().get().getId() : 0L);
						pst.setLong(17, lancamento.getFormaPagamento().isPresent() ? lancamento.getFormaPagamento().get().getId() : 0L);
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar lançamentos (caixa)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// The delete and the insert are prepared together. Any equipment row under this
			// company, type and number is removed before the fresh one is written.
			if (entity.getMovEquipamento() != null) {
				MovEquipamento movEquipamento = entity.getMovEquipamento();
				try (PreparedStatement del = conn.prepareStatement("DELETE FROM movEquipamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
						PreparedStatement pst = conn.prepareStatement("insert into movEquipamentos (idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado, defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,now())")) {
					// A new number can still have rows of no document (the base data's OS 2 to 7): they are replaced.
					del.setLong(1, empresaAtual.getId());
					del.setInt(2, entity.getTipoDoc().getCodigo());
					del.setInt(3, numero);
					del.execute();
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setLong(4, movEquipamento.getEquipamento().isPresent() ? movEquipamento.getEquipamento().get().getId() : 0L);
					pst.setString(5, movEquipamento.getMva());
					pst.setString(6, movEquipamento.getSelo());
					pst.setString(7, movEquipamento.getLacreRetirado());
					pst.setString(8, movEquipamento.getLacreColocado());
					pst.setString(9, movEquipamento.getDefeitoInformado());
					pst.setString(10, movEquipamento.getDefeitoConstatado());
					pst.setString(11, movEquipamento.getAtendenteNome());
					pst.setString(12, movEquipamento.getAtendenteMatricula());
					pst.setLong(13, usuarioAtual.getId());
					pst.setString(14, movEquipamento.getDescricao());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir movimentação de equipamento", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			// The vehicle link is rebuilt the same way: the old row under company, type and number
			// is deleted, then the new one is inserted.
			if (entity.getMovVeiculo() != null) {
				MovVeiculo movVeiculo = entity.getMovVeiculo();
				try (PreparedStatement del = conn.prepareStatement("DELETE FROM movVeiculos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
						PreparedStatement pst = conn.prepareStatement("insert into movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) values (?,?,?,?,?,?,now())")) {
					del.setLong(1, empresaAtual.getId());
					del.setInt(2, entity.getTipoDoc().getCodigo());
					del.setInt(3, numero);
					del.execute();
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setLong(4, movVeiculo.getVeiculo().isPresent() ? movVeiculo.getVeiculo().get().getId() : 0L);
					pst.setString(5, movVeiculo.getKm());
					pst.setLong(6, usuarioAtual.getId());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir movimentação de veiculo", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				// The vehicle register's km is updated only when a km was typed and a vehicle is
				// linked.
				if (StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE veiculos SET km = ? WHERE idEmpresa = ? AND id=?")) {
						pst.setString(1, movVeiculo.getKm());
						pst.setLong(2, empresaAtual.getId());
						pst.setLong(3, movVeiculo.getVeiculo().get().getId());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao atualizar KM de veiculo", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Outside ALTERAR, an NFe save stores its number and lot as the company's latest. NFCe
			// is not written here, because getProxNumero has already advanced its counter.
			if (entity.getEstado() != DocUtil.Estado.ALTERAR && entity.getTipoDoc() == DocUtil.TipoDoc.NFE) {
				try (PreparedStatement pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?")) {
					pst.setInt(1, numero);
					pst.setInt(2, entity.getLote());
					pst.setLong(3, empresaAtual.getId());
					pst.executeUpdate();
				} catch (Exception ex) {
					DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			// When all three origin fields are set, the origin document gets status true. An OS
			// origin is also set to OS_REALIZADA.
			if (entity.getDocOrigemTipo() != 0 && entity.getDocOrigemNumero() != 0
					&& StringUtils.isNotBlank(entity.getDocOrigemSerie())) {
				try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
					pst.setBoolean(1, Boolean.TRUE);
					pst.setLong(2, empresaAtual.getId());
					pst.setInt(3, entity.getDocOrigemTipo());
					pst.setInt(4, entity.getDocOrigemNumero());
					pst.setString(5, entity.getDocOrigemSerie());
					pst.execute();
				} catch (SQLException ex) {
					DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				if (entity.getDocOrigemTipo() == DocUtil.TipoDoc.OS.getCodigo()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
						pst.setInt(1, DocUtil.Situacao.OS_REALIZADA.getSituacao());
						pst.setLong(2, empresaAtual.getId());
						pst.setInt(3, entity.getDocOrigemTipo());
						pst.setInt(4, entity.getDocOrigemNumero());
						pst.setString(5, entity.getDocOrigemSerie());
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
					// The open OS list window is asked to reload its table so the new situation
					// shows.
					FrmOrdens.getInstancia().carregarTabela("DocController");
				}
			}

			// Every document merged into this one (GERADO_POR_MULTIPLOS) gets status true, looked
			// up by the reference's own document type, number and series.
			if (entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS && !entity.getDocsReferenciados().isEmpty()) {
				for (DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
						pst.setBoolean(1, Boolean.TRUE);
						pst.setLong(2, empresaAtual.getId());
						pst.setInt(3, docRef.getDocRefTipoDoc().getCodigo());
						pst.setInt(4, docRef.getDocRefNumero());
						pst.setString(5, docRef.getDocRefSerie());
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Reached only when no step failed. Returning false after the commit means success.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}

			return false;
		} catch (Exception ex) {
			// Failures outside the guarded steps end here with true. This includes getting the
			// connection and product calls that throw.
			DialogException.open("Problemas ao gravar documento", ex).get();
			return true;
		}
	}

	
	/**
	 * @apiNote Grava documento <b>PDV,OS,NFe, NFCe e NFF</b>
	 * @param conn conexão usada na transação
	 * @param entity documento a gravar
	 * @param somenteAtualizarImposto se verdadeiro, apenas atualiza os valores de imposto já gravados
	 * @return true se a gravação falhou e a transação foi desfeita
	 * @throws Exception 
	 */
	public boolean save(final Connection conn, final Doc entity, boolean somenteAtualizarImposto) throws Exception {
		// Switches off auto-commit on the caller's connection. This method commits or rolls back
		// but never closes the connection. An empty item list throws before anything is written.
		conn.setAutoCommit(false);
		
		if (entity.getMovdocs().isEmpty()) {
			throw new UnsupportedOperationException("Não permitido gravar documento sem informações de movimentação!");
		}
		
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		
		// Tax-only mode rewrites the header tax totals and each item's tax fields, matching items
		// by product id and sequence, and changes nothing else. The number carried by the entity
		// is used as it is.
		if (somenteAtualizarImposto) {
			//update docs
			try (PreparedStatement pst = conn.prepareStatement("update docs set vBCICMS=?, vICMS=?, vBCICMSST=?, vICMSST=?, vIPI=? "
				+ "where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")){
				pst.setBigDecimal(1, entity.getvBCICMS());
				pst.setBigDecimal(2, entity.getvICMS());
				pst.setBigDecimal(3, entity.getvBCICMSST());
				pst.setBigDecimal(4, entity.getvICMSST());
				pst.setBigDecimal(5, entity.getvIPI());
				
				pst.setLong(6, empresaAtual.getId());
				pst.setInt(7, entity.getTipoDoc().getCodigo());
				pst.setInt(8, entity.getNumero());
				pst.setString(9, entity.getSerie());
				
				pst.execute();
			}catch(Exception e) {
				DialogException.open("Problemas ao atualizar documento (docs)", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			

			//update movdocs
			for (final MovDoc mov : entity.getMovdocs()) {
				// One update per item. An item whose product id and sequence match no stored row
				// changes nothing, and no error is raised.
				try (PreparedStatement pst = conn.prepareStatement("update movdocs set vBCICMSST=?, pICMSST=?, vICMSST=?, pMVAST=?, pRedBCST=?, vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, vICMSSubstituto=?, vIPI=?, pIPI=?, vBCIPI=?, vBCICMS=?, pICMS=?, vICMS=?, pRedBC=?, vICMSOp=?, pDif=?, vICMSDif=? "
					+ "where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ? and idProduto = ? and sequencia = ?")){
					
					pst.setBigDecimal(1, mov.getvBCICMSST());
					pst.setBigDecimal(2, mov.getpICMSST());
					pst.setBigDecimal(3, mov.getvICMSST());
					pst.setBigDecimal(4, mov.getpMVAST());
					pst.setBigDecimal(5, mov.getpRedBCICMSST());
					pst.setBigDecimal(6, mov.getvBCICMSSTRet());
					pst.setBigDecimal(7, mov.getpSTRet());
					pst.setBigDecimal(8, mov.getvICMSSTRet());
					pst.setBigDecimal(9, mov.getvICMSSubstituto());
					pst.setBigDecimal(10, mov.getvIPI());
					pst.setBigDecimal(11, mov.getpIPI());
					pst.setBigDecimal(12, mov.getvBCIPI());
					pst.setBigDecimal(13, mov.getvBCICMS());
					pst.setBigDecimal(14, mov.getpICMS());
					pst.setBigDecimal(15, mov.getvICMS());
					pst.setBigDecimal(16, mov.getpRedBCICMS());
					pst.setBigDecimal(17, mov.getvICMSOp());
					pst.setBigDecimal(18, mov.getpDif());
					pst.setBigDecimal(19, mov.getvICMSDif());

					pst.setLong(20, empresaAtual.getId());
					pst.setInt(21, entity.getTipoDoc().getCodigo());
					pst.setInt(22, entity.getNumero());
					pst.setString(23, entity.getSerie());
					pst.setLong(24, mov.getIdProduto());
					pst.setInt(25, mov.getSequencia());
					
					pst.execute();
				}catch(Exception e) {
					DialogException.open("Problemas ao atualizar documento (docs)", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}
			
		}else {
			// Full mode uses the same type parameters as the other save, but only inserts. There
			// is no prior delete and no stock reversal, so it is meant for documents not yet
			// stored.
			boolean isBaixaEstoque = false;
			boolean isGeraCaixa = false;
			
			switch (entity.getTipoDoc()) {
				case NFE:
					isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
					isGeraCaixa = entity.getParams().isNFeGeraCaixa();
					break;
				case NFCE:
					isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
					isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
					break;
				case NFF:
					isBaixaEstoque = entity.getParams().isNFCompraBaixaEstoque();
					isGeraCaixa = entity.getParams().isNFCompraGeraCaixa();
					break;
				case PDV:
					isBaixaEstoque = entity.getParams().isPDVBaixaEstoque();
					isGeraCaixa = entity.getParams().isPDVGeraCaixa();
					break;
				case OS:
					isBaixaEstoque = entity.getParams().isOSBaixaEstoque();
					isGeraCaixa = entity.getParams().isOSGeraCaixa();
					break;
				default:
					break;
			}
			
			//Pegando n° do documento
			int getNumero = entity.getNumero();
			//Se for NOVO, buscar proximo número, senão usa o número do parâmetro
			if (entity.getNumero() == 0 && entity.getEstado() == DocUtil.Estado.NOVO) {
				// Only a NOVO document with number 0 draws a number. Any other state writes the
				// number it carries.
				getNumero = this.getProxNumero(entity.getTipoDoc());
				entity.setNumero(getNumero);
			}
			
			// insert docs
			try (
				PreparedStatement pst = conn.prepareStatement("insert into docs (tipoDoc, numero, idEmpresa, idCliForn, nomeCliForn, serie, lote, situacao, "
				+ "vlrProdutos, vlrServicos, vlrFrete, vlrAcrescimo, vlrDesconto, vlrTotal, vlrRecebido, vlrTroco, registro, usuario, dataEmissao, "
				+ "horaEmissao, dataSaida, horaSaida, dataEntrada, status, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, "
				+ "idTransportadora, natOper, condPag, tipo, destino, frete, consumidor, planoConta, centroCusto, presenca, finalidade, "
				+ "finalidadeNfe, chave, protocolo, tipoDocOrigem, idDocOrigem, serieDocOrigem, observacao1, volumes, especie, "
				+ "vBCICMS, vICMS, vBCICMSST, vICMSST, vIPI, geradoPorDocs) values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
				
				// This insert has fewer columns than the other save. Intermediary, vehicle,
				// equipment, XML, second note, contingency and returned-IPI columns are left to
				// their defaults.
				pst.setInt(1, entity.getTipoDoc().getCodigo());
				pst.setInt(2, getNumero);
				pst.setLong(3, empresaAtual.getId());
				pst.setLong(4, entity.getIdCliForn());
				pst.setString(5, entity.getNomeCliForn());
				pst.setString(6, entity.getSerie());
				pst.setInt(7, entity.getLote());
				pst.setInt(8, entity.getSituacao().getSituacao());
				pst.setBigDecimal(9, entity.getVlrProdutos());
				pst.setBigDecimal(10, entity.getVlrServicos());
				pst.setBigDecimal(11, entity.getVlrFrete());
				pst.setBigDecimal(12, entity.getVlrAcrescimos());
				pst.setBigDecimal(13, entity.getVlrDescontos());
				pst.setBigDecimal(14, entity.getVlrTotal());
				pst.setBigDecimal(15, entity.getVlrRecebido());
				pst.setBigDecimal(16, entity.getVlrTroco());
				pst.setObject(17, entity.getRegistro());
				pst.setLong(18, usuarioAtual.getId());
				pst.setObject(19, entity.getDataEmissao());
				pst.setObject(20, entity.getHoraEmissao());
				pst.setObject(21, entity.getDataSaida());
				pst.setObject(22, entity.getHoraSaida());
				pst.setObject(23, entity.getDataEntrada());
				pst.setInt(24, entity.getStatus());
				pst.setLong(25, entity.getIdVendedor());
				pst.setString(26, entity.getNomeVendedor());
				pst.setLong(27, entity.getIdFuncionario());
				pst.setString(28, entity.getNomeFuncionario());
				pst.setLong(29, entity.getIdTransportadora());
				// The nature column stores the id, or 0 when there is none.
				pst.setLong(30, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0);
				pst.setInt(31, entity.getCondPag().getCodigo());
				pst.setString(32, entity.getTipo().name());
				pst.setInt(33, entity.getDestino());
				pst.setInt(34, entity.getFrete());
				pst.setInt(35, entity.getConsumidor());
				pst.setLong(36, entity.getPlanoConta());
				pst.setLong(37, entity.getCentroCusto());
				pst.setInt(38, entity.getPresenca());
				pst.setInt(39, entity.getFinalidade());
				pst.setString(40, entity.getFinalidadeNfe());
				pst.setString(41, entity.getChave());
				pst.setString(42, entity.getProtocolo());
				pst.setInt(43, entity.getDocOrigemTipo());
				pst.setInt(44, entity.getDocOrigemNumero());
				pst.setString(45, entity.getDocOrigemSerie());
				pst.setString(46, entity.getObservacao1());
				pst.setInt(47, entity.getVolumes());
				pst.setString(48, StringUtils.trimToEmpty(entity.getEspecie()));
				pst.setBigDecimal(49, entity.getvBCICMS());
				pst.setBigDecimal(50, entity.getvICMS());
				pst.setBigDecimal(51, entity.getvBCICMSST());
				pst.setBigDecimal(52, entity.getvICMSST());
				pst.setBigDecimal(53, entity.getvIPI());
				pst.setBoolean(54, entity.isGeradoPorDocs());
				
				pst.execute();
			}catch(Exception e) {
				DialogException.open("Problemas ao gravar documento (docs)", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			// insert movdocs
			if (!entity.getMovdocs().isEmpty()) {
				// NFF - FAZENDO CADASTRO DE PRODUTOS OU ATUALIZAÇÃO DE PREÇOS
				// Pegando o próximo id de produto para inserir novos ids
				Long proxIdProduto = 0L;
				// The next product id is fetched only when some NFF item has product id 0. New ids
				// then count up from it, as in the other save.
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF) {
					if (entity.getMovdocs().stream().filter(mov -> mov.getIdProduto() == 0).findFirst().isPresent()) {
						proxIdProduto = produtoController.getProxId();
					}
				}
				
				for (final MovDoc movdoc : entity.getMovdocs()) {
					
					//CADASTRANDO PRODUTO SE FOR NFF
					if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF && movdoc.getProduto() != null) {
						if (movdoc.getIdProduto() == 0) {
							//INSERINDO MARGEM DE LUCRO SE PARAMETRIZADO PELO XML OU PELA TABELA pessoas 
							if (entity.getParams().isNFCompraInformaVlrVendaXML()) {
								// The XML parameter margin goes first, and a positive supplier
								// margin replaces it.
								movdoc.getProduto().setVlrMargem(entity.getParams().getNFCompraMargemLucroXML());
							}
							if (entity.getCliForn().isPresent() && entity.getCliForn().get().getMargemLucro().compareTo(BigDecimal.ZERO) == 1) {
								movdoc.getProduto().setVlrMargem(entity.getCliForn().get().getMargemLucro());
							}
							
							//GERANDO VALOR DE VENDA COM BASE NA MARGEM DE LUCRO
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								}else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
							}
							
							
							movdoc.setIdProduto(proxIdProduto);
							movdoc.getProduto().setId(proxIdProduto);
							movdoc.getProdutoFornecedor().setIdProduto(proxIdProduto);
							// Unlike the other save, no barcode is generated for a new product
							// here.
							produtoController.save(conn, movdoc.getProduto());
							
							proxIdProduto++;
						}else if (movdoc.getIdProduto() != 0) {
							// The barcode of an existing product is overwritten only when the same
							// application property as in the other save is true.
							boolean isAtualizaBarras = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.atualizarBarrasProdutos", false);
							
							//ATUALIZAR BARRAS
							if (isAtualizaBarras) {
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET codBarras = ? WHERE idEmpresa = ? AND id = ?")){
									pst.setString(1, movdoc.getProduto().getCodBarras());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								}catch (Exception e) {
									DialogException.open("Problemas ao atualizar valor de venda do produto "+movdoc.getIdProduto(), e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							
							//ATUALIZAR VALOR DE VENDA SE TIVER MARGEM DE LUCRO
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								// With a positive margin, the sale price is recomputed from the
								// chosen cost and stored. The margin column itself is not written.
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								}else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
								
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrVenda = ? WHERE idEmpresa = ? AND id = ?")){
									pst.setBigDecimal(1, movdoc.getProduto().getVlrVenda());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								}catch (Exception e) {
									DialogException.open("Problemas ao atualizar valor de venda do produto "+movdoc.getIdProduto(), e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							
							
							//SE ESTIVER SETTADO " NÃO ATUALIZAR O CUSTO QUANDO IMPORTAR NFF" ENTÃO DEIXAR O CUSTO CADASTRADO O MESMO QUE JÁ EXISTIA
							if (!entity.getParams().isNFCompraAtualizaCusto()) {

								// The invoice values are replaced by the registered cost when the
								// product row exists, so the update below keeps the old cost.
								BigDecimal vlrCusto = movdoc.getProduto().getVlrCusto();
								BigDecimal vlrCustoAdc = movdoc.getProduto().getVlrCustoAdc();

								try (PreparedStatement pst = conn.prepareStatement("SELECT vlrCusto, vlrCustoAdc FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst.setLong(1, empresaAtual.getId());
									pst.setLong(2, movdoc.getIdProduto());
									
									try(ResultSet rs = pst.executeQuery()){
										if (rs.next()) {
											vlrCusto = rs.getBigDecimal("vlrCusto");
											vlrCustoAdc = rs.getBigDecimal("vlrCustoAdc");
										}
									}
									
									movdoc.getProduto().setVlrCusto(vlrCusto);
									movdoc.getProduto().setVlrCustoAdc(vlrCustoAdc);
								}catch (Exception e) {
									DialogException.open("Problemas ao estoque atual", e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}

							}
							
							// The supplier link price follows the chosen cost field.
							if(movdoc.getProdutoFornecedor() != null) {
								movdoc.getProdutoFornecedor().setValor(entity.getParams().getProdutosCampoCustoMargemLucro() == 0 ? movdoc.getProduto().getVlrCusto() : movdoc.getProduto().getVlrCustoAdc());
							}
							
							produtoController.update(conn, movdoc.getProduto());
						}
						
						if(movdoc.getProdutoFornecedor() != null) {
							produtoController.saveProdutoFornecedor(conn, movdoc.getProdutoFornecedor());
						}
					}
					
					
					//BAIXANDO ESTOQUE
					if (movdoc.isMovEstoque()) {
						// Here the item flag alone decides the stock movement; isGeraMovimento is
						// not consulted.
						BigDecimal estAnterior = BigDecimal.ZERO;
						BigDecimal estNovo = BigDecimal.ZERO;
						
						//pegando estoque atual
						try (PreparedStatement pst = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
							pst.setLong(1, empresaAtual.getId());
							pst.setLong(2, movdoc.getIdProduto());
							
							try(ResultSet rs = pst.executeQuery()){
								if (rs.next()) {
									estAnterior = rs.getBigDecimal("estoqueAtual");
								}
							}
						}catch (Exception e) {
							DialogException.open("Problemas ao estoque atual", e).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						
						//Baixando estoque de acordo com sua operação
						if (movdoc.getTipo() == DocUtil.Tipo.S) {
							// Outgoing (S) subtracts and incoming (E) adds. Example: stock 4 and a
							// purchase of 6 give 10.
							estNovo = estAnterior.subtract(movdoc.getQuantidade());
						}else if (movdoc.getTipo() == DocUtil.Tipo.E) {
							estNovo = estAnterior.add(movdoc.getQuantidade());
						}
						
						//atualizando estoque
						try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
							pst.setBigDecimal(1, estNovo);
							pst.setLong(2, empresaAtual.getId());
							pst.setLong(3, movdoc.getIdProduto());
							pst.executeUpdate();
						}catch (Exception e) {
							DialogException.open("Problemas ao atualizar estoque atual", e).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						
						//Sertando estoque antes e após movimentação no obj para gravação na tabela movdocs
						movdoc.setEstAnterior(estAnterior);
						movdoc.setEstAtual(estNovo);
					}

					
					try (PreparedStatement pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, "
						+ "idProduto, nomeProduto, tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, "
						+ "vlrDesc, vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, "
						+ "natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, "
						+ "idFuncionario, nomeFuncionario,vBCICMSST, pICMSST, vICMSST, vBCICMSSTRet, pSTRet, vICMSSTRet, "
						+ "vICMSSubstituto, vBCIPI, pIPI, vIPI, vBCICMS, pICMS, vICMS, vICMSOp, pDif, vICMSDif) values "
						+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, entity.getSerie());
						pst.setString(5, movdoc.getUnMed());
						pst.setInt(6, movdoc.getSequencia());
						pst.setLong(7, movdoc.getIdProduto());
						pst.setString(8, movdoc.getNomeProduto());
						// Each item row takes the document's direction, not the item's own Tipo.
						pst.setString(9, entity.getTipo().name());
						pst.setBigDecimal(10, movdoc.getQuantidade());
						pst.setBigDecimal(11, movdoc.getEstAnterior());
						pst.setBigDecimal(12, movdoc.getEstAtual());
						pst.setBigDecimal(13, movdoc.getVlrUnitario());
						pst.setBigDecimal(14, movdoc.getVlrCustoAtual());
						pst.setBigDecimal(15, movdoc.getVlrDesc());
						pst.setBigDecimal(16, movdoc.getVlrAcr());
						pst.setBigDecimal(17, movdoc.getVlrFrete());
						pst.setBigDecimal(18, movdoc.getVlrTrib());
						pst.setLong(19, usuarioAtual.getId());
						pst.setObject(20, movdoc.getDataMov());
						pst.setObject(21, movdoc.getHoraMov());
						// The stored flag mirrors the item flag directly.
						pst.setString(22, movdoc.isMovEstoque() ? "S" : "N");
						pst.setInt(23, movdoc.getSituacao());
						pst.setLong(24, movdoc.getNatOper().isPresent() ? movdoc.getNatOper().get().getId() : 0);
						pst.setLong(25, movdoc.getSitTrib().isPresent() ? movdoc.getSitTrib().get().getId() : 0);
						pst.setLong(26, movdoc.getClassfiscal().isPresent() ? movdoc.getClassfiscal().get().getId() : 0);
						pst.setString(27, movdoc.isServico() ? "S" : "N");
						pst.setLong(28, entity.getIdCliForn());
						pst.setString(29, entity.getNomeCliForn());
						pst.setLong(30, entity.getIdVendedor());
						pst.setString(31, entity.getNomeVendedor());
						pst.setLong(32, entity.getIdFuncionario());
						pst.setString(33, entity.getNomeFuncionario());
						pst.setBigDecimal(34, movdoc.getvBCICMSST());
						pst.setBigDecimal(35, movdoc.getpICMSST());
						pst.setBigDecimal(36, movdoc.getvICMSST());
						pst.setBigDecimal(37, movdoc.getvBCICMSSTRet());
						pst.setBigDecimal(38, movdoc.getpSTRet());
						pst.setBigDecimal(39, movdoc.getvICMSSTRet());
						pst.setBigDecimal(40, movdoc.getvICMSSubstituto());
						
						pst.setBigDecimal(41, movdoc.getvBCIPI());
						pst.setBigDecimal(42, movdoc.getpIPI());
						pst.setBigDecimal(43, movdoc.getvIPI());
						pst.setBigDecimal(44, movdoc.getvBCICMS());
						pst.setBigDecimal(45, movdoc.getpICMS());
						pst.setBigDecimal(46, movdoc.getvICMS());
						pst.setBigDecimal(47, movdoc.getvICMSOp());
						pst.setBigDecimal(48, movdoc.getpDif());
						pst.setBigDecimal(49, movdoc.getvICMSDif());
						
						pst.execute();
					}catch(Exception e) {
						DialogException.open("Problemas ao gravar movimentação (movdocs)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			/******************Inserir documentos referenciados *********************************/
			if (!entity.getDocsReferenciados().isEmpty()) {
				for (final DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into docs_referenciados (idEmpresa, tipoDoc, numero, serie, docRefNumero, docRefSerie, docRefData, docRefChave, docRefMovimentouEstoque) VALUES (?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, docRef.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, docRef.getSerie());
						pst.setInt(5, docRef.getDocRefNumero());
						// The referenced series is written as given, without trimming.
						pst.setString(6, docRef.getDocRefSerie());
						pst.setObject(7, docRef.getDocRefData());
						pst.setString(8, docRef.getDocRefChave());
						pst.setBoolean(9, docRef.isDocRefMovimentouEstoque());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar documentos referenciados (docs_referenciados)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			
			/************************INSERINDO PAGAMENTOS *******************************************/
			if (!entity.getPagamentos().isEmpty()) {
				for (final Pagamento pagamento : entity.getPagamentos()) {
					
					try (PreparedStatement pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, idFormaPag, nomeFormaPag, "
						+ "serie, idCliForn, tipo, valor, dataEmissao, dataLanc, parcela, nossoNumero, barras, usuario, "
						+ "cnpj, tBand, cAut, primeiraVia, segundaVia, horaEmissao, transacao_pos_controle, "
						+ "transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, nsuSitef, nsuHost, tpPag, "
						+ "transacao_valnodor_pay, dtCadastro, dtAtualizacao) values"
						+ " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")){
						pst.setInt(1, entity.getTipoDoc().getCodigo());
						pst.setInt(2, getNumero);
						pst.setLong(3, empresaAtual.getId());
						pst.setLong(4, pagamento.getIdFormaPag());
						pst.setString(5, pagamento.getNomeFormaPag());
						pst.setString(6, entity.getSerie());
						pst.setLong(7, entity.getIdCliForn());
						pst.setString(8, pagamento.getTipo());
						pst.setBigDecimal(9, pagamento.getValor());
						pst.setObject(10, pagamento.getDataEmissao());
						pst.setObject(11, pagamento.getDataLanc());
						pst.setInt(12, pagamento.getParcela());
						pst.setString(13, pagamento.getNossoNumero());
						// The payment's own barcode is written. Nothing is generated here.
						pst.setString(14, pagamento.getBarras());
						pst.setLong(15, usuarioAtual.getId());
						pst.setString(16, pagamento.getCnpj());
						pst.setString(17, pagamento.getTBand());
						pst.setString(18, pagamento.getCAut());
						pst.setString(19, pagamento.getPrimeiraVia());
						pst.setString(20, pagamento.getSegundaVia());
						pst.setString(21, DataUtil.asLocalTime(pagamento.getHoraEmissao()));
						pst.setBoolean(22, pagamento.isTransacaoPosControle());
						pst.setBoolean(23, pagamento.isTransacaoTef());
						pst.setBoolean(24, pagamento.isTransacaoTefConfirmada());
						pst.setBoolean(25, pagamento.isTransacaoTefCancelada());
						pst.setBigDecimal(26, pagamento.getVlrTroco());
						pst.setString(27, pagamento.getNsuSitef());
						pst.setString(28, pagamento.getNsuHost());
						pst.setString(29, pagamento.getTpPag());
						pst.setBoolean(30, pagamento.isTransacaoValnodorPay());

						pst.execute();
					}catch (SQLException e) {
						DialogException.open("Problemas ao gravar pagamentos", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}


			/*********************************INSERINDO FINANCEIRO ***********************************/
			if (!entity.getFinanceiro().isEmpty() && isGeraCaixa && (this.isGeraMovimento(entity))) {

				//Inserir financeiros
				for (final Financeiro titulo : entity.getFinanceiro()) {
					
					// Titles need cash generation and isGeraMovimento. isNaoAtualizarFinanceiro is
					// not consulted in this overload.
					try (
						PreparedStatement pst = conn.prepareStatement("insert into financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, dataEmissao, "
						+ "dataVencimento, tipo, situacao, idCliForn, nomeCliForn, vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, planoConta, centroCusto, "
						+ "idFormaPag, nomeFormaPag, idVen,nomeVen, juros, multa, barras) "
						+ "values(?,?,?,?,?,?,now(),now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, entity.getSerie());
						pst.setInt(5, titulo.getParcela());
						pst.setLong(6, usuarioAtual.getId());
						
						pst.setObject(7, titulo.getDataVencimento());
						pst.setString(8, titulo.getTipo().name());
						pst.setString(9, titulo.getSituacao().name());
						pst.setLong(10, entity.getIdCliForn());
						pst.setString(11, entity.getNomeCliForn());
						pst.setBigDecimal(12, titulo.getVlrTitulo());
						pst.setBigDecimal(13, titulo.getVlrAcrescimo());
						pst.setBigDecimal(14, titulo.getVlrDesconto());
						pst.setBigDecimal(15, titulo.getVlrTotal());
						pst.setBigDecimal(16, titulo.getVlrPago());
						pst.setBigDecimal(17, titulo.getVlrSaldo());
						pst.setLong(18, entity.getPlanoConta());
						pst.setLong(19, entity.getCentroCusto());
						pst.setLong(20, titulo.getIdFormaPag());
						pst.setString(21, titulo.getNomeFormaPag());
						pst.setLong(22, entity.getIdVendedor());
						pst.setString(23, entity.getNomeVendedor());
						pst.setInt(24, 0);
						pst.setInt(25, 0);
						// The title's own barcode is stored. None is built here.
						pst.setString(26, titulo.getBarras());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar financeiro (financeiro)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}


			/*********************************INSERINDO CAIXA ***********************************/
			if (!entity.getCaixa().isEmpty() && isGeraCaixa && this.isGeraMovimento(entity)) {

				//Buscando histórico do caixa do usuário
				CaixaHistorico ch = caixaController.getCaixaHistorico();
				
				//Inserir lançamentos no caixa
				for (final Caixa lancamento : entity.getCaixa()) {

					// The cash history is fetched right before the loop. Each entry then gets its
					// id from getProxIdCaixa on this connection.
					Long proxId = this.getProxIdCaixa(conn);
					
					try (
						PreparedStatement pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, "
						+ "planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now()) "
						+ "ON DUPLICATE KEY UPDATE "
						+ "dataLanc = VALUES(dataLanc), "
						+ "horaLanc = VALUES(horaLanc), "
						+ "descricao = VALUES(descricao), "
						+ "tipo = VALUES(tipo), "
						+ "vlrEntrada = VALUES(vlrEntrada), "
						+ "vlrSaida = VALUES(vlrSaida), "
						+ "tipoDoc = VALUES(tipoDoc), "
						+ "idCaixa = VALUES(idCaixa), "
						+ "usuario = VALUES(usuario), "
						+ "dtAtualizacao = VALUES(dtAtualizacao) ")){
						pst.setLong(1, proxId);
						pst.setLong(2, empresaAtual.getId());
						pst.setObject(3, lancamento.getDataLanc());
						pst.setObject(4, lancamento.getHoraLanc());
						// Every n° 0 in the description becomes the document's number, for example
						// n° 0 becomes n° 31.
						pst.setString(5, lancamento.getDescricao().replace("n° 0", "n° "+getNumero));
						pst.setString(6, lancamento.getTipo().name());
						pst.setLong(7, entity.getPlanoConta());
						pst.setLong(8, entity.getCentroCusto());
						pst.setBigDecimal(9, lancamento.getVlrEntrada());
						pst.setBigDecimal(10, lancamento.getVlrSaida());
						// The type and series of each cash entry come from the entry, while the
						// number is this document's.
						pst.setInt(11, lancamento.getTipoDoc().getCodigo());
						pst.setInt(12, getNumero);
						pst.setString(13, lancamento.getSerie());
						pst.setInt(14, ch.getId());
						pst.setLong(15, usuarioAtual.getId());
						pst.setLong(16, lancamento.getBanco().isPresent() ? lancamento.getBanco().get().getId() : 0);
						pst.setLong(17, lancamento.getFormaPagamento().isPresent() ? lancamento.getFormaPagamento().get().getId() : 0);
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar lançamentos (caixa)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			

			/*********************************INSERINDO MOVIMENTAÇÃO DE EQUIPAMENTOS***************/
			if (entity.getMovEquipamento() != null) {
				MovEquipamento movEquipamento = entity.getMovEquipamento();
				// A plain insert with no prior delete, unlike the other save.
				try (PreparedStatement pst = conn.prepareStatement("insert into movEquipamentos (idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado, "
					+ "defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,now())")){
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, getNumero);
					pst.setLong(4, movEquipamento.getEquipamento().isPresent() ? movEquipamento.getEquipamento().get().getId() : 0);
					pst.setString(5, movEquipamento.getMva());
					pst.setString(6, movEquipamento.getSelo());
					pst.setString(7, movEquipamento.getLacreRetirado());
					pst.setString(8, movEquipamento.getLacreColocado());
					pst.setString(9, movEquipamento.getDefeitoInformado());
					pst.setString(10, movEquipamento.getDefeitoConstatado());
					pst.setString(11, movEquipamento.getAtendenteNome());
					pst.setString(12, movEquipamento.getAtendenteMatricula());
					pst.setLong(13, usuarioAtual.getId());
					pst.setString(14, movEquipamento.getDescricao());
					pst.execute();
				}catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de equipamento", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			/*********************************INSERINDO MOVIMENTAÇÃO DE VEICULO*************/
			if (entity.getMovVeiculo() != null) {
				MovVeiculo movVeiculo = entity.getMovVeiculo();
				
				// A plain insert. The vehicle's km is refreshed below when one was typed.
				try (PreparedStatement pst = conn.prepareStatement("insert into movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) "
					+ "values (?,?,?,?,?,?,now())")){
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, getNumero);
					pst.setLong(4, movVeiculo.getVeiculo().isPresent() ? movVeiculo.getVeiculo().get().getId() : 0);
					pst.setString(5, movVeiculo.getKm());
					pst.setLong(6, usuarioAtual.getId());
					pst.execute();
				}catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de veiculo", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
				
				
				// atualizando KM ATUAL NO REGISTRO DO VEICULO
				if (StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE veiculos SET km = ? WHERE idEmpresa = ? AND id=?")){
						pst.setString(1, movVeiculo.getKm());
						pst.setLong(2, empresaAtual.getId());
						pst.setLong(3, movVeiculo.getVeiculo().get().getId());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar KM de veiculo", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			/*********************************ATUALIZANDO SEQUENCIAL DE DOCUMENTOS NA TABELA EMPRESA (NFe / NFCe) *************/
			//Não é necessário se atualizando o cadastro da nota
			if (entity.getEstado() != DocUtil.Estado.ALTERAR && (entity.getTipoDoc() == DocUtil.TipoDoc.NFE || entity.getTipoDoc() == DocUtil.TipoDoc.NFCE)) {
				// Outside ALTERAR, the company's counter and lot are set for NFCe here, or for NFe
				// below.
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFCE) {
					try (PreparedStatement pst = conn.prepareStatement("update empresas set NFCeNumero=?, NFCeLote=? where id=?")){
						pst.setInt(1, getNumero);
						pst.setInt(2, entity.getLote());
						pst.setLong(3, empresaAtual.getId());
						pst.executeUpdate();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}else if (entity.getTipoDoc() == DocUtil.TipoDoc.NFE) {
					try (PreparedStatement pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?")){
						pst.setInt(1, getNumero);
						pst.setInt(2, entity.getLote());
						pst.setLong(3, empresaAtual.getId());
						pst.executeUpdate();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			//atualizar o doc origem
			if (entity.getDocOrigemTipo() != 0 && entity.getDocOrigemNumero() != 0 && StringUtils.isNotBlank(entity.getDocOrigemSerie())) {
				// Only the status flag of the origin document is set. There is no OS situation
				// change and no window reload here.
				try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")){
					pst.setBoolean(1, Boolean.TRUE);
					pst.setLong(2, empresaAtual.getId());
					pst.setInt(3, entity.getDocOrigemTipo());
					pst.setInt(4, entity.getDocOrigemNumero());
					pst.setString(5, entity.getDocOrigemSerie());
					pst.execute();
				}catch(SQLException e) {
					DialogException.open("Problemas ao atualizar status do documento de origem", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}
		}
		
		//confirmando a transação manual e voltando ao auto-commit
		if (!conn.getAutoCommit()) {
			// Reached on success in both modes. Returning false means the work committed.
			conn.commit();
			conn.setAutoCommit(true);
		}
		
		return false;
	}	

    /**
     * Writes the entity's situation and protocol to the header, and the situation to every item,
     * in one transaction. Returns true only when one of the two updates fails. A connection error
     * shows a dialog and returns false.
     */
    public boolean updateContingencia(final Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (var conn = Database.get()) {
            conn.setAutoCommit(false);
            try (var pst = conn.prepareStatement("update docs set situacao=?, protocolo=? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setInt(1, entity.getSituacao().getSituacao());
                pst.setString(2, entity.getProtocolo());
                pst.setLong(3, empresaAtual.getId());
                pst.setInt(4, entity.getTipoDoc().getCodigo());
                pst.setInt(5, entity.getNumero());
                pst.setString(6, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento (docs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Items take the same situation code as the header, so queries filtering movdocs by
            // situation follow the document.
            try (var pst = conn.prepareStatement("update movdocs set situacao = ? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setInt(1, entity.getSituacao().getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento (movdocs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar documento", ex).get();
        }
        return false;
    }

    /**
     * Writes back a markup grid. For each product code it stores the name, the cost, cost plus
     * operating cost as vlrCustoAdc, the margin from perLucroBruto and the new sale price. Null
     * values count as zero. A failing row rolls back every row and returns true, otherwise false.
     */
    public boolean updateMarkup(final List<Markup> lista) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (var conn = Database.get()) {
            // One statement text is prepared again for each row, inside the same transaction.
            final String sql = "update produtos set nome = ?, vlrCusto = ?, vlrCustoAdc = ?, vlrMargem = ?, vlrVenda = ?, usuario = ?, dtAtualizacao = now() where idEmpresa = ? AND id = ?";

            conn.setAutoCommit(false);
            for (Markup markup : lista) {

                // Optional.ofNullable turns null amounts into zero, so each write stores a number.
                BigDecimal vlrCusto = Optional.ofNullable(markup.getVlrCusto()).orElse(BigDecimal.ZERO);
                BigDecimal custoOper = Optional.ofNullable(markup.getCustoOper()).orElse(BigDecimal.ZERO);
                BigDecimal perLucroBruto = Optional.ofNullable(markup.getPerLucroBruto()).orElse(BigDecimal.ZERO);
                BigDecimal vlrVendaNovo = Optional.ofNullable(markup.getVlrVendaNovo()).orElse(BigDecimal.ZERO);

                try (var pst = conn.prepareStatement(sql)) {
                    pst.setString(1, markup.getDescricao());
                    pst.setBigDecimal(2, vlrCusto);
                    // Example: cost 10.00 and operating cost 2.50 store 12.50 as vlrCustoAdc.
                    pst.setBigDecimal(3, vlrCusto.add(custoOper));
                    pst.setBigDecimal(4, perLucroBruto);
                    pst.setBigDecimal(5, vlrVendaNovo);

                    pst.setLong(6, usuarioAtual.getId());
                    pst.setLong(7, empresaAtual.getId());
                    // Products are matched by the markup's code, which getMarkup fills with the
                    // item's product id.
                    pst.setLong(8, markup.getCodigo());

                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar informações de Markup", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar informações de Markup", ex).get();
        }

        return false;
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where) throws Exception {
        // Delegates with no payment method filter and the default order.
        return this.getAll(tipoDoc, where, Optional.empty(), null);
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where, String orderBy) throws Exception {
        // Delegates with no payment method filter and the caller's order clause.
        return this.getAll(tipoDoc, where, Optional.empty(), orderBy);
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where, Optional<FormaPagamento> formaPagamento) throws Exception {
        // Delegates with the payment method filter and the default order.
        return this.getAll(tipoDoc, where, formaPagamento, null);
    }

  /**
   * Lists the documents of the current company of the given type.
   *
   * @param tipoDoc the document type
   * @param where extra conditions appended to the where clause
   * @param formaPagamento optional payment method filter
   * @param orderBy the order by clause, or null for the default order
   * @return the documents found
   * @throws Exception on database errors
   */
  public List<Doc> getAll(DocUtil.TipoDoc tipoDoc, StringBuilder where, Optional<FormaPagamento> formaPagamento, String orderBy) throws Exception {
    // Unlike most readers here, errors are thrown to the caller rather than shown in a dialog.
    Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
    List<Doc> docs = new ArrayList<>();
    Pessoa.TipoPessoa tipoPessoa = Pessoa.TipoPessoa.CLIENTE;
    if (tipoDoc == DocUtil.TipoDoc.NFF) {
      tipoPessoa = Pessoa.TipoPessoa.FORNECEDOR;
    }
    // The default order is number first, then series, date and time, all descending, so the newest
    // numbers come first.
    if (orderBy == null) {
      orderBy = " ORDER BY d.numero DESC, d.serie DESC, d.dataEmissao DESC, d.horaEmissao DESC ";
    }

    StringBuilder query = new StringBuilder();
    query.append("select d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, d.cpfCnpjCliForn, ");
    query.append("d.serie, d.lote, d.situacao, d.vlrProdutos, d.vlrServicos, d.vlrFrete, ");
    query.append("d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, ");
    query.append("d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, ");
    query.append("d.horaSaida, d.dataEntrada, d.status, d.idVendedor, d.nomeVendedor, ");
    query.append("d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, ");
    query.append("d.condPag, d.tipo, d.destino, d.frete, d.consumidor, d.planoConta, ");
    query.append("d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, d.InfIntermedIdCadIntTran, ");
    query.append("d.finalidade, d.finalidadeNfe, d.chave, ");
    query.append("d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, ");
    query.append("d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, ");
    query.append("d.veiculoAnoFab, d.veiculoAno, d.veiculoModelo, d.veiculoMarca, ");
    query.append("d.veiculoPlaca, d.veiculoCilindrada, d.observacao1, d.observacao2, d.volumes, d.especie, ");
    query.append("d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, d.geradoPorDocs, p.cpfCnpj, p.ie, ");
    query.append("p.email, p.telefone1, p.telefone2, n.descricao, n.devolucao, n.retorno, n.estorno from docs d ");
    query.append("left join natOper n on d.idEmpresa = n.idEmpresa and d.natOper = n.id ");
    // The person type code is concatenated: FORNECEDOR for NFF, CLIENTE otherwise. Email, phones,
    // CPF/CNPJ and IE come from this join.
    query.append("left join pessoas p on d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id and p.tipoPessoa = ").append(tipoPessoa.getCodigo()).append(" ");
    // The payments join and its method condition are added only for a method with a non-zero id.
    if (formaPagamento.isPresent() && formaPagamento.get().getId() != 0) {
      query.append("left join pagamentos pg on d.idEmpresa = pg.idEmpresa and d.tipoDoc = pg.tipoDoc ");
      query.append("and d.numero = pg.numero and d.serie = pg.serie ");
    }
    query.append("where d.idEmpresa = ? and d.tipoDoc = ? ");
    // where is appended right after the type condition without parameters. It must be empty or
    // begin with and.
    query.append(where.toString());

    if (formaPagamento.isPresent() && formaPagamento.get().getId() != 0) {
      query.append(" and pg.idFormaPag = ").append(formaPagamento.get().getId()).append(" ");
    }
    query.append(orderBy);
    // Only the start of the query is logged at info level. The full text, caller fragment
    // included, goes to debug.
    log.info("Executando consulta de documentos");
    log.debug(query.toString());
    try (Connection conn = Database.get()) {
      // Only the company and type placeholders are bound. Everything else in where and orderBy has
      // to be literal SQL.
      try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
        pst.setLong(1, empresaAtual.getId());
        pst.setInt(2, tipoDoc.getCodigo());
        try (ResultSet rs = pst.executeQuery()) {
          while (rs != null && rs.next()) {
            Doc doc = new Doc();
            doc.setIdEmpresa(rs.getLong("d.idEmpresa"));
            doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
            doc.setNumero(rs.getInt("d.numero"));
            doc.setSerie(rs.getString("d.serie"));
            doc.setLote(rs.getInt("d.lote"));
            // The situation is decoded with the document type, as in find.
            doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
            doc.setIdCliForn(rs.getLong("d.idCliForn"));
            doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
            doc.setCpfCnpjCliForn(rs.getString("d.cpfCnpjCliForn"));

            /* Objeto pessoa (cliente ou fornecedor) */
            Pessoa cliForn = new Pessoa();
            // The person is built from the document's own id and name plus register fields from
            // the join. It is present even when no register row matched, in which case those
            // fields are null.
            cliForn.setId(rs.getLong("d.idCliForn"));
            cliForn.setNome(rs.getString("d.nomeCliForn"));
            cliForn.setCpfCnpj(rs.getString("p.cpfCnpj"));
            cliForn.setIe(rs.getString("p.ie"));
            cliForn.setEmail(rs.getString("p.email"));
            cliForn.setTelefone1(rs.getString("p.telefone1"));
            cliForn.setTelefone2(rs.getString("p.telefone2"));

            doc.setCliForn(Optional.ofNullable(cliForn));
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
            // Times are parsed from their text through DataUtil.asLocalTime here, while dates use
            // getObject.
            doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
            doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
            doc.setHoraSaida(DataUtil.asLocalTime(rs.getString("d.horaSaida")));
            // The entry date is set only when the column text is not blank.
            if (StringUtils.isNotBlank(rs.getString("d.dataEntrada"))) {
              doc.setDataEntrada(rs.getObject("d.dataEntrada", LocalDate.class));
            }
            doc.setStatus(rs.getInt("d.status"));
            Pessoa vendedor = null;
            // Seller and employee objects exist only for non-zero ids. Otherwise their Optional is
            // empty, while the raw id and name are still copied.
            if (rs.getInt("d.idVendedor") != 0) {
              vendedor = new Pessoa();
              vendedor.setId(rs.getLong("d.idVendedor"));
              vendedor.setNome(rs.getString("d.nomeVendedor"));
            }
            doc.setVendedor(Optional.ofNullable(vendedor));
            doc.setIdVendedor(rs.getLong("d.idVendedor"));
            doc.setNomeVendedor(rs.getString("d.nomeVendedor"));
            Pessoa funcionario = null;
            if (rs.getInt("d.idFuncionario") != 0) {
              funcionario = new Pessoa();
              funcionario.setId(rs.getLong("d.idFuncionario"));
              funcionario.setNome(rs.getString("d.nomeFuncionario"));
            }
            doc.setFuncionario(Optional.ofNullable(funcionario));
            doc.setIdFuncionario(rs.getLong("d.idFuncionario"));
            doc.setNomeFuncionario(rs.getString("d.nomeFuncionario"));
            doc.setIdTransportadora(rs.getLong("d.idTransportadora"));

            /* Objeto NatOper */
            NatOper natOper = new NatOper();
            // Text with letters is a description-only nature with id 0. Digits become the id, with
            // description and flags taken from the natOper join instead of a separate lookup.
            if (!ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
              natOper.setId(0L);
              natOper.setDescricao(rs.getString("d.natOper"));
            } else {
              natOper.setId(rs.getLong("d.natOper"));
              natOper.setDescricao(rs.getString("n.descricao"));
              // devolucao and retorno are stored as S/N text, while estorno is read as a boolean
              // column.
              natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
              natOper.setRetorno("S".equals(rs.getString("n.retorno")));
              natOper.setEstorno(rs.getBoolean("n.estorno"));
            }
            doc.setNatOper(Optional.ofNullable(natOper));

            doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
            doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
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
            doc.setChave(rs.getString("d.chave"));
            doc.setProtocolo(rs.getString("d.protocolo"));
            doc.setProtCan(rs.getString("d.protCan"));
            doc.setDataCan(rs.getObject("d.dataCan", LocalDateTime.class));
            doc.setDocOrigemTipo(rs.getInt("d.tipoDocOrigem"));
            doc.setDocOrigemNumero(rs.getInt("d.idDocOrigem"));
            doc.setVeiculoKm(rs.getString("d.veiculoKm"));
            doc.setVeiculoCombustivel(rs.getString("d.veiculoCombustivel"));
            doc.setVeiculoCor(rs.getString("d.veiculoCor"));
            doc.setVeiculoAnoMod(rs.getString("d.veiculoAnoMod"));
            doc.setVeiculoAnoFab(rs.getString("d.veiculoAnoFab"));
            doc.setVeiculoAno(rs.getString("d.veiculoAno"));
            doc.setVeiculoModelo(rs.getString("d.veiculoModelo"));
            doc.setVeiculoMarca(rs.getString("d.veiculoMarca"));
            doc.setVeiculoPlaca(rs.getString("d.veiculoPlaca"));
            doc.setVeiculoCilindrada(rs.getString("d.veiculoCilindrada"));
            doc.setObservacao1(rs.getString("d.observacao1"));
            doc.setObservacao2(rs.getString("d.observacao2"));
            doc.setVolumes(rs.getInt("d.volumes"));
            doc.setEspecie(rs.getString("d.especie"));

            /* Impostos */
            doc.setVBCICMS(rs.getBigDecimal("d.vBCICMS"));
            doc.setVICMS(rs.getBigDecimal("d.vICMS"));
            doc.setVBCICMSST(rs.getBigDecimal("d.vBCICMSST"));
            doc.setVICMSST(rs.getBigDecimal("d.vICMSST"));
            doc.setVIPI(rs.getBigDecimal("d.vIPI"));
            doc.setGeradoPorDocs(rs.getBoolean("d.geradoPorDocs"));

            docs.add(doc);
          }
        }
      }
    }
    return docs;
  }

  /**
   * Lists the documents of the current company of the given type and series
   * issued between the given dates.
   *
   * @param tipoDoc the document type
   * @param serie the series
   * @param dataInicio the start date
   * @param dataFim the end date
   * @return the documents found
   * @throws Exception on database errors
   */
  public List<Doc> getAll(DocUtil.TipoDoc tipoDoc, String serie, String dataInicio, String dataFim) throws Exception {
    Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
    List<Doc> docs = new ArrayList<>();
    try (Connection conn = Database.get()) {
      // Dates are bound as strings and compared with between, so both ends are inclusive and the
      // text must be a form the database reads as a date. The person join is fixed to type code 1
      // whatever the document type.
      try (PreparedStatement pst = conn.prepareStatement("select d.id, d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, " + "d.serie, d.lote, d.situacao, d.vlrProdutos, d.vlrServicos, d.vlrFrete, " + "d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, " + "d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, " + "d.horaSaida, d.dataEntrada, d.status, d.idVendedor, d.nomeVendedor, " + "d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, " + "d.condPag, d.tipo, d.destino, d.frete, d.consumidor, d.planoConta, " + "d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, d.InfIntermedIdCadIntTran, " + "d.finalidade, d.finalidadeNfe, d.chave, " + "d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, d.serieDocOrigem, " + "d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, " + "d.veiculoAnoFab, d.veiculoAno, d.veiculoModelo, d.veiculoMarca, " + "d.veiculoPlaca, d.veiculoCilindrada, d.observacao1, d.observacao2, d.volumes, d.especie, " + "d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, p.email, p.telefone1, p.telefone2 from docs d " + "left join pessoas p on d.idEmpresa = p.idEmpresa and d.idCliForn = p.id and p.tipoPessoa = 1 where d.idEmpresa = ? and d.tipoDoc = ? and d.serie = ? " + "and d.dataEmissao between ? and ?")) {
        pst.setLong(1, empresaAtual.getId());
        pst.setInt(2, tipoDoc.getCodigo());
        pst.setString(3, serie);
        pst.setString(4, dataInicio);
        pst.setString(5, dataFim);
        try (ResultSet rs = pst.executeQuery()) {
          while (rs != null && rs.next()) {
            Doc doc = new Doc();
            doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
            doc.setNumero(rs.getInt("d.numero"));
            doc.setSerie(rs.getString("d.serie"));
            doc.setLote(rs.getInt("d.lote"));
            doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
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
            doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
            doc.setTipo(DocUtil.Tipo.valueOf(rs.getString("d.tipo")));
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
            doc.setChave(rs.getString("d.chave"));
            doc.setProtocolo(rs.getString("d.protocolo"));
            doc.setProtCan(rs.getString("d.protCan"));
            doc.setDataCan(rs.getObject("d.dataCan", LocalDateTime.class));
            doc.setDocOrigemTipo(rs.getInt("d.tipoDocOrigem"));
            doc.setDocOrigemNumero(rs.getInt("d.idDocOrigem"));
            doc.setDocOrigemSerie(rs.getString("d.serieDocOrigem"));
            doc.setVeiculoKm(rs.getString("d.veiculoKm"));
            doc.setVeiculoCombustivel(rs.getString("d.veiculoCombustivel"));
            doc.setVeiculoCor(rs.getString("d.veiculoCor"));
            doc.setVeiculoAnoMod(rs.getString("d.veiculoAnoMod"));
            doc.setVeiculoAnoFab(rs.getString("d.veiculoAnoFab"));
            doc.setVeiculoAno(rs.getString("d.veiculoAno"));
            doc.setVeiculoModelo(rs.getString("d.veiculoModelo"));
            doc.setVeiculoMarca(rs.getString("d.veiculoMarca"));
            doc.setVeiculoPlaca(rs.getString("d.veiculoPlaca"));
            doc.setVeiculoCilindrada(rs.getString("d.veiculoCilindrada"));
            doc.setObservacao1(rs.getString("d.observacao1"));
            doc.setObservacao2(rs.getString("d.observacao2"));
            doc.setVolumes(rs.getInt("d.volumes"));
            doc.setEspecie(rs.getString("d.especie"));
            docs.add(doc);
          }
        }
      }
    }
    return docs;
  }

    /**
     * Cancela o documento ou reabre um documento cancelado.
     *
     * @param entity documento
     * @return true quando uma das etapas falha e a transação é desfeita
     */
    public boolean cancelarOuReabrir(Doc entity) {
        // aCancelar is true when the document is already cancelled. PDV and OS then return to
        // emitted or done with open titles; otherwise they become cancelled with cancelled titles.
        // NFe and NFCe only receive the cancelled values, and only when not cancelled yet.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        /* cancelando ou reabrindo o documento */
        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            DocUtil.Situacao docSituacaoNova = null;
            FinanceiroUtil.Situacao financeiroSituacaoNova = null;
            boolean baixaEstoque = false;
            boolean geraCaixa = false;
            boolean aCancelar = false;

            // Each type also picks its stock and cash parameters, which gate the stock and finance
            // steps below.
            switch (entity.getTipoDoc()) {
                case NFE -> {
                    baixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    geraCaixa = entity.getParams().isNFeGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.NFE_CANCELADA;
                    if (!aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.NFE_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case NFCE -> {
                    baixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    geraCaixa = entity.getParams().isNFCeGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.NFCE_CANCELADA;
                    if (!aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.NFCE_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case PDV -> {
                    baixaEstoque = entity.getParams().isPDVBaixaEstoque();
                    geraCaixa = entity.getParams().isPDVGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.PDV_CANCELADO;
                    if (aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.PDV_EMITIDO;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.A;
                    } else {
                        docSituacaoNova = DocUtil.Situacao.PDV_CANCELADO;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case OS -> {
                    baixaEstoque = entity.getParams().isOSBaixaEstoque();
                    geraCaixa = entity.getParams().isOSGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.OS_CANCELADA;
                    if (aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.OS_REALIZADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.A;
                    } else {
                        docSituacaoNova = DocUtil.Situacao.OS_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                default -> {
                }
            }

            /* atualizando o documento */
            try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                // The header and then the items take the new situation before stock and finance
                // change, all in one transaction.
                pst.setInt(1, docSituacaoNova.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            /* atualizando a movimentação */
            try (PreparedStatement pst = conn.prepareStatement("UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoNova.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (baixaEstoque) {
                // Only items saved with movEstoque 'S' are reversed or applied again. Items that
                // never moved stock are skipped.
                try (PreparedStatement pst = conn.prepareStatement("SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            Long idProduto = rs.getLong("idProduto");
                            BigDecimal quantidade = rs.getBigDecimal("quantidade");
                            BigDecimal estoqueAtual = BigDecimal.ZERO;
                            BigDecimal estoqueAtualizado = BigDecimal.ZERO;

                            try (PreparedStatement pstProduto = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
                                pstProduto.setLong(1, empresaAtual.getId());
                                pstProduto.setLong(2, idProduto);
                                try (ResultSet rsProduto = pstProduto.executeQuery()) {
                                    if (rsProduto.next()) {
                                        // Example: a sale line of 3 on stock 10. Cancelling gives
                                        // 13, and reopening it afterwards brings stock back to 10.
                                        // A purchase works the other way round.
                                        estoqueAtual = rsProduto.getBigDecimal("estoqueAtual");
                                        if (entity.getTipo() == DocUtil.Tipo.S && financeiroSituacaoNova == FinanceiroUtil.Situacao.C  // se for venda e o título for cancelado
                                                || entity.getTipo() == DocUtil.Tipo.E && financeiroSituacaoNova == FinanceiroUtil.Situacao.A) { // ou se for compra e o título refeito para aberto
                                            estoqueAtualizado = estoqueAtual.add(quantidade); // devolve a quantidade
                                        } else if (entity.getTipo() == DocUtil.Tipo.S && financeiroSituacaoNova == FinanceiroUtil.Situacao.A // se for venda e o título reaberto
                                                || entity.getTipo() == DocUtil.Tipo.E && financeiroSituacaoNova == FinanceiroUtil.Situacao.C) { // ou se for compra e o título cancelado
                                            estoqueAtualizado = estoqueAtual.subtract(quantidade); // baixa a quantidade
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao consultar estoque do produto", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }

                            // When the product row is missing, estoqueAtualizado stays 0 and the
                            // update matches no row.
                            try (PreparedStatement pstProduto = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
                                pstProduto.setBigDecimal(1, estoqueAtualizado);
                                pstProduto.setLong(2, empresaAtual.getId());
                                pstProduto.setLong(3, idProduto);
                                pstProduto.execute();
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao atualizar estoque do produto", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao consultar movimentação de estoque", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            if (geraCaixa) {
                /* atualizando os títulos */
                try (PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?")) {
                    pst.setString(1, financeiroSituacaoNova.name());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    // Titles of outgoing (S) documents are kind R and all others P, the same
                    // choice save uses when it deletes titles.
                    pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                /* atualizando o caixa */
                try (PreparedStatement pst = conn.prepareStatement("UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    // Cash entries are soft-deleted by setting deletedAt to now on a cancellation,
                    // and restored by clearing it on a reopen. Entries of every register for the
                    // document are affected.
                    pst.setObject(1, financeiroSituacaoNova == FinanceiroUtil.Situacao.C ? LocalDateTime.now() : null);
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                // Residual XML files are removed only after a fiscal cancellation commits, not
                // after a PDV or OS change.
                if (docSituacaoNova == DocUtil.Situacao.NFE_CANCELADA || docSituacaoNova == DocUtil.Situacao.NFCE_CANCELADA) {
                    excluirArquivosResiduais(entity);
                }
            }
            return false;
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar situação do documento " + entity.getTipoDoc().name(), ex).get();
        }
        return false;
    }

    // Cancels a fiscal document: updates the document, its movements, stock, financial entries
    // and cash entries inside one transaction. Returns true when the cancellation failed.
    public boolean cancelar(Doc entity){

        boolean falha = false;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        String sql = "";
        try (Connection conn = Database.get()){

            conn.setAutoCommit(false);
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            DocUtil.Situacao docSituacaoCancelado = null;
            // Only NFe and NFCe are allowed. Any other type shows a message and returns true
            // before anything is written.
            switch (entity.getTipoDoc()){
                case NFE -> {
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoCancelado = DocUtil.Situacao.NFE_CANCELADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoCancelado = DocUtil.Situacao.NFCE_CANCELADA;
                }
                default -> {
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
                }
            }
            // The cancellation event is saved first in the same transaction, so a later failure
            // rolls it back too. An existing event key only gets xEvento and xMotivo overwritten.
            if(entity.getDocEvento() != null){
                try {
                    sql = "INSERT INTO docs_eventos (idEvento, chNFe, cOrgao, tpAmb, cnpjDest, dhEvento, tpEvento, nSeqEvento, protocolo, xEvento, xMotivo, procEvento) VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE xEvento = VALUES(xEvento),\n" +
                            "xMotivo = VALUES(xMotivo);";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setString(1, entity.getDocEvento().getIdEvento());
                        pst.setString(2, entity.getDocEvento().getChNFe());
                        pst.setString(3, entity.getDocEvento().getcOrgao());
                        pst.setInt(4, entity.getDocEvento().getTpAmb());
                        pst.setString(5, entity.getDocEvento().getCnpjDest());
                        pst.setObject(6, entity.getDocEvento().getDhEvento());
                        pst.setString(7, entity.getDocEvento().getTpEvento());
                        pst.setInt(8, entity.getDocEvento().getnSeqEvento());
                        pst.setString(9, entity.getDocEvento().getProtocolo());
                        pst.setString(10, entity.getDocEvento().getxEvento());
                        pst.setString(11, entity.getDocEvento().getxMotivo());
                        pst.setString(12, entity.getDocEvento().getProcEvento());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao salvar evento", e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            try {
                sql = "UPDATE docs SET situacao = ?, protCan = ?, dataCan = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (PreparedStatement pst = conn.prepareStatement(sql)){
                    pst.setInt(1, docSituacaoCancelado.getSituacao());
                    // Without an event, the cancellation protocol is empty and the cancellation
                    // date is the current time.
                    pst.setString(2, entity.getDocEvento() != null ? entity.getDocEvento().getProtocolo() : "");
                    pst.setObject(3, entity.getDocEvento() != null ? entity.getDocEvento().getDhEvento() : LocalDateTime.now());
                    pst.setLong(4, empresaAtual.getId());
                    pst.setInt(5, entity.getTipoDoc().getCodigo());
                    pst.setInt(6, entity.getNumero());
                    pst.setString(7, entity.getSerie());
                    pst.execute();
                }
            }catch (Exception e){
                DialogException.open("Problemas ao atualizar documento "+entity.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            try {
                sql = "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (PreparedStatement pst = conn.prepareStatement(sql)){
                    pst.setInt(1, docSituacaoCancelado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            }catch (Exception e){
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), e).get();
                conn.rollback(); conn.setAutoCommit(true);
                return true;
            }
            if(isBaixaEstoque){
                try {
                    sql = "SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, entity.getTipoDoc().getCodigo());
                        pst.setInt(3, entity.getNumero());
                        pst.setString(4, entity.getSerie());
                        try (ResultSet rs = pst.executeQuery()){
                            while (rs.next()){
                                Long idProduto = rs.getLong("idProduto");
                                BigDecimal quantidade = rs.getBigDecimal("quantidade");
                                BigDecimal estoqueAtual = BigDecimal.ZERO;
                                BigDecimal estoqueAtualizado = BigDecimal.ZERO;
                                try {
                                    sql = "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?";
                                    try (PreparedStatement pst1 = conn.prepareStatement(sql)){
                                        pst1.setLong(1, empresaAtual.getId());
                                        pst1.setLong(2, idProduto);
                                        try (ResultSet rs1 = pst1.executeQuery()){
                                            if(rs1.next()){
                                                estoqueAtual = rs1.getBigDecimal("estoqueAtual");
                                                // Reverses the document's effect: S gets the
                                                // quantity back and E has it removed. Example: stock
                                                // 10 after cancelling a sale of 2 becomes 12.
                                                if(entity.getTipo() == DocUtil.Tipo.S){
                                                    estoqueAtualizado = estoqueAtual.add(quantidade);
                                                }else if(entity.getTipo() == DocUtil.Tipo.E){
                                                    estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    DialogException.open("Problemas ao consultar estoque do produto", e).get();
                                    conn.rollback(); conn.setAutoCommit(true);
                                    return true;
                                }
                                try {
                                    sql = "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?";
                                    try (PreparedStatement pst1 = conn.prepareStatement(sql)){
                                        pst1.setBigDecimal(1, estoqueAtualizado);
                                        pst1.setLong(2, empresaAtual.getId());
                                        pst1.setLong(3, idProduto);
                                        pst1.execute();
                                    }
                                }catch (Exception e){
                                    DialogException.open("Problemas ao atualizar estoque do produto", e).get();
                                    conn.rollback(); conn.setAutoCommit(true);
                                    return true;
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao consultar movimentação de estoque", e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            if(isGeraCaixa){
                try {
                    sql = "UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        // Titles of the matching kind become C, whatever their previous situation.
                        pst.setString(1, FinanceiroUtil.Situacao.C.name());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
                try {
                    // Cash entries of every register for this document get a deletedAt timestamp.
                    // The rows stay in the table.
                    sql = "UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setObject(1, LocalDateTime.now());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            if(!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                // Residual XML is cleaned only after the commit.
                excluirArquivosResiduais(entity);
            }

        }catch (Exception e){
            // Any exception not handled above, including one from getting the connection, makes
            // the method return true.
            falha = true;
            DialogException.open("Problemas ao cancelar documento", e).get();
        }

        return falha;
    }

    /**
     * Marks the given document and its items as NFE_ESTORNADA, whatever type is passed. Stock,
     * titles and cash are not touched. Returns true on failure and false after a commit.
     */
    public boolean estornar(DocUtil.TipoDoc tipoDocEstorno, int numeroEstorno, String codigoSerieEstorno) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            DocUtil.Situacao docSituacaoEstorno = DocUtil.Situacao.NFE_ESTORNADA;

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoEstorno.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, tipoDocEstorno.getCodigo());
                pst.setInt(4, numeroEstorno);
                pst.setString(5, codigoSerieEstorno);
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar documento " + tipoDocEstorno.name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoEstorno.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, tipoDocEstorno.getCodigo());
                pst.setInt(4, numeroEstorno);
                pst.setString(5, codigoSerieEstorno);
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar movimentação " + tipoDocEstorno.name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            DialogException.open("Problemas ao realizar estorno", e).get();
            return true;
        }

        return false;
    }

    /**
     * Records an approval for NFe or NFCe. The header gets the approved situation, protocol,
     * emission date and time and access key. The items get the same situation and their movement
     * date and time are set to the emission. Returns true on failure.
     */
    public boolean consultaAprovacao(Doc doc) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            DocUtil.Situacao docSituacaoAprovado = null;

            conn.setAutoCommit(false);

            switch (doc.getTipoDoc()) {
                case NFCE:
                    docSituacaoAprovado = DocUtil.Situacao.NFCE_APROVADA;
                    break;
                case NFE:
                    docSituacaoAprovado = DocUtil.Situacao.NFE_APROVADA;
                    break;
                default:
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
            }

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE docs SET situacao = ?, protocolo = ?, dataEmissao = ?, horaEmissao = ?, chave = ? " +
                            "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoAprovado.getSituacao());
                pst.setString(2, doc.getProtocolo());
                pst.setObject(3, doc.getDataEmissao());
                pst.setObject(4, doc.getHoraEmissao());
                pst.setString(5, doc.getChave());
                pst.setLong(6, empresaAtual.getId());
                pst.setInt(7, doc.getTipoDoc().getCodigo());
                pst.setInt(8, doc.getNumero());
                pst.setString(9, doc.getSerie());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar documento " + doc.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ?, dataMov = ?, horaMov = ? " +
                            "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoAprovado.getSituacao());
                // Item movement dates follow the approved emission, which is what getAllMovDocs
                // orders the stock history by.
                pst.setObject(2, doc.getDataEmissao());
                pst.setObject(3, doc.getHoraEmissao());
                pst.setLong(4, empresaAtual.getId());
                pst.setInt(5, doc.getTipoDoc().getCodigo());
                pst.setInt(6, doc.getNumero());
                pst.setString(7, doc.getSerie());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar movimentação " + doc.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);

                // Residual XML files are removed after the approval commits.
                excluirArquivosResiduais(doc);
            }
        } catch (Exception e) {
            DialogException.open("Problemas ao finalizar alterações do condicional", e).get();
            return true;
        }

        return false;
    }

    /**
     * Marks an NFe or NFCe with the INUTILIZADA situation for its type. Following the type's
     * parameters it reverses the stock of flagged items, cancels the titles and soft-deletes the
     * cash entries, all in one transaction. Returns true on failure.
     */
    public boolean inutilizar(final Doc entity) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (final Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            // AJUSTE is only a starting value. Both allowed types replace it, and every other type
            // returns before writing.
            DocUtil.Situacao docSituacaoInutilizado = DocUtil.Situacao.AJUSTE;
            switch (entity.getTipoDoc()) {
                case NFE -> {
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFE_INUTILIZADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFCE_INUTILIZADA;
                }
                default -> {
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
                }
            }
            String sql;

            try {
                sql = "UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setInt(1, docSituacaoInutilizado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            } catch (final Exception ex) {
                DialogException.open("Problemas ao atualizar documento " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                sql = "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setInt(1, docSituacaoInutilizado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            } catch (final Exception ex) {
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (isBaixaEstoque) {
                try {
                    sql = "SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'";
                    try(final PreparedStatement pst = conn.prepareStatement(sql)) {
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, entity.getTipoDoc().getCodigo());
                        pst.setInt(3, entity.getNumero());
                        pst.setString(4, entity.getSerie());
                        try(final ResultSet rs = pst.executeQuery()) {
                            while (rs.next()) {
                                final Long idProduto = rs.getLong("idProduto");
                                final BigDecimal quantidade = rs.getBigDecimal("quantidade");
                                final BigDecimal estoqueAtual;
                                BigDecimal estoqueAtualizado = BigDecimal.ZERO;
                                try {
                                    sql = "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?";
                                    try(final PreparedStatement pstSelect = conn.prepareStatement(sql)) {
                                        pstSelect.setLong(1, empresaAtual.getId());
                                        pstSelect.setLong(2, idProduto);
                                        try(final ResultSet rsSelect = pstSelect.executeQuery()) {
                                            if (rsSelect.next()) {
                                                // Reverses the stock movement made by the document
                                                estoqueAtual = rsSelect.getBigDecimal("estoqueAtual");
                                                // Same reversal as cancelar: S adds the quantity
                                                // back and E removes it.
                                                if (entity.getTipo() == DocUtil.Tipo.S) {
                                                    estoqueAtualizado = estoqueAtual.add(quantidade);
                                                } else if (entity.getTipo() == DocUtil.Tipo.E) {
                                                    estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                                }
                                            }
                                        }
                                    }
                                } catch (final Exception ex) {
                                    DialogException.open("Problemas ao consultar estoque do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                                try {
                                    sql = "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?";
                                    try(final PreparedStatement pstUpdate = conn.prepareStatement(sql)) {
                                        pstUpdate.setBigDecimal(1, estoqueAtualizado);
                                        pstUpdate.setLong(2, empresaAtual.getId());
                                        pstUpdate.setLong(3, idProduto);
                                        pstUpdate.execute();
                                    }
                                } catch (final Exception ex) {
                                    DialogException.open("Problemas ao atualizar estoque do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                    DialogException.open("Problemas ao consultar movimentação de estoque", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            if (isGeraCaixa) {
                try {
                    sql = "UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND"
                            + " tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?";
                    try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                        // Titles become C, as in cancelar.
                        pst.setString(1, FinanceiroUtil.Situacao.C.name());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                        pst.execute();
                    }
                } catch (final Exception ex) {
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                try {
                    sql = "UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                    try(final PreparedStatement pst = conn.prepareStatement(sql)) {
                        pst.setObject(1, LocalDateTime.now());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (final Exception ex) {
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // The commit is followed by removal of the document's residual XML files.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                excluirArquivosResiduais(entity);
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Runs the same steps as inutilizar with the DENEGADA situations: header and items are marked,
     * stock of flagged items is reversed when the type moves stock, and titles go to C and cash
     * entries are soft-deleted when it generates cash. Returns true on failure.
     */
    public boolean denegar(Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        // alterar situacao do documento fiscal
        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            // iniciar transação

            // definir baixa de estoque?
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            DocUtil.Situacao docSituacaoInutilizado = null;
            switch (entity.getTipoDoc()){
                case NFE -> {
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFE_DENEGADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFCE_DENEGADA;
                }
                default -> {
                    JOptionPane.showMessageDialog(null,"Documento não permitido neste metodo!");
                    return true;
                }
            }

            // atualizar situação do documento fiscal
            try(PreparedStatement stmt = conn.prepareStatement(
                    "UPDATE docs SET situacao = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                stmt.setInt(1, docSituacaoInutilizado.getSituacao());
                stmt.setLong(2, empresaAtual.getId());
                stmt.setInt(3, entity.getTipoDoc().getCodigo());
                stmt.setInt(4, entity.getNumero());
                stmt.setString(5, entity.getSerie());
                stmt.execute();
            }catch (Exception ex){
                DialogException.open("Problemas ao atualizar documento "+entity.getTipoDoc().name(),ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // atualizar situação dos itens lançados
            try(PreparedStatement stmt = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                stmt.setInt(1, docSituacaoInutilizado.getSituacao());
                stmt.setLong(2, empresaAtual.getId());
                stmt.setInt(3, entity.getTipoDoc().getCodigo());
                stmt.setInt(4, entity.getNumero());
                stmt.setString(5, entity.getSerie());
                stmt.execute();
            }catch (Exception ex){
                DialogException.open("Problemas ao atualizar movimentação "+entity.getTipoDoc().name(),ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // atualizar saldo de itens em estoque
            if(isBaixaEstoque){
                try(PreparedStatement stmt = conn.prepareStatement(
                        "SELECT * FROM movdocs "
                        + "WHERE idEmpresa = ? "
                        + "AND tipoDoc = ? "
                        + "AND numero = ? "
                        + "and serie = ? "
                        + "AND movEstoque = 'S'")){
                    stmt.setLong(1, empresaAtual.getId());
                    stmt.setInt(2, entity.getTipoDoc().getCodigo());
                    stmt.setInt(3, entity.getNumero());
                    stmt.setString(4, entity.getSerie());
                    try(ResultSet rows = stmt.executeQuery()){
                        while (rows.next()){
                            Long idProduto = rows.getLong("idProduto");
                            BigDecimal quantidade = rows.getBigDecimal("quantidade");

                            BigDecimal estoqueAtual = BigDecimal.ZERO;
                            BigDecimal estoqueAtualizado = BigDecimal.ZERO;

                            try(PreparedStatement stmt1 = conn.prepareStatement(
                                    "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")){
                                stmt1.setLong(1, empresaAtual.getId());
                                stmt1.setLong(2, idProduto);

                                try(ResultSet rows1 = stmt1.executeQuery()){
                                    if (rows1.next()) {
                                        estoqueAtual = rows1.getBigDecimal("estoqueAtual");
                                        // Example: a denied sale of 5 on stock 3 brings stock to
                                        // 8.
                                        if (entity.getTipo() == DocUtil.Tipo.S){ // saída
                                            estoqueAtualizado = estoqueAtual.add(quantidade);
                                        }else if (entity.getTipo() == DocUtil.Tipo.E){ // entrada
                                            estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                DialogException.open("Problemas ao consultar estoque do produto",ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }

                            try(PreparedStatement stmt1 = conn.prepareStatement(
                                    "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")){
                                stmt1.setBigDecimal(1, estoqueAtualizado); // 1 - saldo a atualizar
                                stmt1.setLong(2, empresaAtual.getId());
                                stmt1.setLong(3, idProduto);
                                stmt1.execute();
                            }catch (Exception ex){
                                DialogException.open("Problemas ao atualizar estoque do produto",ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    }
                }catch (Exception ex){
                    DialogException.open("Problemas ao consultar movimentação de estoque",ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // atualizar movimentos do financeiro
            if(isGeraCaixa){
                try(PreparedStatement stmt = conn.prepareStatement(
                        "UPDATE financeiro SET situacao = ? "
                                + "WHERE idEmpresa = ? "
                                + "AND tipoDoc = ? "
                                + "AND numero = ? "
                                + "AND serie = ? "
                                + "AND tipo = ?")){
                    stmt.setString(1, FinanceiroUtil.Situacao.C.name());
                    stmt.setLong(2, empresaAtual.getId());
                    stmt.setInt(3, entity.getTipoDoc().getCodigo());
                    stmt.setInt(4, entity.getNumero());
                    stmt.setString(5, entity.getSerie());
                    stmt.setString(6, (entity.getTipo() == DocUtil.Tipo.S)
                            ? FinanceiroUtil.Tipo.R.name()
                            : FinanceiroUtil.Tipo.P.name());
                    stmt.execute();
                } catch (Exception ex){
                    DialogException.open("Problemas ao atualizar financeiro "+entity.getTipoDoc().name(),ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                // atualizar movimentos de caixa do sistema
                try(PreparedStatement stmt = conn.prepareStatement(
                        "UPDATE caixa SET deletedAt = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                    // Cash entries of every register for the document get deletedAt.
                    stmt.setObject(1, LocalDateTime.now());
                    stmt.setLong(2, empresaAtual.getId());
                    stmt.setInt(3, entity.getTipoDoc().getCodigo());
                    stmt.setInt(4, entity.getNumero());
                    stmt.setString(5, entity.getSerie());
                    stmt.execute();
                }catch (Exception ex){
                    DialogException.open("Problemas ao atualizar lançamentos de caixa "+entity.getTipoDoc().name(),ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            if(!conn.getAutoCommit()){
                conn.commit();
                conn.setAutoCommit(true);
                // Excluir arquivos residuais
                excluirArquivosResiduais(entity);
                // Both exits after the switch return false, so only the failure branches and the
                // outer catch return true.
                return false;
            }

            return false;

        }catch (Exception ex){
            DialogException.open("Problemas ao finalizar alterações do condicional",ex).get();
            return true;
        }
    }

    /**
     * Removes a document with its items, references and payments. When cash is on it also removes
     * its titles and its entries in the current register. Stock of flagged items is reversed
     * first. For NFe and NFCe the company counter steps back when the deleted number is the
     * latest. Returns true on failure.
     */
    public boolean delete(Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean isBaixaEstoque = false;
        boolean isGeraCaixa = false;

        // Types other than the five listed keep both flags off.
        switch (entity.getTipoDoc()) {
            case NFE -> {
                isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFeGeraCaixa();
            }
            case NFCE -> {
                isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
            }
            case NFF -> {
                isBaixaEstoque = entity.getParams().isNFCompraBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFCompraGeraCaixa();
            }
            case PDV -> {
                isBaixaEstoque = entity.getParams().isPDVBaixaEstoque();
                isGeraCaixa = entity.getParams().isPDVGeraCaixa();
            }
            case OS -> {
                isBaixaEstoque = entity.getParams().isOSBaixaEstoque();
                isGeraCaixa = entity.getParams().isOSGeraCaixa();
            }
        }

        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            // The header goes first. Its item rows are still there for the stock reversal, since
            // they are deleted only afterwards.
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM docs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover documento (docs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (isBaixaEstoque) {
                // Reverts the stock movement of each item before removing the movements
                try (PreparedStatement pst = conn.prepareStatement("SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.setString(5, "S");
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            Long idProduto = rs.getLong("idProduto");
                            BigDecimal qtd = rs.getBigDecimal("quantidade");

                            BigDecimal estoque = BigDecimal.ZERO;
                            BigDecimal resultQtd = BigDecimal.ZERO;

                            try (PreparedStatement pst1 = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
                                pst1.setLong(1, empresaAtual.getId());
                                pst1.setLong(2, idProduto);
                                try (ResultSet rs1 = pst1.executeQuery()) {
                                    if (rs1.next()) {
                                        estoque = rs1.getBigDecimal("estoqueAtual");
                                        // Example: a purchase (E) line of 5 on stock 20 gives 15,
                                        // and a sale line of 5 gives 25.
                                        resultQtd = entity.getTipo() == DocUtil.Tipo.S ? estoque.add(qtd) : estoque.subtract(qtd);
                                    }
                                }
                            }
                            try (PreparedStatement pst1 = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
                                pst1.setBigDecimal(1, resultQtd);
                                pst1.setLong(2, empresaAtual.getId());
                                pst1.setLong(3, idProduto);
                                pst1.execute();
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                }

                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            } else {
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            try (PreparedStatement pst = conn.prepareStatement("delete from docs_referenciados where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover documentos referenciados (docs_referenciados)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover pagamentos", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (isGeraCaixa) {
                CaixaHistorico ch = caixaController.getCaixaHistorico();
                // Only cash entries of the current register are deleted. Entries of other
                // registers remain.
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.setLong(5, ch.getId());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                // Titles are chosen by kind: R for outgoing (S) documents, P otherwise.
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.setString(5, entity.getTipo() == DocUtil.Tipo.S ? "R" : "P");
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover financeiro", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            // If the deleted document holds the company's last number, that number is rolled back
            if (entity.getTipoDoc() == DocUtil.TipoDoc.NFE || entity.getTipoDoc() == DocUtil.TipoDoc.NFCE) {
                int proxId = 0;
                StringBuilder select = new StringBuilder();

                switch (entity.getTipoDoc()) {
                    case NFE -> select.append("SELECT COALESCE(NFeNumero, 0) AS ID FROM empresas WHERE id = ? ");
                    case NFCE -> select.append("SELECT COALESCE(NFCeNumero, 0) AS ID FROM empresas WHERE id = ? ");
                }
                try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter numero de documento do cadastro da empresa", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                // Example: with NFCeNumero 120, deleting number 120 sets it to 119, while deleting
                // 118 leaves 120.
                if (entity.getNumero() == proxId) {
                    StringBuilder update = new StringBuilder();

                    switch (entity.getTipoDoc()) {
                        case NFE ->
                            update.append("UPDATE empresas SET NFeNumero = ? WHERE id = ? ");
                        case NFCE ->
                            update.append("UPDATE empresas SET NFCeNumero = ? WHERE id = ?");
                    }
                    try (PreparedStatement pst = conn.prepareStatement(update.toString())) {
                        pst.setInt(1, proxId - 1);
                        pst.setLong(2, empresaAtual.getId());
                        pst.execute();
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao atualizar numeração no cadastro da empresa", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);

                // Residual XML files are removed after the commit for every type. Non-fiscal types
                // return at once inside that method.
                excluirArquivosResiduais(entity);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir documento " + entity.getTipoDoc().name(), ex).get();
            return true;
        }
        return false;
    }

    /**
     * Deletes the side XML files of an NFe or NFCe from the company's XML folder. Each file is the
     * document number plus a fixed suffix, such as 57-env-lot.xml for number 57. Other types and a
     * missing folder do nothing, and a failed delete is not reported.
     */
    public void excluirArquivosResiduais(Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        File diretorioXmls = null;
        switch (entity.getTipoDoc()) {
        case NFE:
            diretorioXmls = new File(empresaAtual.getNfeCaminhoXml());
            break;
        case NFCE:
            diretorioXmls = new File(empresaAtual.getNfceCaminhoXml());
            break;
        default:
            return;
        }
        if (diretorioXmls.exists() && diretorioXmls.isDirectory()) {
            List<String> extensoes = new ArrayList<>();
            extensoes.add("-env-lot.xml");
            extensoes.add("-pro-lot.xml");
            extensoes.add("-ped-eve.xml");
            extensoes.add("-eve.xml");
            extensoes.add("-retConsSit.xml");
            extensoes.add("-lanc.xml");
            for (String ext : extensoes) {
                // The path is the folder, the platform separator, the number and the suffix. The
                // series is not part of the name.
                File arquivo = new File(diretorioXmls.getPath()+File.separator+entity.getNumero()+ext);
                if (arquivo.exists()) {
                    arquivo.delete();
                }
            }
        }
    }

    // obtem o proximo numero de um documento do tipo informado
    public int getProxNumero(final DocUtil.TipoDoc tipoDoc) {
        // Returns 0 when the lookup fails, for every type.
        int proxId = 0;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        switch (tipoDoc) {
        case NFE:
            try (Connection conn = Database.get()) {
                // NFe reads the stored counter plus one without writing it. The counter moves only
                // when save stores the number, so two reads before a save give the same number.
                try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(NFeNumero, 0)+1 AS ID FROM empresas WHERE id = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        case NFCE:
            // incrementa o numero na empresa e le o valor ja incrementado
            try (Connection conn = Database.get()) {
                // A separate transaction on its own connection, committed before returning, so the
                // increment is kept whatever the caller does next.
                conn.setAutoCommit(false);
                try (PreparedStatement pst = conn.prepareStatement("UPDATE empresas SET NFCeNumero = COALESCE(NFCeNumero, 0)+1 WHERE id = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.executeUpdate();
                } catch (SQLException ex) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
                }
                // The increment failed above and autocommit is back on, so no number was claimed.
                if (conn.getAutoCommit()) {
                    return 0;
                }
                // FOR UPDATE reads the row this transaction has just changed and keeps it locked
                // until the commit below.
                try (PreparedStatement pst = conn.prepareStatement("SELECT NFCeNumero AS ID FROM empresas WHERE id = ? FOR UPDATE")) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                } catch (Exception ex) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DialogException.open("Problemas ao obter próximo Id lote do documento "+tipoDoc.toString(), ex).get();
                }
                if (!conn.getAutoCommit()) {
                    conn.commit();
                    conn.setAutoCommit(true);
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        default:
            StringBuilder query = new StringBuilder();
            // Other types take the highest stored number plus one across every series of that
            // type. With no rows this gives 1.
            query.append("SELECT COALESCE(MAX(numero),0)+1  as ID FROM docs WHERE idEmpresa = ? AND tipoDoc = ?");
            try (Connection conn = Database.get()) {
                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, tipoDoc.getCodigo());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        }
        return proxId;
    }

    // obtem o proximo lote de um documento fiscal do tipo informado
    public int getProxLote(final DocUtil.TipoDoc tipoDoc) {
        // Reads the stored lot plus one for NFe or NFCe without writing it. save writes the lot
        // back with the number. Other types show a message and return 0, and errors also return 0.
        int proxId = 0;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder query = new StringBuilder();

        switch (tipoDoc) {
        case NFE:
            query.append("SELECT COALESCE(NFeLote, 0)+1 AS ID FROM empresas WHERE id = ? ");
            break;
        case NFCE:
            query.append("SELECT COALESCE(NFCeLote, 0)+1 AS ID FROM empresas WHERE id = ? ");
            break;
        default:
            JOptionPane.showMessageDialog(null, "Documento não permitido!");
            return 0;
        }
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                switch (tipoDoc) {
                case NFE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                case NFCE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                default:
                    break;
                }
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getInt("ID");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo Id lote do documento "+tipoDoc.toString(), ex).get();
        }
        return proxId;
    }

    // obtem a serie do documento especificado
    public String getSerie(final DocUtil.TipoDoc tipoDoc) {
        // Returns the company's configured series for NFe or NFCe. It returns 1 when the company
        // row is missing and the stored value, possibly null, when the row exists. Other types
        // show a message and return 0.
        String serie = "1";
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder query = new StringBuilder();

        switch (tipoDoc) {
        case NFE:
            query.append("SELECT NFeSerie AS SERIE FROM empresas WHERE id = ? ");
            break;
        case NFCE:
            query.append("SELECT NFCeSerie AS SERIE FROM empresas WHERE id = ? ");
            break;
        default:
            JOptionPane.showMessageDialog(null, "Documento não permitido!");
            return "0";
        }
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                switch (tipoDoc) {
                case NFE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                case NFCE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                default:
                    break;
                }
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        serie = rs.getString("SERIE");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter serie do documento "+tipoDoc.toString(), ex).get();
        }
        return serie;
    }

    // obtem o proximo numero id para a tabela CAIXA
    public Long getProxIdCaixa(Connection conn) {
        // Gives the next cash entry id as MAX(id)+1 for the company, on the caller's connection,
        // with FOR UPDATE so the rows read stay locked for the rest of that transaction. Returns 1
        // for a company with no entries and null when the query fails.
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixa WHERE idEmpresa = ? FOR UPDATE")) {
            pst.setLong(1, empresaAtual.getId());
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();
            return null;
        }
        return proxId;
    }

    // realiza o ajuste de estoque dos produtos contidos nas movimentacoes informadas
    public void ajusteEstoque(List<MovDoc> movdocs) {
        // Records a stock adjustment: one AE header, then for each item the product's stock,
        // minimum, cost, margin and sale price are overwritten and an AE item row is written. It
        // runs in auto-commit, so every statement is stored as it runs and rows written before an
        // error stay.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        // AE is not NFe or NFCe, so its number is the highest AE number plus one.
        int proxNumero = getProxNumero(DocUtil.TipoDoc.AE);
        FrmStatusProgress progress = FrmStatusProgress.get();

        if (!progress.isVisible()) {
            progress.setVisible(true);
        }
        try (Connection conn = Database.get()) {
            try (PreparedStatement pstm = conn.prepareStatement("insert into docs (idEmpresa, tipoDoc, numero, idCliForn, nomeCliForn, serie, situacao, dataEmissao, horaEmissao, usuario) values (?,?,?,?,?,?,?,now(),now(),?)")) {
                pstm.setLong(1, empresaAtual.getId());
                pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
                pstm.setInt(3, proxNumero);
                // AE documents carry person id 0 with the company name as the party, the text AE
                // as the series and situation 1.
                pstm.setInt(4, 0);
                pstm.setString(5, empresaAtual.getNome());
                pstm.setString(6, DocUtil.TipoDoc.AE.name());
                pstm.setInt(7, 1);
                pstm.setLong(8, usuarioAtual.getId());
                pstm.execute();
            }

            for (MovDoc mov : movdocs) {
                Produto produto = mov.getProduto();
                // The progress window shows the product id being adjusted.
                progress.setMensagem("Ajustando produto ("+produto.getId()+"), aguarde...");
                StringBuilder query = new StringBuilder();
                query.append("UPDATE produtos SET ").append("\n");
                query.append("dtAtualizacao = now(), ");
                query.append("estoqueAtual = ?, ");
                query.append("estoqueMin = ?, ");
                query.append("vlrCusto = ?, ");
                query.append("vlrMargem = ?, ");
                query.append("vlrVenda = ?, ");
                query.append("usuario = ? ");
                query.append(" WHERE idEmpresa = ? AND id = ?");

                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    // The product takes its estoqueNovo as the new stock. The item row below
                    // records the movement's own before and after stock.
                    pst.setBigDecimal(1, produto.getEstoqueNovo());
                    pst.setBigDecimal(2, produto.getEstoqueMin());
                    pst.setBigDecimal(3, produto.getVlrCusto());
                    pst.setBigDecimal(4, produto.getVlrMargem());
                    pst.setBigDecimal(5, produto.getVlrVenda());
                    pst.setLong(6, usuarioAtual.getId());
                    pst.setLong(7, empresaAtual.getId());
                    pst.setLong(8, produto.getId());
                    pst.execute();
                }
                try (PreparedStatement pstm = conn.prepareStatement("INSERT INTO movdocs (idEmpresa, tipoDoc, numero, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, dataMov, horaMov, serie, idCliForn, nomeCliForn, unMed, estAnterior, estAtual, situacao, movEstoque, sequencia, usuario) VALUES (?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,?)")) {
                    pstm.setLong(1, empresaAtual.getId());
                    pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
                    pstm.setInt(3, proxNumero);
                    pstm.setLong(4, mov.getIdProduto());
                    pstm.setString(5, mov.getNomeProduto());
                    pstm.setString(6, mov.getTipo().name());
                    pstm.setBigDecimal(7, mov.getQuantidade());
                    pstm.setBigDecimal(8, mov.getVlrUnitario());
                    pstm.setString(9, DocUtil.TipoDoc.AE.name());
                    pstm.setInt(10, 0);
                    pstm.setString(11, empresaAtual.getNome());
                    pstm.setString(12, mov.getUnMed());
                    pstm.setBigDecimal(13, mov.getEstAnterior());
                    pstm.setBigDecimal(14, mov.getEstAtual());
                    pstm.setInt(15, 1);
                    // AE rows are always flagged as moving stock with situation 1, so they take
                    // part in the stock history and any reversal that reads flagged items.
                    pstm.setString(16, "S");
                    pstm.setInt(17, mov.getSequencia());
                    pstm.setLong(18, usuarioAtual.getId());
                    pstm.execute();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar ajuste de estoque", ex).get();
        }
    }

	public List<MovDoc> getAllMovDocs(Long idProduto) {
		// Builds a running stock history for a product from its stock-moving items, grouped per
		// document and ordered by date and time ascending. The balance starts at 0, not at the
		// product's current stock. Example: an entry of 10 and then a sale of 3 give 0 to 10 and
		// then 10 to 7.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		BigDecimal estAtual = BigDecimal.ZERO;
		BigDecimal estAnterior = BigDecimal.ZERO;

		List<MovDoc> movdocs = new ArrayList<>();

		// Situation 1 always counts. Situation 3 also counts, except for type codes 4 and 5. Items
		// without a movement date are left out, and quantities of the same document and price are
		// summed.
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
					movdoc.setTipo(DocUtil.Tipo.valueOf(rs.getString("tipo")));
					movdoc.setQuantidade(rs.getBigDecimal("qtd"));
					movdoc.setVlrUnitario(rs.getBigDecimal("vlrUnitario"));
					movdoc.setVlrTotal(movdoc.getQuantidade().multiply(movdoc.getVlrUnitario()));

					// A direction other than E or S leaves estAtual at the previous balance, so
					// the row shows no change.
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
                    // The balance after this row is the starting balance of the next one.
                    estAnterior = estAtual;
				}
			}

		} catch(Exception ex) {
			DialogException.open("Problemas ao bter movdocs do produto", ex).get();
		}
		return movdocs;
	}




	public List<Doc> getPessoaMovimentacao(Pessoa pessoa) {
		// Lists a person's documents newest first, leaving out type codes 0 and 3. The person id
		// sits in the where clause, so only documents whose person row exists with that type and
		// id appear. Only key, situation, dates, times, products total, total and payment
		// condition are filled.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		StringBuilder queryString = new StringBuilder();

		queryString.append("SELECT d.* FROM docs d ");
		queryString.append("LEFT JOIN pessoas p ON p.tipoPessoa = ? AND d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id ");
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
		// Lists every item of a person's documents, newest movement first and by sequence within
		// the same moment. Type codes 0 and 3 and items without a movement date or time are left
		// out. As in getPessoaMovimentacao, the person must exist in the register.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		StringBuilder queryString = new StringBuilder();

		queryString.append("SELECT m.tipoDoc, m.numero, m.serie, m.sequencia, ");
		queryString.append("m.dataMov, m.horaMov, m.idProduto, m.nomeProduto, ");
		queryString.append("m.unMed, m.quantidade, vlrUnitario, m.vlrDesc, m.vlrAcr, ");
		// The total per item is computed in SQL. Example: 2 × 5.00 plus an addition of 1.00 minus
		// a discount of 0.50 gives 10.50.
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
		// Builds one Markup row per item of a document, with cost, current and new sale price and
		// profit figures. The item's unit value is the starting cost, and the product's stored
		// margin and price come from the join.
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
						// Each addition to cost has its own application property, all defaulting
						// to true, and applies only to values above zero. They are added only when
						// the cost field parameter is 1.
						boolean isSomarICMSST = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.somarICMSST", true);
						BigDecimal vICMSST = rs.getBigDecimal("m.vICMSST");
						if(isSomarICMSST && ErpUtil.isMaiorQueZero(vICMSST)) {
							BigDecimal vICMSSTUnit = vICMSST;
							// When the quantity is a whole number above one, the item's tax value
							// goes through CalcUtil.getRegraDe3 with the quantity and one before
							// it is added. For a single or fractional quantity the whole item
							// value is added.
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
						// The new price comes from cost and margin, rounded to two places with
						// HALF_DOWN, and vlrBruto is the gain per unit. Without a positive margin
						// the old price is kept and vlrBruto stays zero.
						vlrVendaNovo = CalcUtil.getValorVenda(vlrCusto, vlrMargem).setScale(2, RoundingMode.HALF_DOWN);
						vlrBruto =  vlrVendaNovo.subtract(vlrCusto);
					}
					// The net percentage is computed between price and cost for every row,
					// including rows without a margin, where it uses the old price.
					BigDecimal vlrMargemLucroLiquido = CalcUtil.getPercentual(vlrVendaNovo.subtract(vlrCusto), vlrCusto);

					markup.setVlrVendaNovo(vlrVendaNovo);
					markup.setLucroLiquido(vlrBruto);
					markup.setPerLucroLiquido(vlrMargemLucroLiquido);
					// Net and gross profit receive the same value, and the gross percentage is the
					// product's stored margin, which updateMarkup later writes back as the margin.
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




	private boolean isGeraMovimento(Doc entity) {
		// Decides whether a document's stock, titles and cash take effect. A PDV in ORCAMENTO does
		// not. An OS in ORCAMENTO, OS_AGENDADA or OS_MANUTENCAO does not. Every other type and
		// situation does.
		boolean gera = true;

		if(entity.getTipoDoc() == DocUtil.TipoDoc.PDV || entity.getTipoDoc() == DocUtil.TipoDoc.OS) {
			gera = entity.getSituacao() != DocUtil.Situacao.ORCAMENTO;
		}

		// For OS this second test replaces the result of the first one, so it lists ORCAMENTO
		// again.
		if(entity.getTipoDoc() == DocUtil.TipoDoc.OS) {
			gera =  entity.getSituacao() != DocUtil.Situacao.OS_AGENDADA &&
					   entity.getSituacao() != DocUtil.Situacao.OS_MANUTENCAO &&
					   entity.getSituacao() != DocUtil.Situacao.ORCAMENTO;
		}

		return gera;
	}

    public List<OrcamentoDTO> getOrcamento(Doc entity) {

        // Turns a document into a single OrcamentoDTO. It reloads the document fully through find,
        // copies vehicle, company, client, dates and totals, and splits the items into services
        // and products, each sorted by name.
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        //Consulta no banco de dados o orçamento para o ID informado
        final Doc doc = find(entity, DocUtil.TipoConsulta.COMPLETA);

        final OrcamentoDTO orcamentoDTO = new OrcamentoDTO();

        orcamentoDTO.setVeiculoKm(doc.getVeiculoKm());
        orcamentoDTO.setVeiculoCombustivel(doc.getVeiculoCombustivel());
        orcamentoDTO.setVeiculoCor(doc.getVeiculoCor());
        orcamentoDTO.setVeiculoAnoMod(doc.getVeiculoAnoMod());
        orcamentoDTO.setVeiculoAnoFab(doc.getVeiculoAnoFab());
        orcamentoDTO.setVeiculoAno(doc.getVeiculoAno());
        orcamentoDTO.setVeiculoModelo(doc.getVeiculoModelo());
        orcamentoDTO.setVeiculoMarca(doc.getVeiculoMarca());
        orcamentoDTO.setVeiculoPlaca(doc.getVeiculoPlaca());
        orcamentoDTO.setVeiculoCilindrada(doc.getVeiculoCilindrada());

        orcamentoDTO.setNumero(doc.getNumero());
        orcamentoDTO.setSerie(doc.getSerie());
        // The DTO carries the raw type code, situation code and direction name rather than the
        // enums.
        orcamentoDTO.setTipoDoc(doc.getTipoDoc().getCodigo());
        orcamentoDTO.setSituacao(doc.getSituacao().getSituacao());

        orcamentoDTO.setTipo(doc.getTipo().name());

        orcamentoDTO.setEmpresaNome(empresaAtual.getNome());
        orcamentoDTO.setEmpresaCpfCnpj(empresaAtual.getCpfCnpj());
        orcamentoDTO.setEmpresaIe(empresaAtual.getIe());

        // The city suffix is added only when the company has a city. The address then reads
        // endereco, numero, followed by - cidade/UF.
        final AtomicReference<String> empresaCidade = new AtomicReference<>("");
        Optional.ofNullable(empresaAtual.getCidade()).ifPresent(cidade -> {
            empresaCidade.set(" - " + cidade.getNome() + "/" + cidade.getUf());
        });

        final String endereco = String.format("%s, %s%s", empresaAtual.getEndereco(), empresaAtual.getNumero(), empresaCidade.get());

        orcamentoDTO.setEmpresaEndereco(endereco);
        orcamentoDTO.setEmpresaEmail(empresaAtual.getEmail());
        orcamentoDTO.setEmpresaTelefone(empresaAtual.getTelefone1());

        orcamentoDTO.setIdFuncionario(doc.getIdFuncionario());
        orcamentoDTO.setNomeFuncionario(doc.getNomeFuncionario());

        orcamentoDTO.setIdVendedor(doc.getIdVendedor());
        orcamentoDTO.setNomeVendedor(doc.getNomeVendedor());

        // Cliente
        orcamentoDTO.setClienteId(doc.getIdCliForn());
        orcamentoDTO.setClienteNome(doc.getNomeCliForn());

        // Without a client record, IE is ISENTO and the address, e-mail and phone are empty.
        // CPF/CNPJ is left unset.
        if(doc.getCliForn().isPresent()) {
            final Pessoa pessoa = doc.getCliForn().get();
            orcamentoDTO.setClienteCpfCnpj(pessoa.getCpfCnpj());
            orcamentoDTO.setClienteIe(pessoa.getIe());
            // The client's UF is empty when the person has no city object, while the city name
            // comes from getNomeCidade.
            orcamentoDTO.setClienteEndereco(pessoa.getEndereco() + ", " + pessoa.getNumero() + " - " + pessoa.getNomeCidade() + " / " + (pessoa.getCidade().isPresent() ? pessoa.getCidade().get().getUf() : ""));
            orcamentoDTO.setClienteEmail(pessoa.getEmail());
            orcamentoDTO.setClienteTelefone(pessoa.getTelefone1());
        }else{
            orcamentoDTO.setClienteIe("ISENTO");
            orcamentoDTO.setClienteEndereco("");
            orcamentoDTO.setClienteEmail("");
            orcamentoDTO.setClienteTelefone("");
        }

        orcamentoDTO.setDataEmissao(DataUtil.fromLocalDate(doc.getDataEmissao()));

        // The exit date is copied only when present. The emission date is converted without that
        // check.
        if (doc.getDataSaida() != null) {
            orcamentoDTO.setDataSaida(DataUtil.fromLocalDate(doc.getDataSaida()));
        }

        orcamentoDTO.setVlrDesc(doc.getVlrDescontos());
        orcamentoDTO.setVlrAcr(doc.getVlrAcrescimos());
        orcamentoDTO.setVlrFrete(doc.getVlrFrete());
        orcamentoDTO.setVlrProdutos(doc.getVlrProdutos());
        orcamentoDTO.setVlrServicos(doc.getVlrServicos());

        orcamentoDTO.setVlrTotal(doc.getVlrTotal());

        orcamentoDTO.setObservacao1(doc.getObservacao1());
        //Campos dos itens

        //Monta lista de serviço com todos os itens do orçamento
        final List<OrcamentoItemDTO> servicos = doc.getMovdocs().
                stream().
                sorted(Comparator.comparing(MovDoc::getNomeProduto)).
                filter(MovDoc::isServico).
                map(getOrcamentoItem()).
                collect(Collectors.toList());

        // Sorting by name happens before filtering, so both the service list and the product list
        // stay in alphabetical order.
        orcamentoDTO.setServicos(servicos);

        //Monta lista de produtos com todos os itens do orçamento
        final List<OrcamentoItemDTO> produtos = doc.getMovdocs().
                stream().
                sorted(Comparator.comparing(MovDoc::getNomeProduto)).
                filter(mov -> !mov.isServico()).
                map(getOrcamentoItem()).
                collect(Collectors.toList());

        orcamentoDTO.setProdutos(produtos);

        // The result is a one-element list holding this single DTO.
        return Collections.singletonList(orcamentoDTO);
    }

    /**
     * Maps one item to an OrcamentoItemDTO: image, name, unit, S/N service flag, quantity, unit
     * value and quantity × unit value. It reads the product's image, so items need their Produto
     * loaded, as find does outside summary mode.
     */
    private Function<MovDoc, OrcamentoItemDTO> getOrcamentoItem() {

        return mov -> {

            final OrcamentoItemDTO orcamentoItemDTO = new OrcamentoItemDTO();

            // ArrayUtils.toObject boxes the primitive image bytes into Byte objects.
            Byte[] byteObject =
                    ArrayUtils.toObject(mov.getProduto().getImagem().getImageUtil().getImageBytes());

            orcamentoItemDTO.setImagemProduto(byteObject);
            orcamentoItemDTO.setIdProduto(mov.getIdProduto());

            StringBuilder nomeProduto = new StringBuilder();
            nomeProduto.append(mov.getNomeProduto());

            // The NCM is appended to the name only when the item has a fiscal class. Example:
            // Filter becomes Filter - NCM: followed by the code.
            if (mov.getClassfiscal().isPresent())  {
                nomeProduto.append(" - NCM: ");
                nomeProduto.append(mov.getClassfiscal().get().getNcm());
            }

            orcamentoItemDTO.setNomeProduto(nomeProduto.toString());

            orcamentoItemDTO.setUnMed(mov.getUnMed());

            orcamentoItemDTO.setServico(mov.isServico() ? "S" : "N");

            orcamentoItemDTO.setQuantidade(mov.getQuantidade());
            orcamentoItemDTO.setVlrUnitario(mov.getVlrUnitario());
            // The line total ignores discount and addition, matching how the item loaders compute
            // it.
            orcamentoItemDTO.setVlrProdTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));

            return orcamentoItemDTO;
        };
    }

    /**
     * Builds an HTML note for an OS from the first matching equipment movement. It shows equipment
     * brand, model and serial joined by spaces, then the reported and the found defects, each
     * under a bold label and only when not blank. Returns an empty string when nothing matches or
     * on error.
     */
    public String getObservacaoOS(int numero) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        final StringBuilder observacao = new StringBuilder();

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT e.id, CONCAT(e.marca, ' ', e.modelo, ' ', e.serie) AS equipamento, me.defeitoInformado, me.defeitoConstatado " +
                     "FROM equipamentos e LEFT JOIN movequipamentos me ON e.idEmpresa = me.idEmpresa AND e.id = me.equipamento " +
                     "WHERE e.idEmpresa = ? AND me.tipoDoc = ? AND me.numero = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, DocUtil.TipoDoc.OS.getCodigo());
            pst.setInt(3, numero);

            try (ResultSet rs = pst.executeQuery()) {

                if (rs.next()) {

                    final String equipamento = rs.getString("equipamento");
                    final String defeitoi = rs.getString("me.defeitoInformado");
                    final String defeitoc = rs.getString("me.defeitoConstatado");

                    // A match whose parts are all blank still yields the opening and closing html
                    // tags.
                    observacao.append("<html>");

                    if (StringUtils.isNotBlank(equipamento)) {
                        observacao.append("<b>Equipamento: </b><br>").append(equipamento).append("<br><br>");
                    }

                    if (StringUtils.isNotBlank(defeitoi)) {
                        observacao.append("<b>Defeito informado: </b><br>").
                                append(defeitoi).
                                append("<br><br>");
                    }

                    if (StringUtils.isNotBlank(defeitoc)) {
                        observacao.append("<b>Defeito constatado: </b><br>").
                                append(defeitoc).
                                append("<br><br>");
                    }

                    observacao.append("</html>");
                }
            }

        } catch (Exception ex) {

            DialogException.open("Problemas ao obter observação OS", ex).get();
        }

        return observacao.toString();
    }

    /**
     * Returns the stored access key. COALESCE turns a null key into empty text, so a found
     * document always gives a present value, which may be empty. A missing document or an error
     * gives an empty Optional.
     */
    public Optional<String> getChaveDeAcesso(int numero, String serie, DocUtil.TipoDoc tipoDoc) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(chave, '') AS chave " +
                        "FROM docs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")
        ) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie);

            try (ResultSet rs = pst.executeQuery()) {

                if (rs != null && rs.next()) {
                    return Optional.ofNullable(rs.getString("chave"));
                }
            }

        } catch (Exception ex) {

            DialogException.open("Problemas ao obter chave de acesso do documento", ex).get();
        }

        return Optional.empty();
    }

    /**
     * Defaults to NFCe from the first day of the previous month up to today, both inclusive.
     */
    public List<Doc> getPendentes() {

        final LocalDate dtFinal = LocalDate.now();
        final LocalDate dtInicio = dtFinal.minusMonths(1).withDayOfMonth(1);

        return getPendentes(DocUtil.TipoDoc.NFCE, dtInicio, dtFinal);
    }

    /**
     * Lists documents waiting to be sent: NFCe in NFCE_AGUARDANDO or NFCE_CONTINGENCIA, and other
     * types in NFE_AGUARDANDO. Only the company's configured series counts. Each Doc holds only
     * number, series and emission date.
     */
    public List<Doc> getPendentes(DocUtil.TipoDoc tipoDoc, LocalDate dtInicio, LocalDate dtFinal) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        final List<Doc> docs = new ArrayList<>();

        // The situation codes are joined into an in list inside the SQL text.
        final String situacao = DocUtil.TipoDoc.NFCE.equals(tipoDoc) ?
                DocUtil.Situacao.NFCE_AGUARDANDO.getSituacao() + ", " + DocUtil.Situacao.NFCE_CONTINGENCIA.getSituacao() :
                String.valueOf(DocUtil.Situacao.NFE_AGUARDANDO.getSituacao());

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("select d.numero, d.serie, d.dataEmissao " +
                     "from docs d left join empresas e on d.idEmpresa = e.id where d.idEmpresa = ? and d.serie = " +
                     (DocUtil.TipoDoc.NFCE == tipoDoc ? "e.NFCeSerie " : "e.NFeSerie ") +
                     "and d.situacao in(" + situacao + ") and d.tipoDoc = ? " +
                     "and d.dataEmissao between ? and ? ")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            // Dates are bound as ISO text and compared with between, so both ends are included.
            pst.setString(3, dtInicio.toString());
            pst.setString(4, dtFinal.toString());

            try (ResultSet rs = pst.executeQuery()) {

                while (rs != null && rs.next()) {
                    final Doc doc = new Doc();
                    doc.setNumero(rs.getInt("d.numero"));
                    doc.setSerie(rs.getString("d.serie"));
                    doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));

                    docs.add(doc);
                }
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao obter documentos pendentes", ex).get();
        }

        return docs;
    }

    /**
     * Sets item discounts to 0 wherever the header discount is 0 and an item still has a positive
     * discount. There is no company filter, so it touches every company in the table, in
     * auto-commit.
     */
    public void ajustaDescontosZeradosMovdocs() {

        try (Connection conn = Database.get()){
            String updateQuery = "UPDATE movdocs SET vlrDesc = 0 WHERE EXISTS (" +
                    "   SELECT 1" +
                    "   FROM docs d" +
                    "   WHERE d.idEmpresa = movdocs.idEmpresa" +
                    "     AND d.tipoDoc = movdocs.tipoDoc" +
                    "     AND d.serie = movdocs.serie" +
                    "     AND d.numero = movdocs.numero" +
                    "     AND d.vlrdesconto = 0 " +
                    ") AND vlrDesc > 0";

            try (PreparedStatement pst = conn.prepareStatement(updateQuery)) {
                pst.execute();
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar correção na movdocs", ex).get();
        }
    }

    /**
     * For each document whose positive header discount differs from the sum of its item discounts,
     * adds the difference to the item with the highest id. Example: a header of 10.00 with items
     * of 3.00 and 5.00 adds 2.00 to the last item, so the items sum to 10.00. A negative
     * difference lowers it. Covers all companies.
     */
    public void ajustaDescontosMovdocs() {

        try (Connection conn = Database.get()){
            String query = "SELECT d.idEmpresa, d.tipoDoc, d.serie, d.numero, MAX(m.id) AS maxId, " +
                    "(d.vlrdesconto - SUM(m.vlrDesc)) AS diff " +
                    "FROM docs AS d " +
                    "JOIN movdocs AS m ON d.idEmpresa = m.idEmpresa AND d.tipoDoc = m.tipoDoc AND d.serie = m.serie AND d.numero = m.numero " +
                    "GROUP BY d.idEmpresa, d.tipoDoc, d.serie, d.numero, d.vlrdesconto " +
                    "HAVING d.vlrdesconto != SUM(m.vlrDesc) AND d.vlrdesconto > 0";

            try (PreparedStatement pst = conn.prepareStatement(query);
                 ResultSet rs = pst.executeQuery()) {

                while (rs.next()) {
                    long maxId = rs.getLong("maxId");
                    // The difference is read and written as a double rather than a BigDecimal.
                    double diff = rs.getDouble("diff");

                    // Agora atualizar a linha com o maior id
                    String updateQuery = "UPDATE movdocs SET vlrDesc = vlrDesc + ? WHERE id = ?";
                    try (PreparedStatement updatePst = conn.prepareStatement(updateQuery)) {
                        updatePst.setDouble(1, diff);
                        updatePst.setLong(2, maxId);
                        updatePst.execute();
                    }
                }
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar correção na movdocs", ex).get();
        }
    }
}
