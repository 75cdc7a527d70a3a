package info.valnodor.erp.view.cadastro.empresa;

import br.com.swconsultoria.certificado.Certificado;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.integracao.poscontrole.PosControleService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URI;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal frame for a company's registration: address, digital certificate, XML folders, POS
 * Controle token and accountant data. Field handlers cap lengths, keep digits only and re-apply
 * masks.
 */
public final class EmpresaForm extends JInternalFrame {

    private final PosControleService posControleService;

    /**
     * The cities picked for the company and the accountant. They are set only by the city search,
     * or for the accountant also by the CNPJ lookup, never by typing in the name fields.
     */
    private Cidade cidade, contadorCidade;

    private ButtonPesquisar jbSelCertDigital;
    private JCheckBox jcbNaoUsaCertA3;
    private JComboBox jcbTipoA3;
    private EDatePicker jdcVencimentoCertDig;
    private JFormattedTextField jftfCEP;
    private JFormattedTextField jftfContadorCEP;
    private JFormattedTextField jftfContadorCnpj;
    private JFormattedTextField jftfContadorCpf;
    private JFormattedTextField jftfContadorIe;
    private JFormattedTextField jftfContadorTelefone;
    private JRadioButton jrbA1;
    private JRadioButton jrbA3;
    private JRadioButton jrbNenhum;
    private JRadioButton jrbOriginRepo;
    private JTextField jtfBairro;
    private JTextField jtfCertDigitalCaminho;
    private JTextField jtfComplemento;
    private JTextField jtfContadorBairro;
    private JTextField jtfContadorComplemento;
    private JTextField jtfContadorEndereco;
    private JTextField jtfContadorFantasia;
    private JTextField jtfContadorNome;
    private JTextField jtfContadorNomeCidade;
    private JTextField jtfContadorNumero;
    private JTextField jtfContadorUF;
    private JTextField jtfEmail_contabil;
    private JTextField jtfEndereco;
    private JTextField jtfIDToken;
    private JTextField jtfNome;
    private JTextField jtfNomeCidade;
    private JTextField jtfNumero;
    private JTextField jtfTokenCSC;
    private JTextField jtfUF;
    private JTextField jtfXMLCaminho_cte;
    private JTextField jtfXMLCaminho_nfce;
    private JTextField jtfXMLCaminho_nfe;
    private JTextArea jtpPosControle;

    private void jrbA3PropertyChange(PropertyChangeEvent evt) {}

    private void jrbOriginRepoActionPerformed(ActionEvent evt) {
        jrbOriginRepo.setSelected(true);
        jrbA1.setEnabled(false);
        jrbA3.setEnabled(false);
        jcbTipoA3.setEnabled(false);
        jtfCertDigitalCaminho.setEnabled(false);
        jbSelCertDigital.setEnabled(false);
    }

    private void jrbA3ActionPerformed(ActionEvent evt) {
        jtfCertDigitalCaminho.setEnabled(false);
        jtfCertDigitalCaminho.setText("");
        jbSelCertDigital.setEnabled(false);
        jcbTipoA3.setEnabled(true);
    }

    private void jrbNenhumMouseClicked(MouseEvent evt) {}

    private void jrbNenhumActionPerformed(ActionEvent evt) {
        jrbNenhum.setSelected(true);
        jrbA1.setEnabled(false);
        jrbA3.setEnabled(false);
        jcbTipoA3.setEnabled(false);
        jtfCertDigitalCaminho.setEnabled(false);
        jbSelCertDigital.setEnabled(false);
    }

    private void jrbNenhumPropertyChange(PropertyChangeEvent evt) {}

