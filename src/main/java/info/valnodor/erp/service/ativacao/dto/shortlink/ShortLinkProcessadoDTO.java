package info.valnodor.erp.service.ativacao.dto.shortlink;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of /short-link/processar: the code of the short link created for the uploaded files.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ShortLinkProcessadoDTO {

    private String codigo;
}
