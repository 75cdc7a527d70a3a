/*
 * Defines the system's named settings: each constant ties a key string to the Java class its value
 * should have and to a default. Constants are grouped by a key segment after FOPCSISTEMA, such as
 * GERAL, BACKUP, EMAIL, FINPAGAR, FINRECEBER, NFCe, NFCOMPRA, NFe, OS, PDV and PRODUTOS. The enum
 * carries only this metadata, exposed through three getters, and holds no current values of its
 * own.
 */
package info.valnodor.erp.enums;

import java.math.BigDecimal;
import java.time.LocalDate;

public enum ParametroEnum {

    /**
     * Each key is FOPCSISTEMA-, then the group segment and the setting name, so GERAL_TIMEZONE
     * maps to FOPCSISTEMA-GERAL-TIMEZONE.
     */
    GERAL_BACKGROUND("FOPCSISTEMA-GERAL-BACKGROUND", String.class, ""),
    GERAL_TIMEZONE("FOPCSISTEMA-GERAL-TIMEZONE", String.class, "America/Sao_Paulo"),
    GERAL_LOGO("FOPCSISTEMA-GERAL-LOGO", String.class, ""),
    GERAL_LOGO_MODELO2("FOPCSISTEMA-GERAL-LOGO-MODELO2", String.class, ""),
    GERAL_RAMOATIVIDADE("FOPCSISTEMA-GERAL-RAMOATIVIDADE", String.class, ""),
    /**
     * Integer and Boolean defaults are int and boolean literals boxed through the constructor's
     * Object parameter, so getPadrao returns an Integer 0 and a Boolean false here.
     */
    GERAL_ACESSOREMOTOLIMITE("FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE", Integer.class, 0),
    GERAL_ACESSOREMOTO("FOPCSISTEMA-GERAL-ACESSOREMOTO", Boolean.class, false),
    GERAL_TERMOSDEUSOLIDO("FOPCSISTEMA-GERAL-TERMOSDEUSOLIDO", Boolean.class, false),

    BACKUP_EMAIL("FOPCSISTEMA-BACKUP-EMAIL", String.class, ""),
    BACKUP_EMAIL_ENVIAR("FOPCSISTEMA-BACKUP-EMAIL-ENVIAR", Boolean.class, false),
    BACKUP_DIAS_EXCLUIR("FOPCSISTEMA-BACKUP-DIAS-EXCLUIR", Integer.class, 5),
    /**
     * Backslashes are doubled only for Java escaping; the default text itself is C:\AppErp\Backup
     * with single separators.
     */
    BACKUP_DIRETORIO("FOPCSISTEMA-BACKUP-DIRETORIO", String.class, "C:\\AppErp\\Backup"),
    BACKUP_INSTANCIA("FOPCSISTEMA-BACKUP-INSTANCIA", String.class, "C:\\Program Files\\MySQL\\MySQL Server 5.7\\bin"),
    BACKUP_NOME("FOPCSISTEMA-BACKUP-NOME", String.class, "BACKUP"),

    EMAIL_HOST("FOPCSISTEMA-EMAIL-HOST", String.class, ""),
    EMAIL_PORTA("FOPCSISTEMA-EMAIL-PORTA", String.class, ""),
    EMAIL_SENHA("FOPCSISTEMA-EMAIL-SENHA", String.class, ""),
    EMAIL_USUARIO("FOPCSISTEMA-EMAIL-USUARIO", String.class, ""),

    FINGERAL_PARCELASDIVIDETOTALTITULO("FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO", Boolean.class, false),

    /**
     * The L suffix makes the boxed default a Long that matches Long.class; a plain 1 would box to
     * Integer instead.
     */
    FINPAGAR_IDCENTROCUSTO("FOPCSISTEMA-FINPAGAR-IDCENTROCUSTO", Long.class, 1L),
    FINPAGAR_IDPLANOCONTA("FOPCSISTEMA-FINPAGAR-IDPLANOCONTA", Long.class, 1L),
    FINPAGAR_NOMECENTROCUSTO("FOPCSISTEMA-FINPAGAR-NOMECENTROCUSTO", String.class, "CAIXA INTERNO"),
    FINPAGAR_NOMEPLANOCONTA("FOPCSISTEMA-FINPAGAR-NOMEPLANOCONTA", String.class, "RECEBIMENTO"),

