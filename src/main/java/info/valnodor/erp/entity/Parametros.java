/*
 * Holds one set of configuration values as mutable fields that are written through setters and
 * read through getters, with no check on the way in. Most getters return their field as it is, but
 * getFinReceberJuros, getFinReceberMulta, getNFCompraBuscarNotasPasta and
 * getNFCompraFormaPagamentoXML replace a missing value with a default and store it back, so the
 * first read changes the object. getGeralTimeZoneId turns the stored zone text into a ZoneId with
 * a fixed fallback. getNFCeVendedor, getOSFuncionario and getPDVVendedor each build a new Pessoa
 * from a matching id and name pair, and isGeraCaixa folds five module flags into one answer.
 */
package info.valnodor.erp.entity;

import java.io.File;
import java.math.BigDecimal;
import java.time.ZoneId;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields use only Java defaults until set: boolean fields start false, int fields 0, and Long,
 * BigDecimal and String fields null.
 */
public class Parametros {

	/**
	 * Fields have no access modifier, so any class in this package can read them directly and skip
	 * the defaulting getters further down. Under the JavaBeans naming rule, getBackupDiasExcluir
	 * maps to the property name backupDiasExcluir, which differs from the field name in its first
	 * letter.
	 */
	String BackupDiasExcluir;
	String BackupEmail;
	boolean BackupEmailEnviar;
	/**
	 * Kept as plain text; the getter does not turn it into a File or Path, and nothing checks that
	 * the directory exists.
	 */
	String BackupDiretorio;
	String BackupInstancia;
	String BackupNome;
	String EmailHost;
	/**
	 * The port is a String, so any parsing to a number, and any error from it, happens in the
	 * caller.
	 */
	String EmailPorta;
	String EmailSenha;
	String EmailUsuario;
	//Financeiro
	boolean FinGeralParcelasDivideTotalTitulo;
	/**
	 * Each Id field below sits beside a Nome field for the same entry; the two are set by separate
	 * setters, so one can change without the other.
	 */
	Long FinPagarIdCentroCusto;
	Long FinPagarIdPlanoConta;
	String FinPagarNomeCentroCusto;
	String FinPagarNomePlanoConta;
	boolean FinReceberAtualizar;
	/**
	 * An int with no range check; an unset value reads as 0.
	 */
	int  FinReceberConfissaoDivida;
	String  FinReceberData;
	/**
	 * Kept as text, not a number; getFinReceberDiasMulta hands it back unparsed.
	 */
	String FinReceberDiasMulta;
	boolean  FinReceberForcaBaixasDinheiro;
	Long FinReceberIdCentroCusto;
	Long FinReceberIdPlanoConta;
	Long FinReceberIdFormaPag;
	/**
	 * Null until set; getFinReceberJuros returns BigDecimal.ZERO in that case and writes it into
	 * this field.
	 */
	BigDecimal FinReceberJuros;
	/**
	 * Handled like FinReceberJuros: null is replaced by BigDecimal.ZERO on the first read through
	 * the getter.
	 */
	BigDecimal FinReceberMulta;
	String FinReceberNomeCentroCusto;
	String FinReceberNomePlanoConta;
	String FinReceberNomeFormaPag;	
	//Geral
	String GeralBackground;
	/**
	 * Raw zone text; getGeralTimeZoneId treats null, empty or whitespace as unset and uses
	 * America/Sao_Paulo instead.
	 */
	String GeralTimeZone;
	String GeralLogo;
	String GeralLogoModelo2;
	String GeralRamoAtividade;
	boolean GeralAcessoRemoto;
	boolean GeralTermosDeUsoLido;
	/**
	 * Stored as given; nothing here stops a negative value.
	 */
	int GeralAcessoRemotoLimite;
	//NFC
	int NFCeCondicionalVias;
	boolean NFCeBaixaEstoque;
	boolean  NFCeForcaBarras;
	boolean NFCeGeraCaixa;
	boolean NFCeGeraFinanceiroAoConsumidor;
	Long NFCeIdCentroCusto;
	Long NFCeIdFormaPag;
	Long NFCeIdPlanoConta;
	/**
	 * Together with NFCeNomeVendedor this feeds getNFCeVendedor.
	 */
	Long NFCeIdVendedor;	
	String NFCeNomeCentroCusto;
	String NFCeNomeFormaPag;
	String NFCeNomePlanoConta;
	String NFCeNomeVendedor;	
	String NFCeModeloImpressao;
	/**
	 * An int with no range check; unset reads as 0.
	 */
	int NFCeMesXmlEnviado;
	boolean NFCeNaoDuplicaProdutos;
	boolean NFCeEnviarXmls;
	boolean NFCeExibirItensConfissao;
	boolean NFCeAjusteMovdocs;
	boolean NFCeContingenciaOffline;
	//NFCompra
	boolean NFCompraAtualizaCusto;
	boolean NFCompraAtualizaMargemLucro;
	boolean NFCompraBaixaEstoque;
	boolean NFCompraGeraCaixa;
	boolean NFCompraValidaCEAN;
	boolean NFCompraGerarBarrasAoImportar;
	boolean NFCompraBuscarNotas;
	/**
	 * A blank value is replaced on read by a folder under the working directory; see
	 * getNFCompraBuscarNotasPasta.
	 */
	String NFCompraBuscarNotasPasta;
	boolean  NFCompraValidarDescricao;
	/**
	 * An int, so its range is limited to Integer.MAX_VALUE; unset reads as 0.
	 */
	int NFCompraNSU;
	boolean NFCompraInformaVlrVendaXML;
	/**
	 * Unlike FinReceberJuros, no getter default exists, so an unset value reads back as null.
	 */
	BigDecimal NFCompraMargemLucroXML;
	/**
	 * Null is turned into 0L by its getter, so callers never see null through
	 * getNFCompraFormaPagamentoXML.
	 */
	Long NFCompraFormaPagamentoXML;
	boolean NFeBaixaEstoque;
	boolean NFeGeraCaixa;
	Long NFeIdCentroCusto;
	Long NFeIdFormaPag;
	Long NFeIdPlanoConta;
	String NFeNomeCentroCusto;
	String NFeNomeFormaPag;
	String NFeNomePlanoConta;
	int NFeMesXmlEnviado;
	boolean NFeEnviarXmls;
	boolean NFeImpressaoDuplicata;
	boolean NFeJuntaProdutoAoGravar;
	boolean NFeUTalkAutomatico;
	String NFeUTalkToken;
	boolean NFeAtivarTefRecebimento;
	boolean  NFeImprimirProdutoReferencia;	
	boolean OSBaixaEstoque;
	boolean OSGeraCaixa;
	Long  OSIdCentroCusto;
	Long OSIdFormaPag;
	/**
	 * Paired with OSNomeFuncionario to build the Pessoa that getOSFuncionario returns.
	 */
	Long OSIdFuncionario;
	Long  OSIdPlanoConta;
	String OSLayout;
	String OSModeloImpressao;
	String OSNomeCentroCusto ;
	String OSNomeFormaPag;
	String OSNomeFuncionario;
	String OSNomePlanoConta;
	String OSObservacao;
	String OSObservacaoAssistenciaTecnica;
	/**
	 * Kept as a String rather than a boolean, so callers decide how to read its content.
	 */
	String OSOcultaValores;
	boolean PDVBaixaEstoque;
	int PDVCondicionalVias;
	boolean PDVEnviarEmailRapido;	
	boolean  PDVForcaBarras;
	boolean PDVGeraCaixa;
	Long PDVIdCentroCusto;
	Long PDVIdFormaPag;
	Long  PDVIdPlanoConta;
	/**
	 * Paired with PDVNomeVendedor to build the Pessoa that getPDVVendedor returns.
	 */
	Long PDVIdVendedor;
	String PDVLayout;
	String PDVModeloImpressao;
	String PDVNomeCentroCusto;
	String PDVNomeFormaPag;
	String PDVNomePlanoConta;
	String PDVNomeVendedor;
	boolean  PDVNaoDuplicaProdutos;
	String PDVMsgConfissao;
	String PDVObservacao;	
	int  ProdutosCampoCustoMargemLucro;
	/**
	 * The one field here whose name starts in lower case; its getter isAvisarEstoqueNegativo
	 * follows the boolean "is" form.
	 */
	boolean avisarEstoqueNegativo;
	String HardwareAddress;
	String StatusEmpresa;
	String VersaoAtual;
	/**
	 * Text, not a boolean; the meaning of its content is left to the callers.
	 */
	String ClienteObrigarInformarNoPDV;
	String ClienteCadastroRapido;

