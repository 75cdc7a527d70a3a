package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovVeiculo;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Veiculo;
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
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocController {

    private final static Logger log = LoggerFactory.getLogger(DocController.class);

    private static PessoaController pessoaController;
	
	private static NatOperController natOperController;

	private static ProdutoController produtoController;

	private static SitTribController sitTribController;

	private static ClassfiscalController classfiscalController;

	private static CaixaController caixaController;

	static {
		pessoaController = new PessoaController();
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
		caixaController = new CaixaController();
	}

	/**
	 * This picks the NFC-e with situacao 1 or 9 that was issued last for the current company.
	 * Emission time breaks ties within the same date. The result is then reloaded through find in
	 * RESUMIDO mode, so payments and financeiro are loaded but items are not.
	 */
	public Doc getUltimoCupom() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        String sql;
        Doc doc = new Doc();
        StringBuilder query = new StringBuilder();
        query.append("select d.tipoDoc, d.numero, d.serie from docs d ");
        query.append("where d.idEmpresa = ? and d.tipoDoc = ? and d.situacao IN(1,9)  ");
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
            // After the dialog closes, execution still reaches find with whatever doc holds.
            DialogException.open("Problemas ao consultar documento", ex).get();
        }
        return find(doc, DocUtil.TipoConsulta.RESUMIDO);
	}

	/**
	 * This resets the document to situacao 0 and clears xmlEnvio. The row is matched on company,
	 * type, series and number. Because the update count is not checked, a key that matches no row
	 * still returns true.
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
            // Autocommit is turned off so a failed update can be rolled back. The connection is
            // then put back to autocommit before it is closed.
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
            // The commit runs only while autocommit is still off, the state set above.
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
	
	public Doc find(Doc entity, DocUtil.TipoConsulta tipoConsulta) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Doc doc = new Doc();
        try (Connection conn = Database.get()) {
            // The pessoas join uses tipoPessoa 3 for NFF documents and 1 for every other type,
            // matching the FORNECEDOR/CLIENTE choice made when loading the party. The concatenated
            // value can only be 3 or 1.
            try (PreparedStatement pst = conn.prepareStatement("select d.id, d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, d.cpfCnpjCliForn, d.serie, d.lote, d.situacao, d.vlrProdutos, d.vlrServicos, d.vlrFrete, d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, d.horaSaida, d.dataEntrada, d.status, d.idVendedor, d.nomeVendedor, d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, d.condPag, d.tipo, d.destino, d.frete, d.consumidor, d.planoConta, d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, d.InfIntermedIdCadIntTran, d.finalidade, d.finalidadeNfe, d.chave, d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, d.serieDocOrigem, d.equipamento_marca, d.equipamento_modelo, d.equipamento_defeito_informado, d.equipamento_defeito_constatado, d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, d.veiculoAnoFab, d.veiculoAno, d.veiculoModelo, d.veiculoMarca, d.veiculoPlaca, d.veiculoCilindrada, d.observacao1, d.observacao2, d.volumes, d.especie, d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, d.vIPIDevol, d.geradoPorDocs, p.email, p.telefone1, p.telefone2, d.xmlEnvio from docs d left join pessoas p on d.idEmpresa = p.idEmpresa and d.idCliForn = p.id and p.tipoPessoa = " + (entity.getTipoDoc() == DocUtil.TipoDoc.NFF ? 3 : 1) + " where d.idEmpresa = ? and d.tipoDoc = ? and d.serie = ? and d.numero = ?")) {
                // Parameters 1 to 4 are bound in this order: company, type, series, number.
                int parametro = 4;
                pst.setLong((parametro - 3), empresaAtual.getId());
                pst.setInt((parametro - 2), entity.getTipoDoc().getCodigo());
                pst.setString((parametro - 1), entity.getSerie());
                pst.setInt(parametro, entity.getNumero());
                try (ResultSet rs = pst.executeQuery()) {
                    // With no matching row, doc keeps its defaults and its key fields stay unset.
                    if (rs != null && rs.next()) {
                        doc.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("d.tipoDoc")));
                        doc.setNumero(rs.getInt("d.numero"));
                        doc.setSerie(rs.getString("d.serie"));
                        doc.setLote(rs.getInt("d.lote"));
                        // Situacao is decoded per document type, so tipoDoc must be set before
                        // this line.
                        doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));

                        doc.setIdCliForn(rs.getLong("d.idCliForn"));
                        doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
                        doc.setCpfCnpjCliForn(rs.getString("d.cpfCnpjCliForn"));
                        Optional<Pessoa> cliForn = Optional.empty();
                        // An idCliForn of 0 means no linked party, and cliForn stays empty. When
                        // the registered person is found, its CPF/CNPJ replaces the one copied
                        // from the document.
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
                        // The natOper column holds either a numeric id or free text. Digits only
                        // means a lookup on the same connection. Anything else becomes an unsaved
                        // NatOper with id 0 and the stored text as its description.
                        if (ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
                            natOper = natOperController.findById(conn, rs.getString("d.natOper"));
                        } else {
                            natOper = new NatOper();
                            natOper.setId(0L);
                            natOper.setDescricao(rs.getString("d.natOper"));
                        }
                        // ofNullable turns a null lookup result into an empty Optional.
                        doc.setNatOper(Optional.ofNullable(natOper));
                        doc.setCondPag(DocUtil.CondPag.from(rs.getInt("d.condPag")));
                        // Enum valueOf throws on text that names no constant, or on null. That
                        // aborts the rest of the mapping through the outer catch.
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
                        doc.setGeradoPorDocs(rs.getBoolean("d.geradoPorDocs"));
                        doc.setXmlEnvio(rs.getString("d.xmlEnvio"));
                    }
                }
            }
            // RESUMIDO skips items, references, equipment and vehicle data. Payments and
            // financeiro below are loaded in every mode.
            if (tipoConsulta != DocUtil.TipoConsulta.RESUMIDO) {
                findConsultaCompletaMovdocs(tipoConsulta, conn, empresaAtual, entity, doc);
                findConsultaCompletaDocsRef(conn, empresaAtual, entity, doc);
                if (entity.getTipoDoc() == DocUtil.TipoDoc.OS && ("Frm_Equipamentos".equals(entity.getParams().getOSLayout()) || "FrmOrdem2".equals(entity.getParams().getOSLayout()))) {
                    findConsultaCompletaMovEquip(conn, empresaAtual, entity, doc);
                }
                if (entity.getTipoDoc() == DocUtil.TipoDoc.OS && ("FrmOs_Oficinas".equals(entity.getParams().getOSLayout()) || "FrmOrdem3".equals(entity.getParams().getOSLayout()))) {
                    findConsultaCompletaMovVeiculos(conn, empresaAtual, entity, doc);
                }
            }
            findConsultaPagamentos(conn, empresaAtual, entity, doc);
            findConsultaFinanceiro(conn, empresaAtual, entity, doc);
        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar documento", ex).get();
        }
        return doc;
	}

	/**
	 * Only the first row is used. The match is on company, type and number, and series is not part
	 * of it. Each coalesce prefers the value stored on the document over the vehicle registry.
	 */
	private void findConsultaCompletaMovVeiculos(final Connection conn, Empresa empresaAtual, Doc entity, Doc doc) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement("SELECT coalesce(mv.veiculo, 0) as veiculo, coalesce(d.veiculoMarca, v.marca) as marca, coalesce(d.veiculoModelo, v.modelo) as modelo, coalesce(d.veiculoPlaca, v.placa) as placa, coalesce(d.veiculoCilindrada, v.cilindradas) as cilindrada, d.veiculoAno AS ano, d.veiculoAnoFab AS anoFab, d.veiculoAnoMod AS anoMod, d.veiculoKm as km, d.veiculoCor as cor, d.veiculoCombustivel as opcionais FROM movveiculos mv LEFT JOIN docs d ON mv.idEmpresa = d.idEmpresa AND mv.tipoDoc = d.tipoDoc AND mv.numero = d.numero LEFT JOIN veiculos v ON mv.idEmpresa = v.idEmpresa and mv.veiculo = v.id WHERE mv.idEmpresa = ? AND mv.tipoDoc = ? AND mv.numero = ?")) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, entity.getTipoDoc().getCodigo());
            pst.setInt(3, entity.getNumero());
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    Veiculo veiculo = null;
                    // The vehicle id is coalesced to 0 in SQL, so 0 means no linked vehicle. A
                    // MovVeiculo is still attached, with an empty vehicle and the document's km.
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
                        // The veiculoCombustivel column is read through the alias opcionais.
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

}
