package info.valnodor.erp.view.cadastro.produto;

import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.pesquisa.FrmPesquisaClassfiscal;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal frame for editing a product. Numeric fields share one pattern: select all on focus,
 * filter typed keys, and reparse and reformat on focus loss.
 */
public final class ProdutoForm extends JInternalFrame {

	private JFormattedTextField jftfVlrMargem;
	private JFormattedTextField jftfVlrVenda;
	private JFormattedTextField jftfVlrCusto;
	private JFormattedTextField jftfVlrCustoAdc;
	private JFormattedTextField jftfEstoqueAtual;
	private JFormattedTextField jftfEstoqueMinimo;
	private JFormattedTextField jtfVlrPromo;
	private JFormattedTextField jtfAliquotaICMSRetido;
	private JFormattedTextField jtfBaseICMSRetido;
	private JFormattedTextField jtfValorICMSRetido;
	private JTable jtProdForn;
	private JTextField jtfCodBarras;
	private JTextField jtfReferencia;
	private JTextField jtfMarca;
	private JTextField jtfNome;
	private JTextField jtf_CodigoNCM;

	/**
	 * Stays null until a Classfiscal is picked through the F1 search on the NCM field. Typing an
	 * NCM by hand does not set it.
	 */
	private Classfiscal classfiscal = null;

