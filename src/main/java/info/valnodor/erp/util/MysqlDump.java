/*
 * Backs up or restores a MySQL database by building a mysqldump or mysql command line from fluent
 * setters, running it as a child process and returning its exit code. Both backup() and restore()
 * first call isValidateParameters(), which fills defaults, makes the output folder absolute,
 * stamps the file name with the current time, extracts a bundled mysqldump when no usable folder
 * is given, and strips database-selection lines from a restore script. Backup writes a .sql
 * through --result-file, zips it, then optionally deletes the .sql and prunes old files. Restore
 * feeds the script to mysql on standard input. Process output is drained to the log by background
 * threads.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlDump {
    private static final Logger log = LoggerFactory.getLogger("MysqlDump");
    /**
     * Compared with the child process exit code: 0 counts as success, 2 shows a notification, and
     * any other code is only returned to the caller.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 2;
    // Instancias de atributos de dados para o backup
    private String host;
    private String user;
    private String password;
    private String port;
    private String database;
    private String nameFile;
    private String pathFile;
    private String pathMysqlDump;
    /**
     * Script read by restore(); isValidateParameters() rewrites this file in place, so the
     * caller's file on disk changes.
     */
    private File restoreFile;
    private String sendMailTo; // ainda não implementado
    /**
     * When true, backup() adds --add-drop-table, so each table is dropped before it is recreated
     * on restore.
     */
    private boolean dropTable = true;
    /**
     * The .sql is deleted only when this is true and the zip step reported success.
     */
    private boolean deleteSqlFile = true;
    /**
     * Age in days for limitFiles(); 0 turns pruning off.
     */
    private int deleteOldFiles = 0;

    // controle
    private int response = -1;

    public static MysqlDump build() {
        return new MysqlDump();
    }

    public MysqlDump setHost(String host) {
        this.host = host;
        return this;
    }

    public MysqlDump setUser(String user) {this.user = user; return this;}

    public MysqlDump setPassword(String password) {this.password = password; return this;}

    public MysqlDump setPort(String port) {this.port = port; return this;}

    public MysqlDump setDatabase(String database) {this.database = database; return this;}

    public MysqlDump setNameFile(String nameFile) {this.nameFile = nameFile; return this;}

    public MysqlDump setPathFile(String pathFile) {this.pathFile = pathFile; return this;}

    public MysqlDump setSendMailTo(String sendMailTo) {this.sendMailTo = sendMailTo; return this;}

    public MysqlDump setDropTable(boolean dropTable) {this.dropTable = dropTable; return this;}

    public MysqlDump setPathMysqlDump(String pathMysqlDump) {this.pathMysqlDump = pathMysqlDump; return this;}

    public MysqlDump setRestoreFile(File restoreFile) { this.restoreFile = restoreFile; return this; }
    public MysqlDump setDeleteSqlFile(boolean deleteSqlFile) { this.deleteSqlFile = deleteSqlFile; return this; }
    public MysqlDump setDeleteOldFiles(int days) {
        deleteOldFiles = days;
        return this;
    }

    /**
     * Valid only after isValidateParameters() has stamped nameFile; before that it gives the raw
     * name or "null.zip".
     */
    public String getNameFileZip() {
        return nameFile + ".zip";
    }

    /**
     * Same path the backup step zips to, e.g. a pathFile ending in Backup and a database loja give
     * Backup, separator, BACKUP_LOJA_ plus the timestamp and ".zip".
     */
    public String getCompletePathFileZip() {
        return pathFile + File.separator + nameFile + ".zip";
    }

    /**
     * Throws RuntimeException when database is null or restoreFile is set but is not an existing
     * regular file. The database check runs first, so database.toUpperCase() further down cannot
     * meet a null. Every call appends a fresh timestamp to nameFile, so calling it again stacks a
     * second stamp onto the name.
     */
    public void isValidateParameters() throws IOException {
        if (database == null) {
            throw new RuntimeException("database uninformed");
        }
        if (restoreFile != null && (!restoreFile.exists() || !restoreFile.isFile())) {
            throw new RuntimeException("restore file is invalid");
        }
        // Rewrites restoreFile on disk, dropping every line that contains "CREATE DATABASE " or
        // "USE `". The script then runs against the database passed to mysql, not the one named in
        // the dump. Lines are read and written as UTF-8, the charset the backup dumps with.
        if (restoreFile != null) {
            List<String> lines = org.apache.commons.io.FileUtils.readLines(restoreFile, StandardCharsets.UTF_8);
            List<String> updatedLines = lines.stream()
                    .filter(s -> !s.contains("CREATE DATABASE "))
                    .filter(s -> !s.contains("USE `"))
                    .collect(Collectors.toList());
            org.apache.commons.io.FileUtils.writeLines(restoreFile, StandardCharsets.UTF_8.name(), updatedLines, false);
        }

        /*
         * Extrai e verifica os arquivos executáveis MYSQL DUMP, quando o caminho
         * do executável não é informado ou não é um diretório;
         */
        if (pathMysqlDump == null || !new File(pathMysqlDump).isDirectory()) {
            pathMysqlDump = System.getProperty("user.dir") + File.separator + "bin";
            if (!new File(pathMysqlDump).exists()) {
                new File(pathMysqlDump).mkdirs();
            }

            // Identifica a arquitetura da JVM e extrai o mysqldump dos recursos
            boolean is64bit = System.getProperty("sun.arch.data.model").contains("64");
            InputStream mysqldump = null;

            if (is64bit) {
                mysqldump = getClass().getResourceAsStream("/arquivos/mysqldump/x64/mysqldump.zip");
            } else {
                mysqldump = getClass().getResourceAsStream("/arquivos/mysqldump/x86/mysqldump.zip");
            }

            File mysqldumpZip = new File(System.getProperty("user.dir") + File.separator + "bin" + File.separator + "mysqldump.zip");
            // Extracts only when the bundled zip exists and mysqldump.exe is absent. Without the
            // zip, or on a swallowed IOException, mysqlDumpExecutable() falls back to "mysqldump"
            // on the PATH.
            if (mysqldump != null && !new File(
                    System.getProperty("user.dir") + File.separator + "bin" + File.separator + "mysqldump.exe").exists()) {
                try {
                    try (FileOutputStream out = new FileOutputStream(mysqldumpZip)) {
                        IOUtils.copy(mysqldump, out);
                    }
                    ZipFile zip = new ZipFile(mysqldumpZip);
                    zip.extractAll(System.getProperty("user.dir") + File.separator + "bin");

                } catch (IOException e) {}
            }
            // Removes the temporary copy whether or not extraction worked, so only the extracted
            // files remain in bin.
            if (mysqldumpZip.exists()) {
                // apaga o zip após extrair
                mysqldumpZip.delete();
            }
        }

        // Defaults: host localhost, user root, empty password, port 3306.
        if (host == null) {
            host = "localhost";
        }
        if (user == null) {
            user = "root";
        }
        if (password == null) {
            password = "";
        }
        if (port == null) {
            port = "3306";
        }

        if (pathFile == null) {
            pathFile = System.getProperty("user.dir") + File.separator + "Backup";
        }

        // mysqldump runs in pathMysqlDump, so a relative folder is taken from the program's folder.
        pathFile = new File(pathFile).getAbsolutePath();
        File pathFileValidate = new File(pathFile);
        if (!pathFileValidate.exists()) {
            // cria o diretório
            pathFileValidate.mkdirs();
        }

        // Nome do arquivo
        final String currentDateTime =
                DateTimeFormatter.ofPattern("dd-MM-yyyy_HH-mm-ss").withResolverStyle(ResolverStyle.STRICT).format(LocalDateTime.now());
        // With no name set the file becomes BACKUP_ plus the upper-cased database and the stamp,
        // e.g. database loja gives BACKUP_LOJA_ followed by the dd-MM-yyyy_HH-mm-ss time. A given
        // name is upper-cased and stamped the same way. The pattern uses hyphens and an
        // underscore, with no colons, so the name works as a file name.
        if (nameFile == null) {
            nameFile = "BACKUP_" + database.toUpperCase() + "_" + currentDateTime;
        } else {
            nameFile = nameFile.toUpperCase() + "_" + currentDateTime;
        }
    }

    // Encaminha as linhas do stream para o log em uma thread separada
    private static void inheritIO(final InputStream src) {
        // Each call starts its own thread that logs lines until the stream ends. Draining both
        // stdout and stderr keeps the child from blocking on a full pipe while waitFor() waits.
        // Error output is logged at info level too.
        new Thread(() -> {
            Scanner sc = new Scanner(src);
            while (sc.hasNextLine()) {
                log.info(sc.nextLine());
            }
        }).start();
    }

    /**
     * Uses mysqldump.exe from pathMysqlDump when that file exists; otherwise the bare name is
     * resolved through the PATH.
     */
    private String mysqlDumpExecutable() {
        File executable = new File(pathMysqlDump, "mysqldump.exe");
        return executable.isFile() ? executable.getPath() : "mysqldump";
    }

    /**
     * Lists only the top level of pathFile and keeps every regular .zip or .sql older than
     * limitDays, whatever database it belongs to. Both sides of the comparison are local
     * wall-clock times read as UTC, so the time-zone shift cancels out. With limitDays 5, a file
     * changed six days ago is deleted and one changed four days ago is kept. Files are sorted
     * oldest first, so the log lists deletions in age order.
     */
    private void limitFiles(final int limitDays) throws Exception {
        // @formatter:off
        List<File> files;
        try (Stream<Path> listing = Files.list(Paths.get(pathFile))) {
        files = listing
                .filter(candidate -> Files.isRegularFile(candidate))
                .filter(path -> path.toString().endsWith(".zip")  || path.toString().endsWith(".sql"))
                .filter(path -> {
                    return LocalDateTime.ofInstant(Instant.ofEpochMilli(path.toFile().lastModified()), TimeZone.getDefault().toZoneId())
                            .toInstant(ZoneOffset.UTC)
                            .toEpochMilli()
                            < LocalDateTime.now().minusDays(limitDays).toInstant(ZoneOffset.UTC).toEpochMilli();
                })
                .map(Path::toFile)
                .sorted(Comparator.comparingLong(File::lastModified))
                .collect(Collectors.toList());
        }
        // @formatter:on
        files.forEach(f -> {
            log.info("# Deleting file: " + f.getPath());
            f.delete();
        });
    }

    public int backup() {
        try {
            log.info("# Validate parameters");
            isValidateParameters();

            // --force keeps dumping after SQL errors, --hex-blob writes binary columns as hex
            // literals, and --compress compresses client/server traffic, not the output file.
            List<String> command = new ArrayList<>();
            command.add(mysqlDumpExecutable());
            command.add("--host=" + host);
            command.add("--user=" + user);
            command.add("--password=" + password);
            command.add("--port=" + port);
            command.add("--protocol=tcp");
            command.add("--force");
            command.add("--allow-keywords");
            command.add("--compress");
            if (dropTable) {
                command.add("--add-drop-table");
            }
            command.add("--default-character-set=utf8");
            command.add("--hex-blob");
            // Must match fileSql below, because the zip step reads this same path.
            command.add("--result-file=" + pathFile + File.separator + nameFile + ".sql");
            // --databases makes the dump include CREATE DATABASE and USE statements, which
            // isValidateParameters() strips from a script before restore.
            command.add("--databases");
            command.add(database);
            command.add("--verbose");
            // Runs with pathMysqlDump as the working directory; the file path is absolute because
            // pathFile was resolved earlier.
            Process processExec = new ProcessBuilder(command).directory(new File(pathMysqlDump)).start();

            // Encaminha a saída do processo para o log
            inheritIO(processExec.getInputStream());
            inheritIO(processExec.getErrorStream());

            // Blocks until mysqldump exits. The logging threads may still be flushing their last
            // lines after this returns.
            response = processExec.waitFor();
            if (response == SUCCESS) {
                String fileSql = pathFile + File.separator + nameFile + ".sql";
                String zipFileName = pathFile + File.separator + nameFile + ".zip";

                boolean zippedFile = ErpUtil.zip(fileSql, zipFileName);;
                if (deleteSqlFile && zippedFile) {
                    new File(fileSql).delete();
                }
                // Pruning runs only after a successful dump, so a failed run never deletes older
                // backups.
                if (deleteOldFiles != 0) {
                    limitFiles(deleteOldFiles);
                }
                log.info("# GERADO COM SUCESSO: " + pathFile + File.separator + nameFile + ".zip");
            } else if (response == ERROR) {
                Notificacao.monta().setIcon("icons8_high_risk_110px.png")
                        .setMensagem("Oops!\nErro ao realizar backup, verifique os log's do sistema").get();
            }
        } catch (Exception ex) {
            // Any exception, including the RuntimeException from validation, opens a dialog.
            // response keeps its earlier value, -1 if no process finished.
            DialogException.open("Problemas ao realizar backup", ex).get();
        }

        return response;
    }

    /**
     * Expects restoreFile to be set. It runs "mysql" from the PATH rather than from pathMysqlDump.
     * The database name is passed as the default schema, and the rewritten script has no USE
     * lines, so statements land in that database.
     */
    public int restore() {
        try {
            log.info("# Validate parameters");
            isValidateParameters();

            List<String> command = new ArrayList<>();
            command.add("mysql");
            command.add("--host=" + host);
            command.add("--user=" + user);
            command.add("--password=" + password);
            command.add("--port=" + port);
            command.add("--force");
            command.add(database);
            command.add("--verbose");
            // Logs the command with the password replaced by asterisks and the input redirection
            // shown shell-style.
            log.info("# Command: " + String.join(" ", command).replace("--password=" + password, "--password=****")
                    + " < \"" + restoreFile.getPath() + "\"");
            log.info("# Runtime process, waiting...");


            // The script goes to mysql's standard input, like the shell form "mysql ... < file".
            Process processExec = new ProcessBuilder(command).redirectInput(restoreFile).start();

            // Encaminha a saída do processo para o log
            inheritIO(processExec.getInputStream());
            inheritIO(processExec.getErrorStream());

            response = processExec.waitFor();

            log.info("# Runtime process, exit code: " + response);
            if (response == SUCCESS) {
                log.info("# RESTORE SUCESS WITH FILE: " + restoreFile.getPath());
            }
        } catch (Exception ex) {
            log.info("Erro na função principal, motivo:");
            log.info(ExceptionUtils.getStackTrace(ex));
            Notificacao.monta(true).setIcon("icons8_high_risk_110px.png")
                    .setMensagem("Oops!\nErro na função principal, porfavor contate o suporte, motivo:")
                    .setDescricao(ExceptionUtils.getStackTrace(ex))
                    .get();
        }

        return response;
    }

    /**
     * Sample run: dumps loja using the MySQL binaries in the given folder and prunes backup files
     * older than five days.
     */
    public static void main(String[] args) throws Exception {
        MysqlDump.build()
                .setPathMysqlDump("C:\\Program Files\\MySQL\\MySQL Server 8.0\\bin")
                .setSendMailTo("suporte@empresa.example")
                .setDatabase("loja")
                .setDeleteOldFiles(5)
                .backup();
    }
}
