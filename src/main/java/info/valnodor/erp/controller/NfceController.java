/*
 * Saves NFC-e documents and the rows that hang off them for the company returned by
 * FrmPrincipal.getEmpresaAtual(). save writes the docs row (insert or update) and then writes item
 * movements, referenced documents, payments, receivables, cash entries, and equipment and vehicle
 * movements. It adjusts product stock as it goes, all inside one transaction on one connection.
 * The document number comes from getProxNumero, which advances a per-company counter in its own
 * transaction on a separate connection. Cash entry ids come from getProxIdCaixa, which runs on
 * save's connection so it sees rows inserted earlier in the same transaction. Every step that
 * fails reports the error through DialogException, rolls back, restores autocommit and returns
 * early; saveContingencia, saveAutorizado and savePagamentos rewrite a few columns or the payment
 * rows of an already saved document.
 */
package info.valnodor.erp.controller;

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
 * Instances hold no fields of their own; every method reads the current company and user from
 * FrmPrincipal when it runs, so the active company at call time decides which rows are read and
 * written.
 */
public class NfceController {

	private static final Logger log = LoggerFactory.getLogger(NfceController.class);
	
	/**
	 * These controllers are created once by the static initializer below and are shared by every
	 * instance of this class.
	 */
	private static PessoaController  pessoaController = null;
	private static NatOperController natOperController = null;
	private static ProdutoController produtoController = null;
	private static SitTribController sitTribController = null;
	private static ClassfiscalController classfiscalController = null;
	private static CaixaController caixaController =null;

	static {
		pessoaController = new PessoaController();		
		produtoController = new ProdutoController();
		natOperController = new NatOperController();
		sitTribController = new SitTribController();
		classfiscalController = new ClassfiscalController();
		caixaController = new CaixaController();
	}
	
	/**
	 * Claims the next NFC-e number for the current company by incrementing empresas.NFCeNumero and
	 * reading it back in one transaction, then commits. Example: a stored counter of null becomes
	 * 1 and 57 becomes 58, which is returned. Returns 0 when a statement or the connection fails
	 * (after the error is reported) or when no empresas row matches the company id.
	 */
	public int getProxNumero() {
		int proxId = 0;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		// A connection of its own, so the claimed number is committed independently of whatever
		// transaction the caller has open.
		try (Connection conn = Database.get()) {
			// Autocommit is turned off so the increment and the read share one transaction; the
			// catch blocks turn it back on, and the later checks use that flag to tell whether a
			// step failed.
			conn.setAutoCommit(false);
			// COALESCE treats a counter that was never set as 0, so the very first call yields 1.
			try (PreparedStatement pst = conn.prepareStatement("UPDATE empresas SET NFCeNumero = COALESCE(NFCeNumero, 0)+1 WHERE id = ?")) {
				pst.setLong(1, empresaAtual.getId());
				pst.executeUpdate();				
			} catch (SQLException ex) {
				conn.rollback();
				conn.setAutoCommit(true);
				DialogException.open("Problemas ao obter próximo ID do documento NFC-e", ex).get();				
			}
			
			// The increment failed above and autocommit is back on, so no number was claimed.
			if (conn.getAutoCommit()) {
				return 0;
			}
			// Read after the update inside the same transaction, so it returns the value this call
			// just wrote; the row is already locked by the update until commit.
			try (PreparedStatement pst = conn.prepareStatement("SELECT NFCeNumero AS ID FROM empresas WHERE id = ? FOR UPDATE")) {
				pst.setLong(1, empresaAtual.getId());
	        try (ResultSet rs = pst.executeQuery()) {
	            if (rs.next()) {
	                proxId = rs.getInt("ID");
	            }
	        }
			} catch (Exception ex) {
	  			// A failed read also rolls back the increment, so no number is consumed and the
	  			// method returns 0.
	  			conn.rollback();
	  			conn.setAutoCommit(true);
	  			DialogException.open("Problemas ao obter próximo Id lote do documento NFC-e", ex).get();	
	  		}			
			// Autocommit still off means both statements succeeded; committing here makes the
			// number permanent before save writes anything under it.
			if(!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			// Reached when the connection cannot be opened or when rollback, commit or
			// setAutoCommit throw; proxId then keeps whatever it held, which is 0 unless the read
			// had already succeeded.
			DialogException.open("Problemas ao obter próximo ID do documento NFC-e", ex).get();
		}
		return proxId;
	}

	/**
	 * Uses the caller's connection, so it sees caixa rows inserted earlier in the same open
	 * transaction. Called once per cash entry, each call moves past the previous insert. Example:
	 * a highest id of 41 for the company gives 42, and no rows gives 1. Returns null when the query
	 * fails after the error is shown.
	 */
	public Long getProxIdCaixa(Connection conn) {
		// Used only if the query returns no row; the COALESCE(MAX)+1 aggregate normally returns
		// exactly one row.
		Long proxId = 1L;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		// Runs on the caller's connection with FOR UPDATE, so any lock it takes lasts until save
		// commits or rolls back.
		try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixa WHERE idEmpresa = ? FOR UPDATE")) {
			pst.setLong(1, empresaAtual.getId());
        try (ResultSet rs = pst.executeQuery()) {
            if (rs.next()) {
                proxId = rs.getLong("ID");
            }
        }
		} catch (Exception ex) {
  			DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();	
  			return null;
  		}			
		return proxId;
	}	
	
