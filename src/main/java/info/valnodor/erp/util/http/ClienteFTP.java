/*
 * Wraps an Apache Commons Net FTPClient, with host, port and credentials read from ErpConfig, to
 * upload a local file into a remote directory tree and to download a remote file through a
 * temporary file. open() must run first: it creates the client, checks the server greeting, logs
 * in and sets the transfer modes, and it sets the connected flag that downloadFile and disconnect
 * check. Each transfer stores its file name and size in shared fields, which the three progress
 * listeners read to report a percentage either in the main window or in the log. Errors in open
 * and downloadFile are shown in an error dialog, not thrown.
 */
package info.valnodor.erp.util.http;

import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpConfig;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.text.DecimalFormat;
import java.time.Instant;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClienteFTP {

    private static final Logger log = LoggerFactory.getLogger("ClienteFTP");

    /**
     * Created by open(); uploadFile calls it directly, so a client that was never opened cannot
     * upload.
     */
    public FTPClient ftp;
    private String host;
    private String user;
    private String password;
    private String fileName;
    private int port;
    /**
     * fileName and fileSize describe the current transfer for the progress listeners and are
     * overwritten by each upload or download.
     */
    private int fileSize;
    private boolean connected = false;

    DecimalFormat df = new DecimalFormat("#,##0.00");

    public ClienteFTP () {
        host = ErpConfig.getProperty("ftp.name");
        user = ErpConfig.getProperty("ftp.user");
        // The port defaults to 21 when the property is absent, and Integer.parseInt throws
        // NumberFormatException for a non-numeric value.
        port = Integer.parseInt(ErpConfig.getProperty("ftp.port", "21"));
        password = ErpConfig.getProperty("ftp.password");
    }

    public ClienteFTP (String username, String password) {
        host = ErpConfig.getProperty("ftp.name");
        user = username;
        port = Integer.parseInt(ErpConfig.getProperty("ftp.port", "21"));
        this.password = password;
    }

    public void open() {
        try {
            ftp = new FTPClient();
            ftp.connect( host , port);
            int reply = ftp.getReplyCode();
            // A greeting that is not a 2xx reply closes the socket and returns with connected
            // still false.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                return;
            }
            // The login result becomes the connected flag, which is what downloadFile and
            // disconnect test.
            connected = ftp.login(user, password);
            if (!connected) {
                ftp.disconnect();
                return;
            }
            // Binary mode keeps bytes unchanged in transit, and passive mode makes the client open
            // the data connections.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
        } catch (Exception ex){
            DialogException.open( "Problemas ao conectar no servidor FTP", ex).get();
        }
    }

    /**
     * The content is read from localFileFullName; the File argument only supplies the remote
     * directory (its parent) and the remote name, e.g. a local C:/tmp/a.zip with fileName
     * upd/v2/a.zip is stored as a.zip inside upd/v2.
     */
    public void uploadFile(String localFileFullName, File fileName) throws Exception {
        ftp.setCopyStreamListener(streamListenerUp);
        this.fileName = localFileFullName;
        this.fileSize = (int) new File(localFileFullName).length();
        // ftpCreateDirectoryTree leaves the client inside the target directory, so the starting
        // directory is saved here and restored in the finally block even when the store fails.
        String workingDir = ftp.printWorkingDirectory();
        try {
            ftpCreateDirectoryTree(fileName.getParent());

            try (InputStream input = new FileInputStream(new File(localFileFullName))) {
                // storeFile returns false when the server refuses, so that case becomes an
                // IOException carrying the server reply.
                if (!ftp.storeFile(fileName.getName(), input)) {
                    throw new IOException("Unable to store remote file '" + fileName.getName() + "'.  error='" + ftp.getReplyString()+"'");
                }
            }
        } finally {
            ftp.changeWorkingDirectory(workingDir);
        }
    }

    /**
     * Walks the path one segment at a time from the current directory, skipping the empty segments
     * that a leading or doubled slash produces. Once one level is missing, dirExists stays false
     * and every deeper level is created and entered without trying to enter it first: for upd/v2
     * where only upd exists, it enters upd, fails to enter v2, then creates v2 and enters it.
     */
    private void ftpCreateDirectoryTree(final String dirTree) throws IOException {

        boolean dirExists = true;

        //tokenize the string and attempt to change into each directory level.  If you cannot, then start creating.
        String[] directories = dirTree.split("/");
        for (String dir : directories) {
            if (!dir.isEmpty()) {
                if (dirExists) {
                    dirExists = ftp.changeWorkingDirectory(dir);
                }
                if (!dirExists) {
                    if (!ftp.makeDirectory(dir)) {
                        throw new IOException("Unable to create remote directory '" + dir + "'.  error='" + ftp.getReplyString()+"'");
                    }
                    if (!ftp.changeWorkingDirectory(dir)) {
                        throw new IOException("Unable to change into newly created remote directory '" +
                                dir + "'.  error='" + ftp.getReplyString()+"'");
                    }
                }
            }
        }
    }

    /**
     * Download a file from a FTP server.
     *
     * @param remoteFilePath path of the file on the server
     * @param localFilePath     the file's path on the local computer
     * @return true if the file was downloaded, false otherwise
     */
    public boolean downloadFile(String remoteFilePath, String localFilePath) {
        // Passing true sends progress to the main window.
        return downloadFile(remoteFilePath, new File(localFilePath), true);
    }

    /**
     * Download a file from a FTP server.
     *
     * @param remoteFilePath path of the file on the server
     * @param localFilePath     the file's path on the local computer
     * @return true if the file was downloaded, false otherwise
     */
    public boolean downloadFile(String remoteFilePath, File localFilePath) {
        return downloadFile(remoteFilePath, localFilePath, true);
    }

    /**
     * Download a file from a FTP server.
     *
     * @param remoteFilePath path of the file on the server
     * @param localFilePath     the file's path on the local computer
     * @return true if the file was downloaded, false otherwise
     */
    public boolean downloadFile(String remoteFilePath, File localFilePath, boolean isJanelaPrincipal) {
        // Downloads into a .tmp sibling (C:/erp/app.jar uses C:/erp/app.tmp), gives that file the
        // server timestamp, copies it over the target, and then deletes it. It returns false after
        // the error dialog on failure, or after a single log line when not connected.
        boolean baixado = false;
        if (connected) {
            try {

                File tempFile = new File(localFilePath.getParent() + File.separator
                        + FilenameUtils.getBaseName(localFilePath.getPath())
                        + ".tmp"
                );

                // The listing supplies each file's size and timestamp; every entry triggers a full
                // retrieve of remoteFilePath into the same temp file, so the last entry's
                // timestamp is the one applied.
                FTPFile[] files = ftp.listFiles(remoteFilePath);

                long lastModified = 0;

                if (isJanelaPrincipal)
                    ftp.setCopyStreamListener(streamListener);
                else
                    ftp.setCopyStreamListener(streamListenerLog);
                for (FTPFile file : files) {
                    fileSize = (int)file.getSize();
                    fileName = localFilePath.getPath();
                    try ( FileOutputStream fos = new FileOutputStream(tempFile) ) {
                        if ( ftp.retrieveFile(remoteFilePath, fos) ) {
                            System.out.println("Arquivo " + fileName + " baixado com sucesso!");
                        } else {
                            throw new IOException("Falha ao baixar " + remoteFilePath + " error='" + ftp.getReplyString() + "'");
                        }
                    }
                    // If the listing is empty, the loop writes nothing and lastModified stays 0,
                    // the epoch.
                    lastModified = file.getTimestamp().getTimeInMillis();
                }

                Instant instant = Instant.ofEpochMilli(lastModified);
                Files.setLastModifiedTime(
                        tempFile.toPath(), FileTime.from(instant)
                );

                // The target is replaced only after a complete retrieve, and preserveFileDate true
                // carries the server timestamp over to it.
                FileUtils.copyFile(tempFile, localFilePath, true);
                if (!tempFile.delete()) {
                    throw new IOException("Failed to delete " + tempFile.getName());
                }

                baixado = true;

            } catch (Exception ex){
                baixado = false;
                DialogException.open( "Problemas ao baixar arquivo", ex).get();
            }
        } else {
            log.info("FTP não conectado!");
        }
        return baixado;

    }

    CopyStreamAdapter streamListener = new CopyStreamAdapter() {
        // Both the transferred byte count and fileSize are divided by 1024*1024, so the ratio
        // passed to CalcUtil.getPorcentagem is unchanged; e.g. 5 MiB received of a 20 MiB file
        // gives 5 and 20.
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
            double result = 0.0;
            result += (int) totalBytesTransferred;
            double rec = result/(1024*1024);
            double finalLengthFile = (double) fileSize/(1024*1024);
            FrmPrincipal.setCarregando(
                    "Baixando atualizações " +
                            CalcUtil.getPorcentagem(new BigDecimal(rec), new BigDecimal(finalLengthFile)) +
                            " (" + fileName + ")"
            );
        }
    };

    /**
     * Same calculation as the download listener, shown with an upload label; uploadFile installs
     * it.
     */
    CopyStreamAdapter streamListenerUp = new CopyStreamAdapter() {
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
            double result = 0.0;
            result += (int) totalBytesTransferred;
            double rec = result/(1024*1024);
            double finalLengthFile = (double) fileSize/(1024*1024);
            FrmPrincipal.setCarregando("Subindo arquivo " + CalcUtil.getPorcentagem(new BigDecimal(rec), new BigDecimal(finalLengthFile)) +
                    " (" + fileName + ")"
            );
        }
    };

    /**
     * Used when downloadFile is called with isJanelaPrincipal false, so progress goes to the log
     * instead of the window.
     */
    CopyStreamAdapter streamListenerLog = new CopyStreamAdapter() {
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
            double result = 0.0;
            result += (int) totalBytesTransferred;
            double rec = result/(1024*1024);
            double finalLengthFile = (double) fileSize/(1024*1024);
            log.info("Baixando " + CalcUtil.getPorcentagem(new BigDecimal(rec), new BigDecimal(finalLengthFile))
                    + " (" + fileName + ")"
            );
        }
    };

    public void disconnect() {
        // Runs only after a successful login, and an IOException from logout or disconnect is
        // ignored.
        if (connected) {
            try {
                ftp.logout();
                ftp.disconnect();
            } catch (IOException ex) {
                // falha ao desconectar é ignorada
            }
        }

    }
}