	/**
	 * Lazy default: when the field is null, ZERO is stored and returned. Example: after
	 * setFinReceberJuros(null), the next call returns 0 and the field itself now holds ZERO, so a
	 * later direct field read also sees 0.
	 */
	public BigDecimal getFinReceberJuros() {
		if (FinReceberJuros == null) {
			FinReceberJuros = BigDecimal.ZERO;
		}
		return FinReceberJuros;
	}

	/**
	 * Same lazy default as getFinReceberJuros; a non-null value is returned unchanged, including a
	 * negative one.
	 */
	public BigDecimal getFinReceberMulta() {
		if (FinReceberMulta == null) {
			FinReceberMulta = BigDecimal.ZERO;
		}
		return FinReceberMulta;
	}

	/**
	 * Builds a new ZoneId on each call and logs an info line each time, showing the fallback name
	 * when the field is blank. Example: null or "  " gives America/Sao_Paulo; "Europe/Lisbon"
	 * gives that zone. Text that is not a valid zone id makes ZoneId.of throw a DateTimeException
	 * here, not in setGeralTimeZone.
	 */
	public ZoneId getGeralTimeZoneId() {
		log.info("Timezone configurada: {}", StringUtils.isBlank(this.GeralTimeZone) ? "America/Sao_Paulo" : this.GeralTimeZone);

		// StringUtils.isBlank is true for null, empty and whitespace-only text, so all three take
		// the fallback.
		if (StringUtils.isBlank(this.GeralTimeZone)) {
			return ZoneId.of("America/Sao_Paulo");
		} else {
			return ZoneId.of(this.GeralTimeZone);
		}
	}

	/**
	 * Returns a new Pessoa on each call, so two calls never share an instance; the id and name are
	 * passed to its setters as they are, null included.
	 */
	public Pessoa getNFCeVendedor() {
		var vendedor = new Pessoa();
		vendedor.setId(NFCeIdVendedor);
		vendedor.setNome(NFCeNomeVendedor);
		return vendedor;
	}

	/**
	 * A null, empty or whitespace value is replaced by the working directory, the platform
	 * separator and XMLs_DistDfe, then stored. Example on Unix with user.dir /opt/app:
	 * /opt/app/XMLs_DistDfe. Because it is stored, a later change to user.dir does not change the
	 * result, and the folder itself is not created here.
	 */
	public String getNFCompraBuscarNotasPasta() {
		if (NFCompraBuscarNotasPasta == null || StringUtils.isBlank(NFCompraBuscarNotasPasta)) {
			NFCompraBuscarNotasPasta = System.getProperty("user.dir") + File.separator + "XMLs_DistDfe";
		}
		return NFCompraBuscarNotasPasta;
	}

	/**
	 * Null becomes 0L and is written back, so the field stays 0 until a setter replaces it.
	 */
	public Long getNFCompraFormaPagamentoXML() {
		if (NFCompraFormaPagamentoXML == null) {
			NFCompraFormaPagamentoXML = 0L;
		}
		return NFCompraFormaPagamentoXML;
	}

