/*
 * Stores and reads units of measure in the unidadeMedida table, opening one connection from
 * Database.get() per call and closing it through try-with-resources. Writes stamp each row with
 * the id of the user from FrmPrincipal.getUsuarioAtual(), and reads join the registering user
 * restricted to FrmPrincipal.getEmpresaAtual(), so both must be set before those calls. SQL errors
 * are caught and shown through DialogException rather than thrown to the caller.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnMedController {

	private static final Logger log = LoggerFactory.getLogger(UnMedController.class);
	
	 public UnidadeMedida findById(Long id) {
	        throw new UnsupportedOperationException("Not supported yet.");
	    }
	 
	    /**
	     * Consulta se já existe unidade de medida pela sigla
	     *
	     * @param unMed
	     * @return TRUE se houver unidade de medida com esta sigla
	     */
	    public boolean isExiste(String unMed) {
	        // Starts false, so an SQL error or an empty result both report that no unit has this
	        // sigla.
	        boolean existe = false;

	        try (Connection conn = Database.get()) {
	            String sql = "SELECT COUNT(*) AS TOTAL FROM unidadeMedida WHERE unMed = ?";
	            try (PreparedStatement pst = conn.prepareStatement(sql)) {
	                pst.setString(1, unMed);

	                try (ResultSet rs = pst.executeQuery()) {
	                    if (rs.next()) {
	                        // COUNT(*) yields exactly one row; any count above zero, duplicates
	                        // included, means the sigla is taken.
	                        existe = rs.getInt("TOTAL") != 0;
	                    }
	                }
	            }
	        } catch (SQLException ex) {
	            DialogException.open("Problemas ao cadastrar unidade de medida", ex).get();
	        }
	        return existe;
	    }

	    /**
	     * The result is false once the insert has been committed and true when an error dialog was
	     * shown.
	     */
	    public boolean save(UnidadeMedida entity) {
	        // The current user must be non-null, since its id fills the usuario column.
	        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
	        try (Connection conn = Database.get()) {
	            // Autocommit is switched off so the insert only becomes permanent at the explicit
	            // commit below, and can be rolled back in the catch.
	            conn.setAutoCommit(false);

	            try {
	                //gravar unidade de medida
	                try (PreparedStatement pst = conn.prepareStatement("INSERT INTO unidadeMedida (nome, unMed, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,now(),now())")) {
	                    pst.setString(1, entity.getNome());
	                    pst.setString(2, entity.getUnMed());
	                    pst.setLong(3, usuarioAtual.getId());
	                    pst.execute();
	                }
	            } catch (Exception ex) {
	                DialogException.open("Problemas ao cadastrar UN", ex).get();
	                // Rollback, then restore autocommit before the connection is closed by the
	                // outer try.
	                conn.rollback();
	                conn.setAutoCommit(true);
	                return true;
	            }

	            // Always true at this point because autocommit was switched off above; commit,
	            // then restore the default mode.
	            if (!conn.getAutoCommit()) {
	                conn.commit();
	                conn.setAutoCommit(true);
	            }
	        } catch (Exception ex) {
	            DialogException.open("Problemas ao cadastrar UN", ex).get();
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Unlike save, no transaction mode is set here, so each insert runs under whatever mode
	     * the connection arrives with.
	     */
	    public void saveAll(List<UnidadeMedida> listEntities) {
	        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

	        // Entries sharing a sigla are reduced before any query, so two entries with unMed "KG"
	        // lead to at most one insert.
	        listEntities = ErpUtil.distinctList(listEntities, UnidadeMedida::getUnMed); //remover repetidos
	        try (Connection conn = Database.get()) {
	            for (UnidadeMedida entity : listEntities) {

	                boolean isExiste = false;

	                String sql = "SELECT COUNT(*) AS TOTAL FROM unidadeMedida WHERE unMed = ?";
	                try (PreparedStatement pst = conn.prepareStatement(sql)) {
	                    // The lookup uses the sigla in upper case, so "kg" is searched as "KG"; a
	                    // null sigla throws NullPointerException, which the SQLException catch
	                    // does not handle.
	                    pst.setString(1, entity.getUnMed().toUpperCase());
	                    try (ResultSet rs = pst.executeQuery()) {
	                        if (rs.next()) {
	                            isExiste = rs.getInt("TOTAL") != 0;
	                        }
	                    }
	                }

	                // Only siglas not yet in the table are inserted, so running the same list
	                // twice adds nothing the second time.
	                if (!isExiste) {
	                    //gravar unidade de medida
	                    try (PreparedStatement pst = conn.prepareStatement("INSERT INTO unidadeMedida (nome, unMed, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,now(),now())")) {
	                        pst.setString(1, entity.getNome());
	                        pst.setString(2, entity.getUnMed());
	                        pst.setLong(3, usuarioAtual.getId());
	                        pst.execute();
	                    }
	                }
	            }
	        } catch (SQLException ex) {
	            DialogException.open("Problemas ao cadastrar unidade de medida", ex).get();
	        }
	    }

	    /**
	     * Follows the same transaction and result convention as save, matching the row by entity
	     * id.
	     */
	    public boolean update(UnidadeMedida entity) {
	        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
	        try (Connection conn = Database.get()) {
	            conn.setAutoCommit(false);

	            try {
	                //alterar unidade de medida
	                try (PreparedStatement pst = conn.prepareStatement("UPDATE unidadeMedida SET nome=?, unMed = ?, usuario=?, dtAtualizacao=now() WHERE id=?")) {
	                    pst.setString(1, entity.getNome());
	                    pst.setString(2, entity.getUnMed());
	                    pst.setLong(3, usuarioAtual.getId());
	                    pst.setLong(4, entity.getId());
	                    pst.execute();
	                }
	            } catch (Exception ex) {
	                DialogException.open("Problemas ao alterar UN", ex).get();                
	                conn.rollback();
	                conn.setAutoCommit(true);
	                return true;
	            }

	            if (!conn.getAutoCommit()) {
	                conn.commit();
	                conn.setAutoCommit(true);
	            }
	        } catch (Exception ex) {
	            DialogException.open("Problemas ao alterar UN", ex).get();              
	            return true;
	        }
	        return false;
	    }

	    /**
	     * No filter; the order clause uses the um alias defined in the query of getAll(where,
	     * orderBy).
	     */
	    public List<UnidadeMedida> getAll() {
	        return getAll(new StringBuilder(), " ORDER BY um.nome");
	    }

	    /**
	     * Obtem as unidades de medida, com o usuário da empresa atual que as cadastrou
	     *
	     * @param where
	     * @param orderBy
	     * @return lista de unidades de medida
	     */
	    public List<UnidadeMedida> getAll(StringBuilder where, String orderBy) {
	        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
	        List<UnidadeMedida> unidades = new ArrayList<>();

	        try (Connection conn = Database.get()) {
	            // The company condition sits in the ON clause of a LEFT JOIN, so every unit is
	            // returned; when its user belongs to another company the u columns are null and
	            // u.id reads as 0. The where text is appended after WHERE 1=1, so it must hold
	            // conditions starting with AND, and orderBy is appended verbatim.
	            String sql = "SELECT um.*, u.id, u.nome FROM unidadeMedida um LEFT JOIN usuarios u ON u.idEmpresa = ? AND um.usuario = u.id "
	                    + "WHERE 1=1 " + where.toString() + " " + orderBy;
	            try (PreparedStatement pst = conn.prepareStatement(sql)) {
	                pst.setLong(1, empresaAtual.getId());

	                try (ResultSet rs = pst.executeQuery()) {
	                    while (rs != null && rs.next()) {
	                        UnidadeMedida un = new UnidadeMedida();
	                        // The um. and u. labels separate the id and nome columns that both
	                        // tables share.
	                        un.setId(rs.getLong("um.id"));
	                        un.setNome(rs.getString("um.nome"));
	                        un.setUnMed(rs.getString("um.unMed"));

	                        Usuario usuario = new Usuario();
	                        usuario.setId(rs.getLong("u.id"));
	                        usuario.setNome(rs.getString("u.nome"));
	                        un.setUsuario(usuario);

	                        unidades.add(un);
	                    }
	                }
	            }
	        } catch (SQLException ex) {
	            DialogException.open("Problemas ao obter unidades de medida", ex).get();           
	        }
	        return unidades;
	    }

	    /**
	     * A null id throws NullPointerException when unboxed for setLong; an id with no row
	     * deletes nothing and raises no error.
	     */
	    public void deleteById(Long id) {
	        try (Connection conn = Database.get()) {
	            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM unidadeMedida WHERE id = ?")) {
	                pst.setLong(1, id);
	                pst.executeUpdate();
	            }
	        } catch (SQLException ex) {
	            DialogException.open("Problemas ao excluir unidade de medida", ex).get();
	        }
	    }

	    public void delete(UnidadeMedida entity) {
	        // The entity must be non-null; its id is passed on unchanged.
	        deleteById(entity.getId());
	    }

}
