/*
 * Edits one company record in an internal frame and turns the inputs into an Empresa entity for
 * EmpresaService. The constructor builds the widgets with initComponents and fetches the services
 * from the Spring context. It then either fills the fields from a stored record through setEmpresa
 * or applies defaults for a new one. While the user works, key, focus and mouse handlers keep
 * numeric fields to digits, cap lengths, reapply masks and pad document counters. The same
 * handlers copy CNPJ and city lookups into the text fields and into the cidade and contadorCidade
 * fields. salvar reads every tab back into a new Empresa, and the text of jtfCodigo decides
 * between update and insert; on success it reloads the listing and closes the frame.
 */
package info.valnodor.erp.view.cadastro.empresa;
import br.com.swconsultoria.certificado.Certificado;
import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.ErpApplication;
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
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.dto.empresa.EmpresaListagemDTO;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.integracao.poscontrole.PosControleService;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpConst;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Event handlers of the company form: field input filters, focus behaviour, CNPJ lookup and the CEP search.
/**
 * Company registration form: sets up its fields and the keyboard shortcuts
 * (Enter saves, Escape closes).
 *
 * Internal frame for one company record. It has a header (code, name, person type), a tabbed body
 * (main data, digital certificate, accountant, fiscal documents, additional data, POS API) and a
 * footer with save and close.
 *
 * Internal frame for a company's registration: address, digital certificate, XML folders, POS
 * Controle token and accountant data. Field handlers cap lengths, keep digits only and re-apply
 * masks.
 */
public final class EmpresaForm extends JInternalFrame {

    /**
     * The logger name is a fixed string, not derived from the class. salvar uses it to write the
     * full stack trace of a failed save before showing the short message to the user.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadEmpresa");
    /**
     * Fetched from SpringContext in the constructor, after initComponents. The edit path needs it
     * before setEmpresa runs, because findByIdLazy supplies the record. salvar calls save for new
     * records and updateEmpresa for records whose code field is filled.
     */
    private final EmpresaService empresaService;
    /**
     * Used in one place, the connection test behind jbTestarApiPos, where validarToken is called
     * inside the toast promise.
     */
    private final PosControleService posControleService;
    /**
     * The city of the company address, kept apart from jtfNomeCidade and jtfUF, which only display
     * its name and state. The city lookup button, consultaCnpj and setEmpresa assign it, and
     * salvar passes it unchanged to Empresa.setCidade. On a new record it stays null until a city
     * is picked, and editing the display fields alone cannot change what is saved.
     */
    private Cidade cidade;
    /**
     * The accountant's city, with the same role as cidade but for the accountant tab. It is set by
     * the accountant city lookup, the accountant CNPJ lookup and setEmpresa, and salvar passes it
     * to setContadorCidade.
     */
    private Cidade contadorCidade;
    /**
     * bgAmb groups the production and homologation radios. bgOrigin groups the three certificate
     * origins, bgPFJ the physical and legal person radios, and jbgTipoCertificado the A1 and A3
     * radios. Each of these groups is filled in initComponents, so a selection in one button
     * clears the others in its group, and salvar reads the resulting selections.
     */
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
    /**
     * The model is filled with every CrtEnum constant in the constructor, and GenericEnumRenderer
     * draws each entry. salvar casts the selected item back to CrtEnum, so the model must keep
     * holding enum values only.
     */
    private JComboBox<CrtEnum> jcbCRT;
    private JCheckBox jcbModoMultiThread;
    private JCheckBox jcbNaoUsaCertA3;
    /**
     * Holds display labels, not stored values. setEmpresa maps the stored certificate code to one
     * of these labels, and salvar maps the label back to the code. Both switches must list the
     * same five labels, and setEmpresa falls back to index 0 for an unknown code.
     */
    private JComboBox jcbTipoA3;
    private EDatePicker jdcVencimentoCertDig;
    /**
     * The CEP text is masked by jftfCEPKeyReleased through FormatterUtil.formatarCEP. salvar
     * strips everything but digits before storing, so the mask never reaches the entity.
     */
    private JFormattedTextField jftfCEP;
    private JFormattedTextField jftfContadorCEP;
    private JFormattedTextField jftfContadorCnpj;
    private JFormattedTextField jftfContadorCpf;
    private JFormattedTextField jftfContadorIe;
    private JFormattedTextField jftfContadorTelefone;
    /**
     * Holds a CPF or a CNPJ depending on jrbFisica. The key and focus handlers branch on that
     * radio to pick the mask, the length cap and the validator, and salvar stores the text with
     * its mask.
     */
    private JFormattedTextField jftfCpfCnpj;
    private JFormattedTextField jftfIE;
    private JFormattedTextField jftfRGIM;
    private JFormattedTextField jftfTelefone1;
    private JFormattedTextField jftfTelefone2;
    /**
     * Its text is also the mode flag. While it reads exactly "Consultar CNPJ:", the hover cursor
     * turns into a hand and a click runs consultaCnpj. Changing the wording in one place without
     * the others disables the lookup.
     */
    private ELabel jlCpfCnpj;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    /**
     * The label switches between "RG:" for a physical person and "Inscrição Municipal:" for a
     * legal one. jftfRGIM is saved through setRgIm either way.
     */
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
    /**
     * The path of the A1 .pfx file. salvar stores it as the certificado value only when jrbA1 is
     * selected. The field starts disabled and the origin and type radios turn it on or off.
     */
    private JTextField jtfCertDigitalCaminho;
    private JPasswordField jtfCertDigitalSenha;
    /**
     * Disabled, so only setEmpresa writes it, with the stored id. salvar treats non-blank text as
     * an existing record to update and blank text as a new one to insert.
     */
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
    /**
     * The lote, série and número fields of both document types follow one rule. keyTyped keeps
     * them to digits, focusLost pads them to eight digits, and salvar converts lote and número
     * with Integer.valueOf while série stays text.
     */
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
    /**
     * Read-only output of the connection test. It receives the token validity and the token taken
     * from FrmPrincipal.getEmpresaAtual().
     */
    private JTextArea jtpPosControle;
    /**
     * Toggle saved through setContadorAutXml and loaded from isContadorAutXml.
     */
    private SwitchButton sbEnviarAutXML;

    /**
     * Delegates with null, which sends the main constructor down the new-record branch.
     */
    public EmpresaForm() {// NOSONAR
        this(null);
    }

    /**
     * Builds the form, then either loads the record named by the DTO or prepares a blank
     * physical-person record. It ends by queueing the focus on the name field.
     */
    public EmpresaForm(EmpresaListagemDTO empresaListagemDTO) {// NOSONAR

        // Must come first, because every line below touches widgets that initComponents creates.
        initComponents();

        // These lookups must precede the edit branch below, which calls
        // empresaService.findByIdLazy.
        posControleService = SpringContext.getBean(PosControleService.class);
        empresaService = SpringContext.getBean(EmpresaService.class);

        // A FlatLaf style class on the footer panel, set here because FlatClientProperties is
        // applied after construction.
        jpAcoes.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");

        // Each text field returned for the content pane gets an Eventos listener. Releasing Enter
        // in any of them saves the whole form, and releasing Escape closes it. This works together
        // with the per-field handlers wired in initComponents, not in place of them.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JTextField.class)
                .forEach(c -> c.addKeyListener(new EmpresaForm.Eventos()));

        // The certificate expiry picker is configured to refuse an empty date, and salvar passes
        // its getDate straight to setVencimentoCertificado.
        jdcVencimentoCertDig.getSettings().setAllowEmptyDates(false);

        // The inclusion date picker gets the same setting, and setEmpresa fills it with today when
        // the record has no inclusion date.
        dpInclusao.getSettings().setAllowEmptyDates(false);

        // The combo is filled here instead of in initComponents, where it was created with an
        // empty model.
        jcbCRT.setModel(new DefaultComboBoxModel<>(CrtEnum.values()));

        jcbCRT.setRenderer(new GenericEnumRenderer<>());

        // On a new record, the first CrtEnum constant is what salvar stores unless the user
        // changes it. For an edited record, setEmpresa runs later and selects the stored CRT.
        jcbCRT.setSelectedIndex(0);

        // Only changes the cursor, and only while the label is in CNPJ lookup mode. The click
        // itself is handled by the mousePressed listener that initComponents attached, which calls
        // consultaCnpj. Both listeners stay registered on the same label.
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

        // FlatLaf style string: it adds the reveal button and the caps-lock hint to the
        // certificate password field.
        jtfCertDigitalSenha.putClientProperty(FlatClientProperties.STYLE, "showRevealButton:true;showCapsLock:true");

        // A missing DTO or a DTO without an id means a new record. The branch sets physical-person
        // defaults: fantasia disabled, IE set to "ISENTO", and labels for CPF and RG.
        if (empresaListagemDTO == null || empresaListagemDTO.getId() == null) {
            jtfFantasia.setEnabled(false);
            jftfIE.setText("ISENTO");
            jrbFisica.setSelected(true);
            jlCpfCnpj.setText("CPF:");
            jlRGIM.setText("RG:");
        } else {
            // setEmpresa fills every tab but does not set the person-type radios or the CPF/CNPJ
            // label. The lines after it do that from empresa.getTipo().
            var empresa = empresaService.findByIdLazy(empresaListagemDTO.getId());
            setEmpresa(empresa);
            // TipoEmpresaEnum.F.equals returns false for any other value, including a null tipo. A
            // record without a tipo therefore opens as a legal person with the CNPJ lookup label.
            if (TipoEmpresaEnum.F.equals(empresa.getTipo())) {
                jrbFisica.setSelected(true);
                jlCpfCnpj.setText("CPF:");
                jtfFantasia.setEnabled(false);
                jlRGIM.setText("RG:");
            } else {
                jrbJuridica.setSelected(true);
                // This branch keeps jlRGIM as "Inscrição Municipal:" from initComponents and
                // leaves jtfFantasia enabled. Only the CPF/CNPJ label changes, which turns on the
                // lookup mode.
                jlCpfCnpj.setText("Consultar CNPJ:");
            }
        }

        // Queued on the event thread, so the focus request and the selection run after the
        // constructor returns and the caller has had a chance to add and show the frame.
        SwingUtilities.invokeLater(() -> {
            jtfNome.requestFocus();
            jtfNome.selectAll();
        });
    }

