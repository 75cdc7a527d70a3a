/*
 * Keeps one shortcut registry per Swing container in a static cache and binds its shortcuts to
 * that container's key handling. Callers get a helper from getInstance or getInstanceForWindow,
 * chain addShortcut or addFocusShortcut calls, and then call apply. apply binds everything once,
 * through the InputMap and ActionMap when the root is a JComponent, or otherwise through key
 * listeners attached to each JComponent under the root. Shortcuts fire on key release.
 * removeInstance drops the cached helper and then undoes its bindings.
 */
package info.valnodor.erp.util.shortcuts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper para gerenciar atalhos de teclado de forma padronizada
 * Permite um sistema centralizado de instâncias compartilhadas por container
 */
public class KeyboardShortcutHelper {

    private static final Logger log = LoggerFactory.getLogger(KeyboardShortcutHelper.class);

    // Cache de instâncias por container
    private static final Map<Container, KeyboardShortcutHelper> instances = new ConcurrentHashMap<>();

    /**
     * This container is both the cache key and the binding target. For dialogs, frames and
     * JWindows it is their root pane.
     */
    private final Container rootContainer;
    /**
     * This is the same object as rootContainer when that is a JComponent, and null otherwise. A
     * null value sends apply down the key-listener path and skips ActionMap cleanup.
     */
    private final JComponent rootComponent;
    /**
     * The map is keyed by createShortcutKey, so adding the same key and modifiers twice keeps only
     * the last action.
     */
    private final Map<String, ShortcutConfig> shortcuts = new HashMap<>();
    /**
     * Listeners added by the legacy KeyListener path, so cleanup can detach them.
     */
    private final Map<Component, KeyAdapter> legacyListeners = new HashMap<>();
    /**
     * apply sets this and cleanup resets it. While it is true, further apply calls do nothing.
     */
    private boolean isRegistered = false;

    /**
     * Construtor privado - usa padrão singleton por container
     */
    private KeyboardShortcutHelper(Container rootContainer) {
        this.rootContainer = rootContainer;
        this.rootComponent = rootContainer instanceof JComponent ? (JComponent) rootContainer : null;
    }

    /**
     * Obtém instância para um container específico (padrão singleton por container)
     */
    public static KeyboardShortcutHelper getInstance(Container rootContainer) {
        // Returns the cached helper for this exact container, or creates and caches a new one. A
        // JFrame and its root pane are different keys here.
        KeyboardShortcutHelper helper = instances.get(rootContainer);
        if (helper == null) {
            helper = new KeyboardShortcutHelper(rootContainer);
            instances.put(rootContainer, helper);
        }
        return helper;
    }

    /**
     * Obtém instância para uma janela
     */
    public static KeyboardShortcutHelper getInstanceForWindow(Window window) {
        // Detecta automaticamente o container correto baseado no tipo de Window
        Container rootContainer = getRootContainerForWindow(window);
        
        if (log.isDebugEnabled()) {
            log.debug("Criando inst\u00e2ncia para window: {} usando root: {}", 
                window.getClass().getSimpleName(), rootContainer.getClass().getSimpleName());
        }
        return getInstance(rootContainer);
    }
    
    /**
     * Remove instância para uma janela
     */
    public static void removeInstanceForWindow(Window window) {
        // Resolves the same root container as getInstanceForWindow, so the removal hits the same
        // cache entry.
        Container rootContainer = getRootContainerForWindow(window);
        removeInstance(rootContainer);
    }
    
    /**
     * Detecta o container root correto para uma Window
     */
    private static Container getRootContainerForWindow(Window window) {
        // Se é um JDialog, JFrame ou JWindow, use o rootPane
        if (window instanceof JDialog) {
            // Root panes are JComponents, so dialogs, frames and JWindows take the
            // InputMap/ActionMap path. Any other Window is returned itself and, not being a
            // JComponent, takes the key-listener path.
            return ((JDialog) window).getRootPane();
        } else if (window instanceof JFrame) {
            return ((JFrame) window).getRootPane();
        } else if (window instanceof JWindow) {
            return ((JWindow) window).getRootPane();
        }
        // Para outros tipos de Window, use a própria window (fallback)
        return window;
    }

    /**
     * Remove instância do cache (para cleanup)
     */
    public static void removeInstance(Container rootContainer) {
        // The helper is removed from the cache before cleanup, so a later getInstance for this
        // container builds a fresh helper instead of reusing the cleared one.
        KeyboardShortcutHelper helper = instances.remove(rootContainer);
        if (helper != null) {
            helper.cleanup();
        }
    }

    /**
     * Adiciona atalho simples (só tecla)
     */
    public KeyboardShortcutHelper addShortcut(int keyCode, Runnable action) {
        // Modifier 0 means no modifier may be held. For example, F1 (VK_F1 = 112) is stored under
        // key "0_112".
        return addShortcut(keyCode, 0, action);
    }

