/*
 * Refreshes the schema files in the lib folder under the working directory, with no database
 * change. The bundled arquivos/schemas.zip resource is copied to lib/schemas.zip, extracted there
 * with zip4j, and the copied archive is then deleted. Any IOException is swallowed, so the
 * migration still counts as applied.
 */
package info.valnodor.erp.migrations.V1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.ZipFile;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_3_1__Atualizando_schemas_NT_202006 extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// getResourceAsStream returns null when the resource is not on the classpath.
		InputStream inputStream = classLoader.getResourceAsStream("arquivos/schemas.zip");

		File arquivoExe = new File(System.getProperty("user.dir") + File.separator + "lib" + File.separator + "schemas.zip");

		try (InputStream in = inputStream) {
			copyInputStreamToFile(in, arquivoExe);
			ZipFile zipFile = new ZipFile(arquivoExe);
			zipFile.extractAll(System.getProperty("user.dir") + File.separator + "lib");
			arquivoExe.delete();
		} catch (IOException e) {
			// ConfigController extracts the schemas again when their folder is missing, so a
			// failure here does not stop the update.
		}
	}
	
	/**
	 * Copies the stream to the file in chunks of up to 1024 bytes until read returns -1, creating
	 * or overwriting the file. The input stream is closed by the caller's try block.
	 */
	private static void copyInputStreamToFile(InputStream inputStream, File file)
            throws IOException {
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
       }
    }
}
