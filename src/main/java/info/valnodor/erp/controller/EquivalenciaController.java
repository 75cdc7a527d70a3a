/*
 * Stores and reads product equivalences for the company returned by
 * FrmPrincipal.getEmpresaAtual(), plus the settings held in the gridEquivalencia table. Each
 * method opens its own connection from Database.get() and closes it before returning, so calls
 * share no connection or transaction state. An equivalence row holds a pair of products whose
 * order does not matter: isExiste matches a pair in either column order, and deleteById removes
 * both orientations. Database errors are shown through DialogException instead of being thrown, so
 * callers see only the fallback value: false, an empty list or a default grid.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Equivalencia;
import info.valnodor.erp.entity.GridEquivalencia;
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

public class EquivalenciaController
{
	private static final Logger log = LoggerFactory.getLogger(EquivalenciaController.class);
	
	/**
	 * Returns true when the pair is already stored in either order. With arguments 10 and 20, a
	 * row (10, 20) fails the first test because its produto1 equals the first argument, but it
	 * passes the second test; a row (20, 10) passes the first test. A row that only repeats the
	 * first argument, such as (10, 10), passes neither test.
	 */
	public boolean isExiste(String produto1, String produto2)
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		try (Connection conn = Database.get())
		{
			try (PreparedStatement pst = conn.prepareStatement(
					"SELECT * FROM equivalencia WHERE idEmpresa = ? AND (produto1 = ? OR produto2 = ?)"
				))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.setString(2, produto1);
				pst.setString(3, produto1);
				
				try (ResultSet rs = pst.executeQuery())
				{
					while (rs.next())
					{
						String eProduto1 = rs.getString("produto1");
						String eProduto2 = rs.getString("produto2");

						if (!eProduto1.equals(produto1) && eProduto1.equals(produto2))
						{
							return true;
						} else if (!eProduto2.equals(produto1) && eProduto2.equals(produto2))
						{
							return true;
						}
					}
				}
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao validar equivalencia", ex).get();
		}

		return false;
	}
	
	/**
	 * Only the first row of gridEquivalencia is read. When the table is empty, the newly built
	 * object comes back with whatever defaults GridEquivalencia has.
	 */
	public GridEquivalencia getGridEquivalencia() 
	{
		GridEquivalencia ge = new GridEquivalencia();
		
		try (Connection conn = Database.get())
		{
			try (PreparedStatement pst = conn.prepareStatement(
					"SELECT * FROM gridEquivalencia"
				))
			{
				try (ResultSet rs = pst.executeQuery())
				{
					if (rs.next())
					{
						ge.setCodigo(rs.getInt("codigo"));
						ge.setReferencia(rs.getInt("referencia"));
						ge.setDescricao(rs.getInt("descricao"));
						ge.setMarca(rs.getInt("marca"));
						ge.setUn(rs.getInt("un"));
						ge.setEstoque(rs.getInt("estoque"));
						ge.setVlrCusto(rs.getInt("vlrCusto"));
						ge.setVlrVenda(rs.getInt("vlrVenda"));
					}
				}
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao obter grid equivalencia", ex).get();
		}
		
		return ge;
	}

	/**
	 * Stores the pair in the order given. No duplicate check happens here; isExiste is the
	 * separate test for that.
	 */
	public void save(Equivalencia entity) 
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		try(Connection conn = Database.get())
		{
			try(PreparedStatement pst = conn.prepareStatement("INSERT INTO equivalencia (idEmpresa, produto1, produto2) VALUES (?,?,?);"))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, entity.getProduto1());
				pst.setLong(3, entity.getProduto2());
				pst.execute();
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao salvar equivalencia", ex).get();
		}
	}

	/**
	 * The UPDATE has no WHERE clause, so every row of gridEquivalencia receives these eight
	 * values. This matches getGridEquivalencia, which reads a single row.
	 */
	public void updateGridEquivalencia(GridEquivalencia entity) 
	{
		try(Connection conn = Database.get())
		{
			try(PreparedStatement pst = conn.prepareStatement("UPDATE gridEquivalencia SET codigo=?, referencia=?, descricao=?, marca=?, un=?, estoque=?, vlrCusto=?, vlrVenda=?"))
			{
				pst.setInt(1, entity.getCodigo());
				pst.setInt(2, entity.getReferencia());
				pst.setInt(3, entity.getDescricao());
				pst.setInt(4, entity.getMarca());
				pst.setInt(5, entity.getUn());
				pst.setInt(6, entity.getEstoque());
				pst.setInt(7, entity.getVlrCusto());
				pst.setInt(8, entity.getVlrVenda());
				pst.execute();
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao atualizar grid equivalencia", ex).get();
		}
	}
	
	/**
	 * Lists each equivalence of the current company in which id appears on either side, keeping
	 * the stored column order.
	 */
	public List<Equivalencia> getAll(Long id)
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		List<Equivalencia> lista = new ArrayList<>();
		
		try (Connection conn = Database.get())
		{
			try (PreparedStatement pst = conn.prepareStatement(
					"SELECT * FROM equivalencia WHERE idEmpresa = ? AND (produto1 = ? OR produto2 = ?)"
				))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id);
				pst.setLong(3, id);
				
				try (ResultSet rs = pst.executeQuery())
				{
					while (rs.next())
					{
						Equivalencia equivalencia = new Equivalencia();
						equivalencia.setProduto1(rs.getLong("produto1"));
						equivalencia.setProduto2(rs.getLong("produto2"));
						
						lista.add(equivalencia);
					}
				}
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao obter grid equivalencia", ex).get();
		}
		
		return lista;
	}
	
	/**
	 * Removes the pair in both orientations, first (id1, id2) and then (id2, id1), so it works
	 * whichever order save stored it in.
	 */
	public void deleteById(Long id1, Long id2)
	{
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		try(Connection conn = Database.get())
		{
			conn.setAutoCommit(true);
			
			try(PreparedStatement pst = conn.prepareStatement("DELETE FROM equivalencia WHERE idEmpresa = ? AND produto1 = ? AND produto2 = ?;"))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id1);
				pst.setLong(3, id2);
				pst.execute();
			} catch (Exception ex)
			{
				conn.rollback();
				conn.setAutoCommit(true);
				return;
			}
			
			try(PreparedStatement pst = conn.prepareStatement("DELETE FROM equivalencia WHERE idEmpresa = ? AND produto1 = ? AND produto2 = ?;"))
			{
				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id2);
				pst.setLong(3, id1);
				pst.execute();
			} catch (Exception ex)
			{
				conn.rollback();
				conn.setAutoCommit(true);
				return;
			}
			
			// The commit runs only when auto-commit is off; with auto-commit on, each DELETE has
			// already taken effect.
			if (!conn.getAutoCommit())
			{
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex)
		{
			DialogException.open("Problemas ao obter grid equivalencia", ex).get();
		}
	}
}
