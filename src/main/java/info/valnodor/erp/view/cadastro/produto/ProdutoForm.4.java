package info.valnodor.erp.view.cadastro.produto;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.HintManager;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.Ean;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Product registration form. Most of its logic drives the supplier table (jtProdForn), whose
 * columns are found by header name through getColumn. It also handles the tax-rate fields, the
 * product image and barcode generation.
 */
public final class ProdutoForm extends JInternalFrame {

    private final ProdutoController produtoController = new ProdutoController();
    private final PessoaController pessoaController = new PessoaController();


    /**
     * Starts as null. jbRemoverImg replaces it with a fresh principal image, and jbEditarImg
     * changes the current instance in place.
     */
    private ProdutoImagem produtoImagem = null;

    private JPopupMenu jPopupMenu1;
    private ButtonSuccess jbAtualizar;
    private ButtonPesquisar jbBuscaNCM;
    private ButtonPrimary jbGerarBarcode;
    private JFormattedTextField jftfAliqCOFINS;
    private JFormattedTextField jftfAliqPIS;
    private JFormattedTextField jftfVlrVenda;
    private ELabel jlEstoqueAtual;
    private ELabel jlImgProduto;
    private ELabel jlNatOper;
    private ELabel jlSitTrib;
    private ELabel jlUnMed;
    private JTable jtProdForn;
    private JTextField jtfCodBarras;
    private ETextField jtfCodigo;
    private JTextField jtfNome;
    private JTextField jtfReferencia;
    private JFormattedTextField jtfValorICMSSubstituto;

    private void jtProdFornPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jtProdFornPropertyChange

