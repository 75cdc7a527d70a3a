// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.service.bancos.sicoob_cnab240;

import br.com.java_brasil.boleto.model.Beneficiario;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.model.Endereco;
import br.com.java_brasil.boleto.model.InformacaoModel;
import br.com.java_brasil.boleto.model.Pagador;
import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.model.enums.TipoJurosEnum;
import br.com.java_brasil.boleto.model.enums.TipoMultaEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sicoob remittance and return files in the FEBRABAN CNAB240 layout (lines of 240 positions): file
 * header (0), batch header (1), segments P, Q and R per title in a remittance, T and U per title in
 * a return, batch trailer (5) and file trailer (9).
 */
public class SicoobCnab240 {

    private static final String FIM_LINHA = "\r\n";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("ddMMyyyy");

    private final ConfiguracaoSicoobCnab240 configuracao;

    public SicoobCnab240(ConfiguracaoSicoobCnab240 configuracao) {
        this.configuracao = configuracao;
    }

    // ------------------------------------------------------------------ remittance

    public String gerarArquivoRemessa(List<RemessaRetornoModel> remessas) {
        if (remessas == null || remessas.isEmpty()) {
            throw new IllegalArgumentException("Nenhum título informado para a remessa.");
        }
        Beneficiario beneficiario = remessas.get(0).getBoleto().getBeneficiario();
        String numeroRemessa = remessas.get(0).getNumeroRemessa();
        LocalDateTime agora = LocalDateTime.now();
        List<String> linhas = new ArrayList<>();

        String tipoInscricao = tipoInscricao(beneficiario.getDocumento());
        // Header de arquivo
        linhas.add(new Linha()
                .num(SicoobUtil.CODIGO_BANCO, 3).num("0", 4).alfa("0", 1).alfa("", 9)
                .num(tipoInscricao, 1).num(beneficiario.getDocumento(), 14).alfa("", 20)
                .num(beneficiario.getAgencia(), 5).alfa(beneficiario.getDigitoAgencia(), 1)
                .num(beneficiario.getConta(), 12).alfa(beneficiario.getDigitoConta(), 1).alfa("", 1)
                .alfa(beneficiario.getNomeBeneficiario(), 30).alfa("SICOOB", 30).alfa("", 10)
                .num("1", 1).alfa(agora.format(DATA), 8).alfa(agora.format(DateTimeFormatter.ofPattern("HHmmss")), 6)
                .num(numeroRemessa, 6).num(configuracao.getVersaoLayoutArquivo(), 3).num("0", 5)
                .alfa("", 20).alfa("", 20).alfa("", 29).fim());
        // Header de lote
        linhas.add(new Linha()
                .num(SicoobUtil.CODIGO_BANCO, 3).num("1", 4).alfa("1", 1).alfa("R", 1).num("1", 2).alfa("", 2)
                .num(configuracao.getVersaoLayoutLote(), 3).alfa("", 1)
                .num(tipoInscricao, 1).num(beneficiario.getDocumento(), 15).alfa("", 20)
                .num(beneficiario.getAgencia(), 5).alfa(beneficiario.getDigitoAgencia(), 1)
                .num(beneficiario.getConta(), 12).alfa(beneficiario.getDigitoConta(), 1).alfa("", 1)
                .alfa(beneficiario.getNomeBeneficiario(), 30).alfa("", 40).alfa("", 40)
                .num(numeroRemessa, 8).alfa(agora.format(DATA), 8).num("0", 8).alfa("", 33).fim());

        int sequencial = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (RemessaRetornoModel remessa : remessas) {
            BoletoModel boleto = remessa.getBoleto();
            total = total.add(SicoobUtil.valor(boleto.getValorBoleto()));
            linhas.add(segmentoP(++sequencial, remessa, boleto));
            linhas.add(segmentoQ(++sequencial, remessa, boleto));
            linhas.add(segmentoR(++sequencial, remessa, boleto));
        }
        // Trailer de lote: header + segments + trailer
        linhas.add(new Linha()
                .num(SicoobUtil.CODIGO_BANCO, 3).num("1", 4).alfa("5", 1).alfa("", 9)
                .num(String.valueOf(sequencial + 2), 6)
                .num(String.valueOf(remessas.size()), 6).valor(total, 17)
                .num("0", 6).num("0", 17).num("0", 6).num("0", 17).num("0", 6).num("0", 17)
                .alfa("", 8).alfa("", 117).fim());
        // Trailer de arquivo
        linhas.add(new Linha()
                .num(SicoobUtil.CODIGO_BANCO, 3).num("9999", 4).alfa("9", 1).alfa("", 9)
                .num("1", 6).num(String.valueOf(linhas.size() + 1), 6).num("0", 6).alfa("", 205).fim());
        return String.join(FIM_LINHA, linhas) + FIM_LINHA;
    }