	/**
	 * Same build as getNFCeVendedor, using the OS employee id and name; a new object each call.
	 */
	public Pessoa getOSFuncionario() {
		var funcionario = new Pessoa();
		funcionario.setId(OSIdFuncionario);
		funcionario.setNome(OSNomeFuncionario);
		return funcionario;
	}

	/**
	 * Same build as getNFCeVendedor, using the PDV id and name fields.
	 */
	public Pessoa getPDVVendedor() {
		var vendedor = new Pessoa();
		vendedor.setId(PDVIdVendedor);
		vendedor.setNome(PDVNomeVendedor);
		return vendedor;
	}

	/**
	 * True when at least one of the five module flags is set. Example: PDVGeraCaixa false,
	 * OSGeraCaixa false, NFeGeraCaixa true gives true; only all five false gives false.
	 */
	public  boolean isGeraCaixa() {
		return PDVGeraCaixa || OSGeraCaixa || NFCeGeraCaixa || NFCompraGeraCaixa || NFeGeraCaixa;
	}
	
	/**
	 * Static, so it is shared by every instance; only getGeralTimeZoneId writes to it.
	 */
	private static final Logger log = LoggerFactory.getLogger(Parametros.class); 
	
	/**
	 * Leaves every field at its Java default; all state comes from the setters afterwards.
	 */
	public Parametros() {
	
	}

	/**
	 * Returns the raw text; no number is parsed from it here.
	 */
	public String getBackupDiasExcluir() {
		return this.BackupDiasExcluir;
	}

	public String getBackupEmail() {
		return this.BackupEmail;
	}

	public boolean isBackupEmailEnviar() {
		return this.BackupEmailEnviar;
	}

	public String getBackupDiretorio() {
		return this.BackupDiretorio;
	}

	public String getBackupInstancia() {
		return this.BackupInstancia;
	}

	public String getBackupNome() {
		return this.BackupNome;
	}

	

	public String getEmailHost() {
		return this.EmailHost;
	}

	public String getEmailPorta() {
		return this.EmailPorta;
	}

	/**
	 * Returns the stored text as it is; no encoding or masking is applied.
	 */
	public String getEmailSenha() {
		return this.EmailSenha;
	}

	public String getEmailUsuario() {
		return this.EmailUsuario;
	}

	public boolean isFinGeralParcelasDivideTotalTitulo() {
		return FinGeralParcelasDivideTotalTitulo;
	}

	public Long getFinPagarIdCentroCusto() {
		return FinPagarIdCentroCusto;
	}

	public Long getFinPagarIdPlanoConta() {
		return FinPagarIdPlanoConta;
	}

	public String getFinPagarNomeCentroCusto() {
		return FinPagarNomeCentroCusto;
	}

	public String getFinPagarNomePlanoConta() {
		return FinPagarNomePlanoConta;
	}

	public boolean isFinReceberAtualizar() {
		return FinReceberAtualizar;
	}

	public int getFinReceberConfissaoDivida() {
		return FinReceberConfissaoDivida;
	}

	/**
	 * Returns the text as stored; any date parsing is left to the caller.
	 */
	public String getFinReceberData() {
		return FinReceberData;
	}

	/**
	 * Unparsed text; callers that need a count must parse it and handle bad input themselves.
	 */
	public String getFinReceberDiasMulta() {
		return FinReceberDiasMulta;
	}

	public boolean isFinReceberForcaBaixasDinheiro() {
		return FinReceberForcaBaixasDinheiro;
	}

	public Long getFinReceberIdCentroCusto() {
		return FinReceberIdCentroCusto;
	}

	public Long getFinReceberIdPlanoConta() {
		return FinReceberIdPlanoConta;
	}

	public Long getFinReceberIdFormaPag() {
		return FinReceberIdFormaPag;
	}

	public String getFinReceberNomeCentroCusto() {
		return FinReceberNomeCentroCusto;
	}

	public String getFinReceberNomePlanoConta() {
		return FinReceberNomePlanoConta;
	}

	public String getFinReceberNomeFormaPag() {
		return FinReceberNomeFormaPag;
	}

	public String getGeralBackground() {
		return GeralBackground;
	}

	/**
	 * Raw text, which may be blank; use getGeralTimeZoneId for a resolved zone with the fallback
	 * applied.
	 */
	public String getGeralTimeZone() {
		return GeralTimeZone;
	}

	public String getGeralLogo() {
		return GeralLogo;
	}

	public String getGeralLogoModelo2() {
		return GeralLogoModelo2;
	}

	public String getGeralRamoAtividade() {
		return GeralRamoAtividade;
	}

	public boolean isGeralAcessoRemoto() {
		return GeralAcessoRemoto;
	}

	public boolean isGeralTermosDeUsoLido() {
		return GeralTermosDeUsoLido;
	}

	public int getGeralAcessoRemotoLimite() {
		return GeralAcessoRemotoLimite;
	}

	public int getNFCeCondicionalVias() {
		return NFCeCondicionalVias;
	}

	public boolean isNFCeBaixaEstoque() {
		return NFCeBaixaEstoque;
	}

	public boolean isNFCeForcaBarras() {
		return NFCeForcaBarras;
	}

	public boolean isNFCeGeraCaixa() {
		return NFCeGeraCaixa;
	}

	public boolean isNFCeGeraFinanceiroAoConsumidor() {
		return NFCeGeraFinanceiroAoConsumidor;
	}

	public Long getNFCeIdCentroCusto() {
		return NFCeIdCentroCusto;
	}

	public Long getNFCeIdFormaPag() {
		return NFCeIdFormaPag;
	}

	public Long getNFCeIdPlanoConta() {
		return NFCeIdPlanoConta;
	}

	public Long getNFCeIdVendedor() {
		return NFCeIdVendedor;
	}

	public String getNFCeNomeCentroCusto() {
		return NFCeNomeCentroCusto;
	}

	public String getNFCeNomeFormaPag() {
		return NFCeNomeFormaPag;
	}