    FINRECEBER_ATUALIZAR("FOPCSISTEMA-FINRECEBER-ATUALIZAR", Boolean.class, false),
    FINRECEBER_CONFISSAODIVIDA("FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA", Integer.class, 1),
    /**
     * A null default, as here and for the IDFORMAPAG, IDVENDEDOR and FORMAPAGAMENTOXML entries,
     * means getPadrao returns null for that setting.
     */
    FINRECEBER_DATA("FOPCSISTEMA-FINRECEBER-DATA", LocalDate.class, null),
    FINRECEBER_DIASMULTA("FOPCSISTEMA-FINRECEBER-DIASMULTA", Integer.class, 0),
    FINRECEBER_FORCABAIXASDINHEIRO("FOPCSISTEMA-FINRECEBER-FORCABAIXASDINHEIRO", Boolean.class, true),
    FINRECEBER_IDCENTROCUSTO("FOPCSISTEMA-FINRECEBER-IDCENTROCUSTO", Long.class, 1L),
    FINRECEBER_NOMECENTROCUSTO("FOPCSISTEMA-FINRECEBER-NOMECENTROCUSTO", String.class, "CAIXA INTERNO"),
    FINRECEBER_IDPLANOCONTA("FOPCSISTEMA-FINRECEBER-IDPLANOCONTA", Long.class, 1L),
    FINRECEBER_NOMEPLANOCONTA("FOPCSISTEMA-FINRECEBER-NOMEPLANOCONTA", String.class, "RECEBIMENTO"),
    FINRECEBER_IDFORMAPAG("FOPCSISTEMA-FINRECEBER-IDFORMAPAG", Long.class, null),
    FINRECEBER_NOMEFORMAPAG("FOPCSISTEMA-FINRECEBER-NOMEFORMAPAG", String.class, ""),
    FINRECEBER_JUROS("FOPCSISTEMA-FINRECEBER-JUROS", BigDecimal.class, BigDecimal.ZERO),
    FINRECEBER_MULTA("FOPCSISTEMA-FINRECEBER-MULTA", BigDecimal.class, BigDecimal.ZERO),



    NFCe_MODELOIMPRESSAO("FOPCSISTEMA-NFCe-MODELOIMPRESSAO", String.class, "Normal"),
    NFCe_BAIXAESTOQUE("FOPCSISTEMA-NFCe-BAIXAESTOQUE", Boolean.class, false),
    NFCe_FORCEBARCODE("FOPCSISTEMA-NFCe-FORCEBARCODE", Boolean.class, false),
    NFCe_EXIBIRITENSCONFISSAO("FOPCSISTEMA-NFCe-EXIBIRITENSCONFISSAO", Boolean.class, false),
    NFCe_GERACAIXA("FOPCSISTEMA-NFCe-GERACAIXA", Boolean.class, false),
    NFCe_IDCENTROCUSTO("FOPCSISTEMA-NFCe-IDCENTROCUSTO", Long.class, 1L),
    NFCe_NOMECENTROCUSTO("FOPCSISTEMA-NFCe-NOMECENTROCUSTO", String.class, "CAIXA INTERNO"),
    NFCe_IDPLANOCONTA("FOPCSISTEMA-NFCe-IDPLANOCONTA", Long.class, 1L),
    NFCe_NOMEPLANOCONTA("FOPCSISTEMA-NFCe-NOMEPLANOCONTA", String.class, "RECEBIMENTO"),
    NFCe_IDFORMAPAG("FOPCSISTEMA-NFCe-IDFORMAPAG", Long.class, null),
    NFCe_NOMEFORMAPAG("FOPCSISTEMA-NFCe-NOMEFORMAPAG", String.class, ""),
    NFCe_CONDITIONALTRACKS("FOPCSISTEMA-NFCe-CONDITIONALTRACKS", Integer.class, 2),
    NFCe_IDVENDEDOR("FOPCSISTEMA-NFCe-IDVENDEDOR", Long.class, null),
    NFCe_NOMEVENDEDOR("FOPCSISTEMA-NFCe-NOMEVENDEDOR", String.class, ""),
    NFCe_NOTDUPLICATEPRODUCTS("FOPCSISTEMA-NFCe-NOTDUPLICATEPRODUCTS", Boolean.class, false),
    NFCe_CONTINGENCIAOFFLINE("FOPCSISTEMA-NFCe-CONTINGENCIAOFFLINE", Boolean.class, false),
    NFCe_ENVIARXMLS("FOPCSISTEMA-NFCe-ENVIARXMLS", Boolean.class, true),
    NFCE_AJUSTEMOVDOCS("FOPCSISTEMA-NFCE-AJUSTEMOVDOCS", Boolean.class, true),
    /**
     * This default is computed once, when the enum class is initialized, from the JVM's default
     * time zone, and stays fixed for the life of the process: a run started in March keeps 3 even
     * in April.
     */
    NFCe_MESXMLSENVIADO("FOPCSISTEMA-NFCe-MESXMLSENVIADO", Integer.class, LocalDate.now().getMonthValue()),

