package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

public final class FrmPesquisaSitTrib extends JDialog {

    private SitTribController sitTribController = new SitTribController();

    private static FrmPesquisaSitTrib frmPesquisaSitTrib;
    private static SitTrib sitTribSelecionada = null;

    /**
     * Construtor do FrmPesquisaSitTrib para acesso externo somente.
     *
     * @param parent Frame ao qual o FrmPesquisa é descendente.
     * @param modal Modal ( true | false ).
     */
    public FrmPesquisaSitTrib(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // ADD EVENTOS
        // - Key Events - 
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        // Atualiza
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            carregarTabela();
                        }
                        // Fecha FrmPesquisaSitTrib       
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }

                        boolean isNaoTemModificador
                                = !(evt.isAltDown()
                                || evt.isControlDown()
                                || evt.isShiftDown()
                                || evt.isMetaDown());

                        if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                            jtfBusca.grabFocus();
                        }

                        if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                            jTable.grabFocus();
                        }
                    }

                    @Override
                    public void keyPressed(KeyEvent evt) {
                        // Insere linha selecionada
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            inserir();
                        }
                    }
                }));

        // Render a tabela
        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount())
                .forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));

        // - Document Listener -
        
        // Timer para filtro automático.
        // Timer espera 0,5 segundo para não realizar a consulta em tabela 
        // a cada tecla digitada.
        Timer timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabela());

        // Key para imput de busca the tabela.
        jtfBusca.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Recome a contagem do Timer ao alterar o conteúdo do jtfBusca.
                timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Recome a contagem do Timer ao este ser excluido.
                timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Recome a contagem do Timer ao este ser modificado.
                timer.restart();
            }
        });

        // seta o foco para o jtfbusca
        // carrega tabela.
        carregarTabela();
        jtfBusca.requestFocus();
    }

    /**
     * Exibe este View e retorna a SitTrib selecionado.
     *
     * @return SitTrib selecionado.
     */
    public static SitTrib getSitTrib() {
        if (frmPesquisaSitTrib == null) {
            frmPesquisaSitTrib = new FrmPesquisaSitTrib(FrmPrincipal.getInstancia(), true);
        }
        // centraliza no FrmPrincipal
        frmPesquisaSitTrib.setLocationRelativeTo(FrmPrincipal.getInstancia());
        frmPesquisaSitTrib.setVisible(true);
        return sitTribSelecionada;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jtfBusca = new javax.swing.JTextField();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Situação Tributária");
        setMinimumSize(new java.awt.Dimension(347, 236));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jTable.setAutoCreateRowSorter(true);
        jTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Código", "Descrição", "CST/CSOSN", "SitTrib"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(2).setMinWidth(60);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(2).setMaxWidth(150);
            jTable.getColumnModel().getColumn(3).setMinWidth(0);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(3).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(72, 40));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.add(jtfBusca, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        eventos(evt);
    }//GEN-LAST:event_jTableMouseClicked

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        sitTribSelecionada = null;
        frmPesquisaSitTrib = null;
    }//GEN-LAST:event_formWindowClosed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public static JLabel jLabel1;
    public static JPanel jPanel1;
    public static JScrollPane jScrollPane1;
    public static JTable jTable;
    public static JTextField jtfBusca;
    // End of variables declaration//GEN-END:variables

    // Métodos e Eventos

    /**
     * Trata o evento de dois cliques seguidos do mouse como comando inserir.
     *
     * @param evt MouseEvent vindo dos Listerners dos componentes que chamam
     * este método.
     */
    private void eventos(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            inserir();
        }
    }

    /**
     * Atualiza o SitTrib selecionado nesta View e fecha a mesma.
     */
    public void inserir() {
        if (jTable.getRowCount() == 0) {
            return;
        }
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            linha = 0;
        }
        sitTribSelecionada = (SitTrib) jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("SitTrib"));
        dispose();
    }

    /**
     * Carrega a tabela filtrando pela descrição digitada em jtfBusca.
     */
    public void carregarTabela() {
        String buscar = jtfBusca.getText().trim();
        DefaultTableModel table = (DefaultTableModel) jTable.getModel();
        table.setRowCount(0);
        sitTribController.getAll().stream()
                .sorted(Comparator.comparing(SitTrib::getId))
                .filter(n -> {
                    return StringUtils.isNotBlank(buscar) ? n.getDescricao().toUpperCase().contains(buscar.toUpperCase()) : true;
                })
                .forEach(n -> table.addRow(new Object[]{
                    String.format("%05d", n.getId()),
                    n.getDescricao(),
                    n.getCst() + " / " + n.getCsosn(),
                    n
                }));

        if (jTable.getRowCount() > 0) {
            jTable.setRowSelectionInterval(0, 0);
        }
    }
    
}
