package info.valnodor.erp.util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the single properties file valnodor.properties in the working directory and holds the key
 * names stored in it. The builder is an instance field, so each ErpProp loads its own in-memory
 * copy of the file; a value set through one instance is not seen by another instance that has
 * already loaded the file.
 */
public class ErpProp {
	
	private static final Logger log = LoggerFactory.getLogger(ErpProp.class);
	
	/**
	 * The string values, not the constant names, are the keys written to the file. Renaming a
	 * value orphans whatever users already saved under the old key, so values stay as they are
	 * even where the constant name differs (the key for VALNODOR_ABRIR_RELATORIO_GERENCIAL is
	 * "valnodor.rep16.show").
	 */
	public static final String HOST_NAME = "host.name";
	public static final String HOST_PORT = "host.port";
	public static final String HOST_USER = "host.user";
	public static final String HOST_PASSWORD = "host.password";
	public static final String HOST_DATABASE = "host.database";

	public static final String VALNODOR_SAIR_BACKUP = "valnodor.sair.backup";
	public static final String VALNODOR_DEV = "valnodor.dev";
	public static final String VALNODOR_TEMOS_LIDO = "valnodor.termos.lido";
	public static final String VALNODOR_EMPRESA = "valnodor.empresa";
	public static final String VALNODOR_USUARIO = "valnodor.usuario";
	public static final String VALNODOR_CERTIFICADO_MULTITHREAD = "valnodor.certificado.multithread";
	public static final String VALNODOR_ESCONDER_MENURAPIDO = "valnodor.esconder.menurapido";
	public static final String VALNODOR_PRODUTOS_ORDENAR = "valnodor.produtos.ordenar";
	public static final String VALNODOR_VERSAO = "valnodor.versao";
	public static final String VALNODOR_UPDATED = "valnodor.updated";
	public static final String VALNODOR_TEMA = "valnodor.tema";
	public static final String VALNODOR_LAYOUT_MENU = "valnodor.layout.menu";
	public static final String VALNODOR_USA_CERTIFICADOA3 = "valnodor.usa.certificadoA3";
	public static final String VALNODOR_ORCAMENTO_FORCA_MODELOS = "valnodor.orcamento.forca.modelos";
	public static final String VALNODOR_ABRIR_RELATORIO_GERENCIAL = "valnodor.rep16.show";
	public static final String VALNODOR_ABRIR_DASHBOARD_AO_INICIAR = "valnodor.abrir.dashboard.iniciar";
	public static final String VALNODOR_HABILITAR_ALERTAS_SONOROS = "valnodor.habilitar.alertas.sonoros";
	public static final String VALNODOR_USAR_ORCAMENTO_COMPACTO = "valnodor.usar.orcamento.compacto";
	public static final String VALNODOR_DESABILITAR_OVERLAY_JANELAS = "valnodor.desabilitar.overlay.janelas";

	public static final String VALNODOR_NFE_LOGOTIPO = "valnodor.nfe.logotipo";
	public static final String VALNODOR_NFE_FRETE = "valnodor.nfe.frete";
	public static final String VALNODOR_NFE_TIPO_PAG = "valnodor.nfe.tipoPag";

	public static final String VALNODOR_NFCE_PESQUISA_COLLAPSE = "valnodor.nfce.pesquisa.collapse";
	public static final String VALNODOR_NFCE_CAMPO_FOCO = "valnodor.nfce.campo.foco";

	public static final String VALNODOR_PDV_CONDICIONAL = "valnodor.pdv.conditional";
	public static final String VALNODOR_PDV_PESQUISA_COLLAPSE = "valnodor.pdv.pesquisa.collapse";

	public static final String VALNODOR_CONSULTA_CNPJ_TIPO = "valnodor.consulta.cnpj.tipo";

