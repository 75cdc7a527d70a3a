/*
 * Shows an undecorated dialog that finishes a conditional order from the point of sale. It
 * displays the item count and total of the given Doc and lets the user pick a return date. The
 * static get method reuses one instance held in a static field, and the windowClosed handler sets
 * that field back to null so the next call builds a new dialog. The constructor fills the labels
 * from the Doc, proposes a return date from a stored day offset, and binds F12 to finalizar and
 * Escape to dispose on every component. finalizar stores the chosen offset, clears the Doc's
 * financial, cash and payment lists, and saves the Doc through DocController. Only a successful
 * save leads to printing, resetting the sale and closing the dialog.
 */
package info.valnodor.erp.view.venda.pdv;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.util.ColorUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.LocalDate;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCadPedidoCondicional
        extends JDialog {

    private final static Logger log = LoggerFactory.getLogger(FrmCadPedidoCondicional.class.getSimpleName());
    /**
     * Instance shown by get; formWindowClosed resets it to null once the dialog has been disposed.
     */
    private static FrmCadPedidoCondicional frmCadPedidoCondicional;
    private final DocController docController = new DocController();
    private Venda vendaPDV;
    private Doc doc;
    private PrintService impressora;
    private DatePicker dpDevolucao;
    private EPanelRound ePanelRound1;
    private EPanelRound ePanelRound2;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private ButtonFechar jbFechar;
    private ButtonPrimary jbFinalizar;
    private JFormattedTextField jftfDevolucao;
    /**
     * Public static labels, reassigned by every initComponents call, so they always refer to the
     * most recently built dialog.
     */
    public static JLabel jtfTotalItens;
    public static JLabel jtfVlrVendaPDV;

    /**
     * Builds a modeless dialog only when none is held; while an instance exists, later calls show
     * it again and ignore the new Venda and Doc arguments. The new dialog is registered with
     * DialogLayerUtil under the parent window p.
     */
    public static void get(Window p, Venda vendaPDV, Doc doc) {
        if (frmCadPedidoCondicional == null) {
            frmCadPedidoCondicional = new FrmCadPedidoCondicional(p, false, vendaPDV, doc);
            DialogLayerUtil.registrar(p,frmCadPedidoCondicional);
        }
        frmCadPedidoCondicional.setVisible(true);
    }

    /**
     * Ignores p: the owner is always the main frame, and the dialog is modal.
     */
    public FrmCadPedidoCondicional(Window p, Venda vendaPDV, Doc doc) {

        this(FrmPrincipal.getInstancia(), true, vendaPDV, doc);

    }

    public FrmCadPedidoCondicional(Window p, boolean modal, Venda vendaPDV, Doc doc) {
        super(p);
        // true selects APPLICATION_MODAL, which blocks input to the application's other windows
        // until the dialog closes; false leaves it modeless.
        super.setModalityType(modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        initComponents();
        jPanel3.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay rounded p-6");
        ePanelRound2.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary rounded");
        // The default is the header's current background in hex, so with no stored preference the
        // color stays the same.
        String corDestaque = EPrefs.getState().get(EPrefs.PDV_COR_DESTAQUE,ColorUtil.toHex(ePanelRound2.getBackground()));
        ePanelRound2.setBackground(ColorUtil.fromHex(corDestaque));
        jLabel4.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-text");
        jPanel2.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");

        // Centers on the screen of the owner window, moving the dialog off the position set by
        // initComponents; this needs a non-null p, and pack must already have run so getWidth is
        // valid. Example: screen x=0, width=1920 and a dialog width of 437 give x = 960 - 218 =
        // 742.
        GraphicsConfiguration gc = p.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        super.setLocation((bounds.x + bounds.width / 2) - super.getWidth() / 2, (bounds.y + bounds.height / 2) - super.getHeight() / 2);
        this.vendaPDV = vendaPDV;
        this.doc = doc;
        // Item count is the number of movdoc lines in the Doc.
        jtfTotalItens.setText(String.valueOf(doc.getMovdocs().size()));
        jtfVlrVendaPDV.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
        LocalDate dataAtual = LocalDate.now();
        // Proposes today plus the stored day offset (7 if unset). finalizar writes the offset
        // back, so the next order proposes the same gap; for example, choosing a date 10 days
        // ahead makes the next dialog propose today + 10.
        dataAtual = dataAtual.plusDays(ErpApplication.EProp.prop().getInt("valnodor.pdv.conditional", 7));
        dpDevolucao.setSelectedDate(dataAtual);
        // Adds the listener to every JComponent in the content pane, so the shortcuts work
        // whichever field has focus. They act on key release, and Escape's dispose fires
        // windowClosed, which clears the static instance.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_F12) {
                            finalizar();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));

        // Printer is resolved once here, and imprimir uses it for every copy.
        impressora = PrinterService.getImpressoraUsuario();

        // Deferred with invokeLater so the focus request runs after the dialog has been made
        // visible, putting the cursor in the date editor.
        SwingUtilities.invokeLater(() -> jftfDevolucao.grabFocus());
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        dpDevolucao = new DatePicker();
        jPanel3 = new JPanel();
        ePanelRound1 = new EPanelRound();
        ePanelRound2 = new EPanelRound();
        jLabel4 = new JLabel();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jtfVlrVendaPDV = new JLabel();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        jtfTotalItens = new JLabel();
        jftfDevolucao = new JFormattedTextField();
        jPanel2 = new JPanel();
        jbFechar = new ButtonFechar();
        jbFinalizar = new ButtonPrimary();

        // The formatted field becomes the DatePicker's text editor, so typing in it changes the
        // selected date.
        dpDevolucao.setEditor(jftfDevolucao);

        // DISPOSE_ON_CLOSE together with the listener below means every dispose also runs
        // formWindowClosed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Condicional");
        setMinimumSize(new Dimension(437, 204));
        // No title bar, so the dialog closes only through Fechar, Escape or a successful
        // finalizar.
        setUndecorated(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(198, 204, 211)),BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        jPanel3.setLayout(new BorderLayout());

        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new BorderLayout());

        ePanelRound2.setBackground(new Color(74, 105, 189));
        ePanelRound2.setPreferredSize(new Dimension(100, 40));
        ePanelRound2.setRoundTopLeft(25);
        ePanelRound2.setRoundTopRight(25);
        ePanelRound2.setLayout(new BorderLayout());

        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("Condicional");
        jLabel4.setFont(new Font("Segoe UI Symbol", 1, 18));
        jLabel4.setForeground(new Color(255, 255, 255));
        ePanelRound2.add(jLabel4, BorderLayout.CENTER);

        ePanelRound1.add(ePanelRound2, BorderLayout.NORTH);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(26, 16, 16, 16));
        jPanel1.setOpaque(false);

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Total Venda:");
        jLabel3.setBackground(new Color(255, 255, 255));
        jLabel3.setFont(new Font("Segoe UI", 0, 16));

        jtfVlrVendaPDV.setHorizontalAlignment(SwingConstants.CENTER);
        jtfVlrVendaPDV.setText("R$ 0,00");
        jtfVlrVendaPDV.setBackground(new Color(255, 255, 255));
        jtfVlrVendaPDV.setFont(new Font("Segoe UI Semibold", 0, 18));

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Devolução:");
        jLabel2.setBackground(new Color(255, 255, 255));
        jLabel2.setFont(new Font("Segoe UI", 0, 16));

        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("Total Itens:");
        jLabel5.setBackground(new Color(255, 255, 255));
        jLabel5.setFont(new Font("Segoe UI", 0, 16));

        jtfTotalItens.setHorizontalAlignment(SwingConstants.CENTER);
        jtfTotalItens.setText("0");
        jtfTotalItens.setBackground(new Color(255, 255, 255));
        jtfTotalItens.setFont(new Font("Segoe UI Semibold", 0, 18));

        jftfDevolucao.setPreferredSize(new Dimension(117, 30));

        // Horizontal layout has three columns: item count, sale total, and return date with its
        // editor.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                                        .addComponent(jtfTotalItens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jtfVlrVendaPDV, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel2)
                                        .addComponent(jftfDevolucao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(7, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel5)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfTotalItens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel3)
                                                        .addComponent(jLabel2))
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addGap(7, 7, 7)
                                                                .addComponent(jtfVlrVendaPDV, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(jftfDevolucao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                                .addContainerGap())
        );

        ePanelRound1.add(jPanel1, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel2.setPreferredSize(new Dimension(401, 50));
        // Alignment 1 is FlowLayout.CENTER, with a 6px gap between buttons and no vertical gap.
        jPanel2.setLayout(new FlowLayout(1, 6, 0));

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar);

        jbFinalizar.setText("Finalizar (F12)");
        jbFinalizar.setPreferredSize(new Dimension(155, 35));
        jbFinalizar.setSvgIconPath("icons/svg/save.svg");
        jbFinalizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbFinalizar);

        ePanelRound1.add(jPanel2, BorderLayout.SOUTH);

        jPanel3.add(ePanelRound1, BorderLayout.CENTER);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        // pack sets the real size that the constructor then reads for centering.
        pack();
        setLocationRelativeTo(null);
    }

    private void jbFinalizarActionPerformed(ActionEvent evt) {
        finalizar();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void formWindowClosed(WindowEvent evt) {
        // Without this reset, get would keep calling setVisible on a dialog that has already been
        // disposed.
        frmCadPedidoCondicional = null;
    }

    public void finalizar() {
        // Falls back to today + 7 when the picker has no date.
        LocalDate devolucao = dpDevolucao.isDateSelected() ? dpDevolucao.getSelectedDate() :
                LocalDate.now().plusDays(7);

        // Stores the whole-day distance from today to the return date, measured at midnight on
        // both days; return on the 17th with today the 10th stores "7". A date before today stores
        // a negative value.
        ErpApplication.EProp.setProp("valnodor.pdv.conditional",String.valueOf(Duration.between(
                LocalDate.now().atStartOfDay(),
                devolucao.atStartOfDay()).toDays()));

        try {
            // Saves the conditional without financial, cash or payment entries, and records the
            // return date as the Doc's exit date.
            doc.getFinanceiro().clear();
            doc.getCaixa().clear();
            doc.getPagamentos().clear();
            doc.setDataSaida(devolucao);

            // The second argument is true when the Doc is being edited (state ALTERAR). A true
            // result leaves the dialog open with nothing printed.
            boolean isErro = docController.save(doc, doc.getEstado() == DocUtil.Estado.ALTERAR);
            if (!isErro) {
                // Printing comes before reinicializaVenda and dispose, so an exception while
                // printing leaves the sale and the dialog as they are.
                imprimir();
                vendaPDV.reinicializaVenda();

                dispose();
            }
        } catch (Exception ex) {
            // Every exception from clearing, saving or printing ends here under the same title,
            // and the dialog stays open.
            DialogException
                    .open("Problemas ao imprimir condicional", ex)
                    .get();
        }
    }

    private void imprimir()
            throws JRException {
        // The per-user flag is keyed by the logged-in user's id and defaults to false, which means
        // no question is asked.
        boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
        if (isAviso) {
            ENotificacao.TipoRetorno tipoRetorno = ENotificacao
                    .monta(this, ENotificacao.Tipo.PERGUNTAR, "PDV - Imprimir Condicional", "Deseja realizar a impressão do " + "pedido?")
                    .get();
            // Only a NAO answer skips printing; any other answer goes on to print.
            if (tipoRetorno == ENotificacao.TipoRetorno.NAO) {
                return;
            }
        }
        // Copy count comes from the Doc's parameters; zero or a negative count prints nothing.
        // Each copy rebuilds the report, so for example 2 copies build and send two separate
        // JasperPrints to the same printer.
        int nVias = doc.getParams().getPDVCondicionalVias();
        for (int i = 1; i <= nVias; i++) {
            JasperPrint jpPrint = JasperUtil.getPDV(doc);
            PrinterService.impressaoDireta(jpPrint,impressora);
        }
    }

}
