/*
 * Copies one company's system options between the parametros table and a Parametros object. In
 * that table each option is a row keyed by idParametro and idEmpresa, with a text valor.
 * save(Parametros) pushes every option through one reused UPDATE, and save(String, String) updates
 * a single key. The getAll overloads select rows and map each known key onto a setter, turning the
 * text into booleans, longs, ints or BigDecimal. Every method defaults the company to
 * FrmPrincipal.getEmpresaAtual(). Writes only update rows that already exist, and reading back
 * depends on the readers using the same key spelling and value format as the writers.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances keep no per-call state. Each method opens its own connection from Database.get() and
 * closes it through try-with-resources before returning.
 */
public class ParametroController {
	private static final Logger log = LoggerFactory.getLogger("ParametroController");

	/**
	 * Writes every field of entity as a separate UPDATE, in a fixed order. Returns false when the
	 * whole sequence ran and true after an exception was shown, so callers must read true as
	 * failure. No commit or rollback is issued here, so a failure midway leaves the earlier
	 * updates as the connection handled them and the later keys untouched.
	 */
	public boolean save(Parametros entity) {
		// Read once, so every update in this call targets the same company id. A null company
		// makes the getId() call in the statement text throw; that is caught, reported through the
		// dialog, and the method returns true.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get()) {
			// One statement is reused for all keys: parameter 1 is valor and parameter 2 is
			// idParametro. Each pair of set calls replaces the previous binding before execute().
			// An UPDATE that matches no row changes nothing and raises no error, so a key with no
			// row for this company is passed over silently.
			try (PreparedStatement pst = conn.
					prepareStatement("update parametros set valor=? where idParametro = ? and idEmpresa = "+ empresaAtual.getId())) {
				// Flags in this format are stored as "S" or "N". getAll reads them back by
				// accepting "s" or "true" in any case, so "S" returns as true and "N" as false.
				pst.setString(1, entity.isNFeBaixaEstoque() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFe-BAIXAESTOQUE");
				pst.execute();
				pst.setString(1, entity.isNFeGeraCaixa() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFe-GERACAIXA");
				pst.execute();
				// Id getters are dereferenced with toString(), so a null id throws
				// NullPointerException. That ends the sequence at this key in the inner catch,
				// after the keys above were already executed. A zero id is stored as "0", and
				// getAll parses that back to 0.
				pst.setString(1, entity.getNFeIdFormaPag().toString());
				pst.setString(2, "FOPCSISTEMA-NFe-IDFORMAPAG");
				pst.execute();
				// Names are written as separate rows from their ids, each with its own update, and
				// nothing here checks that a stored name still belongs to the stored id.
				pst.setString(1, entity.getNFeNomeFormaPag());
				pst.setString(2, "FOPCSISTEMA-NFe-NOMEFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getNFeIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-NFe-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getNFeNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-NFe-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getNFeIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-NFe-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getNFeNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-NFe-NOMECENTROCUSTO");
				pst.execute();
				// Flags in this format are stored as "true" or "false" through String.valueOf.
				// Their readers use Boolean.valueOf, which gives false for "S", so the S/N format
				// cannot be used for these keys.
				pst.setString(1, String.valueOf(entity.isNFeEnviarXmls()));
				pst.setString(2, "FOPCSISTEMA-NFe-ENVIARXMLS");
				pst.execute();
				// setInt binds a number into the text valor column. getAll reads it back with
				// Integer.valueOf, which needs plain decimal text such as "7".
				pst.setInt(1, entity.getNFeMesXmlEnviado());
				pst.setString(2, "FOPCSISTEMA-NFe-MESXMLSENVIADO");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isNFeJuntaProdutoAoGravar()));
				pst.setString(2, "FOPCSISTEMA-NFe-JUNTARPRODUTOAOGRAVAR");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFeImpressaoDuplicata()));
				pst.setString(2, "FOPCSISTEMA-NFe-IMPRESSAODUPLICATA");
				pst.execute();

				// A null string from a getter is bound as SQL NULL by setString. getAll then
				// passes that null unchanged to the setter for plain text keys like this one.
				pst.setString(1, entity.getNFeUTalkToken());
				pst.setString(2, "FOPCSISTEMA-NFe-UTALKTOKEN");
				pst.execute();
				
