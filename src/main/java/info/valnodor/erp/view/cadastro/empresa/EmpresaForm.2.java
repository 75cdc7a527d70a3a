package info.valnodor.erp.view.cadastro.empresa;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.SwitchButton;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.button.ButtonSecondary;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.enums.CrtEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Internal frame for one company record. It has a header (code, name, person type), a tabbed body
 * (main data, digital certificate, accountant, fiscal documents, additional data, POS API) and a
 * footer with save and close.
 */
public final class EmpresaForm extends JInternalFrame {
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

    /**
     * Builds the whole component tree. Every component is constructed in the first block because
     * GroupLayout rejects a null component, and each layout below refers to fields that must
     * already exist. Panels get their layouts next, then the tabs are filled, then the three
     * BorderLayout regions, then pack().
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
        
        jpCTe.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 10, 10, 10));
        jpCTe.setName("Conhecimento de Transporte"); // NOI18N
        // Disabling a JPanel does not disable the components inside it. The series, number, path
        // and RNTRC controls in jpCTe stay enabled and keep their listeners.
        jpCTe.setEnabled(false);
        jPanel16.setBorder(javax.swing.BorderFactory.createTitledBorder("Numeração "));
        jPanel16.setOpaque(false);
        jtfSerie_cte.setHorizontalAlignment(SwingConstants.RIGHT);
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
        // Labels sit in a non-resizable TRAILING group, so both grow to the wider one's width and
        // stay right-aligned. The fields are pinned at 95 px, and the trailing container gap soaks
        // up extra width.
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
        // Each label and field pair is baseline-aligned, so the text lines up even though the
        // label and field heights differ.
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

        // The leading slash makes the path absolute on the classpath. If the file is absent,
        // getResource returns null and the ImageIcon constructor throws NullPointerException, so
        // the whole form fails to build.
        jbBuscaCamXMLCTe.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jbBuscaCamXMLCTe.setText("Selecionar");
        jbBuscaCamXMLCTe.setFocusable(false);
        jbBuscaCamXMLCTe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCamXMLCTeActionPerformed(evt);
            }
        });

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
        // The path field grows from 493 px and takes all extra width. The two buttons keep their
        // preferred widths at the right.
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
        // Vertically, the Selecionar button stretches to the row height, while the Padrão button
        // keeps its own height aligned to the bottom.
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
        jbBuscarRNTRC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarRNTRCActionPerformed(evt);
            }
        });

        GroupLayout jPanel18Layout = new GroupLayout(jPanel18);
        jPanel18.setLayout(jPanel18Layout);
        // The leading container gap can grow, which pushes the RNTRC label, field and 30 px search
        // button to the right edge of jPanel18.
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

        // jPanel16 and jPanel18 share a row above jPanel17. The trailing gap of at least 146 px
        // grows with the panel, so the subpanels keep their preferred widths.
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
        // The upper row's group is non-resizable, so jPanel16 and jPanel18 get equal heights. The
        // bottom gap of at least 168 px absorbs any extra height.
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

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de Empresa");
        setBackground(new Color(250, 252, 252));
        // This uses the same classpath lookup as the button icons. A missing /icons/icon.png makes
        // construction throw here, before the frame is usable.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // The layer only takes effect when the frame sits in a JLayeredPane such as a
        // JDesktopPane. Layer 1 keeps it above frames left on the default layer 0.
        setLayer(1);
        // The minimum size equals the preferred size, so a user resizing the frame can enlarge it
        // but never shrink it below 1046x599.
        setMinimumSize(new Dimension(1046, 599));
        setPreferredSize(new Dimension(1046, 599));

        jPanel14.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The height of 90 is the value BorderLayout NORTH keeps. The width of 928 only counts
        // toward the frame's preferred width, which is fixed anyway.
        jPanel14.setPreferredSize(new Dimension(928, 90));
        eLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel4.setText("Nome / Razão Social:");
        eLabel4.setRequiredShow(true);
        // If Segoe UI Symbol is not installed, Java maps the unknown family to the Dialog logical
        // font, so text still renders at size 12 in a different face.
        jtfNome.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jtfNome.setMaximumSize(new Dimension(7, 22));
        jtfNome.setPreferredSize(new Dimension(64, 30));
        jtfNome.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNomeKeyPressed(evt);
            }
        });

        jtfCodigo.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // Disabled, so the user cannot type or edit the code. Only code can set its value.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(64, 30));
        eLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel3.setText("Tipo:");
        // Física and Jurídica share bgPFJ, so exactly one is selected once jrbFisica is selected
        // below. A ButtonGroup never lets the user clear the selection by clicking.
        bgPFJ.add(jrbFisica);
        jrbFisica.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jrbFisica.setSelected(true);
        jrbFisica.setText("Física");
        jrbFisica.setPreferredSize(new Dimension(52, 30));
        jrbFisica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbFisicaActionPerformed(evt);
            }
        });

        bgPFJ.add(jrbJuridica);
        jrbJuridica.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        jrbJuridica.setText("Jurídica");
        jrbJuridica.setPreferredSize(new Dimension(63, 30));
        jrbJuridica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbJuridicaActionPerformed(evt);
            }
        });

        eLabel17.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel17.setText("Código:");
        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        // The code field is fixed at 89 px. The name field grows from 729 px and takes all extra
        // width, and the person-type buttons are pinned at 62 and 80 px.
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
        // Labels are pinned at 17 px high with 5 px gaps. The trailing 5 px gap closes the header
        // inside its 90 px height.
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

        // In BorderLayout NORTH, the header keeps its 90 px preferred height and is stretched only
        // in width.
        getContentPane().add(jPanel14, BorderLayout.NORTH);

        // Side-only insets of 16 px keep the rounded panel off the frame edges without adding
        // vertical space.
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
        // The label starts as "CPF:" to match jrbFisica, which is the default selection. If either
        // default changes, keep the two consistent.
        jlCpfCnpj.setText("CPF:");
        jlCpfCnpj.setRequiredShow(true);
        jlCpfCnpj.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jlCpfCnpjMousePressed(evt);
            }
        });

        dpInclusao.setPreferredSize(new Dimension(110, 30));
        jftfCEP.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // Passing null clears any fixed size, so the minimum and maximum fall back to what the
        // look and feel computes. The layout's explicit sizes still take precedence.
        jftfCEP.setMaximumSize(null);
        jftfCEP.setMinimumSize(null);
        jftfCEP.setPreferredSize(new Dimension(64, 30));
        jftfCEP.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfCEPFocusLost(evt);
            }
        });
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
        // Not editable, not enabled and not focusable, so the user can neither type into this
        // field nor reach it with Tab. jbPesquisaCidades is the control placed beside it.
        jtfNomeCidade.setEditable(false);
        jtfNomeCidade.setEnabled(false);
        jtfNomeCidade.setFocusable(false);
        jtfNomeCidade.setMaximumSize(null);
        jtfNomeCidade.setMinimumSize(null);
        jtfNomeCidade.setPreferredSize(new Dimension(64, 30));
        // The UF field is locked the same way as the city name: no typing, no focus.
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
        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        // Most fields are pinned at fixed widths, with 18 px between columns. Fantasia and
        // Endereço are the only fields that grow with the tab. For example, the CRT column is
        // max(33 + 152, 200) = 200 px wide, set by the pinned combo.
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
        // Every row is pinned: labels at 17 px, fields at their preferred height. The bottom
        // container gap of at least 79 px takes any extra height, so the rows stay packed at the
        // top.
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

        // Tab indexes follow addTab order: Principal 0, Certificado Digital 1, Dados do Contador
        // 2, Documentos Fiscais 3, Adicionais 4, POS Controle API 5. Any code that selects a tab
        // by index depends on this order.
        jTabbedPane.addTab("Principal", jpPrincipal);
        jpCertificado.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 10, 8));
        jpCertificado.setName("Certificado Digital"); // NOI18N
        jcbNaoUsaCertA3.setText("Não utilizar certificado digital neste computador (Certificado A3)");
        // actionPerformed fires only when the user toggles the box or code calls doClick. A plain
        // setSelected from code does not fire it, so code that restores saved state must apply any
        // side effects itself.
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
        // Homologação is the default environment. Adding it to bgAmb before selecting it makes the
        // group deselect Produção.
        jrbAmbHomologacao.setSelected(true);
        jrbAmbHomologacao.setText("Homologação");
        jrbAmbHomologacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbAmbHomologacao.setFocusable(false);
        jrbAmbHomologacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbAmbHomologacaoActionPerformed(evt);
            }
        });

        bgOrigin.add(jrbOriginPadrao);
        jrbOriginPadrao.setText("Padrão");
        jrbOriginPadrao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbOriginPadrao.setFocusable(false);
        // A mouse click on this button reaches both the mouse handler and the action handler. A
        // setSelected call from code reaches neither, so state changed in code does not run these
        // handlers.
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
        // A PropertyChangeListener added without a property name hears every bound property of
        // jrbOriginRepo, not just selection, so the handler sees unrelated changes too. It is
        // attached after the setters above, so the setup itself sends nothing into the handler.
        // Moving it earlier would deliver those changes during construction.
        jrbOriginRepo.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbOriginRepoPropertyChange(evt);
            }
        });

        bgOrigin.add(jrbNenhum);
        // Nenhum is the default origin among Padrão, Repositório and Nenhum.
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
        // jrbNenhum is added to bgOrigin and selected above before this listener exists, so the
        // initial selection does not reach jrbNenhumPropertyChange. Any later bound property
        // change on the button does.
        jrbNenhum.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbNenhumPropertyChange(evt);
            }
        });

        jLabelFantasia4.setText("Origem:");
        jbgTipoCertificado.add(jrbA1);
        // A1 is the default certificate type in jbgTipoCertificado.
        jrbA1.setSelected(true);
        jrbA1.setText("A1");
        jrbA1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Both A1 and A3 start disabled, so clicks cannot change the certificate type. A1 stays
        // selected until code enables the buttons or calls setSelected.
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
        // jrbA3 is disabled above before this listener is attached, so that change never reaches
        // jrbA3PropertyChange. If this line moves above setEnabled, the handler gets an "enabled"
        // change while the form is still being built. After that, every bound property change on
        // the button reaches the handler.
        jrbA3.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jrbA3PropertyChange(evt);
            }
        });

        jLabelFantasia5.setText("Senha do certificado:");
        // JPasswordField echoes masked characters. Its content is read as a char array rather than
        // shown.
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
        // The A1 file path field starts disabled, like the A3 combo and the type buttons.
        jtfCertDigitalCaminho.setEnabled(false);
        jtfCertDigitalCaminho.setPreferredSize(new Dimension(64, 30));
        jtfCertDigitalCaminho.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfCertDigitalCaminhoFocusGained(evt);
            }
        });

        jLabelFantasia7.setText("Certificado Digital A3 (Cartão/Token):");
        // DefaultComboBoxModel selects the first entry, SafeWeb, by default. The combo starts
        // disabled.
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

        jcbModoMultiThread.setText("Habilitar modo multi-thread");
        jcbModoMultiThread.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbModoMultiThreadActionPerformed(evt);
            }
        });

        GroupLayout jpCertificadoLayout = new GroupLayout(jpCertificado);
        jpCertificado.setLayout(jpCertificadoLayout);
        // The A1 path field grows to fill the width left of the Buscar button. Every other control
        // in the first row keeps a fixed or preferred width, with 18 px between groups.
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
        // Rows are stacked with fixed 18 px gaps and a fixed 139 px gap at the bottom, so none of
        // these gaps stretch when the tab grows.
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

        // The accountant's state registration starts with the text ISENTO rather than empty.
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

        // The accountant's city name is locked like the company's: no typing and no Tab stop.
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

        // The accountant's UF is locked the same way; jbContadorPesquisaCidades sits beside it.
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

        GroupLayout jpContadorLayout = new GroupLayout(jpContador);
        jpContador.setLayout(jpContadorLayout);
        // The accountant's name field and Endereço grow with the tab. Phone, CNPJ, I.E., CRC and
        // CPF are pinned at 120 or 153 px, and the gap of at least 234 px takes the slack in their
        // row.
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
        // Label rows are baseline-aligned. The bottom container gap of at least 69 px absorbs
        // extra height, so the fields stay at the top.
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
        jpDocumentos.setLayout(new BorderLayout());
        // Not focusable, so Tab moves past the inner tab headers straight into the fields.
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

        // The text is cleared, so the button shows no caption. With zero margins its content has
        // the full 50x35 preferred area.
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
        // The XML path field grows from 782 px. Its three buttons and the 95 px series, number and
        // lot fields keep fixed widths.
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
        // The fixed 222 px bottom gap keeps the rows at the top rather than spreading them out.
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

        // This button is laid out immediately after jtfTokenCSC in the NFC-e token row.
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

        GroupLayout jpNFCeLayout = new GroupLayout(jpNFCe);
        jpNFCe.setLayout(jpNFCeLayout);
        // The gap of at least 107 px between Lote and Token ID stretches, so the token fields move
        // right as the tab widens. jtfTokenCSC stays pinned at 387 px with the paste button right
        // after it.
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
        // Series, number and lot are bottom-aligned beside the token row. The bottom gap of at
        // least 226 px takes any extra height.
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
        // In BorderLayout CENTER, the inner tabbed pane fills all of jpDocumentos.
        jpDocumentos.add(jTabbedPane1, BorderLayout.CENTER);

        // Documentos Fiscais holds its own tabbed pane (NF-e at index 0, NFC-e at index 1).
        // Selecting a fiscal document tab means choosing index 3 here and then an index in
        // jTabbedPane1.
        jTabbedPane.addTab("Documentos Fiscais", jpDocumentos);
        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(20,10,10,10));
        jpAdicionais.setName("Adicionais"); // NOI18N
        jLabelObservacao.setText("Observações:");
        // 20 columns by 5 rows sets the area's own preferred size. Inside jScrollPane3 the
        // layout's 283 px preferred height decides what is visible.
        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(5);
        jScrollPane3.setViewportView(jtaObservacao);
        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));
        jlDataCadastro.setPreferredSize(new Dimension(150, 30));
        jLabelFantasia11.setText("Data de cadastro:");
        jLabelFantasia12.setText("Data de atualização:");

        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        // The observations scroll pane grows from 946 px wide. The gap between the two date
        // columns stretches, pushing Data de atualização to the right edge.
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
        // Only the observations scroll pane stretches vertically, from 283 px. The date rows above
        // keep their preferred heights.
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
        jbTestarApiPos.setText("Testar Conexão");
        jbTestarApiPos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbTestarApiPosActionPerformed(evt);
            }
        });

        jtpPosControle.setColumns(20);
        // Line and word wrapping keep long text inside the visible width, so the scroll pane only
        // needs to scroll vertically.
        jtpPosControle.setLineWrap(true);
        jtpPosControle.setRows(5);
        jtpPosControle.setWrapStyleWord(true);
        // Not focusable, so this text area never takes keyboard focus and cannot be typed into
        // from the keyboard. Text reaches it through code.
        jtpPosControle.setFocusable(false);
        jtpPosControle.setOpaque(false);
        jScrollPane2.setViewportView(jtpPosControle);

        GroupLayout jpPosControleLayout = new GroupLayout(jpPosControle);
        jpPosControle.setLayout(jpPosControleLayout);
        // The subscription key field and the result scroll pane span the full width. Username and
        // Password are pinned at 288 px each, and the trailing gap of at least 209 px takes the
        // slack.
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
        // Only the result scroll pane grows vertically, from 251 px. The key and credential rows
        // stay at their preferred heights.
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

        ePanelRound1.add(jTabbedPane, BorderLayout.CENTER);

        jPanel19.add(ePanelRound1, BorderLayout.CENTER);

        // The center region gets whatever height is left after the 90 px header and the 50 px
        // footer, and it takes all the extra space when the frame grows.
        getContentPane().add(jPanel19, BorderLayout.CENTER);

        // getColor returns null when the look and feel has no "Panel.bottom" key.
        // setBackground(null) then makes the panel take its parent's background.
        jpAcoes.setBackground(UIManager.getDefaults().getColor("Panel.bottom"));
        jpAcoes.setBorder(BorderFactory.createEmptyBorder(6, 12,0,12));
        // The 50 px height is what SOUTH keeps. The top border of 6 and bottom border of 0 place
        // the buttons near the top of that strip.
        jpAcoes.setPreferredSize(new Dimension(1006, 50));
        // This footer note applies to every tab.
        jLabelNome4.setText("* Campos obrigatórios para a emissão de documentos fiscais.");
        jLabelNome4.setFont(new Font("Segoe UI Semilight", Font.PLAIN, 12)); // NOI18N
        // If "Label.danger.foreground" is not defined, getColor returns null and the label
        // inherits its parent's foreground instead of a warning color.
        jLabelNome4.setForeground(UIManager.getDefaults().getColor("Label.danger.foreground"));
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
        // The gap of at least 381 px after the note stretches, keeping Salvar and Cancelar against
        // the right edge at any frame width.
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
        // Salvar and Cancelar are baseline-aligned with each other. The note is pinned at 30 px
        // high beside them.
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


        // In BorderLayout SOUTH, the footer keeps its 50 px preferred height and stretches only in
        // width.
        getContentPane().add(jpAcoes, BorderLayout.SOUTH);

        // The frame's preferred size was fixed at 1046x599 above, so pack() sizes the frame to
        // that value whatever the content asks for. pack() must stay last so every child has been
        // added first.
        pack();
    }
}
