package info.valnodor.erp.view.cadastro.produto;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonAjuda;
import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * This is the product record window. initComponents() builds all of it, and every listener it
 * installs only forwards the event to a handler method named after the component and the event. So
 * this method fixes appearance, layout, Tab order and wiring, while all behaviour lives in those
 * handlers. As a JInternalFrame, it appears only once it is added to a desktop pane.
 */
public final class ProdutoForm extends JInternalFrame {

    private ButtonAjuda buttonAjuda1;
    private ELabel eLabel1;
    private ELabel eLabel10;
    private ELabel eLabel11;
    private ELabel eLabel13;
    private ELabel eLabel14;
    private ELabel eLabel2;
    private ELabel eLabel3;
    private ELabel eLabel4;
    private ELabel eLabel5;
    private ELabel eLabel6;
    private ELabel eLabel7;
    private ELabel eLabel8;
    private ELabel eLabel9;
    private EPanelRound ePanelRound1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel23;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelFantasia1;
    private JLabel jLabelFantasia2;
    private JLabel jLabelFantasia3;
    private JLabel jLabelNome3;
    private JLabel jLabelNome4;
    private JLabel jLabelObservacao;
    private JLabel jLabelUF;
    private JMenuItem jMenuItem1;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel3;
    private JPanel jPanel7;
    private JPanel jPanel9;
    private JPanel jPanel_CBenef;
    private JPanel jPanel_NCM;
    private JPanel jPanel_NCM1;
    private JPanel jPanel_NCM2;
    private JPanel jPanel_NCM3;
    private JPanel jPanel_NCM4;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane2;
    private ButtonSuccess jbAtualizar;
    private ButtonPesquisar jbBuscaCBENEF;
    private ButtonPesquisar jbBuscaCEST;
    private ButtonPesquisar jbBuscaClasseTrib;
    private ButtonPesquisar jbBuscaClasseTribNFCe;
    private ButtonPesquisar jbBuscaClasseTribRegular;
    private ButtonPesquisar jbBuscaClasseTribRegularNFCe;
    private ButtonPesquisar jbBuscaNCM;
    private ButtonFechar jbCancelar;
    private ButtonPrimary jbEditarImg;
    private ButtonExcluir jbExcluir;
    private ButtonPrimary jbGerarBarcode;
    private ButtonNovo jbInserir;
    private ButtonPesquisar jbPesquisar;
    private ButtonRemover jbRemoverClasseTrib;
    private ButtonRemover jbRemoverClasseTribNFCe;
    private ButtonRemover jbRemoverClasseTribRegular;
    private ButtonRemover jbRemoverClasseTribRegularNFCe;
    private ButtonDanger jbRemoverImg;
    private ButtonRemover jbRemoverNCM;
    private ButtonSalvar jbSalvar;
    /**
     * The CFOP/CST pairs exist twice. jcbCFOP and jcbCST belong to the NF-e tab, jcbCFOPNFCe and
     * jcbCSTNFCe to the NFC-e tab, and each combo is filled and read on its own.
     */
    private JComboBox<NatOper> jcbCFOP;
    private JComboBox<NatOper> jcbCFOPNFCe;
    private JComboBox<String> jcbCOFINSCST;
    private JComboBox<SitTrib> jcbCST;
    private JComboBox<SitTrib> jcbCSTNFCe;
    private JComboBox<CategoriaListagemDTO> jcbCategoria;
    private JCheckBox jcbEncomenda;
    private JCheckBox jcbHabilitarExportacao;
    private JCheckBox jcbInativo;
    private JCheckBox jcbNaoInformarObsEmNfe;
    private JComboBox<String> jcbOrigemMercadoria;
    private JComboBox<String> jcbPISCST;
    private JCheckBox jcbPesagemCheckout;
    private JCheckBox jcbServico;
    private JComboBox<String> jcbTipoProdBalanca;
    private JComboBox<UnidadeMedida> jcbUnidadeMedida;
    private EDatePicker jdcPromoFim;
    private EDatePicker jdcPromoIni;
    private JFormattedTextField jftfAliqCOFINS;
    private JFormattedTextField jftfAliqPIS;
    private JFormattedTextField jftfEstoqueAtual;
    private JFormattedTextField jftfEstoqueMinimo;
    private JFormattedTextField jftfVlrCusto;
    private JFormattedTextField jftfVlrCustoAdc;
    private JFormattedTextField jftfVlrMargem;
    private JFormattedTextField jftfVlrVenda;
    private JLabel jlCarregando;
    private ELabel jlClassfiscal;
    private ELabel jlDataAtualizacao;
    private JTable jtMov;

