/*
 * Holds shared permission keys, display and host strings, and small integer codes as public static
 * final constants, with no methods and no state. The permission strings form a two-level scheme: a
 * bare group key such as "Caixa", then child keys written as that group text, a hyphen and an item
 * name. The integer blocks each number one category from zero or one, and the same numbers recur
 * across blocks. Java inlines these compile-time constants into the classes that read them, so a
 * changed value reaches those classes only after they are recompiled.
 */
package info.valnodor.erp.util;

public class ErpConst {

    /**
     * Group key for the first permission block; every child key that follows repeats this exact
     * text before its hyphen, so renaming the group means editing each child string by hand.
     */
    public static final String PERMISSAO_CADASTROS = "Cadastros";

    public static final String PERMISSAO_CADASTROS_FUNCIONARIOS = "Cadastros-Funcionarios";

    public static final String PERMISSAO_CADASTROS_EQUIPAMENTOS = "Cadastros-Equipamentos";

    public static final String PERMISSAO_CADASTROS_VENDEDORES = "Cadastros-Vendedores";

    public static final String PERMISSAO_CADASTROS_TRANSPORTADORAS = "Cadastros-Transportadoras";

    public static final String PERMISSAO_CADASTROS_FORNECEDORES = "Cadastros-Fornecedores";

    public static final String PERMISSAO_CADASTROS_CLIENTES = "Cadastros-Clientes";

    public static final String PERMISSAO_CADASTROS_PRODUTOS = "Cadastros-Produtos";

    public static final String PERMISSAO_CADASTROS_AJUSTEESTOQUE = "Cadastros-AjusteEstoque";

    public static final String PERMISSAO_CADASTROS_CATEGORIAS = "Cadastros-Categorias";

    public static final String PERMISSAO_CADASTROS_CIDADES = "Cadastros-Cidades";

    public static final String PERMISSAO_CADASTROS_VEICULOS = "Cadastros-Veiculos";

    public static final String PERMISSAO_CADASTROS_TRIBUTACAO = "Cadastros-Tributacao";

    public static final String PERMISSAO_CADASTROS_UNMED = "Cadastros-UnMed";

    public static final String PERMISSAO_CADASTROS_EQUIVALENCIA = "Cadastros-Equivalencia";

    public static final String PERMISSAO_CADASTROS_REAJUSTEDEVALORES = "Cadastros-ReajusteDeValores";

    public static final String PERMISSAO_CADASTROS_FORMASPAG = "Cadastros-FormasPag";

    public static final String PERMISSAO_CADASTROS_BANCOS = "Cadastros-Bancos";

    
    
    /**
     * Second group key, with two child keys built as "Financeiro-" plus an item.
     */
    public static final String PERMISSAO_FINANCEIRO = "Financeiro";

    public static final String PERMISSAO_FINANCEIRO_CONTASRECEBER= "Financeiro-ContasReceber";

    public static final String PERMISSAO_FINANCEIRO_CONTASPAGAR= "Financeiro-ContasPagar";
    
    
    /**
     * Group key for four child keys, each prefixed "Caixa-".
     */
    public static final String PERMISSAO_CAIXA = "Caixa";

    public static final String PERMISSAO_CAIXA_LANCAMENTOS = "Caixa-Lancamentos";

    public static final String PERMISSAO_CAIXA_HISTORICO = "Caixa-Historico";

    public static final String PERMISSAO_CAIXA_CENTROCUSTO = "Caixa-CentroCusto";

    public static final String PERMISSAO_CAIXA_PLANOCONTA = "Caixa-PlanoConta";

    
    

    /**
     * Group key for five child keys, each prefixed "Compras-".
     */
    public static final String PERMISSAO_COMPRAS = "Compras";

    public static final String PERMISSAO_COMPRAS_EMISSAO = "Compras-Emissao";

    public static final String PERMISSAO_COMPRAS_CONSULTA = "Compras-Consulta";

    public static final String PERMISSAO_COMPRAS_DEVOLUCAO = "Compras-Devolucao";

    public static final String PERMISSAO_COMPRAS_GERARNFE = "Compras-GerarNFe";

    public static final String PERMISSAO_COMPRAS_NFEEMITIDASCONTRAEMPRESA = "Compras-NFeEmitidasContraEmpresa";



    /**
     * Group key for five child keys; the item parts use mixed case, such as "NFE" and
     * "PedidoDeVenda", and String.equals compares case exactly.
     */
    public static final String PERMISSAO_VENDAS = "Vendas";

    public static final String PERMISSAO_VENDAS_ORDEMDESERVICO = "Vendas-OrdemDeServico";

    public static final String PERMISSAO_VENDAS_PEDIDODEVENDA = "Vendas-PedidoDeVenda";

    public static final String PERMISSAO_VENDAS_NFE = "Vendas-NFE";
        
    public static final String PERMISSAO_VENDAS_NFCE = "Vendas-NFCE";

    public static final String PERMISSAO_VENDAS_CTE = "Vendas-CTE";



    /**
     * Unlike the other groups, this key and its children are all upper case, as in "MDFE-CONFIG".
     */
    public static final String PERMISSAO_MDFE = "MDFE";

    public static final String PERMISSAO_MDFE_CONFIG = "MDFE-CONFIG";

    public static final String PERMISSAO_MDFE_DOC = "MDFE-DOC";



