/*
 * Emails a document, or the correction letter for a document, from the desktop UI. A recipient is
 * taken from the client record, chosen in a dialog when the record holds several addresses
 * separated by semicolons, or asked for when absent, and is then checked against a regex.
 * Attachments are generated according to the document type, a subject is built from company name,
 * document type, zero-padded number and series, and everything goes to one shared EmailApiService.
 * A FrmStatusProgress window is disposed before each return, and the outcome is shown through
 * Notificacao or DialogException. DocumentoEmail carries the attachment list and the email
 * template from generation to sending.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.email.EnvioResumo;
import info.valnodor.erp.service.email.EmailApiService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.SolicitaEmail;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailService.class);
    /**
     * Accepts letters, digits and ._%+- before the @, then a domain ending in a dot and a 2 to 6
     * letter label, ignoring case; the ^ and $ anchors tie the pattern to the whole string.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);


    // Cache do serviço de email para reutilização
    private static final EmailApiService emailApiService = new EmailApiService();

    /**
     * Valida formato de endereço de email
     */
    public static boolean validar(final String emailStr) {

        // Null, empty and whitespace-only input is rejected before matching, so the matcher never
        // receives null.
        if (StringUtils.isBlank(emailStr)) {
            return false;
        }

        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    public static boolean enviar(Doc entity) {
        // Uses the client's stored address and asks for one only when it is missing or blank.
        return enviar(entity, false);
    }

    public static boolean enviar(Doc entity, boolean solicitaEmail) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        FrmStatusProgress progress = FrmStatusProgress.get();
        try {
            // Definir email para envio
            String emailParaEnvio = obterEmailParaEnvio(entity, solicitaEmail);
            // A blank result means the user cancelled or no address was obtained, so sending stops
            // without any notification.
            if (StringUtils.isBlank(emailParaEnvio)) {
                progress.dispose();
                return false;
            }
            // Validar email
            progress.setMensagem("Validando endereço de email, aguarde...");
            // Runs after the blank check, so the invalid-address notification only appears for
            // non-blank input.
            if (!validar(emailParaEnvio)) {
                progress.dispose();
                Notificacao.monta().setMensagem("Endereço de e-mail informado é inválido!")
                        .setDescricao("E-mail informado: " + emailParaEnvio)
                        .get();
                return false;
            }

            // Gerar arquivos conforme tipo de documento
            progress.setMensagem("Gerando arquivos para envio, aguarde...");
            // Jasper export errors thrown here end in the catch below.
            DocumentoEmail documentoEmail = gerarDocumentoParaEnvio(entity, progress);

            // Nenhum documento para envio
            if (documentoEmail.getAnexos().isEmpty()) {
                progress.dispose();
                Notificacao.monta().setMensagem("Nenhum arquivo foi gerado para envio!").get();
                return false;
            }
            if (!entity.getAnexosAdicionais().isEmpty()) {
                documentoEmail.getAnexos().addAll(entity.getAnexosAdicionais());
            }

            // Montar assunto
            String assunto = empresaAtual.getNome() + " - " + entity.getTipoDoc().getDescricao() + " - " + String.format("%08d", entity.getNumero()) + "/" + entity.getSerie();

            // Enviar
            progress.setMensagem("Enviando e-mail para " + emailParaEnvio + ", aguarde...");
            // The company name is passed as the sender name; the subject pads the number to eight
            // digits, so number 42 with series 1 gives "... - 00000042/1".
            boolean emailSendingRes = emailApiService.enviarEmail(empresaAtual.getNome(), emailParaEnvio, assunto, documentoEmail.getModeloEmail(), documentoEmail.getAnexos().toArray(new File[0]));

            // The progress window is closed before the result notification so the two are not
            // shown together.
            progress.dispose();

            if (emailSendingRes) {
                Notificacao.monta().setIcon("icons8_check_all_110px.png").setMensagem("Sucesso!<br/>E-mail enviado para " + emailParaEnvio).get();
                log.info("Documento {} enviado com sucesso para: {}", entity.getTipoDoc().getDescricao(), emailParaEnvio);
            } else {
                Notificacao.monta().setIcon("icons8_sad_110px.png").setMensagem("Erro!<br/>Não foi possível enviar E-mail para " + emailParaEnvio).get();
                log.error("Falha ao enviar documento {} para: {}", entity.getTipoDoc().getDescricao(), emailParaEnvio);
            }
            return emailSendingRes;

        } catch (Exception ex) {
            // Failures in address lookup, file generation or sending all end here and return false
            // after the error dialog.
            progress.dispose();
            log.error("Erro ao enviar documento: {}", ex.getMessage(), ex);
            DialogException.open("Problemas ao realizar envio de e-mail", ex).get();
            return false;
        }
    }

    /**
     * Unlike enviar there is no option to force the address prompt, no blank check and no extra
     * attachments; a cancelled prompt therefore reaches validar and shows the invalid-address
     * notification.
     */
    public static boolean enviarCCE(Doc doc) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        FrmStatusProgress progress = FrmStatusProgress.get();
        try {
            // Definir email para envio
            String emailParaEnvio = obterEmailParaEnvioCCE(doc);
            // Validar email
            progress.setMensagem("Validando endereço de email, aguarde...");
            if (!validar(emailParaEnvio)) {
                progress.dispose();
                Notificacao.monta().setMensagem("Endereço de e-mail informado é inválido!")
                        .setDescricao("E-mail informado: " + emailParaEnvio)
                        .get();
                return false;
            }

            // Gerar arquivos de CCE
            progress.setMensagem("Gerando arquivos CCE para envio, aguarde...");
            DocumentoEmail documentoCCE = gerarDocumentoCCE(doc);

            // Nenhum documento para envio
            if (documentoCCE.getAnexos().isEmpty()) {
                progress.dispose();
                // No notification here, because each path in gerarDocumentoCCE that returns an
                // empty list has already shown a message dialog.
                return false;
            }

            // Montar assunto
            String assunto = empresaAtual.getNome()
                    + " - Carta de Correção - "
                    + doc.getTipoDoc().getDescricao()
                    + " - " + String.format("%08d", doc.getNumero()) + "/"
                    + doc.getSerie();

            // Enviar
            progress.setMensagem("Enviando e-mail para " + emailParaEnvio + ", aguarde...");
            boolean emailSendingRes = emailApiService.enviarEmail(empresaAtual.getNome(), emailParaEnvio, assunto, documentoCCE.getModeloEmail(), documentoCCE.getAnexos().toArray(new File[0]));

            // Runs whether or not the send succeeded; only files ending in ".pdf" are deleted, so
            // the XML attachment is left in place.
            documentoCCE.getAnexos().stream()
                    .filter(f -> f.getPath().endsWith(".pdf"))
                    .forEach(File::delete); // Remove o PDF gerado

            progress.dispose();

            if (emailSendingRes) {
                Notificacao.monta().setIcon("icons8_check_all_110px.png").setMensagem("Sucesso!\nE-mail enviado para " + emailParaEnvio).get();
                log.info("Carta de correção enviada com sucesso para: {}", emailParaEnvio);

                // Remove os PDFs gerados
                documentoCCE.getAnexos().stream()
                        .filter(f -> f.getPath().toLowerCase().endsWith(".pdf"))
                        .forEach(File::delete);

            } else {
                Notificacao.monta().setIcon("icons8_sad_110px.png").setMensagem("Erro!\nNão foi possível enviar E-mail para " + emailParaEnvio).get();
                log.error("Falha ao enviar carta de correção para: {}", emailParaEnvio);
            }

            return emailSendingRes;

        } catch (Exception ex) {
            progress.dispose();
            log.error("Erro ao enviar carta de correção: {}", ex.getMessage(), ex);
            DialogException.open("Problemas ao realizar envio de e-mail", ex).get();
            return false;
        }
    }

    //Recupera o email principal do cliente
    private static String obterEmailParaEnvio(Doc entity, boolean solicitaEmail) throws Exception {
        // Asks for an address when forced by the flag, when there is no client, or when the
        // client's email is blank; otherwise the stored address is used.
        if (solicitaEmail
                || !entity.getCliForn().isPresent()
                || (entity.getCliForn().isPresent() && StringUtils.isBlank(entity.getCliForn().get().getEmail()))
        ) {
            return SolicitaEmail.open().get();

        } else {
            if (entity.getCliForn().isPresent() && StringUtils.isNotBlank(entity.getCliForn().get().getEmail())) {

                String emailCliente = entity.getCliForn().get().getEmail();
                if (emailCliente.contains(";")) {
                    return selecionarEmailDeMultiplos(emailCliente);
                } else {
                    return emailCliente;
                }
            }
            return "";
        }
    }

    //Recupera o email principal do cliente
    private static String obterEmailParaEnvioCCE(Doc doc) throws Exception {
        // Same rule as obterEmailParaEnvio without the forcing flag.
        if (!doc.getCliForn().isPresent()
                || (doc.getCliForn().isPresent() && StringUtils.isBlank(doc.getCliForn().get().getEmail()))
        ) {
            return SolicitaEmail.open().get();

        } else {
            if (doc.getCliForn().isPresent() && StringUtils.isNotBlank(doc.getCliForn().get().getEmail())) {

                String emailCliente = doc.getCliForn().get().getEmail();
                if (emailCliente.contains(";")) {
                    return EmailService.selecionarEmailDeMultiplos(emailCliente);
                } else {
                    return emailCliente;
                }
            }
            return "";
        }
    }

    //Seleciona um entre multiplos emails recuperados pro entity
    private static String selecionarEmailDeMultiplos(String emails) {
        String[] emailArray = emails.split(";");

        JLabel jLabel = new JLabel("Selecione o e-mail do cliente!     ");
        JComboBox<String> combo = new JComboBox<>();
        for (String email : emailArray) {
            combo.addItem(StringUtils.trim(email));
        }
        combo.addAncestorListener(new RequestFocusListener());
        Object[] ob = {jLabel, combo};
        // A null parent makes JOptionPane centre the dialog on the screen.
        int confirma = JOptionPane.showConfirmDialog(null, ob, "Atenção", JOptionPane.OK_CANCEL_OPTION);
        if (confirma == JOptionPane.OK_OPTION) {
            // trimToNull gives null for a blank choice, which enviar treats as blank and stops on.
            return StringUtils.trimToNull(combo.getSelectedItem().toString());
        }
        // Cancel or closing the dialog yields an empty string, which enviar treats as no address.
        return "";
    }

    //Gera os documentos para envio, conforme tipo do documento
    private static DocumentoEmail gerarDocumentoParaEnvio(Doc entity, FrmStatusProgress progress) throws Exception {
        // OS and PDV render a PDF into a "PDFs" folder relative to the working directory; NFE and
        // NFCE render the PDF under a name built from the document key and attach the XML first,
        // then the PDF.
        List<File> anexos = new ArrayList<>();
        // Stays null for unsupported types, whose attachment list is empty so enviar stops before
        // sending.
        String modeloEmail = null;
        switch (entity.getTipoDoc()) {
            // The file name joins series and number without a separator: series 1 and number 25
            // give "PDFs/125.pdf".
            case OS -> {
                //Definir pasta de saida
                File pastaPdfs = new File("PDFs");
                if (!pastaPdfs.exists()) {
                    pastaPdfs.mkdirs();
                }
                //Montar caminho com nome do PDF
                String caminhoPdf = pastaPdfs.getPath() + File.separator + entity.getSerie() + entity.getNumero() + ".pdf";
                //Preparar Jasper para exportação
                JasperPrint jpPrint = JasperUtil.getOS(entity);
                JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                anexos.add(new File(caminhoPdf));
                modeloEmail = EnvioResumo.set(entity).getOS();
            }
            case PDV -> {
                //Definir pasta de saida
                File pastaPdfs = new File("PDFs");
                if (!pastaPdfs.exists()) {
                    pastaPdfs.mkdirs();
                }
                //Montar caminho com nome do PDF
                String caminhoPdf = pastaPdfs.getPath() + File.separator + entity.getSerie() + entity.getNumero() + ".pdf";
                //Preparar Jasper para exportação
                JasperPrint jpPrint = JasperUtil.getPDV(entity);
                JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                anexos.add(new File(caminhoPdf));
                modeloEmail = EnvioResumo.set(entity).getPDV();
            }
            case NFE -> {
                String caminhoPdf = entity.getArquivoXml(entity.getChave() + "-nfe.pdf").getPath();
                //Preparar Jasper para exportação
                JasperPrint jpPrint = JasperUtil.getNFE(entity);
                JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                // The XML file is attached without an existence check in this method.
                anexos.add(entity.getArquivoXml());
                anexos.add(new File(caminhoPdf));
                modeloEmail = EnvioResumo.set(entity).getNfe();
            }
            case NFCE -> {
                String caminhoPdf = entity.getArquivoXml(entity.getChave() + "-nfce.pdf").getPath();
                //Preparar Jasper para exportação
                JasperPrint jpPrint = JasperUtil.getNFCE(entity);
                JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                anexos.add(entity.getArquivoXml());
                anexos.add(new File(caminhoPdf));
                modeloEmail = EnvioResumo.set(entity).getNfce();
            }
            default -> {
                log.warn("Tipo de documento não suportado para envio: {}", entity.getTipoDoc());
            }
        }
        return new DocumentoEmail(anexos, modeloEmail);
    }

    /**
     * Only NFE is accepted: a PDF is rendered from the correction XML, named from a fixed prefix,
     * the key and a suffix, and both files are attached. The template is fetched before the
     * switch, so every return carries it.
     */
    private static DocumentoEmail gerarDocumentoCCE(Doc doc) throws Exception {
        List<File> anexos = new ArrayList<>();
        String modeloEmail = EnvioResumo.set(doc).getCCe();

        switch (doc.getTipoDoc()) {
            case NFE -> {
                // Arquivo XML
                File caminhoXml = doc.getArquivoXml("110110" + doc.getChave() + "01-nfe.xml");
                // isFile is true only for an existing regular file, so a missing path or a
                // directory takes the else branch.
                if (caminhoXml.isFile() && caminhoXml.exists()) {
                    //Arquivo PDF
                    File caminhoPdf = doc.getArquivoXml("110110" + doc.getChave() + "01-nfe.pdf");
                    //Instanciar objeto do Jasper
                    JasperPrint jpPrint = JasperUtil.getCCE(caminhoXml.getPath());
                    JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf.getPath());
                    //Adicionando arquivos aos anexos
                    anexos.add(caminhoXml);
                    anexos.add(caminhoPdf);

                } else {
                    JOptionPane.showMessageDialog(null, "Arquivo não encontrado e/ou não é válido!\n\n" + caminhoXml.getPath());
                }

                //Validação extra do arquivo
                for (File anexo : anexos) {
                    if (anexo.isFile() && anexo.exists()) {
                        continue;
                    }
                    JOptionPane.showMessageDialog(null, "Arquivo para envio não existe e/ou não é válido!\n\n" + anexo.getPath());
                    return new DocumentoEmail(new ArrayList<>(), modeloEmail);
                }
                return new DocumentoEmail(anexos, modeloEmail);
            }
            default -> {
                JOptionPane.showMessageDialog(null, "Documento não permitido para envio de CC-e!");
                return new DocumentoEmail(anexos, modeloEmail);
            }
        }
    }

    /**
     * Classe interna para encapsular dados do documento
     */
    private static class DocumentoEmail {

        /**
         * The same list is returned by getAnexos and mutated by enviar when it appends extra
         * attachments.
         */
        private final List<File> anexos;
        private final String modeloEmail;

        public DocumentoEmail(List<File> anexos, String modeloEmail) {
            // A null list becomes an empty one, so the callers' getAnexos().isEmpty() checks never
            // meet null.
            this.anexos = anexos != null ? anexos : new ArrayList<>();
            this.modeloEmail = modeloEmail;
        }

        public List<File> getAnexos() {
            return anexos;
        }

        public String getModeloEmail() {
            return modeloEmail;
        }
    }
}
