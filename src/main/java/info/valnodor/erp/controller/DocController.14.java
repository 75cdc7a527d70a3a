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
     * Marks an NF-e or NFC-e as denied inside one transaction: the document, its item lines,
     * optionally stock and optionally the finance and cash entries. Returns true when it stopped
     * on an error or an unsupported type, and false once the changes are committed.
     */
    public boolean denegar(Doc entity) {
        // Every statement below is scoped to this company, together with tipoDoc code, numero and
        // serie, so all of them touch the same document.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        // alterar situacao do documento fiscal
        try (Connection conn = Database.get()) {
            // Keeps all updates pending until the single commit below, so that each error branch
            // can roll back everything done so far.
            conn.setAutoCommit(false);

            // iniciar transação

            // definir baixa de estoque?
            boolean isBaixaEstoque = false;
            boolean isGeraCaixa = false;
            // Holds the DENEGADA situation for the document type, and the same value is written to
            // both docs and movdocs.
            DocUtil.Situacao docSituacaoInutilizado = null;
            switch (entity.getTipoDoc()){
                case NFE -> {
                    isBaixaEstoque = entity.getParams().isNFeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFE_DENEGADA;
                }
                case NFCE -> {
                    isBaixaEstoque = entity.getParams().isNFCeBaixaEstoque();
                    isGeraCaixa = entity.getParams().isNFCeGeraCaixa();
                    docSituacaoInutilizado = DocUtil.Situacao.NFCE_DENEGADA;
                }
                // Only NFE and NFCE carry the flags and a denied situation, so any other type is
                // refused before anything is written.
                default -> {
                    JOptionPane.showMessageDialog(null,"Documento não permitido neste metodo!");
                    return true;
                }
            }

            // atualizar situação do documento fiscal
            try(PreparedStatement stmt = conn.prepareStatement(
                    "UPDATE docs SET situacao = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                stmt.setInt(1, docSituacaoInutilizado.getSituacao());
                stmt.setLong(2, empresaAtual.getId());
                stmt.setInt(3, entity.getTipoDoc().getCodigo());
                stmt.setInt(4, entity.getNumero());
                stmt.setString(5, entity.getSerie());
                stmt.execute();
            }catch (Exception ex){
                DialogException.open("Problemas ao atualizar documento "+entity.getTipoDoc().name(),ex).get();
                // Each failure branch rolls back and then restores auto-commit before returning
                // true, leaving the connection back in its default mode.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // atualizar situação dos itens lançados
            try(PreparedStatement stmt = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                stmt.setInt(1, docSituacaoInutilizado.getSituacao());
                stmt.setLong(2, empresaAtual.getId());
                stmt.setInt(3, entity.getTipoDoc().getCodigo());
                stmt.setInt(4, entity.getNumero());
                stmt.setString(5, entity.getSerie());
                stmt.execute();
            }catch (Exception ex){
                DialogException.open("Problemas ao atualizar movimentação "+entity.getTipoDoc().name(),ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // atualizar saldo de itens em estoque
            if(isBaixaEstoque){
                // Only lines with movEstoque = 'S' changed stock when issued, so only those are
                // reversed here.
                try(PreparedStatement stmt = conn.prepareStatement(
                        "SELECT * FROM movdocs "
                        + "WHERE idEmpresa = ? "
                        + "AND tipoDoc = ? "
                        + "AND numero = ? "
                        + "and serie = ? "
                        + "AND movEstoque = 'S'")){
                    stmt.setLong(1, empresaAtual.getId());
                    stmt.setInt(2, entity.getTipoDoc().getCodigo());
                    stmt.setInt(3, entity.getNumero());
                    stmt.setString(4, entity.getSerie());
                    try(ResultSet rows = stmt.executeQuery()){
                        while (rows.next()){
                            Long idProduto = rows.getLong("idProduto");
                            BigDecimal quantidade = rows.getBigDecimal("quantidade");

                            BigDecimal estoqueAtual = BigDecimal.ZERO;
                            BigDecimal estoqueAtualizado = BigDecimal.ZERO;

                            // The balance is read and written while the movdocs result set is
                            // still open on the same connection, one product per line.
                            try(PreparedStatement stmt1 = conn.prepareStatement(
                                    "SELECT estoqueAtual FROM produtos WHERE idEmpresa = ? AND id = ?")){
                                stmt1.setLong(1, empresaAtual.getId());
                                stmt1.setLong(2, idProduto);

                                try(ResultSet rows1 = stmt1.executeQuery()){
                                    if (rows1.next()) {
                                        estoqueAtual = rows1.getBigDecimal("estoqueAtual");
                                        // Denial undoes the original movement. For example, with a
                                        // balance of 10 and a line of 3, a saída becomes 13 and an
                                        // entrada becomes 7.
                                        if (entity.getTipo() == DocUtil.Tipo.S){ // saída
                                            estoqueAtualizado = estoqueAtual.add(quantidade);
                                        }else if (entity.getTipo() == DocUtil.Tipo.E){ // entrada
                                            estoqueAtualizado = estoqueAtual.subtract(quantidade);
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                DialogException.open("Problemas ao consultar estoque do produto",ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }

                            try(PreparedStatement stmt1 = conn.prepareStatement(
                                    "UPDATE produtos SET estoqueAtual = ? WHERE idEmpresa = ? AND id = ?")){
                                stmt1.setBigDecimal(1, estoqueAtualizado); // 1 - saldo a atualizar
                                stmt1.setLong(2, empresaAtual.getId());
                                stmt1.setLong(3, idProduto);
                                stmt1.execute();
                            }catch (Exception ex){
                                DialogException.open("Problemas ao atualizar estoque do produto",ex).get();
                                conn.rollback();
                                conn.setAutoCommit(true);
                                return true;
                            }
                        }
                    }
                }catch (Exception ex){
                    DialogException.open("Problemas ao consultar movimentação de estoque",ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // atualizar movimentos do financeiro
            if(isGeraCaixa){
                try(PreparedStatement stmt = conn.prepareStatement(
                        "UPDATE financeiro SET situacao = ? "
                                + "WHERE idEmpresa = ? "
                                + "AND tipoDoc = ? "
                                + "AND numero = ? "
                                + "AND serie = ? "
                                + "AND tipo = ?")){
                    // Finance rows are cancelled (C), not deleted. Only the side created by this
                    // document is touched: R for a saída, P otherwise.
                    stmt.setString(1, FinanceiroUtil.Situacao.C.name());
                    stmt.setLong(2, empresaAtual.getId());
                    stmt.setInt(3, entity.getTipoDoc().getCodigo());
                    stmt.setInt(4, entity.getNumero());
                    stmt.setString(5, entity.getSerie());
                    stmt.setString(6, (entity.getTipo() == DocUtil.Tipo.S)
                            ? FinanceiroUtil.Tipo.R.name()
                            : FinanceiroUtil.Tipo.P.name());
                    stmt.execute();
                } catch (Exception ex){
                    DialogException.open("Problemas ao atualizar financeiro "+entity.getTipoDoc().name(),ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

                // atualizar movimentos de caixa do sistema
                try(PreparedStatement stmt = conn.prepareStatement(
                        "UPDATE caixa SET deletedAt = ? "
                    + "WHERE idEmpresa = ? "
                    + "AND tipoDoc = ? "
                    + "AND numero = ? "
                    + "AND serie = ?")){
                    // Cash entries are soft-deleted by stamping deletedAt with the current local
                    // time.
                    stmt.setObject(1, LocalDateTime.now());
                    stmt.setLong(2, empresaAtual.getId());
                    stmt.setInt(3, entity.getTipoDoc().getCodigo());
                    stmt.setInt(4, entity.getNumero());
                    stmt.setString(5, entity.getSerie());
                    stmt.execute();
                }catch (Exception ex){
                    DialogException.open("Problemas ao atualizar lançamentos de caixa "+entity.getTipoDoc().name(),ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }
            }

            // Auto-commit was switched off above and only the error branches switch it back, so on
            // this path the commit always runs.
            if(!conn.getAutoCommit()){
                conn.commit();
                conn.setAutoCommit(true);
                // Excluir arquivos residuais
                excluirArquivosResiduais(entity);
                return false;
            }

            return false;

        }catch (Exception ex){
            // Reached when opening the connection or committing fails. This branch does not call
            // rollback itself.
            DialogException.open("Problemas ao finalizar alterações do condicional",ex).get();
            return true;
        }
    }

}
