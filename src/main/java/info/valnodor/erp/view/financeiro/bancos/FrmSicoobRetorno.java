/*
 * Lets the user pick a Sicoob CNAB 240 bank account, read a bank return file for it, review its
 * titles and record them, settling the receivables they match. Clicking a bank card in the
 * "selecionar" view calls setBanco, which starts loading that bank's import history in the
 * background and switches to the "retorno" view. Picking a file runs lerArquivo, which parses it
 * with the boleto library, checks the beneficiary and fills the titles table and the return number
 * label. importar copies that screen state into a worker. The worker refuses a blank or already
 * imported number, updates each open receivable the file reports as received, saves the return
 * with its raw bytes, and then a file is moved into an "importados" subfolder.
 */
package info.valnodor.erp.view.financeiro.bancos;

import br.com.java_brasil.boleto.model.BoletoBanco;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.service.BoletoService;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.ConfiguracaoSicoobCnab240;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;
import com.towel.swing.table.TableFilter;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.financeiro.CardBanco;
import info.valnodor.erp.components.renderer.RetornosCellRenderer;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.RetornoController;
import info.valnodor.erp.dto.financeiro.RetornoDTO;
import info.valnodor.erp.dto.financeiro.RetornoSicoob;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.Retorno;
import info.valnodor.erp.entity.RetornoTitulo;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single frame is kept in frmRetorno and handed out by getInstancia; the closed listener resets
 * that field, so the next call builds a new frame with the bank list loaded again.
 */
public final class FrmSicoobRetorno extends JInternalFrame {

    private final static Logger log = LoggerFactory.getLogger("FrmRetorno");

    /**
     * Holds the frame that getInstancia returns; formInternalFrameClosed sets it back to null, so
     * a frame that has been closed is not handed out again.
     */
    private static FrmSicoobRetorno frmRetorno;

    /**
     * Supplies the banks shown as cards; populaBancos keeps only those of type SICOOB_CNAB240.
     */
    private final BancoController bancoController = new BancoController();
    /**
     * Looks up the receivable matched by each title during importar and records its settlement.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();
    /**
     * Loads the import history of a bank, checks whether a return number was already imported and
     * saves each new return.
     */
    private final RetornoController retornoController = new RetornoController();

    /* Variaveis */
    private SwingWorker workerImportar;
    /**
     * Kept in a field so that a new carregaRetornos call can cancel a load still running for a
     * bank chosen earlier.
     */
    private SwingWorker workerCarregaRetornos;

    /**
     * Set by setBanco and cleared by jbVoltar; the file chooser, lerArquivo and importar read it,
     * and the buttons that reach them sit on the "retorno" view that setBanco opens right after
     * setting it.
     */
    private Banco bancoSelecionado;
    /**
     * The file last picked in the chooser; importar reads its bytes and name, and the import's
     * done moves it. jbVoltar does not clear it, so it stays set until another file is picked.
     */
    private File arquivoImportado;

    AnnotationResolver resolverRetorno = new AnnotationResolver(RetornoSicoob.class);
    /**
     * Each entry names a RetornoSicoob property for one column of the titles table, in the order
     * given, with the text after a colon as that column's header.
     */
    final ObjectTableModel<RetornoSicoob> tableModelRetorno = new ObjectTableModel<>(resolverRetorno, "ocorrencia:Ocorrência,dataOcorrencia:Data Ocorrência,numeroDocumento,vencimento:Vencimento,valorBoleto,valorJuros:Juros,valorMulta:Multa,valorPago:Valor Pago,nossoNumero,pagador");

    AnnotationResolver resolverRetornoImportados = new AnnotationResolver(Retorno.class);
    /**
     * Same scheme for the Importados tab, which shows one row per saved Retorno loaded by
     * carregaRetornos.
     */
    final ObjectTableModel<Retorno> tableModelRetornoImportados = new ObjectTableModel<>(resolverRetornoImportados, "numeroRetorno,dataImportacao,quantidadeTitulos,nomeArquivo");


    /* Filtro */
    TableFilter tableFilter;


    /**
     * Creates the shared frame on first use; callers are expected on the Swing event thread, where
     * this unsynchronized check and create cannot interleave.
     */
    public static FrmSicoobRetorno getInstancia() {
        if (frmRetorno == null) {
            frmRetorno = new FrmSicoobRetorno();
        }
        return frmRetorno;
    }