    private String segmentoP(int sequencial, RemessaRetornoModel remessa, BoletoModel boleto) {
        Beneficiario beneficiario = boleto.getBeneficiario();
        // Sicoob nosso número: number with digit (10), parcela (2), modalidade (2), form type (1), blanks (5)
        String nossoNumero = SicoobUtil.pad(boleto.getNossoNumero(), 9) + SicoobUtil.pad(boleto.getDigitoNossoNumero(), 1)
                + SicoobUtil.pad(String.valueOf(Math.max(boleto.getParcela(), 1)), 2)
                + SicoobUtil.pad(configuracao.getModalidade(), 2) + configuracao.getTipoFormulario();
        boolean comJuros = boleto.getTipoJuros() != null && boleto.getTipoJuros() != TipoJurosEnum.ISENTO
                && SicoobUtil.valor(boleto.getValorPercentualJuros()).signum() > 0;
        String codigoJuros = !comJuros ? "0" : boleto.getTipoJuros() == TipoJurosEnum.VALOR_DIA ? "1" : "2";
        return inicioDetalhe(sequencial, "P", remessa.getInstrucao())
                .num(beneficiario.getAgencia(), 5).alfa(beneficiario.getDigitoAgencia(), 1)
                .num(beneficiario.getConta(), 12).alfa(beneficiario.getDigitoConta(), 1).alfa("", 1)
                .alfa(nossoNumero, 20)
                .num(beneficiario.getCarteira(), 1).num("0", 1).alfa("", 1)
                .num(remessa.getImpressaoTitulo(), 1).alfa(remessa.getPostagemTitulo(), 1)
                .alfa(boleto.getNumeroDocumento(), 15)
                .data(boleto.getDataVencimento()).valor(boleto.getValorBoleto(), 15)
                .num("0", 5).alfa("", 1)
                .num(boleto.getEspecieDocumento(), 2).alfa(boleto.isAceite() ? "A" : "N", 1)
                .data(boleto.getDataEmissao())
                .num(codigoJuros, 1).data(comJuros ? boleto.getDataVencimento().plusDays(boleto.getDiasJuros()) : null)
                .valor(comJuros ? boleto.getValorPercentualJuros() : BigDecimal.ZERO, 15)
                .num("0", 1).data(null).num("0", 15)
                .num("0", 15).num("0", 15)
                .alfa(boleto.getNumeroDocumento(), 25)
                .num(boleto.isProtesto() ? "1" : "3", 1).num(boleto.isProtesto() ? String.valueOf(boleto.getDiasProtesto()) : "0", 2)
                .num("0", 1).alfa("", 3)
                .num("9", 2).num("0", 10).alfa("", 1).fim();
    }

    private String segmentoQ(int sequencial, RemessaRetornoModel remessa, BoletoModel boleto) {
        Pagador pagador = boleto.getPagador();
        Endereco endereco = pagador.getEndereco() == null ? new Endereco() : pagador.getEndereco();
        String logradouro = juntar(endereco.getLogradouro(), endereco.getNumero(), endereco.getComplemento());
        String cep = SicoobUtil.pad(endereco.getCep(), 8);
        return inicioDetalhe(sequencial, "Q", remessa.getInstrucao())
                .num(tipoInscricao(pagador.getDocumento()), 1).num(pagador.getDocumento(), 15)
                .alfa(pagador.getNome(), 40).alfa(logradouro, 40).alfa(endereco.getBairro(), 15)
                .num(cep.substring(0, 5), 5).num(cep.substring(5), 3)
                .alfa(endereco.getCidade(), 15).alfa(endereco.getUf(), 2)
                .num("0", 1).num("0", 15).alfa("", 40)
                .num("0", 3).alfa("", 20).alfa("", 8).fim();
    }

