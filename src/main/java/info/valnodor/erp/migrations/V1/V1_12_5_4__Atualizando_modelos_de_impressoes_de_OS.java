package info.valnodor.erp.migrations.V1;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Stateless: all work happens in migrate, and Flyway builds the instance through the implicit
 * no-arg constructor.
 */
public class V1_12_5_4__Atualizando_modelos_de_impressoes_de_OS extends BaseJavaMigration {


	/**
	 * Sources start with / and so resolve from the classpath root, not this class's package, while
	 * targets are relative and resolve against the process working directory. An IOException from
	 * any copy propagates and fails the migration, and files already copied by then stay on disk.
	 */
	@Override
	public void migrate(Context context) throws Exception {


		File pastaPadrao = new File("JasperReports/OS/Padrao");
		// On this first block, mkdirs also creates the JasperReports and OS parents if they are
		// missing, so later blocks need only add their own leaf folder.
		if (!pastaPadrao.exists()) {pastaPadrao.mkdirs();}
		// Each target mirrors its resource path without the leading slash, e.g.
		// /JasperReports/OS/Padrao/OrdemServico.jasper becomes
		// JasperReports/OS/Padrao/OrdemServico.jasper. Padrao gets just three files: the main
		// report plus the Pagamentos and Produtos subreports.
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Padrao/OrdemServico.jasper"), new File("JasperReports/OS/Padrao/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Padrao/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/Padrao/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Padrao/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/Padrao/OrdemServicoSubProdutos.jasper"));
		
		// PadraoLogotipo receives five files: besides the Pagamentos and Produtos subreports, it
		// adds SubCliente and SubServicos, which Padrao does not get.
		File pastaPadraoLogotipo = new File("JasperReports/OS/PadraoLogotipo");
		if (!pastaPadraoLogotipo.exists()) {pastaPadraoLogotipo.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoLogotipo/OrdemServico.jasper"), new File("JasperReports/OS/PadraoLogotipo/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoLogotipo/OrdemServicoSubCliente.jasper"), new File("JasperReports/OS/PadraoLogotipo/OrdemServicoSubCliente.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoLogotipo/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/PadraoLogotipo/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoLogotipo/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/PadraoLogotipo/OrdemServicoSubProdutos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoLogotipo/OrdemServicoSubServicos.jasper"), new File("JasperReports/OS/PadraoLogotipo/OrdemServicoSubServicos.jasper"));
	
		// PadraoDuasVias takes four files, including OrdemServicoMeiaPagina.jasper next to the
		// main report, and no SubCliente or SubServicos.
		File pastaPadraoDuasVias = new File("JasperReports/OS/PadraoDuasVias");
		if (!pastaPadraoDuasVias.exists()) {pastaPadraoDuasVias.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoDuasVias/OrdemServico.jasper"), new File("JasperReports/OS/PadraoDuasVias/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoDuasVias/OrdemServicoMeiaPagina.jasper"), new File("JasperReports/OS/PadraoDuasVias/OrdemServicoMeiaPagina.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoDuasVias/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/PadraoDuasVias/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/PadraoDuasVias/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/PadraoDuasVias/OrdemServicoSubProdutos.jasper"));
		
		// Comercio, Equipamentos, Oficina and OrdemCompra each get the same five file names as
		// PadraoLogotipo, but read from their own resource folder, so each variant's layout can
		// differ while the file names stay identical.
		File pastaComercio = new File("JasperReports/OS/Comercio");
		if (!pastaComercio.exists()) {pastaComercio.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Comercio/OrdemServico.jasper"), new File("JasperReports/OS/Comercio/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Comercio/OrdemServicoSubCliente.jasper"), new File("JasperReports/OS/Comercio/OrdemServicoSubCliente.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Comercio/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/Comercio/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Comercio/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/Comercio/OrdemServicoSubProdutos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Comercio/OrdemServicoSubServicos.jasper"), new File("JasperReports/OS/Comercio/OrdemServicoSubServicos.jasper"));
	
		// The source prefix and the target folder must name the same variant; a mismatch would
		// install another variant's layout under this folder with no error.
		File pastaEquipamentos = new File("JasperReports/OS/Equipamentos");
		if (!pastaEquipamentos.exists()) {pastaEquipamentos.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Equipamentos/OrdemServico.jasper"), new File("JasperReports/OS/Equipamentos/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Equipamentos/OrdemServicoSubCliente.jasper"), new File("JasperReports/OS/Equipamentos/OrdemServicoSubCliente.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Equipamentos/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/Equipamentos/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Equipamentos/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/Equipamentos/OrdemServicoSubProdutos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Equipamentos/OrdemServicoSubServicos.jasper"), new File("JasperReports/OS/Equipamentos/OrdemServicoSubServicos.jasper"));
	
		// Oficina repeats the Comercio five-file set. Each copy overwrites its target
		// unconditionally, so local edits to these .jasper files are lost when this version runs.
		File pastaOficina = new File("JasperReports/OS/Oficina");
		if (!pastaOficina.exists()) {pastaOficina.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Oficina/OrdemServico.jasper"), new File("JasperReports/OS/Oficina/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Oficina/OrdemServicoSubCliente.jasper"), new File("JasperReports/OS/Oficina/OrdemServicoSubCliente.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Oficina/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/Oficina/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Oficina/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/Oficina/OrdemServicoSubProdutos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/Oficina/OrdemServicoSubServicos.jasper"), new File("JasperReports/OS/Oficina/OrdemServicoSubServicos.jasper"));
	
		// OrdemCompra still uses the OrdemServico* file names, the same five as the other full
		// variants.
		File pastaOrdemCompra = new File("JasperReports/OS/OrdemCompra");
		if (!pastaOrdemCompra.exists()) {pastaOrdemCompra.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/OrdemCompra/OrdemServico.jasper"), new File("JasperReports/OS/OrdemCompra/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/OrdemCompra/OrdemServicoSubCliente.jasper"), new File("JasperReports/OS/OrdemCompra/OrdemServicoSubCliente.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/OrdemCompra/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/OrdemCompra/OrdemServicoSubPagamentos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/OrdemCompra/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/OrdemCompra/OrdemServicoSubProdutos.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/OrdemCompra/OrdemServicoSubServicos.jasper"), new File("JasperReports/OS/OrdemCompra/OrdemServicoSubServicos.jasper"));
                
		// MeiaPagina takes the same four names as PadraoDuasVias, including its own
		// OrdemServicoMeiaPagina.jasper, from its separate resource folder.
		File pastaMeiaPagina = new File("JasperReports/OS/MeiaPagina");
		if (!pastaMeiaPagina.exists()) {pastaMeiaPagina.mkdirs();}
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/MeiaPagina/OrdemServico.jasper"), new File("JasperReports/OS/MeiaPagina/OrdemServico.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/MeiaPagina/OrdemServicoMeiaPagina.jasper"), new File("JasperReports/OS/MeiaPagina/OrdemServicoMeiaPagina.jasper"));
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/MeiaPagina/OrdemServicoSubPagamentos.jasper"), new File("JasperReports/OS/MeiaPagina/OrdemServicoSubPagamentos.jasper"));
		// This is the last of the 36 copies; when migrate returns without an exception, Flyway
		// records the version as applied.
		FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/OS/MeiaPagina/OrdemServicoSubProdutos.jasper"), new File("JasperReports/OS/MeiaPagina/OrdemServicoSubProdutos.jasper"));
  	

	}

}
