/*
 * Describes a file by name, path, size and modification date, with a readable size label computed
 * on read.
 */
package info.valnodor.erp.service.ativacao.dto.ftp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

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
public class FtpFileInfo {
        private String name;
        private long size;
        private Date lastModified;
        private String path;
        private String formattedSize;
        
        /**
         * Ignores the stored formattedSize and derives it from size in 1024-based units with one
         * decimal, so 1536 gives 1.5 KB, and JsonIgnore keeps this property out of JSON mapping.
         */
        @JsonIgnore
        public String getFormattedSize() {
            if (size < 1024) return size + " B";
            if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
            if (size < 1024 * 1024 * 1024) return String.format("%.1f MB", size / (1024.0 * 1024));
            return String.format("%.1f GB", size / (1024.0 * 1024 * 1024));
        }
    }
