package info.valnodor.erp.view.cadastro.empresa;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.SwitchButton;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmpresaForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadEmpresa");
    private final EmpresaService empresaService;

    private Cidade cidade;
    private Cidade contadorCidade;
    private EDatePicker dpInclusao;
    private ButtonPesquisar jbSelCertDigital;
    private JComboBox<CrtEnum> jcbCRT;
    private JCheckBox jcbModoMultiThread;
    private JCheckBox jcbNaoUsaCertA3;
    private JComboBox jcbTipoA3;
    private EDatePicker jdcVencimentoCertDig;
    private JFormattedTextField jftfCEP;
    private JFormattedTextField jftfContadorCEP;
    private JFormattedTextField jftfContadorCnpj;
    private JFormattedTextField jftfContadorCpf;
    private JFormattedTextField jftfContadorIe;
    private JFormattedTextField jftfContadorTelefone;
    private JFormattedTextField jftfCpfCnpj;
    private JFormattedTextField jftfIE;
    private JFormattedTextField jftfRGIM;
    private JFormattedTextField jftfTelefone1;
    private JFormattedTextField jftfTelefone2;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    private JRadioButton jrbA1;
    private JRadioButton jrbA3;
    private JRadioButton jrbAmbHomologacao;
    private JRadioButton jrbAmbProducao;
    private JRadioButton jrbJuridica;
    private JRadioButton jrbNenhum;
    private JRadioButton jrbOriginPadrao;
    private JRadioButton jrbOriginRepo;
    private JTextArea jtaObservacao;
    private JTextField jtfBairro;
    private JTextField jtfCertDigitalCaminho;
    private JPasswordField jtfCertDigitalSenha;
    private JTextField jtfCodigo;
    private JTextField jtfComplemento;
    private JTextField jtfContadorBairro;
    private JTextField jtfContadorComplemento;
    private JFormattedTextField jtfContadorCrc;
    private JTextField jtfContadorEndereco;
    private JTextField jtfContadorFantasia;
    private JTextField jtfContadorNome;
    private JTextField jtfContadorNomeCidade;
    private JTextField jtfContadorNumero;
    private JTextField jtfContadorUF;
    private JTextField jtfContato;
    private JTextField jtfEmail;
    private JTextField jtfEmail_contabil;
    private JTextField jtfEndereco;
    private JTextField jtfFantasia;
    private JTextField jtfIDToken;
    private JTextField jtfLote_nfce;
    private JTextField jtfLote_nfe;
    private JTextField jtfNome;
    private JTextField jtfNomeCidade;
    private JTextField jtfNumero;
    private JTextField jtfNumero_nfce;
    private JTextField jtfNumero_nfe;
    private JTextField jtfPosControleOcpApimSubscriptionKey;
    private JTextField jtfPosControlePassword;
    private JTextField jtfPosControleUsername;
    private JTextField jtfSerie_nfce;
    private JTextField jtfSerie_nfe;
    private JTextField jtfTokenCSC;
    private JTextField jtfUF;
    private JTextField jtfXMLCaminho_nfce;
    private JTextField jtfXMLCaminho_nfe;
    private SwitchButton sbEnviarAutXML;

    private void jcbModoMultiThreadActionPerformed(ActionEvent evt) {
        // The property is written as soon as the box is toggled, independent of salvar and of
        // which company is open.
        ErpApplication.EProp.setProp("valnodor.certificado.multithread", String.valueOf(jcbModoMultiThread.isSelected()));
    }

    public void eventos(KeyEvent evt) {
        // Escape closes the form without saving.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Preenche os campos do form com os dados de uma empresa definida
     *
     * @param empresa
     */
    public void setEmpresa(final Empresa empresa) {
        try {
            jtfCodigo.setText(String.valueOf(empresa.getId()));
            jtfNome.setText(empresa.getNome());
            jtfFantasia.setText(empresa.getFantasia());
            jftfCpfCnpj.setText(empresa.getCpfCnpj());
            jftfIE.setText(empresa.getIe());
            jftfRGIM.setText(empresa.getRgIm());

            // Without an inclusion date, today is shown, and that date is saved if the user keeps
            // it.
            if (empresa.getDtInclusao() != null) {
                dpInclusao.setDate(empresa.getDtInclusao());
            } else {
                dpInclusao.setDateToToday();
            }
            jdcVencimentoCertDig.setDate(empresa.getVencimentoCertificado());

            jlDataCadastro.setText(DataUtil.asLocalDateTime(empresa.getDtCadastro()));
            jlDataAtualizacao.setText(DataUtil.asLocalDateTime(empresa.getDtAtualizacao()));
            jftfTelefone1.setText(empresa.getTelefone1());
            jftfTelefone2.setText(empresa.getTelefone2());
            jtfContato.setText(empresa.getContato());
            jtfEmail.setText(empresa.getEmail());

            jtfLote_nfe.setText(String.valueOf(empresa.getNfeLote()));
            jtfSerie_nfe.setText(String.valueOf(empresa.getNfeSerie()));
            jtfNumero_nfe.setText(String.valueOf(empresa.getNfeNumero()));
            jtfXMLCaminho_nfe.setText(empresa.getNfeCaminhoXml());
            jtfLote_nfce.setText(String.valueOf(empresa.getNfceLote()));
            jtfSerie_nfce.setText(String.valueOf(empresa.getNfceSerie()));
            jtfNumero_nfce.setText(String.valueOf(empresa.getNfceNumero()));
            jtfXMLCaminho_nfce.setText(empresa.getNfceCaminhoXml());

            // Only "1" means produção; any other stored value shows homologação. salvar writes "2"
            // for homologação and "1" otherwise.
            if ("1".equals(empresa.getAmbiente())) {
                jrbAmbProducao.setSelected(true);
            } else {
                jrbAmbHomologacao.setSelected(true);
            }

            //CARREGA O TIPO DE ORIGEM DO CERTIFICADO E CONFIGURA A INTERFACE
            switch (empresa.getOrigemCertificado()) {
                // Only origem 0 lets the user pick A1 or A3. Origens 1 and 2 disable all
                // certificate selection controls.
                case 0:
                    jrbOriginPadrao.setSelected(true);
                    jrbA1.setEnabled(true);
                    jrbA3.setEnabled(true);
                    // SE FOR CERTIFICADO A1
                    if (empresa.getTipoCertificado() == 1) {
                        jrbA1.setSelected(true);
                        jtfCertDigitalCaminho.setText(empresa.getCertificado());
                    } // SE FOR CERTIFICADO A3
                    else if (empresa.getTipoCertificado() == 2) {
                        jrbA3.setSelected(true);
                        jcbTipoA3.setEnabled(true);
                        // Turns the stored A3 device code into its combo label. This is the
                        // reverse of the mapping in salvar, so both must change together. Any
                        // other code selects the first entry.
                        switch (empresa.getCertificado()) {
                            case "LEITOR_SCR3310" ->
                                jcbTipoA3.setSelectedItem("SafeWeb");
                            case "TOKEN_ALADDIN" ->
                                jcbTipoA3.setSelectedItem("eToken");
                            case "LEITOR_GEMPC_PERTO" ->
                                jcbTipoA3.setSelectedItem("SmartCard");
                            case "OBERTHUR" ->
                                jcbTipoA3.setSelectedItem("Oberthur");
                            case "BANRISUL" ->
                                jcbTipoA3.setSelectedItem("Banrisul");
                            default ->
                                jcbTipoA3.setSelectedIndex(0);
                        }
                    }
                    break;
                case 1:
                    jrbOriginRepo.setSelected(true);
                    jrbA1.setEnabled(false);
                    jrbA3.setEnabled(false);
                    jtfCertDigitalCaminho.setEnabled(false);
                    jbSelCertDigital.setEnabled(false);
                    this.jcbTipoA3.setEnabled(false);
                    break;
                case 2:
                    jrbNenhum.setSelected(true);
                    jrbA1.setEnabled(false);
                    jrbA3.setEnabled(false);
                    jtfCertDigitalCaminho.setEnabled(false);
                    jbSelCertDigital.setEnabled(false);
                    this.jcbTipoA3.setEnabled(false);
                    break;
                default:
                    break;
            }
            // These two checkboxes come from application properties, not from the empresa, so they
            // are shared by every company.
            jcbNaoUsaCertA3.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.usa.certificadoA3", false));
            jcbModoMultiThread.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.certificado.multithread", false));
            jtfCertDigitalSenha.setText(empresa.getSenhaCertificado());
            // A token id of 0 means "none" and leaves the field blank. salvar writes 0 back when
            // the field is blank, so the round trip keeps it at 0.
            if (empresa.getTokenId() != 0) {
                jtfIDToken.setText(String.valueOf(empresa.getTokenId()));
            }
            jtfTokenCSC.setText(empresa.getTokenCsc());
            jcbCRT.setSelectedItem(empresa.getCrt());
            jtfEmail_contabil.setText(empresa.getContabilEmail());
            jtfContadorNome.setText(empresa.getContadorNome());
            jtfContadorFantasia.setText(empresa.getContadorFantasia());
            jftfContadorCnpj.setText(empresa.getContadorCnpj());
            jftfContadorCpf.setText(empresa.getContadorCpf());
            jftfContadorIe.setText(empresa.getContadorIe());
            jtfContadorCrc.setText(empresa.getContadorCrc());
            sbEnviarAutXML.setSelected(empresa.isContadorAutXml());
            jftfContadorTelefone.setText(empresa.getContadorTelefone());

            // The city is only set when present. Otherwise contadorCidade keeps its previous
            // value, and salvar stores that value.
            if (empresa.getContadorCidade() != null) {
                final Cidade cidadeEncontrada = empresa.getContadorCidade();
                contadorCidade = cidadeEncontrada;
                jtfContadorNomeCidade.setText(cidadeEncontrada.getNome());
                jtfContadorUF.setText(cidadeEncontrada.getUf());
            }
            jftfContadorCEP.setText(FormatterUtil.formatarCEP(empresa.getContadorCep()));
            jtfContadorEndereco.setText(empresa.getContadorEndereco());
            jtfContadorNumero.setText(empresa.getContadorNumero());
            jtfContadorBairro.setText(empresa.getContadorBairro());
            jtfContadorComplemento.setText(empresa.getContadorComplemento());
            jtaObservacao.setText(empresa.getObservacao());

            // Same rule as the contador city. cidade is sent to salvar unchanged when the empresa
            // has none.
            if (empresa.getCidade() != null) {
                final Cidade cidadeEncontrada = empresa.getCidade();
                cidade = cidadeEncontrada;
                jtfNomeCidade.setText(cidadeEncontrada.getNome());
                jtfUF.setText(cidadeEncontrada.getUf());
            }

            jftfCEP.setText(FormatterUtil.formatarCEP(empresa.getCep()));
            jtfEndereco.setText(empresa.getEndereco());
            jtfNumero.setText(empresa.getNumero());
            jtfBairro.setText(empresa.getBairro());
            jtfComplemento.setText(empresa.getComplemento());

            jtfPosControleOcpApimSubscriptionKey.setText(empresa.getPosControleApiSubscriptionKey());
            jtfPosControleUsername.setText(empresa.getPosControleApiUsername());
            jtfPosControlePassword.setText(empresa.getPosControleApiPassword());
        } catch (Exception ex) {
            DialogException.open("Problemas ao preencher empresa", ex).get();
        }
    }

    /**
     * Valida campos obrigatórios
     *
     * @return true/false
     */
    private boolean validarCampos() {
        String nome = jtfNome.getText();
        if (StringUtils.isBlank(nome)) {
            JOptionPane.showMessageDialog(this, "Digite o nome da empresa!");
            return false;
        } else if (nome.length() > 60) {
            JOptionPane.showMessageDialog(this, "Descrição possui limite de 60 caracteres!");
            return false;
        }
        return true;
    }

    /**
     * Salva o Empresa a partir de um bean preenchido obtido dos campos do
     * formulário.
     */
    private void salvar() {
        if (validarCampos()) {
            try {
                final Empresa empresa = new Empresa();
                // Blank name, fantasia and IE are stored as null through trimToNull. Most other
                // fields are stored exactly as typed.
                empresa.setNome(StringUtils.trimToNull(jtfNome.getText()));
                empresa.setFantasia(StringUtils.trimToNull(jtfFantasia.getText()));
                empresa.setCpfCnpj(jftfCpfCnpj.getText());
                // Any selection other than jurídica is saved as F.
                empresa.setTipo(jrbJuridica.isSelected() ? TipoEmpresaEnum.J : TipoEmpresaEnum.F);
                empresa.setIe(StringUtils.trimToNull(jftfIE.getText()));
                empresa.setRgIm(jftfRGIM.getText());
                empresa.setDtInclusao(dpInclusao.getDate());

                CrtEnum crt = (CrtEnum) jcbCRT.getSelectedItem();
                empresa.setCrt(crt);

                empresa.setTelefone1(jftfTelefone1.getText());
                empresa.setTelefone2(jftfTelefone2.getText());
                empresa.setContato(jtfContato.getText());
                empresa.setEmail(jtfEmail.getText());
                empresa.setCidade(cidade);
                empresa.setEndereco(jtfEndereco.getText());
                empresa.setNumero(jtfNumero.getText());
                empresa.setBairro(jtfBairro.getText());
                empresa.setComplemento(jtfComplemento.getText());
                // The CEP is stored as digits only. setEmpresa formats it again with
                // FormatterUtil.formatarCEP when loading.
                empresa.setCep(jftfCEP.getText().replaceAll("\\D", ""));

                // Integer.valueOf throws on blank or non-numeric text. The catch below shows the
                // message and the form stays open with its data.
                empresa.setNfeLote(Integer.valueOf(jtfLote_nfe.getText()));
                empresa.setNfeNumero(Integer.valueOf(jtfNumero_nfe.getText()));
                empresa.setNfeSerie(jtfSerie_nfe.getText());
                empresa.setNfeCaminhoXml(jtfXMLCaminho_nfe.getText());
                empresa.setNfceLote(Integer.valueOf(jtfLote_nfce.getText()));
                empresa.setNfceNumero(Integer.valueOf(jtfNumero_nfce.getText()));
                empresa.setNfceSerie(jtfSerie_nfce.getText());
                empresa.setNfceCaminhoXml(jtfXMLCaminho_nfce.getText());

                //ID TOKEN
                if (StringUtils.isNotBlank(jtfIDToken.getText())) {
                    empresa.setTokenId(Integer.valueOf(jtfIDToken.getText()));
                } else {
                    empresa.setTokenId(0);
                }
                empresa.setTokenCsc(jtfTokenCSC.getText());

                empresa.setAmbiente(jrbAmbHomologacao.isSelected() ? "2" : "1");

                //OBTENDO A ORIGEM DO CERTIFICADO
                int origemCertificado = -1;
                if (jrbOriginRepo.isSelected()) {
                    origemCertificado = 1;
                } else if (jrbOriginPadrao.isSelected()) {
                    origemCertificado = 0;
                } else if (jrbNenhum.isSelected()) {
                    origemCertificado = 2;
                }

                empresa.setOrigemCertificado(origemCertificado);
                // Anything other than A1 is saved as type 2, even when the origin is repositório
                // or nenhum.
                empresa.setTipoCertificado(jrbA1.isSelected() ? 1 : 2);

                //DEFINE REFERENCIA DO CERTIFICADO A CONFIGURAR
                String certificado = "";
                if (jrbA1.isSelected()) {
                    certificado = jtfCertDigitalCaminho.getText();
                } else if (jrbA3.isSelected()) {
                    final String tipoA3 = jcbTipoA3.getSelectedItem().toString();
                    // These labels must match the ones used when loading in setEmpresa, and each
                    // label must map back to the same stored code. An unknown label leaves
                    // certificado as "".
                    switch (tipoA3) {
                        case "SafeWeb" ->
                            certificado = "LEITOR_SCR3310";
                        case "eToken" ->
                            certificado = "TOKEN_ALADDIN";
                        case "SmartCard" ->
                            certificado = "LEITOR_GEMPC_PERTO";
                        case "Oberthur" ->
                            certificado = "OBERTHUR";
                        case "Banrisul" ->
                            certificado = "BANRISUL";
                        default -> {
                        }
                    }
                }
                empresa.setCertificado(certificado);
                empresa.setSenhaCertificado(jtfCertDigitalSenha.getText());
                empresa.setVencimentoCertificado(jdcVencimentoCertDig.getDate());

                empresa.setContabilEmail(jtfEmail_contabil.getText());
                empresa.setContadorNome(jtfContadorNome.getText());
                empresa.setContadorFantasia(jtfContadorFantasia.getText());
                empresa.setContadorCnpj(jftfContadorCnpj.getText());
                empresa.setContadorCpf(jftfContadorCpf.getText());
                empresa.setContadorIe(jftfContadorIe.getText());
                empresa.setContadorCrc(jtfContadorCrc.getText());
                empresa.setContadorAutXml(sbEnviarAutXML.isSelected());
                empresa.setContadorTelefone(jftfContadorTelefone.getText());
                empresa.setContadorCidade(contadorCidade);
                empresa.setContadorEndereco(jtfContadorEndereco.getText());
                empresa.setContadorNumero(jtfContadorNumero.getText());
                empresa.setContadorBairro(jtfContadorBairro.getText());
                empresa.setContadorComplemento(jtfContadorComplemento.getText());
                empresa.setContadorCep(jftfContadorCEP.getText().replaceAll("\\D", ""));
                empresa.setObservacao(jtaObservacao.getText());

                // trimToEmpty stores "" instead of null when these API fields are blank.
                empresa.setPosControleApiSubscriptionKey(StringUtils.trimToEmpty(jtfPosControleOcpApimSubscriptionKey.getText()));
                empresa.setPosControleApiUsername(StringUtils.trimToEmpty(jtfPosControleUsername.getText()));
                empresa.setPosControleApiPassword(StringUtils.trimToEmpty(jtfPosControlePassword.getText()));

                // A filled código means an existing record, which is updated. A blank one means a
                // new record, which is inserted.
                if (StringUtils.isNotBlank(jtfCodigo.getText())) {
                    empresa.setId(Long.parseLong(jtfCodigo.getText()));
                    empresaService.updateEmpresa(empresa.getId(), empresa);

                    //Se o registro for o da empresa atual carregada na aplicação, substitui a empresa atual
                    //pela versão salva.
                    if (empresa.getId().longValue() == FrmPrincipal.getEmpresaAtual().getId().longValue()) {
                        FrmPrincipal.setEmpresaAtual(empresa);
                    }
                } else {
                    empresaService.save(empresa);
                }

                // The list is reloaded before the form closes so it shows the saved record.
                EmpresaConsulta.getInstance().carregarTabela();
                dispose();
            } catch (Exception ex) {
                log.error(ExceptionUtils.getStackTrace(ex));
                JOptionPane.showMessageDialog(
                        this,
                        "Problemas ao salvar campos, motivo:\n" + ex.getMessage(),
                        "Erro",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Filtro de arquivos por extensão.
     */
    class ExtensionFileFilter extends FileFilter {

        String description;
        String[] extensions;

        public ExtensionFileFilter(final String description, final String extension) {
            this(description, new String[]{extension});
        }

        public ExtensionFileFilter(final String description, final String[] extensions) {
            if (description == null) {
                // With no description, the first extension is shown as the filter label.
                this.description = extensions[0];
            } else {
                this.description = description;
            }
            // The extensions are cloned before toLower changes them in place, so the caller's
            // array keeps its original case.
            this.extensions = (String[]) extensions.clone();
            toLower(this.extensions);
        }

        private void toLower(final String[] array) {
            final int n = array.length;
            for (int i = 0; i < n; i++) {
                array[i] = array[i].toLowerCase();
            }
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean accept(final File file) {
            // Directories are always accepted so the chooser can still browse into folders.
            if (file.isDirectory()) {
                return true;
            } else {
                // The path is lower-cased, and the extensions were lower-cased in the constructor,
                // so ".PFX" and ".pfx" both match.
                final String path = file.getAbsolutePath().toLowerCase();
                final int n = extensions.length;
                for (int i = 0; i < n; i++) {
                    final String extension = extensions[i];
                    // Matches only when a dot sits right before the extension. For "cert.pfx" and
                    // "pfx", the length is 8, so charAt(8 - 3 - 1) = charAt(4) is '.', and the
                    // file is accepted, while "certpfx" is not.
                    if ((path.endsWith(extension) && (path.charAt(path.length() - extension.length() - 1)) == '.')) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
