/*
 * Reads and writes person records in the pessoas table for the company returned by
 * FrmPrincipal.getEmpresaAtual, where each record is keyed by company, TipoPessoa code and an id
 * numbered separately per type. Query methods join cidades and usuarios and map each row into a
 * Pessoa, attaching an Optional Cidade when idCidade is not 0 plus a Usuario object; the client
 * lookups also add the open receivable total from financeiro as used credit.
 * validarLimiteDeCredito relies on findVlrCreditoUtilizado, save relies on getProxId for its id,
 * and getClientePorFornecedor chains find and duplicate. Every database access except the findById
 * overload that takes a Connection opens its own connection from Database. Most methods catch
 * their failures, report them through DialogException and return a fallback such as 0, an empty
 * list, an empty Optional or, for save and update, true.
 */
package info.valnodor.erp.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.dto.pessoa.PessoaQueryDTO;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Pessoa.TipoPessoa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.util.enums.PessoaUtil.Situacao;
import info.valnodor.erp.view.AvisoPessoaInativa;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.AvisoLimiteDeCredito;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no instance fields, so any instance behaves the same; every query is scoped by
 * the company FrmPrincipal reports at the moment of the call, not at construction.
 */
public class PessoaController {
    /**
     * Only validarLimiteDeCredito and ajusteClientesSemCidade write to this logger.
     */
    private static final Logger log = LoggerFactory.getLogger("PessoaController");

    /**
     * Counts the persons of one type in the current company that also match the caller's extra
     * filter, for use alongside the paged findAll with the same where text. Returns 0 when the
     * query fails, after the error dialog.
     */
    public int count(StringBuilder where, final TipoPessoa TIPO) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        int total = 0;
        StringBuilder select = new StringBuilder();

        // The joins to cidades and usuarios mirror findAll, so a where fragment that references
        // the c or u aliases works in both the count and the listing.
        select.append("SELECT COUNT(*) as TOTAL FROM pessoas p ");
        select.append("LEFT JOIN cidades c ON p.idCidade = c.id ");
        select.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");

        // where
        select.append("WHERE p.idEmpresa = ? AND p.tipoPessoa = ? ");
        // The fragment is appended as raw SQL right after the fixed conditions, so it must be
        // empty or start with a conjunction such as AND, and it cannot contain placeholders
        // because only parameters 1 and 2 are bound.
        select.append(where.toString());

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(select.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, TIPO.getCodigo());

            try (ResultSet rs = pst.executeQuery();) {

                // COUNT(*) without GROUP BY yields exactly one row, so the loop runs once and
                // total takes that value.
                while (rs.next()) {
                    total = rs.getInt("TOTAL");
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter contagem de pessoas", ex).get();
        }

        return total;
    }

    /**
     * Lists the distinct persons referenced by movdocs rows of tipoDoc 3, 4 or 5 in the current
     * company between the two dates. The method declares Exception but catches failures itself and
     * returns whatever was collected before the error.
     */
    public List<Pessoa> getSpedFiscal(LocalDate dataInicio, LocalDate dataFim) throws Exception {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder select = new StringBuilder();

        // DISTINCT folds a person who appears in many movements into one row; because the join is
        // driven by movdocs, a movement whose person row is missing still produces a row, with
        // null p and c columns.
        select.append("SELECT DISTINCT p.*, c.* FROM movdocs m ");
        select.append("LEFT JOIN pessoas p ON m.idEmpresa = p.idEmpresa ");
        // The person type depends on the document: tipoDoc 3 pairs with tipoPessoa 3, while
        // tipoDoc 4 and 5 pair with tipoPessoa 1.
        select.append("AND m.idCliForn = p.id AND p.tipoPessoa = IF(m.tipoDoc = 3, 3, 1) ");
        select.append("LEFT JOIN cidades c ON p.idCidade = c.id ");

        // where
        select.append("WHERE m.idEmpresa = ? ");
        select.append("AND m.tipoDoc IN(3,4,5) ");
        select.append("AND m.dataMov BETWEEN ? AND ? ");

        List<Pessoa> pessoas = new ArrayList<>();

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(select.toString())) {

            pst.setLong(1, empresaAtual.getId());
            // LocalDate.toString gives yyyy-MM-dd text, and BETWEEN includes both ends, so
            // dataInicio 2023-01-01 and dataFim 2023-01-31 cover the whole of January including
            // the 31st.
            pst.setString(2, dataInicio.toString());
            pst.setString(3, dataFim.toString());

            try (ResultSet rs = pst.executeQuery();) {

                while (rs != null && rs.next()) {
                    Pessoa pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("p.id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(TipoPessoa.from(rs.getInt("p.tipoPessoa")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    // getInt returns 0 for a SQL NULL as well, so both a 0 and a missing idCidade
                    // mean no city, and the c columns are read only when a city id is set.
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    // The Optional itself is always set, either empty or holding the joined city,
                    // so callers test isPresent rather than null.
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));
                    pessoa.setObservacao(rs.getString("p.observacao"));
                    // This mapping leaves placa, rntc and usuario unset, unlike findAll and
                    // findById.
                    pessoas.add(pessoa);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter pessoas", ex).get();
        }

        return pessoas;
    }

