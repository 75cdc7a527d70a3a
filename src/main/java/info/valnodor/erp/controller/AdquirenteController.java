/*
 * Reads and writes rows of the adquirentes table over JDBC, mapping the id, descricao, cnpj and
 * codigoRede columns to Adquirente objects. Each method opens its own connection from Database.get
 * and closes it with try-with-resources, so no connection or state is shared between calls.
 * Failures are not thrown to the caller: each is shown through DialogException, after which
 * lookups return empty results, save and update return true, and deletes return silently.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Adquirente;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdquirenteController {

    private static final Logger log = LoggerFactory.getLogger(AdquirenteController.class);

    /**
     * Returns the row with the given id, or an empty Optional when no row matches or the query
     * fails; id must not be null because setLong unboxes it.
     */
    public Optional<Adquirente> findById(Long id) {
        Adquirente adquirente = null;

        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("select * from adquirentes where id = ?");) {
            pst.setLong(1, id);
            try (ResultSet rs = pst.executeQuery()) {
                // Only the first matching row is mapped.
                if (rs != null && rs.next()) {
                    adquirente = new Adquirente();
                    adquirente.setId(rs.getLong("id"));
                    adquirente.setDescricao(rs.getString("descricao"));
                    adquirente.setCnpj(rs.getString("cnpj"));
                    adquirente.setCodigoRede(rs.getString("codigoRede"));
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter cidade", ex).get();
        }

        return Optional.ofNullable(adquirente);
    }


    // Returns true when the operation failed.
    public boolean save(Adquirente entity) {
        try (Connection conn = Database.get()) {
            // Autocommit is turned off so the insert can be rolled back if it fails; the inner
            // failure path and the success path both switch it back on before the connection
            // closes.
            conn.setAutoCommit(false);

            try (PreparedStatement pst = conn.prepareStatement("INSERT INTO adquirentes (descricao, cnpj, codigoRede) VALUES (?,?,?)")) {
                pst.setString(1, entity.getDescricao());
                pst.setString(2, entity.getCnpj());
                pst.setString(3, entity.getCodigoRede());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao salvar adquirente", ex).get();
                // Any exception from preparing or running the insert lands here, including one
                // thrown by the entity getters; the rollback discards the work and true signals
                // failure.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Autocommit is still off at this point, so the commit runs; an exception from commit
            // falls to the outer catch and also yields true.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // Also reached when Database.get or setAutoCommit fails, before any statement is
            // prepared.
            DialogException.open("Problemas ao cadastrar adquirente", ex).get();
            return true;
        }

        return false;
    }

    // Returns true when the operation failed.
    public boolean update(Adquirente entity) {
        // Same transaction handling as save, but the entity's id picks the row; an id with no
        // matching row updates nothing and still returns false.
        try (Connection conn = Database.get();) {
            conn.setAutoCommit(false);

            try (PreparedStatement pst = conn.prepareStatement("UPDATE adquirentes SET descricao=?, cnpj=?, codigoRede=? where id=?")) {
                pst.setString(1, entity.getDescricao());
                pst.setString(2, entity.getCnpj());
                pst.setString(3, entity.getCodigoRede());
                pst.setLong(4, entity.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar adquirente", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar adquirente", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Maps every row of the table; the result is empty when the table is empty, and after a
     * failure it holds the rows mapped before the error.
     */
    public List<Adquirente> getAll() {
        List<Adquirente> adquirentes = new ArrayList<>();

        try (
                Connection conn = Database.get();
                PreparedStatement stm = conn.prepareStatement("select * from adquirentes")) {
            try (ResultSet rs = stm.executeQuery()) {
                while (rs != null && rs.next()) {
                    Adquirente adquirente = new Adquirente();
                    adquirente.setId(rs.getLong("id"));
                    adquirente.setDescricao(rs.getString("descricao"));
                    adquirente.setCnpj(rs.getString("cnpj"));
                    adquirente.setCodigoRede(rs.getString("codigoRede"));
                    adquirentes.add(adquirente);
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter adquirentes", ex).get();
        }

        return adquirentes;

    }

    /**
     * Removes the row with the given id; a missing id deletes nothing and is not reported. A null
     * id throws NullPointerException from unboxing, which the SQLException handler does not catch.
     */
    public void deleteById(Long id) {
        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("DELETE FROM adquirentes WHERE id = ?");) {
            pst.setLong(1, id);
            pst.executeUpdate();
        } catch (SQLException ex) {
            DialogException.open("Problemas ao excluir adquirente", ex).get();
        }
    }

    /**
     * Delegates to deleteById using only the entity's id.
     */
    public void delete(Adquirente entity) {
        deleteById(entity.getId());
    }

}