    /**
     * Adiciona atalho com modificadores (Ctrl, Alt, Shift)
     */
    public KeyboardShortcutHelper addShortcut(int keyCode, int modifiers, Runnable action) {
        String key = createShortcutKey(keyCode, modifiers);
        // This only updates the map. On the InputMap path, a shortcut added or replaced after
        // apply is not bound, because each Action captured its runnable at apply time. On the
        // key-listener path the map is read on every release, so later changes take effect.
        shortcuts.put(key, new ShortcutConfig(keyCode, modifiers, action));

        if (log.isDebugEnabled()) {
            log.debug("Atalho registrado: {} -> {}", key, action.getClass().getSimpleName());
        }

        return this;
    }

    /**
     * Atalho especializado para focar componentes
     */
    public KeyboardShortcutHelper addFocusShortcut(int keyCode, int modifiers, final JComponent target) {
        // The target is checked when the shortcut fires, not when it is added, so a field that is
        // hidden or disabled at that moment is skipped.
        return addShortcut(keyCode, modifiers, new Runnable() {
            public void run() {
                focusComponentSafely(target);
            }
        });
    }

    /**
     * Ativa/registra todos os atalhos (usar InputMap/ActionMap quando possível)
     */
    public KeyboardShortcutHelper apply() {
        // This guard makes apply run its binding only once. A second call, for example from
        // another setup method on the same window, binds nothing new.
        if (!isRegistered) {
            if (rootComponent != null) {

                registerInInputActionMap();
                if (log.isDebugEnabled()) {
                    log.debug("Atalhos aplicados via InputMap/ActionMap ao container: {}", rootContainer.getClass().getSimpleName());
                }
            } else {

                // Listeners are attached only to components present at this moment; components
                // added later get none.
                registerKeyListenerRecursively(rootContainer);
                if (log.isDebugEnabled()) {
                    log.debug("Atalhos aplicados via KeyListener ao container: {}", rootContainer.getClass().getSimpleName());
                }
            }
            isRegistered = true;
        }
        return this;
    }

    /**
     * Método de conveniência que retorna o helper já configurado com atalhos comuns
     */
    public static KeyboardShortcutHelper createCommonShortcuts(Container container) {
        // Registers Escape but does not call apply, so the caller must. The container itself is
        // the cache key, so passing a JFrame gives a helper separate from the root-pane helper of
        // getInstanceForWindow. Because a JFrame is not a JComponent, apply would then use key
        // listeners.
        return getInstance(container)
                .addShortcut(KeyEvent.VK_ESCAPE, new Runnable() {
                    public void run() {
                        // Escape disposes the container only when it is itself a Window; for any
                        // other container the action does nothing.
                        if (container instanceof Window) {
                            ((Window) container).dispose();
                        }
                    }
                });
    }

    // ======================== IMPLEMENTAÇÃO INTERNA ========================

    /**
     * Registra atalhos no InputMap/ActionMap do componente
     */
    private void registerInInputActionMap() {
        if (rootComponent == null) return;

        // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT a binding fires whenever focus is anywhere
        // inside the root component, not only on the root itself.
        InputMap inputMap = rootComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = rootComponent.getActionMap();

        // Registra todos os atalhos
        for (Map.Entry<String, ShortcutConfig> entry : shortcuts.entrySet()) {
            String actionName = entry.getKey();
            ShortcutConfig config = entry.getValue();

            // Cria o KeyStroke com modificadores se houver
            KeyStroke keyStroke;
            if (config.modifiers == 0) {
                // The true flag binds the key release, matching the legacy adapter's keyReleased
                // handling.
                keyStroke = KeyStroke.getKeyStroke(config.keyCode, 0, true);
            } else {
                keyStroke = KeyStroke.getKeyStroke(config.keyCode, config.modifiers, true);
            }

            // Cria a Action
            ShortcutAction shortcutAction = new ShortcutAction(actionName, config.action);

            // Registra nos mapas
            inputMap.put(keyStroke, actionName);
            // The shortcut key string doubles as the action name, which links the InputMap entry
            // to this ActionMap entry. cleanup removes entries by the same name.
            actionMap.put(actionName, shortcutAction);

            if (log.isDebugEnabled()) {
                log.debug("Atalho InputMap registrado: {} -> {}", keyStroke, actionName);
            }
        }
    }

