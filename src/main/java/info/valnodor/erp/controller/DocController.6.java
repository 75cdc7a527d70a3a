package info.valnodor.erp.controller;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocReferenciado;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.MovEquipamento;
import info.valnodor.erp.entity.MovVeiculo;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.Ean;
import info.valnodor.erp.util.ErpUtil;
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

/**
 * Persists a Doc through plain JDBC, together with its items, stock, payments, financial titles,
 * cash entries and linked records.
 */
public class DocController {

	/**
	 * One ProdutoController is shared by all instances.
	 */
	private static ProdutoController produtoController = new ProdutoController();
	private static CaixaController caixaController;

	/**
	 * Saves the document and its dependent rows in one transaction. It returns true when the save
	 * failed and false when it succeeded. Every failing step shows a dialog, rolls back, turns
	 * auto-commit back on and returns true, so those paths commit nothing. With update set, child
	 * rows are deleted and rebuilt from the entity rather than compared with what is stored.
	 */
	public boolean save(Doc entity, boolean update) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

		boolean isBaixaEstoque = false;
		boolean isGeraCaixa = false;
		// Each document type reads its own stock and cash flags from params; any other type leaves
		// both false. isBaixaEstoque only gates the reversal on update; the per-item movement
		// below does not use it.
		switch (entity.getTipoDoc()) {
			case NFE:
				isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFeGeraCaixa();
				break;
			case NFCE:
				isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
				break;
			case NFF:
				isBaixaEstoque = entity.getParams().isNFCompraBaixaEstoque();
				isGeraCaixa = entity.getParams().isNFCompraGeraCaixa();
				break;
			case PDV:
				isBaixaEstoque = entity.getParams().isPDVBaixaEstoque();
				isGeraCaixa = entity.getParams().isPDVGeraCaixa();
				break;
			case OS:
				isBaixaEstoque = entity.getParams().isOSBaixaEstoque();
				isGeraCaixa = entity.getParams().isOSGeraCaixa();
				break;
			default:
				break;
		}

		CaixaHistorico ch = null;
		// The cash session is looked up before the connection opens, and only when this document
		// type generates cash.
		if (isGeraCaixa) {
			ch = caixaController.getCaixaHistorico();
		}

