/*
 * Reads and writes DocEvento rows in the docs_eventos table over JDBC, opening a fresh connection
 * from Database.get for each call. Saving an event also flags its summary row in docs_resumo.
 * Every SQL error is shown through DialogException and swallowed, so callers receive false,
 * nothing, or the rows read so far.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocEventoController {

    private static final Logger log = LoggerFactory.getLogger(DocEventoController.class);

    /**
     * COUNT always yields one row, so false here means either no match or an error that was
     * already shown in a dialog.
     */
    public boolean existsByEventoId(String idEvento) {

        boolean exists = false;
        try (var conn = Database.get();
                var pst = conn.prepareStatement("SELECT COUNT(*) AS total FROM docs_eventos WHERE idEvento = ?")) {
            pst.setString(1, idEvento);
            try (var rs = pst.executeQuery()) {
                if (rs.next()) {
                    exists = (rs.getInt("total") > 0);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar existência de evento", ex).get();
        }
        return exists;
    }

    /**
     * Upsert: when the insert collides on a unique key, only xEvento and xMotivo are overwritten
     * and the other columns keep their first stored values. The docs_resumo update runs only if
     * the insert did not throw.
     */
    public void saveOrUpdate(DocEvento evento) {

        System.out.println(evento.toString());

        try (var conn = Database.get()) {

            try (var pst = conn.prepareStatement(
                    "INSERT INTO docs_eventos ("
                            + "idEvento, "
                            + "chNFe, "
                            + "cOrgao, "
                            + "tpAmb, "
                            + "cnpjDest, "
                            + "dhEvento, "
                            + "tpEvento, "
                            + "nSeqEvento, "
                            + "protocolo, "
                            + "xEvento, "
                            + "xMotivo, "
                            + "procEvento) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?) "
                            + "ON DUPLICATE KEY UPDATE "
                            + "xEvento = VALUES(xEvento),\n"
                            + "xMotivo = VALUES(xMotivo);")) {

                pst.setString(1, evento.getIdEvento());
                pst.setString(2, evento.getChNFe());
                pst.setString(3, evento.getcOrgao());
                pst.setInt(4, evento.getTpAmb());
                pst.setString(5, evento.getCnpjDest());
                pst.setObject(6, evento.getDhEvento());
                pst.setString(7, evento.getTpEvento());
                pst.setInt(8, evento.getnSeqEvento());
                pst.setString(9, evento.getProtocolo());
                pst.setString(10, evento.getxEvento());
                pst.setString(11, evento.getxMotivo());
                pst.setString(12, evento.getProcEvento());
                pst.execute();
            }

            try (var pst = conn.prepareStatement(
                    "UPDATE docs_resumo SET operacao = 1 WHERE chave = ?")) {

                pst.setString(1, evento.getChNFe());
                pst.executeUpdate();
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao salvar evento", ex).get();
        }

    }

    /**
     * Returns only events whose dhEvento is strictly later than the current time minus 15 days.
     * For example, a call at noon excludes an event at exactly noon fifteen days earlier.
     */
    public List<DocEvento> getAll() {

        List<DocEvento> eventos = new ArrayList<>();
        try (var conn = Database.get();
                var pst = conn.prepareStatement("SELECT * FROM docs_eventos WHERE dhEvento > ?")) {

            pst.setObject(1, LocalDateTime.now().minusDays(15));
            try (var rs = pst.executeQuery()) {
                while (rs.next()) {
                    DocEvento evento = new DocEvento();
                    evento.setIdEvento(rs.getString("idEvento"));
                    evento.setChNFe(rs.getString("chNFe"));
                    evento.setcOrgao(rs.getString("cOrgao"));
                    evento.setTpAmb(rs.getInt("tpAmb"));
                    evento.setCnpjDest(rs.getString("cnpjDest"));
                    // getObject with LocalDateTime.class uses the JDBC 4.2 date-time mapping, so
                    // no conversion through Timestamp is needed.
                    evento.setDhEvento(rs.getObject("dhEvento", LocalDateTime.class));
                    evento.setTpEvento(rs.getString("tpEvento"));
                    evento.setnSeqEvento(rs.getInt("nSeqEvento"));
                    evento.setProtocolo(rs.getString("protocolo"));
                    evento.setxEvento(rs.getString("xEvento"));
                    evento.setxMotivo(rs.getString("xMotivo"));
                    evento.setProcEvento(rs.getString("procEvento"));
                    eventos.add(evento);
                }
            }

        } catch (Exception ex) {
            // After an error the list is still returned, holding whatever rows were read before
            // the failure, possibly none.
            DialogException.open("Problemas ao obter eventos", ex).get();
        }

        return eventos;

    }

}
