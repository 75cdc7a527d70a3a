/*
 * Saves fiscal documents and the rows that depend on them, each save in one JDBC transaction. save
 * writes the docs row, or rewrites it. Before a rewrite it clears the old child rows, and when
 * stock is on it first undoes the old stock effect. It then inserts item movements, referenced
 * documents, payments, financial titles, cash entries and equipment and vehicle records, and marks
 * source documents as used. getProxNumero draws the next document number on a connection it opens
 * itself, while getProxIdCaixa computes cash-entry ids inside the caller's transaction. The
 * company and user come from FrmPrincipal's static accessors on every call, and savePagamentos
 * replaces only the payment rows of a document that already has a number.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocReferenciado;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.MovEquipamento;
import info.valnodor.erp.entity.MovVeiculo;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.os.FrmOrdens;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Failures are reported with DialogException rather than thrown; the one exception thrown is for a
 * document with no items. save, savePagamentos and getProxNumero each open their own connection
 * with Database.get() and close it through try-with-resources. getProxIdCaixa works on the
 * connection passed to it and neither commits nor closes it.
 */
public class NfeController {

	private static final Logger log = LoggerFactory.getLogger(NfeController.class);
	private static PessoaController pessoaController = null;
	private static NatOperController natOperController = null;
	private static ProdutoController produtoController = null;
	private static SitTribController sitTribController = null;
	private static ClassfiscalController classfiscalController = null;
	private static CaixaController caixaController = null;
	static {
		// These controllers are built once when the class loads and are shared by every instance;
		// in the code shown, save calls caixaController to fetch the current cash history.
		pessoaController = new PessoaController();
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
		caixaController = new CaixaController();
	}

	/**
	 * Reserves the next NFC-e number by incrementing empresas.NFCeNumero for the current company
	 * and reading the new value back, then commits both on the connection opened here. It returns
	 * 0 when either statement fails or the company row is missing, and save treats 0 as a failed
	 * allocation. Example: a NULL counter becomes COALESCE(NULL, 0) + 1 = 1, so 1 is returned, and
	 * the next call returns 2.
	 */
	public int getProxNumero() {

		PreparedStatement pst;
		ResultSet rs;

		// Stays 0 unless the SELECT finds the company row; 0 is the failure signal that callers
		// test for.
		int proxId = 0;

		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try (Connection conn = Database.get()) {
			// With manual commit the increment and the read are one transaction, so the UPDATE's
			// lock on the company row lasts until the commit and the read sees this call's own
			// increment.
			conn.setAutoCommit(false);
			try (PreparedStatement pst1 = conn
					.prepareStatement("UPDATE empresas SET NFCeNumero = COALESCE(NFCeNumero, 0)+1 WHERE id = ?")) {
				pst1.setLong(1, empresaAtual.getId());
				pst1.executeUpdate();
			} catch (SQLException ex) {
				conn.rollback();
				conn.setAutoCommit(true);
				DialogException.open("Problemas ao obter próximo ID do documento NFC-e", ex).get();
				return proxId;
			}
			try {
				// The read comes after the increment, so it returns the number just reserved, not
				// the previous one.
				pst = conn.prepareStatement("SELECT NFCeNumero AS ID FROM empresas WHERE id = ? FOR UPDATE");
				try {
					pst.setLong(1, empresaAtual.getId());
					rs = pst.executeQuery();
					try {
						if (rs.next()) {
							proxId = rs.getInt("ID");
						}
					} finally {
						if (rs != null) {
							rs.close();
						}
					}
				} finally {
					if (pst != null) {
						pst.close();
					}
				}
			} catch (Exception ex) {
				// Turning auto-commit back on here makes the check below skip the commit; proxId
				// keeps whatever it held, normally 0.
				conn.rollback();
				conn.setAutoCommit(true);
				DialogException.open("Problemas ao obter próximo Id lote do documento NFC-e", ex).get();
			}

			// Only the successful path reaches this point with auto-commit still off, so this
			// commit makes the reserved number permanent.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}

		} catch (Exception ex) {
			// Catches failures of Database.get, setAutoCommit, rollback or commit; proxId is
			// returned as the failure left it.
			DialogException.open("Problemas ao obter próximo ID do documento NFC-e", ex).get();
		}
		return proxId;

	}