    NFCOMPRA_ATUALIZACUSTO("FOPCSISTEMA-NFCOMPRA-ATUALIZACUSTO", Boolean.class, true),
    NFCOMPRA_BAIXAESTOQUE("FOPCSISTEMA-NFCOMPRA-BAIXAESTOQUE", Boolean.class, true),
    NFCOMPRA_GERACAIXA("FOPCSISTEMA-NFCOMPRA-GERACAIXA", Boolean.class, false),
    NFCOMPRA_VALIDACEAN("FOPCSISTEMA-NFCOMPRA-VALIDACEAN", Boolean.class, false),
    NFCOMPRA_GERARBARRASAOIMPORTAR("FOPCSISTEMA-NFCOMPRA-GERARBARRASAOIMPORTAR", Boolean.class, false),
    NFCOMPRA_VALIDARDESCRICAO("FOPCSISTEMA-NFCOMPRA-VALIDARDESCRICAO", Boolean.class, false),
    NFCOMPRA_NSU("FOPCSISTEMA-NFCOMPRA-NSU", String.class, "0"),
    NFCOMPRA_FORMAPAGAMENTOXML("FOPCSISTEMA-NFCOMPRA-FORMAPAGAMENTOXML", Long.class, null),
    NFCOMPRA_INFORMARVLRVENDAXML("FOPCSISTEMA-NFCOMPRA-INFORMARVLRVENDAXML", Boolean.class, false),
    NFCOMPRA_MARGEMLUCROVLRVENDAXML("FOPCSISTEMA-NFCOMPRA-MARGEMLUCROVLRVENDAXML", BigDecimal.class, BigDecimal.ZERO),
    NFCOMPRA_BUSCARNOTAS("FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS", Boolean.class, false),
    NFCOMPRA_BUSCARNOTASPASTA("FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA", String.class, "C:\\AppErp\\XMLs_DistDfe"),

    NFe_BAIXAESTOQUE("FOPCSISTEMA-NFe-BAIXAESTOQUE", Boolean.class, false),
    NFe_GERACAIXA("FOPCSISTEMA-NFe-GERACAIXA", Boolean.class, false),
    NFe_IDCENTROCUSTO("FOPCSISTEMA-NFe-IDCENTROCUSTO", Long.class, 1L),
    NFe_IDFORMAPAG("FOPCSISTEMA-NFe-IDFORMAPAG", Long.class, null),
    NFe_IDPLANOCONTA("FOPCSISTEMA-NFe-IDPLANOCONTA", Long.class, 1L),
    NFe_NOMECENTROCUSTO("FOPCSISTEMA-NFe-NOMECENTROCUSTO", String.class, ""),
    NFe_NOMEFORMAPAG("FOPCSISTEMA-NFe-NOMEFORMAPAG", String.class, ""),
    NFe_NOMEPLANOCONTA("FOPCSISTEMA-NFe-NOMEPLANOCONTA", String.class, ""),
    /**
     * From here to the end of the list every entry is declared as String.class with an
     * empty-string default.
     */
    NFe_MESXMLSENVIADO("FOPCSISTEMA-NFe-MESXMLSENVIADO", String.class, ""),
    NFe_ENVIARXMLS("FOPCSISTEMA-NFe-ENVIARXMLS", String.class, ""),
    NFe_IMPRESSAODUPLICATA("FOPCSISTEMA-NFe-IMPRESSAODUPLICATA", String.class, ""),
    NFe_JUNTARPRODUTOAOGRAVAR("FOPCSISTEMA-NFe-JUNTARPRODUTOAOGRAVAR", String.class, ""),
    NFe_UTALKAUTOMATICO("FOPCSISTEMA-NFe-UTALKAUTOMATICO", String.class, ""),
    NFe_UTALKTOKEN("FOPCSISTEMA-NFe-UTALKTOKEN", String.class, ""),

    OS_BAIXAESTOQUE("FOPCSISTEMA-OS-BAIXAESTOQUE", String.class, ""),
    OS_GERACAIXA("FOPCSISTEMA-OS-GERACAIXA", String.class, ""),
    OS_IDCENTROCUSTO("FOPCSISTEMA-OS-IDCENTROCUSTO", String.class, ""),
    OS_IDFORMAPAG("FOPCSISTEMA-OS-IDFORMAPAG", String.class, ""),
    OS_IDFUNCIONARIO("FOPCSISTEMA-OS-IDFUNCIONARIO", String.class, ""),
    OS_IDPLANOCONTA("FOPCSISTEMA-OS-IDPLANOCONTA", String.class, ""),
    OS_LAYOUT("FOPCSISTEMA-OS-LAYOUT", String.class, ""),
    OS_MODELO_IMPRESSAO("FOPCSISTEMA-OS-MODELO-IMPRESSAO", String.class, ""),
    OS_NOMECENTROCUSTO("FOPCSISTEMA-OS-NOMECENTROCUSTO", String.class, ""),
    OS_NOMEFORMAPAG("FOPCSISTEMA-OS-NOMEFORMAPAG", String.class, ""),
    OS_NOMEFUNCIONARIO("FOPCSISTEMA-OS-NOMEFUNCIONARIO", String.class, ""),
    OS_NOMEPLANOCONTA("FOPCSISTEMA-OS-NOMEPLANOCONTA", String.class, ""),
    OS_OBSERVACAO("FOPCSISTEMA-OS-OBSERVACAO", String.class, ""),