	public static final String VALNODOR_REAJUSTEVALORES_PESQUISA = "valnodor.reajustevalores.pesquisa";
	public static final String VALNODOR_REAJUSTEVALORES_LIMITE_PESQUISA = "valnodor.reajustevalores.limita.pesquisa";
	
	public static final String VALNODOR_EQUIVALENCIA_CAMPO_ORDENAR = "valnodor.equivalencia.campo.ordenar";
	public static final String VALNODOR_EQUIVALENCIA_TIPO_ORDENAR = "valnodor.equivalencia.tipo.ordenar";
	public static final String VALNODOR_EQUIVALENCIA_ORDENACAO_SEPARADA = "valnodor.equivalencia.ordenacao.separada";
	public static final String VALNODOR_EQUIVALENCIA_SOLICITAQTD = "valnodor.equivalencia.solicitaQtd";
	
	public static final String VALNODOR_AVISO_ANIVERSARIANTES_VALIDAR = "valnodor.aviso.aniversariantes.validar";
	public static final String VALNODOR_AVISO_ANIVERSARIANTES_ASSUNTO = "valnodor.aviso.aniversariantes.assunto";
	public static final String VALNODOR_AVISO_ANIVERSARIANTES_MSG = "valnodor.aviso.aniversariantes.msg";

	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_AVISAR = "valnodor.relatorio.ultimacompra.avisar";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_FILTRO_TIPO = "valnodor.relatorio.ultimacompra.filtro.tipo";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_FILTRO_MES = "valnodor.relatorio.ultimacompra.filtro.mes";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_FILTRO_VENDAS = "valnodor.relatorio.ultimacompra.filtro.vendas";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_OPCAO_TIPO = "valnodor.relatorio.ultimacompra.tipo";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_OPCAO_MES = "valnodor.relatorio.ultimacompra.mes";
	public static final String VALNODOR_RELATORIO_ULTIMACOMPRA_OPCAO_VENDAS = "valnodor.relatorio.ultimacompra.vendas";
	
	public static final String PESQUISA_CIDADES_UF = "pesquisa.cidades.uf";
	
	public static final String CONSULTA_PESSOAS_ORDENAR = "consulta.pessoas.ordenar";
	public static final String CONSULTA_PESSOAS_ORDENAR_SENTIDO = "consulta.pessoas.ordenar.sentido";
	public static final String CONSULTA_CLIENTES_QTDPAGINA = "consulta.clientes.qtdpagina";
	public static final String CONSULTA_CLIENTES_FILTRO_EXPANDIDO = "consulta.clientes.filtro.expandido";
	public static final String CONSULTA_CLIENTES_FILTRO_SITUACAO = "consulta.clientes.filtro.situacao";
	public static final String CONSULTA_CLASSFISCAL_QTDPAGINA = "consulta.classfiscal.qtdpagina";
	public static final String CONSULTA_PRODUTOS_QTDPAGINA = "consulta.produtos.qtdpagina";
	public static final String CONSULTA_PRODUTOS_PESQUISA = "consulta.produtos.pesquisa";
	public static final String CONSULTA_PRODUTOS_TIPO = "consulta.produtos.tipo";
	public static final String CONSULTA_PRODUTOS_ULTIMA_PESQUISA = "consulta.produtos.ultima.pesquisa";
	public static final String CONSULTA_PRODUTOS_LIMITA_PESQUISA = "consulta.produtos.limita.pesquisa";
	public static final String CONSULTA_PRODUTOS_ORDEM_PESQUISA = "consulta.produtos.ordem.pesquisa";
	public static final String CONSULTA_PRODUTOS_ORDEM_TIPO_PESQUISA = "consulta.produtos.ordem.tipo.pesquisa";
	public static final String CONSULTA_PRODUTOS_EXIBIR_TODOS = "consulta.produtos.exibir.todos";
	public static final String CONSULTA_PRODUTOS_EXIBIR_ENCOMENDAS = "consulta.produtos.exibir.encomendas";
	public static final String CONSULTA_PRODUTOS_EXIBIR_PRODUTOS = "consulta.produtos.exibir.produtos";
	public static final String CONSULTA_PRODUTOS_EXIBIR_SERVICOS = "consulta.produtos.exibir.servicos";
	public static final String CONSULTA_PRODUTOS_EXIBIR_INATIVOS = "consulta.produtos.exibir.inativos";
	public static final String CONSULTA_VEICULOS_TIPO = "consulta.veiculos.tipo";
	public static final String CONSULTA_VEICULOS_ORDEM_PESQUISA = "consulta.veiculos.ordem.pesquisa";
	public static final String CONSULTA_VEICULOS_ORDEM_TIPO_PESQUISA = "consulta.veiculos.ordem.tipo.pesquisa";
	public static final String CONSULTA_VENDEDORES_SITUACAO = "consulta.vendedores.situacao";
	public static final String CONSULTA_NFF_EXIBIR_TUDO = "consulta.nff.exibir.tudo";
	public static final String CONSULTA_NFE_EXIBIR_TUDO = "consulta.nfe.exibir.tudo";
	public static final String CONSULTA_NFCE_EXIBIR_TUDO = "consulta.nfce.exibir.tudo";
	public static final String CONSULTA_MDFE_EXIBIR_TUDO = "consulta.mdfe.exibir.tudo";
	public static final String CONSULTA_PDV_EXIBIR_TUDO = "consulta.pdv.exibir.tudo";
	public static final String CONSULTA_PDV_EXIBIR_DEVOLVIDOS = "consulta.pdv.exibir.devolvidos";
	public static final String CONSULTA_OS_EXIBIR_TUDO = "consulta.os.exibir.tudo";

