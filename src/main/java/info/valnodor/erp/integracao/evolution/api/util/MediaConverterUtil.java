/*
 * Turns local files into media send requests for one destination number. Each file is read whole
 * and base64-encoded. Its extension picks a MIME type, and that MIME type picks the media kind, so
 * an unsupported extension stops the chain before any request is built.
 */
package info.valnodor.erp.integracao.evolution.api.util;

import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendMediaUrlDTO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class MediaConverterUtil {

    /**
     * Files are mapped in input order. The first unreadable file throws MainException, and an
     * unsupported extension throws IllegalArgumentException; either one discards the whole list.
     * Each file sits fully in memory while it is encoded.
     */
    public static List<SendMediaUrlDTO> converterArquivosParaDTO(List<File> arquivos, String numeroDestino) {
        return arquivos.stream().map(file -> {
            try {
                String base64 = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));

                String extension = getExtension(file.getName());
                SendMediaUrlDTO.MimeType mimeType = getMimeType(extension);
                SendMediaUrlDTO.MediaType mediaType = getMediaType(mimeType);

                // The caption is always sent empty.
                return SendMediaUrlDTO.builder()
                        .number(numeroDestino)
                        .fileName(file.getName())
                        .mimetype(mimeType)
                        .mediatype(mediaType)
                        .caption("")
                        .media(base64)
                        .build();

            } catch (IOException e) {
                throw new MainException("Erro ao processar arquivo: " + file.getName(), e);
            }
        }).collect(Collectors.toList());
    }

    private static String getExtension(String fileName) {
        int i = fileName.lastIndexOf('.');
        // Requiring i > 0 gives "" for a name with no dot or with only a leading dot, such as
        // ".env". "Nota.PDF" gives "pdf".
        return (i > 0) ? fileName.substring(i + 1).toLowerCase() : "";
    }

    private static SendMediaUrlDTO.MimeType getMimeType(String extension) {
        switch (extension) {
            case "jpg":
            case "jpeg":
                return SendMediaUrlDTO.MimeType.JPEG;
            case "png":
                return SendMediaUrlDTO.MimeType.PNG;
            case "mp4":
                return SendMediaUrlDTO.MimeType.VIDEO;
            case "pdf":
                return SendMediaUrlDTO.MimeType.PDF;
            case "xml":
                return SendMediaUrlDTO.MimeType.XML;
            default:
                // An empty extension from getExtension also ends here.
                throw new IllegalArgumentException("Extensão não suportada: " + extension);
        }
    }

    private static SendMediaUrlDTO.MediaType getMediaType(SendMediaUrlDTO.MimeType mimeType) {
        return switch (mimeType) {
            case JPEG, PNG -> SendMediaUrlDTO.MediaType.IMAGE;
            case VIDEO -> SendMediaUrlDTO.MediaType.VIDEO;
            // PDF and XML both fall to DOCUMENT.
            default -> SendMediaUrlDTO.MediaType.DOCUMENT;
        };
    }
}