    private String segmentoR(int sequencial, RemessaRetornoModel remessa, BoletoModel boleto) {
        boolean comMulta = boleto.getTipoMulta() != null && boleto.getTipoMulta() != TipoMultaEnum.ISENTO
                && SicoobUtil.valor(boleto.getValorPercentualMulta()).signum() > 0;
        String codigoMulta = !comMulta ? "0" : boleto.getTipoMulta() == TipoMultaEnum.VALOR_FIXO ? "1" : "2";
        List<InformacaoModel> instrucoes = boleto.getInstrucoes() == null ? new ArrayList<>() : boleto.getInstrucoes();
        return inicioDetalhe(sequencial, "R", remessa.getInstrucao())
                .num("0", 1).data(null).num("0", 15)
                .num("0", 1).data(null).num("0", 15)
                .num(codigoMulta, 1).data(comMulta ? boleto.getDataVencimento().plusDays(boleto.getDiasMulta()) : null)
                .valor(comMulta ? boleto.getValorPercentualMulta() : BigDecimal.ZERO, 15)
                .alfa("", 10)
                .alfa(instrucoes.size() > 0 ? instrucoes.get(0).getTexto() : "", 40)
                .alfa(instrucoes.size() > 1 ? instrucoes.get(1).getTexto() : "", 40)
                .alfa("", 20).num("0", 8)
                .num("0", 3).num("0", 5).alfa("", 1).num("0", 12).alfa("", 1).alfa("", 1).num("0", 1)
                .alfa("", 9).fim();
    }

    private Linha inicioDetalhe(int sequencial, String segmento, String movimento) {
        return new Linha().num(SicoobUtil.CODIGO_BANCO, 3).num("1", 4).alfa("3", 1)
                .num(String.valueOf(sequencial), 5).alfa(segmento, 1).alfa("", 1)
                .num(movimento == null || movimento.isBlank() ? "01" : movimento, 2);
    }

    private static String tipoInscricao(String documento) {
        String digitos = documento == null ? "" : documento.replaceAll("\\D", "");
        return digitos.length() == 11 ? "1" : "2";
    }

