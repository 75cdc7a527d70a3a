package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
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

import org.apache.commons.lang3.StringUtils;

public final class FrmPesquisaUsuario extends JDialog {

    private final UsuarioController usuarioController = new UsuarioController();

    private static FrmPesquisaUsuario frmPesquisaUsuario;
    private static Usuario usuarioSelecionado = null;

    /**
     * Resolve as anotações feitas em Usuario para montar as colunas da tabela.
     */
    AnnotationResolver resolverUsuarios = new AnnotationResolver(Usuario.class);
    final ObjectTableModel<Usuario> tableModelUsuarios = new ObjectTableModel<>(resolverUsuarios, "id:Código,nome:Nome,login:Login");

    /**
     * Construtor do FrmPesquisaUsuario para acesso externo somente.
     *
     * @param parent Frame ao qual o FrmPesquisa é descendente.
     * @param modal Modal ( true | false ).
     */
    public FrmPesquisaUsuario(java.awt.Frame parent, boolean modal) {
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
                        // Fecha FrmPesquisaUsuario      
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            usuarioSelecionado = null;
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
        jTable.setModel(tableModelUsuarios);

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
        DocumentListener listener = new DocumentListener() {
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
        };
        jtfBusca.getDocument().addDocumentListener(listener);

        // seta o foco para o jtfbusca
        // carrega tabela.
        carregarTabela();
        jtfBusca.requestFocus();
    }

    /**
     * Exibe este View e retorna o Usuario selecionado.
     *
     * @return Usuario selecionado.
     */
    public static Usuario getUsuario() {
        if (frmPesquisaUsuario == null) {
            frmPesquisaUsuario = new FrmPesquisaUsuario(FrmPrincipal.getInstancia(), true);
        }
        // centraliza no FrmPrincipal
        frmPesquisaUsuario.setLocationRelativeTo(FrmPrincipal.getInstancia());
        frmPesquisaUsuario.setVisible(true);
        return usuarioSelecionado;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jtfBusca = new javax.swing.JTextField();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de usuários");
        setMinimumSize(new java.awt.Dimension(490, 259));
        setPreferredSize(new java.awt.Dimension(490, 259));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTable.setAutoCreateRowSorter(true);
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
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

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        usuarioSelecionado = null;
    }//GEN-LAST:event_formWindowClosing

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
     * Atualiza o Usuario selecionado nesta View e fecha a mesma.
     */
    public void inserir() {
        if (jTable.getRowCount() == 0) {
            return;
        }
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            linha = 0;
        }
        // A linha da tabela pode estar ordenada; converte para o índice do modelo.
        if (linha < jTable.getRowCount()) {
            linha = jTable.convertRowIndexToModel(linha);
        }
        usuarioSelecionado = tableModelUsuarios.getValue(linha);
        dispose();
    }

    /**
     * Carrega a tabela filtrando pelo nome digitado em jtfBusca.
     */
    public void carregarTabela() {

        // Captura o texto digitado no campo jtfBusca
        String buscar = jtfBusca.getText().trim();

        // Monta a query
        StringBuilder where = new StringBuilder();
        where.append("AND u.idEmpresa = ").append(FrmPrincipal.getEmpresaAtual().getId()).append(" ");
        if (StringUtils.isNotBlank(buscar)) {
            where.append("AND u.nome LIKE '%").append(buscar.replace("'", "''")).append("%' ");
        }

        List<Usuario> usuarios = usuarioController.getAll(where);

        // Seta o modelo da tabela.
        tableModelUsuarios.clear();
        tableModelUsuarios.addAll(usuarios);

        // Ajusta as larguras das colunas. 
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.adjustColumns();

        // Seta foco para o primeiro item da tabela.
        if (jTable.getRowCount() > 0) {
            jTable.changeSelection(0, 0, false, false);
        }
    }
    
}
