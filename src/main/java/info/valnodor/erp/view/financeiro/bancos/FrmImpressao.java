/*
 * Boleto printing window for one título. The visualizar, salvar and imprimir actions all go
 * through gerarBoleto, which checks the cliente and the bank and reloads the bank. It then assigns
 * a nosso número when missing, stores the barcode data on the título and builds the PDF. The bytes
 * are kept in the pdf field, so later actions in the same window reuse them. Viewing and printing
 * write them to a temporary file handed to the desktop, and saving writes them where the user
 * chooses.
 */
package info.valnodor.erp.view.financeiro.bancos;

import br.com.java_brasil.boleto.model.BoletoBanco;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.service.BoletoService;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.ConfiguracaoSicoobCnab240;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.button.ButtonSecondary;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.dto.financeiro.BoletoDTO;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.financeiro.ContasReceberConsulta;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints the boleto of one receivable título, opened from ContasReceberConsulta. The boleto is
 * built from the título, its cliente and the título's bank by BoletoDTO, the same conversion the
 * Sicoob remittance uses. A título without nosso número gets the bank's next one
 * (bancos.ultimoNossoNumero + 1), stored on the bank and on the título; the linha digitável and
 * código de barras are then stored on the título as well. The PDF can be viewed, saved or sent to
 * the printer.
 */
public final class FrmImpressao extends JInternalFrame {

    /**
     * Shows the vencimento as dd/MM/yyyy.
     */
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Latest window; getInstancia disposes it before building a replacement.
     */
    private static FrmImpressao instance;

    private final FinanceiroController financeiroController = new FinanceiroController();
    private final BancoController bancoController = new BancoController();
    /**
     * Título shown; gerarBoleto sets percentages, nosso número, barcode and linha digitável on
     * this same object.
     */
    private final Financeiro financeiro;

    /**
     * These labels are refreshed by atualizarCampos after generation, since nosso número and linha
     * digitável may just have been assigned.
     */
    private final JLabel jlBanco = new JLabel();
    private final JLabel jlNossoNumero = new JLabel();
    private final JLabel jlLinhaDigitavel = new JLabel();

    /** The PDF of the boleto, built on the first view/save/print. */
    private byte[] pdf;

    public static FrmImpressao getInstancia(Financeiro financeiro) {
        if (instance != null) {
            instance.dispose();
        }
        instance = new FrmImpressao(financeiro);
        return instance;
    }

    private FrmImpressao(Financeiro financeiro) {
        this.financeiro = financeiro;
        setTitle("Contas a Receber - Impressão de Boleto");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        initComponents();
        // Only Escape is handled here; the actions have no shortcuts.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
    }

    private void initComponents() {
        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jp.add(new JLabel("Título:"));
        jp.add(new JLabel(financeiro.getNumero() + "/" + StringUtils.defaultString(financeiro.getSerie()) + " - Parcela " + financeiro.getParcela()));
        jp.add(new JLabel("Vencimento:"));
        jp.add(new JLabel(financeiro.getDataVencimento() != null ? financeiro.getDataVencimento().format(DATA) : ""), "wrap");
        jp.add(new JLabel("Cliente:"));
        // Shows "id - nome" of the loaded cliente, or nothing when the título has none.
        jp.add(new JLabel(financeiro.getCliForn().map(p -> p.getId() + " - " + StringUtils.defaultString(p.getNome())).orElse("")), "span 3, wrap");
        jp.add(new JLabel("Valor Título:"));
        jp.add(new JLabel(FormatterUtil.currency(financeiro.getVlrTitulo() != null ? financeiro.getVlrTitulo() : BigDecimal.ZERO)));
        jp.add(new JLabel("Nosso Número:"));
        jp.add(jlNossoNumero, "wrap");
        jp.add(new JLabel("Banco:"));
        jp.add(jlBanco, "span 3, wrap");
        jp.add(new JLabel("Linha Digitável:"));
        jp.add(jlLinhaDigitavel, "span 3, wrap");

        ButtonVisualizar jbVisualizar = new ButtonVisualizar();
        jbVisualizar.setText("Visualizar");
        jbVisualizar.addActionListener(e -> visualizar());
        ButtonSalvar jbSalvar = new ButtonSalvar();
        jbSalvar.setText("Salvar PDF");
        jbSalvar.addActionListener(e -> salvar());
        ButtonSecondary jbImprimir = new ButtonSecondary();
        jbImprimir.setText("Imprimir");
        jbImprimir.setSvgIconPath("icons/svg/print.svg");
        jbImprimir.addActionListener(e -> imprimir());
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbVisualizar, "cell 1 0");
        botoes.add(jbSalvar, "cell 2 0");
        botoes.add(jbImprimir, "cell 3 0");
        botoes.add(jbFechar, "cell 4 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(640, 300));
        // Starts from the bank carried by the título; after generation, atualizarCampos shows the
        // reloaded bank instead.
        atualizarCampos(financeiro.getBanco().orElse(null));
        pack();
    }

