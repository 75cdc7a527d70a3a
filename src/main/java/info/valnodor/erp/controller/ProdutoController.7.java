package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProdutoController {

	/**
	 * Replaces the supplier rows of a product in one transaction: it deletes every row for this
	 * company and product, then inserts the given list. Returns true on failure and false on
	 * success. An empty list leaves the product with no supplier rows.
	 */
	public boolean save(Long idProduto, List<ProdutoFornecedor> fornecedores) {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);
			
			// The delete runs inside the same transaction as the inserts, so a failed insert rolls
			// back to the previous rows instead of leaving them removed.
			try (var statementDel = conn.prepareStatement("DELETE FROM produto_fornecedor WHERE idEmpresa = ? AND idProduto = ?")) {
				statementDel.setLong(1, empresaAtual.getId());
				statementDel.setLong(2, idProduto);
				statementDel.execute();
			} catch (Exception ex) {
				DialogException.open("Problemas ao remover referencias de produto", ex).get();
				// Auto-commit is restored after the rollback so the connection is returned in its
				// default mode.
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			for (var fornecedor : fornecedores) {
				try (var statementIncst = conn.prepareStatement("insert into produto_fornecedor (idEmpresa, idProduto, "
								+ "idFornecedor, nomeFornecedor, referencia, barras, valor, dtultcomp, usuario, "
								+ "unXML, unFinal, operacao, fator, dtCadastro, dtAtualizacao)"
								+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
					statementIncst.setLong(1, empresaAtual.getId());
					// Each entry supplies its own product id, while the delete above uses
					// idProduto.
					statementIncst.setLong(2, fornecedor.getIdProduto());
					statementIncst.setLong(3, fornecedor.getIdFornecedor());
					statementIncst.setString(4, fornecedor.getNomeFornecedor());
					statementIncst.setString(5, fornecedor.getReferencia());
					statementIncst.setString(6, fornecedor.getBarras());
					statementIncst.setBigDecimal(7, fornecedor.getValor());
					statementIncst.setObject(8, fornecedor.getDataUltCompra());
					statementIncst.setLong(9, usuarioAtual.getId());
					statementIncst.setString(10, fornecedor.getUnXML());
					statementIncst.setString(11, fornecedor.getUnFinal());
					statementIncst.setString(12, fornecedor.getOperacao());
					statementIncst.setBigDecimal(13, fornecedor.getFator());					
					statementIncst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir referencias de produto", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

			}
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao atualizar referencias de produto", ex).get();
			return true;
		}
		return false;

	}

	/**
	 * Writes the new cost, margin and sale price for every product in one transaction. The first
	 * failing row rolls back everything done so far and stops the loop.
	 */
	public void saveReajuste(List<Produto> produtos) throws SQLException {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);

			var listParametros = new ArrayList<String>();
			listParametros.add("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
			var parametros = new ParametroController().getAll(listParametros);

			// the parameter decides which cost column receives the new cost
			var query = new StringBuilder();
			query.append("UPDATE produtos SET ");
			// Value 0 targets vlrCusto and any other value targets vlrCustoAdc. In both cases the
			// bound value is getVlrCusto().
			if (parametros.getProdutosCampoCustoMargemLucro() == 0) {
				query.append("vlrCusto = ?, ");
			} else {
				query.append("vlrCustoAdc = ?, ");
			}
			query.append("vlrMargem = ?, vlrVenda = ? ");
			query.append("WHERE idEmpresa = ? and id = ?");

			for (var produto : produtos) {
				try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
					pst.setBigDecimal(1, produto.getVlrCusto());
					pst.setBigDecimal(2, produto.getVlrMargem());
					pst.setBigDecimal(3, produto.getVlrVenda());
					pst.setLong(4, empresaAtual.getId());
					pst.setLong(5, produto.getId());
					pst.executeUpdate();
				} catch (Exception ex) {
					if (!conn.getAutoCommit()) {
						conn.rollback();
						conn.setAutoCommit(true);
					}
					DialogException.open("Problemas ao atualizar valores", ex).get();
					break;
				}
			}
			// After a failure, the catch has already set auto-commit back to true. This check then
			// skips the commit, so nothing from the batch is persisted.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		}

	}

	/**
	 * Inserts or replaces the product image as the main one. Returns true on failure, and by then
	 * it has already rolled back the caller's transaction and restored auto-commit. The caller
	 * must return without committing.
	 */
	private boolean setProdutoImagem(Produto entity, final Connection conn, Empresa empresaAtual)
			throws Exception {
		var imagem = entity.getImagem();
		try (PreparedStatement pst = conn
				.prepareStatement("INSERT INTO produto_imagens (idEmpresa, idProduto, principal, titulo, "
						+ "descricao, imagem) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY UPDATE principal = VALUES(principal),"
						+ " titulo = VALUES(titulo), descricao = VALUES(descricao), imagem = VALUES(imagem) ")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, entity.getId());
			pst.setBoolean(3, true);
			pst.setString(4, imagem.getTitulo());
			pst.setString(5, imagem.getDescricao());
			pst.setBytes(6, imagem.getImageUtil().getImageBytes());
			pst.execute();
		} catch (Exception ex) {
			DialogException.open("Problemas ao inserir imagem no produto", ex).get();
			conn.rollback();
			conn.setAutoCommit(true);
			return true;
		}
		return false;
	}

	/**
	 * Saves all editable fields, plus the image when one is set, in one transaction. Returns true
	 * on failure and false on success.
	 */
	public boolean update(Produto entity) {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);
			try (var statementInsr = conn.prepareStatement("UPDATE produtos SET "
					+ "codBarras=?, nome=?, dtAtualizacao=now(), " + "vlrCusto=?, vlrVenda=?, estoqueMin=?, "
					+ "idCategoria=?, unMed=?, observacao=?, usuario=?, referencia=?, vlrMargem=?, "
					+ "natOper=?, natOperNFCe=?, sitTrib=?, sitTribNFCe=?, classFiscal=?, marca=?, vlrCustoAdc=?, "
					+ "inativo=?, servico=?, promocaoVlr=?, promocaoIni=?, promocaoFim=?, local=?, diasValidade=?, "
					+ "cest=?, codBeneficioFiscal=?, vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, vICMSSubstituto=?, "
					+ "encomenda=?, codigoANP=?, descricaoANP=?, orig=?, tipoProduto=?, habilitaExportacao=?, "
					+ "naturezaReceita=?, pesagemCheckout=?, nao_informar_observacao_em_nfe=?, classeTributaria=?, classeTributariaNFCe=?, classeTributariaRegular=?, classeTributariaRegularNFCe=? "
					+ "WHERE id=? AND idEmpresa = ?")) {
				statementInsr.setString(1, entity.getCodBarras());
				statementInsr.setString(2, entity.getNome());
				statementInsr.setBigDecimal(3, entity.getVlrCusto());
				statementInsr.setBigDecimal(4, entity.getVlrVenda());
				statementInsr.setBigDecimal(5, entity.getEstoqueMin());
				// Absent optional references are stored as 0, while an absent unit is stored as
				// NULL.
				statementInsr.setLong(6, (entity.getCategoria().isPresent()) ? entity.getCategoria().get().getId() : 0);
				statementInsr.setString(7, (entity.getUn().isPresent()) ? entity.getUn().get().getUnMed() : null);
				statementInsr.setString(8, entity.getObservacao());
				statementInsr.setLong(9, usuarioAtual.getId());
				statementInsr.setString(10, entity.getReferencia());
				statementInsr.setBigDecimal(11, entity.getVlrMargem());
				statementInsr.setLong(12, (entity.getNatOper().isPresent()) ? entity.getNatOper().get().getId() : 0);
				statementInsr.setLong(13, (entity.getNatOperNFCe(false).isPresent()) ? entity.getNatOperNFCe(false).get().getId() : 0);
				statementInsr.setLong(14, (entity.getSitTrib().isPresent()) ? entity.getSitTrib().get().getId() : 0);
				statementInsr.setLong(15, (entity.getSitTribNFCe(false).isPresent()) ? entity.getSitTribNFCe(false).get().getId() : 0);
				statementInsr.setLong(16, (entity.getClassfiscal().isPresent()) ? entity.getClassfiscal().get().getId() : 0);
				statementInsr.setString(17, entity.getMarca());
				statementInsr.setBigDecimal(18, entity.getVlrCustoAdc());
				// Flag columns take "S" or "N".
				statementInsr.setString(19, (entity.isInativo()) ? "S" : "N");
				statementInsr.setString(20, (entity.isServico()) ? "S" : "N");
				statementInsr.setBigDecimal(21, entity.getPromocaoValor());
				statementInsr.setObject(22, entity.getPromocaoInicio());
				statementInsr.setObject(23, entity.getPromocaoFim());
				statementInsr.setString(24, entity.getLocal());
				statementInsr.setInt(25, entity.getDiasValidade());
				statementInsr.setString(26, entity.getCest());
				statementInsr.setString(27, entity.getBeneficioFiscal());
				statementInsr.setBigDecimal(28, entity.getvBCICMSSTRet());
				statementInsr.setBigDecimal(29, entity.getpSTRet());
				statementInsr.setBigDecimal(30, entity.getvICMSSTRet());
				statementInsr.setBigDecimal(31, entity.getvICMSSubstituto());
				statementInsr.setBoolean(32, entity.isEncomenda());
				statementInsr.setString(33, entity.getAnpCodigo());
				statementInsr.setString(34, entity.getAnpDescricao());
				statementInsr.setString(35, entity.getOrig());
				statementInsr.setString(36, entity.getTipoProduto());
				statementInsr.setBoolean(37, entity.isHabilitaExportacao());
				statementInsr.setString(38, entity.getNaturezaReceita());
				statementInsr.setBoolean(39, entity.isPesagemCheckout());
				statementInsr.setBoolean(40, entity.isNaoInformarObservacaoEmNfe());
				statementInsr.setString(41, entity.getClasseTributaria());
				statementInsr.setString(42, entity.getClasseTributariaNFCe());
				statementInsr.setString(43, entity.getClasseTributariaRegular());
				statementInsr.setString(44, entity.getClasseTributariaRegularNFCe());
				// The bind order follows the WHERE clause: id first, then idEmpresa.
				statementInsr.setLong(45, entity.getId());
				statementInsr.setLong(46, empresaAtual.getId());
				statementInsr.execute();
			} catch (Exception ex) {
				DialogException.open("Problemas ao atualizar produto", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			if (entity.getImagem() != null) {
				// A true result means the rollback has already been done inside setProdutoImagem.
				var isErro = setProdutoImagem(entity, conn, empresaAtual);
				if (isErro) {
					return true;
				}
			}

			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao alterar produto", ex).get();
			return true;
		}
		return false;
	}

	/**
	 * Runs on the caller's connection and neither commits nor touches auto-commit. Exceptions
	 * propagate, so the caller owns the transaction. It changes only the costs, fiscal
	 * classification, ICMS ST values, benefit code and cest.
	 */
	public void update(Connection conn, Produto entity) throws Exception {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (PreparedStatement statement = conn.prepareStatement("UPDATE produtos SET vlrCusto = ?, vlrCustoAdc = ?, "
				+ "classFiscal = ?, usuario = ?, dtAtualizacao = now(), vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, "
				+ "vICMSSubstituto=?, codBeneficioFiscal=?, cest= ? WHERE idEmpresa = ? AND id = ?")) {
			statement.setBigDecimal(1, entity.getVlrCusto());
			statement.setBigDecimal(2, entity.getVlrCustoAdc());
			statement.setLong(3, (entity.getClassfiscal().isPresent()) ? entity.getClassfiscal().get().getId() : 0);
			statement.setLong(4, usuarioAtual.getId());
			statement.setBigDecimal(5, entity.getvBCICMSSTRet());
			statement.setBigDecimal(6, entity.getpSTRet());
			statement.setBigDecimal(7, entity.getvICMSSTRet());
			statement.setBigDecimal(8, entity.getvICMSSubstituto());
			statement.setString(9, entity.getBeneficioFiscal());
			statement.setString(10, entity.getCest());
			// Here the WHERE order is idEmpresa first, then id, the reverse of the full update.
			statement.setLong(11, empresaAtual.getId());
			statement.setLong(12, entity.getId());
			statement.execute();
		}
	}
}
