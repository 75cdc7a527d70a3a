package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ProdutoController {
	public List<Produto> getAll(String where, String orderBy, int limiteRegistros, Optional<Pessoa> fornecedor) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT DISTINCT p.*, c.*, um.*, img.* FROM produtos p ");
		queryString.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		queryString.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		queryString.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		if (fornecedor.isPresent() && fornecedor.get().getId() != 0)
			queryString.append("LEFT JOIN produto_fornecedor pf ON p.idEmpresa = pf.idEmpresa AND p.id = pf.idProduto ");
		queryString.append("WHERE p.idEmpresa = ? ");

		if (where != null)
			queryString.append(where);

		if (fornecedor.isPresent() && fornecedor.get().getId() != 0)
			queryString.append(" AND pf.idFornecedor = ").append(fornecedor.get().getId()).append(" ");

		if (StringUtils.isBlank(orderBy))
			queryString.append(" ORDER BY p.id ASC ");
		else
			queryString.append(orderBy);

		if (limiteRegistros > 0)
			queryString.append(" LIMIT ").append(limiteRegistros);

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(queryString.toString());) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while (rs != null && rs.next()) {
					Produto produto = new Produto();
					ProdutoImagem img = new ProdutoImagem();
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(StringUtils.trimToEmpty(rs.getString("p.codBarras")));
					produto.setReferencia(StringUtils.trimToEmpty(rs.getString("p.referencia")));
					produto.setMarca(StringUtils.trimToEmpty(rs.getString("p.marca")));
					produto.setNome(rs.getString("p.nome"));
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

					Categoria categoria = null;
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}

					produto.setCategoria(Optional.ofNullable(categoria));

					UnidadeMedida unMed = null;
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}

					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));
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

					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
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
					produtos.add(produto);
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao obter produtos", ex).get();
		}

		return produtos;
	}

	public List<Produto> getAllBasic() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT p.*, c.*, um.* FROM produtos p ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		query.append("WHERE p.idEmpresa = ? AND inativo = 'N' ");
		query.append("ORDER BY p.id ASC");

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query.toString());) {

			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while (rs.next()) {
					Produto produto = new Produto();
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));
					produto.setMarca(rs.getString("p.marca"));
					produto.setNome(rs.getString("p.nome"));
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

					Categoria categoria = null;
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}

					produto.setCategoria(Optional.ofNullable(categoria));

					UnidadeMedida unMed = null;
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}

					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));

					produto.setNatOper(Optional.ofNullable(null));
					produto.setSitTrib(Optional.ofNullable(null));
					produto.setClassfiscal(Optional.ofNullable(null));

					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					produto.setInativo(rs.getString("p.inativo").equals("S"));
					produto.setServico(rs.getString("p.servico").equals("S"));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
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

					produtos.add(produto);
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter produtos", ex).get();
		}
		return produtos;
	}

	public List<ProdutoFornecedor> getAllFornecedor() {
		List<ProdutoFornecedor> produtos = new ArrayList<>();
		try (Connection conn = Database.get();) {

			try (PreparedStatement pst = conn.prepareStatement("select pf.idProduto, p.nome as nomeProduto, pf.idFornecedor, pf.nomeFornecedor, pf.referencia, pf.barras, pf.valor, p.vlrMargem, pf.dtUltComp, pf.usuario, pf.unXML, pf.unFinal, pf.operacao, coalesce(pf.fator, 0) as fator from produto_fornecedor pf\nleft join produtos p on pf.idProduto = p.id\nwhere p.inativo = 'N'")) {
				try (ResultSet rs = pst.executeQuery();) {
					while (rs != null && rs.next()) {
						ProdutoFornecedor prodForn = new ProdutoFornecedor();
						prodForn.setIdProduto(rs.getLong("idProduto"));
						prodForn.setNomeProduto(rs.getString("nomeProduto"));
						prodForn.setIdFornecedor(rs.getLong("idFornecedor"));
						prodForn.setNomeFornecedor(rs.getString("nomeFornecedor"));
						prodForn.setReferencia(rs.getString("referencia"));
						prodForn.setBarras(rs.getString("barras"));
						prodForn.setValor(rs.getBigDecimal("valor"));
						prodForn.setVlrMargem(rs.getBigDecimal("vlrMargem"));
						prodForn.setDataUltCompra(rs.getObject("dtUltComp", LocalDate.class));
						prodForn.setUnXML(rs.getString("unXML"));
						prodForn.setUnFinal(rs.getString("unFinal"));
						prodForn.setOperacao(rs.getString("operacao"));
						prodForn.setFator(rs.getBigDecimal("fator"));
						produtos.add(prodForn);
					}
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter lista de produtos_fornecedor", ex).get();
		}
		return produtos;
	}

	public void deleteById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement("DELETE FROM produtos WHERE idEmpresa = ? AND id = ?");) {

			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			pst.executeUpdate();
		} catch (SQLException ex) {
			DialogException.open("Problemas ao excluir produto", ex).get();
		}
	}

	public void delete(Produto entity) {
		deleteById(entity.getId());
	}
}
