/*
 * Holds one instance record as exchanged in JSON, with Lombok generating accessors, a builder and
 * both constructors: the no-argument one for Jackson, the all-argument one behind the builder.
 * Null fields are left out when serialized. Most fields carry @Resolvable with a display column
 * name, and nested settings and counts are read from JSON keys that differ from their field names.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.ZonedDateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.ZonedDateTime;

/**
 * INSTANCE DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InstanceDTO {

	@Resolvable(colName = "ID")
    @Getter
	@Setter
	private String id;
    @Resolvable(colName = "Nome")
	@Getter
	@Setter
    private String name;
    @Resolvable(colName = "Status")
    @Getter
    @Setter
    private String connectionStatus;
	@Getter
    @Setter
    private String ownerJid;
	@Resolvable(colName = "Nome Perfil")
    @Getter
	@Setter
    private String profileName;
	@Resolvable(colName = "Owner Pic URL")
    @Getter
    @Setter
	private String profilePicUrl;
	@Resolvable(colName = "Integração")
    @Getter
    @Setter
	private String integration;
	@Resolvable(colName = "Telefone")
    @Getter
    @Setter
	private String number;
	@Resolvable(colName = "Business ID")
    @Getter
    @Setter
    private String businessId;
	@Resolvable(colName = "Token")
	@Getter
	@Setter
    private String token;
	@Resolvable(colName = "Client Name")
    @Getter
    @Setter
	private String clientName;
	@Resolvable(colName = "Client Pic URL")
	@Getter
	@Setter
    private String disconnectionReasonCode;
    /**
     * Declared as Object, so Jackson binds whatever JSON arrives as is: an object becomes a map,
     * an array a list, a scalar its plain Java value.
     */
    @Resolvable(colName = "Disconnection Reason")
    @Getter
    @Setter
    private Object disconnectionObject;
	/**
	 * The single X in the pattern writes a zero offset as Z and others as +HH, adding minutes only
	 * when they are non-zero; display goes through the formatter class instead.
	 */
	@Resolvable(colName = "Desconectado", formatter = ZonedDateTimeFormatter.class)
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX")
	@Getter
	@Setter
	private ZonedDateTime disconnectionAt;
	@Resolvable(colName = "Criado", formatter = ZonedDateTimeFormatter.class)
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX")
	@Getter
	@Setter
	private ZonedDateTime createdAt;
	@Resolvable(colName = "Atualizado", formatter = ZonedDateTimeFormatter.class)
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX")
	@Getter
	@Setter
	private ZonedDateTime updatedAt;
	/**
	 * The JSON key is the capitalised Setting, not the field name.
	 */
	@Getter
    @JsonProperty("Setting")
	@Setter
    private SettingsDTO setting;
	/**
	 * Read from and written to the _count key.
	 */
	@Getter
    @JsonProperty("_count")
	@Setter
    private CountDTO count;
}
