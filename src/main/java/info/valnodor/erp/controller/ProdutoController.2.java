package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

public class ProdutoController {

	// Loads a single product of the current company, with its related records.
	public Produto findById(Long id) {
		// Only products of the company currently selected in the main window are found. A matching
		// id under another company yields no row.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		// Created up front, so the caller always gets a Produto, never null. It is left unfilled
		// when no row matches or the query fails.
		Produto produto = new Produto();
		StringBuilder query = new StringBuilder();
		// Every join is LEFT, so a product missing any related record still returns its row. The
		// reads below use these alias-qualified labels, so renaming an alias means updating every
		// matching read.
		query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
		query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
		query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
		// natOper is joined twice: n for the product's natOper and nnfce for its natOperNFCe.
		query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
		query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
		// sitTrib is also joined twice: s for sitTrib and snfce for sitTribNFCe.
		query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
		query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		// Only the image flagged principal is joined. Other images of the product do not add rows.
		query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		query.append("WHERE p.idEmpresa = ? AND p.id = ?");
		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query.toString());) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			try (ResultSet rs = pst.executeQuery();) {
				// Only the first row is read. If more than one principal image joins, the extra
				// rows are ignored.
				if (rs.next()) {
					// The image is attached even when no image row joined. Its fields then come
					// from NULL columns, so the id reads as 0 and the title is null.
					final ProdutoImagem img = new ProdutoImagem();
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));
					produto.setMarca(rs.getString("p.marca"));
					produto.setNome(rs.getString("p.nome"));
					// Built even when no user matched. The id then reads as 0 and the name as
					// null.
					Usuario usuario = new Usuario();
					usuario.setId(rs.getLong("u.id"));
					usuario.setNome(rs.getString("u.nome"));
					produto.setUsuario(usuario);
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));
					Categoria categoria = null;
					// getInt returns 0 for a NULL column. Zero therefore means no category, and a
					// stored id of 0 is treated the same as none.
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.id"));
					}
					produto.setCategoria(Optional.ofNullable(categoria));
					UnidadeMedida unMed = null;
					// Tested on the joined unit's id, not the product's unMed code. A code with no
					// row in unidademedida gives an empty Optional.
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}
					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));

					NatOper natOper = null;
					if (rs.getInt("p.natOper") != 0) {
						natOper = new NatOper();
						// The id comes from the product's column. It is set even if the join found
						// no natOper row, leaving the other fields null.
						natOper.setId(rs.getLong("p.natOper"));
						natOper.setDescricao(rs.getString("n.descricao"));
						natOper.setCfopDentro(rs.getString("n.cfopDentro"));
						natOper.setCfopFora(rs.getString("n.cfopFora"));
						// Flags stored as "S" read as true. Any other value, including NULL, reads
						// as false.
						natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
						natOper.setRetorno("S".equals(rs.getString("n.retorno")));
						natOper.setConsignado("S".equals(rs.getString("n.consignado")));
						natOper.setCstIPI(rs.getString("n.cstIPI"));
						natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
						natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
						natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
						natOper.setCstPIS(rs.getString("n.cstPIS"));
						natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
						natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
						natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
						natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
						natOper.setCodEnq(rs.getString("n.codEnq"));
						// The natOper's own sitTrib is not loaded here and is always left empty.
						natOper.setSitTrib(Optional.ofNullable(null));

					}
					produto.setNatOper(Optional.ofNullable(natOper));

					NatOper natOperNFCe = null;
					if (rs.getInt("p.natOperNFCe") != 0) {
						natOperNFCe = new NatOper();
						// The id comes from the product's column, as with natOper above.
						natOperNFCe.setId(rs.getLong("p.natOperNFCe"));
						natOperNFCe.setDescricao(rs.getString("nnfce.descricao"));
						natOperNFCe.setCfopDentro(rs.getString("nnfce.cfopDentro"));
						natOperNFCe.setCfopFora(rs.getString("nnfce.cfopFora"));
						natOperNFCe.setDevolucao("S".equals(rs.getString("nnfce.devolucao")));
						natOperNFCe.setRetorno("S".equals(rs.getString("nnfce.retorno")));
						natOperNFCe.setConsignado("S".equals(rs.getString("nnfce.consignado")));
						natOperNFCe.setCstIPI(rs.getString("nnfce.cstIPI"));
						natOperNFCe.setAliqIPI(rs.getBigDecimal("nnfce.aliqIPI"));
						natOperNFCe.setNaoCalculaIPI(rs.getBoolean("nnfce.naoCalculaIPI"));
						natOperNFCe.setNaoMovimentaEstoque(rs.getBoolean("nnfce.naoMovimentaEstoque"));
						natOperNFCe.setCstPIS(rs.getString("nnfce.cstPIS"));
						natOperNFCe.setAliqPIS(rs.getBigDecimal("nnfce.aliqPIS"));
						natOperNFCe.setCstCOFINS(rs.getString("nnfce.cstCOFINS"));
						natOperNFCe.setAliqCOFINS(rs.getBigDecimal("nnfce.aliqCOFINS"));
						natOperNFCe.setAliqFunrural(rs.getBigDecimal("nnfce.aliqFunrural"));
						natOperNFCe.setCodEnq(rs.getString("nnfce.codEnq"));
						// The NFC-e natOper's sitTrib is also left empty.
						natOperNFCe.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));

					SitTrib sitTrib = null;
					if (rs.getInt("p.sitTrib") != 0) {
						sitTrib = new SitTrib();
						sitTrib.setId(rs.getLong("s.id"));
						sitTrib.setDescricao(rs.getString("s.descricao"));
						sitTrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sitTrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sitTrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sitTrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sitTrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sitTrib.setAliqDiferimento(rs.getBigDecimal("s.aliqDiferimento"));
						sitTrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sitTrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sitTrib.setCsosn(rs.getString("s.csosn"));
						sitTrib.setCst(rs.getString("s.cst"));
						sitTrib.setObservacao(rs.getString("s.observacao"));
					}
					produto.setSitTrib(Optional.ofNullable(sitTrib));

					SitTrib sitTribNFCe = null;
					if (rs.getInt("p.sitTribNFCe") != 0) {
						sitTribNFCe = new SitTrib();
						sitTribNFCe.setId(rs.getLong("snfce.id"));
						sitTribNFCe.setDescricao(rs.getString("snfce.descricao"));
						sitTribNFCe.setAliqICMS(rs.getBigDecimal("snfce.aliqICMS"));
						sitTribNFCe.setAliqICMSSN(rs.getBigDecimal("snfce.aliqICMSSN"));
						sitTribNFCe.setAliqReducao(rs.getBigDecimal("snfce.aliqReducao"));
						sitTribNFCe.setAliqMVA(rs.getBigDecimal("snfce.aliqMVA"));
						sitTribNFCe.setAliqDiferimento(rs.getBigDecimal("snfce.aliqDiferimento"));
						sitTribNFCe.setAliqST(rs.getBigDecimal("snfce.aliqST"));
						sitTribNFCe.setPermiteCredICMSSN(rs.getBoolean("snfce.permiteCredICMSSN"));
						sitTribNFCe.setCsosn(rs.getString("snfce.csosn"));
						sitTribNFCe.setCst(rs.getString("snfce.cst"));
						sitTribNFCe.setObservacao(rs.getString("snfce.observacao"));
					}
					produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));

					Classfiscal classFiscal = null;
					if (rs.getInt("p.classFiscal") != 0) {
						classFiscal = new Classfiscal();
						// The id comes from the product's column, so it is present even when no
						// classFiscal row joined.
						classFiscal.setId(rs.getLong("p.classFiscal"));
						classFiscal.setNcm(rs.getString("cf.ncm"));
						classFiscal.setDescricao(rs.getString("cf.descricao"));
						classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
						classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
						classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));
						classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));
						classFiscal.setCstPIS(rs.getString("cf.cstPIS"));
						classFiscal.setAliqPIS(rs.getBigDecimal("cf.aliqPIS"));
						classFiscal.setCstCOFINS(rs.getString("cf.cstCOFINS"));
						classFiscal.setAliqCOFINS(rs.getBigDecimal("cf.aliqCOFINS"));
						classFiscal.setCstPISEntrada(rs.getString("cf.cstPISEntrada"));
						classFiscal.setAliqPISEntrada(rs.getBigDecimal("cf.aliqPISEntrada"));
						classFiscal.setCstCOFINSEntrada(rs.getString("cf.cstCOFINSEntrada"));
						classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("cf.aliqCOFINSEntrada"));
						classFiscal.setAliqIPI(rs.getBigDecimal("cf.aliqIPI"));
					}
					produto.setClassfiscal(Optional.ofNullable(classFiscal));
					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					produto.setInativo("S".equals(rs.getString("p.inativo")));
					produto.setServico("S".equals(rs.getString("p.servico")));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));
					// With a LocalDate target, a NULL promotion date stays null rather than
					// becoming a default date.
					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					// A NULL shelf life reads as 0 days.
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));
					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));
					// With a LocalDateTime target, NULL timestamps stay null.
					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));
					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));
					produto.setOrig(rs.getString("p.orig"));
					produto.setTipoProduto(rs.getString("p.tipoProduto"));
					produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
					produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
					produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
				}
			}
		} catch (Exception ex) {
			// Any failure, including one partway through filling the product, is shown in a
			// dialog. The method still returns whatever was set up to that point.
			DialogException.open("Problemas ao obter produto", ex).get();
		}
		return produto;
	}

}
