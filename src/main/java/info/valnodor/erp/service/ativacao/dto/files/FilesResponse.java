/*
 * Response holding a config string plus size and modification details under plus.
 */
package info.valnodor.erp.service.ativacao.dto.files;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
public class FilesResponse {
	private FilesResponsePlus plus;
    private String config;
    
}
