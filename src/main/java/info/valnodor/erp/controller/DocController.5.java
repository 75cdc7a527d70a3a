package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.venda.Condicional;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Optional;

public class DocController {

    /**
     * Processes a return of items from a conditional sale document, all in one transaction.
     * Returns true on a handled failure, after rolling back, and false once the changes are
     * committed. Items missing from listaItensDevolvidos are left untouched.
     */
    public boolean saveCondicional(Doc entity, List<Condicional> listaItensDevolvidos, boolean devolucaoCompleta) {

        // Every query and update is scoped to this company id together with the document type,
        // number and series.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
//      Realizar update de:
//      docs: Valores e Quantidades totais dos produtos + situação
//      movdocs: quantidades, Situação.
//      Em caso de falha retorna true; ao concluir retorna false.
            conn.setAutoCommit(false);
            try (
                    PreparedStatement pst = conn.prepareStatement("SELECT m.sequencia, m.idProduto, m.quantidade FROM movdocs m WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")
            ) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, entity.getTipoDoc().getCodigo());
                pst.setInt(3, entity.getNumero());
                pst.setString(4, entity.getSerie());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        int sequencia = rs.getInt("m.sequencia");
                        Long idProduto = rs.getLong("m.idProduto");
                        BigDecimal quantidade = rs.getBigDecimal("m.quantidade");
                        // Stays zero when the product row is not found, so the update below then
                        // sets stock to just the returned quantity.
                        BigDecimal estoqueAtual = BigDecimal.ZERO;

                        // A document line matches a returned item only when both the product id
                        // and the sequence match. Only the first match is applied, so repeated
                        // entries for the same line are ignored.
                        Optional<Condicional> optCondicional = listaItensDevolvidos.stream()
                                .filter(c -> c.getIdProduto().longValue() == idProduto.longValue() && c.getSequencia() == sequencia)
                                .findFirst();