    /**
     * Returns one page of persons of the given type for the current company, filtered by the
     * caller's where fragment and ordered by the user's configured column and direction. The same
     * where rules as in count apply: it is appended as raw SQL with no placeholders of its own.
     */
    public List<Pessoa> findAll(final TipoPessoa tipoPessoa, StringBuilder where, int page, int pageSize) {
        StringBuilder select = new StringBuilder();
        select.append("SELECT p.*, c.*, u.* FROM pessoas p ");
        select.append("LEFT JOIN cidades c ON p.idCidade = c.id ");
        select.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");

        // where
        select.append("WHERE p.idEmpresa = ? AND p.tipoPessoa = ? ");
        select.append(where.toString());

        // order by
        select.append(" ORDER BY ");
        // Only the value Nome, in any letter case, sorts by name; any other setting, including the
        // default Código, sorts by id.
        String ordenar = ErpApplication.EProp.prop().getString("consulta.pessoas.ordenar", "Código");
        if ("Nome".equalsIgnoreCase(ordenar)) {
            select.append(" p.nome ");
        } else {
            select.append(" p.id ");
        }
        String direcao = ErpApplication.EProp.prop().getString("consulta.pessoas.ordenar.sentido", "ASC");
        // The direction setting is appended verbatim, so it must hold a valid direction keyword
        // such as ASC or DESC.
        select.append(direcao);
        // limit
        select.append(" LIMIT ?,? ");

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        List<Pessoa> pessoas = new ArrayList<>();

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(select.toString())) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoPessoa.getCodigo());
            // MySQL's LIMIT offset,count form takes the offset first; page counts from 1, so page
            // 1 with pageSize 50 reads rows 0 to 49 and page 3 starts at offset 100.
            pst.setInt(3, (pageSize * (page - 1)));
            pst.setInt(4, pageSize);

            try (ResultSet rs = pst.executeQuery();) {

                while (rs != null && rs.next()) {
                    Pessoa pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("p.id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(TipoPessoa.from(rs.getInt("p.tipoPessoa")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    // Unlike getSpedFiscal, the listing also fills placa and rntc.
                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));

                    // A Usuario is always attached; when p.usuario is 0 or NULL it stays an empty
                    // object, so callers must check its id instead of testing for null.
                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));

                    pessoas.add(pessoa);
                }
            }
        } catch (Exception ex) {
            // On failure the rows mapped so far are still returned after the dialog.
            DialogException.open("Problemas ao obter pessoas", ex).get();
        }

        return pessoas;
    }

    /**
     * Same lookup as the three-argument overload with inactive persons refused, so an inactive
     * record triggers the warning and yields an empty Optional.
     */
    public Optional<Pessoa> findById(final Long ID, final TipoPessoa TIPO) {
        return findById(ID, TIPO, false);
    }

    /**
     * Loads one person of the given type by id, then for CLIENTE fills the credit fields on the
     * same connection, and finally applies the inactive rule once the connection is closed.
     */
    public Optional<Pessoa> findById(final Long ID, final TipoPessoa TIPO, boolean permitirInativo) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Pessoa pessoa = null;

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT p.*, c.*, u.* FROM pessoas p "
                     + "LEFT JOIN cidades c ON p.idCidade = c.id "
                     + "LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id "
                     + "WHERE p.idEmpresa = ? AND p.id = ? AND p.tipoPessoa = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, ID);
            pst.setInt(3, TIPO.getCodigo());

            try (ResultSet rs = pst.executeQuery()) {

                // Company, id and type form the key, so at most one row is expected and only the
                // first is read.
                if (rs != null && rs.next()) {

                    pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("id"));
                    pessoa.setTipoPessoa(TIPO);
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));

                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));
                }
            }

            if (pessoa != null) {
                // Only CLIENTE has a case; every other type returns without the used and available
                // credit fields.
                switch (TIPO) {
                    case CLIENTE -> {
                        // Used credit is the sum of vlrSaldo over financeiro rows of tipo R and
                        // situacao A for this person; COALESCE turns "no rows" into 0 instead of
                        // NULL.
                        try (PreparedStatement pst1 = conn.prepareStatement("SELECT COALESCE(SUM(vlrSaldo),0) AS SALDO FROM financeiro "
                                + "WHERE idEmpresa = ? AND tipo = 'R' AND situacao = 'A' "
                                + "AND idCliForn = ?")) {

                            pst1.setLong(1, empresaAtual.getId());
                            pst1.setLong(2, ID);

                            try (ResultSet rs = pst1.executeQuery()) {

                                if (rs.next()) {
                                    pessoa.setVlrCreditoUtilizado(rs.getBigDecimal("SALDO"));
                                    // Here the available value is not floored, so a credit of 1000
                                    // with 1200 open gives -200, whereas findVlrCreditoUtilizado
                                    // would report 0.
                                    pessoa.setVlrCreditoDisponivel(pessoa.getVlrCredito().subtract(pessoa.getVlrCreditoUtilizado()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An error leaves pessoa as it was when the exception struck: null if the first query
            // failed, or the mapped record without credit fields if the financeiro query failed.
            DialogException.open("Problemas ao consultar " + TIPO.name(), ex).get();
        }

        // The inactive check runs even after an error in the credit query; the warning receives
        // the record and the caller then gets an empty Optional.
        if (pessoa != null && pessoa.getSituacao() == PessoaUtil.Situacao.INATIVO && !permitirInativo) {
            AvisoPessoaInativa.get(pessoa);
            pessoa = null;
        }

        return Optional.ofNullable(pessoa);
    }

    /**
     * Refreshes used and available credit on an already loaded person by summing the open
     * receivables in financeiro. The person needs its id and vlrCredito set, because both feed the
     * query and the subtraction.
     */
    public void findVlrCreditoUtilizado(Pessoa pessoa) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get();
             PreparedStatement pst1 = conn.prepareStatement("SELECT COALESCE(SUM(vlrSaldo),0) AS SALDO FROM financeiro "
                     + "WHERE idEmpresa = ? AND tipo = 'R' AND situacao = 'A' "
                     + "AND idCliForn = ?")) {

            pst1.setLong(1, empresaAtual.getId());
            pst1.setLong(2, pessoa.getId());

            try (ResultSet rs = pst1.executeQuery()) {

                if (rs.next()) {
                    pessoa.setVlrCreditoUtilizado(rs.getBigDecimal("SALDO"));
                    // The available value is floored at zero: credit 1000 with 300 open gives 700,
                    // while credit 1000 with 1200 open gives 0 instead of -200.
                    pessoa.setVlrCreditoDisponivel(pessoa.getVlrCredito().subtract(pessoa.getVlrCreditoUtilizado()).max(BigDecimal.ZERO));
                }
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar credito de " + pessoa.getTipoPessoa().name(), ex).get();
        }
    }

    /**
     * Decides whether a sale of valorReceber may proceed for this client: true means it may. A
     * limit above the available amount opens a dialog where a password can release the sale;
     * cancelling or a failed password yields false.
     */
    public boolean validarLimiteDeCredito(Window instancia, Pessoa cliente,
                                          BigDecimal valorReceber, UsuarioService usuarioService) {
        // A missing client, a client with id 0 or an inactive client is refused outright, with no
        // dialog.
        if (cliente == null || cliente.getId() == 0 || cliente.getSituacao() == Situacao.INATIVO) {
            return false;
        }

        // Credit is re-read right before the comparison so payments and new titles since the
        // client was loaded are taken into account.
        findVlrCreditoUtilizado(cliente);

        log.info("# Validação limite de credito");

        BigDecimal limiteCredito = cliente.getVlrCredito();
        BigDecimal limiteDisponivel = cliente.getVlrCreditoDisponivel();

        log.info("Credito: " + limiteCredito);
        log.info("Utilizado: " + cliente.getVlrCreditoUtilizado());
        log.info("Disponivel: " + limiteDisponivel);
        // compareTo logs -1, 0 or 1 for an order below, equal to or above the available amount.
        log.info("Disponivel x Pedido: " + valorReceber.compareTo(limiteDisponivel));

        // The check only applies when ErpUtil.isMaiorQueZero accepts the limit; otherwise the
        // method falls through to true. With limit 1000 and 700 used, available is 300, so an
        // order of 500 opens the dialog.
        if (ErpUtil.isMaiorQueZero(limiteCredito) && ErpUtil.isMaior(valorReceber, limiteDisponivel)) {

            // The last argument is the excess over the available amount; in the example above it
            // is 500 - 300 = 200.
            AvisoLimiteDeCredito avisoLimite = AvisoLimiteDeCredito.get(instancia, limiteCredito,
                    cliente.getVlrCreditoUtilizado(), valorReceber.subtract(limiteDisponivel));

            TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
            // Only CONFIRMAR from the dialog leads to the password check. Any other result
            // falls through to refusal.
            if (avisoLimite.abrir() == AvisoLimiteDeCredito.CONFIRMAR) {
                // The typed password is trimmed, so surrounding spaces do not affect the lookup.
                String senha = StringUtils.trimToEmpty(avisoLimite.getSenha());
                
                Optional<Usuario> usuarioAtivoBySenhaEquals = usuarioService.findUsuarioAtivoBySenhaEquals(senha);
                // Release needs both a user returned by usuarioService for that password and a
                // non-blank senhaLiberacaoAcesso on that user; any other outcome shows the
                // incorrect password alert.
                if (usuarioAtivoBySenhaEquals.isPresent() && StringUtils.isNotBlank(usuarioAtivoBySenhaEquals.get().getSenhaLiberacaoAcesso())) {
                    Toast.show(instancia, Toast.Type.SUCCESS, "Limite de crédito liberado!",
                            ToastLocation.TOP_CENTER);
                    return true;
                } else {
                    ENotificacao.monta(instancia, ENotificacao.Tipo.ALERTA, "Validação", "Senha incorreta!").get();
                }
            }

            // Reached after a wrong password or any dialog result other than CONFIRMAR.
            return false;
        }

        // Reached when no dialog was needed.
        return true;
    }

    /**
     * Variant of findById that runs on the caller's connection and leaves it open, so it can be
     * used inside the caller's transaction. It never returns null: when no row matches, the result
     * is a blank Pessoa, and no inactive check is made.
     */
    public Pessoa findById(Connection conn, final Long ID, final TipoPessoa TIPO) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        // The Pessoa is created before the query, which is why a miss returns an empty object
        // rather than null.
        Pessoa pessoa = new Pessoa();

        try (PreparedStatement pst = conn.prepareStatement("SELECT p.*, c.*, u.* FROM pessoas p "
                + "LEFT JOIN cidades c ON p.idCidade = c.id "
                + "LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id "
                + "WHERE p.idEmpresa = ? AND p.id = ? AND p.tipoPessoa = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, ID);
            pst.setInt(3, TIPO.getCodigo());

            try (ResultSet rs = pst.executeQuery()) {

                if (rs != null && rs.next()) {

                    pessoa.setId(rs.getLong("id"));
                    pessoa.setTipoPessoa(TIPO);
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("uf"));
                    pessoa.setCep(rs.getString("cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));

                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));
                }
            }

            // Unlike the Optional variant, the credit query runs for CLIENTE whether or not the
            // row was found.
            switch (TIPO) {
                case CLIENTE -> {
                    try (PreparedStatement pst1 = conn.prepareStatement("SELECT COALESCE(SUM(vlrSaldo),0) AS SALDO FROM financeiro "
                            + "WHERE idEmpresa = ? AND tipo = 'R' AND situacao = 'A' AND idCliForn = ?")) {

                        pst1.setLong(1, empresaAtual.getId());
                        pst1.setLong(2, ID);

                        try (ResultSet rs = pst1.executeQuery()) {

                            if (rs.next()) {
                                pessoa.setVlrCreditoUtilizado(rs.getBigDecimal("SALDO"));
                                // As in the Optional variant, the available amount is not floored
                                // at zero.
                                pessoa.setVlrCreditoDisponivel(pessoa.getVlrCredito().subtract(pessoa.getVlrCreditoUtilizado()));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar " + TIPO.name(), ex).get();
        }

        // After an error the dialog has been shown and the partly filled or blank object is
        // returned.
        return pessoa;
    }

    /**
     * Passing id 0 to the full overload excludes no record, because getProxId never hands out an
     * id below 1.
     */
    public Optional<Pessoa> find(final TipoPessoa tipoPessoa, String cpfCnpj, String ie) {
        return find(tipoPessoa, 0L, cpfCnpj, ie);
    }

    /**
     * Looks up a person of the given type by document pair, skipping idPessoa, so an edit can
     * check whether another record already uses the same CPF/CNPJ and IE. Only the first matching
     * row is returned; for CLIENTE the unfloored credit fields are filled as in findById.
     */
    public Optional<Pessoa> find(final TipoPessoa tipoPessoa, Long idPessoa, String cpfCnpj, String ie) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Pessoa pessoa = null;

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT p.*, c.*, u.* FROM pessoas p "
                     + "LEFT JOIN cidades c ON p.idCidade = c.id "
                     + "LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id "
                     + "WHERE p.idEmpresa = ? AND p.tipoPessoa = ? "
                     + "AND p.cpfCnpj = ? AND REPLACE(REPLACE(p.ie, '/', ''), '.', '') = ? AND p.id != ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoPessoa.getCodigo());
            // The stored cpfCnpj is compared with the output of FormatterUtil.formatarCPFCNPJ, so
            // the input may arrive in a different format from the stored one.
            pst.setString(3, FormatterUtil.formatarCPFCNPJ(cpfCnpj));
            // IE is compared with '/' and '.' removed on both sides, so 12.345/678 and 12345678
            // match. A null ie becomes an empty string and therefore cannot match a row whose ie
            // is NULL, because REPLACE on NULL yields NULL.
            pst.setString(4, StringUtils.trimToEmpty(ie).replace("/", "").replace(".", ""));
            // The p.id != ? condition is what separates an edited record from the other records.
            pst.setLong(5, idPessoa);

            try (ResultSet rs = pst.executeQuery()) {

                if (rs != null && rs.next()) {

                    pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("p.id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(tipoPessoa);
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));

                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));
                }
            }

            if (pessoa != null) {
                switch (tipoPessoa) {
                    case CLIENTE -> {
                        try (PreparedStatement pst1 = conn.prepareStatement("SELECT COALESCE(SUM(vlrSaldo),0) AS SALDO FROM financeiro "
                                + "WHERE idEmpresa = ? AND tipo = 'R' AND situacao = 'A' "
                                + "AND idCliForn = ?")) {

                            pst1.setLong(1, empresaAtual.getId());
                            pst1.setLong(2, pessoa.getId());

                            try (ResultSet rs = pst1.executeQuery()) {

                                if (rs.next()) {
                                    pessoa.setVlrCreditoUtilizado(rs.getBigDecimal("SALDO"));
                                    pessoa.setVlrCreditoDisponivel(pessoa.getVlrCredito().subtract(pessoa.getVlrCreditoUtilizado()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar " + tipoPessoa.name(), ex).get();
        }

        return Optional.ofNullable(pessoa);
    }

    /**
     * Returns the client record matching a supplier's CPF/CNPJ and IE, creating it first by
     * copying the supplier when none exists. The result is null if the copy fails or the second
     * lookup still finds nothing.
     */
    public Pessoa getClientePorFornecedor(Pessoa entity) {
        Pessoa cliente = null;
        // pesquisa se existe cliente com mesmo cpfCnpj do fornecedor
        Optional<Pessoa> optCliente = find(
                TipoPessoa.CLIENTE, entity.getCpfCnpj(), entity.getIe());

        if (optCliente.isPresent()) {
            cliente = optCliente.get();
        } else {
            // se nao existir, duplicar o fornecedor em cliente e utilizar dados desse.
            duplicate(entity.getId(), TipoPessoa.FORNECEDOR, TipoPessoa.CLIENTE);

            // The copy carries cpfCnpj and ie unchanged, so the same find call now finds the new
            // client row.
            Optional<Pessoa> optFornecedor = find(
                    TipoPessoa.CLIENTE, entity.getCpfCnpj(), entity.getIe());
            if (optFornecedor.isPresent()) {
                cliente = optFornecedor.get();
            }
        }

        return cliente;
    }

    /**
     * Checks across the whole company type, since id 0 excludes no record.
     */
    public boolean isExisteCadastro(final TipoPessoa tipoPessoa, String cpfCnpj, String ie) {
        return isExisteCadastro(tipoPessoa, 0L, cpfCnpj, ie);
    }

    /**
     * Reports whether another record of this type in the current company has exactly this cpfCnpj
     * and ie. Unlike find, both values are compared as given, without formatting or removing '/'
     * and '.', so differently formatted but equal documents are not detected. Errors return false
     * after the dialog.
     */
    public boolean isExisteCadastro(final TipoPessoa tipoPessoa, Long idPessoa, String cpfCnpj, String ie) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        boolean isExiste = false;

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) as TOTAL FROM pessoas "
                     + "WHERE idEmpresa = ? AND tipoPessoa = ? "
                     + "AND cpfCnpj = ? AND ie = ? AND id != ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoPessoa.getCodigo());
            pst.setString(3, cpfCnpj);
            // A null ie makes the condition ie = NULL, which is never true in SQL, so the method
            // then reports false.
            pst.setString(4, ie);
            pst.setLong(5, idPessoa);

            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    // Any count above 0 means a duplicate; the excluded idPessoa lets an edit
                    // check other records without matching itself.
                    isExiste = rs.getInt("TOTAL") != 0;
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar cadastro de " + tipoPessoa.name(), ex).get();
        }

        return isExiste;
    }

    /**
     * Returns true when the person has no rows in movdocs for the current company: supplier notes
     * (NFF) for a supplier, any other document for a client. A query error leaves the default
     * true, after the error dialog, so the caller sees "no movement".
     */
    public boolean isNaoMovimentouDoc(final TipoPessoa tipoPessoa, Long idPessoa) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        boolean isNaoMovimentou = true;

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM movdocs m "
                     + "LEFT JOIN pessoas p ON m.idEmpresa = p.idEmpresa "
                     + "AND m.idCliForn = p.id AND p.tipoPessoa = ? "
                     + "WHERE m.idEmpresa = ? AND m.idCliForn = ? AND (m.tipoDoc = ?) = (p.tipoPessoa = ?)")) {

            // Parameter 1 is the type used in the join; parameters 4 and 5 drive the boolean
            // equality in the WHERE. For a supplier the right side is true, so only NFF documents
            // count; for any other type it is false, so only non-NFF documents count. A movement
            // whose person does not join makes the comparison NULL and is not counted.
            pst.setInt(1, tipoPessoa.getCodigo());
            pst.setLong(2, empresaAtual.getId());
            pst.setLong(3, idPessoa);
            pst.setInt(4, DocUtil.TipoDoc.NFF.getCodigo());
            pst.setInt(5, TipoPessoa.FORNECEDOR.getCodigo());

            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    isNaoMovimentou = rs.getInt("TOTAL") == 0;
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar movimentação de " + tipoPessoa.name(), ex).get();
        }

        return isNaoMovimentou;
    }

    /**
     * Copies one person row, identified by company, tipoCadastro and id, into a new row of type
     * duplicarParaTipoPessoa with the next free id of that type, using a single INSERT ... SELECT.
     * If the source row does not exist nothing is inserted and no error is raised.
     */
    public void duplicate(final Long id, final TipoPessoa tipoCadastro, final TipoPessoa duplicarParaTipoPessoa) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO pessoas (idEmpresa, tipoPessoa, id, nome, fantasia, tipo, cpfCnpj, ");
        query.append("ie, rgIm, dtCad, dtAtualizacao, dtNasc, telefone1, telefone2, contato, email, idCidade, ");
        query.append("nomeCidade, uf, cep, endereco, numero, bairro, complemento, vlrCredito, observacao, usuario, situacao)\n");
        // The target type code is written into the SQL text as a number, both as the new
        // tipoPessoa and inside the id subquery.
        query.append("SELECT idEmpresa, ").append(duplicarParaTipoPessoa.getCodigo());
        // The new id is the highest id of the target type in the current company plus one, or 1
        // when there is none, computed inside the same statement. If the target ids go up to 41,
        // the copy gets 42.
        query.append(", (SELECT COALESCE(MAX(id),0)+1 FROM pessoas WHERE idEmpresa = ? AND tipoPessoa = ").append(duplicarParaTipoPessoa.getCodigo()).append(") as id, nome, fantasia, tipo, cpfCnpj, ");
        query.append("ie, rgIm, dtCad, dtAtualizacao, dtNasc, telefone1, telefone2, contato, email, idCidade, ");
        // The column list leaves out placa, rntc and margemLucro, so the copy gets the table's
        // defaults for them, while dtCad and dtAtualizacao are copied from the source instead of
        // being set to now().
        query.append("nomeCidade, uf, cep, endereco, numero, bairro, complemento, vlrCredito, observacao, usuario, situacao FROM pessoas\n");
        query.append("WHERE idEmpresa = ? AND tipoPessoa = ? AND id = ?");

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(query.toString())) {

            // The first placeholder belongs to the MAX(id) subquery and the other three to the
            // outer WHERE, which is why the company id is bound twice.
            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, empresaAtual.getId());
            pst.setInt(3, tipoCadastro.getCodigo());
            pst.setLong(4, id);
            pst.execute();
        } catch (Exception ex) {
            DialogException.open("Problemas ao duplicar " + tipoCadastro.name(), ex).get();
        }
    }

    /**
     * Inserts the entity as a new row and writes the chosen id back into the entity. The return
     * value is inverted: false means the row was inserted and true means it failed, after the
     * dialog.
     */
    public boolean save(Pessoa entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        // The id comes from getProxId on a separate connection before the insert; the entity is
        // updated even if the insert later fails.
        Long proxId = getProxId(entity.getTipoPessoa());
        entity.setId(proxId);

        try (Connection conn = Database.get()) {

            // With auto-commit on, each statement commits itself, so the explicit commit block
            // further down only runs when auto-commit has been switched off.
            conn.setAutoCommit(true);

            try {
                StringBuilder query = new StringBuilder();
                query.append("insert into pessoas (idEmpresa, tipoPessoa, id, nome, fantasia, tipo, cpfCnpj, ");
                query.append("ie, rgIm, dtCad, dtAtualizacao, dtNasc, telefone1, telefone2, contato, email, ");
                query.append("idCidade, nomeCidade, uf, cep, endereco, numero, bairro, complemento, vlrCredito, ");
                query.append("observacao, usuario, situacao, placa, rntc)");
                // There are thirty columns but twenty-eight placeholders, because dtCad and
                // dtAtualizacao take now() from the database. That is why parameter 10 is dtNasc
                // and not the tenth column.
                query.append("values(?,?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {

                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoPessoa().getCodigo());
                    pst.setLong(3, proxId);
                    pst.setString(4, entity.getNome());
                    pst.setString(5, entity.getFantasia());
                    pst.setString(6, entity.getTipo());
                    pst.setString(7, entity.getCpfCnpj());
                    pst.setString(8, entity.getIe());
                    pst.setString(9, entity.getRgIm());
                    // setObject passes the LocalDate straight to the driver; a null dtNasc is sent
                    // as NULL.
                    pst.setObject(10, entity.getDtNasc());

                    pst.setString(11, entity.getTelefone1());
                    pst.setString(12, entity.getTelefone2());
                    pst.setString(13, entity.getContato());
                    pst.setString(14, entity.getEmail());
                    // idCidade, nomeCidade and uf are all taken from the Cidade; the entity's own
                    // nomeCidade and uf fields are not used. Without a city, idCidade is stored as
                    // 0, which the readers treat as no city.
                    if (entity.getCidade().isPresent()) {
                        Cidade cidade = entity.getCidade().get();
                        pst.setLong(15, cidade.getId());
                        pst.setString(16, cidade.getNome());
                        pst.setString(17, cidade.getUf());
                    } else {
                        pst.setInt(15, 0);
                        pst.setString(16, null);
                        pst.setString(17, null);
                    }

                    pst.setString(18, entity.getCep());
                    pst.setString(19, entity.getEndereco());
                    pst.setString(20, entity.getNumero());
                    pst.setString(21, entity.getBairro());
                    pst.setString(22, entity.getComplemento());
                    pst.setBigDecimal(23, entity.getVlrCredito());
                    pst.setString(24, entity.getObservacao());

                    // The creator stamped on the row is the logged-in user, not the entity's
                    // usuario.
                    pst.setLong(25, usuarioAtual.getId());
                    // margemLucro is not part of this insert, so a new record gets the table
                    // default for it.
                    pst.setInt(26, entity.getSituacao().getCodigo());
                    pst.setString(27, entity.getPlaca());
                    pst.setString(28, entity.getRntc());
                    pst.execute();
                }
            } catch (Exception ex) {
                // This path covers failures while building or running the insert; failing to get a
                // connection goes to the outer catch and also returns true.
                DialogException.open("Problemas ao cadastrar " + entity.getTipoPessoa().name(), ex).get();

                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar " + entity.getTipoPessoa().name(), ex).get();
            return true;
        }

        return false;
    }

    /**
     * Uses the same convention as save: false means success and true means the update statement
     * failed. When the connection itself cannot be obtained, the error is shown and true is
     * returned as well.
     */
    public boolean update(Pessoa entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (Connection conn = Database.get()) {

            try {
                StringBuilder query = new StringBuilder();
                query.append("update pessoas set usuario=?, nome=?, fantasia=?, tipo=?, situacao=?, cpfCnpj=?, ");
                query.append("ie=?, rgIm=?, dtAtualizacao=now(), dtNasc=?, telefone1=?, ");
                query.append("telefone2=?, contato=?, email=?, idCidade=?, nomeCidade=?, uf=?, cep=?, ");
                query.append("endereco=?, numero=?, bairro=?, complemento=?, vlrCredito=?, observacao=?, placa=?, rntc=? ");
                query.append("WHERE idEmpresa = ? AND id=? AND tipoPessoa=?");

                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    // Parameters follow the SET list, with usuario first and the key columns
                    // idEmpresa, id and tipoPessoa last at 26 to 28. The row is stamped with the
                    // logged-in user, not with the entity's own usuario.
                    pst.setLong(1, usuarioAtual.getId());

                    pst.setString(2, entity.getNome());
                    pst.setString(3, entity.getFantasia());
                    pst.setString(4, entity.getTipo());
                    pst.setInt(5, entity.getSituacao().getCodigo());
                    pst.setString(6, entity.getCpfCnpj());
                    pst.setString(7, entity.getIe());
                    pst.setString(8, entity.getRgIm());
                    pst.setObject(9, entity.getDtNasc());
                    pst.setString(10, entity.getTelefone1());
                    pst.setString(11, entity.getTelefone2());
                    pst.setString(12, entity.getContato());
                    pst.setString(13, entity.getEmail());
                    // The same city rule as save applies: city id, name and uf come from the
                    // Cidade, and an absent city clears them to 0 and NULL.
                    if (entity.getCidade().isPresent()) {
                        Cidade cidade = entity.getCidade().get();
                        pst.setLong(14, cidade.getId());
                        pst.setString(15, cidade.getNome());
                        pst.setString(16, cidade.getUf());
                    } else {
                        pst.setInt(14, 0);
                        pst.setString(15, null);
                        pst.setString(16, null);
                    }
                    pst.setString(17, entity.getCep());
                    pst.setString(18, entity.getEndereco());
                    pst.setString(19, entity.getNumero());
                    pst.setString(20, entity.getBairro());
                    pst.setString(21, entity.getComplemento());
                    pst.setBigDecimal(22, entity.getVlrCredito());
                    pst.setString(23, entity.getObservacao());
                    pst.setString(24, entity.getPlaca());
                    pst.setString(25, entity.getRntc());

                    pst.setLong(26, empresaAtual.getId());
                    pst.setLong(27, entity.getId());
                    pst.setInt(28, entity.getTipoPessoa().getCodigo());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao alterar " + entity.getTipoPessoa().name(), ex).get();

                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // update does not change auto-commit, so whether this commit runs depends on the state
            // of the connection returned by Database.get.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar " + entity.getTipoPessoa().name(), ex).get();
            return true;
        }

        return false;
    }

    /**
     * A call with no arguments resolves to this overload rather than the varargs one, so it stops
     * a query that would otherwise have an empty type list.
     */
    public List<Pessoa> getAll() {
        throw new UnsupportedOperationException("Obrigatório passar parametros!");
    }

    /**
     * Inactive persons are left out; use the boolean overload to include them.
     */
    public List<Pessoa> getAll(TipoPessoa... tipoPessoa) {
        return getAll(false, tipoPessoa);
    }

    /**
     * Lists every person of the given types in the current company, unpaged, with only situacao
     * code 1 unless exibirInativos is true. The rows are not ordered by the query, so their order
     * is left to the database.
     */
    public List<Pessoa> getAll(boolean exibirInativos, TipoPessoa... tipoPessoa) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        List<Pessoa> pessoas = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT p.*, c.*, u.* FROM pessoas p ");
        query.append("LEFT JOIN cidades c ON p.idCidade = c.id ");
        query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
        query.append("WHERE p.idEmpresa = ? ");

        if (!exibirInativos) {
            query.append("and p.situacao = 1 ");
        }

        query.append("and p.tipoPessoa IN");

        // The type codes are inlined as quoted literals, so codes 1 and 3 give IN('1','3'). An
        // explicit empty array produces IN(), which is not a valid list.
        String tipoPessoaFiltro = Arrays.stream(tipoPessoa)
                .map(t -> "\'" + t.getCodigo() + "\'")
                .collect(Collectors.joining(",", "(", ")"));

        query.append(tipoPessoaFiltro);

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(query.toString())) {

            // Only the company id is a placeholder; the type codes are already part of the SQL
            // text.
            pst.setLong(1, empresaAtual.getId());

            try (ResultSet rs = pst.executeQuery();) {
                while (rs != null && rs.next()) {
                    Pessoa pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(TipoPessoa.from(rs.getInt("p.tipoPessoa")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));

                    pessoas.add(pessoa);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter pessoas", ex).get();
        }

        return pessoas;
    }

    /**
     * Same as the two-argument form with no extra SQL fragment.
     */
    public List<Pessoa> findAll(PessoaQueryDTO pessoaQueryDto) {
        return findAll(pessoaQueryDto, new StringBuilder());
    }

    /**
     * Lists persons of the current company matching the DTO; each non-null or non-blank field adds
     * an AND condition, so an empty DTO returns every person of every type and situation. Name
     * filters become LIKE placeholders, while id, type, situation and document digits are written
     * into the SQL text.
     */
    public List<Pessoa> findAll(PessoaQueryDTO pessoaQueryDto, StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        List<Pessoa> pessoas = new ArrayList<>();
        List<String> parametros = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT p.*, c.*, u.* FROM pessoas p ");
        query.append("LEFT JOIN cidades c ON p.idCidade = c.id ");
        query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
        query.append("WHERE p.idEmpresa = ? ");

        if (pessoaQueryDto.getId() != null) {
            // The id is written into the SQL as a number literal, not bound as a parameter.
            query.append(" AND p.id = ").append(pessoaQueryDto.getId()).append(" ");
        }

        if (StringUtils.isNotBlank(pessoaQueryDto.getNome())) {
            query.append(" AND p.nome LIKE ? ");
            // The name filter is a substring match: nome ana becomes %ana% and matches any name
            // containing ana.
            parametros.add("%" + pessoaQueryDto.getNome() + "%");
        }

        if (StringUtils.isNotBlank(pessoaQueryDto.getNomeOuFantasia())) {
            query.append(" AND (p.nome LIKE ? ");
            query.append(" OR p.fantasia LIKE ?) ");
            // The same pattern is added twice because the OR condition has two placeholders, one
            // for nome and one for fantasia.
            parametros.add("%" + pessoaQueryDto.getNomeOuFantasia() + "%");
            parametros.add("%" + pessoaQueryDto.getNomeOuFantasia() + "%");
        }

        if (pessoaQueryDto.getTipoPessoa() != null) {
            query.append(" AND p.tipoPessoa = ").append(pessoaQueryDto.getTipoPessoa().getCodigo()).append(" ");
        }

        if (pessoaQueryDto.getSituacao() != null) {
            query.append(" AND p.situacao = ").append(pessoaQueryDto.getSituacao().getCodigo()).append(" ");
        }

        if (StringUtils.isNotBlank(pessoaQueryDto.getCpfCnpj())) {
            // Both sides are reduced to digits, and the match is by substring: input 12.345
            // becomes 12345 and matches a stored value whose digits contain 12345. Input with no
            // digits at all leaves LIKE '%%', which matches any non-NULL cpfCnpj.
            query.append(" AND REPLACE(REPLACE(REPLACE(p.cpfCnpj, '.', ''), '-', ''), '/', '') LIKE '%")
                    .append(pessoaQueryDto.getCpfCnpj().replaceAll("\\D", "")).append("%' ");
        }

        // The extra fragment comes after all DTO conditions and must not add placeholders, since
        // only idEmpresa and the collected text filters are bound.
        query.append(where.toString());

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());
            // filtros de texto vêm logo após o idEmpresa
            for (int i = 0; i < parametros.size(); i++) {
                pst.setString(i + 2, parametros.get(i));
            }

            try (ResultSet rs = pst.executeQuery();) {
                while (rs != null && rs.next()) {
                    Pessoa pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(TipoPessoa.from(rs.getInt("p.tipoPessoa")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setPlaca(rs.getString("p.placa"));
                    pessoa.setRntc(rs.getString("p.rntc"));
                    pessoa.setDtNasc(rs.getObject("p.dtNasc", LocalDate.class));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));

                    Cidade cidade = null;
                    if (rs.getInt("p.idCidade") != 0) {
                        cidade = new Cidade();
                        cidade.setId(rs.getLong("c.id"));
                        cidade.setNome(rs.getString("c.nome"));
                        cidade.setCodIbge(rs.getString("c.codIbge"));
                        cidade.setUf(rs.getString("c.uf"));
                        cidade.setCep(rs.getString("c.cep"));
                    }
                    pessoa.setCidade(Optional.ofNullable(cidade));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));
                    pessoa.setMargemLucro(rs.getBigDecimal("p.margemLucro"));
                    pessoa.setDtCadastro(rs.getDate("p.dtCad"));
                    pessoa.setDtAtualizacao(rs.getDate("p.dtAtualizacao"));

                    Usuario usuario = new Usuario();
                    if (rs.getInt("p.usuario") != 0) {
                        usuario.setId(rs.getLong("p.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        usuario.setLogin(rs.getString("u.login"));
                    }
                    pessoa.setUsuario(usuario);
                    pessoa.setObservacao(rs.getString("p.observacao"));

                    pessoas.add(pessoa);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter pessoas", ex).get();
        }

        return pessoas;
    }

    /**
     * Lists active persons of tipoPessoa 1 in the current company with used credit summed from
     * their open receivables and available credit derived from it. Persons with no open titles
     * still appear, with 0 used, because the financeiro conditions sit in the LEFT JOIN and not in
     * WHERE.
     */
    public List<Pessoa> getAnaliseCredito(StringBuilder where, String orderBy) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        List<Pessoa> pessoas = new ArrayList<>();

        StringBuilder query = new StringBuilder();

        query.append("SELECT p.id, p.nome, p.fantasia, p.situacao, p.tipoPessoa, p.tipo, \n");
        query.append("p.cpfCnpj, p.ie, p.rgIm, p.telefone1, p.telefone2, p.contato, p.email, \n");
        query.append("p.idCidade, p.nomeCidade, p.uf, p.cep, p.endereco, p.numero, p.bairro, \n");
        query.append("p.complemento, p.vlrCredito,\n");
        query.append("COALESCE(SUM(f.vlrSaldo), 0) AS vlrCreditoUtilizado\n");
        query.append("FROM pessoas p\n");
        query.append("LEFT JOIN financeiro f ON f.idEmpresa = p.idEmpresa AND f.tipo = 'R' \n");
        query.append("AND f.situacao = 'A' AND p.id = f.idCliForn\n");
        query.append("WHERE p.idEmpresa = ?\n");
        query.append("AND p.situacao = 1\n");
        query.append("AND p.tipoPessoa = 1\n");

        // The caller's fragment is inserted before GROUP BY, so it filters individual rows and
        // cannot refer to the summed total; it must start with a conjunction such as AND.
        query.append(where.toString());

        query.append(" GROUP BY p.id, p.nome, p.fantasia, p.situacao, p.tipoPessoa, \n");
        query.append("p.tipo, p.cpfCnpj, p.ie, p.rgIm, p.telefone1, p.telefone2, \n");
        query.append("p.contato, p.email, p.idCidade, p.nomeCidade, p.uf, p.cep, \n");
        query.append("p.endereco, p.numero, p.bairro, p.complemento, p.vlrCredito \n");

        // A null orderBy falls back to ordering by name; a non-null value is appended verbatim and
        // therefore must contain the ORDER BY keywords itself.
        query.append(StringUtils.defaultString(orderBy, " ORDER BY p.nome ASC"));

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement(query.toString())) {

            pst.setLong(1, empresaAtual.getId());

            try (ResultSet rs = pst.executeQuery();) {
                while (rs != null && rs.next()) {
                    Pessoa pessoa = new Pessoa();
                    pessoa.setId(rs.getLong("id"));
                    pessoa.setNome(rs.getString("p.nome"));
                    pessoa.setFantasia(rs.getString("p.fantasia"));
                    pessoa.setSituacao(Situacao.from(rs.getInt("p.situacao")));
                    pessoa.setTipoPessoa(TipoPessoa.from(rs.getInt("p.tipoPessoa")));
                    pessoa.setTipo(rs.getString("p.tipo"));
                    pessoa.setCpfCnpj(rs.getString("p.cpfCnpj"));
                    pessoa.setIe(rs.getString("p.ie"));
                    pessoa.setRgIm(rs.getString("p.rgIm"));
                    pessoa.setTelefone1(rs.getString("p.telefone1"));
                    pessoa.setTelefone2(rs.getString("p.telefone2"));
                    pessoa.setContato(rs.getString("p.contato"));
                    pessoa.setEmail(rs.getString("p.email"));
                    pessoa.setIdCidade(rs.getInt("p.idCidade"));
                    pessoa.setNomeCidade(rs.getString("p.nomeCidade"));
                    pessoa.setUf(rs.getString("p.uf"));
                    pessoa.setCep(rs.getString("p.cep"));
                    pessoa.setEndereco(rs.getString("p.endereco"));
                    pessoa.setNumero(rs.getString("p.numero"));
                    pessoa.setBairro(rs.getString("p.bairro"));
                    pessoa.setComplemento(rs.getString("p.complemento"));
                    pessoa.setVlrCredito(rs.getBigDecimal("p.vlrCredito"));

                    pessoa.setVlrCreditoUtilizado(rs.getBigDecimal("vlrCreditoUtilizado"));
                    // Available credit is not floored here: credit 500 with open titles of 200 and
                    // 150 gives 350 used and 150 available, and 600 open would give -100.
                    pessoa.setVlrCreditoDisponivel(pessoa.getVlrCredito().subtract(pessoa.getVlrCreditoUtilizado()));

                    pessoas.add(pessoa);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter pessoas", ex).get();
        }

        return pessoas;
    }

    /**
     * Saves vlrCredito for each client in the list, stamping the logged-in user, with one
     * connection and one statement per client. Returns true as soon as one statement fails;
     * clients already updated earlier in the loop keep their new values.
     */
    public boolean updateLimiteCredito(List<Pessoa> clientes) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        // An empty list performs no update and returns false.
        for (Pessoa entity : clientes) {
            try (Connection conn = Database.get()) {

                try {
                    StringBuilder query = new StringBuilder();
                    query.append("update pessoas set vlrCredito=?, usuario=? WHERE idEmpresa = ? AND id=? AND tipoPessoa=?");

                    try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                        pst.setBigDecimal(1, entity.getVlrCredito());
                        pst.setLong(2, usuarioAtual.getId());

                        pst.setLong(3, empresaAtual.getId());
                        pst.setLong(4, entity.getId());
                        pst.setInt(5, entity.getTipoPessoa().getCodigo());
                        pst.execute();
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao alterar " + entity.getTipoPessoa().name(), ex).get();

                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                if (!conn.getAutoCommit()) {
                    conn.commit();
                    conn.setAutoCommit(true);
                }
            } catch (Exception ex) {
                // A failure to obtain the connection for one client is reported and the loop
                // continues with the next client, so this case does not make the method return
                // true.
                DialogException.open("Problemas ao alterar " + entity.getTipoPessoa().name(), ex).get();
            }
        }

        return false;
    }

    /**
     * Deleting by id alone is refused because ids repeat across person types.
     */
    public void deleteById(Long id) {
        throw new UnsupportedOperationException("Obrigatório passagem de tipo de pessoa!");
    }

    /**
     * Deletes the row matching company, the entity's type and the entity's id; no check on
     * movements or financial titles is made here.
     */
    public void delete(Pessoa entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("DELETE FROM pessoas WHERE idEmpresa = ? AND tipoPessoa = ? AND id = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, entity.getTipoPessoa().getCodigo());
            pst.setLong(3, entity.getId());
            pst.executeUpdate();
        } catch (SQLException ex) {
            DialogException.open("Problemas ao excluir pessoa", ex).get();
        }
    }

    /**
     * Returns the next id for the given type in the current company: the highest existing id plus
     * one, or 1 when the type has no rows. With ids up to 41 the result is 42; if the query fails
     * the dialog is shown and 1 is returned.
     */
    public Long getProxId(Pessoa.TipoPessoa tipoPessoa) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Long proxId = 1L;

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id),0)+1 as ID FROM pessoas WHERE idEmpresa = ? AND tipoPessoa = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoPessoa.getCodigo());

            try (ResultSet rs = pst.executeQuery();) {
                if (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (Exception e) {
            DialogException.open("Problemas ao obter proximo ID pessoa", e).get();
        }

        if (proxId == 0) {
            proxId = 1L;
        }

        return proxId;
    }

    /**
     * Fills in the city of client records (tipoPessoa 1) that have no idCidade by reading the
     * destination address of their most recent document of tipoDoc 4 or 5 from its XML file. Only
     * idCidade and nomeCidade are written; uf is not changed.
     */
    public void ajusteClientesSemCidade() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        CidadeController cidadeController = new CidadeController();

        try (Connection conn = Database.get()) {
            // The LEFT JOIN to docs does not restrict the rows, so clients with no documents are
            // listed too; GROUP BY folds the join back to one row per client, ordered by name.
            String query = "select p.id, p.nome from pessoas p\n"
                    + "left join docs d on p.idEmpresa = d.idEmpresa and p.id = d.idCliForn and d.tipoDoc in(4,5)\n"
                    + "where p.idEmpresa = ?\n"
                    + "and p.tipoPessoa = 1\n"
                    + "and (p.idCidade is null or p.idCidade = 0)\n"
                    + "group by p.id, p.nome, p.idCidade, p.nomeCidade\n"
                    + "order by nome";

            try (PreparedStatement pst = conn.prepareStatement(query)) {
                pst.setLong(1, empresaAtual.getId());

                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        long pessoaId = rs.getLong("p.id");
                        String pessoaNome = rs.getString("p.nome");

                        // One log line per client lets the progress of the adjustment be followed.
                        log.info("Ajustando cliente '{} - {}'", pessoaId, pessoaNome);

                        Doc doc = new Doc();

                        // Only the newest document counts, ordered by emission date and then hour,
                        // both descending.
                        try (PreparedStatement pst2 = conn.prepareStatement("select d.tipoDoc, d.chave, d.dataEmissao from docs d\n"
                                + "where d.idCliForn = ? and d.idEmpresa = ?\n"
                                + "and d.tipoDoc in(4,5)\n"
                                + "order by d.dataEmissao desc, d.horaEmissao desc")) {
                            pst2.setLong(1, pessoaId);
                            pst2.setLong(2, empresaAtual.getId());

                            try (ResultSet rs2 = pst2.executeQuery()) {
                                if (rs2.next()) {
                                    doc.setTipoDoc(DocUtil.TipoDoc.get(rs2.getInt("d.tipoDoc")));
                                    doc.setChave(rs2.getString("d.chave"));
                                    doc.setDataEmissao(rs2.getObject("d.dataEmissao", LocalDate.class));
                                }
                            }
                        }

                        // When no document matched, doc keeps its empty fields and the file lookup
                        // is made on that empty Doc; a client whose file does not exist is skipped
                        // without an update.
                        File arquivoXml = doc.getArquivoXml();
                        if (arquivoXml.exists()) {
                            String xml = XmlNfeUtil.leXml(arquivoXml.getPath());
                            // leitura sem DTD nem entidades externas
                            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xml));
                            // Unmarshalling through the configured XMLStreamReader, rather than
                            // from the string directly, makes the DTD and external entity settings
                            // above apply to the parse.
                            TNfeProc nfe = JAXBContext.newInstance(TNfeProc.class).createUnmarshaller()
                                    .unmarshal(xmlReader, TNfeProc.class).getValue();

                            // The document is read as an authorised NF-e (TNfeProc), and the city
                            // comes from the recipient's address block.
                            TNFe.InfNFe.Dest dest = nfe.getNFe().getInfNFe().getDest();

                            // cMun is the NF-e municipality code of the recipient; when no
                            // matching Cidade exists the client is left as it was.
                            Optional<Cidade> optCidade = cidadeController.find(dest.getEnderDest().getCMun());
                            if (optCidade.isPresent()) {
                                // The update matches by company and id only, without tipoPessoa,
                                // so rows of other types that share this id in the same company
                                // are updated as well.
                                try (PreparedStatement pst21 = conn.prepareStatement("update pessoas set idCidade = ?, nomeCidade = ?\n"
                                        + "where idEmpresa = ? and id = ?")) {
                                    pst21.setLong(1, optCidade.get().getId());
                                    pst21.setString(2, optCidade.get().getNome());

                                    pst21.setLong(3, empresaAtual.getId());
                                    pst21.setLong(4, pessoaId);
                                    pst21.execute();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // All clients are handled inside one try, so a failure for one client, such as an
            // unreadable XML or a missing recipient address, stops the adjustment for the clients
            // after it; earlier updates remain.
            DialogException.open("Problemas ao realizar correção na movdocs", ex).get();
        }
    }
}
