package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.compra.Markup;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

public class DocController {

    /**
     * Returns true only when one of the two updates failed and was rolled back. It returns false
     * after a commit, and also when opening the connection or committing throws.
     */
    public boolean updateContingencia(final Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (var conn = Database.get()) {
            // Both updates run in one transaction so docs and movdocs never end up with different
            // situacao values for the same document.
            conn.setAutoCommit(false);
            // A document is identified by the current company, document type, number and series.
            // Every matching row is updated.
            try (var pst = conn.prepareStatement("update docs set situacao=?, protocolo=? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setInt(1, entity.getSituacao().getSituacao());
                pst.setString(2, entity.getProtocolo());
                pst.setLong(3, empresaAtual.getId());
                pst.setInt(4, entity.getTipoDoc().getCodigo());
                pst.setInt(5, entity.getNumero());
                pst.setString(6, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento (docs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try (var pst = conn.prepareStatement("update movdocs set situacao = ? where idEmpresa = ? and tipoDoc = ? and numero = ? and serie = ?")) {
                pst.setInt(1, entity.getSituacao().getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar documento (movdocs)", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Auto-commit was turned off above, so this commits both updates together.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar documento", ex).get();
        }
        return false;
    }

    /**
     * The whole list is one transaction. A failing item rolls back every item before it and
     * returns true. An empty list commits nothing and returns false.
     */
    public boolean updateMarkup(final List<Markup> lista) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (var conn = Database.get()) {
            final String sql = "update produtos set nome = ?, vlrCusto = ?, vlrCustoAdc = ?, vlrMargem = ?, vlrVenda = ?, usuario = ?, dtAtualizacao = now() where idEmpresa = ? AND id = ?";

            conn.setAutoCommit(false);
            for (Markup markup : lista) {

                // Missing values are stored as zero rather than null.
                BigDecimal vlrCusto = Optional.ofNullable(markup.getVlrCusto()).orElse(BigDecimal.ZERO);
                BigDecimal custoOper = Optional.ofNullable(markup.getCustoOper()).orElse(BigDecimal.ZERO);
                BigDecimal perLucroBruto = Optional.ofNullable(markup.getPerLucroBruto()).orElse(BigDecimal.ZERO);
                BigDecimal vlrVendaNovo = Optional.ofNullable(markup.getVlrVendaNovo()).orElse(BigDecimal.ZERO);

                try (var pst = conn.prepareStatement(sql)) {
                    pst.setString(1, markup.getDescricao());
                    pst.setBigDecimal(2, vlrCusto);
                    // vlrCustoAdc is cost plus operating cost. For example, 10.00 + 2.50 = 12.50.
                    pst.setBigDecimal(3, vlrCusto.add(custoOper));
                    pst.setBigDecimal(4, perLucroBruto);
                    pst.setBigDecimal(5, vlrVendaNovo);

                    pst.setLong(6, usuarioAtual.getId());
                    pst.setLong(7, empresaAtual.getId());
                    // Each product is matched by its code within the current company, so codes
                    // from other companies are not touched.
                    pst.setLong(8, markup.getCodigo());

                    pst.execute();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar informações de Markup", ex).get();
                    conn.rollback();
                    conn.setAutoCommit(true);
                    return true;
                }

            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar informações de Markup", ex).get();
        }

        return false;
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where) throws Exception {
        // These overloads fill in no payment form and a null order for the full getAll.
        return this.getAll(tipoDoc, where, Optional.empty(), null);
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where, String orderBy) throws Exception {
        return this.getAll(tipoDoc, where, Optional.empty(), orderBy);
    }

    public List<Doc> getAll(final DocUtil.TipoDoc tipoDoc, final StringBuilder where, Optional<FormaPagamento> formaPagamento) throws Exception {
        return this.getAll(tipoDoc, where, formaPagamento, null);
    }


}
