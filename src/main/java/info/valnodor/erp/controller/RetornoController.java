/*
 * Stores and reads bank return files (retornos) and the title rows parsed from them, always scoped
 * to the company from FrmPrincipal.getEmpresaAtual. save writes the file header, takes its
 * generated key, then inserts each title under that key inside one transaction. find and
 * getArquivos read header rows for a bank. getAll lists the title rows that match a Financeiro's
 * numero, parcela and nossoNumero, together with their file's import date and number. Each method
 * opens its own connection, and errors go to a DialogException dialog instead of being thrown.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.Retorno;
import info.valnodor.erp.entity.RetornoTitulo;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetornoController {
    private static final Logger log = LoggerFactory.getLogger("RetornoController");

    public Retorno findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Looks up one file by company, bank and file number. The result is empty both when no row
     * matches and when the query fails.
     */
    public Optional<Retorno> find(Banco banco, int numeroRetorno) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT r.* FROM retornos r ");
        queryString.append("WHERE r.idEmpresa = ? ");
        queryString.append("AND r.idBanco = ? ");
        queryString.append("AND r.numeroRetorno = ?");

        Retorno retorno = null;

        try (Connection conn = Database.get()){
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, banco.getId());
                pst.setInt(3, numeroRetorno);

                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null) {
                        // Only the first matching row is read. The row's own id is not copied into
                        // the returned Retorno.
                        if (rs.next()) {
                            retorno = new Retorno();

                            retorno.setNumeroRetorno(rs.getInt("r.numeroRetorno"));
                            retorno.setNomeArquivo(rs.getString("r.nomeArquivo"));
                            retorno.setQuantidadeTitulos(rs.getInt("r.quantidadeTitulos"));
                            retorno.setDataImportacao(rs.getObject("r.dataImportacao", LocalDate.class));
                            retorno.setArquivo(rs.getBytes("r.arquivo"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao validar retorno", ex).get();
            return Optional.empty();
        }

        return Optional.ofNullable(retorno);
    }

    /**
     * Returns true when anything failed, after the dialog is shown and, where it was reached,
     * after a rollback. Returns false only when the header and every title row were committed.
     */
    public boolean save(Retorno entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()){
            // With autocommit off, the header and its titles commit or roll back together. Without
            // it, a failing title would leave a stored header with only some of its titles.
            conn.setAutoCommit(false);

            StringBuilder insertRetornos = new StringBuilder();
            insertRetornos.append("INSERT INTO retornos ");
            insertRetornos.append("(idEmpresa, idBanco, tipo, nomeArquivo, numeroRetorno, dataImportacao, quantidadeTitulos, arquivo) ");
            insertRetornos.append("VALUES (?,?,?,?,?,?,?,?)");

            Long idRetorno = 0L;

            // The header id is assigned by the database, so it is read back from the generated
            // keys and used as idRetorno for every title row.
            try (PreparedStatement pst = conn.prepareStatement(insertRetornos.toString(), Statement.RETURN_GENERATED_KEYS)) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, entity.getIdBanco());
                pst.setString(3, entity.getTipo().name());
                pst.setString(4, entity.getNomeArquivo());
                pst.setInt(5, entity.getNumeroRetorno());
                // The import date is always today's local date; any dataImportacao already set on
                // the entity is not used.
                pst.setObject(6, LocalDate.now());
                pst.setInt(7, entity.getQuantidadeTitulos());
                pst.setBytes(8, entity.getArquivo());

                int affectedRows = pst.executeUpdate();

                // A zero row count or a missing key throws into the catch below, which rolls back
                // the whole transaction.
                if (affectedRows == 0) {
                    throw new SQLException("Creating retorno failed, no rows affected.");
                }

                try (ResultSet generatedKeys = pst.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        idRetorno = generatedKeys.getLong(1);
                    } else {
                        throw new SQLException("Creating retorno failed, no ID obtained.");
                    }
                }

            } catch (Exception retornoException) {
                // Autocommit is switched back on after the rollback and before returning true.
                DialogException.open("Problemas ao salvar retorno", retornoException).get();
                conn.rollback();
                conn.setAutoCommit(true);

                return true;
            }

            StringBuilder insertTitulos = new StringBuilder();
            insertTitulos.append("INSERT INTO retorno_titulos ");
            insertTitulos.append("(idEmpresa, idRetorno, numero, parcela, nossoNumero, dataOcorrencia, ocorrencia, ocorrenciaCodigo, motivo, vlrJuros, vlrMulta, vlrDesconto, vlrPago) ");
            insertTitulos.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

            if (idRetorno != 0) {
                // A new statement is prepared for each title. If any one fails, for example the
                // third of five, the rollback also removes the header and the titles already
                // inserted.
                for (RetornoTitulo titulo : entity.getRetornoTitulos()) {
                    try (PreparedStatement pst = conn.prepareStatement(insertTitulos.toString())) {
                        pst.setLong(1, empresaAtual.getId());
                        pst.setLong(2, idRetorno);
                        pst.setInt(3, titulo.getNumero());
                        pst.setInt(4, titulo.getParcela());
                        pst.setString(5, titulo.getNossoNumero());
                        pst.setObject(6, titulo.getDataOcorrencia());
                        pst.setString(7, titulo.getOcorrencia());
                        pst.setString(8, titulo.getOcorrenciaCodigo());
                        pst.setString(9, titulo.getMotivo());
                        pst.setBigDecimal(10, titulo.getVlrJuros());
                        pst.setBigDecimal(11, titulo.getVlrMulta());
                        pst.setBigDecimal(12, titulo.getVlrDesconto());
                        pst.setBigDecimal(13, titulo.getVlrPago());

                        pst.executeUpdate();

                    } catch (Exception tituloException) {
                        DialogException.open("Problemas ao salvar retorno", tituloException).get();
                        conn.rollback();
                        conn.setAutoCommit(true);

                        return true;
                    }
                }
            }

            // Autocommit is still off at this point, so the work is committed here and then
            // autocommit is restored. With an empty title list, only the header is committed.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // This catch also covers failures in opening the connection, in rollback and in
            // commit, and it performs no rollback of its own.
            DialogException.open("Problemas ao cadastrar retorno", ex).get();
            return true;
        }

        return false;
    }

    public boolean update(Categoria entity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns every file for the company and bank. There is no ORDER BY, so the rows come back in
     * whatever order the database gives. An error gives an empty list.
     */
    public List<Retorno> getArquivos(Banco banco) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT r.nomeArquivo, r.numeroRetorno, r.quantidadeTitulos, r.arquivo, ");
        queryString.append("r.dataImportacao FROM retornos r ");
        queryString.append("WHERE r.idEmpresa = ? ");
        queryString.append("AND r.idBanco = ? ");

        List<Retorno> retornos = new ArrayList<>();

        try (Connection conn = Database.get()){
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, banco.getId());

                try (ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        Retorno retorno = new Retorno();

                        retorno.setNumeroRetorno(rs.getInt("r.numeroRetorno"));
                        retorno.setNomeArquivo(rs.getString("r.nomeArquivo"));
                        retorno.setQuantidadeTitulos(rs.getInt("r.quantidadeTitulos"));
                        retorno.setDataImportacao(rs.getObject("r.dataImportacao", LocalDate.class));
                        retorno.setArquivo(rs.getBytes("r.arquivo"));

                        retornos.add(retorno);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter retornos", ex).get();
            return new ArrayList<>();
        }

        return retornos;
    }

    /**
     * Matches title rows on numero, parcela and nossoNumero within the current company. Because of
     * the LEFT JOIN, a title whose header row is missing is still returned: its import date is
     * null and its file number reads as 0.
     */
    public List<RetornoTitulo> getAll(Financeiro titulo) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT rt.*, r.dataImportacao, r.numeroRetorno FROM retorno_titulos rt ");
        queryString.append("LEFT JOIN retornos r ON rt.idRetorno = r.id ");
        queryString.append("WHERE rt.idEmpresa = ? ");
        queryString.append("AND rt.numero = ? ");
        queryString.append("AND rt.parcela = ? ");
        queryString.append("AND rt.nossoNumero = ? ");

        List<RetornoTitulo> retornos = new ArrayList<>();

        try (Connection conn = Database.get()){
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, titulo.getNumero());
                pst.setInt(3, titulo.getParcela());
                pst.setString(4, titulo.getNossoNumero());

                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        RetornoTitulo retorno = new RetornoTitulo();

                        // dataOcorrencia is stored by save but is not read back here.
                        retorno.setIdRetorno(rs.getLong("rt.idRetorno"));
                        retorno.setNumero(rs.getInt("rt.numero"));
                        retorno.setParcela(rs.getInt("rt.parcela"));
                        retorno.setNossoNumero(rs.getString("rt.nossoNumero"));
                        retorno.setOcorrencia(rs.getString("rt.ocorrencia"));
                        retorno.setOcorrenciaCodigo(rs.getString("rt.ocorrenciaCodigo"));
                        retorno.setMotivo(rs.getString("rt.motivo"));
                        retorno.setVlrJuros(rs.getBigDecimal("rt.vlrJuros"));
                        retorno.setVlrMulta(rs.getBigDecimal("rt.vlrMulta"));
                        retorno.setVlrDesconto(rs.getBigDecimal("rt.vlrDesconto"));
                        retorno.setVlrPago(rs.getBigDecimal("rt.vlrPago"));
                        retorno.setDataImportacao(rs.getObject("r.dataImportacao", LocalDate.class));
                        retorno.setNumeroRetorno(rs.getInt("r.numeroRetorno"));

                        retornos.add(retorno);
                    }
                }
            }
        } catch (Exception ex) {
            // No new list is returned on error, so the caller gets the rows that were read before
            // the exception, which may be a partial list.
            DialogException.open("Problemas ao obter os retorno titulos", ex).get();
        }

        return retornos;
    }

    public void deleteById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void delete(Retorno entity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