	public String getNFCeNomePlanoConta() {
		return NFCeNomePlanoConta;
	}

	public String getNFCeNomeVendedor() {
		return NFCeNomeVendedor;
	}

	public String getNFCeModeloImpressao() {
		return NFCeModeloImpressao;
	}

	public int getNFCeMesXmlEnviado() {
		return NFCeMesXmlEnviado;
	}

	public boolean isNFCeNaoDuplicaProdutos() {
		return NFCeNaoDuplicaProdutos;
	}

	public boolean isNFCeEnviarXmls() {
		return NFCeEnviarXmls;
	}

	public boolean isNFCeExibirItensConfissao() {
		return NFCeExibirItensConfissao;
	}

	public boolean isNFCeAjusteMovdocs() {
		return NFCeAjusteMovdocs;
	}

	public boolean isNFCeContingenciaOffline() {
		return NFCeContingenciaOffline;
	}

	public boolean isNFCompraAtualizaCusto() {
		return NFCompraAtualizaCusto;
	}

	public boolean isNFCompraAtualizaMargemLucro() {
		return NFCompraAtualizaMargemLucro;
	}

	public boolean isNFCompraBaixaEstoque() {
		return NFCompraBaixaEstoque;
	}

	public boolean isNFCompraGeraCaixa() {
		return NFCompraGeraCaixa;
	}

	public boolean isNFCompraValidaCEAN() {
		return NFCompraValidaCEAN;
	}

	public boolean isNFCompraGerarBarrasAoImportar() {
		return NFCompraGerarBarrasAoImportar;
	}

	public boolean isNFCompraBuscarNotas() {
		return NFCompraBuscarNotas;
	}

	public boolean isNFCompraValidarDescricao() {
		return NFCompraValidarDescricao;
	}

	/**
	 * Returns 0 when never set.
	 */
	public int getNFCompraNSU() {
		return NFCompraNSU;
	}

	public boolean isNFCompraInformaVlrVendaXML() {
		return NFCompraInformaVlrVendaXML;
	}

	/**
	 * May return null, since no default is applied to this field.
	 */
	public BigDecimal getNFCompraMargemLucroXML() {
		return NFCompraMargemLucroXML;
	}

	public boolean isNFeBaixaEstoque() {
		return NFeBaixaEstoque;
	}

	public boolean isNFeGeraCaixa() {
		return NFeGeraCaixa;
	}

	public Long getNFeIdCentroCusto() {
		return NFeIdCentroCusto;
	}

	public Long getNFeIdFormaPag() {
		return NFeIdFormaPag;
	}

	public Long getNFeIdPlanoConta() {
		return NFeIdPlanoConta;
	}

	public String getNFeNomeCentroCusto() {
		return NFeNomeCentroCusto;
	}

	public String getNFeNomeFormaPag() {
		return NFeNomeFormaPag;
	}

	public String getNFeNomePlanoConta() {
		return NFeNomePlanoConta;
	}

	public int getNFeMesXmlEnviado() {
		return NFeMesXmlEnviado;
	}

	public boolean isNFeEnviarXmls() {
		return NFeEnviarXmls;
	}

	public boolean isNFeImpressaoDuplicata() {
		return NFeImpressaoDuplicata;
	}

	public boolean isNFeJuntaProdutoAoGravar() {
		return NFeJuntaProdutoAoGravar;
	}

	public boolean isNFeUTalkAutomatico() {
		return NFeUTalkAutomatico;
	}

	public String getNFeUTalkToken() {
		return NFeUTalkToken;
	}

	public boolean isNFeAtivarTefRecebimento() {
		return NFeAtivarTefRecebimento;
	}

	public boolean isNFeImprimirProdutoReferencia() {
		return NFeImprimirProdutoReferencia;
	}

	public boolean isOSBaixaEstoque() {
		return OSBaixaEstoque;
	}

	public boolean isOSGeraCaixa() {
		return OSGeraCaixa;
	}

	public Long getOSIdCentroCusto() {
		return OSIdCentroCusto;
	}

	public Long getOSIdFormaPag() {
		return OSIdFormaPag;
	}

	public Long getOSIdFuncionario() {
		return OSIdFuncionario;
	}

	public Long getOSIdPlanoConta() {
		return OSIdPlanoConta;
	}

	public String getOSLayout() {
		return OSLayout;
	}

	public String getOSModeloImpressao() {
		return OSModeloImpressao;
	}

	public String getOSNomeCentroCusto() {
		return OSNomeCentroCusto;
	}

	public String getOSNomeFormaPag() {
		return OSNomeFormaPag;
	}

	public String getOSNomeFuncionario() {
		return OSNomeFuncionario;
	}

	public String getOSNomePlanoConta() {
		return OSNomePlanoConta;
	}

	public String getOSObservacao() {
		return OSObservacao;
	}

	public String getOSObservacaoAssistenciaTecnica() {
		return OSObservacaoAssistenciaTecnica;
	}

	/**
	 * Returns a String, not a boolean, so callers compare its content themselves.
	 */
	public String getOSOcultaValores() {
		return OSOcultaValores;
	}

	public boolean isPDVBaixaEstoque() {
		return PDVBaixaEstoque;
	}

	public int getPDVCondicionalVias() {
		return PDVCondicionalVias;
	}

	public boolean isPDVEnviarEmailRapido() {
		return PDVEnviarEmailRapido;
	}

	public boolean isPDVForcaBarras() {
		return PDVForcaBarras;
	}

	public boolean isPDVGeraCaixa() {
		return PDVGeraCaixa;
	}

	public Long getPDVIdCentroCusto() {
		return PDVIdCentroCusto;
	}

	public Long getPDVIdFormaPag() {
		return PDVIdFormaPag;
	}

	public Long getPDVIdPlanoConta() {
		return PDVIdPlanoConta;
	}

	public Long getPDVIdVendedor() {
		return PDVIdVendedor;
	}