	public static final String OS_PADRAO_SITUACAO = "os.padrao.situacao";
	public static final String OS_PADRAO_TIPO_PAGAMENTO = "os.padrao.tipopagamento";
	public static final String OS_PADRAO_ENVIAR_EMAIL_FINALIZAR = "os.padrao.enviaremail";		
	public static final String OS_PADRAO_IMPRIMIR_FINALIZAR = "os.padrao.imprimir";
	public static final String OS_PADRAO_IMPRIMIR_2VIA_FINALIZAR = "os.padrao.imprimirsegundavia";

	public static final String PESQUISA_PRODUTOS_COLUNA_CODIGO_WIDTH = "pesquisa.produtos.coluna.codigo.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_REFERENCIA_WIDTH = "pesquisa.produtos.coluna.referencia.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_LOCAL_WIDTH = "pesquisa.produtos.coluna.local.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_DESCRICAO_WIDTH = "pesquisa.produtos.coluna.descricao.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_CATEGORIA_WIDTH = "pesquisa.produtos.coluna.categoria.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_MARCA_WIDTH = "pesquisa.produtos.coluna.marca.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_ESTOQUE_WIDTH = "pesquisa.produtos.coluna.estoque.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_UN_WIDTH = "pesquisa.produtos.coluna.un.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_VLRVENDA_WIDTH = "pesquisa.produtos.coluna.vlrvenda.width";
	public static final String PESQUISA_PRODUTOS_COLUNA_OBS_WIDTH = "pesquisa.produtos.coluna.observacao.width";
	/**
	 * This key uses underscores instead of dots. Lookups match it character for character, so the
	 * separator cannot be made consistent without losing stored values.
	 */
	public static final String PESQUISA_PRODUTOS_DESTACARCODIGO = "pesquisa_produtos_destacar_codigo";
	public static final String PESQUISA_PRODUTOS_BUSCA_SEPARADA = "pesquisa.produtos.busca.separada";
	public static final String PESQUISA_PRODUTOS_BUSCA_EM_OBSERVACAO = "pesquisa.produtos.busca.observacao";