    /**
     * Registered by the constructor on each text field that ErpUtil.findComponents returns. It
     * reacts to key release, so the key press has already gone through the field's own keyPressed
     * handler.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(final KeyEvent e) {
            // A valid form is saved and then disposed by salvar itself. An invalid one shows the
            // validation message and stays open.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                salvar();
            }
            // Independent of the Enter check. Fields wired to eventos also dispose on Escape key
            // press, so Escape reaches dispose from both the press and the release.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }

    /**
     * Creates all widgets first, then configures each one and wires its listeners to the named
     * handler methods below. It then lays out each tab with GroupLayout and assembles the frame.
     * The header goes NORTH, the rounded panel with the tab pane goes CENTER and the action bar
     * goes SOUTH, and pack sizes the frame from the preferred sizes.
     */
    private void initComponents() {

        bgPFJ = new ButtonGroup();
        bgAmb = new ButtonGroup();
        bgCRT = new ButtonGroup();
        bgOrigin = new ButtonGroup();
        jbgTipoCertificado = new ButtonGroup();
        bgContadorPFJ = new ButtonGroup();
        jpCTe = new JPanel();
        jPanel16 = new JPanel();
        jtfSerie_cte = new JTextField();
        jLabel18 = new JLabel();
        jtfNumero_cte = new JTextField();
        jLabel19 = new JLabel();
        jPanel17 = new JPanel();
        jtfXMLCaminho_cte = new JTextField();
        jbBuscaCamXMLCTe = new JButton();
        jbSetPadraoNFe2 = new JButton();
        jPanel18 = new JPanel();
        jLabel4 = new JLabel();
        jtfRNTRC = new JTextField();
        jbBuscarRNTRC = new JButton();
        jPanel14 = new JPanel();
        eLabel4 = new ELabel();
        jtfNome = new JTextField();
        jtfCodigo = new JTextField();
        eLabel3 = new ELabel();
        jrbFisica = new JRadioButton();
        jrbJuridica = new JRadioButton();
        eLabel17 = new ELabel();
        jPanel19 = new JPanel();
        ePanelRound1 = new EPanelRound();
        jTabbedPane = new JTabbedPane();
        jpPrincipal = new JPanel();
        jtfEmail = new JTextField();
        jtfFantasia = new JTextField();
        jftfTelefone2 = new JFormattedTextField();
        jftfTelefone1 = new JFormattedTextField();
        jftfCpfCnpj = new JFormattedTextField();
        jftfIE = new JFormattedTextField();
        jftfRGIM = new JFormattedTextField();
        jtfContato = new JTextField();
        jcbCRT = new JComboBox<>();
        jlCpfCnpj = new ELabel();
        dpInclusao = new EDatePicker();
        jftfCEP = new JFormattedTextField();
        eLabel7 = new ELabel();
        jtfComplemento = new JTextField();
        jtfBairro = new JTextField();
        eLabel8 = new ELabel();
        jbPesquisaCidades = new JButton();
        eLabel9 = new ELabel();
        jtfNomeCidade = new JTextField();
        jtfUF = new JTextField();
        jtfEndereco = new JTextField();
        eLabel5 = new ELabel();
        jtfNumero = new JTextField();
        eLabel6 = new ELabel();
        eLabel10 = new ELabel();
        eLabel11 = new ELabel();
        eLabel12 = new ELabel();
        jlRGIM = new ELabel();
        eLabel14 = new ELabel();
        eLabel15 = new ELabel();
        jLabelFantasia = new ELabel();
        jLabelFantasia10 = new ELabel();
        jLabelFantasia13 = new ELabel();
        eLabel16 = new ELabel();
        jpCertificado = new JPanel();
        jcbNaoUsaCertA3 = new JCheckBox();
        jLabelFantasia1 = new JLabel();
        jLabelFantasia2 = new JLabel();
        jLabelFantasia3 = new JLabel();
        jrbAmbProducao = new JRadioButton();
        jrbAmbHomologacao = new JRadioButton();
        jrbOriginPadrao = new JRadioButton();
        jrbOriginRepo = new JRadioButton();
        jrbNenhum = new JRadioButton();
        jLabelFantasia4 = new JLabel();
        jrbA1 = new JRadioButton();
        jrbA3 = new JRadioButton();
        jLabelFantasia5 = new JLabel();
        jtfCertDigitalSenha = new JPasswordField();
        jdcVencimentoCertDig = new EDatePicker();
        jbObterVencimentoCertificado = new JButton();
        jLabelFantasia6 = new JLabel();
        jtfCertDigitalCaminho = new JTextField();
        jLabelFantasia7 = new JLabel();
        jcbTipoA3 = new JComboBox<>();
        jbSelCertDigital = new ButtonPesquisar();
        jcbModoMultiThread = new JCheckBox();
        jpContador = new JPanel();
        jtfEmail_contabil = new JTextField();
        jLabel8 = new JLabel();
        jtfContadorNome = new JTextField();
        jLabel9 = new JLabel();
        jtfContadorFantasia = new JTextField();
        jLabel10 = new JLabel();
        jftfContadorTelefone = new JFormattedTextField();
        jLabelTelefone1 = new JLabel();
        jftfContadorCnpj = new JFormattedTextField();
        jLabelContadorCnpj = new JLabel();
        jftfContadorIe = new JFormattedTextField();
        jLabelTelefone2 = new JLabel();
        jtfContadorCrc = new JFormattedTextField();
        jLabelTelefone3 = new JLabel();
        jLabelTelefone4 = new JLabel();
        sbEnviarAutXML = new SwitchButton();
        jftfContadorCpf = new JFormattedTextField();
        jLabelContadorCpf = new JLabel();
        jLabelCidade3 = new JLabel();
        jLabelRua3 = new JLabel();
        jLabelBairro3 = new JLabel();
        jLabelNumero4 = new JLabel();
        jLabelCep2 = new JLabel();
        jtfContadorEndereco = new JTextField();
        jtfContadorNomeCidade = new JTextField();
        jtfContadorNumero = new JTextField();
        jbContadorPesquisaCidades = new JButton();
        jtfContadorBairro = new JTextField();
        jtfContadorUF = new JTextField();
        jLabelComplemento1 = new JLabel();
        jtfContadorComplemento = new JTextField();
        jftfContadorCEP = new JFormattedTextField();
        jpDocumentos = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jpNFe = new JPanel();
        jLabelFantasia8 = new JLabel();
        jtfXMLCaminho_nfe = new JTextField();
        jLabel15 = new JLabel();
        jtfSerie_nfe = new JTextField();
        jLabel16 = new JLabel();
        jtfNumero_nfe = new JTextField();
        jLabel14 = new JLabel();
        jtfLote_nfe = new JTextField();
        jbBuscaCamXMLNFe = new ButtonPesquisar();
        jbAbrirPastaNfe = new ButtonSecondary();
        jbPadraoNFe = new ButtonSecondary();
        jpNFCe = new JPanel();
        jtfXMLCaminho_nfce = new JTextField();
        jLabelFantasia9 = new JLabel();
        jLabel6 = new JLabel();
        jtfIDToken = new JTextField();
        jtfTokenCSC = new JTextField();
        jLabel7 = new JLabel();
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jtfLote_nfce = new JTextField();
        jtfSerie_nfce = new JTextField();
        jtfNumero_nfce = new JTextField();
        jbBuscaCamXMLNFCe = new ButtonPesquisar();
        jbAbrirPastaNfce = new ButtonSecondary();
        jbPadraoNFCe = new ButtonSecondary();
        jbBuscaCamXMLNFCe1 = new ButtonPesquisar();
        jpAdicionais = new JPanel();
        jLabelObservacao = new JLabel();
        jScrollPane3 = new JScrollPane();
        jtaObservacao = new JTextArea();
        jlDataAtualizacao = new ELabel();
        jlDataCadastro = new ELabel();
        jLabelFantasia11 = new JLabel();
        jLabelFantasia12 = new JLabel();
        jpPosControle = new JPanel();
        eLabel18 = new ELabel();
        jtfPosControleOcpApimSubscriptionKey = new JTextField();
        eLabel19 = new ELabel();
        jtfPosControleUsername = new JTextField();
        eLabel20 = new ELabel();
        jtfPosControlePassword = new JTextField();
        jbTestarApiPos = new ButtonPrimary();
        jScrollPane2 = new JScrollPane();
        jtpPosControle = new JTextArea();
        jpAcoes = new JPanel();
        jLabelNome4 = new JLabel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();
        
        // The CT-e panel and its three sub-panels are built and laid out here with the same
        // pattern as the other document panels.
        jpCTe.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 10, 10, 10));
        jpCTe.setName("Conhecimento de Transporte"); // NOI18N
        jpCTe.setEnabled(false);
        jPanel16.setBorder(javax.swing.BorderFactory.createTitledBorder("Numeração "));
        jPanel16.setOpaque(false);
        jtfSerie_cte.setHorizontalAlignment(SwingConstants.RIGHT);
        // The CT-e defaults are série "001" and number "00000000". The CT-e default-path button
        // further down writes a path under the working directory into jtfXMLCaminho_cte.
        jtfSerie_cte.setText("001");
        jtfSerie_cte.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfSerie_cteFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfSerie_cteFocusLost(evt);
            }
        });
        jtfSerie_cte.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfSerie_cteKeyTyped(evt);
            }
        });

        jLabel18.setText("Série:");
        jtfNumero_cte.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfNumero_cte.setText("00000000");
        jtfNumero_cte.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfNumero_cteFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfNumero_cteFocusLost(evt);
            }
        });
        jtfNumero_cte.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNumero_cteKeyTyped(evt);
            }
        });

        jLabel19.setText("Número:");

        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);
        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel16Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jLabel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel19, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtfSerie_cte, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfNumero_cte, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel16Layout.setVerticalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel16Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jtfSerie_cte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfNumero_cte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel19, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );

        jPanel17.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder("Caminho XML"), javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        jPanel17.setOpaque(false);
        jtfXMLCaminho_cte.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfXMLCaminho_cteFocusGained(evt);
            }
        });

        // The icon is loaded from the classpath. getResource returns null when the image is
        // missing, so the icon file is required at construction time.
        jbBuscaCamXMLCTe.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jbBuscaCamXMLCTe.setText("Selecionar");
        jbBuscaCamXMLCTe.setFocusable(false);
        jbBuscaCamXMLCTe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCamXMLCTeActionPerformed(evt);
            }
        });

        // Shares the restart icon with the NF-e default button. Its handler fills
        // jtfXMLCaminho_cte with the working directory followed by xml and CT-e.
        jbSetPadraoNFe2.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_restart_15px_2.png"))); // NOI18N
        jbSetPadraoNFe2.setText("Padrão");
        jbSetPadraoNFe2.setFocusable(false);
        jbSetPadraoNFe2.setToolTipText("Obter padrão");
        jbSetPadraoNFe2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSetPadraoNFe2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);
        jPanel17.setLayout(jPanel17Layout);
        jPanel17Layout.setHorizontalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel17Layout.createSequentialGroup()
                    .addComponent(jtfXMLCaminho_cte, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jbBuscaCamXMLCTe)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jbSetPadraoNFe2)
                    .addContainerGap())
        );
        jPanel17Layout.setVerticalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jbBuscaCamXMLCTe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jtfXMLCaminho_cte)
                .addComponent(jbSetPadraoNFe2, GroupLayout.Alignment.TRAILING)
        );

        jPanel18.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder("Adicionais"), javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        jPanel18.setOpaque(false);
        jLabel4.setText("RNTRC:");
        jtfRNTRC.setText("00000000");
        jtfRNTRC.setMinimumSize(new Dimension(64, 25));
        jtfRNTRC.setPreferredSize(new Dimension(70, 25));
        jbBuscarRNTRC.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        // Opens the public RNTRC consultation page in the desktop browser; the typed RNTRC is not
        // sent.
        jbBuscarRNTRC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarRNTRCActionPerformed(evt);
            }
        });

        GroupLayout jPanel18Layout = new GroupLayout(jPanel18);
        jPanel18.setLayout(jPanel18Layout);
        jPanel18Layout.setHorizontalGroup(
            jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel18Layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel4)
                        .addGroup(jPanel18Layout.createSequentialGroup()
                            .addComponent(jtfRNTRC, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbBuscarRNTRC, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))))
        );
        jPanel18Layout.setVerticalGroup(
            jPanel18Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(jPanel18Layout.createSequentialGroup()
                    .addComponent(jLabel4)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jbBuscarRNTRC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jtfRNTRC, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)))
        );

        GroupLayout jpCTeLayout = new GroupLayout(jpCTe);
        jpCTe.setLayout(jpCTeLayout);
        jpCTeLayout.setHorizontalGroup(
            jpCTeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpCTeLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpCTeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jpCTeLayout.createSequentialGroup()
                            .addComponent(jPanel16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jPanel18, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(146, Short.MAX_VALUE))
        );
        jpCTeLayout.setVerticalGroup(
            jpCTeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpCTeLayout.createSequentialGroup()
                    .addGroup(jpCTeLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jPanel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jPanel17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(168, Short.MAX_VALUE))
        );

        // The frame can be closed, minimized, maximized and resized. The minimum and preferred
        // sizes are both 1046 by 599, so pack starts at that size and the user cannot shrink it
        // below that.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de Empresa");
        setBackground(new Color(250, 252, 252));
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // setLayer(1) puts the frame on layer 1 of its desktop pane.
        setLayer(1);
        setMinimumSize(new Dimension(1046, 599));
        setPreferredSize(new Dimension(1046, 599));

        jPanel14.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The header has a fixed preferred height of 90 pixels, enough for one label row above one
        // field row.
        jPanel14.setPreferredSize(new Dimension(928, 90));
        eLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel4.setText("Nome / Razão Social:");
        // setRequiredShow marks the name as required. validarCampos enforces this rule as well as
        // a 60-character limit.
        eLabel4.setRequiredShow(true);
        jtfNome.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfNome.setMaximumSize(new Dimension(7, 22));
        jtfNome.setPreferredSize(new Dimension(64, 30));
        jtfNome.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNomeKeyPressed(evt);
            }
        });

        jtfCodigo.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // Disabled because the code comes only from setEmpresa; its text is what salvar uses to
        // choose between update and insert.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(64, 30));
        eLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel3.setText("Tipo:");
        bgPFJ.add(jrbFisica);
        jrbFisica.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // The physical person radio is the default selection, matching the CPF label set a few
        // lines below and the new-record branch of the constructor.
        jrbFisica.setSelected(true);
        jrbFisica.setText("Física");
        jrbFisica.setPreferredSize(new Dimension(52, 30));
        // Switching to physical person clears the document and fantasia fields, because a CNPJ
        // typed under the other mask would not fit the CPF rules.
        jrbFisica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbFisicaActionPerformed(evt);
            }
        });

        bgPFJ.add(jrbJuridica);
        jrbJuridica.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jrbJuridica.setText("Jurídica");
        jrbJuridica.setPreferredSize(new Dimension(63, 30));
        // Switching to legal person enables fantasia and puts the CNPJ label in lookup mode.
        jrbJuridica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbJuridicaActionPerformed(evt);
            }
        });

        eLabel17.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel17.setText("Código:");
        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout.setHorizontalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel14Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .addComponent(eLabel17, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                    .addGap(12, 12, 12)
                    .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, 729, Short.MAX_VALUE)
                        .addGroup(jPanel14Layout.createSequentialGroup()
                            .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel14Layout.createSequentialGroup()
                            .addComponent(jrbFisica, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jrbJuridica, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        jPanel14Layout.setVerticalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel14Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel14Layout.createSequentialGroup()
                                .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jrbJuridica, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jrbFisica, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel14Layout.createSequentialGroup()
                                .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5)
                                .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel14Layout.createSequentialGroup()
                            .addComponent(eLabel17, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(1, 1, 1)))
                    .addGap(5, 5, 5))
        );

        // The header with code, name and person type sits above the tabs and stays visible on
        // every tab.
        getContentPane().add(jPanel14, BorderLayout.NORTH);

        // jPanel19 adds 16-pixel side margins, and the rounded panel inside it draws a border line
        // with 25-pixel corners around the tab pane.
        jPanel19.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 16, 0, 16));
        jPanel19.setLayout(new BorderLayout());
        ePanelRound1.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);
        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new BorderLayout());
        jTabbedPane.setName(""); // NOI18N
        jpPrincipal.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 10, 8));
        jtfEmail.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfEmail.setPreferredSize(new Dimension(64, 30));
        jtfFantasia.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfFantasia.setMaximumSize(new Dimension(7, 22));
        jtfFantasia.setPreferredSize(new Dimension(64, 30));
        jftfTelefone2.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfTelefone2.setPreferredSize(new Dimension(64, 30));
        // Phone fields get three handlers. keyTyped keeps digits and caps the length, keyReleased
        // reapplies the phone mask, and focusLost clears numbers shorter than ten digits.
        jftfTelefone2.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfTelefone2FocusLost(evt);
            }
        });
        jftfTelefone2.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfTelefone2KeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfTelefone2KeyTyped(evt);
            }
        });

        jftfTelefone1.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfTelefone1.setPreferredSize(new Dimension(64, 30));
        jftfTelefone1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfTelefone1FocusLost(evt);
            }
        });
        jftfTelefone1.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfTelefone1KeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfTelefone1KeyTyped(evt);
            }
        });

        jftfCpfCnpj.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfCpfCnpj.setPreferredSize(new Dimension(64, 30));
        // The CPF/CNPJ field is wired the same way, except that focusLost also validates the check
        // digits.
        jftfCpfCnpj.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfCpfCnpjFocusLost(evt);
            }
        });
        jftfCpfCnpj.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfCpfCnpjKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfCpfCnpjKeyTyped(evt);
            }
        });

        jftfIE.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfIE.setPreferredSize(new Dimension(64, 30));
        jftfRGIM.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfRGIM.setPreferredSize(new Dimension(64, 30));
        jtfContato.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContato.setPreferredSize(new Dimension(64, 30));
        jcbCRT.setPreferredSize(new Dimension(135, 30));
        jlCpfCnpj.setHorizontalAlignment(SwingConstants.LEFT);
        jlCpfCnpj.setText("CPF:");
        jlCpfCnpj.setRequiredShow(true);
        // This is the click half of the label behaviour. The constructor adds hover listeners to
        // the same label later, and consultaCnpj checks the label text before doing anything.
        jlCpfCnpj.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jlCpfCnpjMousePressed(evt);
            }
        });

        dpInclusao.setPreferredSize(new Dimension(110, 30));
        jftfCEP.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // Passing null to setMinimumSize and setMaximumSize returns to the sizes computed from the
        // UI. The layout then uses those together with the explicit preferred size.
        jftfCEP.setMaximumSize(null);
        jftfCEP.setMinimumSize(null);
        jftfCEP.setPreferredSize(new Dimension(64, 30));
        jftfCEP.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfCEPFocusLost(evt);
            }
        });
        // keyPressed only forwards Escape to eventos. keyTyped filters, keyReleased remasks, and
        // focusLost clears an incomplete CEP.
        jftfCEP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfCEPKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfCEPKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfCEPKeyTyped(evt);
            }
        });

        eLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel7.setText("CEP:");
        eLabel7.setRequiredShow(true);
        jtfComplemento.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfComplemento.setMaximumSize(null);
        jtfComplemento.setMinimumSize(null);
        jtfComplemento.setPreferredSize(new Dimension(64, 30));
        // The Tab case in jtfComplementoKeyPressed moves focus back to jtfNome, so Tab from the
        // last address field wraps to the top.
        jtfComplemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfComplementoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfComplementoKeyTyped(evt);
            }
        });

        jtfBairro.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfBairro.setMaximumSize(null);
        jtfBairro.setMinimumSize(null);
        jtfBairro.setPreferredSize(new Dimension(64, 30));
        jtfBairro.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfBairroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfBairroKeyTyped(evt);
            }
        });

        eLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel8.setText("Bairro:");
        eLabel8.setRequiredShow(true);
        jbPesquisaCidades.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jbPesquisaCidades.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbPesquisaCidades.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        jbPesquisaCidades.setPreferredSize(new Dimension(35, 30));
        jbPesquisaCidades.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPesquisaCidadesActionPerformed(evt);
            }
        });
        jbPesquisaCidades.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jbPesquisaCidadesKeyPressed(evt);
            }
        });

        eLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel9.setText("Cidade:");
        eLabel9.setRequiredShow(true);
        // The city name and state fields are not editable, enabled or focusable. Their text can
        // only come from code that also sets cidade, which keeps the display and the saved city in
        // step.
        jtfNomeCidade.setEditable(false);
        jtfNomeCidade.setEnabled(false);
        jtfNomeCidade.setFocusable(false);
        jtfNomeCidade.setMaximumSize(null);
        jtfNomeCidade.setMinimumSize(null);
        jtfNomeCidade.setPreferredSize(new Dimension(64, 30));
        jtfUF.setEditable(false);
        jtfUF.setEnabled(false);
        jtfUF.setFocusable(false);
        jtfUF.setMaximumSize(null);
        jtfUF.setMinimumSize(null);
        jtfUF.setPreferredSize(new Dimension(64, 30));
        jtfEndereco.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfEndereco.setMaximumSize(null);
        jtfEndereco.setMinimumSize(null);
        jtfEndereco.setPreferredSize(new Dimension(64, 30));
        // The address, number, bairro and complemento fields share one pattern. keyPressed
        // forwards to eventos for Escape, and keyTyped caps the length by swapping the typed
        // character for a form feed.
        jtfEndereco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfEnderecoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfEnderecoKeyTyped(evt);
            }
        });

        eLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel5.setText("Endereço / Logradouro:");
        eLabel5.setRequiredShow(true);
        jtfNumero.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfNumero.setMaximumSize(null);
        jtfNumero.setMinimumSize(null);
        jtfNumero.setPreferredSize(new Dimension(75, 30));
        jtfNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNumeroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfNumeroKeyTyped(evt);
            }
        });

        eLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel6.setText("Número:");
        eLabel6.setRequiredShow(true);
        eLabel10.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel10.setText("Complemento:");
        eLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel11.setText("E-mail:");
        eLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel12.setText("Inscrição Estadual:");
        jlRGIM.setHorizontalAlignment(SwingConstants.LEFT);
        jlRGIM.setText("Inscrição Municipal:");
        eLabel14.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel14.setText("Telefone:");
        eLabel15.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel15.setText("Telefone 2:");
        jLabelFantasia.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelFantasia.setText("Fantasia:");
        jLabelFantasia10.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelFantasia10.setText("Data Inclusão:");
        jLabelFantasia13.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelFantasia13.setText("CRT:");
        eLabel16.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel16.setText("Contato:");
        // The main tab has five rows: fantasia, inclusion date and CRT; CPF/CNPJ, IE, RG/IM and
        // two phones; contact and e-mail; city, address and number; bairro, complemento and CEP.
        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        jpPrincipalLayout.setHorizontalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPrincipalLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfBairro, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                                .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfComplemento, GroupLayout.PREFERRED_SIZE, 277, GroupLayout.PREFERRED_SIZE)
                                .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jftfCEP, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
                            .addGap(190, 190, 190))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eLabel16, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, 490, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jftfCpfCnpj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jlCpfCnpj, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jftfIE, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eLabel12, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jftfRGIM, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jlRGIM, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jftfTelefone1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jftfTelefone2, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eLabel15, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))))
                                    .addGap(0, 259, Short.MAX_VALUE))
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfFantasia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(jLabelFantasia, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                            .addGap(0, 0, Short.MAX_VALUE)))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(dpInclusao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFantasia10, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(jLabelFantasia13, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                                            .addGap(152, 152, 152))
                                        .addComponent(jcbCRT, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(jbPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jtfNomeCidade, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jtfUF, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                                            .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jtfEndereco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(eLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jtfNumero, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))))
                            .addContainerGap())))
        );
        jpPrincipalLayout.setVerticalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPrincipalLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabelFantasia, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia13, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelFantasia10, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(dpInclusao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jcbCRT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(eLabel12, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addGap(5, 5, 5)
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jftfIE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jftfRGIM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(jlCpfCnpj, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addGap(5, 5, 5)
                            .addComponent(jftfCpfCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jlRGIM, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel15, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addComponent(jftfTelefone1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jftfTelefone2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGap(6, 6, 6)
                            .addComponent(eLabel16, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(18, 18, 18)
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                        .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jtfNomeCidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jtfUF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jtfEndereco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jtfBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                            .addGap(6, 6, 6)
                            .addComponent(jtfComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(79, Short.MAX_VALUE))
        );

        jTabbedPane.addTab("Principal", jpPrincipal);
        jpCertificado.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 10, 8));
        jpCertificado.setName("Certificado Digital"); // NOI18N
        // The checkbox writes an application property as soon as it is clicked, not in salvar.
        // Closing without saving keeps the new value, and setEmpresa reads the same property back.
        jcbNaoUsaCertA3.setText("Não utilizar certificado digital neste computador (Certificado A3)");
        jcbNaoUsaCertA3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbNaoUsaCertA3ActionPerformed(evt);
            }
        });

        jLabelFantasia1.setText("Data de vencimento;");
        jLabelFantasia2.setText("Ambiente:");
        jLabelFantasia3.setText("Tipo:");
        bgAmb.add(jrbAmbProducao);
        jrbAmbProducao.setText("Produção");
        jrbAmbProducao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbAmbProducao.setFocusable(false);
        bgAmb.add(jrbAmbHomologacao);
        // Homologation is the default environment, so a new record is saved with ambiente "2"
        // unless production is chosen.
        jrbAmbHomologacao.setSelected(true);
        jrbAmbHomologacao.setText("Homologação");
        jrbAmbHomologacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbAmbHomologacao.setFocusable(false);
        jrbAmbHomologacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbAmbHomologacaoActionPerformed(evt);
            }
        });

        // The three origin radios share bgOrigin. Their action handlers enable or disable the
        // certificate type radios, the A3 combo and the A1 path controls to match the chosen
        // origin.
        bgOrigin.add(jrbOriginPadrao);
        jrbOriginPadrao.setText("Padrão");
        jrbOriginPadrao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbOriginPadrao.setFocusable(false);
        jrbOriginPadrao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jrbOriginPadraoMouseClicked(evt);
            }
        });
        jrbOriginPadrao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbOriginPadraoActionPerformed(evt);
            }
        });

        bgOrigin.add(jrbOriginRepo);
        jrbOriginRepo.setText("Repositório");
        jrbOriginRepo.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbOriginRepo.setFocusable(false);
        jrbOriginRepo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jrbOriginRepoMouseClicked(evt);
            }
        });
        jrbOriginRepo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbOriginRepoActionPerformed(evt);
            }
        });
        jrbOriginRepo.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbOriginRepoPropertyChange(evt);
            }
        });

        bgOrigin.add(jrbNenhum);
        // "Nenhum" is the default origin, which matches A1 and A3 starting disabled below.
        // setEmpresa leaves this default when the stored origin matches no case.
        jrbNenhum.setSelected(true);
        jrbNenhum.setText("Nenhum");
        jrbNenhum.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbNenhum.setFocusable(false);
        jrbNenhum.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jrbNenhumMouseClicked(evt);
            }
        });
        jrbNenhum.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbNenhumActionPerformed(evt);
            }
        });
        jrbNenhum.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbNenhumPropertyChange(evt);
            }
        });

        jLabelFantasia4.setText("Origem:");
        jbgTipoCertificado.add(jrbA1);
        // A1 is selected by default even while disabled, so salvar sends tipoCertificado 1 for a
        // record that never touched these radios.
        jrbA1.setSelected(true);
        jrbA1.setText("A1");
        jrbA1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbA1.setEnabled(false);
        jrbA1.setFocusable(false);
        jrbA1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jrbA1MouseClicked(evt);
            }
        });
        jrbA1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbA1ActionPerformed(evt);
            }
        });

        jbgTipoCertificado.add(jrbA3);
        jrbA3.setText("A3");
        jrbA3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbA3.setEnabled(false);
        jrbA3.setFocusable(false);
        jrbA3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jrbA3MouseClicked(evt);
            }
        });
        jrbA3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbA3ActionPerformed(evt);
            }
        });
        jrbA3.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbA3PropertyChange(evt);
            }
        });

        jLabelFantasia5.setText("Senha do certificado:");
        jtfCertDigitalSenha.setPreferredSize(new Dimension(64, 30));
        jtfCertDigitalSenha.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfCertDigitalSenhaFocusGained(evt);
            }
        });

        jdcVencimentoCertDig.setPreferredSize(new Dimension(99, 30));
        jbObterVencimentoCertificado.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_restart_15px_2.png"))); // NOI18N
        jbObterVencimentoCertificado.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbObterVencimentoCertificado.setFocusable(false);
        jbObterVencimentoCertificado.setPreferredSize(new Dimension(35, 30));
        jbObterVencimentoCertificado.setToolTipText("Obter da configuração atual");
        jbObterVencimentoCertificado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbObterVencimentoCertificadoActionPerformed(evt);
            }
        });

        jLabelFantasia6.setText("Certificado Digital A1 (.pfx):");
        // The path field starts disabled, and the origin and type handlers enable it only when
        // Padrão and A1 are both in effect.
        jtfCertDigitalCaminho.setEnabled(false);
        jtfCertDigitalCaminho.setPreferredSize(new Dimension(64, 30));
        jtfCertDigitalCaminho.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfCertDigitalCaminhoFocusGained(evt);
            }
        });

        jLabelFantasia7.setText("Certificado Digital A3 (Cartão/Token):");
        // The five display labels here must match the label cases in setEmpresa and salvar. Index
        // 0 is the fallback that setEmpresa selects for an unknown stored code.
        jcbTipoA3.setModel(new DefaultComboBoxModel<>(new String[] { "SafeWeb", "eToken", "SmartCard", "Oberthur", "Banrisul" }));
        jcbTipoA3.setEnabled(false);
        jcbTipoA3.setPreferredSize(new Dimension(158, 30));
        jbSelCertDigital.setText("Buscar");
        jbSelCertDigital.setToolTipText("Buscar");
        jbSelCertDigital.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSelCertDigitalActionPerformed(evt);
            }
        });

        // Like the A3 checkbox, this writes its application property immediately on click.
        jcbModoMultiThread.setText("Habilitar modo multi-thread");
        jcbModoMultiThread.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbModoMultiThreadActionPerformed(evt);
            }
        });

        GroupLayout jpCertificadoLayout = new GroupLayout(jpCertificado);
        jpCertificado.setLayout(jpCertificadoLayout);
        jpCertificadoLayout.setHorizontalGroup(
            jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpCertificadoLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addComponent(jtfCertDigitalCaminho, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbSelCertDigital, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia2, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jpCertificadoLayout.createSequentialGroup()
                                    .addComponent(jrbAmbProducao)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jrbAmbHomologacao, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)))
                            .addGap(18, 18, 18)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia4, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jpCertificadoLayout.createSequentialGroup()
                                    .addComponent(jrbOriginPadrao)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jrbOriginRepo)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jrbNenhum, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
                            .addGap(18, 18, 18)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jrbA1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelFantasia3, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jrbA3)
                            .addGap(18, 18, 18)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia5)
                                .addComponent(jtfCertDigitalSenha, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia1)
                                .addGroup(jpCertificadoLayout.createSequentialGroup()
                                    .addComponent(jdcVencimentoCertDig, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jbObterVencimentoCertificado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .addComponent(jLabelFantasia6)
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jcbTipoA3, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelFantasia7, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(jcbNaoUsaCertA3)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jcbModoMultiThread)))
                    .addContainerGap())
        );
        jpCertificadoLayout.setVerticalGroup(
            jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpCertificadoLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addComponent(jLabelFantasia2, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addGap(3, 3, 3)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jrbAmbProducao)
                                .addComponent(jrbAmbHomologacao)))
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addComponent(jLabelFantasia4, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jrbOriginPadrao))
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addComponent(jLabelFantasia3, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jrbA1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jrbA3)
                                .addComponent(jrbNenhum, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jrbOriginRepo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jpCertificadoLayout.createSequentialGroup()
                                .addComponent(jLabelFantasia5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfCertDigitalSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, jpCertificadoLayout.createSequentialGroup()
                                .addComponent(jLabelFantasia1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jbObterVencimentoCertificado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jdcVencimentoCertDig, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .addGap(18, 18, 18)
                    .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelFantasia7, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jpCertificadoLayout.createSequentialGroup()
                            .addGap(28, 28, 28)
                            .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jcbNaoUsaCertA3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jcbModoMultiThread, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jcbTipoA3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGap(18, 18, 18)
                    .addComponent(jLabelFantasia6, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfCertDigitalCaminho, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbSelCertDigital, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(139, 139, 139))
        );
        // The tab icon is an SVG tinted with the look-and-feel color under the
        // "TabbedPane.foreground" key.
        jTabbedPane.addTab("Certificado Digital", new IconSvg("icons/svg/id_card.svg","TabbedPane.foreground"), jpCertificado);
        jpContador.setBorder(BorderFactory.createEmptyBorder(20,10,10,10));
        jpContador.setName("Dados do Contador"); // NOI18N
        jtfEmail_contabil.setMinimumSize(new Dimension(64, 25));
        jtfEmail_contabil.setPreferredSize(new Dimension(64, 30));
        jLabel8.setText("E-mail:");
        jtfContadorNome.setMinimumSize(new Dimension(64, 25));
        jtfContadorNome.setPreferredSize(new Dimension(64, 30));
        jLabel9.setText("Nome / Razão Social:");
        jtfContadorFantasia.setMinimumSize(new Dimension(64, 25));
        jtfContadorFantasia.setPreferredSize(new Dimension(64, 30));
        jLabel10.setText("Fantasia:");
        jftfContadorTelefone.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfContadorTelefone.setMinimumSize(new Dimension(64, 25));
        jftfContadorTelefone.setPreferredSize(new Dimension(64, 30));
        jftfContadorTelefone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfContadorTelefoneFocusLost(evt);
            }
        });
        jftfContadorTelefone.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfContadorTelefoneKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfContadorTelefoneKeyTyped(evt);
            }
        });
        jLabelTelefone1.setText("Telefone:");
        jftfContadorCnpj.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfContadorCnpj.setPreferredSize(new Dimension(64, 30));
        jftfContadorCnpj.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfContadorCnpjFocusLost(evt);
            }
        });
        jftfContadorCnpj.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfContadorCnpjKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfContadorCnpjKeyTyped(evt);
            }
        });
        jLabelContadorCnpj.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelContadorCnpj.setText("CNPJ:");
        // The hand cursor is set once and never changes. Unlike the company label, a click here
        // always runs the accountant CNPJ lookup, whatever the person type.
        jLabelContadorCnpj.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jLabelContadorCnpj.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabelContadorCnpjMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabelContadorCnpjMouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jLabelContadorCnpjMousePressed(evt);
            }
        });

        // The accountant IE starts as "ISENTO". A loaded record replaces it in setEmpresa, and a
        // CNPJ lookup replaces it with the looked-up IE.
        jftfContadorIe.setText("ISENTO");
        jftfContadorIe.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfContadorIe.setMinimumSize(new Dimension(64, 25));
        jftfContadorIe.setPreferredSize(new Dimension(64, 30));
        jftfContadorIe.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfContadorIeFocusLost(evt);
            }
        });
        jftfContadorIe.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfContadorIeKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfContadorIeKeyTyped(evt);
            }
        });

        jLabelTelefone2.setText("I.E.:");
        jtfContadorCrc.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContadorCrc.setMinimumSize(new Dimension(64, 25));
        jtfContadorCrc.setPreferredSize(new Dimension(64, 30));
        jtfContadorCrc.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfContadorCrcFocusLost(evt);
            }
        });
        jtfContadorCrc.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jtfContadorCrcKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContadorCrcKeyTyped(evt);
            }
        });

        jLabelTelefone3.setText("CRC:");
        jLabelTelefone4.setText("Adicionar AutXML:");
        jftfContadorCpf.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfContadorCpf.setPreferredSize(new Dimension(64, 30));
        jftfContadorCpf.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfContadorCpfFocusLost(evt);
            }
        });
        jftfContadorCpf.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jftfContadorCpfKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfContadorCpfKeyTyped(evt);
            }
        });
        jLabelContadorCpf.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelContadorCpf.setText("CPF:");
        jLabelContadorCpf.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabelContadorCpfMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabelContadorCpfMouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jLabelContadorCpfMousePressed(evt);
            }
        });

        jLabelCidade3.setText("Cidade:");
        jLabelCidade3.setFocusable(false);
        jLabelCidade3.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jLabelCidade3MousePressed(evt);
            }
        });

        jLabelRua3.setText("Endereço / Logradouro:");
        jLabelRua3.setFocusable(false);
        jLabelBairro3.setText("Bairro:");
        jLabelBairro3.setFocusable(false);
        jLabelNumero4.setText("Número:");
        jLabelNumero4.setFocusable(false);
        jLabelCep2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelCep2.setText("CEP:");
        jLabelCep2.setFocusable(false);
        jtfContadorEndereco.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContadorEndereco.setMaximumSize(null);
        jtfContadorEndereco.setMinimumSize(null);
        jtfContadorEndereco.setPreferredSize(new Dimension(64, 30));
        jtfContadorEndereco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfContadorEnderecoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContadorEnderecoKeyTyped(evt);
            }
        });

        // As on the main tab, the accountant city fields are display-only and are filled together
        // with contadorCidade.
        jtfContadorNomeCidade.setEditable(false);
        jtfContadorNomeCidade.setEnabled(false);
        jtfContadorNomeCidade.setFocusable(false);
        jtfContadorNomeCidade.setMaximumSize(null);
        jtfContadorNomeCidade.setMinimumSize(null);
        jtfContadorNomeCidade.setPreferredSize(new Dimension(64, 30));
        jtfContadorNumero.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContadorNumero.setMaximumSize(null);
        jtfContadorNumero.setMinimumSize(null);
        jtfContadorNumero.setPreferredSize(new Dimension(64, 30));
        jtfContadorNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfContadorNumeroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContadorNumeroKeyTyped(evt);
            }
        });

        jbContadorPesquisaCidades.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jbContadorPesquisaCidades.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbContadorPesquisaCidades.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        jbContadorPesquisaCidades.setPreferredSize(new Dimension(35, 30));
        jbContadorPesquisaCidades.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbContadorPesquisaCidadesActionPerformed(evt);
            }
        });
        jbContadorPesquisaCidades.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jbContadorPesquisaCidadesKeyPressed(evt);
            }
        });

        jtfContadorBairro.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContadorBairro.setPreferredSize(new Dimension(64, 30));
        jtfContadorBairro.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfContadorBairroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContadorBairroKeyTyped(evt);
            }
        });

        jtfContadorUF.setEditable(false);
        jtfContadorUF.setEnabled(false);
        jtfContadorUF.setFocusable(false);
        jtfContadorUF.setMaximumSize(null);
        jtfContadorUF.setMinimumSize(null);
        jtfContadorUF.setPreferredSize(new Dimension(64, 30));
        jLabelComplemento1.setText("Complemento:");
        jLabelComplemento1.setFocusable(false);
        jtfContadorComplemento.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfContadorComplemento.setMaximumSize(null);
        jtfContadorComplemento.setMinimumSize(null);
        jtfContadorComplemento.setPreferredSize(new Dimension(64, 30));
        jtfContadorComplemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfContadorComplementoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContadorComplementoKeyTyped(evt);
            }
        });

        jftfContadorCEP.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jftfContadorCEP.setPreferredSize(new Dimension(64, 30));
        jftfContadorCEP.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfContadorCEPFocusLost(evt);
            }
        });
        jftfContadorCEP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfContadorCEPKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfContadorCEPKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfContadorCEPKeyTyped(evt);
            }
        });

        // The accountant tab repeats the main tab's rows: name and fantasia; CNPJ, IE, CRC, CPF
        // and the XML toggle; phone and e-mail; city, address and number; bairro, complemento and
        // CEP.
        GroupLayout jpContadorLayout = new GroupLayout(jpContador);
        jpContador.setLayout(jpContadorLayout);
        jpContadorLayout.setHorizontalGroup(
            jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpContadorLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jtfContadorNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGap(18, 18, 18)
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                    .addGap(400, 400, 400))
                                .addComponent(jtfContadorFantasia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelTelefone1)
                                        .addComponent(jftfContadorTelefone, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel8)
                                        .addComponent(jtfEmail_contabil, GroupLayout.PREFERRED_SIZE, 460, GroupLayout.PREFERRED_SIZE)))
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelContadorCnpj)
                                        .addComponent(jftfContadorCnpj, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelTelefone2)
                                        .addComponent(jftfContadorIe, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelTelefone3)
                                        .addComponent(jtfContadorCrc, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelContadorCpf)
                                        .addComponent(jftfContadorCpf, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(sbEnviarAutXML, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTelefone4)))
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfContadorBairro, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelBairro3))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpContadorLayout.createSequentialGroup()
                                            .addComponent(jtfContadorComplemento, GroupLayout.PREFERRED_SIZE, 277, GroupLayout.PREFERRED_SIZE)
                                            .addGap(18, 18, 18)
                                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jftfContadorCEP, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabelCep2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(jLabelComplemento1))))
                            .addGap(0, 234, Short.MAX_VALUE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addComponent(jbContadorPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jtfContadorNomeCidade, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jtfContadorUF, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jLabelCidade3, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpContadorLayout.createSequentialGroup()
                                    .addComponent(jLabelRua3)
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jtfContadorEndereco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGap(18, 18, 18)
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfContadorNumero, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNumero4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap())))
        );
        jpContadorLayout.setVerticalGroup(
            jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpContadorLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfContadorFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jtfContadorNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(12, 12, 12)
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(jLabelTelefone2)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfContadorIe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(jLabelContadorCnpj)
                            .addGap(6, 6, 6)
                            .addComponent(jftfContadorCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(jLabelTelefone3)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfContadorCrc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelContadorCpf)
                                .addComponent(jLabelTelefone4))
                            .addGap(6, 6, 6)
                            .addComponent(jftfContadorCpf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(sbEnviarAutXML, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(8, 8, 8)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(jLabelTelefone1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfContadorTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpContadorLayout.createSequentialGroup()
                            .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfEmail_contabil, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(18, 18, 18)
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelCidade3)
                        .addComponent(jLabelRua3)
                        .addComponent(jLabelNumero4))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jtfContadorNomeCidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfContadorUF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfContadorEndereco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfContadorNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbContadorPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jpContadorLayout.createSequentialGroup()
                            .addGap(22, 22, 22)
                            .addComponent(jtfContadorBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabelBairro3)
                        .addGroup(jpContadorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jpContadorLayout.createSequentialGroup()
                                .addComponent(jLabelCep2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfContadorCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpContadorLayout.createSequentialGroup()
                                .addComponent(jLabelComplemento1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfContadorComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap(69, Short.MAX_VALUE))
        );
        jTabbedPane.addTab("Dados do Contador", jpContador);
        // The documents tab holds a nested tab pane with one tab for NF-e and one for NFC-e.
        jpDocumentos.setLayout(new BorderLayout());
        jTabbedPane1.setFocusable(false);
        jpNFe.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 10, 8));
        jpNFe.setName("Nota Fiscal Eletrônica"); // NOI18N
        jLabelFantasia8.setText("Caminho xml's:");
        jtfXMLCaminho_nfe.setPreferredSize(new Dimension(64, 35));
        jtfXMLCaminho_nfe.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfXMLCaminho_nfeFocusGained(evt);
            }
        });

        jLabel15.setText("Série:");
        jtfSerie_nfe.setHorizontalAlignment(SwingConstants.RIGHT);
        // The default "001" becomes "00000001" the first time the field loses focus, because
        // jtfSerie_nfeFocusLost pads to eight digits.
        jtfSerie_nfe.setText("001");
        jtfSerie_nfe.setPreferredSize(new Dimension(64, 30));
        jtfSerie_nfe.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfSerie_nfeFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfSerie_nfeFocusLost(evt);
            }
        });
        jtfSerie_nfe.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfSerie_nfeKeyTyped(evt);
            }
        });

        jLabel16.setText("Número:");
        jtfNumero_nfe.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfNumero_nfe.setText("00000000");
        jtfNumero_nfe.setPreferredSize(new Dimension(64, 30));
        jtfNumero_nfe.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfNumero_nfeFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfNumero_nfeFocusLost(evt);
            }
        });
        jtfNumero_nfe.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNumero_nfeKeyTyped(evt);
            }
        });

        jLabel14.setText("Lote:");
        jtfLote_nfe.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfLote_nfe.setText("00000000");
        jtfLote_nfe.setPreferredSize(new Dimension(64, 30));
        jtfLote_nfe.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfLote_nfeFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfLote_nfeFocusLost(evt);
            }
        });
        jtfLote_nfe.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfLote_nfeKeyTyped(evt);
            }
        });

        // The three buttons beside the NF-e path choose a folder, open the folder named in the
        // field, and reset the field to the default path.
        jbBuscaCamXMLNFe.setText("");
        jbBuscaCamXMLNFe.setMargin(new Insets(0, 0, 0, 0));
        jbBuscaCamXMLNFe.setMaximumSize(new Dimension(80, 35));
        jbBuscaCamXMLNFe.setMinimumSize(new Dimension(80, 35));
        jbBuscaCamXMLNFe.setPreferredSize(new Dimension(50, 35));
        jbBuscaCamXMLNFe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCamXMLNFeActionPerformed(evt);
            }
        });

        jbAbrirPastaNfe.setText("");
        jbAbrirPastaNfe.setPreferredSize(new Dimension(50, 35));
        jbAbrirPastaNfe.setSvgIconPath("icons/svg/folder_open.svg");
        jbAbrirPastaNfe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAbrirPastaNfeActionPerformed(evt);
            }
        });

        jbPadraoNFe.setText("");
        jbPadraoNFe.setPreferredSize(new Dimension(50, 35));
        jbPadraoNFe.setSvgIconPath("icons/svg/restart_alt.svg");
        jbPadraoNFe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPadraoNFeActionPerformed(evt);
            }
        });

        GroupLayout jpNFeLayout = new GroupLayout(jpNFe);
        jpNFe.setLayout(jpNFeLayout);
        jpNFeLayout.setHorizontalGroup(
            jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpNFeLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpNFeLayout.createSequentialGroup()
                            .addComponent(jtfXMLCaminho_nfe, GroupLayout.DEFAULT_SIZE, 782, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbBuscaCamXMLNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbAbrirPastaNfe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbPadraoNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpNFeLayout.createSequentialGroup()
                            .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia8)
                                .addGroup(jpNFeLayout.createSequentialGroup()
                                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfSerie_nfe, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel15))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfNumero_nfe, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel14)
                                        .addComponent(jtfLote_nfe, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jpNFeLayout.setVerticalGroup(
            jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpNFeLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel15)
                        .addComponent(jLabel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfSerie_nfe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfNumero_nfe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfLote_nfe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addComponent(jLabelFantasia8)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpNFeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtfXMLCaminho_nfe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbBuscaCamXMLNFe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbAbrirPastaNfe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbPadraoNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(222, 222, 222))
        );

        jTabbedPane1.addTab("Nota Fiscal Eletrônica", new IconSvg("icons/svg/receipt_long.svg","TabbedPane.foreground"), jpNFe);
        jpNFCe.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 10, 8));
        jpNFCe.setName("Nota Fiscal de Consumidor Eletrônica"); // NOI18N
        jtfXMLCaminho_nfce.setPreferredSize(new Dimension(64, 35));
        jtfXMLCaminho_nfce.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfXMLCaminho_nfceFocusGained(evt);
            }
        });

        jLabelFantasia9.setText("Caminho xml's:");
        jLabel6.setText("Token ID:");
        jtfIDToken.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfIDToken.setPreferredSize(new Dimension(64, 30));
        jtfIDToken.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfIDTokenFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfIDTokenFocusLost(evt);
            }
        });
        jtfIDToken.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfIDTokenKeyTyped(evt);
            }
        });

        jtfTokenCSC.setPreferredSize(new Dimension(64, 30));
        jtfTokenCSC.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfTokenCSCFocusGained(evt);
            }
        });

        jLabel7.setText("Token CSC:");
        jLabel3.setText("Número:");
        jLabel2.setText("Série:");
        jLabel1.setText("Lote:");
        jtfLote_nfce.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfLote_nfce.setText("00000000");
        jtfLote_nfce.setPreferredSize(new Dimension(95, 30));
        jtfLote_nfce.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfLote_nfceFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfLote_nfceFocusLost(evt);
            }
        });
        jtfLote_nfce.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfLote_nfceKeyTyped(evt);
            }
        });

        jtfSerie_nfce.setHorizontalAlignment(SwingConstants.RIGHT);
        // Unlike the NF-e série, the NFC-e série starts as eight zeros, the same form the focus
        // handler produces.
        jtfSerie_nfce.setText("00000000");
        jtfSerie_nfce.setPreferredSize(new Dimension(95, 30));
        jtfSerie_nfce.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfSerie_nfceFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfSerie_nfceFocusLost(evt);
            }
        });
        jtfSerie_nfce.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfSerie_nfceKeyTyped(evt);
            }
        });

        jtfNumero_nfce.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfNumero_nfce.setText("00000000");
        jtfNumero_nfce.setPreferredSize(new Dimension(95, 30));
        jtfNumero_nfce.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfNumero_nfceFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfNumero_nfceFocusLost(evt);
            }
        });
        jtfNumero_nfce.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNumero_nfceKeyTyped(evt);
            }
        });

        jbBuscaCamXMLNFCe.setText("");
        jbBuscaCamXMLNFCe.setMargin(new Insets(0, 0, 0, 0));
        jbBuscaCamXMLNFCe.setMaximumSize(new Dimension(80, 35));
        jbBuscaCamXMLNFCe.setMinimumSize(new Dimension(80, 35));
        jbBuscaCamXMLNFCe.setPreferredSize(new Dimension(50, 35));
        jbBuscaCamXMLNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCamXMLNFCeActionPerformed(evt);
            }
        });

        jbAbrirPastaNfce.setText("");
        jbAbrirPastaNfce.setPreferredSize(new Dimension(50, 35));
        jbAbrirPastaNfce.setSvgIconPath("icons/svg/folder_open.svg");
        jbAbrirPastaNfce.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAbrirPastaNfceActionPerformed(evt);
            }
        });

        jbPadraoNFCe.setText("");
        jbPadraoNFCe.setPreferredSize(new Dimension(50, 35));
        jbPadraoNFCe.setSvgIconPath("icons/svg/restart_alt.svg");
        jbPadraoNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPadraoNFCeActionPerformed(evt);
            }
        });

        // Despite its name, this button pastes clipboard text into jtfTokenCSC.
        jbBuscaCamXMLNFCe1.setText("");
        jbBuscaCamXMLNFCe1.setMargin(new Insets(0, 0, 0, 0));
        jbBuscaCamXMLNFCe1.setMaximumSize(new Dimension(80, 35));
        jbBuscaCamXMLNFCe1.setMinimumSize(new Dimension(80, 30));
        jbBuscaCamXMLNFCe1.setPreferredSize(new Dimension(40, 30));
        jbBuscaCamXMLNFCe1.setSvgIconPath("icons/svg/content_paste.svg");
        jbBuscaCamXMLNFCe1.setSvgIconScale("sm");
        jbBuscaCamXMLNFCe1.setTooltipExibir(true);
        jbBuscaCamXMLNFCe1.setTooltipPosition(2);
        jbBuscaCamXMLNFCe1.setTooltipText("Colar Token CSC");
        jbBuscaCamXMLNFCe1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCamXMLNFCe1ActionPerformed(evt);
            }
        });

        // The NFC-e tab places série, número and lote on the left and token ID and CSC on the
        // right, with the XML path row below them.
        GroupLayout jpNFCeLayout = new GroupLayout(jpNFCe);
        jpNFCe.setLayout(jpNFCeLayout);
        jpNFCeLayout.setHorizontalGroup(
            jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpNFCeLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jpNFCeLayout.createSequentialGroup()
                            .addComponent(jtfXMLCaminho_nfce, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbBuscaCamXMLNFCe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbAbrirPastaNfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jbPadraoNFCe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpNFCeLayout.createSequentialGroup()
                            .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jpNFCeLayout.createSequentialGroup()
                                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfSerie_nfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfNumero_nfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1)
                                        .addComponent(jtfLote_nfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 107, Short.MAX_VALUE)
                                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfIDToken, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(jpNFCeLayout.createSequentialGroup()
                                            .addComponent(jtfTokenCSC, GroupLayout.PREFERRED_SIZE, 387, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jbBuscaCamXMLNFCe1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .addGroup(jpNFCeLayout.createSequentialGroup()
                                    .addComponent(jLabelFantasia9)
                                    .addGap(0, 0, Short.MAX_VALUE)))
                            .addContainerGap())))
        );
        jpNFCeLayout.setVerticalGroup(
            jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpNFCeLayout.createSequentialGroup()
                    .addGap(9, 9, 9)
                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpNFCeLayout.createSequentialGroup()
                            .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jpNFCeLayout.createSequentialGroup()
                                    .addComponent(jLabel3)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jtfNumero_nfce, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jpNFCeLayout.createSequentialGroup()
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jtfSerie_nfce, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jpNFCeLayout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jtfLote_nfce, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGap(18, 18, 18)
                            .addComponent(jLabelFantasia9))
                        .addGroup(jpNFCeLayout.createSequentialGroup()
                            .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel7)
                                .addComponent(jLabel6))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jbBuscaCamXMLNFCe1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jtfIDToken, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jtfTokenCSC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpNFCeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtfXMLCaminho_nfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbBuscaCamXMLNFCe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbAbrirPastaNfce, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbPadraoNFCe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(226, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Nota Fiscal de Consumidor Eletrônica", new IconSvg("icons/svg/qr_code_2.svg","TabbedPane.foreground"), jpNFCe);
        jpDocumentos.add(jTabbedPane1, BorderLayout.CENTER);

        jTabbedPane.addTab("Documentos Fiscais", jpDocumentos);
        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(20,10,10,10));
        jpAdicionais.setName("Adicionais"); // NOI18N
        jLabelObservacao.setText("Observações:");
        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(5);
        jScrollPane3.setViewportView(jtaObservacao);
        // These labels are filled only by setEmpresa, from the record's creation and update
        // timestamps; a new record leaves them empty.
        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));
        jlDataCadastro.setPreferredSize(new Dimension(150, 30));
        jLabelFantasia11.setText("Data de cadastro:");
        jLabelFantasia12.setText("Data de atualização:");

        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        jpAdicionaisLayout.setHorizontalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpAdicionaisLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 946, Short.MAX_VALUE)
                        .addGroup(jpAdicionaisLayout.createSequentialGroup()
                            .addComponent(jLabelObservacao)
                            .addGap(0, 876, Short.MAX_VALUE))
                        .addGroup(jpAdicionaisLayout.createSequentialGroup()
                            .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelFantasia11))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelFantasia12)
                                .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap())
        );
        jpAdicionaisLayout.setVerticalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpAdicionaisLayout.createSequentialGroup()
                    .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpAdicionaisLayout.createSequentialGroup()
                            .addGap(6, 6, 6)
                            .addComponent(jLabelFantasia12)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpAdicionaisLayout.createSequentialGroup()
                            .addComponent(jLabelFantasia11)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(24, 24, 24)
                    .addComponent(jLabelObservacao)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE))
        );
        jTabbedPane.addTab("Adicionais", jpAdicionais);
        jpPosControle.setBorder(BorderFactory.createEmptyBorder(10,8,10,8));
        eLabel18.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel18.setText("Ocp-Apim-Subscription-Key:");
        eLabel18.setRequiredShow(true);
        jtfPosControleOcpApimSubscriptionKey.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfPosControleOcpApimSubscriptionKey.setMaximumSize(new Dimension(7, 22));
        jtfPosControleOcpApimSubscriptionKey.setPreferredSize(new Dimension(64, 35));
        eLabel19.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel19.setText("Username:");
        eLabel19.setRequiredShow(true);
        jtfPosControleUsername.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfPosControleUsername.setMaximumSize(new Dimension(7, 22));
        jtfPosControleUsername.setPreferredSize(new Dimension(64, 35));
        eLabel20.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel20.setText("Password:");
        eLabel20.setRequiredShow(true);
        jtfPosControlePassword.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfPosControlePassword.setMaximumSize(new Dimension(7, 22));
        jtfPosControlePassword.setPreferredSize(new Dimension(64, 35));
        // Runs the token validation inside a toast promise and writes the result into
        // jtpPosControle.
        jbTestarApiPos.setText("Testar Conexão");
        jbTestarApiPos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbTestarApiPosActionPerformed(evt);
            }
        });

        // Line and word wrap with focus turned off make the area a read-only display for the token
        // text, which can be long.
        jtpPosControle.setColumns(20);
        jtpPosControle.setLineWrap(true);
        jtpPosControle.setRows(5);
        jtpPosControle.setWrapStyleWord(true);
        jtpPosControle.setFocusable(false);
        jtpPosControle.setOpaque(false);
        jScrollPane2.setViewportView(jtpPosControle);

        GroupLayout jpPosControleLayout = new GroupLayout(jpPosControle);
        jpPosControle.setLayout(jpPosControleLayout);
        jpPosControleLayout.setHorizontalGroup(
            jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpPosControleLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jScrollPane2)
                        .addComponent(jtfPosControleOcpApimSubscriptionKey, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.LEADING, jpPosControleLayout.createSequentialGroup()
                            .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(eLabel18, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jpPosControleLayout.createSequentialGroup()
                                    .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfPosControleUsername, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(eLabel19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(eLabel20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(jpPosControleLayout.createSequentialGroup()
                                            .addComponent(jtfPosControlePassword, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(jbTestarApiPos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                            .addGap(0, 209, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jpPosControleLayout.setVerticalGroup(
            jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPosControleLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(eLabel18, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jtfPosControleOcpApimSubscriptionKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(eLabel19, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                        .addComponent(eLabel20, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpPosControleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfPosControleUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfPosControlePassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbTestarApiPos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
                    .addContainerGap())
        );
        jTabbedPane.addTab("POS Controle API", new IconSvg("icons/svg/api.svg","TabbedPane.foreground"), jpPosControle);

        // The tab pane goes inside the rounded panel, which goes inside the margin panel, which
        // fills the frame's center.
        ePanelRound1.add(jTabbedPane, BorderLayout.CENTER);

        jPanel19.add(ePanelRound1, BorderLayout.CENTER);

        getContentPane().add(jPanel19, BorderLayout.CENTER);

        // The footer background and the warning text color come from look-and-feel keys, so they
        // follow the active theme.
        jpAcoes.setBackground(UIManager.getDefaults().getColor("Panel.bottom"));
        jpAcoes.setBorder(BorderFactory.createEmptyBorder(6, 12,0,12));
        jpAcoes.setPreferredSize(new Dimension(1006, 50));
        jLabelNome4.setText("* Campos obrigatórios para a emissão de documentos fiscais.");
        jLabelNome4.setFont(new Font("Segoe UI Semilight", Font.PLAIN, 12)); // NOI18N
        jLabelNome4.setForeground(UIManager.getDefaults().getColor("Label.danger.foreground"));
        // Save and close go through salvar and dispose, the same actions as Enter and Escape in
        // the text fields.
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        GroupLayout jpAcoesLayout = new GroupLayout(jpAcoes);
        jpAcoes.setLayout(jpAcoesLayout);
        jpAcoesLayout.setHorizontalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpAcoesLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelNome4)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 381, Short.MAX_VALUE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        jpAcoesLayout.setVerticalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpAcoesLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabelNome4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );


        getContentPane().add(jpAcoes, BorderLayout.SOUTH);

        // pack sizes the frame from the preferred sizes, bounded below by the 1046 by 599 minimum
        // set above.
        pack();
    }

    /**
     * Clears the document and fantasia fields and sets the CNPJ lookup label. It clears IE instead
     * of presetting "ISENTO", and it moves the focus to the document field for the new CNPJ.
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
     * The reverse switch: fantasia is cleared and disabled, IE goes back to "ISENTO" and the
     * labels read CPF and RG.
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

    /**
     * Consumes any typed character that is not a decimal digit, so it never reaches the field.
     * Editing keys such as Backspace act through key bindings on key press and are not blocked by
     * this.
     */
    private void jtfLote_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same digit-only filter as the lote field, applied to the NFC-e série.
     */
    private void jtfSerie_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same digit-only filter, applied to the NFC-e number.
     */
    private void jtfNumero_nfceKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same digit-only filter for the token ID. salvar parses this field with Integer.valueOf
     * when it is not blank.
     */
    private void jtfIDTokenKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * An empty lote becomes eight zeros. Otherwise the text is parsed and zero-padded, so "42"
     * becomes "00000042". A value already longer than eight digits keeps all its digits.
     */
    private void jtfLote_nfceFocusLost(FocusEvent evt) {

        if (jtfLote_nfce.getText().equals("")) {
            jtfLote_nfce.setText("00000000");

        } else {
            // Unlike the NF-e série and number handlers, this one does not trim before parsing.
            // The digit filter is what keeps spaces out of the text.
            int num = Integer.parseInt(jtfLote_nfce.getText());
            jtfLote_nfce.setText(String.format("%08d", num));
        }
    }

    /**
     * The same padding for the NFC-e série: "7" becomes "00000007". salvar stores the série as
     * this padded text.
     */
    private void jtfSerie_nfceFocusLost(FocusEvent evt) {

        if (jtfSerie_nfce.getText().equals("")) {
            jtfSerie_nfce.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfSerie_nfce.getText());
            jtfSerie_nfce.setText(String.format("%08d", num));
        }
    }

    /**
     * The same padding for the NFC-e number. salvar turns "00000123" back into 123 with
     * Integer.valueOf.
     */
    private void jtfNumero_nfceFocusLost(FocusEvent evt) {

        if (jtfNumero_nfce.getText().equals("")) {
            jtfNumero_nfce.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfNumero_nfce.getText());
            jtfNumero_nfce.setText(String.format("%08d", num));
        }
    }

    /**
     * Selects the whole text on focus so typing replaces it. The JFormattedTextField check comes
     * first because that class extends JTextField. Its selection is deferred with invokeLater
     * because the formatted field resets its text and caret during focus gain and would drop an
     * immediate selection.
     */
    private void jtfLote_nfceFocusGained(FocusEvent evt) {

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

    /**
     * The same select-all on focus for the NFC-e série.
     */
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

    /**
     * The same select-all on focus for the NFC-e number.
     */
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

    /**
     * The same select-all for the token ID.
     */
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

    /**
     * JPasswordField extends JTextField, so the password field takes the immediate-selection
     * branch.
     */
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

    /**
     * The same select-all, reached only when the path field is enabled, because a disabled field
     * does not take focus.
     */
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

    /**
     * The same select-all for the CSC token, so a pasted or typed token replaces the old one.
     */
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

    /**
     * The same select-all for the NFC-e XML path.
     */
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

    /**
     * The same select-all for the NF-e XML path.
     */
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

    /**
     * The same select-all for the NF-e lote.
     */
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

    /**
     * Pads the NF-e lote to eight digits, or sets eight zeros when it is empty, as the NFC-e
     * handler does.
     */
    private void jtfLote_nfeFocusLost(FocusEvent evt) {

        if (jtfLote_nfe.getText().equals("")) {
            jtfLote_nfe.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfLote_nfe.getText());
            jtfLote_nfe.setText(String.format("%08d", num));
        }
    }

    /**
     * The same digit-only filter for the NF-e lote.
     */
    private void jtfLote_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same select-all for the NF-e série.
     */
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

    /**
     * Trims before parsing, so a série left as " 12" still becomes "00000012". An empty field
     * becomes eight zeros.
     */
    private void jtfSerie_nfeFocusLost(FocusEvent evt) {

        if (jtfSerie_nfe.getText().equals("")) {
            jtfSerie_nfe.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfSerie_nfe.getText().trim());
            jtfSerie_nfe.setText(String.format("%08d", num));
        }
    }

    /**
     * The same digit-only filter for the NF-e série.
     */
    private void jtfSerie_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same select-all for the NF-e number.
     */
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

    /**
     * Trims, parses and pads to eight digits; an empty field becomes eight zeros.
     */
    private void jtfNumero_nfeFocusLost(FocusEvent evt) {

        if (jtfNumero_nfe.getText().equals("")) {
            jtfNumero_nfe.setText("00000000");

        } else {
            int num = Integer.parseInt(jtfNumero_nfe.getText().trim());
            jtfNumero_nfe.setText(String.format("%08d", num));
        }
    }

    /**
     * The same digit-only filter for the NF-e number.
     */
    private void jtfNumero_nfeKeyTyped(KeyEvent evt) {

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Validates on focus loss according to the person type. The mask is stripped to digits first,
     * then a short value is wiped and a complete one is checked with FormatterUtil.
     */
    private void jftfCpfCnpjFocusLost(FocusEvent evt) {

        if (jrbFisica.isSelected()) {
            try {
                // Non-digits are dropped, so "123.456.789-09" gives the 11 digits "12345678909".
                String cpf = jftfCpfCnpj.getText().replaceAll("\\D", "");

                // Fewer than 11 digits clears the field, so a half-typed CPF never stays in the
                // form. An invalid but complete CPF stays after the warning.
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
                // The same flow for CNPJ: "12.345.678/0001-90" gives 14 digits, fewer than 14
                // clears the field, and a failed check only warns.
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
     * Runs after each key release. It strips the text to digits and rewrites it through the CPF or
     * CNPJ mask for the selected person type, so separators appear as the user types.
     */
    private void jftfCpfCnpjKeyReleased(KeyEvent evt) {

        String valor = jftfCpfCnpj.getText().replaceAll("\\D", "");

        if (jrbFisica.isSelected()) {
            jftfCpfCnpj.setText(FormatterUtil.formatarCPF(valor));
        } else {
            jftfCpfCnpj.setText(FormatterUtil.formatarCNPJ(valor));
        }
    }

    /**
     * The length cap counts mask characters. With 11 digits and three separators a CPF is 14
     * characters long, so once the text exceeds 13 the next character is replaced with VK_CLEAR.
     * The digit check below then consumes it. The CNPJ limit of 17 works the same way for 14
     * digits and four separators.
     */
    private void jftfCpfCnpjKeyTyped(KeyEvent evt) {

        if (jrbFisica.isSelected()) {
            if (jftfCpfCnpj.getText().length() > 13) {
                evt.setKeyChar((char) KeyEvent.VK_CLEAR);
            }
        } else {
            if (jftfCpfCnpj.getText().length() > 17) {
                evt.setKeyChar((char) KeyEvent.VK_CLEAR);
            }
        }

        // This check runs after the cap, so it consumes both non-digits and the VK_CLEAR character
        // that the cap substituted.
        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * A phone with fewer than ten digits, an area code plus eight digits, is cleared when focus
     * leaves the field.
     */
    private void jftfTelefone1FocusLost(FocusEvent evt) {

        try {
            String tel = jftfTelefone1.getText().replaceAll("\\D", "");

            if (tel.length() < 10) {
                jftfTelefone1.setText("");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao setar o telefone1, motivo:\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Strips to digits and applies FormatterUtil.formatarTel after each key release.
     */
    private void jftfTelefone1KeyReleased(KeyEvent evt) {

        String valor = jftfTelefone1.getText().replaceAll("\\D", "");
        jftfTelefone1.setText(FormatterUtil.formatarTel(valor));
    }

    /**
     * Caps typing once the masked text is longer than 13 characters, using the same VK_CLEAR
     * substitution followed by the digit filter.
     */
    private void jftfTelefone1KeyTyped(KeyEvent evt) {

        if (jftfTelefone1.getText().length() > 13) {
            evt.setKeyChar((char) KeyEvent.VK_CLEAR);
        }

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * The same ten-digit minimum for the second phone.
     */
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

    /**
     * The same remasking for the second phone.
     */
    private void jftfTelefone2KeyReleased(KeyEvent evt) {

        String valor = jftfTelefone2.getText().replaceAll("\\D", "");
        jftfTelefone2.setText(FormatterUtil.formatarTel(valor));
    }

    /**
     * The same cap and digit filter for the second phone.
     */
    private void jftfTelefone2KeyTyped(KeyEvent evt) {

        if (jftfTelefone2.getText().length() > 13) {
            evt.setKeyChar((char) KeyEvent.VK_CLEAR);
        }

        String caracteres = "0987654321";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Fills the main tab from a CNPJ lookup. It acts only while the label is in lookup mode, that
     * is, for a legal person.
     */
    private void consultaCnpj() {

        if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
            // Removes only dots, slashes and hyphens, so "12.345.678/0001-90" becomes
            // "12345678000190". Other characters pass through to the lookup unchanged.
            String cnpj = jftfCpfCnpj.getText().replace(".", "").replace("/", "").replace("-", "");

            if (!cnpj.equals("")) {
                // getConsulta returns null when no result comes back, and the form is then left as
                // it was.
                Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);

                if (consulta != null) {
                    // Each looked-up field overwrites the form, even with a blank value. Fantasia
                    // is the exception: it is kept when the lookup has none.
                    jftfIE.setText(consulta.getIe());
                    jtfNome.setText(consulta.getNome());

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

                    // The city arrives as an Optional. When present it becomes both the displayed
                    // city and the cidade field that salvar stores.
                    if (consulta.getCidade().isPresent()) {
                        cidade = consulta.getCidade().get();
                        jtfNomeCidade.setText(consulta.getCidade().get().getNome());
                        jtfUF.setText(consulta.getCidade().get().getUf());

                        // The city's CEP is used only when the looked-up address left the CEP
                        // field blank.
                        if (StringUtils.isBlank(jftfCEP.getText()) && StringUtils.isNotBlank(consulta.getCidade().get().getCep())) {
                            jftfCEP.setText(consulta.getCidade().get().getCep());
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the address JSON for a CEP from the public CEP web service and returns the body as
     * one string. Any IOException is rethrown unchecked.
     */
    public static String buscarCep(String cep) {

        try {
            // The CEP is inserted into the path exactly as given, so the caller supplies the plain
            // digits the service expects.
            URL url = new URL("http://viacep.com.br/ws/" + cep + "/json");
            URLConnection urlConnection = url.openConnection();

            // Try-with-resources closes the reader and the stream even when reading fails. The
            // body is decoded as UTF-8.
            try (InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                StringBuilder jsonSb = new StringBuilder();

                // Each line is trimmed and appended with no separator. A pretty-printed body such
                // as a brace line followed by an indented key line becomes one compact line.
                br.lines().forEach(l -> jsonSb.append(l.trim()));

                String json = jsonSb.toString();

                return json;
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a malformed URL also ends up as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Padrão makes A1 and A3 selectable again. It then enables either the file path controls or
     * the A3 combo, depending on which type radio is already selected.
     */
    private void jrbOriginPadraoActionPerformed(ActionEvent evt) {

        jrbOriginPadrao.setSelected(true);
        jrbA1.setEnabled(true);
        jrbA3.setEnabled(true);

        // A1 turns on the path and Buscar button and turns off the A3 combo. A3 does the opposite.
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

    /**
     * Choosing A1 also clears the A3 combo selection. If the user switches back to A3 without
     * picking a reader, salvar finds no item selected.
     */
    private void jrbA1ActionPerformed(ActionEvent evt) {

        jcbTipoA3.setEnabled(false);
        jcbTipoA3.getModel().setSelectedItem(null);

        jtfCertDigitalCaminho.setEnabled(true);
        jbSelCertDigital.setEnabled(true);
    }

    private void jrbA3MouseClicked(MouseEvent evt) {
    }

    private void jrbA3PropertyChange(PropertyChangeEvent evt) {}

    /**
     * Repositório disables both type radios and every certificate input. The stored
     * tipoCertificado then comes from whichever type radio was last selected.
     */
    private void jrbOriginRepoActionPerformed(ActionEvent evt) {
        jrbOriginRepo.setSelected(true);
        jrbA1.setEnabled(false);
        jrbA3.setEnabled(false);
        jcbTipoA3.setEnabled(false);
        jtfCertDigitalCaminho.setEnabled(false);
        jbSelCertDigital.setEnabled(false);
    }

    /**
     * A3 clears the file path, so salvar will store the mapped reader code instead of the old
     * path.
     */
    private void jrbA3ActionPerformed(ActionEvent evt) {
        jtfCertDigitalCaminho.setEnabled(false);
        jtfCertDigitalCaminho.setText("");
        jbSelCertDigital.setEnabled(false);
        jcbTipoA3.setEnabled(true);
    }

    private void jrbNenhumMouseClicked(MouseEvent evt) {}

    /**
     * Nenhum disables the same controls as Repositório.
     */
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
    /**
     * Caps the address at 50 characters. From the 51st key on, the character becomes a form feed,
     * which the text component's default typed-key action does not insert because it is a control
     * character.
     */
    private void jtfEnderecoKeyTyped(KeyEvent evt) {
        if (jtfEndereco.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfNumeroKeyPressed(KeyEvent evt) {
        eventos(evt);
    }
    /**
     * Caps the number at 10 characters with the same form-feed substitution.
     */
    private void jtfNumeroKeyTyped(KeyEvent evt) {
        if (jtfNumero.getText().length() > 9) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfBairroKeyPressed(KeyEvent evt) {
        eventos(evt);
    }
    /**
     * Caps the bairro at 50 characters.
     */
    private void jtfBairroKeyTyped(KeyEvent evt) {
        if (jtfBairro.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    private void jtfComplementoKeyPressed(KeyEvent evt) {
        // Tab focuses jtfNome before eventos sees the key.
        if(evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfNome.requestFocus();
        }
        // After the Tab handling, Escape still closes the form through eventos.
        eventos(evt);
    }
    /**
     * Caps the complemento at 50 characters.
     */
    private void jtfComplementoKeyTyped(KeyEvent evt) {
        if (jtfComplemento.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }
    /**
     * Fewer than 8 digits clears the CEP on focus loss, so a partial CEP is never saved.
     */
    private void jftfCEPFocusLost(java.awt.event.FocusEvent evt) {
        try {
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
    /**
     * Strips to digits and reapplies the CEP mask after each key.
     */
    private void jftfCEPKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = jftfCEP.getText().replaceAll("\\D", "");
        jftfCEP.setText(FormatterUtil.formatarCEP(valor));
    }
    /**
     * A CEP has 8 digits and one hyphen, 9 characters in all. Once the text is longer than 8, the
     * next key becomes a form feed and the digit check below consumes it.
     */
    private void jftfCEPKeyTyped(java.awt.event.KeyEvent evt) {
        if (jftfCEP.getText().length() > 8) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }
    /**
     * getCidade returns null when no city is chosen, and the form is then untouched. Otherwise the
     * city goes into the cidade field, its CEP fills a blank CEP field, and focus moves to the
     * address.
     */
    private void jbPesquisaCidadesActionPerformed(ActionEvent evt) {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            this.cidade = cidadePesquisa;
            jtfNomeCidade.setText(cidadePesquisa.getNome());
            jtfUF.setText(cidadePesquisa.getUf());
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
        // Stores the checkbox state as "true" or "false" in the application properties straight
        // away. setEmpresa reads it back with false as the default.
        ErpApplication.EProp.setProp("valnodor.usa.certificadoA3", String.valueOf(jcbNaoUsaCertA3.isSelected()));
    }
    /**
     * A blank token ID becomes "0" on focus loss. setEmpresa leaves the field untouched when the
     * stored token ID is 0.
     */
    private void jtfIDTokenFocusLost(java.awt.event.FocusEvent evt) {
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
    /**
     * Builds the default CT-e folder under the working directory. With user.dir set to C:\erp it
     * gives C:\erp\xml\CT-e.
     */
    private void jbSetPadraoNFe2ActionPerformed(ActionEvent evt) {
        jtfXMLCaminho_cte.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"CT-e");
    }
    /**
     * Any exception from browse is swallowed, so a platform without a desktop browser does
     * nothing.
     */
    private void jbBuscarRNTRCActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            URI uri = URI.create("https://consultapublica.antt.gov.br/");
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

    /**
     * Same flow as the company city lookup, but it sets contadorCidade and fills the accountant's
     * CEP only when that field is blank.
     */
    private void jbContadorPesquisaCidadesActionPerformed(ActionEvent evt) {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            this.contadorCidade = cidadePesquisa;
            this.jtfContadorNomeCidade.setText(cidadePesquisa.getNome());
            this.jtfContadorUF.setText(cidadePesquisa.getUf());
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

    /**
     * Strips to digits and reapplies the phone mask for the accountant phone.
     */
    private void jftfContadorTelefoneKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorTelefone.getText().replaceAll("\\D", "");
        this.jftfContadorTelefone.setText(FormatterUtil.formatarTel(valor));
    }

    /**
     * Caps the accountant phone past 13 characters and keeps it to digits.
     */
    private void jftfContadorTelefoneKeyTyped(java.awt.event.KeyEvent evt) {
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

    /**
     * Strips to digits and reapplies the CNPJ mask for the accountant.
     */
    private void jftfContadorCnpjKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorCnpj.getText().replaceAll("\\D", "");
        this.jftfContadorCnpj.setText(FormatterUtil.formatarCNPJ(valor));
    }

    /**
     * Stops at 18 masked characters: 14 digits and four separators.
     */
    private void jftfContadorCnpjKeyTyped(java.awt.event.KeyEvent evt) {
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

    /**
     * Fills the accountant tab from a CNPJ lookup. There is no label-mode check, and only the
     * first phone is copied because the accountant tab has one phone field.
     */
    private void jLabelContadorCnpjMousePressed(java.awt.event.MouseEvent evt) {
        String cnpj = jftfContadorCnpj.getText().replace(".", "").replace("/", "").replace("-", "");
        if (!cnpj.equals("")) {
            Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);
            if (consulta != null) {
                jftfContadorIe.setText(consulta.getIe());
                jtfContadorNome.setText(consulta.getNome());
                if(StringUtils.isNotBlank(consulta.getFantasia())) {
                    jtfContadorFantasia.setText(consulta.getFantasia());
                }
                jtfEmail_contabil.setText(consulta.getEmail());

                jftfContadorTelefone.setText(consulta.getTelefone1());
                jtfContadorEndereco.setText(consulta.getEndereco());
                jtfContadorNumero.setText(consulta.getNumero());
                jtfContadorComplemento.setText(consulta.getComplemento());
                jtfContadorBairro.setText(consulta.getBairro());
                jftfContadorCEP.setText(consulta.getCep());
                // A city found by the lookup becomes contadorCidade. Its CEP fills the accountant
                // CEP only when the looked-up address left it blank.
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

    /**
     * Strips to digits and reapplies the CPF mask for the accountant.
     */
    private void jftfContadorCpfKeyReleased(java.awt.event.KeyEvent evt) {
        String valor = this.jftfContadorCpf.getText().replaceAll("\\D", "");
        this.jftfContadorCpf.setText(FormatterUtil.formatarCPF(valor));
    }

    /**
     * Stops at 14 masked characters, the length of 11 digits plus three separators.
     */
    private void jftfContadorCpfKeyTyped(java.awt.event.KeyEvent evt) {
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

    /**
     * Copies the expiry date of the certificate returned by ConfigController.getCertDig into the
     * date picker. A null certificate leaves the picker as it was.
     */
    private void jbObterVencimentoCertificadoActionPerformed(ActionEvent evt) {
        try {
            Certificado certificado = ConfigController.getCertDig();
            if(certificado != null) {
                jdcVencimentoCertDig.setDate(certificado.getVencimento());
            }
        } catch (Exception ex) {
            // On failure the dialog asks for the date to be entered by hand, and the picker keeps
            // its previous value.
            DialogException.open("Problemas ao obter vencimento, informe manualmente!", ex).get();
        }
    }

    /**
     * Delegates to consultaCnpj, which checks the label text before doing anything.
     */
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

    /**
     * Opens the chooser in the working directory with a .pfx filter. showOpenDialog returns false
     * on cancel, and the path field then stays as it was.
     */
    private void selecionarCertificadoPfx() {
        JnaFileChooser fileChooser = new JnaFileChooser(".");
        fileChooser.setTitle("Selecione um arquivo para importar:");
        fileChooser.addFilter("Certificado Digital A1", "pfx");
        if (fileChooser.showOpenDialog(this)) {
            File selectedFile = fileChooser.getSelectedFile();
            this.jtfCertDigitalCaminho.setText(selectedFile.toString());
        }
    }

    /**
     * Directory mode starting at the working directory. The chosen folder's path replaces the NF-e
     * XML path.
     */
    private void jbBuscaCamXMLNFeActionPerformed(ActionEvent e) {
        JnaFileChooser fileChooser = new JnaFileChooser();
        fileChooser.setMode(JnaFileChooser.Mode.Directories);
        fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
        if (fileChooser.showOpenDialog(this)) {
            File diretorio = fileChooser.getSelectedFile();
            this.jtfXMLCaminho_nfe.setText(diretorio.getPath());

        }
    }

    /**
     * Tests the point-of-sale API credentials in a toast promise identified by "posControleApi".
     * The text shown afterwards comes from FrmPrincipal.getEmpresaAtual(), not from the fields on
     * this tab.
     */
    private void jbTestarApiPosActionPerformed(java.awt.event.ActionEvent evt) {

        // When Toast already reports a promise with this id, the click does nothing, so repeated
        // clicks do not start parallel tests.
        if (Toast.checkPromiseId("posControleApi")) return;

        Toast.showPromise(this, "Conectando POS Controle API, aguarde...",
                ToastLocation.BOTTOM_CENTER, new ToastPromise("posControleApi") {
            @Override
            public void execute(PromiseCallback callback) {

                try {
                    posControleService.validarToken();
                    // The message holds the token validity, a blank line and the token itself,
                    // both read from the current company.
                    String msg = String.format("Validade: %s\n\n%s",
                            FrmPrincipal.getEmpresaAtual().getPosControleApiJwtValidade(),
                            FrmPrincipal.getEmpresaAtual().getPosControleApiJwt());
                    jtpPosControle.setText(msg);
                    // The callback closes the promise toast with success, or with error in the
                    // catch below after the exception dialog.
                    callback.done(Toast.Type.SUCCESS, "Gerado token de acesso!");
                } catch (Exception ex) {
                    DialogException.open(FrmPrincipal.getInstancia(), "Erro ao gerar token", ex).get();
                    callback.done(Toast.Type.ERROR, "Problemas ao gerar token!");
                }

            }
        });

    }

    /**
     * Opens the folder named in the field, trimmed of surrounding spaces.
     */
    private void jbAbrirPastaNfeActionPerformed(java.awt.event.ActionEvent evt) {
        ErpUtil.abrirPasta(jtfXMLCaminho_nfe.getText().trim());
    }

    /**
     * The default NF-e folder is the working directory followed by xml and NF-e.
     */
    private void jbPadraoNFeActionPerformed(java.awt.event.ActionEvent evt) {
        jtfXMLCaminho_nfe.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"NF-e");
    }

    /**
     * Same chooser setup as the NF-e folder, writing into the NFC-e path.
     */
    private void jbBuscaCamXMLNFCeActionPerformed(java.awt.event.ActionEvent evt) {
        JnaFileChooser fileChooser = new JnaFileChooser();
        fileChooser.setMode(JnaFileChooser.Mode.Directories);
        fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
        if (fileChooser.showOpenDialog(this)) {
            File diretorio = fileChooser.getSelectedFile();
            this.jtfXMLCaminho_nfce.setText(diretorio.getPath());

        }
    }

    /**
     * Opens the NFC-e folder named in the field.
     */
    private void jbAbrirPastaNfceActionPerformed(java.awt.event.ActionEvent evt) {
        ErpUtil.abrirPasta(jtfXMLCaminho_nfce.getText().trim());
    }

    /**
     * The default NFC-e folder is the working directory followed by xml and NFC-e.
     */
    private void jbPadraoNFCeActionPerformed(java.awt.event.ActionEvent evt) {
        jtfXMLCaminho_nfce.setText(System.getProperty("user.dir") + File.separator 
                + "xml" + File.separator +"NFC-e");
    }

    // Pastes the clipboard text into the CSC token field
    private void jbBuscaCamXMLNFCe1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Reads the system clipboard. A null Transferable means nothing to paste, and the field is
        // left alone.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(this);
        if (transferable == null) {
            return;
        } else {
            try {
                // Asks for the string flavor. Content that is not text throws, and the empty catch
                // keeps the current token.
                String txt = String.valueOf(transferable.getTransferData(DataFlavor.stringFlavor));
                this.jtfTokenCSC.setText(txt);
            } catch (Exception ex) {}
        }
    }

    /**
     * Stores the multithread choice in the application properties immediately. setEmpresa reads it
     * back with false as the default.
     */
    private void jcbModoMultiThreadActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.certificado.multithread", String.valueOf(jcbModoMultiThread.isSelected()));
    }

    /**
     * Shared Escape handler for the address fields, the CEP field and the city button. Other keys
     * pass through.
     */
    public void eventos(KeyEvent evt) {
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
        // Assignment order matters in a few places. jtfCodigo receives the id that salvar later
        // uses to choose update. The origin switch enables controls that initComponents left
        // disabled. Any exception stops the filling at that point and shows a dialog, so the
        // fields after the failing step keep their defaults.
        try {
            jtfCodigo.setText(String.valueOf(empresa.getId()));
            jtfNome.setText(empresa.getNome());
            jtfFantasia.setText(empresa.getFantasia());
            jftfCpfCnpj.setText(empresa.getCpfCnpj());
            jftfIE.setText(empresa.getIe());
            jftfRGIM.setText(empresa.getRgIm());

            // A record without an inclusion date shows today. salvar then saves that date.
            if (empresa.getDtInclusao() != null) {
                dpInclusao.setDate(empresa.getDtInclusao());
            } else {
                dpInclusao.setDateToToday();
            }
            jdcVencimentoCertDig.setDate(empresa.getVencimentoCertificado());

            // The timestamps are formatted by DataUtil.asLocalDateTime into the two labels on the
            // Adicionais tab.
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

            // "1" is production. Any other value, including null, selects homologation, which
            // matches salvar writing "2" for homologation and "1" otherwise.
            if ("1".equals(empresa.getAmbiente())) {
                jrbAmbProducao.setSelected(true);
            } else {
                jrbAmbHomologacao.setSelected(true);
            }

            //CARREGA O TIPO DE ORIGEM DO CERTIFICADO E CONFIGURA A INTERFACE
            switch (empresa.getOrigemCertificado()) {
                // Padrão enables both type radios. A type of 1 loads the file path, and a type of
                // 2 selects the A3 reader label that matches the stored code.
                case ErpConst.ORIGEM_CERT_PADRAO:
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
                        // The stored codes map back to the combo labels in the same pairs that
                        // salvar uses in the other direction. An unknown code selects index 0. A
                        // null code makes the String switch throw, and the outer catch handles it.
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
                // Repositório disables both type radios and every certificate input, the same
                // state that jrbOriginRepoActionPerformed sets.
                case ErpConst.ORIGEM_CERT_REPOSITORIO:
                    jrbOriginRepo.setSelected(true);
                    jrbA1.setEnabled(false);
                    jrbA3.setEnabled(false);
                    jtfCertDigitalCaminho.setEnabled(false);
                    jbSelCertDigital.setEnabled(false);
                    this.jcbTipoA3.setEnabled(false);
                    break;
                // Nenhum disables the same controls.
                case ErpConst.ORIGEM_CERT_NENHUM:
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
            // These two checkboxes come from machine-wide application properties, not from the
            // Empresa, so they show the same state for every company.
            jcbNaoUsaCertA3.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.usa.certificadoA3", false));
            jcbModoMultiThread.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.certificado.multithread", false));
            jtfCertDigitalSenha.setText(empresa.getSenhaCertificado());
            // A token ID of 0 leaves the field as it is, and its focus handler turns a blank into
            // "0".
            if (empresa.getTokenId() != 0) {
                jtfIDToken.setText(String.valueOf(empresa.getTokenId()));
            }
            jtfTokenCSC.setText(empresa.getTokenCsc());
            // Selecting the stored CrtEnum replaces the default first entry set by the
            // constructor.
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

            // Without a stored accountant city, contadorCidade stays null and the city fields stay
            // blank.
            if (empresa.getContadorCidade() != null) {
                final Cidade cidadeEncontrada = empresa.getContadorCidade();
                contadorCidade = cidadeEncontrada;
                jtfContadorNomeCidade.setText(cidadeEncontrada.getNome());
                jtfContadorUF.setText(cidadeEncontrada.getUf());
            }
            // The stored CEP is digits only, so it is formatted for display here. salvar strips
            // the mask again.
            jftfContadorCEP.setText(FormatterUtil.formatarCEP(empresa.getContadorCep()));
            jtfContadorEndereco.setText(empresa.getContadorEndereco());
            jtfContadorNumero.setText(empresa.getContadorNumero());
            jtfContadorBairro.setText(empresa.getContadorBairro());
            jtfContadorComplemento.setText(empresa.getContadorComplemento());
            jtaObservacao.setText(empresa.getObservacao());

            // Sets cidade from the record, so an untouched form saves the same city back.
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

            // The point-of-sale credentials are loaded as plain text into ordinary text fields.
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
        // Only the name is checked: it must not be blank and must be at most 60 characters long.
        // Other fields reach salvar unchecked.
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
        // Builds a new Empresa from every tab, then updates or inserts it, reloads the listing and
        // closes the frame. Any exception keeps the frame open with the user's input.
        if (validarCampos()) {
            try {
                // A new Empresa is built rather than the loaded one being modified. Fields that
                // the form does not set keep Empresa's defaults, and updateEmpresa decides what
                // happens to them.
                final Empresa empresa = new Empresa();
                // trimToNull turns a blank entry into null. The name cannot be blank here because
                // validarCampos has already rejected that case.
                empresa.setNome(StringUtils.trimToNull(jtfNome.getText()));
                empresa.setFantasia(StringUtils.trimToNull(jtfFantasia.getText()));
                // CPF/CNPJ goes in with its mask, unlike the two CEPs, which are stripped to
                // digits.
                empresa.setCpfCnpj(jftfCpfCnpj.getText());
                // Any state other than legal person, including the default, saves as
                // TipoEmpresaEnum.F.
                empresa.setTipo(jrbJuridica.isSelected() ? TipoEmpresaEnum.J : TipoEmpresaEnum.F);
                // IE is trimmed to null when blank, while RG/IM is stored exactly as typed.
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
                // Stores the CEP as digits only, so "01234-567" is saved as "01234567".
                empresa.setCep(jftfCEP.getText().replaceAll("\\D", ""));

                // Padded text parses back to a number, so "00000042" becomes 42. An empty field
                // reaches here when Enter saves before the field's focusLost has padded it.
                // Integer.valueOf("") then throws, and the catch shows the error.
                empresa.setNfeLote(Integer.valueOf(jtfLote_nfe.getText()));
                empresa.setNfeNumero(Integer.valueOf(jtfNumero_nfe.getText()));
                // The série is stored as the padded text, unlike lote and número.
                empresa.setNfeSerie(jtfSerie_nfe.getText());
                empresa.setNfeCaminhoXml(jtfXMLCaminho_nfe.getText());
                empresa.setNfceLote(Integer.valueOf(jtfLote_nfce.getText()));
                empresa.setNfceNumero(Integer.valueOf(jtfNumero_nfce.getText()));
                empresa.setNfceSerie(jtfSerie_nfce.getText());
                empresa.setNfceCaminhoXml(jtfXMLCaminho_nfce.getText());

                //ID TOKEN
                if (StringUtils.isNotBlank(jtfIDToken.getText())) {
                    // A non-blank token ID is parsed as an int. A blank one is stored as 0,
                    // matching the value that setEmpresa skips on load.
                    empresa.setTokenId(Integer.valueOf(jtfIDToken.getText()));
                } else {
                    empresa.setTokenId(0);
                }
                empresa.setTokenCsc(jtfTokenCSC.getText());

                // Homologation maps to "2" and production to "1", the same codes setEmpresa reads.
                empresa.setAmbiente(jrbAmbHomologacao.isSelected() ? "2" : "1");

                //OBTENDO A ORIGEM DO CERTIFICADO
                int origemCertificado = -1;
                // Maps the origin radio to its ErpConst value. The value -1 remains only if none
                // of the three radios is selected.
                if (jrbOriginRepo.isSelected()) {
                    origemCertificado = ErpConst.ORIGEM_CERT_REPOSITORIO;
                } else if (jrbOriginPadrao.isSelected()) {
                    origemCertificado = ErpConst.ORIGEM_CERT_PADRAO;
                } else if (jrbNenhum.isSelected()) {
                    origemCertificado = ErpConst.ORIGEM_CERT_NENHUM;
                }

                empresa.setOrigemCertificado(origemCertificado);
                // Any state other than A1 selected is stored as type 2, whatever the origin.
                empresa.setTipoCertificado(jrbA1.isSelected() ? 1 : 2);

                //DEFINE REFERENCIA DO CERTIFICADO A CONFIGURAR
                String certificado = "";
                // For A1 the certificate is the file path. For A3 it is the reader code mapped
                // from the combo label, using the same pairs that setEmpresa reverses.
                if (jrbA1.isSelected()) {
                    certificado = jtfCertDigitalCaminho.getText();
                } else if (jrbA3.isSelected()) {
                    // With no item selected, String.valueOf gives "null". That falls to the empty
                    // default branch and leaves certificado as "".
                    final String tipoA3 = String.valueOf(jcbTipoA3.getSelectedItem());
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
                // With neither type radio selected the value is the empty string set above.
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
                // Stores the accountant CEP as digits only, like the company CEP.
                empresa.setContadorCep(jftfContadorCEP.getText().replaceAll("\\D", ""));
                empresa.setObservacao(jtaObservacao.getText());

                // trimToEmpty stores "" instead of null for missing credentials, and trims
                // surrounding spaces copied with the values.
                empresa.setPosControleApiSubscriptionKey(StringUtils.trimToEmpty(jtfPosControleOcpApimSubscriptionKey.getText()));
                empresa.setPosControleApiUsername(StringUtils.trimToEmpty(jtfPosControleUsername.getText()));
                empresa.setPosControleApiPassword(StringUtils.trimToEmpty(jtfPosControlePassword.getText()));

                // A filled code means the record came from setEmpresa, so its id is parsed and the
                // record is updated. An empty code means a new record, which is inserted.
                if (StringUtils.isNotBlank(jtfCodigo.getText())) {
                    empresa.setId(Long.parseLong(jtfCodigo.getText()));
                    empresaService.updateEmpresa(empresa.getId(), empresa);

                    //Se o registro for o da empresa atual carregada na aplicação, substitui a empresa atual
                    //pela versão salva.
                    if (empresa.getId().longValue() == FrmPrincipal.getEmpresaAtual().getId().longValue()) {
                        FrmPrincipal.setEmpresaAtual(empresa);
                    }
                } else {
                    // New records go through save, and the frame does not receive the generated id
                    // before it closes.
                    empresaService.save(empresa);
                }

                // The listing reloads before the frame closes, so the new or changed row appears
                // when the user returns to it.
                EmpresaConsulta.getInstance().carregarTabela();
                dispose();
            } catch (Exception ex) {
                // The full stack trace goes to the log, and the user sees only the message. The
                // form stays open, so nothing typed is lost.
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

        /**
         * The description shown in a chooser and the lower-cased extensions, without dots, that
         * accept compares against.
         */
        String description;
        String[] extensions;

        /**
         * Wraps the single extension in an array and delegates to the array constructor.
         */
        public ExtensionFileFilter(final String description, final String extension) {
            this(description, new String[]{extension});
        }

        /**
         * A null description falls back to the first extension, so new ExtensionFileFilter(null,
         * "pfx") is shown as "pfx".
         */
        public ExtensionFileFilter(final String description, final String[] extensions) {
            if (description == null) {
                this.description = extensions[0];
            } else {
                this.description = description;
            }
            // Copies the array before lower-casing it, so the caller's array keeps its original
            // case.
            this.extensions = extensions.clone();
            toLower(this.extensions);
        }

        /**
         * Lower-cases each entry in place, so "PFX" is stored as "pfx".
         */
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
            // Directories are accepted so the user can browse into them.
            if (file.isDirectory()) {
                return true;
            } else {
                // Lower-cases the whole path, making the match case-insensitive, so "Cert.PFX"
                // matches "pfx".
                final String path = file.getAbsolutePath().toLowerCase();
                final int n = extensions.length;
                for (int i = 0; i < n; i++) {
                    final String extension = extensions[i];
                    // Requires a dot right before the extension: "cert.pfx" matches "pfx", but
                    // "certpfx" ends with "pfx" and is rejected because the character before it is
                    // "t".
                    if ((path.endsWith(extension) && (path.charAt(path.length() - extension.length() - 1)) == '.')) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
