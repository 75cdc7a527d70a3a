/*
 * Sends a Doc through WhatsApp Web. It collects the attachments, reads each file into bytes, and
 * posts them to the CRM short-link endpoint. The resulting link and the document build the message
 * text, which is then sent. A progress window stays up while this runs, and any failure closes it,
 * shows an error dialog and returns false.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkArquivoProcessarDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.util.http.WhatsAppWebAPI;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;

@Slf4j
public class WhatsappService {

    /**
     * Shared static field, overwritten on each call with the text just built; it is set before
     * send runs, so it holds the text even if sending fails.
     */
    public static String MENSAGEM;

    public static boolean enviar(Doc doc, List<File> anexos, CrmService crmService) {
        var progress = FrmStatusProgress.get();
        try {
            progress.setMensagem("Montando mensagem, aguarde...");
            var wpp = new WhatsAppWebAPI();

            final var arquivos = new ArrayList<ShortLinkArquivoProcessarDTO>();
            try {
                if(!doc.getAnexosAdicionais().isEmpty()) {
                    // The document's extra attachments are appended to the caller's own list, so
                    // the caller sees them in that list afterwards.
                    anexos.addAll(doc.getAnexosAdicionais());
                }
                for (final var anexo : anexos) {
                    arquivos.add(ShortLinkArquivoProcessarDTO.builder()
                            .nomeArquivo(anexo.getName())
                            .arquivo(FileUtils.readFileToByteArray(anexo))
                            .build());
                }
            } catch (IOException e) {
                // The wrapped read failure reaches the outer catch, so an unreadable file ends in
                // the error dialog and a false result.
                throw new RuntimeException(e);
            }
            final var link = crmService.shortLinkProcessar(ShortLinkDTO.builder()
                    .arquivos(arquivos)
                    .build());

            wpp.setDoc(doc, link);
            MENSAGEM = wpp.getText();
            boolean envio = wpp.send();
            // The progress window is closed on both the success and the failure path before
            // returning.
            progress.dispose();
            return envio;
        } catch (Exception ex) {
            progress.dispose();
            DialogException.open("Problemas ao realizar envio da mensagem (WhatsappWeb)", ex).get();
            return false;
        }
    }
}