    /**
     * This method builds the whole window in one pass. It is meant to run once, before the frame
     * is shown, and like any Swing construction on the event dispatch thread. The steps run in
     * this order: create every component; configure each one and place it in its panel; give each
     * GroupLayout panel both its horizontal and its vertical groups; add the three regions to the
     * content pane; then pack().
     */
    private void initComponents() {

        // Every component is created before any is configured. Later steps point at components
        // that are configured further down. For example, the name field names jbGerarBarcode as
        // its next focus target, the brand field names the minimum-stock field in another panel,
        // and the layouts refer to widgets from several panels. Constructing a component below its
        // first use would hand null to those calls.
        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jPanel9 = new JPanel();
        jPanel20 = new JPanel();
        pImage = new JPanel();
        jlImgProduto = new ELabel();
        jPanel21 = new JPanel();
        jbEditarImg = new ButtonPrimary();
        jbRemoverImg = new ButtonDanger();
        jtfNome = new JTextField();
        eLabel1 = new ELabel();
        jlUnMed = new ELabel();
        jcbUnidadeMedida = new JComboBox<>();
        jLabelUF = new JLabel();
        jcbCategoria = new JComboBox<>();
        jtfReferencia = new JTextField();
        jtfMarca = new JTextField();
        jtfLocal = new JTextField();
        jcbInativo = new JCheckBox();
        jcbEncomenda = new JCheckBox();
        jcbServico = new JCheckBox();
        jtfCodigo = new ETextField();
        jtfCodBarras = new JTextField();
        jbGerarBarcode = new ButtonPrimary();
        eLabel2 = new ELabel();
        eLabel3 = new ELabel();
        eLabel4 = new ELabel();
        eLabel5 = new ELabel();
        eLabel6 = new ELabel();
        eLabel8 = new ELabel();
        jPanel13 = new JPanel();
        ePanelRound1 = new EPanelRound();
        jtpTabs = new JTabbedPane();
        jpPrincipal = new JPanel();
        jftfEstoqueMinimo = new JFormattedTextField();
        jftfEstoqueAtual = new JFormattedTextField();
        jftfVlrCusto = new JFormattedTextField();
        jftfVlrCustoAdc = new JFormattedTextField();
        jftfVlrMargem = new JFormattedTextField();
        jftfVlrVenda = new JFormattedTextField();
        jTabbedPane2 = new JTabbedPane();
        jPanel11 = new JPanel();
        jPanel14 = new JPanel();
        jtf_CodigoCEST = new JTextField();
        jbBuscaCEST = new ButtonPesquisar();
        jPanel_CBenef = new JPanel();
        jtf_CodigoCBenef = new JTextField();
        jbBuscaCBENEF = new ButtonPesquisar();
        jtpNfeNfce = new JTabbedPane();
        jPanel16 = new JPanel();
        jcbCST = new JComboBox<>();
        jcbCFOP = new JComboBox<>();
        jlNatOper = new ELabel();
        jlSitTrib = new ELabel();
        jlSitTrib2 = new ELabel();
        jPanel_NCM1 = new JPanel();
        jtf_CodigoClasseTrib = new JTextField();
        jbBuscaClasseTrib = new ButtonPesquisar();
        jbRemoverClasseTrib = new ButtonRemover();
        jPanel_NCM3 = new JPanel();
        jtf_CodigoClasseTribRegular = new JTextField();
        jbBuscaClasseTribRegular = new ButtonPesquisar();
        jbRemoverClasseTribRegular = new ButtonRemover();
        jlSitTrib4 = new ELabel();
        jPanel17 = new JPanel();
        jcbCSTNFCe = new JComboBox<>();
        jcbCFOPNFCe = new JComboBox<>();
        jlNatOper2 = new ELabel();
        jlSitTrib1 = new ELabel();
        jlSitTrib3 = new ELabel();
        jPanel_NCM2 = new JPanel();
        jtf_CodigoClasseTribNFCe = new JTextField();
        jbBuscaClasseTribNFCe = new ButtonPesquisar();
        jbRemoverClasseTribNFCe = new ButtonRemover();
        jlSitTrib5 = new ELabel();
        jPanel_NCM4 = new JPanel();
        jtf_CodigoClasseTribRegularNFCe = new JTextField();
        jbBuscaClasseTribRegularNFCe = new ButtonPesquisar();
        jbRemoverClasseTribRegularNFCe = new ButtonRemover();
        jl_CBenef = new ELabel();
        jl_CBenef1 = new ELabel();
        jlClassfiscal = new ELabel();
        jPanel_NCM = new JPanel();
        jtf_CodigoNCM = new JTextField();
        jbBuscaNCM = new ButtonPesquisar();
        jbRemoverNCM = new ButtonRemover();
        jcbOrigemMercadoria = new JComboBox<>();
        eLabel14 = new ELabel();
        jPanel12 = new JPanel();
        jtfBaseICMSRetido = new JFormattedTextField();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        jtfAliquotaICMSRetido = new JFormattedTextField();
        jtfValorICMSRetido = new JFormattedTextField();
        jLabel21 = new JLabel();
        jtfValorICMSSubstituto = new JFormattedTextField();
        jLabel23 = new JLabel();
        jPanel3 = new JPanel();
        jftfAliqPIS = new JFormattedTextField();
        jLabelNome3 = new JLabel();
        jLabel7 = new JLabel();
        jcbPISCST = new JComboBox<>();
        jLabel14 = new JLabel();
        jcbCOFINSCST = new JComboBox<>();
        jftfAliqCOFINS = new JFormattedTextField();
        jLabelNome4 = new JLabel();
        jLabel15 = new JLabel();
        jtfNaturezaReceita = new ETextField();
        eLabel7 = new ELabel();
        eLabel9 = new ELabel();
        eLabel10 = new ELabel();
        eLabel11 = new ELabel();
        jlEstoqueAtual = new ELabel();
        eLabel13 = new ELabel();
        jpFornecedores = new JPanel();
        jScrollPane2 = new JScrollPane();
        jtProdForn = new ETable();
        jPanel7 = new JPanel();
        jbInserir = new ButtonNovo();
        jbPesquisar = new ButtonPesquisar();
        jbExcluir = new ButtonExcluir();
        jbAtualizar = new ButtonSuccess();
        jpMovimentacao = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtMov = new JTable();
        jlCarregando = new JLabel();
        jpBalanca = new JPanel();
        jLabel11 = new JLabel();
        jtfDiasValidade = new JTextField();
        jcbHabilitarExportacao = new JCheckBox();
        jcbPesagemCheckout = new JCheckBox();
        jcbTipoProdBalanca = new JComboBox<>();
        jLabel2 = new JLabel();
        jpAdicionais = new JPanel();
        jScrollPane3 = new JScrollPane();
        jtaObservacao = new JTextArea();
        jLabelObservacao = new JLabel();
        jPanel1 = new JPanel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jtfVlrPromo = new JFormattedTextField();
        jdcPromoIni = new EDatePicker();
        jdcPromoFim = new EDatePicker();
        jPanel15 = new JPanel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jtfCodigoANP = new JTextField();
        jtfDescricaoANP = new JTextField();
        jlDataCadastro = new ELabel();
        jLabelFantasia2 = new JLabel();
        jLabelFantasia3 = new JLabel();
        jlDataAtualizacao = new ELabel();
        jlUsuario = new ELabel();
        jLabelFantasia1 = new JLabel();
        jcbNaoInformarObsEmNfe = new JCheckBox();
        jpAcoes = new JPanel();
        jLabel5 = new JLabel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();
        buttonAjuda1 = new ButtonAjuda();

        jMenuItem1.setText("Pesquisar Fornecedor");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de produto");
        // getResource returns null when the file is not on the classpath, and an ImageIcon built
        // from a null URL throws NullPointerException. Without /icons/icon.png the frame cannot be
        // constructed at all. The same holds for the placeholder image of the product label and
        // for the loading GIF.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        // Minimum and preferred size are equal. The frame opens at 1178 x 650, and dragging its
        // border cannot make it smaller than that.
        setMinimumSize(new Dimension(1178, 650));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(1178, 650));
        // Only the opened and closed events are forwarded; the other five callbacks do nothing.
        // internalFrameOpened fires the first time the frame becomes visible. internalFrameClosed
        // fires after the frame has been closed, so its handler runs once the frame has left the
        // desktop.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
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
                formInternalFrameOpened(evt);
            }
        });

        jPanel9.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // NORTH gives jPanel9 exactly its preferred height, so the 195 set here fixes the header
        // strip whatever its GroupLayout would ask for. The 12 px top border, the 170 px image
        // column and the 12 px bottom border add up to 194 px, which fits. A taller arrangement of
        // header fields would be clipped instead of growing the strip.
        jPanel9.setPreferredSize(new Dimension(132, 195));

        jPanel20.setOpaque(false);
        jPanel20.setLayout(new BorderLayout(0, 4));

        // BorderLayout ignores maximum size, so this 104 x 104 limit does not keep pImage from
        // filling the centre of jPanel20. The header layout fixes jPanel20 itself at 145 x 170.
        pImage.setMaximumSize(new Dimension(104, 104));
        pImage.setOpaque(false);
        pImage.setLayout(new BorderLayout());

        jlImgProduto.setHorizontalAlignment(SwingConstants.CENTER);
        jlImgProduto.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_image_100px_1.png"))); // NOI18N
        jlImgProduto.setHorizontalTextPosition(SwingConstants.CENTER);
        jlImgProduto.setOpaque(true);
        jlImgProduto.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlImgProdutoMouseClicked(evt);
            }
        });
        pImage.add(jlImgProduto, BorderLayout.CENTER);

        jPanel20.add(pImage, BorderLayout.CENTER);

        // SOUTH gives this button row its preferred 35 px height. With rows fixed at 1, GridLayout
        // derives the column count from the number of children, not from the 3. The two image
        // buttons therefore split the width in halves, with the 4 px gap between them.
        jPanel21.setPreferredSize(new Dimension(118, 35));
        jPanel21.setOpaque(false);
        jPanel21.setLayout(new GridLayout(1, 3, 4, 4));

        jbEditarImg.setText("");
        jbEditarImg.setSvgIconPath("icons/svg/image_search.svg");
        jbEditarImg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbEditarImgActionPerformed(evt);
            }
        });
        jPanel21.add(jbEditarImg);

        jbRemoverImg.setText("");
        jbRemoverImg.setSvgIconPath("icons/svg/hide_image.svg");
        jbRemoverImg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverImgActionPerformed(evt);
            }
        });
        jPanel21.add(jbRemoverImg);

        jPanel20.add(jPanel21, BorderLayout.SOUTH);

        jtfNome.setMinimumSize(new Dimension(6, 25));
        // This overrides the Tab order for this one component: from the name field, Tab goes to
        // the generate-barcode button. Similar calls build one chain through the form: barcode
        // field → reference, category → unit → local, brand → minimum stock, cost → cost plus
        // additional → margin → sale price → NF-e CFOP → NF-e CST. Components without such a call
        // follow the frame's normal focus order.
        jtfNome.setNextFocusableComponent(jbGerarBarcode);
        jtfNome.setPreferredSize(new Dimension(59, 30));

        eLabel1.setText("Descrição:");
        eLabel1.setRequiredShow(true);

        jlUnMed.setText("Unidade Med.:");
        jlUnMed.setRequiredShow(true);

        // Style 0 is Font.PLAIN. If "Segoe UI Symbol" is not installed, Java substitutes its
        // Dialog font instead of failing, so the combo still renders but may look different.
        jcbUnidadeMedida.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbUnidadeMedida.setNextFocusableComponent(jtfLocal);
        jcbUnidadeMedida.setPreferredSize(new Dimension(150, 30));
        jcbUnidadeMedida.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbUnidadeMedidaKeyPressed(evt);
            }
        });

        jLabelUF.setText("Categoria:");

        // The category box is editable, so the user can type into it. In an editable JComboBox,
        // getSelectedItem() may return the typed String instead of a CategoriaListagemDTO when the
        // text matches no item. Code that reads the selection has to check its type.
        jcbCategoria.setEditable(true);
        jcbCategoria.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCategoria.setNextFocusableComponent(jcbUnidadeMedida);
        jcbCategoria.setPreferredSize(new Dimension(270, 30));
        jcbCategoria.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCategoriaKeyPressed(evt);
            }
        });

        // Passing null clears an explicitly set size, so minimum and maximum fall back to what the
        // look and feel computes. Only the preferred size stays fixed.
        jtfReferencia.setMaximumSize(null);
        jtfReferencia.setMinimumSize(null);
        jtfReferencia.setPreferredSize(new Dimension(64, 30));
        jtfReferencia.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfReferenciaFocusLost(evt);
            }
        });
        jtfReferencia.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfReferenciaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfReferenciaKeyTyped(evt);
            }
        });

        jtfMarca.setMaximumSize(null);
        jtfMarca.setMinimumSize(null);
        // Tab from the brand field leaves the header and continues at the minimum-stock field on
        // the Principal tab.
        jtfMarca.setNextFocusableComponent(jftfEstoqueMinimo);
        jtfMarca.setPreferredSize(new Dimension(64, 30));
        jtfMarca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfMarcaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfMarcaKeyTyped(evt);
            }
        });

        jtfLocal.setMaximumSize(null);
        jtfLocal.setMinimumSize(null);
        jtfLocal.setPreferredSize(new Dimension(64, 30));

        jcbInativo.setText("Inativo");
        // The three status checkboxes are kept out of keyboard focus: Tab skips them, and they
        // change only by mouse.
        jcbInativo.setFocusable(false);

        jcbEncomenda.setText("Encomenda");
        jcbEncomenda.setFocusable(false);

        jcbServico.setText("Serviço");
        jcbServico.setFocusable(false);

        // The code field is not editable, so it is never typed here. It can still receive focus,
        // and its text can be selected and copied.
        jtfCodigo.setEditable(false);
        jtfCodigo.setPreferredSize(new Dimension(90, 30));

        // Tab from the barcode field goes straight to the reference field and skips the generate
        // button beside it.
        jtfCodBarras.setHorizontalAlignment(SwingConstants.CENTER);
        jtfCodBarras.setNextFocusableComponent(jtfReferencia);
        jtfCodBarras.setPreferredSize(new Dimension(120, 30));
        jtfCodBarras.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfCodBarrasFocusLost(evt);
            }
        });
        jtfCodBarras.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfCodBarrasKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfCodBarrasKeyTyped(evt);
            }
        });

        jbGerarBarcode.setText("");
        jbGerarBarcode.setPreferredSize(new Dimension(40, 30));
        jbGerarBarcode.setSvgIconPath("icons/svg/barcode_scanner.svg");
        jbGerarBarcode.setSvgIconScale("sm");
        jbGerarBarcode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbGerarBarcodeActionPerformed(evt);
            }
        });

        eLabel2.setText("Código:");

        eLabel3.setText("Referência:");

        eLabel4.setText("Código de Barras:");

        eLabel5.setText("Local:");

        eLabel6.setText("Marca:");

        eLabel8.setText("Situação:");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // GroupLayout sizes are read as (min, pref, max). DEFAULT_SIZE is -1 (use the component's
        // own value) and PREFERRED_SIZE is -2 (use its preferred size). So (PREFERRED_SIZE, -1,
        // PREFERRED_SIZE) pins a component to its preferred size, and (PREFERRED_SIZE, 145,
        // PREFERRED_SIZE) pins it to 145 px. A max of Short.MAX_VALUE lets the component or gap
        // stretch. Every component placed in the horizontal group must also appear in the vertical
        // group, or GroupLayout throws IllegalStateException when the panel is laid out. That
        // applies to every GroupLayout panel in this method.
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel20, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfLocal, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel9Layout.createSequentialGroup()
                                        .addComponent(jcbInativo)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jcbServico)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jcbEncomenda))
                                    .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jtfCodBarras, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                    .addComponent(eLabel4, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbGerarBarcode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfReferencia, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelUF)
                                    .addComponent(jcbCategoria, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jlUnMed, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jcbUnidadeMedida, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 106, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfCodBarras, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jbGerarBarcode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfReferencia, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(jLabelUF)
                                .addGap(37, 37, 37))
                            .addComponent(jcbCategoria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(jlUnMed, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbUnidadeMedida, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGap(23, 23, 23)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jcbInativo)
                                        .addComponent(jcbEncomenda, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jcbServico))
                                    .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfLocal, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                            .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)))))
                    .addComponent(jPanel20, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 1, Short.MAX_VALUE))
        );

        // The header goes in NORTH, the tab area in CENTER and the action bar in SOUTH.
        // BorderLayout gives the header and the footer their preferred heights, 195 and 50 px, and
        // hands all remaining height to the tabs.
        getContentPane().add(jPanel9, BorderLayout.NORTH);

        // Padding is on the sides only: 16 px left and right, none above or below, so the rounded
        // panel starts directly under the header and ends directly above the footer.
        jPanel13.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 16));
        jPanel13.setLayout(new BorderLayout());

        ePanelRound1.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);

        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new BorderLayout());

        // The tab headers take no keyboard focus. Tab never lands on the tab strip, and clicking a
        // header does not move focus onto it.
        jtpTabs.setFocusable(false);
        // This listener is added before any tab exists, and that order matters. When addTab puts
        // "Principal" into the empty pane, JTabbedPane selects it and fires stateChanged, so
        // jtpTabsStateChanged already runs once inside initComponents. At that point the
        // Fornecedores, Movimentação, Balança and Adicionais tabs are not yet added, and
        // jtProdForn and jtMov still have their default empty models. The handler must therefore
        // cope with a partly built form.
        jtpTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jtpTabsStateChanged(evt);
            }
        });
        // A PropertyChangeListener receives every bound property of the tabbed pane, not only the
        // selection. jtpTabsPropertyChange has to filter by evt.getPropertyName() to react to one
        // property only.
        jtpTabs.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jtpTabsPropertyChange(evt);
            }
        });

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        // In "#,###0.000" the grouping size is counted from the last ',' to the end of the integer
        // part, which gives groups of 4 digits. The fraction always shows exactly 3 digits. With
        // the default locale's symbols, for example '.' for grouping and ',' for decimals, 12345.5
        // shows as "1.2345,500". Rounding is HALF_EVEN, so 0.0625 shows as "0,062". A committed
        // entry comes from DecimalFormat parsing, which yields a Long for whole numbers and a
        // Double otherwise, so read getValue() as a Number.
        jftfEstoqueMinimo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,###0.000"))));
        jftfEstoqueMinimo.setPreferredSize(new Dimension(105, 30));
        jftfEstoqueMinimo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfEstoqueMinimoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfEstoqueMinimoFocusLost(evt);
            }
        });
        jftfEstoqueMinimo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfEstoqueMinimoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfEstoqueMinimoKeyTyped(evt);
            }
        });

        jftfEstoqueAtual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,###0.000"))));
        // Dark grey (51, 51, 51) is used for the text while the field is disabled, so the stock
        // figure stays legible instead of taking the look and feel's paler disabled colour.
        jftfEstoqueAtual.setDisabledTextColor(new Color(51, 51, 51));
        jftfEstoqueAtual.setPreferredSize(new Dimension(105, 30));
        jftfEstoqueAtual.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfEstoqueAtualFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfEstoqueAtualFocusLost(evt);
            }
        });
        jftfEstoqueAtual.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfEstoqueAtualKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfEstoqueAtualKeyTyped(evt);
            }
        });

        // The four price fields hand focus on in entry order, and the last one passes it to the
        // NF-e CFOP combo. No formatter factory is installed on them here, unlike the two stock
        // fields.
        jftfVlrCusto.setNextFocusableComponent(jftfVlrCustoAdc);
        jftfVlrCusto.setPreferredSize(new Dimension(120, 30));
        jftfVlrCusto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrCustoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrCustoFocusLost(evt);
            }
        });
        jftfVlrCusto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrCustoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrCustoKeyTyped(evt);
            }
        });

        jftfVlrCustoAdc.setNextFocusableComponent(jftfVlrMargem);
        jftfVlrCustoAdc.setPreferredSize(new Dimension(120, 30));
        jftfVlrCustoAdc.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrCustoAdcFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrCustoAdcFocusLost(evt);
            }
        });
        jftfVlrCustoAdc.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrCustoAdcKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrCustoAdcKeyTyped(evt);
            }
        });

        jftfVlrMargem.setNextFocusableComponent(jftfVlrVenda);
        jftfVlrMargem.setPreferredSize(new Dimension(120, 30));
        jftfVlrMargem.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrMargemFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrMargemFocusLost(evt);
            }
        });
        jftfVlrMargem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrMargemKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrMargemKeyTyped(evt);
            }
        });

        jftfVlrVenda.setNextFocusableComponent(jcbCFOP);
        jftfVlrVenda.setPreferredSize(new Dimension(120, 30));
        jftfVlrVenda.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrVendaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrVendaFocusLost(evt);
            }
        });
        jftfVlrVenda.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrVendaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrVendaKeyTyped(evt);
            }
        });

        jPanel14.setPreferredSize(new Dimension(145, 35));
        jPanel14.setOpaque(false);
        jPanel14.setLayout(new BorderLayout(6, 0));

        jtf_CodigoCEST.setHorizontalAlignment(SwingConstants.CENTER);
        // Black text keeps the CEST code readable while the field is disabled.
        jtf_CodigoCEST.setDisabledTextColor(new Color(0, 0, 0));
        jtf_CodigoCEST.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoCESTKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoCESTKeyTyped(evt);
            }
        });
        jPanel14.add(jtf_CodigoCEST, BorderLayout.CENTER);

        jbBuscaCEST.setText("");
        jbBuscaCEST.setPreferredSize(new Dimension(40, 35));
        jbBuscaCEST.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCESTActionPerformed(evt);
            }
        });
        // LINE_START puts the search button before the field: on the left in left-to-right
        // orientation, on the right in right-to-left. The benefit, NCM and tax-class rows use the
        // same arrangement, and the last three add a remove button at LINE_END.
        jPanel14.add(jbBuscaCEST, BorderLayout.LINE_START);

        jPanel_CBenef.setPreferredSize(new Dimension(145, 35));
        jPanel_CBenef.setOpaque(false);
        jPanel_CBenef.setLayout(new BorderLayout(6, 6));

        jtf_CodigoCBenef.setHorizontalAlignment(SwingConstants.CENTER);
        jtf_CodigoCBenef.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoCBenefKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoCBenefKeyTyped(evt);
            }
        });
        jPanel_CBenef.add(jtf_CodigoCBenef, BorderLayout.CENTER);

        jbBuscaCBENEF.setText("");
        jbBuscaCBENEF.setPreferredSize(new Dimension(40, 35));
        jbBuscaCBENEF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCBENEFActionPerformed(evt);
            }
        });
        jPanel_CBenef.add(jbBuscaCBENEF, BorderLayout.LINE_START);

        jtpNfeNfce.setTabPlacement(SwingConstants.LEFT);

        jPanel16.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jcbCST.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCST.setMaximumSize(null);
        jcbCST.setMinimumSize(null);
        jcbCST.setPreferredSize(new Dimension(49, 30));
        // An ItemListener fires twice for each change: DESELECTED for the old item, then SELECTED
        // for the new one. It also fires when the first item goes into an empty model, because
        // that item becomes selected. jcbCSTItemStateChanged acts once per change only if it
        // checks evt.getStateChange().
        jcbCST.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbCSTItemStateChanged(evt);
            }
        });
        jcbCST.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCSTKeyPressed(evt);
            }
        });

        jcbCFOP.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCFOP.setMaximumSize(null);
        jcbCFOP.setMinimumSize(null);
        jcbCFOP.setNextFocusableComponent(jcbCST);
        jcbCFOP.setPreferredSize(new Dimension(49, 30));
        jcbCFOP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCFOPKeyPressed(evt);
            }
        });

        jlNatOper.setText("Natureza de Operação (CFOP):");
        jlNatOper.setRequiredShow(true);

        jlSitTrib.setText("Situação Tributária (CSOSN/CST):");
        jlSitTrib.setRequiredShow(true);

        jlSitTrib2.setText("Classe Tributária:");
        jlSitTrib2.setRequiredShow(true);

        jPanel_NCM1.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM1.setOpaque(false);
        jPanel_NCM1.setLayout(new BorderLayout(6, 0));

        // The user cannot type a tax-class code here, because the field is read-only. Its content
        // changes through the search button before it and the remove button after it. The same
        // holds for the regular and NFC-e tax-class fields.
        jtf_CodigoClasseTrib.setEditable(false);
        jtf_CodigoClasseTrib.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTrib.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM1.add(jtf_CodigoClasseTrib, BorderLayout.CENTER);

        jbBuscaClasseTrib.setText("");
        jbBuscaClasseTrib.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTrib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribActionPerformed(evt);
            }
        });
        jPanel_NCM1.add(jbBuscaClasseTrib, BorderLayout.LINE_START);

        jbRemoverClasseTrib.setSvgIconScale("sm");
        jbRemoverClasseTrib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribActionPerformed(evt);
            }
        });
        jPanel_NCM1.add(jbRemoverClasseTrib, BorderLayout.LINE_END);

        jPanel_NCM3.setOpaque(false);
        jPanel_NCM3.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM3.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribRegular.setEditable(false);
        jtf_CodigoClasseTribRegular.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribRegular.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM3.add(jtf_CodigoClasseTribRegular, BorderLayout.CENTER);

        jbBuscaClasseTribRegular.setText("");
        jbBuscaClasseTribRegular.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribRegular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribRegularActionPerformed(evt);
            }
        });
        jPanel_NCM3.add(jbBuscaClasseTribRegular, BorderLayout.LINE_START);

        jbRemoverClasseTribRegular.setSvgIconScale("sm");
        jbRemoverClasseTribRegular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribRegularActionPerformed(evt);
            }
        });
        jPanel_NCM3.add(jbRemoverClasseTribRegular, BorderLayout.LINE_END);

        jlSitTrib4.setText("Classe Tributária Regular:");
        jlSitTrib4.setRequiredShow(true);

        // The CFOP and CST combos stretch to the tab width. The labels and the tax-class rows keep
        // fixed widths, stacked in one column under each other.
        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);
        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel16Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbCST, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addComponent(jcbCFOP, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel16Layout.createSequentialGroup()
                        .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlSitTrib, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlNatOper, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib2, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib4, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 136, Short.MAX_VALUE))))
        );
        jPanel16Layout.setVerticalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel16Layout.createSequentialGroup()
                .addComponent(jlNatOper, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCFOP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 61, Short.MAX_VALUE))
        );

        jtpNfeNfce.addTab("NF-e", jPanel16);

        jPanel17.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jcbCSTNFCe.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCSTNFCe.setMaximumSize(null);
        jcbCSTNFCe.setMinimumSize(null);
        jcbCSTNFCe.setPreferredSize(new Dimension(49, 30));
        // The NFC-e CST combo has the same double firing as the NF-e one: one DESELECTED and one
        // SELECTED event per change, plus one when its model is first filled.
        jcbCSTNFCe.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbCSTNFCeItemStateChanged(evt);
            }
        });
        jcbCSTNFCe.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCSTNFCeKeyPressed(evt);
            }
        });

        jcbCFOPNFCe.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCFOPNFCe.setMaximumSize(null);
        jcbCFOPNFCe.setMinimumSize(null);
        jcbCFOPNFCe.setNextFocusableComponent(jcbCST);
        jcbCFOPNFCe.setPreferredSize(new Dimension(49, 30));
        jcbCFOPNFCe.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCFOPNFCeKeyPressed(evt);
            }
        });

        jlNatOper2.setText("Natureza de Operação (CFOP):");
        jlNatOper2.setRequiredShow(true);

        jlSitTrib1.setText("Situação Tributária (CSOSN/CST):");
        jlSitTrib1.setRequiredShow(true);

        jlSitTrib3.setText("Classe Tributária:");
        jlSitTrib3.setRequiredShow(true);

        jPanel_NCM2.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM2.setOpaque(false);
        jPanel_NCM2.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribNFCe.setEditable(false);
        jtf_CodigoClasseTribNFCe.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribNFCe.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM2.add(jtf_CodigoClasseTribNFCe, BorderLayout.CENTER);

        jbBuscaClasseTribNFCe.setText("");
        jbBuscaClasseTribNFCe.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM2.add(jbBuscaClasseTribNFCe, BorderLayout.LINE_START);

        jbRemoverClasseTribNFCe.setSvgIconScale("sm");
        jbRemoverClasseTribNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM2.add(jbRemoverClasseTribNFCe, BorderLayout.LINE_END);

        jlSitTrib5.setText("Classe Tributária Regular:");
        jlSitTrib5.setRequiredShow(true);

        jPanel_NCM4.setOpaque(false);
        jPanel_NCM4.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM4.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribRegularNFCe.setEditable(false);
        jtf_CodigoClasseTribRegularNFCe.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribRegularNFCe.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM4.add(jtf_CodigoClasseTribRegularNFCe, BorderLayout.CENTER);

        jbBuscaClasseTribRegularNFCe.setText("");
        jbBuscaClasseTribRegularNFCe.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribRegularNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribRegularNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM4.add(jbBuscaClasseTribRegularNFCe, BorderLayout.LINE_START);

        jbRemoverClasseTribRegularNFCe.setSvgIconScale("sm");
        jbRemoverClasseTribRegularNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribRegularNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM4.add(jbRemoverClasseTribRegularNFCe, BorderLayout.LINE_END);

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);
        jPanel17.setLayout(jPanel17Layout);
        // The NFC-e tab mirrors the NF-e tab with its own components. A control added to one tab
        // has to be added to the other separately, in both the horizontal and the vertical group.
        jPanel17Layout.setHorizontalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addComponent(jlNatOper2, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(182, Short.MAX_VALUE))
                    .addComponent(jcbCFOPNFCe, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addComponent(jcbCSTNFCe, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addGroup(jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlSitTrib1, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib3, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib5, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel17Layout.setVerticalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addComponent(jlNatOper2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jcbCFOPNFCe, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jcbCSTNFCe, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlSitTrib5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 69, Short.MAX_VALUE))
        );

        jtpNfeNfce.addTab("NFC-e", jPanel17);

        jl_CBenef.setText("Beneficio Fiscal (F1):");
        jl_CBenef.setRequiredShow(true);

        jl_CBenef1.setText("CEST (F1):");
        jl_CBenef1.setRequiredShow(true);

        jlClassfiscal.setText("Classificação Fiscal/NCM (F1):");
        jlClassfiscal.setRequiredShow(true);

        jPanel_NCM.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM.setOpaque(false);
        jPanel_NCM.setLayout(new BorderLayout(6, 0));

        // The NCM field is read-only, but a non-editable JTextField still takes focus and still
        // delivers key events. So the key handlers attached below do fire even though typing
        // changes nothing.
        jtf_CodigoNCM.setEditable(false);
        jtf_CodigoNCM.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoNCM.setHorizontalAlignment(SwingConstants.CENTER);
        jtf_CodigoNCM.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoNCMKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoNCMKeyTyped(evt);
            }
        });
        jPanel_NCM.add(jtf_CodigoNCM, BorderLayout.CENTER);

        jbBuscaNCM.setText("");
        jbBuscaNCM.setPreferredSize(new Dimension(40, 35));
        jbBuscaNCM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaNCMActionPerformed(evt);
            }
        });
        jPanel_NCM.add(jbBuscaNCM, BorderLayout.LINE_START);

        jbRemoverNCM.setSvgIconScale("sm");
        jbRemoverNCM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverNCMActionPerformed(evt);
            }
        });
        jPanel_NCM.add(jbRemoverNCM, BorderLayout.LINE_END);

        // Each entry begins with its origin code, and the codes run 0 to 8 in list order. So the
        // selected index equals the code: index 0 is "0 - …" and index 8 is "8 - …". Inserting,
        // removing or reordering entries breaks that equality.
        jcbOrigemMercadoria.setModel(new DefaultComboBoxModel<>(new String[] { "0 - Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8; ", "1 - Estrangeira - Importação direta, exceto a indicada no código 6;", "2 - Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7;", "3 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%;", "4 - Nacional, cuja produção tenha sido feita em conformidade com os processos produtivos básicos de que tratam as legislações citadas nos Ajustes;", "5 - Nacional, mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%;", "6 - Estrangeira - Importação direta, sem similar nacional, constante em lista da CAMEX e gás natural;", "7 - Estrangeira - Adquirida no mercado interno, sem similar nacional, constante lista CAMEX e gás natural.", "8 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 70%;" }));
        jcbOrigemMercadoria.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbOrigemMercadoria.setMaximumSize(null);
        // Tab from the origin combo goes to the NF-e CST combo.
        jcbOrigemMercadoria.setNextFocusableComponent(jcbCST);
        // The horizontal layout pins this combo at (PREFERRED_SIZE, 545, PREFERRED_SIZE), so the
        // width of 820 set here is overridden. Only the height of 30 takes effect.
        jcbOrigemMercadoria.setPreferredSize(new Dimension(820, 30));
        jcbOrigemMercadoria.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbOrigemMercadoriaKeyPressed(evt);
            }
        });

        eLabel14.setText("Origem da mercadoria:");

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        // The NF-e/NFC-e tabs take a fixed 446 px on the left. NCM, benefit and CEST share one row
        // to their right, with the origin combo on the row below.
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jtpNfeNfce, GroupLayout.PREFERRED_SIZE, 446, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlClassfiscal, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel_CBenef, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jl_CBenef, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jl_CBenef1, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbOrigemMercadoria, GroupLayout.PREFERRED_SIZE, 545, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(114, Short.MAX_VALUE))))
        );
        // The second branch lets the NF-e/NFC-e tabs span the whole panel height on their own,
        // with only the container gap below them.
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jl_CBenef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jl_CBenef1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlClassfiscal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPanel_CBenef, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanel_NCM, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbOrigemMercadoria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jtpNfeNfce)
                .addContainerGap())
        );

        jTabbedPane2.addTab("ICMS/IPI", jPanel11);

        jPanel12.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jtfBaseICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfBaseICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfBaseICMSRetido.setToolTipText("Base de ICMS Retido referente a sua ultima nota de entrada");
        jtfBaseICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfBaseICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfBaseICMSRetidoFocusLost(evt);
            }
        });
        jtfBaseICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfBaseICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfBaseICMSRetidoKeyTyped(evt);
            }
        });

        jLabel19.setText("Base ICMS Retido (R$):");

        jLabel20.setText("Aliquota ST Retido (%):");

        jtfAliquotaICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfAliquotaICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfAliquotaICMSRetido.setToolTipText("Aliquota de ICMS Retido referente a sua ultima nota de entrada");
        jtfAliquotaICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfAliquotaICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfAliquotaICMSRetidoFocusLost(evt);
            }
        });
        jtfAliquotaICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfAliquotaICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfAliquotaICMSRetidoKeyTyped(evt);
            }
        });

        jtfValorICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfValorICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfValorICMSRetido.setToolTipText("Valor de ICMS Retido referente a sua ultima nota de entrada");
        jtfValorICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfValorICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfValorICMSRetidoFocusLost(evt);
            }
        });
        jtfValorICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfValorICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfValorICMSRetidoKeyTyped(evt);
            }
        });

        jLabel21.setText("Valor ICMS Retido (R$):");

        jtfValorICMSSubstituto.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfValorICMSSubstituto.setPreferredSize(new Dimension(120, 30));
        jtfValorICMSSubstituto.setToolTipText("Valor de ICMS Retido referente a sua ultima nota de entrada");
        jtfValorICMSSubstituto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfValorICMSSubstitutoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfValorICMSSubstitutoFocusLost(evt);
            }
        });
        jtfValorICMSSubstituto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfValorICMSSubstitutoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfValorICMSSubstitutoKeyTyped(evt);
            }
        });

        jLabel23.setText("Valor ICMS Substituto (R$):");

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        // The four retained-ICMS fields sit in one row at their preferred 120 px each. The
        // trailing container gap prefers 548 px and absorbs the rest of the width.
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfBaseICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel19))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel20)
                    .addComponent(jtfAliquotaICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel21)
                    .addComponent(jtfValorICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfValorICMSSubstituto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel23))
                .addContainerGap(548, Short.MAX_VALUE))
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel21)
                        .addComponent(jLabel23))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel19)
                        .addComponent(jLabel20)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfValorICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfAliquotaICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfBaseICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfValorICMSSubstituto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(261, Short.MAX_VALUE))
        );

        jTabbedPane2.addTab("ICMS RETIDO", jPanel12);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jftfAliqPIS.setHorizontalAlignment(SwingConstants.RIGHT);
        // Only the text is set here; getValue() is not changed by it. The literal uses ',' as its
        // decimal separator, so whatever reads this rate has to accept that form.
        jftfAliqPIS.setText("0,00");
        jftfAliqPIS.setPreferredSize(new Dimension(75, 30));
        jftfAliqPIS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqPISFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqPISFocusLost(evt);
            }
        });
        jftfAliqPIS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqPISKeyTyped(evt);
            }
        });

        jLabelNome3.setText("Alíquota (%):");

        jLabel7.setText("CST PIS:");

        // Each item is a display string whose first two characters are the CST code. Three entries
        // are section headings, at index 0 ("--SAÍDAS--"), 11 ("--ENTRADAS--") and 34
        // ("--OUTROS--"), and they are ordinary selectable items. So a list position is not a
        // code, and the code has to be read from the text. The COFINS list is the same array and
        // must stay identical, because both combos rely on the same default index.
        jcbPISCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Index 35 is "99 – Outras Operações". Before it come 1 heading, 10 output codes, 1
        // heading, 22 input codes (50–56, 60–67, 70–75, 98) and 1 more heading: 1 + 10 + 1 + 22 +
        // 1 = 35. Inserting or removing any entry above it silently changes the default to another
        // code.
        jcbPISCST.setSelectedIndex(35);
        jcbPISCST.setPreferredSize(new Dimension(256, 30));

        jLabel14.setText("CST COFINS:");

        jcbCOFINSCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Same default as PIS: index 35, "99 – Outras Operações". It only holds while this list
        // matches the PIS list entry for entry.
        jcbCOFINSCST.setSelectedIndex(35);
        jcbCOFINSCST.setPreferredSize(new Dimension(256, 30));

        jftfAliqCOFINS.setHorizontalAlignment(SwingConstants.RIGHT);
        // This is the same text-only initial rate as for PIS, again with ',' as the decimal
        // separator.
        jftfAliqCOFINS.setText("0,00");
        jftfAliqCOFINS.setPreferredSize(new Dimension(75, 30));
        jftfAliqCOFINS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqCOFINSFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqCOFINSFocusLost(evt);
            }
        });
        jftfAliqCOFINS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqCOFINSKeyTyped(evt);
            }
        });

        jLabelNome4.setText("Alíquota (%):");

        jLabel15.setText("Natureza da Receita:");

        jtfNaturezaReceita.setHorizontalAlignment(SwingConstants.CENTER);
        jtfNaturezaReceita.setFont(new Font("Segoe UI", 0, 14));
        jtfNaturezaReceita.setPreferredSize(new Dimension(45, 30));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The fixed 447 px gap at the end always reserves that width to the right of the Natureza
        // da Receita column, adding it to the panel's minimum width.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbCOFINSCST, GroupLayout.Alignment.TRAILING, 0, 442, Short.MAX_VALUE)
                    .addComponent(jcbPISCST, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel14)
                            .addComponent(jLabel7))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jftfAliqCOFINS, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelNome4)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jftfAliqPIS, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelNome3)))
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(jtfNaturezaReceita, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addGap(447, 447, 447))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelNome3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7)
                            .addComponent(jLabel15))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jftfAliqPIS, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNaturezaReceita, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jcbPISCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(28, 28, 28)
                        .addComponent(jcbCOFINSCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel14)
                                .addGap(35, 35, 35))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabelNome4, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfAliqCOFINS, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap(208, Short.MAX_VALUE))
        );

        jTabbedPane2.addTab("PIS/COFINS", jPanel3);

        eLabel7.setText("Valor Custo:");

        eLabel9.setText("Valor Custo + Adc:");

        eLabel10.setText("Margem Lucro (%):");

        eLabel11.setText("Valor Venda:");

        jlEstoqueAtual.setText("Estoque Atual:");

        eLabel13.setText("Estoque Mínimo:");

        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        // The stock fields sit on the left and the four price fields on the right, with a
        // stretching gap between the two groups. The tax sub-tabs fill the full width underneath.
        jpPrincipalLayout.setHorizontalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane2)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfEstoqueMinimo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel13, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrCustoAdc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // The 20 px gap lowers the stock fields to the same line as the price fields, whose labels
        // take that space above them.
        jpPrincipalLayout.setVerticalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jftfEstoqueMinimo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(eLabel13, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlEstoqueAtual, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                                    .addGap(4, 4, 4))
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                            .addComponent(jftfVlrCustoAdc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jTabbedPane2)
                .addContainerGap())
        );

        jtpTabs.addTab("Principal", jpPrincipal);

        jpFornecedores.setLayout(new BorderLayout());

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane2.setMaximumSize(null);
        jScrollPane2.setMinimumSize(null);

        // Ten columns. canEdit is indexed by model column and needs exactly one entry per header,
        // in the same order. A header added without a matching flag makes isCellEditable throw
        // ArrayIndexOutOfBoundsException for that column. Fornecedor and the hidden
        // ProdutoFornecedor column are read-only; every other column can be edited in the grid.
        jtProdForn.setModel(new DefaultTableModel(new Object[][] { }, new String[] { "Código", "Fornecedor", "Referência", "Valor", "Última Compra", "Un XML", "Un Final", "Operação", "Fator", "ProdutoFornecedor" }) {
            boolean[] canEdit = new boolean [] { true, false, true, true, true, true, true, true, true, false };

            // JTable converts the view column to the model column before asking the model. So
            // users dragging columns into another order does not change which cells are editable.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Cell selection combined with the single-selection mode below means one cell is selected
        // at a time, not a whole row.
        jtProdForn.setCellSelectionEnabled(true);
        jtProdForn.setGridColor(new Color(204, 204, 204));
        jtProdForn.setMaximumSize(null);
        // 0 is ListSelectionModel.SINGLE_SELECTION.
        jtProdForn.setSelectionMode(0);
        jtProdForn.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jtProdFornMouseClicked(evt);
            }
        });
        // JTable reports every bound property to this listener. That includes "tableCellEditor",
        // which changes when a cell edit starts and again when it ends. jtProdFornPropertyChange
        // therefore sees unrelated events as well and has to filter by property name. The model
        // was set above, before the listener was added, so that model swap never reached the
        // handler.
        jtProdForn.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jtProdFornPropertyChange(evt);
            }
        });
        jScrollPane2.setViewportView(jtProdForn);
        // This test is always true here. The table builds its columns from the model set above, so
        // columns 0 to 9 exist. The widths address columns by index before any user reordering, so
        // the indexes still match the header array.
        if (jtProdForn.getColumnModel().getColumnCount() > 0) {
            // Código may vary between 65 and 100 px. Valor, Última Compra, Un XML, Un Final,
            // Operação and Fator are fixed, so any extra width goes to Fornecedor and Referência.
            jtProdForn.getColumnModel().getColumn(0).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(0).setPreferredWidth(80);
            jtProdForn.getColumnModel().getColumn(0).setMaxWidth(100);
            jtProdForn.getColumnModel().getColumn(3).setMinWidth(85);
            jtProdForn.getColumnModel().getColumn(3).setPreferredWidth(85);
            jtProdForn.getColumnModel().getColumn(3).setMaxWidth(85);
            jtProdForn.getColumnModel().getColumn(4).setMinWidth(100);
            jtProdForn.getColumnModel().getColumn(4).setPreferredWidth(100);
            jtProdForn.getColumnModel().getColumn(4).setMaxWidth(100);
            jtProdForn.getColumnModel().getColumn(5).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(5).setPreferredWidth(65);
            jtProdForn.getColumnModel().getColumn(5).setMaxWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setPreferredWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setMaxWidth(65);
            jtProdForn.getColumnModel().getColumn(7).setMinWidth(80);
            jtProdForn.getColumnModel().getColumn(7).setPreferredWidth(80);
            jtProdForn.getColumnModel().getColumn(7).setMaxWidth(80);
            jtProdForn.getColumnModel().getColumn(8).setMinWidth(50);
            jtProdForn.getColumnModel().getColumn(8).setPreferredWidth(50);
            jtProdForn.getColumnModel().getColumn(8).setMaxWidth(50);
            // ProdutoForn's column 9 is hidden by giving it 0 px as minimum, preferred and maximum
            // width. It cannot be seen or dragged open, but its values stay in the model and are
            // read through model column 9.
            jtProdForn.getColumnModel().getColumn(9).setMinWidth(0);
            jtProdForn.getColumnModel().getColumn(9).setPreferredWidth(0);
            jtProdForn.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        jpFornecedores.add(jScrollPane2, BorderLayout.CENTER);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        jPanel7.setMaximumSize(null);
        // This toolbar sits in NORTH at a fixed 50 px height. FlowLayout adds its 8 px vertical
        // gap above and below each row: 1 + 8 + 30 + 8 + 1 = 48 px, so exactly one row of buttons
        // fits. The buttons need 135 + 135 + 140 + 135 = 545 px, plus 10 px gaps at both ends and
        // between them (50 px), plus the 20 px side border: 615 px in all. In a narrower tab the
        // last buttons wrap to a second row, which the fixed height cuts off.
        jPanel7.setPreferredSize(new Dimension(50, 50));
        jPanel7.setOpaque(false);
        jPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 8));

        jbInserir.setText("Inserir ");
        jbInserir.setPreferredSize(new Dimension(135, 30));
        jbInserir.setSvgIconScale("sm");
        jbInserir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbInserirActionPerformed(evt);
            }
        });
        jPanel7.add(jbInserir);

        jbPesquisar.setText("Pesquisar");
        jbPesquisar.setPreferredSize(new Dimension(135, 30));
        jbPesquisar.setSvgIconScale("sm");
        jbPesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPesquisarActionPerformed(evt);
            }
        });
        jPanel7.add(jbPesquisar);

        jbExcluir.setText("Excluir");
        jbExcluir.setPreferredSize(new Dimension(140, 30));
        jbExcluir.setSvgIconScale("sm");
        jbExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });
        jPanel7.add(jbExcluir);

        jbAtualizar.setText("Salvar");
        // The supplier Salvar button starts disabled and stays unavailable until something enables
        // it.
        jbAtualizar.setEnabled(false);
        jbAtualizar.setPreferredSize(new Dimension(135, 30));
        jbAtualizar.setSvgIconPath("icons/svg/check.svg");
        jbAtualizar.setSvgIconScale("sm");
        jbAtualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAtualizarActionPerformed(evt);
            }
        });
        jPanel7.add(jbAtualizar);

        jpFornecedores.add(jPanel7, BorderLayout.NORTH);

        jtpTabs.addTab("Fornecedores", jpFornecedores);

        // The Movimentação tab holds two cards: "tabela", with the movement grid, and
        // "carregando", with the loading animation. CardLayout shows the first card added, the
        // table, until show() is called with one of these exact names. Renaming a card breaks
        // every show() call that uses the old name.
        jpMovimentacao.setLayout(new CardLayout());

        // Twelve columns, all read-only. canEdit still needs exactly one entry per header, or
        // isCellEditable throws for the extra column.
        jtMov.setModel(new DefaultTableModel(new Object[][] { }, new String[] { "Data", "Hora", "Número", "Doc.", "Nome Cliente", "Tipo", "Est Anterior", "Quantidade", "Est Atual", "Valor Unit", "Valor Total", "MovDoc" }) {
            boolean[] canEdit = new boolean [] { false, false, false, false, false, false, false, false, false, false, false, false };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jtMov.setGridColor(new Color(204, 204, 204));
        jScrollPane1.setViewportView(jtMov);
        if (jtMov.getColumnModel().getColumnCount() > 0) {
            // Número may grow to 200 px and Nome Cliente from 100 to 2500 px. The other visible
            // columns are fixed and take 620 px together (65 + 55 + 50 + 30 + 80 + 80 + 80 + 90 +
            // 90), so extra width goes to those two.
            jtMov.getColumnModel().getColumn(0).setMinWidth(65);
            jtMov.getColumnModel().getColumn(0).setPreferredWidth(65);
            jtMov.getColumnModel().getColumn(0).setMaxWidth(65);
            jtMov.getColumnModel().getColumn(1).setMinWidth(55);
            jtMov.getColumnModel().getColumn(1).setPreferredWidth(55);
            jtMov.getColumnModel().getColumn(1).setMaxWidth(55);
            jtMov.getColumnModel().getColumn(2).setMinWidth(75);
            jtMov.getColumnModel().getColumn(2).setPreferredWidth(75);
            jtMov.getColumnModel().getColumn(2).setMaxWidth(200);
            jtMov.getColumnModel().getColumn(3).setMinWidth(50);
            jtMov.getColumnModel().getColumn(3).setPreferredWidth(50);
            jtMov.getColumnModel().getColumn(3).setMaxWidth(50);
            jtMov.getColumnModel().getColumn(4).setMinWidth(100);
            jtMov.getColumnModel().getColumn(4).setPreferredWidth(165);
            jtMov.getColumnModel().getColumn(4).setMaxWidth(2500);
            jtMov.getColumnModel().getColumn(5).setMinWidth(30);
            jtMov.getColumnModel().getColumn(5).setPreferredWidth(30);
            jtMov.getColumnModel().getColumn(5).setMaxWidth(30);
            jtMov.getColumnModel().getColumn(6).setMinWidth(80);
            jtMov.getColumnModel().getColumn(6).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(6).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(7).setMinWidth(80);
            jtMov.getColumnModel().getColumn(7).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(7).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(8).setMinWidth(80);
            jtMov.getColumnModel().getColumn(8).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(8).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(9).setMinWidth(90);
            jtMov.getColumnModel().getColumn(9).setPreferredWidth(90);
            jtMov.getColumnModel().getColumn(9).setMaxWidth(90);
            jtMov.getColumnModel().getColumn(10).setMinWidth(90);
            jtMov.getColumnModel().getColumn(10).setPreferredWidth(90);
            jtMov.getColumnModel().getColumn(10).setMaxWidth(90);
            // MovDoc is hidden the same way, with zero width. Its values remain available only
            // through model column 11.
            jtMov.getColumnModel().getColumn(11).setMinWidth(0);
            jtMov.getColumnModel().getColumn(11).setPreferredWidth(0);
            jtMov.getColumnModel().getColumn(11).setMaxWidth(0);
        }

        jpMovimentacao.add(jScrollPane1, "tabela");

        jlCarregando.setHorizontalAlignment(SwingConstants.CENTER);
        // The animated GIF is loaded from the classpath as well. If the file is missing,
        // construction of the whole form fails.
        jlCarregando.setIcon(new ImageIcon(getClass().getResource("/images/loading-75.gif")));
        jlCarregando.setText("Carregando registros, aguarde...");
        jlCarregando.setHorizontalTextPosition(SwingConstants.CENTER);
        jlCarregando.setVerticalTextPosition(SwingConstants.BOTTOM);
        jpMovimentacao.add(jlCarregando, "carregando");

        jtpTabs.addTab("Movimentação", jpMovimentacao);

        jpBalanca.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        // The "<html>" prefix switches the label to HTML rendering, which lets the text wrap when
        // the label gets less width than its text needs.
        jLabel11.setText("<html>Dias de validade do produto:");

        jtfDiasValidade.setHorizontalAlignment(SwingConstants.CENTER);
        jtfDiasValidade.setPreferredSize(new Dimension(65, 30));
        jtfDiasValidade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfDiasValidadeFocusGained(evt);
            }
        });
        jtfDiasValidade.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfDiasValidadeKeyTyped(evt);
            }
        });

        jcbHabilitarExportacao.setText("Habilitar exportação");
        jcbHabilitarExportacao.setPreferredSize(new Dimension(130, 30));

        jcbPesagemCheckout.setText("Pesagem checkout");
        jcbPesagemCheckout.setPreferredSize(new Dimension(130, 30));

        // Each item starts with its type letter, P or U, followed by a description. Index 1 makes
        // "U - Unidade" the initial selection.
        jcbTipoProdBalanca.setModel(new DefaultComboBoxModel<>(new String[] { "P - Peso", "U - Unidade" }));
        jcbTipoProdBalanca.setSelectedIndex(1);
        // The layout fixes this combo at 130 px wide, so the width of 100 set here is overridden.
        // Likewise, the validity field is laid out at 100 px rather than its preferred 65.
        jcbTipoProdBalanca.setPreferredSize(new Dimension(100, 30));

        jLabel2.setText("Tipo:");

        GroupLayout jpBalancaLayout = new GroupLayout(jpBalanca);
        jpBalanca.setLayout(jpBalancaLayout);
        // The fixed 830 px gap at the end always reserves that width to the right of the controls,
        // so it adds to the Balança tab's minimum width.
        jpBalancaLayout.setHorizontalGroup(
            jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpBalancaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbTipoProdBalanca, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfDiasValidade, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jcbHabilitarExportacao, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPesagemCheckout, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(17, 17, 17)))
                .addGap(830, 830, 830))
        );
        jpBalancaLayout.setVerticalGroup(
            jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpBalancaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbHabilitarExportacao, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbPesagemCheckout, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTipoProdBalanca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfDiasValidade, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(365, Short.MAX_VALUE))
        );

        jtpTabs.addTab("Balança", jpBalanca);

        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        jtaObservacao.setColumns(20);
        // One row and 20 columns only set the text area's preferred size. The layout stretches its
        // scroll pane over the remaining space, so more lines are visible than one.
        jtaObservacao.setRows(1);
        jScrollPane3.setViewportView(jtaObservacao);

        jLabelObservacao.setText("Observações:");
        jLabelObservacao.setFont(new Font("Segoe UI Symbol", 0, 12));

        // The titled border goes outside and 8 px of empty space inside, so the promotion fields
        // keep a margin from the title line.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Promoção"), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        jPanel1.setOpaque(false);

        jLabel8.setText("Valor promoção:");

        jLabel9.setText("Incio promoção:");

        jLabel10.setText("Fim promoção:");

        // This is a two-decimal money format with three-digit grouping. With '.' for grouping and
        // ',' for decimals, 1234.5 shows as "1.234,50". HALF_EVEN rounding shows 0.125 as "0,12".
        jtfVlrPromo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jtfVlrPromo.setHorizontalAlignment(SwingConstants.RIGHT);
        // setText does not update getValue(). The value stays null until the text is committed,
        // which under the default focus-lost behaviour (COMMIT_OR_REVERT) happens when the field
        // loses focus holding parsable text. "0,00" matches the display pattern only where ',' is
        // the decimal separator.
        jtfVlrPromo.setText("0,00");
        jtfVlrPromo.setPreferredSize(new Dimension(70, 30));
        jtfVlrPromo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfVlrPromoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfVlrPromoFocusLost(evt);
            }
        });

        jdcPromoIni.setPreferredSize(new Dimension(120, 30));

        jdcPromoFim.setPreferredSize(new Dimension(120, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jdcPromoIni, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(jdcPromoFim, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfVlrPromo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
            )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jdcPromoFim, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel8)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfVlrPromo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel9)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jdcPromoIni, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                    )
                )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        jPanel15.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Combustível - ANP"), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        jPanel15.setOpaque(false);

        jLabel12.setText("Código ANP:");

        jLabel13.setText("Descrição ANP:");

        jtfCodigoANP.setPreferredSize(new Dimension(110, 30));

        jtfDescricaoANP.setPreferredSize(new Dimension(64, 30));

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfCodigoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12))
                .addGap(18, 18, 18)
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel15Layout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addGap(0, 241, Short.MAX_VALUE)
                    )
                    .addComponent(jtfDescricaoANP, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                )
                .addContainerGap()
            )
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel15Layout.createSequentialGroup()
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(jLabel13)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfCodigoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfDescricaoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        jlDataCadastro.setPreferredSize(new Dimension(150, 30));

        jLabelFantasia2.setText("Data de cadastro:");

        jLabelFantasia3.setText("Data de atualização:");

        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));

        jlUsuario.setHorizontalAlignment(SwingConstants.CENTER);
        jlUsuario.setPreferredSize(new Dimension(58, 30));

        jLabelFantasia1.setText("Usuário:");

        jcbNaoInformarObsEmNfe.setText("Não informar observação em NF-e");
        jcbNaoInformarObsEmNfe.setFocusable(false);

        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        // The promotion and ANP panels share the top row, with a fixed 195 px gap between them.
        // Below them, the observation area stretches, while the user and date labels keep a narrow
        // column of their own on the right.
        jpAdicionaisLayout.setHorizontalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(195, 195, 195)
                        .addComponent(jPanel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        .addContainerGap()
                    )
                    .addGroup(GroupLayout.Alignment.TRAILING, jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                                .addComponent(jLabelObservacao)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jcbNaoInformarObsEmNfe)
                            )
                            .addComponent(jScrollPane3)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabelFantasia2)
                            .addComponent(jLabelFantasia3)
                            .addComponent(jlUsuario, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                            .addComponent(jLabelFantasia1)
                            .addComponent(jlDataCadastro, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(jlDataAtualizacao, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        )
                    )
                )
            )
        );
        // The flexible gap (0, 166, MAX) pushes the user and date labels to the bottom of their
        // column, level with the lower part of the observation area.
        jpAdicionaisLayout.setVerticalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(jPanel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                )
                .addGap(4, 4, 4)
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelObservacao, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbNaoInformarObsEmNfe)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3)
                    )
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGap(0, 166, Short.MAX_VALUE)
                        .addComponent(jLabelFantasia1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelFantasia2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelFantasia3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    )
                )
                .addContainerGap()
            )
        );

        jtpTabs.addTab("Adicionais", jpAdicionais);

        // The nesting, from the outside in, is: content pane CENTER → jPanel13 with its side
        // padding → ePanelRound1 → jtpTabs.
        ePanelRound1.add(jtpTabs, BorderLayout.CENTER);

        jPanel13.add(ePanelRound1, BorderLayout.CENTER);

        getContentPane().add(jPanel13, java.awt.BorderLayout.CENTER);

        jpAcoes.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        // The footer's height is fixed at 50 px in SOUTH. The 864 px width is replaced by the
        // frame's width.
        jpAcoes.setPreferredSize(new Dimension(864, 50));

        jLabel5.setText("* Campos obrigatório para documentos fiscais");
        jLabel5.setFont(new Font("Segoe UI Semilight", 0, 12));
        // UIManager.getColor returns null when the active look and feel defines no
        // "Label.danger.foreground". A null foreground makes the label inherit its parent's
        // colour, so the note then appears in the normal text colour instead of failing.
        jLabel5.setForeground(UIManager.getColor("Label.danger.foreground"));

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

        buttonAjuda1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAjuda1ActionPerformed(evt);
            }
        });

        GroupLayout jpAcoesLayout = new GroupLayout(jpAcoes);
        jpAcoes.setLayout(jpAcoesLayout);
        // The help button and the note stay on the left. Salvar and Cancelar are pushed to the
        // right by a gap that prefers 425 px and grows with the frame.
        jpAcoesLayout.setHorizontalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 425, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpAcoesLayout.setVerticalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The footer is added last among the three regions. Its fixed 50 px height is subtracted
        // from the space left for the tabs.
        getContentPane().add(jpAcoes, java.awt.BorderLayout.SOUTH);

        // pack() sizes the frame from its preferred size. That size was set explicitly to 1178 x
        // 650, so the frame opens at exactly that size regardless of what the content would need.
        // pack() has to stay the last step, after every panel has been added.
        pack();
    }
}