	public String getPDVLayout() {
		return PDVLayout;
	}

	public String getPDVModeloImpressao() {
		return PDVModeloImpressao;
	}

	public String getPDVNomeCentroCusto() {
		return PDVNomeCentroCusto;
	}

	public String getPDVNomeFormaPag() {
		return PDVNomeFormaPag;
	}

	public String getPDVNomePlanoConta() {
		return PDVNomePlanoConta;
	}

	public String getPDVNomeVendedor() {
		return PDVNomeVendedor;
	}

	public boolean isPDVNaoDuplicaProdutos() {
		return PDVNaoDuplicaProdutos;
	}

	public String getPDVMsgConfissao() {
		return PDVMsgConfissao;
	}

	public String getPDVObservacao() {
		return PDVObservacao;
	}

	
	public int getProdutosCampoCustoMargemLucro() {
		return ProdutosCampoCustoMargemLucro;
	}
	
	public boolean isAvisarEstoqueNegativo() {
		return avisarEstoqueNegativo;
	}

	public String getHardwareAddress() {
		return HardwareAddress;
	}

	public String getStatusEmpresa() {
		return StatusEmpresa;
	}

	public String getVersaoAtual() {
		return VersaoAtual;
	}

	/**
	 * Returns text; null when never set.
	 */
	public String getClienteObrigarInformarNoPDV() {
		return ClienteObrigarInformarNoPDV;
	}

	public String getClienteCadastroRapido() {
		return ClienteCadastroRapido;
	}

	
	/**
	 * Stores the text with no check; an empty or non-numeric value is accepted.
	 */
	public void setBackupDiasExcluir(final String BackupDiasExcluir) {
		this.BackupDiasExcluir = BackupDiasExcluir;
	}

	public void setBackupEmail(final String BackupEmail) {
		this.BackupEmail = BackupEmail;
	}

	public void setBackupEmailEnviar(final boolean BackupEmailEnviar) {
		this.BackupEmailEnviar = BackupEmailEnviar;
	}

	public void setBackupDiretorio(final String BackupDiretorio) {
		this.BackupDiretorio = BackupDiretorio;
	}

	public void setBackupInstancia(final String BackupInstancia) {
		this.BackupInstancia = BackupInstancia;
	}

	public void setBackupNome(final String BackupNome) {
		this.BackupNome = BackupNome;
	}

	public void setEmailHost(final String EmailHost) {
		this.EmailHost = EmailHost;
	}

	/**
	 * No check that the text is a number or a valid port.
	 */
	public void setEmailPorta(final String EmailPorta) {
		this.EmailPorta = EmailPorta;
	}

	public void setEmailSenha(final String EmailSenha) {
		this.EmailSenha = EmailSenha;
	}

	public void setEmailUsuario(final String EmailUsuario) {
		this.EmailUsuario = EmailUsuario;
	}

	public void setFinGeralParcelasDivideTotalTitulo(final boolean FinGeralParcelasDivideTotalTitulo) {
		this.FinGeralParcelasDivideTotalTitulo = FinGeralParcelasDivideTotalTitulo;
	}

	public void setFinPagarIdCentroCusto(final Long FinPagarIdCentroCusto) {
		this.FinPagarIdCentroCusto = FinPagarIdCentroCusto;
	}

	public void setFinPagarIdPlanoConta(final Long FinPagarIdPlanoConta) {
		this.FinPagarIdPlanoConta = FinPagarIdPlanoConta;
	}

	public void setFinPagarNomeCentroCusto(final String FinPagarNomeCentroCusto) {
		this.FinPagarNomeCentroCusto = FinPagarNomeCentroCusto;
	}

	public void setFinPagarNomePlanoConta(final String FinPagarNomePlanoConta) {
		this.FinPagarNomePlanoConta = FinPagarNomePlanoConta;
	}

	public void setFinReceberAtualizar(final boolean FinReceberAtualizar) {
		this.FinReceberAtualizar = FinReceberAtualizar;
	}

	public void setFinReceberConfissaoDivida(final int FinReceberConfissaoDivida) {
		this.FinReceberConfissaoDivida = FinReceberConfissaoDivida;
	}

	public void setFinReceberData(final String FinReceberData) {
		this.FinReceberData = FinReceberData;
	}

	public void setFinReceberDiasMulta(final String FinReceberDiasMulta) {
		this.FinReceberDiasMulta = FinReceberDiasMulta;
	}

	public void setFinReceberForcaBaixasDinheiro(final boolean FinReceberForcaBaixasDinheiro) {
		this.FinReceberForcaBaixasDinheiro = FinReceberForcaBaixasDinheiro;
	}

	public void setFinReceberIdCentroCusto(final Long FinReceberIdCentroCusto) {
		this.FinReceberIdCentroCusto = FinReceberIdCentroCusto;
	}

	public void setFinReceberIdPlanoConta(final Long FinReceberIdPlanoConta) {
		this.FinReceberIdPlanoConta = FinReceberIdPlanoConta;
	}

	public void setFinReceberIdFormaPag(final Long FinReceberIdFormaPag) {
		this.FinReceberIdFormaPag = FinReceberIdFormaPag;
	}

	/**
	 * Accepts null; getFinReceberJuros then turns it into ZERO on the next read.
	 */
	public void setFinReceberJuros(final BigDecimal FinReceberJuros) {
		this.FinReceberJuros = FinReceberJuros;
	}

	/**
	 * Accepts null, which getFinReceberMulta later replaces with ZERO.
	 */
	public void setFinReceberMulta(final BigDecimal FinReceberMulta) {
		this.FinReceberMulta = FinReceberMulta;
	}

	public void setFinReceberNomeCentroCusto(final String FinReceberNomeCentroCusto) {
		this.FinReceberNomeCentroCusto = FinReceberNomeCentroCusto;
	}

