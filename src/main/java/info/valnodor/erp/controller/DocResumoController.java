/*
 * Reads and writes rows of the docs_resumo table over JDBC. Each method opens its own connection
 * from Database.get() and closes it with try-with-resources. Rows are matched by chave: saveAll
 * inserts only keys whose count is zero, updateAll rewrites three status columns, and the delete
 * methods set deletedAt instead of removing rows. Except for update, failures are caught and shown
 * through DialogException instead of being thrown, so callers get a fallback value such as false,
 * a partial list or 1. Two methods read the current company from FrmPrincipal and use its id as a
 * query parameter.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.DocResumo;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocResumoController {

    private static final Logger log = LoggerFactory.getLogger(DocResumoController.class);

    /**
     * Returns true when COUNT(*) for the key is nonzero. On a query error it shows the dialog and
     * returns false, so false means either that no row was found or that the check failed.
     */
    public boolean existsByChave(String chave) {
        boolean existe = false;
        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) AS total FROM docs_resumo WHERE chave = ?")) {

            pst.setString(1, chave);

            try (ResultSet rs = pst.executeQuery()) {
                if (rs != null && rs.next()) {
                    existe = rs.getInt("total") != 0;
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar existencia de documento", ex).get();
        }
        return existe;
    }

    /**
     * Works through the list on one shared connection. For each document it first counts rows with
     * the same chave and inserts only when that count is 0, so rows whose key is already stored
     * are left as they are. An empty list just opens and closes a connection.
     */
    public void saveAll(List<DocResumo> docs) {
        try (Connection conn = Database.get()) {
            for (DocResumo doc : docs) {
                boolean existe = false;
                try (PreparedStatement pstSelect = conn.prepareStatement("SELECT COUNT(*) AS total FROM docs_resumo WHERE chave = ?")) {

                    pstSelect.setString(1, doc.getChave());

                    try (ResultSet rs = pstSelect.executeQuery()) {
                        if (rs != null && rs.next()) {
                            existe = rs.getInt("total") != 0;
                        }
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao verificar existencia de documento", ex).get();
                    // Ends the whole batch, not only this document: documents saved earlier stay
                    // stored and later ones are skipped.
                    break;
                }

                if (!existe) {
                    StringBuilder query = new StringBuilder();
                    query.append("INSERT INTO docs_resumo (serie, numero, dataEmissao, dataRecebimento, ");
                    query.append("razaoSocial, cnpjCpf, valor, chave, situacao, operacao, ");
                    query.append("xmlCompleto, ie) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                    // ON DUPLICATE KEY UPDATE only acts if the insert hits a duplicate unique key
                    // despite the zero count, for example a row added between the two statements.
                    // Its column list leaves out operacao, so on that path the stored operacao is
                    // kept.
                    query.append("ON DUPLICATE KEY UPDATE ");
                    query.append("serie = VALUES(serie), ");
                    query.append("numero = VALUES(numero), ");
                    query.append("dataEmissao = VALUES(dataEmissao), ");
                    query.append("dataRecebimento = VALUES(dataRecebimento), ");
                    query.append("razaoSocial = VALUES(razaoSocial), ");
                    query.append("cnpjCpf = VALUES(cnpjCpf), ");
                    query.append("ie = VALUES(ie), ");
                    query.append("valor = VALUES(valor), ");
                    query.append("chave = VALUES(chave), ");
                    query.append("situacao = VALUES(situacao), ");
                    query.append("xmlCompleto = VALUES(xmlCompleto);");

                    try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                        // Parameter positions follow the INSERT column list, which puts ie last at
                        // 12, not the order of the UPDATE clause.
                        pst.setString(1, doc.getSerie());
                        pst.setInt(2, doc.getNumero());
                        // setObject passes the date values unchanged and leaves their SQL type
                        // mapping to the driver.
                        pst.setObject(3, doc.getDataEmissao());
                        pst.setObject(4, doc.getDataRecebimento());
                        pst.setString(5, doc.getRazaoSocial());
                        pst.setString(6, doc.getCnpjCpf());
                        pst.setBigDecimal(7, doc.getValor());
                        pst.setString(8, doc.getChave());
                        pst.setInt(9, doc.getSituacao());
                        pst.setInt(10, doc.getOperacao());
                        pst.setBoolean(11, doc.isXmlCompleto());
                        pst.setString(12, doc.getIe());
                        pst.execute();
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao cadastrar resumo de documento", ex).get();
                        // A failed insert stops the loop the same way a failed count does, leaving
                        // the rest of the list unsaved.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao gravar resumos de documentos", ex).get();
        }
    }

    public boolean update(DocResumo entity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sets only situacao, operacao and xmlCompleto on the row with each document's chave; the
     * other columns are untouched. A key with no matching row changes nothing and raises no error.
     * The first failing statement shows the dialog and stops the remaining updates.
     */
    public void updateAll(List<DocResumo> docs) {
        try (Connection conn = Database.get()) {
            for (DocResumo doc : docs) {
                StringBuilder query = new StringBuilder();
                query.append("UPDATE docs_resumo SET \n"
                        + "situacao = ?,\n"
                        + "operacao = ?,\n"
                        + "xmlCompleto = ?\n"
                        + "WHERE chave = ?");

                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    pst.setInt(1, doc.getSituacao());
                    pst.setInt(2, doc.getOperacao());
                    pst.setBoolean(3, doc.isXmlCompleto());
                    pst.setString(4, doc.getChave());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao alterar resumos de documentos", ex).get();
                    break;
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar resumos de documentos", ex).get();
        }
    }

    /**
     * Builds a new DocResumo for each row whose operacao is not 0. ie is not selected, so it is
     * never set on the returned objects. If reading fails midway, the dialog is shown and the rows
     * read so far are returned.
     */
    public List<DocResumo> getAll() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT dataEmissao, dataRecebimento, numero, serie, razaoSocial, cnpjCpf, ");
        query.append("valor, chave, situacao, operacao, xmlCompleto, importada ");
        query.append("FROM docs_resumo ");
        query.append("WHERE operacao <> 0 ");

        List<DocResumo> docs = new ArrayList<>();
        try (Connection conn = Database.get();
                PreparedStatement pstSelect = conn.prepareStatement(query.toString())) {
            try (ResultSet rs = pstSelect.executeQuery()) {
                while (rs != null && rs.next()) {
                    DocResumo doc = new DocResumo();
                    doc.setNumero(rs.getInt("numero"));
                    doc.setSerie(rs.getString("serie"));
                    // Reading a LocalDateTime with getObject(column, Class) depends on the driver
                    // supporting that type mapping, which JDBC 4.2 defines.
                    doc.setDataEmissao(rs.getObject("dataEmissao", LocalDateTime.class));
                    doc.setDataRecebimento(rs.getObject("dataRecebimento", LocalDateTime.class));
                    doc.setRazaoSocial(rs.getString("razaoSocial"));
                    doc.setCnpjCpf(rs.getString("cnpjCpf"));
                    doc.setValor(rs.getBigDecimal("valor"));
                    doc.setChave(rs.getString("chave"));
                    doc.setSituacao(rs.getInt("situacao"));
                    doc.setOperacao(rs.getInt("operacao"));
                    doc.setXmlCompleto(rs.getBoolean("xmlCompleto"));
                    doc.setImportada(rs.getBoolean("importada"));
                    docs.add(doc);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter os resumo de documentos", ex).get();
        }
        return docs;
    }

    /**
     * Inserts the caller's text verbatim after WHERE, so it must be a complete SQL condition, for
     * example "situacao = 1 AND operacao = 2". A null builder makes where.toString() throw before
     * the try block, so that exception reaches the caller instead of the dialog.
     */
    public List<DocResumo> getAll(StringBuilder where) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT dataEmissao, dataRecebimento, numero, serie, razaoSocial, cnpjCpf, ");
        query.append("valor, chave, situacao, operacao, xmlCompleto, importada ");
        query.append("FROM docs_resumo ");
        query.append("WHERE ");
        query.append(where.toString());

        List<DocResumo> docs = new ArrayList<>();
        try (Connection conn = Database.get();
                PreparedStatement pstSelect = conn.prepareStatement(query.toString())) {
            try (ResultSet rs = pstSelect.executeQuery()) {
                while (rs != null && rs.next()) {
                    DocResumo doc = new DocResumo();
                    doc.setNumero(rs.getInt("numero"));
                    doc.setSerie(rs.getString("serie"));
                    doc.setDataEmissao(rs.getObject("dataEmissao", LocalDateTime.class));
                    doc.setDataRecebimento(rs.getObject("dataRecebimento", LocalDateTime.class));
                    doc.setRazaoSocial(rs.getString("razaoSocial"));
                    doc.setCnpjCpf(rs.getString("cnpjCpf"));
                    doc.setValor(rs.getBigDecimal("valor"));
                    doc.setChave(rs.getString("chave"));
                    doc.setSituacao(rs.getInt("situacao"));
                    doc.setOperacao(rs.getInt("operacao"));
                    doc.setXmlCompleto(rs.getBoolean("xmlCompleto"));
                    doc.setImportada(rs.getBoolean("importada"));
                    docs.add(doc);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter os resumo de documentos", ex).get();
        }
        return docs;
    }

    /**
     * A soft delete: the row stays and deletedAt receives the database's now(). A key with no
     * matching row updates nothing and raises no error.
     */
    public void delete(String chave) {
        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("UPDATE docs_resumo SET deletedAt = now() WHERE chave = ?")) {

            pst.setString(1, chave);
            pst.executeUpdate();
        } catch (Exception ex) {
            DialogException.open("Problemas ao remover resumo de documentos", ex).get();
        }
    }

    /**
     * Runs the same soft delete once per key. There is no catch inside the loop, so the first
     * failure goes to the outer catch and ends the loop. Keys processed before it remain marked.
     */
    public void deleteAll(List<String> chaves) {
        try (Connection conn = Database.get()) {
            for (String chave : chaves) {
                try (PreparedStatement pst = conn.prepareStatement("UPDATE docs_resumo SET deletedAt = now() WHERE chave = ?")) {
                    pst.setString(1, chave);
                    pst.executeUpdate();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao remover resumos de documentos", ex).get();
        }
    }

    /**
     * Returns MAX(id)+1 from categorias for the current company; ids 3 and 7 give 8. An aggregate
     * with no matching rows still returns one row, but its MAX is NULL, so NULL+1 is NULL, getLong
     * reads it as 0 and the method returns 0. The initial 1 is returned only when the query fails.
     */
    public Long getProxId() {
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT MAX(COALESCE(id, 0))+1 as ID FROM categorias WHERE idEmpresa = ?")) {
            // If getEmpresaAtual returns null, getId throws here inside the try, so the dialog is
            // shown and the method returns 1.
            pst.setLong(1, empresaAtual.getId());
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter pr\u00f3ximo ID de equipamento", ex).get();
        }
        return proxId;
    }

    /**
     * Sets importada only on the row that matches both the current company's id and the given
     * chave, so the same key under another company is not changed.
     */
    public void setDocResumoImportado(String chave, boolean importado) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("UPDATE docs_resumo SET importada = ? WHERE idEmpresa = ? AND chave = ?")) {
                pst.setBoolean(1, importado);
                pst.setLong(2, empresaAtual.getId());
                pst.setString(3, chave);
                pst.execute();
            }

        } catch (Exception ex) {
            DialogException.open("Problemas atualizar documento (importado -> true)", ex).get();
        }
    }
}
