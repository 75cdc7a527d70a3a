/*
 * Product record for stock, pricing and tax data, with accessors generated by Lombok except for
 * the hand-written ones below. Most hand-written getters replace a null field with zero or
 * Optional.empty() and store that value, so reading a product can change its fields. The NFC-e
 * nature-of-operation and tax-situation getters fall back to the NF-e values by default. The
 * conversion methods copy fields into a ProdutoFornecedor or a ProdutoExportaDTO, and the export
 * reads the current company from FrmPrincipal to choose between CSOSN and CST codes.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.produto.ProdutoExportaDTO;
import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.MoedaDF2Formatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.entity.formatter.UnMedOptionalFormatter;
import info.valnodor.erp.view.FrmPrincipal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a getter and setter for every field that has no hand-written accessor of that
 * name in this class.
 */
@Getter
@Setter
public class Produto {

	@Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
	private Long id;

	private Empresa empresa;

	private String codBarras;

	private ProdutoImagem imagem;

	private String referencia;

	private String marca;

	private String nome;

	private Usuario usuario;

	/**
	 * Each BigDecimal starts at zero. A setter can still store null, so each has a getter that
	 * turns null back into zero.
	 */
	private BigDecimal estoqueNovo = new BigDecimal(0.0);

	@Resolvable(colName = "Estoque Atual", formatter = MoedaDF2Formatter.class)
	private BigDecimal estoqueAtual = new BigDecimal(0.0);

	@Resolvable(colName = "Estoque Minimo", formatter = MoedaDF2Formatter.class)
	private BigDecimal estoqueMin = new BigDecimal(0.0);

	@Resolvable(colName = "Vlr. Custo", formatter = MoedaFormatter.class)
	private BigDecimal vlrCusto = new BigDecimal(0.0);

	@Resolvable(colName = "Vlr. Custo +", formatter = MoedaFormatter.class)
	private BigDecimal vlrCustoAdc = new BigDecimal(0.0);

	@Resolvable(colName = "Vlr. Margem", formatter = MoedaFormatter.class)
	private BigDecimal vlrMargem = new BigDecimal(0.0);

	@Resolvable(colName = "Vlr. Venda", formatter = MoedaFormatter.class)
	private BigDecimal vlrVenda = new BigDecimal(0.0);

	/**
	 * The Optional fields start as null rather than empty. Their getters make them empty on first
	 * read, but code that reads the fields directly can still see null.
	 */
	private Optional<Categoria> categoria;

	@Resolvable(colName = "UN", formatter = UnMedOptionalFormatter.class)
	private Optional<UnidadeMedida> un;

	private String local;

	private Optional<NatOper> natOper;

	private Optional<NatOper> natOperNFCe;

	private Optional<SitTrib> sitTrib;

	private Optional<SitTrib> sitTribNFCe;

	private Optional<Classfiscal> classfiscal;

	private String classeTributaria;

	private String classeTributariaNFCe;

	private String classeTributariaRegular;

	private String classeTributariaRegularNFCe;

	private String beneficioFiscal;

	private String cest;

	/**
	 * The primitive flags and diasValidade default to false and 0, so an unset value cannot be
	 * told apart from an explicit false or 0.
	 */
	private boolean inativo;

	private boolean servico;

	private boolean encomenda;

	private boolean naoInformarObservacaoEmNfe;

	private LocalDate promocaoInicio;

	private LocalDate promocaoFim;

	private BigDecimal promocaoValor = new BigDecimal(0.0);

	private int diasValidade;

	private String observacao;

	private String anpCodigo;

	private String anpDescricao;

	private BigDecimal vBCICMSSTRet = new BigDecimal(0.0);

	private BigDecimal pSTRet = new BigDecimal(0.0);

	private BigDecimal vICMSSTRet = new BigDecimal(0.0);

	private BigDecimal vICMSSubstituto = new BigDecimal(0.0);

	private String orig;

	private String tipoProduto;

	private boolean habilitaExportacao;

	private boolean pesagemCheckout;

	private String naturezaReceita;

	private LocalDateTime dtCadastro;

	private LocalDateTime dtAtualizacao;

