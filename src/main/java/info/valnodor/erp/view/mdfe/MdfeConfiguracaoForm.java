/*
 * Shows and edits the MDF-e settings of the company picked in ErpUtil.getEmpresaSelecionada, as a
 * Swing internal frame with tabs for the main data, the technical contact and a block of default
 * transport, insurance and note data. The constructor builds the widgets, looks up
 * MdfeConfiguracaoService through SpringContext, binds F12 and Escape on each component, sets up
 * input masks and enum combo models, and only then loads the saved entity into the fields.
 * getInstancia keeps one frame in a static field, and the closed listener clears it, so the next
 * call builds a new frame with freshly loaded data. Saving builds a new entity from the widgets,
 * reusing the ID on screen, hands it to the service and closes the frame.
 */
package info.valnodor.erp.view.mdfe;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.combobox.GenericEnumRenderer;
import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoRespSegEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;
import info.valnodor.erp.service.mdfe.MdfeConfiguracaoService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame that pairs one MdfeConfiguracao with its widgets. The data goes service to fields
 * on construction, and fields to a new entity to service on save. There is no other data path.
 */
public final class MdfeConfiguracaoForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(MdfeConfiguracaoForm.class);
    /**
     * The one shared frame returned by getInstancia. It stays null until the first call.
     * formInternalFrameClosed sets it back to null when the frame closes, so the next getInstancia
     * builds and reloads a new frame instead of returning a disposed one.
     */
    private static MdfeConfiguracaoForm mdfeConfiguracao;
    /**
     * Resolved once in the constructor and never replaced. It serves both reads: the
     * findByEmpresaId load at construction and the save call in salvar.
     */
    private final MdfeConfiguracaoService mdfeConfiguracaoService;

    /**
     * The order of steps matters. Every widget field is null until initComponents runs, so masks,
     * combo models, key bindings and the data load must all come after it. The data load comes
     * last because setSelectedItem can only pick an enum constant once the combo models hold the
     * values.
     */
    public MdfeConfiguracaoForm() {
        // Creates and lays out every component and wires the button listeners. Without it, the
        // lines below would dereference null fields.
        initComponents();
        // The frame is built with new, not by Spring, so the service bean has to be looked up from
        // the application context instead of being injected.
        this.mdfeConfiguracaoService = SpringContext.getBean(MdfeConfiguracaoService.class);

        // Key events go to whichever component has focus, so the shortcut listener is added to
        // every JComponent that findComponents returns from the content pane. This must run after
        // initComponents has added the components; anything added later would not get the
        // listener. Components created non-focusable, such as the ID field, never hold focus, so
        // they never fire it.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach((c) -> c.addKeyListener(new KeyAdapter() {
                    // Acts on key release rather than key press, so holding a key down does not
                    // repeat the action.
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        // doClick fires the Salvar button's ActionListener exactly as a mouse
                        // click would. F12 therefore runs the same jbSalvarActionPerformed to
                        // salvar path as the button.
                        if (evt.getKeyCode() == KeyEvent.VK_F12) {
                            jbSalvar.doClick();
                        }

                        // Closes without saving. dispose fires the internal-frame closed event,
                        // which resets the static instance through formInternalFrameClosed.
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }

                }));

        // Tratando campos númericos
        jtfNumero.somenteNumeros();
        // Timeout and Retry get the same ETextField digit setting as Numero. Their initial text of
        // "0" comes from initComponents.
        jtfTimeout.somenteNumeros();
        // Same ETextField setting as the Timeout field, applied to the Retry count.
        jtfRetry.somenteNumeros();

        // The CPF field uses the ETextField CPF setting. The value is shown through
        // FormatterUtil.formatarCPF on load and read back with getSomenteNumeros in salvar, so the
        // display form and the stored form go through different calls.
        jtfMotoristaCpf.somenteCpf();
        // These three CNPJ fields are read back with getSomenteNumeros in salvar. On load, the
        // technical-contact and insurer CNPJs go through formatarCNPJ, while the contracting
        // party's CNPJ goes through formatarCPFCNPJ.
        jtfResponsavelTecnicoCnpj.somenteCnpj();
        jtfSegContratanteCnpj.somenteCnpj();
        jtfSegCnpj.somenteCnpj();

        // Each combo model is built from its enum's values(), so the list order is the enum's
        // declaration order. Index 0 selects the first constant as a starting value.
        // setMdfeConfiguracao only overrides it when the stored value is non-null, so a config
        // with no body type shows, and salvar later stores, the first constant.
        jcbTipoCarroceria.setModel(new DefaultComboBoxModel<>(MdfeTipoCarroceriaEnum.values()));
        jcbTipoCarroceria.setRenderer(new GenericEnumRenderer<>());
        jcbTipoCarroceria.setSelectedIndex(0);

        // Same setup as the body-type combo: the model comes from MdfeTipoRodadoEnum.values(),
        // items are drawn by GenericEnumRenderer, and the first constant is preselected.
        jcbTipoRodado.setModel(new DefaultComboBoxModel<>(MdfeTipoRodadoEnum.values()));
        jcbTipoRodado.setRenderer(new GenericEnumRenderer<>());
        jcbTipoRodado.setSelectedIndex(0);

        // Same pattern for the insurance-responsible type. Preselecting index 0 means salvar gets
        // a constant from getSelectedItem unless the model is changed.
        jcbSegRespTipo.setModel(new DefaultComboBoxModel<>(MdfeTipoRespSegEnum.values()));
        jcbSegRespTipo.setRenderer(new GenericEnumRenderer<>());
        jcbSegRespTipo.setSelectedIndex(0);

        // Loads the configuration of the company currently chosen in ErpUtil. salvar uses the same
        // selected company when it builds the entity to store.
        MdfeConfiguracao config = mdfeConfiguracaoService.findByEmpresaId(ErpUtil.getEmpresaSelecionada().getId());

        // setMdfeConfiguracao reads the result with no null check, so findByEmpresaId must return
        // an object here, even for a company with nothing saved yet.
        setMdfeConfiguracao(config);
    }

    /**
     * Returns the open frame if there is one, or else builds a new one, which runs the whole
     * constructor again, including the service load. For example, the first call creates frame A.
     * A second call before closing returns A unchanged. After A closes, the static field is null,
     * so the next call creates frame B with current data.
     */
    public static MdfeConfiguracaoForm getInstancia() {
        if (mdfeConfiguracao == null) {
            mdfeConfiguracao = new MdfeConfiguracaoForm();
        }
        return mdfeConfiguracao;
    }

    /**
     * Copies each entity property into its widget. The order does not matter here because no field
     * reads another. It expects a non-null config with a non-null numero. Null strings from the
     * other getters are passed to setText as they are. Combo boxes are only updated for non-null
     * enums.
     */
    private void setMdfeConfiguracao(MdfeConfiguracao config) {
        // String.valueOf on a null Long yields the text "null", which replace turns into an empty
        // string. For example, an id of 15 shows "15", and an unsaved entity shows "". salvar then
        // reads "" as no ID through trimToNull.
        jtfMdfeConfiguracaoId.setText(String.valueOf(config.getId()).replace("null", ""));
        // getNumero must be non-null here because toString is called on it directly. salvar reads
        // the field back with getLong.
        jtfNumero.setText(config.getNumero().toString());
        jtfSerie.setText(config.getSerie());
        // The stored CNPJ is shown through FormatterUtil. salvar stores the same field through
        // getSomenteNumeros, not through getText.
        jtfResponsavelTecnicoCnpj.setText(FormatterUtil.formatarCNPJ(config.getResponsavelTecnicoCnpj()));
        jtfResponsavelTecnicoContato.setText(config.getResponsavelTecnicoContato());
        jtfResponsavelTecnicoEmail.setText(config.getResponsavelTecnicoEmail());
        jtfResponsavelTecnicoTelefone.setText(config.getResponsavelTecnicoTelefone());

        // The "use default data" flag sits on top of the whole defaults tab. This form only stores
        // it and applies no rule to it.
        jcbUtilizarDadosPadrao.setSelected(config.isUsarDadosPadrao());

        // The getter is spelled getRntrncPadrao. It fills the RNTRC field, and salvar writes it
        // back through setRntrncPadrao.
        jtfRntrc.setText(config.getRntrncPadrao());
        jtfMotoristaNome.setText(config.getMotoristaNomePadrao());
        // The driver CPF goes through formatarCPF for display, to match the CPF setting on this
        // field.
        jtfMotoristaCpf.setText(FormatterUtil.formatarCPF(config.getMotoristaCpfPadrao()));
        // Plate, RENAVAM, UF, tare and capacity are plain strings copied as they are. No
        // formatting is applied on load or on save.
        jtfVeiculoPlaca.setText(config.getVeiculoPlacaPadrao());
        jtfVeiculoRenavan.setText(config.getVeiculoRenavanPadrao());
        jtfVeiculoUf.setText(config.getVeiculoUfPadrao());
        jtfVeiculoTara.setText(config.getVeiculoTaraPadrao());
        jtfVeiculoCCapKg.setText(config.getVeiculoCcapKgPadrao());

        // Only set when non-null, so a missing value leaves the first-constant default from the
        // constructor. setSelectedItem on this non-editable combo matches by equals against the
        // model's enum constants.
        if (config.getSeguroRespSeg() != null) {
            jcbSegRespTipo.setSelectedItem(config.getSeguroRespSeg());
        }

        // The responsible party can be a person or a company, so formatarCPFCNPJ is used. This
        // field gets no input mask in the constructor.
        jtfSegRespCpfCnpj.setText(FormatterUtil.formatarCPFCNPJ(config.getSeguroCnpjResponsavelPadrao()));
        // The checkbox state mirrors isSeguroPorContaContratantePadrao. salvar writes isSelected
        // back into the same property.
        jcbSeguroContratante.setSelected(config.isSeguroPorContaContratantePadrao());
        jtfSegContratanteNome.setText(config.getSeguroContratanteNomePadrao());
        jtfSegContratanteCnpj.setText(FormatterUtil.formatarCPFCNPJ(config.getSeguroContratanteCnpjPadrao()));
        jtfSegNome.setText(config.getSeguroRazaoSocialSeguradorPadrao());
        // The insurer's CNPJ is formatted for display. salvar strips it back with
        // getSomenteNumeros.
        jtfSegCnpj.setText(FormatterUtil.formatarCNPJ(config.getSeguroCnpjSeguradoraPadrao()));
        jtfSegApolice.setText(config.getSeguroNumeroApolicePadrao());
        jtfSegAverbacao.setText(config.getSeguroNumeroAverbPadrao());

        // The two note areas take the stored strings as they are. salvar reads them back with
        // getText, without trimming.
        jtaInteresseFisco.setText(config.getInformacaoFiscalPadrao());
        jtaInteresseContribuinte.setText(config.getInformacaoContribuintePadrao());
        
        // Same non-null guard as the insurance type. A null body type or wheel type keeps the
        // constructor's index-0 choice.
        if (config.getVeiculoTipoCarPadrao() != null) {
            jcbTipoCarroceria.setSelectedItem(config.getVeiculoTipoCarPadrao());
        }
        if (config.getVeiculoTipoRodPadrao() != null) {
            jcbTipoRodado.setSelectedItem(config.getVeiculoTipoRodPadrao());
        }

    }

    /**
     * Builds every widget, sets text and sizes, arranges them with GroupLayout, BoxLayout and
     * BorderLayout, and wires the frame and button listeners. The frame holds an outer tab pane
     * ("Principal" and "Padrão"), with an inner tab pane nested in "Padrão", and a button bar at
     * the bottom. It ends with pack, so the frame takes its preferred size.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="initComponents">
    private void initComponents() {

        // Every component is created before any is configured, because the GroupLayout definitions
        // below refer to components from several panels at once.
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jtfNumero = new ETextField();
        jLabel4 = new JLabel();
        jtfSerie = new ETextField();
        jLabel9 = new JLabel();
        jtfTimeout = new ETextField();
        jLabel10 = new JLabel();
        jtfRetry = new ETextField();
        jtfMdfeConfiguracaoId = new ETextField();
        jLabel20 = new JLabel();
        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        jtfResponsavelTecnicoContato = new ETextField();
        jtfResponsavelTecnicoCnpj = new ETextField();
        jLabel6 = new JLabel();
        jtfResponsavelTecnicoEmail = new ETextField();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jtfResponsavelTecnicoTelefone = new ETextField();
        jPanel4 = new JPanel();
        jcbUtilizarDadosPadrao = new JCheckBox();
        jTabbedPane2 = new JTabbedPane();
        jPanel5 = new JPanel();
        jLabel21 = new JLabel();
        jcbTipoRodado = new JComboBox<>();
        jcbTipoCarroceria = new JComboBox<>();
        jLabel22 = new JLabel();
        jLabel11 = new JLabel();
        jtfRntrc = new ETextField();
        jtfMotoristaNome = new ETextField();
        jLabel12 = new JLabel();
        jtfMotoristaCpf = new ETextField();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jtfVeiculoPlaca = new ETextField();
        jtfVeiculoRenavan = new ETextField();
        jLabel15 = new JLabel();
        jtfVeiculoUf = new ETextField();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        jtfVeiculoTara = new ETextField();
        jLabel18 = new JLabel();
        jtfVeiculoCCapKg = new ETextField();
        jPanel6 = new JPanel();
        jLabel23 = new JLabel();
        jtfSegRespCpfCnpj = new ETextField();
        jLabel24 = new JLabel();
        jcbSegRespTipo = new JComboBox<>();
        jtfSegNome = new ETextField();
        jLabel25 = new JLabel();
        jtfSegCnpj = new ETextField();
        jLabel26 = new JLabel();
        jLabel27 = new JLabel();
        jtfSegApolice = new ETextField();
        jtfSegAverbacao = new ETextField();
        jLabel28 = new JLabel();
        jLabel19 = new JLabel();
        jtfSegContratanteCnpj = new ETextField();
        jcbSeguroContratante = new JCheckBox();
        jtfSegContratanteNome = new ETextField();
        jLabel29 = new JLabel();
        jpInfComp = new JPanel();
        jPanel7 = new JPanel();
        jScrollPane6 = new JScrollPane();
        jtaInteresseFisco = new JTextArea();
        jLabel2 = new JLabel();
        jPanel9 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtaInteresseContribuinte = new JTextArea();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        jbFechar = new ButtonFechar();
        jbSalvar = new ButtonSalvar();

        // The frame can be closed, minimized, maximized and resized. JInternalFrame defaults to
        // DISPOSE_ON_CLOSE, so the close button also ends in the closed event that clears the
        // static instance.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("MDF-e Configuração");
        // getResource must find this icon on the classpath. A null URL would make the ImageIcon
        // constructor fail before the frame is built.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // The minimum and preferred sizes are equal, so pack sizes the frame to 769x424, and the
        // user can enlarge it but not shrink it below that.
        setMinimumSize(new Dimension(769, 424));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(769, 424));
        // InternalFrameListener is an interface, so all seven methods must be present. Only
        // internalFrameClosed does anything; the rest are empty.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            // Runs after the frame is disposed, whether through the close button, Fechar, Escape
            // or a successful save.
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        // A 12-pixel empty border pads the "Principal" tab's content on every side.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabel3.setText("Número:");
        jLabel3.setPreferredSize(new Dimension(47, 30));

        // Numero, Série, Timeout, Retry and ID all center their text in fields whose preferred
        // height is 30. The layouts below use that height.
        jtfNumero.setHorizontalAlignment(SwingConstants.CENTER);
        jtfNumero.setPreferredSize(new Dimension(45, 30));

        jLabel4.setText("Série:");
        jLabel4.setPreferredSize(new Dimension(47, 30));

        jtfSerie.setHorizontalAlignment(SwingConstants.CENTER);
        jtfSerie.setPreferredSize(new Dimension(45, 30));

        jLabel9.setText("Timeout:");
        jLabel9.setPreferredSize(new Dimension(47, 30));

        jtfTimeout.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at "0". setMdfeConfiguracao does not change this field, so the loaded data never
        // overwrites it.
        jtfTimeout.setText("0");
        jtfTimeout.setPreferredSize(new Dimension(45, 30));

        jLabel10.setText("Retry:");
        jLabel10.setPreferredSize(new Dimension(47, 30));

        jtfRetry.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at "0", like Timeout, and nothing in the loading code overwrites it.
        jtfRetry.setText("0");
        jtfRetry.setPreferredSize(new Dimension(45, 30));

        // Not editable and not focusable, so the ID shown comes only from the loaded entity.
        // salvar relies on this text, blank or digits, to set or leave out the entity ID.
        // Long.valueOf would reject any other text.
        jtfMdfeConfiguracaoId.setEditable(false);
        jtfMdfeConfiguracaoId.setHorizontalAlignment(SwingConstants.CENTER);
        jtfMdfeConfiguracaoId.setFocusable(false);
        jtfMdfeConfiguracaoId.setPreferredSize(new Dimension(45, 30));

        jLabel20.setText("ID:");
        jLabel20.setPreferredSize(new Dimension(47, 30));

        // The titled border groups the four technical-contact fields inside the "Principal" tab.
        jPanel3.setBorder(BorderFactory.createTitledBorder("Responsável Técnico"));

        jLabel5.setText("Contato:");
        jLabel5.setPreferredSize(new Dimension(47, 30));

        // The technical-contact fields are read-only in the form. Their values come from the
        // loaded entity, and salvar writes them back as shown.
        jtfResponsavelTecnicoContato.setEditable(false);
        jtfResponsavelTecnicoContato.setPreferredSize(new Dimension(45, 30));

        jtfResponsavelTecnicoCnpj.setEditable(false);
        jtfResponsavelTecnicoCnpj.setPreferredSize(new Dimension(45, 30));

        jLabel6.setText("CNPJ:");
        jLabel6.setPreferredSize(new Dimension(47, 30));

        // The e-mail field follows the same read-only rule. The layout stretches it across the
        // panel's full width.
        jtfResponsavelTecnicoEmail.setEditable(false);
        jtfResponsavelTecnicoEmail.setPreferredSize(new Dimension(45, 30));

        jLabel7.setText("E-mail:");
        jLabel7.setPreferredSize(new Dimension(47, 30));

        jLabel8.setText("Telefone:");
        jLabel8.setPreferredSize(new Dimension(47, 30));

        jtfResponsavelTecnicoTelefone.setEditable(false);
        jtfResponsavelTecnicoTelefone.setPreferredSize(new Dimension(45, 30));

        // Horizontally, three label-over-field columns (labels 115 wide, fields 165 wide) sit in a
        // row separated by unrelated gaps, with a zero-minimum gap soaking up extra width. The
        // e-mail label and field sit below and can grow to the panel width.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfResponsavelTecnicoEmail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jtfResponsavelTecnicoContato, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jtfResponsavelTecnicoCnpj, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jtfResponsavelTecnicoTelefone, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Each field is trailing-aligned with a 20-high label followed by a 36 gap, so the group
        // is max(30, 20+36) = 56 high. The 30-high field sits at 26 to 56, leaving 6 pixels under
        // the label's bottom at 20. The same pattern repeats for the e-mail row.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfResponsavelTecnicoCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfResponsavelTecnicoContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfResponsavelTecnicoTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(36, 36, 36)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfResponsavelTecnicoEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(36, 36, 36)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The top row holds ID (87 wide), Número and Série (115 each), then a gap of at least 160
        // that grows with the frame, then Timeout and Retry (115 each). The technical-contact
        // panel spans the full width beneath.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfMdfeConfiguracaoId, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNumero, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfSerie, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 160, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfTimeout, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfRetry, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The first row uses the 20-label-plus-36-gap trailing trick for ID and Número. Série,
        // Timeout and Retry share a baseline group under their labels. A gap of at least 125
        // pushes the technical-contact panel to the bottom of the tab.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfMdfeConfiguracaoId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel20, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(36, 36, 36))
                    .addComponent(jtfNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfSerie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfRetry, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 125, Short.MAX_VALUE)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // First outer tab. Its panel holds the identification and technical-contact data.
        jTabbedPane1.addTab("Principal", jPanel1);

        // The "Padrão" tab gets the same 12-pixel padding as "Principal".
        jPanel4.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // This checkbox sits above the inner tab pane rather than inside one of its tabs.
        jcbUtilizarDadosPadrao.setText("Utilizar dados padrão");

        jLabel21.setText("Tipo Rodado:");

        // The 115 preferred width is overridden by the layout, which gives the wheel-type combo
        // 168 and the body-type combo 180.
        jcbTipoRodado.setPreferredSize(new Dimension(115, 30));

        jcbTipoCarroceria.setPreferredSize(new Dimension(115, 30));

        jLabel22.setText("Tipo Carroceria:");

        // The default vehicle and driver fields share the 47x30 label and 45x30 field preferred
        // sizes. The GroupLayout widths below set their real sizes.
        jLabel11.setText("RNTRC:");
        jLabel11.setPreferredSize(new Dimension(47, 30));

        jtfRntrc.setPreferredSize(new Dimension(45, 30));

        jtfMotoristaNome.setPreferredSize(new Dimension(45, 30));

        jLabel12.setText("Motorista Nome:");
        jLabel12.setPreferredSize(new Dimension(47, 30));

        jtfMotoristaCpf.setPreferredSize(new Dimension(45, 30));

        jLabel13.setText("Motorista CPF:");
        jLabel13.setPreferredSize(new Dimension(47, 30));

        jLabel14.setText("Veículo Placa:");
        jLabel14.setPreferredSize(new Dimension(47, 30));

        jtfVeiculoPlaca.setPreferredSize(new Dimension(45, 30));

        jtfVeiculoRenavan.setPreferredSize(new Dimension(45, 30));

        jLabel15.setText("Veículo Renavan:");
        jLabel15.setPreferredSize(new Dimension(47, 30));

        jtfVeiculoUf.setPreferredSize(new Dimension(45, 30));

        jLabel16.setText("Veículo UF:");
        jLabel16.setPreferredSize(new Dimension(47, 30));

        jLabel17.setText("Veículo Tara:");
        jLabel17.setPreferredSize(new Dimension(47, 30));

        jtfVeiculoTara.setPreferredSize(new Dimension(45, 30));

        jLabel18.setText("Veículo Cap. KG:");
        jLabel18.setPreferredSize(new Dimension(47, 30));

        jtfVeiculoCCapKg.setPreferredSize(new Dimension(45, 30));

        // This layout has three rows: RNTRC, driver name and CPF; then plate, UF, RENAVAM, tare
        // and capacity; then the wheel-type and body-type combos.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Parallel groups created with resizable false keep the RNTRC and plate columns at their
        // given widths. The driver name field and a gap of at least 69 before tare absorb any
        // spare width in the first and second rows.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfRntrc, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfMotoristaNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfMotoristaCpf, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jtfVeiculoPlaca, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfVeiculoUf, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVeiculoRenavan, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 69, Short.MAX_VALUE)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVeiculoTara, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel18, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVeiculoCCapKg, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel21)
                            .addComponent(jcbTipoRodado, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel22)
                            .addComponent(jcbTipoCarroceria, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The UF field is placed with an explicit 26-pixel gap, and 26 + 30 = 56 puts it level
        // with the neighbours that use the 20+36 trailing trick. A 10-pixel gap leads to the combo
        // row, and a bottom gap of at least 93 fills the remaining height.
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfRntrc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfMotoristaNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfMotoristaCpf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(36, 36, 36)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jtfVeiculoPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(36, 36, 36))
                        .addComponent(jtfVeiculoCCapKg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jLabel18, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(36, 36, 36))
                        .addGroup(GroupLayout.Alignment.LEADING, jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfVeiculoTara, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addGap(36, 36, 36))))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addComponent(jtfVeiculoUf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jtfVeiculoRenavan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(36, 36, 36))))
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel21)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTipoRodado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel22)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTipoCarroceria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(93, Short.MAX_VALUE))
        );

        // First inner tab, holding the default vehicle and driver data.
        jTabbedPane2.addTab("Veiculo/Motorista", jPanel5);

        // The insurance panel's labels and fields use the same 47x30 and 45x30 preferred sizes.
        // The layout overrides their widths.
        jLabel23.setText("Tipo Responsável Seg.:");
        jLabel23.setPreferredSize(new Dimension(47, 30));

        jtfSegRespCpfCnpj.setPreferredSize(new Dimension(45, 30));

        jLabel24.setText("CPF/CNPJ Responsável Seg.:");
        jLabel24.setPreferredSize(new Dimension(47, 30));

        jcbSegRespTipo.setPreferredSize(new Dimension(115, 30));

        jtfSegNome.setPreferredSize(new Dimension(45, 30));

        jLabel25.setText("Seguradora Nome:");
        jLabel25.setPreferredSize(new Dimension(47, 30));

        jtfSegCnpj.setPreferredSize(new Dimension(45, 30));

        jLabel26.setText("Seguradora CNPJ:");
        jLabel26.setPreferredSize(new Dimension(47, 30));

        jLabel27.setText("Apólice:");
        jLabel27.setPreferredSize(new Dimension(47, 30));

        jtfSegApolice.setPreferredSize(new Dimension(45, 30));

        jtfSegAverbacao.setPreferredSize(new Dimension(45, 30));

        jLabel28.setText("Averbação:");
        jLabel28.setPreferredSize(new Dimension(47, 30));

        jLabel19.setText("Contratante CNPJ:");
        jLabel19.setPreferredSize(new Dimension(47, 30));

        jtfSegContratanteCnpj.setPreferredSize(new Dimension(45, 30));

        // The fixed 197x30 preferred size keeps the long checkbox label on one line next to the
        // contracting party's CNPJ field.
        jcbSeguroContratante.setText("Seguro por conta do contratante");
        jcbSeguroContratante.setPreferredSize(new Dimension(197, 30));

        jtfSegContratanteNome.setPreferredSize(new Dimension(45, 30));

        jLabel29.setText("Contratante Nome:");
        jLabel29.setPreferredSize(new Dimension(47, 30));

        // This layout has four rows: responsible type and CPF/CNPJ; insurer name and CNPJ; policy
        // and endorsement; then contracting party name, CNPJ and the checkbox.
        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // The name, policy and contracting-name fields stretch to take spare width. The insurer
        // CNPJ (181), endorsement (428) and contracting CNPJ (141) keep fixed widths on the right
        // of their rows.
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jLabel29, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfSegContratanteNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jtfSegContratanteCnpj, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbSeguroContratante, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel23, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbSegRespTipo, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfSegRespCpfCnpj, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel24, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jLabel27, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 238, Short.MAX_VALUE))
                            .addComponent(jtfSegApolice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel28, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfSegAverbacao, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jLabel25, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfSegNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel26, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfSegCnpj, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Rows are stacked as label, related gap, field. The first and last rows use the 20+36
        // trailing trick for the labels that sit beside baseline-aligned fields. A bottom gap of
        // at least 25 takes any extra height.
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel24, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfSegRespCpfCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbSegRespTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel23, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(36, 36, 36)))
                .addGap(6, 6, 6)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel26, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfSegCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel25, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfSegNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel27, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfSegApolice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel28, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfSegAverbacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel29, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfSegContratanteNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jPanel6Layout.createSequentialGroup()
                            .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(36, 36, 36))
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfSegContratanteCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbSeguroContratante, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(25, Short.MAX_VALUE))
        );

        // Second inner tab, holding the default insurance data.
        jTabbedPane2.addTab("Seguradora", jPanel6);

        // PAGE_AXIS stacks the two note panels vertically. BoxLayout shares the available height
        // between them by their size limits.
        jpInfComp.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        jpInfComp.setLayout(new BoxLayout(jpInfComp, BoxLayout.PAGE_AXIS));

        // BorderLayout puts the caption above (PAGE_START) and lets the scroll pane fill the rest
        // (CENTER).
        jPanel7.setLayout(new BorderLayout());

        // The preferred size is 20 columns by 5 rows. Line wrapping keeps long text inside the
        // visible width instead of scrolling sideways.
        jtaInteresseFisco.setColumns(20);
        jtaInteresseFisco.setLineWrap(true);
        jtaInteresseFisco.setRows(5);
        // The text area is the scroll pane's viewport view, so text longer than the visible rows
        // scrolls instead of growing the panel.
        jScrollPane6.setViewportView(jtaInteresseFisco);

        jPanel7.add(jScrollPane6, BorderLayout.CENTER);

        jLabel2.setText("Interesse do Fisco:");
        jPanel7.add(jLabel2, BorderLayout.PAGE_START);

        jpInfComp.add(jPanel7);

        jPanel9.setLayout(new BorderLayout());

        // Same 20x5 preferred size, but without setLineWrap. A long line here stays on one line
        // and makes the scroll pane show a horizontal bar.
        jtaInteresseContribuinte.setColumns(20);
        jtaInteresseContribuinte.setRows(5);
        jScrollPane1.setViewportView(jtaInteresseContribuinte);

        jPanel9.add(jScrollPane1, BorderLayout.CENTER);

        jLabel1.setText("Interesse do Contribuinte:");
        jPanel9.add(jLabel1, BorderLayout.PAGE_START);

        jpInfComp.add(jPanel9);

        // Third inner tab, holding the two default note texts.
        jTabbedPane2.addTab("Informações Adicionais", jpInfComp);

        // The checkbox takes its own height at the top after a 6-pixel gap. The inner tab pane is
        // placed below it and can grow to fill the remaining space in both directions.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane2)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jcbUtilizarDadosPadrao)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jcbUtilizarDadosPadrao)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane2))
        );

        // Second outer tab. It contains the checkbox and the nested tab pane built above.
        jTabbedPane1.addTab("Padrão", jPanel4);

        // The content pane of a JInternalFrame uses BorderLayout, so the CENTER tabs take all the
        // space the SOUTH button bar leaves.
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // In the SOUTH slot BorderLayout uses only the preferred height of 50. The width is
        // stretched to the frame, so 989 has no effect there.
        jPanel2.setPreferredSize(new Dimension(989, 50));

        // Fechar routes to jbFecharActionPerformed, which disposes without saving.
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        // Salvar routes to jbSalvarActionPerformed. The F12 shortcut reaches this same listener
        // through doClick.
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        // A leading gap of at least 448 that grows without limit pushes both buttons to the right
        // edge, with Salvar placed before Fechar.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(448, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Both buttons share a baseline. A gap of 0 to 5 below them lets the 50-high bar absorb
        // their height difference.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 5, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        // pack sizes the frame from its preferred size, which was fixed at 769x424 above, and lays
        // out every panel.
        pack();
    }// </editor-fold>

    /**
     * Clearing the static reference lets getInstancia know the frame is gone. It then creates a
     * new one, instead of handing back a disposed frame whose fields hold stale data.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        MdfeConfiguracaoForm.mdfeConfiguracao = null;
    }

    /**
     * Closes without saving. Edits in the fields are lost, and the next getInstancia reloads from
     * the service.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Button handler; all save work is in salvar.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {
        this.salvar();
    }

    /**
     * Builds a new entity from the current widget values instead of changing the loaded one, so
     * each property set here comes from the screen. It then saves and closes. If save throws, the
     * dispose below is skipped and the frame stays open with its edits.
     */
    private void salvar() {

        MdfeConfiguracao config = new MdfeConfiguracao();

        // A blank ID field becomes null through trimToNull, and the entity is sent without an id.
        // Text such as " 15 " becomes "15", then 15L. The field holds only what
        // setMdfeConfiguracao put there, so Long.valueOf gets either digits or nothing.
        String configuracaoId = StringUtils.trimToNull(jtfMdfeConfiguracaoId.getText());
        if (configuracaoId != null) {
            config.setId(Long.valueOf(configuracaoId));
        }

        // The company comes from the same ErpUtil selection that the constructor used to load the
        // configuration.
        config.setEmpresa(ErpUtil.getEmpresaSelecionada());
        // ETextField.getLong turns the Número text into the Long stored as numero.
        config.setNumero(jtfNumero.getLong());
        config.setSerie(jtfSerie.getText());
        // Masked or formatted fields are read with getSomenteNumeros, so the entity gets the value
        // from that call rather than the displayed text. The same applies to the driver CPF and
        // every insurance CPF/CNPJ below.
        config.setResponsavelTecnicoCnpj(jtfResponsavelTecnicoCnpj.getSomenteNumeros());
        config.setResponsavelTecnicoContato(jtfResponsavelTecnicoContato.getText());
        config.setResponsavelTecnicoEmail(jtfResponsavelTecnicoEmail.getText());
        config.setResponsavelTecnicoTelefone(jtfResponsavelTecnicoTelefone.getText());

        // The default-data group starts here. Plain text fields are copied with getText, with no
        // trimming or empty-to-null conversion.
        config.setUsarDadosPadrao(jcbUtilizarDadosPadrao.isSelected());
        config.setMotoristaNomePadrao(jtfMotoristaNome.getText());
        config.setMotoristaCpfPadrao(jtfMotoristaCpf.getSomenteNumeros());
        config.setRntrncPadrao(jtfRntrc.getText());
        config.setVeiculoPlacaPadrao(jtfVeiculoPlaca.getText());
        config.setVeiculoRenavanPadrao(jtfVeiculoRenavan.getText());
        config.setVeiculoUfPadrao(jtfVeiculoUf.getText());
        config.setVeiculoTaraPadrao(jtfVeiculoTara.getText());
        config.setVeiculoCcapKgPadrao(jtfVeiculoCCapKg.getText());
        // The casts hold because each combo's model was built only from that enum's values(). The
        // index-0 preselection and the non-null guards on load give each combo a selected
        // constant.
        config.setVeiculoTipoCarPadrao((MdfeTipoCarroceriaEnum) jcbTipoCarroceria.getSelectedItem());
        config.setVeiculoTipoRodPadrao((MdfeTipoRodadoEnum) jcbTipoRodado.getSelectedItem());

        // The insurance fields are read in the same way as the other defaults: the enum from its
        // combo, digit-only values for the CPF/CNPJ fields, and raw text for names, policy and
        // endorsement.
        config.setSeguroRespSeg((MdfeTipoRespSegEnum) jcbSegRespTipo.getSelectedItem());
        config.setSeguroCnpjResponsavelPadrao(jtfSegRespCpfCnpj.getSomenteNumeros());
        config.setSeguroRazaoSocialSeguradorPadrao(jtfSegNome.getText());
        config.setSeguroCnpjSeguradoraPadrao(jtfSegCnpj.getSomenteNumeros());
        config.setSeguroNumeroApolicePadrao(jtfSegApolice.getText());
        config.setSeguroNumeroAverbPadrao(jtfSegAverbacao.getText());
        // The checkbox state is stored as the by-contracting-party flag, matching what
        // setMdfeConfiguracao loaded from isSeguroPorContaContratantePadrao.
        config.setSeguroPorContaContratantePadrao(jcbSeguroContratante.isSelected());
        config.setSeguroContratanteNomePadrao(jtfSegContratanteNome.getText());
        config.setSeguroContratanteCnpjPadrao(jtfSegContratanteCnpj.getSomenteNumeros());

        // The note areas are stored as typed, including line breaks and any surrounding
        // whitespace.
        config.setInformacaoFiscalPadrao(jtaInteresseFisco.getText());
        config.setInformacaoContribuintePadrao(jtaInteresseContribuinte.getText());

        // Passes the fully assembled entity, including the optional id and the selected company,
        // to the service. This is the only place in the form that writes data.
        mdfeConfiguracaoService.save(config);

        // Reached only after save returns normally. Disposing fires the closed event, so the
        // static instance is cleared and a later getInstancia reloads the stored data.
        this.dispose();
    }

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane6;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    /**
     * Fechar button; its listener ends in dispose.
     */
    private ButtonFechar jbFechar;
    /**
     * Salvar button. F12 also reaches it through doClick, from any component that received the key
     * listener.
     */
    private ButtonSalvar jbSalvar;
    /**
     * Declared static, unlike the other widgets, so this is a class-level reference that each run
     * of initComponents points at the newest frame's combo.
     */
    private static JComboBox<info.valnodor.erp.enums.MdfeTipoRespSegEnum> jcbSegRespTipo;
    private JCheckBox jcbSeguroContratante;
    /**
     * Static like the insurance-type combo. The constructor's setModel, setRenderer and
     * setSelectedIndex calls act on the combo that initComponents just assigned.
     */
    private static JComboBox<info.valnodor.erp.enums.MdfeTipoCarroceriaEnum> jcbTipoCarroceria;
    private static JComboBox<info.valnodor.erp.enums.MdfeTipoRodadoEnum> jcbTipoRodado;
    /**
     * "Use default data" checkbox, loaded from isUsarDadosPadrao and saved through
     * setUsarDadosPadrao.
     */
    private JCheckBox jcbUtilizarDadosPadrao;
    private JPanel jpInfComp;
    private JTextArea jtaInteresseContribuinte;
    private JTextArea jtaInteresseFisco;
    /**
     * Read-only ID field. Its text, blank or digits, is the only place salvar gets the entity id
     * from.
     */
    private ETextField jtfMdfeConfiguracaoId;
    private ETextField jtfMotoristaCpf;
    private ETextField jtfMotoristaNome;
    /**
     * Número field, filled from getNumero().toString() and read back with getLong.
     */
    private ETextField jtfNumero;
    private ETextField jtfResponsavelTecnicoCnpj;
    private ETextField jtfResponsavelTecnicoContato;
    private ETextField jtfResponsavelTecnicoEmail;
    private ETextField jtfResponsavelTecnicoTelefone;
    private ETextField jtfRetry;
    private ETextField jtfRntrc;
    private ETextField jtfSegApolice;
    private ETextField jtfSegAverbacao;
    private ETextField jtfSegCnpj;
    private ETextField jtfSegContratanteCnpj;
    private ETextField jtfSegContratanteNome;
    private ETextField jtfSegNome;
    /**
     * Responsible-party CPF/CNPJ field. It has no constructor mask, is shown through
     * formatarCPFCNPJ and is saved through getSomenteNumeros.
     */
    private ETextField jtfSegRespCpfCnpj;
    private ETextField jtfSerie;
    /**
     * Timeout field, starting at "0" from initComponents.
     */
    private ETextField jtfTimeout;
    private ETextField jtfVeiculoCCapKg;
    private ETextField jtfVeiculoPlaca;
    private ETextField jtfVeiculoRenavan;
    private ETextField jtfVeiculoTara;
    private ETextField jtfVeiculoUf;
    // End of variables declaration
}