    PDV_BAIXAESTOQUE("FOPCSISTEMA-PDV-BAIXAESTOQUE", String.class, ""),
    PDV_CONDITIONALTRACKS("FOPCSISTEMA-PDV-CONDITIONALTRACKS", String.class, ""),
    PDV_ENVIAREMAILRAPIDO("FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO", String.class, ""),
    PDV_FORCEBARCODE("FOPCSISTEMA-PDV-FORCEBARCODE", String.class, ""),
    PDV_GERACAIXA("FOPCSISTEMA-PDV-GERACAIXA", String.class, ""),
    PDV_IDCENTROCUSTO("FOPCSISTEMA-PDV-IDCENTROCUSTO", String.class, ""),
    PDV_IDFORMAPAG("FOPCSISTEMA-PDV-IDFORMAPAG", String.class, ""),
    PDV_IDPLANOCONTA("FOPCSISTEMA-PDV-IDPLANOCONTA", String.class, ""),
    PDV_IDVENDEDOR("FOPCSISTEMA-PDV-IDVENDEDOR", String.class, ""),
    PDV_LAYOUT("FOPCSISTEMA-PDV-LAYOUT", String.class, ""),
    PDV_MODELOIMPRESSAO("FOPCSISTEMA-PDV-MODELOIMPRESSAO", String.class, ""),
    PDV_NOMECENTROCUSTO("FOPCSISTEMA-PDV-NOMECENTROCUSTO", String.class, ""),
    PDV_NOMEFORMAPAG("FOPCSISTEMA-PDV-NOMEFORMAPAG", String.class, ""),
    PDV_NOMEPLANOCONTA("FOPCSISTEMA-PDV-NOMEPLANOCONTA", String.class, ""),
    PDV_NOMEVENDEDOR("FOPCSISTEMA-PDV-NOMEVENDEDOR", String.class, ""),
    PDV_NOTDUPLICATEPRODUCTS("FOPCSISTEMA-PDV-NOTDUPLICATEPRODUCTS", String.class, ""),
    PDV_MSGCONFISSAO("FOPCSISTEMA-PDV-MSGCONFISSAO", String.class, ""),
    PDV_OBSERVACAO("FOPCSISTEMA-PDV-OBSERVACAO", String.class, ""),

    PRODUTOS_CAMPOCUSTOMARGEMLUCRO("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO", String.class, ""),
    PRODUTOS_AVISOESTOQUENEGATIVO("FOPCSISTEMA-PRODUTOS-AVISOESTOQUENEGATIVO", String.class, ""),

    /**
     * The lone semicolon ends the constant list, which lets the last entry keep its trailing comma
     * so entries can be appended without editing the previous line.
     */
    ;

    /**
     * Key text for the setting; unlike name(), it carries hyphens and the FOPCSISTEMA prefix.
     */
    private final String parametro;
    /**
     * Expected value class; in this list it is one of String, Integer, Boolean, Long, LocalDate or
     * BigDecimal.
     */
    private final Class<?> tipo;
    /**
     * Default value, which for every listed constant is either null or an instance of tipo; keep
     * that match when adding one, since the field is typed Object and the compiler does not check
     * it.
     */
    private final Object padrao;

    /**
     * Enum constructors are implicitly private, so these three values are set only by the constant
     * declarations and never change afterwards.
     */
    ParametroEnum(String parametro, Class<?> tipo, Object padrao) {
        this.parametro = parametro;
        this.tipo = tipo;
        this.padrao = padrao;
    }

    public String getParametro() {
        return parametro;
    }

    /**
     * The wildcard type gives no compile-time link to getPadrao, so a caller casts the default
     * itself, for example (Long) NFe_IDCENTROCUSTO.getPadrao() yields 1L.
     */
    public Class<?> getTipo() {
        return tipo;
    }

    /**
     * Returns the same stored object on each call; every non-null default here is an immutable
     * String, boxed number, Boolean or BigDecimal.
     */
    public Object getPadrao() {
        return padrao;
    }
}
