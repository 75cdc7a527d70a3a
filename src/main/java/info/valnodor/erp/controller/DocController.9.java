package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for documents: runs document queries against the database and
 * turns the result rows into Doc objects.
 */
public class DocController {

  private static final Logger log = LoggerFactory.getLogger(DocController.class);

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
    Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
    List<Doc> docs = new ArrayList<>();
    Pessoa.TipoPessoa tipoPessoa = Pessoa.TipoPessoa.CLIENTE;
    if (tipoDoc == DocUtil.TipoDoc.NFF) {
      tipoPessoa = Pessoa.TipoPessoa.FORNECEDOR;
    }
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
    query.append("left join pessoas p on d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id and p.tipoPessoa = ").append(tipoPessoa.getCodigo()).append(" ");
    if (formaPagamento.isPresent() && formaPagamento.get().getId() != 0) {
      query.append("left join pagamentos pg on d.idEmpresa = pg.idEmpresa and d.tipoDoc = pg.tipoDoc ");
      query.append("and d.numero = pg.numero and d.serie = pg.serie ");
    }
    query.append("where d.idEmpresa = ? and d.tipoDoc = ? ");
    query.append(where.toString());

    if (formaPagamento.isPresent() && formaPagamento.get().getId() != 0) {
      query.append(" and pg.idFormaPag = ").append(formaPagamento.get().getId()).append(" ");
    }
    query.append(orderBy);
    log.info("Executando consulta de documentos");
    log.debug(query.toString());
    try (Connection conn = Database.get()) {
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
            doc.setSituacao(DocUtil.Situacao.from(doc.getTipoDoc(), rs.getInt("d.situacao")));
            doc.setIdCliForn(rs.getLong("d.idCliForn"));
            doc.setNomeCliForn(rs.getString("d.nomeCliForn"));
            doc.setCpfCnpjCliForn(rs.getString("d.cpfCnpjCliForn"));

            /* Objeto pessoa (cliente ou fornecedor) */
            Pessoa cliForn = new Pessoa();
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
            doc.setHoraEmissao(DataUtil.asLocalTime(rs.getString("d.horaEmissao")));
            doc.setDataSaida(rs.getObject("d.dataSaida", LocalDate.class));
            doc.setHoraSaida(DataUtil.asLocalTime(rs.getString("d.horaSaida")));
            if (StringUtils.isNotBlank(rs.getString("d.dataEntrada"))) {
              doc.setDataEntrada(rs.getObject("d.dataEntrada", LocalDate.class));
            }
            doc.setStatus(rs.getInt("d.status"));
            Pessoa vendedor = null;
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
            if (!ErpUtil.isNaoExisteLetras(rs.getString("d.natOper"))) {
              natOper.setId(0L);
              natOper.setDescricao(rs.getString("d.natOper"));
            } else {
              natOper.setId(rs.getLong("d.natOper"));
              natOper.setDescricao(rs.getString("n.descricao"));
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
      try (PreparedStatement pst = conn.prepareStatement("select d.id, d.idEmpresa, d.tipoDoc, d.numero, d.idCliForn, d.nomeCliForn, " + "d.serie, d.lote, d.situacao, d.vlrProdutos, d.vlrServicos, d.vlrFrete, " + "d.vlrTotal, d.vlrAcrescimo, d.vlrDesconto, d.vlrRecebido, d.vlrtroco, " + "d.usuario, d.registro, d.dataEmissao, d.horaEmissao, d.dataSaida, " + "d.horaSaida, d.dataEntrada, d.status, d.idVendedor, d.nomeVendedor, " + "d.idFuncionario, d.nomeFuncionario, d.idTransportadora, d.natOper, " + "d.condPag, d.tipo, d.destino, d.frete, d.consumidor, d.planoConta, " + "d.centroCusto, d.presenca, d.indIntermed, d.infIntermedCNPJ, d.InfIntermedIdCadIntTran, " + "d.finalidade, d.finalidadeNfe, d.chave, " + "d.protocolo, d.protCan, d.dataCan, d.tipoDocOrigem, d.idDocOrigem, " + "d.veiculoKm, d.veiculoCombustivel, d.veiculoCor, d.veiculoAnoMod, " + "d.veiculoAnoFab, d.veiculoAno, d.veiculoModelo, d.veiculoMarca, " + "d.veiculoPlaca, d.observacao1, d.observacao2, d.volumes, d.especie, " + "d.vBCICMS, d.vICMS, d.vBCICMSST, d.vICMSST, d.vIPI, p.email, p.telefone1, p.telefone2 from docs d " + "left join pessoas p on d.idEmpresa = p.idEmpresa and d.idCliForn = p.id and p.tipoPessoa = 1 where d.idEmpresa = ? and d.tipoDoc = ? and d.serie = ? " + "and d.dataEmissao between ? and ?")) {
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
}
