/*
 * Reads and writes rows of the adquirentes_pos table over JDBC, mapping each to an AdquirentePos
 * that carries the raw idAdquirente and, on reads, a nested Adquirente filled from a left join
 * with adquirentes. Writes store only the acquirer id, so save and update ignore the nested
 * object. Each method opens and closes its own connection and shares no state, and failures are
 * reported through DialogException instead of thrown: reads fall back to empty results, save and
 * update return true, deletes return silently.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Adquirente;
import info.valnodor.erp.entity.AdquirentePos;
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

public class AdquirentePosController {

    private static final Logger log = LoggerFactory.getLogger(AdquirentePosController.class);

    /**
     * Loads one POS row by id together with its acquirer, returning an empty Optional when no row
     * matches or the query fails.
     */
    public Optional<AdquirentePos> findById(Long id) {
        AdquirentePos adquirentePos = null;

        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("select ap.*, a.* from adquirentes_pos ap left join adquirentes a on ap.idAdquirente = a.id where ap.id = ?");) {
            pst.setLong(1, id);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs != null && rs.next()) {
                    adquirentePos = new AdquirentePos();
                    adquirentePos.setId(rs.getLong("ap.id"));
                    adquirentePos.setDescricao(rs.getString("ap.descricao"));
                    adquirentePos.setSerie(rs.getString("ap.serie"));
                    adquirentePos.setIdAdquirente(rs.getLong("ap.idAdquirente"));
                    Adquirente adquirente = null;
                    // A null idAdquirente reads as 0 through getInt, so a POS without an acquirer
                    // gets a null Adquirente; for idAdquirente 5 an Adquirente with id 5 and the
                    // joined a columns is built. If that id matches no acquirer row, the left join
                    // yields null a columns and the Adquirente is still built, with null fields.
                    if (rs.getInt("ap.idAdquirente") != 0) {
                        adquirente = new Adquirente();
                        adquirente.setId(rs.getLong("ap.idAdquirente"));
                        adquirente.setDescricao(rs.getString("a.descricao"));
                        adquirente.setCnpj(rs.getString("a.cnpj"));
                        adquirente.setCodigoRede(rs.getString("a.codigoRede"));
                    }
                    adquirentePos.setAdquirente(adquirente);
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter cidade", ex).get();
        }

        return Optional.ofNullable(adquirentePos);
    }

    // Returns true when the operation failed.
    public boolean save(AdquirentePos entity) {
        try (Connection conn = Database.get()) {
            // Autocommit is disabled so the insert can be rolled back; the inner failure path and
            // the success path both restore it before the connection closes.
            conn.setAutoCommit(false);

            try (PreparedStatement pst = conn.prepareStatement("INSERT INTO adquirentes_pos (serie, descricao, idAdquirente) VALUES (?,?,?)")) {
                pst.setString(1, entity.getSerie());
                pst.setString(2, entity.getDescricao());
                pst.setLong(3, entity.getIdAdquirente());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao salvar adquirentes_pos", ex).get();
                // Any exception while preparing or running the insert, including one from the
                // entity getters, is rolled back here and reported as true.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Autocommit is still off here, so the commit runs; a failing commit goes to the outer
            // catch and returns true.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar adquirentes_pos", ex).get();
            return true;
        }

        return false;
    }

    // Returns true when the operation failed.
    public boolean update(AdquirentePos entity) {
        // Same transaction handling as save; the row is chosen by the entity id, and an unmatched
        // id changes nothing yet returns false.
        try (Connection conn = Database.get();) {
            conn.setAutoCommit(false);

            try (PreparedStatement pst = conn.prepareStatement("UPDATE adquirentes_pos SET serie=?, descricao=?, idAdquirente=? where id=?")) {
                pst.setString(1, entity.getSerie());
                pst.setString(2, entity.getDescricao());
                pst.setLong(3, entity.getIdAdquirente());
                pst.setLong(4, entity.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar adquirentes_pos", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar adquirentes_pos", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Returns all POS rows, each with its acquirer mapped as in findById; an empty table gives an
     * empty list, and a failure mid-read returns the rows mapped so far.
     */
    public List<AdquirentePos> getAll() {
        List<AdquirentePos> adquirentes = new ArrayList<>();

        try (
                Connection conn = Database.get();
                PreparedStatement stm = conn.prepareStatement("select ap.*, a.* from adquirentes_pos ap left join adquirentes a on ap.idAdquirente = a.id ");) {
            try (ResultSet rs = stm.executeQuery()) {
                while (rs != null && rs.next()) {
                    AdquirentePos adquirentePos = new AdquirentePos();
                    adquirentePos.setId(rs.getLong("ap.id"));
                    adquirentePos.setDescricao(rs.getString("ap.descricao"));
                    adquirentePos.setSerie(rs.getString("ap.serie"));
                    adquirentePos.setIdAdquirente(rs.getLong("ap.idAdquirente"));
                    Adquirente adquirente = null;
                    // Same zero check as findById: rows with no acquirer keep a null Adquirente,
                    // and getLong has already stored their idAdquirente as 0.
                    if (rs.getInt("ap.idAdquirente") != 0) {
                        adquirente = new Adquirente();
                        adquirente.setId(rs.getLong("ap.idAdquirente"));
                        adquirente.setDescricao(rs.getString("a.descricao"));
                        adquirente.setCnpj(rs.getString("a.cnpj"));
                        adquirente.setCodigoRede(rs.getString("a.codigoRede"));
                    }
                    adquirentePos.setAdquirente(adquirente);
                    adquirentes.add(adquirentePos);
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter adquirentes_pos", ex).get();
        }

        return adquirentes;

    }

    /**
     * Deletes by id without reporting whether a row existed; a null id throws NullPointerException
     * on unboxing, outside the SQLException handler.
     */
    public void deleteById(Long id) {
        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("DELETE FROM adquirentes_pos WHERE id = ?");) {
            pst.setLong(1, id);
            pst.executeUpdate();
        } catch (SQLException ex) {
            DialogException.open("Problemas ao excluir adquirentes_pos", ex).get();
        }
    }

    /**
     * Delegates to deleteById with the entity's id.
     */
    public void delete(AdquirentePos entity) {
        deleteById(entity.getId());
    }

}