	public void setFinReceberNomePlanoConta(final String FinReceberNomePlanoConta) {
		this.FinReceberNomePlanoConta = FinReceberNomePlanoConta;
	}

	public void setFinReceberNomeFormaPag(final String FinReceberNomeFormaPag) {
		this.FinReceberNomeFormaPag = FinReceberNomeFormaPag;
	}

	public void setGeralBackground(final String GeralBackground) {
		this.GeralBackground = GeralBackground;
	}

	/**
	 * No validation here; a bad zone id is only detected when getGeralTimeZoneId calls ZoneId.of.
	 */
	public void setGeralTimeZone(final String GeralTimeZone) {
		this.GeralTimeZone = GeralTimeZone;
	}

	public void setGeralLogo(final String GeralLogo) {
		this.GeralLogo = GeralLogo;
	}

	public void setGeralLogoModelo2(final String GeralLogoModelo2) {
		this.GeralLogoModelo2 = GeralLogoModelo2;
	}

	public void setGeralRamoAtividade(final String GeralRamoAtividade) {
		this.GeralRamoAtividade = GeralRamoAtividade;
	}

	public void setGeralAcessoRemoto(final boolean GeralAcessoRemoto) {
		this.GeralAcessoRemoto = GeralAcessoRemoto;
	}

	public void setGeralTermosDeUsoLido(final boolean GeralTermosDeUsoLido) {
		this.GeralTermosDeUsoLido = GeralTermosDeUsoLido;
	}

	public void setGeralAcessoRemotoLimite(final int GeralAcessoRemotoLimite) {
		this.GeralAcessoRemotoLimite = GeralAcessoRemotoLimite;
	}

	public void setNFCeCondicionalVias(final int NFCeCondicionalVias) {
		this.NFCeCondicionalVias = NFCeCondicionalVias;
	}

	public void setNFCeBaixaEstoque(final boolean NFCeBaixaEstoque) {
		this.NFCeBaixaEstoque = NFCeBaixaEstoque;
	}

	public void setNFCeForcaBarras(final boolean NFCeForcaBarras) {
		this.NFCeForcaBarras = NFCeForcaBarras;
	}

	/**
	 * One of the five flags that isGeraCaixa combines, so setting it true makes isGeraCaixa true.
	 */
	public void setNFCeGeraCaixa(final boolean NFCeGeraCaixa) {
		this.NFCeGeraCaixa = NFCeGeraCaixa;
	}

	public void setNFCeGeraFinanceiroAoConsumidor(final boolean NFCeGeraFinanceiroAoConsumidor) {
		this.NFCeGeraFinanceiroAoConsumidor = NFCeGeraFinanceiroAoConsumidor;
	}

	public void setNFCeIdCentroCusto(final Long NFCeIdCentroCusto) {
		this.NFCeIdCentroCusto = NFCeIdCentroCusto;
	}

	public void setNFCeIdFormaPag(final Long NFCeIdFormaPag) {
		this.NFCeIdFormaPag = NFCeIdFormaPag;
	}

	public void setNFCeIdPlanoConta(final Long NFCeIdPlanoConta) {
		this.NFCeIdPlanoConta = NFCeIdPlanoConta;
	}

	/**
	 * Updates only the id; set NFCeNomeVendedor too, or getNFCeVendedor will pair the new id with
	 * the old name.
	 */
	public void setNFCeIdVendedor(final Long NFCeIdVendedor) {
		this.NFCeIdVendedor = NFCeIdVendedor;
	}

	public void setNFCeNomeCentroCusto(final String NFCeNomeCentroCusto) {
		this.NFCeNomeCentroCusto = NFCeNomeCentroCusto;
	}

	public void setNFCeNomeFormaPag(final String NFCeNomeFormaPag) {
		this.NFCeNomeFormaPag = NFCeNomeFormaPag;
	}

	public void setNFCeNomePlanoConta(final String NFCeNomePlanoConta) {
		this.NFCeNomePlanoConta = NFCeNomePlanoConta;
	}

	public void setNFCeNomeVendedor(final String NFCeNomeVendedor) {
		this.NFCeNomeVendedor = NFCeNomeVendedor;
	}

	public void setNFCeModeloImpressao(final String NFCeModeloImpressao) {
		this.NFCeModeloImpressao = NFCeModeloImpressao;
	}

	public void setNFCeMesXmlEnviado(final int NFCeMesXmlEnviado) {
		this.NFCeMesXmlEnviado = NFCeMesXmlEnviado;
	}

	public void setNFCeNaoDuplicaProdutos(final boolean NFCeNaoDuplicaProdutos) {
		this.NFCeNaoDuplicaProdutos = NFCeNaoDuplicaProdutos;
	}

	public void setNFCeEnviarXmls(final boolean NFCeEnviarXmls) {
		this.NFCeEnviarXmls = NFCeEnviarXmls;
	}

	public void setNFCeExibirItensConfissao(final boolean NFCeExibirItensConfissao) {
		this.NFCeExibirItensConfissao = NFCeExibirItensConfissao;
	}

	public void setNFCeAjusteMovdocs(final boolean NFCeAjusteMovdocs) {
		this.NFCeAjusteMovdocs = NFCeAjusteMovdocs;
	}

	public void setNFCeContingenciaOffline(final boolean NFCeContingenciaOffline) {
		this.NFCeContingenciaOffline = NFCeContingenciaOffline;
	}

	public void setNFCompraAtualizaCusto(final boolean NFCompraAtualizaCusto) {
		this.NFCompraAtualizaCusto = NFCompraAtualizaCusto;
	}

	public void setNFCompraAtualizaMargemLucro(final boolean NFCompraAtualizaMargemLucro) {
		this.NFCompraAtualizaMargemLucro = NFCompraAtualizaMargemLucro;
	}

	public void setNFCompraBaixaEstoque(final boolean NFCompraBaixaEstoque) {
		this.NFCompraBaixaEstoque = NFCompraBaixaEstoque;
	}

