/*
 * Builds a nine-button panel laid out in a 3x3 grid and shows it as a floating overlay on the
 * window's layered pane, placed beside a trigger component. The constructor creates and styles the
 * buttons, then wires the trigger in one of two modes. In the first, each press toggles the
 * overlay. In the second, hovering shows it, and leaving both the trigger and the panel hides it.
 * showPopup wraps this panel in a fresh transparent container, places it by the position code and
 * adds it to the popup layer; hidePopup detaches that container. The buttons sit in public static
 * fields that each new instance reassigns, so they always refer to the most recently built menu.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Botões menu principal
/**
 * Menu do sistema PDV para agilizar as funções como abrir gaveta,imprimir cupom
 * ou comprovante e não criar uma interface com muitos botões
 *
 */
public final class Menu extends JPanel {

    /**
     * Menu popup.
     */
    private JPanel popup;

    /**
     * Posição
     */
    private final int position;

    /**
     * Componente
     */
    private final JComponent component;

    /**
     * Verifica popup exibido
     */
    private boolean exibindoPopupPressionado = false;

    /**
     * Componentes
     */
    private final List<Component> components;

    /**
     * Shared by all instances: every constructor call reassigns all nine in initComponents, so
     * code reading these fields gets the buttons of the latest Menu, not necessarily the one on
     * screen.
     */
    public static EButtonPadrao jbAbrirGaveta;
    public static EButtonPadrao jbConfiguracoes;
    public static EButtonPadrao jbMinimizarJanela;
    public static EButtonPadrao jbStatusServico;
    public static EButtonPadrao jbTEF;
    public static EButtonPadrao jbTEFCargaTabelasPinpad;
    public static EButtonPadrao jbTEFTestarComunicacao;
    public static EButtonPadrao jbUltimoComprovante;
    public static EButtonPadrao jbUltimoCupom;

    /**
     * Criar o menu personalizado
     *
     * @param component Componente que aciona o menu
     * @param position posição do menu
     * @param exibirAoPressionarOuMoverMouse
     * @return
     */
    public static Menu build(final JComponent component, final int position, final boolean exibirAoPressionarOuMoverMouse) {
        // Same as the constructor, except that component comes before position in the argument
        // order.
        return new Menu(position, component, exibirAoPressionarOuMoverMouse);
    }