    private void atualizarCampos(Banco banco) {
        jlBanco.setText(banco != null ? StringUtils.defaultString(banco.getDescricao()) + " - Agência: " + StringUtils.defaultString(banco.getAgencia())
                + " - Conta: " + StringUtils.defaultString(banco.getConta()) : "Título sem banco informado");
        jlNossoNumero.setText(StringUtils.defaultString(financeiro.getNossoNumero()));
        jlLinhaDigitavel.setText(StringUtils.defaultString(financeiro.getLinhaDigitavel()));
    }

    /**
     * Only informs the user; the callers return null right after it.
     */
    private void aviso(String mensagem) {
        Notificacao.monta().setTipo(Notificacao.Tipo.FECHAR_OPCAO).setTitulo(getTitle()).setMensagem(mensagem).get();
    }

    /**
     * Builds (once) the PDF of the boleto. Returns null after telling the user why it could not.
     */
    private byte[] gerarBoleto() {
        // The cached result is returned as is, so later clicks neither assign another nosso número
        // nor rebuild the PDF.
        if (pdf != null) {
            return pdf;
        }
        // Checks run in order: cliente document, bank on the título, bank in the database, then
        // bank type. The first failure warns and returns null.
        if (!financeiro.getCliForn().isPresent() || StringUtils.isBlank(financeiro.getCliForn().get().getCpfCnpj())) {
            aviso("Cliente sem CPF/CNPJ, boleto não pode ser gerado!");
            return null;
        }
        // Requires both the Banco object and an idBanco other than null or 0; the id is what
        // findById uses below.
        if (!financeiro.getBanco().isPresent() || financeiro.getIdBanco() == null || financeiro.getIdBanco() == 0) {
            aviso("Título sem banco informado! Informe o banco no cadastro do título.");
            return null;
        }
        // Reloaded to get every field of the bank (the título's list query brings only part of them).
        Banco banco = bancoController.findById(financeiro.getIdBanco());
        if (banco == null) {
            aviso("Banco do título não encontrado!");
            return null;
        }
        // Only SICOOB_CNAB240 banks continue; any other bank reports its type.
        if (banco.getTipo() != BoletoBanco.SICOOB_CNAB240) {
            aviso("Banco do título não emite boleto: " + banco.getTipo());
            return null;
        }
        try {
            // Null percentages are set to zero on the in-memory título before it is converted.
            if (financeiro.getPerJuros() == null) {
                financeiro.setPerJuros(BigDecimal.ZERO);
            }
            if (financeiro.getPerMulta() == null) {
                financeiro.setPerMulta(BigDecimal.ZERO);
            }
            // A new number is assigned only when the título has none, so reprinting keeps the
            // existing one. The number is saved on the bank first and then on the título.
            if (StringUtils.isBlank(financeiro.getNossoNumero())) {
                int nossoNumero = bancoController.getProxUltimoNossoNumero(banco.getId());
                banco.setUltimoNossoNumero(nossoNumero);
                if (bancoController.updateUltimoNossoNumero(banco)) {
                    return null;
                }
                financeiro.setNossoNumero(String.valueOf(nossoNumero));
                // A true result from updateNossoNumero is handled as a failure. The number is
                // removed from the in-memory título and null returned, so the next click starts
                // the assignment again.
                if (financeiroController.updateNossoNumero(financeiro)) {
                    financeiro.setNossoNumero(null);
                    aviso("Problemas ao gravar o nosso número do título!");
                    return null;
                }
            }

            // Barcode and linha digitável come from the same model as the PDF and are saved on the
            // título before the PDF is built.
            BoletoModel boleto = BoletoDTO.tituloParaBoletoSicoob(banco, financeiro);
            BoletoService boletoService = new BoletoService(BoletoBanco.SICOOB_CNAB240, new ConfiguracaoSicoobCnab240());
            financeiro.setCodigoBarras(boletoService.getCodigoBarras(boleto));
            financeiro.setLinhaDigitavel(boletoService.getLinhaDigitavel(boleto));
            financeiroController.atualizaBarrasBoleto(financeiro);
            // Stored only after every step above succeeded, so a failure leaves pdf null and the
            // next click tries again.
            pdf = boletoService.imprimirBoleto(boleto);

            atualizarCampos(banco);
            // Reloads the receivables list so it shows the new nosso número and linha digitável.
            ContasReceberConsulta.getInstancia().carregarTabela();
            return pdf;
        } catch (Exception ex) {
            DialogException.open("Problemas ao gerar boleto!", ex).get();
            return null;
        }
    }

