/*
 * Carries a backup file's name, its CPF/CNPJ and raw bytes; built through Lombok's builder or
 * constructors, and Jackson leaves null fields out when serializing.
 */
package info.valnodor.erp.service.ativacao.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackupDTO {
    private String nomeArquivo;
    private String cpfCnpj;
    /**
     * Lombok's generated equals and hashCode compare this array by contents, not by reference.
     */
    private byte[] arquivo;
}
