package info.valnodor.erp.controller;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.PagFin;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state of its own besides the CaixaController used to find the open cash session and to
 * save cash entries. Most methods read the current company, and the writers also the current user,
 * at call time, so results follow whatever FrmPrincipal holds at that moment.
 */
public class FinanceiroController {

    private static final Logger log = LoggerFactory.getLogger("FinanceiroController");

    /**
     * Used by deletePagFin and the three settlement methods. getCaixaHistorico supplies the
     * current cash session, whose id tags or filters cash rows, and save writes a Caixa entry; a
     * true result from save is treated as failure and rolls this class's transaction back.
     */
    private final CaixaController caixaController = new CaixaController();

    @SuppressWarnings("StringBufferWithoutInitialCapacity")
    public Optional<Financeiro> find(Long idBanco, String numeroDocumento, int parcela, String nossoNumero) {
        StringBuilder where = new StringBuilder();
        where.append(" AND f.idBanco = ").append(idBanco);
        where.append(" AND f.numero = ").append(Integer.parseInt(StringUtils.trimToEmpty(numeroDocumento)));
        where.append(" AND f.parcela = ").append(parcela);
        where.append(" AND f.nossoNumero = ").append(Long.parseLong(StringUtils.trimToEmpty(nossoNumero)));
        where.append(" AND f.tipo = 'R' ");
        where.append(" AND f.situacao = 'A' ");

        // No bind values are passed, so this filter text must carry no '?' placeholders; every
        // value above is inlined as a number or literal.
        return find(where);
    }

    /**
     * Finds a title by numero, serie, parcela and tipo within the current company, with no filter
     * on situacao, so cancelled or paid parcels match too. Serie is the only bound value and fills
     * the one '?'; the numbers and the enum name are inlined. Example: numero 15, parcela 2, tipo
     * R and serie "1" give "AND f.numero = 15 AND f.serie = ? AND f.parcela = 2 AND f.tipo = 'R'"
     * with "1" bound.
     */
    @SuppressWarnings("StringBufferWithoutInitialCapacity")
    public Optional<Financeiro> find(Financeiro entity) {

        StringBuilder where = new StringBuilder();
        where.append(" AND f.numero = ").append(entity.getNumero());
        where.append(" AND f.serie = ? ");
        where.append(" AND f.parcela = ").append(entity.getParcela());
        where.append(" AND f.tipo = '").append(entity.getTipo().name()).append("' ");

        return find(where, entity.getSerie());
    }

    /**
     * Entry point for callers with their own filter. The text is appended right after the company
     * condition, so it must begin with AND or another clause that may follow a WHERE condition. It
     * runs with no bind values.
     */
    @SuppressWarnings("StringBufferWithoutInitialCapacity")
    public Optional<Financeiro> find(StringBuilder where) {
        return find(where, new String[0]);
    }

