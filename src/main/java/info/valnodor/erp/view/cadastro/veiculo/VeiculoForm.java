/*
 * Edits one vehicle record on three tabs: identification, prices and tax choices; a table of its
 * document movements; and notes with audit labels. The constructor builds the widgets, then either
 * loads a stored record through setVeiculo and starts carregaMovimentacao, or fills both tax combo
 * boxes with the blank entry selected. Key listeners limit typing, focus listeners reformat
 * currency text and call calculoVenda to refill the sale price, and the classfiscal field carries
 * the chosen tax classification between search, removal and save. salvar validates, builds a
 * Veiculo, saves or updates it by whether the code field is blank, then closes.
 */
package info.valnodor.erp.view.cadastro.veiculo;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.ColorListCellRenderer;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaClassfiscal;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame whose widget fields are all created in initComponents; every other method reads
 * and writes those fields directly, so each one assumes the constructor has already run
 * initComponents.
 */
public final class VeiculoForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(VeiculoForm.class);
    /**
     * One controller of each kind per open form: the NatOper and SitTrib controllers fill the two
     * tax combo boxes, the Veiculo controller loads by id and saves or updates, and the Doc
     * controller supplies the movement rows fetched off the event thread.
     */
    private final NatOperController natOperController = new NatOperController();
    private final SitTribController sitTribController = new SitTribController();
    private final VeiculoController veiculoController = new VeiculoController();
    private final DocController docController = new DocController();
    /**
     * Tax classification chosen for this vehicle, kept as a whole object because salvar needs more
     * than the code shown in the read-only NCM field; pesquisarClassfiscal and setVeiculo set it,
     * the remove button sets it back to null, and null is saved as an empty Optional.
     */
    private Classfiscal classfiscal = null;

    /**
     * Blank form for a new vehicle: passing null sends the main constructor down its else branch,
     * so nothing is loaded and the code field stays empty, which later makes salvar call save
     * rather than update.
     */
    public VeiculoForm() {
        this(null);
    }

    /**
     * Builds the widgets first because every later step touches them; with a record, the stored
     * data is reloaded by its id and the movement tab is then filled, otherwise only the two tax
     * combo boxes are populated.
     */
    public VeiculoForm(Veiculo veiculo) {
        initComponents();
        // Gives each JComponent that ErpUtil.findComponents returns from the content pane its own
        // Eventos listener, so Enter, F12 and Escape act as form shortcuts wherever focus sits, on
        // top of the field-specific listeners set in initComponents.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new Eventos()));
        // Client property read by the FlatLaf look and feel to style the footer panel; the next
        // line colours the mandatory-fields note with the UI default named Danger, falling back to
        // red when the theme defines none.
        jPanel1.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jlCamposObg.setForeground(FlatUIUtils.getUIColor("Danger", Color.RED));

        // setVeiculo must run before carregaMovimentacao: the background query parses the id from
        // the code field, which stays empty until setVeiculo writes it.
        if (Objects.nonNull(veiculo)) {
            setVeiculo(veiculo);
            carregaMovimentacao();
        } else {
            // Id 0 is passed so that, unless a stored entry really has id 0, no entry matches and
            // the blank entry added first keeps the selection in each combo box.
            comboboxNatOper(0L);
            comboboxSitTrib(0L);
        }
    }

    /**
     * Form-wide shortcut listener that acts on key release: Enter and F12 press the save button
     * programmatically, running the same path as a mouse click, and Escape closes the frame
     * without saving.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            // doClick goes through the button's action listener, so validarCampos inside salvar
            // still decides whether anything is stored; a failed validation leaves the frame open.
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
                jbSalvar.doClick();
            }
            // dispose closes at once without prompting, discarding any unsaved edits.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }

    /**
     * Creates every widget, wires each listener to the matching private handler below, then places
     * three tabs in the centre and the save and close footer at the bottom. The card names added
     * to jpMovimentacao and the column order of jtMov are relied on by carregaMovimentacao, so
     * they must change together.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jpPrincipal = new JPanel();
        jLabelCodigo = new JLabel();
        jLabelNome = new JLabel();
        jtfCodigo = new JTextField();
        jtfOpcionais = new JTextField();
        jLabelCodigo1 = new JLabel();
        jtfChassi = new JTextField();
        jLabelCodigo2 = new JLabel();
        jtfMarca = new JTextField();
        jLabelCodigo3 = new JLabel();
        jtfRenavan = new JTextField();
        jtfModelo = new JTextField();
        jLabelCodigo4 = new JLabel();
        jftfAnoFab = new JFormattedTextField();
        jLabelCodigo5 = new JLabel();
        jftfAnoMod = new JFormattedTextField();
        jLabelCodigo6 = new JLabel();
        jLabelCodigo7 = new JLabel();
        jLabelCodigo8 = new JLabel();
        jftfPlaca = new JFormattedTextField();
        jLabelCEP = new JLabel();
        jftfVlrCusto = new JFormattedTextField();
        jftfVlrVenda = new JFormattedTextField();
        jLabelIBGE = new JLabel();
        jLabelCEP1 = new JLabel();
        jftfVlrCotacao = new JFormattedTextField();
        jftfVlrMargem = new JFormattedTextField();
        jLabelIBGE3 = new JLabel();
        jftfKM = new JTextField();
        jLabelCodigo9 = new JLabel();
        jcbSituacao = new JComboBox<>();
        jLabelCodigo10 = new JLabel();
        jcbCor = new JComboBox<>();
        jTabbedPane2 = new JTabbedPane();
        jPanel2 = new JPanel();
        jcbCFOP = new JComboBox<>();
        eLabel7 = new ELabel();
        eLabel6 = new ELabel();
        jcbCST = new JComboBox();
        eLabel8 = new ELabel();
        jPanel_NCM = new JPanel();
        jtf_CodigoNCM = new JTextField();
        jbBuscaNCM = new ButtonPesquisar();
        jbRemoverNCM = new ButtonRemover();
        jLabelCodigo11 = new JLabel();
        jtfCilindradas = new JTextField();
        jpMovimentacao = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtMov = new JTable();
        panelCarregando1 = new PanelCarregando();
        jpAdicionais = new JPanel();
        jScrollPane3 = new JScrollPane();
        jtaObservacao = new JTextArea();
        jLabelObservacao = new JLabel();
        jlDataCadastro = new ELabel();
        jLabelFantasia2 = new JLabel();
        jLabelFantasia3 = new JLabel();
        jlDataAtualizacao = new ELabel();
        jlUsuario = new ELabel();
        jLabelFantasia1 = new JLabel();
        jPanel1 = new JPanel();
        jlCamposObg = new JLabel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();

        // The frame can be closed, iconified, maximized and resized within its desktop; minimum
        // and preferred size are both 982 by 552 pixels.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de Veículo");
        // getResource returns null when the icon is missing from the classpath, and ImageIcon
        // cannot be built from a null URL, so this resource path must stay valid for the form to
        // open.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(982, 552));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(982, 552));

        jTabbedPane1.setFocusable(false);

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabelCodigo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo.setText("Código:");

        jLabelNome.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelNome.setText("Opcionais:");

        // Neither editable nor enabled: the field only displays the stored id, and its being blank
        // is what marks the record as new for salvar and what carregaMovimentacao parses as the
        // id.
        jtfCodigo.setEditable(false);
        jtfCodigo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(80, 30));

        jtfOpcionais.setFont(new Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jtfOpcionais.setPreferredSize(new Dimension(64, 30));
        // Each text field gets keyPressed and keyTyped hooks; the keyTyped ones do the work,
        // limiting length or characters before the typed character reaches the document.
        jtfOpcionais.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfOpcionaisKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfOpcionaisKeyTyped(evt);
            }
        });

        jLabelCodigo1.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo1.setText("Renavan:");

        jtfChassi.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfChassi.setPreferredSize(new Dimension(180, 30));
        jtfChassi.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfChassiKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfChassiKeyTyped(evt);
            }
        });

        jLabelCodigo2.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo2.setText("Chassi:");

        jtfMarca.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfMarca.setPreferredSize(new Dimension(64, 30));
        jtfMarca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfMarcaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfMarcaKeyTyped(evt);
            }
        });

        jLabelCodigo3.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo3.setText("Marca:");

        jtfRenavan.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfRenavan.setPreferredSize(new Dimension(64, 30));
        jtfRenavan.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfRenavanKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfRenavanKeyTyped(evt);
            }
        });

        jtfModelo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfModelo.setPreferredSize(new Dimension(64, 30));
        jtfModelo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfModeloKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfModeloKeyTyped(evt);
            }
        });

        jLabelCodigo4.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo4.setText("Modelo:");

        // The mask has four digit placeholders, so the year fields accept only digits; an
        // untouched or emptied field trims to an empty string, which makes salvar store null.
        // ParseException only arises for a malformed mask, so it is just printed.
        try {
            jftfAnoFab.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        jftfAnoFab.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfAnoFab.setPreferredSize(new Dimension(90, 30));
        // Focus gain selects the whole year so that typing a new one replaces it.
        jftfAnoFab.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAnoFabFocusGained(evt);
            }
        });
        jftfAnoFab.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAnoFabKeyPressed(evt);
            }
        });

        jLabelCodigo5.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo5.setText("Ano Fab:");

        try {
            jftfAnoMod.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        jftfAnoMod.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfAnoMod.setPreferredSize(new Dimension(90, 30));
        jftfAnoMod.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAnoModFocusGained(evt);
            }
        });
        jftfAnoMod.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAnoModKeyPressed(evt);
            }
        });

        jLabelCodigo6.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo6.setText("Ano Mod:");

        jLabelCodigo7.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo7.setText("Cor:");

        jLabelCodigo8.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo8.setText("Placa:");

        jftfPlaca.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfPlaca.setPreferredSize(new Dimension(64, 30));
        // The plate field uses three listeners: keyTyped caps its length and restricts characters,
        // keyReleased strips dashes and upper-cases the text after every key.
        jftfPlaca.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfPlacaFocusLost(evt);
            }
        });
        jftfPlaca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfPlacaKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfPlacaKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfPlacaKeyTyped(evt);
            }
        });

        jLabelCEP.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCEP.setText("Valor Custo (R$):");

        jftfVlrCusto.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrCusto.setPreferredSize(new Dimension(115, 30));
        // The four price fields share one pattern: focus gain selects all text, keyTyped allows
        // only digits and comma, and focus loss reparses and reformats the text; for cost, quote
        // and margin it also recomputes the sale price.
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

        jftfVlrVenda.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrVenda.setPreferredSize(new Dimension(115, 30));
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

        jLabelIBGE.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelIBGE.setText("Valor Venda (R$):");

        jLabelCEP1.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCEP1.setText("Valor Cotação (R$):");

        jftfVlrCotacao.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrCotacao.setPreferredSize(new Dimension(115, 30));
        jftfVlrCotacao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrCotacaoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrCotacaoFocusLost(evt);
            }
        });
        jftfVlrCotacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrCotacaoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrCotacaoKeyTyped(evt);
            }
        });

        jftfVlrMargem.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrMargem.setPreferredSize(new Dimension(115, 30));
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

        jLabelIBGE3.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelIBGE3.setText("Margem Lucro (%):");

        jftfKM.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfKM.setPreferredSize(new Dimension(64, 30));
        // jftfKM is a plain JTextField, so its focus-gained handler takes the JTextField branch
        // and selects at once instead of through invokeLater.
        jftfKM.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfKMFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfKMFocusLost(evt);
            }
        });
        jftfKM.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfKMKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfKMKeyTyped(evt);
            }
        });

        jLabelCodigo9.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo9.setText("Kilometragem:");

        // The situation is stored as the chosen label's text and reselected by equal string in
        // setVeiculo; this model starts with its first entry, Em Estoque, selected.
        jcbSituacao.setModel(new DefaultComboBoxModel(new String[] { "Em Estoque", "Consignado", "Vendido" }));
        jcbSituacao.setPreferredSize(new Dimension(120, 30));
        jcbSituacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbSituacaoKeyPressed(evt);
            }
        });

        jLabelCodigo10.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo10.setText("Situação:");

        // Editable so colours outside the list can be typed; index -1 leaves it blank at first,
        // and both salvar and setVeiculo go through the editor's item rather than the selected
        // index, upper-casing the text.
        jcbCor.setEditable(true);
        jcbCor.setModel(new DefaultComboBoxModel(new String[] { "AMARELO", "AZUL", "BEGE", "BRANCA", "CINZA", "DOURADA", "GRENA", "LARANJA", "MARROM", "PRATA", "PRETA", "ROSA", "ROXA", "VERDE", "VERMELHA", "FANTASIA" }));
        jcbCor.setSelectedIndex(-1);
        jcbCor.setPreferredSize(new Dimension(150, 30));
        jcbCor.setRenderer(new ColorListCellRenderer());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // Filled at runtime by comboboxNatOper with a blank NatOper in position 0 followed by the
        // matching entries; salvar treats index 0 as no choice.
        jcbCFOP.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jcbCFOP.setPreferredSize(new Dimension(49, 35));
        jcbCFOP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCFOPKeyPressed(evt);
            }
        });

        // The three tax labels are marked with setRequiredShow, matching the footer note about
        // fields needed for fiscal documents; validarCampos does not check them, so a vehicle can
        // be saved without any tax choice.
        eLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel7.setText("Natureza de Operação (CFOP):");
        eLabel7.setRequiredShow(true);

        eLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel6.setText("Classificação Fiscal (NCM):");
        eLabel6.setRequiredShow(true);

        // Raw JComboBox filled by comboboxSitTrib with SitTrib objects, blank entry first; salvar
        // casts the selection back to SitTrib.
        jcbCST.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jcbCST.setPreferredSize(new Dimension(49, 35));
        jcbCST.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCSTKeyPressed(evt);
            }
        });

        eLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel8.setText("Situação Tributária (CST):");
        eLabel8.setRequiredShow(true);

        // BorderLayout row with 6 pixels between cells: search button at the line start, the NCM
        // code in the centre taking the spare width, the remove button at the line end.
        jPanel_NCM.setOpaque(false);
        jPanel_NCM.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM.setLayout(new BorderLayout(6, 0));

        // Read-only, so the NCM code changes only through the search dialog (button or F1) or the
        // remove button, each of which updates classfiscal together with this text.
        jtf_CodigoNCM.setEditable(false);
        jtf_CodigoNCM.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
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

        // Tax tab layout: the CFOP combo and the NCM panel share the first row under their labels,
        // and the CST combo spans the full width below.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 589, Short.MAX_VALUE))
                            .addComponent(jcbCFOP, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                                .addGap(27, 27, 27))
                            .addComponent(jPanel_NCM, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jcbCST, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            )
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jcbCFOP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel_NCM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jcbCST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        jTabbedPane2.addTab("Tributação - ICMS", jPanel2);

        jLabelCodigo11.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo11.setText("Cilindradas:");

        jtfCilindradas.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfCilindradas.setPreferredSize(new Dimension(64, 30));
        jtfCilindradas.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfCilindradasKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfCilindradasKeyTyped(evt);
            }
        });

        // Main tab layout: code, brand, model, plate and both years on the first row; renavan,
        // chassi, mileage, options and colour on the second; cylinders, the four prices and
        // situation on the third; the tax sub-tabs take the remaining height.
        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        jpPrincipalLayout.setHorizontalGroup(
            jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTabbedPane2, Alignment.TRAILING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jLabelCodigo, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jLabelCodigo3)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfMarca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo4)
                            .addComponent(jtfModelo, GroupLayout.PREFERRED_SIZE, 221, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo8)
                            .addComponent(jftfPlaca, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo5)
                            .addComponent(jftfAnoFab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo6)
                            .addComponent(jftfAnoMod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo11)
                            .addComponent(jtfCilindradas, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCEP)
                            .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabelCEP1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jftfVlrCotacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelIBGE3)
                            .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelIBGE)
                            .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo10)
                            .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo1)
                            .addComponent(jtfRenavan, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo2)
                            .addComponent(jtfChassi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.TRAILING, false)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jLabelCodigo9)
                                .addGap(22, 22, 22))
                            .addComponent(jftfKM, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jtfOpcionais, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jLabelNome)
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelCodigo7)
                            .addComponent(jcbCor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jpPrincipalLayout.setVerticalGroup(
            jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelCodigo)
                        .addGap(6, 6, 6)
                        .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelCodigo3)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelCodigo4)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jtfModelo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabelCodigo6)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jftfAnoMod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabelCodigo5)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jftfAnoFab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelCodigo8)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jftfPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addComponent(jtfOpcionais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabelCodigo7)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGap(23, 23, 23)
                        .addComponent(jcbCor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCodigo2)
                                .addComponent(jLabelCodigo1))
                            .addGap(6, 6, 6)
                            .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jtfRenavan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfChassi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCodigo9)
                                .addComponent(jLabelNome, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                            .addGap(6, 6, 6)
                            .addComponent(jftfKM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabelCodigo10)
                    .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabelIBGE3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelIBGE, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(jpPrincipalLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jLabelCEP1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addGap(6, 6, 6)
                                .addComponent(jftfVlrCotacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabelCEP, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addGap(6, 6, 6)
                            .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelCodigo11)
                        .addGap(6, 6, 6)
                        .addComponent(jtfCilindradas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(22, 22, 22)
                .addComponent(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );

        jTabbedPane1.addTab("Principal", jpPrincipal);

        // CardLayout lets the movement tab swap between the table and a loading panel; the names
        // tabela and carregando given below are exactly the ones carregaMovimentacao shows.
        jpMovimentacao.setLayout(new CardLayout());

        // Twelve columns whose order must match the Object array built in carregaMovimentacao; the
        // last, MovDoc, carries the movement object itself.
        jtMov.setModel(new DefaultTableModel(
            new Object[][] {
            },
            new String []{
                "Data", "Hora", "Número", "Doc.", "Nome Cliente", "Tipo", "Quantidade", "Est Anterior", "Est Atual", "Valor Unit", "Valor Total", "MovDoc"
            }
        ) {
            // One flag per column, all false, so isCellEditable refuses editing in every cell; the
            // array length must equal the column count, since isCellEditable indexes it by column.
            boolean[] canEdit = new boolean []{
                false, false, false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jtMov.setGridColor(new Color(204, 204, 204));
        jScrollPane1.setViewportView(jtMov);
        // Fixed widths keep the date, time, document and type columns from stretching, while the
        // client name column may widen up to 2500 pixels.
        if (jtMov.getColumnModel().getColumnCount() > 0) {
            jtMov.getColumnModel().getColumn(0).setMinWidth(100);
            jtMov.getColumnModel().getColumn(0).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(0).setMaxWidth(100);
            jtMov.getColumnModel().getColumn(1).setMinWidth(100);
            jtMov.getColumnModel().getColumn(1).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(1).setMaxWidth(100);
            jtMov.getColumnModel().getColumn(2).setMinWidth(75);
            jtMov.getColumnModel().getColumn(2).setPreferredWidth(75);
            jtMov.getColumnModel().getColumn(2).setMaxWidth(250);
            jtMov.getColumnModel().getColumn(3).setMinWidth(50);
            jtMov.getColumnModel().getColumn(3).setPreferredWidth(50);
            jtMov.getColumnModel().getColumn(3).setMaxWidth(50);
            jtMov.getColumnModel().getColumn(4).setMinWidth(80);
            jtMov.getColumnModel().getColumn(4).setPreferredWidth(120);
            jtMov.getColumnModel().getColumn(4).setMaxWidth(2500);
            jtMov.getColumnModel().getColumn(5).setMinWidth(50);
            jtMov.getColumnModel().getColumn(5).setPreferredWidth(50);
            jtMov.getColumnModel().getColumn(5).setMaxWidth(50);
            jtMov.getColumnModel().getColumn(6).setMinWidth(80);
            jtMov.getColumnModel().getColumn(6).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(6).setMaxWidth(250);
            jtMov.getColumnModel().getColumn(7).setMinWidth(100);
            jtMov.getColumnModel().getColumn(7).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(7).setMaxWidth(250);
            jtMov.getColumnModel().getColumn(8).setMinWidth(100);
            jtMov.getColumnModel().getColumn(8).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(8).setMaxWidth(250);
            jtMov.getColumnModel().getColumn(9).setMinWidth(100);
            jtMov.getColumnModel().getColumn(9).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(9).setMaxWidth(250);
            jtMov.getColumnModel().getColumn(10).setMinWidth(100);
            jtMov.getColumnModel().getColumn(10).setPreferredWidth(100);
            jtMov.getColumnModel().getColumn(10).setMaxWidth(250);
            // Minimum, preferred and maximum width of zero hide the MovDoc column while keeping
            // the object in the model for code that reads a row.
            jtMov.getColumnModel().getColumn(11).setMinWidth(0);
            jtMov.getColumnModel().getColumn(11).setPreferredWidth(0);
            jtMov.getColumnModel().getColumn(11).setMaxWidth(0);
        }

        jpMovimentacao.add(jScrollPane1, "tabela");
        jpMovimentacao.add(panelCarregando1, "carregando");

        jTabbedPane1.addTab("Movimentação", jpMovimentacao);

        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // One visible row to start with; the layout below stretches its scroll pane to fill the
        // rest of the tab.
        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(1);
        jScrollPane3.setViewportView(jtaObservacao);

        jLabelObservacao.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelObservacao.setText("Observações:");

        jlDataCadastro.setPreferredSize(new Dimension(150, 30));

        jLabelFantasia2.setText("Data de cadastro:");

        jLabelFantasia3.setText("Data de atualização:");

        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));

        jlUsuario.setHorizontalAlignment(SwingConstants.CENTER);
        jlUsuario.setPreferredSize(new Dimension(58, 30));

        jLabelFantasia1.setText("Usuário:");

        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        jpAdicionaisLayout.setHorizontalGroup(
            jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 1005, Short.MAX_VALUE)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabelObservacao)
                        .addGap(0, 935, Short.MAX_VALUE))
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelFantasia1))
                        .addPreferredGap(ComponentPlacement.RELATED, 535, Short.MAX_VALUE)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelFantasia2))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelFantasia3)
                            .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jpAdicionaisLayout.setVerticalGroup(
            jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.TRAILING, false)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGap(0, 6, Short.MAX_VALUE)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelFantasia3)
                            .addComponent(jLabelFantasia2))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabelFantasia1)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(24, 24, 24)
                .addComponent(jLabelObservacao)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Adicionais", jpAdicionais);

        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

        // Footer with the mandatory-fields note on the left and the save and close buttons pushed
        // right by a stretchable gap.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jPanel1.setPreferredSize(new Dimension(1038, 50));

        jlCamposObg.setFont(new Font("Segoe UI Semilight", 0, 12)); // NOI18N
        jlCamposObg.setText("* Campos obrigatórios para a emissão de documentos fiscais.");

        // Both footer buttons only delegate; salvar and dispose hold the behaviour.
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

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlCamposObg)
                .addPreferredGap(ComponentPlacement.RELATED, 392, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jlCamposObg, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 7, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        // pack sizes the frame from the preferred sizes, here the 982 by 552 set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * On leaving the margin field, parses the text and writes it back in currency format. On a
     * parse error the field is emptied, focus is requested back and a dialog shows the message.
     * calculoVenda runs in both cases, so the sale price follows the new margin.
     */
    private void jftfVlrMargemFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrMargemFocusLost
        try {
            BigDecimal vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
            jftfVlrMargem.setText(FormatterUtil.currency(vlrMargem));
        } catch (Exception ex) {
            jftfVlrMargem.setText("");
            jftfVlrMargem.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor da margem!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        calculoVenda();
    }//GEN-LAST:event_jftfVlrMargemFocusLost

    /**
     * Same reformatting for the cost field; since calculoVenda uses the cost only when the quote
     * is zero or less, changing the cost while the quote is positive recomputes the sale price
     * from the quote, leaving it unchanged.
     */
    private void jftfVlrCustoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrCustoFocusLost
        try {
            BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            jftfVlrCusto.setText(FormatterUtil.currency(vlrCusto));
        } catch (Exception ex) {
            jftfVlrCusto.setText("");
            jftfVlrCusto.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        calculoVenda();
    }//GEN-LAST:event_jftfVlrCustoFocusLost

    /**
     * JFormattedTextField adjusts its text and caret in its own focus handling, which would undo
     * an immediate selection; invokeLater queues selectAll to run after that. A plain JTextField
     * is selected at once.
     */
    private void jftfVlrCustoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrCustoFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrCustoFocusGained

    /**
     * Same select-all on focus as the cost field, applied to the margin.
     */
    private void jftfVlrMargemFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrMargemFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrMargemFocusGained

    /**
     * Same select-all on focus, applied to the sale price.
     */
    private void jftfVlrVendaFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrVendaFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrVendaFocusGained

    /**
     * Reformats a hand-typed sale price but, unlike the other three price fields, does not call
     * calculoVenda; the typed price stays until cost, quote or margin is next left, when
     * calculoVenda overwrites it if the margin is above zero.
     */
    private void jftfVlrVendaFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrVendaFocusLost
        try {
            BigDecimal vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());
            jftfVlrVenda.setText(FormatterUtil.currency(vlrVenda));
        } catch (Exception ex) {
            jftfVlrVenda.setText("");
            jftfVlrVenda.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor de venda!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfVlrVendaFocusLost

    /**
     * Once the text already holds 100 characters, the typed character is swapped for a form-feed
     * control character, which Swing's default key-typed action does not insert, so typing stops
     * at 100; keys handled by key-pressed bindings, such as Backspace, still work.
     */
    private void jtfOpcionaisKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfOpcionaisKeyTyped
        if (jtfOpcionais.getText().length() > 99) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfOpcionaisKeyTyped

    /**
     * Allows only digits and the comma decimal separator; anything else, including a period or a
     * minus sign, is consumed before it reaches the field.
     */
    private void jftfVlrCustoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrCustoKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrCustoKeyTyped

    /**
     * Same digit-and-comma filter as the cost field.
     */
    private void jftfVlrMargemKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrMargemKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrMargemKeyTyped

    /**
     * Same digit-and-comma filter as the cost field.
     */
    private void jftfVlrVendaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrVendaKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrVendaKeyTyped

    /**
     * Caps the brand at 60 characters with the same form-feed swap used for the options field.
     */
    private void jtfMarcaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfMarcaKeyTyped
        if (jtfMarca.getText().length() > 59) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfMarcaKeyTyped

    /**
     * Same select-all on focus, applied to the quote.
     */
    private void jftfVlrCotacaoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrCotacaoFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrCotacaoFocusGained

    /**
     * Reformats the quote; when it is above zero, calculoVenda prices from it instead of from the
     * cost. Its error message calls it custo+adc.
     */
    private void jftfVlrCotacaoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrCotacaoFocusLost
        try {
            BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCotacao.getText());
            jftfVlrCotacao.setText(FormatterUtil.currency(vlrCusto));
        } catch (Exception ex) {
            jftfVlrCotacao.setText("");
            jftfVlrCotacao.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo+adc!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        calculoVenda();
    }//GEN-LAST:event_jftfVlrCotacaoFocusLost

    /**
     * Same digit-and-comma filter as the other price fields.
     */
    private void jftfVlrCotacaoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrCotacaoKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrCotacaoKeyTyped

    private void jtfOpcionaisKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfOpcionaisKeyPressed
    }//GEN-LAST:event_jtfOpcionaisKeyPressed

    private void jtfRenavanKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfRenavanKeyPressed
    }//GEN-LAST:event_jtfRenavanKeyPressed

    private void jtfChassiKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfChassiKeyPressed
    }//GEN-LAST:event_jtfChassiKeyPressed

    private void jtfMarcaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfMarcaKeyPressed
    }//GEN-LAST:event_jtfMarcaKeyPressed

    private void jftfVlrCustoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrCustoKeyPressed
    }//GEN-LAST:event_jftfVlrCustoKeyPressed

    private void jftfVlrCotacaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrCotacaoKeyPressed
    }//GEN-LAST:event_jftfVlrCotacaoKeyPressed

    private void jftfVlrMargemKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrMargemKeyPressed
    }//GEN-LAST:event_jftfVlrMargemKeyPressed

    private void jftfVlrVendaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrVendaKeyPressed
    }//GEN-LAST:event_jftfVlrVendaKeyPressed

    private void jcbCFOPKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbCFOPKeyPressed
    }//GEN-LAST:event_jcbCFOPKeyPressed

    private void jcbCSTKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbCSTKeyPressed
    }//GEN-LAST:event_jcbCSTKeyPressed

    private void jtfModeloKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfModeloKeyPressed
    }//GEN-LAST:event_jtfModeloKeyPressed

    /**
     * Caps the model at 60 characters with the form-feed swap.
     */
    private void jtfModeloKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfModeloKeyTyped
        if (jtfModelo.getText().length() > 59) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfModeloKeyTyped

    private void jftfKMKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfKMKeyPressed
    }//GEN-LAST:event_jftfKMKeyPressed

    private void jftfPlacaFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfPlacaFocusLost
    }//GEN-LAST:event_jftfPlacaFocusLost

    private void jftfPlacaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfPlacaKeyPressed
    }//GEN-LAST:event_jftfPlacaKeyPressed

    private void jcbSituacaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbSituacaoKeyPressed
    }//GEN-LAST:event_jcbSituacaoKeyPressed

    /**
     * Caps the chassi at 60 characters with the form-feed swap.
     */
    private void jtfChassiKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfChassiKeyTyped
        if (jtfChassi.getText().length() > 59) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfChassiKeyTyped

    /**
     * Caps the renavan at 60 characters with the form-feed swap.
     */
    private void jtfRenavanKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfRenavanKeyTyped
        if (jtfRenavan.getText().length() > 59) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfRenavanKeyTyped

    private void jftfKMFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfKMFocusLost
    }//GEN-LAST:event_jftfKMFocusLost

    /**
     * jftfKM is a JTextField, so only the else branch runs here and the text is selected at once.
     */
    private void jftfKMFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfKMFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfKMFocusGained

    /**
     * Mileage accepts digits only, without a comma; salvar still strips a km suffix, which typed
     * input alone cannot produce.
     */
    private void jftfKMKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfKMKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfKMKeyTyped

    /**
     * Runs after each key release, removing dashes and upper-casing the whole text, so abc-1d23
     * becomes ABC1D23; outside a character class the dash is a literal in replaceAll's pattern.
     */
    private void jftfPlacaKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jftfPlacaKeyReleased
        // Formata a placa
        String valor = jftfPlaca.getText().replaceAll("-", "").toUpperCase();
        jftfPlaca.setText(valor);
    }//GEN-LAST:event_jftfPlacaKeyReleased

    /**
     * With seven or more non-dash characters already present, the typed character becomes a form
     * feed; the check below then consumes it because a form feed is neither letter nor digit, so
     * the plate stops at seven characters. Below that limit only ASCII letters and digits pass.
     */
    private void jftfPlacaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfPlacaKeyTyped
        if (jftfPlaca.getText().replaceAll("-", "").length() > 6) {
            evt.setKeyChar('\f');
        }
        
        // Verifica se o caractere digitado é um número ou uma letra.
        final String caracteres = "0987654321abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfPlacaKeyTyped

    private void jftfAnoModKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfAnoModKeyPressed
    }//GEN-LAST:event_jftfAnoModKeyPressed

    /**
     * Selects the model year after focus gain so a new four-digit year replaces the old one.
     */
    private void jftfAnoModFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfAnoModFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAnoModFocusGained

    private void jftfAnoFabKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfAnoFabKeyPressed
    }//GEN-LAST:event_jftfAnoFabKeyPressed

    /**
     * Selects the manufacture year after focus gain so a new four-digit year replaces the old one.
     */
    private void jftfAnoFabFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfAnoFabFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAnoFabFocusGained

    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void jbCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    /**
     * F1 in the NCM code field opens the same classification search as the search button.
     */
    private void jtf_CodigoNCMKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtf_CodigoNCMKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarClassfiscal();
        }
    }//GEN-LAST:event_jtf_CodigoNCMKeyPressed

    /**
     * Digit-only filter; the field is not editable, so typed characters cannot change it anyway.
     */
    private void jtf_CodigoNCMKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtf_CodigoNCMKeyTyped
        // Verifica se o caractere digitado é um número.
        final String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtf_CodigoNCMKeyTyped

    private void jbBuscaNCMActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscaNCMActionPerformed
        // The search button and F1 share pesquisarClassfiscal.
        pesquisarClassfiscal();
    }//GEN-LAST:event_jbBuscaNCMActionPerformed

    /**
     * Clears both the stored classification and its displayed code, so the next save sends an
     * empty Optional.
     */
    private void jbRemoverNCMActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverNCMActionPerformed
        classfiscal = null;
        jtf_CodigoNCM.setText("");
    }//GEN-LAST:event_jbRemoverNCMActionPerformed

    private void jtfCilindradasKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfCilindradasKeyPressed
    }//GEN-LAST:event_jtfCilindradasKeyPressed

    /**
     * No length or character limit is applied to cylinders, unlike brand or model.
     */
    private void jtfCilindradasKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfCilindradasKeyTyped
    }//GEN-LAST:event_jtfCilindradasKeyTyped

    /**
     * Opens the classification search through FrmPesquisaClassfiscal.get and keeps the previous
     * choice when it returns null; otherwise stores the object and shows its NCM code.
     */
    private void pesquisarClassfiscal() {
        Classfiscal classfiscalSelecionada = FrmPesquisaClassfiscal.get();

        if (Objects.nonNull(classfiscalSelecionada)) {
            classfiscal = classfiscalSelecionada;
            jtf_CodigoNCM.setText(classfiscalSelecionada.getNcm());
        }
    }

    /**
     * When brand or model is blank, only validarCampos' dialog appears. Otherwise each widget is
     * read into a fresh Veiculo, with blanks normalised per field, then the record is saved or
     * updated, the VeiculoConsulta table is reloaded and the frame closes.
     */
    private void salvar() {
        if (validarCampos()) {
            // A plate that is empty once dashes are removed is stored as an empty string; any
            // other plate is stored as typed, dashes included.
            String placa = "";
            if (!jftfPlaca.getText().replace("-", "").trim().equals("")) {
                placa = jftfPlaca.getText();
            }
            // Mileage is stored without a km suffix, so 120 km becomes 120; an empty result stays
            // an empty string, not null.
            String km = "";
            if (!jftfKM.getText().replace("km", "").trim().equals("")) {
                km = jftfKM.getText().replace("km", "").trim();
            }
            // Years differ from plate and mileage: a blank year becomes null rather than an empty
            // string.
            String anoFab = null;
            if (!jftfAnoFab.getText().trim().equals("")) {
                anoFab = jftfAnoFab.getText();
            }
            String anoMod = null;
            if (!jftfAnoMod.getText().trim().equals("")) {
                anoMod = jftfAnoMod.getText();
            }
            // Index 0 is the blank entry added first by comboboxNatOper and maps to null, saved as
            // an empty Optional below; any other index is cast back to NatOper.
            NatOper natOper = null;
            if (jcbCFOP.getSelectedIndex() != 0) {
                natOper = (NatOper) jcbCFOP.getSelectedItem();
            }
            SitTrib sitTrib = null;
            if (jcbCST.getSelectedIndex() != 0) {
                sitTrib = (SitTrib) jcbCST.getSelectedItem();
            }
            // Prices are parsed from the displayed text with FormatterUtil.currency, the same
            // parser the focus handlers use, so the saved values match what the fields show after
            // reformatting.
            BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            BigDecimal vlrCotacao = FormatterUtil.currency(jftfVlrCotacao.getText());
            BigDecimal vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
            BigDecimal vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());

            // A new Veiculo built only from the form's values; for an edit, the id set below is
            // what ties it to the stored record.
            Veiculo veiculo = new Veiculo();
            veiculo.setMarca(jtfMarca.getText().trim());
            veiculo.setModelo(jtfModelo.getText().trim());
            veiculo.setPlaca(placa);
            veiculo.setAnoFab(anoFab);
            veiculo.setAnoMod(anoMod);
            // Colour comes from the editable combo's editor, so free text typed there is saved,
            // upper-cased.
            veiculo.setCor(jcbCor.getEditor().getItem().toString().toUpperCase());
            veiculo.setRenavan(jtfRenavan.getText().trim());
            veiculo.setChassi(jtfChassi.getText().trim());
            veiculo.setCilindradas(jtfCilindradas.getText().trim());
            veiculo.setKm(km);
            veiculo.setSituacao(String.valueOf(jcbSituacao.getSelectedItem()));
            veiculo.setOpcionais(jtfOpcionais.getText().trim());
            veiculo.setVlrCusto(vlrCusto);
            veiculo.setVlrCotacao(vlrCotacao);
            veiculo.setVlrMargem(vlrMargem);
            veiculo.setVlrVenda(vlrVenda);
            // The three tax links are wrapped in Optional, empty when no choice was made.
            veiculo.setNatOper(Optional.ofNullable(natOper));
            veiculo.setSitTrib(Optional.ofNullable(sitTrib));
            veiculo.setClassfiscal(Optional.ofNullable(classfiscal));
            veiculo.setObservacao(jtaObservacao.getText());

            // A blank code field marks a new record, which goes to save; otherwise the code,
            // written by setVeiculo from a Long id, is parsed back and the record updated.
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                veiculoController.save(veiculo);
            } else {
                veiculo.setId(Long.parseLong(jtfCodigo.getText()));
                veiculoController.update(veiculo);
            }

            // Reloads the table of the VeiculoConsulta instance before closing, so it shows the
            // change once this frame is gone.
            VeiculoConsulta.getInstancia().carregarTabela();
            dispose();
        }
    }

    /**
     * Derives the sale price from a margin and a base value and writes it back in currency format
     * through CalcUtil.getValorVenda. The base is the quote when it is above zero, else the cost:
     * cost 10000, quote 0, margin 20 passes 10000 and 20; with quote 12000 it passes 12000 and 20
     * instead. Parsing or calculation errors show a dialog and leave the sale field as it was.
     */
    public void calculoVenda() {
        try {
            BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            BigDecimal vlrCustoAdc = FormatterUtil.currency(jftfVlrCotacao.getText());
            BigDecimal vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());

            // BigDecimal.compareTo returns 1 only when strictly greater, so a zero or negative
            // margin leaves the sale price untouched, keeping any hand-typed price.
            if (vlrMargem.compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal vlrVenda = BigDecimal.ZERO;

                if (vlrCustoAdc.compareTo(BigDecimal.ZERO) == 1) {
                    vlrVenda = CalcUtil.getValorVenda(vlrCustoAdc, vlrMargem);
                } else {
                    vlrVenda = CalcUtil.getValorVenda(vlrCusto, vlrMargem);
                }
                jftfVlrVenda.setText(FormatterUtil.currency(vlrVenda));
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao calcular margem de lucro!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rebuilds the CFOP list: removes everything, adds a blank NatOper so the link can be removed,
     * then adds only entries whose getCfopDentro starts with 5, and selects the one whose id
     * equals the argument.
     */
    public void comboboxNatOper(final Long id) {
        jcbCFOP.removeAllItems();
        // getAll is called on every rebuild, so the list reflects the stored data each time the
        // constructor or setVeiculo runs this.
        List<NatOper> natOper = natOperController.getAll();

        // Opção para que seja possível remover o relacionamento.
        jcbCFOP.addItem(NatOper.empty());
        // The stream is lazy, so each entry passes the prefix filter, map and the id filter in
        // turn: map adds every kept entry to the combo, and only a matching one reaches forEach to
        // be selected. Without a match, the blank entry keeps the selection it got as the first
        // item added.
        natOper.stream().filter(n -> (n.getCfopDentro().startsWith("5"))).map(n -> {
            jcbCFOP.addItem(n);
            return n;
        }).filter(n -> (n.getId().longValue() == id.longValue())).forEach(n -> {
            jcbCFOP.setSelectedItem(n);
        });
    }

    /**
     * Same rebuild for the CST list, without the prefix filter: blank SitTrib first, then every
     * entry, selecting the one whose id matches. Unlike comboboxNatOper, failures are caught and
     * shown in a dialog, leaving whatever items were added before the failure.
     */
    public void comboboxSitTrib(final Long id) {
        try {
            jcbCST.removeAllItems();
            List<SitTrib> sittribs = sitTribController.getAll();
            // Opção para que seja possível remover o relacionamento.
            jcbCST.addItem(SitTrib.empty());
            // map adds each SitTrib as it streams past; the id filter only decides which one gets
            // selected.
            sittribs.stream()
                    .map(s -> {
                        jcbCST.addItem(s);
                        return s;
                    }).filter(s -> (s.getId().longValue() == id.longValue()))
                    .forEach(s -> {
                        jcbCST.setSelectedItem(s);
                    });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao carregar comboBox SitTrib!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the loading card, fetches the vehicle's movements off the event thread, then refills
     * the table newest first and shows the table card. The code field must already hold the id,
     * since the background step parses it.
     */
    public void carregaMovimentacao() {
        CardLayout cl = (CardLayout) jpMovimentacao.getLayout();
        cl.show(jpMovimentacao, "carregando");

        // doInBackground runs on a worker thread and done on the event thread, which is why the
        // table is touched only in done.
        SwingWorker worker = new SwingWorker<List<MovDoc>, Void>() {
            @Override
            protected List<MovDoc> doInBackground() throws Exception {
                // Long.parseLong throws on a blank code; the worker keeps that exception and get
                // rethrows it inside done.
                return docController.getAllMovDocs(Long.parseLong(jtfCodigo.getText()));
            }

            @Override
            protected void done() {
                try {
                    // Rows are cleared first so calling this again does not duplicate movements.
                    DefaultTableModel tabela = (DefaultTableModel) jtMov.getModel();
                    tabela.setRowCount(0);

                    List<MovDoc> movimentacaoProduto = get();
                    // reversed applies to the whole comparator, so date and time both run
                    // descending: rows at d1 10:00, d2 08:00 and d2 09:00 are shown as d2 09:00,
                    // d2 08:00, d1 10:00.
                    Comparator<MovDoc> sorted = Comparator.comparing(MovDoc::getDataMov)
                            .thenComparing(MovDoc::getHoraMov).reversed();

                    // Each row follows the column order of jtMov's model: number and series joined
                    // with a slash, enum names for document type and movement type, quantities
                    // through FormatterUtil's DF3 format, values in currency format, and the
                    // MovDoc itself in the hidden last column.
                    movimentacaoProduto.stream()
                            .sorted(sorted)
                            .forEach(mov -> tabela.addRow(new Object[]{
                        mov.getDataMov(),
                        mov.getHoraMov(),
                        mov.getNumero() + " / " + mov.getSerie(),
                        mov.getTipoDoc().name(),
                        mov.getNomeCliForn(),
                        mov.getTipo().name(),
                        FormatterUtil.build(mov.getQuantidade()).setDecimalFormat(FormatterUtil.DF3).get(),
                        FormatterUtil.build(mov.getEstAnterior()).setDecimalFormat(FormatterUtil.DF3).get(),
                        FormatterUtil.build(mov.getEstAtual()).setDecimalFormat(FormatterUtil.DF3).get(),
                        FormatterUtil.currency(mov.getVlrUnitario()),
                        FormatterUtil.currency(mov.getVlrTotal()),
                        mov
                    }));
                    // The table card comes back only on success; on any failure the loading card
                    // stays and DialogException reports the error.
                    cl.show(jpMovimentacao, "tabela");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter a movimentação", ex).get();
                }
            }

        };
        // execute schedules the worker and returns at once, so the constructor finishes while the
        // query is still running.
        worker.execute();
    }

    /**
     * Loads the record again by the given object's id and copies the stored fields into the
     * widgets, so only the argument's id is used. Tax combo boxes are rebuilt with the stored ids,
     * or 0 for none. An absent classification leaves classfiscal and the NCM text as they were.
     */
    public void setVeiculo(Veiculo buscaVeiculo) {
        Veiculo veiculo = veiculoController.findById(buscaVeiculo.getId());

        jtfCodigo.setText(veiculo.getId().toString());
        jtfMarca.setText(veiculo.getMarca());
        jtfModelo.setText(veiculo.getModelo());
        jftfPlaca.setText(veiculo.getPlaca());
        jftfAnoFab.setText(veiculo.getAnoFab());
        jftfAnoMod.setText(veiculo.getAnoMod());
        // Colour goes into the editor, so a value outside the list still shows.
        jcbCor.getEditor().setItem(veiculo.getCor().toUpperCase());
        jtfRenavan.setText(veiculo.getRenavan());
        jtfChassi.setText(veiculo.getChassi());
        jtfCilindradas.setText(veiculo.getCilindradas());
        jftfKM.setText(veiculo.getKm());
        // setSelectedItem on this non-editable combo ignores a string not in its list, so an
        // unknown stored situation keeps the current selection, Em Estoque on a fresh form.
        jcbSituacao.setSelectedItem(veiculo.getSituacao());
        jtfOpcionais.setText(veiculo.getOpcionais());
        jftfVlrCusto.setText(FormatterUtil.currency(veiculo.getVlrCusto()));
        jftfVlrCotacao.setText(FormatterUtil.currency(veiculo.getVlrCotacao()));
        jftfVlrMargem.setText(FormatterUtil.currency(veiculo.getVlrMargem()));
        jftfVlrVenda.setText(FormatterUtil.currency(veiculo.getVlrVenda()));
        // Each Optional tax link becomes its id, or 0 when empty, so the rebuilt combo selects the
        // stored entry or keeps the blank one.
        comboboxNatOper(veiculo.getNatOper().isPresent() ? veiculo.getNatOper().get().getId().longValue() : 0L);
        comboboxSitTrib(veiculo.getSitTrib().isPresent() ? veiculo.getSitTrib().get().getId().longValue() : 0L);
        
        if (veiculo.getClassfiscal().isPresent()) {
            classfiscal = veiculo.getClassfiscal().get();
            jtf_CodigoNCM.setText(veiculo.getClassfiscal().get().getNcm());
        }
        
        // Creation and update dates are converted for display with DataUtil.asLocalDate; the user
        // label shows the user's id after a Usuário prefix.
        jlDataCadastro.setText(DataUtil.asLocalDate(veiculo.getDataC()));
        jlDataAtualizacao.setText(DataUtil.asLocalDate(veiculo.getDataA()));
        jlUsuario.setText("Usuário: " + veiculo.getUsuario().getId());
        jtaObservacao.setText(veiculo.getObservacao());
    }

    /**
     * Only brand and model are mandatory: each is checked after trimming, in that order, and the
     * first blank one gets an information dialog and focus before false is returned; a brand of
     * three spaces fails.
     */
    private boolean validarCampos() {
        if (jtfMarca.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe a marca do veículo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfMarca.requestFocus();
            return false;
        }
        if (jtfModelo.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe o modelo do veículo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfModelo.requestFocus();
            return false;
        }
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ELabel eLabel6;
    private ELabel eLabel7;
    private ELabel eLabel8;
    private JLabel jLabelCEP;
    private JLabel jLabelCEP1;
    private JLabel jLabelCodigo;
    private JLabel jLabelCodigo1;
    private JLabel jLabelCodigo10;
    private JLabel jLabelCodigo11;
    private JLabel jLabelCodigo2;
    private JLabel jLabelCodigo3;
    private JLabel jLabelCodigo4;
    private JLabel jLabelCodigo5;
    private JLabel jLabelCodigo6;
    private JLabel jLabelCodigo7;
    private JLabel jLabelCodigo8;
    private JLabel jLabelCodigo9;
    private JLabel jLabelFantasia1;
    private JLabel jLabelFantasia2;
    private JLabel jLabelFantasia3;
    private JLabel jLabelIBGE;
    private JLabel jLabelIBGE3;
    private JLabel jLabelNome;
    private JLabel jLabelObservacao;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel_NCM;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    private ButtonPesquisar jbBuscaNCM;
    private ButtonFechar jbCancelar;
    private ButtonRemover jbRemoverNCM;
    private ButtonSalvar jbSalvar;
    /**
     * Typed to NatOper so salvar can cast the selection; entry 0 is the blank NatOper added by
     * comboboxNatOper.
     */
    private JComboBox<NatOper> jcbCFOP;
    /**
     * Raw type; holds SitTrib objects with the blank one first, cast in salvar.
     */
    private JComboBox jcbCST;
    /**
     * Editable; the editor's text, not the selected index, is what salvar stores.
     */
    private JComboBox<String> jcbCor;
    private JComboBox<String> jcbSituacao;
    private JFormattedTextField jftfAnoFab;
    private JFormattedTextField jftfAnoMod;
    /**
     * A plain JTextField, unlike the other fields with this prefix.
     */
    private JTextField jftfKM;
    private JFormattedTextField jftfPlaca;
    private JFormattedTextField jftfVlrCotacao;
    private JFormattedTextField jftfVlrCusto;
    private JFormattedTextField jftfVlrMargem;
    private JFormattedTextField jftfVlrVenda;
    private JLabel jlCamposObg;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    private ELabel jlUsuario;
    private JPanel jpAdicionais;
    private JPanel jpMovimentacao;
    private JPanel jpPrincipal;
    /**
     * Movement table; its model is the DefaultTableModel subclass set in initComponents, which
     * carregaMovimentacao casts and refills.
     */
    private JTable jtMov;
    private JTextArea jtaObservacao;
    private JTextField jtfChassi;
    private JTextField jtfCilindradas;
    /**
     * Shows the stored id; blank means the form holds a new vehicle.
     */
    private JTextField jtfCodigo;
    private JTextField jtfMarca;
    private JTextField jtfModelo;
    private JTextField jtfOpcionais;
    private JTextField jtfRenavan;
    /**
     * Read-only display of the NCM code of classfiscal.
     */
    private JTextField jtf_CodigoNCM;
    /**
     * Card shown while the worker in carregaMovimentacao runs.
     */
    private PanelCarregando panelCarregando1;
    // End of variables declaration//GEN-END:variables
}
