package info.valnodor.erp.view.cadastro.empresa;
import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.SwitchButton;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.button.ButtonSecondary;
import info.valnodor.erp.components.combobox.GenericEnumRenderer;
import info.valnodor.erp.dto.empresa.EmpresaListagemDTO;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.integracao.poscontrole.PosControleService;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.util.ErpUtil;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Company registration form: sets up its fields and the keyboard shortcuts
 * (Enter saves, Escape closes).
 */
public final class EmpresaForm extends JInternalFrame {

    /**
     * The logger uses the fixed name "FrmCadEmpresa", not this class's name, so logging
     * configuration has to refer to that name.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadEmpresa");
    private final EmpresaService empresaService;
    private final PosControleService posControleService;
    private Cidade cidade;
    private Cidade contadorCidade;
    private ButtonGroup bgAmb;
    private ButtonGroup bgCRT;
    private ButtonGroup bgContadorPFJ;
    private ButtonGroup bgOrigin;
    private ButtonGroup bgPFJ;
    private EDatePicker dpInclusao;
    private ELabel eLabel10;
    private ELabel eLabel11;
    private ELabel eLabel12;
    private ELabel eLabel14;
    private ELabel eLabel15;
    private ELabel eLabel16;
    private ELabel eLabel17;
    private ELabel eLabel18;
    private ELabel eLabel19;
    private ELabel eLabel20;
    private ELabel eLabel3;
    private ELabel eLabel4;
    private ELabel eLabel5;
    private ELabel eLabel6;
    private ELabel eLabel7;
    private ELabel eLabel8;
    private ELabel eLabel9;
    private EPanelRound ePanelRound1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelBairro3;
    private JLabel jLabelCep2;
    private JLabel jLabelCidade3;
    private JLabel jLabelComplemento1;
    private JLabel jLabelContadorCnpj;
    private JLabel jLabelContadorCpf;
    private ELabel jLabelFantasia;
    private JLabel jLabelFantasia1;
    private ELabel jLabelFantasia10;
    private JLabel jLabelFantasia11;
    private JLabel jLabelFantasia12;
    private ELabel jLabelFantasia13;
    private JLabel jLabelFantasia2;
    private JLabel jLabelFantasia3;
    private JLabel jLabelFantasia4;
    private JLabel jLabelFantasia5;
    private JLabel jLabelFantasia6;
    private JLabel jLabelFantasia7;
    private JLabel jLabelFantasia8;
    private JLabel jLabelFantasia9;
    private JLabel jLabelNome4;
    private JLabel jLabelNumero4;
    private JLabel jLabelObservacao;
    private JLabel jLabelRua3;
    private JLabel jLabelTelefone1;
    private JLabel jLabelTelefone2;
    private JLabel jLabelTelefone3;
    private JLabel jLabelTelefone4;
    private JPanel jPanel14;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane;
    private JTabbedPane jTabbedPane1;
    private ButtonSecondary jbAbrirPastaNfce;
    private ButtonSecondary jbAbrirPastaNfe;
    private JButton jbBuscaCamXMLCTe;
    private ButtonPesquisar jbBuscaCamXMLNFCe;
    private ButtonPesquisar jbBuscaCamXMLNFCe1;
    private ButtonPesquisar jbBuscaCamXMLNFe;
    private JButton jbBuscarRNTRC;
    private ButtonFechar jbCancelar;
    private JButton jbContadorPesquisaCidades;
    private JButton jbObterVencimentoCertificado;
    private ButtonSecondary jbPadraoNFCe;
    private ButtonSecondary jbPadraoNFe;
    private JButton jbPesquisaCidades;
    private ButtonSalvar jbSalvar;
    private ButtonPesquisar jbSelCertDigital;
    private JButton jbSetPadraoNFe2;
    private ButtonPrimary jbTestarApiPos;
    private ButtonGroup jbgTipoCertificado;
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
    private ELabel jlCpfCnpj;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    private ELabel jlRGIM;
    private JPanel jpAcoes;
    private JPanel jpAdicionais;
    private JPanel jpCTe;
    private JPanel jpCertificado;
    private JPanel jpContador;
    private JPanel jpDocumentos;
    private JPanel jpNFCe;
    private JPanel jpNFe;
    private JPanel jpPosControle;
    private JPanel jpPrincipal;
    private JRadioButton jrbA1;
    private JRadioButton jrbA3;
    private JRadioButton jrbAmbHomologacao;
    private JRadioButton jrbAmbProducao;
    private JRadioButton jrbFisica;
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
    private JTextField jtfNumero_cte;
    private JTextField jtfNumero_nfce;
    private JTextField jtfNumero_nfe;
    private JTextField jtfPosControleOcpApimSubscriptionKey;
    private JTextField jtfPosControlePassword;
    private JTextField jtfPosControleUsername;
    private JTextField jtfRNTRC;
    private JTextField jtfSerie_cte;
    private JTextField jtfSerie_nfce;
    private JTextField jtfSerie_nfe;
    private JTextField jtfTokenCSC;
    private JTextField jtfUF;
    private JTextField jtfXMLCaminho_cte;
    private JTextField jtfXMLCaminho_nfce;
    private JTextField jtfXMLCaminho_nfe;
    private JTextArea jtpPosControle;
    private SwitchButton sbEnviarAutXML;

    public EmpresaForm() {// NOSONAR
        this(null);
    }

    public EmpresaForm(EmpresaListagemDTO empresaListagemDTO) {// NOSONAR

        // Must run first: every component field used below is created here and is still null
        // before this call.
        initComponents();

        // Looked up from the Spring context rather than passed in; empresaService has to be set
        // before the edit branch below calls findByIdLazy.
        posControleService = SpringContext.getBean(PosControleService.class);
        empresaService = SpringContext.getBean(EmpresaService.class);

        jpAcoes.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");

        // Each text field found gets its own listener, so Enter or Escape in any of them triggers
        // save or close. A JTextArea is not a JTextField, so it is not given this listener.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JTextField.class)
                .forEach(c -> c.addKeyListener(new EmpresaForm.Eventos()));

        // The inclusion date below is also non-emptyable, so both pickers can never be cleared to
        // no date.
        jdcVencimentoCertDig.getSettings().setAllowEmptyDates(false);

        dpInclusao.getSettings().setAllowEmptyDates(false);

        // The options are all CrtEnum constants in declaration order. Selecting index 0 means no
        // CRT starts out unselected, and it throws if the enum has no constants.
        jcbCRT.setModel(new DefaultComboBoxModel<>(CrtEnum.values()));

        jcbCRT.setRenderer(new GenericEnumRenderer<>());

        jcbCRT.setSelectedIndex(0);

        // The hand cursor shows only while the label reads exactly "Consultar CNPJ:", which the
        // legal-entity branches set. Any change to that text must match these checks or the cursor
        // stops changing.
        jlCpfCnpj.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent e) {
                if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
                    jlCpfCnpj.setCursor(Cursor.getDefaultCursor());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
                    jlCpfCnpj.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }
        });

        // This FlatLaf style adds a reveal button and a Caps Lock indicator to the certificate
        // password field.
        jtfCertDigitalSenha.putClientProperty(FlatClientProperties.STYLE, "showRevealButton:true;showCapsLock:true");

        // A null listing or a listing without an id opens a blank form. It defaults to an
        // individual person, with IE "ISENTO", CPF/RG labels and the trade-name field disabled.
        if (empresaListagemDTO == null || empresaListagemDTO.getId() == null) {
            jtfFantasia.setEnabled(false);
            jftfIE.setText("ISENTO");
            jrbFisica.setSelected(true);
            jlCpfCnpj.setText("CPF:");
            jlRGIM.setText("RG:");
        } else {
            // setEmpresa fills the fields first, so the type-specific radio, label and enablement
            // settings below are applied last.
            var empresa = empresaService.findByIdLazy(empresaListagemDTO.getId());
            setEmpresa(empresa);
            // Only tipo F counts as an individual; a null tipo goes to the legal-entity branch.
            if (TipoEmpresaEnum.F.equals(empresa.getTipo())) {
                jrbFisica.setSelected(true);
                jlCpfCnpj.setText("CPF:");
                jtfFantasia.setEnabled(false);
                jlRGIM.setText("RG:");
            } else {
                // This branch leaves the RG/IM label and the trade-name field as they were before
                // it, and only switches the CPF/CNPJ label to its clickable form.
                jrbJuridica.setSelected(true);
                jlCpfCnpj.setText("Consultar CNPJ:");
            }
        }

        // Deferred to a later event-queue pass so the focus request happens after construction
        // returns. selectAll lets typing replace a loaded name.
        SwingUtilities.invokeLater(() -> {
            jtfNome.requestFocus();
            jtfNome.selectAll();
        });
    }

    /**
     * Shared by every text field: Enter saves, Escape closes.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(final KeyEvent e) {
            // Checked on key release, so holding Enter fires salvar() once per release, not once
            // per auto-repeat press.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                salvar();
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Closes without saving; unsaved edits are discarded.
                dispose();
            }
        }
    }
}
