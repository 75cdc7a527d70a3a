package info.valnodor.erp.entity.exportador;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;

import org.apache.commons.lang3.StringUtils;

public class ExportadorXmlDoc {

    private DocUtil.TipoDoc tipoDoc;

    private String tipoNfe;

    private int numero;

    private String serie;

    @Resolvable(colName = "Data", formatter = LocalDateFormatter.class)
    private LocalDate data;

    private String destinatario;

    private String chave;

    private String situacao;

    private String protCan;

    @Resolvable(colName = "Valor Total", formatter = MoedaFormatter.class)
    private BigDecimal valor;

    /**
     * Passing null makes getArquivoXml build the default name from chave.
     */
    public File getArquivoXml() {
        return getArquivoXml(null);
    }

    // Cancelamento de NF-e/NFC-e - evento 110111
    public File getArquivoXmlEventoCancelado() {
        // The name is passed explicitly, so only the folder logic of getArquivoXml applies. Any
        // type other than NFE gets the -nfce.xml suffix.
        return getArquivoXml("110111" + chave + "01" + (tipoDoc == DocUtil.TipoDoc.NFE ? "-nfe.xml" : "-nfce.xml"));
    }

    public File getArquivoXml(String nomeArquivo) {

        if (data == null) {
            data = LocalDate.now();
        }

        if (nomeArquivo == null) {
            // trimToEmpty turns a null chave into an empty prefix, leaving just the suffix as the
            // name.
            nomeArquivo = StringUtils.trimToEmpty(chave) + (tipoDoc == DocUtil.TipoDoc.NFE ? "-nfe.xml" : "-nfce.xml");
        }

        // Reads the current company from FrmPrincipal on each call. Any tipoDoc other than NFE,
        // including null, uses the NFC-e folder.
        File caminhoXml = new File(tipoDoc == DocUtil.TipoDoc.NFE
                ? FrmPrincipal.getEmpresaAtual().getNfeCaminhoXml()
                : FrmPrincipal.getEmpresaAtual().getNfceCaminhoXml());

        // The month is zero-padded, so a year Y and month 3 give a subfolder named Y-03 under the
        // base path.
        File pastaAnoMes = new File(caminhoXml.getPath() + File.separator + data.getYear() + "-" + String.format("%02d", data.getMonthValue()));

        return new File(pastaAnoMes.getPath() + File.separator + nomeArquivo);
    }

    public Doc toDoc() {

        Doc doc = new Doc();
        doc.setTipoDoc(tipoDoc);
        doc.setNumero(numero);
        doc.setSerie(serie);
        doc.setDataEmissao(data);
        doc.setNomeCliForn(destinatario);
        doc.setChave(chave);
        // The Doc situation is always the approved value for the type, whatever situacao string is
        // held here.
        doc.setSituacao(DocUtil.TipoDoc.NFE.equals(tipoDoc) ? DocUtil.Situacao.NFE_APROVADA : DocUtil.Situacao.NFCE_APROVADA);
        doc.setProtCan(protCan);

        return doc;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return tipoDoc;
    }

    public String getTipoNfe() {
        return tipoNfe;
    }

    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public LocalDate getData() {
        return data;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public String getChave() {
        return chave;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getProtCan() {
        return protCan;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setTipoDoc(final DocUtil.TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setTipoNfe(final String tipoNfe) {
        this.tipoNfe = tipoNfe;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setSerie(final String serie) {
        this.serie = serie;
    }

    public void setData(final LocalDate data) {
        this.data = data;
    }

    public void setDestinatario(final String destinatario) {
        this.destinatario = destinatario;
    }

    public void setChave(final String chave) {
        this.chave = chave;
    }

    public void setSituacao(final String situacao) {
        this.situacao = situacao;
    }

    public void setProtCan(final String protCan) {
        this.protCan = protCan;
    }

    public void setValor(final BigDecimal valor) {
        this.valor = valor;
    }

}
