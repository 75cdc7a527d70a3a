/*
 * Reads and writes rows of the cidades table over JDBC, mapping the columns id, nome, cep, codIbge
 * and uf onto Cidade objects. Each method opens its own connection from Database and closes it
 * with try-with-resources, so calls share no state and need no order. SQL errors are caught and
 * handed to DialogException. save and update stamp the row with the id of the user from
 * FrmPrincipal and run their statement inside a manual transaction.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CidadeController {
	private static final Logger log = LoggerFactory.getLogger(CidadeController.class);
	
	/**
	 * Returns the matching row, or null when there is none or the query fails; id must be non-null
	 * because setLong unboxes it.
	 */
	public Cidade findById(Long id) {
		Cidade cidade = null;		
		try (Connection conn = Database.get();
			PreparedStatement pst = conn.prepareStatement("select * from cidades where id = ?");) {
			pst.setLong(1, id);
			try (ResultSet rs = pst.executeQuery();) {
				if (rs != null && rs.next()) {
					cidade = new Cidade();
					cidade.setId(rs.getLong("id"));
					cidade.setNome(rs.getString("nome"));
					cidade.setCep(rs.getString("cep"));
					cidade.setCodIbge(rs.getString("codIbge"));
					cidade.setUf(rs.getString("uf"));
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter cidade", ex).get();
		}
		return cidade;
	}
	
	public Optional<Cidade> find(String nomeOuIbge){
		return find(nomeOuIbge,null);
	}
	
	/**
	 * With a blank uf (null, empty or whitespace), matches names containing the text anywhere or a
	 * codIbge equal to it; with a uf, matches names starting with the text within that state. For
	 * example, find("Campinas", "SP") binds "Campinas%" and "SP", while find("12345") binds
	 * "%12345%" and "12345".
	 */
	public Optional<Cidade> find(String nomeOuIbge, String uf){
		Cidade cidade = null;
		
		boolean semUf = StringUtils.isBlank(uf);
		StringBuilder query = new StringBuilder();
		if (semUf) {
		query.append("SELECT * FROM cidades WHERE nome LIKE ? OR codIbge = ? ");
		}else {
			query.append("SELECT * FROM cidades WHERE nome LIKE ? AND uf = ? ");
		}
		try (
				Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(query.toString());
			) {
				if (semUf) {
					pst.setString(1, "%" + nomeOuIbge + "%");
					pst.setString(2, nomeOuIbge);
				} else {
					pst.setString(1, nomeOuIbge + "%");
					pst.setString(2, uf);
				}
				try(ResultSet rs = pst.executeQuery();){
					// Only the first row is used; with no ORDER BY, which one comes first when
					// several match is up to the database.
					if (rs != null && rs.next()) {
						cidade = new Cidade();
						cidade.setId(rs.getLong("id"));
						cidade.setNome(rs.getString("nome"));
						cidade.setCep(rs.getString("cep"));
						cidade.setCodIbge(rs.getString("codIbge"));
						cidade.setUf(rs.getString("uf"));
					}
				}
				
			} catch (SQLException ex) {
				DialogException.open("Problemas ao obter cidade", ex).get();
			}
		return Optional.ofNullable(cidade);
	}

	/**
	 * Inserts a row whose timestamps come from the database's now(), returning false once the
	 * insert is committed and true when any step fails.
	 */
	public boolean save(Cidade entity) {
		final Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (Connection conn = Database.get()){			
			// Auto-commit is turned off so a failed insert can be rolled back before the method
			// returns.
			conn.setAutoCommit(false);
			
			try (PreparedStatement pst = conn.prepareStatement("INSERT INTO cidades (nome, cep, codIbge, uf, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,now(),now())");
				) {
				pst.setString(1, entity.getNome());
				pst.setString(2, entity.getCep());
				pst.setString(3, entity.getCodIbge());
				pst.setString(4, entity.getUf());
				pst.setLong(5, usuarioAtual.getId());
				pst.execute();
			} catch (Exception erro) {
				// Any exception from binding or executing, including one raised while reading the
				// current user's id, leads to a rollback, restored auto-commit and a true result.
				DialogException.open("Problemas ao salvar cidade",erro).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			} 			
			
			// Auto-commit is still off here, so the insert is committed and the connection is put
			// back into auto-commit mode.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
			
			return false;
		} catch (Exception e) {
			// Reached when opening the connection, changing auto-commit, rollback or commit
			// throws; the method then falls through to return true.
			DialogException.open("Problemas ao cadastrar cidade", e).get();
		}
		return true;
	}


	/**
	 * Overwrites every column of the row with entity's id and refreshes dtAtualizacao but not
	 * dtCadastro, using the same transaction steps and results as save.
	 */
	public boolean update(Cidade entity) {

		final Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (Connection conn = Database.get();){
			conn.setAutoCommit(false);
			
			System.out.println(":UPDATE:");
			System.out.println(entity);
			
			try (PreparedStatement pst = conn.prepareStatement("UPDATE cidades SET nome=?, cep=?, codIbge=?, uf=?, usuario=?, dtAtualizacao=now() where id=?");
				) {
				pst.setString(1, entity.getNome());
				pst.setString(2, entity.getCep());
				pst.setString(3, entity.getCodIbge());
				pst.setString(4, entity.getUf());
				pst.setLong(5, usuarioAtual.getId());
				// A null id fails here on unboxing, which the catch below turns into a rollback
				// and a true result.
				pst.setLong(6, entity.getId());
				pst.execute();
			} catch (Exception erro) {
				DialogException.open("Problemas ao atualizar cidade",erro).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			} 			
			
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
			
			return false;
		} catch (Exception e) {
			DialogException.open("Problemas ao alterar cidade", e).get();
		}
		return true;
	}

	public List<Cidade> getAll() {
		return getAll(new StringBuilder());
	}

	/**
	 * The builder's text follows the base select after a newline, so it must be a complete SQL
	 * clause; an empty builder returns every row, and on an SQL error the rows mapped so far are
	 * still returned.
	 */
	public List<Cidade> getAll(StringBuilder where){			
		List<Cidade> cidades = new ArrayList<>();
		try (Connection conn = Database.get();			
			PreparedStatement stm = conn.prepareStatement("select * from cidades\n" + where.toString());) {
			try (ResultSet rs = stm.executeQuery();) {
				while (rs != null && rs.next()) {
					Cidade cidade = new Cidade();
					cidade.setId(rs.getLong("id"));
					cidade.setNome(rs.getString("nome"));									
					cidade.setCep(rs.getString("cep"));
					cidade.setCodIbge(rs.getString("codIbge"));
					cidade.setUf(rs.getString("uf"));
					cidades.add(cidade);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter cidades", ex).get();
		}
		return cidades;
	}

	/**
	 * Runs in auto-commit mode; an id with no row deletes nothing and is not reported.
	 */
	public void deleteById(Long id) {
		try (Connection conn = Database.get();
			PreparedStatement pst = conn.prepareStatement("DELETE FROM cidades WHERE id = ?");) {
			pst.setLong(1, id);
			pst.executeUpdate();
		} catch (SQLException ex) {
			DialogException.open("Problemas ao excluir cidade", ex).get();
		}
	}

	public void delete(Cidade entity) {
		// entity and its id must be non-null, since both are dereferenced before any query runs.
		deleteById(entity.getId());
	}

}
