/*
 * Builds every update path from the working directory at the moment of the call, so a change of
 * user.dir between calls moves all of them. The getters only compute paths and never touch the
 * disk; criarDiretorios and limparConteudoAtualizadorDir are the two methods that change files.
 */
package info.valnodor.erp.update;

import info.valnodor.erp.util.ErpUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Where the update files live: the application folder (working directory) holds
 * ValnoDor-Plus.zip, and its Atualizador/ subfolder holds Atualizador.zip and, once extracted,
 * Atualizador.exe.
 */
public class UpdatePaths {

    /**
     * Names are resolved against the root. For example, with user.dir /app, getAtualizadorExe
     * gives /app/Atualizador/Atualizador.exe.
     */
    private static final String PASTA_ATUALIZADOR = "Atualizador";
    private static final String ATUALIZADOR_EXE = "Atualizador.exe";
    private static final String ATUALIZADOR_ZIP = "Atualizador.zip";
    private static final String PLUS_ZIP = "ValnoDor-Plus.zip";

    private UpdatePaths() {
    }

    public static Path getAppRootDir() {
        // toAbsolutePath keeps the result absolute even when user.dir holds a relative path.
        return Paths.get(System.getProperty("user.dir")).toAbsolutePath();
    }

    public static Path getAtualizadorDir() {
        return getAppRootDir().resolve(PASTA_ATUALIZADOR);
    }

    public static Path getAtualizadorExe() {
        return getAtualizadorDir().resolve(ATUALIZADOR_EXE);
    }

    public static Path getAtualizadorZip() {
        return getAtualizadorDir().resolve(ATUALIZADOR_ZIP);
    }

    public static Path getPlusZip() {
        return getAppRootDir().resolve(PLUS_ZIP);
    }

    /** Creates the Atualizador/ folder when missing. */
    public static void criarDiretorios() throws IOException {
        // Also creates missing parent folders, and does not fail when the folder already exists as
        // a directory.
        Files.createDirectories(getAtualizadorDir());
    }

    /**
     * Deletes everything inside Atualizador/ except Atualizador.zip, which the extraction that
     * follows reads.
     */
    public static void limparConteudoAtualizadorDir() throws IOException {
        Path dir = getAtualizadorDir();
        // When the folder does not exist there is nothing to clean, so this returns without error.
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> itens;
        // The whole listing is collected, and the stream closed, before anything is deleted.
        try (Stream<Path> lista = Files.list(dir)) {
            // The match is an exact, case-sensitive name, so atualizador.zip is deleted while a
            // subfolder named Atualizador.zip is kept.
            itens = lista.filter(p -> !p.getFileName().toString().equals(ATUALIZADOR_ZIP)).collect(Collectors.toList());
        }
        for (Path item : itens) {
            if (Files.isDirectory(item)) {
                // Subfolders go through ErpUtil.deleteDirectory because Files.delete fails on a
                // folder that is not empty. The first failure throws and leaves the remaining
                // items in place.
                ErpUtil.deleteDirectory(item);
            } else {
                Files.delete(item);
            }
        }
    }

}
