/*
 * Inserts receipts (recibos) for the current company, numbering each one per company when the
 * entity has no id. save reads the current company and user from FrmPrincipal, falls back to
 * getProxId for the number, and binds the entity's fields into one INSERT. Each method opens its
 * own connection from Database.get. Errors are shown in a DialogException dialog and are not
 * thrown to the caller.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Recibo;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReciboController {
    private static final Logger log = LoggerFactory.getLogger(ReciboController.class);

    public void save(Recibo entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        Long proxId = entity.getId();
        // A null or zero id means the receipt has no number yet. For example, id 0 for a company
        // whose receipts hold ids 1 to 7 gets 8 from getProxId.
        if (proxId == null || proxId == 0) {
            proxId = this.getProxId();
        }

        try (Connection conn = Database.get()){
            // Creation and update timestamps come from the database's now(), not from the client
            // clock, and both start out equal.
            try (PreparedStatement pst = conn.prepareStatement("INSERT INTO recibos (idEmpresa, id, dtEmissao, valor, idCliente, nomeCliente, referencia, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,now(),now())")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, proxId);
                pst.setObject(3, entity.getDtEmissao());
                pst.setBigDecimal(4, entity.getValor());
                pst.setLong(5, entity.getIdCliente());
                pst.setString(6, entity.getNomeCliente());
                pst.setString(7, entity.getReferencia());
                // The stored user is the logged-in user from FrmPrincipal, not a field of the
                // entity.
                pst.setLong(8, usuarioAtual.getId());
                pst.execute();
            }
        } catch (Exception ex) {
            // The failure is only shown in a dialog, so the caller cannot tell whether the row was
            // written.
            DialogException.open("Problemas ao cadastrar categoria", ex).get();
        }
    }

    public Long getProxId() {
        // The 1 stays as the result when the query returns no row or when it throws.
        Long proxId = 1L;

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()){
            // COALESCE lets a company's first receipt get 1: MAX(id) over no rows is null, becomes
            // 0, plus 1 gives 1. Numbering is per company, so two companies can both have receipt
            // 1.
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM recibos WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getLong("ID");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de equipamento", ex).get();
        }

        return proxId;
    }
}