	/**
	 * Another flag read by isGeraCaixa.
	 */
	public void setNFCompraGeraCaixa(final boolean NFCompraGeraCaixa) {
		this.NFCompraGeraCaixa = NFCompraGeraCaixa;
	}

	public void setNFCompraValidaCEAN(final boolean NFCompraValidaCEAN) {
		this.NFCompraValidaCEAN = NFCompraValidaCEAN;
	}

	public void setNFCompraGerarBarrasAoImportar(final boolean NFCompraGerarBarrasAoImportar) {
		this.NFCompraGerarBarrasAoImportar = NFCompraGerarBarrasAoImportar;
	}

	public void setNFCompraBuscarNotas(final boolean NFCompraBuscarNotas) {
		this.NFCompraBuscarNotas = NFCompraBuscarNotas;
	}

	/**
	 * A blank or null value is accepted but is replaced with the default folder on the next getter
	 * call.
	 */
	public void setNFCompraBuscarNotasPasta(final String NFCompraBuscarNotasPasta) {
		this.NFCompraBuscarNotasPasta = NFCompraBuscarNotasPasta;
	}

	public void setNFCompraValidarDescricao(final boolean NFCompraValidarDescricao) {
		this.NFCompraValidarDescricao = NFCompraValidarDescricao;
	}

	/**
	 * Stores any int, negative included.
	 */
	public void setNFCompraNSU(final int NFCompraNSU) {
		this.NFCompraNSU = NFCompraNSU;
	}

	public void setNFCompraInformaVlrVendaXML(final boolean NFCompraInformaVlrVendaXML) {
		this.NFCompraInformaVlrVendaXML = NFCompraInformaVlrVendaXML;
	}

	public void setNFCompraMargemLucroXML(final BigDecimal NFCompraMargemLucroXML) {
		this.NFCompraMargemLucroXML = NFCompraMargemLucroXML;
	}

	/**
	 * Null is allowed; the getter turns it into 0L.
	 */
	public void setNFCompraFormaPagamentoXML(final Long NFCompraFormaPagamentoXML) {
		this.NFCompraFormaPagamentoXML = NFCompraFormaPagamentoXML;
	}

	public void setNFeBaixaEstoque(final boolean NFeBaixaEstoque) {
		this.NFeBaixaEstoque = NFeBaixaEstoque;
	}

	/**
	 * The fifth flag read by isGeraCaixa.
	 */
	public void setNFeGeraCaixa(final boolean NFeGeraCaixa) {
		this.NFeGeraCaixa = NFeGeraCaixa;
	}

	public void setNFeIdCentroCusto(final Long NFeIdCentroCusto) {
		this.NFeIdCentroCusto = NFeIdCentroCusto;
	}

	public void setNFeIdFormaPag(final Long NFeIdFormaPag) {
		this.NFeIdFormaPag = NFeIdFormaPag;
	}

	public void setNFeIdPlanoConta(final Long NFeIdPlanoConta) {
		this.NFeIdPlanoConta = NFeIdPlanoConta;
	}

	public void setNFeNomeCentroCusto(final String NFeNomeCentroCusto) {
		this.NFeNomeCentroCusto = NFeNomeCentroCusto;
	}

	public void setNFeNomeFormaPag(final String NFeNomeFormaPag) {
		this.NFeNomeFormaPag = NFeNomeFormaPag;
	}

	public void setNFeNomePlanoConta(final String NFeNomePlanoConta) {
		this.NFeNomePlanoConta = NFeNomePlanoConta;
	}

	public void setNFeMesXmlEnviado(final int NFeMesXmlEnviado) {
		this.NFeMesXmlEnviado = NFeMesXmlEnviado;
	}

	public void setNFeEnviarXmls(final boolean NFeEnviarXmls) {
		this.NFeEnviarXmls = NFeEnviarXmls;
	}

	public void setNFeImpressaoDuplicata(final boolean NFeImpressaoDuplicata) {
		this.NFeImpressaoDuplicata = NFeImpressaoDuplicata;
	}

	public void setNFeJuntaProdutoAoGravar(final boolean NFeJuntaProdutoAoGravar) {
		this.NFeJuntaProdutoAoGravar = NFeJuntaProdutoAoGravar;
	}

	public void setNFeUTalkAutomatico(final boolean NFeUTalkAutomatico) {
		this.NFeUTalkAutomatico = NFeUTalkAutomatico;
	}

	public void setNFeUTalkToken(final String NFeUTalkToken) {
		this.NFeUTalkToken = NFeUTalkToken;
	}

	public void setNFeAtivarTefRecebimento(final boolean NFeAtivarTefRecebimento) {
		this.NFeAtivarTefRecebimento = NFeAtivarTefRecebimento;
	}

	public void setNFeImprimirProdutoReferencia(final boolean NFeImprimirProdutoReferencia) {
		this.NFeImprimirProdutoReferencia = NFeImprimirProdutoReferencia;
	}

	public void setOSBaixaEstoque(final boolean OSBaixaEstoque) {
		this.OSBaixaEstoque = OSBaixaEstoque;
	}

	/**
	 * Also read by isGeraCaixa.
	 */
	public void setOSGeraCaixa(final boolean OSGeraCaixa) {
		this.OSGeraCaixa = OSGeraCaixa;
	}

	public void setOSIdCentroCusto(final Long OSIdCentroCusto) {
		this.OSIdCentroCusto = OSIdCentroCusto;
	}

	public void setOSIdFormaPag(final Long OSIdFormaPag) {
		this.OSIdFormaPag = OSIdFormaPag;
	}

	/**
	 * Changes only the id; OSNomeFuncionario is set on its own, and getOSFuncionario uses both as
	 * they stand at call time.
	 */
	public void setOSIdFuncionario(final Long OSIdFuncionario) {
		this.OSIdFuncionario = OSIdFuncionario;
	}