    /**
     * Método legacy: Registra KeyListener recursivamente
     */
    private void registerKeyListenerRecursively(Container container) {
        // Adiciona ao próprio container se for JComponent
        if (container instanceof JComponent) {
            // Each JComponent in the tree, including the root if it is one, gets its own adapter.
            // Every adapter is recorded so cleanup can detach it.
            JComponent jComponent = (JComponent) container;
            LegacyKeyAdapter listener = new LegacyKeyAdapter();
            jComponent.addKeyListener(listener);
            legacyListeners.put(jComponent, listener);

            if (log.isDebugEnabled()) {
                log.debug("KeyListener adicionado ao componente: {}", jComponent.getClass().getSimpleName());
            }
        }

        // Registra nos componentes filhos
        Component[] components = container.getComponents();
        // The recursion walks every child that is a Container.
        for (Component component : components) {
            if (component instanceof Container) {
                registerKeyListenerRecursively((Container) component);
            }
        }
    }

    /**
     * Foca componente de forma segura
     */
    private void focusComponentSafely(final JComponent component) {
        // These conditions are checked when the shortcut runs, and any failing one silently skips
        // focusing.
        if (component == null || !component.isVisible() || !component.isEnabled() || !component.isFocusable()) {
            return;
        }

        // Deferring to the event queue lets the current key event finish before focus moves.
        SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            component.requestFocusInWindow();
                        } catch (Exception e) {
                            log.warn("Erro ao focar componente {}: {}",
                                    component.getName() != null ? component.getName() : "sem nome",
                                    e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Cria chave única para o atalho
     */
    private String createShortcutKey(int keyCode, int modifiers) {
        // Ctrl+P (CTRL_DOWN_MASK 128, VK_P 80) gives "128_80". The legacy adapter builds its
        // lookup key the same way from getModifiersEx, so shortcuts must use the *_DOWN_MASK
        // constants to match on that path.
        return modifiers + "_" + keyCode;
    }

    /**
     * Limpa recursos
     */
    private void cleanup() {
        // Only ActionMap entries are removed here, using the names that registerInInputActionMap
        // put there.
        if (rootComponent != null) {
            // Remove do ActionMap
            ActionMap actionMap = rootComponent.getActionMap();
            for (String actionName : shortcuts.keySet()) {
                actionMap.remove(actionName);
            }
        }

        // Detaches every adapter that the key-listener path attached.
        for (Map.Entry<Component, KeyAdapter> entry : legacyListeners.entrySet()) {
            entry.getKey().removeKeyListener(entry.getValue());
        }
        legacyListeners.clear();

        shortcuts.clear();
        // Reset together with the cleared map, so this instance would register afresh if apply
        // were called again.
        isRegistered = false;

        if (log.isDebugEnabled()) {
            log.debug("KeyboardShortcutHelper limpo");
        }
    }

    // ======================== CLASSES INTERNAS ========================

    /**
     * Configuração de um atalho
     */
    private static class ShortcutConfig {
        final int keyCode;
        final int modifiers;
        final Runnable action;

        ShortcutConfig(int keyCode, int modifiers, Runnable action) {
            this.keyCode = keyCode;
            this.modifiers = modifiers;
            this.action = action;
        }
    }

    /**
     * Action para InputMap/ActionMap
     */
    private static class ShortcutAction extends AbstractAction {
        private final String name;
        private final Runnable action;

        public ShortcutAction(String name, Runnable action) {
            this.name = name;
            this.action = action;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // An exception from the shortcut's runnable is logged with the action name and
                // swallowed, so it does not propagate into Swing's key dispatch.
                action.run();
            } catch (Exception ex) {
                log.error("Erro ao executar a\u00e7\u00e3o de atalho: {}", name, ex);
            }
        }
    }

    /**
     * KeyAdapter para método legacy
     */
    private class LegacyKeyAdapter extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent evt) {

            // Ignora navegação por Tab
            if (evt.getKeyCode() == KeyEvent.VK_TAB) {
                // A Tab release never looks up a shortcut, which leaves focus traversal alone.
                return;
            }

            // The lookup uses the extended modifiers held at release time, so Ctrl+P matches
            // "128_80" only if Ctrl is still down when P is released.
            String shortcutKey = createShortcutKey(evt.getKeyCode(), evt.getModifiersEx());
            ShortcutConfig config = shortcuts.get(shortcutKey);

            if (config != null) {
                try {
                    // Verifica modificadores
                    if (matchesModifiers(evt, config.modifiers)) {
                        config.action.run();
                        evt.consume();
                    }
                } catch (Exception e) {
                    log.error("Erro ao executar atalho {}: {}", shortcutKey, e.getMessage(), e);
                }
            }
        }

        private boolean matchesModifiers(KeyEvent evt, int expectedModifiers) {
            // The test is exact equality, so any extra modifier held, such as Shift with a
            // Ctrl-only shortcut, prevents a match.
            return evt.getModifiersEx() == expectedModifiers;
        }
    }
}
