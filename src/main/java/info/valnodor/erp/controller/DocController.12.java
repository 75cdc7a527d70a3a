package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JOptionPane;

public class DocController {
    /**
     * Marks the document and its movement rows as reversed in one transaction. Returns true when
     * the operation was aborted or failed, false on success.
     */
    public boolean estornar(DocUtil.TipoDoc tipoDocEstorno, int numeroEstorno, String codigoSerieEstorno) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            // Both updates share one transaction, so a failure in either leaves docs and movdocs
            // unchanged.
            conn.setAutoCommit(false);

            DocUtil.Situacao docSituacaoEstorno = DocUtil.Situacao.NFE_ESTORNADA;

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE docs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoEstorno.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, tipoDocEstorno.getCodigo());
                pst.setInt(4, numeroEstorno);
                pst.setString(5, codigoSerieEstorno);
                // A key that matches no row is not treated as a failure.
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar documento " + tipoDocEstorno.name(), e).get();
                // Rolls back the pending update and restores auto-commit before the connection is
                // closed.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoEstorno.getSituacao());
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, tipoDocEstorno.getCodigo());
                pst.setInt(4, numeroEstorno);
                pst.setString(5, codigoSerieEstorno);
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar movimentação " + tipoDocEstorno.name(), e).get();
                // Also undoes the docs update made above, so the two tables stay in step.
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            DialogException.open("Problemas ao realizar estorno", e).get();
            return true;
        }

        return false;
    }

    /**
     * Stores the approval data for an NFC-e or NF-e in docs and movdocs atomically. Returns true
     * when aborted or failed, false on success.
     */
    public boolean consultaAprovacao(Doc doc) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            DocUtil.Situacao docSituacaoAprovado = null;

            conn.setAutoCommit(false);

            // Only NFCE and NFE are accepted; any other type returns before anything is written.
            switch (doc.getTipoDoc()) {
                case NFCE:
                    docSituacaoAprovado = DocUtil.Situacao.NFCE_APROVADA;
                    break;
                case NFE:
                    docSituacaoAprovado = DocUtil.Situacao.NFE_APROVADA;
                    break;
                default:
                    JOptionPane.showMessageDialog(null, "Documento não permitido neste metodo!");
                    return true;
            }

            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE docs SET situacao = ?, protocolo = ?, dataEmissao = ?, horaEmissao = ?, chave = ? " +
                            "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoAprovado.getSituacao());
                pst.setString(2, doc.getProtocolo());
                pst.setObject(3, doc.getDataEmissao());
                pst.setObject(4, doc.getHoraEmissao());
                pst.setString(5, doc.getChave());
                pst.setLong(6, empresaAtual.getId());
                pst.setInt(7, doc.getTipoDoc().getCodigo());
                pst.setInt(8, doc.getNumero());
                pst.setString(9, doc.getSerie());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar documento " + doc.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // The movement date and time are taken from the document's emission date and time.
            try (PreparedStatement pst = conn.prepareStatement(
                    "UPDATE movdocs SET situacao = ?, dataMov = ?, horaMov = ? " +
                            "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")) {
                pst.setInt(1, docSituacaoAprovado.getSituacao());
                pst.setObject(2, doc.getDataEmissao());
                pst.setObject(3, doc.getHoraEmissao());
                pst.setLong(4, empresaAtual.getId());
                pst.setInt(5, doc.getTipoDoc().getCodigo());
                pst.setInt(6, doc.getNumero());
                pst.setString(7, doc.getSerie());
                pst.execute();
            } catch (Exception e) {
                DialogException.open("Problemas ao atualizar movimentação " + doc.getTipoDoc().name(), e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);

                // Runs only after both updates are committed, so it is skipped if the approval was
                // not stored.
                excluirArquivosResiduais(doc);
            }
        } catch (Exception e) {
            DialogException.open("Problemas ao finalizar alterações do condicional", e).get();
            return true;
        }

        return false;
    }

}
