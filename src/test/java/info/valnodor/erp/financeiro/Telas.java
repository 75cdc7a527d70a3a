/*
 * Answers every modal JDialog the program opens during a test, and gives tests reflective and EDT
 * helpers. instalar registers one AWT listener for the JVM. On each modal dialog opening it queues
 * responder on the event thread. responder records the title and visible text in DIALOGOS, then
 * answers in this order of priority: the one-shot proximo handler, a password prompt filled from
 * senha, the button named by responder, or a plain dispose. Tests set those static fields before
 * an action and read DIALOGOS or houve afterwards. esperar polls a condition, while campo, definir
 * and chamar reach private members up the class hierarchy.
 */
package info.valnodor.erp.financeiro;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support for the finance screens: answers the modal dialogs they open (records their title and
 * text, types the tool password into a password prompt, presses the button named in {@link #responder}
 * or else closes them), and reaches the screens' private members.
 */
final class Telas {

    /** Title and text of every dialog opened, in order. */
    static final List<String> DIALOGOS = new CopyOnWriteArrayList<>();
    /** Text of the button to press in the next dialogs that have one (e.g. "Sim"); null closes them. */
    static volatile String responder;
    /**
     * Typed into the first password field found in a dialog, which is then confirmed with its "OK"
     * button; while null, password prompts get the button or dispose path instead.
     */
    static volatile String senha;
    /** One-shot handling, instead of the default, of the next dialog of the class {@link #proximoTipo}. */
    static volatile java.util.function.Consumer<JDialog> proximo;
    /**
     * Read only while proximo is non-null; the handler runs only when the dialog is an instance of
     * this class.
     */
    static volatile Class<?> proximoTipo;
    /**
     * Guarded by the synchronized instalar, so the listener is added once however many test
     * classes call it.
     */
    private static boolean instalado;

    private Telas() {
    }

    static synchronized void instalar() {
        if (instalado) {
            return;
        }
        instalado = true;
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && ((WindowEvent) e).getWindow() instanceof JDialog d && d.isModal()) {
                // Deferred with invokeLater, so the answer runs as a later event on the event
                // thread rather than inside the dispatch of the opening event.
                SwingUtilities.invokeLater(() -> responder(d));
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    private static void responder(JDialog d) {
        // String.valueOf turns a null title into "null" instead of failing.
        StringBuilder texto = new StringBuilder(String.valueOf(d.getTitle()));
        textos(d.getContentPane(), texto);
        DIALOGOS.add(texto.toString());
        // Read into a local once, so the check and the call see the same handler even if a test
        // thread changes the field meanwhile.
        java.util.function.Consumer<JDialog> acao = proximo;
        if (acao != null && proximoTipo.isInstance(d)) {
            // Cleared before the handler runs, so a dialog the handler itself opens gets the
            // default handling.
            proximo = null;
            acao.accept(d);
            return;
        }
        // Stops after the first password field, whether or not an "OK" button was found.
        for (Component c : componentes(d.getContentPane())) {
            if (c instanceof JPasswordField p && senha != null) {
                p.setText(senha);
                clicar(d, "OK");
                return;
            }
        }
        // When no button matches the text, control falls through to dispose.
        if (responder != null && clicar(d, responder)) {
            return;
        }
        d.dispose();
    }

    /**
     * Matches the button text ignoring case against a pre-order walk, and presses the first match;
     * a button with null text never matches.
     */
    private static boolean clicar(Container raiz, String texto) {
        for (Component c : componentes(raiz)) {
            if (c instanceof AbstractButton b && texto.equalsIgnoreCase(b.getText())) {
                b.doClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Each piece is prefixed with " | ", so a dialog titled "Aviso" with one label "Salvo" is
     * recorded as "Aviso | Salvo"; password fields are skipped, so typed passwords never reach
     * DIALOGOS.
     */
    private static void textos(Container raiz, StringBuilder sb) {
        for (Component c : componentes(raiz)) {
            if (c instanceof JLabel l && l.getText() != null) {
                sb.append(" | ").append(l.getText());
            } else if (c instanceof JTextComponent t && !(c instanceof JPasswordField)) {
                sb.append(" | ").append(t.getText());
            }
        }
    }

    /**
     * Flattens the tree in pre-order, listing containers as well as their children.
     */
    private static List<Component> componentes(Container raiz) {
        List<Component> todos = new java.util.ArrayList<>();
        for (Component c : raiz.getComponents()) {
            todos.add(c);
            if (c instanceof Container filho) {
                todos.addAll(componentes(filho));
            }
        }
        return todos;
    }

    /**
     * Substring match against each record, so a title fragment matches too.
     */
    static boolean houve(String trecho) {
        return DIALOGOS.stream().anyMatch(d -> d.contains(trecho));
    }

    /**
     * invokeAndWait blocks until the callable has finished. Any Exception it throws, checked or
     * not, is rethrown on the calling thread unwrapped. Like invokeAndWait itself, it must not be
     * called from the event thread.
     */
    static <T> T edt(Callable<T> acao) throws Exception {
        Object[] r = new Object[1];
        Exception[] erro = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = acao.call();
            } catch (Exception ex) {
                erro[0] = ex;
            }
        });
        if (erro[0] != null) {
            throw erro[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static void esperar(BooleanSupplier condicao) throws Exception {
        // Gives the condition 20 seconds, polled every 100 ms.
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("tempo esgotado");
            }
            Thread.sleep(100);
        }
        // The empty invokeAndWait makes the caller wait until every event queued before it has
        // run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T campo(Object alvo, String nome) throws Exception {
        Field f = achar(alvo.getClass(), nome);
        f.setAccessible(true);
        return (T) f.get(alvo);
    }

    static void definir(Object alvo, String nome, Object valor) throws Exception {
        Field f = achar(alvo.getClass(), nome);
        f.setAccessible(true);
        f.set(alvo, valor);
    }

    static Object chamar(Object alvo, String nome, Object... args) throws Exception {
        // Picks the first method matching the name and the argument count, searching the subclass
        // first. Argument types are not compared. Among same-count overloads in one class, the
        // choice follows getDeclaredMethods, whose order is unspecified. Exceptions from the
        // target arrive wrapped in InvocationTargetException.
        for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(alvo, args);
                }
            }
        }
        throw new NoSuchMethodException(nome);
    }

    private static Field achar(Class<?> c, String nome) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(nome);
            } catch (NoSuchFieldException ex) {
                // superclass
            }
        }
        throw new NoSuchFieldException(nome);
    }

    static void fechar(Window w) throws Exception {
        SwingUtilities.invokeAndWait(w::dispose);
    }
}
