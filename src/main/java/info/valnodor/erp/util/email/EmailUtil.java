package info.valnodor.erp.util.email;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.GerenciamentoEmailController;
import info.valnodor.erp.entity.GerenciamentoEmail;
import info.valnodor.erp.util.ErpConfig;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilitária para realizar envio de e-mails
 */
public class EmailUtil {

    private static final Logger log = LoggerFactory.getLogger("EmailUtil");

    /**
     * Controlador de transações para E-mail
     */
    private GerenciamentoEmailController gerenciamentoEmailController = new GerenciamentoEmailController();

    /**
     * O host do servidor de email
     */
    private String host = "";

    /**
     * A porta do servidor SMTP
     */
    private int port = 0;

    /**
     * Gerenciamento de envio
     */
    private GerenciamentoEmail gerenciamento;

    /**
     * O nome de exibição enviado por e-mail (geralmente o nome do programa)
     */
    private String fromName = "";

    /**
     * O e-mail do rementente
     */
    private String fromAdd = "";

    /**
     * E-mail do destinatario
     */
    private String toAdd = "";
    /**
     * E-mail(s) para copia
     */
    private String toAddCC = "";

    /**
     * E-mail para Reply To (Responder Para)
     */
    private String replyTo = "";

    /**
     * Usuário no servidor SMTP
     */
    private String username = "";

    /**
     * Password no servidor SMTP
     */
    private String password = "";

    /**
     * Assunto do e-mail
     */
    private String subject = "";

    /**
     * Mensagem do E-mail (pode conter HTML)
     */
    private String msg = "";
    /**
     * Anexos para o e-mail
     */
    private File[] attachments;
    /**
     * Constructor
     *
     * It will load EMAIL configurations when instanciating this class.
     */
    public EmailUtil() {
        this.gerenciamento = new GerenciamentoEmail();
        this.host = ErpConfig.getProperty("host.mail.name");
        this.port = Integer.parseInt(ErpConfig.getProperty("host.mail.port.smtp", "587"));
        this.username = ErpConfig.getProperty("host.mail.user");
        this.password = ErpConfig.getProperty("host.mail.password");
        this.fromName = ErpConfig.getProperty("host.mail.from.name");
        this.fromAdd = ErpConfig.getProperty("host.mail.user");
    }

    /**
     * Cria uma instância de {@code EmailUtil}
     */
    public static EmailUtil builder() {
        return new EmailUtil();
    }
    public EmailUtil setGerenciamento(GerenciamentoEmail gerenciamento) {
        this.gerenciamento = gerenciamento;
        return this;
    }

    /**
     * Define o host do servidor de E-mail. Ex: smtp.gmail.com
     */
    public EmailUtil setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * Define a porta do servidor SMTP
     */
    public EmailUtil setPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * Define o endereço do rementente.
     */
    public EmailUtil setFromAddress(String fromAdd) {
        this.fromAdd = fromAdd;
        return this;
    }

    /**
     * Define o nome do remetente do e-mail
     */
    public EmailUtil setFromName(String fromName) {
        this.fromName = fromName;
        return this;
    }

    /**
     * Define o e-mail para o qual a mensagem vai ser enviada
     */
    public EmailUtil setToAddress(String toAdd) {
        this.toAdd = toAdd;
        return this;
    }

    /**
     * Define o(s) email(s) do(s) destinatário(s) cópia (Bcc)
     * Se mais que 1 email, separar com ; (ponto-e-virgula)
     * @param toAddCC - Emails para copiar na msg
     * @return esta instância
     */
    public EmailUtil setToAddressCC(String toAddCC) {
        this.toAddCC = toAddCC;
        return this;
    }

    /**
     * Define o e-mail para o qual o destinatário vai responder
     */
    public EmailUtil setReplyTo(String replyTo) {
        this.replyTo = replyTo;
        return this;
    }

    /**
     * Define o usuário (login do SMTP)
     */
    public EmailUtil setUsername(String username) {
        this.username = username;
        return this;
    }

    /**
     * Define o password do SMTP
     */
    public EmailUtil setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Define o assunto do e-mail
     */
    public EmailUtil setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Define a mensagem do e-mail (Pode ser um HTML)
     */
    public EmailUtil setMessage(String message) {
        this.msg = message;
        return this;
    }

    /**
     * Define os anexos para o e-mail
     */
    public EmailUtil setAttachments(File[] files) {
        this.attachments = files;
        return this;
    }