	/**
	 * A missing id becomes 0L and is kept in the field, so an unsaved product reports id 0 instead
	 * of null.
	 */
	public Long getId() {
		if (this.id == null) {
			this.id = 0L;
		}
		return this.id;
	}

	/**
	 * Same pattern as getId: null becomes BigDecimal.ZERO, is written back, and is returned.
	 */
	public BigDecimal getEstoqueAtual() {
		if (this.estoqueAtual == null) {
			this.estoqueAtual = BigDecimal.ZERO;
		}
		return this.estoqueAtual;
	}

	public BigDecimal getEstoqueNovo() {
		if (this.estoqueNovo == null) {
			this.estoqueNovo = BigDecimal.ZERO;
		}
		return this.estoqueNovo;
	}

	public BigDecimal getEstoqueMin() {
		if (this.estoqueMin == null) {
			this.estoqueMin = BigDecimal.ZERO;
		}
		return this.estoqueMin;
	}

	public BigDecimal getVlrCusto() {
		if (this.vlrCusto == null) {
			this.vlrCusto = BigDecimal.ZERO;
		}
		return this.vlrCusto;
	}

	public BigDecimal getVlrCustoAdc() {
		if (this.vlrCustoAdc == null) {
			this.vlrCustoAdc = BigDecimal.ZERO;
		}
		return this.vlrCustoAdc;
	}

	public BigDecimal getVlrMargem() {
		if (this.vlrMargem == null) {
			this.vlrMargem = BigDecimal.ZERO;
		}
		return this.vlrMargem;
	}

	public BigDecimal getVlrVenda() {
		if (this.vlrVenda == null) {
			this.vlrVenda = BigDecimal.ZERO;
		}
		return this.vlrVenda;
	}

	public Optional<Categoria> getCategoria() {
		if (this.categoria == null) {
			this.categoria = Optional.empty();
		}
		return this.categoria;
	}

	public Optional<UnidadeMedida> getUn() {
		if (this.un == null) {
			this.un = Optional.empty();
		}
		return this.un;
	}

	public Optional<NatOper> getNatOper() {
		if (this.natOper == null) {
			this.natOper = Optional.empty();
		}
		return this.natOper;
	}

	/**
	 * Calling with no argument uses the fallback to the NF-e value.
	 */
	public Optional<NatOper> getNatOperNFCe() {
		return getNatOperNFCe(true);
	}

	/**
	 * With obterPadrao true, a null or empty NFC-e value is replaced by natOper and stored. For
	 * example, if natOperNFCe is empty and natOper holds a value, that value is copied over, and a
	 * later call with false also returns it. If natOper is null too, the second check turns the
	 * field into Optional.empty().
	 */
	public Optional<NatOper> getNatOperNFCe(boolean obterPadrao) {
		if (obterPadrao && (natOperNFCe == null || !natOperNFCe.isPresent())) {
			this.natOperNFCe = this.natOper;
		}
		if (this.natOperNFCe == null) {
			this.natOperNFCe = Optional.empty();
		}
		return this.natOperNFCe;
	}

	public Optional<SitTrib> getSitTrib() {
		if (this.sitTrib == null) {
			this.sitTrib = Optional.empty();
		}
		return this.sitTrib;
	}

	public Optional<SitTrib> getSitTribNFCe() {
		return getSitTribNFCe(true);
	}

	/**
	 * Same rule as getNatOperNFCe(boolean): an absent NFC-e tax situation is filled from sitTrib
	 * when obterPadrao is true, and the copy is stored in the field.
	 */
	public Optional<SitTrib> getSitTribNFCe(boolean obterPadrao) {
		if (obterPadrao && (this.sitTribNFCe == null || !this.sitTribNFCe.isPresent())) {
			this.sitTribNFCe = this.sitTrib;
		}
		if (this.sitTribNFCe == null) {
			this.sitTribNFCe = Optional.empty();
		}
		return this.sitTribNFCe;
	}

	public Optional<Classfiscal> getClassfiscal() {
		if (this.classfiscal == null) {
			this.classfiscal = Optional.empty();
		}
		return this.classfiscal;
	}

