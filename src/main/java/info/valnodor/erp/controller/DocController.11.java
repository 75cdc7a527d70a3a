package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;

import javax.swing.JOptionPane;

public class DocController {

    // Cancels a fiscal document: updates the document, its movements, stock, financial entries
    // and cash entries inside one transaction. Returns true when the cancellation failed.
    public boolean cancelar(Doc entity){

        boolean falha = false;
        // The current company is read once, and every statement below is limited to its id.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        String sql = "";
        try (Connection conn = Database.get()){

            // Auto-commit is turned off so that the event, document, movement, stock, financial
            // and cash changes are committed together or rolled back together.
            conn.setAutoCommit(false);
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            DocUtil.Situacao docSituacaoCancelado = null;
            switch (entity.getTipoDoc()){
                case NFE -> {
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoCancelado = DocUtil.Situacao.NFE_CANCELADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoCancelado = DocUtil.Situacao.NFCE_CANCELADA;
                }
                // Only NF-e and NFC-e can be cancelled here. Other types return failure before
                // anything has been written, so there is nothing to roll back.
                default -> {
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
                }
            }
            // The event is optional. On a duplicate key only xEvento and xMotivo are refreshed, so
            // repeating a cancellation with the same event key does not fail.
            if(entity.getDocEvento() != null){
                try {
                    sql = "INSERT INTO docs_eventos (idEvento, chNFe, cOrgao, tpAmb, cnpjDest, dhEvento, tpEvento, nSeqEvento, protocolo, xEvento, xMotivo, procEvento) VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE xEvento = VALUES(xEvento),\n" +
                            "xMotivo = VALUES(xMotivo);";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setString(1, entity.getDocEvento().getIdEvento());
                        pst.setString(2, entity.getDocEvento().getChNFe());
                        pst.setString(3, entity.getDocEvento().getcOrgao());
                        pst.setInt(4, entity.getDocEvento().getTpAmb());
                        pst.setString(5, entity.getDocEvento().getCnpjDest());
                        pst.setObject(6, entity.getDocEvento().getDhEvento());
                        pst.setString(7, entity.getDocEvento().getTpEvento());
                        pst.setInt(8, entity.getDocEvento().getnSeqEvento());
                        pst.setString(9, entity.getDocEvento().getProtocolo());
                        pst.setString(10, entity.getDocEvento().getxEvento());
                        pst.setString(11, entity.getDocEvento().getxMotivo());
                        pst.setString(12, entity.getDocEvento().getProcEvento());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao salvar evento", e).get();
                    // Every failure path rolls back and restores auto-commit before returning
                    // true. The connection is then closed by the outer try-with-resources.
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            try {
                // A document is identified by company, type code, number and series. The same key
                // is used for movdocs, financeiro and caixa below.
                sql = "UPDATE docs SET situacao = ?, protCan = ?, dataCan = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (PreparedStatement pst = conn.prepareStatement(sql)){
                    pst.setInt(1, docSituacaoCancelado.getSituacao());
                    // With no event, the cancellation protocol is stored as an empty string and
                    // the cancellation date falls back to the current time.
                    pst.setString(2, entity.getDocEvento() != null ? entity.getDocEvento().getProtocolo() : "");
                    pst.setObject(3, entity.getDocEvento() != null ? entity.getDocEvento().getDhEvento() : LocalDateTime.now());
                    pst.setLong(4, empresaAtual.getId());
                    pst.setInt(5, entity.getTipoDoc().getCodigo());
                    pst.setInt(6, entity.getNumero());
                    pst.setString(7, entity.getSerie());
                    pst.execute();
                }
            }catch (Exception e){
                DialogException.open("Problemas ao atualizar documento "+entity.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            try {
                sql = "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (PreparedStatement pst = conn.prepareStatement(sql)){
                    pst.setInt(1, docSituacaoCancelado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            }catch (Exception e){
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), e).get();
                conn.rollback(); conn.setAutoCommit(true);
                return true;
            }
            // Stock is reversed only for movement lines flagged movEstoque = 'S', and only when
            // the document type's parameters enable stock deduction.
            if(isBaixaEstoque){
                try {
                    sql = "SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, entity.getTipoDoc().getCodigo());
                        pst.setInt(3, entity.getNumero());
                        pst.setString(4, entity.getSerie());
                        try (ResultSet rs = pst.executeQuery()){
                            while (rs.next()){
                                // Each line needs a read and then a write of the product stock.
                                // These run on the same connection while this result set is still
                                // open.
                                Long idProduto = rs.getLong("idProduto");
                                BigDecimal quantidade = rs.getBigDecimal("quantidade");
                                BigDecimal estoqueAtual = BigDecimal.ZERO;
                                BigDecimal estoqueAtualizado = BigDecimal.ZERO;
                                try {
                                    sql = "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?";
                                    try (PreparedStatement pst1 = conn.prepareStatement(sql)){
                                        pst1.setLong(1, empresaAtual.getId());
                                        pst1.setLong(2, idProduto);
                                        try (ResultSet rs1 = pst1.executeQuery()){
                                            if(rs1.next()){
                                                estoqueAtual = rs1.getBigDecimal("estoqueAtual");
                                                // Cancelling an outgoing document (S) puts the
                                                // quantity back, and cancelling an incoming one (E)
                                                // takes it out again. For example, with stock 10 and
                                                // quantity 3, S gives 13 and E gives 7.
                                                if(entity.getTipo() == DocUtil.Tipo.S){
                                                    estoqueAtualizado = estoqueAtual.add(quantidade);
                                                }else if(entity.getTipo() == DocUtil.Tipo.E){
                                                    estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    DialogException.open("Problemas ao consultar estoque do produto", e).get();
                                    conn.rollback(); conn.setAutoCommit(true);
                                    return true;
                                }
                                try {
                                    // If no product row was found, this update uses the same
                                    // company and id filter, so it matches no row.
                                    sql = "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?";
                                    try (PreparedStatement pst1 = conn.prepareStatement(sql)){
                                        pst1.setBigDecimal(1, estoqueAtualizado);
                                        pst1.setLong(2, empresaAtual.getId());
                                        pst1.setLong(3, idProduto);
                                        pst1.execute();
                                    }
                                }catch (Exception e){
                                    DialogException.open("Problemas ao atualizar estoque do produto", e).get();
                                    conn.rollback(); conn.setAutoCommit(true);
                                    return true;
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao consultar movimentação de estoque", e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            // Financial and cash entries are reversed only when the document type's parameters say
            // it generates cash.
            if(isGeraCaixa){
                try {
                    sql = "UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        // Financial entries are marked with situation C rather than deleted. An
                        // outgoing document's entries are receivables (R) and any other document's
                        // entries are payables (P).
                        pst.setString(1, FinanceiroUtil.Situacao.C.name());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
                try {
                    // Cash entries are soft-deleted by stamping deletedAt, so the rows stay in the
                    // table.
                    sql = "UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                    try (PreparedStatement pst = conn.prepareStatement(sql)){
                        pst.setObject(1, LocalDateTime.now());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                }catch (Exception e){
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), e).get();
                    conn.rollback(); conn.setAutoCommit(true);
                    return true;
                }
            }
            // Residual files are removed only after the commit succeeds, so a rolled-back
            // cancellation keeps its files.
            if(!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                excluirArquivosResiduais(entity);
            }

        }catch (Exception e){
            // This catch handles failures outside the individual steps, such as opening the
            // connection or committing. In that case the method reports failure through falha.
            falha = true;
            DialogException.open("Problemas ao cancelar documento", e).get();
        }

        return falha;
    }

}