    /**
     * Example: número 123, parcela 2, nosso número 45 gives boleto-123-2-45.pdf; with no nosso
     * número it is boleto-123-2-.pdf.
     */
    private String nomeArquivo() {
        return "boleto-" + financeiro.getNumero() + "-" + financeiro.getParcela() + "-" + StringUtils.defaultString(financeiro.getNossoNumero()) + ".pdf";
    }

    /**
     * createTempFile gives a new unique name on each call. deleteOnExit removes the file when the
     * JVM ends, not when the viewer closes, so the external application can still read it.
     */
    private File arquivoTemporario(byte[] conteudo) throws java.io.IOException {
        Path arquivo = Files.createTempFile("boleto-", ".pdf");
        Files.write(arquivo, conteudo);
        arquivo.toFile().deleteOnExit();
        return arquivo.toFile();
    }

    /**
     * Hands the temporary file to the system's default application for PDF files.
     */
    private void visualizar() {
        byte[] conteudo = gerarBoleto();
        if (conteudo == null) {
            return;
        }
        try {
            Desktop.getDesktop().open(arquivoTemporario(conteudo));
        } catch (Exception ex) {
            DialogException.open("Problemas ao abrir boleto!", ex).get();
        }
    }

    private void salvar() {
        byte[] conteudo = gerarBoleto();
        if (conteudo == null) {
            return;
        }
        try {
            // The chooser starts in the user's home directory, suggesting the name from
            // nomeArquivo.
            final JnaFileChooser jfc = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
            jfc.setTitle("Salvar boleto");
            jfc.addFilter("PDF", "pdf");
            jfc.setDefaultFileName(nomeArquivo());
            if (jfc.showSaveDialog(this)) {
                File arquivo = jfc.getSelectedFile();
                // Case-insensitive check: "boleto" becomes "boleto.pdf", while "Boleto.PDF" is
                // kept as typed.
                if (!arquivo.getName().toLowerCase().endsWith(".pdf")) {
                    arquivo = new File(arquivo.getPath() + ".pdf");
                }
                // Files.write with no options replaces a file of the same name.
                Files.write(arquivo.toPath(), conteudo);
                Toast.show(this, Toast.Type.SUCCESS, "Boleto salvo com sucesso!", ToastLocation.TOP_CENTER);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao salvar boleto!", ex).get();
        }
    }

    private void imprimir() {
        byte[] conteudo = gerarBoleto();
        if (conteudo == null) {
            return;
        }
        try {
            File arquivo = arquivoTemporario(conteudo);
            // When the desktop cannot print directly, the file is opened instead so the user can
            // print from the viewer.
            if (Desktop.getDesktop().isSupported(Desktop.Action.PRINT)) {
                Desktop.getDesktop().print(arquivo);
            } else {
                Desktop.getDesktop().open(arquivo);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao imprimir boleto!", ex).get();
        }
    }
}
