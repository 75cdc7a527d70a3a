/*
 * Stores, edits, lists and deletes equipment rows for the company currently selected in
 * FrmPrincipal, where each row is keyed by company id plus an id numbered separately within each
 * company. Every method opens its own connection from Database.get() and limits its SQL to the
 * current company. SQL failures are shown through DialogException rather than thrown. save and
 * update each run in a manual transaction and return true on failure and false on success. getAll
 * turns joined rows into Equipamento objects carrying their creator and last editor, and getProxId
 * previews the next id without locking.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EquipamentoController {
    private static final Logger log = LoggerFactory.getLogger(EquipamentoController.class);

    /**
     * Inserts the entity under a newly computed id; any id already set on the entity is not used.
     * Returns true when an error was shown and false once the insert is committed.
     */
    public boolean save(Equipamento entity) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        final Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        try (final Connection conn = Database.get()) {
            // Turning off autocommit makes the id query, its FOR UPDATE lock and the insert one
            // transaction, so the lock is held until the commit or rollback below.
            conn.setAutoCommit(false);
            try (final PreparedStatement pst = conn.prepareStatement(
                    "INSERT INTO equipamentos (idEmpresa, id, marca, modelo, serie, capMax, divisao, classe, portaria, inmetro, patrimonio, dtGarantia, usuarioC, dataC)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,now())")) {
                final Long proxId;
                // Next id is the company's largest id plus one: if its highest id is 7 this yields
                // 8, and for a company with no equipment COALESCE turns the null MAX into 0,
                // giving 1.
                try (final PreparedStatement pstId = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM equipamentos WHERE idEmpresa = ? FOR UPDATE")) {
                    pstId.setLong(1, empresaAtual.getId());
                    try (final ResultSet rsId = pstId.executeQuery()) {
                        // An aggregate query returns one row, so the 1L fallback covers only an
                        // empty result.
                        proxId = rsId.next() ? rsId.getLong("ID") : 1L;
                    }
                }
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, proxId);
                pst.setString(3, entity.getMarca());
                pst.setString(4, entity.getModelo());
                pst.setString(5, entity.getSerie());
                pst.setString(6, entity.getCapMax());
                pst.setString(7, entity.getDivisao());
                pst.setString(8, entity.getClasse());
                pst.setString(9, entity.getPortaria());
                pst.setString(10, entity.getInmetro());
                pst.setString(11, entity.getPatrimonio());
                pst.setObject(12, entity.getDtGarantia());
                // The creating user comes from the logged-in user, while dataC is filled by the
                // database's now().
                pst.setLong(13, usuarioAtual.getId());
                pst.execute();
            } catch (Exception exc) {
                // Failures while preparing, reading the id or inserting end here: the dialog is
                // shown, the transaction is rolled back and autocommit is restored before the
                // connection closes.
                DialogException.open("Problemas ao cadastrar equipamento", exc).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // On the normal path autocommit is still false here, so the insert is committed before
            // autocommit is switched back on.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return false;
        } catch (Exception ex) {
            // Reached when getting the connection, changing autocommit, rolling back or committing
            // fails; the error is shown and true is returned.
            DialogException.open("Problemas ao cadastrar equipamento", ex).get();
            return true;
        }
    }

    /**
     * Overwrites every editable field of the row matching the current company and the entity's id,
     * and records the editing user and dataA. If no row matches, nothing changes and false is
     * still returned.
     */
    public boolean update(Equipamento entity) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        final Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        try (final Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            // Parameters 1 to 10 are the fields, 11 is the editor, and 12 and 13 are the company
            // and id in the WHERE clause.
            try (final PreparedStatement pst = conn.prepareStatement("UPDATE equipamentos SET marca=?, modelo=?, serie=?, capMax=?, divisao=?, classe=?, portaria=?, inmetro=?, patrimonio=?, dtGarantia=?, usuarioA=?, dataA=now() WHERE idEmpresa = ? AND id=?")) {
                pst.setString(1, entity.getMarca());
                pst.setString(2, entity.getModelo());
                pst.setString(3, entity.getSerie());
                pst.setString(4, entity.getCapMax());
                pst.setString(5, entity.getDivisao());
                pst.setString(6, entity.getClasse());
                pst.setString(7, entity.getPortaria());
                pst.setString(8, entity.getInmetro());
                pst.setString(9, entity.getPatrimonio());
                pst.setObject(10, entity.getDtGarantia());
                pst.setLong(11, usuarioAtual.getId());
                pst.setLong(12, empresaAtual.getId());
                pst.setLong(13, entity.getId());
                pst.execute();
            } catch (Exception exc) {
                DialogException.open("Problemas ao cadastrar equipamento", exc).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return false;
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar equipamento", ex).get();
            return true;
        }
    }

    /**
     * Lists all equipment of the current company with no extra filter.
     */
    public List<Equipamento> getAll() {
        return getAll(new StringBuilder());
    }

    /**
     * The where text is appended as it stands after the company condition, so it must be something
     * that can follow a WHERE condition, such as "AND e.marca = ?"-style conditions or ORDER BY.
     * On an SQL error, the dialog is shown and the list built so far is returned, which may be
     * empty but is never null.
     */
    public List<Equipamento> getAll(StringBuilder where) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        final List<Equipamento> equipamentos = new ArrayList<>();
        try (final Connection conn = Database.get()) {
            // LEFT JOINs keep equipment whose creator or editor has no matching user. Both users
            // are matched within the same company as the equipment.
            try (final PreparedStatement pst = conn.prepareStatement("SELECT e.*, u.id, u.nome, u2.id, u2.nome FROM equipamentos e " +
                    "LEFT JOIN usuarios u ON e.idEmpresa = u.idEmpresa AND e.usuarioC = u.id " +
                    "LEFT JOIN usuarios u2 ON e.idEmpresa = u2.idEmpresa AND e.usuarioA = u2.id " +
                    "WHERE e.idEmpresa = ? \n" + where.toString())) {
                pst.setLong(1, empresaAtual.getId());
                try (final ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        final Equipamento equipamento = new Equipamento();
                        equipamento.setId(rs.getLong("e.id"));
                        equipamento.setMarca(rs.getString("e.marca"));
                        equipamento.setModelo(rs.getString("e.modelo"));
                        equipamento.setSerie(rs.getString("e.serie"));
                        equipamento.setCapMax(rs.getString("e.capMax"));
                        equipamento.setDivisao(rs.getString("e.divisao"));
                        equipamento.setClasse(rs.getString("e.classe"));
                        equipamento.setPortaria(rs.getString("e.portaria"));
                        equipamento.setInmetro(rs.getString("e.inmetro"));
                        equipamento.setPatrimonio(rs.getString("e.patrimonio"));
                        equipamento.setDtGarantia(rs.getObject("e.dtGarantia", LocalDate.class));
                        equipamento.setDtCadastro(rs.getObject("e.dataC", LocalDate.class));
                        equipamento.setDtAtualizacao(rs.getObject("e.dataA", LocalDate.class));
                        final Usuario usuarioC = new Usuario();
                        // When a join finds no user, getLong returns 0 and getString returns null.
                        // As a result, equipment that was never edited still gets a
                        // usuarioAlteracao object, with id 0 and a null name.
                        usuarioC.setId(rs.getLong("u.id"));
                        usuarioC.setNome(rs.getString("u.nome"));
                        equipamento.setUsuarioCadastro(usuarioC);
                        final Usuario usuarioA = new Usuario();
                        usuarioA.setId(rs.getLong("u2.id"));
                        usuarioA.setNome(rs.getString("u2.nome"));
                        equipamento.setUsuarioAlteracao(usuarioA);
                        equipamentos.add(equipamento);
                    }
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter equipamentos", ex).get();
        }
        return equipamentos;
    }

    /**
     * Deletes only within the current company. An id that does not exist deletes nothing and
     * reports nothing, and SQL errors are shown in a dialog.
     */
    public void deleteById(Long id) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (final Connection conn = Database.get()) {
            try (final PreparedStatement pst = conn.prepareStatement("DELETE FROM equipamentos WHERE idEmpresa = ? AND id = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                pst.executeUpdate();
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao remover equipamento", ex).get();
        }
    }

    public void delete(Equipamento entity) {
        // Only the entity's id is used.
        deleteById(entity.getId());
    }

    /**
     * Runs the same MAX+1 query as save but without FOR UPDATE or a transaction, so the value is
     * only a preview; save computes its own id when inserting. Returns 1 if the query fails.
     */
    public Long getProxId() {
        Long proxId = 1L;
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (final Connection conn = Database.get();
                final PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM equipamentos WHERE idEmpresa = ?")) {
            pst.setLong(1, empresaAtual.getId());
            try (final ResultSet rs = pst.executeQuery();) {
                if (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter próximo ID de equipamento", ex).get();
        }
        return proxId;
    }
}
