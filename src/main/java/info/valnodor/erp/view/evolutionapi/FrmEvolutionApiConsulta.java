/*
 * Lists the Evolution API instances whose name starts with the current company's CPF/CNPJ digits,
 * and runs actions on the selected one. The constructor wires key handling, the cell renderer and
 * column widths, then starts the first load. carregarTabela fetches and filters the instances in a
 * SwingWorker and refills tableModel in done(), while setCarregando switches the CardLayout
 * between the loading panel and the table. Each menu or button handler reads the selected row from
 * tableModel, checks connectionStatus, asks for confirmation where needed and calls
 * EvolutionApiService inside a Toast promise. Logout, restart and delete reload the table after
 * the call succeeds.
 */
package info.valnodor.erp.view.evolutionapi;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.renderer.GenericObjectTableRenderer;
import info.valnodor.erp.components.renderer.GenericObjectTableRenderer.HorizontalAlignment;
import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendTextDTO;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame kept as one shared instance through getInstancia; its table rows are InstanceDTO
 * objects owned by tableModel, and every action works on the single selected row.
 */
public final class FrmEvolutionApiConsulta extends javax.swing.JInternalFrame {

    /**
     * Used by the promise bodies to record a failed service call, with its exception, before an
     * error toast is shown.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmPedidos");
    /**
     * Holder for the shared frame: getInstancia fills it when null, and formInternalFrameClosed
     * sets it back to null so the next call builds a new frame.
     */
    private static FrmEvolutionApiConsulta frmEvolutionApiConsulta;
    /**
     * Looked up from SpringContext in the constructor, after initComponents. Every remote
     * operation on an instance (fetch, logout, restart, delete, send, use, unlink) goes through
     * this service.
     */
    private final transient EvolutionApiService evolutionApiService;
    /**
     * Set once in the constructor and never null, because a blank Permissao is the fallback when
     * the user has no matching entry.
     */
    private Permissao permissao;
    /**
     * Cleared when the frame closes, together with the static holder.
     */
    private Pessoa cliente;

    /**
     * The load in progress, if any. carregarTabela cancels it before starting another one, so only
     * the most recent request fills the table with its result.
     */
    private transient javax.swing.SwingWorker<List<InstanceDTO>, Void> worker;
    /**
     * Reads the column annotations of InstanceDTO so the table model can map fields to columns.
     */
    transient AnnotationResolver annotationResolver = new AnnotationResolver(InstanceDTO.class);
    /**
     * The comma list picks which InstanceDTO fields become columns and in what order. The renderer
     * and the column adjuster below find columns by their header text, so those strings must match
     * the headers this model produces.
     */
    final transient ObjectTableModel<InstanceDTO> tableModel = new ObjectTableModel<>(annotationResolver, "integration,name,connectionStatus,disconnectionAt,number,profileName,createdAt,updatedAt");