	public static final String CONTASRECEBER_FILTRO_EXPANDIDO = "contas.receber.filtro.expandido";
	public static final String CONTASRECEBER_OBTER_NUMERO_SERIE = "contas.receber.obter.numero.serie";
	public static final String CONTASRECEBER_QUEBRA_DE_PARCELAS = "contas.receber.quebra.parcelas";
	public static final String CONTASRECEBER_SERIE_MANUAL = "contas.receber.serie.manual";
	public static final String CONTASRECEBER_ORDENACAO = "contas_receber_ordenacao";
	public static final String CONTASRECEBER_ORDENACAO_DIRECAO = "contas_receber_ordenacao_direcao";

	public static final String CONTASPAGAR_FILTRO_EXPANDIDO = "contas.pagar.filtro.expandido";
	public static final String CONTASPAGAR_OBTER_NUMERO_SERIE = "contas.pagar.obter.numero.serie";
	public static final String CONTASPAGAR_QUEBRA_DE_PARCELAS = "contas.pagar.quebra.parcelas";
	public static final String CONTASPAGAR_SERIE_MANUAL = "contas.pagar.serie.manual";


	public static final String VEICULOS_FILTRO_EXPANDIDO = "veiculos.filtro.expandido";
	public static final String VEICULOS_FILTRO_SITUACAO = "veiculos.filtro.situacao";

	public static final String GERAR_MULTIPLOS_DESCONSIDERAR_DESCONTOS = "gerar.multiplos.desconsiderar.descontos";
	public static final String GERAR_MULTIPLOS_DESCONSIDERAR_ACRESCIMOS = "gerar.multiplos.desconsiderar.acrescimos";
	public static final String GERAR_MULTIPLOS_JUNTAR_PRODUTOS = "gerar.multiplos.juntar.produtos";
	public static final String GERAR_MULTIPLOS_EXIBIR_NAO_ATENDIDOS = "gerar.multiplos.exibir.nao.atendidos";


	public static final String NFCE_VALIDA_XML = "valnodor.nfce.valida.xml";
	public static final String NFCE_QRCODEV3 = "valnodor.nfce.qrcodev3";

	public static final String NOVIDADE_MODELO_COMPACTO = "novidade.modelo.compacto";

	public static final String NFFORNECEDORXML_DIRETORIO_XML = "valnodor.com02.diretorio.xml";
	public static final String NFFORNECEDORXML_OBTERMARGEMLUCROFORNECEDOR = "valnodor.NFFornecedorXML.obterMargemLucroFornecedor";
	public static final String NFFORNECEDORXML_SOMARICMSST = "valnodor.NFFornecedorXML.somarICMSST";
	public static final String NFFORNECEDORXML_SOMARIPI = "valnodor.NFFornecedorXML.somarIPI";
	public static final String NFFORNECEDORXML_SOMARFRETE = "valnodor.NFFornecedorXML.somarFrete";
	public static final String NFFORNECEDORXML_SOMARACRESCIMOS = "valnodor.NFFornecedorXML.somarAcrescimos";
	public static final String NFFORNECEDORXML_APLICARDESCONTOCUSTO = "valnodor.NFFornecedorXML.aplicarDescontoCusto";
	public static final String NFFORNECEDORXML_ATUALIZARBARRAS = "valnodor.NFFornecedorXML.atualizarBarrasProdutos";
	public static final String NFFORNECEDORXML_SALVARFATORACAO = "valnodor.NFFornecedorXML.salvarFatoracaoItens";
	
	public static final String NFEEMITIDASCONTRA_MANIFESTAR_BUSCA_XMLS = "FrmNFeEmitidasContra.manifestar.busca.xmls";

	public static final String EXPORTABALANCA_CAMPO_TAMANHO = "FrmExportaBalanca.campo.tamanho";
	public static final String EXPORTABALANCA_CAMPO_CHAVE = "FrmExportaBalanca.campo.chave";
	public static final String EXPORTABALANCA_PASTA = "FrmExportaBalanca.pasta";
	public static final String EXPORTABALANCA_BALANCA = "FrmExportaBalanca.balanca";
	public static final String EXPORTABALANCA_BALANCA_MGV6 = "FrmExportaBalanca.balanca.mgv6";
	
