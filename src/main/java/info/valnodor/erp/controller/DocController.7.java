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
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.apache.commons.lang3.StringUtils;

/**
 * Writes PDV, OS, NFe, NFCe and NFF documents with their items, stock, payments, financial titles
 * and cash entries in one transaction on the given connection.
 */
public class DocController {
	private static ProdutoController produtoController = new ProdutoController();

	private static CaixaController caixaController;
	
	/**
	 * @apiNote Grava documento <b>PDV,OS,NFe, NFCe e NFF</b>
	 * @param conn conexão usada na transação
	 * @param entity documento a gravar
	 * @param somenteAtualizarImposto se verdadeiro, apenas atualiza os valores de imposto já gravados
	 * @return true se a gravação falhou e a transação foi desfeita
	 * @throws Exception 
	 */
	public boolean save(final Connection conn, final Doc entity, boolean somenteAtualizarImposto) throws Exception {
		// All statements below run in one transaction. Each failure path rolls back, turns
		// auto-commit back on and returns true, so the document rows and the product and stock
		// updates from this call are all undone together.
		conn.setAutoCommit(false);
		
		// Checked before any statement runs, so nothing has been written when this is thrown.
		if (entity.getMovdocs().isEmpty()) {
			throw new UnsupportedOperationException("Não permitido gravar documento sem informações de movimentação!");
		}
		
		// Company and user come from the main window's current session, and every row written
		// below uses them.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		
		// Only tax values are updated here; stock, payments, financial and cash rows are left as
		// they are. An update that matches no row is not treated as an error.
		if (somenteAtualizarImposto) {
			//update docs
			try (PreparedStatement pst = conn.prepareStatement("update docs set vBCICMS=?, vICMS=?, vBCICMSST=?, vICMSST=?, vIPI=? "
				+ "where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")){
				pst.setBigDecimal(1, entity.getvBCICMS());
				pst.setBigDecimal(2, entity.getvICMS());
				pst.setBigDecimal(3, entity.getvBCICMSST());
				pst.setBigDecimal(4, entity.getvICMSST());
				pst.setBigDecimal(5, entity.getvIPI());
				
				// The document is matched by the session company plus type, number and series
				// taken from the entity.
				pst.setLong(6, empresaAtual.getId());
				pst.setInt(7, entity.getTipoDoc().getCodigo());
				pst.setInt(8, entity.getNumero());
				pst.setString(9, entity.getSerie());
				
				pst.execute();
			}catch(Exception e) {
				DialogException.open("Problemas ao atualizar documento (docs)", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			

			//update movdocs
			for (final MovDoc mov : entity.getMovdocs()) {
				// Each item row is also matched by product id and sequence, so the movements must
				// carry the values they were first saved with.
				try (PreparedStatement pst = conn.prepareStatement("update movdocs set vBCICMSST=?, pICMSST=?, vICMSST=?, pMVAST=?, pRedBCST=?, vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, vICMSSubstituto=?, vIPI=?, pIPI=?, vBCIPI=?, vBCICMS=?, pICMS=?, vICMS=?, pRedBC=?, vICMSOp=?, pDif=?, vICMSDif=? "
					+ "where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ? and idProduto = ? and sequencia = ?")){
					
					pst.setBigDecimal(1, mov.getvBCICMSST());
					pst.setBigDecimal(2, mov.getpICMSST());
					pst.setBigDecimal(3, mov.getvICMSST());
					pst.setBigDecimal(4, mov.getpMVAST());
					pst.setBigDecimal(5, mov.getpRedBCICMSST());
					pst.setBigDecimal(6, mov.getvBCICMSSTRet());
					pst.setBigDecimal(7, mov.getpSTRet());
					pst.setBigDecimal(8, mov.getvICMSSTRet());
					pst.setBigDecimal(9, mov.getvICMSSubstituto());
					pst.setBigDecimal(10, mov.getvIPI());
					pst.setBigDecimal(11, mov.getpIPI());
					pst.setBigDecimal(12, mov.getvBCIPI());
					pst.setBigDecimal(13, mov.getvBCICMS());
					pst.setBigDecimal(14, mov.getpICMS());
					pst.setBigDecimal(15, mov.getvICMS());
					pst.setBigDecimal(16, mov.getpRedBCICMS());
					pst.setBigDecimal(17, mov.getvICMSOp());
					pst.setBigDecimal(18, mov.getpDif());
					pst.setBigDecimal(19, mov.getvICMSDif());

					pst.setLong(20, empresaAtual.getId());
					pst.setInt(21, entity.getTipoDoc().getCodigo());
					pst.setInt(22, entity.getNumero());
					pst.setString(23, entity.getSerie());
					pst.setLong(24, mov.getIdProduto());
					pst.setInt(25, mov.getSequencia());
					
					pst.execute();
				}catch(Exception e) {
					DialogException.open("Problemas ao atualizar documento (docs)", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}
			
		}else {
			boolean isBaixaEstoque = false;
			boolean isGeraCaixa = false;
			
			// For any other document type isGeraCaixa stays false, so no financial or cash entries
			// are written.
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
			
			//Pegando n° do documento
			int getNumero = entity.getNumero();
			//Se for NOVO, buscar proximo número, senão usa o número do parâmetro
			if (entity.getNumero() == 0 && entity.getEstado() == DocUtil.Estado.NOVO) {
				getNumero = this.getProxNumero(entity.getTipoDoc());
				entity.setNumero(getNumero);
			}
			
			// insert docs
			try (
				PreparedStatement pst = conn.prepareStatement("insert into docs (tipoDoc, numero, idEmpresa, idCliForn, nomeCliForn, serie, lote, situacao, "
				+ "vlrProdutos, vlrServicos, vlrFrete, vlrAcrescimo, vlrDesconto, vlrTotal, vlrRecebido, vlrTroco, registro, usuario, dataEmissao, "
				+ "horaEmissao, dataSaida, horaSaida, dataEntrada, status, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, "
				+ "idTransportadora, natOper, condPag, tipo, destino, frete, consumidor, planoConta, centroCusto, presenca, finalidade, "
				+ "finalidadeNfe, chave, protocolo, tipoDocOrigem, idDocOrigem, serieDocOrigem, observacao1, volumes, especie, "
				+ "vBCICMS, vICMS, vBCICMSST, vICMSST, vIPI, geradoPorDocs) values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
				
				pst.setInt(1, entity.getTipoDoc().getCodigo());
				pst.setInt(2, getNumero);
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
				// An absent operation nature is stored as 0, and the other optional references
				// below follow the same rule.
				pst.setLong(30, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0);
				pst.setInt(31, entity.getCondPag().getCodigo());
				pst.setString(32, entity.getTipo().name());
				pst.setInt(33, entity.getDestino());
				pst.setInt(34, entity.getFrete());
				pst.setInt(35, entity.getConsumidor());
				pst.setLong(36, entity.getPlanoConta());
				pst.setLong(37, entity.getCentroCusto());
				pst.setInt(38, entity.getPresenca());
				pst.setInt(39, entity.getFinalidade());
				pst.setString(40, entity.getFinalidadeNfe());
				pst.setString(41, entity.getChave());
				pst.setString(42, entity.getProtocolo());
				pst.setInt(43, entity.getDocOrigemTipo());
				pst.setInt(44, entity.getDocOrigemNumero());
				pst.setString(45, entity.getDocOrigemSerie());
				pst.setString(46, entity.getObservacao1());
				pst.setInt(47, entity.getVolumes());
				// A null especie is stored as an empty string.
				pst.setString(48, StringUtils.trimToEmpty(entity.getEspecie()));
				pst.setBigDecimal(49, entity.getvBCICMS());
				pst.setBigDecimal(50, entity.getvICMS());
				pst.setBigDecimal(51, entity.getvBCICMSST());
				pst.setBigDecimal(52, entity.getvICMSST());
				pst.setBigDecimal(53, entity.getvIPI());
				pst.setBoolean(54, entity.isGeradoPorDocs());
				
				pst.execute();
			}catch(Exception e) {
				DialogException.open("Problemas ao gravar documento (docs)", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			// insert movdocs
			if (!entity.getMovdocs().isEmpty()) {
				// NFF - FAZENDO CADASTRO DE PRODUTOS OU ATUALIZAÇÃO DE PREÇOS
				// Pegando o próximo id de produto para inserir novos ids
				Long proxIdProduto = 0L;
				// The next product id is fetched once, and only for NFF documents with at least
				// one item whose id is 0. New products then take consecutive ids starting from it.
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF) {
					if (entity.getMovdocs().stream().filter(mov -> mov.getIdProduto() == 0).findFirst().isPresent()) {
						proxIdProduto = produtoController.getProxId();
					}
				}
				
				for (final MovDoc movdoc : entity.getMovdocs()) {
					
					//CADASTRANDO PRODUTO SE FOR NFF
					if (entity.getTipoDoc() == DocUtil.TipoDoc.NFF && movdoc.getProduto() != null) {
						if (movdoc.getIdProduto() == 0) {
							//INSERINDO MARGEM DE LUCRO SE PARAMETRIZADO PELO XML OU PELA TABELA pessoas 
							if (entity.getParams().isNFCompraInformaVlrVendaXML()) {
								movdoc.getProduto().setVlrMargem(entity.getParams().getNFCompraMargemLucroXML());
							}
							if (entity.getCliForn().isPresent() && entity.getCliForn().get().getMargemLucro().compareTo(BigDecimal.ZERO) == 1) {
								movdoc.getProduto().setVlrMargem(entity.getCliForn().get().getMargemLucro());
							}
							
							//GERANDO VALOR DE VENDA COM BASE NA MARGEM DE LUCRO
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								// Parameter 0 bases the sale price on vlrCusto, and any other
								// value uses vlrCustoAdc. The supplier value further down follows
								// the same choice.
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								}else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
							}
							
							
							// The movement, the product and the supplier link all get the same new
							// id before saving. This way the movdocs row written below points at
							// the product just created.
							movdoc.setIdProduto(proxIdProduto);
							movdoc.getProduto().setId(proxIdProduto);
							movdoc.getProdutoFornecedor().setIdProduto(proxIdProduto);
							produtoController.save(conn, movdoc.getProduto());
							
							// Advances the id for the next new product. A start of 120 with two
							// new items gives 120 and 121.
							proxIdProduto++;
						}else if (movdoc.getIdProduto() != 0) {
							// Reads the barcode-update flag from the application properties,
							// falling back to false when the key is absent.
							boolean isAtualizaBarras = ErpApplication.EProp.prop().getBoolean("valnodor.NFFornecedorXML.atualizarBarrasProdutos", false);
							
							//ATUALIZAR BARRAS
							if (isAtualizaBarras) {
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET codBarras = ? WHERE idEmpresa = ? AND id = ?")){
									pst.setString(1, movdoc.getProduto().getCodBarras());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								}catch (Exception e) {
									DialogException.open("Problemas ao atualizar valor de venda do produto "+movdoc.getIdProduto(), e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							
							//ATUALIZAR VALOR DE VENDA SE TIVER MARGEM DE LUCRO
							if (movdoc.getProduto().getVlrMargem().compareTo(BigDecimal.ZERO) == 1) {
								if (entity.getParams().getProdutosCampoCustoMargemLucro() == 0) {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCusto(), movdoc.getProduto().getVlrMargem()));
								}else {
									movdoc.getProduto().setVlrVenda(CalcUtil.getValorVenda(movdoc.getProduto().getVlrCustoAdc(), movdoc.getProduto().getVlrMargem()));
								}
								
								try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET vlrVenda = ? WHERE idEmpresa = ? AND id = ?")){
									pst.setBigDecimal(1, movdoc.getProduto().getVlrVenda());
									pst.setLong(2, empresaAtual.getId());
									pst.setLong(3, movdoc.getIdProduto());
									pst.execute();
								}catch (Exception e) {
									DialogException.open("Problemas ao atualizar valor de venda do produto "+movdoc.getIdProduto(), e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}
							}
							
							
							//SE ESTIVER SETTADO " NÃO ATUALIZAR O CUSTO QUANDO IMPORTAR NFF" ENTÃO DEIXAR O CUSTO CADASTRADO O MESMO QUE JÁ EXISTIA
							if (!entity.getParams().isNFCompraAtualizaCusto()) {

								BigDecimal vlrCusto = movdoc.getProduto().getVlrCusto();
								BigDecimal vlrCustoAdc = movdoc.getProduto().getVlrCustoAdc();

								try (PreparedStatement pst = conn.prepareStatement("SELECT vlrCusto, vlrCustoAdc FROM produtos WHERE idEmpresa = ? AND id = ?")) {
									pst.setLong(1, empresaAtual.getId());
									pst.setLong(2, movdoc.getIdProduto());
									
									try(ResultSet rs = pst.executeQuery()){
										if (rs.next()) {
											vlrCusto = rs.getBigDecimal("vlrCusto");
											vlrCustoAdc = rs.getBigDecimal("vlrCustoAdc");
										}
									}
									
									movdoc.getProduto().setVlrCusto(vlrCusto);
									movdoc.getProduto().setVlrCustoAdc(vlrCustoAdc);
								}catch (Exception e) {
									DialogException.open("Problemas ao estoque atual", e).get();
									conn.rollback();
									conn.setAutoCommit(true);
									return true;
								}

							}
							
							if(movdoc.getProdutoFornecedor() != null) {
								movdoc.getProdutoFornecedor().setValor(entity.getParams().getProdutosCampoCustoMargemLucro() == 0 ? movdoc.getProduto().getVlrCusto() : movdoc.getProduto().getVlrCustoAdc());
							}
							
							// Runs after the cost reload so the update writes the costs chosen
							// above.
							produtoController.update(conn, movdoc.getProduto());
						}
						
						if(movdoc.getProdutoFornecedor() != null) {
							produtoController.saveProdutoFornecedor(conn, movdoc.getProdutoFornecedor());
						}
					}
					
					
					//BAIXANDO ESTOQUE
					if (movdoc.isMovEstoque()) {
						BigDecimal estAnterior = BigDecimal.ZERO;
						BigDecimal estNovo = BigDecimal.ZERO;
						
						//pegando estoque atual
						try (PreparedStatement pst = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
							pst.setLong(1, empresaAtual.getId());
							pst.setLong(2, movdoc.getIdProduto());
							
							try(ResultSet rs = pst.executeQuery()){
								if (rs.next()) {
									estAnterior = rs.getBigDecimal("estoqueAtual");
								}
							}
						}catch (Exception e) {
							DialogException.open("Problemas ao estoque atual", e).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						
						//Baixando estoque de acordo com sua operação
						if (movdoc.getTipo() == DocUtil.Tipo.S) {
							estNovo = estAnterior.subtract(movdoc.getQuantidade());
						}else if (movdoc.getTipo() == DocUtil.Tipo.E) {
							estNovo = estAnterior.add(movdoc.getQuantidade());
						}
						
						//atualizando estoque
						try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
							pst.setBigDecimal(1, estNovo);
							pst.setLong(2, empresaAtual.getId());
							pst.setLong(3, movdoc.getIdProduto());
							pst.executeUpdate();
						}catch (Exception e) {
							DialogException.open("Problemas ao atualizar estoque atual", e).get();
							conn.rollback();
							conn.setAutoCommit(true);
							return true;
						}
						
						//Sertando estoque antes e após movimentação no obj para gravação na tabela movdocs
						movdoc.setEstAnterior(estAnterior);
						movdoc.setEstAtual(estNovo);
					}

					
					try (PreparedStatement pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, "
						+ "idProduto, nomeProduto, tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, "
						+ "vlrDesc, vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, "
						+ "natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, "
						+ "idFuncionario, nomeFuncionario,vBCICMSST, pICMSST, vICMSST, vBCICMSSTRet, pSTRet, vICMSSTRet, "
						+ "vICMSSubstituto, vBCIPI, pIPI, vIPI, vBCICMS, pICMS, vICMS, vICMSOp, pDif, vICMSDif) values "
						+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, entity.getSerie());
						pst.setString(5, movdoc.getUnMed());
						pst.setInt(6, movdoc.getSequencia());
						pst.setLong(7, movdoc.getIdProduto());
						pst.setString(8, movdoc.getNomeProduto());
						// The row's tipo comes from the document, while the stock direction above
						// uses the item's own tipo.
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
						// Booleans are stored as "S" or "N" in movdocs.
						pst.setString(22, movdoc.isMovEstoque() ? "S" : "N");
						pst.setInt(23, movdoc.getSituacao());
						pst.setLong(24, movdoc.getNatOper().isPresent() ? movdoc.getNatOper().get().getId() : 0);
						pst.setLong(25, movdoc.getSitTrib().isPresent() ? movdoc.getSitTrib().get().getId() : 0);
						pst.setLong(26, movdoc.getClassfiscal().isPresent() ? movdoc.getClassfiscal().get().getId() : 0);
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
						pst.setBigDecimal(37, movdoc.getvBCICMSSTRet());
						pst.setBigDecimal(38, movdoc.getpSTRet());
						pst.setBigDecimal(39, movdoc.getvICMSSTRet());
						pst.setBigDecimal(40, movdoc.getvICMSSubstituto());
						
						pst.setBigDecimal(41, movdoc.getvBCIPI());
						pst.setBigDecimal(42, movdoc.getpIPI());
						pst.setBigDecimal(43, movdoc.getvIPI());
						pst.setBigDecimal(44, movdoc.getvBCICMS());
						pst.setBigDecimal(45, movdoc.getpICMS());
						pst.setBigDecimal(46, movdoc.getvICMS());
						pst.setBigDecimal(47, movdoc.getvICMSOp());
						pst.setBigDecimal(48, movdoc.getpDif());
						pst.setBigDecimal(49, movdoc.getvICMSDif());
						
						pst.execute();
					}catch(Exception e) {
						DialogException.open("Problemas ao gravar movimentação (movdocs)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}

			/******************Inserir documentos referenciados *********************************/
			if (!entity.getDocsReferenciados().isEmpty()) {
				for (final DocReferenciado docRef : entity.getDocsReferenciados()) {
					try (PreparedStatement pst = conn.prepareStatement("insert into docs_referenciados (idEmpresa, tipoDoc, numero, serie, docRefNumero, docRefSerie, docRefData, docRefChave, docRefMovimentouEstoque) VALUES (?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						// The referenced-document row takes its type and series from the reference
						// but uses the number of this document.
						pst.setInt(2, docRef.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, docRef.getSerie());
						pst.setInt(5, docRef.getDocRefNumero());
						pst.setString(6, docRef.getDocRefSerie());
						pst.setObject(7, docRef.getDocRefData());
						pst.setString(8, docRef.getDocRefChave());
						pst.setBoolean(9, docRef.isDocRefMovimentouEstoque());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar documentos referenciados (docs_referenciados)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			
			/************************INSERINDO PAGAMENTOS *******************************************/
			if (!entity.getPagamentos().isEmpty()) {
				for (final Pagamento pagamento : entity.getPagamentos()) {
					
					try (PreparedStatement pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, idFormaPag, nomeFormaPag, "
						+ "serie, idCliForn, tipo, valor, dataEmissao, dataLanc, parcela, nossoNumero, barras, usuario, "
						+ "cnpj, tBand, cAut, primeiraVia, segundaVia, horaEmissao, transacao_pos_controle, "
						+ "transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, nsuSitef, nsuHost, tpPag, "
						+ "transacao_valnodor_pay, dtCadastro, dtAtualizacao) values"
						+ " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")){
						pst.setInt(1, entity.getTipoDoc().getCodigo());
						pst.setInt(2, getNumero);
						pst.setLong(3, empresaAtual.getId());
						pst.setLong(4, pagamento.getIdFormaPag());
						pst.setString(5, pagamento.getNomeFormaPag());
						// Payments take the document's series and customer, not values from the
						// payment itself.
						pst.setString(6, entity.getSerie());
						pst.setLong(7, entity.getIdCliForn());
						pst.setString(8, pagamento.getTipo());
						pst.setBigDecimal(9, pagamento.getValor());
						pst.setObject(10, pagamento.getDataEmissao());
						pst.setObject(11, pagamento.getDataLanc());
						pst.setInt(12, pagamento.getParcela());
						pst.setString(13, pagamento.getNossoNumero());
						pst.setString(14, pagamento.getBarras());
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
					}catch (SQLException e) {
						DialogException.open("Problemas ao gravar pagamentos", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}


			/*********************************INSERINDO FINANCEIRO ***********************************/
			if (!entity.getFinanceiro().isEmpty() && isGeraCaixa && (this.isNaoGeraMovimento(entity))) {

				//Inserir financeiros
				for (final Financeiro titulo : entity.getFinanceiro()) {
					
					try (
						PreparedStatement pst = conn.prepareStatement("insert into financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dtCadastro, dtAtualizacao, dataEmissao, "
						+ "dataVencimento, tipo, situacao, idCliForn, nomeCliForn, vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, planoConta, centroCusto, "
						+ "idFormaPag, nomeFormaPag, idVen,nomeVen, juros, multa, barras) "
						+ "values(?,?,?,?,?,?,now(),now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){
						pst.setLong(1, empresaAtual.getId());
						pst.setInt(2, entity.getTipoDoc().getCodigo());
						pst.setInt(3, getNumero);
						pst.setString(4, entity.getSerie());
						pst.setInt(5, titulo.getParcela());
						pst.setLong(6, usuarioAtual.getId());
						
						// dataEmissao is set by now() in the statement and is not taken from the
						// title.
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
						// Interest and fine start at zero for every new title.
						pst.setInt(24, 0);
						pst.setInt(25, 0);
						pst.setString(26, titulo.getBarras());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar financeiro (financeiro)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}


			/*********************************INSERINDO CAIXA ***********************************/
			if (!entity.getCaixa().isEmpty() && isGeraCaixa && this.isNaoGeraMovimento(entity)) {

				//Buscando histórico do caixa do usuário
				CaixaHistorico ch = caixaController.getCaixaHistorico();
				
				//Inserir lançamentos no caixa
				for (final Caixa lancamento : entity.getCaixa()) {

					// A new id is fetched for each entry through the same connection.
					Long proxId = this.getProxIdCaixa(conn);
					
					// If the id already exists, the row is updated in place. planoConta,
					// centroCusto, numero, serie, idBanco and idFormaPag are not in the update
					// list, so they keep their stored values.
					try (
						PreparedStatement pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, "
						+ "planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now()) "
						+ "ON DUPLICATE KEY UPDATE "
						+ "dataLanc = VALUES(dataLanc), "
						+ "horaLanc = VALUES(horaLanc), "
						+ "descricao = VALUES(descricao), "
						+ "tipo = VALUES(tipo), "
						+ "vlrEntrada = VALUES(vlrEntrada), "
						+ "vlrSaida = VALUES(vlrSaida), "
						+ "tipoDoc = VALUES(tipoDoc), "
						+ "idCaixa = VALUES(idCaixa), "
						+ "usuario = VALUES(usuario), "
						+ "dtAtualizacao = VALUES(dtAtualizacao) ")){
						pst.setLong(1, proxId);
						pst.setLong(2, empresaAtual.getId());
						pst.setObject(3, lancamento.getDataLanc());
						pst.setObject(4, lancamento.getHoraLanc());
						// Replaces the placeholder number in the description, so with number 57
						// "n° 0" becomes "n° 57". Every occurrence is replaced.
						pst.setString(5, lancamento.getDescricao().replace("n° 0", "n° "+getNumero));
						pst.setString(6, lancamento.getTipo().name());
						pst.setLong(7, entity.getPlanoConta());
						pst.setLong(8, entity.getCentroCusto());
						pst.setBigDecimal(9, lancamento.getVlrEntrada());
						pst.setBigDecimal(10, lancamento.getVlrSaida());
						pst.setInt(11, lancamento.getTipoDoc().getCodigo());
						pst.setInt(12, getNumero);
						pst.setString(13, lancamento.getSerie());
						// Every entry is linked to the cash history returned by caixaController.
						pst.setInt(14, ch.getId());
						pst.setLong(15, usuarioAtual.getId());
						pst.setLong(16, lancamento.getBanco().isPresent() ? lancamento.getBanco().get().getId() : 0);
						pst.setLong(17, lancamento.getFormaPagamento().isPresent() ? lancamento.getFormaPagamento().get().getId() : 0);
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao gravar lançamentos (caixa)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			

			/*********************************INSERINDO MOVIMENTAÇÃO DE EQUIPAMENTOS***************/
			if (entity.getMovEquipamento() != null) {
				MovEquipamento movEquipamento = entity.getMovEquipamento();
				try (PreparedStatement pst = conn.prepareStatement("insert into movEquipamentos (idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado, "
					+ "defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,now())")){
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, getNumero);
					pst.setLong(4, movEquipamento.getEquipamento().isPresent() ? movEquipamento.getEquipamento().get().getId() : 0);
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
				}catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de equipamento", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}

			/*********************************INSERINDO MOVIMENTAÇÃO DE VEICULO*************/
			if (entity.getMovVeiculo() != null) {
				MovVeiculo movVeiculo = entity.getMovVeiculo();
				
				try (PreparedStatement pst = conn.prepareStatement("insert into movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) "
					+ "values (?,?,?,?,?,?,now())")){
					pst.setLong(1, empresaAtual.getId());
					pst.setInt(2, entity.getTipoDoc().getCodigo());
					pst.setInt(3, getNumero);
					pst.setLong(4, movVeiculo.getVeiculo().isPresent() ? movVeiculo.getVeiculo().get().getId() : 0);
					pst.setString(5, movVeiculo.getKm());
					pst.setLong(6, usuarioAtual.getId());
					pst.execute();
				}catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de veiculo", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
				
				
				// atualizando KM ATUAL NO REGISTRO DO VEICULO
				if (StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {
					try (PreparedStatement pst = conn.prepareStatement("UPDATE veiculos SET km = ? WHERE idEmpresa = ? AND id=?")){
						pst.setString(1, movVeiculo.getKm());
						pst.setLong(2, empresaAtual.getId());
						pst.setLong(3, movVeiculo.getVeiculo().get().getId());
						pst.execute();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar KM de veiculo", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			/*********************************ATUALIZANDO SEQUENCIAL DE DOCUMENTOS NA TABELA EMPRESA (NFe / NFCe) *************/
			//Não é necessário se atualizando o cadastro da nota
			if (entity.getEstado() != DocUtil.Estado.ALTERAR && (entity.getTipoDoc() == DocUtil.TipoDoc.NFE || entity.getTipoDoc() == DocUtil.TipoDoc.NFCE)) {
				if (entity.getTipoDoc() == DocUtil.TipoDoc.NFCE) {
					try (PreparedStatement pst = conn.prepareStatement("update empresas set NFCeNumero=?, NFCeLote=? where id=?")){
						pst.setInt(1, getNumero);
						pst.setInt(2, entity.getLote());
						pst.setLong(3, empresaAtual.getId());
						pst.executeUpdate();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}else if (entity.getTipoDoc() == DocUtil.TipoDoc.NFE) {
					try (PreparedStatement pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?")){
						pst.setInt(1, getNumero);
						pst.setInt(2, entity.getLote());
						pst.setLong(3, empresaAtual.getId());
						pst.executeUpdate();
					}catch (Exception e) {
						DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", e).get();
						conn.rollback();
						conn.setAutoCommit(true);
						return true;
					}
				}
			}
			
			//atualizar o doc origem
			if (entity.getDocOrigemTipo() != 0 && entity.getDocOrigemNumero() != 0 && StringUtils.isNotBlank(entity.getDocOrigemSerie())) {
				try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")){
					pst.setBoolean(1, Boolean.TRUE);
					pst.setLong(2, empresaAtual.getId());
					pst.setInt(3, entity.getDocOrigemTipo());
					pst.setInt(4, entity.getDocOrigemNumero());
					pst.setString(5, entity.getDocOrigemSerie());
					pst.execute();
				}catch(SQLException e) {
					DialogException.open("Problemas ao atualizar status do documento de origem", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
			}
		}
		
		//confirmando a transação manual e voltando ao auto-commit
		if (!conn.getAutoCommit()) {
			conn.commit();
			conn.setAutoCommit(true);
		}
		
		// false means the document was saved and committed.
		return false;
	}	

}