	private void jcbCategoriaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCategoriaKeyPressed
	}// GEN-LAST:event_jcbCategoriaKeyPressed

	private void jcbUnidadeMedidaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbUnidadeMedidaKeyPressed
	}// GEN-LAST:event_jcbUnidadeMedidaKeyPressed

	private void jftfEstoqueMinimoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			// JFormattedTextField reformats its text when it gains focus, which would undo an
			// immediate selectAll. Deferring to the end of the event queue lets the selection
			// survive. A plain JTextField has no such step and is selected at once.
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoFocusGained

	private void jftfEstoqueMinimoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoFocusLost
		try {
			BigDecimal estMin = FormatterUtil.currency(jftfEstoqueMinimo.getText());
			// Stock quantities use the DF3 pattern instead of the currency formatter used by the
			// value fields.
			String formatado = FormatterUtil.build(estMin).setDecimalFormat(FormatterUtil.DF3).get();
			jftfEstoqueMinimo.setText(formatado);
		} catch (Exception ex) {
			jftfEstoqueMinimo.setText("");
			jftfEstoqueMinimo.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do estoque minimo!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfEstoqueMinimoFocusLost

	private void jftfEstoqueMinimoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoKeyPressed
		// Tab order skips current stock when that field is disabled and goes straight to cost.
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			if (jftfEstoqueAtual.isEnabled())
				jftfEstoqueAtual.requestFocus();
			else
				jftfVlrCusto.requestFocus();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoKeyPressed

	private void jftfEstoqueMinimoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoKeyTyped
		// Only the character set is checked, so commas may repeat or sit anywhere. The focus-lost
		// parse rejects what cannot be read. The comma is the decimal separator these fields
		// expect.
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoKeyTyped

	private void jftfEstoqueAtualFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jftfEstoqueAtualFocusGained

	private void jftfEstoqueAtualFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualFocusLost
		try {
			BigDecimal estMin = FormatterUtil.currency(jftfEstoqueAtual.getText());
			// Same DF3 formatting as minimum stock, so both quantities read alike.
			String formatado = FormatterUtil.build(estMin).setDecimalFormat(FormatterUtil.DF3).get();
			jftfEstoqueAtual.setText(formatado);
		} catch (Exception ex) {
			jftfEstoqueAtual.setText("");
			jftfEstoqueAtual.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do estoque atual!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfEstoqueAtualFocusLost

	private void jftfEstoqueAtualKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrCusto.requestFocus();
		}
	}// GEN-LAST:event_jftfEstoqueAtualKeyPressed

	private void jftfEstoqueAtualKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfEstoqueAtualKeyTyped

	private void jftfVlrCustoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jftfVlrCustoFocusGained

	private void jftfVlrCustoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoFocusLost
		try {
			BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
			String formatado = FormatterUtil.currency(vlrCusto);
			jftfVlrCusto.setText(formatado);
		} catch (Exception ex) {
			jftfVlrCusto.setText("");
			jftfVlrCusto.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		// Runs whether or not the parse succeeded. After a failure the sale price is recomputed
		// from the emptied field.
		calculoVenda();
	}// GEN-LAST:event_jftfVlrCustoFocusLost

	private void jftfVlrCustoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrCustoAdc.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrCustoKeyPressed

	private void jftfVlrCustoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrCustoKeyTyped

	private void jftfVlrVendaFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrVendaFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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

	}// GEN-LAST:event_jftfVlrVendaFocusGained

	/**
	 * No calculoVenda here: editing the sale price directly leaves cost and margin untouched.
	 */
	private void jftfVlrVendaFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrVendaFocusLost
		try {
			BigDecimal vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());
			jftfVlrVenda.setText(FormatterUtil.currency(vlrVenda));
		} catch (Exception ex) {
			// Unlike the other fields, a failed sale price falls back to "0,00" instead of being
			// emptied.
			jftfVlrVenda.setText("0,00");
			jftfVlrVenda.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de venda!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfVlrVendaFocusLost

	private void jftfVlrVendaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrVendaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			// requestFocusInWindow, unlike the sibling handlers, so focus does not pull the window
			// forward when returning to the name field.
			jtfNome.requestFocusInWindow();
		}
	}// GEN-LAST:event_jftfVlrVendaKeyPressed

	private void jftfVlrVendaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrVendaKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrVendaKeyTyped

	private void jftfVlrMargemFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrMargemFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfVlrMargemFocusGained

	private void jftfVlrMargemFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrMargemFocusLost
		try {
			BigDecimal vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
			jftfVlrMargem.setText(FormatterUtil.currency(vlrMargem));
		} catch (Exception ex) {
			jftfVlrMargem.setText("");
			jftfVlrMargem.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor da margem!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		// Runs even after a failed parse, like the cost handlers, so a bad margin recomputes from
		// an empty field.
		calculoVenda();
	}// GEN-LAST:event_jftfVlrMargemFocusLost

	private void jftfVlrMargemKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrMargemKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrVenda.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrMargemKeyPressed

	private void jftfVlrMargemKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrMargemKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrMargemKeyTyped

	private void jftfVlrCustoAdcFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jftfVlrCustoAdcFocusGained

	private void jftfVlrCustoAdcFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcFocusLost
		try {
			BigDecimal vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
			jftfVlrCustoAdc.setText(FormatterUtil.currency(vlrCustoAdc));
		} catch (Exception ex) {
			jftfVlrCustoAdc.setText("");
			jftfVlrCustoAdc.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo+adc!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		// Additional cost feeds the sale price too, so it is recalculated on every focus loss.
		calculoVenda();
	}// GEN-LAST:event_jftfVlrCustoAdcFocusLost

	private void jftfVlrCustoAdcKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrMargem.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrCustoAdcKeyPressed

	private void jftfVlrCustoAdcKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrCustoAdcKeyTyped

	private void jtfReferenciaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfReferenciaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jtfMarca.requestFocus();
		}
	}// GEN-LAST:event_jtfReferenciaKeyPressed

	private void jtfReferenciaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfReferenciaKeyTyped

		// Typed characters are swapped for a form feed, a control character the text component
		// does not insert. The check runs before insertion, so the limit is 50 characters. Only
		// typed keys pass through here; pasted text is not limited.
		if (jtfReferencia.getText().length() > 49) {
			evt.setKeyChar('\f');
		}
	}// GEN-LAST:event_jtfReferenciaKeyTyped

	private void jcbCFOPKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCFOPKeyPressed
	}// GEN-LAST:event_jcbCFOPKeyPressed

	private void jcbCSTItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_jcbCSTItemStateChanged
	}// GEN-LAST:event_jcbCSTItemStateChanged

	private void jcbCSTKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCSTKeyPressed
	}// GEN-LAST:event_jcbCSTKeyPressed

	private void jtf_CodigoCESTKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCESTKeyPressed
	}// GEN-LAST:event_jtf_CodigoCESTKeyPressed

	private void jtf_CodigoCESTKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCESTKeyTyped
		// Digits only, with no comma, because this code is a whole number.
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoCESTKeyTyped

	private void jtf_CodigoCBenefKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCBenefKeyPressed
	}// GEN-LAST:event_jtf_CodigoCBenefKeyPressed

	private void jtf_CodigoCBenefKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCBenefKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoCBenefKeyTyped

	private void jtfBaseICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoFocusGained

	/**
	 * Parse, reformat, or on failure clear and refocus, like the other value fields. No
	 * recalculation depends on this one.
	 */
	private void jtfBaseICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfBaseICMSRetido.getText());
			jtfBaseICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfBaseICMSRetido.setText("");
			jtfBaseICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoFocusLost

	private void jtfBaseICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfBaseICMSRetidoKeyPressed

	private void jtfBaseICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoKeyTyped

	private void jtfAliquotaICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jtfAliquotaICMSRetidoFocusGained

	/**
	 * The rate field is parsed and shown through the same currency formatter as the amount fields.
	 */
	private void jtfAliquotaICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfAliquotaICMSRetido.getText());
			jtfAliquotaICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfAliquotaICMSRetido.setText("");
			jtfAliquotaICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfAliquotaICMSRetidoFocusLost

	private void jtfAliquotaICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfAliquotaICMSRetidoKeyPressed

	private void jtfAliquotaICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfAliquotaICMSRetidoKeyTyped

	private void jtfValorICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jtfValorICMSRetidoFocusGained

	private void jtfValorICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfValorICMSRetido.getText());
			jtfValorICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfValorICMSRetido.setText("");
			jtfValorICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfValorICMSRetidoFocusLost

	private void jtfValorICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfValorICMSRetidoKeyPressed

	private void jtfValorICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfValorICMSRetidoKeyTyped

	private void jtfCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfCodBarrasKeyPressed

		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jtfReferencia.requestFocus();
		}
	}// GEN-LAST:event_jtfCodBarrasKeyPressed

	private void jtfCodBarrasKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfCodBarrasKeyTyped
		// Blocks input once the text exceeds 13 characters, so at most 14 can be typed. Pasted
		// text bypasses this check.
		if (jtfCodBarras.getText().length() > 13) {
			evt.setKeyChar('\f');
		}

	}// GEN-LAST:event_jtfCodBarrasKeyTyped

	private void jtfMarcaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfMarcaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfEstoqueMinimo.requestFocus();
		}
	}// GEN-LAST:event_jtfMarcaKeyPressed

	private void jtfMarcaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfMarcaKeyTyped
		// Same 50-character cap as the reference field, by replacing the key with a non-inserting
		// control character.
		if (jtfMarca.getText().length() > 49) {
			evt.setKeyChar('\f');
		}
	}// GEN-LAST:event_jtfMarcaKeyTyped

	private void jtfVlrPromoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfVlrPromoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jtfVlrPromoFocusGained

	private void jtfVlrPromoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfVlrPromoFocusLost
		try {
			BigDecimal vlrPromo = FormatterUtil.currency(jtfVlrPromo.getText());
			jtfVlrPromo.setText(FormatterUtil.currency(vlrPromo));
		} catch (Exception ex) {
			jtfVlrPromo.setText("");
			jtfVlrPromo.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfVlrPromoFocusLost

	private void jtfDiasValidadeFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfDiasValidadeFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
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
	}// GEN-LAST:event_jtfDiasValidadeFocusGained

	private void jtfDiasValidadeKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfDiasValidadeKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfDiasValidadeKeyTyped

	private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameOpened
		// Deferred so the name field is focused after the frame has finished opening. Otherwise
		// the frame's own initial focus handling could override it. Both request calls are kept
		// together.
		SwingUtilities.invokeLater(() -> {
			jtfNome.requestFocus();
			jtfNome.requestFocusInWindow();
		});
	}// GEN-LAST:event_formInternalFrameOpened

	private void jtpTabsStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jtpTabsStateChanged
		JTabbedPane tabbedPane = (JTabbedPane) evt.getSource();
		int selectedIndex = tabbedPane.getSelectedIndex();
		if (selectedIndex == 1) {
			// setRowSelectionInterval throws on an empty table, so the first row is selected only
			// when one exists. Index 1 is the tab that holds jtProdForn.
			if (jtProdForn.getRowCount() > 0) {
				jtProdForn.setRowSelectionInterval(0, 0);
			}
		}
	}// GEN-LAST:event_jtpTabsStateChanged

	/**
	 * Only a non-null pick replaces the stored Classfiscal and rewrites the NCM field from it.
	 */
	private void pesquisarClassfiscal() {
		// A null result leaves the previous Classfiscal and NCM text in place, so cancelling the
		// search changes nothing.
		Classfiscal classfiscalSelecionada = FrmPesquisaClassfiscal.get();
		if (classfiscalSelecionada != null) {
			classfiscal = classfiscalSelecionada;
			jtf_CodigoNCM.setText(classfiscalSelecionada.getNcm());
		}
	}

	private void jtf_CodigoNCMKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoNCMKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_F1) {
			pesquisarClassfiscal();
		}
	}// GEN-LAST:event_jtf_CodigoNCMKeyPressed

	private void jtf_CodigoNCMKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoNCMKeyTyped
		// NCM takes digits only. F1 in keyPressed is the way to fill it from the search.
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoNCMKeyTyped

	private void jtpTabsPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_jtpTabsPropertyChange
	}// GEN-LAST:event_jtpTabsPropertyChange

	/**
	 * clearHints runs each time the frame closes.
	 */
	private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameClosed
		clearHints();
	}// GEN-LAST:event_formInternalFrameClosed

	private void jtfCodBarrasFocusLost(java.awt.event.FocusEvent evt) {
	}

	public void addLinha() {

		// Commit any cell still being edited first. Otherwise getValueAt below reads the model's
		// old value, and the code just typed would not count.
		if (jtProdForn.isEditing()) {

			jtProdForn.getCellEditor().stopCellEditing();
		}
		int contagem = jtProdForn.getRowCount();
		int ultimaLinha = contagem - 1;
		// With existing rows a new one is added only when the last has a code containing a digit.
		// With none the first row is added without any check.
		if (contagem > 0) {
			// only add a new row once the last one has a numeric code
			String codigo = String.valueOf(jtProdForn.getValueAt(ultimaLinha, 0));
			// String.valueOf turns an empty (null) cell into "null". That passes isNotBlank but
			// has no digits, so the digit test is what stops a blank last row from spawning
			// another. Example: "A12" keeps "12" and a row is added; null gives "null", then "",
			// and nothing is added.
			if (StringUtils.isNotBlank(codigo) && StringUtils.isNotBlank(codigo.replaceAll("\\D", ""))) {
				// The model must be a DefaultTableModel or this cast throws. The new row is all
				// nulls, one per column.
				DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
				Object[] object = new Object[jtProdForn.getColumnCount()];
				table.addRow(object);
				jtProdForn.requestFocus();
			}
		} else if (contagem == 0) {
			DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
			Object[] object = new Object[jtProdForn.getColumnCount()];
			table.addRow(object);
			jtProdForn.requestFocus();
			// Only the very first row gets a selection, and it starts at column 1 rather than 0.
			// Rows appended later leave the selection where it was.
			jtProdForn.changeSelection(0, 1, false, false);
		}
	}
}