    /**
     * The constructor is public, so a frame built directly with new is separate from the one
     * getInstancia shares and does not reset frmRetorno's role until it is closed.
     */
    public FrmSicoobRetorno() {
        // All components are built first, because the key listeners, style classes, models and
        // renderers set below work on them.
        initComponents();

        // The listener goes on every component because key events reach only the focused one. Esc
        // closes the frame, and Enter or F12 start an import from anywhere in the form while the
        // import button is enabled.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                    if ((evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_F12) && jbImprimir.isEnabled()) {
                        importar();
                    }

                }
            });
        });

        // These FlatLaf client properties give the bank list, its header panel and the header
        // label the look-and-feel style classes named here; they change only appearance.
        jpListaBancos.putClientProperty("FlatLaf.styleClass", "secondary");
        jPanel11.putClientProperty("FlatLaf.styleClass", "primary");
        jLabel1.putClientProperty("FlatLaf.styleClass", "white");

        // initComponents installed an empty DefaultTableModel; these object models replace it, and
        // their column lists decide the columns each table gets.
        jtListaTitulos.setModel(tableModelRetorno);
        jtRetornosImportados.setModel(tableModelRetornoImportados);

        // One renderer instance is shared by both tables.
        RetornosCellRenderer renderer = new RetornosCellRenderer();
        jtListaTitulos.setDefaultRenderer(Object.class, renderer);
        jtRetornosImportados.setDefaultRenderer(Object.class, renderer);
        // Column renderers are set on the TableColumn objects that setModel just created and take
        // precedence over the default renderer, so every column uses this renderer whatever its
        // value class; this has to follow setModel.
        IntStream.range(0, tableModelRetorno.getColumnCount()).forEach(i -> jtListaTitulos.getColumnModel().getColumn(i).setCellRenderer(renderer));

        IntStream.range(0, tableModelRetornoImportados.getColumnCount()).forEach(i -> jtRetornosImportados.getColumnModel().getColumn(i).setCellRenderer(renderer));

        // Attaches the towel table filter to the titles table and keeps it in tableFilter.
        tableFilter = new TableFilter(jtListaTitulos);

        // Adds one card per Sicoob CNAB 240 bank; the frame opens on the "selecionar" card, the
        // first one added to the card layout.
        populaBancos();

        // Starts idle: the progress label and bar are hidden and the import button is enabled.
        setCarregando(false);
    }

    /**
     * Records the chosen bank; a null bank only clears the field and leaves the screen as it is.
     */
    private void setBanco(Banco banco) {
        this.bancoSelecionado = banco;
        if (banco != null) {
            // Builds the header text: description X, agency 123 with digit 4 and account 5678 with
            // digit 9 give "X - Agência: 123-4 - Conta: 5678-9".
            StringBuilder sbBanco = new StringBuilder();
            sbBanco.append(banco.getDescricao());
            sbBanco.append(" - Agência: ").append(banco.getAgencia()).append("-").append(banco.getAgenciaDigito());
            sbBanco.append(" - Conta: ").append(banco.getConta()).append("-").append(banco.getContaDigito());
            jlBancoSelecionado.setText(sbBanco.toString());

            String diretorio = banco.getDiretorioRetornos();
            // A blank configured folder falls back to a "retornos" folder under the working
            // directory; jbAbrirPastaRetornosActionPerformed repeats the same rule for the file
            // chooser.
            if (StringUtils.isBlank(diretorio)) {
                diretorio = System.getProperty("user.dir") + File.separator + "retornos";
            }

            // This label is the folder that the Abrir pasta button opens and under which a
            // successful import moves the file.
            jlCaminhoPastaRetorno.setText(diretorio);
            // History loading runs in the background, so the view switch below does not wait for
            // it.
            carregaRetornos(banco);
            // "retorno" is the name this panel was given when initComponents added it to
            // jpPrincipal.
            CardLayout cl = (CardLayout) (jpPrincipal.getLayout());
            cl.show(jpPrincipal, "retorno");
        }
    }

    private void populaBancos() {
        // Only banks of type SICOOB_CNAB240 get a card, matching the only layout lerArquivo
        // parses.
        List<Banco> bancos = bancoController.getAll().stream().filter(b -> b.getTipo() == BoletoBanco.SICOOB_CNAB240).collect(Collectors.toList());
        for (Banco banco : bancos) {
            // The count before adding is the zero-based index of this card, which
            // getGridBagConstraints turns into a grid cell.
            int listaBancos = jpListaBancos.getComponentCount();

            CardBanco card = new CardBanco(banco);
            card.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The event source is the clicked card, so each click selects the bank that
                    // card was built with.
                    CardBanco cb = (CardBanco) e.getSource();
                    setBanco(cb.getBanco());
                }
            });

            // With one as the column argument, the cards fill two per row: counts 0, 1, 2 and 3
            // give cells (0,0), (1,0), (0,1) and (1,1).
            GridBagConstraints c = getGridBagConstraints(listaBancos, 1);

            jpListaBancos.add(card, c);

            // The panel is already shown inside a scroll pane, so it is laid out and repainted
            // again after each card is added.
            jpListaBancos.revalidate();
            jpListaBancos.repaint();
        }
    }

    /**
     * Returns the grid row of the registros-th item, counting from 1; the row goes up after every
     * COLUNAS + 1 items. With COLUNAS 1, items 1 to 5 give rows 0, 0, 1, 1 and 2, and any count
     * below 2 gives 0.
     */
    public static int getPositionY(int registros, final int COLUNAS) {
        if (registros == 1) return 0;

        int y = 0;
        int colunasPorRegistro = 0;

        // Steps through items 2 to registros; colunasPorRegistro is the column of the item before,
        // running 0 to COLUNAS, and when it already equals COLUNAS the next item starts a new row
        // at column zero.
        for (int i = 1; i < registros; i++) {
            if (colunasPorRegistro == COLUNAS) {
                y++;
                colunasPorRegistro = 0;
            } else {
                colunasPorRegistro++;
            }
        }

        return y;
    }

    /**
     * Returns the column of the registros-th item with the same wrap as getPositionY, so x runs 0
     * to COLUNAS: with COLUNAS 1, items 1 to 4 give 0, 1, 0 and 1, and any count below 2 gives 0.
     */
    public static int getPositionX(int registros, final int COLUNAS) {
        if (registros == 1) return 0;
        int x = 0;
        for (int i = 1; i < registros; i++) {
            if (x == COLUNAS) {
                x = 0;
            } else
                x++;
        }
        return x;
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
        // Shifts the zero-based count of components already present to the 1-based item number
        // that getPositionX and getPositionY expect, so the first card, at count 0, lands at
        // (0,0).
        componentsCount++;

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        // Cards keep their preferred size at the top-left of their cells, with a 5-pixel gap on
        // every side.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);

        return gridBagConstraints;
    }

    /**
     * Shows the progress label and bar while busy and disables the import button; the key listener
     * checks that button's enabled state, so Enter and F12 are also ignored while busy.
     */
    private void setCarregando(boolean carregando) {
        jlCarregando.setVisible(carregando);
        jpbCarregar.setVisible(carregando);

        jbImprimir.setEnabled(!carregando);
    }

    /**
     * Reloads the Importados table for the given bank on a background thread; the table itself is
     * only touched in done, on the event thread.
     */
    private void carregaRetornos(final Banco banco) {
        // Cancelling the previous load makes its done get a CancellationException, so an answer
        // for a bank chosen earlier never fills the table after a newer request.
        if (workerCarregaRetornos != null && !workerCarregaRetornos.isDone()) {
            workerCarregaRetornos.cancel(true); //Se ja estiver executando cancela
        }

        workerCarregaRetornos = new SwingWorker<List<Retorno>, Void>() {
            @Override
            protected List<Retorno> doInBackground() throws Exception {
                // Runs off the event thread, so only the controller is used here and no Swing
                // component.
                return retornoController.getArquivos(banco);
            }

            @Override
            protected void done() {
                try {
                    // get returns the list from doInBackground, throws CancellationException if
                    // this worker was cancelled, or throws an ExecutionException wrapping a
                    // controller failure.
                    List<Retorno> retornos = get();
                    // The table is cleared here rather than before the load, so the old rows stay
                    // visible until the new list arrives.
                    tableModelRetornoImportados.clear();
                    retornos.forEach(tableModelRetornoImportados::add);

                    // Column widths are fitted to the new content on every load.
                    TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtRetornosImportados);
                    tableColumnAdjuster.adjustColumns();

                    // Selecting the first row gives the export menu a row to act on before any
                    // click.
                    if (jtRetornosImportados.getRowCount() > 0) {
                        jtRetornosImportados.setRowSelectionInterval(0, 0);
                    }

                } catch (CancellationException ex) {
                    // A cancelled load happens when the bank changes quickly and is only written
                    // to standard output.
                    System.out.println("Reiniciado a busca!");
                } catch (Exception ex) {
                    // Any other failure, including a controller error wrapped in
                    // ExecutionException, opens the error dialog.
                    DialogException.open("Problemas ao buscar titulos", ex).get();
                }
            }
        };
        workerCarregaRetornos.execute();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenu = new JPopupMenu();
        jmiExportar = new JMenuItem();
        jpPrincipal = new JPanel();
        jPanel10 = new JPanel();
        jPanel11 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jpListaBancos = new JPanel();
        jPanel1 = new JPanel();
        jPanel12 = new JPanel();
        jlBancoSelecionado = new JLabel();
        jbVoltar = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanel4 = new JPanel();
        jLabel7 = new JLabel();
        jlCaminhoArquivoRetorno = new ELabel();
        jbAbrirPastaRetornos = new JButton();
        jbAbrirPastaRemessas = new JButton();
        jLabel9 = new JLabel();
        jlCaminhoPastaRetorno = new ELabel();
        jScrollPane1 = new JScrollPane();
        jtListaTitulos = new JTable();
        jButton1 = new JButton();
        jlNumeroRetorno = new ELabel();
        jLabel8 = new JLabel();
        jPanel3 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jtRetornosImportados = new JTable();
        jPanel2 = new JPanel();
        jbImprimir = new JButton();
        jbFechar = new JButton();
        jlCarregando = new JLabel();
        jpbCarregar = new JProgressBar();

        // This menu item is reachable only through the popup that a right-click on the Importados
        // table opens.
        jmiExportar.setText("Exportar arquivo");
        jmiExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiExportarActionPerformed(evt);
            }
        });
        jPopupMenu.add(jmiExportar);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Importar retorno - Sicoob");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(1120, 531));
        setName(""); // NOI18N
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(1120, 531));
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            // The closed event, not closing, resets the shared instance, so the field is cleared
            // only once the frame is actually gone.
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

        // Two cards, "selecionar" and "retorno", are added below; setBanco and
        // jbVoltarActionPerformed switch between them by these names.
        jpPrincipal.setLayout(new CardLayout());

        jPanel10.setLayout(new BorderLayout());

        jPanel11.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        jPanel11.setPreferredSize(new Dimension(1128, 60));
        jPanel11.setLayout(new BorderLayout());

        jLabel1.setFont(new Font("Segoe UI", 0, 24)); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("SELECIONE UM BANCO");
        jPanel11.add(jLabel1, BorderLayout.CENTER);

        jPanel10.add(jPanel11, BorderLayout.NORTH);

        jpListaBancos.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jpListaBancos.setLayout(new GridBagLayout());
        jScrollPane2.setViewportView(jpListaBancos);

        jPanel10.add(jScrollPane2, BorderLayout.CENTER);

        // First card added, so it is the one shown when the frame opens.
        jpPrincipal.add(jPanel10, "selecionar");

        jPanel1.setLayout(new BorderLayout());

        jPanel12.setBorder(BorderFactory.createEmptyBorder(12, 18, 12, 18));
        jPanel12.setPreferredSize(new Dimension(1128, 60));
        jPanel12.setLayout(new BorderLayout(12, 0));

        jlBancoSelecionado.setFont(new Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlBancoSelecionado.setText("BANCO SELECIONADO");
        jPanel12.add(jlBancoSelecionado, BorderLayout.CENTER);

        jbVoltar.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jbVoltar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_back_20px.png"))); // NOI18N
        jbVoltar.setText("Voltar");
        jbVoltar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbVoltar.setFocusPainted(false);
        jbVoltar.setFocusable(false);
        jbVoltar.setPreferredSize(new Dimension(117, 35));
        jbVoltar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVoltarActionPerformed(evt);
            }
        });
        jPanel12.add(jbVoltar, BorderLayout.EAST);

        jPanel1.add(jPanel12, BorderLayout.NORTH);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel4.setPreferredSize(new Dimension(742, 145));

        jLabel7.setText("Arquivo de retorno:");

        jlCaminhoArquivoRetorno.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlCaminhoArquivoRetorno.setMinimumSize(new Dimension(0, 0));
        jlCaminhoArquivoRetorno.setOpaque(true);
        jlCaminhoArquivoRetorno.setPreferredSize(new Dimension(58, 30));

        jbAbrirPastaRetornos.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_20px_1.png"))); // NOI18N
        jbAbrirPastaRetornos.setText("Selecionar arquivo");
        jbAbrirPastaRetornos.setToolTipText("Selecionar arquivo");
        jbAbrirPastaRetornos.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbAbrirPastaRetornos.setFocusable(false);
        jbAbrirPastaRetornos.setPreferredSize(new Dimension(180, 30));
        jbAbrirPastaRetornos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAbrirPastaRetornosActionPerformed(evt);
            }
        });

        jbAbrirPastaRemessas.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_folder_15px_1.png"))); // NOI18N
        jbAbrirPastaRemessas.setText("Abrir pasta");
        jbAbrirPastaRemessas.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbAbrirPastaRemessas.setFocusable(false);
        jbAbrirPastaRemessas.setPreferredSize(new Dimension(120, 30));
        jbAbrirPastaRemessas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAbrirPastaRemessasActionPerformed(evt);
            }
        });

        jLabel9.setText("Pasta de arquivos:");

        jlCaminhoPastaRetorno.setForeground(new Color(111, 116, 121));
        // setBanco replaces this text with the bank's folder before the "retorno" card is shown.
        jlCaminhoPastaRetorno.setText("C:/Teste");
        jlCaminhoPastaRetorno.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlCaminhoPastaRetorno.setOpaque(true);
        jlCaminhoPastaRetorno.setPreferredSize(new Dimension(58, 30));

        // This empty model is replaced in the constructor by tableModelRetorno.
        jtListaTitulos.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String[] {

            }
        ));
        jtListaTitulos.setRowHeight(35);
        // jButton1ActionPerformed reads a single selected row, so only one row can be selected.
        jtListaTitulos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jtListaTitulos);

        jButton1.setText("Código de ocorrências");
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jlNumeroRetorno.setHorizontalAlignment(SwingConstants.CENTER);
        jlNumeroRetorno.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlNumeroRetorno.setOpaque(true);
        jlNumeroRetorno.setPreferredSize(new Dimension(58, 30));

        jLabel8.setText("Número:");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel9)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jlCaminhoPastaRetorno, GroupLayout.PREFERRED_SIZE, 353, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(jbAbrirPastaRemessas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGap(18, 18, 18)
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabel7)
                                    .addGap(0, 126, Short.MAX_VALUE))
                                .addComponent(jlCaminhoArquivoRetorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jlNumeroRetorno, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(jbAbrirPastaRetornos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jLabel8)))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jButton1)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel9)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jlCaminhoPastaRetorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbAbrirPastaRemessas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel7)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jlCaminhoArquivoRetorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbAbrirPastaRetornos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel8)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jlNumeroRetorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(18, 18, 18)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButton1))
        );

        jTabbedPane1.addTab("Arquivo", jPanel4);

        jPanel3.setLayout(new BorderLayout());

        // Right-clicks on this table open the export popup through
        // jtRetornosImportadosMouseClicked.
        jtRetornosImportados.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jtRetornosImportadosMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jtRetornosImportados);

        jPanel3.add(jScrollPane3, BorderLayout.CENTER);

        jTabbedPane1.addTab("Importados", jPanel3);

        jPanel1.add(jTabbedPane1, BorderLayout.CENTER);

        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        jPanel2.setPreferredSize(new Dimension(484, 55));

        // Its action runs importar, and setCarregando enables and disables it around each import.
        jbImprimir.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_input_20px.png"))); // NOI18N
        jbImprimir.setText("Importar (F12)");
        jbImprimir.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbImprimir.setPreferredSize(new Dimension(129, 35));
        jbImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbImprimirActionPerformed(evt);
            }
        });

        jbFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbFechar.setText("Fechar (Esc)");
        jbFechar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbFechar.setPreferredSize(new Dimension(117, 35));
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jlCarregando.setText("Carregando, aguarde...");

        // Indeterminate, since neither the history load nor the import reports progress counts.
        jpbCarregar.setIndeterminate(true);
        jpbCarregar.setPreferredSize(new Dimension(146, 10));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jlCarregando)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jpbCarregar, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE))
                    .addGap(138, 138, 138)
                    .addComponent(jbImprimir, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jlCarregando)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jpbCarregar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbImprimir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(13, 13, 13))
        );

        jPanel1.add(jPanel2, BorderLayout.SOUTH);

        // setBanco shows this card by the name given here.
        jpPrincipal.add(jPanel1, "retorno");

        getContentPane().add(jpPrincipal, BorderLayout.CENTER);

        // Sizes the frame to the preferred 1120 by 531 set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs the same importar as the Enter and F12 keys.
     */
    private void jbImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbImprimirActionPerformed
        importar();
    }//GEN-LAST:event_jbImprimirActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        // Cancelling interrupts the worker; its done then catches CancellationException and
        // re-enables the button. Whatever the controllers already stored before the interrupt is
        // not rolled back here.
        if (workerImportar != null && !workerImportar.isDone()) {
            workerImportar.cancel(true); //Se ja estiver executando cancela
        }

        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Lets getInstancia build a new frame the next time it is called.
        frmRetorno = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jbAbrirPastaRetornosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAbrirPastaRetornosActionPerformed
        JnaFileChooser fileChooser = new JnaFileChooser();
        fileChooser.setMode(JnaFileChooser.Mode.Files);

        // bancoSelecionado was set by setBanco, which opens the card holding this button.
        Banco banco = bancoSelecionado;
        String diretorioRetorno = banco.getDiretorioRetornos();
        // Same fallback folder as setBanco uses for the folder label.
        if (StringUtils.isBlank(diretorioRetorno)) {
            diretorioRetorno = System.getProperty("user.dir") + File.separator + "retornos";
        }

        fileChooser.setCurrentDirectory(diretorioRetorno);
        // showOpenDialog returns false when the dialog is cancelled, leaving the previous file,
        // table and number untouched.
        if (fileChooser.showOpenDialog(this)) {
            arquivoImportado = fileChooser.getSelectedFile();
            jlCaminhoArquivoRetorno.setText(arquivoImportado.getName());
            // Parsing starts right away, filling the titles table and the number label that
            // importar later reads.
            lerArquivo(Paths.get(arquivoImportado.getPath()));
        }
    }//GEN-LAST:event_jbAbrirPastaRetornosActionPerformed

    private void jbAbrirPastaRemessasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAbrirPastaRemessasActionPerformed
        // Opens the folder currently shown in the label, the one setBanco derived for the bank.
        ErpUtil.abrirPasta(jlCaminhoPastaRetorno.getText());
    }//GEN-LAST:event_jbAbrirPastaRemessasActionPerformed

    private void jbVoltarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVoltarActionPerformed
        // Clearing the number label makes a later importar stop at its blank check until another
        // file is read.
        bancoSelecionado = null;
        tableModelRetorno.clear();
        tableModelRetornoImportados.clear();
        jlCaminhoArquivoRetorno.setText("");
        jlNumeroRetorno.setText("");

        CardLayout cl = (CardLayout) (jpPrincipal.getLayout());
        cl.show(jpPrincipal, "selecionar");
    }//GEN-LAST:event_jbVoltarActionPerformed

    private void jtRetornosImportadosMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jtRetornosImportadosMouseClicked
        // Only a single click of the right button opens the menu.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            // y holds the column and x the row under the pointer; each is -1 when the pointer is
            // outside the columns or rows.
            int y = jtRetornosImportados.columnAtPoint(evt.getPoint());
            int x = jtRetornosImportados.rowAtPoint(evt.getPoint());
            // The clicked cell is selected first so that Exportar acts on that row; outside any
            // row the popup still opens and the earlier selection stays in use.
            if (x != -1 && y != -1) {
                jtRetornosImportados.setColumnSelectionInterval(y, y);
                jtRetornosImportados.setRowSelectionInterval(x, x);
            }

            jPopupMenu.show(jtRetornosImportados, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jtRetornosImportadosMouseClicked

    private void jmiExportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiExportarActionPerformed
        try {
            // getSelectedRow is -1 when nothing is selected; whatever fails in this block, the
            // write included, ends in the error dialog.
            Retorno retorno = tableModelRetornoImportados.getValue(jtRetornosImportados.getSelectedRow());

            // The dialog starts in the user's home directory and proposes the file name stored at
            // import.
            JnaFileChooser jfc = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
            jfc.setMode(JnaFileChooser.Mode.Files);
            jfc.setDefaultFileName(retorno.getNomeArquivo());

            jfc.setTitle("Exportando - " + retorno.getNomeArquivo());

            if (jfc.showSaveDialog(this)) {
                File arquivo = jfc.getSelectedFile();
                // Writes the bytes saved at import exactly as stored, creating the target file or
                // truncating an existing one.
                Files.write(arquivo.toPath(), retorno.getArquivo());
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao exportar arquivo", ex).get();
        }
    }//GEN-LAST:event_jmiExportarActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // With no selected row the button does nothing.
        int linha = jtListaTitulos.getSelectedRow();
        if (linha != -1) {
            RetornoSicoob retorno = tableModelRetorno.getValue(linha);

            StringBuilder msg = new StringBuilder();
            msg.append("Motivo da ocorrência:\n");
            // The message holds the reason, then on one line the occurrence date, the payer and
            // the formatted boleto value.
            msg.append(retorno.getMotivo()).append("\n\n").append(DataUtil.asLocalDate(retorno.getDataOcorrencia()));
            msg.append(" - ").append(retorno.getPagador()).append(" - ").append("Valor Boleto: ").append(FormatterUtil.currency(retorno.getValorBoleto()));

            JOptionPane.showMessageDialog(rootPane, msg.toString());
        }
    }//GEN-LAST:event_jButton1ActionPerformed


    private void lerArquivo(final Path retorno) {
        try {
            // The number is shown again only once the file is accepted.
            jlNumeroRetorno.setText("");
            // readAllLines decodes UTF-8 and drops line terminators, so the text given to the
            // library has its lines joined with the platform separator and no trailing one; bytes
            // that are not valid UTF-8 throw into the error dialog.
            String arquivo = Files.readAllLines(retorno).stream().collect(Collectors.joining(System.lineSeparator()));

            Banco banco = bancoSelecionado;
            // Only SICOOB_CNAB240 banks are parsed; for any other type the table is left as it was
            // and the number stays blank.
            if (banco.getTipo() == BoletoBanco.SICOOB_CNAB240) {
                ConfiguracaoSicoobCnab240 configuracao = new ConfiguracaoSicoobCnab240();
                // A default configuration is all the service needs to parse a return file.
                final BoletoService boletoService = new BoletoService(BoletoBanco.SICOOB_CNAB240, configuracao);
                // The library returns one model per title in the file.
                List<RemessaRetornoModel> remessaRetornoModels = boletoService.importarArquivoRetorno(arquivo);

                // The table is emptied before the beneficiary check, so a rejected file leaves it
                // empty with a blank number, and importar refuses.
                tableModelRetorno.clear();

                // An empty list skips the check; the number then becomes "0" and the table stays
                // empty.
                if (remessaRetornoModels.size() > 0) {
                    // The first non-blank beneficiary document among the titles stands for the
                    // whole file; it is null when no title has one.
                    String beneficiarioDocumento = remessaRetornoModels.stream().map(retornoModel -> retornoModel.getBoleto().getBeneficiario().getDocumento()).filter(StringUtils::isNotBlank).findFirst().orElse(null);
                    // Keeps digits only, so "12.345.678/0001-90" becomes "12345678000190" before
                    // it is compared with the document from the file; a null value here throws
                    // into the error dialog.
                    String beneficiarioBanco = bancoSelecionado.getBeneficiarioCpfCnpj().replaceAll("\\D", "");

                    // A null document from the file never equals the bank's, so a file without any
                    // beneficiary is rejected too.
                    if (!beneficiarioBanco.equals(beneficiarioDocumento)) {
                        Notificacao.monta(true)
                                .setMensagem("Oops!<br>Beneficiário do documento incorreto!")
                                .setDescricao("Beneficiário do arquivo: " + FormatterUtil.formatarCPFCNPJ(beneficiarioDocumento) + "\nBeneficiário do banco selecionado: " + FormatterUtil.formatarCPFCNPJ(beneficiarioBanco))
                                .get();
                        return;
                    }
                }

                // The first title with a non-blank return code gives the number of the whole file.
                Optional<RemessaRetornoModel> numeroRetorno = remessaRetornoModels.stream().filter(r -> StringUtils.isNotBlank(r.getBoleto().getCodRetorno())).findFirst();
                if (numeroRetorno.isPresent()) {
                    String codRetorno = numeroRetorno.get().getBoleto().getCodRetorno();
                    jlNumeroRetorno.setText(codRetorno);
                } else {
                    // "0" keeps the label non-blank, so importar goes on and stores the return
                    // under number 0.
                    jlNumeroRetorno.setText("0");
                }

                // Each model becomes a RetornoSicoob that keeps its source model, which importar
                // later uses to reach the boleto data.
                remessaRetornoModels.stream().map(RetornoDTO::remessaRetornoModelParaRetornoSicoob).forEach(tableModelRetorno::add);

                TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtListaTitulos);
                tableColumnAdjuster.adjustColumns();

                // The first row is selected so the ocorrência button works right away.
                if (jtListaTitulos.getRowCount() > 0) {
                    jtListaTitulos.setRowSelectionInterval(0, 0);
                }
            }
        } catch (Exception ex) {
            // If the failure comes before the number is set, the blank label makes importar refuse
            // until a file is read without error.
            DialogException.open("Problemas ao ler arquivo de retorno", ex).get();
        }
    }

    private void importar() {
        // The screen state is read here, on the event thread; the worker uses only these copies.
        final String textoNumeroRetorno = jlNumeroRetorno.getText();
        final Banco bancoImportacao = bancoSelecionado;
        final File arquivoImportacao = arquivoImportado;
        final List<RetornoSicoob> retornosImportacao = new ArrayList<>(tableModelRetorno.getData());
        // The button is disabled before the worker starts, so a second click, Enter or F12 cannot
        // start another import until done re-enables it.
        setCarregando(true);

        /* Estancia SwingWorker */
        workerImportar = new SwingWorker<Retorno, Void>() {

            @Override
            protected Retorno doInBackground() throws Exception {
                // lerArquivo sets this label to a code or "0" only for an accepted file, so blank
                // means no accepted file has been read.
                if (StringUtils.isBlank(textoNumeroRetorno)) {
                    Notificacao.monta(true)
                            .setMensagem("NNão identificado número de retorno!")
                            .get();
                    return null;
                }

                // The label holds the code from the file; a code that is not a whole number throws
                // NumberFormatException, which done reports in the error dialog.
                int numeroRetorno = Integer.parseInt(textoNumeroRetorno);
                // A return already saved for this bank with the same number is refused and nothing
                // is changed.
                Optional<Retorno> findRetorno = retornoController.find(bancoImportacao, numeroRetorno);
                if (findRetorno.isPresent()) {
                    Retorno retornoEncontrado = findRetorno.get();
                    Notificacao.monta(true)
                            .setMensagem("Arquivo já importado!")
                            .setDescricao("Nome: " + retornoEncontrado.getNomeArquivo() + "\nNúmero: " + retornoEncontrado.getNumeroRetorno() + "\nData Importação: " + DataUtil.asLocalDate(retornoEncontrado.getDataImportacao()))
                            .get();
                    return null;
                }

                Banco banco = bancoImportacao;
                // This is a copy of the list shown in the titles table when the import started, so
                // the rows imported are exactly those on screen.
                List<RetornoSicoob> retornos = retornosImportacao;

                Retorno retorno = new Retorno();
                retorno.setNumeroRetorno(numeroRetorno);
                retorno.setIdBanco(banco.getId());
                retorno.setTipo(banco.getTipo());
                // The stored name is "N", the number, today's date as ddMMyyyy, an underscore and
                // the picked file's name: number 15 and RET.txt give N15, eight date digits, then
                // _RET.txt. done reuses it as the name of the moved file.
                retorno.setNomeArquivo("N" + numeroRetorno + DataUtil.asDate(LocalDate.now(), "ddMMyyyy") + "_" + arquivoImportacao.getName());
                retorno.setDataImportacao(LocalDate.now());
                // Counts every row of the table, including titles that match no receivable.
                retorno.setQuantidadeTitulos(retornos.size());
                // The raw bytes are read again from disk, not taken from lerArquivo's joined text,
                // so an export returns the file byte for byte.
                retorno.setArquivo(FileUtils.readFileToByteArray(arquivoImportacao));

                retorno.getRetornoTitulos().clear();

                // Every title becomes a RetornoTitulo of this return, whether or not a receivable
                // is settled for it.
                retornos.forEach(retornoSicoob -> {
                    RetornoTitulo retornoTitulo = new RetornoTitulo();
                    BoletoModel boletoModel = retornoSicoob.getRemessaRetornoModel().getBoleto();

                    retornoTitulo.setDataOcorrencia(retornoSicoob.getDataOcorrencia());
                    retornoTitulo.setOcorrencia(retornoSicoob.getOcorrencia());
                    retornoTitulo.setOcorrenciaCodigo(retornoSicoob.getOcorrenciaCodigo());
                    retornoTitulo.setMotivo(retornoSicoob.getMotivo());
                    // The document number must parse as an int after trimming; a blank or
                    // non-numeric one throws, stopping the import before the return is saved.
                    retornoTitulo.setNumero(Integer.parseInt(StringUtils.trimToEmpty(boletoModel.getNumeroDocumento())));
                    retornoTitulo.setParcela(boletoModel.getParcela());
                    // Parsing as a long and printing it again drops leading zeros, so "000123" is
                    // stored as "123"; a blank or non-numeric value throws.
                    retornoTitulo.setNossoNumero(String.valueOf(Long.parseLong(StringUtils.trimToEmpty(boletoModel.getNossoNumero()))));
                    retornoTitulo.setVlrDesconto(retornoSicoob.getValorDesconto());
                    retornoTitulo.setVlrJuros(retornoSicoob.getValorJuros());
                    retornoTitulo.setVlrMulta(retornoSicoob.getValorMulta());
                    retornoTitulo.setVlrPago(retornoSicoob.getValorPago());

                    // The lookup uses the library's untrimmed values, not the parsed ones stored
                    // above.
                    Optional<Financeiro> optFinanceiro = financeiroController.find(banco.getId(), boletoModel.getNumeroDocumento(), boletoModel.getParcela(), boletoModel.getNossoNumero());
                    // A receivable that is missing or already in situation F is left unchanged.
                    if (optFinanceiro.isPresent() && optFinanceiro.get().getSituacao() != FinanceiroUtil.Situacao.F) {
                        Financeiro financeiro = optFinanceiro.get();

                        // Only the "Recebido" occurrence changes a receivable; every other
                        // occurrence is only recorded in the return.
                        switch (retornoSicoob.getOcorrencia()) {
                            case "Recebido":
                                financeiro.setDataPagamento(retornoSicoob.getDataOcorrencia());

                                // The entry is A only when the file paid a non-zero amount below
                                // the balance still owed; otherwise it is F. With a balance of 100,
                                // paying 60 gives A, while paying 100 or 0 gives F.
                                FinanceiroUtil.Situacao situacao = financeiro.getVlrSaldo().compareTo(retornoSicoob.getValorPago()) > 0 && BigDecimal.ZERO.compareTo(retornoSicoob.getValorPago()) != 0 ? FinanceiroUtil.Situacao.A : FinanceiroUtil.Situacao.F;
                                // Set from the comparison above, which used the balance before
                                // this payment.
                                financeiro.setSituacao(situacao);
                                financeiro.setJuros(retornoSicoob.getValorJuros());
                                financeiro.setVlrDesconto(retornoSicoob.getValorDesconto());

                                // A zero payment in the file counts as the receivable's whole
                                // current total; otherwise it adds to what was paid, so 20 paid
                                // plus 30 gives 50. It runs before vlrTotal is recomputed, so it
                                // uses the old total.
                                BigDecimal vlrPago = BigDecimal.ZERO.compareTo(retornoSicoob.getValorPago()) == 0 ? financeiro.getVlrTotal() : financeiro.getVlrPago().add(retornoSicoob.getValorPago());
                                // Only this payment (vlrPago less what was already paid) leaves the
                                // balance, never below zero: a balance of 80 after 20 paid, with 30
                                // in the file, becomes 50; a balance of 100 with 120 paid becomes 0.
                                financeiro.setVlrSaldo(financeiro.getVlrSaldo().subtract(vlrPago.subtract(financeiro.getVlrPago())).max(BigDecimal.ZERO));
                                // Set after the balance line, because that line needs the amount
                                // paid before this file.
                                financeiro.setVlrPago(vlrPago);
                                // The total is rebuilt from the title value: 100 with 5 of
                                // interest and 2 of discount gives 103.
                                financeiro.setVlrTotal(financeiro.getVlrTitulo().add(retornoSicoob.getValorJuros()).subtract(retornoSicoob.getValorDesconto()));

                                // The settlement is given the file's own paid value, not the
                                // accumulated vlrPago.
                                financeiroController.baixarViaRetorno(financeiro, retornoSicoob.getValorPago());
                                break;
                        }
                    }

                    // Added for every title, in the order of the table rows.
                    retorno.getRetornoTitulos().add(retornoTitulo);
                });

                // Saved once with all its titles, after every receivable has been processed.
                retornoController.save(retorno);

                // The close is queued on the event thread, since this runs in the worker; it is
                // queued before done, so the frame closes first and done still moves the file.
                SwingUtilities.invokeLater(FrmSicoobRetorno.this::dispose);

                return retorno; //Retonar ao done()
            }

            /**
             * Método executado no final da tarefa. Pode obter resultados através do método SwingWorker.get()
             * Não deve ser invocado diretamente, é disparado ao final da tarefa através do método SwingWorker.execute()
             */
            @Override
            protected void done() {
                try {
                    // A null result means the worker refused the file, so nothing is moved.
                    Retorno retorno = get(); //retorno doInBackground

                    if (retorno != null) {
                        // The target folder is "importados" under the folder shown in the label;
                        // it is created with any missing parents.
                        Path moverPara = Paths.get(jlCaminhoPastaRetorno.getText() + File.separator + "importados");
                        if (!Files.exists(moverPara)) {
                            Files.createDirectories(moverPara);
                        }

                        moverPara = Paths.get(moverPara.toString() + File.separator + retorno.getNomeArquivo());

                        // The file picked in the chooser is moved under its stored name, replacing
                        // any file of that name already in importados.
                        Files.move(Paths.get(arquivoImportado.getPath()), moverPara, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (CancellationException ex) {
                    // Reached when the Fechar button cancelled the import; only written to
                    // standard output.
                    System.out.println("Execução finalizada pelo usuário!");
                } catch (Exception ex) {
                    // Errors from the worker, such as a number that does not parse or a failed
                    // save, and from the move all open this dialog.
                    DialogException.open("Problemas ao realizar impressão de boletos", ex).get();
                } finally {
                    // Runs in every case, hiding the progress bar and re-enabling the import
                    // button.
                    setCarregando(false);
                }
            }
        };
        workerImportar.execute();
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPopupMenu jPopupMenu;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane1;
    private JButton jbAbrirPastaRemessas;
    private JButton jbAbrirPastaRetornos;
    private JButton jbFechar;
    private JButton jbImprimir;
    private JButton jbVoltar;
    private JLabel jlBancoSelecionado;
    /**
     * Shows only the name of the picked file; the full path is kept in arquivoImportado.
     */
    private ELabel jlCaminhoArquivoRetorno;
    /**
     * Holds the bank's return folder, which is read back both by the folder button and by the move
     * after an import.
     */
    private ELabel jlCaminhoPastaRetorno;
    private JLabel jlCarregando;
    /**
     * Part of the import state: lerArquivo writes the file's code here, jbVoltar clears it and
     * importar reads it to decide whether and under which number to import.
     */
    private ELabel jlNumeroRetorno;
    private JMenuItem jmiExportar;
    private JPanel jpListaBancos;
    private JPanel jpPrincipal;
    private JProgressBar jpbCarregar;
    /**
     * Titles of the file just read, backed by tableModelRetorno.
     */
    private JTable jtListaTitulos;
    /**
     * Returns already imported for the selected bank, backed by tableModelRetornoImportados.
     */
    private JTable jtRetornosImportados;
    // End of variables declaration//GEN-END:variables
}
