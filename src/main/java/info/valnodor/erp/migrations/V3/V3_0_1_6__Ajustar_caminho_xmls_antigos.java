/*
 * Moves the .xml files lying directly in each company's NF-e and NFC-e XML folders into subfolders
 * named after each file's modification year and month. Rows come from empresas. For each existing
 * folder, the regular .xml files are listed, sorted oldest first and moved one at a time with
 * Commons IO, which creates the target folder. A failed move is passed to DialogException.open and
 * ends processing for all remaining companies. Moves already made stay in place, and migrate still
 * returns normally.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_1_6__Ajustar_caminho_xmls_antigos extends BaseJavaMigration {
    private static final Logger log = LoggerFactory.getLogger(V3_0_1_6__Ajustar_caminho_xmls_antigos.class);

    @Override
    public String getDescription() {
        return "Ajustar caminho de xmls antigos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (
                PreparedStatement select = context.getConnection().prepareStatement("SELECT NFeCaminhoXML, NFCeCaminhoXML FROM empresas");
                ResultSet rs = select.executeQuery();
        ) {
            while (rs.next()) {
                // NFe
                String nfePath = rs.getString("NFeCaminhoXML");
                // A NULL path becomes new File(""), which isDirectory() reports as false, so that
                // company's NF-e step is skipped.
                File NFeCaminhoXML = new File(nfePath != null ? nfePath : "");
                if (NFeCaminhoXML.isDirectory() && NFeCaminhoXML.exists()) {
                    List<File> nfeXmls;
                    // Files.list is not recursive, so files already moved into year-month
                    // subfolders are not listed again. The try closes the stream and its directory
                    // handle.
                    try (Stream<Path> nfeFiles = Files.list(NFeCaminhoXML.toPath())) {
                        nfeXmls = nfeFiles
                            .filter((file) -> Files.isRegularFile(file))
                            .filter((path) -> path.toString().endsWith(".xml"))
                            .map(Path::toFile)
                            .sorted(Comparator.comparingLong(File::lastModified))
                            .collect(Collectors.toList());
                    }

                    try {
                        for (File xml : nfeXmls) {
                            // lastModified milliseconds are read in the JVM default time zone, so
                            // the folder chosen near a month boundary depends on that zone.
                            LocalDateTime dhModified = LocalDateTime.ofInstant(
                                    Instant.ofEpochMilli(xml.lastModified()),
                                    TimeZone.getDefault().toZoneId()
                            );

                            // The target folder is a sibling subfolder named year, dash, two-digit
                            // month; month 3 becomes "03" through %02d.
                            File destDir = new File(xml.getParent() + File.separator +
                                    dhModified.getYear() + "-" +
                                    String.format("%02d", dhModified.getMonthValue())
                            );

                            try {
                                // createDestDir true lets Commons IO create the folder; the move
                                // fails if a file with the same name already exists there.
                                FileUtils.moveFileToDirectory(xml, destDir, true);
                            } catch (Exception ex) {
                                // Any move error goes to the outer handler, which abandons the
                                // rest of this folder's list.
                                throw new Exception(ex);
                            }
                        }
                    } catch (Exception ex) {
                        // TODO: logar
                        DialogException.open("Problemas ao mover arquivo xml (NF-e)", ex).get();
                        // break leaves the company loop, so this company's NFC-e folder and every
                        // later company are not processed.
                        break;
                    }
                }

                // NFCe
                String nfcePath = rs.getString("NFCeCaminhoXML");
                // Same steps as for NF-e, applied to the NFC-e folder of the same company row.
                File NFCeCaminhoXML = new File(nfcePath != null ? nfcePath : "");
                if (NFCeCaminhoXML.isDirectory() && NFCeCaminhoXML.exists()) {
                    List<File> nfceXmls;
                    try (Stream<Path> nfceFiles = Files.list(NFCeCaminhoXML.toPath())) {
                        nfceXmls = nfceFiles
                            .filter((file) -> Files.isRegularFile(file))
                            .filter((path) -> path.toString().endsWith(".xml"))
                            .map(Path::toFile)
                            .sorted(Comparator.comparingLong(File::lastModified))
                            .collect(Collectors.toList());
                    }

                    try {
                        for (File xml : nfceXmls) {
                            LocalDateTime dhModified = LocalDateTime.ofInstant(
                                    Instant.ofEpochMilli(xml.lastModified()),
                                    TimeZone.getDefault().toZoneId()
                            );

                            File destDir = new File(xml.getParent() + File.separator +
                                    dhModified.getYear() + "-" +
                                    String.format("%02d", dhModified.getMonthValue())
                            );

                            try {
                                FileUtils.moveFileToDirectory(xml, destDir, true);
                            } catch (Exception ex) {
                                throw new Exception(ex);
                            }
                        }
                    } catch (Exception ex) {
                        // TODO: logar
                        DialogException.open("Problemas ao mover arquivo xml (NFC-e)", ex).get();
                        // As in the NF-e branch, break stops all remaining companies, with earlier
                        // moves kept.
                        break;
                    }
                }
            }
        }
    }
}
