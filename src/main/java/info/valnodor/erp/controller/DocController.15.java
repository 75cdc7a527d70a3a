package info.valnodor.erp.controller;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DocController {

    private static CaixaController caixaController;

    /**
     * Returns true when any step failed and everything was rolled back, and false once the
     * deletion is committed. Each failure opens a dialog before returning.
     */
    public boolean delete(Doc entity) {
        // Every statement is scoped to the company currently open in the main window, not to a
        // company carried by the document. A document is keyed by (idEmpresa, tipoDoc, numero,
        // serie).
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean isBaixaEstoque = false;
        boolean isGeraCaixa = false;

        // Types without a case leave both flags false. Their stock is not reverted and their cash
        // entries are kept, but movDocs rows are still deleted.
        switch (entity.getTipoDoc()) {
            case NFE -> {
                isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFeGeraCaixa();
            }
            case NFCE -> {
                isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
            }
            case NFF -> {
                isBaixaEstoque = entity.getParams().isNFCompraBaixaEstoque();
                isGeraCaixa = entity.getParams().isNFCompraGeraCaixa();
            }
            case PDV -> {
                isBaixaEstoque = entity.getParams().isPDVBaixaEstoque();
                isGeraCaixa = entity.getParams().isPDVGeraCaixa();
            }
            case OS -> {
                isBaixaEstoque = entity.getParams().isOSBaixaEstoque();
                isGeraCaixa = entity.getParams().isOSGeraCaixa();
            }
        }

        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            // The document row goes first. Its movdocs rows are still read afterwards, which works
            // because they are deleted only further down in the same transaction.
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM docs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover documento (docs)", ex).get();
                // Each failure rolls back and restores auto-commit before returning, so the
                // connection is not left in an open transaction.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (isBaixaEstoque) {
                // Reverts the stock movement of each item before removing the movements
                try (PreparedStatement pst = conn.prepareStatement("SELECT idProduto, quantidade FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    // Only items flagged as having moved stock are reverted, so stock stays
                    // unchanged for the others.
                    pst.setString(5, "S");
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            Long idProduto = rs.getLong("idProduto");
                            BigDecimal qtd = rs.getBigDecimal("quantidade");

                            BigDecimal estoque = BigDecimal.ZERO;
                            BigDecimal resultQtd = BigDecimal.ZERO;

                            try (PreparedStatement pst1 = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
                                pst1.setLong(1, empresaAtual.getId());
                                pst1.setLong(2, idProduto);
                                try (ResultSet rs1 = pst1.executeQuery()) {
                                    // When no product row matches, resultQtd stays zero, and the
                                    // UPDATE below matches no row either.
                                    if (rs1.next()) {
                                        estoque = rs1.getBigDecimal("estoqueAtual");
                                        // For Tipo S the stock is added back, otherwise it is
                                        // taken out. For example, with estoqueAtual 10 and
                                        // quantidade 3 this gives 13 for S and 7 for any other
                                        // Tipo.
                                        resultQtd = entity.getTipo() == DocUtil.Tipo.S ? estoque.add(qtd) : estoque.subtract(qtd);
                                    }
                                }
                            }
                            try (PreparedStatement pst1 = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
                                pst1.setBigDecimal(1, resultQtd);
                                pst1.setLong(2, empresaAtual.getId());
                                pst1.setLong(3, idProduto);
                                pst1.execute();
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao atualizar estoque atual (produtos)", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                }

                // This must run after the loop above, which needs these rows to know what to
                // revert.
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            } else {
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM movDocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover movimentação (movdocs)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            try (PreparedStatement pst = conn.prepareStatement("delete from docs_referenciados where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover documentos referenciados (docs_referenciados)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM pagamentos WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao remover pagamentos", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (isGeraCaixa) {
                CaixaHistorico ch = caixaController.getCaixaHistorico();
                // Only the entries in the current cash register history are removed, so entries
                // under any other idCaixa are kept.
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM caixa WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idCaixa = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    pst.setLong(5, ch.getId());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover lançamentos (caixa)", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                try (PreparedStatement pst = conn.prepareStatement("DELETE FROM financeiro WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    // Documents of Tipo S remove receivables (R), and all others remove payables
                    // (P).
                    pst.setString(5, entity.getTipo() == DocUtil.Tipo.S ? "R" : "P");
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao remover financeiro", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            // If the deleted document holds the company's last number, that number is rolled back
            if (entity.getTipoDoc() == DocUtil.TipoDoc.NFE || entity.getTipoDoc() == DocUtil.TipoDoc.NFCE) {
                int proxId = 0;
                StringBuilder select = new StringBuilder();

                switch (entity.getTipoDoc()) {
                    case NFE -> select.append("SELECT COALESCE(NFeNumero, 0) AS ID FROM empresas WHERE id = ? ");
                    case NFCE -> select.append("SELECT COALESCE(NFCeNumero, 0) AS ID FROM empresas WHERE id = ? ");
                }
                try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter numero de documento do cadastro da empresa", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                // The counter is only stepped back when this document holds the last issued
                // number. For example, with NFeNumero 120, deleting number 120 stores 119, while
                // deleting 118 leaves 120. A null counter reads as 0.
                if (entity.getNumero() == proxId) {
                    StringBuilder update = new StringBuilder();

                    switch (entity.getTipoDoc()) {
                        case NFE ->
                            update.append("UPDATE empresas SET NFeNumero = ? WHERE id = ? ");
                        case NFCE ->
                            update.append("UPDATE empresas SET NFCeNumero = ? WHERE id = ?");
                    }
                    try (PreparedStatement pst = conn.prepareStatement(update.toString())) {
                        // The counter is stored as the previous number, so the next issue reuses
                        // the deleted one.
                        pst.setInt(1, proxId - 1);
                        pst.setLong(2, empresaAtual.getId());
                        pst.execute();
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao atualizar numeração no cadastro da empresa", ex).get();
                        conn.rollback();
                        conn.setAutoCommit(true);
                        return true;
                    }
                }
            }
            // Auto-commit is still off here only if no step rolled back. Leftover files are
            // removed only after the commit, so a failed deletion keeps them.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);

                excluirArquivosResiduais(entity);
            }
        } catch (Exception ex) {
            // Failures not caught by a step handler end here and also return true.
            DialogException.open("Problemas ao excluir documento " + entity.getTipoDoc().name(), ex).get();
            return true;
        }
        return false;
    }
}
