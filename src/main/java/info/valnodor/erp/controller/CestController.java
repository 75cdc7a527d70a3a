/*
 * Reads CEST rows from the cest table into Cest objects, copying id, item, cest, ncm and
 * descricao. A query error shows a dialog and returns whatever rows were read so far.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Cest;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CestController {

    private static final Logger log = LoggerFactory.getLogger(CestController.class);

    public List<Cest> getAll(String where) {
        List<Cest> lista = new ArrayList<>();
        try ( Connection conn = Database.get()) {
            // where is appended as-is after the table name. It must be empty or a complete SQL
            // tail such as a WHERE or ORDER BY clause, with a leading space left to the caller.
            try ( PreparedStatement pst = conn.prepareStatement("SELECT * FROM cest " + where)) {
                try ( ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        Cest cest = new Cest();
                        cest.setId(rs.getLong("id"));
                        cest.setItem(rs.getInt("item"));
                        cest.setCest(rs.getString("cest"));
                        cest.setNcm(rs.getString("ncm"));
                        cest.setDescricao(rs.getString("descricao"));
                        lista.add(cest);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter cest", ex).get();
        }
        return lista;
    }

}
