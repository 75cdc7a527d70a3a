/*
 * Reads and writes bank account records in the bancos table, scoped to the company returned by
 * FrmPrincipal.getEmpresaAtual(), whose id every statement binds. Each method opens its own
 * connection from Database.get() and closes it with try-with-resources, so calls share no state
 * beyond that current company. findById and getAll map the same joined row shape into Banco
 * objects, taking the optional city from a LEFT JOIN on cidades. save and update run inside an
 * explicit transaction, while the counter methods each rewrite a single column. Errors are caught
 * and passed to DialogException, after which each method returns a fallback value.
 */
package info.valnodor.erp.controller;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state, so one instance can serve any number of calls; the company comes from
 * FrmPrincipal at the start of each method.
 */
public class BancoController {

    private static final Logger log = LoggerFactory.getLogger(BancoController.class);

    /**
     * Returns the bank with this id for the current company, or null when no row matches. The loop
     * assigns a new Banco on each row, so if several rows came back the last one read would win.
     */
    public Banco findById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Banco banco = null;
        StringBuilder queryString = new StringBuilder();

        queryString.append("SELECT b.*, c.* FROM bancos b ");
        // A LEFT JOIN keeps banks that have no city; for those rows every c.* column comes back as
        // SQL NULL.
        queryString.append("LEFT JOIN cidades c ON b.beneficiarioIdCidade = c.id ");
        queryString.append("WHERE b.idEmpresa = ? AND b.id = ? ");

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString());) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        banco = new Banco();
                        banco.setId(rs.getLong("b.id"));
                        banco.setIdEmpresa(rs.getLong("b.idEmpresa"));
                        banco.setDescricao(rs.getString("b.descricao"));
                        // save and update store the enum constant's name(), and valueOf turns it
                        // back into the constant. Text that matches no constant makes valueOf
                        // throw, which jumps to the catch; the method then returns whatever banco
                        // already holds.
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
                        banco.setBeneficiarioCodigo(rs.getString("b.beneficiarioCodigo"));
                        banco.setBeneficiarioNome(rs.getString("b.beneficiarioNome"));
                        banco.setBeneficiarioCpfCnpj(rs.getString("b.beneficiarioCpfCnpj"));
                        banco.setBeneficiarioIe(rs.getString("b.beneficiarioIe"));
                        banco.setBeneficiarioTelefone(rs.getString("b.beneficiarioTelefone"));
                        Cidade cidade = null;
                        // getInt returns 0 for SQL NULL, so both a NULL and a 0 city id leave
                        // cidade null and the bank gets Optional.empty().
                        if (rs.getInt("b.beneficiarioIdCidade") != 0) {
                            cidade = new Cidade();
                            cidade.setId(rs.getLong("c.id"));
                            cidade.setNome(rs.getString("c.nome"));
                            cidade.setCodIbge(rs.getString("c.codIbge"));
                            cidade.setUf(rs.getString("c.uf"));
                            cidade.setCep(rs.getString("c.cep"));
                        }
                        banco.setCidade(Optional.ofNullable(cidade));
                        // getLong also yields 0 for NULL, so a bank without a city comes back with
                        // beneficiarioIdCidade 0, not null.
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
                        banco.setProtestar(rs.getBoolean("b.protestar"));
                        banco.setProtestarDias(rs.getInt("b.protestarDias"));
                        banco.setNegativacaoAutomatica(rs.getBoolean("b.negativacaoAutomatica"));
                        banco.setLocaisDePagamento(rs.getString("b.locaisDePagamento"));
                        // getBigDecimal returns null for a NULL column, unlike the primitive
                        // getters above, so perJuros and perMulta can be null on the entity.
                        banco.setPerJuros(rs.getBigDecimal("b.perJuros"));
                        banco.setPerMulta(rs.getBigDecimal("b.perMulta"));
                    }
                }
            }
        }
        catch (Exception ex) {
            // Catches every Exception, including mapping failures such as the valueOf above, so
            // the caller sees only the returned value.
            DialogException.open("Problemas ao obter as bancos", ex).get();
        }
        return banco;
    }

    /**
     * Inserts entity as a new bank of the current company under a freshly computed id;
     * entity.getId() is ignored, and the chosen id is not set back on entity. Returns false when
     * the insert committed and true when it failed, so callers test for true to detect an error.
     */
    public boolean save(Banco entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();

        queryString.append("INSERT INTO bancos ");
        queryString.append("(id, idEmpresa, descricao, tipo, agencia, agenciaDigito, conta, contaDigito, convenio, convenioDigito, carteira, aceite, ultimoNossoNumero, situacao, beneficiarioCodigo, beneficiarioNome, beneficiarioCpfCnpj, beneficiarioIe, beneficiarioTelefone, beneficiarioIdCidade, beneficiarioNomeCidade, beneficiarioUf, beneficiarioEndereco, beneficiarioNumero, beneficiarioBairro, beneficiarioComplemento, beneficiarioCep, diretorioRemessas, diretorioRetornos, remessaNumero, mensagemBoleto, protestar, protestarDias, negativacaoAutomatica, locaisDePagamento, perJuros, perMulta) ");
        // 37 placeholders match the 37 columns in order. Adding a column means extending the
        // column list, the placeholders and the set calls at the same positions.
        queryString.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try (Connection conn = Database.get()) {
            // Turning autocommit off puts the id lookup and the insert in one transaction. Both
            // the failure path and the success path restore autocommit before the connection is
            // closed.
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                // The id is read on this connection, inside the insert's transaction, with the
                // company's rows locked until the commit or rollback.
                Long proxId = 1L;
                // The id is one more than the highest id among this company's rows only, so
                // numbering runs per company. Example: existing ids 1, 2 and 5 give 6; no rows
                // makes MAX return NULL, COALESCE turns it into 0, and the result is 1.
                try (PreparedStatement pstId = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM bancos WHERE idEmpresa = ? FOR UPDATE")) {
                    pstId.setLong(1, empresaAtual.getId());
                    try (ResultSet rsId = pstId.executeQuery()) {
                        // proxId keeps its default of 1 if no row is returned.
                        if (rsId.next()) {
                            proxId = rsId.getLong("ID");
                        }
                    }
                }
                pst.setLong(1, proxId);
                pst.setLong(2, empresaAtual.getId());
                pst.setString(3, entity.getDescricao());
                // A null tipo makes this call throw NullPointerException, which the inner catch
                // turns into a rollback and a true result.
                pst.setString(4, entity.getTipo().name());
                pst.setString(5, entity.getAgencia());
                pst.setString(6, entity.getAgenciaDigito());
                pst.setString(7, entity.getConta());
                pst.setString(8, entity.getContaDigito());
                pst.setString(9, entity.getConvenio());
                pst.setString(10, entity.getConvenioDigito());
                pst.setString(11, entity.getCarteira());
                pst.setBoolean(12, entity.isAceite());
                pst.setInt(13, entity.getUltimoNossoNumero());
                pst.setBoolean(14, entity.isSituacao());
                pst.setString(15, entity.getBeneficiarioCodigo());
                pst.setString(16, entity.getBeneficiarioNome());
                pst.setString(17, entity.getBeneficiarioCpfCnpj());
                pst.setString(18, entity.getBeneficiarioIe());
                pst.setString(19, entity.getBeneficiarioTelefone());
                // A null or 0 city id is written as SQL NULL. The LEFT JOIN then finds no city,
                // and findById and getAll read the column back as 0.
                pst.setObject(20, entity.getBeneficiarioIdCidade() == null || entity.getBeneficiarioIdCidade() == 0 ? null : entity.getBeneficiarioIdCidade());
                pst.setString(21, entity.getBeneficiarioNomeCidade());
                pst.setString(22, entity.getBeneficiarioUf());
                pst.setString(23, entity.getBeneficiarioEndereco());
                pst.setString(24, entity.getBeneficiarioNumero());
                pst.setString(25, entity.getBeneficiarioBairro());
                pst.setString(26, entity.getBeneficiarioComplemento());
                pst.setString(27, entity.getBeneficiarioCep());
                pst.setString(28, entity.getDiretorioRemessas());
                pst.setString(29, entity.getDiretorioRetornos());
                pst.setInt(30, entity.getRemessaNumero());
                pst.setString(31, entity.getMensagemBoleto());
                pst.setBoolean(32, entity.isProtestar());
                pst.setInt(33, entity.getProtestarDias());
                pst.setBoolean(34, entity.isNegativacaoAutomatica());
                pst.setString(35, entity.getLocaisDePagamento());
                pst.setBigDecimal(36, entity.getPerJuros());
                pst.setBigDecimal(37, entity.getPerMulta());
                pst.execute();
            }
            catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar banco", ex).get();
                // Rolling back discards the insert and ends the transaction, which also releases
                // the FOR UPDATE locks. Autocommit is restored before the connection is closed by
                // try-with-resources.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // On the normal path autocommit is still off from the call above, so this commit
            // always runs there. The commit makes the insert visible and releases the locks.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        }
        catch (Exception ex) {
            // Reached when getting the connection, switching autocommit, committing or rolling
            // back throws. The result is true, the same failure signal as the inner catch.
            DialogException.open("Problemas ao cadastrar banco", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Overwrites every column except id and idEmpresa of the row matched by entity's id and the
     * current company. If no row matches, nothing changes and the method still returns false. It
     * returns true only when an exception was caught.
     */
    public boolean update(Banco entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();

        queryString.append("UPDATE bancos SET ");
        queryString.append("descricao = ?, tipo = ?, agencia = ?, agenciaDigito = ?, conta = ?, contaDigito = ?, convenio = ?, convenioDigito = ?, carteira = ?, aceite = ?, ultimoNossoNumero = ?, situacao = ?, beneficiarioCodigo = ?, beneficiarioNome = ?, beneficiarioCpfCnpj = ?, beneficiarioIe = ?, beneficiarioTelefone = ?, beneficiarioIdCidade = ?, beneficiarioNomeCidade = ?, beneficiarioUf = ?, beneficiarioEndereco = ?, beneficiarioNumero = ?, beneficiarioBairro = ?, beneficiarioComplemento = ?, beneficiarioCep = ?, diretorioRemessas = ?, diretorioRetornos = ?, remessaNumero = ?, mensagemBoleto = ?, protestar = ?, protestarDias = ?, negativacaoAutomatica = ?, locaisDePagamento = ?, perJuros = ?, perMulta = ? ");
        queryString.append("WHERE id = ? AND idEmpresa = ? ");

        try (Connection conn = Database.get()) {
            // The transaction wraps a single statement. It is committed below or rolled back in
            // the catch, following the same pattern as save.
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setString(1, entity.getDescricao());
                pst.setString(2, entity.getTipo().name());
                pst.setString(3, entity.getAgencia());
                pst.setString(4, entity.getAgenciaDigito());
                pst.setString(5, entity.getConta());
                pst.setString(6, entity.getContaDigito());
                pst.setString(7, entity.getConvenio());
                pst.setString(8, entity.getConvenioDigito());
                pst.setString(9, entity.getCarteira());
                pst.setBoolean(10, entity.isAceite());
                pst.setInt(11, entity.getUltimoNossoNumero());
                pst.setBoolean(12, entity.isSituacao());
                pst.setString(13, entity.getBeneficiarioCodigo());
                pst.setString(14, entity.getBeneficiarioNome());
                pst.setString(15, entity.getBeneficiarioCpfCnpj());
                pst.setString(16, entity.getBeneficiarioIe());
                pst.setString(17, entity.getBeneficiarioTelefone());
                pst.setObject(18, entity.getBeneficiarioIdCidade() == null || entity.getBeneficiarioIdCidade() == 0 ? null : entity.getBeneficiarioIdCidade());
                pst.setString(19, entity.getBeneficiarioNomeCidade());
                pst.setString(20, entity.getBeneficiarioUf());
                pst.setString(21, entity.getBeneficiarioEndereco());
                pst.setString(22, entity.getBeneficiarioNumero());
                pst.setString(23, entity.getBeneficiarioBairro());
                pst.setString(24, entity.getBeneficiarioComplemento());
                pst.setString(25, entity.getBeneficiarioCep());
                pst.setString(26, entity.getDiretorioRemessas());
                pst.setString(27, entity.getDiretorioRetornos());
                pst.setInt(28, entity.getRemessaNumero());
                pst.setString(29, entity.getMensagemBoleto());
                pst.setBoolean(30, entity.isProtestar());
                pst.setInt(31, entity.getProtestarDias());
                pst.setBoolean(32, entity.isNegativacaoAutomatica());
                pst.setString(33, entity.getLocaisDePagamento());
                pst.setBigDecimal(34, entity.getPerJuros());
                pst.setBigDecimal(35, entity.getPerMulta());
                // Binds the id and then the company, in the order of this WHERE clause. deleteById
                // and getProxUltimoNossoNumero bind them the other way round to match their own
                // clauses.
                pst.setLong(36, entity.getId());
                pst.setLong(37, empresaAtual.getId());
                pst.execute();
            }
            catch (Exception ex) {
                DialogException.open("Problemas ao atualizar banco", ex).get();
                // Undoes the update if execute failed partway. Autocommit is restored so the
                // connection is closed in its default mode.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        }
        catch (Exception ex) {
            DialogException.open("Problemas ao atualizar banco", ex).get();
            return true;
        }
        return false;
    }

    /**
     * An empty filter lists every bank of the current company.
     */
    public List<Banco> getAll() {
        return getAll(new StringBuilder());
    }

    /**
     * The where text is appended verbatim after "WHERE b.idEmpresa = ? ", so it must start with a
     * connective or clause such as "AND b.situacao = true ORDER BY b.descricao". Only placeholder
     * 1 is bound, so the text cannot contain ? markers, and any values must already be written
     * into it.
     */
    public List<Banco> getAll(StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();

        queryString.append("SELECT b.*, c.* FROM bancos b ");
        queryString.append("LEFT JOIN cidades c ON b.beneficiarioIdCidade = c.id ");
        queryString.append("WHERE b.idEmpresa = ? ");
        queryString.append(where.toString());

        // The list is created before the try. On failure the caller gets the rows mapped up to
        // that point, and an empty list when none matched.
        List<Banco> bancos = new ArrayList<>();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString());) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        Banco banco = new Banco();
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
                        banco.setBeneficiarioCodigo(rs.getString("b.beneficiarioCodigo"));
                        banco.setBeneficiarioNome(rs.getString("b.beneficiarioNome"));
                        banco.setBeneficiarioCpfCnpj(rs.getString("b.beneficiarioCpfCnpj"));
                        banco.setBeneficiarioIe(rs.getString("b.beneficiarioIe"));
                        banco.setBeneficiarioTelefone(rs.getString("b.beneficiarioTelefone"));
                        Cidade cidade = null;
                        // Same rule as in findById: a NULL or 0 city id gives Optional.empty().
                        if (rs.getInt("b.beneficiarioIdCidade") != 0) {
                            cidade = new Cidade();
                            cidade.setId(rs.getLong("c.id"));
                            cidade.setNome(rs.getString("c.nome"));
                            cidade.setCodIbge(rs.getString("c.codIbge"));
                            cidade.setUf(rs.getString("c.uf"));
                            cidade.setCep(rs.getString("c.cep"));
                        }
                        banco.setCidade(Optional.ofNullable(cidade));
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
                        banco.setProtestar(rs.getBoolean("b.protestar"));
                        banco.setProtestarDias(rs.getInt("b.protestarDias"));
                        banco.setNegativacaoAutomatica(rs.getBoolean("b.negativacaoAutomatica"));
                        banco.setLocaisDePagamento(rs.getString("b.locaisDePagamento"));
                        banco.setPerJuros(rs.getBigDecimal("b.perJuros"));
                        banco.setPerMulta(rs.getBigDecimal("b.perMulta"));
                        // A row is added only after all of its fields have been mapped, so an
                        // exception partway through a row leaves that row out of the list.
                        bancos.add(banco);
                    }
                }
            }
        }
        catch (Exception ex) {
            DialogException.open("Problemas ao obter bancos", ex).get();
        }
        return bancos;
    }
    

    /**
     * Writes only the entity's ultimoNossoNumero to the row matched by the entity's id and the
     * current company. It has no explicit transaction or commit handling, unlike save and update.
     * Returns true when an exception was caught and false otherwise, including when no row
     * matched.
     */
    public boolean updateUltimoNossoNumero(Banco entity) {
            Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
            StringBuilder queryString = new StringBuilder();
            queryString.append("UPDATE bancos SET ultimoNossoNumero = ? ");
            queryString.append("WHERE id = ? AND idEmpresa = ?");
            
            try (Connection conn = Database.get()) {
                try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                    // The int counter is widened to long for setLong, so the stored value is
                    // unchanged.
                    pst.setLong(1, entity.getUltimoNossoNumero());
                    pst.setLong(2, entity.getId());
                    pst.setLong(3, empresaAtual.getId());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar ultimoNossoNumero", ex).get();
                return true;
            }
            return false;
            }
           

    
    /**
     * Deletes the current company's bank with this id. Returns nothing, so a missing row and a
     * failure look alike to the caller; failures are only reported through DialogException.
     */
    public void deleteById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();

        queryString.append("DELETE FROM bancos ");
        queryString.append("WHERE idEmpresa = ? AND id = ?");

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                // The affected-row count is discarded, so deleting an id that does not exist is
                // silent.
                pst.executeUpdate();
            }
        }
        catch (Exception ex) {
            DialogException.open("Problemas ao excluir banco", ex).get();
        }
    }

    /**
     * Only the entity's id is used; none of its other fields matter.
     */
    public void delete(Banco entity) {
        deleteById(entity.getId());
    }

    /**
     * Computes the same next-id formula as save, but without FOR UPDATE and on its own connection.
     * Another insert between this call and a save can therefore make save assign a different id,
     * and save never reads this value. Returns 1 on error.
     */
    public Long getProxId() {
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM bancos WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getLong("ID");
                    }
                }
            }
        }
        catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de bancos", ex).get();
        }
        return proxId;
    }

    /**
     * Returns the bank's stored ultimoNossoNumero plus one without changing the row. Example: a
     * stored 41 gives 42, and a NULL gives 0 + 1 = 1. The default of 1 also stands when no row
     * matches or an exception is caught. The stored value advances only when
     * updateUltimoNossoNumero writes it.
     */
    public int getProxUltimoNossoNumero(Long idBanco) {
        int proxId = 1;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(ultimoNossoNumero, 0)+1 as ID FROM bancos WHERE idEmpresa = ? and id = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, idBanco);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getInt("ID");
                    }
                }
            }
        }
        catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de centro de custo", ex).get();
        }
        return proxId;
    }
    
    /**
     * Sets remessaNumero from the argument rather than from entity.getRemessaNumero(); the entity
     * supplies only the id. Returns true when an exception was caught and false otherwise.
     */
    public boolean atualizaRemessa(Banco entity, int remessaNumero) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder queryString = new StringBuilder();
        queryString.append("UPDATE bancos SET ");
        queryString.append("remessaNumero = ? ");
        queryString.append("WHERE id = ? AND idEmpresa = ?");
        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setInt(1, remessaNumero);
                pst.setLong(2, entity.getId());
                pst.setLong(3, empresaAtual.getId());
                pst.execute();
            }
        } catch (Exception ex) {
            // The error is reported through DialogException, and the true result tells the caller
            // the number was not stored.
            DialogException.open("Problemas ao atualizar remessaNumero", ex).get();
            return true;
        }
        return false;
        }
       

}
