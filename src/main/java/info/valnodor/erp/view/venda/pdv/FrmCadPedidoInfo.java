/*
 * Shows a static, read-only help dialog whose text explains shortcuts typed into a product code
 * field. The shortcuts are "quantity * code" to add a product with a quantity, "quantity *" to
 * search for a product, and "code = items / total" to split a total value across items. get
 * creates a new modal dialog owned by the main frame. The constructor builds the fixed layout and
 * centers the dialog on the screen of its parent.
 */
package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmCadPedidoInfo extends JDialog {
    private final static Logger log = LoggerFactory.getLogger(FrmCadPedidoInfo.class.getSimpleName());
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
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
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JTextPane jTextPane1;
    private JTextPane jTextPane2;

    /**
     * Creates a new dialog on each call with no reuse; since it is modal, setVisible blocks until
     * the user closes it.
     */
    public static void get() {
        FrmCadPedidoInfo dia = new FrmCadPedidoInfo(FrmPrincipal.getInstancia(), true);
        dia.setVisible(true);
    }

    /**
     * Centers on the parent's screen and replaces the location chosen by initComponents; parent
     * must be non-null. A 1920-wide screen at x=0 and a 426-wide dialog give x = 960 - 213 = 747.
     */
    public FrmCadPedidoInfo(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        super.setLocation((bounds.x + bounds.width / 2) - super.getWidth() / 2, (bounds.y + bounds.height / 2) - super.getHeight() / 2);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();
        jSeparator1 = new JSeparator();
        jScrollPane2 = new JScrollPane();
        jTextPane2 = new JTextPane();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Informações sobre o campo de pesquisa de código");
        setMinimumSize(new Dimension(426, 313));
        // AbsoluteLayout does not move children when the window is resized, so the size stays
        // fixed.
        setResizable(false);

        jPanel1.setLayout(new AbsoluteLayout());

        jLabel1.setBackground(new Color(245, 245, 245));
        jLabel1.setFont(new Font("Calibri", 1, 14));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("  \"Quantidade\" * \"Código\"  ");
        // A width of -1 in AbsoluteConstraints uses the label's preferred width; the height is
        // fixed at 32.
        jPanel1.add(jLabel1, new AbsoluteConstraints(10, 100, -1, 32));

        jPanel2.setLayout(new AbsoluteLayout());

        jLabel2.setFont(new Font("Calibri", 1, 13));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        // The icon must be on the classpath; a missing resource gives a null URL, which ImageIcon
        // rejects with an exception.
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_info_20px.png")));
        jLabel2.setText("Agora você pode usar os seguintes atalhos no campo de código:");
        jPanel2.add(jLabel2, new AbsoluteConstraints(0, 11, 404, 20));
        // jPanel2 holds only the header line and sits at the top-left corner at its preferred
        // size.
        jPanel1.add(jPanel2, new AbsoluteConstraints(0, 0, -1, -1));

        jLabel3.setBackground(new Color(245, 245, 245));
        jLabel3.setFont(new Font("Calibri", 1, 14));
        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("5*1");
        // The example value sits at x=220, to the right of the "=" at x=190, on the same y=100 row
        // as the generic pattern.
        jPanel1.add(jLabel3, new AbsoluteConstraints(220, 100, 36, 32));

        jLabel4.setBackground(new Color(245, 245, 245));
        jLabel4.setFont(new Font("Calibri", 1, 14));
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("=");
        jPanel1.add(jLabel4, new AbsoluteConstraints(190, 100, 20, 32));

        jLabel5.setBackground(new Color(245, 245, 245));
        jLabel5.setFont(new Font("Calibri", 1, 14));
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("=");
        jPanel1.add(jLabel5, new AbsoluteConstraints(240, 240, 20, 32));

        jLabel6.setBackground(new Color(245, 245, 245));
        jLabel6.setFont(new Font("Calibri", 1, 14));
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText(" \"Código\"=\"N° Itens\"/ \"Valor Total\" ");
        jPanel1.add(jLabel6, new AbsoluteConstraints(10, 240, -1, 32));

        jLabel7.setBackground(new Color(245, 245, 245));
        jLabel7.setFont(new Font("Calibri", 1, 14));
        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("1=8/500");
        // Worked example of the split shortcut, positioned after the "=" at x=240 on the y=240
        // row.
        jPanel1.add(jLabel7, new AbsoluteConstraints(270, 240, 71, 32));

        jScrollPane1.setBorder(null);

        // Read-only and transparent inside a borderless scroll pane, so the long sentence wraps
        // within the 384x40 area.
        jTextPane1.setEditable(false);
        jTextPane1.setText("Para informar um produto junto a sua quantidade você pode seguir este exemplo abaixo:");
        jTextPane1.setOpaque(false);
        jScrollPane1.setViewportView(jTextPane1);

        jPanel1.add(jScrollPane1, new AbsoluteConstraints(10, 50, 384, 40));
        jPanel1.add(jSeparator1, new AbsoluteConstraints(10, 180, 380, 10));

        jScrollPane2.setBorder(null);
        jScrollPane2.setOpaque(false);

        jTextPane2.setEditable(false);
        jTextPane2.setBackground(new Color(250, 252, 252));
        jTextPane2.setText("Para inserir o mesmo produto separando o seu valor total por itens você pode seguir este exemplo abaixo:");
        jTextPane2.setOpaque(false);
        jScrollPane2.setViewportView(jTextPane2);

        jPanel1.add(jScrollPane2, new AbsoluteConstraints(10, 190, 384, 40));

        jLabel8.setFont(new Font("Calibri", 1, 11));
        jLabel8.setForeground(new Color(255, 102, 102));
        // Red footnote stating that the split shortcut depends on the option that allows duplicate
        // items.
        jLabel8.setText("* Esta formula não funcionará corretamente sem a opção que permite duplicar itens");
        jPanel1.add(jLabel8, new AbsoluteConstraints(10, 280, 390, 20));

        jLabel9.setBackground(new Color(245, 245, 245));
        jLabel9.setFont(new Font("Calibri", 1, 14));
        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText("  \"Quantidade\" * ?");
        jPanel1.add(jLabel9, new AbsoluteConstraints(10, 140, -1, 32));

        jLabel10.setBackground(new Color(245, 245, 245));
        jLabel10.setFont(new Font("Calibri", 1, 14));
        jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel10.setText("=");
        jPanel1.add(jLabel10, new AbsoluteConstraints(190, 140, 20, 32));

        jLabel11.setBackground(new Color(245, 245, 245));
        jLabel11.setFont(new Font("Calibri", 1, 14));
        jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel11.setText("5* (Pesquisar Produto)");
        jPanel1.add(jLabel11, new AbsoluteConstraints(220, 140, 160, 32));

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // pack sizes the dialog and setLocationRelativeTo(null) centers it on the primary screen;
        // the constructor then moves it to the parent's screen.
        pack();
        setLocationRelativeTo(null);
    }
}
