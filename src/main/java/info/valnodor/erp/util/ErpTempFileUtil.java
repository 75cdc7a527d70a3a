package info.valnodor.erp.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Base64;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps file contents in a pending directory under the user's home, private to the user, named by
 * a digest of the absolute destination path, and later moves them back to that destination.
 */
public final class ErpTempFileUtil {

    private static final Logger log = LoggerFactory.getLogger(ErpTempFileUtil.class);
    /**
     * Resolved once at class load, so a later change to user.home has no effect.
     */
    private static final String PENDING_DIR = System.getProperty("user.home") + File.separator + ".valnodor_pending_xml";

    private ErpTempFileUtil() {
    }

    /**
     * A failure to create the directory is only logged; the path is still returned, so the next
     * write or listing fails there instead.
     */
    private static Path pendingDirPath() {
        Path p = Paths.get(PENDING_DIR);
        if (!Files.exists(p)) {
            try {
                // Owner-only where the file system has POSIX permissions: other users can neither
                // read nor plant pending entries.
                if (p.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                    Files.createDirectories(p, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
                } else {
                    Files.createDirectories(p);
                }
            } catch (IOException e) {
                log.warn("Não foi possível criar diretório de pendentes {}: {}", PENDING_DIR, e.getMessage());
            }
        }
        return p;
    }

    /**
     * Salva o conteúdo em um arquivo pendente com metadados (original path codificado e original filename).
     * Retorna o Path para o arquivo pendente.
     */
    public static Path savePending(File destFile, byte[] content) throws IOException {
        Path dir = pendingDirPath();
        // A name-based UUID of the absolute path keeps the file name within the file system's
        // limit however long the path is.
        String encoded = UUID.nameUUIDFromBytes(destFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8)).toString();
        String originalName = destFile.getName();
        // Name layout is <millis>__<UUID of absolute path>__<original name>, e.g. "/tmp/a.xml"
        // gives "123__<36-character UUID>__a.xml". Names written earlier carry the URL-safe
        // Base64 of the path in the middle instead.
        String filename = System.currentTimeMillis() + "__" + encoded + "__" + originalName;
        Path target = dir.resolve(filename);
        // CREATE_NEW never overwrites: the same destination saved twice in one millisecond throws
        // FileAlreadyExistsException.
        Files.write(target, content, StandardOpenOption.CREATE_NEW);
        log.info("Arquivo salvo em pendentes: {}", target);
        return target;
    }

    /**
     * Procura por um arquivo pendente cujo path original (decodificado) seja equivalente ao destFile.
     */
    private static Path findPendingFor(File destFile) {
        try {
            Path dir = pendingDirPath();
            if (!Files.exists(dir)) {
                return null;
            }
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                String destAbs = destFile.getAbsolutePath();
                String destUuid = UUID.nameUUIDFromBytes(destAbs.getBytes(StandardCharsets.UTF_8)).toString();
                // Each entry is checked by the UUID of the path, then by exact decoded path (the
                // earlier Base64 form); only entries whose middle part cannot be decoded are
                // checked by name suffix, which can precede a later exact match.
                for (Path p : ds) {
                    String name = p.getFileName().toString();
                    // formato esperado: <ts>__<uuid ou b64>__<originalName>
                    String[] parts = name.split("__", 3);
                    if (parts.length >= 3) {
                        String encoded = parts[1];
                        if (encoded.equals(destUuid)) {
                            return p;
                        }
                        try {
                            // Undecodable segments are skipped here, but the entry can still match
                            // by suffix below.
                            String decodedPath = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
                            if (decodedPath.equals(destAbs)) {
                                return p;
                            }
                            continue;
                        } catch (IllegalArgumentException e) {
                            // ignora
                        }
                    }
                    // fallback: compara nome original + suffix (menos estrito)
                    if (name.endsWith("__" + destFile.getName())) {
                        return p;
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Erro ao procurar pendentes: {}", ex.getMessage());
        }
        return null;
    }

    /**
     * Verifica se o arquivo destino existe; se não, tenta restaurar um pendente correspondente
     * (move o arquivo pendente para o destino).
     *
     * @return Path com o arquivo a ser usado (destino se restaurado, pendente se não houver destino).
     */
    public static Path resolveExistingOrPending(File destFile) {
        Path destPath = destFile.toPath();
        try {
            if (Files.exists(destPath) && Files.isRegularFile(destPath)) {
                return destPath;
            }

            Path pending = findPendingFor(destFile);
            if (pending == null) {
                // Não há pendente; retorna o path destino (provavelmente não existe)
                return destPath;
            }

            try {
                // Garante diretório destino
                Path parent = destPath.getParent();
                if (parent != null && !Files.exists(parent)) {
                    try {
                        Files.createDirectories(parent);
                    } catch (IOException e) {
                        log.warn("Não foi possível criar diretório destino {}: {}", parent, e.getMessage());
                        // segue com pending
                        return pending;
                    }
                }

                try {
                    // Tenta mover atômico; se não for possível (cross filesystem), faz copy+delete
                    Files.move(pending, destPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    log.info("Restaurado pendente para: {}", destFile.getAbsolutePath());
                    return destPath;
                } catch (AtomicMoveNotSupportedException amnse) {
                    Files.copy(pending, destPath, StandardCopyOption.REPLACE_EXISTING);
                    // If this delete fails, the outer catch returns the pending path even though
                    // the destination has already been written.
                    Files.delete(pending);
                    log.info("Copiado pendente para: {}", destFile.getAbsolutePath());
                    return destPath;
                } catch (IOException mvEx) {
                    log.warn("Falha ao mover pendente {} -> {}: {}", pending, destFile.getAbsolutePath(), mvEx.getMessage());
                    // se não conseguiu restaurar, retorna pending para uso
                    return pending;
                }
            } catch (Exception ex) {
                log.error("Erro ao tentar restaurar pendente {}: {}", pending, ex.getMessage());
                return pending;
            }
        } catch (Exception ex) {
            log.error("Erro em resolveExistingOrPending: {}", ex.getMessage());
            return destPath;
        }
    }

    /**
     * Helper: verifica e tenta restaurar o pendente correspondente ao destFile.
     *
     * @return true se ao final existe um arquivo válido no destFile (restaurado ou já existente).
     */
    public static boolean restoreIfPending(File destFile) {
        // True only when the restored or existing file is at the destination itself. Getting the
        // pending path back counts as false.
        Path result = resolveExistingOrPending(destFile);
        return result != null && result.equals(destFile.toPath()) && Files.exists(result);
    }
}
