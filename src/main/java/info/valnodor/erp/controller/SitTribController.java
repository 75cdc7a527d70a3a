/*
 * Reads and writes rows of the sittrib table over JDBC, with every query filtered to the company
 * from FrmPrincipal.getEmpresaAtual(). Each method opens its own connection from Database.get()
 * and closes it before returning. SQL failures are shown through DialogException rather than
 * thrown to the caller. save first calls getProxId, which computes the next id as the company's
 * highest id plus one, and then inserts on a second connection. save and update return true on
 * failure and false on success, while the lookups return null or a possibly partial list.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.SitTrib;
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

public class SitTribController {

	private static final Logger log = LoggerFactory.getLogger(SitTribController.class);
	
	/**
	 * Text with no digit at all, or null, gives an empty result. Otherwise its digits alone go
	 * to Long.parseLong, so "12" looks up id 12.
	 */
	public Optional<SitTrib> findById(String buscar) {
		// The digits are joined across any gaps, so "1-2" also yields 12. A digit run too long for
		// a long makes Long.parseLong throw NumberFormatException, which is not caught here.
		if (buscar != null && !StringUtils.isBlank(buscar.replaceAll("\\D", ""))) {
			SitTrib sitTrib = this.findById(Long.parseLong(buscar.replaceAll("\\D", "")));
			return Optional.ofNullable(sitTrib);
		}
		return Optional.empty();
	}
	
	/**
	 * Returns null both when no row matches for the current company and when the query fails after
	 * the dialog is shown. The id must not be null, because setLong unboxes it.
	 */
	public SitTrib findById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		SitTrib sittrib = null;
		try(Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement("select * from sittrib where idEmpresa = ? AND id = ?");) {
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id);
				try (ResultSet rs = pst.executeQuery();) {
					// Only the first matching row is mapped into the result.
					if (rs != null && rs.next()) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("id")); 
						sittrib.setDescricao(rs.getString("descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("aliqMVA"));
						sittrib.setAliqDiferimento(rs.getBigDecimal("aliqDiferimento"));
						sittrib.setAliqST(rs.getBigDecimal("aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("csosn"));
						sittrib.setCst(rs.getString("cst"));
						sittrib.setObservacao(rs.getString("observacao"));
					}
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter situações tributária", ex).get();
		}
		return sittrib;
	}
	
	/**
	 * Takes a new id from getProxId and writes it into the entity before inserting. The entity
	 * therefore keeps that id even when the insert later fails. Returns true if the id could not
	 * be obtained or the insert failed.
	 */
	public boolean save(SitTrib entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        Long proxId = this.getProxId();
        // A null here means getProxId's query failed and has already shown its own dialog, so
        // nothing is inserted.
        if (proxId == null) {
            return true;
        }
        entity.setId(proxId);
		
		try (Connection conn = Database.get()) {
			
			// With autocommit off, the insert becomes visible only after the commit below. A
			// failed execute is rolled back, and autocommit is switched back on before returning.
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement pst = conn.prepareStatement("INSERT INTO sittrib (idEmpresa, id, descricao, aliqICMS, aliqReducao, aliqMVA, aliqST, csosn, cst, observacao, usuario, aliqICMSSN, permiteCredICMSSN, aliqDiferimento, aliq_reducao_st, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())");) {
					pst.setLong(1, empresaAtual.getId()); 
					pst.setLong(2, proxId); 
					pst.setString(3, entity.getDescricao());
					pst.setBigDecimal(4, entity.getAliqICMS());
					pst.setBigDecimal(5, entity.getAliqReducao());
					pst.setBigDecimal(6, entity.getAliqMVA());
					pst.setBigDecimal(7, entity.getAliqST());
					pst.setString(8, entity.getCsosn()); 
					pst.setString(9, entity.getCst()); 
					pst.setString(10, entity.getObservacao()); 
					pst.setLong(11, usuarioAtual.getId());
					pst.setBigDecimal(12, entity.getAliqICMSSN());
					pst.setBoolean(13, entity.isPermiteCredICMSSN());
					pst.setBigDecimal(14, entity.getAliqDiferimento());
					pst.setBigDecimal(15, entity.getAliqReducaoSt());
					pst.execute();
				}
			} catch (Exception ex) {
				DialogException.open("Problemas ao cadastrar situação tributária", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			// On this path autocommit was set to false above, so the commit runs. Autocommit is
			// restored before the connection closes.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
			
		} catch (Exception ex) {
			// This outer handler catches failures outside the insert itself, such as obtaining the
			// connection, switching autocommit, committing, or rolling back inside the inner
			// handler.
			DialogException.open("Problemas ao cadastrar situação tributária", ex).get();
			return true;
		}
		return false;
	}
	
	/**
	 * Overwrites every editable column of the row that matches the current company and the
	 * entity's id. The row count is not checked, so updating an id that does not exist still
	 * returns false, meaning success.
	 */
	public boolean update(SitTrib entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (Connection conn = Database.get()) {
			
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement pst = conn.prepareStatement("UPDATE sittrib SET descricao=?, aliqICMS=?, aliqICMSSN=?, aliqReducao=?, aliqMVA=?, aliqST=?, csosn=?, cst=?, observacao=?, usuario=?, permiteCredICMSSN=?, aliqDiferimento=?, aliq_reducao_st=?, dtAtualizacao=now() WHERE idEmpresa = ? AND id=?");) {
					pst.setString(1, entity.getDescricao()); 
					pst.setBigDecimal(2, entity.getAliqICMS()); 
					pst.setBigDecimal(3, entity.getAliqICMSSN()); 
					pst.setBigDecimal(4, entity.getAliqReducao()); 
					pst.setBigDecimal(5, entity.getAliqMVA()); 
					pst.setBigDecimal(6, entity.getAliqST()); 
					pst.setString(7, entity.getCsosn()); 
					pst.setString(8, entity.getCst()); 
					pst.setString(9, entity.getObservacao()); 
					pst.setLong(10, usuarioAtual.getId());
					pst.setBoolean(11, entity.isPermiteCredICMSSN());
					pst.setBigDecimal(12, entity.getAliqDiferimento());
					pst.setBigDecimal(13, entity.getAliqReducaoSt());
					// The last two parameters fill the WHERE clause, so a row belonging to another
					// company is never touched.
					pst.setLong(14, empresaAtual.getId());
					pst.setLong(15, entity.getId());
					pst.execute();
				}
			} catch (Exception ex) {
				DialogException.open("Problemas ao alterar situação tributária", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
			
		} catch (Exception ex) {
			DialogException.open("Problemas ao alterar situação tributária", ex).get();
			return true;
		}
		return false;
	}
	
	public List<SitTrib> getAll() {
		return this.getAll(new StringBuilder());
	}
	/**
	 * The builder's text is appended as raw SQL right after the company filter. It therefore has
	 * to begin with something like "AND ..." or "ORDER BY ...". An empty builder returns every row
	 * for the company.
	 */
	public List<SitTrib> getAll(StringBuilder where) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<SitTrib> sittribs = new ArrayList<SitTrib>();
		try (Connection conn = Database.get()){
			try(PreparedStatement pst = conn.prepareStatement("select * from sittrib where idEmpresa = ? " + where.toString())){
				pst.setLong(1, empresaAtual.getId());
				try (ResultSet rs = pst.executeQuery()) {
					// If an SQLException occurs partway through, the rows already mapped are still
					// returned after the dialog is shown.
					while(rs!=null && rs.next()) {
						SitTrib sittrib = new SitTrib();
						sittrib.setId(rs.getLong("id")); 
						sittrib.setDescricao(rs.getString("descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("aliqMVA"));
						sittrib.setAliqDiferimento(rs.getBigDecimal("aliqDiferimento"));
						sittrib.setAliqST(rs.getBigDecimal("aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("csosn"));
						sittrib.setCst(rs.getString("cst"));
						sittrib.setObservacao(rs.getString("observacao"));
						sittribs.add(sittrib);
					}
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter situações tributária", ex).get();
		}
		return sittribs;
	}
	/**
	 * Deleting an id with no matching row does nothing and reports nothing. The id must not be
	 * null, because setLong unboxes it.
	 */
	public void deleteById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement("DELETE FROM sittrib WHERE idEmpresa = ? AND id = ?");) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			pst.executeUpdate();
	    } catch (SQLException ex) {
	    	DialogException.open("Problemas ao excluir situação tributária", ex).get();
	    }
	}
	
	/**
	 * Deletes by the entity's id alone; none of its other fields are consulted.
	 */
	public void delete(SitTrib entity) {
		this.deleteById(entity.getId());
	}
	
	/**
	 * The next id is the highest id plus one, so gaps are never reused. For example, existing ids
	 * 1, 2 and 5 give 6.
	 */
	public Long getProxId() {
		// With no rows, COALESCE(NULL, 0) + 1 gives 1. If the query fails, null is returned.
		Long proxId = 1l;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try(Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM sitTrib WHERE idEmpresa = ?")) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				// An aggregate query returns one row, so the initial value of 1 is kept only if no
				// row comes back at all.
				if (rs.next()) proxId = rs.getLong("ID");
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter próximo ID de sitTrib", ex).get();
			proxId = null;
		}
		return proxId;
	}

}