    /**
     * Valida se todos os dados obrigatórios foram setados
     */
    private boolean isPropertiesSet() {
        return  
                StringUtils.isNotBlank(host) && port > 0 && 
                StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password) &&
                StringUtils.isNotBlank(toAdd) && StringUtils.isNotBlank(fromAdd) &&
                StringUtils.isNotBlank(subject) && StringUtils.isNotBlank(msg);
    }

    /**
     * Envia o e-mail
     */
    public boolean sendMail() {
        if (!isPropertiesSet()) {
            log.info("Required Mail Properties are not set. Attachments will not be sent");
            return false;
        }
        boolean sucesso = false;
        gerenciamento.setHostName(host);
        gerenciamento.setHostPort(port);
        gerenciamento.setHostUser(username);
        gerenciamento.setDestinatario(toAdd);
        gerenciamento.setDestinatarioCc(toAddCC);
        
        Properties prop = new Properties();
		prop.put("mail.smtp.auth", true);
		prop.put("mail.smtp.starttls.enable", "true");
		prop.put("mail.smtp.host", host);
		prop.put("mail.smtp.port", port);
		prop.put("mail.smtp.ssl.checkserveridentity", "true");
		// Unset, this mail library enables only TLSv1, which Java 17 refuses.
		prop.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.3");
        log.info("Propriedades de E-mail criadas");
		Session session = Session.getInstance(prop, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		session.setDebug(false);
        log.info("Sessao de E-mail criada");
		try {
			Message message = new javax.mail.internet.MimeMessage(session);
			message.setFrom(new InternetAddress(fromAdd, fromName));
			if (StringUtils.isNotBlank(replyTo)) {
                message.setReplyTo(InternetAddress.parse(replyTo.replace(";", ",").replace(" ", ",")));
            } else {
				replyTo = FrmPrincipal.getEmpresaAtual().getEmail();
				if (StringUtils.isNotBlank(replyTo)) {
					message.setReplyTo(InternetAddress.parse(replyTo.replace(";", ",").replace(" ", ",")));
				}
            }
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAdd.replace(";", ",").replace(" ", ",")));
            // copiar para empresa?
            boolean isCopiarEnvioEmailParaEmpresa = FrmPrincipal.getUsuarioAtual() != null && ErpApplication.EProp.prop()
                    .getBoolean("valnodor." + "usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".copiarEnvioEmailParaEmpresaCC", false);

            if (FrmPrincipal.getUsuarioAtual() != null && isCopiarEnvioEmailParaEmpresa) {
                toAddCC += ";" + FrmPrincipal.getEmpresaAtual().getEmail();
            }
			if (StringUtils.isNotBlank(toAddCC)) {
				String toAddCCEnvio = toAddCC.replace(";", ",").replace(" ", ",")
                        .replaceAll(",{2,}", ",")
                        .replaceAll("^,|,$", "");
				log.info(String.format("BCC: %s", toAddCCEnvio));
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(toAddCCEnvio));
			}
			message.setSubject(subject);

            if (attachments != null && attachments.length > 0) {
                gerenciamento.setAnexos(attachments.length);
                MimeBodyPart mimeBodyPart = new MimeBodyPart();
                mimeBodyPart.setContent(msg, "text/html; charset=UTF-8");

                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(mimeBodyPart);

                log.info(attachments.length + " anexos encontrados");

                for (File file : attachments) {
                    MimeBodyPart attachmentBodyPart = new MimeBodyPart();
                    attachmentBodyPart.attachFile(file);
                    multipart.addBodyPart(attachmentBodyPart);
                }

                message.setContent(multipart);
            } else {
                message.setContent(msg, "text/html; charset=UTF-8");
            }

            Transport transport = session.getTransport("smtp");
            try {
                transport.connect(host, port, username, password);
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                transport.close();
            }
            gerenciamento.setEnviado(true);
            log.info("MENSAGEM ENVIADA COM SUCESSO!");

            sucesso = true;
		} catch (Exception e) {
			log.error("######## MENSAGEM NÃO ENVIADA!. ########");
            log.error(ExceptionUtils.getStackTrace(e));
            gerenciamento.setEnviado(false);
            gerenciamento.setDescricaoErro(ErpUtil.limitaString(e.getMessage(), 150));
            sucesso = false;
		}
        return sucesso;
	}

}
