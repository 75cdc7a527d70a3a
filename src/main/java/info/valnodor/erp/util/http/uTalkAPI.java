/*
 * Composes a chat message summarising a sales or fiscal document and sends it to a phone number
 * with a single HTTPS GET request. The constructor loads the sending token from the parameter
 * store. Fluent setters fill in the recipient, text and links. send builds the request and reports
 * the outcome as a boolean. setDoc reads linkPDF, linkXML and linksAdicionais at the moment it
 * runs and overwrites msg, so the links must be set before setDoc, and a later setMsg replaces the
 * composed text.
 */
package info.valnodor.erp.util.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class uTalkAPI {
  private static final Logger log = LoggerFactory.getLogger(uTalkAPI.class);
  private static final String SPACE = "%20";

  private String to;
  private String msg;
  private String token;

  private String linkXML;
  private String linkPDF;
  private String linksAdicionais;

  private ParametroController parametroController = new ParametroController();
  private Parametros params;

  /**
   * Queries the parameter store with a single-key filter and keeps its token, which setToken can
   * override afterwards.
   */
  public uTalkAPI() {
    List<String> filtro = new ArrayList<>();

    filtro.add("FOPCSISTEMA-NFe-UTALKTOKEN");

    this.params = parametroController.getAll(filtro);
    this.token = params.getNFeUTalkToken();
  }
  public uTalkAPI setTo(String to) {
    if (StringUtils.isNotBlank(to)) {
      // Keeps digits only and pads to 13 digits. "(11) 98765-4321" yields 11 digits and becomes
      // "5511987654321", and "987654321" yields 9 digits and becomes "5555987654321". Any other
      // length is stored unchanged, and a blank argument leaves the previous recipient in place.
      String sendTo = to.replaceAll("\\D","");
      if ((sendTo.length() == 9)) {
        sendTo = "5555" + sendTo;
      } else if ((sendTo.length() == 11)) {
        sendTo = "55" + sendTo;
      }
      this.to = sendTo;
    }
    return this;
  }
  public uTalkAPI setMsg(String msg) {
    this.msg = msg;
    return this;
  }
  public uTalkAPI setToken(String token) {
    this.token = token;
    return this;
  }
  public uTalkAPI setLinkXML(String linkXML) {
    this.linkXML = linkXML;
    return this;
  }
  public uTalkAPI setLinkPDF(String linkPDF) {
    this.linkPDF = linkPDF;
    return this;
  }
  public uTalkAPI setLinksAdicionais(String linksAdicionais) {
    this.linksAdicionais = linksAdicionais;
    return this;
  }
  /**
   * Rebuilds msg from scratch on each call; the document type only changes the opening phrase, and
   * any unlisted type gets the generic purchase wording.
   */
  public uTalkAPI setDoc(Doc doc) {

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
    }
    template.append(" e junto os links para que consiga obter os arquivos solicitados.").append("\r\n");
    template.append("*Numero:* ").append(doc.getNumero()).append("    ").append(" *Série:* ").append(doc.getSerie()).append("\r\n");
    template.append("*Valor Total:* ").append( FormatterUtil.currency(doc.getVlrTotal()) ).append("\r\n");

    if (StringUtils.isNotBlank(doc.getChave())) {
      // The access key is reduced to digits and followed by an empty line that separates the
      // summary from the links.
      template.append("*Chave de acesso:* ").append(doc.getChave().replaceAll("\\D","")).append("\r\n\r\n");
    }

    if (StringUtils.isNotBlank(linkPDF)) {
      template.append("*NFe PDF:* ").append(linkPDF).append("\r\n");
    }

    if (StringUtils.isNotBlank(linkXML)) {
      template.append("*NFe XML:* ").append(linkXML).append("\r\n");
    }

    if (StringUtils.isNotBlank(linksAdicionais)) {
      template.append(linksAdicionais).append("\r\n");
    }

    this.msg = template.toString();

    // Telefone1 wins over Telefone2; with no client or no phone, the recipient keeps whatever
    // setTo stored earlier, possibly nothing.
    if (doc.getCliForn().isPresent()) {
      if (StringUtils.isNotBlank(doc.getCliForn().get().getTelefone1())) {
        setTo(doc.getCliForn().get().getTelefone1());
      }
      else if (StringUtils.isNotBlank(doc.getCliForn().get().getTelefone2())) {
        setTo(doc.getCliForn().get().getTelefone2());
      }
    }
    return this;
  }
  public boolean send() {
    boolean enviado = false;

    // A missing recipient is reported in a dialog and no request is made.
    if (!StringUtils.isNotBlank(this.to)) {
      JOptionPane.showMessageDialog(FrmPrincipal.getInstancia(), "Cliente sem numero de telefone informado no cadastro!");
      return false;
    }

    try {
      HttpGet httpGet;
      String result   = null;

      URIBuilder builder = new URIBuilder();

      // URIBuilder percent-encodes the query values, so line breaks and asterisks in msg travel
      // intact; id is a fresh random 8-character value on each call, and "@c.us" is appended to
      // the number.
      builder.setScheme("https").setHost("v1.utalk.chat")
                    .setPath("/send/" + token + "/")
                    .setParameter("cmd", "chat")
                    .setParameter("id", ErpUtil.randomStr(8))
                    .setParameter("to", to + "@c.us")
                    .setParameter("msg", msg);

      URI uri = builder.build();

      httpGet = new HttpGet(uri);

      httpGet.addHeader("accept", "application/json; charset=utf-8");
      httpGet.addHeader("X-Requested-With", "XMLHttpRequest");

      try(CloseableHttpClient httpClient = HttpClients.createDefault(); ) {
        try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
          result = EntityUtils.toString(response.getEntity());

          // Success only means a body arrived and parsed as JSON; its fields are not checked,
          // while client, network or parse errors all land in the catch below.
          JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);

          System.out.println("RESULT: " + jsonObject);

          enviado = true;
        }
      }
    } catch (Exception e) {
      enviado = false;

      // Failures are shown to the user through DialogException, and send returns false.
      DialogException.open("Problemas ao enviar mensagem para o uTalk", e).get();
    }

    return enviado;
  }
}