        // This property fires both when a cell editor is installed and when it is removed.
        // Checking that the table is no longer editing means the code below runs only after an
        // edit has been committed.
        if ("tableCellEditor".equals(evt.getPropertyName()) && !jtProdForn.isEditing()) {

            int linha = jtProdForn.getSelectedRow();
            int coluna = jtProdForn.getSelectedColumn();

            if (linha != -1 && coluna != -1) {
                if (coluna == getColumn("Código")) {
                    String id = String.valueOf(jtProdForn.getValueAt(linha, coluna));
                    if (StringUtils.isNotBlank(id)) {

                        // The Código cell text must parse as a long. Only people of type
                        // FORNECEDOR are looked up.
                        Optional<Pessoa> optFornecedor = pessoaController.findById(Long.parseLong(id), Pessoa.TipoPessoa.FORNECEDOR);

                        if (optFornecedor.isPresent()) {
                            setFornecedor(optFornecedor, linha);
                        } else {
                            DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
                            table.setValueAt("", linha, coluna);
                            // Relies on the Fornecedor column sitting immediately to the right of
                            // Código. An unknown code clears both the code and the name.
                            table.setValueAt("", linha, coluna + 1);
                            jbAtualizar.setEnabled(true);
                        }

                    }
                }

                if (coluna == getColumn("Última Compra")) {
                    // Reads the model value, parses it as dd/MM/yyyy and writes it back in the
                    // same pattern, so every date cell ends up in one format.
                    LocalDate valor = DataUtil.asLocalDate(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)), "dd/MM/yyyy");
                    jtProdForn.setValueAt(DataUtil.asDate(valor, "dd/MM/yyyy"), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }

                if (coluna == getColumn("Valor")) {
                    // Valor and Fator are parsed and re-formatted the same way, so text like "5"
                    // is stored in the currency format FormatterUtil produces.
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)));
                    jtProdForn.setValueAt(FormatterUtil.currency(valor), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }
                if (coluna == getColumn("Fator")) {
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)));
                    jtProdForn.setValueAt(FormatterUtil.currency(valor), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }
                if (coluna == getColumn("Un Final") || coluna == getColumn("Un XML")) {
                    jbAtualizar.setEnabled(true);
                }
            }
        }

    }

    /**
     * Does nothing when the Optional is empty. Otherwise it writes the supplier id and name into
     * the given row and marks the table as changed.
     */
    private void setFornecedor(Optional<Pessoa> optFornecedor, int linha) {
        if (optFornecedor.isPresent()) {
            jtProdForn.setValueAt(optFornecedor.get().getId(), linha, getColumn("Código"));
            jtProdForn.setValueAt(optFornecedor.get().getNome(), linha, getColumn("Fornecedor"));
            jbAtualizar.setEnabled(true);
        }
    }

    private void jcbCSTNFCeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbCSTNFCeItemStateChanged
    }//GEN-LAST:event_jcbCSTNFCeItemStateChanged

    private void jcbCSTNFCeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbCSTNFCeKeyPressed
    }//GEN-LAST:event_jcbCSTNFCeKeyPressed

    private void jcbCFOPNFCeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbCFOPNFCeKeyPressed
    }//GEN-LAST:event_jcbCFOPNFCeKeyPressed

    private void jtfValorICMSSubstitutoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoFocusGained

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            // JFormattedTextField resets its text and caret while it handles focus gain. Selecting
            // later, on the event queue, keeps the selection from being undone.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfValorICMSSubstitutoFocusGained

    private void jtfValorICMSSubstitutoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoFocusLost

        try {
            // Parsing and then formatting normalizes whatever was typed. On failure the field is
            // cleared and keeps focus, so the user must correct it before leaving.
            BigDecimal vlr = FormatterUtil.currency(jtfValorICMSSubstituto.getText());
            jtfValorICMSSubstituto.setText(FormatterUtil.currency(vlr));
        } catch (Exception ex) {
            jtfValorICMSSubstituto.setText("");
            jtfValorICMSSubstituto.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Substituto!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_jtfValorICMSSubstitutoFocusLost

    private void jtfValorICMSSubstitutoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoKeyPressed
    }//GEN-LAST:event_jtfValorICMSSubstitutoKeyPressed

    private void jtfValorICMSSubstitutoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoKeyTyped
        // Only digits and the comma decimal separator are typed. A dot or a minus sign is dropped.
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfValorICMSSubstitutoKeyTyped

    private void jcbOrigemMercadoriaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbOrigemMercadoriaKeyPressed
    }//GEN-LAST:event_jcbOrigemMercadoriaKeyPressed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed

        if (jtProdForn.isEditing()) {
            // Commits any pending cell edit first, so the chosen supplier is not overwritten when
            // the editor closes.
            jtProdForn.getCellEditor().stopCellEditing();
        }

        Pessoa cliFornSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
        // The search returns null when nothing is chosen, and ofNullable turns that into a no-op.
        setFornecedor(Optional.ofNullable(cliFornSelecionado), jtProdForn.getSelectedRow());
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jtProdFornMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jtProdFornMouseClicked
        // On a single right-click, the cell under the pointer is selected before the popup opens,
        // so the menu actions act on that row. Here y holds the column and x the row.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int y = jtProdForn.columnAtPoint(evt.getPoint());
            int x = jtProdForn.rowAtPoint(evt.getPoint());

            if (x != -1 && y != -1) {
                jtProdForn.setColumnSelectionInterval(y, y);
                jtProdForn.setRowSelectionInterval(x, x);
            }

            jPopupMenu1.show(jtProdForn, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jtProdFornMouseClicked

    private void jftfAliqPISFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqPISFocusGained

    private void jftfAliqPISFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqPIS.getText());
            jftfAliqPIS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            // Unlike the ICMS field, a PIS or COFINS rate that fails to parse falls back to "0,00"
            // instead of an empty field.
            jftfAliqPIS.setText("0,00");
            jftfAliqPIS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq pis!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqPISFocusLost

    private void jftfAliqPISKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqPISKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqPISKeyTyped

    private void jftfAliqCOFINSFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqCOFINSFocusGained

    private void jftfAliqCOFINSFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqCOFINS.getText());
            jftfAliqCOFINS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqCOFINS.setText("0,00");
            jftfAliqCOFINS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq cofins!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqCOFINSFocusLost

    private void jftfAliqCOFINSKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqCOFINSKeyTyped

    private void jtfReferenciaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfReferenciaFocusLost

        String referencia = StringUtils.trim(((JTextField) evt.getSource()).getText());

        if (StringUtils.isNotBlank(referencia)) {

            // The current product code is passed along with the reference. A match only asks the
            // user, and saving is not blocked.
            boolean validar = produtoController.isExisteReferencia(referencia, jtfCodigo.getText());
            if (validar) {
                int resp = Notificacao.monta()
                        .setTipo(11)
                        .setIcon("icons8_ask_question_110px.png")
                        .setMensagem("Já existe um produto com esta referência, deseja continuar?")
                        .get();

                // Only answer 2 sends focus back to the reference field. invokeLater lets the
                // focus change already in progress finish first.
                if (resp == 2) {
                    SwingUtilities.invokeLater(() -> {
                        jtfReferencia.requestFocus();
                        jtfReferencia.selectAll();
                    });
                }
            }
        }

    }//GEN-LAST:event_jtfReferenciaFocusLost

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void buttonAjuda1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAjuda1ActionPerformed
        SwingUtilities.invokeLater(() -> {
            // Removes hints still on screen before the chain starts again.
            clearHints();

            // Each hint points to the next one; the chain is shown starting from the product name
            HintManager.Hint classfiscalHint = new HintManager.Hint("Deve ser informado um NCM (Código para descrever o tipo de produto) para venda de seu produto em documentos fiscais.",
                    jbBuscaNCM, 2, "hint.produto.classfiscal", null);
            HintManager.Hint sitTribHint = new HintManager.Hint("Deve ser informado uma situação tributária para venda de seu produto em documentos fiscais.",
                    jlSitTrib, 1, "hint.produto.sitTrib", classfiscalHint);
            HintManager.Hint natOperHint = new HintManager.Hint("Deve ser informado uma natureza de operação para venda de seu produto em documentos fiscais.",
                    jlNatOper, 1, "hint.produto.natOper", sitTribHint);
            HintManager.Hint vlrVendaHint = new HintManager.Hint("Informe tambem um valor de venda para seu produto, caso não informe nenhum valor você pode editar no momento da venda.",
                    jftfVlrVenda, 2, "hint.produto.valorVenda", natOperHint);
            HintManager.Hint estoqueAtualHint = new HintManager.Hint("Se este produto a ser cadastrado já tem um estoque você pode informar ele diretamente aqui.",
                    jlEstoqueAtual, 1, "hint.produto.estoqueAtual", vlrVendaHint);
            HintManager.Hint barrasHint = new HintManager.Hint("Se precisar de um código de barras fixo para seu produto pode gerar por aqui.",
                    jbGerarBarcode, 3, "hint.produto.barras", estoqueAtualHint);
            HintManager.Hint unHint = new HintManager.Hint("Lembre sempre de informar a unidade de medida correspondente com o que está vendendo.",
                    jlUnMed, 2, "hint.produto.un", barrasHint);
            HintManager.Hint descricaoHint = new HintManager.Hint("A primeira coisa que devemos fazer ao iniciar o cadastro é informar um nome ao seu produto.",
                    jtfNome, 3, "hint.produto.nome", unHint);

            HintManager.showHint(descricaoHint);
        });
    }//GEN-LAST:event_buttonAjuda1ActionPerformed

    private void jbGerarBarcodeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbGerarBarcodeActionPerformed
        try {
            // When the product has no code yet, the placeholder value is used to build the EAN.
            String codigo = StringUtils.defaultIfBlank(jtfCodigo.getText(), jtfCodigo.getPlaceholder());
            jtfCodBarras.setText(Ean.getEAN12(codigo));
        } catch (Exception ex) {
            // Failures are only printed, and the barcode field keeps its previous text.
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jbGerarBarcodeActionPerformed

    private void jlImgProdutoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlImgProdutoMouseClicked
        if (produtoImagem.getImageUtil().getImageIcon() != null) {
            ImageIcon img = produtoImagem.getImageUtil().getImageIcon();
            JOptionPane.showMessageDialog(this, "",
                    "(" + produtoImagem.getImageUtil().getTamanho() + ") " + jtfNome.getText(), JOptionPane.INFORMATION_MESSAGE, img);
        }
    }//GEN-LAST:event_jlImgProdutoMouseClicked

    private void jbRemoverImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRemoverImgActionPerformed
        jlImgProduto.setIcon(ResourceUtil.getIcons("icons8_image_100px_1.png"));

        produtoImagem = new ProdutoImagem();
        produtoImagem.setTitulo("");
        produtoImagem.setDescricao("");
        produtoImagem.setImageUtil(new ImageUtil());
        produtoImagem.setPrincipal(true);
    }//GEN-LAST:event_jbRemoverImgActionPerformed

    private void jbEditarImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbEditarImgActionPerformed
        JnaFileChooser fileChooser = new JnaFileChooser(ErpUtil.getDesktop());
        fileChooser.addFilter("Arquivo de imagem", "jpg", "jpeg", "png");

        if (fileChooser.showOpenDialog(this)) {
            try {
                File selectedFile = fileChooser.getSelectedFile();
                ImageUtil iu = ImageUtil.init(selectedFile);

                // Too large: try to shrink dimensions and quality before checking again
                if (iu.validarTamanho()) {
                    iu.comprimirTamanho();
                    iu.comprimirQualidade();
                }
                // Compression is always applied, even to images that already fit, before the final
                // size check.
                iu.gZip();

                // The image is accepted only when it fits the limit. The dialog below states the
                // maximum as 64KB.
                if (!iu.validarTamanho()) {
                    produtoImagem.setTitulo(selectedFile.getName());
                    produtoImagem.setPrincipal(true);
                    produtoImagem.setImageUtil(iu);
                    setImagem(iu.getImageIcon());
                    return;
                }

                JOptionPane.showMessageDialog(this,
                        "Imagem muito pesada para ser inserida no produto!\nDeve conter no máximo 64KB, seu arquivo ficou com ( "
                        + iu.getTamanho()
                        + ")\n\nObs.: O sistema já comprimi imagens informadas para conseguir\nutilizar arquivos maiores");
                return;
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter imagem", ex).get();
                return;
            }
        }
    }//GEN-LAST:event_jbEditarImgActionPerformed

    private void jbInserirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbInserirActionPerformed

        if (jtProdForn.isEditing()) {
            jtProdForn.getCellEditor().stopCellEditing();
        }

        // With an empty table, linha is -1 and contagem - 1 is also -1, so the cleanup at the end
        // is skipped.
        int contagem = jtProdForn.getRowCount();
        int linha = jtProdForn.getSelectedRow();
        int ultimaLinha = contagem - 1;

        if (contagem > 0) {
            // A new row is only added when the last row already has a supplier code
            if (linha == ultimaLinha) {
                String codigo = String.valueOf(jtProdForn.getValueAt(linha, 0));
                if (StringUtils.isNotBlank(codigo) && StringUtils.isNotBlank(codigo.replaceAll("\\D", ""))) {
                    addLinha();
                    jtProdForn.requestFocus();
                    // Moves the selection to the new row at column 1, next to the code column.
                    jtProdForn.changeSelection(linha + 1, 1, false, false);
                }
            }
        } else if (contagem == 0) {
            addLinha();
            jtProdForn.requestFocus();
            jtProdForn.changeSelection(0, 1, false, false);
        }

        // When the selection was not on the last row, rows with a blank code are removed. The loop
        // runs backwards so that removing a row does not shift rows not yet visited.
        if (linha != contagem - 1) {
            DefaultTableModel tableModel = (DefaultTableModel) jtProdForn.getModel();
            for (int i = jtProdForn.getRowCount() - 1; i >= 0; i--) {
                String codigo = String.valueOf(jtProdForn.getValueAt(i, 0));
                if (StringUtils.isBlank(codigo) && StringUtils.isBlank(codigo.replaceAll("\\D", ""))) {
                    tableModel.removeRow(i);
                }
            }
        }
    }//GEN-LAST:event_jbInserirActionPerformed

    private void jbPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPesquisarActionPerformed
        int linha = jtProdForn.getSelectedRow();
        if (linha != -1) {
            Pessoa fornecedor = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
            if (fornecedor != null) {
                // The view column index is looked up by header. getColumnIndex throws
                // IllegalArgumentException if no column has that identifier.
                jtProdForn.setValueAt(fornecedor.getId(), linha, jtProdForn.getColumnModel().getColumnIndex("Código"));
                jtProdForn.setValueAt(fornecedor.getNome(), linha, jtProdForn.getColumnModel().getColumnIndex("Fornecedor"));
                jtProdForn.requestFocus();
                jbAtualizar.setEnabled(true);
            }
        }
    }//GEN-LAST:event_jbPesquisarActionPerformed

    private void jbExcluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        try {
            int count = jtProdForn.getRowCount();
            int linha = jtProdForn.getSelectedRow();

            // The table always keeps at least one row. The single remaining row is cleared cell by
            // cell.
            if (jtProdForn.getRowCount() == 1) {
                // The only row is cleared instead of removed
                IntStream.range(0, jtProdForn.getColumnCount()).forEach(index -> jtProdForn.setValueAt("", 0, index));
                jtProdForn.setRowSelectionInterval(0, 0);
                jbAtualizar.setEnabled(true);
            } else if (linha == -1) {
                JOptionPane.showMessageDialog(rootPane, "Selecione o item que deseja Excluir!");
            } else {
                ((DefaultTableModel) jtProdForn.getModel()).removeRow(linha);
                // The selection moves to the row above the removed one, or to row 0 when the first
                // row was removed. Example: removing row 3 of 5 selects row 2.
                if (count > 1 && linha != 0) {
                    jtProdForn.setRowSelectionInterval(linha - 1, linha - 1);
                } else {
                    jtProdForn.setRowSelectionInterval(0, 0);
                }
                jbAtualizar.setEnabled(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao remover registro", ex).get();
        }
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbAtualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAtualizarActionPerformed

        // Blank rows are dropped before validation, so they never reach the save loop.
        removerLinhasEmBranco();

        if (validaAtualizar() && StringUtils.isNotBlank(jtfCodigo.getText())) {

            Long idProduto = Long.parseLong(jtfCodigo.getText());
            List<ProdutoFornecedor> fornecedores = new ArrayList<>();

            for (int linha = 0; linha < jtProdForn.getRowCount(); linha++) {

                // Rows without a Referência are skipped and not saved.
                String referencia = StringUtils.trimToNull(jtProdForn.getValueAt(linha, getColumn("Referência")).toString());

                if (StringUtils.isNotBlank(referencia)) {

                    // The Código cell must hold a Long or null. Any other type, such as a String,
                    // makes the cast throw ClassCastException. The same rule applies to String in
                    // the Un XML, Un Final and Operação cells.
                    Long codigoFornecedor = Long.class.cast(jtProdForn.getValueAt(linha, getColumn("Código")));
                    String nomeFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Fornecedor")));
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtProdForn.getValueAt(linha, getColumn("Valor"))));
                    LocalDate dhUltCompra = DataUtil.asLocalDate(String.valueOf(jtProdForn.getValueAt(linha, getColumn("Última Compra"))), "dd/MM/yyyy");
                    String unXML = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Un XML")));
                    String unFinal = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Un Final")));
                    String operacao = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Operação")));
                    BigDecimal fator = FormatterUtil.currency(String.valueOf(jtProdForn.getValueAt(linha, getColumn("Fator"))));

                    // Operations not contained in "/X" are discarded
                    String permite = "/X";
                    // A value is kept only if it is a substring of "/X". For example, "X" and "/"
                    // are kept, while "Y" or "XX" become null.
                    if (operacao != null && !permite.contains(operacao)) {
                        operacao = null;
                    }
                    // Blank units are stored as null rather than as empty text.
                    if (StringUtils.isBlank(unXML)) {
                        unXML = null;
                    }
                    if (StringUtils.isBlank(unFinal)) {
                        unFinal = null;
                    }

                    ProdutoFornecedor prodForn = new ProdutoFornecedor();
                    prodForn.setIdProduto(idProduto);
                    prodForn.setNomeProduto(jtfNome.getText());
                    prodForn.setIdFornecedor(codigoFornecedor);
                    prodForn.setNomeFornecedor(nomeFornecedor);
                    prodForn.setReferencia(referencia);
                    prodForn.setValor(valor);
                    prodForn.setDataUltCompra(dhUltCompra);
                    prodForn.setUnXML(unXML);
                    prodForn.setUnFinal(unFinal);
                    prodForn.setOperacao(operacao);
                    prodForn.setFator(fator);

                    fornecedores.add(prodForn);
                }
            }

            // save returns true on error. In that case the button stays enabled, so the user can
            // try again.
            boolean isErro = produtoController.save(idProduto, fornecedores);
            if (!isErro) {
                jbAtualizar.setEnabled(false);
            }

            jtProdForn.requestFocus();

        } else if (validaAtualizar() && StringUtils.isBlank(jtfCodigo.getText())) {
            DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
            table.setRowCount(0);
            jbAtualizar.setEnabled(false);
        }

    }//GEN-LAST:event_jbAtualizarActionPerformed

}
