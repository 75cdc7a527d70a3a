package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class ProdutoController {


	/**
	 * Returns true on failure, after an error dialog has been shown, and false only once
	 * everything is committed. The product row, the image and the opening-stock document all share
	 * one transaction.
	 */
	public boolean save(Produto entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		// primeiro obtemos o Id.
		Long proxId = getProxId();
		try (Connection conn = Database.get()){
			
			// agora deve ser adicionado os outros cadastros.
			// com auto-commit em false.
			conn.setAutoCommit(false);
			try (final PreparedStatement pst = conn
					.prepareStatement(
							"insert into produtos (id, codBarras, nome, dtCadastro, dtAtualizacao, vlrCusto, vlrVenda, estoqueAtual, estoqueMin, idCategoria, "
							+ "unMed, observacao, usuario, referencia, vlrMargem, natOper, natOperNFCe, sitTrib, sitTribNFCe, classFiscal, marca, vlrCustoAdc, "
							+ "inativo, servico, promocaoVlr, promocaoIni, promocaoFim, diasValidade, local, cest, codBeneficioFiscal, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, "
							+ "encomenda, codigoANP, descricaoANP, idEmpresa, orig, tipoProduto, "
							+ "habilitaExportacao, naturezaReceita, pesagemCheckout, nao_informar_observacao_em_nfe, "
							+ "classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaRegularNFCe "
							+ ")values("
							+ "?,?,?, now(), now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
				pst.setLong(1, proxId);
				pst.setString(2, entity.getCodBarras());
				pst.setString(3, entity.getNome());
				pst.setBigDecimal(4, entity.getVlrCusto());
				pst.setBigDecimal(5, entity.getVlrVenda());
				pst.setBigDecimal(6, entity.getEstoqueAtual());
				pst.setBigDecimal(7, entity.getEstoqueMin());
				// An absent category, nature of operation, tax situation or fiscal class is stored
				// as 0, not null. Units are the exception: they are stored as null here and as ""
				// in movdocs.
				pst.setLong(8, entity.getCategoria().isPresent() ? ((Categoria) entity.getCategoria().get()).getId() : 0L);
				pst.setString(9, entity.getUn().isPresent() ? ((UnidadeMedida) entity.getUn().get()).getUnMed() : null);
				pst.setString(10, entity.getObservacao());
				pst.setLong(11, usuarioAtual.getId());
				pst.setString(12, entity.getReferencia());
				pst.setBigDecimal(13, entity.getVlrMargem());

				pst.setLong(14, entity.getNatOper().isPresent() ? ((NatOper) entity.getNatOper().get()).getId() : 0L);
				pst.setLong(15, entity.getNatOperNFCe(false).isPresent()
						? ((NatOper) entity.getNatOperNFCe(false).get()).getId()
						: 0L);

				pst.setLong(16, entity.getSitTrib().isPresent() ? ((SitTrib) entity.getSitTrib().get()).getId() : 0L);
				pst.setLong(17,
						entity.getSitTribNFCe(false).isPresent() ? ((SitTrib) entity.getSitTribNFCe(false).get()).getId() : 0L);

				pst.setLong(18, entity.getClassfiscal().isPresent() ? ((Classfiscal) entity.getClassfiscal().get()).getId() : 0L);
				pst.setString(19, entity.getMarca());
				pst.setBigDecimal(20, entity.getVlrCustoAdc());
				// inativo and servico are stored as "S"/"N" strings, while encomenda and the later
				// flags use setBoolean.
				pst.setString(21, entity.isInativo() ? "S" : "N");
				pst.setString(22, entity.isServico() ? "S" : "N");
				pst.setBigDecimal(23, entity.getPromocaoValor());
				pst.setObject(24, entity.getPromocaoInicio());
				pst.setObject(25, entity.getPromocaoFim());
				pst.setInt(26, entity.getDiasValidade());
				pst.setString(27, entity.getLocal());
				pst.setString(28, entity.getCest());
				pst.setString(29, entity.getBeneficioFiscal());
				pst.setBigDecimal(30, entity.getvBCICMSSTRet());
				pst.setBigDecimal(31, entity.getpSTRet());
				pst.setBigDecimal(32, entity.getvICMSSTRet());
				pst.setBigDecimal(33, entity.getvICMSSubstituto());
				pst.setBoolean(34, entity.isEncomenda());
				pst.setString(35, entity.getAnpCodigo());
				pst.setString(36, entity.getAnpDescricao());
				pst.setLong(37, empresaAtual.getId());
				pst.setString(38, entity.getOrig());
				pst.setString(39, entity.getTipoProduto());
				pst.setBoolean(40, entity.isHabilitaExportacao());
				pst.setString(41, entity.getNaturezaReceita());
				pst.setBoolean(42, entity.isPesagemCheckout());
				pst.setBoolean(43, entity.isNaoInformarObservacaoEmNfe());
				
				// classes tributárias
				pst.setString(44, entity.getClasseTributaria());
				pst.setString(45, entity.getClasseTributariaNFCe());
				pst.setString(46, entity.getClasseTributariaRegular());
				pst.setString(47, entity.getClasseTributariaRegularNFCe());
				

				pst.execute();
				
			} catch (Exception e) {
				DialogException.open("Problemas ao inserir produto", e).get();
				// Rolling back here also undoes the product insert, because auto-commit is off on
				// this connection. Auto-commit is restored before the connection closes.
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			// define o novo id
			entity.setId(proxId);
			
			if (entity.getImagem() != null) {
				// A true result means the image step failed, and save then reports failure.
				boolean isErro = setProdutoImagem(entity, conn, empresaAtual);
				if (isErro) {
					return true;
				}
			}
			

			// se o estoque for maior que zero, precisamos fazer uma entrada via
			// documento.
			if (entity.getEstoqueAtual().compareTo(BigDecimal.ZERO) == 1) {
				// obtemos o número do documento.

				int proxIdDoc = new DocController().getProxNumero(DocUtil.TipoDoc.AE);

				// agora insere o cabeça do documento.
				try (final PreparedStatement pstm = conn.prepareStatement(
						"insert into docs (idEmpresa, tipoDoc, numero, idCliForn, nomeCliForn, serie, situacao, dataEmissao, horaEmissao, usuario) values(?,?,?,?,?,?,?,now(),now(),?)")) {
					// Document header for the stock adjustment. The company itself is the
					// counterpart, with idCliForn 1 and its own name, and serie is "AE".
					pstm.setLong(1, empresaAtual.getId());
					pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
					pstm.setInt(3, proxIdDoc);
					pstm.setInt(4, 1);
					pstm.setString(5, empresaAtual.getNome());
					pstm.setString(6, "AE");
					pstm.setInt(7, 1);
					pstm.setLong(8, usuarioAtual.getId());
					pstm.execute();
				} catch (Exception e) {
					DialogException.open("Problemas ao documento para ajuste", e).get();
					// This also rolls back the product and any image written earlier in the same
					// transaction.
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
				// agora o item
				try (final PreparedStatement pstm = conn.prepareStatement(
						"insert into movdocs (idEmpresa, tipoDoc, numero, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, dataMov, horaMov, serie, idCliForn, nomeCliForn, unMed, estAnterior, estAtual, situacao, movEstoque, sequencia, usuario) values(?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,?)")) {
					pstm.setLong(1, empresaAtual.getId());
					pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
					pstm.setInt(3, proxIdDoc);
					pstm.setLong(4, entity.getId());
					pstm.setString(5, entity.getNome());
					pstm.setString(6, "E");
					pstm.setBigDecimal(7, entity.getEstoqueAtual());
					pstm.setBigDecimal(8, entity.getVlrCusto());
					pstm.setString(9, "AE");
					pstm.setInt(10, 1);
					pstm.setString(11, empresaAtual.getNome());
					if (entity.getUn().isPresent()) {
						pstm.setString(12, ((UnidadeMedida) entity.getUn().get()).getUnMed());
					} else {
						pstm.setString(12, "");
					}
					// A new product has no previous stock, so estAnterior is zero and estAtual
					// equals the quantity entered. sequencia 1 marks the only item of the
					// document.
					pstm.setBigDecimal(13, BigDecimal.ZERO);
					pstm.setBigDecimal(14, entity.getEstoqueAtual());
					pstm.setInt(15, 1);
					pstm.setString(16, "S");
					pstm.setInt(17, 1);
					pstm.setLong(18, usuarioAtual.getId());
					pstm.execute();
				} catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de ajuste", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

			}

			// Commits only while auto-commit is still off, then restores it for the next user of
			// the connection.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			// Covers failures to open or configure the connection and to commit. No rollback is
			// attempted here.
			DialogException.open("Problemas ao cadastrar produto", ex).get();
			return true;
		}

		return false;
	}

	/**
	 * Inserts only the product row, on a connection and transaction owned by the caller. The
	 * entity's id must already be set, and nothing is committed. No image or opening-stock
	 * document is written, and exceptions reach the caller.
	 */
	public void save(Connection conn, Produto entity) throws Exception {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (final PreparedStatement pst = conn
				.prepareStatement(
						"insert into produtos (id, codBarras, nome, dtCadastro, dtAtualizacao, vlrCusto, vlrVenda, estoqueAtual, estoqueMin, idCategoria, "
						+ "unMed, observacao, usuario, referencia, vlrMargem, natOper, natOperNFCe, sitTrib, sitTribNFCe, classFiscal, marca, vlrCustoAdc, "
						+ "inativo, servico, promocaoVlr, promocaoIni, promocaoFim, diasValidade, local, cest, codBeneficioFiscal, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, "
						+ "encomenda, codigoANP, descricaoANP, idEmpresa, orig, tipoProduto, "
						+ "habilitaExportacao, naturezaReceita, pesagemCheckout, nao_informar_observacao_em_nfe, "
						+ "classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaRegularNFCe "
						+ ")values("
						+ "?,?,?, now(), now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			pst.setLong(1, entity.getId());
			pst.setString(2, entity.getCodBarras());
			pst.setString(3, entity.getNome());
			pst.setBigDecimal(4, entity.getVlrCusto());
			pst.setBigDecimal(5, entity.getVlrVenda());
			pst.setBigDecimal(6, entity.getEstoqueAtual());
			pst.setBigDecimal(7, entity.getEstoqueMin());
			pst.setLong(8, entity.getCategoria().isPresent() ? ((Categoria) entity.getCategoria().get()).getId() : 0L);
			pst.setString(9, entity.getUn().isPresent() ? ((UnidadeMedida) entity.getUn().get()).getUnMed() : null);
			pst.setString(10, entity.getObservacao());
			pst.setLong(11, usuarioAtual.getId());
			pst.setString(12, entity.getReferencia());
			pst.setBigDecimal(13, entity.getVlrMargem());

			pst.setLong(14, entity.getNatOper().isPresent() ? ((NatOper) entity.getNatOper().get()).getId() : 0L);
			pst.setLong(15,
					entity.getNatOperNFCe(false).isPresent() ? ((NatOper) entity.getNatOperNFCe(false).get()).getId() : 0L);

			pst.setLong(16, entity.getSitTrib().isPresent() ? ((SitTrib) entity.getSitTrib().get()).getId() : 0L);
			pst.setLong(17,
					entity.getSitTribNFCe(false).isPresent() ? ((SitTrib) entity.getSitTribNFCe(false).get()).getId() : 0L);

			pst.setLong(18, entity.getClassfiscal().isPresent() ? ((Classfiscal) entity.getClassfiscal().get()).getId() : 0L);
			pst.setString(19, entity.getMarca());
			pst.setBigDecimal(20, entity.getVlrCustoAdc());
			pst.setString(21, entity.isInativo() ? "S" : "N");
			pst.setString(22, entity.isServico() ? "S" : "N");
			pst.setBigDecimal(23, entity.getPromocaoValor());
			pst.setObject(24, entity.getPromocaoInicio());
			pst.setObject(25, entity.getPromocaoFim());
			pst.setInt(26, entity.getDiasValidade());
			pst.setString(27, entity.getLocal());
			pst.setString(28, entity.getCest());
			pst.setString(29, entity.getBeneficioFiscal());
			pst.setBigDecimal(30, entity.getvBCICMSSTRet());
			pst.setBigDecimal(31, entity.getpSTRet());
			pst.setBigDecimal(32, entity.getvICMSSTRet());
			pst.setBigDecimal(33, entity.getvICMSSubstituto());
			pst.setBoolean(34, entity.isEncomenda());
			pst.setString(35, entity.getAnpCodigo());
			pst.setString(36, entity.getAnpDescricao());
			pst.setLong(37, empresaAtual.getId());
			pst.setString(38, entity.getOrig());
			pst.setString(39, entity.getTipoProduto());
			pst.setBoolean(40, entity.isHabilitaExportacao());
			pst.setString(41, entity.getNaturezaReceita());
			pst.setBoolean(42, entity.isPesagemCheckout());
			pst.setBoolean(43, entity.isNaoInformarObservacaoEmNfe());

			pst.setString(44, entity.getClasseTributaria());
			pst.setString(45, entity.getClasseTributariaNFCe());
			pst.setString(46, entity.getClasseTributariaRegular());
			pst.setString(47, entity.getClasseTributariaRegularNFCe());

			pst.execute();
		}

	}

}
