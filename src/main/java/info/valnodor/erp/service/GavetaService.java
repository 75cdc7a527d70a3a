/*
 * Opens a cash drawer by sending a printer-model-specific byte command as a raw print job. The
 * no-argument overload reads the current user's configured model from the application properties,
 * and the String overload parses a constant name. Both hand off to the enum overload, which picks
 * the command bytes and picks the print service: the system default for IMPRESSORA_PADRAO and the
 * user's printer for every other model. Failures inside the enum overload are shown in an error
 * dialog rather than propagated.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GavetaService {
	private static final Logger log = LoggerFactory.getLogger(GavetaService.class);

	/**
	 * Models a user can configure for the drawer; stored property values are turned into constants
	 * with valueOf, so they must match these names exactly.
	 */
	public static enum IMPRESSORAS  {
		IMPRESSORA_ELGIN_I9,
		IMPRESSORA_EPSON_PADRAO,
		IMPRESSORA_EPSON_T20,
		IMPRESSORA_BEMATECH,
		IMPRESSORA_BEMATECH_I8,
		IMPRESSORA_BEMATECH_I8_2,
		IMPRESSORA_BEMATECH_PADRAO,
		IMPRESSORA_DARUMA,
		IMPRESSORA_PADRAO,
		IMPRESSORA_DARUMA_PADRAO
	};

	public static void abrirGaveta() {
		// The key embeds the current user's id, e.g. user 7 reads
		// valnodor.usuario.7.impressoraGaveta, falling back to IMPRESSORA_EPSON_PADRAO when unset.
		String impressoraGaveta = ErpApplication.EProp.prop()
				.getString("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".impressoraGaveta",
						"IMPRESSORA_EPSON_PADRAO");
		// An unknown stored name makes valueOf throw IllegalArgumentException here, outside the
		// try block, so the caller receives it instead of a dialog.
		abrirGaveta(GavetaService.IMPRESSORAS.valueOf(impressoraGaveta));
	}
	
	public static void abrirGaveta(String impressora) {
		// A name that is not a constant throws IllegalArgumentException, and null throws
		// NullPointerException, both before the guarded block runs.
		abrirGaveta(GavetaService.IMPRESSORAS.valueOf(impressora));
	}
	public static void abrirGaveta(GavetaService.IMPRESSORAS impressora) {
		try {
			byte[] comando = null;
			// Every constant has a case, so comando is always assigned before it is streamed; a
			// null impressora fails here and ends in the error dialog.
			switch (impressora) {
			case IMPRESSORA_ELGIN_I9:
				// Comando para impressora modelo i9
				comando = "".getBytes();
				break;
			case IMPRESSORA_EPSON_T20:
				// Comando para impressora modelo Epson T20
				comando = "".getBytes();
				break;
			case IMPRESSORA_BEMATECH:
				// Comando para impressora modelo Bematech
				comando = "".getBytes();
				break;
			case IMPRESSORA_BEMATECH_PADRAO:
				// Comando para impressora modelo Bematech
				comando = new byte[] {};
				break;
			case IMPRESSORA_DARUMA:
				// Comando para impressora modelo Daruma
				comando = "".getBytes();
				break;
			case IMPRESSORA_DARUMA_PADRAO:
				// Comando para impressora modelo Daruma
				comando = "".getBytes();
				break;
			case IMPRESSORA_PADRAO:
				// Comando para impressora modelo padrão
				 comando = "".getBytes();
				break;
			case IMPRESSORA_EPSON_PADRAO:
				 comando = new byte[] {};
				 break;
			case IMPRESSORA_BEMATECH_I8:
				 comando = new byte[] {};
				 break;
			case IMPRESSORA_BEMATECH_I8_2:
				comando = "".getBytes();
				break;

			}
			log.info("");
			PrintService service = null;
			// Only the generic model targets the system default printer; all specific models go to
			// the printer configured for the user.
			if(impressora == GavetaService.IMPRESSORAS.IMPRESSORA_PADRAO) {
		      service = PrinterService.getImpressoraPadrao();
			} else {
		      service = PrinterService.getImpressoraUsuario();
			}
			// With no printer resolved the method returns quietly, with no dialog and no job
			// created.
			if(service == null) {
				return;
			}
	      DocPrintJob dpj = service.createPrintJob();
	      InputStream stream = new ByteArrayInputStream(comando);
	      // AUTOSENSE hands the bytes to the service without declaring a document format.
	      DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
	      Doc doc = new SimpleDoc(stream, flavor, null);
	      dpj.print(doc, null);
	      log.info("########### COMANDO ENVIADO PARA IMPRESSORA #####");
		}catch (Exception e) {
			DialogException.open("Problemas ao abrir gaveta", e).get();
		}
	}
}
