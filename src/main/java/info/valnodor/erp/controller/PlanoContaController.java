/*
 * Stores and reads plan-of-account entries in the planoConta table, each scoped to the company
 * from FrmPrincipal.getEmpresaAtual() and stamped with the current user's id. save takes a new id
 * from getProxId, one more than the company's highest id, and inserts inside a manual transaction;
 * update follows the same commit-or-rollback pattern. save and update return true when an error
 * was reported and false on success, while the other methods report errors by dialog and return
 * what they have.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanoContaController {

    private static final Logger log = LoggerFactory.getLogger(PlanoContaController.class);

    public PlanoConta findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns false once the row is committed and true if any step failed, including getProxId
     * yielding null, in which case no insert is tried. Example: with ids 1, 2 and 5 stored for the
     * company, the new row gets id 6.
     */
    public boolean save(PlanoConta entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        Long proxId = getProxId();
        if (proxId == null) {
            return true;
        }

        try (Connection conn = Database.get()) {
            // Auto-commit is switched off so a failed insert can be rolled back; it is set back to
            // true on both the success and the error path before the connection is closed.
            conn.setAutoCommit(false);
            try {
                try (PreparedStatement pst = conn.prepareStatement("INSERT INTO planoConta (idEmpresa, id, tipo, descricao, usuario, dtCadastro, dtAtualizacao)"
                        + "VALUES (?,?,?,?,?,now(),now())")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setLong(2, proxId);
                    // The type is stored as its enum constant name, which getAll turns back with
                    // valueOf; a null type throws here and takes the rollback path.
                    pst.setString(3, entity.getTipo().name());
                    pst.setString(4, entity.getDescricao());
                    pst.setLong(5, usuarioAtual.getId());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar plano conta", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // Auto-commit was turned off above, so this branch commits the insert.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar plano conta", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Changes type, description, last user and update time of the entry with the entity's id in
     * the current company. A missing id updates no row yet still returns false; any error rolls
     * back and returns true.
     */
    public boolean update(PlanoConta entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            try {
                // Criar statement para o update
                try (PreparedStatement pst = conn.prepareStatement("UPDATE planoConta SET tipo=?, descricao=?, usuario=?, dtAtualizacao=now() WHERE id=? AND idEmpresa = ?")) {
                    pst.setString(1, entity.getTipo().name());
                    pst.setString(2, entity.getDescricao());
                    pst.setLong(3, usuarioAtual.getId());
                    pst.setLong(4, entity.getId());
                    pst.setLong(5, empresaAtual.getId());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar plano conta", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar plano conta", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Lists every entry of the current company with the user who last saved it. The LEFT JOIN
     * keeps entries whose user row is gone; for those u.id reads as 0 and u.nome as null.
     */
    public List<PlanoConta> getAll() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<PlanoConta> planoDeContas = new ArrayList<>();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("SELECT pc.*, u.id, u.nome FROM planoConta pc LEFT JOIN usuarios u ON pc.idEmpresa = u.idEmpresa AND pc.usuario = u.id WHERE pc.idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        PlanoConta planoConta = new PlanoConta();
                        planoConta.setId(rs.getLong("pc.id"));
                        // A stored type name that matches no CaixaUtil.Tipo constant throws
                        // IllegalArgumentException, which ends the loop, so the dialog is shown
                        // and only the rows read so far are returned.
                        planoConta.setTipo(CaixaUtil.Tipo.valueOf(rs.getString("pc.tipo")));
                        planoConta.setDescricao(rs.getString("pc.descricao"));
                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("u.id"));
                        usuario.setNome(rs.getString("u.nome"));
                        planoConta.setUsuario(usuario);
                        // LocalDate holds no time of day, so the entity receives both timestamps
                        // as dates only.
                        planoConta.setDtCadastro(rs.getObject("pc.dtCadastro", LocalDate.class));
                        planoConta.setDtAtualizacao(rs.getObject("pc.dtAtualizacao", LocalDate.class));
                        planoDeContas.add(planoConta);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter as plano de contas", ex).get();
        }
        return planoDeContas;
    }

    /**
     * Deletes only when both company and id match, so an id belonging to another company is not
     * removed; a missing id deletes nothing and shows no dialog.
     */
    public void deleteById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM planoConta WHERE idEmpresa = ? AND id = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                pst.executeUpdate();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir plano de conta", ex).get();
        }
    }

    /**
     * Delegates to deleteById with the entity's id; the entity's other fields play no part.
     */
    public void delete(PlanoConta entity) {
        deleteById(entity.getId());
    }

    /**
     * Computes the next id per company as the highest stored id plus one, with COALESCE turning an
     * empty table into 0+1 = 1; ids 3 and 8 give 9. The initial 1L is kept only if the query
     * returns no row.
     */
    public Long getProxId() {
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM planoConta WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getLong("ID");
                    }
                }
            }
        } catch (Exception ex) {
            // On failure the dialog is shown and null is returned.
            DialogException.open("Problemas ao obter próximo ID de plano de conta", ex).get();
            proxId = null;
        }
        return proxId;
    }

}