	/**
	 * Both comparisons are strict, so the first and last days are excluded, and today's date comes
	 * from the system clock. With inicio on the 10th and fim on the 12th, only the 11th counts as
	 * active. If either date is null, the result is false.
	 */
	public boolean isPromocaoAtiva() {
		boolean ativa = false;
		if (promocaoInicio != null && promocaoFim != null) {
			LocalDate hoje = LocalDate.now();
			ativa = hoje.isAfter(promocaoInicio) && hoje.isBefore(promocaoFim);
		}
		return ativa;
	}

	public BigDecimal getPromocaoValor() {
		if (this.promocaoValor == null) {
			this.promocaoValor = BigDecimal.ZERO;
		}
		return this.promocaoValor;
	}

	/**
	 * The ICMS-ST retention values follow the same zero-on-null rule. Their setters accept null,
	 * which the getter then turns into zero on the next read.
	 */
	public BigDecimal getvBCICMSSTRet() {
		if (this.vBCICMSSTRet == null) {
			this.vBCICMSSTRet = BigDecimal.ZERO;
		}
		return this.vBCICMSSTRet;
	}

	public void setvBCICMSSTRet(BigDecimal vBCICMSSTRet) {
		this.vBCICMSSTRet = vBCICMSSTRet;
	}

	public BigDecimal getpSTRet() {
		if (this.pSTRet == null) {
			this.pSTRet = BigDecimal.ZERO;
		}
		return this.pSTRet;
	}

	public void setpSTRet(BigDecimal pSTRet) {
		this.pSTRet = pSTRet;
	}

	public BigDecimal getvICMSSTRet() {
		if (this.vICMSSTRet == null) {
			this.vICMSSTRet = BigDecimal.ZERO;
		}
		return this.vICMSSTRet;
	}

	public void setvICMSSTRet(BigDecimal vICMSSTRet) {
		this.vICMSSTRet = vICMSSTRet;
	}

	public BigDecimal getvICMSSubstituto() {
		if (this.vICMSSubstituto == null) {
			this.vICMSSubstituto = BigDecimal.ZERO;
		}
		return this.vICMSSubstituto;
	}

	public void setvICMSSubstituto(BigDecimal vICMSSubstituto) {
		this.vICMSSubstituto = vICMSSubstituto;
	}

	/**
	 * Only id, name and margin are copied, and they are read straight from the fields. A null id
	 * or margin therefore reaches ProdutoFornecedor as null, and no barcode is set.
	 */
	public ProdutoFornecedor toProdutoFornecedor() {
		ProdutoFornecedor produtoForn = new ProdutoFornecedor();
		produtoForn.setIdProduto(this.id);
		produtoForn.setNomeProduto(this.nome);
		produtoForn.setVlrMargem(this.vlrMargem);
		return produtoForn;
	}

	/**
	 * Unlike the instance method, this one reads through the getters and also copies the barcode.
	 * A null id arrives as 0 and a null margin as zero, and both defaults are also stored back
	 * into the given product.
	 */
	public static ProdutoFornecedor toProdutoFornecedor(Produto produto) {
		ProdutoFornecedor produtoForn = new ProdutoFornecedor();
		produtoForn.setIdProduto(produto.getId());
		produtoForn.setBarras(produto.getCodBarras());
		produtoForn.setNomeProduto(produto.getNome());
		produtoForn.setVlrMargem(produto.getVlrMargem());
		return produtoForn;
	}

