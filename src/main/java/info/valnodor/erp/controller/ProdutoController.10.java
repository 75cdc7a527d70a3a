package info.valnodor.erp.controller;

import info.valnodor.erp.dto.relatorio.EstoqueMinimo;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ProdutoController {

	/**
	 * Next id is per company: the highest id plus one, or 1 when the company has no products. On a
	 * database error it also returns 1.
	 */
	public Long getProxId() {
		String sql = "";
		Long proxId = 1L;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		sql = "SELECT COALESCE(MAX(id),0)+1  as ID FROM produtos WHERE idEmpresa = ?";

		
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());

			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next())
					proxId = rs.getLong("ID");
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter próximo ID de equipamento", ex).get();
		}

		return proxId;
	}


	/**
	 * The product being edited is excluded by its own id, so it does not clash with itself. On
	 * error it returns false.
	 */
	public boolean isExisteBarras(String barras, String idProduto) {
		boolean result = false;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		final var sql = "SELECT COUNT(codBarras) AS total FROM produtos WHERE idEmpresa = ? AND codBarras = ? AND id != ?";
		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setString(2, barras);
			pst.setString(3, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next())
					result = rs.getInt("total") != 0;
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar barras nos produtos", ex).get();
		}

		return result;
	}

	/**
	 * Same rule as isExisteBarras, applied to referencia.
	 */
	public boolean isExisteReferencia(String referencia, String idProduto) {
		boolean result = false;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		final var sql = "SELECT COUNT(referencia) AS total FROM produtos WHERE idEmpresa = ? AND referencia = ? AND id != ?";

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setString(2, referencia);
			pst.setString(3, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next())
					result = rs.getInt("total") != 0;
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar referencia nos produtos", ex).get();
		}

		return result;
	}

	/**
	 * Returns an empty list when there are no rows or on error.
	 */
	public List<ProdutoFornecedor> getAllProdutoFornecedor(Long idProduto) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<ProdutoFornecedor> produtoFornecedor = new ArrayList<>();
		String query = "SELECT idFornecedor, nomeFornecedor, referencia, valor, dtultcomp, unXML, unFinal, operacao, fator FROM produto_fornecedor WHERE idEmpresa = ? AND idProduto = ?";

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				while (rs.next()) {
					ProdutoFornecedor prodForn = new ProdutoFornecedor();
					prodForn.setIdFornecedor(rs.getLong("idFornecedor"));
					prodForn.setNomeFornecedor(rs.getString("nomeFornecedor"));
					prodForn.setReferencia(rs.getString("referencia"));
					prodForn.setValor(rs.getBigDecimal("valor"));
					prodForn.setDataUltCompra(rs.getObject("dtultcomp", LocalDate.class));
					prodForn.setUnXML(rs.getString("unXML"));
					prodForn.setUnFinal(rs.getString("unFinal"));
					prodForn.setOperacao(rs.getString("operacao"));
					prodForn.setFator(rs.getBigDecimal("fator"));
					produtoFornecedor.add(prodForn);
				}
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar barras nos produtos", ex).get();
		}
		return produtoFornecedor;
	}

	/**
	 * Only products that are enabled for export and not inactive are listed. The company id is
	 * concatenated into the SQL text rather than bound.
	 */
	public List<Produto> getListaBalanca() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement("select "
						+ "id, "
						+ "nome, "
						+ "vlrVenda, "
						+ "diasValidade, "
						+ "tipoProduto "
						+ "from produtos where idEmpresa = " + empresaAtual.getId() + " and habilitaExportacao = true and inativo = 'N'");
				ResultSet rs = pst.executeQuery();) {
			
			while (rs != null && rs.next()) {
				Produto produto = new Produto();
				produto.setId(rs.getLong("id"));
				produto.setNome(rs.getString("nome"));
				produto.setVlrVenda(rs.getBigDecimal("vlrVenda"));
				// getInt gives 0 when diasValidade is null.
				produto.setDiasValidade(rs.getInt("diasValidade"));
				produto.setTipoProduto(rs.getString("tipoProduto"));
				produtos.add(produto);
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao obter lista de produtos para balança", ex).get();
		}

		return produtos;
	}

	/*
	 * Esse método tem como objetivo validar a movimentação do produto e caso tiver divergência na quantidade 
	 * corrigir de acordo com as movimentações do produto
	 */
	public void validarMovimentacaoProduto(Long id) {

		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		BigDecimal qtd = BigDecimal.ZERO;
		BigDecimal est_atual = BigDecimal.ZERO;
		BigDecimal est_ant = BigDecimal.ZERO;

		try (Connection conn = Database.get();) {
			// Movements are replayed oldest first. Document types 4 and 5 count only with situacao
			// 1; all other types count with situacao 1 or 3.
			try (PreparedStatement pst = conn.prepareStatement(
					"select tipo, quantidade from movdocs where idEmpresa = ? and idProduto = ? and situacao IN(1, IF(tipoDoc = 4 || tipoDoc = 5, 1, 3)) and movEstoque = 'S' order by dataMov asc, horaMov asc");) {

				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id);

				try (ResultSet rs = pst.executeQuery();) {
					while (rs.next()) {
						qtd = rs.getBigDecimal("quantidade");
						String tipo = rs.getString("tipo");

						// A tipo other than "E" or "S" leaves the running balance unchanged.
						if (tipo.equals("E"))
							est_atual = est_ant.add(qtd);
						else if (tipo.equals("S"))
							est_atual = est_ant.subtract(qtd);

						est_ant = est_atual;

					}
				}
			}

			// This runs even when the loop saw no rows, so the product's stock is always written.
			try (PreparedStatement pst = conn
					.prepareStatement("update produtos set estoqueAtual = ? where idEmpresa = ? and id = ?")) {

				pst.setBigDecimal(1, est_atual);
				pst.setLong(2, empresaAtual.getId());
				pst.setLong(3, id);

				pst.execute();
			}

		} catch (SQLException ex) {
			DialogException.open("Problemas ao validar movimentação", ex).get();
		}

	}

	/**
	 * A product is listed only if it has a movement between the two dates, but its stock sums
	 * every counted movement regardless of date.
	 */
	public List<EstoqueMinimo> getEstoqueMinimoMovimento(LocalDate dataInicio, LocalDate dataFim) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
        select.append("  m.idProduto, ");
        select.append("  MAX(m.nomeProduto) AS nomeProduto, ");
        select.append("  COALESCE((SELECT SUM(IF(mm.tipo = 'E', mm.quantidade, -mm.quantidade)) ");
        select.append("           FROM movdocs mm ");
        select.append("           WHERE mm.idEmpresa = m.idEmpresa ");
        select.append("             AND mm.idProduto = m.idProduto ");
        select.append("             AND mm.movEstoque = 'S' ");
        // The same situacao rule as in validarMovimentacaoProduto, so both give the same stock
        // figure.
        select.append("             AND mm.situacao IN (1, IF(mm.tipoDoc = 4 OR mm.tipoDoc = 5, 1, 3))), 0) AS estoqueAtual, ");
        select.append("  MAX(p.estoqueMin) AS estoqueMinimo, ");
        // Minimum minus current stock. For example, minimum 10 and stock 4 gives 6 missing.
        select.append("  (MAX(p.estoqueMin) - COALESCE((SELECT SUM(IF(mm.tipo = 'E', mm.quantidade, -mm.quantidade)) ");
        select.append("       FROM movdocs mm ");
        select.append("       WHERE mm.idEmpresa = m.idEmpresa ");
        select.append("         AND mm.idProduto = m.idProduto ");
        select.append("         AND mm.movEstoque = 'S' ");
        select.append("         AND mm.situacao IN (1, IF(mm.tipoDoc = 4 OR mm.tipoDoc = 5, 1, 3))), 0)) AS estoqueFalta, ");
        select.append("  (SELECT md.idCliForn ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        // Supplier, name and last price all come from the most recent type 3 movement that has
        // both date and time.
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS idFornecedor, ");
        select.append("  (SELECT md.nomeCliForn ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS nomeFornecedor, ");
        select.append("  (SELECT md.vlrUnitario ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS ultVlrCompra, ");
        select.append("  MAX(p.referencia) AS referencia ");
        select.append("FROM movdocs m ");
        // With no matching product, estoqueMinimo is null, the HAVING test is not true and the row
        // is dropped.
        select.append("LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
        select.append("WHERE m.idEmpresa = ? ");
        select.append("  AND m.dataMov BETWEEN ? AND ? ");
        select.append("GROUP BY m.idProduto ");
        // Keeps products at or below their minimum, so estoqueFalta is never negative in the
        // result.
        select.append("HAVING estoqueAtual <= estoqueMinimo ");
		
	    List<EstoqueMinimo> lista = new ArrayList<>();	
	    
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(select.toString());) {
			pst.setLong(1, empresaAtual.getId());
			// Dates are sent as ISO text such as 2024-01-31, and BETWEEN includes both ends.
			pst.setString(2, dataInicio.toString());
			pst.setString(3, dataFim.toString());

			try (ResultSet rs = pst.executeQuery();) {

				while (rs != null && rs.next()) {
					EstoqueMinimo dto = new EstoqueMinimo();
					dto.setIdProduto(rs.getLong("idProduto"));
					dto.setNomeProduto(rs.getString("nomeProduto"));
					dto.setEstoqueAtual(rs.getBigDecimal("estoqueAtual"));
					dto.setEstoqueMinimo(rs.getBigDecimal("estoqueMinimo"));
					dto.setEstoqueFalta(rs.getBigDecimal("estoqueFalta"));
					dto.setUltVlrCompra(rs.getBigDecimal("ultVlrCompra"));
					// With no type 3 movement, getLong turns the null supplier into 0.
					dto.setIdFornecedor(rs.getLong("idFornecedor"));
					dto.setNomeFornecedor(rs.getString("nomeFornecedor"));
					dto.setReferencia(rs.getString("referencia"));
		            lista.add(dto);
				}
			}

		} catch (Exception ex) {
			DialogException.open("Erro ao buscar dados de estoque mínimo", ex).get();
		}

		return lista;
	}
}
