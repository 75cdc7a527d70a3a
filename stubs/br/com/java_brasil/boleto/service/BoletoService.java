// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.service;

import br.com.java_brasil.boleto.model.BoletoBanco;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.model.InformacaoModel;
import br.com.java_brasil.boleto.model.Pagador;
import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.ConfiguracaoSicoobCnab240;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.SicoobCnab240;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.SicoobUtil;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Entry point of the boleto library for one bank layout: remittance file, return file, and the
 * printed boleto (PDF with digitable line and Interleaved 2 of 5 bar code).
 */
public class BoletoService {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final BoletoBanco banco;
    private final ConfiguracaoSicoobCnab240 configuracao;
    private final SicoobCnab240 cnab;

    public BoletoService(BoletoBanco banco, ConfiguracaoSicoobCnab240 configuracao) {
        if (banco != BoletoBanco.SICOOB_CNAB240) {
            throw new IllegalArgumentException("Banco não suportado: " + banco);
        }
        this.banco = banco;
        this.configuracao = configuracao;
        this.cnab = new SicoobCnab240(configuracao);
    }

    /**
     * The CNAB240 remittance file (lines of 240 positions, CRLF) for the given titles.
     */
    public String gerarArquivoRemessa(List<RemessaRetornoModel> remessas) {
        return cnab.gerarArquivoRemessa(remessas);
    }

    /**
     * Reads a CNAB240 return file; one entry per title (segments T and U).
     */
    public List<RemessaRetornoModel> importarArquivoRetorno(String arquivo) {
        return cnab.importarArquivoRetorno(arquivo);
    }

    public String getCodigoBarras(BoletoModel boleto) {
        return SicoobUtil.codigoBarras(boleto, configuracao.getModalidade());
    }

    public String getLinhaDigitavel(BoletoModel boleto) {
        return SicoobUtil.linhaDigitavel(getCodigoBarras(boleto));
    }

