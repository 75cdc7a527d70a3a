package info.valnodor.erp.view.cadastro.empresa;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

// Event handlers of the company form: field input filters, focus behaviour, CNPJ lookup and the CEP search.
public final class EmpresaForm extends JInternalFrame {

    private Cidade cidade;
    private ButtonPesquisar jbSelCertDigital;
    private JComboBox jcbTipoA3;
    private JFormattedTextField jftfCEP;
    private JFormattedTextField jftfCpfCnpj;
    private JFormattedTextField jftfIE;
    private JFormattedTextField jftfTelefone1;
    private JFormattedTextField jftfTelefone2;
    private ELabel jlCpfCnpj;
    private ELabel jlRGIM;
    private JRadioButton jrbA1;
    private JRadioButton jrbA3;
    private JRadioButton jrbFisica;
    private JRadioButton jrbOriginPadrao;
    private JTextField jtfBairro;
    private JTextField jtfCertDigitalCaminho;
    private JTextField jtfComplemento;
    private JTextField jtfEmail;
    private JTextField jtfEndereco;
    private JTextField jtfFantasia;
    private JTextField jtfLote_nfce;
    private JTextField jtfLote_nfe;
    private JTextField jtfNome;
    private JTextField jtfNomeCidade;
    private JTextField jtfNumero;
    private JTextField jtfNumero_nfce;
    private JTextField jtfNumero_nfe;
    private JTextField jtfSerie_nfce;
    private JTextField jtfSerie_nfe;
    private JTextField jtfUF;

    /**
     * Switching to legal entity clears the document and trade name, because the old CPF would not
     * fit the CNPJ mask. The label text set here is what enables the CNPJ lookup.
     */
    private void jrbJuridicaActionPerformed(ActionEvent evt) {

        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("Consultar CNPJ:");
        jtfFantasia.setEnabled(true);
        jftfIE.setText("");
        jlRGIM.setText("Inscrição Municipal:");
    }

    /**
     * A natural person has no trade name and is marked ISENTO for state registration. The second
     * document field becomes the RG.
     */
    private void jrbFisicaActionPerformed(ActionEvent evt) {

        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("CPF:");
        jtfFantasia.setEnabled(false);
        jftfIE.setText("ISENTO");
        jlRGIM.setText("RG:");
    }

    private void jtfLote_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        // Lets through only characters 0-9. Control characters such as backspace are consumed too.
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfSerie_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfNumero_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfIDTokenKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfLote_nfceFocusLost(FocusEvent evt) {

        // An empty field falls back to eight zeros instead of being left blank.
        if (jtfLote_nfce.getText().equals("")) {
            jtfLote_nfce.setText("00000000");

        } else {
            // %08d left-pads with zeros, e.g. "42" becomes "00000042". Longer numbers are not cut:
            // "123456789" stays nine digits. Text above Integer.MAX_VALUE makes parseInt throw
            // here.
            int num = Integer.parseInt(jtfLote_nfce.getText());
            jtfLote_nfce.setText(String.format("%08d", num));
        }
    }

