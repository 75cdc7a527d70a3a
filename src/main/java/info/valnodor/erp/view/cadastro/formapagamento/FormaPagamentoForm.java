/*
 * Shows an internal frame where a user creates or edits one payment method record, with a
 * description, payment type, posting destination, bank, due-day or interval rule, display order,
 * card instalments, acquirer CNPJ, flags and one connection mode. The constructor builds the
 * widgets first, then fills the two enum combos, then loads an existing record if one was passed.
 * Saving goes through validarCampos and then salvar. salvar builds a fresh entity from the widget
 * values, inserts or updates it depending on whether the disabled code field holds an id,
 * refreshes the listing table and closes the frame. The chosen bank lives in BANCO, which the
 * search, remove, load and save paths all read or write.
 */
package info.valnodor.erp.view.cadastro.formapagamento;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.combobox.GenericEnumRenderer;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.pesquisa.FrmPesquisaBancos;

import java.awt.BorderLayout;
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
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame is both the view and the glue to the controller: every widget value is read straight
 * from its component at save time, so the form holds no separate model apart from BANCO.
 */
public final class FormaPagamentoForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadFormaPagamento");
    /**
     * One controller per open form, used only by salvar to either insert or update the built
     * entity.
     */
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();

    /**
     * Currently chosen bank, null when none is chosen. It is set by the bank search or by loading
     * a record, cleared by the remove button, and copied into the entity on save, so the label
     * text and this field must be changed together.
     */
    private Banco BANCO = null;

    /**
     * Holds the four connection radio buttons so that selecting one clears the others; exactly one
     * is selected at any time, starting with the "no connection" button.
     */
    private ButtonGroup bgConexaoPosOuTef;
    private JLabel jLabel1;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelCodigo;
    private JLabel jLabelNome;
    private JLabel jLabelNome1;
    private JLabel jLabelNome2;
    private JLabel jLabelNome3;
    private JPanel jPanel1;
    private JPanel jPanel5;
    private ButtonPesquisar jbBuscarBanco;
    private ButtonFechar jbCancelar;
    private ButtonRemover jbRemoverBanco;
    private ButtonSalvar jbSalvar;
    private JCheckBox jcbDelivery;
    private JCheckBox jcbForcaDiaUtil;
    private JCheckBox jcbSolicitarUsoPos;
    private JComboBox<String> jcbTpLanc;
    private JComboBox<TipoPagamentoEnum> jcbTpPag;
    private JComboBox<TipoPagamentoValnodorPayEnum> jcbTpPagPay;
    private ELabel jlNomeBanco;
    private JRadioButton jrbNenhum;
    private JRadioButton jrbUtilizarConexaoValnodorPay;
    private JRadioButton jrbUtilizarConexaoPosControle;
    private JRadioButton jrbUtilizarConexaoTef;
    private JSpinner jsDiaVencimento;
    private JSpinner jsOrdemExibicao;
    private JSpinner jsParcelasPos;
    private ETextField jtfCnpjAdquirente;
    private JTextField jtfCodigo;
    private JTextField jtfIntervalo;
    private ETextField jtfNome;

    /**
     * Opens an empty form for a new record; the code field stays blank, which makes salvar insert
     * instead of update.
     */
    public FormaPagamentoForm() {
        this(null);
    }

    /**
     * Passing null behaves like the no-argument constructor; a non-null record is loaded into the
     * widgets so that saving updates it.
     */
    public FormaPagamentoForm(FormaPagamento formaPagamento) {

        // Must run first, since every line below touches widgets that only exist after it.
        initComponents();

        // Attaches the Enter/F12/Escape handler to each component the helper returns, so those
        // keys work whichever field has focus, not only on the frame itself.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).stream().forEach(c -> c.addKeyListener(new Eventos()));

        jtfCnpjAdquirente.somenteCnpj();
        // The 45-character limit here matches the length check in validarCampos.
        jtfNome.limitarTamanho(45);

        // The model is filled from the enum constants and index 0 is selected, so getSelectedItem
        // is never null at save time; salvar depends on that when it calls getCodigo on the
        // selection.
        jcbTpPag.setModel(new DefaultComboBoxModel(TipoPagamentoEnum.values()));
        jcbTpPag.setRenderer(new GenericEnumRenderer());
        jcbTpPag.setSelectedIndex(0);

        // Same setup as the payment type combo, for the second enum; it also starts on its first
        // constant.
        jcbTpPagPay.setModel(new DefaultComboBoxModel(TipoPagamentoValnodorPayEnum.values()));
        jcbTpPagPay.setRenderer(new GenericEnumRenderer());
        jcbTpPagPay.setSelectedIndex(0);

        // Loading happens after both enum models are filled, because setSelectedItem on a combo
        // only finds a value that is already in its list.
        if (formaPagamento != null)
            setFormaPagamento(formaPagamento);

        // Puts the caret in the description field, the first field the validation checks.
        jtfNome.requestFocus();
    }

    /**
     * Keyboard shortcuts shared by every component: Enter or F12 triggers the save button, Escape
     * closes the frame without saving.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            // Uses doClick so the shortcut goes through the same action listener as a mouse click,
            // including validation.
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12)
                jbSalvar.doClick();

            // Closes without saving; any changes typed into the form are discarded.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                dispose();
        }
    }

    /**
     * Creates the widgets, sets their sizes, texts and spinner ranges, wires the listeners, and
     * lays out two panels: the field area in the centre and the button bar at the bottom.
     */
    private void initComponents() {

        // All widgets are created before any is configured or laid out, because the layout groups
        // below refer to every one of them.
        bgConexaoPosOuTef = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabelCodigo = new JLabel();
        jLabelNome = new JLabel();
        jtfCodigo = new JTextField();
        jLabelNome1 = new JLabel();
        jcbTpPag = new JComboBox<>();
        jLabelNome2 = new JLabel();
        jcbTpLanc = new JComboBox<>();
        jLabel19 = new JLabel();
        jlNomeBanco = new ELabel();
        jLabel2 = new JLabel();
        jsDiaVencimento = new JSpinner();
        jtfIntervalo = new JTextField();
        jLabel1 = new JLabel();
        jcbForcaDiaUtil = new JCheckBox();
        jtfNome = new ETextField();
        jcbSolicitarUsoPos = new JCheckBox();
        jtfCnpjAdquirente = new ETextField();
        jLabel3 = new JLabel();
        jsOrdemExibicao = new JSpinner();
        jLabel4 = new JLabel();
        jbBuscarBanco = new ButtonPesquisar();
        jbRemoverBanco = new ButtonRemover();
        jrbNenhum = new JRadioButton();
        jrbUtilizarConexaoTef = new JRadioButton();
        jrbUtilizarConexaoPosControle = new JRadioButton();
        jsParcelasPos = new JSpinner();
        jLabel5 = new JLabel();
        jrbUtilizarConexaoValnodorPay = new JRadioButton();
        jcbDelivery = new JCheckBox();
        jcbTpPagPay = new JComboBox<>();
        jLabelNome3 = new JLabel();
        jPanel5 = new JPanel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();

        setBackground(new Color(250, 252, 252));
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Cadastro de Forma de Pagamento");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum and preferred size are the same, so pack opens the frame at 650 by 597.
        setMinimumSize(new Dimension(650, 597));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(650, 597));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel1.setMaximumSize(null);

        jLabelCodigo.setText("Código:");

        jLabelNome.setText("Descrição:");

        jtfCodigo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        // Disabled so the user cannot type an id; only setFormaPagamento fills it, and salvar
        // treats blank text as a new record.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(64, 35));

        jLabelNome1.setText("Tipo de Pagamento:");

        jcbTpPag.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jcbTpPag.setPreferredSize(new Dimension(315, 35));

        jLabelNome2.setText("Destino do lançamento:");

        jcbTpLanc.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        // These display strings are also the values stored on the entity, so changing a label
        // changes what is saved and breaks matching of records saved with the old label.
        jcbTpLanc.setModel(new DefaultComboBoxModel<>(new String[]{"Não Controla", "Caixa", "Financeiro", "Cartão Crédito", "Cartão Débito"}));
        jcbTpLanc.setPreferredSize(new Dimension(113, 35));

        jLabel19.setText("Banco:");

        jlNomeBanco.setOpaque(true);
        jlNomeBanco.setPreferredSize(new Dimension(58, 35));

        jLabel2.setText("Dia de vencimento:");

        jsDiaVencimento.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        // Range 0 to 31; 0 means no fixed due day, and validarCampos refuses a non-zero day
        // together with a non-zero interval.
        jsDiaVencimento.setModel(new SpinnerNumberModel(0, 0, 31, 1));
        jsDiaVencimento.setMinimumSize(new Dimension(39, 25));
        jsDiaVencimento.setPreferredSize(new Dimension(39, 35));

        jtfIntervalo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfIntervalo.setMinimumSize(new Dimension(6, 25));
        jtfIntervalo.setPreferredSize(new Dimension(100, 35));
        // Selecting all text on focus lets a typed number replace the old one instead of being
        // appended to it.
        jtfIntervalo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                jtfIntervaloFocusGained(evt);
            }
        });
        // Filters typed characters so the interval field only accepts digits.
        jtfIntervalo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jtfIntervaloKeyTyped(evt);
            }
        });

        jLabel1.setText("Dias de Intervalo:");

        jcbForcaDiaUtil.setText("Forçar dia de vencimento em dias uteis");

        jtfNome.setExibirLimiteDeTamanho(true);
        jtfNome.setPreferredSize(new Dimension(45, 30));

        jcbSolicitarUsoPos.setText("Solicitar dados manual (POS)");

        jtfCnpjAdquirente.setHorizontalAlignment(SwingConstants.CENTER);
        jtfCnpjAdquirente.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfCnpjAdquirente.setPlaceholder("");
        jtfCnpjAdquirente.setPreferredSize(new Dimension(160, 35));

        jLabel3.setText("CNPJ Adquirente:");
        jLabel3.setToolTipText("Informar o CNPJ da instituição de pagamento, adquirente  ou subadquirente. Caso o pagamento seja processado pelo  intermediador da transação, informar o CNPJ deste ");

        jsOrdemExibicao.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        // Same 0 to 31 range and step as the due-day spinner.
        jsOrdemExibicao.setModel(new SpinnerNumberModel(0, 0, 31, 1));
        jsOrdemExibicao.setMinimumSize(new Dimension(39, 25));
        jsOrdemExibicao.setPreferredSize(new Dimension(39, 35));

        jLabel4.setText("Ordem de exibição:");

        jbBuscarBanco.setText("");
        // Opens the bank search and stores the chosen bank; see jbBuscarBancoActionPerformed.
        jbBuscarBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarBancoActionPerformed(evt);
            }
        });

        jbRemoverBanco.setSvgIconScale("sm");
        // Clears the bank choice so the record is saved without a bank.
        jbRemoverBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverBancoActionPerformed(evt);
            }
        });

        // jrbNenhum is selected here, so a new record saves all three connection flags as false
        // unless the user picks another mode.
        bgConexaoPosOuTef.add(jrbNenhum);
        jrbNenhum.setSelected(true);
        jrbNenhum.setText("Nenhuma conexão");

        bgConexaoPosOuTef.add(jrbUtilizarConexaoTef);
        jrbUtilizarConexaoTef.setText("Conexão SkyTef/Fiserv");

        bgConexaoPosOuTef.add(jrbUtilizarConexaoPosControle);
        jrbUtilizarConexaoPosControle.setText("Conexão POS Controle");

        jsParcelasPos.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        // Starts at 1 instalment, with a range of 0 to 99.
        jsParcelasPos.setModel(new SpinnerNumberModel(1, 0, 99, 1));
        jsParcelasPos.setMinimumSize(new Dimension(39, 25));
        jsParcelasPos.setPreferredSize(new Dimension(39, 35));

        jLabel5.setText("Parcelas Crédito (POS)");

        bgConexaoPosOuTef.add(jrbUtilizarConexaoValnodorPay);
        jrbUtilizarConexaoValnodorPay.setText("Conexão ValnoDor Pay");

        jcbDelivery.setText("Delivery");

        jcbTpPagPay.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jcbTpPagPay.setPreferredSize(new Dimension(315, 35));

        jLabelNome3.setText("Tipo de Pagamento: ValnoDor Pay");

        // Field panel layout: the code and description on one row, the two type combos and the
        // posting destination below, then bank, interval and due day, then order, instalments and
        // CNPJ, then the connection radios beside the checkboxes.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal placement; the groups given Short.MAX_VALUE as their maximum absorb extra
        // width when the frame is resized, for example the description field, the bank label and
        // the second type combo.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jcbTpPag, 0, 404, Short.MAX_VALUE)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabelNome1)
                                                        .addComponent(jLabelNome3))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                ).addGap(18, 18, 18)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelNome2)
                                        .addComponent(jcbTpLanc, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
                        ).addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelCodigo)
                                .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jLabelNome)
                                                        .addGap(0, 0, Short.MAX_VALUE))
                                                .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        )
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addContainerGap()
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                                                        .addComponent(jLabel19)
                                                                .addGap(12, 12, 12))
                                                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jbBuscarBanco, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(1, 1, 1)
                                                        .addComponent(jlNomeBanco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jbRemoverBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)))
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfIntervalo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jsDiaVencimento, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
                        )
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel4)
                                .addComponent(jsOrdemExibicao, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jsParcelasPos, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel3)
                                .addComponent(jtfCnpjAdquirente, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        )
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jrbNenhum)
                                                .addComponent(jrbUtilizarConexaoTef)
                                .addComponent(jrbUtilizarConexaoPosControle))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jcbSolicitarUsoPos)
                                                .addComponent(jcbForcaDiaUtil)
                                .addComponent(jcbDelivery))
                        )
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jrbUtilizarConexaoValnodorPay)
                                .addGap(0, 0, Short.MAX_VALUE))))
                                .addComponent(jcbTpPagPay, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addContainerGap())
        );
        // Vertical placement in the same row order; the final container gap can grow without
        // limit, so extra height goes below the last radio button.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelCodigo)
                                .addComponent(jLabelNome, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelNome2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNome1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jcbTpPag, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jcbTpLanc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabelNome3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbTpPagPay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jLabel19)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(jlNomeBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jbBuscarBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbRemoverBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsDiaVencimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfIntervalo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                                        .addComponent(jLabel4)
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jsOrdemExibicao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfCnpjAdquirente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jcbForcaDiaUtil)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jcbSolicitarUsoPos, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbDelivery))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jrbNenhum)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbUtilizarConexaoTef)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbUtilizarConexaoPosControle))))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsParcelasPos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbUtilizarConexaoValnodorPay)
                                        .addContainerGap(38, Short.MAX_VALUE))
        );

        // Fields fill the centre of the frame and the button bar sits in the south region.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Uses the look-and-feel colour stored under "Panel.bottom"; if no such key is set,
        // UIManager returns null and the panel keeps its default background.
        jPanel5.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel5.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel5.setPreferredSize(new Dimension(492, 50));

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

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // The leading gap of at least 325 that can grow pushes Save and Close to the right edge.
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                .addContainerGap(325, Short.MAX_VALUE)
                                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel5, BorderLayout.SOUTH);

        // Sizes the frame to the preferred sizes set above.
        pack();
    }

    /**
     * Any typed character that is not one of the ten digits is consumed, so it never reaches the
     * field; for example typing "3a0" leaves "30".
     */
    private void jtfIntervaloKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321";
        if ( ! caracteres.contains(evt.getKeyChar() + "") )
            evt.consume();
    }

    /**
     * Selects all text when the field gains focus; both branches handle the same source, and the
     * formatted-field case is deferred with invokeLater so the selection is applied after the
     * focus event has finished.
     */
    private void jtfIntervaloFocusGained(FocusEvent evt) {
        if ( evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if ( evt.getSource() instanceof JTextField ) {
            // The interval field is a plain JTextField, so this is the branch that runs for it.
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Save button handler, also reached through the Enter and F12 shortcuts via doClick.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {
        salvar();
    }

    /**
     * Closes without saving; nothing entered is kept.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Shows the bank search; a null result, meaning nothing was chosen, leaves the current bank
     * and label unchanged.
     */
    private void jbBuscarBancoActionPerformed(ActionEvent evt) {
        Banco bancoSelecionada = FrmPesquisaBancos.getBanco();
        if ( bancoSelecionada != null ) {
            BANCO = bancoSelecionada;
            // The label shows id and description joined by a dash, for example bank id 7 with
            // description "Centro" shows "7 - Centro"; setFormaPagamento uses the same format.
            jlNomeBanco.setText(bancoSelecionada.getId() + " - " + bancoSelecionada.getDescricao());

        }
    }

    /**
     * Both the field and its label are cleared, so salvar then stores an empty Optional and no
     * bank id.
     */
    private void jbRemoverBancoActionPerformed(ActionEvent evt) {
        BANCO = null;
        jlNomeBanco.setText("");
    }

    /**
     * Copies a stored record into the widgets. Filling jtfCodigo with the id is what makes a later
     * save update instead of insert.
     */
    public void setFormaPagamento(FormaPagamento formaPagamento) {

        jtfCodigo.setText(formaPagamento.getId().toString());
        jtfNome.setText(formaPagamento.getNome());

        // Turns the stored numeric code back into its enum constant, the reverse of the getCodigo
        // call in salvar.
        TipoPagamentoEnum tipoPagamento = TipoPagamentoEnum.getByCodigo(formaPagamento.getTpPag());
        jcbTpPag.setSelectedItem(tipoPagamento);
        // Matches the stored text against the fixed labels; on this non-editable combo a text not
        // in the list is not selected, so the previous selection stays.
        jcbTpLanc.setSelectedItem(formaPagamento.getTpLanc());
        // An interval of 0 shows as "0", which validarCampos treats the same as a blank field.
        jtfIntervalo.setText(String.valueOf(formaPagamento.getIntervalo()));

        jcbDelivery.setSelected(formaPagamento.isDelivery());
        jcbForcaDiaUtil.setSelected(formaPagamento.isForcaDiaUtil());
        jcbSolicitarUsoPos.setSelected(formaPagamento.isDadosManualPos());
        // Because the three buttons share a ButtonGroup, setting one true unselects the others. If
        // more than one flag were true, the last call, ValnodorPay, would win.
        jrbUtilizarConexaoTef.setSelected(formaPagamento.isUtilizarConexaoTef());
        jrbUtilizarConexaoPosControle.setSelected(formaPagamento.isUtilizarConexaoPosControle());
        jrbUtilizarConexaoValnodorPay.setSelected(formaPagamento.isUtilizarConexaoValnodorPay());
        jsDiaVencimento.setValue(formaPagamento.getDiaVencimento());
        jsParcelasPos.setValue(formaPagamento.getSmartPosParcelas());
        jsOrdemExibicao.setValue(formaPagamento.getOrdemExibicao());
        jcbTpPagPay.setSelectedItem(formaPagamento.getTipoPagamentoValnodorPay());
        // The stored CNPJ is formatted for display before being put into the field.
        jtfCnpjAdquirente.setText( FormatterUtil.formatarCNPJ(formaPagamento.getCnpjAdquirente()) );

        // When the record has no bank, BANCO and the label keep their current values, which for a
        // form opened from the constructor are null and empty.
        if ( formaPagamento.getBanco().isPresent() ) {
            BANCO = formaPagamento.getBanco().get();
            jlNomeBanco.setText(BANCO.getId() + " - " + BANCO.getDescricao());
        }
    }
    
    /**
     * Checks the rules that must hold before saving and shows a warning dialog for the first one
     * that fails; returns true only when all pass.
     */
    private boolean validarCampos() {

        // A description made only of spaces is not caught here, but salvar trims it, so it is
        // saved as an empty name.
        if ( jtfNome.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "Digite a descrição!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Matches the 45-character limit set on the field in the constructor.
        if ( jtfNome.getText().length() > 45 ) {
            JOptionPane.showMessageDialog(this, "Descrição possui limite de 45 caracteres!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        int diaVencimento = (Integer) jsDiaVencimento.getValue();
        // The due day and the interval are exclusive: for example a due day of 10 with interval
        // "30" is rejected, while a day of 0 with "30", or a day of 10 with a blank or "0"
        // interval, passes. isNotBlank is checked first so blank text is never parsed.
        if ( diaVencimento != 0 && StringUtils.isNotBlank(jtfIntervalo.getText()) && Integer.valueOf(jtfIntervalo.getText()) != 0 ) {
            JOptionPane.showMessageDialog(this, "Dia de vencimento e Intervalo preenchidos!\nPorfavor preencha um dos campos com '0' para desabilitar.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Runs only after validation passes; builds a new entity rather than changing the loaded one,
     * so every stored field is rewritten from what the widgets show at save time.
     */
    private void salvar(){

        if (validarCampos()) {

            FormaPagamento formaPagamento = new FormaPagamento();

            // Never null, because the combo is given its first constant at construction.
            TipoPagamentoEnum tpPag = (TipoPagamentoEnum) jcbTpPag.getSelectedItem();
            int intervalo = 0;
            // A blank interval is saved as 0, the value that means "no interval".
            if ( StringUtils.isNotBlank(jtfIntervalo.getText()) )
                intervalo = Integer.parseInt(jtfIntervalo.getText());

            // The name is trimmed here, after validation has checked the untrimmed text, so the
            // length and empty checks see the text with its spaces.
            formaPagamento.setNome(jtfNome.getText().trim());
            // Stores the displayed label itself, for example "Caixa", which setFormaPagamento
            // later matches by text.
            formaPagamento.setTpLanc(jcbTpLanc.getSelectedItem().toString());
            formaPagamento.setTpPag(tpPag.getCodigo());
            formaPagamento.setIntervalo(intervalo);
            formaPagamento.setDiaVencimento((Integer) jsDiaVencimento.getValue());
            formaPagamento.setSmartPosParcelas((Integer) jsParcelasPos.getValue());
            formaPagamento.setOrdemExibicao((Integer) jsOrdemExibicao.getValue());

            formaPagamento.setDelivery(jcbDelivery.isSelected());
            formaPagamento.setForcaDiaUtil(jcbForcaDiaUtil.isSelected());
            formaPagamento.setDadosManualPos(jcbSolicitarUsoPos.isSelected());
            // The group guarantees at most one of these three flags is true; choosing jrbNenhum
            // saves all three as false.
            formaPagamento.setUtilizarConexaoTef(jrbUtilizarConexaoTef.isSelected());
            formaPagamento.setUtilizarConexaoPosControle(jrbUtilizarConexaoPosControle.isSelected());
            formaPagamento.setUtilizarConexaoValnodorPay(jrbUtilizarConexaoValnodorPay.isSelected());
            formaPagamento.setCnpjAdquirente(jtfCnpjAdquirente.getText());
            formaPagamento.setTipoPagamentoValnodorPay((TipoPagamentoValnodorPayEnum) jcbTpPagPay.getSelectedItem());

            // The bank is stored both as an Optional object and, when present, as its id; with no
            // bank the id setter is not called and stays at the entity's default.
            formaPagamento.setBanco( Optional.ofNullable(BANCO) );
            if ( BANCO != null )
                formaPagamento.setIdBanco( BANCO.getId() );


            // The code field is filled only by setFormaPagamento, so blank text means a new record
            // to insert and an id means the record to update.
            if ( StringUtils.isBlank(jtfCodigo.getText()) ) {
                formaPagamentoController.save(formaPagamento);
            } else {
                // Uses the displayed id to update the same row that was loaded.
                formaPagamento.setId(Long.parseLong(jtfCodigo.getText()));
                formaPagamentoController.update(formaPagamento);
            }

            // Reloads the listing window's table before closing, so it shows the inserted or
            // updated record right away.
            FormaPagamentoConsulta.getInstancia().carregarTabela();
            dispose();
            
        }
    }
}
