/*
 * Keeps the list of CFOP source-to-destination equivalences for the company returned by
 * FrmPrincipal.getEmpresaAtual(). saveAll replaces the company's whole list in one transaction,
 * and getAll reads it back; each opens and closes its own connection. Errors are shown through
 * DialogException rather than thrown.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.EquivalenciaNatOper;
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

public class EquivalenciaNatOperController
{
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(EquivalenciaNatOperController.class);
	
	/**
	 * Returns true on failure and false on success. The company's existing rows are deleted and
	 * each entity is then inserted inside one transaction, so a failure at any step also rolls
	 * back the delete. An empty list leaves the company with no rows and returns false.
	 */
	public boolean saveAll(List<EquivalenciaNatOper> entities)
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		StringBuilder queryString = new StringBuilder();
		
		queryString.append("INSERT INTO equivalencia_natoper ");
		queryString.append("(idEmpresa, cfopOrigem, cfopDestino) ");
		queryString.append("VALUES (?, ?, ?)");
		
		try (Connection conn = Database.get())
		{
			// Auto-commit is turned off so that the delete and all the inserts are committed
			// together at the end.
			conn.setAutoCommit(false);
			
			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM equivalencia_natoper WHERE idEmpresa = ?"))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.execute();
			} catch (Exception ex)
			{
				DialogException.open("Problemas ao remover equivalencias", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			for (EquivalenciaNatOper entity : entities)
			{
				// The statement is prepared again for each entity. A failed insert stops the loop,
				// rolls back and reports failure.
				try (PreparedStatement pst = conn.prepareStatement(queryString.toString()))
				{					
					pst.setLong(1, empresaAtual.getId());
					pst.setString(2, entity.getCfopOrigem());
					pst.setString(3, entity.getCfopDestino());
					pst.execute();
				} catch (Exception ex)
				{
					DialogException.open("Problemas ao cadastrar equivalencia", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}
			
			if (!conn.getAutoCommit())
			{
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao cadastrar equivalencia", ex).get();
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored rows for the current company, or an empty list when there are none or the
	 * query fails.
	 */
	public List<EquivalenciaNatOper> getAll()
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		StringBuilder queryString = new StringBuilder();
		
		queryString.append("SELECT * FROM equivalencia_natoper ");
		queryString.append("WHERE idEmpresa = ? ");
		
		List<EquivalenciaNatOper> equivalencias = new ArrayList<>();
		
		try (Connection conn = Database.get())
		{
			try (PreparedStatement pst = conn.prepareStatement(queryString.toString()))
			{
				pst.setLong(1, empresaAtual.getId());
				
				try (ResultSet rs = pst.executeQuery())
				{
					EquivalenciaNatOper equivalenciaNatOper;
					while (rs.next())
					{
						equivalenciaNatOper = new EquivalenciaNatOper();
						equivalenciaNatOper.setIdEmpresa(rs.getLong("idEmpresa"));
						equivalenciaNatOper.setCfopOrigem(rs.getString("cfopOrigem"));
						equivalenciaNatOper.setCfopDestino(rs.getString("cfopDestino"));
						
						equivalencias.add(equivalenciaNatOper);
					}
				}
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao obter a equivalencia", ex).get();
		}
		
		return equivalencias;
	}
}
