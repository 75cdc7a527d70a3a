/*
 * Builds and drives a management dashboard inside an internal frame. Six panels show monthly and
 * daily cash flow, monthly and overall receivable and payable balances, and counts and sums of
 * receivable and payable titles split into open, due within seven days and overdue. When the frame
 * opens, a background thread loads the company name, calls getMetodos for the current month and
 * fills the title panels from the financial controller. That thread posts every label change to
 * the event thread and finally swaps the loading card for the panels. Month buttons call
 * alternarMes, which reruns getMetodos for the year in the spinner, and the title lists kept in
 * fields are what the small print buttons hand to imprimir, which fills a Jasper report on a
 * SwingWorker.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EComponentPrinter;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.dto.relatorio.Gerencial;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends JInternalFrame, so it lives inside a desktop pane. The generated layout, the loading
 * logic, the report printing and the SQL sum helpers are all members of this one class, and they
 * share the six title list fields and the generated component fields declared at the end.
 */
public final class RelatorioGerencial extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(RelatorioGerencial.class);
    /**
     * Holds the single instance handed out by getInstancia. formInternalFrameClosed sets it back
     * to null. After the frame closes, the next getInstancia call therefore builds a new frame
     * with a fresh load instead of returning the disposed one.
     */
    private static RelatorioGerencial FrmRelatorioGerencial;

    /**
     * Source of the receivable and payable title lists: formInternalFrameOpened calls its getAll
     * once with type R and once with type P. The monthly and overall sums in getMetodos do not go
     * through it; they query the database directly through the helper methods further down.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();

    /**
     * Receivable titles from getAll for type R. The loader thread in formInternalFrameOpened
     * replaces these references, while the print buttons read them on the event thread, and
     * volatile makes each new reference visible to the reading thread. Until the load finishes,
     * they hold the empty lists created here, so a print click that early fills a report from an
     * empty data source.
     */
    volatile List<Financeiro> contasReceberAbertas = new ArrayList<>();
    /**
     * Subset of contasReceberAbertas whose due date is before today. It feeds the Vencidos count
     * and sum of the receivable panel and is printed by jbImprimirTitulosVencidos.
     */
    volatile List<Financeiro> contasReceberVencidas = new ArrayList<>();
    /**
     * Subset of contasReceberAbertas due from tomorrow through today plus seven days. It feeds the
     * A Vencer line of the receivable panel and is printed by jbImprimirTitulosVencer.
     */
    volatile List<Financeiro> contasReceberVencer = new ArrayList<>();
    /**
     * Payable counterpart of contasReceberAbertas, filled from getAll with type P and printed by
     * jbImprimirTitulosPagarAbertos.
     */
    volatile List<Financeiro> contasPagarAbertas = new ArrayList<>();
    /**
     * Payable titles due before today, printed by jbImprimirTitulosPagarVencidos.
     */
    volatile List<Financeiro> contasPagarVencidas = new ArrayList<>();
    /**
     * Payable titles due from tomorrow through today plus seven days, printed by
     * jbImprimirTitulosPagarVencer.
     */
    volatile List<Financeiro> contasPagarVencer = new ArrayList<>();

    /**
     * Builds the components, wires keyboard shortcuts, restores the start-up checkbox from the
     * stored property and leaves the loading card visible. No figures are loaded here; that starts
     * in formInternalFrameOpened when the frame is shown, so until then the labels keep their
     * placeholder texts. After this constructor, the main print button carries two action
     * listeners: the generated handler and the EComponentPrinter below.
     */
    public RelatorioGerencial() {

        // Has to run first, because every component field used below, such as jbImprimir, jPanel3
        // and jycAno, is null until initComponents assigns it.
        initComponents();

        // Attaches the same key listener to every JComponent found under the content pane, so F11
        // and Escape work whichever of those components has focus. This listener acts on key
        // release, while the month buttons also carry their own keyPressed handlers from
        // initComponents.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
               .forEach((c) -> {
                   c.addKeyListener(new KeyAdapter() {
                       @Override
                       public void keyReleased(java.awt.event.KeyEvent evt) {
                           // F11 goes through doClick, so it fires every action listener on
                           // jbImprimir, the EComponentPrinter one included, just as a mouse click
                           // would.
                           if (evt.getKeyCode() == KeyEvent.VK_F11) {
                               jbImprimir.doClick();
                           }
                           if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                               // dispose fires the internal frame closed event, whose handler
                               // clears the shared instance, so Escape ends up in the same state
                               // as the Fechar button.
                               dispose();
                           }
                       }
                   });
               });

        /* Adicionar o listener de impressão da tela no botão Imprimir */
        jbImprimir.addActionListener(new EComponentPrinter(this));

        // Reads the stored start-up flag, with false when the property is absent.
        // jcb_AbrirRelatorioGerencialActionPerformed writes the same key back as the text true or
        // false.
        jcb_AbrirRelatorioGerencial.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep16.show", false));

        // jPanel3 uses a CardLayout with two cards named in initComponents: cards for the six
        // panels and carregando for the animated loading label. The names passed to show must
        // match those strings exactly, because CardLayout.show with an unknown name leaves the
        // current card in place.
        final CardLayout cl = (CardLayout) jPanel3.getLayout();
        // The loading card stays up until the loader thread in formInternalFrameOpened posts the
        // switch to cards. CardLayout would otherwise show cards, the first card added.
        cl.show(jPanel3, "carregando");

        // Replaces the model's initial value of 2021 with the current year. The value is stored as
        // an Integer, which alternarMes later casts back to int; the model allows 2000 and above
        // with no upper limit.
        jycAno.setValue(LocalDate.now()
                                 .getYear());

    }

    /**
     * Lazily creates the shared frame. While the frame is open, this returns that same frame with
     * the data it loaded last. Once the frame has closed, formInternalFrameClosed has cleared the
     * field, so this returns a new frame that loads again when it is opened.
     */
    public static RelatorioGerencial getInstancia() {
        if (FrmRelatorioGerencial == null) {
            FrmRelatorioGerencial = new RelatorioGerencial();
        }
        return FrmRelatorioGerencial;
    }

    /**
     * Generated form code that creates every component, sets fonts and colours, and lays out the
     * header with the year spinner and twelve month buttons, the card area with the six summary
     * panels and the loading label, and the bottom bar. It also wires each month button through
     * its handler to alternarMes with its month number, each small print button to imprimir with
     * its list, and the frame open and close events to the two form handlers.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new javax.swing.JPanel();
        jPanelHeader = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jlCabecalho = new javax.swing.JLabel();
        jlDataPesq = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jycAno = new javax.swing.JSpinner();
        jbJan = new javax.swing.JButton();
        jbFev = new javax.swing.JButton();
        jbMar = new javax.swing.JButton();
        jbAbr = new javax.swing.JButton();
        jbMaio = new javax.swing.JButton();
        jbJun = new javax.swing.JButton();
        jbJul = new javax.swing.JButton();
        jbAgo = new javax.swing.JButton();
        jbSet = new javax.swing.JButton();
        jbOut = new javax.swing.JButton();
        jbNov = new javax.swing.JButton();
        jbDez = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jPanelCenter = new javax.swing.JPanel();
        jpFinanceiro = new javax.swing.JPanel();
        jLabel32 = new javax.swing.JLabel();
        jLabel33 = new javax.swing.JLabel();
        jl_financeiro_pagar = new javax.swing.JLabel();
        jl_financeiro_receber = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();
        jl_financeiro_nomeResultado = new javax.swing.JLabel();
        jl_financeiro_resultado = new javax.swing.JLabel();
        jpFinanceiroTitulos3 = new javax.swing.JPanel();
        jlTitulosPagarAbertosCont = new javax.swing.JLabel();
        jlTitulosPagarAbertos = new javax.swing.JLabel();
        jbImprimirTitulosPagarAbertos = new javax.swing.JButton();
        jlTitulosPagarVencidos = new javax.swing.JLabel();
        jbImprimirTitulosPagarVencidos = new javax.swing.JButton();
        jlTitulosVencidosPagarCont = new javax.swing.JLabel();
        jlTitulosVencerPagarCont = new javax.swing.JLabel();
        jlTitulosPagarVencer = new javax.swing.JLabel();
        jbImprimirTitulosPagarVencer = new javax.swing.JButton();
        jpFluxoCaixaMensal = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        jLabel27 = new javax.swing.JLabel();
        jl_caixa_despesa = new javax.swing.JLabel();
        jl_caixa_receita = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jl_caixa_nomeResultado = new javax.swing.JLabel();
        jl_caixa_resultado = new javax.swing.JLabel();
        jpFinanceiroTotalGeral = new javax.swing.JPanel();
        jLabel34 = new javax.swing.JLabel();
        jLabel35 = new javax.swing.JLabel();
        jl_financeiro_pagar_total = new javax.swing.JLabel();
        jl_financeiro_receber_total = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jl_financeiro_nomeResultado_total = new javax.swing.JLabel();
        jl_financeiro_resultado_total = new javax.swing.JLabel();
        jpFinanceiroTitulos2 = new javax.swing.JPanel();
        jlTitulosAbertosCont = new javax.swing.JLabel();
        jlTitulosAbertos = new javax.swing.JLabel();
        jbImprimirTitulosAbertos = new javax.swing.JButton();
        jlTitulosVencidos = new javax.swing.JLabel();
        jbImprimirTitulosVencidos = new javax.swing.JButton();
        jlTitulosVencidosCont = new javax.swing.JLabel();
        jlTitulosVencerCont = new javax.swing.JLabel();
        jlTitulosVencer = new javax.swing.JLabel();
        jbImprimirTitulosVencer = new javax.swing.JButton();
        jpFluxoCaixaDiario = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        jLabel28 = new javax.swing.JLabel();
        jl_caixa_despesa_atual = new javax.swing.JLabel();
        jl_caixa_receita_atual = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        jl_caixa_nomeResultado_atual = new javax.swing.JLabel();
        jl_caixa_resultado_atual = new javax.swing.JLabel();
        jlCarregando = new javax.swing.JLabel();
        jpLoading = new javax.swing.JPanel();
        jPanelBottom = new javax.swing.JPanel();
        jbImprimir = new javax.swing.JButton();
        jbFechar = new javax.swing.JButton();
        jcb_AbrirRelatorioGerencial = new javax.swing.JCheckBox();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Relatório Gerencial");
        setToolTipText("");
        // getResource returns null when the icon is missing from the classpath, and ImageIcon then
        // throws while the frame is being built, so the icon paths here and below must exist in
        // the resources.
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(new java.awt.Dimension(1130, 590));
        // Minimum and preferred size are both 1130 by 590 pixels, and the pack call at the end of
        // this method sizes the frame from the preferred size.
        setPreferredSize(new java.awt.Dimension(1130, 590));
        // Only the opened and closed events have bodies. Opening starts the data load and closing
        // clears the shared instance; the other five frame events are ignored.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                // Reached through dispose, which the Escape key, the Fechar button and the frame's
                // close button all end in.
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
                // JInternalFrame fires the opened event the first time the frame is made visible,
                // which is when the loader thread starts.
                formInternalFrameOpened(evt);
            }
        });
        jPanelMain.setLayout(new java.awt.BorderLayout());

        jPanelHeader.setBackground(new java.awt.Color(33, 37, 43));
        jPanelHeader.setPreferredSize(new java.awt.Dimension(350, 123));
        jPanelHeader.setLayout(new java.awt.BorderLayout());

        jPanel2.setBackground(new java.awt.Color(33, 37, 43));
        jPanel2.setMaximumSize(null);
        jPanel2.setPreferredSize(new java.awt.Dimension(50, 50));

        jlCabecalho.setFont(new java.awt.Font("Calibri", 1, 24)); // NOI18N
        jlCabecalho.setForeground(new java.awt.Color(255, 255, 255));
        jlCabecalho.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text, replaced by the company name in upper case when the frame opens.
        jlCabecalho.setText("Relatório Gerencial - Mensal <> NOME EMPRESA");

        jlDataPesq.setFont(new java.awt.Font("Calibri", 1, 24)); // NOI18N
        jlDataPesq.setForeground(new java.awt.Color(249, 249, 249));
        jlDataPesq.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder, replaced by the current month and year on open and by the chosen month with
        // the spinner year in alternarMes.
        jlDataPesq.setText("Janeiro / 2021");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jlCabecalho, javax.swing.GroupLayout.DEFAULT_SIZE, 726, Short.MAX_VALUE)
                .addGap(111, 111, 111)
                .addComponent(jlDataPesq, javax.swing.GroupLayout.PREFERRED_SIZE, 275, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jlCabecalho, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlDataPesq, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelHeader.add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel1.setMaximumSize(null);
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 12));

        // Initial value 2021, minimum 2000, no maximum, step 1. The constructor then sets the
        // current year.
        jycAno.setModel(new javax.swing.SpinnerNumberModel(2021, 2000, null, 1));
        // The # pattern shows the year without a grouping separator, so 2021 appears as 2021
        // rather than with a thousands mark inside it.
        jycAno.setEditor(new javax.swing.JSpinner.NumberEditor(jycAno, "#"));
        // Not focusable, so the year is changed with the spinner arrows. The value is read only by
        // alternarMes, so a new year takes effect when a month button is clicked.
        jycAno.setFocusable(false);
        jPanel1.add(jycAno);

        jbJan.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbJan.setText("JAN.");
        jbJan.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbJan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // JAN. passes 1. The month handlers pass 1 to 12, which matches what SQL month()
                // returns in the sum helpers, and alternarMes subtracts 1 for the name table.
                jbJanActionPerformed(evt);
            }
        });
        jbJan.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                // Repeats the F11 and Escape shortcuts on key press for when this month button has
                // focus. The other eleven month buttons are wired the same way below.
                jbJanKeyPressed(evt);
            }
        });
        jPanel1.add(jbJan);

        jbFev.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbFev.setText("FEV.");
        jbFev.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbFev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFevActionPerformed(evt);
            }
        });
        jbFev.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbFevKeyPressed(evt);
            }
        });
        jPanel1.add(jbFev);

        jbMar.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbMar.setText("MAR.");
        jbMar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbMar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbMarActionPerformed(evt);
            }
        });
        jbMar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbMarKeyPressed(evt);
            }
        });
        jPanel1.add(jbMar);

        jbAbr.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbAbr.setText("ABR.");
        jbAbr.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbAbr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAbrActionPerformed(evt);
            }
        });
        jbAbr.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbAbrKeyPressed(evt);
            }
        });
        jPanel1.add(jbAbr);

        jbMaio.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbMaio.setText("MAIO");
        jbMaio.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbMaio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbMaioActionPerformed(evt);
            }
        });
        jbMaio.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbMaioKeyPressed(evt);
            }
        });
        jPanel1.add(jbMaio);

        jbJun.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbJun.setText("JUN.");
        jbJun.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbJun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbJunActionPerformed(evt);
            }
        });
        jbJun.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbJunKeyPressed(evt);
            }
        });
        jPanel1.add(jbJun);

        jbJul.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbJul.setText("JUL.");
        jbJul.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbJul.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbJulActionPerformed(evt);
            }
        });
        jbJul.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbJulKeyPressed(evt);
            }
        });
        jPanel1.add(jbJul);

        jbAgo.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbAgo.setText("AGO.");
        jbAgo.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbAgo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAgoActionPerformed(evt);
            }
        });
        jbAgo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbAgoKeyPressed(evt);
            }
        });
        jPanel1.add(jbAgo);

        jbSet.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbSet.setText("SET.");
        jbSet.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSetActionPerformed(evt);
            }
        });
        jbSet.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbSetKeyPressed(evt);
            }
        });
        jPanel1.add(jbSet);

        jbOut.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbOut.setText("OUT.");
        jbOut.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOutActionPerformed(evt);
            }
        });
        jbOut.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbOutKeyPressed(evt);
            }
        });
        jPanel1.add(jbOut);

        jbNov.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbNov.setText("NOV.");
        jbNov.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbNov.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNovActionPerformed(evt);
            }
        });
        jbNov.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbNovKeyPressed(evt);
            }
        });
        jPanel1.add(jbNov);

        jbDez.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jbDez.setText("DEZ.");
        jbDez.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbDez.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbDezActionPerformed(evt);
            }
        });
        jbDez.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jbDezKeyPressed(evt);
            }
        });
        jPanel1.add(jbDez);

        jPanelHeader.add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanelMain.add(jPanelHeader, java.awt.BorderLayout.NORTH);

        jPanel3.setPreferredSize(new java.awt.Dimension(20, 164));
        // Holds the two cards added near the end of this method. The first one added, cards, would
        // show by default, but the constructor switches to carregando right after initComponents
        // returns.
        jPanel3.setLayout(new java.awt.CardLayout());

        jPanelCenter.setBorder(javax.swing.BorderFactory.createEmptyBorder(50, 20, 50, 20));
        jPanelCenter.setMaximumSize(new java.awt.Dimension(800, 500));
        // Two rows of three, filled row by row in add order. The top row holds monthly financials,
        // payable titles and monthly cash flow; the bottom row holds overall financials,
        // receivable titles and today's cash flow.
        jPanelCenter.setLayout(new java.awt.GridLayout(2, 3, 15, 15));

        jpFinanceiro.setBackground(new java.awt.Color(247, 247, 247));
        jpFinanceiro.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Financeiro Mensal", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 12), new java.awt.Color(153, 153, 153))); // NOI18N
        jpFinanceiro.setMaximumSize(null);
        jpFinanceiro.setPreferredSize(new java.awt.Dimension(275, 132));

        jLabel32.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel32.setForeground(new java.awt.Color(0, 102, 51));
        jLabel32.setText("Contas à Receber:");

        jLabel33.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel33.setForeground(new java.awt.Color(204, 0, 0));
        jLabel33.setText("Contas à Pagar:");

        jl_financeiro_pagar.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_financeiro_pagar.setForeground(new java.awt.Color(204, 0, 0));
        jl_financeiro_pagar.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_pagar.setText("R$ 00,00");

        jl_financeiro_receber.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_financeiro_receber.setForeground(new java.awt.Color(0, 102, 51));
        jl_financeiro_receber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_receber.setText("R$ 00,00");

        jl_financeiro_nomeResultado.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_financeiro_nomeResultado.setForeground(new java.awt.Color(32, 48, 54));
        jl_financeiro_nomeResultado.setText("Resultado:");

        jl_financeiro_resultado.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_financeiro_resultado.setForeground(new java.awt.Color(32, 48, 54));
        jl_financeiro_resultado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_resultado.setText("R$ 00,00");

        javax.swing.GroupLayout jpFinanceiroLayout = new javax.swing.GroupLayout(jpFinanceiro);
        jpFinanceiro.setLayout(jpFinanceiroLayout);
        jpFinanceiroLayout.setHorizontalGroup(
            jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFinanceiroLayout.createSequentialGroup()
                        .addComponent(jLabel32)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jl_financeiro_receber, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpFinanceiroLayout.createSequentialGroup()
                        .addComponent(jLabel33)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jl_financeiro_pagar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jSeparator3)
                    .addGroup(jpFinanceiroLayout.createSequentialGroup()
                        .addComponent(jl_financeiro_nomeResultado)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jl_financeiro_resultado, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpFinanceiroLayout.setVerticalGroup(
            jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFinanceiroLayout.createSequentialGroup()
                        .addComponent(jLabel32)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel33)
                            .addComponent(jl_financeiro_pagar)))
                    .addComponent(jl_financeiro_receber))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpFinanceiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jl_financeiro_nomeResultado)
                    .addComponent(jl_financeiro_resultado))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // First grid cell, top left: the monthly receivable and payable sums that getMetodos fills
        // from getContasReceber and getContasPagar.
        jPanelCenter.add(jpFinanceiro);

        // Despite its name, jpFinanceiroTitulos3 is the payable titles panel, filled by the type P
        // block of formInternalFrameOpened; it sits in the top row, middle.
        jpFinanceiroTitulos3.setBackground(new java.awt.Color(249, 230, 230));
        jpFinanceiroTitulos3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Conferência de Titulos - Contas a Pagar", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 0, 12), new java.awt.Color(32, 32, 32))); // NOI18N
        jpFinanceiroTitulos3.setMaximumSize(null);
        jpFinanceiroTitulos3.setMinimumSize(new java.awt.Dimension(300, 130));
        jpFinanceiroTitulos3.setPreferredSize(new java.awt.Dimension(300, 130));

        jlTitulosPagarAbertosCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosPagarAbertosCont.setForeground(new java.awt.Color(0, 71, 102));
        jlTitulosPagarAbertosCont.setText("Abertos (0)");

        jlTitulosPagarAbertos.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosPagarAbertos.setForeground(new java.awt.Color(0, 71, 102));
        jlTitulosPagarAbertos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosPagarAbertos.setText("R$ 0,00");

        jbImprimirTitulosPagarAbertos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosPagarAbertos.setToolTipText("Imprimir titulos em abertos");
        jbImprimirTitulosPagarAbertos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosPagarAbertos.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarAbertos.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarAbertos.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarAbertos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Prints contasPagarAbertas; the three small buttons in this panel each pass a
                // different payable list to imprimir.
                jbImprimirTitulosPagarAbertosActionPerformed(evt);
            }
        });

        jlTitulosPagarVencidos.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosPagarVencidos.setForeground(new java.awt.Color(102, 0, 61));
        jlTitulosPagarVencidos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosPagarVencidos.setText("R$ 0,00");

        jbImprimirTitulosPagarVencidos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosPagarVencidos.setToolTipText("Imprimir titulos vencidos");
        jbImprimirTitulosPagarVencidos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosPagarVencidos.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencidos.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencidos.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirTitulosPagarVencidosActionPerformed(evt);
            }
        });

        jlTitulosVencidosPagarCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencidosPagarCont.setForeground(new java.awt.Color(102, 0, 61));
        jlTitulosVencidosPagarCont.setText("Vencidos (0)");

        jlTitulosVencerPagarCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencerPagarCont.setForeground(new java.awt.Color(126, 65, 5));
        jlTitulosVencerPagarCont.setText("A Vencer (0)");
        jlTitulosVencerPagarCont.setToolTipText("Títulos a vencer esta semana");

        jlTitulosPagarVencer.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosPagarVencer.setForeground(new java.awt.Color(126, 65, 5));
        jlTitulosPagarVencer.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosPagarVencer.setText("R$ 0,00");

        jbImprimirTitulosPagarVencer.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosPagarVencer.setToolTipText("Imprimir titulos a vencer (próximos 7 dias)");
        jbImprimirTitulosPagarVencer.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosPagarVencer.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencer.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencer.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosPagarVencer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirTitulosPagarVencerActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpFinanceiroTitulos3Layout = new javax.swing.GroupLayout(jpFinanceiroTitulos3);
        jpFinanceiroTitulos3.setLayout(jpFinanceiroTitulos3Layout);
        jpFinanceiroTitulos3Layout.setHorizontalGroup(
            jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTitulos3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFinanceiroTitulos3Layout.createSequentialGroup()
                        .addComponent(jlTitulosPagarAbertosCont, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosPagarAbertos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jpFinanceiroTitulos3Layout.createSequentialGroup()
                        .addComponent(jlTitulosVencidosPagarCont, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosPagarVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
                    .addGroup(jpFinanceiroTitulos3Layout.createSequentialGroup()
                        .addComponent(jlTitulosVencerPagarCont, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosPagarVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jbImprimirTitulosPagarAbertos, javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosPagarVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosPagarVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jpFinanceiroTitulos3Layout.setVerticalGroup(
            jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTitulos3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jlTitulosPagarAbertosCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlTitulosPagarAbertos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosPagarAbertos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jbImprimirTitulosPagarVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlTitulosPagarVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlTitulosVencerPagarCont, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jpFinanceiroTitulos3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jlTitulosPagarVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jbImprimirTitulosPagarVencidos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlTitulosVencidosPagarCont, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(9, Short.MAX_VALUE))
        );

        jPanelCenter.add(jpFinanceiroTitulos3);

        jpFluxoCaixaMensal.setBackground(new java.awt.Color(238, 255, 227));
        jpFluxoCaixaMensal.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fluxo de Caixa Mensal", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 12), new java.awt.Color(153, 153, 153))); // NOI18N
        jpFluxoCaixaMensal.setMaximumSize(null);
        jpFluxoCaixaMensal.setPreferredSize(new java.awt.Dimension(245, 132));

        jLabel11.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(0, 102, 51));
        jLabel11.setText("Receita:");

        jLabel27.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel27.setForeground(new java.awt.Color(204, 0, 0));
        jLabel27.setText("Despesa:");

        jl_caixa_despesa.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_caixa_despesa.setForeground(new java.awt.Color(204, 0, 0));
        jl_caixa_despesa.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_despesa.setText("R$ 00,00");

        jl_caixa_receita.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_caixa_receita.setForeground(new java.awt.Color(0, 102, 51));
        jl_caixa_receita.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_receita.setText("R$ 00,00");

        jl_caixa_nomeResultado.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_caixa_nomeResultado.setForeground(new java.awt.Color(38, 54, 28));
        jl_caixa_nomeResultado.setText("Resultado:");

        jl_caixa_resultado.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_caixa_resultado.setForeground(new java.awt.Color(38, 54, 28));
        jl_caixa_resultado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_resultado.setText("R$ 00,00");

        javax.swing.GroupLayout jpFluxoCaixaMensalLayout = new javax.swing.GroupLayout(jpFluxoCaixaMensal);
        jpFluxoCaixaMensal.setLayout(jpFluxoCaixaMensalLayout);
        jpFluxoCaixaMensalLayout.setHorizontalGroup(
            jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFluxoCaixaMensalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFluxoCaixaMensalLayout.createSequentialGroup()
                        .addComponent(jl_caixa_nomeResultado)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jl_caixa_resultado, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jpFluxoCaixaMensalLayout.createSequentialGroup()
                        .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 211, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 116, Short.MAX_VALUE))
                    .addGroup(jpFluxoCaixaMensalLayout.createSequentialGroup()
                        .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11)
                            .addComponent(jLabel27))
                        .addGap(41, 41, 41)
                        .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jl_caixa_receita, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jl_caixa_despesa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jpFluxoCaixaMensalLayout.setVerticalGroup(
            jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFluxoCaixaMensalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(jl_caixa_receita))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel27)
                    .addComponent(jl_caixa_despesa))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addGroup(jpFluxoCaixaMensalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jl_caixa_nomeResultado)
                    .addComponent(jl_caixa_resultado))
                .addContainerGap())
        );

        // Third cell of the top row: monthly cash receipts and expenses from getCaixaReceita and
        // getCaixaDespesa.
        jPanelCenter.add(jpFluxoCaixaMensal);

        jpFinanceiroTotalGeral.setBackground(new java.awt.Color(234, 234, 234));
        jpFinanceiroTotalGeral.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Financeiro Total Geral", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 12), new java.awt.Color(153, 153, 153))); // NOI18N
        jpFinanceiroTotalGeral.setMaximumSize(null);
        jpFinanceiroTotalGeral.setPreferredSize(new java.awt.Dimension(300, 132));

        jLabel34.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel34.setForeground(new java.awt.Color(0, 102, 51));
        jLabel34.setText("Contas à Receber:");

        jLabel35.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel35.setForeground(new java.awt.Color(204, 0, 0));
        jLabel35.setText("Contas à Pagar:");

        jl_financeiro_pagar_total.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_financeiro_pagar_total.setForeground(new java.awt.Color(204, 0, 0));
        jl_financeiro_pagar_total.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_pagar_total.setText("R$ 00,00");

        jl_financeiro_receber_total.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_financeiro_receber_total.setForeground(new java.awt.Color(0, 102, 51));
        jl_financeiro_receber_total.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_receber_total.setText("R$ 00,00");

        jl_financeiro_nomeResultado_total.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_financeiro_nomeResultado_total.setText("Resultado:");

        jl_financeiro_resultado_total.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_financeiro_resultado_total.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_financeiro_resultado_total.setText("R$ 00,00");

        javax.swing.GroupLayout jpFinanceiroTotalGeralLayout = new javax.swing.GroupLayout(jpFinanceiroTotalGeral);
        jpFinanceiroTotalGeral.setLayout(jpFinanceiroTotalGeralLayout);
        jpFinanceiroTotalGeralLayout.setHorizontalGroup(
            jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTotalGeralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator4)
                    .addGroup(jpFinanceiroTotalGeralLayout.createSequentialGroup()
                        .addComponent(jl_financeiro_nomeResultado_total, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jl_financeiro_resultado_total, javax.swing.GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE))
                    .addGroup(jpFinanceiroTotalGeralLayout.createSequentialGroup()
                        .addGroup(jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel34)
                            .addComponent(jLabel35))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jl_financeiro_pagar_total, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jl_financeiro_receber_total, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jpFinanceiroTotalGeralLayout.setVerticalGroup(
            jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTotalGeralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFinanceiroTotalGeralLayout.createSequentialGroup()
                        .addComponent(jLabel34)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel35))
                    .addComponent(jl_financeiro_receber_total)
                    .addComponent(jl_financeiro_pagar_total, javax.swing.GroupLayout.Alignment.TRAILING))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addGroup(jpFinanceiroTotalGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jl_financeiro_nomeResultado_total)
                    .addComponent(jl_financeiro_resultado_total))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // Bottom row, left: receivable and payable sums over all due dates, from getContasTotal.
        jPanelCenter.add(jpFinanceiroTotalGeral);

        // jpFinanceiroTitulos2 is the receivable titles panel, filled by the type R block of
        // formInternalFrameOpened; it sits in the bottom row, middle.
        jpFinanceiroTitulos2.setBackground(new java.awt.Color(224, 243, 248));
        jpFinanceiroTitulos2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Conferência de Titulos - Contas a Receber", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 0, 12), new java.awt.Color(32, 32, 32))); // NOI18N
        jpFinanceiroTitulos2.setMaximumSize(null);
        jpFinanceiroTitulos2.setPreferredSize(new java.awt.Dimension(300, 130));

        jlTitulosAbertosCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosAbertosCont.setForeground(new java.awt.Color(0, 71, 102));
        jlTitulosAbertosCont.setText("Abertos (0)");

        jlTitulosAbertos.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosAbertos.setForeground(new java.awt.Color(0, 71, 102));
        jlTitulosAbertos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosAbertos.setText("R$ 0,00");

        jbImprimirTitulosAbertos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosAbertos.setToolTipText("Imprimir titulos em abertos");
        jbImprimirTitulosAbertos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosAbertos.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosAbertos.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosAbertos.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosAbertos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Prints contasReceberAbertas; the three small buttons in this panel each pass a
                // different receivable list to imprimir.
                jbImprimirTitulosAbertosActionPerformed(evt);
            }
        });

        jlTitulosVencidos.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencidos.setForeground(new java.awt.Color(102, 0, 61));
        jlTitulosVencidos.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosVencidos.setText("R$ 0,00");

        jbImprimirTitulosVencidos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosVencidos.setToolTipText("Imprimir titulos vencidos");
        jbImprimirTitulosVencidos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosVencidos.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencidos.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencidos.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirTitulosVencidosActionPerformed(evt);
            }
        });

        jlTitulosVencidosCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencidosCont.setForeground(new java.awt.Color(102, 0, 61));
        jlTitulosVencidosCont.setText("Vencidos (0)");

        jlTitulosVencerCont.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencerCont.setForeground(new java.awt.Color(126, 65, 5));
        jlTitulosVencerCont.setText("A Vencer (0)");
        jlTitulosVencerCont.setToolTipText("Títulos a vencer esta semana");

        jlTitulosVencer.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jlTitulosVencer.setForeground(new java.awt.Color(126, 65, 5));
        jlTitulosVencer.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlTitulosVencer.setText("R$ 0,00");

        jbImprimirTitulosVencer.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        jbImprimirTitulosVencer.setToolTipText("Imprimir titulos a vencer (próximos 7 dias)");
        jbImprimirTitulosVencer.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimirTitulosVencer.setMaximumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencer.setMinimumSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencer.setPreferredSize(new java.awt.Dimension(29, 23));
        jbImprimirTitulosVencer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirTitulosVencerActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpFinanceiroTitulos2Layout = new javax.swing.GroupLayout(jpFinanceiroTitulos2);
        jpFinanceiroTitulos2.setLayout(jpFinanceiroTitulos2Layout);
        jpFinanceiroTitulos2Layout.setHorizontalGroup(
            jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTitulos2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFinanceiroTitulos2Layout.createSequentialGroup()
                        .addComponent(jlTitulosAbertosCont, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosAbertos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jpFinanceiroTitulos2Layout.createSequentialGroup()
                        .addComponent(jlTitulosVencidosCont, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
                    .addGroup(jpFinanceiroTitulos2Layout.createSequentialGroup()
                        .addComponent(jlTitulosVencerCont, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTitulosVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jbImprimirTitulosVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosAbertos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jpFinanceiroTitulos2Layout.setVerticalGroup(
            jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFinanceiroTitulos2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jlTitulosAbertosCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlTitulosAbertos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosAbertos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jbImprimirTitulosVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlTitulosVencer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlTitulosVencerCont, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpFinanceiroTitulos2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jlTitulosVencidos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbImprimirTitulosVencidos, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlTitulosVencidosCont, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(9, Short.MAX_VALUE))
        );

        jPanelCenter.add(jpFinanceiroTitulos2);

        jpFluxoCaixaDiario.setBackground(new java.awt.Color(238, 255, 227));
        jpFluxoCaixaDiario.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fluxo de Caixa Diário (Hoje)", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 12), new java.awt.Color(153, 153, 153))); // NOI18N
        jpFluxoCaixaDiario.setMaximumSize(null);
        jpFluxoCaixaDiario.setPreferredSize(new java.awt.Dimension(300, 130));

        jLabel12.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel12.setForeground(new java.awt.Color(0, 102, 51));
        jLabel12.setText("Receita:");

        jLabel28.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jLabel28.setForeground(new java.awt.Color(204, 0, 0));
        jLabel28.setText("Despesa:");

        jl_caixa_despesa_atual.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_caixa_despesa_atual.setForeground(new java.awt.Color(204, 0, 0));
        jl_caixa_despesa_atual.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_despesa_atual.setText("R$ 00,00");

        jl_caixa_receita_atual.setFont(new java.awt.Font("Tahoma", 0, 15)); // NOI18N
        jl_caixa_receita_atual.setForeground(new java.awt.Color(0, 102, 51));
        jl_caixa_receita_atual.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_receita_atual.setText("R$ 00,00");

        jl_caixa_nomeResultado_atual.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_caixa_nomeResultado_atual.setForeground(new java.awt.Color(38, 54, 28));
        jl_caixa_nomeResultado_atual.setText("Resultado:");

        jl_caixa_resultado_atual.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        jl_caixa_resultado_atual.setForeground(new java.awt.Color(38, 54, 28));
        jl_caixa_resultado_atual.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jl_caixa_resultado_atual.setText("R$ 00,00");

        javax.swing.GroupLayout jpFluxoCaixaDiarioLayout = new javax.swing.GroupLayout(jpFluxoCaixaDiario);
        jpFluxoCaixaDiario.setLayout(jpFluxoCaixaDiarioLayout);
        jpFluxoCaixaDiarioLayout.setHorizontalGroup(
            jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFluxoCaixaDiarioLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator5)
                    .addGroup(jpFluxoCaixaDiarioLayout.createSequentialGroup()
                        .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel12)
                            .addComponent(jLabel28))
                        .addGap(41, 41, 41)
                        .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jl_caixa_despesa_atual, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jl_caixa_receita_atual, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(jpFluxoCaixaDiarioLayout.createSequentialGroup()
                        .addComponent(jl_caixa_nomeResultado_atual)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jl_caixa_resultado_atual, javax.swing.GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpFluxoCaixaDiarioLayout.setVerticalGroup(
            jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFluxoCaixaDiarioLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(jl_caixa_receita_atual))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel28)
                    .addComponent(jl_caixa_despesa_atual))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator5, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpFluxoCaixaDiarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jl_caixa_nomeResultado_atual)
                    .addComponent(jl_caixa_resultado_atual))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // Bottom row, right: today's cash figures from getCaixaReceitaAtual, which do not depend
        // on the month that is picked.
        jPanelCenter.add(jpFluxoCaixaDiario);

        // Card name cards, shown by the loader thread once loading ends.
        jPanel3.add(jPanelCenter, "cards");

        jlCarregando.setBackground(new java.awt.Color(230, 230, 230));
        jlCarregando.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlCarregando.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/preloader-blocks_1.gif"))); // NOI18N
        // Card name carregando, shown by the constructor before any data arrives.
        jPanel3.add(jlCarregando, "carregando");

        jPanelMain.add(jPanel3, java.awt.BorderLayout.CENTER);

        jpLoading.setLayout(new java.awt.BorderLayout());
        jPanelMain.add(jpLoading, java.awt.BorderLayout.EAST);

        jPanelBottom.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanelBottom.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelBottom.setMaximumSize(null);
        jPanelBottom.setPreferredSize(new java.awt.Dimension(500, 55));

        jbImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_20px.png"))); // NOI18N
        jbImprimir.setText("Imprimir (F11)");
        jbImprimir.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbImprimir.setRequestFocusEnabled(false);
        jbImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Printing the screen comes from the EComponentPrinter listener that the
                // constructor adds to this button; F11 reaches it through doClick.
                jbImprimirActionPerformed(evt);
            }
        });

        jbFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbFechar.setText("Fechar (Esc)");
        jbFechar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbFechar.setRequestFocusEnabled(false);
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Fechar closes the frame through dispose, which also clears the shared instance
                // through the closed handler.
                jbFecharActionPerformed(evt);
            }
        });

        jcb_AbrirRelatorioGerencial.setText("Abrir relatório ao iniciar o sistema");
        jcb_AbrirRelatorioGerencial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Each toggle writes the property immediately, with no separate save step.
                jcb_AbrirRelatorioGerencialActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelBottomLayout = new javax.swing.GroupLayout(jPanelBottom);
        jPanelBottom.setLayout(jPanelBottomLayout);
        jPanelBottomLayout.setHorizontalGroup(
            jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBottomLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jcb_AbrirRelatorioGerencial)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 638, Short.MAX_VALUE)
                .addComponent(jbImprimir)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jbFechar)
                .addContainerGap())
        );
        jPanelBottomLayout.setVerticalGroup(
            jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBottomLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jcb_AbrirRelatorioGerencial)
                    .addGroup(jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jbFechar)
                        .addComponent(jbImprimir))))
        );

        jPanelMain.add(jPanelBottom, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);

        // pack lays the frame out at its preferred size of 1130 by 590 pixels.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * dispose fires the closed event, and formInternalFrameClosed then resets the shared instance.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Month number 1 for January. The eleven handlers below pass 2 to 12 in calendar order, and
     * each becomes both the SQL month and, minus one, the name index.
     */
    private void jbJanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbJanActionPerformed
        alternarMes(1);
    }//GEN-LAST:event_jbJanActionPerformed

    /**
     * February is 2, so alternarMes shows Fevereiro and queries month 2 of the spinner year.
     */
    private void jbFevActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFevActionPerformed
        alternarMes(2);
    }//GEN-LAST:event_jbFevActionPerformed

    private void jbMarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbMarActionPerformed
        alternarMes(3);
    }//GEN-LAST:event_jbMarActionPerformed

    private void jbAbrActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAbrActionPerformed
        alternarMes(4);
    }//GEN-LAST:event_jbAbrActionPerformed

    private void jbMaioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbMaioActionPerformed
        alternarMes(5);
    }//GEN-LAST:event_jbMaioActionPerformed

    private void jbJunActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbJunActionPerformed
        alternarMes(6);
    }//GEN-LAST:event_jbJunActionPerformed

    private void jbJulActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbJulActionPerformed
        alternarMes(7);
    }//GEN-LAST:event_jbJulActionPerformed

    private void jbAgoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAgoActionPerformed
        alternarMes(8);
    }//GEN-LAST:event_jbAgoActionPerformed

    private void jbSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSetActionPerformed
        alternarMes(9);
    }//GEN-LAST:event_jbSetActionPerformed

    private void jbOutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbOutActionPerformed
        alternarMes(10);
    }//GEN-LAST:event_jbOutActionPerformed

    private void jbNovActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbNovActionPerformed
        alternarMes(11);
    }//GEN-LAST:event_jbNovActionPerformed

    /**
     * December is 12, the top of the 1 to 12 range that alternarMes and the SQL month() filters
     * expect.
     */
    private void jbDezActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbDezActionPerformed
        alternarMes(12);
    }//GEN-LAST:event_jbDezActionPerformed

    /**
     * Runs the first load on a new plain thread so the database calls do not block the event
     * thread. The steps run in this order: header, month label, getMetodos for the current month,
     * the two title blocks, then the card switch. Every Swing change inside is posted with
     * invokeLater, and the event thread runs those tasks in posting order, so all label updates
     * land before the panels replace the loading card.
     */
    private void formInternalFrameOpened(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened
        // The thread is started and not stored; its work ends with the card switch at the bottom.
        new Thread(() -> {
            // Read once on this thread and captured by the runnable below; getNome is called
            // later, when that runnable runs on the event thread.
            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            SwingUtilities.invokeLater(() -> jlCabecalho.setText(empresa.getNome()
                                                                        .toUpperCase()));

            // Calendar.MONTH is zero-based. In March it yields 2, so obterNomeMes(2) gives Março
            // and getMetodos receives 2 + 1 = 3, the numbering SQL month() uses.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            SwingUtilities.invokeLater(() -> jlDataPesq.setText(obterNomeMes(month) + " / " + year));

            // Runs the cash and financial queries on this loader thread. getMetodos posts its own
            // label updates and catches its own errors, so a failure there shows a dialog and the
            // title blocks below still run.
            getMetodos(year, month + 1);

            // One try covers both title blocks, so an error in the receivable block skips the
            // payable block as well. On a first open, the payable labels then keep their
            // placeholders Abertos (0) and R$ 0,00.
            try {

                // ===========================================//
                // Contas a Receber - Títulos em Abertos      //
                // ===========================================//

                final BigDecimal vlrReceberAbertos;
                // Declared final and assigned exactly once below, so the invokeLater lambda can
                // capture them; Java lambdas capture only final or effectively final locals.
                final BigDecimal vlrReceberVencer;
                final BigDecimal vlrReceberVencidos;

                // The whole list from getAll(R) is what the Abertos count and sum use; the two
                // filters below take subsets of it. The field is reassigned here, so a print click
                // before this point prints the earlier list, and one after it prints this list.
                contasReceberAbertas = financeiroController.getAll(FinanceiroUtil.Tipo.R);
                // Summing needs a non-null saldo on every title, because BigDecimal::add throws on
                // null. The filters below also need a non-null due date, because
                // LocalDate.isBefore and isAfter throw on null. Either exception jumps to the
                // catch below, and the labels not yet set keep their earlier text. The "a vencer"
                // filter keeps due dates strictly after today and up to today plus 7.
                // With today on the 10th, that is the 11th through the 17th, seven days. The
                // "vencidos" filter keeps due dates strictly before today. A title due today is
                // therefore in neither group, but it still counts among the open ones.
                vlrReceberAbertos = contasReceberAbertas.stream()
                                                        .map(Financeiro::getVlrSaldo)
                                                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // titulos a vencer (próximos 7 dias)
                contasReceberVencer = contasReceberAbertas.stream()
                                                          .filter(c -> LocalDate.now()
                                                                                .isBefore(c.getDataVencimento()) && !LocalDate.now()
                                                                                                                             .plusDays(7)
                                                                                                                             .isBefore(c.getDataVencimento()))
                                                          .collect(Collectors.toList());
                // valor a vencer
                vlrReceberVencer = contasReceberVencer.stream()
                                                      .map(Financeiro::getVlrSaldo)
                                                      .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Listar contas vencidas
                contasReceberVencidas = contasReceberAbertas.stream()
                                                            .filter(c -> LocalDate.now()
                                                                                  .isAfter(c.getDataVencimento()))
                                                            .collect(Collectors.toList());

                // valor vencidos
                vlrReceberVencidos = contasReceberVencidas.stream()
                                                          .map(Financeiro::getVlrSaldo)
                                                          .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Amarrar dados das contas a receber em tela
                SwingUtilities.invokeLater(() -> {
                // Runs on the event thread. It reads the volatile field, which already holds the
                // list assigned above because the field was written before this task was posted;
                // five titles show Abertos (5).
                jlTitulosAbertosCont.setText("Abertos (" + contasReceberAbertas.size() + ")");
                // Uses the one-argument currency overload, while getMetodos passes
                // FormatterUtil.DFD as a second argument for its amounts.
                jlTitulosAbertos.setText(FormatterUtil.currency(vlrReceberAbertos));

                // Abertos can exceed A Vencer plus Vencidos, since titles due more than seven days
                // ahead fall in neither subset. With six open titles, one due in three days, two
                // due in thirty days and three overdue, the panel shows Abertos (6), A Vencer (1)
                // and Vencidos (3).
                jlTitulosVencerCont.setText("A Vencer (" + contasReceberVencer.size() + ")");
                jlTitulosVencer.setText(FormatterUtil.currency(vlrReceberVencer));

                jlTitulosVencidosCont.setText("Vencidos (" + contasReceberVencidas.size() + ")");
                jlTitulosVencidos.setText(FormatterUtil.currency(vlrReceberVencidos));
                });

                // ===========================================//
                // Contas a Pagar - Títulos em Abertos        //
                // ===========================================//

                final BigDecimal vlrPagarAbertos;
                // Same final-once pattern as the receivable values, for capture by the payable
                // runnable.
                final BigDecimal vlrPagarVencer;
                final BigDecimal vlrPagarVencidos;

                // Payable list from getAll(P). It is reassigned like the receivable field above
                // and read by the three payable print buttons at click time.
                contasPagarAbertas = financeiroController.getAll(FinanceiroUtil.Tipo.P);
                // Same rules as the receivable block above, for type P. A null saldo or due date
                // aborts the block. "A vencer" runs from tomorrow up to today plus 7, and
                // "vencidos" covers dates before today. A title due today counts only in the open
                // total.
                vlrPagarAbertos = contasPagarAbertas.stream()
                                                    .map(Financeiro::getVlrSaldo)
                                                    .reduce(BigDecimal.ZERO, BigDecimal::add);

                // titulos a vencer (próximos 7 dias)
                contasPagarVencer = contasPagarAbertas.stream()
                                                      .filter(c -> LocalDate.now()
                                                                            .isBefore(c.getDataVencimento()) && !LocalDate.now()
                                                                                                                         .plusDays(7)
                                                                                                                         .isBefore(c.getDataVencimento()))
                                                      .collect(Collectors.toList());
                // valor a vencer
                vlrPagarVencer = contasPagarVencer.stream()
                                                  .map(Financeiro::getVlrSaldo)
                                                  .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Listar contas vencidas
                contasPagarVencidas = contasPagarAbertas.stream()
                                                        .filter(c -> LocalDate.now()
                                                                              .isAfter(c.getDataVencimento()))
                                                        .collect(Collectors.toList());

                // valor vencidos
                vlrPagarVencidos = contasPagarVencidas.stream()
                                                      .map(Financeiro::getVlrSaldo)
                                                      .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Amarrar dados das contas a pagar em tela
                SwingUtilities.invokeLater(() -> {
                // Same arrangement as the receivable labels: the count in the left label, the
                // formatted sum in the right one.
                jlTitulosPagarAbertosCont.setText("Abertos (" + contasPagarAbertas.size() + ")");
                jlTitulosPagarAbertos.setText(FormatterUtil.currency(vlrPagarAbertos));

                jlTitulosVencerPagarCont.setText("A Vencer (" + contasPagarVencer.size() + ")");
                jlTitulosPagarVencer.setText(FormatterUtil.currency(vlrPagarVencer));

                jlTitulosVencidosPagarCont.setText("Vencidos (" + contasPagarVencidas.size() + ")");
                jlTitulosPagarVencidos.setText(FormatterUtil.currency(vlrPagarVencidos));
                });

            } catch (Exception ex) {
                // Opens the error dialog from this loader thread. When that call returns,
                // execution continues to the card switch below.
                DialogException.open("Problemas ao exibir informações", ex)
                               .get();
            }

            // Outside the try, so the loading card is replaced whether or not the title blocks
            // succeeded. Posted last, this task runs after every label update posted above.
            final CardLayout cl = (CardLayout) jPanel3.getLayout();
            SwingUtilities.invokeLater(() -> cl.show(jPanel3, "cards"));

        }).start();
    }//GEN-LAST:event_formInternalFrameOpened

    /**
     * Key handler for a focused January button. The other eleven month handlers below are
     * identical copies and share these two shortcuts.
     */
    private void jbJanKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbJanKeyPressed
        // doClick fires the print listeners exactly as a mouse click would.
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        // Escape closes the frame; the closed event then clears the shared instance.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbJanKeyPressed

    /**
     * Same F11 and Escape handling as the January handler.
     */
    private void jbFevKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbFevKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbFevKeyPressed

    private void jbMarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbMarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbMarKeyPressed

    private void jbAbrKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbAbrKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbAbrKeyPressed

    private void jbMaioKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbMaioKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbMaioKeyPressed

    private void jbJunKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbJunKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbJunKeyPressed

    private void jbJulKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbJulKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbJulKeyPressed

    private void jbAgoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbAgoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbAgoKeyPressed

    private void jbSetKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbSetKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbSetKeyPressed

    private void jbOutKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbOutKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbOutKeyPressed

    private void jbNovKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbNovKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbNovKeyPressed

    /**
     * Last of the twelve identical month key handlers.
     */
    private void jbDezKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jbDezKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            jbImprimir.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jbDezKeyPressed

    /**
     * Clearing the static field here makes the next getInstancia call build a new frame. dispose
     * from Escape or Fechar and the frame's own close button all arrive here, since a
     * JInternalFrame disposes on close by default.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmRelatorioGerencial = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jbImprimirTitulosAbertosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosAbertosActionPerformed
        // Passes the field's list as it stands at click time; imprimir's worker keeps that
        // reference for the whole report.
        imprimir(contasReceberAbertas, "Contas a Receber - Títulos abertos");
    }//GEN-LAST:event_jbImprimirTitulosAbertosActionPerformed

    private void jbImprimirTitulosVencerActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosVencerActionPerformed
        // Receivables due after today and up to today plus seven days. The heading text becomes
        // the report parameter impressao.
        imprimir(contasReceberVencer, "Contas a Receber - Títulos à vencer");
    }//GEN-LAST:event_jbImprimirTitulosVencerActionPerformed

    private void jbImprimirTitulosVencidosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosVencidosActionPerformed
        // Receivables due before today.
        imprimir(contasReceberVencidas, "Contas a Receber - Títulos vencidos");
    }//GEN-LAST:event_jbImprimirTitulosVencidosActionPerformed

    private void jbImprimirTitulosPagarAbertosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosPagarAbertosActionPerformed
        // All payable titles returned by getAll(P), with their own heading.
        imprimir(contasPagarAbertas, "Contas a Pagar - Títulos abertos");
    }//GEN-LAST:event_jbImprimirTitulosPagarAbertosActionPerformed

    private void jbImprimirTitulosPagarVencidosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosPagarVencidosActionPerformed
        // Payables due before today.
        imprimir(contasPagarVencidas, "Contas a Pagar - Títulos vencidos");
    }//GEN-LAST:event_jbImprimirTitulosPagarVencidosActionPerformed

    private void jbImprimirTitulosPagarVencerActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirTitulosPagarVencerActionPerformed
        // Payables due after today and up to today plus seven days.
        imprimir(contasPagarVencer, "Contas a Pagar - Títulos à vencer");
    }//GEN-LAST:event_jbImprimirTitulosPagarVencerActionPerformed

    private void jcb_AbrirRelatorioGerencialActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcb_AbrirRelatorioGerencialActionPerformed
        // Stores the checkbox state under the same key the constructor reads, as the text true or
        // false.
        ErpApplication.EProp.setProp("valnodor.rep16.show", String.valueOf(jcb_AbrirRelatorioGerencial.isSelected()));
    }//GEN-LAST:event_jcb_AbrirRelatorioGerencialActionPerformed

    private void jbImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirActionPerformed
    }//GEN-LAST:event_jbImprimirActionPerformed

    /**
     * Reloads the cash and financial panels for the clicked month and the spinner's year. It runs
     * on the event thread that delivered the click, so the month label is set directly and
     * getMetodos runs its queries before this returns. The title panels and their print lists stay
     * as loaded when the frame opened, and the daily cash panel keeps showing today whatever month
     * is picked.
     */
    private void alternarMes(int mes) {
        int index = mes - 1;
        // The spinner model holds Integer values, so this cast unboxes; a value of another Number
        // type would throw ClassCastException here.
        final int ano = (int) jycAno.getValue();
        // mes runs from 1 to 12 here while obterNomeMes takes 0 to 11. Clicking ABR. passes 4 and
        // shows Abril followed by a slash and the spinner year.
        jlDataPesq.setText(obterNomeMes(mes - 1) + " / " + ano);
        getMetodos(ano, mes);
    }

    /**
     * Zero-based lookup: 0 gives Janeiro and 11 gives Dezembro, and any other index throws
     * ArrayIndexOutOfBoundsException. The opened handler passes Calendar.MONTH as it is, and
     * alternarMes passes its 1-based month minus 1.
     */
    public static String obterNomeMes(int mes) {
        // Built fresh on each call; these are the exact names the month label shows.
        String[] meses = {"Janeiro",
            "Fevereiro",
            "Março",
            "Abril",
            "Maio",
            "Junho",
            "Julho",
            "Agosto",
            "Setembro",
            "Outubro",
            "Novembro",
            "Dezembro"};
        return meses[mes];
    }

    /**
     * Builds a Jasper report from the given titles with the given heading and opens it in the
     * print dialog, all on a SwingWorker thread. While it runs, the six title print buttons are
     * disabled and a progress window is shown. The success path and the catch path both re-enable
     * the buttons and dispose the progress window, so a failed report does not leave the panel
     * locked.
     */
    private void imprimir(List<Financeiro> titulos, String titulo) {
        // Roda o método em uma Thread separada para não travar a UI
        final SwingWorker worker = new SwingWorker<Void, Void>() {
            // doInBackground holds the whole job, button and progress changes included. Failures
            // are handled inside and the result is null, so the worker's result is never read.
            @Override
            protected Void doInBackground() throws Exception {
                // Desativa os botões de impressão dos títulos
                jbImprimirTitulosAbertos.setEnabled(false);
                // All six small print buttons are disabled so that a second report cannot be
                // started from these panels while one is being filled; jbImprimir is not among
                // them.
                jbImprimirTitulosVencer.setEnabled(false);
                jbImprimirTitulosVencidos.setEnabled(false);

                jbImprimirTitulosPagarAbertos.setEnabled(false);
                jbImprimirTitulosPagarVencer.setEnabled(false);
                jbImprimirTitulosPagarVencidos.setEnabled(false);

                // FrmStatusProgress.get supplies the progress window, and both exits below dispose
                // it.
                final FrmStatusProgress progress = FrmStatusProgress.get();
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);

                // Both resources are closed when the try ends, after the print dialog call returns
                // or after the exception is caught. The report template is the compiled .jasper
                // file loaded from the classpath.
                try (final Connection conn = Database.get();
                     final InputStream relatorio = getClass().getResourceAsStream("/JasperReports/Reports/REP_GERENCIAL.jasper")) {

                    // Each Financeiro is converted with toGerencial, and the report reads the
                    // properties of these Gerencial beans as its fields. An empty titles list
                    // gives the data source no records.
                    final List<Gerencial> listaGerencial = titulos.stream()
                                                                  .map(t -> t.toGerencial())
                                                                  .collect(Collectors.toList());

                    // JRBeanCollectionDataSource exposes each bean's getter properties as report
                    // fields by name.
                    final JRDataSource dataSource = new JRBeanCollectionDataSource(listaGerencial);
                    final HashMap map = new HashMap();

                    // The heading from the button handler reaches the report as parameter
                    // impressao.
                    map.put("impressao", titulo);

                    // fillReport merges the compiled template, the parameters and the bean rows
                    // into a JasperPrint document that the print dialog then receives.
                    final JasperPrint jpPrint = JasperFillManager.fillReport(relatorio, map, dataSource);

                    // The progress window closes and the buttons come back before the dialog
                    // opens, so the buttons are usable while the print dialog is up.
                    progress.dispose();

                    // Ativa novamente os botões
                    jbImprimirTitulosAbertos.setEnabled(true);
                    jbImprimirTitulosVencer.setEnabled(true);
                    jbImprimirTitulosVencidos.setEnabled(true);

                    jbImprimirTitulosPagarAbertos.setEnabled(true);
                    jbImprimirTitulosPagarVencer.setEnabled(true);
                    jbImprimirTitulosPagarVencidos.setEnabled(true);

                    // Hands the filled document to PrinterService with Relatório de Contas as the
                    // second argument; an exception thrown in there also lands in the catch below.
                    PrinterService.dialog(jpPrint, "Relatório de Contas");

                } catch (Exception ex) {
                    // Repeats the cleanup of the success path, because the failure may have come
                    // before that cleanup ran.
                    progress.dispose();
                    DialogException.open("Problemas ao exibir impressão", ex)
                                   .get();
                    // Ativa novamente os botões
                    jbImprimirTitulosVencer.setEnabled(true);
                    jbImprimirTitulosVencidos.setEnabled(true);
                    jbImprimirTitulosAbertos.setEnabled(true);

                    jbImprimirTitulosPagarAbertos.setEnabled(true);
                    jbImprimirTitulosPagarVencer.setEnabled(true);
                    jbImprimirTitulosPagarVencidos.setEnabled(true);
                }

                return null;
            }
        };

        // execute starts doInBackground on a worker thread and returns at once, so the click
        // handler does not wait for the report.
        worker.execute();
    }

    /**
     * Fills three groups for year ano and month mes, with mes from 1 to 12: monthly cash flow,
     * today's cash flow, and monthly plus overall receivable and payable balances. It makes eight
     * queries, each through a helper that opens its own connection, and posts one label update to
     * the event thread per group. Results are shown without a sign, and the colour carries it:
     * green for zero or more, red below zero. A failing query stops the ones after it; groups
     * already posted keep their new values and the rest keep what they showed before.
     */
    public void getMetodos(final int ano, final int mes) {
        try {

            // ===========================================//
            // Fluxo de caixa - Receitas/Despesa/Resultado//
            // ===========================================//

            BigDecimal caixaReceita = getCaixaReceita(ano, mes);
            // Both helpers turn an empty sum into ZERO, so the subtraction below never sees null.
            BigDecimal caixaDespesa = getCaixaDespesa(ano, mes);
            // Receipts of type R minus expenses of type D for the month: 1000.00 in and 1500.00
            // out give -500.00.
            BigDecimal caixaResultado = caixaReceita.subtract(caixaDespesa);

            // Amarrar dados de receita/despesa mensais do caixa em tela
            SwingUtilities.invokeLater(() -> {
            jl_caixa_receita.setText(FormatterUtil.currency(caixaReceita, FormatterUtil.DFD));
            jl_caixa_despesa.setText(FormatterUtil.currency(caixaDespesa, FormatterUtil.DFD));
            // replace strips the minus sign, so -500.00 is displayed as a plain 500 amount and the
            // red colour set below is what marks it as negative.
            jl_caixa_resultado.setText(FormatterUtil.currency(caixaResultado, FormatterUtil.DFD).replace("-", ""));

            // Atualiza as cores de resultado do fluxo de caixa
            if (caixaResultado.compareTo(BigDecimal.ZERO) >= 0) {
                // compareTo ignores scale, so 0 and 0.00 both count as zero and turn green.
                jl_caixa_nomeResultado.setForeground(new java.awt.Color(0, 102, 51));
                jl_caixa_resultado.setForeground(new java.awt.Color(0, 102, 51));

            } else {
                jl_caixa_nomeResultado.setForeground(new java.awt.Color(204, 0, 0));
                jl_caixa_resultado.setForeground(new java.awt.Color(204, 0, 0));
            }
            });

            // ======================================================//
            // Fluxo de caixa diário - Receitas/Despesa/Resultado    //
            // ======================================================//

            final BigDecimal caixaReceitaAtual = getCaixaReceitaAtual(CaixaUtil.Tipo.R);
            final BigDecimal caixaDespesaAtual = getCaixaReceitaAtual(CaixaUtil.Tipo.D);
            final BigDecimal caixaResultadoAtual = caixaReceitaAtual.subtract(caixaDespesaAtual);

            // Amarrar dados de receita/despesa/resultado diário em tela
            SwingUtilities.invokeLater(() -> {
            // Same formatting and sign handling as the monthly cash labels.
            jl_caixa_receita_atual.setText(FormatterUtil.currency(caixaReceitaAtual, FormatterUtil.DFD));
            jl_caixa_despesa_atual.setText(FormatterUtil.currency(caixaDespesaAtual, FormatterUtil.DFD));
            jl_caixa_resultado_atual.setText(FormatterUtil.currency(caixaResultadoAtual, FormatterUtil.DFD).replace("-", ""));

            // Atualiza as cores de resultado do fluxo de caixa diario
            if (caixaResultadoAtual.compareTo(BigDecimal.ZERO) >= 0) {
                jl_caixa_nomeResultado_atual.setForeground(new java.awt.Color(0, 102, 51));
                jl_caixa_resultado_atual.setForeground(new java.awt.Color(0, 102, 51));

            } else {
                jl_caixa_nomeResultado_atual.setForeground(new java.awt.Color(204, 0, 0));
                jl_caixa_resultado_atual.setForeground(new java.awt.Color(204, 0, 0));
            }
            });

            // ===========================================//
            // Contas a Receber - Contas a pagar          //
            // ===========================================//

            final BigDecimal contasReceber = getContasReceber(ano, mes);
            // Monthly sums of vlrSaldo by due month from the financeiro table for types R and P;
            // the result is receivable minus payable.
            final BigDecimal contasPagar = getContasPagar(ano, mes);
            final BigDecimal contasResultado = (contasReceber.subtract(contasPagar));

            // Totals over all due dates, with the type passed as the strings R and P rather than
            // an enum.
            final BigDecimal contasReceberTotal = getContasTotal("R");
            final BigDecimal contasPagarTotal = getContasTotal("P");
            final BigDecimal contasResultadoTotal = contasReceberTotal.subtract(contasPagarTotal);

            // Amarrar dados das contas mensais em tela
            SwingUtilities.invokeLater(() -> {
            // One runnable sets both the monthly and the overall financial labels and their
            // colours, so both appear together.
            jl_financeiro_receber.setText(FormatterUtil.currency(contasReceber, FormatterUtil.DFD));
            jl_financeiro_pagar.setText(FormatterUtil.currency(contasPagar, FormatterUtil.DFD));
            // Strips the minus sign like the cash results; the colour chosen below shows whether
            // receivables exceed payables.
            jl_financeiro_resultado.setText(FormatterUtil.currency(contasResultado, FormatterUtil.DFD).replace("-", ""));

            // Amarrar dados das contas totais em tela
            jl_financeiro_receber_total.setText(FormatterUtil.currency(contasReceberTotal, FormatterUtil.DFD));
            jl_financeiro_pagar_total.setText(FormatterUtil.currency(contasPagarTotal, FormatterUtil.DFD));
            jl_financeiro_resultado_total.setText(FormatterUtil.currency(contasResultadoTotal, FormatterUtil.DFD).replace("-", ""));

            // Atualiza as cores de resultado do financeiro *MENSAL*
            if (contasResultado.compareTo(BigDecimal.ZERO) >= 0) {
                jl_financeiro_nomeResultado.setForeground(new java.awt.Color(0, 102, 51));
                jl_financeiro_resultado.setForeground(new java.awt.Color(0, 102, 51));

            } else {
                jl_financeiro_nomeResultado.setForeground(new java.awt.Color(204, 0, 0));
                jl_financeiro_resultado.setForeground(new java.awt.Color(204, 0, 0));
            }

            // Atualiza as cores de resultado do financeiro *TOTAL*
            if (contasResultadoTotal.compareTo(BigDecimal.ZERO) >= 0) {
                // The overall result is coloured independently of the monthly one, so a month in
                // surplus can sit next to an overall deficit.
                jl_financeiro_nomeResultado_total.setForeground(new java.awt.Color(0, 102, 51));
                jl_financeiro_resultado_total.setForeground(new java.awt.Color(0, 102, 51));

            } else {
                jl_financeiro_nomeResultado_total.setForeground(new java.awt.Color(204, 0, 0));
                jl_financeiro_resultado_total.setForeground(new java.awt.Color(204, 0, 0));
            }
            });

        } catch (Exception ex) {
            // Catches a failure from any of the eight queries. The dialog opens on whichever
            // thread called getMetodos: the event thread after a month click, or the loader thread
            // on open.
            DialogException.open("Problemas ao exibir informações", ex)
                           .get();
        }
    }

    // Fluxo de Caixa Diário (receita ou despesa conforme o tipo)
    public BigDecimal getCaixaReceitaAtual(final CaixaUtil.Tipo tipo) throws SQLException {
        // The current company supplies the idEmpresa filter; each helper fetches it again rather
        // than receiving it as an argument.
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;
        // The column name is picked from two fixed literals and concatenated into the SQL, because
        // column names cannot be bound as parameters; the tipo value itself is bound below.
        final String campo = tipo == CaixaUtil.Tipo.R ? "vlrEntrada" : "vlrSaida";

        try (final Connection conn = Database.get()) {
            // CURDATE() is the database server's date, whereas the title filters in
            // formInternalFrameOpened use the JVM clock through LocalDate.now(). COALESCE turns
            // null amounts into 0 before summing, but with no matching rows SUM still returns
            // NULL.
            try (final PreparedStatement pst = conn.prepareStatement("select sum(COALESCE(" + campo + ", 0)) as valor from caixa where idEmpresa = ? and tipo = ? and dataLanc = CURDATE()")) {
                pst.setLong(1, empresa.getId());
                // name() binds the enum constant's name, R or D, to the tipo column.
                pst.setString(2, tipo.name());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        // getBigDecimal returns null when SUM had no rows to add, which the return
                        // below maps to ZERO.
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        // Null becomes ZERO so callers can subtract without checks.
        return (valor == null ? BigDecimal.ZERO : valor);
    }

    // Fluxo de Caixa Mensal
    public BigDecimal getCaixaReceita(final int ano, final int mes) throws SQLException {
        // Current company for the idEmpresa filter, read again on each call.
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;

        try (final Connection conn = Database.get()) {
            // Filters receipts by type R and by the year and month of dataLanc. SQL month() yields
            // 1 to 12, so mes must be 1-based. SUM skips null vlrEntrada values and yields NULL
            // when nothing matches.
            try (final PreparedStatement pst = conn.prepareStatement("select sum(vlrEntrada) as valor from caixa where idEmpresa = ? and tipo = 'R' and year(dataLanc) = ? and month(dataLanc) = ?")) {
                pst.setLong(1, empresa.getId());
                pst.setInt(2, ano);
                pst.setInt(3, mes);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        // Same null-to-zero rule as the daily helper, so an empty month shows a zero amount.
        return (valor == null ? BigDecimal.ZERO : valor);
    }

    /**
     * Expense counterpart of getCaixaReceita: sums vlrSaida of type D rows for the given year and
     * 1-based month, returning ZERO when nothing matches.
     */
    public BigDecimal getCaixaDespesa(final int ano, final int mes) throws SQLException {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;

        try (final Connection conn = Database.get()) {
            try (final PreparedStatement pst = conn.prepareStatement("select sum(vlrSaida) as valor from caixa where idEmpresa = ? and tipo = 'D' and year(dataLanc) = ? and month(dataLanc) = ?")) {
                pst.setLong(1, empresa.getId());
                pst.setInt(2, ano);
                pst.setInt(3, mes);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        return (valor == null ? BigDecimal.ZERO : valor);
    }

    /**
     * Sums the remaining balance vlrSaldo of receivable rows whose due date falls in the given
     * year and month. The sum is done in SQL, while the title panels sum lists from the controller
     * in Java.
     */
    public BigDecimal getContasReceber(final int ano, final int mes) throws SQLException {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;

        try (final Connection conn = Database.get()) {
            // year() and month() on dataVencimento pick the calendar month: with ano 2021 and mes
            // 3, only rows due in March of that year count.
            try (final PreparedStatement pst = conn.prepareStatement("select sum(vlrSaldo) as valor from financeiro where idEmpresa = ? and tipo = 'R' and year(dataVencimento) = ? and month(dataVencimento) = ?")) {
                pst.setLong(1, empresa.getId());
                pst.setInt(2, ano);
                pst.setInt(3, mes);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        return (valor == null ? BigDecimal.ZERO : valor);
    }

    /**
     * Sums vlrSaldo over all due dates for the given type; getMetodos passes R and P. coalesce
     * maps null balances to 0, and the Java null check covers the no-rows case.
     */
    public BigDecimal getContasTotal(final String tipo) throws SQLException {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;

        try (final Connection conn = Database.get()) {
            try (final PreparedStatement pst = conn.prepareStatement("select sum(coalesce(vlrSaldo, 0)) as valor from financeiro where idEmpresa = ? and tipo = ?")) {
                pst.setLong(1, empresa.getId());
                // tipo is bound as a parameter, so any string passed in is compared as a value.
                pst.setString(2, tipo);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        return (valor == null ? BigDecimal.ZERO : valor);
    }

    /**
     * Payable counterpart of getContasReceber: sums vlrSaldo of type P rows by due year and
     * 1-based month, returning ZERO when nothing matches.
     */
    public BigDecimal getContasPagar(final int ano, final int mes) throws SQLException {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        BigDecimal valor = BigDecimal.ZERO;

        try (final Connection conn = Database.get()) {
            try (final PreparedStatement pst = conn.prepareStatement("select sum(vlrSaldo) as valor from financeiro where idEmpresa = ? and tipo = 'P' and year(dataVencimento) = ? and month(dataVencimento) = ?")) {
                pst.setLong(1, empresa.getId());
                pst.setInt(2, ano);
                pst.setInt(3, mes);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs != null && rs.next()) {
                        valor = rs.getBigDecimal("valor");
                    }
                }
            }
        }

        return (valor == null ? BigDecimal.ZERO : valor);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel32;
    private javax.swing.JLabel jLabel33;
    private javax.swing.JLabel jLabel34;
    private javax.swing.JLabel jLabel35;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * Card container switched between the cards and carregando cards.
     */
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanelBottom;
    private javax.swing.JPanel jPanelCenter;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JButton jbAbr;
    private javax.swing.JButton jbAgo;
    private javax.swing.JButton jbDez;
    private javax.swing.JButton jbFechar;
    private javax.swing.JButton jbFev;
    /**
     * Screen print button, also clicked by F11.
     */
    private javax.swing.JButton jbImprimir;
    private javax.swing.JButton jbImprimirTitulosAbertos;
    private javax.swing.JButton jbImprimirTitulosPagarAbertos;
    private javax.swing.JButton jbImprimirTitulosPagarVencer;
    private javax.swing.JButton jbImprimirTitulosPagarVencidos;
    private javax.swing.JButton jbImprimirTitulosVencer;
    private javax.swing.JButton jbImprimirTitulosVencidos;
    private javax.swing.JButton jbJan;
    private javax.swing.JButton jbJul;
    private javax.swing.JButton jbJun;
    private javax.swing.JButton jbMaio;
    private javax.swing.JButton jbMar;
    private javax.swing.JButton jbNov;
    private javax.swing.JButton jbOut;
    private javax.swing.JButton jbSet;
    /**
     * Start-up checkbox tied to the valnodor.rep16.show property.
     */
    private javax.swing.JCheckBox jcb_AbrirRelatorioGerencial;
    /**
     * Header label that receives the company name in upper case.
     */
    private javax.swing.JLabel jlCabecalho;
    /**
     * Loading card showing the animated preloader image.
     */
    private javax.swing.JLabel jlCarregando;
    private javax.swing.JLabel jlDataPesq;
    private javax.swing.JLabel jlTitulosAbertos;
    private javax.swing.JLabel jlTitulosAbertosCont;
    private javax.swing.JLabel jlTitulosPagarAbertos;
    private javax.swing.JLabel jlTitulosPagarAbertosCont;
    private javax.swing.JLabel jlTitulosPagarVencer;
    private javax.swing.JLabel jlTitulosPagarVencidos;
    private javax.swing.JLabel jlTitulosVencer;
    private javax.swing.JLabel jlTitulosVencerCont;
    private javax.swing.JLabel jlTitulosVencerPagarCont;
    private javax.swing.JLabel jlTitulosVencidos;
    private javax.swing.JLabel jlTitulosVencidosCont;
    private javax.swing.JLabel jlTitulosVencidosPagarCont;
    private javax.swing.JLabel jl_caixa_despesa;
    private javax.swing.JLabel jl_caixa_despesa_atual;
    private javax.swing.JLabel jl_caixa_nomeResultado;
    private javax.swing.JLabel jl_caixa_nomeResultado_atual;
    private javax.swing.JLabel jl_caixa_receita;
    private javax.swing.JLabel jl_caixa_receita_atual;
    private javax.swing.JLabel jl_caixa_resultado;
    private javax.swing.JLabel jl_caixa_resultado_atual;
    private javax.swing.JLabel jl_financeiro_nomeResultado;
    private javax.swing.JLabel jl_financeiro_nomeResultado_total;
    private javax.swing.JLabel jl_financeiro_pagar;
    private javax.swing.JLabel jl_financeiro_pagar_total;
    private javax.swing.JLabel jl_financeiro_receber;
    private javax.swing.JLabel jl_financeiro_receber_total;
    private javax.swing.JLabel jl_financeiro_resultado;
    private javax.swing.JLabel jl_financeiro_resultado_total;
    private javax.swing.JPanel jpFinanceiro;
    /**
     * Receivable titles panel, bottom row, middle.
     */
    private javax.swing.JPanel jpFinanceiroTitulos2;
    /**
     * Payable titles panel, top row, middle.
     */
    private javax.swing.JPanel jpFinanceiroTitulos3;
    private javax.swing.JPanel jpFinanceiroTotalGeral;
    private javax.swing.JPanel jpFluxoCaixaDiario;
    private javax.swing.JPanel jpFluxoCaixaMensal;
    private javax.swing.JPanel jpLoading;
    /**
     * Year spinner, read by alternarMes when a month button is clicked.
     */
    private javax.swing.JSpinner jycAno;
    // End of variables declaration//GEN-END:variables
}
