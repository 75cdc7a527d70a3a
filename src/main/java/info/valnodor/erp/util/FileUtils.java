/*
 * Copies an input stream into a file through a 4 KB buffer.
 */
package info.valnodor.erp.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileUtils {

    public static void copyInputStreamToFile(InputStream inputStream, File dest) throws IOException {
        // Both the caller's stream and the file are closed on return or on an exception, and an
        // existing file is truncated.
        try (InputStream in = inputStream; OutputStream out = Files.newOutputStream(dest.toPath());) {

            byte[] buffer = new byte[4096]; // 4KB buffer
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    private FileUtils() {
        super();
    }
}
