/*
 * Size and last-modified time of one file, with a formatted string kept alongside the raw long
 * value.
 */
package info.valnodor.erp.service.ativacao.dto.ftp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SystemFileInfo {
    private long size;
    private long lastModified;
    private String lastModifiedFormatted;
}
