/*
 * Loads and stores payment methods in the formapagamento table over JDBC, turning each joined row
 * into a FormaPagamento that carries an Optional Banco, which in turn carries an Optional Cidade.
 * The three read methods run the same LEFT JOIN from formapagamento to bancos and cidades and
 * repeat the same column-to-object mapping; they differ only in their filter and in whether they
 * return one object or a list. The current company and user come from FrmPrincipal's static
 * accessors at each call. Each method takes its own connection from Database.get inside
 * try-with-resources. Most failures are reported through DialogException instead of being thrown:
 * writes return true, and reads return null or the list built so far.
 */
package info.valnodor.erp.controller;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormaPagamentoController {
    private static final Logger log = LoggerFactory.getLogger("FormaPagamentoController");


    /**
     * Returns the payment method with the given id. It returns null when no row matches or when
     * the failure happens before the object is created.
     */
    public FormaPagamento findById(Long id){
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        // The LEFT JOINs keep the payment row even when it has no bank or city. The company test
        // sits in the bank join condition, so it limits which bank row attaches, not which payment
        // rows match. For example, if forma 5 has idBanco 3, bank 3 belongs to company 2 and the
        // current company is 1, forma 5 still comes back, but every b.* and c.* column is NULL.
        queryString.append("SELECT f.*, b.*, c.* FROM formapagamento f ");
        queryString.append("LEFT JOIN bancos b ON f.idBanco = b.id AND b.idEmpresa = ? ");
        queryString.append("LEFT JOIN cidades c ON b.beneficiarioIdCidade = c.id ");
        queryString.append("WHERE f.id = ? ");
        FormaPagamento forma = null;
        try(
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(queryString.toString());
        ){
            // Parameters follow placeholder position: the company id in the join condition is
            // first and the forma id in the WHERE clause is second.
            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, id);
            try(
                    ResultSet rs = pst.executeQuery()
            ){
                if (rs != null) {
                    // At most one row is read. With no match, forma stays null and null is
                    // returned.
                    if(rs.next()) {
                        forma = new FormaPagamento();
                        // Columns are read by alias-qualified labels because formapagamento,
                        // bancos and cidades share column names such as id and nome. JDBC's
                        // numeric and boolean getters turn SQL NULL into 0 or false.
                        forma.setId(rs.getLong("f.id"));
                        forma.setNome(rs.getString("f.nome"));
                        forma.setTpLanc(rs.getString("f.tpLanc"));
                        forma.setTpPag(rs.getString("f.tpPag"));
                        forma.setIntervalo(rs.getInt("f.intervalo"));
                        forma.setDiaVencimento(rs.getInt("f.diaVencimento"));
                        forma.setSmartPosParcelas(rs.getInt("f.smart_pos_parcelas"));
                        forma.setOrdemExibicao(rs.getInt("f.ordemExibicao"));
                        forma.setDelivery(rs.getBoolean("f.delivery"));
                        // save and update write this column from the enum's name(), and here the
                        // stored text goes back through TipoPagamentoValnodorPayEnum.from.
                        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.from(rs.getString("f.tipo_pagamento_valnodor_pay")));
                        forma.setForcaDiaUtil(rs.getBoolean("f.forcaDiaUtil"));
                        forma.setDadosManualPos(rs.getBoolean("f.dadosManualPos"));
                        forma.setUtilizarConexaoTef(rs.getBoolean("f.utilizarConexaoTef"));
                        forma.setUtilizarConexaoPosControle(rs.getBoolean("f.utilizar_conexao_pos_controle"));
                        forma.setUtilizarConexaoValnodorPay(rs.getBoolean("f.utilizar_conexao_valnodor_pay"));
                        forma.setCnpjAdquirente(rs.getString("f.cnpjAdquirente"));
                        // A NULL idBanco is read as 0 here, not as null.
                        forma.setIdBanco(rs.getLong("f.idBanco"));
                        Banco banco = null;
                        // Both tests are needed. f.idBanco can be set while b.id reads 0, which
                        // happens when the join found no bank row: the bank is missing or belongs
                        // to another company. In either case no Banco is built.
                        if(rs.getInt("f.idBanco") != 0 && rs.getLong("b.id") != 0){
                            banco = new Banco();
                            banco.setId(rs.getLong("b.id"));
                            banco.setIdEmpresa(rs.getLong("b.idEmpresa"));
                            banco.setDescricao(rs.getString("b.descricao"));
                            // BoletoBanco.valueOf maps the stored tipo text. Any exception it
                            // raises goes to the catch below, and the forma built so far is
                            // returned without setBanco having been called.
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
                            Cidade cidade = null;
                            // A Cidade is built only when the bank names a city id. If no cidades
                            // row matched that id, c.id reads 0 and the c.* strings read null.
                            if(rs.getInt("b.beneficiarioIdCidade") != 0){
                                cidade = new Cidade();
                                cidade.setId(rs.getLong("c.id"));
                                cidade.setNome(rs.getString("c.nome"));
                                cidade.setCodIbge(rs.getString("c.codIbge"));
                                cidade.setUf(rs.getString("c.uf"));
                                cidade.setCep(rs.getString("c.cep"));
                            }
                            // Wrapping in Optional gives callers an empty value instead of null
                            // when the bank has no city.
                            banco.setCidade(Optional.ofNullable(cidade));
                            // The beneficiary's city id, name and UF are copied from the bank row
                            // itself, whether or not the Cidade lookup above found a row.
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
                            // Unlike the numeric getters, getBigDecimal returns null for SQL NULL,
                            // so these two rates can be null.
                            banco.setPerJuros(rs.getBigDecimal("b.perJuros"));
                            banco.setPerMulta(rs.getBigDecimal("b.perMulta"));
                        }
                        // The Optional is empty when the two-part test above found no bank for the
                        // current company.
                        forma.setBanco(Optional.ofNullable(banco));
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends up here. What findById returns depends on where it failed: null
            // if the row object was not yet created, otherwise the partly filled forma.
            DialogException.open("Problemas ao obter forma pagamento", ex).get();
        }
        return forma;
    }

    /**
     *
     * @param entity forma de pagamento a cadastrar
     * @return true em caso de erro, false em caso de sucesso
     */
    public boolean save(FormaPagamento entity) {
        // The current user's id goes into the usuario column, so FrmPrincipal must have a current
        // user when save is called.
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("INSERT INTO formapagamento ");
        queryString.append("(nome, tpLanc, tpPag, intervalo, diaVencimento, forcaDiaUtil, dadosManualPos, ");
        queryString.append("utilizarConexaoTef, cnpjAdquirente, usuario, idBanco, ordemExibicao, utilizar_conexao_pos_controle, smart_pos_parcelas, utilizar_conexao_valnodor_pay, delivery, tipo_pagamento_valnodor_pay, dtCadastro, dtAtualizacao) ");
        // There are 17 placeholders for the 17 listed columns; dtCadastro and dtAtualizacao are
        // filled by now() on the database side.
        queryString.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(), now())");
        try(
                Connection conn = Database.get();
        ){
            // Autocommit is turned off so that a failed insert can be rolled back in the inner
            // catch. Both exit paths turn it back on before the connection is closed.
            conn.setAutoCommit(false);
            try(
                    PreparedStatement pst = conn.prepareStatement(queryString.toString());
            ){
                // Parameter indices follow the INSERT column list: usuario is 10, idBanco is 11
                // and the payment type is 17.
                pst.setString(1, entity.getNome());
                pst.setString(2, entity.getTpLanc());
                pst.setString(3, entity.getTpPag());
                pst.setInt(4, entity.getIntervalo());
                pst.setInt(5, entity.getDiaVencimento());
                pst.setBoolean(6, entity.isForcaDiaUtil());
                pst.setBoolean(7, entity.isDadosManualPos());
                pst.setBoolean(8, entity.isUtilizarConexaoTef());
                pst.setString(9, entity.getCnpjAdquirente());
                pst.setLong(10, usuarioAtual.getId());
                // A null bank id is stored as SQL NULL; otherwise its long value is bound.
                if(entity.getIdBanco() != null){
                    pst.setLong(11, entity.getIdBanco());
                }else{
                    pst.setNull(11, Types.INTEGER);
                }
                pst.setInt(12, entity.getOrdemExibicao());
                pst.setBoolean(13, entity.isUtilizarConexaoPosControle());
                pst.setInt(14, entity.getSmartPosParcelas());
                pst.setBoolean(15, entity.isUtilizarConexaoValnodorPay());
                pst.setBoolean(16, entity.isDelivery());
                // A null payment type makes name() throw. The inner catch then rolls back and save
                // returns true.
                pst.setString(17, entity.getTipoPagamentoValnodorPay().name());

                pst.execute();
            } catch (Exception ex) {
                // On a statement failure the error is shown, the transaction is rolled back,
                // autocommit is restored and true is returned. Try-with-resources still closes the
                // connection on this return.
                DialogException.open("Problemas ao cadastrar forma pagamento", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // Autocommit was switched off above, so this branch commits the insert and then
            // restores autocommit.
            if(!conn.getAutoCommit()){
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // Catches failures that occur outside the statement: getting the connection, switching
            // autocommit, committing, or a rollback that throws inside the inner catch. No
            // rollback is attempted here.
            DialogException.open("Problemas ao cadastrar forma pagamento", ex).get();
            return true;
        }
        // false means success, the opposite of the usual boolean convention, as the Javadoc
        // states.
        return false;
    }

    /**
     *
     * @param entity forma de pagamento a atualizar
     * @return true em caso de erro, false em caso de sucesso
     */
    public boolean update(FormaPagamento entity) {
        // The updating user overwrites usuario on every update. dtCadastro is left untouched while
        // dtAtualizacao is set to now().
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("UPDATE formapagamento SET ");
        queryString.append("nome = ?, tpLanc = ?, tpPag = ?, intervalo = ?, diaVencimento = ?, forcaDiaUtil = ?, dadosManualPos = ?, usuario = ?, idBanco = ?, ");
        queryString.append("utilizarConexaoTef=?, cnpjAdquirente=?, ordemExibicao=?, utilizar_conexao_pos_controle=?, smart_pos_parcelas=?, utilizar_conexao_valnodor_pay=?, delivery=?, ");
        queryString.append("tipo_pagamento_valnodor_pay=?, dtAtualizacao=now() ");
        // The WHERE id placeholder is the 18th, after the 17 in the SET clause.
        queryString.append("WHERE id = ? ");
        try(
                Connection conn = Database.get();
        ){
            // Transaction handling matches save: autocommit off, rollback on a statement failure,
            // commit on success.
            conn.setAutoCommit(false);
            try(
                    PreparedStatement pst = conn.prepareStatement(queryString.toString());
            ){
                pst.setString(1, entity.getNome());
                pst.setString(2, entity.getTpLanc());
                pst.setString(3, entity.getTpPag());
                pst.setInt(4, entity.getIntervalo());
                pst.setInt(5, entity.getDiaVencimento());
                pst.setBoolean(6, entity.isForcaDiaUtil());
                pst.setBoolean(7, entity.isDadosManualPos());
                // Indices follow the SET clause order, not the INSERT order: here usuario is 8 and
                // idBanco is 9, both ahead of utilizarConexaoTef at 10, while save binds usuario
                // at 10 and idBanco at 11.
                pst.setLong(8, usuarioAtual.getId());
                if(entity.getIdBanco() != null){
                    pst.setLong(9, entity.getIdBanco());
                }else{
                    pst.setNull(9, Types.INTEGER);
                }
                pst.setBoolean(10, entity.isUtilizarConexaoTef());
                pst.setString(11, entity.getCnpjAdquirente());
                pst.setInt(12, entity.getOrdemExibicao());
                pst.setBoolean(13, entity.isUtilizarConexaoPosControle());
                pst.setInt(14, entity.getSmartPosParcelas());
                pst.setBoolean(15, entity.isUtilizarConexaoValnodorPay());
                pst.setBoolean(16, entity.isDelivery());
                pst.setString(17, entity.getTipoPagamentoValnodorPay().name());
                // An id that matches no row updates nothing, throws nothing, and the method still
                // returns false.
                pst.setLong(18, entity.getId());

                pst.execute();
            } catch (Exception ex) {
                // Same recovery as in save: report, roll back, restore autocommit and return true.
                DialogException.open("Problemas ao atualizar forma pagamento", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if(!conn.getAutoCommit()){
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar forma pagamento", ex).get();
            return true;
        }
        // false signals success; true comes only from the two catch blocks.
        return false;
    }

    /**
     * Uses the current company's id. The call to getId runs outside any try, so a missing current
     * company throws straight to the caller.
     */
    public List<FormaPagamento> getAll() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        return getAll(empresaAtual.getId());
    }

    /**
     * There is no WHERE clause, so every formapagamento row is returned, ordered by ordemExibicao
     * ascending. idEmpresa only decides which bank rows attach, through the join condition.
     */
    public List<FormaPagamento> getAll(final Long idEmpresa) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT f.*, b.*, c.* FROM formapagamento f ");
        queryString.append("LEFT JOIN bancos b ON f.idBanco = b.id AND b.idEmpresa = ? ");
        queryString.append("LEFT JOIN cidades c ON b.beneficiarioIdCidade = c.id ");
        queryString.append("ORDER BY f.ordemExibicao ASC ");
        List<FormaPagamento> formasPagamento = new ArrayList<>();
        try(
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(queryString.toString());
        ){
            // The company id fills the only placeholder, the one in the bank join condition.
            pst.setLong(1, idEmpresa);
            try(
                    ResultSet rs = pst.executeQuery()
            ){
                if (rs != null) {
                    // One FormaPagamento is built per row and added to the list in the order the
                    // query returns them.
                    while(rs.next()) {
                        FormaPagamento forma = new FormaPagamento();
                        // The mapping repeats the one in findById, so a column change has to be
                        // made in all three read methods.
                        forma.setId(rs.getLong("f.id"));
                        forma.setNome(rs.getString("f.nome"));
                        forma.setTpLanc(rs.getString("f.tpLanc"));
                        forma.setTpPag(rs.getString("f.tpPag"));
                        forma.setIntervalo(rs.getInt("f.intervalo"));
                        forma.setDiaVencimento(rs.getInt("f.diaVencimento"));
                        forma.setSmartPosParcelas(rs.getInt("f.smart_pos_parcelas"));
                        forma.setOrdemExibicao(rs.getInt("f.ordemExibicao"));
                        forma.setForcaDiaUtil(rs.getBoolean("f.forcaDiaUtil"));
                        forma.setDelivery(rs.getBoolean("f.delivery"));
                        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.from(rs.getString("f.tipo_pagamento_valnodor_pay")));
                        forma.setDadosManualPos(rs.getBoolean("f.dadosManualPos"));
                        forma.setUtilizarConexaoTef(rs.getBoolean("f.utilizarConexaoTef"));
                        forma.setUtilizarConexaoPosControle(rs.getBoolean("f.utilizar_conexao_pos_controle"));
                        forma.setUtilizarConexaoValnodorPay(rs.getBoolean("f.utilizar_conexao_valnodor_pay"));
                        forma.setCnpjAdquirente(rs.getString("f.cnpjAdquirente"));
                        forma.setIdBanco(rs.getLong("f.idBanco"));
                        Banco banco = null;
                        // Same test as in findById: a Banco is built only when the forma names a
                        // bank and the join found one for this company.
                        if(rs.getInt("f.idBanco") != 0 && rs.getLong("b.id") != 0){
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
                            Cidade cidade = null;
                            // The city is built only for a nonzero beneficiary city id; an
                            // unmatched join leaves c.id at 0 and the c.* strings null.
                            if(rs.getInt("b.beneficiarioIdCidade") != 0){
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
                        }
                        // The Optional is empty for rows without a matching bank; the forma itself
                        // is still listed.
                        forma.setBanco(Optional.ofNullable(banco));
                        formasPagamento.add(forma);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure partway through the loop leaves the list holding the rows added before it.
            // The list is returned after the error is shown.
            DialogException.open("Problemas ao obter formas de pagamento", ex).get();
        }
        // Never null: on an empty table or an early failure the list is empty.
        return formasPagamento;
    }

    /**
     * The where builder's text is spliced verbatim between the joins and ORDER BY. The caller must
     * therefore include the WHERE keyword itself and must not use ? placeholders, because only
     * parameter 1 is bound. For example, "WHERE f.delivery = 1" yields "... ON
     * b.beneficiarioIdCidade = c.id WHERE f.delivery = 1 ORDER BY f.ordemExibicao ASC".
     */
    public List<FormaPagamento> getAll(StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT f.*, b.*, c.* FROM formapagamento f ");
        queryString.append("LEFT JOIN bancos b ON f.idBanco = b.id AND b.idEmpresa = ? ");
        queryString.append("LEFT JOIN cidades c ON b.beneficiarioIdCidade = c.id ");
        // The join line above ends with a space, so the where text can start directly with WHERE.
        // An empty builder leaves the query unfiltered.
        queryString.append(where.toString());
        // The leading space keeps ORDER BY separate from the caller's text when that text has no
        // trailing space.
        queryString.append(" ORDER BY f.ordemExibicao ASC ");
        List<FormaPagamento> formasPagamento = new ArrayList<>();
        try(
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(queryString.toString());
        ){
            // The current company is read inside the try here, so a missing company is reported
            // through the dialog instead of being thrown.
            pst.setLong(1, empresaAtual.getId());
            try(
                    ResultSet rs = pst.executeQuery()
            ){
                if (rs != null) {
                    while(rs.next()) {
                        FormaPagamento forma = new FormaPagamento();
                        forma.setId(rs.getLong("f.id"));
                        forma.setNome(rs.getString("f.nome"));
                        forma.setTpLanc(rs.getString("f.tpLanc"));
                        forma.setTpPag(rs.getString("f.tpPag"));
                        forma.setIntervalo(rs.getInt("f.intervalo"));
                        forma.setDiaVencimento(rs.getInt("f.diaVencimento"));
                        forma.setSmartPosParcelas(rs.getInt("f.smart_pos_parcelas"));
                        forma.setOrdemExibicao(rs.getInt("f.ordemExibicao"));
                        forma.setDelivery(rs.getBoolean("f.delivery"));
                        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.from(rs.getString("f.tipo_pagamento_valnodor_pay")));
                        forma.setForcaDiaUtil(rs.getBoolean("f.forcaDiaUtil"));
                        forma.setDadosManualPos(rs.getBoolean("f.dadosManualPos"));
                        forma.setUtilizarConexaoTef(rs.getBoolean("f.utilizarConexaoTef"));
                        forma.setUtilizarConexaoPosControle(rs.getBoolean("f.utilizar_conexao_pos_controle"));
                        forma.setUtilizarConexaoValnodorPay(rs.getBoolean("f.utilizar_conexao_valnodor_pay"));
                        forma.setCnpjAdquirente(rs.getString("f.cnpjAdquirente"));
                        forma.setIdBanco(rs.getLong("f.idBanco"));
                        Banco banco = null;
                        // Same bank test and mapping as in the other read methods.
                        if(rs.getInt("f.idBanco") != 0 && rs.getLong("b.id") != 0){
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
                            Cidade cidade = null;
                            if(rs.getInt("b.beneficiarioIdCidade") != 0){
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
                        }
                        forma.setBanco(Optional.ofNullable(banco));
                        formasPagamento.add(forma);
                    }
                }
            }
        } catch (Exception ex) {
            // As in getAll(Long), the error is shown and the rows built so far are returned.
            DialogException.open("Problemas ao obter formas de pagamento", ex).get();
        }
        return formasPagamento;
    }

    /**
     * Deletes the row with this id. A missing id deletes nothing and raises no error, and the
     * method reports nothing back to the caller.
     */
    public void deleteById(Long id) {
        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("delete from formapagamento where id = ?");
            ) {
            // A null id fails on unboxing here. Only SQLException is caught below, so that
            // NullPointerException reaches the caller.
            pst.setLong(1, id);
            // The affected-row count returned by executeUpdate is ignored.
            pst.executeUpdate();
        } catch (SQLException ex) {
            // Only SQL failures are reported through the dialog; any other exception propagates.
            DialogException.open("Problemas ao excluir forma pagamento", ex).get();
        }
    }

    public void delete(FormaPagamento entity) {
        // Deletes by the entity's id, so only the id of the passed object matters and its other
        // fields are ignored.
        deleteById(entity.getId());
    }


}