	/**
	 * Computes the next caixa id for the current company as MAX(id) + 1, inside the caller's
	 * transaction, so ids inserted earlier in that transaction are counted. Example: with ids up
	 * to 7 present, the first call gives 8; after save inserts 8, the next call gives 9. With no
	 * rows, COALESCE yields 0 + 1 = 1. If the query fails it shows a dialog and returns null.
	 */
	public Long getProxIdCaixa(Connection conn) {

		// This stays 1 when the query returns no row. A failed query returns null after the dialog.
		Long proxId = 1L;
		PreparedStatement pst;
		ResultSet rs;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		try {
			// FOR UPDATE locks the rows read until the caller's transaction commits or rolls back.
			pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixa WHERE idEmpresa = ? FOR UPDATE");
			try {
				pst.setLong(1, empresaAtual.getId());
				rs = pst.executeQuery();
				try {
					if (rs.next()) {
						proxId = rs.getLong("ID");
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
			} finally {
				if (pst != null) {
					pst.close();
				}
			}
		} catch (Exception ex) {
			// Returning null rather than 1 separates a failed query from an empty table. In save,
			// unboxing this null for setLong throws, and save's catch turns that into a rollback.
			DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();
			return null;
		}
		return proxId;

	}

	/**
	 * Writes a document and all its dependent rows in one transaction on a connection opened here.
	 * It returns false only after the commit succeeds; each caught failure shows a dialog and
	 * returns true, so callers must read true as "not saved". With update false the docs row is
	 * inserted. With update true, the docs row keyed by company, tipoDoc, numero and serie is
	 * rewritten after its child rows are cleared, and when stock is on its previous stock effect
	 * is undone first.
	 */
	public boolean save(Doc entity, boolean update) {

		// This check comes first, so a document with no items never opens a connection or draws a
		// number.
		if (entity.getMovdocs().isEmpty()) {
			throw new UnsupportedOperationException("Não permitido gravar documento sem informações de movimentação!");
		}
		PreparedStatement pst;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		// These two parameters decide whether produtos.estoqueAtual is changed and whether
		// financeiro and caixa rows are written or cleared.
		boolean isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
		boolean isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
		CaixaHistorico ch = null;
		// The cash history is fetched up front only when caixa rows may be written; the later null
		// checks fetch it again if this call returned null.
		if (isGeraCaixa) {
			ch = caixaController.getCaixaHistorico();
		}

		try (Connection conn = Database.get()) {
			{
					// Everything up to the final commit is one transaction. Each inner catch rolls
					// back and turns auto-commit back on before returning, so statements already
					// run on this connection are undone.
					conn.setAutoCommit(false);
					// numero is the key for every child row below: the entity's own number, unless
					// a new one is drawn just after.
					int numero = entity.getNumero();
					boolean recarregarOrdens = false;
					// A number is drawn only when the document has none and is in one of these new
					// or generated states; a document in any other state, such as ALTERAR, keeps
					// its number as it stands.
					if (entity.getNumero() == 0 && (entity.getEstado() == DocUtil.Estado.NOVO
							|| entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS
							|| entity.getEstado() == DocUtil.Estado.GERADO_POR_EQUIVALENCIA
							|| entity.getEstado() == DocUtil.Estado.GERADO_POR_PDV
							|| entity.getEstado() == DocUtil.Estado.GERADO_POR_OS)) {
						// getProxNumero commits the increment on the connection it obtains itself,
						// not on conn.
						numero = getProxNumero();
						// 0 is getProxNumero's failure value and its dialog has already been
						// shown, so the save stops here; setNumero below runs only on success, so
						// the entity keeps 0.
						if (numero == 0) {
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						entity.setNumero(numero);
					}

					{
						// Insert path: one docs row with 69 parameters, and the placeholder groups
						// in the SQL must match the column list one for one.
						if (!update) {
							try {
								pst = conn.prepareStatement("insert into docs (tipoDoc, "
										+ "numero, " + "idEmpresa, " + "idCliForn, "
										+ "nomeCliForn, " + "serie, " + "lote, " + "situacao, "
										+ "vlrProdutos, " + "vlrServicos, " + "vlrFrete, "
										+ "vlrAcrescimo, " + "vlrDesconto, " + "vlrTotal, "
										+ "vlrRecebido, vlrTroco, "
										+ "registro, usuario, " + "dataEmissao, horaEmissao, "
										+ "dataSaida, horaSaida, " + "dataEntrada, status, "
										+ "idVendedor, nomeVendedor,  "
										+ "idFuncionario, nomeFuncionario, "
										+ "idTransportadora, " + "natOper, " + "condPag, "
										+ "tipo, destino, " + "frete, consumidor, " + "planoConta, "
										+ "centroCusto, presenca, indIntermed, "
										+ "infIntermedCNPJ, InfIntermedIdCadIntTran, "
										+ "finalidade, finalidadeNfe, "
										+ "chave, protocolo, "
										+ "tipoDocOrigem, idDocOrigem, serieDocOrigem, "
										+ "observacao1, volumes, especie, vBCICMS, "
										+ "vICMS, vBCICMSST, vICMSST, vIPI, "
										+ "geradoPorDocs, "
										+ "veiculoKm, veiculoCombustivel, veiculoCor, veiculoAnoMod, veiculoAnoFab,"
										+ "veiculoAno, veiculoModelo, veiculoMarca, veiculoPlaca,"
										+ "veiculoCilindrada, xmlEnvio, observacao2) values (" + "?,?,"
										+ "?,?,?,"
										+ "?,?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,"
										+ "?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,?,"
										+ "?,"
										+ "?,"
										+ "?,?,?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,"
										+ "?,?,?,"
										+ "?,?,"
										+ "?,?,?,"
										+ "?,?,"
										+ "?,"
										+ "?"
										+ ")");
								try {
 pst.setInt(1, entity.getTipoDoc().getCodigo());
									pst.setInt(2, numero);
									pst.setLong(3, empresaAtual.getId());
									pst.setLong(4, entity.getIdCliForn());
									pst.setString(5, entity.getNomeCliForn());
									pst.setString(6, entity.getSerie());
									pst.setInt(7, entity.getLote());
									pst.setInt(8, entity.getSituacao().getSituacao());
									pst.setBigDecimal(9, entity.getVlrProdutos());
									pst.setBigDecimal(10, entity.getVlrServicos());
									pst.setBigDecimal(11, entity.getVlrFrete());
									pst.setBigDecimal(12, entity.getVlrAcrescimos());
									pst.setBigDecimal(13, entity.getVlrDescontos());
									pst.setBigDecimal(14, entity.getVlrTotal());
									pst.setBigDecimal(15, entity.getVlrRecebido());
									pst.setBigDecimal(16, entity.getVlrTroco());
									// On insert, registro is taken from the entity; the update
									// path sets it with now() instead.
									pst.setObject(17, entity.getRegistro());
									pst.setLong(18, usuarioAtual.getId());
									pst.setObject(19, entity.getDataEmissao());
									pst.setObject(20, entity.getHoraEmissao());
									pst.setObject(21, entity.getDataSaida());
									pst.setObject(22, entity.getHoraSaida());
									pst.setObject(23, entity.getDataEntrada());
									pst.setInt(24, entity.getStatus());
									pst.setLong(25, entity.getIdVendedor());
									pst.setString(26, entity.getNomeVendedor());
									pst.setLong(27, entity.getIdFuncionario());
									pst.setString(28, entity.getNomeFuncionario());
									pst.setLong(29, entity.getIdTransportadora());
									// An absent natOper is stored as 0, not NULL, and every
									// Optional id written in this method uses the same 0.
									pst.setLong(30, entity.getNatOper().isPresent()
											? entity.getNatOper().get().getId()
											: 0);
									pst.setInt(31, entity.getCondPag().getCodigo());
									pst.setString(32, entity.getTipo().name());
									pst.setInt(33, entity.getDestino());
									pst.setInt(34, entity.getFrete());
									pst.setInt(35, entity.getConsumidor());
									pst.setLong(36, entity.getPlanoConta());
									pst.setLong(37, entity.getCentroCusto());
									pst.setInt(38, entity.getPresenca());
									pst.setInt(39, entity.getIndIntermed());
									pst.setString(40, entity.getInfIntermedCNPJ());
									pst.setString(41, entity.getInfIntermedIdCadIntTran());
									pst.setInt(42, entity.getFinalidade());
									pst.setString(43, entity.getFinalidadeNfe());
									pst.setString(44, entity.getChave());
									pst.setString(45, entity.getProtocolo());
									pst.setInt(46, entity.getDocOrigemTipo());
									pst.setInt(47, entity.getDocOrigemNumero());
									pst.setString(48, entity.getDocOrigemSerie());
									pst.setString(49, entity.getObservacao1());
									pst.setInt(50, entity.getVolumes());
									// On insert especie is trimmed to an empty string, while the
									// update path writes it as given.
									pst.setString(51, StringUtils.trimToEmpty(entity.getEspecie()));
									pst.setBigDecimal(52, entity.getvBCICMS());
									pst.setBigDecimal(53, entity.getvICMS());
									pst.setBigDecimal(54, entity.getvBCICMSST());
									pst.setBigDecimal(55, entity.getvICMSST());
									pst.setBigDecimal(56, entity.getvIPI());
									pst.setBoolean(57, entity.isGeradoPorDocs());
									pst.setString(58, entity.getVeiculoKm());
									pst.setString(59, entity.getVeiculoCombustivel());
									pst.setString(60, entity.getVeiculoCor());
									pst.setString(61, entity.getVeiculoAnoMod());
									pst.setString(62, entity.getVeiculoAnoFab());
									pst.setString(63, entity.getVeiculoAno());
									pst.setString(64, entity.getVeiculoModelo());
									pst.setString(65, entity.getVeiculoMarca());
									pst.setString(66, entity.getVeiculoPlaca());
									pst.setString(67, entity.getVeiculoCilindrada());
									pst.setString(68, entity.getXmlEnvio());
									pst.setString(69, entity.getObservacao2());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								// A failed docs insert ends the save before any child row is
								// written.
								DialogException.open("Problemas ao gravar documento (docs)", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}

						} else {

							// Update path, first step: when stock is on, undo the stock effect of
							// the items saved last time. The reversal reads those items from
							// movdocs, so it has to run before the DELETE below removes them.
							if (isBaixaEstoque) {
								// Only rows stored with movEstoque 'S' are reversed, and these are
								// exactly the items that changed stock when they were inserted,
								// because of the flag written with each movdocs row further down.
								pst = conn.prepareStatement(
										"SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND movEstoque = ?");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, entity.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, "S");
									ResultSet rs;
									try {
										rs = pst.executeQuery();
										try {
											// estorna no estoque as movimentações já gravadas do documento
											while (rs.next()) {
												// For each old item the product's stock is read and
												// locked, then written back adjusted, all inside
												// this transaction.
												Long idProduto = rs.getLong("idProduto");
												BigDecimal qtd = rs.getBigDecimal("quantidade");
												BigDecimal result = BigDecimal.ZERO;
												BigDecimal estoque;
												PreparedStatement pstProduto = conn.prepareStatement(
														"SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ? FOR UPDATE");
												try {
													pstProduto.setLong(1, empresaAtual.getId());
													pstProduto.setLong(2, idProduto);
													ResultSet rsProduto = pstProduto.executeQuery();
													try {
														if (rsProduto.next()) {
															estoque = rsProduto.getBigDecimal("estoqueAtual");
															// The reversal inverts the document's direction: for
															// a tipo S document the old quantity is added back,
															// otherwise it is subtracted. Example: stock 10 and
															// a saved quantity of 3 on an S document gives 13.
															result = (entity.getTipo() == DocUtil.Tipo.S)
																	? estoque.add(qtd)
																	: estoque.subtract(qtd);
														}
													} finally {
														if (rsProduto != null) {
															rsProduto.close();
														}
													}
												} finally {
													if (pstProduto != null) {
														pstProduto.close();
													}
												}
												// If the product row was not found, result stays
												// zero, but this UPDATE then matches no row either.
												PreparedStatement pstUpdateProduto = conn.prepareStatement(
												        "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?");
												try {
												        pstUpdateProduto.setBigDecimal(1, result);
												        pstUpdateProduto.setLong(2, empresaAtual.getId());
												        pstUpdateProduto.setLong(3, idProduto);
												        pstUpdateProduto.execute();
												} finally {
												        if (pstUpdateProduto != null) {
												            pstUpdateProduto.close();
												        }
												    }
											}
										} finally {
											if (rs != null) {
												rs.close();
											}
										}
									} catch (Exception ex) {
										// A failure while reading or adjusting stock aborts the
										// whole save, undoing the reversals already applied.
										DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex)
												.get();
										conn.rollback();
										conn.setAutoCommit(true);
										return true;
									}
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
								// The old item rows are removed on this path, so the loop further
								// down can insert the current items without duplicates.
								try {
									pst = conn.prepareStatement(
											"DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							} else {
								// With stock off there is nothing to reverse; only the old item
								// rows are removed.
								try {
									pst = conn.prepareStatement(
											"DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							// Equipment and vehicle rows are cleared only when the entity carries
							// one, which is the same condition as the matching inserts further
							// down.
							if (entity.getMovEquipamento() != null) {
								try {
									pst = conn.prepareStatement(
											"DELETE FROM movEquipamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (SQLException ex) {
									DialogException
											.open("Problemas ao remover movimentação de equipamento (movEquipamentos)", ex)
											.get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							if (entity.getMovVeiculo() != null) {
								try {
									pst = conn.prepareStatement(
											"DELETE FROM movVeiculos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException
											.open("Problemas ao remover movimentação de veiculo (movVeiculos)", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							// Referenced documents and payments are also matched by serie, whereas
							// movDocs, movEquipamentos and movVeiculos are deleted by company,
							// tipoDoc and numero alone.
							try {
								pst = conn.prepareStatement(
										"DELETE FROM docs_referenciados WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, entity.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, entity.getSerie());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException
										.open("Problemas ao remover documentos referenciados (docs_referenciados)", ex)
										.get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}

							// Payments are deleted here without any condition; if the entity has
							// payments they are deleted once more just before being reinserted.
							try {
								pst = conn.prepareStatement(
										"DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, entity.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, entity.getSerie());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao remover pagamentos", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}

							// Cash and financial rows are cleared only under the conditions on the
							// financeiro and caixa inserts further down, so with those flags off
							// the earlier rows stay as they are.
							if (isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
								if (ch == null) {
									ch = caixaController.getCaixaHistorico();
								}
								try {
									// Only entries booked under the current cash history id are
									// removed; entries for this document under another history id
									// remain.
									pst = conn.prepareStatement(
											"DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										pst.setString(4, entity.getSerie());
										pst.setLong(5, ch.getId());
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}

								try {
									pst = conn.prepareStatement(
											"DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND tipo = ?");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setInt(2, entity.getTipoDoc().getCodigo());
										pst.setInt(3, numero);
										// The financeiro tipo to delete is derived from the
										// document: R for a tipo S document, P for any other.
										pst.setString(4, (entity.getTipo() == DocUtil.Tipo.S) ? "R" : "P");
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao remover financeiro (financeiro)", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							// The docs row is rewritten last on this path: 59 SET values followed
							// by the four key values, so company, tipoDoc, numero and serie select
							// the row and are never changed.
							try {
								pst = conn.prepareStatement(
										"update docs set idCliForn = ?, nomeCliForn = ?, situacao = ?, vlrProdutos = ?, "
												+ "vlrServicos = ?, vlrFrete =  ?, "
												+ "vlracrescimo = ?, vlrdesconto = ?, vlrTotal =  ?, "
												+ "vlrRecebido = ?, vlrTroco = ?, "
												+ "usuario = ?, registro = now(), "
												+ "dataEmissao = ?, horaEmissao = ?," + "dataSaida = ?, horaSaida = ?, "
												+ "status = ?, idVendedor = ?, "
												+ "nomeVendedor = ?, " + "idTransportadora = ?, natOper = ?, "
												+ "condPag = ?, tipo = ?, destino = ?, " + "frete = ?, consumidor = ?, "
												+ "planoConta = ?, centroCusto = ?, presenca = ?, indIntermed = ?,"
												+ "infIntermedCNPJ = ?, InfIntermedIdCadIntTran = ?,"
												+ "finalidade = ?, finalidadeNfe = ?,"
												+ "chave = ?, protocolo = ?, volumes = ?, especie = ?, "
												+ "vBCICMS = ?, vICMS = ?, vBCICMSST = ?, vICMSST = ?, vIPI = ?,"
												+ "observacao1 = ?, geradoPorDocs = ?, veiculoKm = ?, veiculoCombustivel = ?,"
												+ "veiculoCor = ?, veiculoAnoMod = ?, veiculoAnoFab = ?, veiculoAno = ?,"
												+ "veiculoModelo = ?, veiculoMarca = ?, veiculoPlaca = ?,"
												+ "xmlEnvio = ?, observacao2 = ?, idFuncionario = ?, nomeFuncionario = ?, veiculoCilindrada = ? "
												+ "where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?");
								try {
									pst.setLong(1, entity.getIdCliForn());
									pst.setString(2, entity.getNomeCliForn());
									pst.setInt(3, entity.getSituacao().getSituacao());
									pst.setBigDecimal(4, entity.getVlrProdutos());
									pst.setBigDecimal(5, entity.getVlrServicos());
									pst.setBigDecimal(6, entity.getVlrFrete());
									pst.setBigDecimal(7, entity.getVlrAcrescimos());
									pst.setBigDecimal(8, entity.getVlrDescontos());
									pst.setBigDecimal(9, entity.getVlrTotal());
									pst.setBigDecimal(10, entity.getVlrRecebido());
									pst.setBigDecimal(11, entity.getVlrTroco());
									pst.setLong(12, usuarioAtual.getId());
									pst.setObject(13, entity.getDataEmissao());
									pst.setObject(14, entity.getHoraEmissao());
									pst.setObject(15, entity.getDataSaida());
									pst.setObject(16, entity.getHoraSaida());
									pst.setInt(17, entity.getStatus());
									pst.setLong(18, entity.getIdVendedor());
									pst.setString(19, entity.getNomeVendedor());
									pst.setLong(20, entity.getIdTransportadora());
									pst.setLong(21, entity.getNatOper().isPresent()
											? entity.getNatOper().get().getId()
											: 0);
									pst.setInt(22, entity.getCondPag().getCodigo());
									pst.setString(23, entity.getTipo().name());
									pst.setInt(24, entity.getDestino());
									pst.setInt(25, entity.getFrete());
									pst.setInt(26, entity.getConsumidor());
									pst.setLong(27, entity.getPlanoConta());
									pst.setLong(28, entity.getCentroCusto());
									pst.setInt(29, entity.getPresenca());
									pst.setInt(30, entity.getIndIntermed());
									pst.setString(31, entity.getInfIntermedCNPJ());
									pst.setString(32, entity.getInfIntermedIdCadIntTran());
									pst.setInt(33, entity.getFinalidade());
									pst.setString(34, entity.getFinalidadeNfe());
									pst.setString(35, entity.getChave());
									pst.setString(36, entity.getProtocolo());
									pst.setInt(37, entity.getVolumes());
									pst.setString(38, entity.getEspecie());
									pst.setBigDecimal(39, entity.getvBCICMS());
									pst.setBigDecimal(40, entity.getvICMS());
									pst.setBigDecimal(41, entity.getvBCICMSST());
									pst.setBigDecimal(42, entity.getvICMSST());
									pst.setBigDecimal(43, entity.getvIPI());
									pst.setString(44, entity.getObservacao1());
									pst.setBoolean(45, entity.isGeradoPorDocs());
									pst.setString(46, entity.getVeiculoKm());
									pst.setString(47, entity.getVeiculoCombustivel());
									pst.setString(48, entity.getVeiculoCor());
									pst.setString(49, entity.getVeiculoAnoMod());
									pst.setString(50, entity.getVeiculoAnoFab());
									pst.setString(51, entity.getVeiculoAno());
									pst.setString(52, entity.getVeiculoModelo());
									pst.setString(53, entity.getVeiculoMarca());
									pst.setString(54, entity.getVeiculoPlaca());
									pst.setString(55, entity.getXmlEnvio());
									pst.setString(56, entity.getObservacao2());
									pst.setLong(57, entity.getIdFuncionario());
									pst.setString(58, entity.getNomeFuncionario());
									pst.setString(59, entity.getVeiculoCilindrada());
									pst.setLong(60, empresaAtual.getId());
									pst.setInt(61, entity.getTipoDoc().getCodigo());
									pst.setInt(62, numero);
									pst.setString(63, entity.getSerie());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao atualizar documento (docs)", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					// The item list cannot be empty here, because an empty one was rejected at the
					// top.
					if (!entity.getMovdocs().isEmpty()) {
						for (MovDoc movdoc : entity.getMovdocs()) {
							// Only items flagged to move stock change produtos.estoqueAtual, and only
							// when the stock parameter is on. Every item still gets a movdocs row below.
							if (isBaixaEstoque && movdoc.isMovEstoque()) {

								// Both start at zero and are overwritten only when the product row
								// exists and the item's tipo is S or E.
								BigDecimal estAnterior = BigDecimal.ZERO;
								BigDecimal estNovo = BigDecimal.ZERO;

								try {
									// FOR UPDATE holds the product row until the final commit or
									// rollback, so another transaction that also locks it cannot
									// change the stock between this read and the UPDATE.
									pst = conn.prepareStatement(
											"SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ? FOR UPDATE");
									try {
										pst.setLong(1, empresaAtual.getId());
										pst.setLong(2, movdoc.getIdProduto());
										ResultSet rs;
										rs = pst.executeQuery();
										try {
											if (rs.next()) {
												estAnterior = rs.getBigDecimal("estoqueAtual");
											}
										} finally {
											if (rs != null) {
												rs.close();
											}
										}
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao estoque atual", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}

								// Item tipo S subtracts the quantity and tipo E adds it. Example:
								// stock 20, quantity 5 and tipo S give 15, and the movdocs row
								// then records 20 before and 15 after.
								if (movdoc.getTipo() == DocUtil.Tipo.S) {
									estNovo = estAnterior.subtract(movdoc.getQuantidade());
								} else if (movdoc.getTipo() == DocUtil.Tipo.E) {
									estNovo = estAnterior.add(movdoc.getQuantidade());
								}


								try {
									pst = conn.prepareStatement(
											"UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?");
									try {
										pst.setBigDecimal(1, estNovo);
										pst.setLong(2, empresaAtual.getId());
										pst.setLong(3, movdoc.getIdProduto());
										pst.executeUpdate();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (Exception ex) {
									DialogException.open("Problemas ao atualizar estoque atual", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}

								// These values fill estAnterior and estAtual in the movdocs row;
								// for items that do not move stock, the entity's existing values
								// are written instead.
								movdoc.setEstAnterior(estAnterior);
								movdoc.setEstAtual(estNovo);

							}

							try {
								// 54 parameters, one per column. The tipo column takes the
								// document's tipo, while the stock arithmetic above uses the
								// item's.
								pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, "
										+ "numero, serie, unMed, sequencia, idProduto, nomeProduto, "
										+ "tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, vlrDesc, "
										+ "vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, "
										+ "natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario,"
										+ "vBCICMSST, pICMSST, vICMSST, pMVAST, pRedBCST, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto,"
										+ "vIPI, pIPI, vBCIPI,"
										+ "vBCICMS, pICMS, vICMS, pRedBC, vICMSOp, pDif, vICMSDif," + "xPed, nItemPed)"
										+ " values (" + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,"
										+ "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,"
										+ "?,?,?,?,?," + "?,?,?,?)");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, entity.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, entity.getSerie());
									pst.setString(5, movdoc.getUnMed());
									pst.setInt(6, movdoc.getSequencia());
									pst.setLong(7, movdoc.getIdProduto());
									pst.setString(8, movdoc.getNomeProduto());
									pst.setString(9, entity.getTipo().name());
									pst.setBigDecimal(10, movdoc.getQuantidade());
									pst.setBigDecimal(11, movdoc.getEstAnterior());
									pst.setBigDecimal(12, movdoc.getEstAtual());
									pst.setBigDecimal(13, movdoc.getVlrUnitario());
									pst.setBigDecimal(14, movdoc.getVlrCustoAtual());
									pst.setBigDecimal(15, movdoc.getVlrDesc());
									pst.setBigDecimal(16, movdoc.getVlrAcr());
									pst.setBigDecimal(17, movdoc.getVlrFrete());
									pst.setBigDecimal(18, movdoc.getVlrTrib());
									pst.setLong(19, usuarioAtual.getId());
									pst.setObject(20, movdoc.getDataMov());
									pst.setObject(21, movdoc.getHoraMov());
									// The stock reversal on the next update looks for this flag,
									// so it must be 'S' exactly when estoqueAtual was changed
									// above.
									pst.setString(22, (isBaixaEstoque && movdoc.isMovEstoque()) ? "S" : "N");
									pst.setInt(23, movdoc.getSituacao());
									pst.setLong(24, movdoc.getNatOper().isPresent()
											? movdoc.getNatOper().get().getId()
											: 0);
									pst.setLong(25, movdoc.getSitTrib().isPresent()
											? movdoc.getSitTrib().get().getId()
											: 0);
									pst.setLong(26, movdoc.getClassfiscal().isPresent()
											? movdoc.getClassfiscal().get().getId()
											: 0);
									pst.setString(27, movdoc.isServico() ? "S" : "N");
									pst.setLong(28, entity.getIdCliForn());
									pst.setString(29, entity.getNomeCliForn());
									pst.setLong(30, entity.getIdVendedor());
									pst.setString(31, entity.getNomeVendedor());
									pst.setLong(32, entity.getIdFuncionario());
									pst.setString(33, entity.getNomeFuncionario());
									pst.setBigDecimal(34, movdoc.getvBCICMSST());
									pst.setBigDecimal(35, movdoc.getpICMSST());
									pst.setBigDecimal(36, movdoc.getvICMSST());
									pst.setBigDecimal(37, movdoc.getpMVAST());
									pst.setBigDecimal(38, movdoc.getpRedBCICMSST());
									pst.setBigDecimal(39, movdoc.getvBCICMSSTRet());
									pst.setBigDecimal(40, movdoc.getpSTRet());
									pst.setBigDecimal(41, movdoc.getvICMSSTRet());
									pst.setBigDecimal(42, movdoc.getvICMSSubstituto());
									pst.setBigDecimal(43, movdoc.getvIPI());
									pst.setBigDecimal(44, movdoc.getpIPI());
									pst.setBigDecimal(45, movdoc.getvBCIPI());

									pst.setBigDecimal(46, movdoc.getvBCICMS());
									pst.setBigDecimal(47, movdoc.getpICMS());
									pst.setBigDecimal(48, movdoc.getvICMS());
									pst.setBigDecimal(49, movdoc.getpRedBCICMS());

									pst.setBigDecimal(50, movdoc.getvICMSOp());
									pst.setBigDecimal(51, movdoc.getpDif());
									pst.setBigDecimal(52, movdoc.getvICMSDif());
									pst.setString(53, movdoc.getxPed());
									pst.setString(54, movdoc.getnItemPed());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao gravar movimentação (movdocs)", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}
					// Each reference row takes tipoDoc and serie from the reference object, and
					// numero from this document. The delete on the update path filters on the
					// document's own tipoDoc and serie, so it finds these rows again only when the
					// two agree.
					if (!entity.getDocsReferenciados().isEmpty()) {
						for (DocReferenciado docRef : entity.getDocsReferenciados()) {
							try {
								pst = conn.prepareStatement("insert into docs_referenciados (idEmpresa, tipoDoc, "
										+ "numero, serie, docRefNumero, docRefSerie, "
										+ "docRefData, docRefChave, docRefMovimentouEstoque "
										+ ") VALUES (?,?,?,?,?,?,?,?,?)");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, docRef.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, docRef.getSerie());
									pst.setInt(5, docRef.getDocRefNumero());
									pst.setString(6, StringUtils.trimToEmpty(docRef.getDocRefSerie()));
									pst.setObject(7, docRef.getDocRefData());
									pst.setString(8, docRef.getDocRefChave());
									pst.setBoolean(9, docRef.isDocRefMovimentouEstoque());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException
										.open("Problemas ao gravar documentos referenciados (docs_referenciados)", ex)
										.get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					// Deleting before inserting makes a re-save replace the set of payments rather
					// than add to it; on the update path this repeats the earlier delete.
					if (!entity.getPagamentos().isEmpty()) {
						try {
							pst = conn.prepareStatement(
									"DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?");
							try {
								pst.setLong(1, empresaAtual.getId());
								pst.setInt(2, entity.getTipoDoc().getCodigo());
								pst.setInt(3, numero);
								pst.setString(4, entity.getSerie());
								pst.execute();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao remover pagamentos", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						// Only SQLException is caught for each payment; any other exception while
						// building a row goes to the outer catch instead.
						for (Pagamento pagamento : entity.getPagamentos()) {
							try {
								pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, "
										+ "idFormaPag, nomeFormaPag, serie, idCliForn, " + "tipo, valor, dataEmissao, "
										+ "dataLanc, parcela, nossoNumero, " + "barras, usuario, cnpj, tBand, "
										+ "cAut, primeiraVia, segundaVia, horaEmissao, "
										+ "transacao_pos_controle, transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, "
										+ "nsuSitef, nsuHost, tpPag, transacao_valnodor_pay, "
										+ "dtCadastro, dtAtualizacao "
										+ ") values (" + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,"
										+ "?,?,?,?,?," + "?,?,?,?,?," + "now(),now())");
								try {
									pst.setInt(1, entity.getTipoDoc().getCodigo());
									pst.setInt(2, numero);
									pst.setLong(3, empresaAtual.getId());
									pst.setLong(4, pagamento.getIdFormaPag());
									pst.setString(5, pagamento.getNomeFormaPag());
									pst.setString(6, entity.getSerie());
									pst.setLong(7, entity.getIdCliForn());
									pst.setString(8, pagamento.getTipo());
									pst.setBigDecimal(9, pagamento.getValor());
									pst.setObject(10, pagamento.getDataEmissao());
									pst.setObject(11, pagamento.getDataLanc());
									pst.setInt(12, pagamento.getParcela());
									pst.setString(13, pagamento.getNossoNumero());

									// barras is filled only for payments of tipo "Financeiro" and
									// is an empty string for any other tipo. It joins the tipoDoc
									// code, numero padded to 7 digits, serie padded to 3, parcela
									// padded to 3, and the digits of dataLanc. Example: code 1,
									// number 42, serie "1" and parcela 2 give "1" + "0000042" +
									// "001" + "002", followed by the date's digits. leftPad only
									// pads and never cuts, so a longer value keeps all its
									// characters.
									StringBuilder barras = new StringBuilder();
									if ("Financeiro".equals(pagamento.getTipo())) {

										barras.append(entity.getTipoDoc().getCodigo());
										barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
										barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
										barras.append(StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0"));
										barras.append(String.valueOf(pagamento.getDataLanc()).replaceAll("\\D", ""));
									}
									pst.setString(14, barras.toString());
									pst.setLong(15, usuarioAtual.getId());
									pst.setString(16, pagamento.getCnpj());
									pst.setString(17, pagamento.getTBand());
									pst.setString(18, pagamento.getCAut());
									pst.setString(19, pagamento.getPrimeiraVia());
									pst.setString(20, pagamento.getSegundaVia());
									pst.setString(21, DataUtil.asLocalTime(pagamento.getHoraEmissao()));
									pst.setBoolean(22, pagamento.isTransacaoPosControle());
									pst.setBoolean(23, pagamento.isTransacaoTef());
									pst.setBoolean(24, pagamento.isTransacaoTefConfirmada());
									pst.setBoolean(25, pagamento.isTransacaoTefCancelada());
									pst.setBigDecimal(26, pagamento.getVlrTroco());
									pst.setString(27, pagamento.getNsuSitef());
									pst.setString(28, pagamento.getNsuHost());
									pst.setString(29, pagamento.getTpPag());
									pst.setBoolean(30, pagamento.isTransacaoValnodorPay());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (SQLException ex) {
								DialogException.open("Problemas ao gravar pagamentos", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					// Financial titles are written only when caixa generation is on and the
					// document does not opt out of financial updates; the caixa inserts below use
					// the same three conditions.
					if (!entity.getFinanceiro().isEmpty() && isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
						for (Financeiro titulo : entity.getFinanceiro()) {
							try {
								// dtCadastro, dtAtualizacao and dataEmissao come from now() in the
								// SQL, so there are 26 placeholders, with dataVencimento at 7.
								pst = conn.prepareStatement(
										"insert into financeiro (idEmpresa, tipoDoc, numero, serie, "
												+ "parcela, usuario, dtCadastro, dtAtualizacao, "
												+ "dataEmissao, dataVencimento, tipo, "
												+ "situacao, idCliForn, nomeCliForn, " + "vlrTitulo, vlrAcrescimo, "
												+ "vlrDesconto, vlrTotal, " + "vlrPago, vlrSaldo, "
												+ "planoConta, centroCusto, idFormaPag, nomeFormaPag, "
												+ "idVen,nomeVen, " + "juros, multa, barras) values("
												+ "?,?,?,?,?,?,now(),now(),now(),?,?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,?,?,?,?"
												+ ")");
								try {
									pst.setLong(1, empresaAtual.getId());
									pst.setInt(2, entity.getTipoDoc().getCodigo());
									pst.setInt(3, numero);
									pst.setString(4, entity.getSerie());
									pst.setInt(5, titulo.getParcela());
									pst.setLong(6, usuarioAtual.getId());

									pst.setObject(7, titulo.getDataVencimento());
									pst.setString(8, titulo.getTipo().name());
									pst.setString(9, titulo.getSituacao().name());
									pst.setLong(10, entity.getIdCliForn());
									pst.setString(11, entity.getNomeCliForn());
									pst.setBigDecimal(12, titulo.getVlrTitulo());
									pst.setBigDecimal(13, titulo.getVlrAcrescimo());
									pst.setBigDecimal(14, titulo.getVlrDesconto());
									pst.setBigDecimal(15, titulo.getVlrTotal());
									pst.setBigDecimal(16, titulo.getVlrPago());
									pst.setBigDecimal(17, titulo.getVlrSaldo());
									pst.setLong(18, entity.getPlanoConta());
									pst.setLong(19, entity.getCentroCusto());
									pst.setLong(20, titulo.getIdFormaPag());
									pst.setString(21, titulo.getNomeFormaPag());
									pst.setLong(22, entity.getIdVendedor());
									pst.setString(23, entity.getNomeVendedor());
									// juros and multa are written as 0 for every title.
									pst.setInt(24, 0);
									pst.setInt(25, 0);

									// Uses the same barras layout as the payments, built from
									// dataVencimento instead and written for every title.
									StringBuilder barras = new StringBuilder();
									barras.append(entity.getTipoDoc().getCodigo());
									barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
									barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
									barras.append(StringUtils.leftPad(String.valueOf(titulo.getParcela()), 3, "0"));
									barras.append(String.valueOf(titulo.getDataVencimento()).replaceAll("\\D", ""));
									pst.setString(26, barras.toString());

									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao gravar financeiro (financeiro)", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					if (!entity.getCaixa().isEmpty() && isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
						// If ch is still null, ch.getId() throws inside the try below, and its
						// catch rolls the save back.
						if (ch == null) {
							ch = caixaController.getCaixaHistorico();
						}
						for (Caixa lancamento : entity.getCaixa()) {
							// Each entry gets its id on this same connection, so it sees the ids
							// inserted before it in this loop. Example: with a highest existing id
							// of 7, two entries get 8 and 9.
							Long proxId = getProxIdCaixa(conn);
							try {
								// If the id already exists, ON DUPLICATE KEY UPDATE overwrites
								// that row's date, time, description, tipo, amounts, tipoDoc,
								// idCaixa, user and dtAtualizacao instead of failing. idEmpresa,
								// planoConta, centroCusto, numero, serie, idBanco and idFormaPag
								// keep their old values.
								pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, "
										+ "descricao, tipo, planoConta, centroCusto, vlrEntrada, "
										+ "vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) "
										+ "values(?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,?,?,?,now(),now()) "
										+ "ON DUPLICATE KEY UPDATE "
										+ "dataLanc = VALUES(dataLanc), horaLanc = VALUES(horaLanc), descricao = VALUES(descricao), tipo = VALUES(tipo), "
										+ "vlrEntrada = VALUES(vlrEntrada), vlrSaida = VALUES(vlrSaida), tipoDoc = VALUES(tipoDoc), "
										+ "idCaixa = VALUES(idCaixa), usuario = VALUES(usuario), dtAtualizacao = VALUES(dtAtualizacao) ");
								try {
									// A null proxId from getProxIdCaixa throws here when it is
									// unboxed, and the catch below rolls the save back.
									pst.setLong(1, proxId);
									pst.setLong(2, empresaAtual.getId());
									pst.setObject(3, lancamento.getDataLanc());
									pst.setObject(4, lancamento.getHoraLanc());
									// Every "n° 0" in the description is replaced with the
									// document number, so "Venda n° 0" becomes "Venda n° 42" for
									// number 42.
									pst.setString(5,
											lancamento.getDescricao().replace("n\u00b0 0", "n\u00b0 " + String.valueOf(numero)));
									pst.setString(6, lancamento.getTipo().name());
									pst.setLong(7, entity.getPlanoConta());
									pst.setLong(8, entity.getCentroCusto());
									pst.setBigDecimal(9, lancamento.getVlrEntrada());
									pst.setBigDecimal(10, lancamento.getVlrSaida());
									pst.setInt(11, entity.getTipoDoc().getCodigo());
									pst.setInt(12, numero);
									pst.setString(13, entity.getSerie());
									pst.setInt(14, ch.getId());
									pst.setLong(15, usuarioAtual.getId());
									pst.setLong(16, lancamento.getBanco().isPresent()
											? lancamento.getBanco().get().getId()
											: 0);
									pst.setLong(17, lancamento.getFormaPagamento().isPresent()
											? lancamento.getFormaPagamento().get().getId()
											: 0);
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao gravar lançamentos (caixa)", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					// The entity carries at most one equipment record and one vehicle record, each
					// written only when present.
					if (entity.getMovEquipamento() != null) {
						MovEquipamento movEquipamento = entity.getMovEquipamento();
						try {
							pst = conn.prepareStatement("insert into movEquipamentos "
									+ "(idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado,"
									+ " defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) values "
									+ "(?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,now())");
							try {
 pst.setLong(1, empresaAtual.getId());
								pst.setInt(2, entity.getTipoDoc().getCodigo());
								pst.setInt(3, numero);
								pst.setLong(4, movEquipamento.getEquipamento().isPresent()
										? movEquipamento.getEquipamento().get().getId()
										: 0);
								pst.setString(5, movEquipamento.getMva());
								pst.setString(6, movEquipamento.getSelo());
								pst.setString(7, movEquipamento.getLacreRetirado());
								pst.setString(8, movEquipamento.getLacreColocado());
								pst.setString(9, movEquipamento.getDefeitoInformado());
								pst.setString(10, movEquipamento.getDefeitoConstatado());
								pst.setString(11, movEquipamento.getAtendenteNome());
								pst.setString(12, movEquipamento.getAtendenteMatricula());
								pst.setLong(13, usuarioAtual.getId());
								pst.setString(14, movEquipamento.getDescricao());
								pst.execute();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao inserir movimentação de equipamento", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
					}

					// The vehicle movement row stores the given km string and the vehicle id, or 0
					// when no vehicle is attached.
					if (entity.getMovVeiculo() != null) {
						MovVeiculo movVeiculo = entity.getMovVeiculo();
						try {
							pst = conn.prepareStatement(
									"insert into movVeiculos " + "(idEmpresa, tipoDoc, numero, veiculo,"
											+ " km, usuario, dtCadastro) values " + "(?,?,?,?,?,?,now())");
							try {
								pst.setLong(1, empresaAtual.getId());
								pst.setInt(2, entity.getTipoDoc().getCodigo());
								pst.setInt(3, numero);
								pst.setLong(4, movVeiculo.getVeiculo().isPresent()
										? movVeiculo.getVeiculo().get().getId()
										: 0);
								pst.setString(5, movVeiculo.getKm());
								pst.setLong(6, usuarioAtual.getId());
								pst.execute();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao inserir movimentação de veiculo", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}

						// The vehicle's own km is overwritten only when a non-blank km is given
						// and a vehicle is present; otherwise only the movVeiculos row is written.
						if (StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {

							try {
								pst = conn.prepareStatement("UPDATE veiculos SET km = ? WHERE idEmpresa = ? AND id=?");
								try {
									pst.setString(1, movVeiculo.getKm());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movVeiculo.getVeiculo().get().getId());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (Exception ex) {
								DialogException.open("Problemas ao atualizar KM de veiculo", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
						}
					}

					// For NF-e documents not in the ALTERAR state, the company's NFeNumero and
					// NFeLote are set to this document's number and lote. This is a plain
					// assignment, unlike the increment of NFCeNumero in getProxNumero.
					if (entity.getEstado() != DocUtil.Estado.ALTERAR && entity.getTipoDoc() == DocUtil.TipoDoc.NFE) {
						try {
							pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?");
							try {
								pst.setInt(1, numero);
								pst.setInt(2, entity.getLote());
								pst.setLong(3, empresaAtual.getId());
								pst.executeUpdate();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)",
									ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
					}

					// A source document is recognised only when its type, number and a non-blank
					// serie are all set; its status is then set to true in this same transaction.
					if (entity.getDocOrigemTipo() != 0 && entity.getDocOrigemNumero() != 0
							&& StringUtils.isNotBlank(entity.getDocOrigemSerie())) {

						try {
							pst = conn.prepareStatement(
									"UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?");
							try {
								pst.setBoolean(1, Boolean.TRUE);
								pst.setLong(2, empresaAtual.getId());
								pst.setInt(3, entity.getDocOrigemTipo());
								pst.setInt(4, entity.getDocOrigemNumero());
								pst.setString(5, entity.getDocOrigemSerie());
								pst.execute();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (SQLException ex) {
							DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						// An originating service order is also moved to OS_REALIZADA, and the
						// orders screen is reloaded. The reload runs after the commit at the end
						// of this method.
						if (entity.getDocOrigemTipo() == DocUtil.TipoDoc.OS.getCodigo()) {
							try {
								pst = conn.prepareStatement(
										"UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?");
								try {
									pst.setInt(1, DocUtil.Situacao.OS_REALIZADA.getSituacao());
									pst.setLong(2, empresaAtual.getId());
									pst.setInt(3, entity.getDocOrigemTipo());
									pst.setInt(4, entity.getDocOrigemNumero());
									pst.setString(5, entity.getDocOrigemSerie());
									pst.execute();
								} finally {
									if (pst != null) {
										pst.close();
									}
								}
							} catch (SQLException ex) {
								DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}
							recarregarOrdens = true;
						}
					}

					// A document built from several sources sets status to true on each referenced
					// document, using the reference's own type, number and serie.
					if (entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS) {
						if (!entity.getDocsReferenciados().isEmpty()) {
							for (DocReferenciado docRef : entity.getDocsReferenciados()) {
								try {
									pst = conn.prepareStatement(
											"UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?");
									try {
										pst.setBoolean(1, Boolean.TRUE);
										pst.setLong(2, empresaAtual.getId());
										pst.setInt(3, docRef.getDocRefTipoDoc().getCodigo());
										pst.setInt(4, docRef.getDocRefNumero());
										pst.setString(5, docRef.getDocRefSerie());
										pst.execute();
									} finally {
										if (pst != null) {
											pst.close();
										}
									}
								} catch (SQLException ex) {
									DialogException.open("Problemas ao atualizar status do documento de origem", ex)
											.get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
						}
					}

					// Auto-commit is still off here, because each caught failure before this point
					// returned after turning it back on. This commit is the single point where all
					// the writes above take effect.
					if (!conn.getAutoCommit()) {
						conn.commit();
						conn.setAutoCommit(true);
					}
					// Runs outside the transaction; if it throws, the outer catch reports the
					// error and returns true, even though the document is already committed.
					if (recarregarOrdens) {
						FrmOrdens.getInstancia().carregarTabela("DocController");
					}

					// false is the success value.
					return false;
			}
		} catch (Exception ex2) {
			// Reached by exceptions that no inner catch handles. Examples are a prepareStatement
			// failure in the stock reversal, an exception type the SQLException-only catches do
			// not take, or a failure of the final commit.
			DialogException.open("Problemas ao gravar documento", ex2).get();
			return true;
		}
	}

	/**
	 * Replaces the payments of a document that already has its number. It deletes every pagamentos
	 * row for the company, tipoDoc, numero and serie, then inserts entity.getPagamentos(), and
	 * commits both together. No number is drawn and no other table is touched, so a document with
	 * numero 0 has its payments written under 0. Inner failures show a dialog, roll back and
	 * return; nothing is reported to the caller.
	 */
	public void savePagamentos(Doc entity) {

		PreparedStatement pst;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

		try (Connection conn = Database.get()) {
			{
					conn.setAutoCommit(false);

					// The delete runs even when the payment list is empty, so a call with no
					// payments clears them all.
					try {
						pst = conn.prepareStatement(
								"DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?");
						try {
							pst.setLong(1, empresaAtual.getId());
							pst.setInt(2, entity.getTipoDoc().getCodigo());
							pst.setInt(3, entity.getNumero());
							pst.setString(4, entity.getSerie());
							pst.execute();
						} finally {
							if (pst != null) {
								pst.close();
							}
						}
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover pagamentos", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return;
					}

					for (Pagamento pagamento : entity.getPagamentos()) {
						try {
							pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, "
									+ "idEmpresa, idFormaPag, nomeFormaPag, serie, idCliForn, " + "tipo, valor, "
									+ "dataEmissao, dataLanc, parcela, nossoNumero, " + "barras, usuario, cnpj, tBand, "
									+ "cAut, primeiraVia, segundaVia, horaEmissao, "
									+ "transacao_pos_controle, transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, "
									+ "nsuSitef, nsuHost, tpPag, transacao_valnodor_pay, " + "dtCadastro, dtAtualizacao "
									+ ") values (" + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?,"
									+ "?,?,?,?,?," + "?,?,?,?,?," + "now(),now())");
							try {
								pst.setInt(1, entity.getTipoDoc().getCodigo());
								pst.setInt(2, entity.getNumero());
								pst.setLong(3, empresaAtual.getId());
								pst.setLong(4, pagamento.getIdFormaPag());
								pst.setString(5, pagamento.getNomeFormaPag());
								pst.setString(6, entity.getSerie());
								pst.setLong(7, entity.getIdCliForn());
								pst.setString(8, pagamento.getTipo());
								pst.setBigDecimal(9, pagamento.getValor());
								pst.setObject(10, pagamento.getDataEmissao());
								pst.setObject(11, pagamento.getDataLanc());
								pst.setInt(12, pagamento.getParcela());
								pst.setString(13, pagamento.getNossoNumero());
								// Same barras layout as in save: the tipoDoc code, numero padded
								// to 7, serie to 3, parcela to 3, then the digits of dataLanc; any
								// other tipo gets an empty string, as in save.
								if ("Financeiro".equals(pagamento.getTipo())) {
									StringBuilder barras = new StringBuilder();
									barras.append(entity.getTipoDoc().getCodigo());
									barras.append(StringUtils.leftPad(String.valueOf(entity.getNumero()), 7, "0"));
									barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
									barras.append(
											StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0"));
									barras.append(String.valueOf(pagamento.getDataLanc()).replaceAll("\\D", ""));
									pst.setString(14, barras.toString());
								} else {
									pst.setString(14, "");
								}
								pst.setLong(15, usuarioAtual.getId());
								pst.setString(16, pagamento.getCnpj());
								pst.setString(17, pagamento.getTBand());
								pst.setString(18, pagamento.getCAut());
								pst.setString(19, pagamento.getPrimeiraVia());
								pst.setString(20, pagamento.getSegundaVia());
								pst.setString(21, DataUtil.asLocalTime(pagamento.getHoraEmissao()));
								pst.setBoolean(22, pagamento.isTransacaoPosControle());
								pst.setBoolean(23, pagamento.isTransacaoTef());
								pst.setBoolean(24, pagamento.isTransacaoTefConfirmada());
								pst.setBoolean(25, pagamento.isTransacaoTefCancelada());
								pst.setBigDecimal(26, pagamento.getVlrTroco());
								pst.setString(27, pagamento.getNsuSitef());
								pst.setString(28, pagamento.getNsuHost());
								pst.setString(29, pagamento.getTpPag());
								pst.setBoolean(30, pagamento.isTransacaoValnodorPay());

								pst.execute();
							} finally {
								if (pst != null) {
									pst.close();
								}
							}
						} catch (SQLException ex) {
							DialogException.open("Problemas ao gravar pagamentos", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return;
						}
					}

					// Only reached with auto-commit still off, so the delete and every insert
					// commit together.
					if (!conn.getAutoCommit()) {
						conn.commit();
						conn.setAutoCommit(true);
					}

			}
		} catch (Exception ex2) {
			// Catches connection failures and any exception outside the inner catches. The catch
			// around each insert takes only SQLException, so other exceptions from an insert end
			// up here.
			DialogException.open("Problemas ao gravar documento em contingência", ex2).get();
			return;
		}

	}

}