				pst.setString(1, String.valueOf(entity.isNFeUTalkAutomatico()));
				pst.setString(2, "FOPCSISTEMA-NFe-UTALKAUTOMATICO");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFeAtivarTefRecebimento()));
				pst.setString(2, "FOPCSISTEMA-NFe-ATIVARTEFRECEBIMENTO");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFeImprimirProdutoReferencia()));
				pst.setString(2, "FOPCSISTEMA-NFe-IMPRIMIRPRODUTOREFERENCIA");
				pst.execute();

				// The NFCe and PDV copy counts use the key suffix CONDITIONALTRACKS. getAll
				// matches the same spelling and turns blank text into 0.
				pst.setInt(1, entity.getNFCeCondicionalVias());
				pst.setString(2, "FOPCSISTEMA-NFCe-CONDITIONALTRACKS");
				pst.execute();

				// The NFCe and PDV print models use the suffix MODELOIMPRESSAO, while the OS one
				// below uses MODELO-IMPRESSAO. Each reader in getAll matches its own block's
				// spelling.
				pst.setString(1, entity.getNFCeModeloImpressao());
				pst.setString(2, "FOPCSISTEMA-NFCe-MODELOIMPRESSAO");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFCeEnviarXmls()));
				pst.setString(2, "FOPCSISTEMA-NFCe-ENVIARXMLS");
				pst.execute();
				
				pst.setInt(1, entity.getNFCeMesXmlEnviado());
				pst.setString(2, "FOPCSISTEMA-NFCe-MESXMLSENVIADO");
				pst.execute();
				
				// The NFCe stock, cash and consumer-finance flags go back to the S/N format,
				// unlike the true/false NFCe flags around them.
				pst.setString(1, entity.isNFCeBaixaEstoque() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCe-BAIXAESTOQUE");
				pst.execute();

				pst.setString(1, entity.isNFCeGeraCaixa() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCe-GERACAIXA");
				pst.execute();

				pst.setString(1, entity.isNFCeGeraFinanceiroAoConsumidor() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCe-GERAFINANCEIROAOCONSUMIDOR");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFCeForcaBarras()));
				pst.setString(2, "FOPCSISTEMA-NFCe-FORCEBARCODE");
				pst.execute();

				pst.setString(1, String.valueOf(entity.isNFCeExibirItensConfissao()));
				pst.setString(2, "FOPCSISTEMA-NFCe-EXIBIRITENSCONFISSAO");
				pst.execute();

				// The NFCe block stores vendor, payment form, account plan and cost centre each as
				// an id row plus a name row.
				pst.setString(1, entity.getNFCeIdVendedor().toString());
				pst.setString(2, "FOPCSISTEMA-NFCe-IDVENDEDOR");
				pst.execute();
				pst.setString(1, entity.getNFCeNomeVendedor());
				pst.setString(2, "FOPCSISTEMA-NFCe-NOMEVENDEDOR");
				pst.execute();
				pst.setString(1, entity.getNFCeIdFormaPag().toString());
				pst.setString(2, "FOPCSISTEMA-NFCe-IDFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getNFCeNomeFormaPag());
				pst.setString(2, "FOPCSISTEMA-NFCe-NOMEFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getNFCeIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-NFCe-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getNFCeNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-NFCe-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getNFCeIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-NFCe-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getNFCeNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-NFCe-NOMECENTROCUSTO");
				pst.execute();
				// The NFCe and PDV duplicate-product flags share the suffix NOTDUPLICATEPRODUCTS
				// and are read back with a blank-means-false rule.
				pst.setString(1, String.valueOf(entity.isNFCeNaoDuplicaProdutos()));
				pst.setString(2, "FOPCSISTEMA-NFCe-NOTDUPLICATEPRODUCTS");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isNFCeContingenciaOffline()));
				pst.setString(2, "FOPCSISTEMA-NFCe-CONTINGENCIAOFFLINE");
				pst.execute();
				// PDV block: stock and cash flags use S/N, and the barcode, duplicate-product and
				// quick e-mail flags use true/false.
				pst.setString(1, entity.isPDVBaixaEstoque() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-PDV-BAIXAESTOQUE");
				pst.execute();
				pst.setInt(1, entity.getPDVCondicionalVias());
				pst.setString(2, "FOPCSISTEMA-PDV-CONDITIONALTRACKS");
				pst.execute();
				pst.setString(1, entity.isPDVGeraCaixa() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-PDV-GERACAIXA");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isPDVForcaBarras()));
				pst.setString(2, "FOPCSISTEMA-PDV-FORCEBARCODE");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isPDVNaoDuplicaProdutos()));
				pst.setString(2, "FOPCSISTEMA-PDV-NOTDUPLICATEPRODUCTS");
				pst.execute();
				// The PDV vendor id goes through toString() like the other ids, so it must be set
				// before saving.
				pst.setString(1, entity.getPDVIdVendedor().toString());
				pst.setString(2, "FOPCSISTEMA-PDV-IDVENDEDOR");
				pst.execute();
				pst.setString(1, entity.getPDVNomeVendedor());
				pst.setString(2, "FOPCSISTEMA-PDV-NOMEVENDEDOR");
				pst.execute();
				pst.setString(1, entity.getPDVIdFormaPag().toString());
				pst.setString(2, "FOPCSISTEMA-PDV-IDFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getPDVNomeFormaPag());
				pst.setString(2, "FOPCSISTEMA-PDV-NOMEFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getPDVIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-PDV-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getPDVNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-PDV-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getPDVIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-PDV-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getPDVNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-PDV-NOMECENTROCUSTO");
				pst.execute();
				// Layout, print model, confession message and remarks are free text, read back
				// unchanged by getAll.
				pst.setString(1, entity.getPDVLayout());
				pst.setString(2, "FOPCSISTEMA-PDV-LAYOUT");
				pst.execute();
				pst.setString(1, entity.getPDVModeloImpressao());
				pst.setString(2, "FOPCSISTEMA-PDV-MODELOIMPRESSAO");
				pst.execute();
				pst.setString(1, entity.getPDVMsgConfissao());
				pst.setString(2, "FOPCSISTEMA-PDV-MSGCONFISSAO");
				pst.execute();
				pst.setString(1, entity.getPDVObservacao());
				pst.setString(2, "FOPCSISTEMA-PDV-OBSERVACAO");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isPDVEnviarEmailRapido()));
				pst.setString(2, "FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO");
				pst.execute();
				// OS block: the stock and cash flags are S/N, then come employee, payment form,
				// account plan and cost centre id/name pairs.
				pst.setString(1, entity.isOSBaixaEstoque() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-OS-BAIXAESTOQUE");
				pst.execute();
				pst.setString(1, entity.isOSGeraCaixa() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-OS-GERACAIXA");
				pst.execute();
				pst.setString(1, entity.getOSIdFuncionario().toString());
				pst.setString(2, "FOPCSISTEMA-OS-IDFUNCIONARIO");
				pst.execute();
				pst.setString(1, entity.getOSNomeFuncionario());
				pst.setString(2, "FOPCSISTEMA-OS-NOMEFUNCIONARIO");
				pst.execute();
				pst.setString(1, entity.getOSIdFormaPag().toString());
				pst.setString(2, "FOPCSISTEMA-OS-IDFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getOSNomeFormaPag());
				pst.setString(2, "FOPCSISTEMA-OS-NOMEFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getOSIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-OS-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getOSNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-OS-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getOSIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-OS-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getOSNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-OS-NOMECENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getOSLayout());
				pst.setString(2, "FOPCSISTEMA-OS-LAYOUT");
				pst.execute();
				// This key has a hyphen before IMPRESSAO, and getAll matches it with the same
				// hyphen.
				pst.setString(1, entity.getOSModeloImpressao());
				pst.setString(2, "FOPCSISTEMA-OS-MODELO-IMPRESSAO");
				pst.execute();
				pst.setString(1, entity.getOSObservacao());
				pst.setString(2, "FOPCSISTEMA-OS-OBSERVACAO");
				pst.execute();
				pst.setString(1, entity.getOSObservacaoAssistenciaTecnica());
				pst.setString(2, "FOPCSISTEMA-OS-OBSERVACAOASSISTENCIATECNICA");
				pst.execute();
				// Stored exactly as the getter's string, with no flag conversion; getAll reads it
				// back the same way.
				pst.setString(1, entity.getOSOcultaValores());
				pst.setString(2, "FOPCSISTEMA-OS-OCULTARVALORES");
				pst.execute();
				// The purchase-invoice flags from here through GERARBARRASAOIMPORTAR use S/N.
				// getAll accepts "s" or "true" for them.
				pst.setString(1, entity.isNFCompraBaixaEstoque() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-BAIXAESTOQUE");
				pst.execute();
				pst.setString(1, entity.isNFCompraGeraCaixa() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-GERACAIXA");
				pst.execute();
				pst.setString(1, entity.isNFCompraAtualizaCusto() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-ATUALIZACUSTO");
				pst.execute();
				pst.setString(1, entity.isNFCompraAtualizaMargemLucro() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-ATUALIZAMARGEMLUCRO");
				pst.execute();
				pst.setString(1, entity.isNFCompraValidaCEAN() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-VALIDACEAN");
				pst.execute();
				pst.setString(1, entity.isNFCompraGerarBarrasAoImportar() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-GERARBARRASAOIMPORTAR");
				pst.execute();
				// From here the purchase-invoice options switch to true/false text, which getAll
				// reads with Boolean.valueOf.
				pst.setString(1, String.valueOf(entity.isNFCompraBuscarNotas()));
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS");
				pst.execute();
				// The folder path is plain text, kept as given.
				pst.setString(1, entity.getNFCompraBuscarNotasPasta());
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isNFCompraValidarDescricao()));
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-VALIDARDESCRICAO");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isNFCompraInformaVlrVendaXML()));
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-INFORMARVLRVENDAXML");
				pst.execute();
				// setLong binds the payment-form id. getAll parses it with Long.parseLong and maps
				// blank text to 0.
				pst.setLong(1, entity.getNFCompraFormaPagamentoXML());
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-FORMAPAGAMENTOXML");
				pst.execute();
				// setBigDecimal binds the margin. getAll rebuilds it with new BigDecimal, so
				// "30.00" comes back with scale 2 and blank comes back as BigDecimal.ZERO.
				pst.setBigDecimal(1, entity.getNFCompraMargemLucroXML());
				pst.setString(2, "FOPCSISTEMA-NFCOMPRA-MARGEMLUCROVLRVENDAXML");
				pst.execute();
				pst.setString(1, entity.isFinReceberAtualizar() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO");
				pst.execute();
				pst.setString(1, entity.isFinGeralParcelasDivideTotalTitulo() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO");
				pst.execute();
				pst.setString(1, entity.isFinReceberAtualizar() ? "S" : "N");
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-ATUALIZAR");
				pst.execute();
				// The fine days value is kept as a string both ways, with no numeric parsing in
				// either direction.
				pst.setString(1, entity.getFinReceberDiasMulta());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-DIASMULTA");
				pst.execute();
				// Interest and fine rates are bound as BigDecimal and parsed back with new
				// BigDecimal, with blank mapped to zero.
				pst.setBigDecimal(1, entity.getFinReceberJuros());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-JUROS");
				pst.execute();
				pst.setBigDecimal(1, entity.getFinReceberMulta());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-MULTA");
				pst.execute();
				// Written as decimal text, so 5 is stored as "5", which getAll turns back into 5
				// with Integer.valueOf.
				pst.setString(1, String.valueOf(entity.getFinReceberConfissaoDivida()));
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA");
				pst.execute();
				// Receivables keep account plan, payment form and cost centre as id/name pairs.
				// The ids are parsed back with Long.parseLong.
				pst.setString(1, entity.getFinReceberIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getFinReceberNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getFinReceberIdFormaPag().toString());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-IDFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getFinReceberNomeFormaPag());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-NOMEFORMAPAG");
				pst.execute();
				pst.setString(1, entity.getFinReceberIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getFinReceberNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-NOMECENTROCUSTO");
				pst.execute();
				// The cash-settlement flag is true/false text, with blank read back as false.
				pst.setString(1, String.valueOf(entity.isFinReceberForcaBaixasDinheiro()));
				pst.setString(2, "FOPCSISTEMA-FINRECEBER-FORCABAIXASDINHEIRO");
				pst.execute();
				// Payables store only account plan and cost centre pairs; they have no
				// payment-form keys.
				pst.setString(1, entity.getFinPagarIdPlanoConta().toString());
				pst.setString(2, "FOPCSISTEMA-FINPAGAR-IDPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getFinPagarNomePlanoConta());
				pst.setString(2, "FOPCSISTEMA-FINPAGAR-NOMEPLANOCONTA");
				pst.execute();
				pst.setString(1, entity.getFinPagarIdCentroCusto().toString());
				pst.setString(2, "FOPCSISTEMA-FINPAGAR-IDCENTROCUSTO");
				pst.execute();
				pst.setString(1, entity.getFinPagarNomeCentroCusto());
				pst.setString(2, "FOPCSISTEMA-FINPAGAR-NOMECENTROCUSTO");
				pst.execute();
				// The e-mail host, user, password and port are all plain strings. The port is not
				// converted to a number in either direction.
				pst.setString(1, entity.getEmailHost());
				pst.setString(2, "FOPCSISTEMA-EMAIL-HOST");
				pst.execute();
				pst.setString(1, entity.getEmailUsuario());
				pst.setString(2, "FOPCSISTEMA-EMAIL-USUARIO");
				pst.execute();
				pst.setString(1, entity.getEmailSenha());
				pst.setString(2, "FOPCSISTEMA-EMAIL-SENHA");
				pst.execute();
				pst.setString(1, entity.getEmailPorta());
				pst.setString(2, "FOPCSISTEMA-EMAIL-PORTA");
				pst.execute();
				// The backup address, directory and instance are plain text. The send flag is
				// true/false.
				pst.setString(1, entity.getBackupEmail());
				pst.setString(2, "FOPCSISTEMA-BACKUP-EMAIL");
				pst.execute();
				pst.setString(1, String.valueOf(entity.isBackupEmailEnviar()));
				pst.setString(2, "FOPCSISTEMA-BACKUP-EMAIL-ENVIAR");
				pst.execute();
				// String.valueOf turns the days value into text, and getAll stores that text back
				// with setBackupDiasExcluir as a string.
				pst.setString(1, String.valueOf(entity.getBackupDiasExcluir()));
				pst.setString(2, "FOPCSISTEMA-BACKUP-DIAS-EXCLUIR");
				pst.execute();
				pst.setString(1, entity.getBackupDiretorio());
				pst.setString(2, "FOPCSISTEMA-BACKUP-DIRETORIO");
				pst.execute();
				pst.setString(1, entity.getBackupInstancia());
				pst.setString(2, "FOPCSISTEMA-BACKUP-INSTANCIA");
				pst.execute();
				// General options: activity branch, background, time zone and both logo entries
				// are plain text.
				pst.setString(1, entity.getGeralRamoAtividade());
				pst.setString(2, "FOPCSISTEMA-GERAL-RAMOATIVIDADE");
				pst.execute();
				pst.setString(1, entity.getGeralBackground());
				pst.setString(2, "FOPCSISTEMA-GERAL-BACKGROUND");
				pst.execute();
				pst.setString(1, entity.getGeralTimeZone());
				pst.setString(2, "FOPCSISTEMA-GERAL-TIMEZONE");
				pst.execute();
				pst.setString(1, entity.getGeralLogo());
				pst.setString(2, "FOPCSISTEMA-GERAL-LOGO");
				pst.execute();
				pst.setString(1, entity.getGeralLogoModelo2());
				pst.setString(2, "FOPCSISTEMA-GERAL-LOGO-MODELO2");
				pst.execute();
				// The remote-access flag is true/false. Its limit is written as decimal text via
				// String.valueOf.
				pst.setString(1, String.valueOf(entity.isGeralAcessoRemoto()));
				pst.setString(2, "FOPCSISTEMA-GERAL-ACESSOREMOTO");
				pst.execute();
				pst.setString(1, String.valueOf(entity.getGeralAcessoRemotoLimite()));
				pst.setString(2, "FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE");
				pst.execute();
				// An int field chosen by number. Blank text is read back as 0.
				pst.setInt(1, entity.getProdutosCampoCustoMargemLucro());
				pst.setString(2, "FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
				pst.execute();
				// The negative-stock warning is true/false text, with blank read as false.
				pst.setString(1, String.valueOf(entity.isAvisarEstoqueNegativo()));
				pst.setString(2, "FOPCSISTEMA-PRODUTOS-AVISOESTOQUENEGATIVO");
				pst.execute();
				// The client options are stored as the raw strings the getters return, with no
				// flag conversion.
				pst.setString(1, (entity.getClienteObrigarInformarNoPDV()));
				pst.setString(2, "FOPCSISTEMA-CLIENTE-OBRIGARINFORMARNOPDV");
				pst.execute();
				pst.setString(1, (entity.getClienteCadastroRapido()));
				pst.setString(2, "FOPCSISTEMA-CLIENTE-CADASTRORAPIDO");
				pst.execute();
				
				// false signals that every update in the sequence ran.
				return false;
			} catch (Exception ex) {
				// Any SQL or null-pointer failure while binding or executing lands here. The
				// dialog reports it, and true tells the caller the save did not finish.
				DialogException.open("Problemas ao salvar opções de sistema", ex).get();
				return true;
			}
		} catch (Exception ex2) {
			// Reached when the connection cannot be obtained or closed. It is reported with the
			// same message and returns the same true result.
			DialogException.open("Problemas ao salvar opções de sistema", ex2).get();
			return true;
		}
	}

	/**
	 * Updates one option row for the current company with the given text. It can write keys that
	 * save(Parametros) never touches, such as HARDWARE-ADDRESS or FOPCSISTEMA-NFCOMPRA-NSU.
	 * Nothing is returned, so a failure is only visible through the dialog, and a key with no row
	 * updates nothing.
	 */
	public void save(String param, String value) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.
					prepareStatement("UPDATE parametros SET valor=? WHERE idEmpresa = ? AND idParametro=?")) {
				pst.setString(1, value);
				// A null current company throws here, and the catch below reports it.
				pst.setLong(2, empresaAtual.getId());
				pst.setString(3, param);
				pst.execute();
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao salvar parametro " + param, ex).get();
		}
	}

	/**
	 * Reads every option of the current company. The empty list leaves the query without an IN
	 * clause.
	 */
	public Parametros getAll() {
		return this.getAll(new ArrayList<>());
	}

	/**
	 * Reads only the listed keys for the current company. The null company is replaced inside the
	 * full overload.
	 */
	public Parametros getAll(List<String> filtro) {
		return this.getAll(filtro, null);
	}

	/**
	 * Reads every option of the given company, which need not be the one open in FrmPrincipal.
	 */
	public Parametros getAll(Empresa empresaAtual) {
		return this.getAll(new ArrayList<>(), empresaAtual);
	}

	/**
	 * Builds one SELECT for the company, optionally narrowed to the keys in filtro, and copies
	 * each returned row into a new Parametros. filtro must not be null, because isEmpty() runs
	 * before any handler. Fields whose keys are not returned keep the values a new Parametros
	 * starts with. If a failure occurs, the partly filled object is still returned after the
	 * dialog.
	 */
	public Parametros getAll(List<String> filtro, Empresa empresaAtual) {
		// A null company means the one open in the main window. If that is null too, getId() below
		// throws outside the try.
		if (empresaAtual == null) {
			empresaAtual = FrmPrincipal.getEmpresaAtual();
		}
		
		Parametros parametros = new Parametros();

		StringBuilder query = new StringBuilder();
		// The company id is appended to the SQL text, while the filter keys are bound as
		// parameters below.
		query.append("SELECT idParametro, valor FROM parametros WHERE idEmpresa = ").append(empresaAtual.getId()).append(" ");

		// With an empty filter the query selects every key the company has.
		if (!filtro.isEmpty()) {
			query.append("AND idParametro in(");
			// Builds one placeholder per key, joined with commas. For three keys the range 1..3
			// maps to "?,?,?", giving "AND idParametro in(?,?,?)".
			query.append(
					IntStream.rangeClosed(1, filtro.size()).boxed().collect(Collectors.toList()).stream().map(i -> "?")
							.collect(Collectors.joining(",")));
			query.append(")");
		}

		try (Connection conn = Database.get()) {
			try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
				// JDBC indexes start at 1, so key i binds to placeholder i + 1, in the same order
				// the IN list was built.
				for (int i = 0; i < filtro.size(); i++) {
					pst.setString((i + 1), filtro.get(i));
				}
				try (ResultSet rs = pst.executeQuery()) {
					// Every row is tested against every key below with separate ifs and no else. A
					// key that matches nothing is ignored, and if two rows carried the same key,
					// the one read last would win.
					while (rs != null && rs.next()) {
						String param = rs.getString("idParametro");
						String valor = rs.getString("valor");
												
						// Keys are compared with case-sensitive equals, so each spelling must
						// match exactly what the writers store.
						if (param.equals("FOPCSISTEMA-BACKUP-EMAIL"))
							parametros.setBackupEmail(valor);

						// Blank maps to false, and anything else goes through Boolean.valueOf,
						// which is true only for "true" in any case. For example, "S" gives false.
						if (param.equals("FOPCSISTEMA-BACKUP-EMAIL-ENVIAR")) {
							if (StringUtils.isBlank(valor)) {
								parametros.setBackupEmailEnviar(false);
							} else {
								parametros.setBackupEmailEnviar(Boolean.valueOf(valor));
							}
						}

						if (param.equals("FOPCSISTEMA-BACKUP-DIAS-EXCLUIR"))
							parametros.setBackupDiasExcluir(valor);
						if (param.equals("FOPCSISTEMA-BACKUP-DIRETORIO"))
							parametros.setBackupDiretorio(valor);
						if (param.equals("FOPCSISTEMA-BACKUP-INSTANCIA"))
							parametros.setBackupInstancia(valor);
						// save(Parametros) never writes this key, nor FINRECEBER-DATA,
						// GERAL-TERMOSDEUSOLIDO, NFCE-AJUSTEMOVDOCS or NFCOMPRA-NSU below.
						// save(String, String) can write them.
						if (param.equals("FOPCSISTEMA-BACKUP-NOME"))
							parametros.setBackupNome(valor);
						if (param.equals("FOPCSISTEMA-EMAIL-HOST"))
							parametros.setEmailHost(valor);
						if (param.equals("FOPCSISTEMA-EMAIL-PORTA"))
							parametros.setEmailPorta(valor);
						if (param.equals("FOPCSISTEMA-EMAIL-SENHA"))
							parametros.setEmailSenha(valor);
						if (param.equals("FOPCSISTEMA-EMAIL-USUARIO"))
							parametros.setEmailUsuario(valor);
						// Id keys map blank or null text to 0L and parse anything else with
						// Long.parseLong. Non-numeric text throws NumberFormatException, which
						// ends the loop at the catch and leaves later rows unread.
						if (param.equals("FOPCSISTEMA-FINPAGAR-IDCENTROCUSTO"))
							if (StringUtils.isBlank(valor))
								parametros.setFinPagarIdCentroCusto(0L);
							else
								parametros.setFinPagarIdCentroCusto(Long.parseLong(valor));
						// Without braces, the else binds to the inner blank check, so the outer
						// key test has no else branch and other keys fall through to the next if.
						if (param.equals("FOPCSISTEMA-FINPAGAR-IDPLANOCONTA"))
							if (StringUtils.isBlank(valor))
								parametros.setFinPagarIdPlanoConta(0L);
							else
								parametros.setFinPagarIdPlanoConta(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-FINPAGAR-NOMECENTROCUSTO"))
							parametros.setFinPagarNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-FINPAGAR-NOMEPLANOCONTA"))
							parametros.setFinPagarNomePlanoConta(valor);
						// Accepts "s" or "true" in any case, so both the S/N and true/false
						// formats read as true. Anything else gives false, including null, because
						// equalsIgnoreCase(null) is false.
						if (param.equals("FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO"))
							parametros.setFinGeralParcelasDivideTotalTitulo("s".equalsIgnoreCase(valor)
									|| "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-FINRECEBER-ATUALIZAR"))
							parametros.setFinReceberAtualizar(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						// Blank text gives 0. Otherwise Integer.valueOf needs decimal text.
						if (param.equals("FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setFinReceberConfissaoDivida(Integer.valueOf(valor));
							else
								parametros.setFinReceberConfissaoDivida(0);
						if (param.equals("FOPCSISTEMA-FINRECEBER-DATA"))
							parametros.setFinReceberData(valor);
						if (param.equals("FOPCSISTEMA-FINRECEBER-DIASMULTA"))
							parametros.setFinReceberDiasMulta(valor);
						if (param.equals("FOPCSISTEMA-FINRECEBER-FORCABAIXASDINHEIRO"))
							if (StringUtils.isBlank(valor))
								parametros.setFinReceberForcaBaixasDinheiro(false);
							else
								parametros.setFinReceberForcaBaixasDinheiro(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-FINRECEBER-IDCENTROCUSTO"))
							if (StringUtils.isBlank(valor))
								parametros.setFinReceberIdCentroCusto(0L);
							else
								parametros.setFinReceberIdCentroCusto(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-FINRECEBER-IDPLANOCONTA"))
							if (StringUtils.isBlank(valor))
								parametros.setFinReceberIdPlanoConta(0L);
							else
								parametros.setFinReceberIdPlanoConta(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-FINRECEBER-IDFORMAPAG"))
							if (StringUtils.isBlank(valor))
								parametros.setFinReceberIdFormaPag(0L);
							else
								parametros.setFinReceberIdFormaPag(Long.parseLong(valor));
						// new BigDecimal keeps the stored scale, so "2.50" gives 2.50 rather than
						// 2.5. Blank text gives BigDecimal.ZERO.
						if (param.equals("FOPCSISTEMA-FINRECEBER-JUROS"))
							if (StringUtils.isNotBlank(valor))
								parametros.setFinReceberJuros(new BigDecimal(valor));
							else
								parametros.setFinReceberJuros(BigDecimal.ZERO);
						if (param.equals("FOPCSISTEMA-FINRECEBER-MULTA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setFinReceberMulta(new BigDecimal(valor));
							else
								parametros.setFinReceberMulta(BigDecimal.ZERO);
						if (param.equals("FOPCSISTEMA-FINRECEBER-NOMECENTROCUSTO"))
							parametros.setFinReceberNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-FINRECEBER-NOMEFORMAPAG"))
							parametros.setFinReceberNomeFormaPag(valor);
						if (param.equals("FOPCSISTEMA-FINRECEBER-NOMEPLANOCONTA"))
							parametros.setFinReceberNomePlanoConta(valor);
						if (param.equals("FOPCSISTEMA-GERAL-BACKGROUND"))
							parametros.setGeralBackground(valor);
						if (param.equals("FOPCSISTEMA-GERAL-TIMEZONE"))
							parametros.setGeralTimeZone(valor);
						if (param.equals("FOPCSISTEMA-GERAL-LOGO"))
							parametros.setGeralLogo(valor);
						if (param.equals("FOPCSISTEMA-GERAL-LOGO-MODELO2"))
							parametros.setGeralLogoModelo2(valor);
						if (param.equals("FOPCSISTEMA-GERAL-RAMOATIVIDADE"))
							parametros.setGeralRamoAtividade(valor);
						// No blank fallback here: the stored text must be a decimal integer, or
						// Integer.valueOf throws and the read ends at the catch.
						if (param.equals("FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE"))
							parametros.setGeralAcessoRemotoLimite(Integer.valueOf(valor));
						// Boolean.valueOf gives false for null or for any text other than "true"
						// in any case.
						if (param.equals("FOPCSISTEMA-GERAL-ACESSOREMOTO"))
							parametros.setGeralAcessoRemoto(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-GERAL-TERMOSDEUSOLIDO"))
							parametros.setGeralTermosDeUsoLido(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCe-MODELOIMPRESSAO"))
							parametros.setNFCeModeloImpressao(valor);
						// NFCe stock, cash and consumer-finance flags use the S/N-tolerant check
						// that matches how save writes them.
						if (param.equals("FOPCSISTEMA-NFCe-BAIXAESTOQUE"))
							parametros.setNFCeBaixaEstoque(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCe-FORCEBARCODE"))
							parametros.setNFCeForcaBarras(StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCe-EXIBIRITENSCONFISSAO"))
							parametros.setNFCeExibirItensConfissao(
									StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCe-GERACAIXA"))
							parametros
									.setNFCeGeraCaixa("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCe-GERAFINANCEIROAOCONSUMIDOR"))
							parametros.setNFCeGeraFinanceiroAoConsumidor(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCe-IDCENTROCUSTO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCeIdCentroCusto(Long.parseLong(valor));
							else
								parametros.setNFCeIdCentroCusto(0L);
						if (param.equals("FOPCSISTEMA-NFCe-IDFORMAPAG"))
							if (StringUtils.isBlank(valor))
								parametros.setNFCeIdFormaPag(0L);
							else
								parametros.setNFCeIdFormaPag(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-NFCe-IDPLANOCONTA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCeIdPlanoConta(Long.parseLong(valor));
							else
								parametros.setNFCeIdPlanoConta(0L);
						// Blank gives 0 copies. Otherwise the text is parsed with Integer.valueOf.
						if (param.equals("FOPCSISTEMA-NFCe-CONDITIONALTRACKS"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCeCondicionalVias(Integer.valueOf(valor));
							else
								parametros.setNFCeCondicionalVias(0);
						if (param.equals("FOPCSISTEMA-NFCe-IDVENDEDOR"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCeIdVendedor(Long.parseLong(valor));
							else
								parametros.setNFCeIdVendedor(0L);
						if (param.equals("FOPCSISTEMA-NFCe-NOMECENTROCUSTO"))
							parametros.setNFCeNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-NFCe-NOMEFORMAPAG"))
							parametros.setNFCeNomeFormaPag(valor);
						if (param.equals("FOPCSISTEMA-NFCe-NOMEPLANOCONTA"))
							parametros.setNFCeNomePlanoConta(valor);
						if (param.equals("FOPCSISTEMA-NFCe-NOMEVENDEDOR"))
							parametros.setNFCeNomeVendedor(valor);
						if (param.equals("FOPCSISTEMA-NFCe-NOTDUPLICATEPRODUCTS"))
							parametros.setNFCeNaoDuplicaProdutos(
									StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCe-CONTINGENCIAOFFLINE"))
							parametros.setNFCeContingenciaOffline(
									StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCe-ENVIARXMLS"))
							parametros.setNFCeEnviarXmls(StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						// This key uses upper-case NFCE, unlike the other NFCe keys, and equals
						// matches only that exact casing.
						if (param.equals("FOPCSISTEMA-NFCE-AJUSTEMOVDOCS"))
							parametros.setNFCeAjusteMovdocs(
									StringUtils.isBlank(valor) ? false : Boolean.valueOf(valor));
						// Like the NFe month key, this needs decimal text, with no blank default.
						if (param.equals("FOPCSISTEMA-NFCe-MESXMLSENVIADO"))
							parametros.setNFCeMesXmlEnviado(Integer.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-ATUALIZACUSTO"))
							parametros.setNFCompraAtualizaCusto(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-ATUALIZAMARGEMLUCRO"))
							parametros.setNFCompraAtualizaMargemLucro(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-BAIXAESTOQUE"))
							parametros.setNFCompraBaixaEstoque(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-GERACAIXA"))
							parametros
									.setNFCompraGeraCaixa("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-VALIDACEAN"))
							parametros
									.setNFCompraValidaCEAN("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-GERARBARRASAOIMPORTAR"))
							parametros.setNFCompraGerarBarrasAoImportar(
									"s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						// No blank check is needed, since Boolean.valueOf already returns false
						// for null or empty text.
						if (param.equals("FOPCSISTEMA-NFCOMPRA-VALIDARDESCRICAO"))
							parametros.setNFCompraValidarDescricao(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-NSU"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCompraNSU(Integer.valueOf(valor));
							else
								parametros.setNFCompraNSU(0);
						if (param.equals("FOPCSISTEMA-NFCOMPRA-FORMAPAGAMENTOXML"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCompraFormaPagamentoXML(Long.parseLong(valor));
							else
								parametros.setNFCompraFormaPagamentoXML(0L);
						if (param.equals("FOPCSISTEMA-NFCOMPRA-INFORMARVLRVENDAXML"))
							parametros.setNFCompraInformaVlrVendaXML(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-MARGEMLUCROVLRVENDAXML"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFCompraMargemLucroXML(new BigDecimal(valor));
							else
								parametros.setNFCompraMargemLucroXML(BigDecimal.ZERO);
						if (param.equals("FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS"))
							parametros.setNFCompraBuscarNotas(Boolean.valueOf(valor));
						if (param.equals("FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA"))
							parametros.setNFCompraBuscarNotasPasta(valor);
						// The NFe stock and cash flags are written as S/N and accepted here as "s"
						// or "true".
						if (param.equals("FOPCSISTEMA-NFe-BAIXAESTOQUE"))
							parametros.setNFeBaixaEstoque("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFe-GERACAIXA"))
							parametros.setNFeGeraCaixa("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-NFe-IDCENTROCUSTO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeIdCentroCusto(Long.parseLong(valor));
							else
								parametros.setNFeIdCentroCusto(0L);
						if (param.equals("FOPCSISTEMA-NFe-IDFORMAPAG"))
							if (StringUtils.isBlank(valor))
								parametros.setNFeIdFormaPag(0L);
							else
								parametros.setNFeIdFormaPag(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-NFe-IDPLANOCONTA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeIdPlanoConta(Long.parseLong(valor));
							else
								parametros.setNFeIdPlanoConta(0L);
						if (param.equals("FOPCSISTEMA-NFe-NOMECENTROCUSTO"))
							parametros.setNFeNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-NFe-NOMEFORMAPAG"))
							parametros.setNFeNomeFormaPag(valor);
						if (param.equals("FOPCSISTEMA-NFe-NOMEPLANOCONTA"))
							parametros.setNFeNomePlanoConta(valor);
						if (param.equals("FOPCSISTEMA-NFe-MESXMLSENVIADO"))
							parametros.setNFeMesXmlEnviado(Integer.valueOf(valor));
						// The NFe true/false flags use an explicit blank check that gives false,
						// matching what Boolean.valueOf would return.
						if (param.equals("FOPCSISTEMA-NFe-ENVIARXMLS"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeEnviarXmls(Boolean.valueOf(valor));
							else
								parametros.setNFeEnviarXmls(false);
						if (param.equals("FOPCSISTEMA-NFe-IMPRESSAODUPLICATA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeImpressaoDuplicata(Boolean.valueOf(valor));
							else
								parametros.setNFeImpressaoDuplicata(false);
						if (param.equals("FOPCSISTEMA-NFe-JUNTARPRODUTOAOGRAVAR"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeJuntaProdutoAoGravar(Boolean.valueOf(valor));
							else
								parametros.setNFeJuntaProdutoAoGravar(false);
						if (param.equals("FOPCSISTEMA-NFe-UTALKAUTOMATICO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeUTalkAutomatico(Boolean.valueOf(valor));
							else
								parametros.setNFeUTalkAutomatico(false);
						if (param.equals("FOPCSISTEMA-NFe-ATIVARTEFRECEBIMENTO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeAtivarTefRecebimento(Boolean.valueOf(valor));
							else
								parametros.setNFeAtivarTefRecebimento(false);
						if (param.equals("FOPCSISTEMA-NFe-IMPRIMIRPRODUTOREFERENCIA"))
							if (StringUtils.isNotBlank(valor))
								parametros.setNFeImprimirProdutoReferencia(Boolean.valueOf(valor));
							else
								parametros.setNFeImprimirProdutoReferencia(false);
						if (param.equals("FOPCSISTEMA-NFe-UTALKTOKEN"))
							parametros.setNFeUTalkToken(valor);
						// The OS stock and cash flags follow the same S/N rule as the other
						// modules.
						if (param.equals("FOPCSISTEMA-OS-BAIXAESTOQUE"))
							parametros.setOSBaixaEstoque("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-OS-GERACAIXA"))
							parametros.setOSGeraCaixa("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-OS-IDCENTROCUSTO"))
							if (StringUtils.isBlank(valor))
								parametros.setOSIdCentroCusto(0L);
							else
								parametros.setOSIdCentroCusto(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-OS-IDFORMAPAG"))
							if (StringUtils.isBlank(valor))
								parametros.setOSIdFormaPag(0L);
							else
								parametros.setOSIdFormaPag(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-OS-IDFUNCIONARIO"))
							if (StringUtils.isBlank(valor))
								parametros.setOSIdFuncionario(0L);
							else
								parametros.setOSIdFuncionario(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-OS-IDPLANOCONTA"))
							if (StringUtils.isBlank(valor))
								parametros.setOSIdPlanoConta(0L);
							else
								parametros.setOSIdPlanoConta(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-OS-LAYOUT"))
							parametros.setOSLayout(valor);
						if (param.equals("FOPCSISTEMA-OS-MODELO-IMPRESSAO"))
							parametros.setOSModeloImpressao(valor);
						if (param.equals("FOPCSISTEMA-OS-NOMECENTROCUSTO"))
							parametros.setOSNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-OS-NOMEFORMAPAG"))
							parametros.setOSNomeFormaPag(valor);
						if (param.equals("FOPCSISTEMA-OS-NOMEFUNCIONARIO"))
							parametros.setOSNomeFuncionario(valor);
						if (param.equals("FOPCSISTEMA-OS-NOMEPLANOCONTA"))
							parametros.setOSNomePlanoConta(valor);
						if (param.equals("FOPCSISTEMA-OS-OBSERVACAO"))
							parametros.setOSObservacao(valor);
						if (param.equals("FOPCSISTEMA-OS-OBSERVACAOASSISTENCIATECNICA"))
							parametros.setOSObservacaoAssistenciaTecnica(valor);
						if (param.equals("FOPCSISTEMA-OS-OCULTARVALORES"))
							parametros.setOSOcultaValores(valor);
						if (param.equals("FOPCSISTEMA-PDV-BAIXAESTOQUE"))
							parametros.setPDVBaixaEstoque("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						// The PDV copy count defaults to 0 when blank.
						if (param.equals("FOPCSISTEMA-PDV-CONDITIONALTRACKS"))
							if (StringUtils.isNotBlank(valor))
								parametros.setPDVCondicionalVias(Integer.valueOf(valor));
							else
								parametros.setPDVCondicionalVias(0);
						if (param.equals("FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setPDVEnviarEmailRapido(Boolean.valueOf(valor));
							else
								parametros.setPDVEnviarEmailRapido(false);
						if (param.equals("FOPCSISTEMA-PDV-FORCEBARCODE"))
							if (StringUtils.isNotBlank(valor))
								parametros.setPDVForcaBarras(Boolean.valueOf(valor));
							else
								parametros.setPDVForcaBarras(false);
						if (param.equals("FOPCSISTEMA-PDV-GERACAIXA"))
							parametros.setPDVGeraCaixa("s".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor));
						if (param.equals("FOPCSISTEMA-PDV-IDCENTROCUSTO"))
							if (StringUtils.isBlank(valor))
								parametros.setPDVIdCentroCusto(0L);
							else
								parametros.setPDVIdCentroCusto(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-PDV-IDFORMAPAG")) {
							if (StringUtils.isBlank(valor))
								parametros.setPDVIdFormaPag(0L);
							else
								parametros.setPDVIdFormaPag(Long.parseLong(valor));
						}
						if (param.equals("FOPCSISTEMA-PDV-IDPLANOCONTA"))
							if (StringUtils.isBlank(valor))
								parametros.setPDVIdPlanoConta(0L);
							else
								parametros.setPDVIdPlanoConta(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-PDV-IDVENDEDOR"))
							if (StringUtils.isBlank(valor))
								parametros.setPDVIdVendedor(0L);
							else
								parametros.setPDVIdVendedor(Long.parseLong(valor));
						if (param.equals("FOPCSISTEMA-PDV-LAYOUT"))
							parametros.setPDVLayout(valor);
						if (param.equals("FOPCSISTEMA-PDV-MODELOIMPRESSAO"))
							parametros.setPDVModeloImpressao(valor);
						if (param.equals("FOPCSISTEMA-PDV-NOMECENTROCUSTO"))
							parametros.setPDVNomeCentroCusto(valor);
						if (param.equals("FOPCSISTEMA-PDV-NOMEFORMAPAG"))
							parametros.setPDVNomeFormaPag(valor);
						if (param.equals("FOPCSISTEMA-PDV-NOMEPLANOCONTA"))
							parametros.setPDVNomePlanoConta(valor);
						if (param.equals("FOPCSISTEMA-PDV-NOMEVENDEDOR"))
							parametros.setPDVNomeVendedor(valor);
						if (param.equals("FOPCSISTEMA-PDV-NOTDUPLICATEPRODUCTS"))
							if (StringUtils.isNotBlank(valor))
								parametros.setPDVNaoDuplicaProdutos(Boolean.valueOf(valor));
							else
								parametros.setPDVNaoDuplicaProdutos(false);
						if (param.equals("FOPCSISTEMA-PDV-MSGCONFISSAO"))
							parametros.setPDVMsgConfissao(valor);
						if (param.equals("FOPCSISTEMA-PDV-OBSERVACAO"))
							parametros.setPDVObservacao(valor);
						// The chosen field number defaults to 0 when blank.
						if (param.equals("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setProdutosCampoCustoMargemLucro(Integer.valueOf(valor));
							else
								parametros.setProdutosCampoCustoMargemLucro(0);
						if (param.equals("FOPCSISTEMA-PRODUTOS-AVISOESTOQUENEGATIVO"))
							if (StringUtils.isNotBlank(valor))
								parametros.setAvisarEstoqueNegativo(Boolean.valueOf(valor));
							else
								parametros.setAvisarEstoqueNegativo(false);
						// The client options pass through as raw text, just as save(Parametros)
						// stores them.
						if (param.equals("FOPCSISTEMA-CLIENTE-OBRIGARINFORMARNOPDV"))
								parametros.setClienteObrigarInformarNoPDV(valor);
						if (param.equals("FOPCSISTEMA-CLIENTE-CADASTRORAPIDO"))
								parametros.setClienteCadastroRapido(valor);
					

						// These keys have no FOPCSISTEMA prefix, and save(Parametros) never writes
						// them, so this method only reads them.
						if (param.equals("HARDWARE-ADDRESS"))
							parametros.setHardwareAddress(valor);
						if (param.equals("STATUS-EMPRESA"))
							parametros.setStatusEmpresa(valor);
						if (param.equals("VERSAO-ATUAL"))
							parametros.setVersaoAtual(valor);
					}
				}
			}
		} catch (Exception ex) {
			// Any SQL or parsing failure ends the read here. Rows after the failing one are not
			// applied, and the dialog reports the problem.
			DialogException.open("Problemas ao obter parametros", ex).get();
		}

		// Returned even after a failure, so callers get a possibly partial object and never null.
		return parametros;
	}
}