    //<editor-fold desc="Construtores">
    public Menu(final int position, final JComponent component, final boolean exibirAoPressionarOuMoverMouse) {
        // Must run first, because it assigns the static buttons that the style calls below
        // dereference. It also adds the children that the hover listeners and the components list
        // are built from.
        initComponents();
        this.component = component;
        this.position = position;
        // FlatLaf style classes: "surface-overlay" for the panel itself and "purple" for each of
        // the nine buttons.
        this.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");
        jbConfiguracoes.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbUltimoCupom.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbUltimoComprovante.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbTEF.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbTEFTestarComunicacao.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbTEFCargaTabelasPinpad.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbStatusServico.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbAbrirGaveta.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        jbMinimizarJanela.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        // When true, each press on the trigger toggles the popup. When false, the popup follows
        // the pointer: it shows on enter and hides once the pointer is over neither the trigger
        // component nor the menu.
        if (exibirAoPressionarOuMoverMouse) {
            this.component.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    toggle();
                }
            });
        } else {
            this.component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent evt) {
                    // Shows only when no wrapper exists yet or hidePopup has detached the last
                    // one, so re-entering the trigger while the menu is open does not stack a
                    // second overlay.
                    if (popup == null || popup.getParent() == null) {
                        showPopup();
                    }
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    // Leaving the trigger keeps the menu open if the pointer is now over the
                    // panel. For positions 1 to 4 the panel touches the trigger's edge, so the
                    // pointer can cross straight into it.
                    if (!isPointerOver(evt, Menu.this)) {
                        hidePopup();
                    }
                }
            });
            // One listener for the panel and each button. Moving from the panel onto a button
            // fires mouseExited on the panel, and the point test keeps the menu open while the
            // pointer is still inside the panel or back on the trigger.
            final MouseAdapter sairDoMenu = new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent evt) {
                    if (!isPointerOver(evt, Menu.this) && !isPointerOver(evt, component)) {
                        hidePopup();
                    }
                }
            };
            addMouseListener(sairDoMenu);
            // Only direct children get the listener; here these are the nine buttons added by
            // initComponents.
            for (Component c : getComponents()) {
                c.addMouseListener(sairDoMenu);
            }
        }
        // Fixed-size list of the nine buttons in grid order, taken once at the end of
        // construction.
        components = Arrays.asList(getComponents());
    }

    //</editor-fold>
    //<editor-fold desc="Metodos">
    /**
     * Alterna entre exibir e ocultar o popup
     */
    public void toggle() {
        if (exibindoPopupPressionado) {
            hidePopup();
        } else {
            showPopup();
        }
        // Flipped after the call in every case. If showPopup returned early because the trigger
        // had no root pane, the flag still says shown, and the next press goes to hidePopup, which
        // then has nothing to remove.
        exibindoPopupPressionado = !exibindoPopupPressionado;
    }

    /**
     * Ação do botão no menu menu
     *
     * @param menuItem
     * @param comando
     */
    public void addActionMenuItem(JButton menuItem, ActionListener comando) {
        // Only registers the listener, and each call adds another one. It works for any button,
        // such as one of the static fields.
        menuItem.addActionListener(comando);
    }

    private static boolean isPointerOver(MouseEvent evt, Component c) {
        // Converts the event point from the source component into c's coordinates before testing
        // contains. The isShowing check means a component that is not on screen never counts as
        // being under the pointer.
        return c.isShowing() && c.contains(SwingUtilities.convertPoint(evt.getComponent(), evt.getPoint(), c));
    }

    /**
     * Exibir menu popup.
     */
    public void showPopup() {
        // A trigger not yet inside a window has no root pane, so nothing is shown and popup keeps
        // its earlier value.
        final JRootPane rootPane = SwingUtilities.getRootPane(component);
        if (rootPane == null) {
            return;
        }
        final JLayeredPane layeredPane = rootPane.getLayeredPane();
        // A new wrapper is made on every call, and adding this panel to it moves the panel out of
        // any earlier wrapper, since a Swing component has one parent. On a look-and-feel change,
        // updateUI re-validates the wrapper and resizes it to its preferred size on a later
        // event-queue pass.
        popup = new JPanel(new BorderLayout()) {
            @Override
            public void updateUI() {
                super.updateUI();
                EventQueue.invokeLater(() -> {
                    validate();
                    setSize(getPreferredSize());
                });
            }
        };
        popup.setOpaque(false);
        popup.add(this);
        // The trigger's top-left corner in layered-pane coordinates, the origin for every
        // placement below.
        Point pt = SwingUtilities.convertPoint(component, 0, 0, layeredPane);
        int x = pt.x;
        int y = pt.y;
        Dimension size = popup.getPreferredSize();
        // 1 is above, 2 left, 3 below and 4 right; any other value overlays the trigger from its
        // top-left corner. Take a trigger at (100, 200), 120x40, and a panel of 685x406. Case 1
        // gives y = 200 - 406 = -206, case 2 gives x = 100 - 685 = -585, case 3 gives y = 240 and
        // case 4 gives x = 220. Nothing clamps these to the window.
        switch (position) {
            case 1:
                y -= size.height;
                break;
            case 2:
                x -= size.width;
                break;
            case 3:
                y += component.getHeight();
                break;
            case 4:
                x += component.getWidth();
                break;
            default:
                break;
        }
        popup.setBounds(x, y, size.width, size.height);
        // POPUP_LAYER is painted above the default and palette layers, so the menu covers the
        // window's normal content.
        layeredPane.add(popup, JLayeredPane.POPUP_LAYER);
    }

    /**
     * Ocultar menu popup.
     */
    public void hidePopup() {
        if (popup != null) {
            final Container parent = popup.getParent();
            if (parent != null) {
                parent.remove(popup);
                // Removing a child does not repaint the area it covered, so the old bounds are
                // repainted to clear the menu. The popup reference is kept, and its null parent is
                // what mouseEntered checks before showing again.
                parent.repaint(popup.getX(), popup.getY(), popup.getWidth(), popup.getHeight());
            }
        }
    }
    //</editor-fold>

    private void initComponents() {

        jbConfiguracoes = new EButtonPadrao();
        jbUltimoCupom = new EButtonPadrao();
        jbUltimoComprovante = new EButtonPadrao();
        jbTEF = new EButtonPadrao();
        jbTEFTestarComunicacao = new EButtonPadrao();
        jbTEFCargaTabelasPinpad = new EButtonPadrao();
        jbStatusServico = new EButtonPadrao();
        jbAbrirGaveta = new EButtonPadrao();
        jbMinimizarJanela = new EButtonPadrao();

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(
                new Color(157, 157, 170)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Fixed at 685x406 for minimum, maximum and preferred size. The 1px line plus the 5px
        // empty border give 6px insets per side, and the grid has 5px gaps. Each cell is therefore
        // (685 - 12 - 10) / 3 = 221 wide and (406 - 12 - 10) / 3 = 128 high.
        setMaximumSize(new Dimension(685, 406));
        setMinimumSize(new Dimension(685, 406));
        setPreferredSize(new Dimension(685, 406));
        // Three rows of three, filled in add order. Row one is Configurações, Ultimo cupom and
        // Ultimo comprovante; row two holds the three TEF buttons; row three is Status Serviço,
        // Abrir Gaveta and Minimizar Janela. Reordering the add calls below moves the buttons in
        // the grid.
        setLayout(new GridLayout(3, 3, 5, 5));

        jbConfiguracoes.setBackground(new Color(79, 97, 142));
        jbConfiguracoes.setForeground(new Color(255, 255, 255));
        jbConfiguracoes.setIcon(new ImageIcon(getClass().getResource("/icons/menu/icons8_adjust_25px.png"))); // NOI18N
        jbConfiguracoes.setText("Configurações");
        jbConfiguracoes.setFocusPainted(false);
        // Not focusable, so clicking a menu button leaves keyboard focus where it was in the
        // window.
        jbConfiguracoes.setFocusable(false);
        jbConfiguracoes.setFont(new Font("Segoe UI Semibold", 0, 14));
        // Together with the next line, these settings place the text centered under the icon in
        // every button.
        jbConfiguracoes.setHorizontalTextPosition(SwingConstants.CENTER);
        jbConfiguracoes.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbConfiguracoes);

        jbUltimoCupom.setBackground(new Color(79, 97, 142));
        jbUltimoCupom.setForeground(new Color(255, 255, 255));
        jbUltimoCupom.setIcon(new ImageIcon(getClass().getResource("/icons/menu/icons8_Qr_Code_25px.png"))); // NOI18N
        jbUltimoCupom.setText("Ultimo cupom");
        jbUltimoCupom.setFocusPainted(false);
        jbUltimoCupom.setFocusable(false);
        jbUltimoCupom.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbUltimoCupom.setHorizontalTextPosition(SwingConstants.CENTER);
        jbUltimoCupom.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbUltimoCupom);

        jbUltimoComprovante.setBackground(new Color(79, 97, 142));
        jbUltimoComprovante.setForeground(new Color(255, 255, 255));
        jbUltimoComprovante.setIcon(new ImageIcon(getClass().getResource("/icons/menu/Print.png"))); // NOI18N
        jbUltimoComprovante.setText("Ultimo comprovante");
        jbUltimoComprovante.setFocusPainted(false);
        jbUltimoComprovante.setFocusable(false);
        jbUltimoComprovante.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbUltimoComprovante.setHorizontalTextPosition(SwingConstants.CENTER);
        jbUltimoComprovante.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbUltimoComprovante);

        jbTEF.setBackground(new Color(79, 97, 142));
        jbTEF.setForeground(new Color(255, 255, 255));
        jbTEF.setIcon(new ImageIcon(getClass().getResource("/icons/menu/icons8_card_exchange_25px.png"))); // NOI18N
        jbTEF.setText("TEF");
        jbTEF.setFocusPainted(false);
        jbTEF.setFocusable(false);
        jbTEF.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbTEF.setHorizontalTextPosition(SwingConstants.CENTER);
        jbTEF.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbTEF);

        jbTEFTestarComunicacao.setBackground(new Color(79, 97, 142));
        jbTEFTestarComunicacao.setForeground(new Color(255, 255, 255));
        jbTEFTestarComunicacao.setIcon(new ImageIcon(getClass().getResource("/icons/menu/Circled Menu.png"))); // NOI18N
        jbTEFTestarComunicacao.setText("Testar Comunicação TEF");
        jbTEFTestarComunicacao.setFocusPainted(false);
        jbTEFTestarComunicacao.setFocusable(false);
        jbTEFTestarComunicacao.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbTEFTestarComunicacao.setHorizontalTextPosition(SwingConstants.CENTER);
        jbTEFTestarComunicacao.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbTEFTestarComunicacao);

        jbTEFCargaTabelasPinpad.setBackground(new Color(79, 97, 142));
        jbTEFCargaTabelasPinpad.setForeground(new Color(255, 255, 255));
        jbTEFCargaTabelasPinpad.setIcon(new ImageIcon(getClass().getResource("/icons/menu/Circled Menu.png"))); // NOI18N
        jbTEFCargaTabelasPinpad.setText("Carga Tabelas Pinpad");
        jbTEFCargaTabelasPinpad.setFocusPainted(false);
        jbTEFCargaTabelasPinpad.setFocusable(false);
        jbTEFCargaTabelasPinpad.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbTEFCargaTabelasPinpad.setHorizontalTextPosition(SwingConstants.CENTER);
        jbTEFCargaTabelasPinpad.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbTEFCargaTabelasPinpad);

        jbStatusServico.setBackground(new Color(79, 97, 142));
        jbStatusServico.setForeground(new Color(255, 255, 255));
        jbStatusServico.setIcon(new ImageIcon(getClass().getResource("/icons/menu/icons8_checked_radio_button_25px.png"))); // NOI18N
        jbStatusServico.setText("Status Serviço");
        jbStatusServico.setFocusPainted(false);
        jbStatusServico.setFocusable(false);
        jbStatusServico.setFont(new Font("Segoe UI Semibold", 0, 14));
        jbStatusServico.setHorizontalTextPosition(SwingConstants.CENTER);
        jbStatusServico.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbStatusServico);

        jbAbrirGaveta.setBackground(new Color(79, 97, 142));
        jbAbrirGaveta.setForeground(new Color(255, 255, 255));
        jbAbrirGaveta.setIcon(new ImageIcon(getClass().getResource("/icons/menu/icons8_cash_register_25px.png"))); // NOI18N
        jbAbrirGaveta.setText("Abrir Gaveta (F3)");
        jbAbrirGaveta.setFocusPainted(false);
        jbAbrirGaveta.setFocusable(false);
        jbAbrirGaveta.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbAbrirGaveta.setHorizontalTextPosition(SwingConstants.CENTER);
        jbAbrirGaveta.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbAbrirGaveta);

        jbMinimizarJanela.setBackground(new java.awt.Color(79, 97, 142));
        jbMinimizarJanela.setForeground(new java.awt.Color(255, 255, 255));
        jbMinimizarJanela.setIcon(new ImageIcon(getClass().getResource("/icons/menu/Minimize Window.png"))); // NOI18N
        jbMinimizarJanela.setText("Minimizar Janela");
        jbMinimizarJanela.setFocusPainted(false);
        jbMinimizarJanela.setFocusable(false);
        jbMinimizarJanela.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14));
        jbMinimizarJanela.setHorizontalTextPosition(SwingConstants.CENTER);
        jbMinimizarJanela.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jbMinimizarJanela);
    }

}