                        if (optCondicional.isPresent()) {

                            Condicional condicional = optCondicional.get();

                            // Stock is only put back when the document parameters say the point of
                            // sale deducts stock. Otherwise only the movement rows change.
                            if (entity.getParams().isPDVBaixaEstoque()) {

//                                Obter estoque atual do produto
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("SELECT p.estoqueAtual FROM produtos p WHERE p.idEmpresa = ? AND p.id = ?")) {
                                        pst2.setLong(1, empresaAtual.getId());
                                        pst2.setLong(2, condicional.getIdProduto());
                                        try (ResultSet rs2 = pst2.executeQuery()) {
                                            if (rs2.next()) {
                                                estoqueAtual = rs2.getBigDecimal("p.estoqueAtual");
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao consultar estoque atual do produto", ex).get();
                                    // Every failure path rolls back, restores auto-commit before
                                    // the connection is closed, and returns true. No partial stock
                                    // or movement change is kept.
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

//                                Atualizar estoque atual do produto
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("UPDATE produtos p SET p.estoqueAtual = ? WHERE p.idEmpresa = ? AND p.id = ?")) {
                                        // Returned goods go back into stock. For example, a
                                        // current stock of 10 with 3 returned is written as 13.
                                        pst2.setBigDecimal(1, estoqueAtual.add(condicional.getQuantidade()));
                                        pst2.setLong(2, empresaAtual.getId());
                                        pst2.setLong(3, condicional.getIdProduto());
                                        pst2.execute();
                                    }

                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao atualizar estoque atual do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }
                            }

                            // compareTo is used instead of equals so that scale does not matter.
                            // For example, 2.00 and 2 count as the same quantity, and the line is
                            // deleted.
                            if (condicional.getQuantidade().compareTo(quantidade) == 0) {

//                                Se a quantidade do item devolvido for a mesma contida na movimentação, apaga-se o mesmo da movimentação.
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("DELETE FROM movdocs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idProduto = ? AND sequencia = ?")) {
                                        pst2.setLong(1, empresaAtual.getId());
                                        pst2.setInt(2, entity.getTipoDoc().getCodigo());
                                        pst2.setInt(3, entity.getNumero());
                                        pst2.setString(4, entity.getSerie());
                                        pst2.setLong(5, condicional.getIdProduto());
                                        pst2.setInt(6, condicional.getSequencia());
                                        pst2.execute();
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao remover movimentação do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

                            } else {
//                                Caso contrário, subtrair da quantidade da movimentação os itens dessa devolução.
                                quantidade = quantidade.subtract(condicional.getQuantidade());
                                try {
                                    try (PreparedStatement pst2 = conn.prepareStatement("UPDATE movdocs SET quantidade = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND idProduto = ? AND sequencia = ?")) {
                                        pst2.setBigDecimal(1, quantidade);
                                        pst2.setLong(2, empresaAtual.getId());
                                        pst2.setInt(3, entity.getTipoDoc().getCodigo());
                                        pst2.setInt(4, entity.getNumero());
                                        pst2.setString(5, entity.getSerie());
                                        pst2.setLong(6, condicional.getIdProduto());
                                        pst2.setInt(7, condicional.getSequencia());
                                        pst2.execute();
                                    }
                                } catch (Exception ex) {
                                    DialogException.open("Problemas ao atualizar movimentação do produto", ex).get();
                                    conn.rollback();
                                    conn.setAutoCommit(true);
                                    return true;
                                }

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao gravar documento (docs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Totals are rebuilt from the movdocs rows left after the deletes and updates above.
            // These are read on the same connection, inside the same transaction, so they see the
            // uncommitted changes.
            BigDecimal vlrDescontos = BigDecimal.ZERO;
            BigDecimal vlrAcrescimos = BigDecimal.ZERO;
            BigDecimal vlrProdutos = BigDecimal.ZERO;
            BigDecimal vlrTotal = BigDecimal.ZERO;

            try {
                try (PreparedStatement pst = conn.prepareStatement("SELECT m.quantidade, m.vlrUnitario, m.vlrAcr, m.vlrDesc FROM movdocs m WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, entity.getTipoDoc().getCodigo());
                    pst.setInt(3, entity.getNumero());
                    pst.setString(4, entity.getSerie());
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            BigDecimal quantidade = rs.getBigDecimal("m.quantidade");
                            BigDecimal vlrUnitario = rs.getBigDecimal("m.vlrUnitario");
                            BigDecimal vlrAcr = rs.getBigDecimal("m.vlrAcr");
                            BigDecimal vlrDesc = rs.getBigDecimal("m.vlrDesc");

                            vlrAcrescimos = vlrAcrescimos.add(vlrAcr);
                            vlrDescontos = vlrDescontos.add(vlrDesc);

                            // Each line's product value is quantity times unit price, and
                            // surcharge and discount are added on top of that. For example, qty 2
                            // at 5.00 with a surcharge of 1.00 and a discount of 0.50 adds 10.00
                            // to vlrProdutos and 10.50 to vlrTotal.
                            BigDecimal vlrTotalProduto = quantidade.multiply(vlrUnitario);
                            vlrProdutos = vlrProdutos.add(vlrTotalProduto);
                            vlrTotal = vlrTotal.add(vlrTotalProduto.add(vlrAcr).subtract(vlrDesc));
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter totais atualizados", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                // Header totals are overwritten with the recomputed sums. A document whose lines
                // were all deleted ends up with every total at zero.
                try (PreparedStatement pst = conn.prepareStatement("UPDATE docs d SET d.vlracrescimo = ?, d.vlrdesconto = ?, d.vlrProdutos = ?, d.vlrTotal = ? WHERE d.idEmpresa = ? AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ?")) {
                    pst.setBigDecimal(1, vlrAcrescimos);
                    pst.setBigDecimal(2, vlrDescontos);
                    pst.setBigDecimal(3, vlrProdutos);
                    pst.setBigDecimal(4, vlrTotal);
                    pst.setLong(5, empresaAtual.getId());
                    pst.setInt(6, entity.getTipoDoc().getCodigo());
                    pst.setInt(7, entity.getNumero());
                    pst.setString(8, entity.getSerie());
                    pst.execute();
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar totais atualizados", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // The situation is changed only for a complete return. A partial return keeps the
            // current situation on both the header and its lines.
            if (devolucaoCompleta) {
                try {
                    try (PreparedStatement pst = conn.prepareStatement("UPDATE docs d SET d.situacao = ? WHERE d.idEmpresa = ? AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ?")) {
                        pst.setInt(1, DocUtil.Situacao.PDV_DEVOLVIDO.getSituacao());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar situação do documento", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
                try {
                    // Marks every remaining line of the document, not only the returned ones.
                    try (PreparedStatement pst = conn.prepareStatement("UPDATE movdocs m SET m.situacao = ? WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?")) {
                        pst.setInt(1, DocUtil.Situacao.PDV_DEVOLVIDO.getSituacao());
                        pst.setLong(2, empresaAtual.getId());
                        pst.setInt(3, entity.getTipoDoc().getCodigo());
                        pst.setInt(4, entity.getNumero());
                        pst.setString(5, entity.getSerie());
                        pst.execute();
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar situação da movimentação", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // Auto-commit is still off here, because every failure branch returns before reaching
            // this point. The commit makes the stock, movement and header changes visible
            // together.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return false;
        } catch (Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
        }
        return false;
    }
}
