/*
 * Reads and writes category rows of the current company through JDBC, and every query is scoped by
 * the company id taken from FrmPrincipal. Inserts and updates also record the current user id.
 * Each method opens its own connection from Database.get() and closes it with try-with-resources,
 * so calls share no state. Failures are caught inside each method and passed to DialogException
 * rather than thrown, so callers see only a default result: null, an empty or partial list, the id
 * 1, or true from save and update.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Categoria;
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

public class CategoriaController {

    private static final Logger log = LoggerFactory.getLogger(CategoriaController.class);

    public CategoriaController() {
    }

    /**
     * Returns the first row whose name matches the argument through LIKE within the current
     * company, or null when nothing matches or the query fails; % and _ in the argument act as
     * wildcards, and with several matches the row returned depends on the order the database
     * yields.
     */
    public Categoria findByNome(final String categoria) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (var conn = Database.get();
             var pst = conn.prepareStatement("SELECT * FROM categorias WHERE idEmpresa = ? and nome like ?");
        ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setString(2, categoria);
            try (var rs = pst.executeQuery()) {
                if (rs.next()) {
                    var item = new Categoria();
                    item.setId(rs.getLong("id"));
                    item.setIdEmpresa(rs.getLong("idEmpresa"));
                    item.setNome((rs.getString("nome")));
                    return item;
                }
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao obter categoria", ex).get();
        }
        return null;
    }

    /**
     * Inserts a new row under the next per-company id and returns false on success, true when any
     * step failed; the id held by entity is not used.
     */
    public boolean save(final Categoria entity) {
        final var empresaAtual = FrmPrincipal.getEmpresaAtual();
        final var usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (final var conn = Database.get()) {
            // Manual commit keeps the id lookup and the insert in one transaction, so the FOR
            // UPDATE lock lasts until the commit or rollback below.
            conn.setAutoCommit(false);

            try (final var pst = conn.prepareStatement(
                    "INSERT INTO categorias (idEmpresa, id, nome, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,now(),now())")) {
                // The ID is read on this connection, inside this insert's transaction, with the
                // company's rows locked until the commit or rollback.
                final long proxId;
                try (final var pstId = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM categorias WHERE idEmpresa = ? FOR UPDATE")) {
                    pstId.setLong(1, empresaAtual.getId());
                    try (final var rsId = pstId.executeQuery()) {
                        // The aggregate yields one row even for a company with no categories,
                        // where COALESCE turns the null maximum into 0 and the result into 1; a
                        // company whose highest id is 7 gets 8.
                        proxId = rsId.next() ? rsId.getLong("ID") : 1L;
                    }
                }
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, proxId);
                pst.setString(3, entity.getNome());
                pst.setLong(4, usuarioAtual.getId());
                pst.execute();
            } catch (final Exception ex) {
                DialogException.open("Problemas ao cadastrar categoria", ex).get();
                // Rollback discards the work of this transaction and releases its lock; autocommit
                // is restored before the connection is closed.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // Autocommit was turned off above, so this commits the insert unless something on this
            // connection turned it back on.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao cadastrar categoria", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Renames the row matching both entity's id and the current company, returning false on
     * success and true on failure; an id of another company matches no row and still returns
     * false.
     */
    public boolean update(final Categoria entity) {
        final var empresaAtual = FrmPrincipal.getEmpresaAtual();
        final var usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (final var conn = Database.get()) {
            conn.setAutoCommit(false);

            try (final var pst = conn.prepareStatement(
                    "UPDATE categorias SET nome=?, usuario=?, dtAtualizacao=now() WHERE id=? AND idEmpresa = ?")) {
                pst.setString(1, entity.getNome());
                pst.setLong(2, usuarioAtual.getId());
                pst.setLong(3, entity.getId());
                pst.setLong(4, empresaAtual.getId());
                pst.execute();
            } catch (final Exception ex) {
                DialogException.open("Problemas ao alterar categoria", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao alterar categoria", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Collects every category of the current company in the order the database returns them; on
     * failure the rows read so far are returned.
     */
    public List<Categoria> getAll() {
        final var empresaAtual = FrmPrincipal.getEmpresaAtual();
        final List<Categoria> categorias = new ArrayList<>();

        try (final var conn = Database.get();
             final var pst = conn.prepareStatement("SELECT * FROM categorias WHERE idEmpresa = ?");
        ) {
            pst.setLong(1, empresaAtual.getId());
            try (final var rs = pst.executeQuery()) {
                while (rs.next()) {
                    final var item = new Categoria();
                    item.setId(rs.getLong("id"));
                    item.setIdEmpresa(rs.getLong("idEmpresa"));
                    item.setNome(rs.getString("nome"));
                    categorias.add(item);
                }
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao obter as categorias", ex).get();
        }
        return categorias;
    }

    /**
     * A null id fails when setLong unboxes it, and that exception goes to the same dialog; an id
     * with no matching row deletes nothing and raises no error.
     */
    public void deleteById(final Long id) {
        final var empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (final var conn = Database.get();
             final var pst = conn.prepareStatement("DELETE FROM categorias WHERE idEmpresa = ? AND id = ?");
        ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, id);
            pst.executeUpdate();
        } catch (final Exception ex) {
            DialogException.open("Problemas ao excluir categoria", ex).get();
        }
    }

    /**
     * Only the id of entity is used; the company comes from the current session.
     */
    public void delete(final Categoria entity) {
        deleteById(entity.getId());
    }

    /**
     * Computes the same next id as save, but outside a transaction and without a lock; save does
     * not read this value. Returns 1 when the query fails.
     */
    public Long getProxId() {
        Long proxId = 1L;
        final var empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (final var conn = Database.get();
             final var pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM categorias WHERE idEmpresa = ?");
        ) {
            pst.setLong(1, empresaAtual.getId());
            try (final var rs = pst.executeQuery()) {
                while (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (final Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de categoria", ex).get();
        }
        return proxId;
    }
}
