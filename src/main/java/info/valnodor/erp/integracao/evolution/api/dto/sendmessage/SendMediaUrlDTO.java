/*
 * Request body for sending media by URL. The enums are stored as fields, but their getters return
 * string codes, and Jackson reads through those getters, so it writes for example "image" and
 * "image/jpeg" rather than the enum constant names. Only null fields are dropped from the JSON.
 */
package info.valnodor.erp.integracao.evolution.api.dto.sendmessage;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SendMediaUrlDTO {
    private String number;   // Número de Telefone
    private MediaType mediatype;  // Tipo de mídia
    private MimeType mimetype; // Coloque o mimetype (para documento, coloque o mimetype correto)
    private String caption;
    private String media;    // URL
    private String fileName; // fileName (obrigatória para documentos)
    /**
     * Primitive, so NON_NULL never drops it; the builder supplies 2100 unless delay is set, and a
     * zero is still sent.
     */
    @Builder.Default
    private int delay = 2100;

    /**
     * Both enum getters dereference their field, so mediatype and mimetype must be set before
     * serialization; a null one throws NullPointerException instead of being omitted.
     */
    public String getMediatype(){
        return this.mediatype.getType();
    }
    public String getMimetype(){
        return this.mimetype.getType();
    }

    public SendMediaUrlDTO(String number, MediaType mediatype, MimeType mimetype, String caption, String media, String fileName, int delay) {
        this.number = number;
        this.mediatype = mediatype;
        this.mimetype = mimetype;
        this.caption = caption;
        this.media = media;
        this.fileName = fileName;
        this.delay = delay;
    }

    public String getNumber() {
        return number;
    }

    public String getCaption() {
        return caption;
    }

    public String getMedia() {
        return media;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Each constant carries the lowercase code sent as mediatype, so DOCUMENT yields "document"
     * through getMediatype.
     */
    public enum MediaType {
        IMAGE("image"), VIDEO("video"), DOCUMENT("document");
        private final String type;

        MediaType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    public enum MimeType {
        JPEG("image/jpeg"), PNG("image/png"), VIDEO("video/mp4"), PDF("application/pdf"), XML("application/xml");
        private final String type;

        MimeType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }
}