	/**
	 * Writes the whole document in one transaction on a new connection. Returns true when it
	 * stopped early (error reported, transaction rolled back, or no number could be claimed) and
	 * false after a commit. With update false it inserts the docs row. With update true it
	 * reverses the old stock movement, deletes the dependent rows and updates docs. Both paths
	 * then insert items, references, payments, titles, cash entries, and equipment and vehicle
	 * rows, and mark origin documents.
	 */
	public boolean save(Doc entity, boolean update) {
		// Checked before any connection is opened, so a document without items never reaches the
		// database; the caller gets an unchecked exception instead of the true/false result.
		if (entity.getMovdocs().isEmpty()) {
			throw new UnsupportedOperationException("Não permitido gravar documento sem informações de movimentação!");
		}
		Empresa      empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario      usuarioAtual = FrmPrincipal.getUsuarioAtual();		
		// isBaixaEstoque only gates the reversal of the stored stock movement on the update path;
		// the per-item stock change further down follows each item's own movEstoque flag.
		// isGeraCaixa gates the caixa and financeiro deletes and inserts.
		boolean      isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
		boolean      isGeraCaixa = entity.getParams().isNFCeGeraCaixa();		
		CaixaHistorico caixaHistorico = null;
		// Fetched before the connection opens; the caixa steps fetch it again if it is still null
		// when they run.
		if (isGeraCaixa)
			caixaHistorico = caixaController.getCaixaHistorico();
		
		// A new connection per call; try-with-resources closes it on every return path, including
		// the early returns after a rollback.
		try (Connection conn = Database.get()) {
    			// One transaction covers every statement below; each failure branch rolls back and
    			// restores autocommit before returning, and the final block commits only if
    			// autocommit is still off.
    			conn.setAutoCommit(false);
      		// numero
    			int numero = entity.getNumero();
    			// A number is claimed only for a document still numbered 0 in one of these
    			// creation states; an edit or any other state keeps the number it already has.
    			if (entity.getNumero()==0 && (entity.getEstado()==DocUtil.Estado.NOVO ||
    		        	                       entity.getEstado()==DocUtil.Estado.GERADO_POR_MULTIPLOS || 
    		        	                       entity.getEstado()==DocUtil.Estado.GERADO_POR_EQUIVALENCIA || 
      		                                 entity.getEstado()==DocUtil.Estado.GERADO_POR_PDV || 
      		                                 entity.getEstado()==DocUtil.Estado.GERADO_POR_OS) ) {
    				numero = getProxNumero();
    				// 0 means claiming the number failed and was already reported; nothing has
    				// been written on this connection yet, so the save stops and returns true.
    				if (numero == 0) {
    					conn.rollback();
    					conn.setAutoCommit(true);
    					return true;
    				}
    				// Stored back on the entity so the caller can read the number, since this
    				// method returns only a flag; the local numero is what every statement below
    				// binds.
    				entity.setNumero(numero);
    			}    			
    			// doc
      		if (!update) {
      			// One docs row keyed by company, tipoDoc, numero and serie; the dependent tables
      			// below are written under the same numero.
      			try (PreparedStatement pst = conn.prepareStatement("insert into docs (tipoDoc, numero, idEmpresa, idCliForn, nomeCliForn, serie, lote, situacao, vlrProdutos, vlrServicos, vlrFrete, vlrAcrescimo, vlrDesconto, vlrTotal, vlrRecebido, vlrTroco, registro, usuario, dataEmissao, horaEmissao, dataSaida, horaSaida, dataEntrada, status, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, idTransportadora, natOper, condPag, tipo, destino, frete, consumidor, planoConta, centroCusto, presenca, indIntermed, infIntermedCNPJ, InfIntermedIdCadIntTran, finalidade, finalidadeNfe, chave, protocolo, tipoDocOrigem, idDocOrigem, serieDocOrigem, observacao1, volumes, especie, vBCICMS, vICMS, vBCICMSST, vICMSST, vIPI, geradoPorDocs, veiculoKm, veiculoCombustivel, veiculoCor, veiculoAnoMod, veiculoAnoFab, veiculoAno, veiculoModelo, veiculoMarca, veiculoPlaca, veiculoCilindrada, xmlEnvio, observacao2) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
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
      				// registro comes from the entity on insert, whereas the update statement sets
      				// it to now().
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
      				// An absent operation nature is stored as 0; the same 0-for-absent convention
      				// is used for every optional reference bound in this method.
      				pst.setLong(30, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId(): 0);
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
      				// trimToEmpty turns a null or padded especie into a trimmed, possibly empty
      				// string on insert; the update statement binds especie as it is.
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
      			} catch (Exception error) {
      				DialogException.open("Problemas ao gravar documento (docs)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
      			}
      		} else {
      			// atualiza estoque 	    			
      			if (isBaixaEstoque) {
      				// Before the stored items are deleted, each one flagged movEstoque = 'S' has
      				// its quantity reversed on its product, so the items written below start from
      				// the stock as it was before this document.
      				try (PreparedStatement pst = conn.prepareStatement("SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND movEstoque = ?")) {
      					pst.setLong(1, empresaAtual.getId());
      					pst.setInt(2, entity.getTipoDoc().getCodigo());
      					pst.setInt(3, numero);
      					pst.setString(4, "S");
      	  			try (ResultSet rs = pst.executeQuery()) {
      	  				while (rs.next()) {
      	  					Long idProduto = rs.getLong("idProduto");
      	  					BigDecimal qtd = rs.getBigDecimal("quantidade");
      	  					
										// estoque atual
											BigDecimal result = BigDecimal.ZERO;
											// FOR UPDATE locks the product row until the
											// transaction ends, so other transactions that lock or
											// update the same product wait between this read and
											// the write below.
											try (PreparedStatement pstProduto = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ? FOR UPDATE")) {
												pstProduto.setLong(1, empresaAtual.getId());
												pstProduto.setLong(2, idProduto);			
												try (ResultSet rsProduto = pstProduto.executeQuery()) {
												  if (rsProduto.next()) {
												  	BigDecimal estoque = rsProduto.getBigDecimal("estoqueAtual");
												  	// Undoes the forward movement: for an S document the
												  	// quantity is added back, for any other type it is
												  	// subtracted. Example: stock 10 and an old S item of
												  	// 3 gives 13.
												  	result = entity.getTipo()==DocUtil.Tipo.S ? estoque.add(qtd) : estoque.subtract(qtd);																			
												  }		
												}
											}
												
											// If the product row was not found, result stays zero
											// and this update matches no row either.
											try (PreparedStatement pstUpdate = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
											    pstUpdate.setBigDecimal(1, result);
											    pstUpdate.setLong(2, empresaAtual.getId());
											    pstUpdate.setLong(3, idProduto);
											    pstUpdate.execute();
											}
      	  				}
      	  				
      	  			} catch (Exception error) {
      	  				DialogException.open("Problemas ao atualizar estoque atual (produtos)", error).get();
      	  				conn.rollback();
      	  				conn.setAutoCommit(true);
      	  				return true;
      	  			}
      	  		}
      			}

      			// movdoc
      			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
      				pst.setLong(1, empresaAtual.getId());
      				pst.setInt(2, entity.getTipoDoc().getCodigo());
      				pst.setInt(3, numero);
      				pst.execute();
      			} catch (Exception error) {
      				DialogException.open("Problemas ao remover movimentação (movdocs)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
      			}
     			// movequipamento
  	  		if(entity.getMovEquipamento()!=null) {
    			  // Equipment and vehicle rows are cleared only when the entity carries one, the
    			  // same condition under which a new row is inserted further down.
    			  try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movEquipamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
  	  				pst.setLong(1, empresaAtual.getId());
  	  				pst.setInt(2, entity.getTipoDoc().getCodigo());
  	  				pst.setInt(3, numero);
  	  				pst.execute();
    			  }	catch (SQLException error) {
    				  DialogException.open("Problemas ao remover movimentação de equipamento (movEquipamentos)", error).get();
        			conn.rollback();
        			conn.setAutoCommit(true);
        			return true;
    			  }
  	  		}
    			
    			// movveiculo
  	  		if(entity.getMovVeiculo()!=null) {
    			  try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movVeiculos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?")) {
  	  				pst.setLong(1, empresaAtual.getId());
  	  				pst.setInt(2, entity.getTipoDoc().getCodigo());
  	  				pst.setInt(3, numero);
  	  				pst.execute();
    			  }	catch (Exception error) {
    			  	DialogException.open("Problemas ao remover movimentação de veiculo (movVeiculos)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
    			  }
  	  		}		    			
    			
    			// docs referenciados
    			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM docs_referenciados WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
    				pst.setLong(1, empresaAtual.getId());
    				pst.setInt(2, entity.getTipoDoc().getCodigo());
    				pst.setInt(3, numero);
    				pst.setString(4, entity.getSerie());
    				pst.execute();	    			
    			} catch (Exception error) {
    				DialogException.open("Problemas ao remover documentos referenciados (docs_referenciados)", error).get();
      			conn.rollback();
      			conn.setAutoCommit(true);
      			return true;
    			}
    			
    			// pagamentos
    			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
    				pst.setLong(1, empresaAtual.getId());
    				pst.setInt(2, entity.getTipoDoc().getCodigo());
    				pst.setInt(3, numero);
    				pst.setString(4, entity.getSerie());
    				pst.execute();	    			
    			} catch (Exception error) {
    				DialogException.open("Problemas ao remover pagamentos", error).get();
      			conn.rollback();
      			conn.setAutoCommit(true);
      			return true;
    			}
    			
    			// caixa
    			if (isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
    				if(caixaHistorico==null) {
    					caixaHistorico = caixaController.getCaixaHistorico(); 
    				}
    				// Removes only this document's entries in the current cash session
    				// (caixaHistorico id); entries it left in other sessions stay.
    				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?")) {
    					pst.setLong(1, empresaAtual.getId());
    					pst.setInt(2, entity.getTipoDoc().getCodigo());
    					pst.setInt(3, numero);
    					pst.setString(4, entity.getSerie());
    					pst.setLong(5, caixaHistorico.getId());
							pst.execute();
    				} catch (Exception error) {
    					DialogException.open("Problemas ao remover lançamentos (caixa)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
    				}   				
    			
    				// financeiro
    				try (PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND tipo = ?")) {
    					pst.setLong(1, empresaAtual.getId());
    					pst.setInt(2, entity.getTipoDoc().getCodigo());
    					pst.setInt(3, numero);
    					// The title tipo follows the document: R for an S document, P for any
    					// other. Example: editing an S sale removes its R titles only.
    					pst.setString(4, entity.getTipo()==DocUtil.Tipo.S ? "R" : "P");
    					pst.execute();	    			
    				} catch (Exception error) {
    					DialogException.open("Problemas ao remover financeiro (financeiro)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
    				}
    			}

      		// update
    			try (PreparedStatement pst = conn.prepareStatement("update docs set idCliForn = ?, nomeCliForn = ?, situacao = ?, vlrProdutos = ?, vlrServicos = ?, vlrFrete = ?, vlracrescimo = ?, vlrdesconto = ?, vlrTotal = ?, vlrRecebido = ?, vlrTroco = ?, usuario = ?, registro = now(), dataEmissao = ?, horaEmissao = ?, dataSaida = ?, horaSaida = ?, status = ?, idVendedor = ?, nomeVendedor = ?, idTransportadora = ?, natOper = ?, condPag = ?, tipo = ?, destino = ?, frete = ?, consumidor = ?, planoConta = ?, centroCusto = ?, presenca = ?, indIntermed = ?, infIntermedCNPJ = ?, InfIntermedIdCadIntTran = ?, finalidade = ?, finalidadeNfe = ?, chave = ?, protocolo = ?, volumes = ?, especie = ?, vBCICMS = ?, vICMS = ?, vBCICMSST = ?, vICMSST = ?, vIPI = ?, observacao1 = ?, geradoPorDocs = ?, veiculoKm = ?, veiculoCombustivel = ?, veiculoCor = ?, veiculoAnoMod = ?, veiculoAnoFab = ?, veiculoAno = ?, veiculoModelo = ?, veiculoMarca = ?, veiculoPlaca = ?, xmlEnvio = ?, observacao2 = ?, idFuncionario = ?, nomeFuncionario = ?, veiculoCilindrada = ? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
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
        			pst.setLong(21, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId(): 0);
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
      			} catch (Exception error) {
      				DialogException.open("Problemas ao atualizar documento (docs)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
      			}
      		}
    			
    			// movdoc
    			if (!entity.getMovdocs().isEmpty()) {
    				for (MovDoc movdoc : entity.getMovdocs()) {
    					// estoque atual
    					if (movdoc.isMovEstoque()) {
    						BigDecimal estAnterior = BigDecimal.ZERO;
    						BigDecimal estNovo = BigDecimal.ZERO;
    						
    						// FOR UPDATE locks the product row for the rest of the transaction; a
    						// missing product leaves estAnterior at zero.
    						try (PreparedStatement pst = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ? FOR UPDATE")) {
    							pst.setLong(1, empresaAtual.getId());
    							pst.setLong(2, movdoc.getIdProduto());			
      	  				try (ResultSet rs = pst.executeQuery()) {
      	  				  if (rs.next()) {
      	  				  	estAnterior = rs.getBigDecimal("estoqueAtual");			
      	  				  }		
    	  				}
    						} catch (Exception error) {
    							DialogException.open("Problemas ao estoque atual", error).get();
    							conn.rollback();
    							conn.setAutoCommit(true);
    							return true;
    						}
    						
    						// S lowers stock and E raises it. Example: stock 13 and an S item of 3
    						// gives estNovo 10 with estAnterior 13.
    						if (movdoc.getTipo()==DocUtil.Tipo.S) {
  							estNovo = estAnterior.subtract(movdoc.getQuantidade()); 													
    						} else if (movdoc.getTipo()==DocUtil.Tipo.E) {
  							estNovo = estAnterior.add(movdoc.getQuantidade()); 
    						}    						
 							try (PreparedStatement pst = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
  							pst.setBigDecimal(1, estNovo);
  							pst.setLong(2, empresaAtual.getId());
  							pst.setLong(3, movdoc.getIdProduto());
  							pst.executeUpdate();							
  						} catch (Exception error) {
  							DialogException.open("Problemas ao atualizar estoque atual", error).get();
  							conn.rollback();
  							conn.setAutoCommit(true);
  							return true;											
  						}
    						// Set on the item before the insert below, which reads them back
    						// through the getters; items that do not move stock keep whatever
    						// values they already carried.
    						movdoc.setEstAnterior(estAnterior);
    						movdoc.setEstAtual(estNovo);    						
    					} // fim estoque atual
    					
    					// grava    					
    					try (PreparedStatement pst = conn.prepareStatement("insert into movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, estAnterior, estAtual, vlrUnitario, vlrCustoAtual, vlrDesc, vlrAcr, vlrFrete, vlrTrib, usuario, dataMov, horaMov, movEstoque, situacao, natOper, sitTrib, classFiscal, servico, idCliForn, nomeCliForn, idVendedor, nomeVendedor, idFuncionario, nomeFuncionario, vBCICMSST, pICMSST, vICMSST, pMVAST, pRedBCST, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, vIPI, pIPI, vBCIPI, vBCICMS, pICMS, vICMS, pRedBC, vICMSOp, pDif, vICMSDif, xPed, nItemPed) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
    						pst.setLong(1, empresaAtual.getId());
    						pst.setInt(2, entity.getTipoDoc().getCodigo());
    						pst.setInt(3, numero);
    						pst.setString(4, entity.getSerie());
    						pst.setString(5, movdoc.getUnMed());
    						pst.setInt(6, movdoc.getSequencia());
    						pst.setLong(7, movdoc.getIdProduto());
    						pst.setString(8, movdoc.getNomeProduto());
    						// Column 9 takes the document's type, and the customer, seller and
    						// employee columns are copied from the document header rather than
    						// from the item.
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
    						// Boolean flags are stored as 'S'/'N' text, which is the 'S' that the
    						// stock reversal query filters on.
    						pst.setString(22, movdoc.isMovEstoque() ? "S" : "N");
    						pst.setInt(23, movdoc.getSituacao());
    						pst.setLong(24, movdoc.getNatOper().isPresent() ? movdoc.getNatOper().get().getId() : 0);    						
    						pst.setLong(25, movdoc.getSitTrib().isPresent() ? movdoc.getSitTrib().get().getId(): 0);
    						pst.setLong(26, movdoc.getClassfiscal().isPresent() ? movdoc.getClassfiscal().get().getId()  : 0);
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
    					} catch (Exception error) {
    						DialogException.open("Problemas ao gravar movimentação (movdocs)", error).get();
    						conn.rollback();
    						conn.setAutoCommit(true);
    						return true;
    					}
    				}
    			}
    			
    			// docs referenciados
    			if (!entity.getDocsReferenciados().isEmpty()) {
    				for (DocReferenciado docRef : entity.getDocsReferenciados()) {
    					// tipoDoc and serie come from the referenced entry while numero is this
    					// document's; existing rows were cleared earlier only on the update path.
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
      			} catch (Exception error) {
      				DialogException.open("Problemas ao gravar documentos referenciados (docs_referenciados)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
      			}
    				}
      		}
    			
    			// pagamentos
    			if (!entity.getPagamentos().isEmpty()) {
    				
      			// Needed for the insert path, which skipped the deletes above; on the update path
      			// the rows are already gone within this transaction.
      			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
      				pst.setLong(1, empresaAtual.getId());
      				pst.setInt(2, entity.getTipoDoc().getCodigo());
      				pst.setInt(3, numero);
      				pst.setString(4, entity.getSerie());
      				pst.execute();	    			
      			} catch (Exception error) {
      				DialogException.open("Problemas ao remover pagamentos", error).get();
        			conn.rollback();
        			conn.setAutoCommit(true);
        			return true;
      			}
    				
    				// Each payment is inserted under the document's numero, serie and customer,
    				// with dtCadastro and dtAtualizacao from the database clock.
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
    				    // barras stays empty, and is stored as an empty string, for payments whose
    				    // tipo is not exactly "Financeiro".
    				    StringBuilder barras = new StringBuilder();    						
    						if ("Financeiro".equals(pagamento.getTipo())) {
        				    // Concatenates the tipoDoc code, numero left-padded to 7 digits, serie
        				    // to 3, parcela to 3, and the digits left from the date's text.
        				    // Example: code 2, numero 123, serie "1", parcela 1 gives
        				    // 20000123001001 followed by the date digits. leftPad never truncates,
        				    // so an 8-digit numero makes the code one character longer.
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
    				  	// horaEmissao is turned into text through DataUtil before binding.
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
      				} catch (SQLException error) {
      					DialogException.open("Problemas ao gravar pagamentos", error).get();
        				conn.rollback();
        				conn.setAutoCommit(true);
        				return true;
      				}		
    				}
    			}
    			
    			// financeiro - a receber/pagar
      		if (!entity.getFinanceiro().isEmpty() && isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
      			for (Financeiro titulo : entity.getFinanceiro()) {
      				// dtCadastro, dtAtualizacao and dataEmissao come from now(), and juros and
      				// multa are bound as 0 for every title.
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
      					pst.setInt(24, 0);
      					pst.setInt(25, 0);
      			    StringBuilder barras = new StringBuilder();    						
      			    // Same barras layout as for payments, but built from the title's due date
      			    // instead of the launch date.
      			    barras.append(entity.getTipoDoc().getCodigo());
    				    barras.append(StringUtils.leftPad(String.valueOf(numero), 7, "0"));
    				    barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
    				    barras.append(StringUtils.leftPad(String.valueOf(titulo.getParcela()), 3, "0"));
    				    barras.append(String.valueOf(titulo.getDataVencimento()).replaceAll("\\D", ""));
    				    pst.setString(26, barras.toString());
      					pst.execute();
      				}  catch (Exception error) {
      					DialogException.open("Problemas ao gravar financeiro (financeiro)", error).get();
        				conn.rollback();
        				conn.setAutoCommit(true);
        				return true;
        			}
      			}
      		}
      		// caixa
      		if (!entity.getCaixa().isEmpty() && isGeraCaixa && !entity.isNaoAtualizarFinanceiro()) {
        		// Fetched again if the early fetch returned null, because every entry below is
        		// tagged with the session id.
        		if(caixaHistorico==null) {
        			caixaHistorico = caixaController.getCaixaHistorico(); 
        		}      			
      			for (Caixa lancamento : entity.getCaixa()) {      				
      			  // id
      			  Long proxId = getProxIdCaixa(conn);
      				// If the id already exists, ON DUPLICATE KEY UPDATE overwrites that row's
      				// date, time, description, type, amounts, tipoDoc, session, user and update
      				// time instead of failing. numero, serie, planoConta, centroCusto, idBanco and
      				// idFormaPag keep their old values.
      				try (PreparedStatement pst = conn.prepareStatement("insert into caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, idBanco, idFormaPag, dtCadastro, dtAtualizacao) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now()) ON DUPLICATE KEY UPDATE dataLanc = VALUES(dataLanc), horaLanc = VALUES(horaLanc), descricao = VALUES(descricao), tipo = VALUES(tipo), vlrEntrada = VALUES(vlrEntrada), vlrSaida = VALUES(vlrSaida), tipoDoc = VALUES(tipoDoc), idCaixa = VALUES(idCaixa), usuario = VALUES(usuario), dtAtualizacao = VALUES(dtAtualizacao) ")) {
      					pst.setLong(1, proxId);
      					pst.setLong(2, empresaAtual.getId());
      					pst.setObject(3, lancamento.getDataLanc());    						
      					pst.setObject(4, lancamento.getHoraLanc());    						
      					// Each occurrence of the literal "n° 0" in the description is replaced
      					// with the document number. Example: "Venda n° 0" with numero 57 becomes
      					// "Venda n° 57".
      					pst.setString(5, lancamento.getDescricao().replace("n° 0", "n° "+numero));
      					pst.setString(6, lancamento.getTipo().name());
      					pst.setLong(7, entity.getPlanoConta());
      					pst.setLong(8, entity.getCentroCusto());
      					pst.setBigDecimal(9, lancamento.getVlrEntrada());    						
      					pst.setBigDecimal(10, lancamento.getVlrSaida());    						
      					pst.setInt(11, entity.getTipoDoc().getCodigo());
      					pst.setInt(12, numero);
      					pst.setString(13, entity.getSerie());
      					pst.setInt(14, caixaHistorico.getId());
      					pst.setLong(15, usuarioAtual.getId());
      					pst.setLong(16, lancamento.getBanco().isPresent() ? lancamento.getBanco().get().getId() : 0);
      					pst.setLong(17, lancamento.getFormaPagamento().isPresent() ? lancamento.getFormaPagamento().get().getId() : 0);
      					pst.execute();
      				}  catch (Exception error) {
      					DialogException.open("Problemas ao gravar lançamentos (caixa)", error).get();
        				conn.rollback();
        				conn.setAutoCommit(true);
        				return true;
        			}
      			}
      		}

  	  		// equipamento
  	  		if(entity.getMovEquipamento()!=null) {
  	  			// One equipment row per document; equipment id 0 is stored when none is linked.
  	  			MovEquipamento movEquipamento = entity.getMovEquipamento();
      			try (PreparedStatement pst = conn.prepareStatement("insert into movEquipamentos (idEmpresa, tipoDoc, numero, equipamento, mva, selo, lacreRetirado, lacreColocado, defeitoInformado, defeitoConstatado, atendenteNome, atendenteMatricula, usuario, descricao, dtCadastro) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,now())")) {
      				pst.setLong(1, empresaAtual.getId());
      				pst.setInt(2, entity.getTipoDoc().getCodigo());
      				pst.setInt(3, numero);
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
      			} catch (Exception ex) {
      				DialogException.open("Problemas ao inserir movimentação de equipamento", ex).get();
      				conn.rollback();
  					  conn.setAutoCommit(true);
  					  return true;
        		}
  	  		}

  	  			// movveiculo
  	  		if(entity.getMovVeiculo()!=null) {
  	  			MovVeiculo movVeiculo = entity.getMovVeiculo();
      			// One vehicle row per document, keyed like the equipment row, with the km text as
      			// entered.
      			try (PreparedStatement pst = conn.prepareStatement("insert into movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) values (?,?,?,?,?,?,now())")) {
      				pst.setLong(1, empresaAtual.getId());
      				pst.setInt(2, entity.getTipoDoc().getCodigo());
      				pst.setInt(3, numero);
 							pst.setLong(4, movVeiculo.getVeiculo().isPresent() ? movVeiculo.getVeiculo().get().getId() : 0);
      				pst.setString(5, movVeiculo.getKm());
      				pst.setLong(6, usuarioAtual.getId());
	  				pst.execute();
      			} catch (Exception ex) {
      				DialogException.open("Problemas ao inserir movimentação de veiculo", ex).get();
      				conn.rollback();
  					  conn.setAutoCommit(true);  					  
  					  return true;
        		}
      			// atualiza km do cadastro
      			if(StringUtils.isNotBlank(movVeiculo.getKm()) && movVeiculo.getVeiculo().isPresent()) {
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
    			// proximo numero gravado na empresa
    			if (entity.getEstado()!=DocUtil.Estado.ALTERAR && entity.getTipoDoc()==DocUtil.TipoDoc.NFE) {
    				try (PreparedStatement pst = conn.prepareStatement("update empresas set NFeNumero=?, NFeLote=? where id=?")) {
    					pst.setInt(1, numero);
    					pst.setInt(2, entity.getLote());
      				pst.setLong(3, empresaAtual.getId());
       				pst.executeUpdate();
      			} catch (Exception error) {
      				DialogException.open("Problemas ao atualizar sequencia no cadastro da empresa (empresas)", error).get();
      				conn.rollback();
      				conn.setAutoCommit(true);
      				return true;
      			}
      		}

    			// doc origem
    			if (entity.getDocOrigemTipo()!=0 && entity.getDocOrigemNumero()!=0 && StringUtils.isNotBlank(entity.getDocOrigemSerie())) {
    				try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
    					pst.setBoolean(1, Boolean.TRUE);
    	  			pst.setLong(2, empresaAtual.getId());
    	  			pst.setInt(3, entity.getDocOrigemTipo());
    	  			pst.setInt(4, entity.getDocOrigemNumero());
    	  			pst.setString(5, entity.getDocOrigemSerie());
    	  			pst.execute();				
    			  } catch (SQLException error) {
    				  DialogException.open("Problemas ao atualizar status do documento de origem", error).get();
    				  conn.rollback();
    				  conn.setAutoCommit(true);
    				  return true;
    			  }
    			
    				// doc origem (OS)
    				if (entity.getDocOrigemTipo()==DocUtil.TipoDoc.OS.getCodigo()) {
	  					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ?  AND serie = ?")) {
	  						pst.setInt(1, DocUtil.Situacao.OS_REALIZADA.getSituacao());
	  	  				pst.setLong(2, empresaAtual.getId());
	  	  				pst.setInt(3, entity.getDocOrigemTipo());
	  	  				pst.setInt(4, entity.getDocOrigemNumero());
	  	  				pst.setString(5, entity.getDocOrigemSerie());
	  	  				pst.execute();				
	  			  	} catch (SQLException error) {
	  				  	DialogException.open("Problemas ao atualizar status do documento de origem", error).get();
	  				  	conn.rollback();
	  				  	conn.setAutoCommit(true);
	  				  	return true;
	  			  	}
	  			  	FrmOrdens.getInstancia().carregarTabela("DocController");
    				}
    			}
    			
    			// docs referenciados
    			if (entity.getEstado()==DocUtil.Estado.GERADO_POR_MULTIPLOS && !entity.getDocsReferenciados().isEmpty()) {
    				for (DocReferenciado docRef : entity.getDocsReferenciados()) {	  				
	  					try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
	  						pst.setBoolean(1, Boolean.TRUE);
	  						pst.setLong(2, empresaAtual.getId());
	  						pst.setInt(3, docRef.getDocRefTipoDoc().getCodigo());
	  						pst.setInt(4, docRef.getDocRefNumero());
	  						pst.setString(5, docRef.getDocRefSerie());
	  						pst.execute();				
	  					} catch (SQLException error) {
	  						DialogException.open("Problemas ao atualizar status do documento de origem", error).get();
	  						conn.rollback();
	  						conn.setAutoCommit(true);
	  						return true;
	  					}
    				}
    			}
      		// fim
    			if(!conn.getAutoCommit()) {
		  			conn.commit();
					  conn.setAutoCommit(true);
				  }
		} catch (Exception ex) {
			// Catches anything no step handled, such as a failure to open the connection or to
			// commit; the connection is closed by try-with-resources and true is returned.
			DialogException.open("Problemas ao gravar documento", ex).get();
			return true;
		}
		// false signals that the document was written and committed.
		return false;
	}

	/**
	 * Rewrites xmlEnvio, situacao, chave and dataContingencia of a docs row already saved under
	 * the same company, tipoDoc, numero and serie, in its own transaction. No other table is
	 * touched; errors are reported and nothing is returned.
	 */
	public void saveContingencia(Doc entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		try (Connection conn = Database.get()) {
    		conn.setAutoCommit(false);   			
	    		// If no row has this key the update matches nothing and no error is raised.
	    		try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET xmlEnvio = ?, situacao = ?, chave = ?, dataContingencia = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
	    			pst.setString(1, entity.getXmlEnvio());
	    			pst.setInt(2, entity.getSituacao().getSituacao());
	    			pst.setString(3, entity.getChave());
	    			pst.setObject(4, entity.getDataContingencia());  
	    			pst.setLong(5, empresaAtual.getId());
	    			pst.setInt(6, entity.getTipoDoc().getCodigo());
	    			pst.setInt(7, entity.getNumero());
	    			pst.setString(8, entity.getSerie());			
						pst.execute();
					} catch (Exception error) {
						DialogException.open("Problemas ao gravar documento em contingência", error).get();
	    			conn.rollback();
	    			conn.setAutoCommit(true);
	    			return;
					}
    		// Autocommit still off means the update ran without error, so it is committed.
    		if(!conn.getAutoCommit()) {
		  			conn.commit();
					  conn.setAutoCommit(true);
				  } 
    } catch (Exception ex) {
    	DialogException.open("Problemas ao gravar documento em contingência", ex).get();
    }
	}
	
	/**
	 * Same pattern as saveContingencia, but writes protocolo, situacao and chave, leaving the
	 * stored XML and contingency date unchanged.
	 */
	public void saveAutorizado(Doc entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		try (Connection conn = Database.get()) {
    		conn.setAutoCommit(false);   			
	    		// Keyed by company, tipoDoc, numero and serie, so the entity must carry the number
	    		// assigned when it was saved.
	    		try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET protocolo = ?, situacao = ?, chave = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
	    			pst.setString(1, entity.getProtocolo());
	    			pst.setInt(2, entity.getSituacao().getSituacao());
	    			pst.setString(3, entity.getChave());
	    			pst.setLong(4, empresaAtual.getId());
	    			pst.setInt(5, entity.getTipoDoc().getCodigo());
	    			pst.setInt(6, entity.getNumero());
	    			pst.setString(7, entity.getSerie());
						pst.execute();
					} catch (Exception error) {
						DialogException.open("Problemas ao gravar documento em contingência", error).get();
	    			conn.rollback();
	    			conn.setAutoCommit(true);
	    			return;
					}
    		if(!conn.getAutoCommit()) {
		  			conn.commit();
					  conn.setAutoCommit(true);
				  } 
    } catch (Exception ex) {
    	DialogException.open("Problemas ao gravar documento em contingência", ex).get();
    }
	}
	
	/**
	 * Replaces the document's payment rows without touching docs, stock, titles or cash. All rows
	 * under the key are deleted, then each payment in the entity is inserted, in one transaction.
	 * An empty payment list leaves the document with no payments.
	 */
	public void savePagamentos(Doc entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		try (Connection conn = Database.get()) {
	    		conn.setAutoCommit(false);      			
    			// Unlike the payment step in save, this delete runs even when the entity's payment
    			// list is empty.
    			try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
    				pst.setLong(1, empresaAtual.getId());
    				pst.setInt(2, entity.getTipoDoc().getCodigo());
    				pst.setInt(3, entity.getNumero());
    				pst.setString(4, entity.getSerie());
    				pst.execute();	    			
    			} catch (Exception error) {
    				DialogException.open("Problemas ao remover pagamentos", error).get();
      			conn.rollback();
      			conn.setAutoCommit(true);
      			return;
    			}
    			
    			// Binds the number stored on the entity, so the document must already have been
    			// numbered by save.
    			for (Pagamento pagamento : entity.getPagamentos()) {
      				try (PreparedStatement pst = conn.prepareStatement("insert into pagamentos (tipoDoc, numero, idEmpresa, idFormaPag, nomeFormaPag, serie, idCliForn, tipo, valor, dataEmissao, dataLanc, parcela, nossoNumero, barras, usuario, cnpj, tBand, cAut, primeiraVia, segundaVia, horaEmissao, transacao_pos_controle, transacaoTef, transacaoTefConfirmada, transacaoTefCancelada, vlrTroco, nsuSitef, nsuHost, tpPag, transacao_valnodor_pay, dtCadastro, dtAtualizacao) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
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
    				    
    				    // Same barras layout as in save; payments of any other tipo store an empty
    				    // string.
    				    if ("Financeiro".equals(pagamento.getTipo())) {
    				    	StringBuilder barras = new StringBuilder();
        				    barras.append(entity.getTipoDoc().getCodigo());
        				    barras.append(StringUtils.leftPad(String.valueOf(entity.getNumero()), 7, "0"));
        				    barras.append(StringUtils.leftPad(entity.getSerie(), 3, "0"));
        				    barras.append(StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0"));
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
      				} catch (SQLException error) {
      					DialogException.open("Problemas ao gravar pagamentos", error).get();
        				conn.rollback();
        				conn.setAutoCommit(true);
        				return;
      				}		
    			}
    		// Deletion and inserts commit together, so a failed insert rolls back to the payments
    		// stored before the call.
    		if(!conn.getAutoCommit()) {
		  			conn.commit();
					  conn.setAutoCommit(true);
				  } 
    } catch (Exception ex) {
    	DialogException.open("Problemas ao gravar documento em contingência", ex).get();
    }
	}
}
