/*
 * Reads and writes operation-nature records (table natOper) for the company returned by
 * FrmPrincipal.getEmpresaAtual(), which every query here uses as its first filter. Readers join
 * sitTrib through the cstICMS column and map each row into a NatOper whose SitTrib is an Optional,
 * empty when cstICMS is 0. save asks getProxId for the next per-company id before inserting, while
 * update and deleteById address a row by company and id. Except for the first findById, which uses
 * the caller's connection, each method opens its own connection from Database.get() and closes it.
 * SQL failures are passed to DialogException and turned into null, an empty result, or a true
 * return from save and update.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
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

public class NatOperController {

	private static final Logger log = LoggerFactory.getLogger("NatOperController");

	/**
	 * Looks up one record by its textual id on a connection the caller owns and keeps open: only
	 * the statement and result set are closed here, so the lookup can run inside the caller's
	 * transaction. Text that is not a number makes Long.parseLong throw NumberFormatException
	 * before any query, and that exception is not caught here. Returns null when no row matches or
	 * the query fails.
	 */
	public NatOper findById(Connection conn, String idBusca) {
		// The company comes from the main window's global state, not from the caller, so results
		// belong to whichever company is currently selected.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		NatOper natOper = null;
		// Starts at 0 so a blank idBusca still runs the query; it then matches only a stored id of
		// 0.
		Long id = 0L;
		if (StringUtils.isNotBlank(idBusca))
			id = Long.parseLong(idBusca);

		// LEFT JOIN keeps natures that have no matching sitTrib row; the s.* columns then come
		// back NULL.
		try (PreparedStatement pst = conn
				.prepareStatement("SELECT n.*, s.* FROM natOper n " + "LEFT JOIN sitTrib s ON n.cstICMS = s.id "
						+ "WHERE n.idEmpresa = ? AND n.id = ? ");

		) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next()) {
					natOper = new NatOper();
					natOper.setId(rs.getLong("n.id"));
					natOper.setDescricao(rs.getString("n.descricao"));
					natOper.setCfopDentro(rs.getString("n.CFOPDentro"));
					natOper.setCfopFora(rs.getString("n.CFOPFora"));
					// devolucao, retorno and consignado are stored as 'S'/'N' text, unlike the
					// boolean columns below; only an exact uppercase 'S' reads as true.
					natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
					natOper.setRetorno(rs.getString("n.retorno").equals("S"));
					natOper.setConsignado(rs.getString("n.consignado").equals("S"));
					natOper.setIgnoraNaturezaProduto(rs.getBoolean("n.ignoraProduto"));
					natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
					natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
					natOper.setEstorno(rs.getBoolean("n.estorno"));
					natOper.setNaoSomarTotal(rs.getBoolean("n.nao_somar_total"));
					natOper.setCstIPI(rs.getString("n.cstIPI"));
					natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
					natOper.setCstPIS(rs.getString("n.cstPIS"));
					natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
					natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
					natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
					natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
					natOper.setCodEnq(rs.getString("n.codEnq"));
					SitTrib sittrib = null;
					// JDBC getInt returns 0 for SQL NULL, so both 0 and NULL in cstICMS leave the
					// SitTrib absent; save and update write 0 for an absent one, so a record keeps
					// its empty SitTrib across a save and reload.
					if (rs.getInt("n.cstICMS") != 0) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("s.id"));
						sittrib.setDescricao(rs.getString("s.descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("s.csosn"));
						sittrib.setCst(rs.getString("s.cst"));
						sittrib.setObservacao(rs.getString("s.observacao"));
					}

					// Callers test the Optional for presence instead of checking for null.
					natOper.setSitTrib(Optional.ofNullable(sittrib));
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter natureza de operação", ex).get();
		}
		return natOper;
	}
	
	/**
	 * Same lookup as the connection-taking variant, but on its own connection and limited by CFOP
	 * direction: with tipo E only natures whose cfopDentro starts with '1' match; with any other
	 * tipo, null included, only those starting with '5'. Example: id 3 with cfopDentro '5102' is
	 * found for a non-E tipo but yields Optional.empty() for E.
	 */
	public Optional<NatOper> findById(String idBusca, DocUtil.Tipo tipo) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		NatOper natOper = null;
		Long id = 0L;
		if (StringUtils.isNotBlank(idBusca))
			id = Long.parseLong(idBusca);

		// Built only from fixed literals, so concatenating it after the placeholders leaves the
		// two bound parameters at positions 1 and 2.
		String E_S = "";
		if (tipo == DocUtil.Tipo.E){
			E_S = "AND n.cfopDentro like '1%'";
		}
		else{
			E_S = "AND n.cfopDentro like '5%'";
		}

		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(
						"SELECT n.*, s.* FROM natOper n " + 
						"LEFT JOIN sitTrib s ON n.cstICMS = s.id " + 
						"WHERE n.idEmpresa = ? AND n.id = ? "+E_S); ) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next()) {
					natOper = new NatOper();
					natOper.setId(rs.getLong("n.id"));
					natOper.setDescricao(rs.getString("n.descricao"));
					natOper.setCfopDentro(rs.getString("n.CFOPDentro"));
					natOper.setCfopFora(rs.getString("n.CFOPFora"));
					natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
					natOper.setRetorno(rs.getString("n.retorno").equals("S"));
					natOper.setConsignado(rs.getString("n.consignado").equals("S"));
					natOper.setNaoSomarTotal(rs.getBoolean("n.nao_somar_total"));
					natOper.setIgnoraNaturezaProduto(rs.getBoolean("n.ignoraProduto"));
					natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
					natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
					natOper.setEstorno(rs.getBoolean("n.estorno"));
					natOper.setCstIPI(rs.getString("n.cstIPI"));
					natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
					natOper.setCstPIS(rs.getString("n.cstPIS"));
					natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
					natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
					natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
					natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
					natOper.setCodEnq(rs.getString("n.codEnq"));
					SitTrib sittrib = null;
					if (rs.getInt("n.cstICMS") != 0) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("s.id"));
						sittrib.setDescricao(rs.getString("s.descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("s.csosn"));
						sittrib.setCst(rs.getString("s.cst"));
						sittrib.setObservacao(rs.getString("s.observacao"));
					}

					natOper.setSitTrib(Optional.ofNullable(sittrib));
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter natureza de operação", ex).get();
		}
		// Empty both when no row matches and after an SQL failure, so the result alone does not
		// tell the two apart.
		return Optional.ofNullable(natOper);
	}					            
	
	// retorna true quando houve erro ao gravar
	public boolean save(NatOper entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		Long proxId = getProxId();
		if (proxId == null) {
			return true;
		}
		entity.setId(proxId);
		try (Connection conn = Database.get())
		{
				// Manual commit mode lets a failed insert be rolled back below; autocommit is
				// restored on both paths before the connection is closed.
				conn.setAutoCommit(false);
				try (
				PreparedStatement pst = conn.prepareStatement(
						"INSERT INTO natoper (idEmpresa, id, descricao, cfopDentro, cfopFora, "
						+ "devolucao, retorno, consignado, ignoraProduto,  "
						+ "cstIPI,aliqIPI,cstPIS,aliqPIS,cstCOFINS,aliqCOFINS,codEnq,cstICMS, usuario, estorno, "
						+ "aliqFunrural, naoMovimentaEstoque, naoCalculaIPI, nao_somar_total, dtCadastro, dtAtualizacao) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())"); ) {
					// Parameters follow the column list order, 23 placeholders in all, while
					// dtCadastro and dtAtualizacao take the database's now().
					pst.setLong(1, empresaAtual.getId());
					pst.setLong(2, proxId);
					pst.setString(3, entity.getDescricao());
					pst.setString(4, entity.getCfopDentro());
					pst.setString(5, entity.getCfopFora());
					pst.setString(6, entity.isDevolucao() ? "S" : "N");
					pst.setString(7, entity.isRetorno() ? "S" : "N");
					pst.setString(8, entity.isConsignado() ? "S" : "N");
					pst.setBoolean(9, entity.isIgnoraNaturezaProduto());
					pst.setString(10, entity.getCstIPI());
					pst.setBigDecimal(11, entity.getAliqIPI());
					pst.setString(12, entity.getCstPIS());
					pst.setBigDecimal(13, entity.getAliqPIS());
					pst.setString(14, entity.getCstCOFINS());
					pst.setBigDecimal(15, entity.getAliqCOFINS());
					pst.setString(16, entity.getCodEnq());
					// Position 17 is cstICMS; only the SitTrib id is stored, not its rates or
					// codes.
					if (entity.getSitTrib().isPresent()) {
						pst.setLong(17, entity.getSitTrib().get().getId());
					} else {
						pst.setLong(17, 0L);
					}
					// The current user's id is recorded in the usuario column on every insert and
					// update.
					pst.setLong(18, usuarioAtual.getId());
					pst.setBoolean(19, entity.isEstorno());
					pst.setBigDecimal(20, entity.getAliqFunrural());
					pst.setBoolean(21, entity.isNaoMovimentaEstoque());
					pst.setBoolean(22, entity.isNaoCalculaIPI());
					pst.setBoolean(23, entity.isNaoSomarTotal());

					pst.execute();

				} catch (Exception ex)
				{
					// The catch takes Exception, not only SQLException, so runtime failures while
					// binding, such as a NullPointerException from a null getSitTrib(), also roll
					// back and return true.
					DialogException.open(
							"Problemas ao cadastrar natureza de operação",
							ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				// Commits only while the connection is still in manual mode, then switches
				// autocommit back.
				if (!conn.getAutoCommit())
				{
					conn.commit();
					conn.setAutoCommit(true);
				}
		}catch (Exception ex)
		{
			// Reached when the connection cannot be obtained or when commit, rollback or the
			// autocommit changes themselves fail.
			DialogException.open(
					"Problemas ao cadastrar natureza de operação", ex).get();

			return true;
		}
		
		return false;
	}

	// retorna true quando houve erro ao gravar
	public boolean update(NatOper entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (Connection conn = Database.get())
		{
				conn.setAutoCommit(false);
				try (PreparedStatement pst = conn.prepareStatement("UPDATE natoper SET descricao=?, cfopDentro=?, cfopFora=?, devolucao=?, retorno=?,"
								+ "consignado=?, ignoraProduto=?, cstIPI=?, aliqIPI=?, cstPIS=?, aliqPIS=?, cstCOFINS=?, aliqCOFINS=?,"
								+ "codEnq=?, cstICMS=?, usuario=?, estorno=?, aliqFunrural=?, naoMovimentaEstoque=?, naoCalculaIPI=?, nao_somar_total=?,"
								+ " dtAtualizacao=now() "
								+ "WHERE idEmpresa =? AND id=?"); ) {

					pst.setString(1, entity.getDescricao());
					pst.setString(2, entity.getCfopDentro());
					pst.setString(3, entity.getCfopFora());
					pst.setString(4, entity.isDevolucao() ? "S" : "N");
					pst.setString(5, entity.isRetorno() ? "S" : "N");
					pst.setString(6, entity.isConsignado() ? "S" : "N");
					pst.setBoolean(7, entity.isIgnoraNaturezaProduto());
					pst.setString(8, entity.getCstIPI());
					pst.setBigDecimal(9, entity.getAliqIPI());
					pst.setString(10, entity.getCstPIS());
					pst.setBigDecimal(11, entity.getAliqPIS());
					pst.setString(12, entity.getCstCOFINS());
					pst.setBigDecimal(13, entity.getAliqCOFINS());
					pst.setString(14, entity.getCodEnq());
					if (entity.getSitTrib().isPresent()) {
						pst.setLong(15, entity.getSitTrib().get().getId());
					} else {
						pst.setLong(15, 0L);
					}
					pst.setLong(16, usuarioAtual.getId());
					pst.setBoolean(17, entity.isEstorno());
					pst.setBigDecimal(18, entity.getAliqFunrural());
					pst.setBoolean(19, entity.isNaoMovimentaEstoque());
					pst.setBoolean(20, entity.isNaoCalculaIPI());
					pst.setBoolean(21, entity.isNaoSomarTotal());
					// The WHERE parameters come last, at 22 and 23, after the 21 SET values.
					pst.setLong(22, empresaAtual.getId());
					pst.setLong(23, entity.getId());

					pst.execute();
				} catch (Exception ex)
				{
					DialogException.open(
							"Problemas ao atualizar natureza de operação",
							ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				if (!conn.getAutoCommit())
				{
					conn.commit();
					conn.setAutoCommit(true);
				}
		}catch (Exception ex)
		{
			DialogException.open(
					"Problemas ao atualizar natureza de operação", ex).get();

			return true;
		}

		return false;
	}
	
	/**
	 * Returns every nature of the current company in ascending id order. Rows are added one by
	 * one, so an SQLException midway returns the rows already read; with no rows or an early
	 * failure the list is empty, never null.
	 */
	public List<NatOper> getAll() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<NatOper> natopers = new ArrayList<>();
		try (Connection conn = Database.get();
				PreparedStatement pst = conn
						.prepareStatement(
								"SELECT n.*, s.* FROM natOper n " + 
								"LEFT JOIN sitTrib s ON n.cstICMS = s.id " + 
								"WHERE n.idEmpresa = ? " + 
								"ORDER BY n.id ASC"); ) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while ((rs != null) && (rs.next())) {
					NatOper natOper = new NatOper();
					natOper.setId(rs.getLong("n.id"));
					natOper.setDescricao(rs.getString("n.descricao"));
					natOper.setCfopDentro(rs.getString("n.CFOPDentro"));
					natOper.setCfopFora(rs.getString("n.CFOPFora"));
					natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
					natOper.setRetorno(rs.getString("n.retorno").equals("S"));
					natOper.setConsignado(rs.getString("n.consignado").equals("S"));
					natOper.setNaoSomarTotal(rs.getBoolean("n.nao_somar_total"));
					natOper.setIgnoraNaturezaProduto(rs.getBoolean("n.ignoraProduto"));
					natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
					natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
					natOper.setEstorno(rs.getBoolean("n.estorno"));
					natOper.setCstIPI(rs.getString("n.cstIPI"));
					natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
					natOper.setCstPIS(rs.getString("n.cstPIS"));
					natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
					natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
					natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
					natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
					natOper.setCodEnq(rs.getString("n.codEnq"));
					SitTrib sittrib = null;
					if (rs.getInt("n.cstICMS") != 0) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("s.id"));
						sittrib.setDescricao(rs.getString("s.descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("s.csosn"));
						sittrib.setCst(rs.getString("s.cst"));
						sittrib.setObservacao(rs.getString("s.observacao"));
					}

					natOper.setSitTrib(Optional.ofNullable(sittrib));
					
					natopers.add(natOper);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter as naturezas de operação", ex).get();
		}
		return natopers;
	}
	
	
	
	/**
	 * Counts the current company's reversal natures (estorno true) in the CFOP direction chosen by
	 * tipo and reports whether there is at least one. The prefix defaults to '5' and switches to
	 * '1' only for tipo E, so a null tipo behaves like any non-E type. Returns false when the
	 * count is 0 or the query fails.
	 */
	public boolean isExisteNatOperEstorno(DocUtil.Tipo tipo){
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		
		boolean existe = false;
		
		String andWhere = "AND cfopDentro like '5%'";
		
		if(tipo  == DocUtil.Tipo.E){
			andWhere = "AND cfopDentro like '1%'";
		}
		
		
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(
						"SELECT COUNT(*) AS TOTAL FROM natOper WHERE idEmpresa = ? " + andWhere
						+ "AND estorno = true");) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next()) {
					// COUNT(*) always yields one row, so existe reflects the count whenever the
					// query runs.
					existe = rs.getInt("TOTAL") > 0;
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao verificar se existe natureza de operação de estorno", ex).get();
		}	
		
		return existe;
	}
	
	
	/**
	 * Lists the company's natures for one CFOP direction in ascending id order, with the same
	 * prefix rule as findById(String, Tipo). It is the only reader here that also fills
	 * aliqDiferimento on the SitTrib; the other mappings leave it unset.
	 */
	public List<NatOper> getAll(DocUtil.Tipo tipo) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<NatOper> natopers = new ArrayList<>();
		
		String andWhere = "";
		
		if(tipo  == DocUtil.Tipo.E){
			andWhere = "AND n.cfopDentro like '1%'";
		}
		else{
			andWhere = "AND n.cfopDentro like '5%'";
		}
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(
						"SELECT n.*, s.* FROM natOper n " + 
						"LEFT JOIN sitTrib s ON n.cstICMS = s.id " + 
						"WHERE n.idEmpresa = ? " +andWhere+ ""+" ORDER BY n.id ASC"); ) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while ((rs != null) && (rs.next())) {
					NatOper natOper = new NatOper();
					natOper.setId(rs.getLong("n.id"));
					natOper.setDescricao(rs.getString("n.descricao"));
					natOper.setCfopDentro(rs.getString("n.CFOPDentro"));
					natOper.setCfopFora(rs.getString("n.CFOPFora"));
					natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
					natOper.setRetorno(rs.getString("n.retorno").equals("S"));
					natOper.setConsignado(rs.getString("n.consignado").equals("S"));
					natOper.setIgnoraNaturezaProduto(rs.getBoolean("n.ignoraProduto"));
					natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
					natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
					natOper.setEstorno(rs.getBoolean("n.estorno"));
					natOper.setNaoSomarTotal(rs.getBoolean("n.nao_somar_total"));
					natOper.setCstIPI(rs.getString("n.cstIPI"));
					natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
					natOper.setCstPIS(rs.getString("n.cstPIS"));
					natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
					natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
					natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
					natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
					natOper.setCodEnq(rs.getString("n.codEnq"));
					SitTrib sittrib = null;
					if (rs.getInt("n.cstICMS") != 0) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("s.id"));
						sittrib.setDescricao(rs.getString("s.descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sittrib.setAliqDiferimento(rs.getBigDecimal("s.aliqDiferimento"));
						sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("s.csosn"));
						sittrib.setCst(rs.getString("s.cst"));
						sittrib.setObservacao(rs.getString("s.observacao"));
					}

					natOper.setSitTrib(Optional.ofNullable(sittrib));
					
					natopers.add(natOper);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter as naturezas de operação", ex).get();
		}
		return natopers;
	}
	
	/**
	 * Lists the company's natures with whereAndOr appended as is after the company filter, so it
	 * must be SQL that continues a WHERE clause, for example "AND n.descricao LIKE 'VENDA%' ORDER
	 * BY n.id". No ordering is applied unless the fragment adds one, and an empty fragment lists
	 * the whole company. Because AND binds tighter than OR in SQL, a fragment starting with OR is
	 * combined with the whole company condition rather than inside it.
	 */
	public List<NatOper> getAll(String whereAndOr) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<NatOper> natopers = new ArrayList<>();
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(
						"SELECT n.*, s.* FROM natOper n " + 
						"LEFT JOIN sitTrib s ON n.cstICMS = s.id " + 
						"WHERE n.idEmpresa = ? "+whereAndOr); ) {
			// Only idEmpresa is bound; any values in whereAndOr are part of the SQL text itself.
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while ((rs != null) && (rs.next())) {
					NatOper natOper = new NatOper();
					natOper.setId(rs.getLong("n.id"));
					natOper.setDescricao(rs.getString("n.descricao"));
					natOper.setCfopDentro(rs.getString("n.CFOPDentro"));
					natOper.setCfopFora(rs.getString("n.CFOPFora"));
					natOper.setDevolucao(rs.getString("n.devolucao").equals("S"));
					natOper.setRetorno(rs.getString("n.retorno").equals("S"));
					natOper.setConsignado(rs.getString("n.consignado").equals("S"));
					natOper.setNaoSomarTotal(rs.getBoolean("n.nao_somar_total"));
					natOper.setIgnoraNaturezaProduto(rs.getBoolean("n.ignoraProduto"));
					natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
					natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
					natOper.setEstorno(rs.getBoolean("n.estorno"));
					natOper.setCstIPI(rs.getString("n.cstIPI"));
					natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
					natOper.setCstPIS(rs.getString("n.cstPIS"));
					natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
					natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
					natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
					natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
					natOper.setCodEnq(rs.getString("n.codEnq"));
					SitTrib sittrib = null;
					if (rs.getInt("n.cstICMS") != 0) {
						sittrib = new SitTrib();
						sittrib.setId(rs.getLong("s.id"));
						sittrib.setDescricao(rs.getString("s.descricao"));
						sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sittrib.setCsosn(rs.getString("s.csosn"));
						sittrib.setCst(rs.getString("s.cst"));
						sittrib.setObservacao(rs.getString("s.observacao"));
					}

					natOper.setSitTrib(Optional.ofNullable(sittrib));
					
					natopers.add(natOper);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter as naturezas de operação", ex).get();
		}
		return natopers;
	}

	/**
	 * Removes the row with this id in the current company only; a row with the same id in another
	 * company is not touched. The affected count is ignored, so an unknown id finishes silently. A
	 * null id makes the unboxing in setLong throw NullPointerException, which the SQLException
	 * handler does not catch.
	 */
	public void deleteById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement("DELETE FROM natoper WHERE idEmpresa=? AND id = ?"); ) {

			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			pst.executeUpdate();

		} catch (SQLException ex) {
			DialogException.open("Problemas ao excluir natureza de operação", ex).get();
		}

	}


	/**
	 * Delegates with entity's id, so entity must already carry the id read from the database.
	 */
	public void delete(NatOper entity) {
		deleteById(entity.getId());
	}

	/**
	 * Computes the next id as the highest id of the current company plus one; COALESCE turns a
	 * company with no rows into 0, giving 1. Example: existing ids 1, 2 and 7 give 8, since gaps
	 * are not reused. Ids are numbered per company, so two companies can each hold id 1. Returns
	 * null after an SQL failure, which save treats as an error.
	 */
	public Long getProxId() {
		// Kept only if the query returns no row; an aggregate without GROUP BY returns exactly
		// one.
		Long proxId = 1L;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get();
				PreparedStatement pst = conn
						.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM natOper WHERE idEmpresa = ?"); ) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next()) {
					proxId = rs.getLong("ID");
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter próximo ID de equipamento", ex).get();
			proxId = null;
		}

		return proxId;
	}


}