    //Endereço
    private void jtfEnderecoKeyPressed(KeyEvent evt) {
        eventos(evt);
    }
    private void jtfEnderecoKeyTyped(KeyEvent evt) {
        // Swapping the typed char for '\f' drops it, because a text field does not insert control
        // characters. This keeps the address at 50 characters at most.
        if (jtfEndereco.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfNumeroKeyPressed(KeyEvent evt) {
        eventos(evt);
    }
    private void jtfNumeroKeyTyped(KeyEvent evt) {
        // Same cap as the address: the number stops at 10 characters.
        if (jtfNumero.getText().length() > 9) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfBairroKeyPressed(KeyEvent evt) {
        eventos(evt);
    }
    private void jtfBairroKeyTyped(KeyEvent evt) {
        if (jtfBairro.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfComplementoKeyPressed(KeyEvent evt) {
        // Key code 9 is Tab; focus jumps to jtfNome before eventos sees the key.
        if(evt.getKeyCode() == 9) {
            jtfNome.requestFocus();
        }
        eventos(evt);
    }
    private void jtfComplementoKeyTyped(KeyEvent evt) {
        if (jtfComplemento.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    private void jftfCEPFocusLost(java.awt.event.FocusEvent evt) {
        try {
            // Compares digits only, so the mask's hyphen does not count. A CEP with fewer than 8
            // digits is cleared rather than left partial.
            String cep = jftfCEP.getText().replaceAll("\\D", "");
            if(cep.length() < 8) {
                jftfCEP.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jftfCEPKeyPressed(java.awt.event.KeyEvent evt) {
        eventos(evt);
    }
    private void jftfCEPKeyReleased(java.awt.event.KeyEvent evt) {
        // Re-formats after every key release, so pasted or edited text always returns to the CEP
        // mask.
        String valor = jftfCEP.getText().replaceAll("\\D", "");
        jftfCEP.setText(FormatterUtil.formatarCEP(valor));
    }
    private void jftfCEPKeyTyped(java.awt.event.KeyEvent evt) {
        // Allows 9 characters, room for 8 digits plus the hyphen. The '\f' set here is then
        // consumed by the digit check below.
        if (jftfCEP.getText().length() > 8) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        // Every char that is not 0-9 is consumed, including letters and punctuation.
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }
    private void jbPesquisaCidadesActionPerformed(ActionEvent evt) {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        // A cancelled search returns null and leaves the city, UF and CEP as they were.
        if (cidadePesquisa != null) {
            this.cidade = cidadePesquisa;
            jtfNomeCidade.setText(cidadePesquisa.getNome());
            jtfUF.setText(cidadePesquisa.getUf());
            // The city's CEP only fills an empty field, so a CEP the user typed is never
            // overwritten.
            if (StringUtils.isBlank(jftfCEP.getText()) && StringUtils.isNotBlank(cidadePesquisa.getCep())) {
                jftfCEP.setText(cidadePesquisa.getCep());
            }
            jtfEndereco.requestFocus();
        }
    }
    private void jbPesquisaCidadesKeyPressed(java.awt.event.KeyEvent evt) {
        eventos(evt);
    }

    //*** Certificados
    private void jcbNaoUsaCertA3ActionPerformed(java.awt.event.ActionEvent evt) {
        // Written to the properties right away, on each toggle, as "true" or "false". This does
        // not wait for Save.
        ErpApplication.EProp.setProp("valnodor.usa.certificadoA3", String.valueOf(jcbNaoUsaCertA3.isSelected()));
    }
    private void jtfIDTokenFocusLost(java.awt.event.FocusEvent evt) {
        // An empty token ID becomes "0", so the field is never left blank after losing focus.
        if(StringUtils.isBlank(jtfIDToken.getText())) {
            this.jtfIDToken.setText("0");
        }
    }

    private void jtfNomeKeyPressed(KeyEvent evt) {
    }

    //************** CTE
    private void jtfSerie_cteFocusGained(FocusEvent evt) {

    }
    private void jtfSerie_cteFocusLost(FocusEvent evt) {
        
    }
    private void jtfSerie_cteKeyTyped(KeyEvent evt) {
     
    }
    private void jtfNumero_cteFocusGained(FocusEvent evt) {

    }
    private void jtfNumero_cteFocusLost(FocusEvent evt) {

    }
    private void jtfNumero_cteKeyTyped(KeyEvent evt) {

    }
    private void jtfXMLCaminho_cteFocusGained(FocusEvent evt) {

    }
    private void jbBuscaCamXMLCTeActionPerformed(ActionEvent evt) {

    }
    private void jbSetPadraoNFe2ActionPerformed(ActionEvent evt) {
        // Default CT-e folder under the working directory, e.g. "C:\erp" gives "C:\erp\xml\CT-e".
        jtfXMLCaminho_cte.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"CT-e");
    }
    private void jbBuscarRNTRCActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            URI uri = URI.create("https://consultapublica.antt.gov.br/");
            // browse throws when the platform has no desktop or browser support; the catch ends it
            // with nothing shown.
            Desktop.getDesktop().browse(uri);
        } catch (Exception ex) {
        }
    }


    //******* Contador
    private void jtfContadorEnderecoKeyPressed(KeyEvent evt) {
    }

    private void jtfContadorEnderecoKeyTyped(KeyEvent evt) {
    }

    private void jtfContadorNumeroKeyPressed(KeyEvent evt) {
    }

    private void jtfContadorNumeroKeyTyped(KeyEvent evt) {
    }

    private void jtfContadorBairroKeyPressed(KeyEvent evt) {
    }

    private void jtfContadorBairroKeyTyped(KeyEvent evt) {
    }

    private void jtfContadorComplementoKeyPressed(KeyEvent evt) {
    }

    private void jtfContadorComplementoKeyTyped(KeyEvent evt) {
    }

    private void jftfContadorCEPFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void jftfContadorCEPKeyPressed(java.awt.event.KeyEvent evt) {
    }

    private void jftfContadorCEPKeyReleased(java.awt.event.KeyEvent evt) {
    }

    private void jftfContadorCEPKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void jLabelCidade3MousePressed(java.awt.event.MouseEvent evt) {
    }

    private void jbContadorPesquisaCidadesActionPerformed(ActionEvent evt) {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            this.contadorCidade = cidadePesquisa;
            this.jtfContadorNomeCidade.setText(cidadePesquisa.getNome());
            this.jtfContadorUF.setText(cidadePesquisa.getUf());
            // Same rule as the company's city: the city's CEP fills only an empty accountant CEP.
            if (StringUtils.isBlank(jftfContadorCEP.getText()) && StringUtils.isNotBlank(cidadePesquisa.getCep())) {
                this.jftfContadorCEP.setText(cidadePesquisa.getCep());
            }
            jtfContadorEndereco.requestFocus();
        }
    }

    private void jbContadorPesquisaCidadesKeyPressed(KeyEvent evt) {
    }

    private void jftfContadorTelefoneFocusLost(FocusEvent evt) {
    }

    private void jftfContadorTelefoneKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorTelefone.getText().replaceAll("\\D", "");
        this.jftfContadorTelefone.setText(FormatterUtil.formatarTel(valor));
    }

    private void jftfContadorTelefoneKeyTyped(java.awt.event.KeyEvent evt) {
        // Allows 14 characters for the formatted phone; digits only, as with the CEP.
        if (this.jftfContadorTelefone.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jftfContadorCnpjFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void jftfContadorCnpjKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorCnpj.getText().replaceAll("\\D", "");
        this.jftfContadorCnpj.setText(FormatterUtil.formatarCNPJ(valor));
    }

    private void jftfContadorCnpjKeyTyped(java.awt.event.KeyEvent evt) {
        // Allows 18 characters, the length of a CNPJ with its dots, slash and hyphen.
        if (this.jftfContadorCnpj.getText().length() > 17) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jLabelContadorCnpjMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void jLabelContadorCnpjMouseExited(java.awt.event.MouseEvent evt) {
    }

    private void jLabelContadorCnpjMousePressed(java.awt.event.MouseEvent evt) {
        // Strips the mask so the lookup gets digits only; an empty field skips the lookup.
        String cnpj = jftfContadorCnpj.getText().replace(".", "").replace("/", "").replace("-", "");
        if (!cnpj.equals("")) {
            Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);
            if (consulta != null) {
                jftfContadorIe.setText(consulta.getIe());
                jtfContadorNome.setText(consulta.getNome());
                // A blank trade name from the lookup keeps whatever was already typed.
                if(StringUtils.isNotBlank(consulta.getFantasia())) {
                    jtfContadorFantasia.setText(consulta.getFantasia());
                }
                jtfEmail_contabil.setText(consulta.getEmail());

                jftfContadorTelefone.setText(consulta.getTelefone1());
                jtfContadorEndereco.setText(consulta.getEndereco());
                jtfContadorNumero.setText(consulta.getNumero());
                jtfContadorComplemento.setText(consulta.getComplemento());
                jtfContadorBairro.setText(consulta.getBairro());
                // The lookup's CEP is set first, so the city's CEP below only fills in when the
                // lookup returned none.
                jftfContadorCEP.setText(consulta.getCep());
                if(consulta.getCidade().isPresent()) {
                    this.contadorCidade = consulta.getCidade().get();
                    jtfContadorNomeCidade.setText(consulta.getCidade().get().getNome());
                    jtfContadorUF.setText(consulta.getCidade().get().getUf());
                    if (StringUtils.isBlank(jftfContadorCEP.getText()) && StringUtils.isNotBlank(consulta.getCidade().get().getCep())) {
                        jftfContadorCEP.setText(consulta.getCidade().get().getCep());
                    }
                }
            }
        }
    }

    private void jftfContadorIeFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void jftfContadorIeKeyReleased(java.awt.event.KeyEvent evt) {
    }

    private void jftfContadorIeKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void jtfContadorCrcFocusLost(java.awt.event.FocusEvent evt) {}

    private void jtfContadorCrcKeyReleased(java.awt.event.KeyEvent evt) {}

    private void jtfContadorCrcKeyTyped(java.awt.event.KeyEvent evt) {}


    private void jftfContadorCpfFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void jftfContadorCpfKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorCpf.getText().replaceAll("\\D", "");
        this.jftfContadorCpf.setText(FormatterUtil.formatarCPF(valor));
    }

    private void jftfContadorCpfKeyTyped(java.awt.event.KeyEvent evt) {
        // Allows 14 characters, the length of a CPF with its dots and hyphen.
        if (this.jftfContadorCpf.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jLabelContadorCpfMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void jLabelContadorCpfMouseExited(java.awt.event.MouseEvent evt) {
    }

    private void jLabelContadorCpfMousePressed(java.awt.event.MouseEvent evt) {
    }

    private void jbObterVencimentoCertificadoActionPerformed(ActionEvent evt) {
        try {
            Certificado certificado = ConfigController.getCertDig();
            // With no certificate configured the date is left unchanged; any failure asks for
            // manual entry.
            if(certificado != null) {
                jdcVencimentoCertDig.setDate(certificado.getVencimento());
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter vencimento, informe manualmente!", ex).get();
        }
    }

    private void jlCpfCnpjMousePressed(MouseEvent evt) {
        this.consultaCnpj();
    }



    private void jbSalvarActionPerformed(ActionEvent evt) {
        this.salvar();
    }

    private void jbCancelarActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jbSelCertDigitalActionPerformed(ActionEvent e) {
        this.selecionarCertificadoPfx();
    }

    private void selecionarCertificadoPfx() {
        // Starts in the working directory and only offers .pfx files, the A1 format. Cancelling
        // keeps the current path.
        JnaFileChooser fileChooser = new JnaFileChooser(".");
        fileChooser.setTitle("Selecione um arquivo para importar:");
        fileChooser.addFilter("Certificado Digital A1", "pfx");
        if (fileChooser.showOpenDialog(this)) {
            File selectedFile = fileChooser.getSelectedFile();
            this.jtfCertDigitalCaminho.setText(selectedFile.toString());
        }
    }

    private void jbBuscaCamXMLNFeActionPerformed(ActionEvent e) {
        JnaFileChooser fileChooser = new JnaFileChooser();
        fileChooser.setMode(JnaFileChooser.Mode.Directories);
        // Directory mode: the chosen folder itself becomes the NF-e XML path.
        fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
        if (fileChooser.showOpenDialog(this)) {
            File diretorio = fileChooser.getSelectedFile();
            this.jtfXMLCaminho_nfe.setText(diretorio.getPath());

        }
    }

    private void jbTestarApiPosActionPerformed(java.awt.event.ActionEvent evt) {

        // A promise with this id is already running, so a second click does nothing until it ends.
        if (Toast.checkPromiseId("posControleApi")) return;

        Toast.showPromise(this, "Conectando POS Controle API, aguarde...",
                ToastLocation.BOTTOM_CENTER, new ToastPromise("posControleApi") {
            @Override
            public void execute(PromiseCallback callback) {

                try {
                    posControleService.validarToken();
                    // Validity and token are read from the current company after validarToken
                    // returns, shown as "Validade: <date>", a blank line, then the token.
                    String msg = String.format("Validade: %s\n\n%s",
                            FrmPrincipal.getEmpresaAtual().getPosControleApiJwtValidade(),
                            FrmPrincipal.getEmpresaAtual().getPosControleApiJwt());
                    jtpPosControle.setText(msg);
                    // done is called on both paths so the toast always leaves its waiting state.
                    callback.done(Toast.Type.SUCCESS, "Gerado token de acesso!");
                } catch (Exception ex) {
                    DialogException.open(FrmPrincipal.getInstancia(), "Erro ao gerar token", ex).get();
                    callback.done(Toast.Type.ERROR, "Problemas ao gerar token!");
                }

            }
        });

    }

    private void jbAbrirPastaNfeActionPerformed(java.awt.event.ActionEvent evt) {
        // Trimmed so stray spaces around the path do not reach abrirPasta.
        ErpUtil.abrirPasta(jtfXMLCaminho_nfe.getText().trim());
    }

    private void jbPadraoNFeActionPerformed(java.awt.event.ActionEvent evt) {
        // Default NF-e folder, e.g. working directory "C:\erp" gives "C:\erp\xml\NF-e".
        jtfXMLCaminho_nfe.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"NF-e");
    }

    private void jbBuscaCamXMLNFCeActionPerformed(java.awt.event.ActionEvent evt) {
        JnaFileChooser fileChooser = new JnaFileChooser();
        fileChooser.setMode(JnaFileChooser.Mode.Directories);
        fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
        if (fileChooser.showOpenDialog(this)) {
            File diretorio = fileChooser.getSelectedFile();
            this.jtfXMLCaminho_nfce.setText(diretorio.getPath());

        }
    }

    private void jbAbrirPastaNfceActionPerformed(java.awt.event.ActionEvent evt) {
        ErpUtil.abrirPasta(jtfXMLCaminho_nfce.getText().trim());
    }

    private void jbPadraoNFCeActionPerformed(java.awt.event.ActionEvent evt) {
        // Default NFC-e folder, e.g. working directory "C:\erp" gives "C:\erp\xml\NFC-e".
        jtfXMLCaminho_nfce.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"NFC-e");
    }

    // Pastes the clipboard text into the CSC token field
    private void jbBuscaCamXMLNFCe1ActionPerformed(java.awt.event.ActionEvent evt) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(this);
        // An empty clipboard leaves the CSC token unchanged.
        if (transferable == null) {
            return;
        } else {
            try {
                // Clipboard content that is not text throws here; the token field then keeps its
                // old value.
                String txt = String.valueOf(transferable.getTransferData(DataFlavor.stringFlavor));
                this.jtfTokenCSC.setText(txt);
            } catch (Exception ex) {}
        }
    }

}
