/*
 * Shows the TEF payment records passed in as a table in a modal dialog and prints the first or
 * second receipt copy of the selected row. A static field keeps at most one instance: monta
 * creates it, get shows it, and closing the window clears the field so that the next monta builds
 * a new dialog with new rows. Both print buttons take the selected row and ask for confirmation
 * when its transaction was cancelled. They then send the copy's text to imprimirComprovante, which
 * turns it into a Jasper report and prints it directly.
 */
package info.valnodor.erp.view.venda.nfce;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.EButton;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComprovanteTransacoesTef extends JDialog {

    private static final Logger log = LoggerFactory.getLogger("ComprovanteTransacoesTef");
    /**
     * Holds the dialog that is open now, or null. It is set only by monta and cleared only in
     * formWindowClosed.
     */
    private static ComprovanteTransacoesTef comprovanteTransacoesTef;

    AnnotationResolver resolverPagamentos = new AnnotationResolver(Pagamento.class);
    /**
     * The column spec is a comma-separated list of "field:Header" entries read against Pagamento.
     * The order of the entries is the order of the table columns.
     */
    final ObjectTableModel<Pagamento> tableModel = new ObjectTableModel<>(resolverPagamentos,
            "numero:Cupom,serie:Série,nomeFormaPag:Forma Pag.,bandeira,valor:Valor,dataEmissao:Data Emissão,horaEmissao:Hora Emissão,nsuHost:NSU Host,nsuSitef:NSU SiTef");

    private EButton eButton2;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JTable jTable;
    private EButton jbImprimir1Via;
    private EButton jbImprimir2Via;

    /**
     * Returns the single shared dialog and builds it only when none is open. While one exists, a
     * later call ignores its pagamentos list, so the table keeps the rows from the first call. The
     * dialog is modal with the main frame as owner, so it opens usable over the modal counter.
     */
    public static ComprovanteTransacoesTef monta(List<Pagamento> pagamentos) {
        if (comprovanteTransacoesTef == null) {
            comprovanteTransacoesTef = new ComprovanteTransacoesTef(FrmPrincipal.getInstancia(), true, pagamentos);
        }
        return comprovanteTransacoesTef;
    }

    /**
     * Shows the dialog. Because it is modal, this returns once it is closed.
     */
    public void get() {
        setVisible(true);
    }

    public ComprovanteTransacoesTef(Frame parent, boolean modal, List<Pagamento> pagamentos) {
        super(parent, modal);

        initComponents();

        jTable.setModel(tableModel);

        StripedCellRenderer renderer = new StripedCellRenderer();
        // Swing looks up default renderers by the column's class, so the Object default alone
        // would miss columns of other types. Setting the renderer on each column as well gives
        // every column the striped look.
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach((i) -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        tableModel.clear();
        // The rows are loaded after the model is attached to the table, so the table shows them
        // without any further call.
        pagamentos.forEach(tableModel::add);

        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        // Runs last so that it can see the loaded rows. Because auto-resize is off, the widths it
        // sets are kept, and wide content scrolls horizontally.
        tableColumnAdjuster.adjustColumns();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel2 = new JPanel();
        jbImprimir1Via = new EButton();
        jbImprimir2Via = new EButton();
        eButton2 = new EButton();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Transações Pendentes");
        setMinimumSize(new Dimension(710, 310));
        // Both sizes are set before pack, so pack opens the dialog at 710x310.
        setPreferredSize(new Dimension(710, 310));
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                // Both the window close button (DISPOSE_ON_CLOSE) and the Fechar button (dispose)
                // end up here.
                formWindowClosed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel1.setLayout(new BorderLayout());

        jTable.setFont(new Font("Segoe UI", Font.PLAIN, 16));
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setRowHeight(25);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jTable);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel2.setPreferredSize(new Dimension(456, 50));
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

        jbImprimir1Via.setBackground(new Color(13, 134, 202));
        jbImprimir1Via.setForeground(new Color(255, 255, 255));
        jbImprimir1Via.setText("Imprimir 1° Via");
        jbImprimir1Via.setPreferredSize(new Dimension(160, 35));
        jbImprimir1Via.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbImprimir1ViaActionPerformed(evt);
            }
        });
        jPanel2.add(jbImprimir1Via);

        jbImprimir2Via.setBackground(new Color(255, 153, 51));
        jbImprimir2Via.setForeground(new Color(255, 255, 255));
        jbImprimir2Via.setText("Imprimir 2° Via");
        jbImprimir2Via.setPreferredSize(new Dimension(160, 35));
        jbImprimir2Via.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbImprimir2ViaActionPerformed(evt);
            }
        });
        jPanel2.add(jbImprimir2Via);

        eButton2.setForeground(new Color(186, 95, 89));
        eButton2.setText("Fechar");
        eButton2.setBackgroundHover(true);
        eButton2.setBorderLineShow(true);
        eButton2.setPreferredSize(new Dimension(120, 35));
        eButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(eButton2);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel3.setBackground(new Color(13, 134, 202));
        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel3.setPreferredSize(new Dimension(456, 60));
        jPanel3.setLayout(new BorderLayout());

        jLabel1.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 24));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Comprovantes de Pagamentos (TEF)");
        jPanel3.add(jLabel1, BorderLayout.CENTER);

        getContentPane().add(jPanel3, BorderLayout.PAGE_START);

        pack();
        // Runs after pack so the final size is known. A null argument centres the dialog on the
        // screen.
        setLocationRelativeTo(null);
    }

    private void jbImprimir2ViaActionPerformed(ActionEvent evt) {
        // A value of -1 means no row is selected, and the click does nothing. No row sorter is
        // set, so the view index is used directly as the model index.
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Pagamento pagamento = tableModel.getValue(linha);

            if (pagamento.isTransacaoTefCancelada()) {
                int resp = Notificacao.monta(this).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                    .setMensagem("Este comprovante é de uma transação já cancelada, deseja continuar?")
                    .get();
                // Only a reply equal to 2 abandons the print. Any other reply goes on to print the
                // copy.
                if (resp == 2) {
                    return;
                }
            }

            // Prints the second copy's text. The first-copy handler below is the same except for
            // the title and getPrimeiraVia.
            imprimirComprovante("Comprovante SiTef - 2°", pagamento.getSegundaVia());
        }
    }

    private void jbImprimir1ViaActionPerformed(ActionEvent evt) {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Pagamento pagamento = tableModel.getValue(linha);

            if (pagamento.isTransacaoTefCancelada()) {
                int resp = Notificacao.monta(this).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                    .setMensagem("Este comprovante é de uma transação já cancelada, deseja continuar?")
                    .get();
                if (resp == 2) {
                    return;
                }
            }

            imprimirComprovante("Comprovante SiTef - 1°", pagamento.getPrimeiraVia());
        }
    }

    private void formWindowClosed(WindowEvent evt) {
        // Clearing the static lets the next monta build a fresh dialog with its own list. Without
        // this, monta would keep handing back the disposed dialog with its old rows.
        comprovanteTransacoesTef = null;
    }

    private void eButton2ActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void imprimirComprovante(String titulo, String conteudo) {
        try {
            // Null, empty and whitespace-only text all count as blank. For example, "   " shows
            // the not-found notice and prints nothing.
            if (StringUtils.isBlank(conteudo)) {
                Notificacao.monta(this).setMensagem("Comprovante não encontrado para impressão!").get();
            } else {
                JasperPrint jpPrintTef = JasperUtil.getTefComprovante(titulo, conteudo);
                PrinterService.impressaoDireta(jpPrintTef);
            }
        } catch (Exception ex) {
            // Any failure while building or sending the report is caught here and shown in an
            // error dialog, so the button handler never throws.
            DialogException.open("Problemas ao imprimir comprovante!", ex).get();
        }
    }
}
