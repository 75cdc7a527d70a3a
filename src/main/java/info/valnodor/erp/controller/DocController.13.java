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

    /**
     * Marks an NF-e or NFC-e as voided in one transaction, undoing its stock and cash effects
     * where its parameters had applied them. Returns true when it aborted or failed, false only
     * after a successful commit.
     */
    public boolean inutilizar(final Doc entity) {
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (final Connection conn = Database.get()) {
            // All statements below share this transaction, so any failure rolls back every earlier
            // update in this call.
            conn.setAutoCommit(false);
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            // Only a placeholder: NFE and NFCE overwrite it, and every other type returns before
            // it is used.
            DocUtil.Situacao docSituacaoInutilizado = DocUtil.Situacao.AJUSTE;
            switch (entity.getTipoDoc()) {
                case NFE -> {
                    // These parameter flags decide whether stock and cash entries are reversed
                    // below. A document whose settings never moved them is left alone there.
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFE_INUTILIZADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFCE_INUTILIZADA;
                }
                default -> {
                    // Nothing has been written yet, so returning here needs no rollback. It still
                    // reports true like a failure.
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
                }
            }
            String sql;

            try {
                // Rows are matched by company, type, number and series, taken from the company
                // open in the main window, not from the entity.
                sql = "UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setInt(1, docSituacaoInutilizado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            } catch (final Exception ex) {
                // Every step handles failure the same way: show the dialog, roll back, restore
                // auto-commit and return true.
                DialogException.open("Problemas ao atualizar documento " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                // The item rows get the same situation code as the header row.
                sql = "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setInt(1, docSituacaoInutilizado.getSituacao());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                }
            } catch (final Exception ex) {
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (isBaixaEstoque) {
                try {
                    // Only items flagged movEstoque = 'S' changed stock, so only they are
                    // reversed.
                    sql = "SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'";
                    try(final PreparedStatement pst = conn.prepareStatement(sql)) {
                        pst.setLong(1, empresaAtual.getId());
                        pst.setInt(2, entity.getTipoDoc().getCodigo());
                        pst.setInt(3, entity.getNumero());
                        pst.setString(4, entity.getSerie());
                        try(final ResultSet rs = pst.executeQuery()) {
                            while (rs.next()) {
                                final Long idProduto = rs.getLong("idProduto");
                                final BigDecimal quantidade = rs.getBigDecimal("quantidade");
                                final BigDecimal estoqueAtual;
                                BigDecimal estoqueAtualizado = BigDecimal.ZERO;
                                try {
                                    // These statements run on the same connection while the item
                                    // result set is still open.
                                    sql = "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?";
                                    try(final PreparedStatement pstSelect = conn.prepareStatement(sql)) {
                                        pstSelect.setLong(1, empresaAtual.getId());
                                        pstSelect.setLong(2, idProduto);
                                        try(final ResultSet rsSelect = pstSelect.executeQuery()) {
                                            if (rsSelect.next()) {
                                                // Reverses the stock movement made by the document
                                                estoqueAtual = rsSelect.getBigDecimal("estoqueAtual");
                                                // Stock 10 with an outgoing (S) item of 3 becomes
                                                // 13, and an incoming (E) item of 3 brings it back
                                                // to 7.
                                                if (entity.getTipo() == DocUtil.Tipo.S) {
                                                    estoqueAtualizado = estoqueAtual.add(quantidade);
                                                } else if (entity.getTipo() == DocUtil.Tipo.E) {
                                                    estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                                }
                                            }
                                        }
                                    }
                                } catch (final Exception ex) {
                                    DialogException.open("Problemas ao consultar estoque do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                                try {
                                    sql = "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?";
                                    try(final PreparedStatement pstUpdate = conn.prepareStatement(sql)) {
                                        pstUpdate.setBigDecimal(1, estoqueAtualizado);
                                        pstUpdate.setLong(2, empresaAtual.getId());
                                        pstUpdate.setLong(3, idProduto);
                                        pstUpdate.execute();
                                    }
                                } catch (final Exception ex) {
                                    DialogException.open("Problemas ao atualizar estoque do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                    // Catches errors from reading the item rows. Failures inside the loop have
                    // already returned.
                    DialogException.open("Problemas ao consultar movimentação de estoque", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            if (isGeraCaixa) {
                try {
                    sql = "UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND"
                            + " tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?";
                    try (final PreparedStatement pst = conn.prepareStatement(sql)) {
                        pst.setString(1, FinanceiroUtil.Situacao.C.name());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        // Outgoing documents created receivables (R), and all others payables (P).
                        // Only entries of that kind are cancelled.
                        pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                        pst.execute();
                    }
                } catch (final Exception ex) {
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                try {
                    sql = "UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?";
                    try(final PreparedStatement pst = conn.prepareStatement(sql)) {
                        // Cash entries are soft-deleted with the current local time rather than
                        // removed.
                        pst.setObject(1, LocalDateTime.now());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (final Exception ex) {
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // Every failure path returns earlier, so auto-commit is still false here.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                // Leftover files are removed only after the commit, so a rolled-back void keeps
                // them.
                excluirArquivosResiduais(entity);
            }
        } catch (final Exception ex) {
            // Reached for errors in obtaining the connection, committing or rolling back. It does
            // not roll back itself.
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
            return true;
        }
        return false;
    }

}