    /**
     * The boleto as a PDF (A4): payer's receipt and the compensation slip with the bar code.
     */
    public byte[] imprimirBoleto(BoletoModel boleto) {
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            Document documento = new Document(PageSize.A4, 30, 30, 30, 30);
            PdfWriter writer = PdfWriter.getInstance(documento, saida);
            documento.open();
            String codigoBarras = getCodigoBarras(boleto);
            String linhaDigitavel = SicoobUtil.linhaDigitavel(codigoBarras);

            documento.add(cabecalho("Recibo do Pagador"));
            documento.add(campos(boleto));
            Paragraph corte = new Paragraph("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - Corte na linha pontilhada",
                    new Font(Font.HELVETICA, 6));
            corte.setSpacingBefore(12);
            corte.setSpacingAfter(12);
            documento.add(corte);
            documento.add(cabecalho(linhaDigitavel));
            documento.add(campos(boleto));

            BarcodeInter25 barras = new BarcodeInter25();
            barras.setCode(codigoBarras);
            barras.setGenerateChecksum(false);
            barras.setFont(null);
            barras.setBarHeight(36);
            barras.setN(3);
            PdfContentByte cb = writer.getDirectContent();
            Image imagem = barras.createImageWithBarcode(cb, null, null);
            imagem.setSpacingBefore(8);
            documento.add(imagem);
            documento.close();
            return saida.toByteArray();
        } catch (DocumentException e) {
            throw new IllegalStateException("Erro ao gerar PDF do boleto: " + e.getMessage(), e);
        }
    }

    private PdfPTable cabecalho(String texto) throws DocumentException {
        PdfPTable tabela = new PdfPTable(new float[] {2, 1, 7});
        tabela.setWidthPercentage(100);
        tabela.addCell(celula(banco.getNome(), new Font(Font.HELVETICA, 12, Font.BOLD)));
        tabela.addCell(celula(banco.getCodigo() + "-0", new Font(Font.HELVETICA, 12, Font.BOLD)));
        PdfPCell linha = celula(texto, new Font(Font.COURIER, 11, Font.BOLD));
        linha.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tabela.addCell(linha);
        return tabela;
    }

    private PdfPTable campos(BoletoModel boleto) throws DocumentException {
        PdfPTable tabela = new PdfPTable(new float[] {2, 2, 2, 2, 2, 3});
        tabela.setWidthPercentage(100);
        String local = textos(boleto.getLocaisDePagamento());
        campo(tabela, "Local de pagamento", local.isEmpty() ? "Pagável em qualquer banco" : local, 5);
        campo(tabela, "Vencimento", data(boleto.getDataVencimento()), 1);
        campo(tabela, "Beneficiário", boleto.getBeneficiario().getNomeBeneficiario() + " - CPF/CNPJ " + boleto.getBeneficiario().getDocumento(), 5);
        campo(tabela, "Agência/Código beneficiário", boleto.getBeneficiario().getAgencia() + " / " + boleto.getBeneficiario().getNumeroConvenio(), 1);
        campo(tabela, "Data do documento", data(boleto.getDataEmissao()), 1);
        campo(tabela, "Nº do documento", boleto.getNumeroDocumento(), 1);
        campo(tabela, "Espécie doc.", boleto.getEspecieDocumento(), 1);
        campo(tabela, "Aceite", boleto.isAceite() ? "S" : "N", 1);
        campo(tabela, "Data processamento", data(LocalDate.now()), 1);
        campo(tabela, "Nosso número", boleto.getNossoNumero() + "-" + boleto.getDigitoNossoNumero(), 1);
        campo(tabela, "Carteira", boleto.getBeneficiario().getCarteira(), 1);
        campo(tabela, "Espécie", boleto.getEspecieMoeda(), 1);
        campo(tabela, "Parcela", String.valueOf(boleto.getParcela()), 1);
        campo(tabela, "Quantidade", "", 1);
        campo(tabela, "Valor", "", 1);
        campo(tabela, "(=) Valor do documento", moeda(boleto.getValorBoleto()), 1);
        campo(tabela, "Instruções (texto de responsabilidade do beneficiário)", textos(boleto.getInstrucoes()), 6);
        Pagador pagador = boleto.getPagador();
        String endereco = pagador.getEndereco() == null ? ""
                : String.join(" ", nn(pagador.getEndereco().getLogradouro()), nn(pagador.getEndereco().getNumero()),
                        nn(pagador.getEndereco().getBairro()), nn(pagador.getEndereco().getCep()),
                        nn(pagador.getEndereco().getCidade()), nn(pagador.getEndereco().getUf())).trim();
        campo(tabela, "Pagador", pagador.getNome() + " - CPF/CNPJ " + pagador.getDocumento() + "\n" + endereco, 6);
        return tabela;
    }

    private static void campo(PdfPTable tabela, String rotulo, String valor, int colunas) {
        Phrase frase = new Phrase(rotulo + "\n", new Font(Font.HELVETICA, 6));
        frase.add(new Phrase(nn(valor), new Font(Font.HELVETICA, 9)));
        PdfPCell celula = new PdfPCell(frase);
        celula.setColspan(colunas);
        celula.setPaddingBottom(4);
        tabela.addCell(celula);
    }

    private static PdfPCell celula(String texto, Font fonte) {
        PdfPCell celula = new PdfPCell(new Phrase(texto, fonte));
        celula.setBorder(PdfPCell.BOTTOM);
        celula.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return celula;
    }

    private static String textos(List<InformacaoModel> informacoes) {
        return informacoes == null ? "" : informacoes.stream().map(InformacaoModel::getTexto).filter(t -> t != null && !t.isBlank())
                .collect(Collectors.joining("\n"));
    }

    private static String data(LocalDate data) {
        return data == null ? "" : data.format(DATA);
    }

    private static String moeda(BigDecimal valor) {
        return valor == null ? "" : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
    }

    private static String nn(String texto) {
        return texto == null ? "" : texto;
    }
}