	public void setOSIdPlanoConta(final Long OSIdPlanoConta) {
		this.OSIdPlanoConta = OSIdPlanoConta;
	}

	public void setOSLayout(final String OSLayout) {
		this.OSLayout = OSLayout;
	}

	public void setOSModeloImpressao(final String OSModeloImpressao) {
		this.OSModeloImpressao = OSModeloImpressao;
	}

	public void setOSNomeCentroCusto(final String OSNomeCentroCusto) {
		this.OSNomeCentroCusto = OSNomeCentroCusto;
	}

	public void setOSNomeFormaPag(final String OSNomeFormaPag) {
		this.OSNomeFormaPag = OSNomeFormaPag;
	}

	public void setOSNomeFuncionario(final String OSNomeFuncionario) {
		this.OSNomeFuncionario = OSNomeFuncionario;
	}

	public void setOSNomePlanoConta(final String OSNomePlanoConta) {
		this.OSNomePlanoConta = OSNomePlanoConta;
	}

	public void setOSObservacao(final String OSObservacao) {
		this.OSObservacao = OSObservacao;
	}

	public void setOSObservacaoAssistenciaTecnica(final String OSObservacaoAssistenciaTecnica) {
		this.OSObservacaoAssistenciaTecnica = OSObservacaoAssistenciaTecnica;
	}

	public void setOSOcultaValores(final String OSOcultaValores) {
		this.OSOcultaValores = OSOcultaValores;
	}

	public void setPDVBaixaEstoque(final boolean PDVBaixaEstoque) {
		this.PDVBaixaEstoque = PDVBaixaEstoque;
	}

	public void setPDVCondicionalVias(final int PDVCondicionalVias) {
		this.PDVCondicionalVias = PDVCondicionalVias;
	}

	public void setPDVEnviarEmailRapido(final boolean PDVEnviarEmailRapido) {
		this.PDVEnviarEmailRapido = PDVEnviarEmailRapido;
	}

	public void setPDVForcaBarras(final boolean PDVForcaBarras) {
		this.PDVForcaBarras = PDVForcaBarras;
	}

	/**
	 * Also read by isGeraCaixa.
	 */
	public void setPDVGeraCaixa(final boolean PDVGeraCaixa) {
		this.PDVGeraCaixa = PDVGeraCaixa;
	}

	public void setPDVIdCentroCusto(final Long PDVIdCentroCusto) {
		this.PDVIdCentroCusto = PDVIdCentroCusto;
	}

	public void setPDVIdFormaPag(final Long PDVIdFormaPag) {
		this.PDVIdFormaPag = PDVIdFormaPag;
	}

	public void setPDVIdPlanoConta(final Long PDVIdPlanoConta) {
		this.PDVIdPlanoConta = PDVIdPlanoConta;
	}

	/**
	 * Updates only the id half of the pair used by getPDVVendedor.
	 */
	public void setPDVIdVendedor(final Long PDVIdVendedor) {
		this.PDVIdVendedor = PDVIdVendedor;
	}

	public void setPDVLayout(final String PDVLayout) {
		this.PDVLayout = PDVLayout;
	}

	public void setPDVModeloImpressao(final String PDVModeloImpressao) {
		this.PDVModeloImpressao = PDVModeloImpressao;
	}

	public void setPDVNomeCentroCusto(final String PDVNomeCentroCusto) {
		this.PDVNomeCentroCusto = PDVNomeCentroCusto;
	}

	public void setPDVNomeFormaPag(final String PDVNomeFormaPag) {
		this.PDVNomeFormaPag = PDVNomeFormaPag;
	}

	public void setPDVNomePlanoConta(final String PDVNomePlanoConta) {
		this.PDVNomePlanoConta = PDVNomePlanoConta;
	}

	/**
	 * Updates only the name half of the pair used by getPDVVendedor.
	 */
	public void setPDVNomeVendedor(final String PDVNomeVendedor) {
		this.PDVNomeVendedor = PDVNomeVendedor;
	}

	public void setPDVNaoDuplicaProdutos(final boolean PDVNaoDuplicaProdutos) {
		this.PDVNaoDuplicaProdutos = PDVNaoDuplicaProdutos;
	}

	public void setPDVMsgConfissao(final String PDVMsgConfissao) {
		this.PDVMsgConfissao = PDVMsgConfissao;
	}

	public void setPDVObservacao(final String PDVObservacao) {
		this.PDVObservacao = PDVObservacao;
	}

	
	/**
	 * No range check; any int is stored.
	 */
	public void setProdutosCampoCustoMargemLucro(final int ProdutosCampoCustoMargemLucro) {
		this.ProdutosCampoCustoMargemLucro = ProdutosCampoCustoMargemLucro;
	}

	public void setAvisarEstoqueNegativo(final boolean avisarEstoqueNegativo) {
		this.avisarEstoqueNegativo = avisarEstoqueNegativo;
	}
	
	/**
	 * Stored as given, with no format check on the text.
	 */
	public void setHardwareAddress(final String HardwareAddress) {
		this.HardwareAddress = HardwareAddress;
	}
	
	public void setStatusEmpresa(final String StatusEmpresa) {
		this.StatusEmpresa = StatusEmpresa;
	}

	/**
	 * Plain text with no format check; nothing in this class compares it with another value.
	 */
	public void setVersaoAtual(final String VersaoAtual) {
		this.VersaoAtual = VersaoAtual;
	}

	public void setClienteObrigarInformarNoPDV(final String ClienteObrigarInformarNoPDV) {
		this.ClienteObrigarInformarNoPDV = ClienteObrigarInformarNoPDV;
	}

	/**
	 * Text setter; like the other setters it overwrites the field with whatever is passed, null
	 * included.
	 */
	public void setClienteCadastroRapido(final String ClienteCadastroRapido) {
		this.ClienteCadastroRapido = ClienteCadastroRapido;
	}

}