		try (Connection conn = Database.get()) {
			// Auto-commit is off so all writes commit together at the end. Every error path turns
			// it back on after rolling back.
			conn.setAutoCommit(false);
			int numero = entity.getNumero();
			// A number is assigned only when the entity has none (0) and is in one of these
			// creation states. Otherwise the entity's number is kept and used as the key for every
			// row written below.
			if ((entity.getNumero() == 0) && (
				entity.getEstado() == DocUtil.Estado.NOVO ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_EQUIVALENCIA ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_PDV ||
				entity.getEstado() == DocUtil.Estado.GERADO_POR_OS )) {

				numero = getProxNumero(entity.getTipoDoc());
				entity.setNumero(numero);
			}
			if (!update) {
				try (PreparedStatement pst = conn.prepareStatement("insert into docs (tipoDoc, numero, idEmpresa, idCliForn, nomeCliForn, serie, lote, situacao, vlrProdutos, vlrServicos, vlrFrete, vlrAcrescimo, vlrDesconto, vlrTotal, vlrRecebido, vlrTroco, registro, usuario, dataEmissao, horaEmissao, dataSaida, horaSaida, dataEntrada, status, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, idTransportadora, natOper, condPag, tipo, destino, frete, consumidor, planoConta, centroCusto, presenca, indIntermed, infIntermedCNPJ, InfIntermedIdCadIntTran, finalidade, finalidadeNfe, chave, protocolo, tipoDocOrigem, idDocOrigem, serieDocOrigem, observacao1, volumes, especie, vBCICMS, vICMS, vBCICMSST, vICMSST, vIPI, geradoPorDocs, veiculoKm, veiculoCombustivel, veiculoCor, veiculoAnoMod, veiculoAnoFab, veiculoAno, veiculoModelo, veiculoMarca, veiculoPlaca, veiculoCilindrada, equipamento_marca, equipamento_modelo, equipamento_defeito_informado, equipamento_defeito_constatado, xmlEnvio, observacao2, cpfCnpjCliForn, dataContingencia, vIPIDevol) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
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
					// A missing natOper is stored as 0.
					pst.setLong(30, (entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L));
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
					// The insert stores an empty string in place of a blank or null especie.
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
					pst.setString(68, entity.getEquipamentoMarca());
					pst.setString(69, entity.getEquipamentoModelo());
					pst.setString(70, entity.getEquipamentoDefeitoInformado());
					pst.setString(71, entity.getEquipamentoDefeitoConstatado());
					pst.setString(72, entity.getXmlEnvio());
					pst.setString(73, entity.getObservacao2());
					pst.setString(74, entity.getCpfCnpjCliForn());
					pst.setObject(75, entity.getDataContingencia());
					pst.setBigDecimal(76, entity.getvIPIDevol());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao gravar documento (docs)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			} else {
				// Reverses the stock changes of the previous save before that save's item rows are
				// deleted below. It must run first because it reads those rows. Only rows flagged
				// movEstoque = 'S' are reversed, which is the flag written at 595.
				if (isBaixaEstoque && isNaoGeraMovimento(entity)) {
					// Estorna no estoque as quantidades gravadas anteriormente
					try (PreparedStatement pst = conn.prepareStatement("SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND movEstoque = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, "S");
						try (ResultSet rs = pst.executeQuery()) {
							while (rs.next()) {
								Long idProduto = rs.getLong("idProduto");
								BigDecimal qtd = rs.getBigDecimal("quantidade");

								BigDecimal estoque = BigDecimal.ZERO;
								BigDecimal result = BigDecimal.ZERO;
								try (PreparedStatement pst1 = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst1.setLong(1, empresaAtual.getId());
									pst1.setLong(2, idProduto);
									try (ResultSet rs1 = pst1.executeQuery()) {
										if (rs1.next()) {
											estoque = rs1.getBigDecimal("estoqueAtual");
											// For a tipo S document the stored quantity was taken
											// out, so it is added back; any other tipo has it
											// subtracted. Example: stock 10, stored quantity 3 and
											// tipo S give 13.
											result = entity.getTipo() == DocUtil.Tipo.S ? estoque.add(qtd) : estoque.subtract(qtd);
										}
									}
								}
								// If the product row was not found, result stays zero. This UPDATE
								// uses the same key, so it matches no row.
								try (PreparedStatement pst1 = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
									pst1.setBigDecimal(1, result);
									pst1.setLong(2, empresaAtual.getId());
									pst1.setLong(3, idProduto);
									pst1.execute();
								}

							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
					}

					// Runs after the reversal loop has finished reading these rows.
					try (PreparedStatement pst1 = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst1.setLong(1, empresaAtual.getId());
						pst1.setInt(2, entity.getTipoDoc().getCodigo());
						pst1.setInt(3, numero);
						pst1.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}

				} else {
					try (PreparedStatement pst1 = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst1.setLong(1, empresaAtual.getId());
						pst1.setInt(2, entity.getTipoDoc().getCodigo());
						pst1.setInt(3, numero);
						pst1.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// Equipment and vehicle rows are deleted only when the entity carries one, and are
				// written again further down.
				if (entity.getMovEquipamento() != null) {
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movEquipamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao remover movimentação de equipamento (movEquipamentos)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				if (entity.getMovVeiculo() != null) {
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movVeiculos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover movimentação de veiculo (movVeiculos)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// References and payments are always cleared here and rebuilt from the entity
				// further down.
				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM docs_referenciados WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover documentos referenciados (docs_referenciados)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover pagamentos", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				if (isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
					if (ch == null) {
						ch = caixaController.getCaixaHistorico();
					}
					// Only entries of the current cash session are removed; entries written under
					// another session stay.
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getSerie());
						pst.setLong(5, ch.getId());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}

					// Titles of a tipo S document are receivables ("R") and all others are
					// payables ("P"); only that side is removed.
					try (PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND tipo = ?")) {
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, numero);
						pst.setString(4, entity.getTipo() == DocUtil.Tipo.S ? "R" : "P");
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao remover financeiro (financeiro)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}

				// The key columns (idEmpresa, tipoDoc, numero, serie) select the row and are not
				// rewritten. registro takes the database clock instead of the entity value.
				try (PreparedStatement pst = conn.prepareStatement("update docs set idCliForn = ?, nomeCliForn = ?, situacao = ?, vlrProdutos = ?, vlrServicos = ?, vlrFrete = ?, vlracrescimo = ?, vlrdesconto = ?, vlrTotal = ?, vlrRecebido = ?, vlrTroco = ?, usuario = ?, registro = now(), dataEmissao = ?, horaEmissao = ?, dataSaida = ?, horaSaida = ?, status = ?, idVendedor = ?, nomeVendedor = ?, idTransportadora = ?, natOper = ?, condPag = ?, tipo = ?, destino = ?, frete = ?, consumidor = ?, planoConta = ?, centroCusto = ?, presenca = ?, indIntermed = ?, infIntermedCNPJ = ?, InfIntermedIdCadIntTran = ?, finalidade = ?, finalidadeNfe = ?, chave = ?, protocolo = ?, volumes = ?, especie = ?, vBCICMS = ?, vICMS = ?, vBCICMSST = ?, vICMSST = ?, vIPI = ?, observacao1 = ?, geradoPorDocs = ?, veiculoKm = ?, veiculoCombustivel = ?, veiculoCor = ?, veiculoAnoMod = ?, veiculoAnoFab = ?, veiculoAno = ?, veiculoModelo = ?, veiculoMarca = ?, veiculoPlaca = ?, xmlEnvio = ?, observacao2 = ?, idFuncionario = ?, nomeFuncionario = ?, veiculoCilindrada = ?, equipamento_marca = ?, equipamento_modelo = ?, equipamento_defeito_constatado = ?, equipamento_defeito_informado = ?, cpfCnpjCliForn = ?, vIPIDevol = ? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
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
					pst.setLong(21, (entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L));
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
					pst.setString(60, entity.getEquipamentoMarca());
					pst.setString(61, entity.getEquipamentoModelo());
					pst.setString(62, entity.getEquipamentoDefeitoConstatado());
					pst.setString(63, entity.getEquipamentoDefeitoInformado());
					pst.setString(64, entity.getCpfCnpjCliForn());
					pst.setBigDecimal(65, entity.getvIPIDevol());
					pst.setLong(66, empresaAtual.getId());
					pst.setInt(67, entity.getTipoDoc().getCodigo());
					pst.setInt(68, numero);
					pst.setString(69, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao atualizar documento (docs)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			if (!entity.getMovdocs().isEmpty()) {
				// New products from a purchase note get consecutive ids, starting from one value
				// fetched once. Example: if getProxId gives 120 and three items have idProduto 0,
				// they get 120, 121 and 122. The value is fetched only when some item is new;
				// otherwise it stays 0 and is never used.
				Long proxIdProduto = 0L;
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF
						&& entity.getMovdocs().stream().anyMatch(mov -> mov.getIdProduto() == 0L)) {
					proxIdProduto = produtoController.getProxId();
				}
				for (MovDoc movdoc : entity.getMovdocs()) {
					// Only purchase notes (NFF) with a product attached create or update product
					// rows.
					if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF && movdoc.getProduto() != null) {
						if (movdoc.getIdProduto() == 0L) {
							// Produto novo vindo da nota de compra
							if (entity.getParams().isNFCompraInformaVlrVendaXML()) {
								movdoc.getProduto().setVlrMargem(entity.getParams().getNFCompraMargemLucroXML());
							}
							// A positive supplier margin overrides the XML margin from params set
							// just above.
							if (entity.getCliForn().isPresent()
									&& entity.getCliForn().get().getMargemLucro().compareTo(BigDecimal.ZERO) == 1) {
								movdoc.getProduto().setVlrMargem(entity.getCliForn().get().getMargemLucro());
							}
							// compareTo(...) == 1 means the margin is above zero. Without a
							// positive margin, the sale price that came with the note is kept.
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								// A setting of 0 prices from vlrCusto and any other value from
								// vlrCustoAdc. The same choice is repeated wherever cost feeds a
								// price, margin or supplier value below.
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								} else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
							}
							// The same id goes onto the item, the product and the supplier link,
							// so all three rows point to one product.
							movdoc.setIdProduto(proxIdProduto);
							movdoc.getProduto().setId(proxIdProduto);
							movdoc.getProdutoFornecedor().setIdProduto(proxIdProduto);
							if (entity.getParams().isNFCompraGerarBarrasAoImportar()) {
								movdoc.getProduto().setCodBarras(Ean.getEAN12(proxIdProduto));
							}
							produtoController.save(conn, movdoc.getProduto());
							// Advanced only after the product is saved, so the next new item gets
							// the following id.
							proxIdProduto++;
						} else if (movdoc.getIdProduto() != 0L) {
							// Overwriting the barcode of an existing product is off unless this
							// property is set to true.
							boolean isAtualizaBarras = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.atualizarBarrasProdutos", false);
							if (isAtualizaBarras) {
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET codBarras = ? WHERE idEmpresa = ? AND id = ?")) {
									pst.setString(1, movdoc.getProduto().getCodBarras());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								} catch (Exception ex) {
									DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}

							// The product name is always replaced by the one on the note.
							try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET nome = ? WHERE idEmpresa = ? AND id = ?")) {
								pst.setString(1, movdoc.getProduto().getNome());
								pst.setLong(2, empresaAtual.getId());
								pst.setLong(3, movdoc.getIdProduto());
								pst.execute();
							} catch (Exception ex) {
								DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
								conn.rollback();
								conn.setAutoCommit(true);
								return true;
							}

							// There are two exclusive modes. Without margin update, a positive
							// stored margin recomputes the sale price from cost. With margin
							// update, the sale price stays and the margin is recomputed from it.
							boolean nfCompraAtualizaMargemLucro = entity.getParams().isNFCompraAtualizaMargemLucro();
							if (ErpUtil.isMaiorQueZero(movdoc.getProduto().getVlrMargem()) && !nfCompraAtualizaMargemLucro) {
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								} else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrVenda=?, vlrMargem=? WHERE idEmpresa = ? AND id = ?")) {
									pst.setBigDecimal(1, movdoc.getProduto().getVlrVenda());
									pst.setBigDecimal(2, movdoc.getProduto().getVlrMargem());
									pst.setLong(3, empresaAtual.getId());
									pst.setLong(4, movdoc.getIdProduto());
									pst.execute();
								} catch (Exception ex) {
									DialogException.open("Problemas ao atualizar valor de venda do produto " + movdoc.getIdProduto(), ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							} else if (nfCompraAtualizaMargemLucro) {
								BigDecimal custo = entity.getParams().getProdutosCampoCustoMargemLucro() == 0
										? movdoc.getProduto().getVlrCusto()
										: movdoc.getProduto().getVlrCustoAdc();
								// The margin is recomputed only for a positive cost; otherwise the
								// stored margin is left unchanged.
								if (ErpUtil.isMaiorQueZero(custo)) {
									BigDecimal margem = CalcUtil.getMargemLucro(custo, movdoc.getProduto().getVlrVenda());
									try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrMargem=? WHERE idEmpresa = ? AND id = ?")) {
										pst.setBigDecimal(1, margem);
										pst.setLong(2, empresaAtual.getId());
										pst.setLong(3, movdoc.getIdProduto());
										pst.execute();
									} catch (Exception ex) {
										DialogException.open("Problemas ao atualizar margem de lucro do produto " + movdoc.getIdProduto(), ex).get();
										conn.rollback();
										conn.setAutoCommit(true);
										return true;
									}
								}
							}

							// Mantém o custo já cadastrado quando a nota não deve atualizá-lo
							if (!entity.getParams().isNFCompraAtualizaCusto()) {
								// The note's cost values are defaults. They are replaced by the
								// stored ones only when the product row is found.
								BigDecimal vlrCusto = movdoc.getProduto().getVlrCusto();
								BigDecimal vlrCustoAdc = movdoc.getProduto().getVlrCustoAdc();
								try (PreparedStatement pst = conn.prepareStatement("SELECT vlrCusto, vlrCustoAdc FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst.setLong(1, empresaAtual.getId());
									pst.setLong(2, movdoc.getIdProduto());
									try (ResultSet rs = pst.executeQuery()) {
										if (rs.next()) {
											vlrCusto = rs.getBigDecimal("vlrCusto");
											vlrCustoAdc = rs.getBigDecimal("vlrCustoAdc");
										}
									}
									movdoc.getProduto().setVlrCusto(vlrCusto);
									movdoc.getProduto().setVlrCustoAdc(vlrCustoAdc);
								} catch (Exception ex) {
									DialogException.open("Problemas ao estoque atual", ex).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							// The supplier link records the same cost field chosen by the margin
							// setting, taken after any reload above.
							if (movdoc.getProdutoFornecedor() != null) {
								movdoc.getProdutoFornecedor().setValor(entity.getParams().getProdutosCampoCustoMargemLucro() == 0
										? movdoc.getProduto().getVlrCusto()
										: movdoc.getProduto().getVlrCustoAdc());
							}
							produtoController.update(conn, movdoc.getProduto());
						}
						// The supplier link is saved for new and existing products alike.
						if (movdoc.getProdutoFornecedor() != null) {
							produtoController.saveProdutoFornecedor(conn, movdoc.getProdutoFornecedor());
						}
					}

					// Stock is read here, the new value is computed in Java, then it is written
					// back. Tipo S lowers it and E raises it. Example: stock 8, quantity 2 and
					// tipo S give 6. estAnterior and estAtual are kept on the item so the insert
					// below records them.
					if (movdoc.isMovEstoque() && isNaoGeraMovimento(entity)) {
						BigDecimal estAnterior = BigDecimal.ZERO;
						BigDecimal estNovo = BigDecimal.ZERO;
						try (PreparedStatement pst = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
							pst.setLong(1, empresaAtual.getId());
							pst.setLong(2, movdoc.getIdProduto());
							try (ResultSet rs = pst.executeQuery()) {
								if (rs.next()) {
									estAnterior = rs.getBigDecimal("estoqueAtual");
								}
							}
						} catch (Exception ex) {
							DialogException.open("Problemas ao estoque atual", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						if (movdoc.getTipo() == DocUtil.Tipo.S) {
							estNovo = estAnterior.subtract(movdoc.getQuantidade());
						} else if (movdoc.getTipo() == DocUtil.Tipo.E) {
							estNovo = estAnterior.add(movdoc.getQuantidade());
						}
						try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
							pst.setBigDecimal(1, estNovo);
							pst.setLong(2, empresaAtual.getId());
							pst.setLong(3, movdoc.getIdProduto());
							pst.executeUpdate();
						} catch (Exception ex) {
							DialogException.open("Problemas ao atualizar estoque atual", ex).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						movdoc.setEstAnterior(estAnterior);
						movdoc.setEstAtual(estNovo);
					}

					try (PreparedStatement pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, vlrDesc, vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, vBCICMSST, pICMSST, vICMSST, pMVAST, pRedBCST, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, vIPI, pIPI, vBCIPI, vBCICMS, pICMS, vICMS, pRedBC, vICMSOp, pDif, vICMSDif, xPed, nItemPed, vIPIDevol) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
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
						// The flag is 'S' only when the stock update above ran for this item. The
						// reversal on the next update relies on it to undo exactly those
						// quantities.
						pst.setString(22, movdoc.isMovEstoque() && isNaoGeraMovimento(entity) ? "S" : "N");
						pst.setInt(23, movdoc.getSituacao());
						pst.setLong(24, movdoc.getNatOper().isPresent() ? movdoc.getNatOper().get().getId() : 0L);
						pst.setLong(25, movdoc.getSitTrib().isPresent() ? movdoc.getSitTrib().get().getId() : 0L);
						pst.setLong(26, movdoc.getClassfiscal().isPresent() ? movdoc.getClassfiscal().get().getId() : 0L);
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
						pst.setBigDecimal(38, movdoc.getpRedBCICMS());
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
						pst.setBigDecimal(49, movdoc.getpRedBCICMSST());
						pst.setBigDecimal(50, movdoc.getvICMSOp());
						pst.setBigDecimal(51, movdoc.getpDif());
						pst.setBigDecimal(52, movdoc.getvICMSDif());
						pst.setString(53, movdoc.getxPed());
						pst.setString(54, movdoc.getnItemPed());
						pst.setBigDecimal(55, movdoc.getvIPIDevol());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar movimentação (movdocs)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			if (!entity.getDocsReferenciados().isEmpty()) {
				for (DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into docs_referenciados (idEmpresa, tipoDoc, numero, serie, docRefNumero, docRefSerie, docRefData, docRefChave, docRefMovimentouEstoque) VALUES (?,?,?,?,?,?,?,?,?)")) {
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
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar documentos referenciados (docs_referenciados)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// This delete runs on both paths. On insert the earlier delete was skipped, so this
			// clears any rows already stored under the same key before the new ones go in.
			if (!entity.getPagamentos().isEmpty()) {
				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setString(4, entity.getSerie());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao remover pagamentos", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				for (Pagamento pagamento : entity.getPagamentos()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, idFormaPag, nomeFormaPag, serie, idCliForn, tipo, valor, dataEmissao, dataLanc, parcela, nossoNumero, barras, usuario, cnpj, tBand, cAut, primeiraVia, segundaVia, horaEmissao, transacao_pos_controle, transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, nsuSitef, nsuHost, tpPag, transacao_valnodor_pay, dtCadastro, dtAtualizacao) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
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
						// Only 'Financeiro' payments get a barcode; all others store an empty
						// string.
						if ("Financeiro".equals(pagamento.getTipo())) {
							// Código de barras: tipo + número + série + parcela + data
							StringBuilder barras = new StringBuilder();
							barras.append(entity.getTipoDoc().getCodigo());
							// Fields are zero-padded to fixed widths. Numero 345 gives "0000345",
							// serie "1" gives "001" and parcela 2 gives "002". leftPad never
							// truncates, so a number above 9999999 makes the code longer.
							barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
							barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
							barras.append(StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0"));
							// Only the digits of the date's text form are kept. A null date adds
							// nothing, since "null" has no digits.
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
					} catch (SQLException ex) {
						DialogException.open("Problemas ao gravar pagamentos", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Titles are written only when cash generation is on, the entity does not skip finance
			// and isNaoGeraMovimento(entity) holds. The same three conditions gate the cash
			// entries below.
			if (!entity.getFinanceiro().isEmpty() && isGeraCaixa
					&& !entity.isNaoAtualizarFinanceiro() && isNaoGeraMovimento(entity)) {
				for (Financeiro titulo : entity.getFinanceiro()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn, vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, planoConta, centroCusto, idFormaPag, nomeFormaPag, idVen,nomeVen, juros, multa, barras) values(?,?,?,?,?,?,now(),now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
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
						// juros and multa always start at zero.
						pst.setInt(24, 0);
						pst.setInt(25, 0);
						// Same layout as the payment barcode, but dated by the due date, so each
						// installment gets its own code.
						StringBuilder barras = new StringBuilder();
						barras.append(entity.getTipoDoc().getCodigo());
						barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
						barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
						barras.append(StringUtils.leftPad(String.valueOf(titulo.getParcela()), 3, "0"));
						barras.append(String.valueOf(titulo.getDataVencimento()).replaceAll("\\D", ""));
						pst.setString(26, barras.toString());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar financeiro (financeiro)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			if (!entity.getCaixa().isEmpty() && isGeraCaixa
					&& !entity.isNaoAtualizarFinanceiro() && isNaoGeraMovimento(entity)) {
				if (ch == null) {
					ch = caixaController.getCaixaHistorico();
				}
				for (Caixa lancamento : entity.getCaixa()) {
					// A new id is requested for every entry, on this connection, inside the open
					// transaction.
					Long proxId = getProxIdCaixa(conn);
					// On a duplicate id the row is updated instead of the insert failing, but only
					// the listed columns change. planoConta, centroCusto, numero, serie, idBanco
					// and idFormaPag keep their stored values.
					try (PreparedStatement pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now()) ON DUPLICATE KEY UPDATE dataLanc = VALUES(dataLanc), horaLanc = VALUES(horaLanc), descricao = VALUES(descricao), tipo = VALUES(tipo), vlrEntrada = VALUES(vlrEntrada), vlrSaida = VALUES(vlrSaida), tipoDoc = VALUES(tipoDoc), idCaixa = VALUES(idCaixa), usuario = VALUES(usuario), dtAtualizacao = VALUES(dtAtualizacao) ")) {
						pst.setLong(1, proxId);
						pst.setLong(2, empresaAtual.getId());
						pst.setObject(3, lancamento.getDataLanc());
						pst.setObject(4, lancamento.getHoraLanc());
						// Every "n° 0" in the description becomes "n° " plus the saved number.
						// Example: "Venda n° 0" with number 57 becomes "Venda n° 57".
						pst.setString(5, lancamento.getDescricao().replace("n\u00b0 0", "n\u00b0 " + numero));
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
						pst.setLong(16, lancamento.getBanco().isPresent() ? lancamento.getBanco().get().getId() : 0L);
						pst.setLong(17, lancamento.getFormaPagamento().isPresent() ? lancamento.getFormaPagamento().get().getId() : 0L);
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao gravar lançamentos (caixa)", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			if (entity.getMovEquipamento() != null) {
				MovEquipamento movEquipamento = entity.getMovEquipamento();
				try (PreparedStatement pst = conn.prepareStatement("insert into movEquipamentos (idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado, defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,now())")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setLong(4, movEquipamento.getEquipamento().isPresent() ? movEquipamento.getEquipamento().get().getId() : 0L);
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
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir movimentação de equipamento", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			if (entity.getMovVeiculo() != null) {
				MovVeiculo movVeiculo = entity.getMovVeiculo();
				try (PreparedStatement pst = conn.prepareStatement("insert into movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) values (?,?,?,?,?,?,now())")) {
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, numero);
					pst.setLong(4, movVeiculo.getVeiculo().isPresent() ? movVeiculo.getVeiculo().get().getId() : 0L);
					pst.setString(5, movVeiculo.getKm());
					pst.setLong(6, usuarioAtual.getId());
					pst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir movimentação de veiculo", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				// The km on the vehicle record is overwritten only for a non-blank km and a known
				// vehicle.
				if (StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE veiculos SET km = ? WHERE idEmpresa = ? AND id=?")) {
						pst.setString(1, movVeiculo.getKm());
						pst.setLong(2, empresaAtual.getId());
						pst.setLong(3, movVeiculo.getVeiculo().get().getId());
						pst.execute();
					} catch (Exception ex) {
						DialogException.open("Problemas ao atualizar KM de veiculo", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Keeps the company's NFe number and batch in step with the values just used. Skipped
			// when the document is being altered.
			if (entity.getEstado() != DocUtil.Estado.ALTERAR && entity.getTipoDoc() == DocUtil.TipoDoc.NFE) {
				try (PreparedStatement pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?")) {
					pst.setInt(1, numero);
					pst.setInt(2, entity.getLote());
					pst.setLong(3, empresaAtual.getId());
					pst.executeUpdate();
				} catch (Exception ex) {
					DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			// Marks the source document with status true. All three origin fields must be set.
			if (entity.getDocOrigemTipo() != 0 && entity.getDocOrigemNumero() != 0
					&& StringUtils.isNotBlank(entity.getDocOrigemSerie())) {
				try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
					pst.setBoolean(1, Boolean.TRUE);
					pst.setLong(2, empresaAtual.getId());
					pst.setInt(3, entity.getDocOrigemTipo());
					pst.setInt(4, entity.getDocOrigemNumero());
					pst.setString(5, entity.getDocOrigemSerie());
					pst.execute();
				} catch (SQLException ex) {
					DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

				// A source OS is also set to OS_REALIZADA and its list is reloaded. The reload
				// runs before the commit below.
				if (entity.getDocOrigemTipo() == DocUtil.TipoDoc.OS.getCodigo()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
						pst.setInt(1, DocUtil.Situacao.OS_REALIZADA.getSituacao());
						pst.setLong(2, empresaAtual.getId());
						pst.setInt(3, entity.getDocOrigemTipo());
						pst.setInt(4, entity.getDocOrigemNumero());
						pst.setString(5, entity.getDocOrigemSerie());
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
					FrmOrdens.getInstancia().carregarTabela("DocController");
				}
			}

			// Each document merged into this one is marked with status true.
			if (entity.getEstado() == DocUtil.Estado.GERADO_POR_MULTIPLOS && !entity.getDocsReferenciados().isEmpty()) {
				for (DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
						pst.setBoolean(1, Boolean.TRUE);
						pst.setLong(2, empresaAtual.getId());
						pst.setInt(3, docRef.getDocRefTipoDoc().getCodigo());
						pst.setInt(4, docRef.getDocRefNumero());
						pst.setString(5, docRef.getDocRefSerie());
						pst.execute();
					} catch (SQLException ex) {
						DialogException.open("Problemas ao atualizar status do documento de origem", ex).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			// Auto-commit is still off on every path that reaches here, so the commit always runs.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}

			return false;
		} catch (Exception ex) {
			DialogException.open("Problemas ao gravar documento", ex).get();
			return true;
		}
	}

}
