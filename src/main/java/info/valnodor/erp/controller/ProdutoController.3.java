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

	/**
	 * Always returns a non-null Produto. When no active product of the current empresa matches the
	 * id, or the query fails, the object comes back with its fields unset, so callers must check
	 * the id rather than test for null.
	 */
	public Produto findById(Connection conn, Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Produto produto = new Produto();
		StringBuilder query = new StringBuilder();
		// Every column is read back by its alias-qualified label (e.g. "n.descricao"), so renaming
		// an alias here means renaming every matching getter label below.
		query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
		query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
		query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
		// natOper is joined twice under separate aliases so the regular and the NFC-e nature come
		// back in the same row. The same holds for sitTrib below.
		query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
		query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
		query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
		// Unlike most joins, this one and the unit-of-measure join do not filter by idEmpresa.
		query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		// Only the image flagged principal is joined. If several rows carry that flag, the query
		// yields several rows and only the first is read.
		query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		// Inactive products are never returned, so the inativo flag set further down is always
		// false here.
		query.append("WHERE p.inativo = 'N' ");
		query.append("AND p.idEmpresa = ? AND p.id = ?");
		try (final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			// Both the empresa and the id are unboxed here. A null empresa or a null id throws
			// NullPointerException, which ends up in the dialog below instead of reaching the
			// caller.
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			pst.execute();
			try (final ResultSet rs = pst.getResultSet()) {
				// A missing product leaves the row loop untouched and the empty Produto is
				// returned.
				if (rs.next()) {
					//
					// Montar o produto
					//
					ProdutoImagem img = new ProdutoImagem();
					// The image object is attached even when no principal image exists. getLong
					// then yields 0 for the SQL NULL idProduto.
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);					
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));			
					produto.setMarca(rs.getString("p.marca"));			
					produto.setNome(rs.getString("p.nome"));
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
					// getInt returns 0 for SQL NULL, so a null or zero foreign key both give an
					// empty Optional.
					if (rs.getInt("p.idCategoria")!=0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}
					produto.setCategoria(Optional.ofNullable(categoria));					
					UnidadeMedida unMed = null;
					// Presence is decided by the joined row's id, because this join matches on the
					// unMed code, not on an id.
					if (rs.getInt("um.id")!=0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}
					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));
					NatOper natOper = null;
					if (rs.getInt("p.natOper")!=0) {
						natOper = new NatOper();						
						// The id comes from the product's own column, and the descriptive fields
						// come from the joined row.
						natOper.setId(rs.getLong("p.natOper"));
						natOper.setDescricao(rs.getString("n.descricao"));
						natOper.setCfopDentro(rs.getString("n.cfopDentro"));
						natOper.setCfopFora(rs.getString("n.cfopFora"));
						// These flags are stored as 'S'/'N' text. Anything other than "S",
						// including null, reads as false. The flags read with getBoolean sit in
						// boolean-typed columns instead.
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
						// The nature's own sitTrib stays empty here. The product's sitTrib is
						// loaded on its own further down.
						natOper.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOper(Optional.ofNullable(natOper));
					NatOper natOperNFCe = null;
					if (rs.getInt("p.natOperNFCe")!=0) {
						natOperNFCe = new NatOper();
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
						natOperNFCe.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));
					SitTrib sitTrib = null;
					if (rs.getInt("p.sitTrib")!=0) {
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
					if (rs.getInt("p.sitTribNFCe")!=0) {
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
					if (rs.getInt("p.classFiscal")!=0) {
						classFiscal = new Classfiscal();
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
					// getObject yields null for a missing promotion date, so promoções without a
					// period carry null dates.
					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					// A NULL diasValidade reads as 0.
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));												
					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));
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
			// Errors are shown to the user and not rethrown. The caller still receives whatever
			// fields were filled before the failure.
			DialogException.open("Problemas ao obter produto", ex).get(); 
		}
		return produto;
	}

	/**
	 * 
	 * @param idOuBarras aceita id ou codigo de barras para filtro
	 * @return o produto encontrado, se houver
	 */
	public Optional<Produto> findById(final String idOuBarras) {
		// Delegates with true as the second argument.
		return findById(idOuBarras, true);	
	}

}