    /**
     * Binds each string, in order, to placeholders 1..n and then runs the query. It is called
     * inside the try-with-resources header, so the ResultSet it returns is closed together with
     * the statement and connection.
     */
    private static ResultSet executeQuery(PreparedStatement pst, String... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            pst.setString(i + 1, params[i]);
        }
        return pst.executeQuery();
    }

    /**
     * Builds one SELECT over financeiro, left-joined to bank, cost centre, chart account, payment
     * form and person, restricted to the current company plus the caller's filter, and maps only
     * the first row. Columns are read by alias-qualified labels such as f.id or b.id because
     * several joined tables share names like id, idEmpresa, tipo and situacao. Extra matching rows
     * are ignored, so callers rely on their filter naming a single parcel.
     */
    @SuppressWarnings("StringBufferWithoutInitialCapacity")
    private Optional<Financeiro> find(StringBuilder where, String... params) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT f.*, cc.*, pc.*, fp.*, b.*, cliForn.* FROM financeiro f ");
        queryString.append("LEFT JOIN bancos b ON f.idBanco = b.id AND b.idEmpresa = f.idEmpresa ");
        queryString.append("LEFT JOIN centroCusto cc ON cc.idEmpresa = f.idEmpresa AND f.centroCusto = cc.id ");
        queryString.append("LEFT JOIN planoConta pc ON pc.idEmpresa = f.idEmpresa AND f.planoConta = pc.id ");
        queryString.append("LEFT JOIN formaPagamento fp ON f.idFormaPag = fp.id ");
        // The pessoas row that joins depends on the title type: tipoPessoa 3 when f.tipo is 'P'
        // and 1 otherwise, together with the same company and the title's idCliForn. With no
        // match, every cliForn column comes back NULL.
        queryString.append("LEFT JOIN pessoas cliForn ON cliForn.tipoPessoa = IF(f.tipo = 'P', 3, 1) AND f.idEmpresa = cliForn.idEmpresa AND f.idCliForn = cliForn.id ");
        // The company id is inlined ahead of the caller's text, which is appended as further
        // conditions after it.
        queryString.append("WHERE f.idEmpresa = ").append(empresaAtual.getId()).append(" ");
        queryString.append(where.toString());

        // Stays null until a row is found. The final Optional wraps it, so no matching row gives
        // an empty result.
        Financeiro financeiro = null;

        // Connection, statement and result set close in reverse order when the block ends, on
        // success or failure.
        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(queryString.toString());
            ResultSet rs = executeQuery(pst, params)) {

            // Only the first row is mapped; further rows for the same filter are ignored.
            if (rs != null && rs.next()) {
                financeiro = new Financeiro();
                financeiro.setId(rs.getLong("f.id"));
                financeiro.setIdEmpresa(rs.getLong("f.idEmpresa"));

                // TipoDoc.get maps the stored integer code back to the enum. The FinanceiroUtil
                // enums below are looked up by name with valueOf, which throws for a NULL or
                // unknown stored text and sends the read into the catch.
                financeiro.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("f.tipoDoc")));
                financeiro.setNumero(rs.getInt("f.numero"));
                financeiro.setSerie(rs.getString("f.serie"));
                financeiro.setParcela(rs.getInt("f.parcela"));
                financeiro.setBarras(rs.getString("f.barras"));
                financeiro.setDigitableBarcodeLine(rs.getString("f.digitableBarcodeLine"));
                financeiro.setObservacao(rs.getString("f.observacao"));

                financeiro.setTipo(FinanceiroUtil.Tipo.valueOf(rs.getString("f.tipo")));
                financeiro.setSituacao(FinanceiroUtil.Situacao.valueOf(rs.getString("f.situacao")));

                Pessoa pessoa = null;
                // getInt returns 0 for a NULL column, so a missing or zero idCliForn both leave
                // the person Optional empty. The Pessoa is built from the joined cliForn columns,
                // which are NULL when the join found no person of the expected tipoPessoa.
                if (rs.getInt("f.idCliForn") !=0) {
                    pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("f.idCliForn"));
                    pessoa.setNome(rs.getString("cliForn.nome"));
                    pessoa.setCpfCnpj(rs.getString("cliForn.cpfCnpj"));
                    pessoa.setNome(rs.getString("cliForn.nome"));
                    pessoa.setFantasia(rs.getString("cliForn.fantasia"));
                    // Situacao.from and TipoPessoa.from convert stored integers; when no person
                    // row joined, these read 0 from NULL columns.
                    pessoa.setSituacao(PessoaUtil.Situacao.from(rs.getInt("cliForn.situacao")));
                    pessoa.setTipoPessoa(Pessoa.TipoPessoa.from(rs.getInt("cliForn.tipoPessoa")));
                    pessoa.setTipo(rs.getString("cliForn.tipo"));
                    pessoa.setCpfCnpj(rs.getString("cliForn.cpfCnpj"));
                    pessoa.setIe(rs.getString("cliForn.ie"));
                    pessoa.setRgIm(rs.getString("cliForn.rgIm"));
                    pessoa.setDtNasc(rs.getObject("cliForn.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("cliForn.telefone1"));
                    pessoa.setTelefone2(rs.getString("cliForn.telefone2"));
                    pessoa.setContato(rs.getString("cliForn.contato"));
                    pessoa.setEmail(rs.getString("cliForn.email"));
                    pessoa.setIdCidade(rs.getInt("cliForn.idCidade"));
                    pessoa.setNomeCidade(rs.getString("cliForn.nomeCidade"));
                    pessoa.setUf(rs.getString("cliForn.uf"));
                    pessoa.setCep(rs.getString("cliForn.cep"));
                    pessoa.setEndereco(rs.getString("cliForn.endereco"));
                    pessoa.setNumero(rs.getString("cliForn.numero"));
                    pessoa.setBairro(rs.getString("cliForn.bairro"));
                    pessoa.setComplemento(rs.getString("cliForn.complemento"));
                }
                financeiro.setCliForn(Optional.ofNullable(pessoa));

                // The flat id and name come from the title row itself, so nomeCliForn keeps the
                // name typed on the title even when no person is linked or the person's name has
                // changed since.
                financeiro.setIdCliForn(rs.getLong("f.idCliForn"));
                financeiro.setNomeCliForn(rs.getString("f.nomeCliForn"));

                // The seller has no joined table: its Pessoa holds only the id and the name stored
                // on the title.
                Pessoa vendedor = null;
                if (rs.getInt("f.idVen") !=0) {
                    vendedor = new Pessoa();
                    vendedor.setId(rs.getLong("f.idVen"));
                    vendedor.setNome(rs.getString("f.nomeVen"));
                }
                financeiro.setVendedor(Optional.ofNullable(vendedor));
                financeiro.setIdVen(rs.getLong("f.idVen"));
                financeiro.setNomeVen(rs.getString("f.nomeVen"));

                // Payment-form details come from the fp join, which matches by id alone with no
                // company condition. tpLanc and forcaDiaUtil are loaded here; the settlement
                // methods test tpLanc, and save tests forcaDiaUtil.
                FormaPagamento formaPagamento = null;
                if (rs.getInt("f.idFormaPag") != 0) {
                    formaPagamento = new FormaPagamento();
                    formaPagamento.setId(rs.getLong("f.idFormaPag"));
                    formaPagamento.setNome(rs.getString("fp.nome"));
                    formaPagamento.setTpLanc(rs.getString("fp.tpLanc"));
                    formaPagamento.setTpPag(rs.getString("fp.tpPag"));
                    formaPagamento.setIntervalo(rs.getInt("fp.intervalo"));
                    formaPagamento.setDiaVencimento(rs.getInt("fp.diaVencimento"));
                    formaPagamento.setForcaDiaUtil(rs.getBoolean("fp.forcaDiaUtil"));
                }
                financeiro.setFormaPagamento(Optional.ofNullable(formaPagamento));
                financeiro.setIdFormaPag(rs.getLong("f.idFormaPag"));
                financeiro.setNomeFormaPag(rs.getString("f.nomeFormaPag"));

                // Dates are read as LocalDate through getObject; a NULL column, such as
                // dataPagamento on an unpaid title, stays null.
                financeiro.setDataEmissao(rs.getObject("f.dataEmissao", LocalDate.class));
                financeiro.setDataVencimento(rs.getObject("f.dataVencimento", LocalDate.class));
                financeiro.setDataPagamento(rs.getObject("f.dataPagamento", LocalDate.class));

                // Amounts keep the stored BigDecimal and are null when the column is NULL. No
                // defaults are applied here, unlike atualizaFinanceiroJurosMulta, which treats
                // NULL amounts as zero.
                financeiro.setVlrTitulo(rs.getBigDecimal("f.vlrTitulo"));
                financeiro.setVlrAcrescimo(rs.getBigDecimal("f.vlrAcrescimo"));
                financeiro.setVlrDesconto(rs.getBigDecimal("f.vlrDesconto"));
                financeiro.setVlrTotal(rs.getBigDecimal("f.vlrTotal"));
                financeiro.setVlrPago(rs.getBigDecimal("f.vlrPago"));
                financeiro.setVlrSaldo(rs.getBigDecimal("f.vlrSaldo"));

                financeiro.setJuros(rs.getBigDecimal("f.juros"));
                financeiro.setMulta(rs.getBigDecimal("f.multa"));

                PlanoConta planoConta = null;
                if (rs.getInt("f.planoConta") != 0) {
                    planoConta = new PlanoConta();
                    planoConta.setId(rs.getLong("f.planoConta"));
                    // CaixaUtil.Tipo.valueOf needs pc.tipo to hold a constant name. When the title
                    // points at a chart account that does not join for this company, pc.tipo is
                    // NULL and this throws.
                    planoConta.setTipo(CaixaUtil.Tipo.valueOf(rs.getString("pc.tipo")));
                    planoConta.setDescricao(rs.getString("pc.descricao"));
                }
                financeiro.setPlanoConta(Optional.ofNullable(planoConta));

                CentroCusto centroCusto = null;
                if (rs.getInt("f.centroCusto") != 0) {
                    centroCusto = new CentroCusto();
                    centroCusto.setId(rs.getLong("f.centroCusto"));
                    centroCusto.setDescricao(rs.getString("cc.descricao"));
                }
                financeiro.setCentroCusto(Optional.ofNullable(centroCusto));

                // getLong returns 0 for NULL, so a title without a bank gets idBanco 0 here, not
                // null. getAll reads the same column with getObject and keeps null. save and
                // update write NULL only for a null idBanco.
                financeiro.setIdBanco(rs.getLong("f.idBanco"));
                financeiro.setPerJuros(rs.getBigDecimal("f.perJuros"));
                financeiro.setPerMulta(rs.getBigDecimal("f.perMulta"));
                financeiro.setRemessaNumero(rs.getInt("f.remessaNumero"));
                financeiro.setRemessaGerada(rs.getObject("f.remessaGerada", LocalDate.class));
                financeiro.setObservacaoBoleto(rs.getString("f.observacaoBoleto"));

                financeiro.setNossoNumero(rs.getString("f.nossoNumero"));

                financeiro.setProtestar(rs.getBoolean("f.protestar"));
                financeiro.setProtestarDias(rs.getInt("f.protestarDias"));
                financeiro.setNegativacaoAutomatica(rs.getBoolean("f.negativacaoAutomatica"));
                financeiro.setLocaisDePagamento(rs.getString("f.locaisDePagamento"));
                financeiro.setLinhaDigitavel(rs.getString("f.linhaDigitavel"));
                financeiro.setCodigoBarras(rs.getString("f.codigoBarras"));
                financeiro.setEspecieTitulo(rs.getString("f.especieTitulo"));

                financeiro.setIdBanco(rs.getLong("f.idBanco"));
                Banco banco = null;
                // The bank is built only for a non-zero idBanco. Its BoletoBanco type is looked up
                // from b.tipo by name, so a NULL there, as when no bank row of the same company
                // joined, throws during the read.
                if (rs.getInt("f.idBanco") != 0) {
                    banco = new Banco();
                    banco.setId(rs.getLong("b.id"));
                    banco.setIdEmpresa(rs.getLong("b.idEmpresa"));
                    banco.setDescricao(rs.getString("b.descricao"));
                    banco.setTipo(BoletoBanco.valueOf(rs.getString("b.tipo")));
                    banco.setAgencia(rs.getString("b.agencia"));
                    banco.setAgenciaDigito(rs.getString("b.agenciaDigito"));
                    banco.setConta(rs.getString("b.conta"));
                    banco.setContaDigito(rs.getString("b.contaDigito"));
                    banco.setConvenio(rs.getString("b.convenio"));
                    banco.setConvenioDigito(rs.getString("b.convenioDigito"));
                    banco.setCarteira(rs.getString("b.carteira"));
                    banco.setAceite(rs.getBoolean("b.aceite"));
                    banco.setUltimoNossoNumero(rs.getInt("b.ultimoNossoNumero"));
                    banco.setSituacao(rs.getBoolean("b.situacao"));
                    banco.setBeneficiarioNome(rs.getString("b.beneficiarioNome"));
                    banco.setBeneficiarioCpfCnpj(rs.getString("b.beneficiarioCpfCnpj"));
                    banco.setBeneficiarioIe(rs.getString("b.beneficiarioIe"));
                    banco.setBeneficiarioTelefone(rs.getString("b.beneficiarioTelefone"));
                    // Only the flat beneficiary city fields are filled; the Cidade link is left
                    // empty rather than loaded.
                    banco.setCidade(Optional.empty());
                    banco.setBeneficiarioIdCidade(rs.getLong("b.beneficiarioIdCidade"));
                    banco.setBeneficiarioNomeCidade(rs.getString("b.beneficiarioNomeCidade"));
                    banco.setBeneficiarioUf(rs.getString("b.beneficiarioUf"));
                    banco.setBeneficiarioEndereco(rs.getString("b.beneficiarioEndereco"));
                    banco.setBeneficiarioNumero(rs.getString("b.beneficiarioNumero"));
                    banco.setBeneficiarioBairro(rs.getString("b.beneficiarioBairro"));
                    banco.setBeneficiarioComplemento(rs.getString("b.beneficiarioComplemento"));
                    banco.setBeneficiarioCep(rs.getString("b.beneficiarioCep"));
                    banco.setDiretorioRemessas(rs.getString("b.diretorioRemessas"));
                    banco.setDiretorioRetornos(rs.getString("b.diretorioRetornos"));
                    banco.setRemessaNumero(rs.getInt("b.remessaNumero"));
                    banco.setMensagemBoleto(rs.getString("b.mensagemBoleto"));
                }
                financeiro.setBanco(Optional.ofNullable(banco));
            }

        } catch(Exception ex) {
            // Any failure, including a bad enum name, opens an error dialog and is not rethrown.
            // If it happens after a row was found, the partly filled Financeiro built so far is
            // still returned. If the query itself failed, the result is empty.
            DialogException.open("Problemas ao obter titulo", ex).get();
        }

        return Optional.ofNullable(financeiro);
    }

    /**
     * Tells whether the document still has any open ('A') title of the matching kind in the
     * current company, counted by numero and serie across all parcels. A query failure shows a
     * dialog and reports false, which is the same answer as having no open title.
     */
    public boolean isExisteEmAbertos(Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean existe = false;

        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) AS TOTAL FROM financeiro ");
        query.append("WHERE idEmpresa = ? ");
        query.append("AND tipo = ? ");
        query.append("AND situacao = ? ");
        query.append("AND numero = ? ");
        query.append("AND serie = ? ");

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            // A document of type S maps to receivable titles (R); any other document type maps to
            // payable (P).
            pst.setString(2, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
            pst.setString(3, FinanceiroUtil.Situacao.A.name());
            pst.setInt(4, entity.getNumero());
            pst.setString(5, entity.getSerie());

            try(ResultSet rs = pst.executeQuery()) {
                if(rs != null && rs.next()) {
                    // COUNT(*) without GROUP BY always yields one row. The alias TOTAL is read as
                    // "total" because JDBC column labels match case-insensitively. Example: two
                    // open parcels give 2, so the method returns true.
                    existe = rs.getInt("total") != 0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar existencia de titulos em aberto", ex).get();
        }

        return existe;
    }

    /**
     * Works like isExisteEmAbertos but for a given tipo and with no situacao filter, so paid or
     * cancelled parcels also count as existing. Returns false on query failure.
     */
    public boolean isExisteFinanceiro(FinanceiroUtil.Tipo tipo, int numero, String serie) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean existe = false;

        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) AS TOTAL FROM financeiro ");
        query.append("WHERE idEmpresa = ? ");
        query.append("AND tipo = ? ");
        query.append("AND numero = ? ");
        query.append("AND serie = ? ");

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, tipo.name());
            pst.setInt(3, numero);
            pst.setString(4, serie);

            try(ResultSet rs = pst.executeQuery()) {
                if(rs != null && rs.next()) {
                    existe = rs.getInt("total") != 0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar existencia de titulos cadastrados", ex).get();
        }

        return existe;
    }

    /**
     * Narrows the check to one parcel. parcela arrives as text and is bound with setString, so a
     * caller passes a value such as "2".
     */
    public boolean isExisteFinanceiro(FinanceiroUtil.Tipo tipo, int numero, String serie, String parcela) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean existe = false;

        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) AS TOTAL FROM financeiro ");
        query.append("WHERE idEmpresa = ? ");
        query.append("AND tipo = ? ");
        query.append("AND numero = ? ");
        query.append("AND serie = ? ");
        query.append("AND parcela = ? ");

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, tipo.name());
            pst.setInt(3, numero);
            pst.setString(4, serie);
            pst.setString(5, parcela);

            try(ResultSet rs = pst.executeQuery()) {
                if(rs != null && rs.next()) {
                    existe = rs.getInt("total") != 0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar existencia de titulos cadastrados", ex).get();
        }

        return existe;
    }

    /**
     * Saves without an explicit split, so the parcels are generated from entity.getParcela() as in
     * the two-argument save.
     */
    public boolean save(Financeiro entity) {
        return save(entity, new ArrayList<>());
    }

    /**
     * Inserts one title's parcels in a single transaction and returns true on failure, false on
     * success. With a non-empty quebraDeParcelas, each listed Financeiro is inserted as given;
     * otherwise entity.getParcela() copies of entity are generated. In both modes all parcels
     * share one numero: entity's when non-zero, else the next free number for the serie and tipo.
     */
    public boolean save(Financeiro entity, List<Financeiro> quebraDeParcelas) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            // Working due date for the generated mode. It is advanced one month after each parcel
            // and, when the payment form asks for it, shifted by DataUtil.isDiaUtil before use.
            LocalDate dataVencimento = entity.getDataVencimento();
            int proxId = entity.getNumero();
            if (proxId == 0) {
                // Runs on this connection inside the open transaction. On failure, getProxId shows
                // its own dialog and returns 0, and the parcels are then inserted with numero 0.
                proxId = getProxId(conn, entity);
            }

            StringBuilder queryString = new StringBuilder();
            queryString.append("insert into financeiro ");
            queryString.append("(idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, ");
            queryString.append("dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn, vlrTitulo, ");
            queryString.append("vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, juros, multa, ");
            queryString.append("planoConta, centroCusto, idFormaPag, nomeFormaPag, idVen, nomeVen, ");
            queryString.append("digitableBarcodeLine, observacao, idBanco, perJuros, perMulta, remessaNumero, observacaoBoleto, nossoNumero, ");
            queryString.append("remessaGerada, protestar, protestarDias, negativacaoAutomatica, locaisDePagamento, linhaDigitavel, codigoBarras, especieTitulo) ");
            // The statement has 44 columns and 44 placeholders, bound by index in both branches
            // below. Adding a column means adding a '?' and a setter at the matching position in
            // each branch.
            queryString.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // Explicit mode: each listed parcel supplies its own serie, parcel number, dates,
            // amounts and links. Only numero (the shared proxId) and idBanco (from entity) come
            // from outside the parcel.
            if(quebraDeParcelas != null && !quebraDeParcelas.isEmpty()) {
                for (Financeiro parcela : quebraDeParcelas) {
                    try(PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, parcela.getTipoDoc().getCodigo());
                        pst.setInt(3, proxId);
                        pst.setString(4, parcela.getSerie());
                        pst.setInt(5, parcela.getParcela());
                        pst.setLong(6, usuarioAtual.getId());
                        pst.setObject(7, LocalDateTime.now());
                        pst.setObject(8, LocalDateTime.now());
                        pst.setObject(9, parcela.getDataEmissao());
                        pst.setObject(10, parcela.getDataVencimento());
                        pst.setString(11, parcela.getTipo().name());
                        pst.setString(12, parcela.getSituacao().name());

                        // With no linked person, the id is 0 and the name falls back to the
                        // free-text nomeCliForn. A missing payment form or seller stores 0 and an
                        // empty name.
                        pst.setLong(13, (parcela.getCliForn().isPresent() ? parcela.getCliForn().get().getId() : 0L));
                        pst.setString(14, (parcela.getCliForn().isPresent() ? parcela.getCliForn().get().getNome() : parcela.getNomeCliForn()));

                        pst.setBigDecimal(15, parcela.getVlrTitulo());
                        pst.setBigDecimal(16, parcela.getVlrAcrescimo());
                        pst.setBigDecimal(17, parcela.getVlrDesconto());
                        pst.setBigDecimal(18, parcela.getVlrTotal());
                        pst.setBigDecimal(19, parcela.getVlrPago());
                        pst.setBigDecimal(20, parcela.getVlrSaldo());
                        pst.setBigDecimal(21, parcela.getJuros());
                        pst.setBigDecimal(22, parcela.getMulta());

                        pst.setLong(23, (parcela.getPlanoConta().isPresent() ? parcela.getPlanoConta().get().getId() : 0L));
                        pst.setLong(24, (parcela.getCentroCusto().isPresent() ? parcela.getCentroCusto().get().getId() : 0L));
                        pst.setLong(25, (parcela.getFormaPagamento().isPresent() ? parcela.getFormaPagamento().get().getId() : 0L));
                        pst.setString(26, (parcela.getFormaPagamento().isPresent() ? parcela.getFormaPagamento().get().getNome() : ""));
                        pst.setLong(27, (parcela.getVendedor().isPresent() ? parcela.getVendedor().get().getId() : 0L));
                        pst.setString(28, (parcela.getVendedor().isPresent() ? parcela.getVendedor().get().getNome() : ""));

                        pst.setString(29, parcela.getDigitableBarcodeLine());
                        pst.setString(30, parcela.getObservacao());

                        // idBanco comes from entity, not from the parcel, so every listed parcel
                        // gets the same bank, or NULL when entity has none.
                        if (entity.getIdBanco() != null) {
                            pst.setLong(31, entity.getIdBanco());
                        } else {
                            pst.setNull(31, java.sql.Types.LONGNVARCHAR);
                        }

                        pst.setBigDecimal(32, parcela.getPerJuros());
                        pst.setBigDecimal(33, parcela.getPerMulta());

                        pst.setInt(34, parcela.getRemessaNumero());
                        pst.setString(35, parcela.getObservacaoBoleto());
                        pst.setString(36, parcela.getNossoNumero());
                        pst.setObject(37, parcela.getRemessaGerada());
                        pst.setBoolean(38, parcela.isProtestar());
                        pst.setInt(39, parcela.getProtestarDias());
                        pst.setBoolean(40, parcela.isNegativacaoAutomatica());
                        pst.setString(41, parcela.getLocaisDePagamento());
                        pst.setString(42, parcela.getLinhaDigitavel());
                        pst.setString(43, parcela.getCodigoBarras());
                        pst.setString(44, parcela.getEspecieTitulo());

                        pst.execute();
                    } catch(Exception ex) {
                        DialogException.open("Problemas ao cadastrar titulo", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                }
            } else {
                // Generated mode: parcels are numbered 1..n from entity.getParcela(), and each
                // carries entity's full amounts unchanged rather than a share of them. Example:
                // getParcela() 3 with vlrTitulo 300 inserts parcels 1, 2 and 3, each with
                // vlrTitulo 300. A count of 0 runs no iteration, inserts nothing and still returns
                // false.
                for (int parcela = 0; parcela < entity.getParcela(); parcela++) {
                    if (entity.getFormaPagamento().isPresent() && entity.getFormaPagamento().get().isForcaDiaUtil()) {
                        // The business-day shift is applied to the running date, and the next
                        // parcel is computed from the shifted date, so a shift carries into every
                        // later parcel.
                        dataVencimento = DataUtil.isDiaUtil(dataVencimento);
                    }
                    try(PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, entity.getTipoDoc().getCodigo());
                        pst.setInt(3, proxId);
                        pst.setString(4, entity.getSerie());
                        pst.setInt(5, parcela+1);
                        pst.setLong(6, usuarioAtual.getId());
                        pst.setObject(7, LocalDateTime.now());
                        pst.setObject(8, LocalDateTime.now());
                        pst.setObject(9, entity.getDataEmissao());
                        pst.setObject(10, dataVencimento);
                        pst.setString(11, entity.getTipo().name());
                        pst.setString(12, entity.getSituacao().name());

                        pst.setLong(13, (entity.getCliForn().isPresent() ? entity.getCliForn().get().getId() : 0L));
                        pst.setString(14, (entity.getCliForn().isPresent() ? entity.getCliForn().get().getNome() : entity.getNomeCliForn()));

                        pst.setBigDecimal(15, entity.getVlrTitulo());
                        pst.setBigDecimal(16, entity.getVlrAcrescimo());
                        pst.setBigDecimal(17, entity.getVlrDesconto());
                        pst.setBigDecimal(18, entity.getVlrTotal());
                        pst.setBigDecimal(19, entity.getVlrPago());
                        pst.setBigDecimal(20, entity.getVlrSaldo());
                        pst.setBigDecimal(21, entity.getJuros());
                        pst.setBigDecimal(22, entity.getMulta());

                        pst.setLong(23, (entity.getPlanoConta().isPresent() ? entity.getPlanoConta().get().getId() : 0L));
                        pst.setLong(24, (entity.getCentroCusto().isPresent() ? entity.getCentroCusto().get().getId() : 0L));
                        pst.setLong(25, (entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getId() : 0L));
                        pst.setString(26, (entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getNome() : ""));
                        pst.setLong(27, (entity.getVendedor().isPresent() ? entity.getVendedor().get().getId() : 0L));
                        pst.setString(28, (entity.getVendedor().isPresent() ? entity.getVendedor().get().getNome() : ""));

                        pst.setString(29, entity.getDigitableBarcodeLine());
                        pst.setString(30, entity.getObservacao());

                        if (entity.getIdBanco() != null) {
                            pst.setLong(31, entity.getIdBanco());
                        } else {
                            pst.setNull(31, java.sql.Types.LONGNVARCHAR);
                        }

                        pst.setBigDecimal(32, entity.getPerJuros());
                        pst.setBigDecimal(33, entity.getPerMulta());

                        pst.setInt(34, entity.getRemessaNumero());
                        pst.setString(35, entity.getObservacaoBoleto());
                        pst.setString(36, entity.getNossoNumero());
                        pst.setObject(37, entity.getRemessaGerada());
                        pst.setBoolean(38, entity.isProtestar());
                        pst.setInt(39, entity.getProtestarDias());
                        pst.setBoolean(40, entity.isNegativacaoAutomatica());
                        pst.setString(41, entity.getLocaisDePagamento());
                        pst.setString(42, entity.getLinhaDigitavel());
                        pst.setString(43, entity.getCodigoBarras());
                        pst.setString(44, entity.getEspecieTitulo());

                        pst.execute();
                    } catch(Exception ex) {
                        DialogException.open("Problemas ao cadastrar titulo", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                    // plusMonths clamps to the month's last day. A due day of 31 becomes 30 in a
                    // 30-day month, and the following parcels keep day 30 because each is built
                    // from the previous result.
                    dataVencimento = dataVencimento.plusMonths(1);
                }
            }

            // On the success path auto-commit is still off, so this commits all parcels together
            // and then restores auto-commit.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            // Reached when opening the connection, preparing a statement or committing fails
            // outside the per-parcel catches. It shows a dialog and reports failure; no rollback
            // is issued on this path.
            DialogException.open("Problemas ao cadastrar titulo", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Rewrites one parcel, found by tipo, numero, serie, parcela and the current company, with
     * entity's dates, status, links, amounts and boleto fields. It stamps the current user and
     * now() as the update time. tipoDoc and dataPagamento are not touched. Returns true on failure
     * and false otherwise, including when no row matched.
     */
    public boolean update(Financeiro entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {

            conn.setAutoCommit(false);

            try(PreparedStatement pst = conn.prepareStatement(
                    "UPDATE financeiro " +
                    "SET dataEmissao=?, dataVencimento=?, situacao=?, idCliForn=?, nomeCliForn=?, " +
                    "idFormaPag=?, nomeFormaPag=?, vlrTitulo=?, vlrAcrescimo=?, vlrDesconto=?, vlrPago=?, " +
                    "vlrSaldo=?, vlrTotal=?, juros=?, multa=?, usuario=?, digitableBarcodeLine=?, observacao=?, " +
                    "centroCusto=?, planoConta=?, dtAtualizacao=now(), idVen=?, nomeVen=?," +
                    "idBanco=?, perJuros=?, perMulta=?, remessaNumero=?, observacaoBoleto=?, nossoNumero=?," +
                    "remessaGerada = ?, protestar = ?, protestarDias = ?, negativacaoAutomatica = ?, " +
                    "locaisDePagamento = ?, linhaDigitavel = ?, codigoBarras = ?, especieTitulo = ? " +
                    "WHERE tipo=? AND numero=? AND serie=? AND parcela=? AND idEmpresa = ?")) {

                // Indexes follow the SET list, whose order differs from save's insert. Here
                // vlrPago, vlrSaldo and vlrTotal are 11, 12 and 13, and centroCusto comes before
                // planoConta, so setters copied between the two methods need renumbering.
                pst.setObject(1, entity.getDataEmissao());
                pst.setObject(2, entity.getDataVencimento());
                pst.setString(3, entity.getSituacao().name());

                pst.setLong(4, (entity.getCliForn().isPresent() ? entity.getCliForn().get().getId() : 0L));
                pst.setString(5, (entity.getCliForn().isPresent() ? entity.getCliForn().get().getNome() : entity.getNomeCliForn()));

                pst.setLong(6, (entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getId() : 0L));
                pst.setString(7, (entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getNome() : ""));

                pst.setBigDecimal(8, entity.getVlrTitulo());
                pst.setBigDecimal(9, entity.getVlrAcrescimo());
                pst.setBigDecimal(10, entity.getVlrDesconto());
                pst.setBigDecimal(11, entity.getVlrPago());
                pst.setBigDecimal(12, entity.getVlrSaldo());
                pst.setBigDecimal(13, entity.getVlrTotal());
                pst.setBigDecimal(14, entity.getJuros());
                pst.setBigDecimal(15, entity.getMulta());
                pst.setLong(16, usuarioAtual.getId());
                pst.setString(17, entity.getDigitableBarcodeLine());
                pst.setString(18, entity.getObservacao());
                pst.setLong(19, (entity.getCentroCusto().isPresent() ? entity.getCentroCusto().get().getId() : 0L));
                pst.setLong(20, (entity.getPlanoConta().isPresent() ? entity.getPlanoConta().get().getId() : 0L));

                pst.setLong(21, (entity.getVendedor().isPresent() ? entity.getVendedor().get().getId() : 0L));
                pst.setString(22, (entity.getVendedor().isPresent() ? entity.getVendedor().get().getNome() : ""));

                // A null idBanco writes NULL. A value of 0, which find produces for a title
                // without a bank, is written as 0.
                if (entity.getIdBanco() != null) {
                    pst.setLong(23, entity.getIdBanco());
                } else {
                    pst.setNull(23, java.sql.Types.LONGNVARCHAR);
                }
                pst.setBigDecimal(24, entity.getPerJuros());
                pst.setBigDecimal(25, entity.getPerMulta());
                pst.setInt(26, entity.getRemessaNumero());
                pst.setString(27, entity.getObservacaoBoleto());
                pst.setString(28, entity.getNossoNumero());
                pst.setObject(29, entity.getRemessaGerada());
                pst.setBoolean(30, entity.isProtestar());
                pst.setInt(31, entity.getProtestarDias());
                pst.setBoolean(32, entity.isNegativacaoAutomatica());
                pst.setString(33, entity.getLocaisDePagamento());
                pst.setString(34, entity.getLinhaDigitavel());
                pst.setString(35, entity.getCodigoBarras());
                pst.setString(36, entity.getEspecieTitulo());
                // The key values bind after all the SET values, at positions 37 to 41, in WHERE
                // order.
                pst.setString(37, entity.getTipo().name());
                pst.setInt(38, entity.getNumero());
                pst.setString(39, entity.getSerie());
                pst.setInt(40, entity.getParcela());
                pst.setLong(41, empresaAtual.getId());

                pst.execute();
            } catch(Exception ex) {
                // A failed statement is rolled back and auto-commit is restored before returning
                // true.
                DialogException.open("Problemas ao atualizar titulo", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao atualizar titulo", ex).get();
            return true;
        }

        return false;
    }

    public List<Financeiro> getAll() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns all titles of the given tipo for the current company, with no extra filter.
     */
    public List<Financeiro> getAll(FinanceiroUtil.Tipo tipo) {
        return getAll(tipo, new StringBuilder());
    }

    /**
     * Lists the current company's titles of one tipo, optionally narrowed by andWhere. That text
     * is appended after the tipo condition, so it must begin with AND or another clause allowed
     * there, and it must contain no '?' because only the two leading values are bound. No ORDER BY
     * is added unless andWhere supplies one. Rows map like find but with fewer fields: no seller
     * Optional, a payment form with id and name only, and no observacaoBoleto.
     */
    public List<Financeiro> getAll(FinanceiroUtil.Tipo tipo, StringBuilder andWhere) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        List<Financeiro> titulos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT f.*, cc.*, pc.*, cliForn.*, b.* ");
        query.append("FROM financeiro f ");
        query.append("LEFT JOIN centroCusto cc ON cc.idEmpresa = f.idEmpresa AND f.centroCusto = cc.id ");
        query.append("LEFT JOIN bancos b ON f.idBanco = b.id AND b.idEmpresa = f.idEmpresa ");
        query.append("LEFT JOIN planoConta pc ON pc.idEmpresa = f.idEmpresa AND f.planoConta = pc.id ");
        query.append("LEFT JOIN pessoas cliForn ON cliForn.tipoPessoa = IF(f.tipo = 'P', 3, 1) AND f.idEmpresa = cliForn.idEmpresa AND f.idCliForn = cliForn.id ");
        query.append("WHERE f.idEmpresa = ? AND f.tipo = ? ");
        query.append(andWhere.toString());

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, tipo.name());

            try(ResultSet rs = pst.executeQuery()) {
                // Each row becomes a new Financeiro appended to the list. If a failure happens
                // mid-loop, the list returned after the dialog still holds the titles already
                // added.
                while(rs != null && rs.next()) {
                    Financeiro financeiro = new Financeiro();
                    financeiro.setId(rs.getLong("f.id"));
                    financeiro.setIdEmpresa(rs.getLong("f.idEmpresa"));

                    financeiro.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("f.tipoDoc")));
                    financeiro.setNumero(rs.getInt("f.numero"));
                    financeiro.setSerie(rs.getString("f.serie"));
                    financeiro.setParcela(rs.getInt("f.parcela"));
                    financeiro.setBarras(rs.getString("f.barras"));
                    financeiro.setDigitableBarcodeLine(rs.getString("f.digitableBarcodeLine"));
                    financeiro.setObservacao(rs.getString("f.observacao"));

                    financeiro.setTipo(FinanceiroUtil.Tipo.valueOf(rs.getString("f.tipo")));
                    financeiro.setSituacao(FinanceiroUtil.Situacao.valueOf(rs.getString("f.situacao")));

                    Pessoa pessoa = null;
                    if (rs.getInt("f.idCliForn") != 0) {
                        pessoa = new Pessoa();
                        pessoa.setId(rs.getLong("f.idCliForn"));
                        pessoa.setNome(rs.getString("cliForn.nome"));
                        pessoa.setCpfCnpj(rs.getString("cliForn.cpfCnpj"));
                        pessoa.setNome(rs.getString("cliForn.nome"));
                        pessoa.setFantasia(rs.getString("cliForn.fantasia"));
                        pessoa.setSituacao(PessoaUtil.Situacao.from(rs.getInt("cliForn.situacao")));
                        pessoa.setTipoPessoa(Pessoa.TipoPessoa.from(rs.getInt("cliForn.tipoPessoa")));
                        pessoa.setTipo(rs.getString("cliForn.tipo"));
                        pessoa.setCpfCnpj(rs.getString("cliForn.cpfCnpj"));
                        pessoa.setIe(rs.getString("cliForn.ie"));
                        pessoa.setRgIm(rs.getString("cliForn.rgIm"));
                        pessoa.setDtNasc(rs.getObject("cliForn.dtNasc", LocalDate.class));
                        pessoa.setTelefone1(rs.getString("cliForn.telefone1"));
                        pessoa.setTelefone2(rs.getString("cliForn.telefone2"));
                        pessoa.setContato(rs.getString("cliForn.contato"));
                        pessoa.setEmail(rs.getString("cliForn.email"));
                        pessoa.setIdCidade(rs.getInt("cliForn.idCidade"));
                        pessoa.setNomeCidade(rs.getString("cliForn.nomeCidade"));
                        pessoa.setUf(rs.getString("cliForn.uf"));
                        pessoa.setCep(rs.getString("cliForn.cep"));
                        pessoa.setEndereco(rs.getString("cliForn.endereco"));
                        pessoa.setNumero(rs.getString("cliForn.numero"));
                        pessoa.setBairro(rs.getString("cliForn.bairro"));
                        pessoa.setComplemento(rs.getString("cliForn.complemento"));
                    }
                    financeiro.setCliForn(Optional.ofNullable(pessoa));

                    financeiro.setIdCliForn(rs.getLong("f.idCliForn"));
                    financeiro.setNomeCliForn(rs.getString("f.nomeCliForn"));

                    financeiro.setIdVen(rs.getLong("f.idVen"));
                    financeiro.setNomeVen(rs.getString("f.nomeVen"));

                    FormaPagamento formaPagamento = null;
                    // There is no payment-form join here, so the Optional is built from the id and
                    // name stored on the title. tpLanc is not loaded, and the settlement methods
                    // test tpLanc before writing cash entries.
                    if (rs.getInt("f.idFormaPag") != 0) {
                        formaPagamento = new FormaPagamento();
                        formaPagamento.setId(rs.getLong("f.idFormaPag"));
                        formaPagamento.setNome(rs.getString("f.nomeFormaPag"));
                    }
                    financeiro.setFormaPagamento(Optional.ofNullable(formaPagamento));
                    financeiro.setIdFormaPag(rs.getLong("f.idFormaPag"));
                    financeiro.setNomeFormaPag(rs.getString("f.nomeFormaPag"));

                    financeiro.setDataEmissao(rs.getObject("f.dataEmissao", LocalDate.class));
                    financeiro.setDataVencimento(rs.getObject("f.dataVencimento", LocalDate.class));
                    financeiro.setDataPagamento(rs.getObject("f.dataPagamento", LocalDate.class));

                    financeiro.setVlrTitulo(rs.getBigDecimal("f.vlrTitulo"));
                    financeiro.setVlrAcrescimo(rs.getBigDecimal("f.vlrAcrescimo"));
                    financeiro.setVlrDesconto(rs.getBigDecimal("f.vlrDesconto"));
                    financeiro.setVlrTotal(rs.getBigDecimal("f.vlrTotal"));
                    financeiro.setVlrPago(rs.getBigDecimal("f.vlrPago"));
                    financeiro.setVlrSaldo(rs.getBigDecimal("f.vlrSaldo"));

                    financeiro.setJuros(rs.getBigDecimal("f.juros"));
                    financeiro.setMulta(rs.getBigDecimal("f.multa"));

                    PlanoConta planoConta = null;
                    if (rs.getInt("f.planoConta") != 0) {
                        planoConta = new PlanoConta();
                        planoConta.setId(rs.getLong("f.planoConta"));
                        planoConta.setTipo(CaixaUtil.Tipo.valueOf(rs.getString("pc.tipo")));
                        planoConta.setDescricao(rs.getString("pc.descricao"));
                    }
                    financeiro.setPlanoConta(Optional.ofNullable(planoConta));

                    CentroCusto centroCusto = null;
                    if (rs.getInt("f.centroCusto") != 0) {
                        centroCusto = new CentroCusto();
                        centroCusto.setId(rs.getLong("f.centroCusto"));
                        centroCusto.setDescricao(rs.getString("cc.descricao"));
                    }
                    financeiro.setCentroCusto(Optional.ofNullable(centroCusto));

                    financeiro.setNossoNumero(rs.getString("f.nossoNumero"));
                    financeiro.setPerJuros(rs.getBigDecimal("f.perJuros"));
                    financeiro.setPerMulta(rs.getBigDecimal("f.perMulta"));
                    financeiro.setRemessaNumero(rs.getInt("f.remessaNumero"));
                    financeiro.setRemessaGerada(rs.getObject("f.remessaGerada", LocalDate.class));

                    financeiro.setProtestar(rs.getBoolean("f.protestar"));
                    financeiro.setProtestarDias(rs.getInt("f.protestarDias"));
                    financeiro.setNegativacaoAutomatica(rs.getBoolean("f.negativacaoAutomatica"));
                    financeiro.setLocaisDePagamento(rs.getString("f.locaisDePagamento"));
                    financeiro.setLinhaDigitavel(rs.getString("f.linhaDigitavel"));
                    financeiro.setCodigoBarras(rs.getString("f.codigoBarras"));
                    financeiro.setEspecieTitulo(rs.getString("f.especieTitulo"));

                    // getObject with Long.class keeps a NULL bank as null, so titles listed here
                    // and passed to save or update write NULL back.
                    financeiro.setIdBanco(rs.getObject("f.idBanco", Long.class));
                    Banco banco = null;
                    // getInt also returns 0 for that NULL column, so no Banco is built for a title
                    // without a bank.
                    if (rs.getInt("f.idBanco") != 0) {
                        banco = new Banco();
                        banco.setId(rs.getLong("b.id"));
                        banco.setIdEmpresa(rs.getLong("b.idEmpresa"));
                        banco.setDescricao(rs.getString("b.descricao"));
                        banco.setTipo(BoletoBanco.valueOf(rs.getString("b.tipo")));
                        banco.setAgencia(rs.getString("b.agencia"));
                        banco.setAgenciaDigito(rs.getString("b.agenciaDigito"));
                        banco.setConta(rs.getString("b.conta"));
                        banco.setContaDigito(rs.getString("b.contaDigito"));
                        banco.setConvenio(rs.getString("b.convenio"));
                        banco.setConvenioDigito(rs.getString("b.convenioDigito"));
                        banco.setCarteira(rs.getString("b.carteira"));
                        banco.setAceite(rs.getBoolean("b.aceite"));
                        banco.setUltimoNossoNumero(rs.getInt("b.ultimoNossoNumero"));
                        banco.setSituacao(rs.getBoolean("b.situacao"));
                        banco.setBeneficiarioNome(rs.getString("b.beneficiarioNome"));
                        banco.setBeneficiarioCpfCnpj(rs.getString("b.beneficiarioCpfCnpj"));
                        banco.setBeneficiarioIe(rs.getString("b.beneficiarioIe"));
                        banco.setBeneficiarioTelefone(rs.getString("b.beneficiarioTelefone"));
                        banco.setCidade(Optional.empty());
                        banco.setBeneficiarioIdCidade(rs.getLong("b.beneficiarioIdCidade"));
                        banco.setBeneficiarioNomeCidade(rs.getString("b.beneficiarioNomeCidade"));
                        banco.setBeneficiarioUf(rs.getString("b.beneficiarioUf"));
                        banco.setBeneficiarioEndereco(rs.getString("b.beneficiarioEndereco"));
                        banco.setBeneficiarioNumero(rs.getString("b.beneficiarioNumero"));
                        banco.setBeneficiarioBairro(rs.getString("b.beneficiarioBairro"));
                        banco.setBeneficiarioComplemento(rs.getString("b.beneficiarioComplemento"));
                        banco.setBeneficiarioCep(rs.getString("b.beneficiarioCep"));
                        banco.setDiretorioRemessas(rs.getString("b.diretorioRemessas"));
                        banco.setDiretorioRetornos(rs.getString("b.diretorioRetornos"));
                        banco.setRemessaNumero(rs.getInt("b.remessaNumero"));
                        banco.setMensagemBoleto(rs.getString("b.mensagemBoleto"));
                    }
                    financeiro.setBanco(Optional.ofNullable(banco));

                    titulos.add(financeiro);
                }
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao obter financeiro", ex).get();
        }

        // Empty when nothing matched or when the query failed before any row was read.
        return titulos;
    }

    /**
     * Lists one person's titles of a tipo, skipping situacao 'C'. The Pessoa's tipoPessoa code is
     * inlined in the join. Because the WHERE also tests p.id, titles whose person row does not
     * join are dropped, so the LEFT JOIN acts as an inner one. Only the listed columns are read:
     * no id, tipo, links or amounts besides vlrTitulo and vlrSaldo are set.
     */
    public List<Financeiro> getAll(FinanceiroUtil.Tipo tipo, Pessoa pessoa) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<Financeiro> titulos = new ArrayList<>();

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement("SELECT f.tipoDoc, f.serie, f.numero, f.parcela, f.dataEmissao, f.dataVencimento, f.dataPagamento, \n" +
                    "f.situacao, f.vlrTitulo, f.vlrSaldo, f.idFormaPag, f.nomeFormaPag FROM financeiro f " +
                    "LEFT JOIN pessoas p ON f.idEmpresa = p.idEmpresa AND f.idCliForn = p.id AND p.tipoPessoa = " + pessoa.getTipoPessoa().getCodigo() + " " +
                    "WHERE f.idEmpresa = ? AND f.tipo = ? AND p.id = ? AND f.situacao != 'C' ");) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, tipo.name());
            pst.setLong(3, pessoa.getId());

            try(ResultSet rs = pst.executeQuery()) {
                while (rs != null && rs.next()) {
                    Financeiro financeiro = new Financeiro();
                    financeiro.setTipoDoc(DocUtil.TipoDoc.get(rs.getInt("f.tipoDoc")));
                    financeiro.setNumero(rs.getInt("f.numero"));
                    financeiro.setSerie(rs.getString("f.serie"));
                    financeiro.setParcela(rs.getInt("f.parcela"));
                    financeiro.setSituacao(FinanceiroUtil.Situacao.valueOf(rs.getString("f.situacao")));
                    financeiro.setIdFormaPag(rs.getLong("f.idFormaPag"));
                    financeiro.setNomeFormaPag(rs.getString("f.nomeFormaPag"));
                    financeiro.setDataEmissao(rs.getObject("f.dataEmissao", LocalDate.class));
                    financeiro.setDataVencimento(rs.getObject("f.dataVencimento", LocalDate.class));
                    financeiro.setDataPagamento(rs.getObject("f.dataPagamento", LocalDate.class));
                    financeiro.setVlrTitulo(rs.getBigDecimal("f.vlrTitulo"));
                    financeiro.setVlrSaldo(rs.getBigDecimal("f.vlrSaldo"));
                    titulos.add(financeiro);
                }
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao obter financeiro", ex).get();
        }

        return titulos;
    }

    /**
     * Returns the payment rows of one parcel, matched by company, tipo, serie, numero and parcela,
     * ordered by pgt, which is the numbering getProxIdPagFin gave them. Returns an empty list on
     * failure.
     */
    public List<PagFin> getAllPagFin(Financeiro entity) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<PagFin> pags = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM pagFin ");
        query.append("WHERE idEmpresa = ? AND tipo = ? AND serie = ? ");
        query.append("AND numero = ? AND parcela = ? ");
        query.append("ORDER BY pgt ASC");

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, entity.getTipo().name());
            pst.setString(3, entity.getSerie());
            pst.setInt(4, entity.getNumero());
            pst.setInt(5, entity.getParcela());

            try(ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    PagFin pag = new PagFin();
                    pag.setIdEmpresa(rs.getLong("idEmpresa"));
                    pag.setPgt(rs.getLong("pgt"));
                    pag.setNumero(rs.getInt("numero"));
                    pag.setParcela(rs.getInt("parcela"));
                    pag.setIdFormaPag(rs.getLong("idFormaPag"));
                    pag.setNomeFormaPag(rs.getString("nomeFormaPag"));
                    pag.setSerie(rs.getString("serie"));
                    pag.setTipo(FinanceiroUtil.Tipo.valueOf(rs.getString("tipo")));
                    pag.setValor(rs.getBigDecimal("valor"));
                    pag.setDataLanc(rs.getObject("dataLanc", LocalDate.class));
                    pag.setDtCadastro(rs.getObject("dtCadastro", LocalDate.class));
                    pag.setDtAtualizacao(rs.getObject("dtAtualizacao", LocalDate.class));

                    pags.add(pag);
                }
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao obter pagamentos", ex).get();
        }

        return pags;
    }

    public void deleteById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Deletes one parcel and then its payment rows. The connection stays in auto-commit, so each
     * DELETE takes effect on its own, and a failure in the second leaves the first done. Cash rows
     * for those payments are not removed here, and failures only show a dialog.
     */
    public void delete(Financeiro entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try(Connection conn = Database.get()) {

            try(PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND numero = ? AND parcela = ? AND serie = ? AND tipo = ?")) {

                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getNumero());
                pst.setInt(3, entity.getParcela());
                pst.setString(4, entity.getSerie());
                pst.setString(5, entity.getTipo().name());

                pst.executeUpdate();
            }

            try(PreparedStatement pst = conn.prepareStatement("DELETE FROM pagFin WHERE idEmpresa = ? AND numero = ? AND parcela = ? AND serie = ? AND tipo = ?")) {

                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getNumero());
                pst.setInt(3, entity.getParcela());
                pst.setString(4, entity.getSerie());
                pst.setString(5, entity.getTipo().name());

                pst.executeUpdate();
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao excluir titulo", ex).get();
        }
    }

    /**
     * Appends one parcel to a document by copying its highest-numbered parcel, matched by company,
     * tipoDoc, numero and serie, in a single INSERT ... SELECT. Returns true when a row was
     * inserted. Returns false when no parcel matched or the statement failed, the opposite
     * convention from save.
     */
    public boolean duplicar(Financeiro filtro) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        // The copy gets parcela + 1, today as the emission date, a due date one month later,
        // status 'A' and the current user. vlrTotal and vlrSaldo are reset to vlrTitulo; nothing
        // is paid; juros, multa and remessaNumero are 0; nossoNumero, remessaGerada,
        // linhaDigitavel and codigoBarras are NULL. Example: a last parcel 3 with vlrTitulo 100,
        // vlrAcrescimo 5 and vlrPago 105 yields parcel 4 with vlrTotal 100, vlrPago 0 and vlrSaldo
        // 100. Acrescimo and desconto are copied but not added into the total.
        String sql = "INSERT INTO financeiro (" +
            "idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, " +
            "dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn, " +
            "vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, " +
            "juros, multa, planoConta, centroCusto, idFormaPag, nomeFormaPag, " +
            "idVen, nomeVen, digitableBarcodeLine, observacao, idBanco, perJuros, perMulta, " +
            "remessaNumero, observacaoBoleto, nossoNumero, " +
            "remessaGerada, protestar, protestarDias, negativacaoAutomatica, " +
            "locaisDePagamento, linhaDigitavel, codigoBarras, especieTitulo) " +
            "SELECT " +
            "idEmpresa, tipoDoc, numero, serie, parcela + 1, ?, NOW(), NOW(), " +
            "CURDATE(), DATE_ADD(dataVencimento, INTERVAL 1 MONTH), " +
            "tipo, 'A', idCliForn, nomeCliForn, " +
            "vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTitulo, 0, vlrTitulo, " +
            "0, 0, planoConta, centroCusto, idFormaPag, nomeFormaPag, " +
            "idVen, nomeVen, digitableBarcodeLine, observacao, idBanco, perJuros, perMulta, " +
            "0, observacaoBoleto, null, " +
            "null, protestar, protestarDias, negativacaoAutomatica, " +
            "locaisDePagamento, null, null, especieTitulo " +
            "FROM financeiro " +
            "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? " +
            "ORDER BY parcela DESC " +
            "LIMIT 1";

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(sql)) {

            // Bind order follows the SQL text: the user id in the SELECT list comes first, then
            // the four WHERE values.
            int idx = 1;
            pst.setLong(idx++, usuarioAtual.getId());
            pst.setLong(idx++, empresaAtual.getId());
            pst.setInt(idx++, filtro.getTipoDoc().getCodigo());
            pst.setInt(idx++, filtro.getNumero());
            pst.setString(idx++, filtro.getSerie());

            int count = pst.executeUpdate();
            // executeUpdate counts inserted rows: 1 when the source parcel existed and 0
            // otherwise.
            return count > 0;

        } catch(Exception ex) {
            DialogException.open("Problemas ao duplicar título via SQL", ex).get();
            return false;
        }
    }

    /**
     * Returns the next title number for the company, serie and tipo: MAX(numero) + 1, or 1 when
     * none exist thanks to COALESCE. Example: a highest numero of 41 gives 42. It runs on the
     * caller's connection, so inside save it sees rows that transaction already inserted. On
     * failure it shows a dialog and returns 0.
     */
    public int getProxId(Connection conn, Financeiro entity) {

        int proxId = 0;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try(PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(numero), 0)+1 as NUMERO FROM financeiro WHERE idEmpresa = ? AND serie = ? AND tipo = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, entity.getSerie());
            pst.setString(3, entity.getTipo().name());

            try(ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    proxId = rs.getInt("NUMERO");
                }
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do financeiro", ex).get();
        }

        return proxId;
    }

    /**
     * Returns the next payment number, MAX(pgt) + 1 (1 when none), for the company, serie, tipo
     * and parcela. numero is not in the filter, so titles sharing serie, tipo and parcela draw
     * from one sequence. Example: parcel 1 of title 10 holding pgt 1 and 2, plus parcel 1 of title
     * 11 holding pgt 3, gives 4 for either. Runs on the caller's connection and returns 0 after a
     * dialog on failure.
     */
    public Long getProxIdPagFin(Connection conn, Financeiro entity) {

        Long proxId = 0L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try(PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(pgt), 0)+1 as PGT FROM pagFin WHERE idEmpresa = ? AND serie = ? AND tipo = ? AND parcela = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, entity.getSerie());
            pst.setString(3, entity.getTipo().name());
            pst.setInt(4, entity.getParcela());

            try(ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    proxId = rs.getLong("PGT");
                }
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do financeiro", ex).get();
        }

        return proxId;
    }

    /**
     * Removes one payment in a single transaction: it deletes the pagFin row, deletes the
     * payment's cash entry in the current cash session, then rewrites the title's vlrSaldo,
     * vlrPago, situacao and dataPagamento. Returns true on failure after rolling back. financeiro
     * and pagamentos must hold the state before the removal, because the new values are derived
     * from them and not re-read.
     */
    public boolean deletePagFin(List<PagFin> pagamentos, Financeiro financeiro, PagFin entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            // The payment is matched by its own keys plus pgt, the number getProxIdPagFin gave it
            // when it was recorded.
            try(PreparedStatement pst = conn.prepareStatement("DELETE FROM pagFin WHERE idEmpresa = ? AND numero = ? AND parcela = ? AND serie = ? AND tipo = ? AND pgt = ?")) {

                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getNumero());
                pst.setInt(3, entity.getParcela());
                pst.setString(4, entity.getSerie());
                pst.setString(5, entity.getTipo().name());
                pst.setLong(6, entity.getPgt());

                pst.executeUpdate();

            } catch(Exception ex) {
                conn.rollback();
                conn.setAutoCommit(true);
                DialogException.open("Problemas ao remover pagamento", ex).get();
                return true;
            }

            // With no open cash session, the cash delete is skipped. With one, only a cash row of
            // that session carrying the payment's keys and idPgt is removed, so a cash entry made
            // in an earlier session stays.
            CaixaHistorico ch = caixaController.getCaixaHistorico();
            if (ch != null) {
                try(PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND parcela = ? AND idPgt = ? AND idCaixa = ?")) {

                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, financeiro.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.setInt(5, entity.getParcela());
                    pst.setLong(6, entity.getPgt());
                    pst.setLong(7, ch.getId());

                    pst.execute();

                } catch(Exception ex) {
                    DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // A new filtered list replaces the parameter, leaving the caller's list unchanged.
            // Comparing longValue avoids using != on two Long objects, which compares references.
            pagamentos = pagamentos.stream()
                .filter(p -> p.getPgt().longValue() != entity.getPgt().longValue())
                .collect(Collectors.toList());

            // The latest remaining payment date becomes the title's dataPagamento. With no
            // payments left it stays null, and the column is set to NULL.
            LocalDate dataUltPagamento = null;
            if (!pagamentos.isEmpty()) {
                // Sorting by dataLanc descending puts the most recent payment first. A null
                // dataLanc among the remaining payments makes the comparator throw, which ends in
                // the outer catch.
                Optional<PagFin> ultimoPagFin = pagamentos.stream()
                        .sorted(Comparator.comparing(PagFin::getDataLanc).reversed())
                        .findFirst();
                if (ultimoPagFin.isPresent()) {
                    dataUltPagamento = ultimoPagFin.get().getDataLanc();
                }
            }

            // The removed amount goes back into the balance and out of the paid total, using the
            // financeiro values the caller holds. Example: saldo 40, pago 60 and a removed payment
            // of 25 give saldo 65 and pago 35.
            BigDecimal vlrSaldoAtual = financeiro.getVlrSaldo().add(entity.getValor());
            BigDecimal vlrPagoAtual = financeiro.getVlrPago().subtract(entity.getValor());

            try(PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET vlrSaldo=?, vlrPago=?, situacao=?, dataPagamento=?, usuario=?, dtAtualizacao=now() WHERE idEmpresa = ? AND tipo = ? AND numero = ? AND serie = ? AND parcela = ?")) {

                pst.setBigDecimal(1, vlrSaldoAtual);
                pst.setBigDecimal(2, vlrPagoAtual);
                // The title is reopened as 'A' whatever payment remains on it.
                pst.setString(3, FinanceiroUtil.Situacao.A.name());
                pst.setObject(4, dataUltPagamento);
                pst.setLong(5, usuarioAtual.getId());
                pst.setLong(6, empresaAtual.getId());
                pst.setString(7, financeiro.getTipo().name());
                pst.setInt(8, financeiro.getNumero());
                pst.setString(9, financeiro.getSerie());
                pst.setInt(10, financeiro.getParcela());

                pst.executeUpdate();

            } catch(Exception ex) {
                conn.rollback();
                conn.setAutoCommit(true);
                DialogException.open("Problemas ao remover pagamento", ex).get();
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao excluir titulo", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Settles a title by writing the totals, status, payment form and payment date already set on
     * entity, then recording a pagFin row for valorDaBaixa under the next pgt. When the payment
     * form's tpLanc is "Caixa", it also saves a matching cash entry. The title update additionally
     * requires matching nossoNumero and idBanco. Nothing is computed here, so entity must already
     * carry the post-payment values, and failures only show a dialog.
     */
    public void baixarViaRetorno(Financeiro entity, BigDecimal valorDaBaixa) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {
            // With auto-commit off, the title update, the payment insert and the optional cash
            // entry are committed together at the end.
            conn.setAutoCommit(false);

            try(PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET idFormaPag=?, situacao=?, vlrAcrescimo=?, vlrDesconto=?, " +
                    "vlrTotal=?, vlrPago=?, vlrSaldo=?, juros=?, multa=?, usuario=?, dataPagamento=?, dtAtualizacao=now() where idEmpresa=? AND numero=? AND " +
                    "serie=? AND parcela=? AND tipo=? AND nossoNumero=? AND idBanco=?")) {

                pst.setLong(1, entity.getIdFormaPag());
                pst.setString(2, entity.getSituacao().name());
                pst.setBigDecimal(3, entity.getVlrAcrescimo());
                pst.setBigDecimal(4, entity.getVlrDesconto());
                pst.setBigDecimal(5, entity.getVlrTotal());
                pst.setBigDecimal(6, entity.getVlrPago());
                pst.setBigDecimal(7, entity.getVlrSaldo());
                pst.setBigDecimal(8, entity.getJuros());
                pst.setBigDecimal(9, entity.getMulta());
                pst.setLong(10, usuarioAtual.getId());
                pst.setObject(11, entity.getDataPagamento());
                pst.setLong(12, empresaAtual.getId());
                pst.setInt(13, entity.getNumero());
                pst.setString(14, entity.getSerie());
                pst.setInt(15, entity.getParcela());
                pst.setString(16, entity.getTipo().name());
                pst.setString(17, entity.getNossoNumero());
                // getIdBanco is unboxed for setLong, so a title with a null bank id throws here
                // and ends in the outer catch.
                pst.setLong(18, entity.getIdBanco());

                pst.execute();

            }
            // The pgt is taken on this connection after the update and before the insert. The same
            // value is stored on the cash entry as idPgt, which is how deletePagFin later finds
            // that cash row.
            Long pgt = getProxIdPagFin(conn, entity);
            try(PreparedStatement pst = conn.prepareStatement("insert into pagFin (idEmpresa, numero, parcela, idFormaPag, nomeFormaPag, serie, tipo, valor, dataLanc, " +
                    "usuario, pgt, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {

                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getNumero());
                pst.setInt(3, entity.getParcela());
                pst.setLong(4, entity.getIdFormaPag());
                pst.setString(5, entity.getNomeFormaPag());
                pst.setString(6, entity.getSerie());
                pst.setString(7, entity.getTipo().name());
                pst.setBigDecimal(8, valorDaBaixa);
                pst.setObject(9, entity.getDataPagamento());
                pst.setLong(10, usuarioAtual.getId());
                pst.setLong(11, pgt);

                pst.execute();
            }

            // Cash entries are written only when the payment form's tpLanc equals "Caixa" exactly;
            // other forms record just the title update and the payment.
            if (entity.getFormaPagamento().isPresent() && "Caixa".equals(entity.getFormaPagamento().get().getTpLanc())) {

                // Builds the cash description. Example: receivable 15, serie "1", parcel 2 and
                // client 7 give "Recebimento em <form name>, título 15/1/2, Cliente 7 - <client
                // name>". Payables use "Pagamento em" and "Fornecedor".
                StringBuilder descricao = new StringBuilder();
                if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                    descricao.append("Recebimento em ");
                } else {
                    descricao.append("Pagamento em ");
                }
                descricao.append(entity.getFormaPagamento().get().getNome());
                descricao.append(", título ").append(entity.getNumero()).append("/");
                descricao.append(entity.getSerie()).append("/").append(entity.getParcela());
                if (entity.getTipo()== FinanceiroUtil.Tipo.R) {
                    descricao.append(", Cliente ");
                } else {
                    descricao.append(", Fornecedor ");
                }
                descricao.append(entity.getIdCliForn()).append(" - ").append(entity.getNomeCliForn());

                CaixaHistorico caixaHistorico = caixaController.getCaixaHistorico();
                Caixa caixa = new Caixa();
                caixa.setTipoDoc(entity.getTipoDoc());
                caixa.setNumero(entity.getNumero());
                caixa.setSerie(entity.getSerie());
                caixa.setParcela(entity.getParcela());
                caixa.setIdPgt(pgt);
                // getCaixaHistorico must return a session here. A null one ends in the catch, and
                // closing the uncommitted connection undoes the title update and the payment insert.
                caixa.setIdCaixa(caixaHistorico.getId());
                caixa.setDataLanc(entity.getDataPagamento());
                // horaLanc is the wall-clock time of the settlement, while dataLanc is the title's
                // payment date.
                caixa.setHoraLanc(LocalTime.now());
                caixa.setDescricao(descricao.toString());
                // Receivables become cash entries of type R with valorDaBaixa as inflow. Any other
                // title type becomes type D with it as outflow, and the other side is set to zero.
                caixa.setTipo(entity.getTipo()== FinanceiroUtil.Tipo.R ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D);
                if (entity.getTipo()== FinanceiroUtil.Tipo.R) {
                    caixa.setVlrEntrada(valorDaBaixa);
                    caixa.setVlrSaida(BigDecimal.ZERO);
                } else {
                    caixa.setVlrSaida(valorDaBaixa);
                    caixa.setVlrEntrada(BigDecimal.ZERO);
                }
                caixa.setPlanoConta(entity.getPlanoConta());
                caixa.setIdPlanoConta(entity.getIdPlanoConta());
                caixa.setCentroCusto(entity.getCentroCusto());
                caixa.setIdCentroCusto(entity.getIdCentroCusto());
                caixa.setBanco(entity.getBanco());
                caixa.setIdBanco(entity.getIdBanco());
                caixa.setFormaPagamento(entity.getFormaPagamento());
                caixa.setIdFormaPag(entity.getIdFormaPag());
                // A true result from caixaController.save counts as failure: the title update and
                // payment insert on this connection are rolled back, and the method returns
                // without committing.
                if (caixaController.save(caixa)) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return;
                }

            }

            // Commits the title update and the payment together once the optional cash entry has
            // succeeded.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            // Any exception, including one from the title update or the cash lookup, ends here
            // with only a dialog; no explicit rollback is issued on this path.
            DialogException.open("Problemas ao baixar titulo", ex).get();
        }
    }

    /**
     * Settles one title like baixarViaRetorno, but keyed only by company, numero, serie, parcela
     * and tipo, without nossoNumero or idBanco, so it also handles titles without a bank. entity
     * carries the new totals and status. valorDaBaixa is the amount recorded in pagFin and, for a
     * "Caixa" payment form, in the cash entry.
     */
    public void baixar(Financeiro entity, BigDecimal valorDaBaixa) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            try(PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET idFormaPag=?, situacao=?, vlrAcrescimo=?, vlrDesconto=?, " +
                    "vlrTotal=?, vlrPago=?, vlrSaldo=?, juros=?, multa=?, usuario=?, dataPagamento=?, dtAtualizacao=now() where idEmpresa=? AND numero=? AND " +
                    "serie=? AND parcela=? AND tipo=?")) {

                pst.setLong(1, entity.getIdFormaPag());
                pst.setString(2, entity.getSituacao().name());
                pst.setBigDecimal(3, entity.getVlrAcrescimo());
                pst.setBigDecimal(4, entity.getVlrDesconto());
                pst.setBigDecimal(5, entity.getVlrTotal());
                pst.setBigDecimal(6, entity.getVlrPago());
                pst.setBigDecimal(7, entity.getVlrSaldo());
                pst.setBigDecimal(8, entity.getJuros());
                pst.setBigDecimal(9, entity.getMulta());
                pst.setLong(10, usuarioAtual.getId());
                pst.setObject(11, entity.getDataPagamento());
                pst.setLong(12, empresaAtual.getId());
                pst.setInt(13, entity.getNumero());
                pst.setString(14, entity.getSerie());
                pst.setInt(15, entity.getParcela());
                pst.setString(16, entity.getTipo().name());

                pst.execute();

            }

            // The payment number comes from the same transaction and is reused below as the cash
            // entry's idPgt.
            Long pgt = getProxIdPagFin(conn, entity);
            try(PreparedStatement pst = conn.prepareStatement("insert into pagFin (idEmpresa, numero, parcela, idFormaPag, nomeFormaPag, serie, tipo, valor, dataLanc, " +
                    "usuario, pgt, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {

                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getNumero());
                pst.setInt(3, entity.getParcela());
                pst.setLong(4, entity.getIdFormaPag());
                pst.setString(5, entity.getNomeFormaPag());
                pst.setString(6, entity.getSerie());
                pst.setString(7, entity.getTipo().name());
                pst.setBigDecimal(8, valorDaBaixa);
                pst.setObject(9, entity.getDataPagamento());
                pst.setLong(10, usuarioAtual.getId());
                pst.setLong(11, pgt);

                pst.execute();
            }

            if (entity.getFormaPagamento().isPresent() && "Caixa".equals(entity.getFormaPagamento().get().getTpLanc())) {

                StringBuilder descricao = new StringBuilder();
                if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                    descricao.append("Recebimento em ");
                } else {
                    descricao.append("Pagamento em ");
                }
                descricao.append(entity.getFormaPagamento().get().getNome());
                descricao.append(", título ").append(entity.getNumero()).append("/");
                descricao.append(entity.getSerie()).append("/").append(entity.getParcela());
                if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                    descricao.append(", Cliente ");
                } else {
                    descricao.append(", Fornecedor ");
                }
                descricao.append(entity.getIdCliForn()).append(" - ").append(entity.getNomeCliForn());

                CaixaHistorico caixaHistorico = caixaController.getCaixaHistorico();
                Caixa caixa = new Caixa();
                caixa.setTipoDoc(entity.getTipoDoc());
                caixa.setNumero(entity.getNumero());
                caixa.setSerie(entity.getSerie());
                caixa.setParcela(entity.getParcela());
                caixa.setIdPgt(pgt);
                caixa.setIdCaixa(caixaHistorico.getId());
                caixa.setDataLanc(entity.getDataPagamento());
                caixa.setHoraLanc(LocalTime.now());
                caixa.setDescricao(descricao.toString());
                caixa.setTipo(entity.getTipo() == FinanceiroUtil.Tipo.R ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D);
                if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                    caixa.setVlrEntrada(valorDaBaixa);
                    caixa.setVlrSaida(BigDecimal.ZERO);
                } else {
                    caixa.setVlrSaida(valorDaBaixa);
                    caixa.setVlrEntrada(BigDecimal.ZERO);
                }
                caixa.setPlanoConta(entity.getPlanoConta());
                caixa.setIdPlanoConta(entity.getIdPlanoConta());
                caixa.setCentroCusto(entity.getCentroCusto());
                caixa.setIdCentroCusto(entity.getIdCentroCusto());
                caixa.setBanco(entity.getBanco());
                caixa.setIdBanco(entity.getIdBanco());
                caixa.setFormaPagamento(entity.getFormaPagamento());
                caixa.setIdFormaPag(entity.getIdFormaPag());
                // A failed cash save rolls back this title's update and payment before returning.
                if (caixaController.save(caixa)) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return;
                }

            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            DialogException.open("Problemas ao baixar titulo", ex).get();
        }
    }

    /**
     * Settles several titles on one connection, one transaction per title. Each title gets its
     * update, a pagFin row taken from its own getPagFin(), a cash entry when its payment form is
     * "Caixa", and then a commit. A failed cash save rolls back only the current title and stops,
     * leaving earlier titles committed. An exception stops the same way through the outer catch,
     * without an explicit rollback. An empty list does nothing.
     */
    public void baixar(List<Financeiro> titulos) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            for (Financeiro entity : titulos) {

                try (PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET idFormaPag=?, situacao=?, vlrAcrescimo=?, vlrDesconto=?, " +
                        "vlrTotal=?, vlrPago=?, vlrSaldo=?, juros=?, multa=?, usuario=?, dataPagamento=?, dtAtualizacao=now() where idEmpresa=? AND numero=? AND " +
                        "serie=? AND parcela=? AND tipo=?")) {

                    pst.setLong(1, entity.getIdFormaPag());
                    pst.setString(2, entity.getSituacao().name());
                    pst.setBigDecimal(3, entity.getVlrAcrescimo());
                    pst.setBigDecimal(4, entity.getVlrDesconto());
                    pst.setBigDecimal(5, entity.getVlrTotal());
                    pst.setBigDecimal(6, entity.getVlrPago());
                    pst.setBigDecimal(7, entity.getVlrSaldo());
                    pst.setBigDecimal(8, entity.getJuros());
                    pst.setBigDecimal(9, entity.getMulta());
                    pst.setLong(10, usuarioAtual.getId());
                    pst.setObject(11, entity.getDataPagamento());
                    pst.setLong(12, empresaAtual.getId());
                    pst.setInt(13, entity.getNumero());
                    pst.setString(14, entity.getSerie());
                    pst.setInt(15, entity.getParcela());
                    pst.setString(16, entity.getTipo().name());

                    pst.execute();

                }

                // The payment row's keys, payment form and amount come from the title's PagFin,
                // while the date comes from the title and pgt is computed from the title's keys,
                // so both must describe the same parcel. A null PagFin throws at its first use.
                PagFin pagFin = entity.getPagFin();
                Long pgt = getProxIdPagFin(conn, entity);
                try (PreparedStatement pst = conn.prepareStatement("insert into pagFin (idEmpresa, numero, parcela, idFormaPag, nomeFormaPag, serie, tipo, valor, dataLanc, " +
                        "usuario, pgt, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {

                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, pagFin.getNumero());
                    pst.setInt(3, pagFin.getParcela());
                    pst.setLong(4, pagFin.getIdFormaPag());
                    pst.setString(5, pagFin.getNomeFormaPag());
                    pst.setString(6, pagFin.getSerie());
                    pst.setString(7, pagFin.getTipo().name());
                    pst.setBigDecimal(8, pagFin.getValor());
                    pst.setObject(9, entity.getDataPagamento());
                    pst.setLong(10, usuarioAtual.getId());
                    pst.setLong(11, pgt);

                    pst.execute();

                }

                if (entity.getFormaPagamento().isPresent() && "Caixa".equals(entity.getFormaPagamento().get().getTpLanc())) {

                    StringBuilder descricao = new StringBuilder();
                    if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                        descricao.append("Recebimento em ");
                    } else {
                        descricao.append("Pagamento em ");
                    }
                    descricao.append(entity.getFormaPagamento().get().getNome());
                    descricao.append(", título ").append(entity.getNumero()).append("/");
                    descricao.append(entity.getSerie()).append("/").append(entity.getParcela());
                    if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                        descricao.append(", Cliente ");
                    } else {
                        descricao.append(", Fornecedor ");
                    }
                    descricao.append(entity.getIdCliForn()).append(" - ").append(entity.getNomeCliForn());

                    CaixaHistorico caixaHistorico = caixaController.getCaixaHistorico();
                    Caixa caixa = new Caixa();
                    // These cash entries carry the title's keys and the pgt, so deletePagFin's
                    // cash delete, which is keyed by the title and pgt, matches them.
                    caixa.setTipoDoc(entity.getTipoDoc());
                    caixa.setNumero(entity.getNumero());
                    caixa.setSerie(entity.getSerie());
                    caixa.setParcela(entity.getParcela());
                    caixa.setIdPgt(pgt);
                    caixa.setIdCaixa(caixaHistorico.getId());
                    caixa.setDataLanc(entity.getDataPagamento());
                    caixa.setHoraLanc(LocalTime.now());
                    caixa.setDescricao(descricao.toString());
                    caixa.setTipo(entity.getTipo() == FinanceiroUtil.Tipo.R ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D);
                    if (entity.getTipo() == FinanceiroUtil.Tipo.R) {
                        // The cash amount is the PagFin value, not a separate argument as in the
                        // single-title methods.
                        caixa.setVlrEntrada(pagFin.getValor());
                        caixa.setVlrSaida(BigDecimal.ZERO);
                    } else {
                        caixa.setVlrSaida(pagFin.getValor());
                        caixa.setVlrEntrada(BigDecimal.ZERO);
                    }
                    // Only the Optional chart account and cost centre are copied; unlike the
                    // single-title methods, idPlanoConta and idCentroCusto are not set on the cash
                    // entry.
                    caixa.setPlanoConta(entity.getPlanoConta());
                    caixa.setCentroCusto(entity.getCentroCusto());
                    caixa.setBanco(entity.getBanco());
                    caixa.setIdBanco(entity.getIdBanco());
                    caixa.setFormaPagamento(entity.getFormaPagamento());
                    caixa.setIdFormaPag(entity.getIdFormaPag());
                    if (caixaController.save(caixa)) {
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return;
                    }

                }
                // Each title is committed with its cash entry, which caixaController saves apart.
                conn.commit();
            }
            // Restored once after the loop; the early return above restores it itself.
            conn.setAutoCommit(true);
        } catch(Exception ex) {
            DialogException.open("Problemas ao baixar titulo", ex).get();
        }
    }

    /**
     * Recalculates interest and fine on overdue open receivables of the given company that have no
     * bank, then stamps today's date in a parametros row, all in one transaction. Juros and multa
     * are recomputed from scratch on each run and overwrite the stored values, so two runs on the
     * same day give the same result. Returns true on failure after a dialog, false on success.
     */
    public boolean atualizaFinanceiroJurosMulta(Empresa empresa, Usuario usuario, Parametros params) {

        BigDecimal perJurosParam = params.getFinReceberJuros();
        BigDecimal perMultaParam = params.getFinReceberMulta();
        // Grace period in days: only titles due before today minus this many days are updated.
        Integer diasMulta = Integer.valueOf(params.getFinReceberDiasMulta());
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy");

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            // Titles with any idBanco are left out, as are titles not in situacao 'A'.
            try(PreparedStatement pst = conn.prepareStatement("select * from financeiro where idEmpresa = ? and tipo = 'R' and " +
                    "idBanco is null and situacao = 'A' and dataVencimento < ?")) {

                // Cutoff is today minus diasMulta, formatted yyyy-MM-dd and compared with
                // dataVencimento using <. Example: diasMulta 5 selects titles due six or more days
                // ago, and 0 selects any title due before today.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DAY_OF_MONTH, -diasMulta);
                String filtroVencimento = formato.format(cal.getTime());

                pst.setLong(1, empresa.getId());
                pst.setString(2, filtroVencimento);

                try(ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        String tipoDoc = rs.getString("tipoDoc");
                        String numero = rs.getString("numero");
                        String serie = rs.getString("serie");
                        String parcela = rs.getString("parcela");

                        // percentuais do proprio titulo prevalecem sobre os parametros
                        BigDecimal perJurosAplicado = perJurosParam;
                        BigDecimal perMultaAplicado = perMultaParam;

                        // The title's rate is used only when it is strictly positive; NULL or zero
                        // falls back to the parameter. compareTo(...) == 1 tests "greater than
                        // zero" because BigDecimal.compareTo returns -1, 0 or 1.
                        BigDecimal perJuros = Optional.ofNullable(rs.getBigDecimal("perJuros")).orElse(BigDecimal.ZERO);
                        if (perJuros != null && perJuros.compareTo(BigDecimal.ZERO) == 1) {
                            perJurosAplicado = perJuros;
                        }
                        BigDecimal perMulta = Optional.ofNullable(rs.getBigDecimal("perMulta")).orElse(BigDecimal.ZERO);
                        if (perMulta != null && perMulta.compareTo(BigDecimal.ZERO) == 1) {
                            perMultaAplicado = perMulta;
                        }
                        // NULL amounts are treated as zero, so the arithmetic below never sees
                        // null.
                        BigDecimal vlrTitulo = Optional.ofNullable(rs.getBigDecimal("vlrTitulo")).orElse(BigDecimal.ZERO);
                        BigDecimal vlrAcrescimo = Optional.ofNullable(rs.getBigDecimal("vlrAcrescimo")).orElse(BigDecimal.ZERO);
                        BigDecimal vlrDesconto = Optional.ofNullable(rs.getBigDecimal("vlrDesconto")).orElse(BigDecimal.ZERO);
                        BigDecimal vlrPago = Optional.ofNullable(rs.getBigDecimal("vlrPago")).orElse(BigDecimal.ZERO);
                        Date dtVencimento = rs.getDate("dataVencimento");

                        try(PreparedStatement pst3 = conn.prepareStatement("update financeiro set usuario=?, dtAtualizacao=now(), vlrTotal=?, juros=?, multa=?, vlrSaldo=? WHERE idEmpresa=? and tipo='R' and tipoDoc=? " +
                                "and numero=? and serie=? and parcela=?")) {

                            // Both dates go to dd/MM/yyyy text and back through a strict parser,
                            // which drops their time part so they compare at the start of each
                            // day.
                            String vencimento = formatador.format(dtVencimento);
                            String diaAtual = formatador.format(new Date());
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            df.setLenient(false);
                            Date d1 = df.parse(vencimento);
                            Date d2 = df.parse(diaAtual);
                            // Whole days overdue, counted from the due date itself, not from the
                            // cutoff. The added hour (3600000 ms) keeps a 23-hour daylight-saving
                            // day from losing a day in the integer division by 86400000 ms.
                            // Example: 9 days 23 hours is 860400000 ms; adding 3600000 gives
                            // 864000000, which divides to 10.
                            long dias = (d2.getTime() - d1.getTime()+ 3600000)/86400000;

                            BigDecimal juroMes = BigDecimal.ZERO;
                            BigDecimal vlrJuros = BigDecimal.ZERO;
                            if (perJurosAplicado.compareTo(BigDecimal.ZERO)==1){
                                // The monthly rate is divided by 30 into a daily rate, rounded
                                // HALF_DOWN at the scale of perJurosAplicado, then applied per day
                                // overdue. Example: a rate of 2.00 (scale 2) gives 0.07 per day,
                                // and vlrTitulo 100.00 over 10 days gives 100.00 × 0.70 / 100 =
                                // 0.7000. The same rate at scale 4, 2.0000, gives 0.0667 per day
                                // and about 0.667.
                                juroMes = perJurosAplicado.divide(new BigDecimal("30"), RoundingMode.HALF_DOWN);
                                vlrJuros = (vlrTitulo.multiply(juroMes.multiply(new BigDecimal(dias)))).divide(new BigDecimal("100"), RoundingMode.HALF_DOWN);
                            }
                            BigDecimal vlrMulta = BigDecimal.ZERO;
                            if (perMultaAplicado.compareTo(BigDecimal.ZERO)==1){
                                // The fine is flat on vlrTitulo and does not grow with days:
                                // perMulta / 100 is rounded HALF_DOWN at perMulta's scale, then
                                // multiplied. Example: 2.00 gives 0.02 and a fine of 2.0000 on
                                // 100.00. A rate of 0.50 at scale 2 gives 0.005, which HALF_DOWN
                                // rounds to 0.00, so no fine is charged.
                                vlrMulta = vlrTitulo.multiply(perMultaAplicado.divide(new BigDecimal("100"), RoundingMode.HALF_DOWN));
                            }
                            // Total is vlrTitulo + vlrAcrescimo + juros + multa − vlrDesconto, and
                            // saldo is total − vlrPago. Example: 100.00 + 0 + 0.70 + 2.00 − 0 =
                            // 102.70, and with 50.00 paid the saldo is 52.70. Partial payments
                            // lower the saldo but not the base that interest is charged on.
                            BigDecimal vlrTotal = (vlrTitulo.add(vlrAcrescimo)).add(vlrJuros).add(vlrMulta).subtract(vlrDesconto);
                            BigDecimal vlrSaldo = vlrTotal.subtract(vlrPago);

                            pst3.setLong(1, usuario.getId());
                            pst3.setBigDecimal(2, vlrTotal);
                            pst3.setBigDecimal(3, vlrJuros);
                            pst3.setBigDecimal(4, vlrMulta);
                            pst3.setBigDecimal(5, vlrSaldo);
                            pst3.setLong(6, empresa.getId());
                            // The key values are bound as the text read from the row, including
                            // tipoDoc and parcela.
                            pst3.setString(7, tipoDoc);
                            pst3.setString(8, numero);
                            pst3.setString(9, serie);
                            pst3.setString(10, parcela);

                            pst3.execute();

                        } catch (SQLException | ParseException ex) {
                            // A failure on any title rolls back every title updated so far in this
                            // run, restores auto-commit and returns true.
                            if (!conn.getAutoCommit()) {
                                conn.rollback();
                                conn.setAutoCommit(true);
                            }
                            DialogException.open("Problemas ao executar operação 'atualizar juros/multa'", ex).get();
                            return true;
                        }
                    }
                }

                // Runs after the loop inside the same transaction, so the date in the parameter
                // row is committed only together with the recalculated titles.
                try(PreparedStatement pst2 = conn.prepareStatement("UPDATE parametros SET valor = ? WHERE idEmpresa = ? and idParametro = ?")) {

                    // LocalDate.toString gives ISO yyyy-MM-dd text.
                    pst2.setString(1, LocalDate.now().toString());
                    pst2.setLong(2, empresa.getId());
                    pst2.setString(3, "FOPCSISTEMA-FINRECEBER-DATA");

                    pst2.execute();
                }
            } catch(SQLException ex) {
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                }
                DialogException.open("Problemas ao executar operação 'atualizar juros/multa'", ex).get();
                return true;
            }
            // Commits all recalculated titles and the parameter date at once.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao buscar titulos vencidos", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Writes a new nossoNumero to one parcel in financeiro and to the pagamentos rows with the
     * same tipoDoc, company, numero, serie and parcela, in one transaction. Either both updates
     * commit, or a dialog is shown and both are rolled back. Returns true on failure. The
     * pagamentos filter has no tipo condition.
     */
    public boolean updateNossoNumero(Financeiro entity) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try(Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            StringBuilder updateFinanceiro = new StringBuilder();
            updateFinanceiro.append("UPDATE financeiro SET nossoNumero = ? ");
            updateFinanceiro.append("WHERE tipoDoc = ? AND idEmpresa =  ? ");
            updateFinanceiro.append("AND numero = ? AND serie = ? ");
            updateFinanceiro.append("AND parcela = ? AND tipo = ? ");

            try(PreparedStatement pst = conn.prepareStatement(updateFinanceiro.toString())) {

                pst.setString(1, entity.getNossoNumero());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setLong(3, empresaAtual.getId());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.setInt(6, entity.getParcela());
                pst.setString(7, entity.getTipo().name());

                pst.execute();

            } catch(Exception ex) {
                DialogException.open("Problemas ao atualizar nosso numero", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            StringBuilder updatePagamentos = new StringBuilder();
            updatePagamentos.append("UPDATE pagamentos SET nossoNumero = ? ");
            updatePagamentos.append("WHERE tipoDoc = ? AND idEmpresa = ? ");
            updatePagamentos.append("AND numero = ? AND serie = ? ");
            updatePagamentos.append("AND parcela = ? ");

            try(PreparedStatement pst = conn.prepareStatement(updatePagamentos.toString())) {

                pst.setString(1, entity.getNossoNumero());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setLong(3, empresaAtual.getId());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.setInt(6, entity.getParcela());

                pst.execute();

            } catch(Exception ex) {
                DialogException.open("Problemas ao atualizar nosso numero em pagamentos", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }

        } catch(Exception ex) {
            // Failures outside the two statements, such as opening the connection or committing,
            // print the stack trace instead of showing a dialog and still return true.
            ex.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * Stores linhaDigitavel and codigoBarras on one parcel keyed by company, numero, serie,
     * parcela and tipo, using a single statement in auto-commit. Failures only show a dialog.
     */
    public void atualizaBarrasBoleto(Financeiro entity) {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET linhaDigitavel=?, codigoBarras=?, dtAtualizacao=now() where idEmpresa=? AND numero=? AND " +
                        "serie=? AND parcela=? AND tipo=?")) {
                pst.setString(1, entity.getLinhaDigitavel());
                pst.setString(2, entity.getCodigoBarras());
                pst.setLong(3, empresaAtual.getId());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.setInt(6, entity.getParcela());
                pst.setString(7, entity.getTipo().name());

                pst.execute();

            } catch(Exception ex) {
                DialogException.open("Problemas ao atualizar informações de barras", ex).get();
            }
    }

    /**
     * Stamps the remessa number and today's date on each listed parcel in one transaction. Either
     * all updates commit together, or the first SQLException rolls back those already done,
     * restores auto-commit and stops. An empty list commits nothing.
     */
    public void atualizaRemessaTitulos(List<Financeiro> titulos, int remessa)     {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()) {

            conn.setAutoCommit(false);
            for (Financeiro entity : titulos) {
                try (PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET remessaNumero=?, remessaGerada=?, dtAtualizacao=now() where idEmpresa=? AND numero=? AND "
                        + "serie=? AND parcela=? AND tipo=?")) {
                    // The same remessa number and date go on every title in the list.
                    pst.setInt(1, remessa);
                    pst.setObject(2, LocalDate.now());
                    pst.setLong(3, empresaAtual.getId());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.setInt(6, entity.getParcela());
                    pst.setString(7, entity.getTipo().name());
                    pst.execute();
                } catch (SQLException ex) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DialogException.open("Problemas ao atualizar numero de remessa", ex).get();
                    return;
                }
            }
            // Auto-commit is still off on the success path, so this commits the whole list.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar informações de barras", ex).get();
        }
    }
}
