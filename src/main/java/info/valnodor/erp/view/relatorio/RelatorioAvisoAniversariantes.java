/*
 * Shows a window that lists customers whose birthday, by month and day, falls between two picked
 * dates, and sends a greeting e-mail to the rows the user selects. Loading runs a background query
 * through RelatorioController and fills a table whose hidden last column keeps each Pessoa. Both
 * the detail panel and the sender read that Pessoa back. The subject, message and a checkbox are
 * read from application properties when the window opens and written back when it closes, with
 * line breaks stored as <br/>. Sending builds the recipient list from the selected rows, calls
 * EmailApiService once per address on a worker thread, and reports how many sends returned true.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.email.Aniversariante;
import info.valnodor.erp.service.email.EmailApiService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RelatorioAvisoAniversariantes extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(RelatorioAvisoAniversariantes.class);
    /**
     * One controller and one mail service per window; every load and send of this window goes
     * through them.
     */
    private final RelatorioController relatorioController = new RelatorioController();
    private final EmailApiService emailApiService = new EmailApiService();
    /**
     * Holds the window handed out by getInstancia; formInternalFrameClosed sets it back to null,
     * so the next call builds a fresh window with freshly read properties.
     */
    private static RelatorioAvisoAniversariantes relatorioAvisoAniversariantes;

    /**
     * Returns the stored window, creating it only when none is open.
     */
    public static RelatorioAvisoAniversariantes getInstancia() {
        if (relatorioAvisoAniversariantes == null) {
            relatorioAvisoAniversariantes = new RelatorioAvisoAniversariantes();
        }
        return relatorioAvisoAniversariantes;
    }

    /**
     * Builds the components first, since every step below works on fields that initComponents
     * creates, and starts the first load only after the pickers hold today's date.
     */
    public RelatorioAvisoAniversariantes() {
        initComponents();

        // Adds an Escape handler to each component found in the content pane, so the key closes
        // the window wherever the focus is; dispose then fires the closed event that saves the
        // settings.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });

        // The same renderer is set as the table default and on each column, so every cell gets the
        // striped look; a column's own renderer takes precedence over the default.
        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));

        // The load worker calls getDate() and reads month and day with no null check, so neither
        // picker is allowed to hold an empty date.
        jdcInicio.getSettings().setAllowEmptyDates(false);
        jdcFim.getSettings().setAllowEmptyDates(false);

        // Both pickers start at today, so the first load lists only people born on today's month
        // and day: for 4 July both bounds are 704, and the filter becomes >= 704 AND <= 704.
        jdcInicio.setDateToToday();
        jdcFim.setDateToToday();

        // The stored settings override the texts set in initComponents; the fallback values given
        // here apply only when a key is absent.
        jcbAvisoAniversariantes.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.aviso.aniversariantes.validar", false));
        jtfAssunto.setText(ErpApplication.EProp.prop().getString("valnodor.aviso.aniversariantes.assunto", "Parabéns pelo seu dia!"));
        String msg = ErpApplication.EProp.prop().getString("valnodor.aviso.aniversariantes.msg", "Caro cliente, neste dia especial em que você comemora mais um ano da sua vida, gostaríamos de lhe prestar esta pequena, mas sentida, homenagem desejando-lhe para o efeito um feliz aniversário!<br/><br/>" + "Esperamos que passe um dia cheio de alegria, surpresas boas, que possa desfrutar do seu dia na companhia de amigos e familiares, e que conte muitos anos. Esperamos também poder continuar a contar com a sua preferência, pois sem você não seríamos nada do que somos.<br/><br/>" + "Parabéns, caro cliente, muitas felicidades, hoje e sempre! Muito amor, muita paz e muita saúde para a sua vida que desejamos longa e feliz!");
        // The message is stored with <br/> for line breaks, the form getMensagem produces, so they
        // are turned back into newlines for the text area.
        msg = msg.replace("<br/>", "\n");
        jtaMensagem.setText(msg);

        carregarTabela();
    }

    /**
     * Runs the query off the event thread and fills the table in done(), which Swing runs on the
     * event thread. Each call reloads from the current picker dates, so the constructor and the
     * refresh button share it.
     */
    private void carregarTabela() {
        SwingWorker worker = new SwingWorker<List<Pessoa>, Void>() {
            @Override
            protected List<Pessoa> doInBackground() throws Exception {
                // The birthday filter compares month*100+day on both sides, so the years in the
                // pickers are ignored. Example: 15/03 to 10/04 gives 315 and 410, and a birth date
                // of 02/04 (402) falls inside. When the start lies later in the year than the
                // end, as in 20/12 to 10/01 (1220 and 110), the range wraps over the year end and
                // a birth date needs to satisfy only one of the bounds.
                StringBuilder where = new StringBuilder();
                // Compara mês e dia juntos (MMDD) para que intervalos entre meses funcionem
                int inicio = jdcInicio.getDate().getMonthValue() * 100 + jdcInicio.getDate().getDayOfMonth();
                // When both pickers share a month and day, inicio equals fim and the AND branch is
                // taken, so only that single day matches; a birth date of 29/02 gives 229 and
                // matches only ranges that cover 229.
                int fim = jdcFim.getDate().getMonthValue() * 100 + jdcFim.getDate().getDayOfMonth();
                where.append("AND ((MONTH(p.dtNasc) * 100 + DAY(p.dtNasc)) >= ").append(inicio).append(inicio <= fim ? " AND " : " OR ");
                where.append("(MONTH(p.dtNasc) * 100 + DAY(p.dtNasc)) <= ").append(fim).append(") ");
                where.append("ORDER BY p.nome ASC ");
                // The fragment begins with AND and ends with ORDER BY p.nome, so getClientes
                // receives both the filter and the sort order in one string.
                List<Pessoa> aniversariantes = relatorioController.getClientes(where.toString());

                return aniversariantes;
            }

            @Override
            protected void done() {
                try {
                    // get() returns the list from doInBackground or rethrows its failure wrapped
                    // in an ExecutionException, which lands in the generic catch below and opens
                    // an error dialog.
                    List<Pessoa> clientes = get();
                    DefaultTableModel table = (DefaultTableModel) jTable.getModel();
                    // Clearing before adding makes a reload replace the rows instead of appending
                    // to them; a null list leaves the table empty.
                    table.setRowCount(0);
                    if (clientes != null) {
                        clientes.forEach(c -> {
                            // Column 0 pads the id to five digits, so id 42 shows as 00042; column
                            // 3 holds the Pessoa object itself, read back by exibirDetalhes and
                            // the e-mail sender through getColumn.
                            table.addRow(new Object[]{String.format("%05d", c.getId()), c.getNome(), DataUtil.asDate(c.getDtNasc(), "dd/MM/yyyy"), c});
                        });
                    }
                } catch (InterruptedException ex) {
                    // Interruption only prints to standard output, and the table keeps its old
                    // rows because the reset comes after get().
                    System.out.println("Interrompido pelo usuário!");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao listar clientes", ex).get();
                }
            }
        };
        worker.execute();
    }

    /**
     * Produces the stored and sent form of the message: the text is trimmed at both ends and each
     * line break is replaced by <br/>. \r\n is tried before \n so a Windows break becomes a single
     * <br/>, e.g. "a\r\nb" gives "a<br/>b". Trimming drops leading and trailing blank lines, so
     * those do not survive a save and reload.
     */
    private String getMensagem() {
        String msg = StringUtils.trimToEmpty(jtaMensagem.getText());
        msg = msg.replaceAll("(\r\n|\n)", "<br/>");
        return msg;
    }

    /**
     * Creates and lays out every component, and the constructor relies on it running first. The
     * message and subject texts set here are replaced by the constructor with the stored settings.
     */
    private void initComponents() {

        jPanel5 = new JPanel();
        jLabel8 = new JLabel();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel6 = new JPanel();
        jLabel9 = new JLabel();
        jdcInicio = new EDatePicker();
        jLabel15 = new JLabel();
        jdcFim = new EDatePicker();
        jbCarregar = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jtfNome = new JTextField();
        jtfCpfCnpj = new JTextField();
        jtfIe = new JTextField();
        jtfContato = new JTextField();
        jLabel3 = new JLabel();
        jtfTelefone1 = new JTextField();
        jLabel5 = new JLabel();
        jtfTelefone2 = new JTextField();
        jLabel6 = new JLabel();
        jtfEmail = new JTextField();
        jLabel7 = new JLabel();
        jbEnviarEmail = new JButton();
        jLabel11 = new JLabel();
        jtfFantasia = new JTextField();
        jLabel14 = new JLabel();
        jPanel7 = new JPanel();
        jcbAvisoAniversariantes = new JCheckBox();
        jLabel12 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jtaMensagem = new JTextArea();
        jLabel13 = new JLabel();
        jtfAssunto = new JTextField();
        jPanel2 = new JPanel();
        jbCancelar = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Aniversariantes");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        // Only the closed event is handled; it saves the settings and releases the stored
        // instance.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent evt) {
            }

            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
        });

        jPanel5.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(196, 196, 196)));
        jPanel5.setPreferredSize(new Dimension(939, 65));
        jPanel5.setLayout(new BorderLayout());

        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("Aniversariantes");
        jLabel8.setFont(new Font("Segoe UI Semibold", 0, 32));
        jPanel5.add(jLabel8, BorderLayout.CENTER);

        getContentPane().add(jPanel5, BorderLayout.PAGE_START);

        jPanel1.setLayout(new BorderLayout());

        jPanel3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new BorderLayout());

        // Four columns, none editable. The header names double as column identifiers, so
        // getColumn("Pessoa") depends on the last header keeping that exact text.
        jTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Código", "Nome", "Aniversário", "Pessoa"}) {
            boolean[] canEdit = new boolean[]{false, false, false, false};

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTable.setSelectionBackground(new Color(102, 153, 255));
        jTable.setSelectionForeground(new Color(255, 255, 255));
        // Several rows may be selected, and the e-mail button sends to all of them; the detail
        // panel shows only the first selected row.
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(55);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(55);
            jTable.getColumnModel().getColumn(0).setMaxWidth(150);
            jTable.getColumnModel().getColumn(1).setMinWidth(150);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(300);
            jTable.getColumnModel().getColumn(1).setMaxWidth(3600);
            jTable.getColumnModel().getColumn(2).setMinWidth(110);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(2).setMaxWidth(110);
            // Width 0 hides the Pessoa column from view while keeping it in the column model, so
            // lookups by its identifier still find it.
            jTable.getColumnModel().getColumn(3).setMinWidth(0);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(3).setMaxWidth(0);
        }

        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        jPanel6.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel6.setPreferredSize(new Dimension(474, 45));
        jPanel6.setOpaque(false);

        jLabel9.setText("Data:");
        jPanel6.add(jLabel9);

        jdcInicio.setPreferredSize(new Dimension(100, 30));
        jPanel6.add(jdcInicio);

        jLabel15.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel15.setText("até");
        jLabel15.setPreferredSize(new Dimension(16, 30));
        jPanel6.add(jLabel15);

        jdcFim.setPreferredSize(new Dimension(100, 30));
        jPanel6.add(jdcFim);

        jbCarregar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_refresh_20px.png")));
        jbCarregar.setFocusPainted(false);
        jbCarregar.setPreferredSize(new Dimension(45, 30));
        // The refresh button reruns the query with the dates now in the pickers.
        jbCarregar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCarregarActionPerformed(evt);
            }
        });
        jPanel6.add(jbCarregar);

        jPanel3.add(jPanel6, BorderLayout.PAGE_START);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        jTabbedPane1.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(196, 196, 196)));
        jTabbedPane1.setPreferredSize(new Dimension(500, 354));

        jPanel4.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel4.setPreferredSize(new Dimension(450, 80));

        jLabel1.setText("Nome:");

        jLabel2.setText("CPF/CNPJ:");

        jLabel4.setText("I.E.:");

        jtfNome.setEditable(false);
        jtfNome.setPreferredSize(new Dimension(64, 30));

        jtfCpfCnpj.setEditable(false);
        jtfCpfCnpj.setPreferredSize(new Dimension(64, 30));

        jtfIe.setEditable(false);
        jtfIe.setPreferredSize(new Dimension(64, 30));

        jtfContato.setEditable(false);
        jtfContato.setPreferredSize(new Dimension(64, 30));

        jLabel3.setText("Contato:");

        jtfTelefone1.setEditable(false);
        jtfTelefone1.setPreferredSize(new Dimension(64, 30));

        jLabel5.setText("Telefone 1:");

        jtfTelefone2.setEditable(false);
        jtfTelefone2.setPreferredSize(new Dimension(64, 30));

        jLabel6.setText("Telefone 2:");

        jtfEmail.setEditable(false);
        jtfEmail.setPreferredSize(new Dimension(64, 30));

        jLabel7.setText("E-mail:");

        jbEnviarEmail.setText("E-mail");
        // Sends to every selected row, not only to the person shown in the detail fields.
        jbEnviarEmail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbEnviarEmailActionPerformed(evt);
            }
        });

        jLabel11.setText("Enviar mensagem via:");

        jtfFantasia.setEditable(false);
        jtfFantasia.setPreferredSize(new Dimension(64, 30));

        jLabel14.setText("Fantasia:");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jtfFantasia, GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE).addComponent(jtfEmail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel4Layout.createSequentialGroup().addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabel11).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jbEnviarEmail)).addComponent(jLabel14).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabel2).addGap(119, 119, 119).addComponent(jLabel4)).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jtfCpfCnpj, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jtfIe, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)).addGroup(jPanel4Layout.createSequentialGroup().addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel3).addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel5).addComponent(jtfTelefone1, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel6).addComponent(jtfTelefone2, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))).addComponent(jLabel7)).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel14).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jtfCpfCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jtfIe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabel5).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfTelefone1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup().addComponent(jLabel6).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfTelefone2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel7).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 36, Short.MAX_VALUE).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel11).addComponent(jbEnviarEmail)).addContainerGap()));

        jTabbedPane1.addTab("Principal", jPanel4);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        jcbAvisoAniversariantes.setText("Avisar sobre aniversariantes do dia");
        // The checkbox state is saved under the validar key when the window closes; selecting it
        // triggers no other work here.
        jcbAvisoAniversariantes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbAvisoAniversariantesActionPerformed(evt);
            }
        });

        jLabel12.setText("Mensagem:");
        jLabel12.setForeground(new Color(111, 116, 121));

        jtaMensagem.setColumns(20);
        jtaMensagem.setLineWrap(true);
        jtaMensagem.setRows(5);
        jtaMensagem.setText("Caro cliente, neste dia especial em que você comemora mais um ano da sua vida, gostaríamos de lhe prestar esta pequena, mas sentida, homenagem desejando-lhe para o efeito um feliz aniversário!\n\nEsperamos que passe um dia cheio de alegria, surpresas boas, que possa desfrutar do seu dia na companhia de amigos e familiares, e que conte muitos anos. Esperamos também poder continuar a contar com a sua preferência, pois sem você não seríamos nada do que somos.\n\nParabéns, caro cliente, muitas felicidades, hoje e sempre! Muito amor, muita paz e muita saúde para a sua vida que desejamos longa e feliz!");
        jtaMensagem.setWrapStyleWord(true);
        jScrollPane2.setViewportView(jtaMensagem);

        jLabel13.setText("Assunto:");
        jLabel13.setForeground(new Color(111, 116, 121));

        jtfAssunto.setText("Parabéns pelo seu dia!");
        jtfAssunto.setPreferredSize(new Dimension(132, 30));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel7Layout.createSequentialGroup().addContainerGap().addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE).addGroup(jPanel7Layout.createSequentialGroup().addComponent(jLabel12).addGap(0, 0, Short.MAX_VALUE)).addComponent(jtfAssunto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel7Layout.createSequentialGroup().addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jcbAvisoAniversariantes).addComponent(jLabel13)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))));
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel7Layout.createSequentialGroup().addContainerGap().addComponent(jcbAvisoAniversariantes).addGap(18, 18, 18).addComponent(jLabel13).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfAssunto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel12).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE).addContainerGap()));

        jTabbedPane1.addTab("Opções", jPanel7);

        jPanel1.add(jTabbedPane1, BorderLayout.EAST);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // UIManager.getColor returns null when the look and feel has no Panel.bottom entry, and
        // the panel then takes its parent's background.
        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setPreferredSize(new Dimension(605, 50));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));

        jbCancelar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png")));
        jbCancelar.setText("Fechar (Esc)");
        jbCancelar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbCancelar.setFocusable(false);
        jbCancelar.setFont(new Font("Segoe UI Symbol", 0, 12));
        jbCancelar.setPreferredSize(new Dimension(150, 30));
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelar);

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        pack();
    }

    private void jbEnviarEmailActionPerformed(ActionEvent evt) {
        // Nothing is sent unless the user confirms; the selection is read after the dialog closes.
        int retorno = JOptionPane.showConfirmDialog(this, "Deseja realmente enviar?", "E-mail", JOptionPane.YES_NO_OPTION);
        if (retorno == JOptionPane.YES_OPTION) {
            // getSelectedRows gives view row indices and getColumn gives a view column index,
            // which are the indices getValueAt expects; no sorter is set on this table, so view
            // rows equal model rows.
            int[] linhas = jTable.getSelectedRows();
            List<Pessoa> selecionadas = new ArrayList<>();
            for (int linha : linhas) {
                Pessoa pessoa = (Pessoa) jTable.getValueAt(linha, getColumn("Pessoa"));
                selecionadas.add(pessoa);
            }

            // With no row selected the loop adds nothing, and sending stops here before any worker
            // starts.
            if (selecionadas.isEmpty()) {
                JOptionPane.showMessageDialog(null, "Nenhum cliente selecionado para envio!");
                return;
            }

            // The first selected person's address is kept apart and the others are joined with
            // ";". Example: rows with a@x, an empty address and c@x give emailPrincipal a@x and
            // emails ";c@x".
            String emailPrincipal = StringUtils.trimToEmpty(selecionadas.get(0).getEmail());
            String emails = selecionadas.stream().skip(1).map(p -> StringUtils.trimToEmpty(p.getEmail())).collect(Collectors.joining(";"));
            // Only the first address is checked, so a selection whose first person has no e-mail
            // is refused even when later people have one.
            if (StringUtils.isBlank(emailPrincipal)) {
                JOptionPane.showMessageDialog(null, "É obrigatório informar um e-mail nos cadastros!");
                return;
            }

            // The progress window gets its message on the event thread, is shown from the worker,
            // and is disposed on both the success and the failure paths.
            FrmStatusProgress progress = FrmStatusProgress.get();
            progress.setMensagem("Enviando email, aguarde...");
            SwingWorker<Void, Void> worker = new SwingWorker<>() {
                @Override
                protected Void doInBackground() throws Exception {
                    progress.setVisible(true);
                    try {
                        // Company and message are read once, so every recipient gets the same
                        // sender name and the same HTML built from the text area's content at this
                        // moment.
                        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                        Aniversariante aniversariante = Aniversariante.get(getMensagem());
                        
                        // Montar lista de destinatários
                        List<String> todosEmails = new ArrayList<>();
                        todosEmails.add(emailPrincipal);
                        
                        // Adicionar emails adicionais se houver
                        if (StringUtils.isNotBlank(emails)) {
                            String[] emailsArray = emails.split(";");
                            for (String email : emailsArray) {
                                String emailTrimmed = StringUtils.trimToEmpty(email);
                                if (StringUtils.isNotBlank(emailTrimmed)) {
                                    todosEmails.add(emailTrimmed);
                                }
                            }
                        }
                        
                        // Enviar email para cada destinatário
                        boolean emailSendingRes = false;
                        int enviados = 0;
                        // Sends one at a time, one call per address, reading the subject field at
                        // send time. An exception from any call skips the remaining addresses and
                        // jumps to the catch block, so successes before it are not counted in a
                        // message.
                        for (String destinatario : todosEmails) {
                            if (StringUtils.isNotBlank(destinatario)) {
                                boolean resultadoIndividual = emailApiService.enviarEmail(empresaAtual.getNome(),
                                        destinatario, jtfAssunto.getText(), aniversariante.getHtml());
                                if (resultadoIndividual) {
                                    // A single successful send is enough for the success message;
                                    // with three addresses and one false result it reads 2 de 3.
                                    emailSendingRes = true;
                                    enviados++;
                                }
                            }
                        }
                        
                        progress.dispose();
                        if (emailSendingRes) {
                            // The count is the number of addresses whose send returned true, not
                            // the number attempted.
                            Notificacao.monta().setIcon("icons8_check_all_110px.png").setMensagem("Sucesso!\nE-mail enviado para " + enviados + " de " + todosEmails.size() + " destinatário(s).").get();
                        } else {
                            Notificacao.monta().setIcon("icons8_sad_110px.png").setMensagem("Erro!\nNão foi possível enviar E-mail para nenhum destinatário.").get();
                        }
                    } catch (Exception e) {
                        progress.dispose();
                        // Only the exception message is logged, and the same text is shown to the
                        // user.
                        log.error("Erro ao enviar email de aniversariantes: {}", e.getMessage());
                        Notificacao.monta().setIcon("icons8_sad_110px.png").setMensagem("Erro!\nProblema técnico no envio: " + e.getMessage()).get();
                    }
                    return null;
                }
            };
            worker.execute();
        }
    }

    /**
     * dispose fires the closed event, so settings are saved the same way as with Escape or the
     * frame's close button.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Runs once the frame closes by any path. The three values are written back under the keys the
     * constructor reads, with the message in its <br/> form, and clearing the static field lets
     * getInstancia create a new window next time.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        ErpApplication.EProp.setProp("valnodor.aviso.aniversariantes.validar", String.valueOf(jcbAvisoAniversariantes.isSelected()));
        ErpApplication.EProp.setProp("valnodor.aviso.aniversariantes.assunto", jtfAssunto.getText());
        ErpApplication.EProp.setProp("valnodor.aviso.aniversariantes.msg", getMensagem());

        relatorioAvisoAniversariantes = null;
    }

    /**
     * Only single clicks refresh the details; the second click of a double click has a count of 2
     * and is ignored, though the first click already refreshed.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 1) {
            exibirDetalhes();
        }
    }

    /**
     * Acts on key release, after the table has moved the selection, so the fields show the newly
     * reached row; other navigation keys such as Page Down or Home leave the fields unchanged.
     */
    private void jTableKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) {
            exibirDetalhes();
        }
    }

    private void jcbAvisoAniversariantesActionPerformed(ActionEvent evt) {
    }

    private void jbCarregarActionPerformed(ActionEvent evt) {
        carregarTabela();
    }

    /**
     * Fills the read-only detail fields from the Pessoa in the hidden column of the first selected
     * row; with nothing selected (-1) the fields keep their last values. CPF/CNPJ and phones pass
     * through FormatterUtil, and the other values are shown as stored.
     */
    private void exibirDetalhes() {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Pessoa pessoa = (Pessoa) jTable.getValueAt(linha, getColumn("Pessoa"));
            jtfNome.setText(pessoa.getNome());
            jtfFantasia.setText(pessoa.getFantasia());
            jtfCpfCnpj.setText(FormatterUtil.formatarCPFCNPJ(pessoa.getCpfCnpj()));
            jtfIe.setText(pessoa.getIe());
            jtfContato.setText(pessoa.getContato());
            jtfTelefone1.setText(FormatterUtil.formatarTel(pessoa.getTelefone1()));
            jtfTelefone2.setText(FormatterUtil.formatarTel(pessoa.getTelefone2()));
            jtfEmail.setText(pessoa.getEmail());
        }
    }

    /**
     * Finds a column by its identifier, which here is the header text; the column model throws
     * IllegalArgumentException when no column has that identifier.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Components created in initComponents; the pickers, table, text area and subject field are
     * also read by the loading, sending and closing code.
     */
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel2;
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
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JTable jTable;
    private JButton jbCancelar;
    private JButton jbCarregar;
    private JButton jbEnviarEmail;
    private JCheckBox jcbAvisoAniversariantes;
    private EDatePicker jdcFim;
    private EDatePicker jdcInicio;
    /**
     * Holds the message with real newlines; getMensagem converts it to the <br/> form for storage
     * and for the e-mail body.
     */
    private JTextArea jtaMensagem;
    private JTextField jtfAssunto;
    private JTextField jtfContato;
    private JTextField jtfCpfCnpj;
    private JTextField jtfEmail;
    private JTextField jtfFantasia;
    private JTextField jtfIe;
    private JTextField jtfNome;
    private JTextField jtfTelefone1;
    private JTextField jtfTelefone2;
}
