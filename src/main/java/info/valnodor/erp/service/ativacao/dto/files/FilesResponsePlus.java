/*
 * Size and modification time, raw and formatted, for one file.
 */
package info.valnodor.erp.service.ativacao.dto.files;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class FilesResponsePlus {
	private Long size;
	private int lastModified;
	private String lastModifiedFormatted;
}
