/*
 * Groups size and modification info for four entries (plus, atualizador, jdk and lib), each a
 * SystemFileInfo, buildable through the builder.
 */
package info.valnodor.erp.service.ativacao.dto.ftp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FileApiResponse {
    private SystemFileInfo plus;
    private SystemFileInfo atualizador;
    private SystemFileInfo jdk;
    private SystemFileInfo lib;
}
