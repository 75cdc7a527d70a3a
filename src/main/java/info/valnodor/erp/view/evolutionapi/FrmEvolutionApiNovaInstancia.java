/*
 * Collects a name suffix and an optional phone, then creates the instance through the service on a
 * SwingWorker. A static field keeps a single dialog until it closes, and the CPF/CNPJ prefix is
 * computed once per dialog. On success the dialog disposes itself, refreshes the instance list and
 * opens the pairing dialog for the new name. On failure it stays open with the input kept, so the
 * user can retry.
 */
package info.valnodor.erp.view.evolutionapi;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a WhatsApp instance in the Evolution API. The instance name always starts with the
 * current company's CPF/CNPJ digits, because FrmEvolutionApiConsulta lists only the instances whose
 * name starts with them; the user types the rest. Once created, the list is reloaded and the
 * instance is shown in FrmEvolutionApiConectarInstancia to be paired.
 */
public final class FrmEvolutionApiNovaInstancia extends JDialog {

    /**
     * Cleared in windowClosed, so the next getInstancia builds a new dialog and reads the current
     * company's CPF/CNPJ again.
     */
    private static FrmEvolutionApiNovaInstancia dialog;

    private final transient EvolutionApiService evolutionApiService = SpringContext.getBean(EvolutionApiService.class);
    private final Frame parent;
    private final String prefixo;

    private final ETextField jtfNome = new ETextField();
    private final ETextField jtfTelefone = new ETextField();
    private final ButtonSalvar jbCriar = new ButtonSalvar();

    public static FrmEvolutionApiNovaInstancia getInstancia(Frame parent) {
        if (dialog == null) {
            dialog = new FrmEvolutionApiNovaInstancia(parent);
            DialogLayerUtil.registrar(parent, dialog);
        }
        return dialog;
    }

    private FrmEvolutionApiNovaInstancia(Frame parent) {
        super(parent, true);
        this.parent = parent;
        // Keeps digits only, e.g. "12.345.678/0001-90" becomes "12345678000190". A null CPF/CNPJ
        // becomes an empty prefix.
        this.prefixo = StringUtils.trimToEmpty(FrmPrincipal.getEmpresaAtual().getCpfCnpj()).replaceAll("\\D", "");
        initComponents();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setTitle("Nova Instância WhatsApp");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                dialog = null;
            }
        });
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        jtfNome.setPlaceholder("loja");
        jtfNome.setPreferredSize(new Dimension(220, 35));
        jtfTelefone.setPlaceholder("(DD) 9XXXX-XXXX");
        jtfTelefone.setPreferredSize(new Dimension(220, 35));
        jtfTelefone.somenteTelefone();

        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][][grow,fill]", ""));
        jp.putClientProperty("FlatLaf.styleClass", "surface-overlay");
        jp.add(new JLabel("Nome*:"));
        // The prefix and dash are shown as a fixed label beside the field, so the user sees the
        // whole name that will be created.
        jp.add(new JLabel(prefixo + "-"));
        jp.add(jtfNome, "wrap");
        jp.add(new JLabel("Telefone:"));
        jp.add(jtfTelefone, "span 2, wrap");

        jbCriar.setText("Criar");
        jbCriar.addActionListener(e -> criar());
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbCriar, "cell 1 0");
        botoes.add(jbFechar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(460, 200));
        // Enter in either field runs criar.
        getRootPane().setDefaultButton(jbCriar);
        pack();
    }

    private void criar() {
        // Only letters, digits, '_' and '-' are kept, e.g. "Loja 1" becomes "Loja1".
        final String sufixo = StringUtils.trimToEmpty(jtfNome.getText()).replaceAll("[^A-Za-z0-9_-]", "");
        // A suffix made only of dropped characters, e.g. "@@@", is empty here and is rejected
        // before any API call.
        if (sufixo.isEmpty()) {
            Toast.show(this, Toast.Type.WARNING, "Informe o nome da instância.", ToastLocation.TOP_CENTER);
            jtfNome.requestFocus();
            return;
        }
        // E.g. prefix "12345678000190" and suffix "Loja1" give "12345678000190-Loja1".
        final String nomeInstancia = prefixo + "-" + sufixo;
        // A blank phone is passed as null.
        final String telefone = StringUtils.trimToNull(jtfTelefone.getText());

        // Blocks a second create while the request runs. It is re-enabled only on failure, because
        // success disposes the dialog.
        jbCriar.setEnabled(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // Runs off the event thread, so the network call does not freeze the dialog.
                evolutionApiService.criarInstancia(nomeInstancia, telefone);
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception ex) {
                    jbCriar.setEnabled(true);
                    // The error is shown and the typed values are kept, so the user can correct
                    // them and press Criar again.
                    DialogException.open(String.format("Problemas ao criar instância %s", nomeInstancia), ex).get();
                    return;
                }
                // This dialog is disposed first, so it is gone before the modal pairing dialog
                // opens. Its setVisible call then returns only when pairing closes.
                dispose();
                FrmEvolutionApiConsulta.getInstancia().carregarTabela();
                FrmEvolutionApiConectarInstancia.getInstancia(parent, nomeInstancia).setVisible(true);
            }
        }.execute();
    }
}
