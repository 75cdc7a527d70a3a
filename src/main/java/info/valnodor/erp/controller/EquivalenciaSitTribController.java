/*
 * Keeps the equivalence rows of the company currently selected in the main window, with each row
 * filed under that company's id. saveAll replaces the company's whole set in one transaction: it
 * deletes the existing rows, then inserts the given list, so the stored set matches the last list
 * saved. getAll reads that set back. Both methods report failures through an error dialog instead
 * of throwing.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.EquivalenciaSitTrib;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EquivalenciaSitTribController {

    private static final Logger log = LoggerFactory.getLogger("EquivalenciaSitTribController");

    /**
     * Returns true when any step failed and false on success. An empty list still deletes and
     * commits, which leaves the company with no equivalences.
     */
    public boolean saveAll(List<EquivalenciaSitTrib> entities) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("INSERT INTO equivalencia_sittrib ");
        queryString.append("(idEmpresa, cfopOrigem, sittribOrigem, sittribDestino) ");
        queryString.append("VALUES (?, ?, ?, ?)");

        boolean isError = false;

        /*********************************************
         * Remove todas equivalencias existentes
         *********************************************/
        try (Connection conn = Database.get()) {
            // Autocommit is turned off so that the delete and every insert commit together. A
            // failed insert then rolls back the delete too, and the previous set stays stored.
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM equivalencia_sittrib WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao remover equivalencias", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                // Restores autocommit and reports failure with true, so the inserts are skipped.
                return true;
            }

            /*********************************************
             * Insere todas equivalencias
             *********************************************/
            for (EquivalenciaSitTrib ets : entities) {
                // The statement is prepared again for each entity. Every row gets the current
                // company's id, not any id held by the entity.
                try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setString(2, ets.getCfopOrigem());
                    pst.setString(3, ets.getSittribOrigem());
                    pst.setString(4, ets.getSittribDestino());
                    pst.execute();


                } catch (Exception ex) {
                    DialogException.open("Problemas ao cadastrar equivalencia", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

            }

            // Commits only while autocommit is still off. On this path it always is, because each
            // failure branch has already returned.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }


        } catch (Exception ex) {
            // Reached when getting the connection, rolling back, committing or restoring
            // autocommit throws, and reported as a failure.
            DialogException.open("Problemas ao cadastrar equivalencia", ex).get();
            isError = true;
        }

        return isError;
    }

    /**
     * Returns the current company's equivalences. If the query fails, the dialog is shown and the
     * rows read so far, possibly none, are returned, so the result is never null.
     */
    public List<EquivalenciaSitTrib> getAll() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT * FROM equivalencia_sittrib WHERE idEmpresa = ? ");

        List<EquivalenciaSitTrib> equivalencias = new ArrayList<EquivalenciaSitTrib>();

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        EquivalenciaSitTrib equivalenciaSitTrib = new EquivalenciaSitTrib();
                        equivalenciaSitTrib.setIdEmpresa(rs.getLong("idEmpresa"));
                        equivalenciaSitTrib.setCfopOrigem(rs.getString("cfopOrigem"));
                        equivalenciaSitTrib.setSittribOrigem(rs.getString("sittribOrigem"));
                        equivalenciaSitTrib.setSittribDestino(rs.getString("sittribDestino"));
                        equivalencias.add(equivalenciaSitTrib);
                    }
                }

            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter a equivalencia", ex).get();
        }

        return equivalencias;

    }

}