    private void jtfSerie_nfceFocusLost(FocusEvent evt) {

        if (jtfSerie_nfce.getText().equals("")) {
            jtfSerie_nfce.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfSerie_nfce.getText());
            jtfSerie_nfce.setText(String.format("%08d", num));
        }
    }

    private void jtfNumero_nfceFocusLost(FocusEvent evt) {

        if (jtfNumero_nfce.getText().equals("")) {
            jtfNumero_nfce.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfNumero_nfce.getText());
            jtfNumero_nfce.setText(String.format("%08d", num));
        }
    }

    private void jtfLote_nfceFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            // Deferred so the selection is made after the formatted field's own focus handling,
            // which resets the text and caret and would otherwise undo selectAll.
            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            // A plain text field keeps the selection, so it is selected directly.
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfSerie_nfceFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfNumero_nfceFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfIDTokenFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfCertDigitalSenhaFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfCertDigitalCaminhoFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfTokenCSCFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfXMLCaminho_nfceFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfXMLCaminho_nfeFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfLote_nfeFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfLote_nfeFocusLost(FocusEvent evt) {

        if (jtfLote_nfe.getText().equals("")) {
            jtfLote_nfe.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfLote_nfe.getText());
            jtfLote_nfe.setText(String.format("%08d", num));
        }
    }

    private void jtfLote_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfSerie_nfeFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfSerie_nfeFocusLost(FocusEvent evt) {

        if (jtfSerie_nfe.getText().equals("")) {
            jtfSerie_nfe.setText("00000000");

        } else {
            // Trimmed before parsing, unlike the NFC-e fields, so surrounding spaces are tolerated
            // here.
            int num = Integer.parseInt(jtfSerie_nfe.getText().trim());
            jtfSerie_nfe.setText(String.format("%08d", num));
        }
    }

    private void jtfSerie_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jtfNumero_nfeFocusGained(FocusEvent evt) {

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfNumero_nfeFocusLost(FocusEvent evt) {

        if (jtfNumero_nfe.getText().equals("")) {
            jtfNumero_nfe.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfNumero_nfe.getText().trim());
            jtfNumero_nfe.setText(String.format("%08d", num));
        }
    }

    private void jtfNumero_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Digits only are checked. Fewer than 11 (CPF) or 14 (CNPJ) digits clears the field without a
     * message. A full-length but invalid number only warns and the text is kept.
     */
    private void jftfCpfCnpjFocusLost(FocusEvent evt) {

        if (jrbFisica.isSelected()) {
            try {
                String cpf = jftfCpfCnpj.getText().replaceAll("\\D", "");

                if (cpf.length() < 11) {
                    jftfCpfCnpj.setText("");
                } else {
                    boolean valido = FormatterUtil.isCpf(cpf);

                    if (!valido) {
                        JOptionPane.showMessageDialog(this, "Este CPF não é valido!", "Aviso!", JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Erro ao setar o cpf, motivo:\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            try {
                String cnpj = jftfCpfCnpj.getText().replaceAll("\\D", "");

                if (cnpj.length() < 14) {
                    jftfCpfCnpj.setText("");
                } else {
                    boolean valido = FormatterUtil.isCnpj(cnpj);

                    if (!valido) {
                        JOptionPane.showMessageDialog(this, "Este CNPJ não é valido!", "Aviso!", JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Erro ao setar o cnpj, motivo:\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Reformats on every key release, arrows and deletions included, from the digits only. The
     * formatter is chosen by the person-type radio button at that moment.
     */
    private void jftfCpfCnpjKeyReleased(KeyEvent evt) {

        String valor = jftfCpfCnpj.getText().replaceAll("\\D", "");

        if (jrbFisica.isSelected()) {
            jftfCpfCnpj.setText(FormatterUtil.formatarCPF(valor));
        } else {
            jftfCpfCnpj.setText(FormatterUtil.formatarCNPJ(valor));
        }
    }

    private void jftfCpfCnpjKeyTyped(KeyEvent evt) {

        if (jrbFisica.isSelected()) {
            if (jftfCpfCnpj.getText().length() > 13) {
                // VK_CLEAR is not a digit, so swapping it in makes the check below consume the
                // key. Once the text reaches 14 characters (the length of a formatted CPF,
                // 000.000.000-00), further keys are dropped.
                evt.setKeyChar((char) KeyEvent.VK_CLEAR);
            }
        } else {
            // Same cap for CNPJ: from 18 characters (00.000.000/0000-00) on, further keys are
            // dropped.
            if (jftfCpfCnpj.getText().length() > 17) {
                evt.setKeyChar((char) KeyEvent.VK_CLEAR);
            }
        }

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jftfTelefone1FocusLost(FocusEvent evt) {

        try {
            String tel = jftfTelefone1.getText().replaceAll("\\D", "");

            // Fewer than 10 digits clears the field. No other check is made on the number.
            if (tel.length() < 10) {
                jftfTelefone1.setText("");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao setar o telefone1, motivo:\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jftfTelefone1KeyReleased(KeyEvent evt) {

        String valor = jftfTelefone1.getText().replaceAll("\\D", "");
        jftfTelefone1.setText(FormatterUtil.formatarTel(valor));
    }

    private void jftfTelefone1KeyTyped(KeyEvent evt) {

        // From 14 characters on, the key is replaced by a non-digit and consumed below, which caps
        // the phone length.
        if (jftfTelefone1.getText().length() > 13) {
            evt.setKeyChar((char) KeyEvent.VK_CLEAR);
        }

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jftfTelefone2FocusLost(FocusEvent evt) {

        try {
            String tel = jftfTelefone2.getText().replaceAll("\\D", "");

            if (tel.length() < 10) {
                jftfTelefone2.setText("");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao setar o telefone2, motivo:\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jftfTelefone2KeyReleased(KeyEvent evt) {

        String valor = jftfTelefone2.getText().replaceAll("\\D", "");
        jftfTelefone2.setText(FormatterUtil.formatarTel(valor));
    }

    private void jftfTelefone2KeyTyped(KeyEvent evt) {

        if (jftfTelefone2.getText().length() > 13) {
            evt.setKeyChar((char) KeyEvent.VK_CLEAR);
        }

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void consultaCnpj() {

        // The label text doubles as the mode flag: only the legal-entity handler sets this exact
        // text, so changing that literal in either place disables the lookup.
        if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
            // Removes only the mask characters. Any other stray character reaches the lookup
            // unchanged.
            String cnpj = jftfCpfCnpj.getText().replace(".", "").replace("/", "").replace("-", "");

            if (!cnpj.equals("")) {
                Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);

                if (consulta != null) {
                    jftfIE.setText(consulta.getIe());
                    jtfNome.setText(consulta.getNome());

                    // Keeps whatever trade name was typed when the lookup returns none.
                    if (StringUtils.isNotBlank(consulta.getFantasia())) {
                        jtfFantasia.setText(consulta.getFantasia());
                    }

                    jtfEmail.setText(consulta.getEmail());
                    jftfTelefone1.setText(consulta.getTelefone1());
                    jftfTelefone2.setText(consulta.getTelefone2());
                    jtfEndereco.setText(consulta.getEndereco());
                    jtfNumero.setText(consulta.getNumero());
                    jtfComplemento.setText(consulta.getComplemento());
                    jtfBairro.setText(consulta.getBairro());
                    jftfCEP.setText(consulta.getCep());

                    if (consulta.getCidade().isPresent()) {
                        // Kept in the form so the selected city travels with the record, not just
                        // its name and UF shown in the text fields.
                        cidade = consulta.getCidade().get();
                        jtfNomeCidade.setText(consulta.getCidade().get().getNome());
                        jtfUF.setText(consulta.getCidade().get().getUf());

                        // The city's CEP is only a fallback, used when the lookup gave no address
                        // CEP.
                        if (StringUtils.isBlank(jftfCEP.getText()) && StringUtils.isNotBlank(consulta.getCidade().get().getCep())) {
                            jftfCEP.setText(consulta.getCidade().get().getCep());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the raw response body with each line trimmed and the lines joined with no separator,
     * e.g. a pretty-printed JSON becomes one line. The CEP is put into the URL as given, with no
     * encoding or digit check. IOException is rethrown unchecked, so callers must catch
     * RuntimeException.
     */
    public static String buscarCep(String cep) {

        try {
            URL url = new URL("http://viacep.com.br/ws/" + cep + "/json");
            URLConnection urlConnection = url.openConnection();

            InputStream is = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuilder jsonSb = new StringBuilder();

            br.lines().forEach(l -> jsonSb.append(l.trim()));

            String json = jsonSb.toString();

            return json;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void jrbOriginPadraoActionPerformed(ActionEvent evt) {

        // Forces this option to stay selected even if the click toggled it. If neither A1 nor A3
        // is selected, only the two buttons are enabled and the certificate fields stay as they
        // were.
        jrbOriginPadrao.setSelected(true);
        jrbA1.setEnabled(true);
        jrbA3.setEnabled(true);

        // A1 uses a certificate file path, A3 a device type from the combo box. Only the controls
        // of the selected kind are enabled.
        if (jrbA1.isSelected()) {
            jrbA1.setSelected(true);
            jtfCertDigitalCaminho.setEnabled(true);
            jbSelCertDigital.setEnabled(true);
            jrbA3.setSelected(false);
            jcbTipoA3.setEnabled(false);
        } else if (jrbA3.isSelected()) {
            jrbA1.setSelected(false);
            jrbA3.setSelected(true);
            jcbTipoA3.setEnabled(true);
            jtfCertDigitalCaminho.setEnabled(false);
            jbSelCertDigital.setEnabled(false);
        }
    }

    private void jrbAmbHomologacaoActionPerformed(ActionEvent evt) {
    }

    private void jrbOriginRepoMouseClicked(MouseEvent evt) {
    }

    private void jrbOriginRepoPropertyChange(PropertyChangeEvent evt) {
    }

    private void jrbOriginPadraoMouseClicked(MouseEvent evt) {
    }

    private void jrbA1MouseClicked(MouseEvent evt) {
    }

    private void jrbA1ActionPerformed(ActionEvent evt) {

        jcbTipoA3.setEnabled(false);
        // Clears the A3 type so no device choice lingers while A1 is in use.
        jcbTipoA3.getModel().setSelectedItem(null);

        jtfCertDigitalCaminho.setEnabled(true);
        jbSelCertDigital.setEnabled(true);
    }

    private void jrbA3MouseClicked(MouseEvent evt) {
    }
}
