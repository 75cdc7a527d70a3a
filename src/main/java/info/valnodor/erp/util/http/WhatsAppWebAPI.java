/*
 * Prepares a chat message and opens it as a link in the desktop browser. setDoc fills the text
 * with a summary of a sales or fiscal document plus download links and picks the recipient phone
 * from the document's client, asking the user when two numbers exist; send then URL-encodes the
 * text, normalises the phone and hands the address to the system browser. Both methods share the
 * text and phone fields, so setLinksAdicionais must be called before setDoc to appear, and a phone
 * set before setDoc is replaced when the client has one.
 */
package info.valnodor.erp.util.http;

import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhatsAppWebAPI {

    private static final Logger log = LoggerFactory.getLogger(WhatsAppWebAPI.class);
    
    /**
     * Base of the send address; text and phone are appended as query parameters.
     */
    private static final String URL = "https://api.whatsapp.com/send?";
    private static final String ENTER = "%0D%0A";
    private static final String SPACE = "%20";

    private String phone;
    private String text;

    private String linkXML;
    private String linkPDF;
    private String linksAdicionais;

    public WhatsAppWebAPI setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public WhatsAppWebAPI setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return this.text;
    }

    public WhatsAppWebAPI setLinkXML(String linkXML) {
        this.linkXML = linkXML;
        return this;
    }

    public WhatsAppWebAPI setLinkPDF(String linkPDF) {
        this.linkPDF = linkPDF;
        return this;
    }

    public WhatsAppWebAPI setLinksAdicionais(String linksAdicionais) {
        this.linksAdicionais = linksAdicionais;
        return this;
    }

    /**
     * Needs a non-null document; document types not listed fall to a generic purchase wording. The
     * link is appended as given with no line break after it, so any separator before the extra
     * links must be inside it.
     */
    public WhatsAppWebAPI setDoc(Doc doc, String link) {

        StringBuilder template = new StringBuilder();

        template.append("Segue um resumo ");

        switch (doc.getTipoDoc()) {
            case PDV:
                template.append("do seu *Pedido de Venda*");
                break;
            case OS:
                template.append("da sua *Ordem de Serviço*");
                break;
            case NFCE:
                template.append("da sua *Nota Fiscal Consumidor Eletrônica*");
                break;
            case NFE:
                template.append("da sua *Nota Fiscal Eletrônica*");
                break;
            default:
                template.append("da sua *Compra*");
                break;
        }

        
        
        template.append(" e junto os links para que consiga obter os arquivos solicitados.")
                .append("\r\n");

        template.append("*Numero:* ")
                .append(doc.getNumero())
                .append("    ")
                .append(" *Série:* ")
                .append(doc.getSerie())
                .append("\r\n");

        template.append("*Valor Total:* ")
                .append(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD))
                .append("\r\n");

        if (StringUtils.isNotBlank(doc.getChave())) {
            // Only the digits of the access key are kept, so separators or spaces in the stored
            // key are dropped.
            template.append("*Chave de acesso:* ")
                .append(doc.getChave().replaceAll("\\D", ""))
                .append("\r\n\r\n");
        }

        template.append("Para baixar os arquivos, clique nos links abaixo:")
                .append("\r\n");

        template.append(link);

        if (StringUtils.isNotBlank(linksAdicionais)) {
            template.append(linksAdicionais).append("\r\n");
        }

        text = template.toString();

        // Tratamento Contatos
        if (doc.getCliForn().isPresent()) {
            
            String telefone1 = doc.getCliForn().get().getTelefone1();
            String telefone2 = doc.getCliForn().get().getTelefone2();
            
            // With both numbers present the user picks one in a dialog; cancelling leaves phone at
            // whatever it held before.
            if (StringUtils.isNotBlank(telefone1) && StringUtils.isNotBlank(telefone2)){
                
                JLabel jLabel = new JLabel("Selecione o numero para envio!     ");
                JComboBox<String> combo = new JComboBox<>();
                combo.addItem(telefone1);
                combo.addItem(telefone2);
                combo.addAncestorListener(new RequestFocusListener());
                
                Object[] mensagem = {jLabel, combo};

                int confirma = JOptionPane.showConfirmDialog(null, mensagem, "Atenção", JOptionPane.OK_CANCEL_OPTION);

                if (confirma == JOptionPane.OK_OPTION) {
                    setPhone(combo.getSelectedItem().toString());
                }
                
            } else if(StringUtils.isNotBlank(doc.getCliForn().get().getTelefone1())) {
                setPhone(doc.getCliForn().get().getTelefone1());
            } else if(StringUtils.isNotBlank(doc.getCliForn().get().getTelefone2())) {
                setPhone(doc.getCliForn().get().getTelefone2());
            }
            
        }

        return this;
    }

    /**
     * Returns true once the browser was asked to open the address; any failure, including a null
     * text, shows an error dialog and returns false.
     */
    public boolean send() {
        
        boolean enviado = false;
        
        try {
            StringBuilder msgSend = new StringBuilder();
            msgSend.append(URL);
            msgSend.append("text=")
                    .append(URLEncoder.encode(text, "UTF-8").replace("+","%20"));

            if(StringUtils.isNotBlank(phone)){
                
                // Only digits are kept, then a prefix is chosen by digit count: 8 digits starting
                // with 3 and any 9 digits get 5555, 10 digits starting with 543 or 553 and any 11
                // digits get 55, other lengths none. Example: 912345678 becomes 5555912345678.
                String msgPhone = phone.replaceAll("\\D", "");
                msgSend.append("&phone=");
                
                // Validações telefone: prefixa DDI/DDD conforme o tamanho do numero
                if(msgPhone.length()==8 && msgPhone.startsWith("3")){
                    msgSend.append("5555");
                } else if(msgPhone.length()==9){
                    msgSend.append("5555");
                } else if(msgPhone.length()==10 && (msgPhone.startsWith("543") || msgPhone.startsWith("553"))){
                    msgSend.append("55");
                }else if(msgPhone.length()==11){
                    msgSend.append("55");
                }
                
                msgSend.append(msgPhone);
            }

            URI uri = URI.create(msgSend.toString());
            // Desktop.browse throws when the platform lacks browse support, which lands in the
            // catch below.
            Desktop.getDesktop().browse(uri);
            enviado = true;
        } catch (Exception ex) {
            enviado = false;
            DialogException.open("Problemas ao enviar mensagem para o uTalk", ex).get();
        }
        return enviado;
    }

}
