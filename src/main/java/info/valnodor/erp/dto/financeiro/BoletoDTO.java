/*
 * Builds a Sicoob BoletoModel from a bank account record and a financial title. The single static
 * method copies the beneficiary from the Banco and the payer from the title's client. It then
 * fills in the nosso numero and its check digit, the amounts, dates and species, and finally the
 * printed instruction list and the payment place. Where the title and the bank both hold a value,
 * the title's value wins. Document numbers and postal codes are reduced to digits.
 */
package info.valnodor.erp.dto.financeiro;

import br.com.java_brasil.boleto.model.Beneficiario;
import br.com.java_brasil.boleto.model.BoletoModel;
import br.com.java_brasil.boleto.model.Endereco;
import br.com.java_brasil.boleto.model.InformacaoModel;
import br.com.java_brasil.boleto.model.Pagador;
import br.com.java_brasil.boleto.model.enums.TipoDescontoEnum;
import br.com.java_brasil.boleto.model.enums.TipoJurosEnum;
import br.com.java_brasil.boleto.model.enums.TipoMultaEnum;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.SicoobUtil;

import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BoletoDTO {

    /**
     * Creates a new BoletoModel on every call and keeps no state between calls, so it can be used
     * from any caller without setup order.
     */
    public static BoletoModel tituloParaBoletoSicoob(Banco banco, Financeiro titulo) {
        BoletoModel boleto = new BoletoModel();

        Beneficiario beneficiario = new Beneficiario();
        beneficiario.setAgencia(banco.getAgencia());
        beneficiario.setDigitoAgencia(StringUtils.trimToEmpty(banco.getAgenciaDigito()));
        beneficiario.setConta(banco.getConta());
        beneficiario.setDigitoConta(StringUtils.trimToEmpty(banco.getContaDigito()));
        beneficiario.setCarteira(banco.getCarteira());
        // trimToEmpty turns null into "" before replaceAll strips every non-digit, so
        // "12.345.678/0001-90" becomes "12345678000190" and a missing value becomes "". The same
        // pattern is used for the CEP and the payer document.
        beneficiario.setDocumento(StringUtils.trimToEmpty(banco.getBeneficiarioCpfCnpj()).replaceAll("\\D", ""));
        beneficiario.setNomeBeneficiario(banco.getBeneficiarioNome());
        // Pads the convenio to 7 digits, for example "12345" becomes "0012345". Longer values are
        // left as they are. The check digit below must use the same padding for the digit to match.
        beneficiario.setNumeroConvenio(StringUtils.leftPad(banco.getConvenioComDV(),7, "0"));
        Endereco enderecoBenef = new Endereco();
        enderecoBenef.setBairro(banco.getBeneficiarioBairro());
        enderecoBenef.setCep(StringUtils.trimToEmpty(banco.getBeneficiarioCep()).replaceAll("\\D", ""));
        enderecoBenef.setCidade(banco.getBeneficiarioNomeCidade());
        enderecoBenef.setComplemento(banco.getBeneficiarioComplemento());
        enderecoBenef.setLogradouro(banco.getBeneficiarioEndereco());
        enderecoBenef.setNumero(banco.getBeneficiarioNumero());
        enderecoBenef.setUf(banco.getBeneficiarioUf());
        beneficiario.setEndereco(enderecoBenef);

        boleto.setBeneficiario(beneficiario);

        // The payer's name, document and address all come from this client, and the payer code is
        // the client id as text.
        Pessoa cliente = titulo.getCliForn().get();

        Pagador pagador = new Pagador();
        pagador.setNome(cliente.getNome());
        pagador.setDocumento(StringUtils.trimToEmpty(cliente.getCpfCnpj()).replaceAll("\\D", ""));
        pagador.setCodigo(titulo.getIdCliForn().toString());
        Endereco endereco = new Endereco();
        endereco.setLogradouro(cliente.getEndereco());
        endereco.setNumero(cliente.getNumero());
        endereco.setBairro(cliente.getBairro());
        endereco.setComplemento(cliente.getComplemento());
        endereco.setCep(StringUtils.trimToEmpty(cliente.getCep()).replaceAll("\\D", ""));
        endereco.setCidade(cliente.getNomeCidade());
        endereco.setUf(cliente.getUf());
        pagador.setEndereco(endereco);

        boleto.setPagador(pagador);

        String nossoNumero = StringUtils.leftPad(titulo.getNossoNumero(), 9, "0"); // Nosso numero no formato do Sicoob 000000123
        boleto.setNossoNumero(nossoNumero);
        int digitoNossoNumero = SicoobUtil.geraDigitoNossoNumero(banco.getAgencia(), StringUtils.leftPad(banco.getConvenioComDV(),7, "0"), titulo.getNossoNumero());
        boleto.setDigitoNossoNumero(String.valueOf(digitoNossoNumero));

        boleto.setValorBoleto(titulo.getVlrTitulo());
        boleto.setDataVencimento(titulo.getDataVencimento());
        boleto.setDataEmissao(titulo.getDataEmissao());
        // The title number is padded to nine digits, so 123 becomes "000000123".
        boleto.setNumeroDocumento(StringUtils.leftPad(String.valueOf(titulo.getNumero()),9,"0"));
        boleto.setParcela(titulo.getParcela());
        boleto.setNumeroDaParcelaCarne(titulo.getParcela());
        // The species falls back from the title to the bank, and to "03" when both are blank.
        String especieTitulo = StringUtils.isNotBlank(titulo.getEspecieTitulo()) ? titulo.getEspecieTitulo(): banco.getEspecieTitulo();
        if (StringUtils.isBlank(especieTitulo)) {
            especieTitulo = "03";
        }
        boleto.setEspecieDocumento(especieTitulo);
        boleto.setAceite(banco.isAceite());
        boleto.setEspecieMoeda("REAL");

        List<InformacaoModel> instrucoes = new ArrayList<>();

        boleto.setTipoJuros(TipoJurosEnum.PERCENTUAL_MENSAL);
        boleto.setDiasJuros(1);
        if (titulo.getPerJuros().compareTo(BigDecimal.ZERO)==1) {
            instrucoes.add(new InformacaoModel("A partir de " + DataUtil.asLocalDate(boleto.getDataVencimento().plusDays(1)) + " cobrar juros " + FormatterUtil.currency(titulo.getPerJuros().divide(new BigDecimal("30"), RoundingMode.HALF_DOWN), FormatterUtil.DFP) + "/dia"));
        }
        boleto.setValorPercentualJuros(titulo.getPerJuros());

        boleto.setTipoMulta(TipoMultaEnum.PERCENTUAL);
        boleto.setDiasMulta(1);
        // Same positive-only check for the penalty. Here the text shows the rate itself, dated the
        // day after the due date.
        if (titulo.getPerMulta().compareTo(BigDecimal.ZERO)==1) {
            instrucoes.add(new InformacaoModel("A partir de " + DataUtil.asLocalDate(boleto.getDataVencimento().plusDays(1)) + " cobrar multa de " + FormatterUtil.currency(titulo.getPerMulta(), FormatterUtil.DFP)));
        }
        boleto.setValorPercentualMulta(titulo.getPerMulta());

        // The protest instruction appears only when the title is flagged, but the flag and the day
        // count are copied onto the boleto either way.
        if (titulo.isProtestar()) {
            instrucoes.add(new InformacaoModel("Protestar boleto em " + titulo.getProtestarDias() + " dias após vencimento."));
        }
        boleto.setProtesto(titulo.isProtestar());
        boleto.setDiasProtesto(titulo.getProtestarDias());

        boleto.setTipoDesconto(TipoDescontoEnum.PERCENTUAL_DIA);
        // Added to every boleto, whatever discount type is set above.
        instrucoes.add(new InformacaoModel("Não conceder descontos."));

        if (titulo.isNegativacaoAutomatica()) {
            instrucoes.add(new InformacaoModel("Negativar automáticamente."));
        }
        boleto.setNegativacaoAutomatica(titulo.isNegativacaoAutomatica());
        boleto.setTipoImpressao("A");
        // The observation goes last. The list order is interest, penalty, protest, no-discount,
        // negativation, then observation.
        if (StringUtils.isNotBlank(titulo.getObservacaoBoleto())) {
            instrucoes.add(new InformacaoModel(titulo.getObservacaoBoleto()));
        }
        boleto.setInstrucoes(instrucoes);

        // The list always gets exactly one entry: the title's value if it is not blank, otherwise
        // the bank's.
        String localDePagamento = StringUtils.isNotBlank(titulo.getLocaisDePagamento()) ? titulo.getLocaisDePagamento() : banco.getLocaisDePagamento();
        List<InformacaoModel> locaisPagamento = new ArrayList<>();
        locaisPagamento.add(new InformacaoModel(localDePagamento));
        boleto.setLocaisDePagamento(locaisPagamento);

        return boleto;

    }

}
