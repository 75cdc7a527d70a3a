/*
 * Builds Sicoob CNAB 240 remittance files from receivable titles inside a Swing internal frame
 * that has two cards: a grid of bank cards and a remittance screen. Clicking a bank runs setBanco,
 * which fills the header, folder and number fields and starts carregarTitulos, a SwingWorker that
 * queries titles into a checkbox table. The user marks rows and picks species, command and
 * extension. gerar turns the marked titles into RemessaRetornoModel records, gets the file text
 * from BoletoService and writes it to disk. atualizaRemessa then advances the bank's number and
 * reloads. Every step reads bancoSelecionado, so a bank must be chosen first.
 */
package info.valnodor.erp.view.financeiro.bancos;

import br.com.java_brasil.boleto.model.BoletoBanco;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.service.BoletoService;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.ConfiguracaoSicoobCnab240;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.EJCheckBox;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.financeiro.CardBanco;
import info.valnodor.erp.components.renderer.BooleanRenderer;
import info.valnodor.erp.components.renderer.RemessasCellRenderer;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.dto.financeiro.BoletoDTO;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getInstancia hands out one shared instance and the close listener clears it, so reopening the
 * screen after closing builds new widgets, a new table model and a new bank list.
 */
public final class FrmSicoobRemessa extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmGerarRemessa");
    /**
     * Holds the instance that getInstancia returns; formInternalFrameClosed sets it back to null
     * so a closed frame is never handed out again.
     */
    private static FrmSicoobRemessa frmGerarRemessa;
    private final BancoController bancoController = new BancoController();
    private final FinanceiroController financeiroController = new FinanceiroController();
    /**
     * Resolves the property names in the column spec below against Financeiro, so the table reads
     * and writes those properties on each row object.
     */
    AnnotationResolver resolverFinanceiro = new AnnotationResolver(Financeiro.class);
    /**
     * Each "property:Header" pair becomes one column, in order, so column 0 is the selecionar
     * flag. The checkbox editor, the click handler and marcarOuDesmarcarTodos all address that
     * flag by index 0, so reordering this spec would move the flag away from the code that expects
     * it.
     */
    final ObjectTableModel<Financeiro> tableModelFinanceiro = new ObjectTableModel<>(resolverFinanceiro, "selecionar:Gerar,numero:Número,serie:Série,parcela:Parcela,dataEmissao:Emissão,dataVencimento:Vencimento,nomeFormaPag:Forma Pgto.,vlrTitulo:Valor,idCliForn:Cliente,nomeCliForn:Nome Cliente");
    /**
     * Kept so a new search can cancel a load that is still running; see carregarTitulos.
     */
    private SwingWorker workerCarregaTitulos;
    /**
     * setBanco sets this and Voltar clears it. The worker's query, obterTituloParaRemessa, gerar
     * and atualizaRemessa all dereference it, so they depend on a bank having been chosen first.
     */
    private Banco bancoSelecionado;
    private info.valnodor.erp.components.financeiro.CardBanco cardBanco1;
    private EDatePicker dpEmissaoFinal;
    private EDatePicker dpEmissaoInicio;
    private EDatePicker dpVencimentoFinal;
    private EDatePicker dpVencimentoInicio;
    private EPanelRound ePanelRound1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private ETable jTable;
    private JButton jbAbrirPastaRemessas;
    private JButton jbBuscar;
    private JButton jbDesmarcarTodos;
    private JButton jbFechar;
    private JButton jbGerar;
    private JButton jbMarcarTodos;
    private JButton jbVoltar;
    private JComboBox<String> jcbComando;
    private JComboBox<String> jcbEspecieTitulo;
    private JComboBox<String> jcbExtensao;
    private JLabel jlBancoSelecionado;
    /**
     * The text of this label is the folder that gerar writes to and that the folder button opens;
     * setBanco sets it, so the label itself carries that state.
     */
    private ELabel jlCaminhoRemessas;
    private ELabel jlCaminhoRemessas1;
    private JLabel jlCarregando;
    private JLabel jlMarcados;
    private JLabel jlTotal;
    private JPanel jpListaBancos;
    private JPanel jpPrincipal;
    /**
     * Holds the number for the next remittance. gerar parses it with Integer.parseInt, and the
     * constructor restricts it to digits.
     */
    private ETextField jtfRemessaNumero;

    /**
     * Creates the frame lazily on the first call and returns the same one until it is closed, when
     * the close listener resets the field and the next call builds a new frame.
     */
    public static FrmSicoobRemessa getInstancia() {
        if (frmGerarRemessa == null) {
            frmGerarRemessa = new FrmSicoobRemessa();
        }
        return frmGerarRemessa;
    }

    public FrmSicoobRemessa() {
        initComponents();

        // The model has to be set before the renderer loop because getColumnCount reads the
        // columns that this model defines. Column 0 is skipped because it gets its own checkbox
        // editor and BooleanRenderer further down.
        jTable.setModel(tableModelFinanceiro);
        RemessasCellRenderer renderer = new RemessasCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).skip(1)
                .forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        jpListaBancos.putClientProperty("FlatLaf.styleClass", "secondary");
        jPanel11.putClientProperty("FlatLaf.styleClass", "primary");
        jLabel1.putClientProperty("FlatLaf.styleClass", "white");

        // The editor and renderer make the selecionar flag in column 0 show and edit as a centered
        // checkbox rather than as text.
        EJCheckBox checkBox = new EJCheckBox();
        checkBox.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultCellEditor dce = new DefaultCellEditor(checkBox);
        jTable.getColumnModel().getColumn(0).setCellEditor(dce);
        jTable.getColumnModel().getColumn(0).setCellRenderer(new BooleanRenderer());

        jtfRemessaNumero.somenteNumeros();

        // Default filter window: titles issued over the last 30 days up to today, with no due-date
        // range. The first load after a bank is chosen therefore lists only recent emissions.
        dpEmissaoInicio.setDate(LocalDate.now().minusDays(30));
        dpEmissaoFinal.setDateToToday();

        // Restores the extension last stored by jcbExtensaoItemStateChanged, falling back to TXT
        // when nothing is stored.
        jcbExtensao.setSelectedItem(ErpApplication.EProp.prop().getString("sicoob.remessa.extensao", "TXT"));
        // Bank cards are built only here, so the list reflects the banks that exist when the frame
        // is constructed.
        populaBancos();
    }

    /**
     * A null bank does nothing and leaves the current card visible. Otherwise bancoSelecionado is
     * assigned before carregarTitulos, because the worker reads its id for the query. The header
     * reads like "Desc - Agência: 1234-5 - Conta: 6789-0", and the method then switches to the
     * remessa card.
     */
    private void setBanco(Banco banco) {
        bancoSelecionado = banco;
        if (banco != null) {
            StringBuilder sbBanco = new StringBuilder();
            sbBanco.append(banco.getDescricao());
            sbBanco.append(" - Agência: ").append(banco.getAgencia()).append("-").append(banco.getAgenciaDigito());
            sbBanco.append(" - Conta: ").append(banco.getConta()).append("-").append(banco.getContaDigito());
            jlBancoSelecionado.setText(sbBanco.toString());

            // A blank bank folder falls back to a remessas folder under the working directory. For
            // example, user.dir /opt/erp gives /opt/erp/remessas with the platform separator.
            String diretorio = banco.getDiretorioRemessas();
            if (StringUtils.isBlank(diretorio)) {
                diretorio = System.getProperty("user.dir") + File.separator + "remessas";
            }
            jlCaminhoRemessas.setText(diretorio);
            // Shows the bank's stored next number. After a file is generated, atualizaRemessa
            // calls back into this method with the incremented value.
            jtfRemessaNumero.setText(String.valueOf(banco.getRemessaNumero()));

            carregarTitulos();

            CardLayout cl = (CardLayout) jpPrincipal.getLayout();
            cl.show(jpPrincipal, "remessa");
        }
    }

    /**
     * A card is created only for banks of type SICOOB_CNAB240, matching the Sicoob CNAB 240
     * service that gerar uses. Each card's grid cell comes from the number of cards already in the
     * panel, with a column argument of 1. A click passes the card's bank to setBanco.
     */
    private void populaBancos() {
        List<Banco> bancos = bancoController.getAll().stream().filter(b -> b.getTipo() == BoletoBanco.SICOOB_CNAB240).collect(Collectors.toList());

        for (Banco banco : bancos) {
            // The count is read before the add, so the first card gets 0, the second 1, and so on,
            // and getGridBagConstraints turns that count into the next cell.
            int listaBancos = jpListaBancos.getComponentCount();
            CardBanco card = new CardBanco(banco);
            card.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    CardBanco cb = (CardBanco)e.getSource();
                    setBanco(cb.getBanco());
                }
            });
            GridBagConstraints c = getGridBagConstraints(listaBancos, 1);
            jpListaBancos.add(card, c);
            jpListaBancos.revalidate();
            jpListaBancos.repaint();
        }
    }

    /**
     * Returns the row of the n-th item, counting from 1, with COLUNAS + 1 items per row: the
     * counter steps from 0 to COLUNAS, and each wrap adds a row. With COLUNAS 1, items 1 and 2
     * give row 0, items 3 and 4 give row 1, and item 5 gives row 2. Inputs below 2 return 0.
     */
    public static int getPositionY(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

        int y = 0;
        int colunasPorRegistro = 0;

        for (int i = 1; i < registros; i++) {
            if (colunasPorRegistro == (COLUNAS)) {
                y++;
                colunasPorRegistro = 0;
            } else {
                colunasPorRegistro++;
            }
        }

        return y;
    }

    /**
     * Returns the column of the n-th item, counting from 1, cycling through 0..COLUNAS. With
     * COLUNAS 1, items go to columns 0, 1, 0, 1, which pairs with getPositionY to lay the cards
     * out two per row. Inputs below 2 give column 0.
     */
    public static int getPositionX(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

        int x = 0;

        for (int i = 1; i < registros; i++) {
            if (x == COLUNAS) {
                x = 0;
            } else {
                x++;
            }
        }

        return x;
    }

    /**
     * Turns a zero-based count of existing components into the cell for the next one; the
     * increment makes it the 1-based position the two helpers expect. For example, with colunas 1,
     * a count of 2 becomes item 3 and is placed at gridx 0, gridy 1. Each cell anchors top-left
     * with 5 px insets.
     */
    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
        componentsCount++;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        return gridBagConstraints;
    }

    /**
     * Subtracts percentualWidth from the maximum window width, divides by widthCard using integer
     * division, then subtracts one. For example, width 1920, percentualWidth 320 and widthCard 200
     * give 1600 / 200 = 8, returned as 7. On a narrow screen the result can be zero or negative.
     */
    public static int getColunasPorSidebarPercentualProdutos(int percentualWidth, int widthCard) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenRect = ge.getMaximumWindowBounds();
        int width = screenRect.width;
        int painel = (width - percentualWidth) / widthCard;
        painel--;
        return painel;
    }



    @SuppressWarnings("unchecked")
    private void initComponents() {

        cardBanco1 = new info.valnodor.erp.components.financeiro.CardBanco();
        jpPrincipal = new JPanel();
        jPanel10 = new JPanel();
        jPanel11 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jpListaBancos = new JPanel();
        jPanel4 = new JPanel();
        jPanel12 = new JPanel();
        jlBancoSelecionado = new JLabel();
        jbVoltar = new JButton();
        jPanel7 = new JPanel();
        jPanel9 = new JPanel();
        ePanelRound1 = new EPanelRound();
        jPanel8 = new JPanel();
        jcbComando = new JComboBox<>();
        jLabel10 = new JLabel();
        jlCaminhoRemessas1 = new ELabel();
        jLabel9 = new JLabel();
        jcbEspecieTitulo = new JComboBox<>();
        jLabel16 = new JLabel();
        jLabel7 = new JLabel();
        jlCaminhoRemessas = new ELabel();
        jbAbrirPastaRemessas = new JButton();
        jLabel5 = new JLabel();
        jtfRemessaNumero = new info.valnodor.erp.components.ETextField();
        jbGerar = new JButton();
        jbFechar = new JButton();
        jLabel6 = new JLabel();
        jcbExtensao = new JComboBox<>();
        jPanel1 = new JPanel();
        jPanel6 = new JPanel();
        jbBuscar = new JButton();
        dpVencimentoFinal = new EDatePicker();
        dpVencimentoInicio = new EDatePicker();
        jLabel14 = new JLabel();
        jLabel13 = new JLabel();
        dpEmissaoFinal = new EDatePicker();
        jLabel12 = new JLabel();
        dpEmissaoInicio = new EDatePicker();
        jLabel11 = new JLabel();
        jlTotal = new JLabel();
        jLabel15 = new JLabel();
        jPanel5 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable = new info.valnodor.erp.components.ETable();
        jlCarregando = new JLabel();
        jPanel3 = new JPanel();
        jbMarcarTodos = new JButton();
        jbDesmarcarTodos = new JButton();
        jlMarcados = new JLabel();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Gerar Remessa");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(1120, 531));
        setName(""); // NOI18N
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(1120, 531));
        // Only the closed event has a handler, and it clears the shared instance so getInstancia
        // builds a new frame next time.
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
            }
        });

        // CardLayout shows the first card added, "selecionar", when the frame opens, so the user
        // always starts at the bank grid.
        jpPrincipal.setLayout(new CardLayout());

        jPanel10.setLayout(new BorderLayout());

        jPanel11.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        jPanel11.setPreferredSize(new Dimension(1128, 60));
        jPanel11.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("SELECIONE UM BANCO");
        jLabel1.setFont(new Font("Segoe UI", 0, 24)); // NOI18N
        jPanel11.add(jLabel1, BorderLayout.CENTER);

        jPanel10.add(jPanel11, BorderLayout.NORTH);

        jpListaBancos.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jpListaBancos.setLayout(new GridBagLayout());
        jScrollPane1.setViewportView(jpListaBancos);

        jPanel10.add(jScrollPane1, BorderLayout.CENTER);

        jpPrincipal.add(jPanel10, "selecionar");

        jPanel4.setLayout(new BorderLayout());

        jPanel12.setBorder(BorderFactory.createEmptyBorder(12, 18, 12, 18));
        jPanel12.setPreferredSize(new Dimension(1128, 60));
        jPanel12.setLayout(new BorderLayout(12, 0));

        jlBancoSelecionado.setText("BANCO SELECIONADO");
        jlBancoSelecionado.setFont(new Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jPanel12.add(jlBancoSelecionado, BorderLayout.CENTER);

        jbVoltar.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jbVoltar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_back_20px.png"))); // NOI18N
        jbVoltar.setText("Voltar");
        jbVoltar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbVoltar.setFocusPainted(false);
        jbVoltar.setFocusable(false);
        jbVoltar.setPreferredSize(new Dimension(117, 35));
        jbVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVoltarActionPerformed(evt);
            }
        });
        jPanel12.add(jbVoltar, BorderLayout.EAST);

        jPanel4.add(jPanel12, BorderLayout.NORTH);

        jPanel7.setLayout(new BorderLayout(12, 0));

        jPanel9.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel9.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel9.setLayout(new BorderLayout());

        ePanelRound1.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);
        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new BorderLayout());

        jPanel8.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel8.setPreferredSize(new Dimension(820, 140));
        jPanel8.setOpaque(false);

        // Each item starts with a two-digit code. getCodigo keeps only those digits, so "09 -
        // Protestar" becomes the instruction "09" on every record of the file.
        jcbComando.setModel(new DefaultComboBoxModel<>(new String[] {"01 - Entrada de Títulos", "02 - Solicitação de Baixa", "04 - Concessão de Abatimento", "05 - Cancelamento de Abatimento", "06 - Prorrogação de Vencimento", "09 - Protestar", "10 - Desistência do Protesto e Baixar Título", "11 - Desistência do Protesto e manter em carteira", "12 - Alteração de Juros de Mora", "13 - Dispensar Cobrança de Juros de Mora", "14 - Alteração de Valor/Percentual de Multa", "15 - Dispensar Cobrança de Multa", "19 - Prazo limite de recebimento - alterar", "20 - Prazo limite de recebimento - dispensar", "23 - Alterar dados do pagador", "31 - Alterações de outros dados"}));
        jcbComando.setPreferredSize(new Dimension(69, 30));

        jLabel10.setText("Comando:");

        jlCaminhoRemessas1.setHorizontalAlignment(SwingConstants.CENTER);
        jlCaminhoRemessas1.setText("Simple com Registro / A4 Sem Envelopamento");
        jlCaminhoRemessas1.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlCaminhoRemessas1.setOpaque(true);
        jlCaminhoRemessas1.setPreferredSize(new Dimension(58, 30));

        jLabel9.setText("Modalidade / Formulário:");

        jcbEspecieTitulo.setModel(new DefaultComboBoxModel<>(new String[] { "01 - CH Cheque", "02 - DM Duplicata Mercantil", "03 - DMI Duplicata Mercantil p/ Indicação", "04 - DS Duplicata de Serviço", "05 - DSI Duplicata de Serviço p/ Indicação", "06 - DR Duplicata Rural", "07 - LC Letra de Câmbio", "08 - NCC Nota de Crédito Comercial", "09 - NCE Nota de Crédito a Exportação", "10 - NCI Nota de Crédito Industrial", "11 - NCR Nota de Crédito Rural", "12 - NP Nota Promissória", "13 - NPR Nota Promissória Rural", "14 - TM Triplicata Mercantil", "15 - TS Triplicata de Serviço", "16 - NS Nota de Seguro", "17 - RC Recibo", "18 - FAT Fatura", "19 - ND Nota de Débito", "20 - AP Apólice de Seguro", "21 - ME Mensalidade Escolar", "22 - PC Parcela de Consórcio", "23 - NF Nota Fiscal", "24 - DD Documento de Dívida", "25 - Cédula de Produto Rural", "31 - Cartão de Crédito", "32 - BDP Boleto de Proposta", "99 - Outros" }));
        // Index 2 selects "03 - DMI Duplicata Mercantil p/ Indicação", whose code 03
        // obterTituloParaRemessa stores on the bank as the species unless the user picks another
        // item.
        jcbEspecieTitulo.setSelectedIndex(2);
        jcbEspecieTitulo.setPreferredSize(new Dimension(69, 30));

        jLabel16.setText("Espécie do Título:");

        jLabel7.setText("Caminho da remessa:");

        // setBanco overwrites this text with the bank's folder before the remessa card can be
        // shown.
        jlCaminhoRemessas.setText("C:/Teste");
        jlCaminhoRemessas.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlCaminhoRemessas.setForeground(new Color(111, 116, 121));
        jlCaminhoRemessas.setOpaque(true);
        jlCaminhoRemessas.setPreferredSize(new Dimension(58, 30));

        jbAbrirPastaRemessas.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_folder_15px_1.png"))); // NOI18N
        jbAbrirPastaRemessas.setToolTipText("Abrir pasta");
        jbAbrirPastaRemessas.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbAbrirPastaRemessas.setFocusable(false);
        jbAbrirPastaRemessas.setPreferredSize(new Dimension(30, 30));
        jbAbrirPastaRemessas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAbrirPastaRemessasActionPerformed(evt);
            }
        });

        jLabel5.setText("Remessa n\u00b0:");

        jtfRemessaNumero.setHorizontalAlignment(SwingConstants.CENTER);
        jtfRemessaNumero.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfRemessaNumero.setMinimumSize(new Dimension(120, 25));
        jtfRemessaNumero.setPreferredSize(new Dimension(100, 30));

        jbGerar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_save_20px.png"))); // NOI18N
        jbGerar.setText("Gerar (F12)");
        jbGerar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbGerar.setFocusPainted(false);
        jbGerar.setFocusable(false);
        jbGerar.setPreferredSize(new Dimension(145, 35));
        jbGerar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbGerarActionPerformed(evt);
            }
        });

        jbFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbFechar.setText("Fechar (Esc)");
        jbFechar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbFechar.setFocusPainted(false);
        jbFechar.setFocusable(false);
        jbFechar.setPreferredSize(new Dimension(140, 35));
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jLabel6.setText("Extensão:");

        // The chosen item, lowercased, becomes the file extension in gerar; REM gives ".rem".
        jcbExtensao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "TXT", "REM", "CSV" }));
        jcbExtensao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbExtensaoItemStateChanged(evt);
            }
        });

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jlCaminhoRemessas1, GroupLayout.PREFERRED_SIZE, 314, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(jLabel7))
                .addGap(18, 18, 18)
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel16)
                    .addComponent(jcbEspecieTitulo, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addContainerGap())
                    .addComponent(jcbComando, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(jlCaminhoRemessas, GroupLayout.PREFERRED_SIZE, 442, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbAbrirPastaRemessas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jtfRemessaNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jcbExtensao, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, 67, Short.MAX_VALUE)
                .addComponent(jbGerar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING, false)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jlCaminhoRemessas1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel7)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jlCaminhoRemessas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(Alignment.TRAILING, jPanel8Layout.createSequentialGroup()
                        .addGroup(jPanel8Layout.createParallelGroup(Alignment.TRAILING)
                            .addGroup(jPanel8Layout.createSequentialGroup()
                                .addComponent(jLabel16)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jcbEspecieTitulo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel8Layout.createSequentialGroup()
                                .addComponent(jLabel10)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jcbComando, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(Alignment.TRAILING, jPanel8Layout.createSequentialGroup()
                                .addGroup(jPanel8Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(jLabel5)
                                    .addComponent(jLabel6))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(jtfRemessaNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jcbExtensao)))
                            .addComponent(jbAbrirPastaRemessas, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(Alignment.TRAILING, jPanel8Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbGerar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        ePanelRound1.add(jPanel8, BorderLayout.CENTER);

        jPanel9.add(ePanelRound1, BorderLayout.CENTER);

        jPanel7.add(jPanel9, BorderLayout.SOUTH);

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new BorderLayout());

        jPanel6.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        jPanel6.setPreferredSize(new Dimension(50, 70));

        jbBuscar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_20px_1.png"))); // NOI18N
        jbBuscar.setText("Buscar (F5)");
        jbBuscar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbBuscar.setFocusPainted(false);
        jbBuscar.setFocusable(false);
        jbBuscar.setPreferredSize(new Dimension(117, 25));
        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jLabel14.setText("até");

        jLabel13.setText("Vencimento:");

        jLabel12.setText("até");

        jLabel11.setText("Emissão:");

        jlTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        jlTotal.setText("R$ 0,00");
        jlTotal.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N

        jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15.setText("Total:");
        jLabel15.setFont(new Font("Segoe UI", 0, 14)); // NOI18N

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(dpEmissaoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabel12)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(dpEmissaoFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel11))
                .addGap(18, 18, 18)
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel13)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(dpVencimentoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabel14)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(dpVencimentoFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.RELATED, 268, Short.MAX_VALUE)
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlTotal, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabel13)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(dpVencimentoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel14)
                    .addComponent(dpVencimentoFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBuscar, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)))
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabel11)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(dpEmissaoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12)
                    .addComponent(dpEmissaoFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabel15)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jlTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel6, BorderLayout.NORTH);

        // jPanel5 stacks the table and a loading label as the cards "tabela" and "carregando". The
        // table card was added first, so it is the one shown by default.
        jPanel5.setLayout(new CardLayout());

        jTable.setRowHeight(30);
        // These two listeners drive the checkbox column: the motion listener swaps the cursor and
        // the click listener toggles the flag; see jTableMouseMoved and jTableMouseClicked.
        jTable.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                jTableMouseMoved(evt);
            }
        });
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTable);

        jPanel5.add(jScrollPane2, "tabela");

        jlCarregando.setHorizontalAlignment(SwingConstants.CENTER);
        jlCarregando.setIcon(new ImageIcon(getClass().getResource("/images/loading-75.gif"))); // NOI18N
        jlCarregando.setText("Carregando produtos, aguarde...");
        jlCarregando.setHorizontalTextPosition(SwingConstants.CENTER);
        jlCarregando.setVerticalTextPosition(SwingConstants.BOTTOM);
        jPanel5.add(jlCarregando, "carregando");

        jPanel1.add(jPanel5, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(8, 12, 4, 12));
        jPanel3.setPreferredSize(new Dimension(814, 40));
        jPanel3.setOpaque(false);

        jbMarcarTodos.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_to_do_20px_1.png"))); // NOI18N
        jbMarcarTodos.setText("Marcar todos");
        jbMarcarTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbMarcarTodos.setFocusPainted(false);
        jbMarcarTodos.setFocusable(false);
        jbMarcarTodos.setPreferredSize(new Dimension(117, 25));
        jbMarcarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbMarcarTodosActionPerformed(evt);
            }
        });

        jbDesmarcarTodos.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_to_do_20px_1.png"))); // NOI18N
        jbDesmarcarTodos.setText("Desmarcar todos");
        jbDesmarcarTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbDesmarcarTodos.setFocusPainted(false);
        jbDesmarcarTodos.setFocusable(false);
        jbDesmarcarTodos.setPreferredSize(new Dimension(117, 25));
        jbDesmarcarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbDesmarcarTodosActionPerformed(evt);
            }
        });

        jlMarcados.setHorizontalAlignment(SwingConstants.RIGHT);
        jlMarcados.setText("Marcados: R$ 0,00");
        jlMarcados.setFont(new Font("Segoe UI Semibold", 0, 16)); // NOI18N

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbMarcarTodos, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jbDesmarcarTodos, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 500, Short.MAX_VALUE)
                .addComponent(jlMarcados, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jbMarcarTodos, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                .addComponent(jbDesmarcarTodos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jlMarcados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        jPanel7.add(jPanel1, BorderLayout.CENTER);

        jPanel4.add(jPanel7, BorderLayout.CENTER);

        // The name "remessa" must match the string that setBanco passes to CardLayout.show, or the
        // switch after choosing a bank shows nothing new.
        jpPrincipal.add(jPanel4, "remessa");

        getContentPane().add(jpPrincipal, BorderLayout.CENTER);

        // pack sizes the frame from the preferred size, which is set to 1120 x 531 above.
        pack();
    }


    private void jbFecharActionPerformed(ActionEvent evt) {
        // dispose closes the frame, which fires internalFrameClosed and so resets the shared
        // instance.
        dispose();
    }

    private void formInternalFrameClosed(InternalFrameEvent evt) {
        frmGerarRemessa = null;
    }

    private void jbAbrirPastaRemessasActionPerformed(ActionEvent evt) {
        // Opens whichever folder the label currently shows: the bank's own folder or the
        // working-directory fallback. gerar creates that folder on the first write if it is
        // missing.
        ErpUtil.abrirPasta(jlCaminhoRemessas.getText());
    }

    private void jbGerarActionPerformed(ActionEvent evt) {
        gerar();
    }

    private void jbBuscarActionPerformed(ActionEvent evt) {
        // Reloads with the current filters for the bank already selected; a load still running is
        // cancelled first.
        carregarTitulos();
    }

    private void jbMarcarTodosActionPerformed(ActionEvent evt) {
        marcarOuDesmarcarTodos(Boolean.TRUE);
    }

    private void jbDesmarcarTodosActionPerformed(ActionEvent evt) {
        marcarOuDesmarcarTodos(Boolean.FALSE);
    }

    /**
     * A click anywhere in column 0 flips that row's selecionar flag through the model and
     * recomputes the marked total. A click below the last row gives row -1 and is ignored.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        int row = jTable.rowAtPoint(evt.getPoint());
        int col = jTable.columnAtPoint(evt.getPoint());
        if (row >= 0 && col == 0) {
            Financeiro titulo = tableModelFinanceiro.getValue(row);
            tableModelFinanceiro.setValueAt(!titulo.isSelecionar(), row, 0);
            obterMarcadosTotal();
        }
    }

    /**
     * Changes the frame's cursor, not the table's, to a hand over rows of the checkbox column and
     * back to the default everywhere else.
     */
    private void jTableMouseMoved(MouseEvent evt) {
        int row = jTable.rowAtPoint(evt.getPoint());
        int col = jTable.columnAtPoint(evt.getPoint());
        if (row >= 0 && col == 0) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Drops the selected bank and returns to the bank grid. The table keeps its rows until the
     * next bank is chosen and its titles are reloaded.
     */
    private void jbVoltarActionPerformed(ActionEvent evt) {
        bancoSelecionado = null;

        CardLayout cl = (CardLayout) jpPrincipal.getLayout();
        cl.show(jpPrincipal, "selecionar");
    }

    private void jcbExtensaoItemStateChanged(ItemEvent evt) {
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one. Only SELECTED
        // writes, so each change stores the extension once under sicoob.remessa.extensao.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("sicoob.remessa.extensao", jcbExtensao.getSelectedItem().toString());
        }
    }

    /**
     * Sums vlrTitulo over the marked rows, starting from zero. For example, marked titles of
     * 100,00 and 50,50 show "Marcados: " followed by 150,50 formatted as currency. With an empty
     * table the label is left as it was; carregarTitulos resets it on every load.
     */
    private void obterMarcadosTotal() {
        if (tableModelFinanceiro.getRowCount() > 0) {
            BigDecimal vlrMarcados = tableModelFinanceiro.getData().stream().filter(Financeiro::isSelecionar).map(titulo -> titulo.getVlrTitulo()).reduce(BigDecimal.ZERO, BigDecimal::add);
            jlMarcados.setText("Marcados: " + FormatterUtil.currency(vlrMarcados, FormatterUtil.DFD));
        }
    }

    /**
     * Takes the first two characters, strips the non-digits and trims to null, so "02 - DM
     * Duplicata Mercantil" gives "02" with its leading zero kept. If those two characters hold no
     * digit the result is null, and an item shorter than two characters makes substring throw.
     */
    private String getCodigo(JComboBox combo) {
        String selecionado = combo.getSelectedItem().toString();
        selecionado = selecionado.substring(0, 2).replaceAll("\\D", "");
        return StringUtils.trimToNull(selecionado);
    }

    /**
     * Selects each item whose text starts with cst; because every match calls setSelectedItem in
     * turn, the last match wins. A null cst leaves the selection unchanged.
     */
    private void setCodigo(JComboBox<String> combo, final String cst) {
        if (cst != null) {
            IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i))).filter(item -> item != null).filter(item -> item.startsWith(cst)).forEach(item -> combo.setSelectedItem(item));
        }
    }

    /**
     * Checks run in order: first marked titles with a usable CPF/CNPJ, then the remittance number.
     * Any exception during conversion, in the service or while writing goes to the outer catch and
     * shows one dialog. atualizaRemessa is then never reached, so the bank number and the titles
     * stay unchanged and the user can retry.
     */
    private void gerar() {
        try {
            // Besides building the records, this call sets the bank's species and may show the
            // missing-document notice before the checks below run.
            List<RemessaRetornoModel> remessas = obterTituloParaRemessa();
            // The list is also empty when every marked title lacked a client or a CPF/CNPJ,
            // because obterTituloParaRemessa filters those out.
            if (remessas.isEmpty()) {
                Notifications.getInstance().show(Notifications.Type.WARNING, "Nenhum título selecionado para remessa!");
                jTable.requestFocus();
                return;
            }

            if (StringUtils.isBlank(jtfRemessaNumero.getText())) {
                Notifications.getInstance().show(Notifications.Type.WARNING, "Numero de remessa inválido!");
                jtfRemessaNumero.requestFocus();
                return;
            }

            ConfiguracaoSicoobCnab240 configuracao = new ConfiguracaoSicoobCnab240();
            BoletoService boletoService = new BoletoService(BoletoBanco.SICOOB_CNAB240, configuracao);
            // The service returns the whole file as one String, which is written below in a single
            // call.
            String arquivo = boletoService.gerarArquivoRemessa(remessas);

            Banco banco = bancoSelecionado;
            // Example: beneficiary document 12.345.678/0001-90, number field "007" and extension
            // REM give REM_12345678000190_N7.rem. parseInt drops the leading zeros, and
            // punctuation is stripped from the document.
            StringBuilder nomeRemessa = new StringBuilder();
            nomeRemessa.append("REM_");
            nomeRemessa.append(banco.getBeneficiarioCpfCnpj().replaceAll("\\D", ""));
            nomeRemessa.append("_N");
            nomeRemessa.append(Integer.parseInt(jtfRemessaNumero.getText()));
            nomeRemessa.append(".").append(StringUtils.lowerCase(jcbExtensao.getSelectedItem().toString()));

            // The file path is the folder label's text joined to the name with the platform
            // separator.
            Path localDoArquivo = Paths.get(jlCaminhoRemessas.getText() + File.separator + nomeRemessa.toString());
            // Missing parent folders are created. If that fails, the error is shown in a dialog
            // and the write is still attempted, so any error from the write reaches the outer
            // catch.
            if (!Files.exists(localDoArquivo.getParent())) {
                try {
                    Files.createDirectories(localDoArquivo.getParent());
                } catch (IOException ex) {
                    DialogException.open("Problemas ao criar diretório!", ex).get();
                }
            }
            ErpUtil.criarArquivo(localDoArquivo, arquivo);

            // Runs only after the file was written, so a failed write never advances the bank's
            // number.
            atualizaRemessa();

            Notifications.getInstance().show(Notifications.Type.SUCCESS, "Arquivo gerado com sucesso!");
        } catch (Exception ex) {
            DialogException.open("Problemas ao gerar arquivo de remessa!", ex).get();
        }
    }

    /**
     * Stamps every marked title with the remessa number just used and stores number + 1 as the
     * bank's next number. Example: remessa 7 marks the titles with 7 and sets the bank to 8. The
     * screen then shows 8 and reloads the titles, which leaves out the ones just sent.
     */
    private void atualizaRemessa() {
        // gerar has already rejected a blank field on its path, so the parse here reads the same
        // text that went into the file name.
        int remessaNumero = StringUtils.isNotBlank(jtfRemessaNumero.getText()) ? Integer.parseInt(jtfRemessaNumero.getText()) : 1;
        List<Financeiro> titulos = obterTituloSelecionados();
        financeiroController.atualizaRemessaTitulos(titulos, remessaNumero);

        Banco banco = bancoSelecionado;
        // The next number is stored first and then copied onto the in-memory bank, so setBanco
        // shows it without reading the bank again.
        bancoController.atualizaRemessa(banco, remessaNumero + 1);
        banco.setRemessaNumero(remessaNumero + 1);
        setBanco(banco);
    }

    /**
     * Converts the marked titles into remittance records and returns an empty list when nothing is
     * marked. Marked titles whose client has a blank CPF/CNPJ are listed in an info notice and
     * left out. Titles with no client at all are left out without being listed.
     */
    private List<RemessaRetornoModel> obterTituloParaRemessa() {
        List<Financeiro> titulos = obterTituloSelecionados();
        if (titulos.isEmpty()) {
            return new ArrayList<>();
        }

        Banco banco = bancoSelecionado;
        // The species code is set on the bank object itself, which BoletoDTO then receives for
        // every title. It stays on that object for later runs in this frame.
        banco.setEspecieTitulo(getCodigo(jcbEspecieTitulo));

        List<Financeiro> registrosSemDocumento = titulos.stream().filter(t -> t.getCliForn().isPresent()
                && StringUtils.isBlank(t.getCliForn().get().getCpfCnpj())).collect(Collectors.toList());
        if (!registrosSemDocumento.isEmpty()) {
            // Each line of the notice reads like "Título: 42 - Cliente: name - Valor: formatted",
            // and the lines are joined with the platform line separator.
            String msg = registrosSemDocumento.stream().map(r -> "Título: " + r.getId() + " - Cliente: " + r.getCliForn().get().getNome() + " - Valor: " + FormatterUtil.currency(r.getVlrTitulo(), FormatterUtil.DFD)).collect(Collectors.joining(System.lineSeparator()));
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Financeiro - Remessa", String.format("Cadastro sem CPF/CNPJ, boletos dos clientes abaixo não vão ser gerados: %n%s", msg)).get();
        }

        // This filter is the inverse of the notice filter: it keeps only titles whose client is
        // present and has a non-blank CPF/CNPJ.
        return titulos.stream().filter(t -> t.getCliForn().isPresent() && StringUtils.isNotBlank(t.getCliForn().get().getCpfCnpj())).map(titulo -> {
            BoletoModel boleto = BoletoDTO.tituloParaBoletoSicoob(banco, titulo);

            RemessaRetornoModel remessa = new RemessaRetornoModel();
            remessa.setBoleto(boleto);
            // The raw field text is passed, so "007" stays "007" in each record while the file
            // name uses 7.
            remessa.setNumeroRemessa(jtfRemessaNumero.getText());
            // These fields get the same fixed values on every record, whatever is chosen in the
            // combos.
            remessa.setImpressaoTitulo("2");
            remessa.setPostagemTitulo("2");
            // The instruction comes from the command combo's code, for example "01" for "01 -
            // Entrada de Títulos".
            remessa.setInstrucao(getCodigo(jcbComando));
            return remessa;
        }).collect(Collectors.toList());
    }

    /**
     * Reads the selecionar flag on each row object, which column 0 edits and the mark-all buttons
     * write. The result keeps table order.
     */
    private List<Financeiro> obterTituloSelecionados() {
        List<Financeiro> titulos = tableModelFinanceiro.getData()
                .stream()
                .filter(Financeiro::isSelecionar)
                .collect(Collectors.toList());

        return titulos;
    }

    private void carregarTitulos() {
        // A load still running is cancelled with interruption and the worker is replaced, so only
        // the newest search fills the table. The cancelled worker's done() then gets a
        // CancellationException from get() and leaves the table alone.
        if (workerCarregaTitulos != null && !workerCarregaTitulos.isDone()) {
            workerCarregaTitulos.cancel(true);
        }

        workerCarregaTitulos = new SwingWorker<List<Financeiro>, Void>() {
            @Override
            protected List<Financeiro> doInBackground() throws Exception {
                // The button stays disabled until done() finishes a load or reports its failure.
                jbBuscar.setEnabled(false);
                // Builds SQL fragments that each start with "AND ", with the values joined in as
                // text, and hands them to financeiroController.getAll together with type R.
                StringBuilder where = new StringBuilder();

                where.append("AND f.idBanco = ").append(bancoSelecionado.getId()).append(" ");

                // A date range applies only when its start date is filled. An empty end date
                // reuses the start, so a start date alone filters that single day as BETWEEN 'd'
                // AND 'd'. When the start is empty, any end date is ignored.
                String dataEmissaoInicio = dpEmissaoInicio.getDateStringOrEmptyString();
                if (StringUtils.isNotBlank(dataEmissaoInicio)) {
                    String dataEmissaoFinal = dpEmissaoFinal.getDateStringOrEmptyString();
                    if (StringUtils.isBlank(dataEmissaoFinal)) {
                        dataEmissaoFinal = dataEmissaoInicio;
                    }
                    where.append("AND f.dataEmissao BETWEEN '").append(dataEmissaoInicio).append("' AND '");
                    where.append(dataEmissaoFinal).append("' ");
                }

                String dataVencimentoInicio = dpVencimentoInicio.getDateStringOrEmptyString();
                if (StringUtils.isNotBlank(dataVencimentoInicio)) {
                    String dataVencimentoFinal = dpVencimentoFinal.getDateStringOrEmptyString();
                    if (StringUtils.isBlank(dataVencimentoFinal)) {
                        dataVencimentoFinal = dataVencimentoInicio;
                    }
                    where.append("AND f.dataVencimento BETWEEN '").append(dataVencimentoInicio).append("' AND '");
                    where.append(dataVencimentoFinal).append("' ");
                }

                where.append("AND f.nossoNumero is not null ");
                where.append("AND f.remessaNumero = '0' ");
                where.append("AND f.situacao = 'A' ");

                // Runs off the Swing thread; the list reaches done() through get().
                return financeiroController.getAll(FinanceiroUtil.Tipo.R, where);
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event thread. It replaces the rows rather than appending
                    // to them, recomputes the grand total over every loaded title and resets the
                    // marked total to zero.
                    List<Financeiro> titulos = get();
                    tableModelFinanceiro.clear();
                    titulos.forEach(tableModelFinanceiro::add);
                    BigDecimal vlrTotal = titulos.stream().map(titulo -> titulo.getVlrTitulo()).reduce(BigDecimal.ZERO, BigDecimal::add);
                    jlTotal.setText(FormatterUtil.currency(vlrTotal, FormatterUtil.DFD));
                    jlMarcados.setText("Marcados: " + FormatterUtil.currency(BigDecimal.ZERO, FormatterUtil.DFD));

                    // Columns are sized to their content only after the rows are in. The first row
                    // is then selected when there is one.
                    TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
                    tableColumnAdjuster.adjustColumns();

                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }

                    jbBuscar.setEnabled(true);
                } catch (CancellationException ex) {
                    System.out.println("Reiniciado a busca!");
                } catch (Exception ex) {
                    jbBuscar.setEnabled(true);
                    DialogException.open("Problemas ao buscar titulos", ex).get();
                }
            }
        };
        workerCarregaTitulos.execute();
    }

    private void marcarOuDesmarcarTodos(final Boolean marcar) {
        // Writes the same value into column 0 of every row through the model, then recomputes the
        // marked total. On an empty table only the total call runs, and it changes nothing.
        IntStream.range(0, tableModelFinanceiro.getRowCount()).forEach(i -> tableModelFinanceiro.setValueAt(marcar, i, 0));
        obterMarcadosTotal();
    }
    
}