	/**
	 * The fields are read directly, not through the getters. The Optional fields must be non-null
	 * before this runs. NF-e and NF-C-e operation codes are both taken from getCfopDentro. The
	 * NFC-e values get no NF-e fallback unless getNatOperNFCe() or getSitTribNFCe() has already
	 * stored one. Numeric fields left null are exported as null, not zero.
	 */
	public ProdutoExportaDTO toProdutoExportaDTO() {
		// The current company must be set. Its Simples Nacional flag decides whether the CSOSN or
		// the CST of the tax situations is exported, and the same choice applies to both NF-e and
		// NFC-e.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		return ProdutoExportaDTO.builder().id(id).codBarras(codBarras).referencia(referencia).marca(marca).nome(nome)
				.estoqueAtual(estoqueAtual).estoqueMin(estoqueMin).vlrCusto(vlrCusto).vlrCustoAdc(vlrCustoAdc)
				.vlrMargem(vlrMargem).vlrVenda(vlrVenda)
				.categoria(this.categoria.map(Categoria::getNome).orElse(null))
				.un(this.un.map(UnidadeMedida::getUnMed).orElse(null)).local(local)
				.natOperNfe(this.natOper.map(NatOper::getCfopDentro).orElse(null))
				.natOperNfce(this.natOperNFCe.map(NatOper::getCfopDentro).orElse(null))
				.cstNfe(empresaAtual.isSimplesNacional() ? this.sitTrib.map(SitTrib::getCsosn).orElse(null)
						: this.sitTrib.map(SitTrib::getCst).orElse(null))
				.cstNfce(empresaAtual.isSimplesNacional() ? this.sitTribNFCe.map(SitTrib::getCsosn).orElse(null)
						: this.sitTribNFCe.map(SitTrib::getCst).orElse(null))
				.ncm(this.classfiscal.map(Classfiscal::getNcm).orElse(null)).beneficioFiscal(beneficioFiscal)
				.cest(cest).inativo(inativo).servico(servico).observacao(observacao).anpCodigo(anpCodigo)
				.anpDescricao(anpDescricao).orig(orig).tipoProduto(tipoProduto).habilitaExportacao(habilitaExportacao)
				.pesagemCheckout(pesagemCheckout).naturezaReceita(naturezaReceita).build();
	}

	@Override
	public String toString() {
		// Every value is read through the getters, so printing a product stores its defaults. A
		// null id becomes 0, null Optionals become empty, and absent NFC-e tax fields receive
		// copies of the NF-e ones.
		return "Produto(id=" + getId() + ", empresa=" + getEmpresa() + ", codBarras=" + getCodBarras() + ", imagem="
				+ getImagem() + ", referencia=" + getReferencia() + ", marca=" + getMarca() + ", nome=" + getNome()
				+ ", usuario=" + getUsuario() + ", estoqueNovo=" + getEstoqueNovo() + ", estoqueAtual="
				+ getEstoqueAtual() + ", estoqueMin=" + getEstoqueMin() + ", vlrCusto=" + getVlrCusto()
				+ ", vlrCustoAdc=" + getVlrCustoAdc() + ", vlrMargem=" + getVlrMargem() + ", vlrVenda=" + getVlrVenda()
				+ ", categoria=" + getCategoria() + ", un=" + getUn() + ", local=" + getLocal() + ", natOper="
				+ getNatOper() + ", natOperNFCe=" + getNatOperNFCe() + ", sitTrib=" + getSitTrib() + ", sitTribNFCe="
				+ getSitTribNFCe() + ", classfiscal=" + getClassfiscal() + ", classeTributaria=" + getClasseTributaria()
				+ ", classeTributariaNFCe=" + getClasseTributariaNFCe() + ", classeTributariaRegular="
				+ getClasseTributariaRegular() + ", classeTributariaRegularNFCe=" + getClasseTributariaRegularNFCe()
				+ ", beneficioFiscal=" + getBeneficioFiscal() + ", cest=" + getCest() + ", inativo=" + isInativo()
				+ ", servico=" + isServico() + ", encomenda=" + isEncomenda() + ", naoInformarObservacaoEmNfe="
				+ isNaoInformarObservacaoEmNfe() + ", promocaoInicio=" + getPromocaoInicio() + ", promocaoFim="
				+ getPromocaoFim() + ", promocaoValor=" + getPromocaoValor() + ", diasValidade=" + getDiasValidade()
				+ ", observacao=" + getObservacao() + ", anpCodigo=" + getAnpCodigo() + ", anpDescricao="
				+ getAnpDescricao() + ", vBCICMSSTRet=" + getvBCICMSSTRet() + ", pSTRet=" + getpSTRet()
				+ ", vICMSSTRet=" + getvICMSSTRet() + ", vICMSSubstituto=" + getvICMSSubstituto() + ", orig="
				+ getOrig() + ", tipoProduto=" + getTipoProduto() + ", habilitaExportacao=" + isHabilitaExportacao()
				+ ", pesagemCheckout=" + isPesagemCheckout() + ", naturezaReceita=" + getNaturezaReceita()
				+ ", dtCadastro=" + getDtCadastro() + ", dtAtualizacao=" + getDtAtualizacao() + ")";
	}

}
