package info.valnodor.erp.view.cadastro;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.receitaws.ReceitaWSConsultaService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks a CNPJ up and hands the company back as a Pessoa to fill a register form. The lookup goes
 * to the CRM (CrmService, /cnpj/consultar/{cnpj}); when the CRM fails, ReceitaWS is tried. A
 * modal "consultando" window stays up while the lookup runs.
 */
public final class FrmConsultaCNPJ extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(FrmConsultaCNPJ.class);

    private final String cnpj;
    private Pessoa pessoa;
    private Exception erro;
    private volatile boolean terminou;

    /**
     * Blocks until the lookup ends. Null when it failed (the user has been told why).
     */
    public static Pessoa getConsulta(String cnpj) {
        FrmConsultaCNPJ frm = new FrmConsultaCNPJ(cnpj);
        frm.consultar();
        // Called from the event thread, done() can only run once the modal loop has started.
        if (!frm.terminou) {
            frm.setVisible(true);
        }
        if (frm.erro != null) {
            Notificacao.monta()
                    .setIcon("icons8_nothing_found_110px.png")
                    .setTitulo("Consulta CNPJ")
                    .setMensagem("Não foi possível consultar o CNPJ " + cnpj + ", insira os dados manualmente!")
                    .setDescricao(frm.erro.getMessage())
                    .get();
            return null;
        }
        return frm.pessoa;
    }

    private FrmConsultaCNPJ(String cnpj) {
        super(FrmPrincipal.getInstancia(), "Consulta CNPJ", true);
        this.cnpj = cnpj.replaceAll("\\D", "");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(8, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(16, 20, 16, 20));
        panel.add(new JLabel("Consultando CNPJ " + this.cnpj + ", aguarde..."), BorderLayout.CENTER);
        JProgressBar jpb = new JProgressBar();
        jpb.setIndeterminate(true);
        panel.add(jpb, BorderLayout.SOUTH);
        setContentPane(panel);
        setMinimumSize(new Dimension(380, 110));
        pack();
        setLocationRelativeTo(FrmPrincipal.getInstancia());
    }

    private void consultar() {
        new SwingWorker<Pessoa, Void>() {
            @Override
            protected Pessoa doInBackground() throws Exception {
                try {
                    return SpringContext.getBean(CrmService.class).consultar(cnpj);
                } catch (Exception ex) {
                    log.warn("Consulta do CNPJ {} pelo CRM falhou, tentando ReceitaWS: {}", cnpj, ex.getMessage());
                    return new ReceitaWSConsultaService().consulta(cnpj);
                }
            }

            @Override
            protected void done() {
                try {
                    pessoa = get();
                    if (pessoa != null) {
                        // The forms test getCidade().isPresent(), so an unknown city must be empty.
                        if (pessoa.getCidade() == null) {
                            pessoa.setCidade(Optional.empty());
                        }
                        if (pessoa.getCpfCnpj() == null) {
                            pessoa.setCpfCnpj(cnpj);
                        }
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    erro = ex.getCause() instanceof Exception cause ? cause : ex;
                    log.error("Problemas ao consultar CNPJ {}", cnpj, ex);
                }
                terminou = true;
                dispose();
            }
        }.execute();
    }
}
