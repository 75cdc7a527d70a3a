/*
 * A modal, borderless dialog that asks for a product quantity in a large text field and returns it
 * as a BigDecimal. open() builds it over the main frame, and get() shows it, blocks until it is
 * disposed, then returns the stored quantity. Enter in the field and a press on the "OK (Enter)"
 * label both parse the text through FormatterUtil.currency. Escape stores zero. A key filter
 * allows only digits and a comma, and focus selects the whole field so typing replaces the default
 * "1,00". The dialog centres itself on the parent's screen and can be dragged by its body.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class SolicitaQuantidade extends JDialog {

    private final static Point pointMove = new Point();
    private static SolicitaQuantidade solicitaQuantidade = null;
    /**
     * Starts at one, so a dialog closed without Enter, Escape or the OK label still returns one.
     * Escape sets zero and confirm sets the parsed value.
     */
    private BigDecimal quantidade = BigDecimal.ONE;
    
    /**
     * Always parented to the main frame's instance. The constructor reads that parent's screen, so
     * it must not be null.
     */
    public static SolicitaQuantidade open() {
        return new SolicitaQuantidade(FrmPrincipal.getInstancia(), true);
    }
    
    /**
     * Modal: setVisible(true) returns only after a handler disposes the dialog, at which point
     * quantidade holds the outcome.
     */
    public BigDecimal get() {
        setVisible(true);
        return quantidade;
    }
    
    public SolicitaQuantidade(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // Definindo a localização do formulário no centro da tela
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2, 
                bounds.y + bounds.height / 2 - super.getHeight() / 2);
        
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The press offset is kept in a static point shared by all instances. The drag
                // handler uses it to move the window by the cursor's delta.
                pointMove.x = e.getX();
                pointMove.y = e.getY();
            }
            
        });
        super.addMouseMotionListener(new MouseMotionAdapter(){
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                setLocation(p.x + e.getX() - pointMove.x, p.y + e.getY() - pointMove.y);
            }
            
        });

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jtfVlrUnitarioPadrao = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        jPanel1.setBackground(new Color(245, 245, 245));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(53, 59, 72)));
        jPanel1.setLayout(new BorderLayout());

        jPanel2.setBackground(new Color(53, 59, 72));
        jPanel2.setPreferredSize(new Dimension(232, 30));

        jLabel1.setBackground(new Color(245, 245, 245));
        jLabel1.setFont(new Font("Calibri", 1, 14)); // NOI18N
        jLabel1.setForeground(new Color(248, 248, 248));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Informe a quantidade do produto!");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
        );

        jPanel1.add(jPanel2, BorderLayout.NORTH);

        jPanel3.setLayout(new AbsoluteLayout());

        jLabel2.setFont(new Font("Calibri", 1, 36)); // NOI18N
        jLabel2.setText("/");
        jPanel3.add(jLabel2, new AbsoluteConstraints(40, 20, -1, -1));

        jtfVlrUnitarioPadrao.setFont(new Font("Segoe UI Semibold", 0, 48)); // NOI18N
        jtfVlrUnitarioPadrao.setHorizontalAlignment(JTextField.RIGHT);
        // The default shown here is selected on focus, so the first keystroke replaces it.
        jtfVlrUnitarioPadrao.setText("1,00");
        jtfVlrUnitarioPadrao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfVlrUnitarioPadraoFocusGained(evt);
            }
        });
        jtfVlrUnitarioPadrao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfVlrUnitarioPadraoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfVlrUnitarioPadraoKeyTyped(evt);
            }
        });
        jPanel3.add(jtfVlrUnitarioPadrao, new AbsoluteConstraints(90, 10, 210, 60));

        jLabel3.setFont(new Font("Calibri", 1, 12)); // NOI18N
        jLabel3.setText("OK (Enter)");
        jLabel3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabel3.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabel3MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabel3MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jLabel3MousePressed(evt);
            }
        });
        // The label acts as the OK button. It has hover colours and confirms on mouse press
        // instead of waiting for a click.
        jPanel3.add(jLabel3, new AbsoluteConstraints(242, 70, 60, 25));

        jLabel4.setFont(new Font("Calibri", 1, 24)); // NOI18N
        jLabel4.setText("UN");
        jPanel3.add(jLabel4, new AbsoluteConstraints(10, 20, -1, -1));

        jLabel5.setFont(new Font("Calibri", 1, 24)); // NOI18N
        jLabel5.setText("KG");
        jPanel3.add(jLabel5, new AbsoluteConstraints(50, 40, -1, -1));

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    private void jtfVlrUnitarioPadraoFocusGained(FocusEvent evt) {
        // A JFormattedTextField can reset its text and caret while it takes focus, after this
        // listener has already run. Deferring selectAll with invokeLater keeps the selection. A
        // plain JTextField, as used here, can select at once.
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jftf.selectAll();
                }
            });

        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    private void jtfVlrUnitarioPadraoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Confirm path: the field text is converted by FormatterUtil.currency and stored
            // before disposing, which unblocks get(). The same conversion runs for the OK label.
            quantidade = FormatterUtil.currency(jtfVlrUnitarioPadrao.getText());
            dispose();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape returns zero rather than the default one, so callers can treat zero as
            // "cancelled".
            quantidade = BigDecimal.ZERO;
            dispose();
        }
    }

    private void jtfVlrUnitarioPadraoKeyTyped(KeyEvent evt) {
        // keyTyped consumes any character outside the digits and the comma. Letters, a period and
        // a minus sign never reach the field through typing.
        final String caracteres = "0987654321,";
        if (!caracteres.contains("" + evt.getKeyChar())) {
            evt.consume();
        }
    }

    private void jLabel3MouseEntered(MouseEvent evt) {
        // Lighter grey while hovered, restored to dark grey on exit, as the only visual cue that
        // the label is clickable.
        jLabel3.setForeground(new Color(153, 153, 153));
    }

    private void jLabel3MouseExited(MouseEvent evt) {
        jLabel3.setForeground(new Color(51, 51, 51));
    }

    private void jLabel3MousePressed(MouseEvent evt) {
        quantidade = FormatterUtil.currency(jtfVlrUnitarioPadrao.getText());
        dispose();
    }

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JTextField jtfVlrUnitarioPadrao;
}
