/*
 * Groups a codigo and a url with the files to process; Lombok supplies the accessors, builder and
 * equality, and JSON output leaves out any null field.
 */
package info.valnodor.erp.service.ativacao.dto.shortlink;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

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
public class ShortLinkDTO {

    private String codigo;

    private String url;

    /**
     * Each entry pairs a file name with its bytes; when the list is null it is dropped from JSON
     * rather than written as null.
     */
    private List<ShortLinkArquivoProcessarDTO> arquivos;

}