    /**
     * The order of steps matters: initComponents must run first so jTable, jPanel5 and the menu
     * exist; the service is then resolved, the table is set up, and the first load comes last,
     * once the timer is wired.
     */
    public FrmEvolutionApiConsulta() {
        initComponents();
        evolutionApiService = SpringContext.getBean(EvolutionApiService.class);

        // Attaches the same key listener to every JComponent in the content pane, so the shortcuts
        // work whichever field has focus. F5 reloads, Escape disposes the frame, and up or down
        // arrows pressed outside the table move focus to the table.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), javax.swing.JComponent.class).forEach((c) -> {
            c.addKeyListener(new java.awt.event.KeyAdapter() {
                @Override
                public void keyReleased(java.awt.event.KeyEvent evt) {
                    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
                        carregarTabela();
                    }
                    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                    // jTable gets the name "tableDocs" in initComponents. This check leaves arrow
                    // keys inside the table to its own row navigation instead of re-requesting
                    // focus.
                    if (!"tableDocs".equals(c.getName())) {
                        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_UP || evt.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) {
                            jTable.requestFocus();
                        }
                    }
                }
            });
        });

        // Takes the first permission of the current user whose screen key equals this literal.
        // When none matches, findFirst is empty and a new blank Permissao is used, so later code
        // never sees null.
        permissao = FrmPrincipal
                .getUsuarioAtual()
                .getPermissoes().stream()
                .filter(p -> p.getTela().equals("Vendas-PedidoDeVenda"))
                .findFirst().orElse(new Permissao());

        // The model has to be in place before the renderer and the adjuster run, because both look
        // up columns by header names taken from it.
        jTable.setModel(tableModel);
        jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "FrmEvolutionApiConsulta"));
        
        // One renderer instance serves every column. It paints zebra rows, uses per-column
        // alignment, and builds its own component for the Status column.
        final GenericObjectTableRenderer<InstanceDTO> renderer = new GenericObjectTableRenderer<>();
        renderer.setZebra(true);
        renderer.setHorizontalAlignment("Integração", HorizontalAlignment.CENTER);
        renderer.setHorizontalAlignment("Nome", HorizontalAlignment.LEFT);
        renderer.setHorizontalAlignment("Status", HorizontalAlignment.CENTER);
        // Converts connectionStatus case-insensitively: "open" becomes Conectado and "connecting"
        // becomes Conectando. Any other value, null included, becomes Desconectado, because
        // equalsIgnoreCase on a literal returns false for a null argument.
        renderer.setComponent("Status", (rowObject, table, isSelected, hasFocus, row, column) -> {
            final String connectionStatus = rowObject.getConnectionStatus();

            final String text = "open".equalsIgnoreCase(connectionStatus)
                    ? "Conectado"
                    : "connecting".equalsIgnoreCase(connectionStatus)
                    ? "Conectando"
                    : "Desconectado";
            final JLabel label = new JLabel(text);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            // The label is opaque, so it paints its own background and must repeat the zebra
            // colouring the renderer would otherwise apply.
            label.setOpaque(true);

            // Odd view rows use the Table.rowOdd.background key and even rows use
            // Table.rowPair.background. For example, row 3 takes the odd colour and row 4 the pair
            // colour. Each call has a fallback colour for a look and feel that lacks the key.
            Color zebraColor;
            if (row % 2 != 0) {
                zebraColor = FlatUIUtils.getUIColor("Table.rowOdd.background", new Color(245, 245, 245));
            } else {
                zebraColor = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
            }

            // Selection takes priority over the zebra colour, so a selected row looks the same
            // across all columns.
            label.setBackground(isSelected ? table.getSelectionBackground() : zebraColor);

            // Each branch tints its SVG icon with the status colour. On a selected row the icon
            // uses the table foreground instead, so it stays visible on the selection background,
            // while the text keeps the status colour.
            if ("Conectado".equalsIgnoreCase(text)) {
                Color success = FlatUIUtils.getUIColor("Success", new Color(8, 163, 114));
                Icon icon = UIUtils.createIcon("icons/svg/check_circle.svg", isSelected ? table.getForeground() : success, 1f);
                label.setIcon(icon);
                label.setForeground(success);

            } else if ("Conectando".equalsIgnoreCase(text)) {
                Color warning = FlatUIUtils.getUIColor("Warn", new Color(255, 193, 7));
                Icon icon = UIUtils.createIcon("icons/svg/cloud_sync.svg", isSelected ? table.getForeground() : warning, 1f);
                label.setIcon(icon);
                label.setForeground(warning);
            } else {
                Color danger = FlatUIUtils.getUIColor("Danger", Color.RED);
                Icon icon = UIUtils.createIcon("icons/svg/cancel_circle.svg", isSelected ? table.getForeground() : danger, 1f);
                label.setIcon(icon);
                label.setForeground(danger);
            }

            return label;
        });
        renderer.setHorizontalAlignment("Desconectado", HorizontalAlignment.CENTER);
        renderer.setHorizontalAlignment("Telefone", HorizontalAlignment.CENTER);
        renderer.setHorizontalAlignment("Nome Perfil", HorizontalAlignment.LEFT);
        renderer.setHorizontalAlignment("Criado", HorizontalAlignment.CENTER);
        renderer.setHorizontalAlignment("Atualizado", HorizontalAlignment.CENTER);
        
        // JTable picks a default renderer by column class, so the loop below also assigns the
        // renderer to each column explicitly. Every column then uses it, whatever its class.
        jTable.setDefaultRenderer(Object.class, renderer);
        
        IntStream.range(0, jTable.getColumnCount())
                .forEach((i) -> {
                    jTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
                });

        // FlatLaf reads this style string from the client property: 30-pixel rows, both grid lines
        // shown, and one pixel of spacing between cells.
        jTable.putClientProperty("FlatLaf.style",
                "rowHeight:30;"
                + "showHorizontalLines:true;"
                + "showVerticalLines:true;"
                + "intercellSpacing:1,1;");

        // With dynamic adjustment on, the adjuster keeps resizing columns as the data changes.
        // Each adjustColumn call names a column by its header text and gives it a value, so the
        // names must match the model's headers.
        final TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.setDynamicAdjustment(true);

        tableColumnAdjuster.adjustColumn("Integração", 110);
        tableColumnAdjuster.adjustColumn("Nome", 200);
        tableColumnAdjuster.adjustColumn("Status", 100);
        tableColumnAdjuster.adjustColumn("Desconectado", 120);
        tableColumnAdjuster.adjustColumn("Telefone", 100);        
        tableColumnAdjuster.adjustColumn("Nome Perfil", 150);
        tableColumnAdjuster.adjustColumn("Criado", 120);
        tableColumnAdjuster.adjustColumn("Atualizado", 120);

        // The timer fires only once per start, 500 ms after its last restart. The listeners at the
        // end of the class restart it on every event, so a burst of changes produces a single
        // reload.
        timerCarregarTabela.setRepeats(false);
        timerCarregarTabela.addActionListener((evt) -> {
            this.carregarTabela();
        });

        // The first load starts as soon as the frame is built, so the loading card shows while the
        // instances are fetched.
        this.carregarTabela();
    }

    /**
     * Returns the open frame, or builds a new one when the holder is null. Building runs the
     * constructor, which starts a load right away.
     */
    public static FrmEvolutionApiConsulta getInstancia() {
        if (frmEvolutionApiConsulta == null) {
            frmEvolutionApiConsulta = new FrmEvolutionApiConsulta();
        }
        return frmEvolutionApiConsulta;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpmOpt = new javax.swing.JPopupMenu();
        jmiUtilizarInstancia = new javax.swing.JMenuItem();
        jmiDispararTeste = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jmiConectar = new javax.swing.JMenuItem();
        jmiReiniciar = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jmiDesconectar = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jbBuscar = new info.valnodor.erp.components.button.ButtonPesquisar();
        jbDesvincular = new info.valnodor.erp.components.button.ButtonHelp();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
        jbExcluir = new info.valnodor.erp.components.button.ButtonExcluir();
        jbNovo = new info.valnodor.erp.components.button.ButtonNovo();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();

        // Makes the popup menu a focus cycle root, so keyboard focus cycles among its items while
        // it is shown.
        jpmOpt.setFocusCycleRoot(true);

        jmiUtilizarInstancia.setText("Utilizar Instância");
        jmiUtilizarInstancia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiUtilizarInstanciaActionPerformed(evt);
            }
        });
        jpmOpt.add(jmiUtilizarInstancia);

        jmiDispararTeste.setText("Disparar Teste");
        jmiDispararTeste.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiDispararTesteActionPerformed(evt);
            }
        });
        jpmOpt.add(jmiDispararTeste);
        jpmOpt.add(jSeparator2);

        jmiConectar.setText("Conectar");
        jmiConectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiConectarActionPerformed(evt);
            }
        });
        jpmOpt.add(jmiConectar);

        jmiReiniciar.setText("Reiniciar");
        jmiReiniciar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiReiniciarActionPerformed(evt);
            }
        });
        jpmOpt.add(jmiReiniciar);
        jpmOpt.add(jSeparator1);

        jmiDesconectar.setText("Desconectar");
        jmiDesconectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmiDesconectarActionPerformed(evt);
            }
        });
        jpmOpt.add(jmiDesconectar);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta Evolution API Instancias");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(new java.awt.Dimension(1209, 535));
        setPreferredSize(new java.awt.Dimension(1209, 535));
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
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
                formInternalFrameOpened(evt);
            }
        });
        addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel3.setPreferredSize(new java.awt.Dimension(1197, 60));

        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbDesvincular.setText("Desvincular Instancia Atual");
        jbDesvincular.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbDesvincularActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbExcluir.setText("Excluir");
        jbExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbNovo.setText("Novo ");
        jbNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 367, Short.MAX_VALUE)
                .addComponent(jbNovo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbDesvincular, javax.swing.GroupLayout.PREFERRED_SIZE, 226, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbDesvincular, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbNovo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 1, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        jPanel5.setLayout(new java.awt.CardLayout());

        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // This name is the value the constructor's key listener compares against to exclude the
        // table from the arrow-key focus jump.
        jTable.setName("tableDocs"); // NOI18N
        // Single selection means getSelectedRow identifies exactly one instance for every action
        // handler.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);

        // The card names "tabela" and "carregando" are the keys that setCarregando passes to
        // CardLayout.show. Renaming a card here means changing that method as well.
        jPanel5.add(jScrollPane1, "tabela");
        jPanel5.add(panelCarregando1, "carregando");

        getContentPane().add(jPanel5, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles a single right-click only. The cell under the pointer is selected before the menu
     * opens, so the menu actions apply to that row. A click below the last row still opens the
     * menu, and the previous selection is kept.
     */
    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            final int col = jTable.columnAtPoint(evt.getPoint());
            final int row = jTable.rowAtPoint(evt.getPoint());

            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmOpt.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jTableMouseClicked

    /**
     * Opens the connection dialog for the selected instance's name. Unlike the other actions, it
     * does not check connectionStatus first.
     */
    private void jmiConectarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmiConectarActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para conectar.", ToastLocation.TOP_CENTER);
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        FrmEvolutionApiConectarInstancia.getInstancia(FrmPrincipal.getInstancia(), instanceDTO.getName()).setVisible(true);


    }//GEN-LAST:event_jmiConectarActionPerformed

    private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened


    }//GEN-LAST:event_formInternalFrameOpened

    /**
     * Clearing the static holder makes getInstancia build a new frame, with a new load, the next
     * time it is called.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        cliente = null;
        frmEvolutionApiConsulta = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Disconnect is allowed only while the status is open or connecting. Any other status,
     * including null, gets a warning and no call is made.
     */
    private void jmiDesconectarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmiDesconectarActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para desconectar.", ToastLocation.TOP_CENTER);
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        if (!"open".equalsIgnoreCase(instanceDTO.getConnectionStatus()) && !"connecting".equalsIgnoreCase(instanceDTO.getConnectionStatus())) {
            Toast.show(this, Toast.Type.WARNING, "A instância não está conectada/conectando para ser desconectada.", ToastLocation.TOP_CENTER);
            return;
        }

        String msg = String.format("Deseja realmente desconectar a instância?%nNome: %s - Número: %s - Integração: %s", instanceDTO.getName(), instanceDTO.getNumber(), instanceDTO.getIntegration());
        // get() waits for the user's answer. Only SIM goes on to the service call; any other
        // answer ends the handler silently.
        ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Desconectar Instância", msg).get();
        if (retorno == ENotificacao.TipoRetorno.SIM) {
            // The logout runs inside a Toast promise. The table reloads only after logoutInstance
            // returns normally, and any exception, including one from the reload, is logged and
            // reported through callback.done with an error type.
            Toast.showPromise(String.format("Desconectando instância %s, aguarde...", instanceDTO.getName()), new ToastPromise() {
                @Override
                public void execute(ToastPromise.PromiseCallback callback) {
                    try {
                        evolutionApiService.logoutInstance(instanceDTO.getName());
                        carregarTabela();
                        callback.done(Toast.Type.SUCCESS, String.format("Instância %s desconectada com sucesso!", instanceDTO.getName()));
                    } catch (Exception e) {
                        String msg = String.format("Erro ao desconectar instância %s!", instanceDTO.getName());
                        log.error(msg, e);
                        callback.done(Toast.Type.ERROR, msg);
                    }
                }
            });
        }
    }//GEN-LAST:event_jmiDesconectarActionPerformed

    private void formPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange

    }//GEN-LAST:event_formPropertyChange

    private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        carregarTabela();
    }//GEN-LAST:event_jbBuscarActionPerformed

    /**
     * Restart is refused only when the status is "close". A null status, "open", "connecting" or
     * any other value goes on to the confirmation.
     */
    private void jmiReiniciarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmiReiniciarActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para reiniciar.");
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        if (instanceDTO.getConnectionStatus() != null && "close".equalsIgnoreCase(instanceDTO.getConnectionStatus())) {
            Toast.show(this, Toast.Type.WARNING, "Instância está desconectada, não é possível reiniciar.", ToastLocation.TOP_CENTER);
            return;
        }

        String msg = String.format("Deseja realmente reiniciar a instância?%nNome: %s - Número: %s - Integração: %s", instanceDTO.getName(), instanceDTO.getNumber(), instanceDTO.getIntegration());
        ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Reiniciar Instância", msg).get();
        if (retorno == ENotificacao.TipoRetorno.SIM) {
            // Same pattern as disconnect: restartInstance, then reload, then a success toast. Any
            // exception becomes a logged error toast.
            Toast.showPromise(String.format("Reiniciando instância %s, aguarde...", instanceDTO.getName()), new ToastPromise() {
                @Override
                public void execute(ToastPromise.PromiseCallback callback) {
                    try {
                        evolutionApiService.restartInstance(instanceDTO.getName());
                        carregarTabela();
                        callback.done(Toast.Type.SUCCESS, String.format("Instância %s reiniciada com sucesso!", instanceDTO.getName()));
                    } catch (Exception e) {
                        String msg = String.format("Erro ao reiniciar instância %s!", instanceDTO.getName());
                        log.error(msg, e);
                        callback.done(Toast.Type.ERROR, msg);
                    }
                }
            });
        }
    }//GEN-LAST:event_jmiReiniciarActionPerformed

    /**
     * Marks the selected instance as the one to use. The status must be exactly "open", ignoring
     * case, so null or "connecting" gets a warning.
     */
    private void jmiUtilizarInstanciaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmiUtilizarInstanciaActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para utilizar.");
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        if (instanceDTO.getConnectionStatus() == null || !"open".equalsIgnoreCase(instanceDTO.getConnectionStatus())) {
            Toast.show(this, Toast.Type.WARNING, "A instância deve estar conectada para ser utilizada.", ToastLocation.TOP_CENTER);
            return;
        }

        // This call runs directly on the event thread, with no promise and no try/catch. The
        // success toast appears only if the call returns normally.
        evolutionApiService.utilizarInstancia(instanceDTO);
        Toast.show(this, Toast.Type.SUCCESS, String.format("Instância %s configurada com sucesso!", instanceDTO.getName()), ToastLocation.TOP_CENTER);
    }//GEN-LAST:event_jmiUtilizarInstanciaActionPerformed

    /**
     * Sends a fixed text to a phone number the user types. The instance must be open, and a null
     * status fails the equalsIgnoreCase check and gets a warning.
     */
    private void jmiDispararTesteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmiDispararTesteActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para disparar o teste.", ToastLocation.TOP_CENTER);
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        if (!"open".equalsIgnoreCase(instanceDTO.getConnectionStatus())) {
            Toast.show(this, Toast.Type.WARNING, "A instância deve estar conectada para disparar o teste.", ToastLocation.TOP_CENTER);
            return;
        }

        // Pergunta o número de telefone para enviar a mensagem de teste
        String telefone = ENotificacao.monta(this, ENotificacao.Tipo.PEGAR_TELEFONE, "Informe o número de telefone para envio do teste no formato (DD) 9XXXX-XXXX:", "").getInput();
        // A null or blank input, such as a cancelled prompt, goes to the invalid-number warning
        // below.
        if (telefone != null && !telefone.trim().isEmpty()) {
            telefone = telefone.replaceAll("\\D", ""); // Remove todos os caracteres não numéricos
            // The country code 55 is added when the digits are at most 11 long, area code 55
            // included. "11987654321" becomes "5511987654321". Input of 12 or more digits is sent
            // as typed.
            if (telefone.length() <= 11) {
                telefone = "55" + telefone; // Adiciona o código do país se não estiver presente
            }
            // The phone number is copied into a final local so the anonymous ToastPromise can
            // capture it.
            final String formatted = telefone;
            final String mensagem = "Teste de envio de mensagem via ErpDemo. Se você recebeu esta mensagem, a configuração está correta!";
            Toast.showPromise(this, String.format("Enviando mensagem de teste para %s, aguarde...", formatted), ToastLocation.BOTTOM_CENTER, new ToastPromise() {
                @Override
                public void execute(ToastPromise.PromiseCallback callback) {
                    try {
                        // The number is sent as a digits-only string, with the country code prefix
                        // when it was added above, and the instance is addressed by name.
                        SendTextDTO sendTextDTO = SendTextDTO.builder()
                                .number(formatted)
                                .text(mensagem)
                                .build();
                        evolutionApiService.enviarTexto(instanceDTO.getName(), sendTextDTO);
                        callback.done(Toast.Type.SUCCESS, String.format("Mensagem de teste enviada com sucesso para %s!", formatted));
                    } catch (Exception e) {
                        String msg = String.format("Erro ao enviar mensagem de teste para %s!", formatted);
                        log.error(msg, e);
                        callback.done(Toast.Type.ERROR, msg);
                    }
                }
            });
            
        } else {
            Toast.show(this, Toast.Type.WARNING, "Número de telefone inválido.", ToastLocation.TOP_CENTER);
        }
    }//GEN-LAST:event_jmiDispararTesteActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Unlinks the instance currently in use. It needs no row selection and gets no confirmation.
     */
    private void jbDesvincularActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbDesvincularActionPerformed
        evolutionApiService.desvincularInstancia();
        Toast.show(this, Toast.Type.SUCCESS, "Instância desvinculada com sucesso!", ToastLocation.TOP_CENTER);
    }//GEN-LAST:event_jbDesvincularActionPerformed

    /**
     * Opens the dialog for creating an instance. This handler does not reload the table
     * afterwards; F5 or the search button shows the new instance.
     */
    private void jbNovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbNovoActionPerformed
        FrmEvolutionApiNovaInstancia.getInstancia(FrmPrincipal.getInstancia()).setVisible(true);
    }//GEN-LAST:event_jbNovoActionPerformed

    /**
     * Delete needs a selected row and a SIM answer. It then calls deleteInstance and reloads, and
     * a failure is logged and reported as an error toast.
     */
    private void jbExcluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            Toast.show(this, Toast.Type.WARNING, "Selecione uma instância para excluir.", ToastLocation.TOP_CENTER);
            return;
        }

        final InstanceDTO instanceDTO = tableModel.getValue(linha);
        String msg = String.format("Deseja realmente excluir a instância?%nNome: %s - Número: %s - Integração: %s", instanceDTO.getName(), instanceDTO.getNumber(), instanceDTO.getIntegration());
        ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Excluir Instância", msg).get();
        if (retorno == ENotificacao.TipoRetorno.SIM) {
            Toast.showPromise(String.format("Excluindo instância %s, aguarde...", instanceDTO.getName()), new ToastPromise() {
                @Override
                public void execute(ToastPromise.PromiseCallback callback) {
                    try {
                        evolutionApiService.deleteInstance(instanceDTO.getName());
                        carregarTabela();
                        callback.done(Toast.Type.SUCCESS, String.format("Instância %s excluída com sucesso!", instanceDTO.getName()));
                    } catch (Exception e) {
                        String msg = String.format("Erro ao excluir instância %s!", instanceDTO.getName());
                        log.error(msg, e);
                        callback.done(Toast.Type.ERROR, msg);
                    }
                }
            });
        }
    }//GEN-LAST:event_jbExcluirActionPerformed

    /**
     * Cancels a load that is still running, shows the loading card, and starts a new SwingWorker.
     * The fetch and the filter run in the background, while done() updates the table on the event
     * thread.
     */
    public void carregarTabela() {
        if (this.worker != null && !this.worker.isCancelled() && !this.worker.isDone()) {
            this.worker.cancel(true);
        }
        this.setCarregando(true);

        this.worker = new javax.swing.SwingWorker<List<InstanceDTO>, Void>() {
            @Override
            protected List<InstanceDTO> doInBackground() throws Exception {
                // Only instances whose name starts with the company's CPF/CNPJ digits are kept.
                // For example, "12.345.678/0001-90" becomes "12345678000190", and an instance
                // named "12345678000190-vendas" passes the filter.
                final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                final String cpfCnpj = empresaAtual.getCpfCnpj().replaceAll("\\D", "");
                List<InstanceDTO> instancias = evolutionApiService.fetchInstances();
                return instancias.stream().filter((i) -> i.getName().startsWith(cpfCnpj)).collect(Collectors.toList());
            }

            @Override
            protected void done() {
                try {
                    // get() throws CancellationException when this worker was cancelled, and that
                    // case is ignored. A failure in doInBackground arrives wrapped in
                    // ExecutionException and opens the error dialog.
                    final List<InstanceDTO> docs = get();
                    
                    // The table is rebuilt from scratch, and rows keep the order in which the
                    // service returned them after filtering.
                    tableModel.clear();
                    docs.forEach(tableModel::add);

                    // Selecting the first row gives the menu actions a target right after a load.
                    // An empty result leaves nothing selected.
                    if (jTable.getRowCount() > 0) {                        
                        jTable.setRowSelectionInterval(0, 0);                        
                    }
                } catch (CancellationException ex) {
                } catch (Exception ex) {
                    DialogException.open("Problemas ao listar instancias", ex).get();
                } finally {
                    // The finally block always switches back to the table card, whether the load
                    // worked, failed or was cancelled.
                    setCarregando(false);
                }
            }
        };

        this.worker.execute();
    }

    /**
     * Shows the "carregando" card when true and the "tabela" card when false, using the names
     * registered in initComponents.
     */
    private void setCarregando(final boolean carregando) {
        final java.awt.CardLayout cl = (java.awt.CardLayout) this.jPanel5.getLayout();
        if (carregando) {
            cl.show(this.jPanel5, "carregando");
        } else {
            cl.show(this.jPanel5, "tabela");
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables

    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    public static javax.swing.JTable jTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private info.valnodor.erp.components.button.ButtonPesquisar jbBuscar;
    private info.valnodor.erp.components.button.ButtonHelp jbDesvincular;
    private info.valnodor.erp.components.button.ButtonExcluir jbExcluir;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonNovo jbNovo;
    private javax.swing.JMenuItem jmiConectar;
    private javax.swing.JMenuItem jmiDesconectar;
    private javax.swing.JMenuItem jmiDispararTeste;
    private javax.swing.JMenuItem jmiReiniciar;
    private javax.swing.JMenuItem jmiUtilizarInstancia;
    private javax.swing.JPopupMenu jpmOpt;
    private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
    // End of variables declaration//GEN-END:variables

    private Timer timerCarregarTabela = new Timer(500, null);

    /**
     * Restarts the debounce timer on any text insert, removal or attribute change, so a reload
     * follows 500 ms after the last edit.
     */
    private final transient javax.swing.event.DocumentListener documentoListenerCarregarTabela = new javax.swing.event.DocumentListener() {
        @Override
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
            timerCarregarTabela.restart();
        }

        @Override
        public void removeUpdate(javax.swing.event.DocumentEvent e) {
            timerCarregarTabela.restart();
        }

        @Override
        public void changedUpdate(javax.swing.event.DocumentEvent e) {
            timerCarregarTabela.restart();
        }

    };

    /**
     * Acts only on SELECTED events. Changing the selection fires both DESELECTED and SELECTED, and
     * this filter makes it restart the timer once instead of twice.
     */
    private final transient java.awt.event.ItemListener formaPagamentoListenerCarregarTabela = (java.awt.event.ItemEvent evt) -> {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            timerCarregarTabela.restart();
        }
    };

}