	public static final String EXPORTA_SPED_FISCAL_ENVIAR_ITENS_NOTA = "exporta.sped.fiscal.enviar.itens.nota";
	public static final String EXPORTA_SPED_FISCAL_ENVIAR_ITENS_NFCE = "exporta.sped.fiscal.enviar.itens.nfce";
	public static final String EXPORTA_SPED_FISCAL_ENVIAR_REGISTROS_TITULOS = "exporta.sped.fiscal.enviar.registros.titulos";
	public static final String EXPORTA_SPED_FISCAL_GERAR_BLOCOH = "exporta.sped.fiscal.gerar.blocoh";

	public static final String ETIQUETAS_PRODUTOS_MODELO_PERSONALIZADO = "etiquetas.produtos.modelo.personalizado";
	/**
	 * Unlike its neighbours, this value ends with a dot. It is a different key from
	 * ETIQUETAS_PRODUTOS_MODELO_PERSONALIZADO and from "etiquetas.produtos.modelo".
	 */
	public static final String ETIQUETAS_PRODUTOS_MODELO = "etiquetas.produtos.modelo.";

	public static final String ETIQUETAS_TERMICA_PRODUTOS_MODELO = "etiquetas_termica_produtos_modelo";
	public static final String ETIQUETAS_TERMICA_PRODUTOS_EXIBIR_SEM_BARRAS = "etiquetas_termica_produtos_exibir_sem_barras";
	
	public static final String RECIBO_MODELO = "recibo.modelo";
	
	public static final String IMPRIMIR_BOLETO_MODELO = "imprimir.boleto.modelo";
	
	public static final String SICOOB_REMESSA_EXTENSAO = "sicoob.remessa.extensao";
	
	public static final String IMPRESSORA_ATALHO_F1 = "impressora.atalho.f1";
	public static final String IMPRESSORA_ATALHO_F1_COPIAS = "impressora.atalho.f1.copias";
	public static final String IMPRESSORA_ATALHO_F2 = "impressora.atalho.f2";
	public static final String IMPRESSORA_ATALHO_F2_COPIAS = "impressora.atalho.f2.copias";
	public static final String IMPRESSORA_ATALHO_F3 = "impressora.atalho.f3";
	public static final String IMPRESSORA_ATALHO_F3_COPIAS = "impressora.atalho.f3.copias";
	public static final String IMPRESSORA_ATALHO_F4 = "impressora.atalho.f4";
	public static final String IMPRESSORA_ATALHO_F4_COPIAS = "impressora.atalho.f4.copias";

	public static final String MDFE_TIPO_EMITENTE = "mdfe.tipo.emitente";
	public static final String MDFE_TIPO_TRANSPORTADOR = "mdfe.tipo.transportador";
	public static final String MDFE_TIPO_UNIDADE_CARGA = "mdfe.tipo.unidade.carga";
	
	public static final String NFE_NATOPER_PADRAO = "nfe.natoper.padrao";
	public static final String NFE_DESABILITA_BASE_CALCULO_IMPOSTO = "nfe.desabilita.base.calculo.imposto";
	public static final String NFE_INCLUIR_ACRESCIMOS_ICMS = "nfe.incluir.acrescimos.icms";
	public static final String NFE_INCLUIR_FRETE_ICMS = "nfe.incluir.frete.icms";
	public static final String NFE_INCLUIR_IPI_ICMS = "nfe.incluir.ipi.icms";
	public static final String NFE_REMOVER_ICMS_BASE_PIS_COFINS = "nfe.remover.icms.base.pis.cofins";
	public static final String NFE_REMOVER_ICMSST_BASE_PIS_COFINS = "nfe.remover.icmsst.base.pis.cofins";
	public static final String NFE_ZERA_BASE_IPI_ALIQUOTA_ZERO = "nfe.zera.base.ipi.aliquota.zero";
	
