package info.valnodor.erp.entity;

import info.valnodor.erp.util.ImageUtil;

import lombok.Getter;
import lombok.Setter;

/**
 * Picture of a product (table produto_imagens: idEmpresa, idProduto, principal, titulo, descricao,
 * imagem). The image bytes are held by imageUtil; only the main picture (principal) is loaded with
 * the product.
 */
@Getter
@Setter
public class ProdutoImagem {

	private long idProduto;
	private boolean principal;
	private String titulo;
	private String descricao;
	private ImageUtil imageUtil;
}