    /**
     * Largest group: fifteen child keys, each beginning "Parametros-".
     */
    public static final String PERMISSAO_PARAMETROS = "Parametros";

    public static final String PERMISSAO_PARAMETROS_EMPRESAS = "Parametros-Empresas";

    public static final String PERMISSAO_PARAMETROS_USUARIOS = "Parametros-Usuarios";

    public static final String PERMISSAO_PARAMETROS_PERMISSOES = "Parametros-Permissoes";

    public static final String PERMISSAO_PARAMETROS_ATIVARSISTEMA = "Parametros-AtivarSistema";

    public static final String PERMISSAO_PARAMETROS_BACKUP = "Parametros-Backup";

    public static final String PERMISSAO_PARAMETROS_ATUALIZARSISTEMA = "Parametros-AtualizarSistema";

    public static final String PERMISSAO_PARAMETROS_FERRAMENTAS = "Parametros-Ferramentas";

    public static final String PERMISSAO_PARAMETROS_BANCODEDADOS = "Parametros-BancoDeDados";

    public static final String PERMISSAO_PARAMETROS_ETIQUETAS = "Parametros-Etiquetas";

    public static final String PERMISSAO_PARAMETROS_EDITORSQL = "Parametros-EditorSQL";

    public static final String PERMISSAO_PARAMETROS_EXPORTADOR = "Parametros-Exportador";

    public static final String PERMISSAO_PARAMETROS_OPCOES = "Parametros-Opcoes";

    
    /**
     * This key and the next carry three hyphen-separated parts, group then two item levels, where
     * the other child keys have two.
     */
    public static final String PERMISSAO_PARAMETROS_BALANCA_CHECKOUT = "Parametros-Balanca-Checkout";

    public static final String PERMISSAO_PARAMETROS_TEF_ADMIN = "Parametros-TEF-Admin";
     
    
    /**
     * The literal holds a non-ASCII character, so its runtime value depends on the source encoding
     * the compiler is told to use.
     */
    public static final String SOLICITAR_IMPRESSAO = "Solicitar na impressão";

    /**
     * Plain host name with no scheme, port or path.
     */
    public static final String HOST_NAME = "softwarehouse.example";
    
    
    /**
     * Six consecutive codes from 1 to 6; no code 0 is defined in this block.
     */
    public static final int     TIPOPESSOA_CLIENTE        = 1;
    public static final int     TIPOPESSOA_VENDEDOR       = 2;
    public static final int     TIPOPESSOA_FORNECEDOR     = 3;
    public static final int     TIPOPESSOA_FUNCIONARIO    = 4;
    public static final int     TIPOPESSOA_EQUIPAMENTOS   = 5;
    public static final int     TIPOPESSOA_TRANSPORTADORA = 6;

    /**
     * Active is 1 and inactive is 0, the reverse of the order in which they are declared.
     */
    public static final int     SITUACAO_PESSOA_ATIVO     = 1;
    public static final int     SITUACAO_PESSOA_INATIVO   = 0;

    /**
     * Codes 0 to 4 share their numbers with the blocks below, so a stored 2 means "CANCELADA" here
     * but something else in another block; always read a value with its own block.
     */
    public static final int     SITUACAO_NFE_AGUARDANDO   = 0;
    public static final int     SITUACAO_NFE_AUTORIZADA   = 1;
    public static final int     SITUACAO_NFE_CANCELADA    = 2;
    public static final int     SITUACAO_NFE_INUTILIZADA  = 3;
    public static final int     SITUACAO_NFE_DENEGADA     = 4;

    /**
     * Codes 0 to 3, with 2 again used for a cancelled state.
     */
    public static final int     SITUACAO_OS_AGENDADA      = 0;
    public static final int     SITUACAO_OS_REALIZADA     = 1;
    public static final int     SITUACAO_OS_CANCELADA     = 2;
    public static final int     SITUACAO_OS_MANUTENCAO    = 3;

    /**
     * Codes 0 to 4, one more state than the block above.
     */
    public static final int     SITUACAO_PDV_AGENDADO     = 0;
    public static final int     SITUACAO_PDV_EMITIDO      = 1;
    public static final int     SITUACAO_PDV_CANCELADO    = 2;
    public static final int     SITUACAO_PDV_CONDICIONAL  = 3;
    public static final int     SITUACAO_PDV_DEVOLVIDO    = 4;

    /**
     * Stands alone at 8, leaving 5 to 7 unused in this class, so it cannot clash with the 0 to 4
     * range above.
     */
    public static final int     SITUACAO_ORCAMENTO        = 8;

    /**
     * Two-state flag: 0 for not served, 1 for served.
     */
    public static final int     STATUS_NAO_ATENDIDO       = 0;
    public static final int     STATUS_ATENDIDO           = 1;

    /**
     * Six document-type codes, 0 to 5, one per suffix.
     */
    public static final int     TIPODOC_AE   = 0;
    public static final int     TIPODOC_PDV  = 1;
    public static final int     TIPODOC_OS   = 2;
    public static final int     TIPODOC_NFF  = 3;
    public static final int     TIPODOC_NFCE = 4;
    public static final int     TIPODOC_NFE  = 5;

    
    /**
     * Three codes, 0 to 2, for where a certificate comes from.
     */
    public static final int     ORIGEM_CERT_PADRAO       = 0;
    public static final int     ORIGEM_CERT_REPOSITORIO = 1;
    public static final int     ORIGEM_CERT_NENHUM      = 2;
    
}