    private static String juntar(String... partes) {
        StringBuilder sb = new StringBuilder();
        for (String parte : partes) {
            if (parte != null && !parte.isBlank()) {
                sb.append(sb.length() > 0 ? ", " : "").append(parte.trim());
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ return

    public List<RemessaRetornoModel> importarArquivoRetorno(String arquivo) {
        List<RemessaRetornoModel> retornos = new ArrayList<>();
        if (arquivo == null || arquivo.isBlank()) {
            return retornos;
        }
        Beneficiario beneficiario = new Beneficiario();
        String codRetorno = null;
        RemessaRetornoModel atual = null;
        int registros = 0;
        for (String bruta : arquivo.split("\r?\n")) {
            if (bruta.isBlank()) {
                continue;
            }
            String linha = bruta.length() < 240 ? String.format("%-240s", bruta) : bruta;
            registros++;
            if (!SicoobUtil.CODIGO_BANCO.equals(campo(linha, 1, 3))) {
                throw new IllegalArgumentException("Linha " + registros + " não é do banco Sicoob (756): " + campo(linha, 1, 3));
            }
            switch (linha.charAt(7)) {
                case '0':
                    if (!"2".equals(campo(linha, 143, 143))) {
                        throw new IllegalArgumentException("O arquivo não é um arquivo de retorno CNAB240.");
                    }
                    String documento = campo(linha, 19, 32);
                    beneficiario.setDocumento(ultimos(documento, "1".equals(campo(linha, 18, 18)) ? 11 : 14));
                    beneficiario.setAgencia(campo(linha, 53, 57));
                    beneficiario.setDigitoAgencia(campo(linha, 58, 58));
                    beneficiario.setConta(campo(linha, 59, 70));
                    beneficiario.setDigitoConta(campo(linha, 71, 71));
                    beneficiario.setNomeBeneficiario(campo(linha, 73, 102));
                    codRetorno = String.valueOf(Integer.parseInt(campo(linha, 158, 163)));
                    break;
                case '3':
                    char segmento = linha.charAt(13);
                    if (segmento == 'T') {
                        atual = segmentoT(linha, beneficiario, codRetorno);
                        retornos.add(atual);
                    } else if (segmento == 'U' && atual != null) {
                        segmentoU(linha, atual);
                    }
                    break;
                case '9':
                    int declarados = Integer.parseInt(campo(linha, 24, 29));
                    if (declarados != registros) {
                        throw new IllegalArgumentException("Arquivo de retorno incompleto: o trailer declara " + declarados
                                + " registros e o arquivo tem " + registros + ".");
                    }
                    break;
                default:
                    break;
            }
        }
        return retornos;
    }

    private RemessaRetornoModel segmentoT(String linha, Beneficiario beneficiario, String codRetorno) {
        BoletoModel boleto = new BoletoModel();
        boleto.setBeneficiario(beneficiario);
        boleto.setCodRetorno(codRetorno);
        String nossoNumero = linha.substring(37, 57);
        boleto.setNossoNumero(nossoNumero.substring(0, 9).trim());
        boleto.setDigitoNossoNumero(nossoNumero.substring(9, 10));
        String parcela = nossoNumero.substring(10, 12).trim();
        boleto.setParcela(parcela.matches("\\d+") ? Integer.parseInt(parcela) : 1);
        boleto.setNumeroDaParcelaCarne(boleto.getParcela());
        boleto.setNumeroDocumento(campo(linha, 59, 73));
        boleto.setDataVencimento(data(campo(linha, 74, 81)));
        boleto.setValorBoleto(valor(campo(linha, 82, 96)));
        Pagador pagador = new Pagador();
        String documento = campo(linha, 134, 148);
        pagador.setDocumento(ultimos(documento, "1".equals(campo(linha, 133, 133)) ? 11 : 14));
        pagador.setNome(campo(linha, 149, 188));
        boleto.setPagador(pagador);

        RemessaRetornoModel retorno = new RemessaRetornoModel();
        retorno.setBoleto(boleto);
        retorno.setOcorrencia(campo(linha, 16, 17));
        retorno.setJuroDeMora(BigDecimal.ZERO);
        retorno.setMulta(BigDecimal.ZERO);
        retorno.setDescontoConcedido(BigDecimal.ZERO);
        retorno.setValorEfetivamentePago(BigDecimal.ZERO);
        return retorno;
    }

    /**
     * Segment U: amounts and dates. CNAB240 reports interest, fine and charges in one field, kept as
     * juroDeMora; multa stays zero.
     */
    private void segmentoU(String linha, RemessaRetornoModel retorno) {
        retorno.setJuroDeMora(valor(campo(linha, 18, 32)));
        retorno.setDescontoConcedido(valor(campo(linha, 33, 47)));
        retorno.setValorEfetivamentePago(valor(campo(linha, 78, 92)));
        retorno.setDataOcorrencia(data(campo(linha, 138, 145)));
    }

    private static String ultimos(String digitos, int quantidade) {
        return digitos.length() > quantidade ? digitos.substring(digitos.length() - quantidade) : digitos;
    }

    private static String campo(String linha, int inicio, int fim) {
        return linha.substring(inicio - 1, fim).trim();
    }

    private static LocalDate data(String ddMMyyyy) {
        if (ddMMyyyy.isEmpty() || ddMMyyyy.matches("0+")) {
            return null;
        }
        return LocalDate.parse(ddMMyyyy, DATA);
    }

    private static BigDecimal valor(String centavos) {
        return centavos.isEmpty() ? BigDecimal.ZERO : new BigDecimal(centavos).movePointLeft(2);
    }

    // ------------------------------------------------------------------ line builder

    /**
     * Builds one 240-position line: numeric fields right-aligned with zeros, alphanumeric fields
     * left-aligned with blanks, in upper case without accents.
     */
    private static class Linha {
        private final StringBuilder sb = new StringBuilder(240);

        Linha num(String valor, int tamanho) {
            String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
            if (digitos.length() > tamanho) {
                throw new IllegalArgumentException("Valor '" + valor + "' excede " + tamanho + " posições (posição " + (sb.length() + 1) + ").");
            }
            sb.append("0".repeat(tamanho - digitos.length())).append(digitos);
            return this;
        }

        Linha alfa(String valor, int tamanho) {
            String texto = valor == null ? "" : Normalizer.normalize(valor, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                    .replaceAll("[^\\x20-\\x7E]", " ").toUpperCase(Locale.ROOT);
            texto = texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
            sb.append(texto).append(" ".repeat(tamanho - texto.length()));
            return this;
        }

        Linha data(LocalDate data) {
            return data == null ? num("0", 8) : alfa(data.format(DATA), 8);
        }

        Linha valor(BigDecimal valor, int tamanho) {
            return num(SicoobUtil.valor(valor).setScale(2, RoundingMode.HALF_UP).movePointRight(2).toBigInteger().toString(), tamanho);
        }

        String fim() {
            if (sb.length() != 240) {
                throw new IllegalStateException("Registro CNAB240 com " + sb.length() + " posições: " + sb);
            }
            return sb.toString();
        }
    }
}
