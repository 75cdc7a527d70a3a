/*
 * Carries one file to process as a name plus its raw bytes; Lombok generates the accessors,
 * builder and equality, and JSON output omits null fields.
 */
package info.valnodor.erp.service.ativacao.dto.shortlink;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShortLinkArquivoProcessarDTO {

    private String nomeArquivo;

    private byte[] arquivo;

}
