/*
 * Stores cost-center rows in the centroCusto table, each scoped to the company from
 * FrmPrincipal.getEmpresaAtual() and stamped with the current user's id. Each operation opens its
 * own connection from Database. Errors are shown in a DialogException dialog rather than thrown.
 * Callers see them only as a true result from save/update, a partial list from getAll, or null
 * from getProxId. save first calls getProxId to pick the next id within the company, then inserts
 * with that id.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Usuario;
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

public class CentroCustoController {

    private static final Logger log = LoggerFactory.getLogger(CentroCustoController.class);

    public CentroCustoController() {
    }

    public CentroCusto findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Returns true when an error occurred, false on success.
    public boolean save(CentroCusto entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        // getProxId uses a separate connection before the insert transaction starts. A null result
        // means its query failed and its dialog was already shown, so save returns true without
        // inserting.
        Long proxId = getProxId();
        if (proxId == null) {
            return true;
        }

        try ( Connection conn = Database.get()) {
            // Autocommit is turned off so the insert is either committed below or rolled back in
            // the catch. In both paths autocommit is set back to true before the connection
            // closes.
            conn.setAutoCommit(false);
            try ( PreparedStatement pst = conn.prepareStatement("INSERT INTO centroCusto (idEmpresa, id, descricao, usuario, dtCadastro, dtAtualizacao)"
                    + "VALUES (?,?,?,?,now(),now())")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, proxId);
                pst.setString(3, entity.getDescricao());
                pst.setLong(4, usuarioAtual.getId());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao cadastrar centro custo", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // Autocommit was switched off above, so this commits the insert and restores the
            // default mode.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar centro custo", ex).get();
            return true;
        }
        return false;
    }

    // Returns true when an error occurred, false on success.
    public boolean update(CentroCusto entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        try ( Connection conn = Database.get()) {
            // Same transaction handling as save. A row only matches when both id and company
            // agree, so an entity from another company updates nothing, and that still counts as
            // success.
            conn.setAutoCommit(false);
            try ( PreparedStatement pst = conn.prepareStatement("UPDATE centroCusto SET descricao=?, usuario=?, dtAtualizacao=now() WHERE id=? AND idEmpresa = ?")) {
                pst.setString(1, entity.getDescricao());
                pst.setLong(2, usuarioAtual.getId());
                pst.setLong(3, entity.getId());
                pst.setLong(4, empresaAtual.getId());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar centro custo", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar centro custo", ex).get();
            return true;
        }
        return false;

    }

    public List<CentroCusto> getAll() {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<CentroCusto> categorias = new ArrayList<>();
        try ( Connection conn = Database.get()) {
            // The LEFT JOIN keeps cost centers with no matching user. For those, getLong("u.id")
            // yields 0 for SQL NULL and the name stays null.
            try ( PreparedStatement pst = conn.prepareStatement("SELECT cc.*, u.id, u.nome FROM centroCusto cc "
                    + "LEFT JOIN usuarios u ON cc.idEmpresa = u.idEmpresa AND cc.usuario = u.id "
                    + "WHERE cc.idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try ( ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        CentroCusto c = new CentroCusto();
                        // The table prefix tells cc.id apart from the joined u.id, since both
                        // columns are named id.
                        c.setId(rs.getLong("cc.id"));
                        c.setDescricao(rs.getString("cc.descricao"));
                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("u.id"));
                        usuario.setNome(rs.getString("u.nome"));
                        c.setUsuario(usuario);
                        categorias.add(c);
                    }
                }
            }

        } catch (Exception ex) {
            // After a failure, the list still holds any rows read before it.
            DialogException.open("Problemas ao obter os centro de custos", ex).get();
        }
        return categorias;
    }

    public void deleteById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try ( Connection conn = Database.get()) {
            // The company filter leaves a cost center with the same id under another company
            // untouched.
            try ( PreparedStatement pst = conn.prepareStatement("DELETE FROM centroCusto WHERE idEmpresa = ? AND id = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                pst.executeUpdate();
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir centro de custo", ex).get();
        }
    }

    public void delete(CentroCusto entity) {
        deleteById(entity.getId());
    }
    
    public Long getProxId() {
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        try (Connection conn = Database.get()) {
            // Ids are numbered per company. With ids 1, 2, 5 the result is 6. With no rows, MAX is
            // NULL, COALESCE turns it into 0, and the result is 1.
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM centroCusto WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getLong("ID");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de centro de custo", ex).get();
            // null tells save that no id could be computed.
            proxId = null;
        }
        return proxId;
    }

}