	public static final String ESTOQUE_MINIMO_FALTAZERO = "estoque.minimo.faltazero";
	public static final String ESTOQUE_MINIMO_AGRUPAFORNECEDOR = "estoque.minimo.agrupafornecedor";
	
	public static final String PAF_PASTA_DESTINO = "paf_pastadestino";
	
	public static final String SPRING_PORT = "spring.port";

	private Parameters params = new Parameters();
	/**
	 * A relative File resolves against the user.dir system property. The constructor builds its
	 * path the same way, so both refer to the same file.
	 */
	private FileBasedConfigurationBuilder<FileBasedConfiguration> builder = new FileBasedConfigurationBuilder<FileBasedConfiguration>(PropertiesConfiguration.class)
		.configure(new BuilderParameters[]{
			params.fileBased()
			.setFile(new File("valnodor.properties"))
		});

	/**
	 * Creates the file with a few defaults only when it does not exist. An existing file, even an
	 * empty one, is never filled with defaults. Failures are logged and never thrown, so
	 * construction always succeeds.
	 */
	public ErpProp() {
		// With auto-save on, every setProperty on the builder's configuration writes the whole
		// file back at once. That is why this class has no explicit save step, and why each
		// setProp call costs a file write.
		builder.setAutoSave(true);
		File fileProp = new File(System.getProperty("user.dir") + File.separator + "valnodor.properties");
		if(!fileProp.exists()) {
			// Opening the stream creates the file empty before the builder first loads it. The
			// builder raises ConfigurationException when its file cannot be found, so this step
			// must come before getConfiguration.
			try(FileOutputStream fileOut = new FileOutputStream(fileProp);) {
				Configuration config = builder.getConfiguration();
				// Each of these calls is saved immediately through auto-save. If one throws, the
				// keys already set stay in the file and the remaining defaults are skipped.
				config.setProperty(HOST_NAME, "localhost");
				// The port and the flags below are stored as text. Typed getters on the returned
				// Configuration, such as getInt or getBoolean, convert them when read.
				config.setProperty(HOST_PORT, "3306");
				config.setProperty(HOST_USER, "root");
				config.setProperty(VALNODOR_USUARIO, "ADMIN");
				config.setProperty(VALNODOR_PRODUTOS_ORDENAR, "codigo");
				config.setProperty(VALNODOR_VERSAO, "3.0.0");
				config.setProperty(VALNODOR_UPDATED, "false");
			} catch(Exception ex) {
				log.error("Erro ao recriar arquivos de propriedades, motivo:");
				log.error(ExceptionUtils.getStackTrace(ex));
			}
		}
	}

	/**
	 * Returns the builder's configuration, which the builder keeps and hands back on later calls
	 * instead of reloading the file. Returns null when loading fails, so callers must check for
	 * null before reading a key; the error is only logged.
	 */
	public Configuration prop() {
		try {
			return builder.getConfiguration();
		}catch(ConfigurationException cex) {
			log.error("Erro ao setar propriedades, motivo:");
			log.error(ExceptionUtils.getStackTrace(cex));
			return null;
		}		
	}
	
	/**
	 * Sets and immediately saves one key. A null or new key name is passed straight to the
	 * configuration. On a load failure the value is not stored, the error is only logged, and the
	 * caller gets no signal.
	 */
	public void setProp(String prop, String propValue) {
		try {
			Configuration config = builder.getConfiguration();
			config.setProperty(prop, propValue);
		}catch(ConfigurationException cex) {
			log.error("Erro ao setar propriedades, motivo:");
			log.error(ExceptionUtils.getStackTrace(cex));
		}		
	}
	
	
}
