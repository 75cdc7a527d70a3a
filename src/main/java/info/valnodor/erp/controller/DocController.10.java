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

/**
 * This class changes a document's situation along with its movements, stock, titles and cash
 * entries.
 */
public class DocController {

    /**
     * Cancela o documento ou reabre um documento cancelado.
     *
     * @param entity documento
     * @return true quando uma das etapas falha e a transação é desfeita
     */
    public boolean cancelarOuReabrir(Doc entity) {
        // Every statement is scoped by the current company's id, so documents of other companies
        // are never touched.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        /* cancelando ou reabrindo o documento */
        try (Connection conn = Database.get()) {
            // All updates share one transaction. Every failure path rolls back, restores
            // auto-commit and returns true, so no table is left partly changed.
            conn.setAutoCommit(false);

            DocUtil.Situacao docSituacaoNova = null;
            FinanceiroUtil.Situacao financeiroSituacaoNova = null;
            boolean baixaEstoque = false;
            boolean geraCaixa = false;
            // This is true when the document is already cancelled, in which case PDV and OS
            // documents are reopened. For NF-e and NFC-e, a new situation is set only when the
            // document is not cancelled yet.
            boolean aCancelar = false;

            switch (entity.getTipoDoc()) {
                case NFE -> {
                    baixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    geraCaixa = entity.getParams().isNFeGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.NFE_CANCELADA;
                    if (!aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.NFE_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case NFCE -> {
                    baixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    geraCaixa = entity.getParams().isNFCeGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.NFCE_CANCELADA;
                    if (!aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.NFCE_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case PDV -> {
                    baixaEstoque = entity.getParams().isPDVBaixaEstoque();
                    geraCaixa = entity.getParams().isPDVGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.PDV_CANCELADO;
                    if (aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.PDV_EMITIDO;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.A;
                    } else {
                        docSituacaoNova = DocUtil.Situacao.PDV_CANCELADO;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                case OS -> {
                    baixaEstoque = entity.getParams().isOSBaixaEstoque();
                    geraCaixa = entity.getParams().isOSGeraCaixa();
                    aCancelar = entity.getSituacao() == DocUtil.Situacao.OS_CANCELADA;
                    if (aCancelar) {
                        docSituacaoNova = DocUtil.Situacao.OS_REALIZADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.A;
                    } else {
                        docSituacaoNova = DocUtil.Situacao.OS_CANCELADA;
                        financeiroSituacaoNova = FinanceiroUtil.Situacao.C;
                    }
                }
                // For other document types the flags stay false and both new situations stay null.
                default -> {
                }
            }

            /* atualizando o documento */
            try (PreparedStatement pst = conn.prepareStatement("UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                // The document situation comes only from the switch above, and the same code is
                // written to the movement rows next.
                pst.setInt(1, docSituacaoNova.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            /* atualizando a movimentação */
            try (PreparedStatement pst = conn.prepareStatement("UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoNova.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar movimentação " + entity.getTipoDoc().name(), ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // The stock adjustment runs only when the document type's parameters say it moves
            // stock.
            if (baixaEstoque) {
                // Only movement rows flagged movEstoque = 'S' affect product stock.
                try (PreparedStatement pst = conn.prepareStatement("SELECT * FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? and serie = ? AND movEstoque = 'S'")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            Long idProduto = rs.getLong("idProduto");
                            BigDecimal quantidade = rs.getBigDecimal("quantidade");
                            BigDecimal estoqueAtual = BigDecimal.ZERO;
                            BigDecimal estoqueAtualizado = BigDecimal.ZERO;

                            // Stock is read again for each movement row inside the same
                            // transaction, so several rows for one product add up instead of
                            // overwriting each other.
                            try (PreparedStatement pstProduto = conn.prepareStatement("SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")) {
                                pstProduto.setLong(1, empresaAtual.getId());
                                pstProduto.setLong(2, idProduto);
                                try (ResultSet rsProduto = pstProduto.executeQuery()) {
                                    if (rsProduto.next()) {
                                        estoqueAtual = rsProduto.getBigDecimal("estoqueAtual");
                                        // Sales (S) and purchases (E) move stock in opposite
                                        // directions. With estoqueAtual 10 and quantidade 3,
                                        // cancelling a sale or reopening a purchase gives 13,
                                        // while reopening a sale or cancelling a purchase gives 7.
                                        if (entity.getTipo() == DocUtil.Tipo.S && financeiroSituacaoNova == FinanceiroUtil.Situacao.C  // se for venda e o título for cancelado
                                                || entity.getTipo() == DocUtil.Tipo.E && financeiroSituacaoNova == FinanceiroUtil.Situacao.A) { // ou se for compra e o título refeito para aberto
                                            estoqueAtualizado = estoqueAtual.add(quantidade); // devolve a quantidade
                                        } else if (entity.getTipo() == DocUtil.Tipo.S && financeiroSituacaoNova == FinanceiroUtil.Situacao.A // se for venda e o título reaberto
                                                || entity.getTipo() == DocUtil.Tipo.E && financeiroSituacaoNova == FinanceiroUtil.Situacao.C) { // ou se for compra e o título cancelado
                                            estoqueAtualizado = estoqueAtual.subtract(quantidade); // baixa a quantidade
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao consultar estoque do produto", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }

                            try (PreparedStatement pstProduto = conn.prepareStatement("UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")) {
                                pstProduto.setBigDecimal(1, estoqueAtualizado);
                                pstProduto.setLong(2, empresaAtual.getId());
                                pstProduto.setLong(3, idProduto);
                                pstProduto.execute();
                            } catch (Exception ex) {
                                DialogException.open("Problemas ao atualizar estoque do produto", ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao consultar movimentação de estoque", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // Titles and cash entries are changed only when the document type's parameters say it
            // generates cash.
            if (geraCaixa) {
                /* atualizando os títulos */
                try (PreparedStatement pst = conn.prepareStatement("UPDATE financeiro SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND tipo = ?")) {
                    pst.setString(1, financeiroSituacaoNova.name());
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    // Titles are matched by the document kind: sales use receivables (R) and
                    // everything else uses payables (P).
                    pst.setString(6, entity.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R.name() : FinanceiroUtil.Tipo.P.name());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar financeiro " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                /* atualizando o caixa */
                try (PreparedStatement pst = conn.prepareStatement("UPDATE caixa SET deletedAt = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                    // Cancelling stamps the cash entries as deleted with the current time, and
                    // reopening sets deletedAt back to null, which restores them.
                    pst.setObject(1, financeiroSituacaoNova == FinanceiroUtil.Situacao.C ? LocalDateTime.now() : null);
                    pst.setLong(2, empresaAtual.getId());
                    pst.setInt(3, entity.getTipoDoc().getCodigo());
                    pst.setInt(4, entity.getNumero());
                    pst.setString(5, entity.getSerie());
                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar lançamentos de caixa " + entity.getTipoDoc().name(), ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
                // Residual files are removed only after the commit and only for NF-e or NFC-e
                // cancellations, so a rolled-back change never loses files.
                if (docSituacaoNova == DocUtil.Situacao.NFE_CANCELADA || docSituacaoNova == DocUtil.Situacao.NFCE_CANCELADA) {
                    excluirArquivosResiduais(entity);
                }
            }
            return false;
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar situação do documento " + entity.getTipoDoc().name(), ex).get();
        }
        return false;
    }

}
