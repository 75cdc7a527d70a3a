/*
 * Reads and writes users and their per-screen permissions in the `usuarios` and `permissoes`
 * tables, scoped to a company. Each method opens its own connection from `Database.get()`, and
 * most take the current company and logged-in user from `FrmPrincipal`. Writes turn off
 * autocommit, roll back and restore autocommit on the first failed step, and commit only after
 * every step succeeds. The boolean write methods return true when an error was reported through
 * `DialogException` and false on success. Read methods report SQL errors the same way and return
 * whatever they had built so far.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsuarioController {
	
	/**
	 * Logger named by a fixed string rather than by the class; nothing in the methods below logs
	 * through it.
	 */
	private static final Logger log = LoggerFactory.getLogger("UsuarioController");
	 
	/**
	 * Returns a new `Usuario` rather than null when no row matches, so a missing id yields an
	 * object whose fields stay unset and whose permission list is empty.
	 */
	public Usuario findById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		 
		 Usuario usuario = new Usuario();
	 		
	 	try (Connection conn = Database.get()){
	 		// Filtering by the current company as well as by id keeps a user of another company
	 		// with the same id out of the result, since ids are only unique per company.
	 		try (PreparedStatement pst = conn.prepareStatement("SELECT * FROM usuarios WHERE idEmpresa = ? AND id = ?")) {
	 			
	 			pst.setLong(1, empresaAtual.getId());
	 			pst.setLong(2, id);
	 			
		 		try( ResultSet rs = pst.executeQuery() ) {
		 			// Only the first row is read; the company and id pair is expected to match at
		 			// most one user.
		 			if(rs != null && rs.next() ) {
		 					 				
		 				usuario.setId(rs.getLong("id"));
		 				usuario.setNome(rs.getString("nome"));
		 				usuario.setSenha(rs.getString("senha"));
		 				usuario.setLogin(rs.getString("login"));
		 				usuario.setAdministrador(rs.getBoolean("administrador"));
		 				usuario.setGerente(rs.getBoolean("gerente"));
		 				usuario.setSenhaLiberacaoAcesso(rs.getString("senhaLiberacaoAcesso"));
		 				usuario.setImpressora(rs.getString("impressora"));
		 				usuario.setDescontoPerMax(rs.getBigDecimal("descontoPerMax"));
		 			}
		 		}
	 		
	 		
	 		}
		 	
	 		//carregar permissões
	 		List<Permissao> permissoes = new ArrayList<Permissao>();
	 		
	 		// Permissions are queried even when no user row was found, on the same connection,
	 		// after the first statement has been closed.
	 		try(PreparedStatement pst2 = conn.prepareStatement("select * from permissoes where idEmpresa = ? and idUsuario = ?")){
	 			pst2.setLong(1, empresaAtual.getId());
	 			pst2.setLong(2, id);
	 			
	 			try(ResultSet rs2 = pst2.executeQuery()){
	 				while (rs2 != null && rs2.next()) {
	 					Permissao permissao = new Permissao();
	 					permissao.setEmpresa(rs2.getLong("idEmpresa"));
	 					permissao.setUsuario(rs2.getLong("idUsuario"));
	 					permissao.setTela(rs2.getString("tela"));
	 					permissao.setAcesso(rs2.getBoolean("acesso"));
	 					permissao.setIncluir(rs2.getBoolean("incluir"));
	 					permissao.setAlterar(rs2.getBoolean("alterar"));
	 					permissao.setExcluir(rs2.getBoolean("excluir"));
	 					
	 					permissoes.add(permissao);
	 				}
	 			}
	 		}
	 		
	 		usuario.setPermissoes(permissoes);
	 		
	 	} catch (SQLException ex) {
	 		// On an SQL error the partly filled user is still returned after the dialog.
	 		DialogException.open("Problemas ao obter usuario", ex).get();
	 	}
	 	
	 	return usuario;
	}

	/**
	 * Inserts a new user under a freshly computed id and gives it a copy of the logged-in user's
	 * permissions, all in one transaction. Any id on `entity` is ignored, and the generated id is
	 * not written back to it. Returns true on failure and false on success.
	 */
	public boolean save(Usuario entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		Long idUsuario;
		
	 	try (Connection conn = Database.get()) {
	 		// From here until the commit, the id lookup, user insert and permission inserts either
	 		// all persist or none do.
	 		conn.setAutoCommit(false);
	 		
	 		// The next id is the company's highest id plus one, with COALESCE covering the empty
	 		// case. For example, ids 1, 2 and 5 give 6, and a company with no users gives 0 + 1 =
	 		// 1.
	 		try(PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM usuarios WHERE idEmpresa = ? FOR UPDATE")){
	 			pst.setLong(1, empresaAtual.getId());
	 			try (ResultSet rs = pst.executeQuery()) {
	 				// An aggregate query always returns exactly one row, so `next()` is called
	 				// once without checking its result.
	 				rs.next();
	 				idUsuario = rs.getLong("ID");
	 			}
	 		}catch (Exception e0) {
				DialogException.open("Problemas ao obter próximo ID de usuário", e0).get();
				conn.rollback();
				conn.setAutoCommit(true);
				// Each step's handler rolls back and restores autocommit before returning, so the
				// connection is not left in manual-commit mode when try-with-resources closes it.
				return true;
			}
	 		
	 		// Both timestamps come from the database's `now()`, so the client clock plays no part.
	 		try(PreparedStatement pst = conn.prepareStatement("INSERT INTO usuarios (idEmpresa, id, nome, login, senha, impressora, dtCadastro, dtAtualizacao, administrador, inativo, descontoPerMax, gerente, senhaLiberacaoAcesso) values(?,?,?,?,?,?,now(),now(),?,?,?,?,?)")){
	 			pst.setLong(1, empresaAtual.getId());
	 			pst.setLong(2, idUsuario);
	 			pst.setString(3, entity.getNome());
	 			pst.setString(4, entity.getLogin());
	 			pst.setString(5, entity.getSenha());
	 			pst.setString(6, entity.getImpressora());
	 			pst.setBoolean(7, entity.isAdministrador());
	 			pst.setBoolean(8, entity.isInativo());
	 			pst.setBigDecimal(9, entity.getDescontoPerMax());
	 			pst.setBoolean(10, entity.isGerente());
	 			pst.setString(11, entity.getSenhaLiberacaoAcesso());
	 			
	 			pst.execute();
	 		}catch (Exception e1) {
				DialogException.open("Problemas ao cadastrar usuario", e1).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
	 		
	 		
	 		//copia as permissões do usuário atual
	 		for(Permissao p : usuarioAtual.getPermissoes()) {
	 			try(PreparedStatement pst = conn.prepareStatement("INSERT INTO permissoes (idEmpresa, idUsuario, tela, acesso, incluir, alterar, excluir) VALUES (?,?,?,?,?,?,?);")){
	 				pst.setLong(1, empresaAtual.getId());
		 			pst.setLong(2, idUsuario);
		 			pst.setString(3, p.getTela());
		 			pst.setBoolean(4, p.isAcesso());
		 			pst.setBoolean(5, p.isIncluir());
		 			pst.setBoolean(6, p.isAlterar());
		 			pst.setBoolean(7, p.isExcluir());
		 			
		 			pst.execute();
	 			}catch (Exception e2) {
					DialogException.open("Problemas ao cadastrar permissões", e2).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
	 			
	 		}

	 		// Autocommit was turned off at the start and only the failure paths turn it back on,
	 		// so on this path the check passes and the work is committed.
	 		if(!conn.getAutoCommit()) {
	 			conn.commit();
	 			conn.setAutoCommit(true);
	 		}

	 			
	 	} catch (SQLException ex) {
	 		DialogException.open("Problemas ao cadastrar usuario", ex).get();
	 		// Reached when opening the connection, switching autocommit, rolling back or
	 		// committing throws.
	 		return true;
	 	}
		return false;
	}

	/**
	 * Overwrites every editable column of the user identified by the current company and
	 * `entity`'s id, and refreshes `dtAtualizacao`. Permissions are left untouched. Returns true
	 * on failure and false on success.
	 */
	public boolean update(Usuario entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
	 	try (Connection conn = Database.get()) {
	 		conn.setAutoCommit(false);
	 		try (PreparedStatement pst = conn.prepareStatement("UPDATE "
	 				+ "usuarios SET nome=?, login=?, senha=?, impressora=?, dtAtualizacao=now(), administrador=?, "
	 				+ "inativo=?, descontoPerMax=?, gerente=?, senhaLiberacaoAcesso=? "
	 				+ "where idEmpresa=? AND id=?")){
	 			
	 			pst.setString(1, entity.getNome());
	 			pst.setString(2, entity.getLogin());
	 			pst.setString(3, entity.getSenha());
	 			pst.setString(4, entity.getImpressora());
	 			pst.setBoolean(5, entity.isAdministrador());
	 			pst.setBoolean(6, entity.isInativo());
	 			pst.setBigDecimal(7, entity.getDescontoPerMax());
	 			pst.setBoolean(8, entity.isGerente());
	 			pst.setString(9, entity.getSenhaLiberacaoAcesso());
	 			pst.setLong(10, empresaAtual.getId());
	 			pst.setLong(11, entity.getId());
	 			
	 			pst.execute();
	 			
	 			// Comparing `longValue()` avoids `==` on two `Long` objects, which compares
	 			// references. If the edited user is the logged-in one, the session object is
	 			// replaced so the new values apply at once.
	 			if(entity.getId().longValue() == usuarioAtual.getId().longValue()) {
	 				FrmPrincipal.setUsuarioAtual(entity);
	 			}
	 			
	 		}catch (Exception e) {
				DialogException.open("Problemas ao atualizar usuario", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
	 		
	 		
	 		if(!conn.getAutoCommit()) {
	 			conn.commit();
	 			conn.setAutoCommit(true);
	 		}
	 		
	 	}catch (Exception e) {
			DialogException.open("Problemas ao atualizar usuario", e).get();
			return true;
		}
	 	
		return false;
	}

	/**
	 * An empty builder adds no extra condition, so this returns every active user across all
	 * companies.
	 */
	public List<Usuario> getAll() {
		return this.getAll(new StringBuilder());
	}
	
	/**
	 * Lists active users of all companies together with their company data, and each user's
	 * permissions. The text in `where` is appended after `WHERE u.inativo = false `, so it must
	 * begin with a connector such as `AND ...` or with a clause such as `ORDER BY ...`.
	 */
	public List<Usuario> getAll(StringBuilder where) {
		List<Usuario> usuarios = new ArrayList<>();
		
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("SELECT u.*, e.* FROM usuarios u "
					+ "LEFT JOIN empresas e ON u.idEmpresa = e.id "
					+ "WHERE u.inativo = false "
					+ where.toString())){
				
				try(ResultSet rs = pst.executeQuery()){
					// Columns are read by table-qualified labels because `usuarios` and `empresas`
					// share names such as `id` and `nome`.
					while (rs!=null && rs.next()) {
						Empresa empresa = new Empresa();
						
						empresa.setId(rs.getLong("e.id"));
						empresa.setNome(rs.getString("e.nome"));
						empresa.setFantasia(rs.getString("e.fantasia"));
						// `Enum.valueOf` throws on a null or unknown name, so each listed user
						// needs a joined company row whose `tipo` matches a `TipoEmpresaEnum`
						// constant. Otherwise the exception leaves this method uncaught, because
						// only `SQLException` is handled.
						empresa.setTipo(TipoEmpresaEnum.valueOf(rs.getString("e.tipo")));
						empresa.setCpfCnpj(rs.getString("e.cpfCnpj"));
						empresa.setIe(rs.getString("e.ie"));
						empresa.setRgIm(rs.getString("e.rgIm"));
						empresa.setCrt(CrtEnum.from(rs.getString("e.crt")));
						
						Usuario usuario = new Usuario();
						usuario.setEmpresa(empresa);
						
						usuario.setId(rs.getLong("u.id"));
						usuario.setIdEmpresa(rs.getLong("u.idEmpresa"));
						usuario.setNome(rs.getString("u.nome"));
						usuario.setSenha(rs.getString("u.senha"));
						usuario.setLogin(rs.getString("u.login"));
						usuario.setAdministrador(rs.getBoolean("u.administrador"));
						usuario.setInativo(rs.getBoolean("u.inativo"));
						usuario.setImpressora(rs.getString("u.impressora"));
						usuario.setDescontoPerMax(rs.getBigDecimal("u.descontoPerMax"));
						usuario.setGerente(rs.getBoolean("u.gerente"));
						usuario.setSenhaLiberacaoAcesso(rs.getString("u.senhaLiberacaoAcesso"));
						
						//carregar permissões
				 		List<Permissao> permissoes = new ArrayList<Permissao>();
				 		
				 		// Runs one extra query per user while the outer result set is still open
				 		// on the same connection. The user's own company id is used, not the
				 		// session company.
				 		try(PreparedStatement pst2 = conn.prepareStatement("select * from permissoes where idEmpresa = ? and idUsuario = ?")){
				 			pst2.setLong(1, rs.getLong("u.idEmpresa"));
				 			pst2.setLong(2, rs.getLong("u.id"));
				 			
				 			try(ResultSet rs2 = pst2.executeQuery()){
				 				while (rs2 != null && rs2.next()) {
				 					Permissao permissao = new Permissao();
				 					permissao.setEmpresa(rs2.getLong("idEmpresa"));
				 					permissao.setUsuario(rs2.getLong("idUsuario"));
				 					permissao.setTela(rs2.getString("tela"));
				 					permissao.setAcesso(rs2.getBoolean("acesso"));
				 					permissao.setIncluir(rs2.getBoolean("incluir"));
				 					permissao.setAlterar(rs2.getBoolean("alterar"));
				 					permissao.setExcluir(rs2.getBoolean("excluir"));
				 					
				 					permissoes.add(permissao);
				 				}
				 			}
				 		}
				 		
				 		usuario.setPermissoes(permissoes);
						
						usuarios.add(usuario);
					}
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter usuarios", ex).get();
		}
		
		return usuarios;
	}
	
	/**
	 * Lists the active users of the given company, including their creation and update timestamps,
	 * but without loading permissions. Any exception is reported and yields the rows read so far.
	 */
	public List<Usuario> getAll(Long empresa){
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT * FROM usuarios ");
		queryString.append("WHERE idEmpresa = ? and inativo = false ");
		
		List<Usuario> usuarios = new ArrayList<>();
		
	 	try (Connection conn = Database.get()) {
	 		
	 		try (PreparedStatement pst = conn.prepareStatement(queryString.toString())){
	 			// Unboxes `empresa`, so a null argument throws inside the try and is reported like
	 			// a query error.
	 			pst.setLong(1, empresa);
	 			
	 			try(ResultSet rs = pst.executeQuery()){
	 				while(rs.next()) {
	 					Usuario usuario = new Usuario();
	 					usuario.setId(rs.getLong("id"));
	 					usuario.setIdEmpresa(rs.getLong("idEmpresa"));
	 					usuario.setNome(rs.getString("nome"));
	 					usuario.setSenha(rs.getString("senha"));
	 					usuario.setLogin(rs.getString("login"));
	 					usuario.setAdministrador(rs.getBoolean("administrador"));
	 					usuario.setInativo(rs.getBoolean("inativo"));
	 					usuario.setImpressora(rs.getString("impressora"));
	 					usuario.setDescontoPerMax(rs.getBigDecimal("descontoPerMax"));
	 					usuario.setGerente(rs.getBoolean("gerente"));
	 					usuario.setSenhaLiberacaoAcesso(rs.getString("senhaLiberacaoAcesso"));
	 					usuario.setDtCadastro(rs.getObject("dtCadastro", LocalDateTime.class));
	 					usuario.setDtAtualizacao(rs.getObject("dtAtualizacao", LocalDateTime.class));
	 					

	 					usuarios.add(usuario);
	 				}
	 			}
	 		}
	 		
	 	}catch (Exception e) {
	 		DialogException.open("Problemas ao obter os usuarios", e).get();
	 	}
		
		return usuarios;
	}
	
	/**
	 * Administrators get every user of the current company, active or not. Anyone else gets only
	 * their own row. Permissions are not loaded.
	 */
	public List<Usuario> getAll(Usuario usuarioAtual){
		List<Usuario> usuarios = new ArrayList<>();
		
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		StringBuilder query = new StringBuilder();
		query.append("select * from usuarios where idEmpresa = ?");
		if(!usuarioAtual.isAdministrador()) {
			// The id is appended as a number. For example, id 7 turns the query into `... where
			// idEmpresa = ? and id = 7`, leaving a single placeholder for the company.
			query.append(" and id = ").append(usuarioAtual.getId());
		}
		
		
	 	try (Connection conn = Database.get()) {
	 		try (PreparedStatement pst = conn.prepareStatement(query.toString())){
	 			pst.setLong(1, empresaAtual.getId());
	 			
	 			try(ResultSet rs = pst.executeQuery()){
	 				while (rs!=null && rs.next()) {
	 					Usuario usuario = new Usuario();
	 					usuario.setId(rs.getLong("id"));
	 					usuario.setIdEmpresa(rs.getLong("idEmpresa"));
	 					usuario.setNome(rs.getString("nome"));
	 					usuario.setSenha(rs.getString("senha"));
	 					usuario.setLogin(rs.getString("login"));
	 					usuario.setAdministrador(rs.getBoolean("administrador"));
	 					usuario.setInativo(rs.getBoolean("inativo"));
	 					usuario.setImpressora(rs.getString("impressora"));
	 					usuario.setDescontoPerMax(rs.getBigDecimal("descontoPerMax"));
	 					usuario.setGerente(rs.getBoolean("gerente"));
	 					usuario.setSenhaLiberacaoAcesso(rs.getString("senhaLiberacaoAcesso"));
	 					usuario.setDtCadastro(rs.getObject("dtCadastro", LocalDateTime.class));
	 					usuario.setDtAtualizacao(rs.getObject("dtAtualizacao", LocalDateTime.class));
	 					
	 					usuarios.add(usuario);
	 				}
	 			}
	 		}
	 		
	 	} catch (SQLException ex) {
	 		DialogException.open("Problemas ao obter usuarios", ex).get();
	 	}
	 	
	 	return usuarios;
	}

	/**
	 * Removes a user and their permissions within the current company in one transaction. Returns
	 * true on failure and false on success.
	 */
	public boolean deleteById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
	 	try (Connection conn = Database.get()) {
	 		conn.setAutoCommit(false);
	 		
	 		//remover permissões
	 		try(PreparedStatement pst = conn.prepareStatement("DELETE FROM permissoes WHERE idEmpresa = ? and idUsuario = ?")){
	 			
	 			pst.setLong(1, empresaAtual.getId());
		 		pst.setLong(2, id);
		 		
		 		pst.execute();
	 		}catch (Exception e) {
				DialogException.open("Problemas ao remove permissões de usuario", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
	 		
	 		try(PreparedStatement pst = conn.prepareStatement("DELETE FROM usuarios WHERE idEmpresa = ? and id = ?")){
	 			
	 			pst.setLong(1, empresaAtual.getId());
		 		pst.setLong(2, id);
		 		
		 		// Deleting an id that does not exist affects no rows and still counts as success.
		 		pst.execute();
		 		
	 		}catch (Exception e2) {
				DialogException.open("Problemas ao remove usuario", e2).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
	 		
	 		
	 		if(!conn.getAutoCommit()) {
	 			conn.commit();
	 			conn.setAutoCommit(true);
	 		}
	 		
	 	}catch (Exception e) {
	 		DialogException.open("Problemas ao excluir usuario", e).get();
	 		return true;
	 	}
	 	
		return false;
		
	}

	/**
	 * Delegates to `deleteById` and discards its failure flag.
	 */
	public void delete(Usuario entity) {
		deleteById(entity.getId());
	}

	/**
	 * Computes the same max-plus-one value as `save`, but outside any transaction. It is only a
	 * preview: `save` recomputes the id when inserting, so the two can differ if another user is
	 * added in between. Returns 1 when the query fails before producing a value.
	 */
	public Long getProxId() {
		Long proxId = 1L;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
			
		
		try(Connection conn = Database.get()) {
			
			try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM usuarios WHERE idEmpresa = ?")){
				pst.setLong(1, empresaAtual.getId());
				
				try (ResultSet rs = pst.executeQuery()) {
					// The aggregate yields a single row, so the loop body runs once.
					while (rs.next()) {
						proxId = rs.getLong("ID");
					}
				}
			}
			
		}catch (Exception ex) {
			DialogException.open("Problemas ao obter próximo ID de usuário", ex).get();
		}
		
		return proxId;
	}

	/**
	 * Replaces the user's permission list with the rows stored for the given company. This company
	 * may differ from the session one. On failure the list set holds whatever rows were read
	 * before the error, possibly none.
	 */
	public void carregarPermissoes(Usuario usuario, Long empresaId) {
		List<Permissao> permissoes = new ArrayList<Permissao>();
 		
		try(Connection conn = Database.get()) {
			
			try(PreparedStatement pst2 = conn.prepareStatement("select * from permissoes where idEmpresa = ? and idUsuario = ?")){
	 			pst2.setLong(1, empresaId);
	 			pst2.setLong(2, usuario.getId());
	 			
	 			try(ResultSet rs2 = pst2.executeQuery()){
	 				while (rs2 != null && rs2.next()) {
	 					Permissao permissao = new Permissao();
	 					permissao.setEmpresa(rs2.getLong("idEmpresa"));
	 					permissao.setUsuario(rs2.getLong("idUsuario"));
	 					permissao.setTela(rs2.getString("tela"));
	 					permissao.setAcesso(rs2.getBoolean("acesso"));
	 					permissao.setIncluir(rs2.getBoolean("incluir"));
	 					permissao.setAlterar(rs2.getBoolean("alterar"));
	 					permissao.setExcluir(rs2.getBoolean("excluir"));
	 					
	 					permissoes.add(permissao);
	 				}
	 			}
	 		}
		}catch (Exception ex) {
			DialogException.open("Problemas ao permissões de usuário", ex).get();
		}
		
		usuario.setPermissoes(permissoes);
	}
	
	/**
	 * Copies the logged-in user's permissions to `entity`, which must already have an id. Existing
	 * permissions of `entity` are not removed first. Returns true on failure and false on success.
	 */
	public boolean criarPermissoes(Usuario entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
	 	try (Connection conn = Database.get()) {
	 		conn.setAutoCommit(false);
	 		
	 		//copia as permissões do usuário atual
	 		for(Permissao p : usuarioAtual.getPermissoes()) {
	 			// Each failed insert rolls back every permission inserted so far in this call.
	 			try(PreparedStatement pst = conn.prepareStatement("INSERT INTO permissoes (idEmpresa, idUsuario, tela, acesso, incluir, alterar, excluir) VALUES (?,?,?,?,?,?,?);")){
	 				pst.setLong(1, empresaAtual.getId());
		 			pst.setLong(2, entity.getId());
		 			pst.setString(3, p.getTela());
		 			pst.setBoolean(4, p.isAcesso());
		 			pst.setBoolean(5, p.isIncluir());
		 			pst.setBoolean(6, p.isAlterar());
		 			pst.setBoolean(7, p.isExcluir());
	 			
	 				pst.execute();
	 			}catch (Exception e2) {
					DialogException.open("Problemas ao cadastrar permissões", e2).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
	 			
	 		}

	 		if(!conn.getAutoCommit()) {
	 			conn.commit();
	 			conn.setAutoCommit(true);
	 		}

	 			
	 	} catch (SQLException ex) {
	 		// Reports connection-level and commit failures under the same message used for user
	 		// creation.
	 		DialogException.open("Problemas ao cadastrar usuario", ex).get();
	 		return true;
	 	}
		return false;
	}
}
