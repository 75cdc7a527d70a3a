/*
 * Looks up a company by CNPJ on the ReceitaWS web service through Feign and maps the answer into a
 * Pessoa, resolving the city through a shared CidadeController. The CNPJ is first reduced to its
 * digits, and each lookup builds a new Feign client. In consulta, every failure is replaced by one
 * of three user-facing messages, chosen by the text of the original message.
 */
package info.valnodor.erp.service.receitaws;

import com.google.common.base.CharMatcher;
import com.google.gson.GsonBuilder;

import feign.Feign;
import feign.Request;
import feign.gson.GsonDecoder;

import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.service.receitaws.dto.RetornoReceitaCnpj;
import info.valnodor.erp.util.FormatterUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceitaWSConsultaService {

    private static final Logger log = LoggerFactory.getLogger(ReceitaWSConsultaService.class);
    /**
     * One static controller instance is shared by all service instances for city lookups.
     */
    private static final CidadeController cidadeController = new CidadeController();

    private static final String RECEITA_WS_URL = "http://www.receitaws.com.br";
    /**
     * Sent in place of the input whenever the input does not reduce to exactly 14 digits.
     */
    private static final String DEFAULT_CNPJ = "00000000000000";

    public Pessoa consulta(String cnpj) throws Exception {

        try {

            RetornoReceitaCnpj retorno = this.consultaCnpj(new GsonDecoder(new GsonBuilder().setDateFormat("dd/MM/yyyy").create()), cnpj);

            // An ERROR status is turned into an exception, and the catch block below inspects its
            // message.
            if (retorno != null && retorno.getStatus().equals("ERROR")) {
                throw new Exception(retorno.getMessage());
            }

            System.out.println(": (RetornoReceitaCnpj) :");
            System.out.println("");
            System.out.println(retorno);

            Pessoa pessoa = new Pessoa();
            pessoa.setNome(retorno.getNome());
            pessoa.setFantasia(retorno.getFantasia());

            // A value with a slash is taken as two numbers; only the first two parts are used,
            // each stripped to digits before formatting, e.g. "(11) 1234-5678/(11) 2345-6789"
            // gives "1112345678" and "1123456789".
            if(StringUtils.isNotBlank(retorno.getTelefone()) && retorno.getTelefone().contains("/")) {

                List<String> telefones = Arrays.asList(retorno.getTelefone().split("/"));

                pessoa.setTelefone1(FormatterUtil.formatarTel(telefones.get(0).replaceAll("\\D", "")));
                pessoa.setTelefone2(FormatterUtil.formatarTel(telefones.get(1).replaceAll("\\D", "")));

            } else {
                // Without a slash, the phone is stored as received and is not formatted.
                pessoa.setTelefone1(retorno.getTelefone());
            }

            pessoa.setEmail(retorno.getEmail());
            pessoa.setEndereco(retorno.getLogradouro());
            pessoa.setNumero(retorno.getNumero());
            pessoa.setComplemento(retorno.getComplemento());
            pessoa.setBairro(retorno.getBairro());
            pessoa.setCep(FormatterUtil.formatarCEP(retorno.getCep()));

            final Optional<Cidade> optCidade = cidadeController.find(retorno.getMunicipio(), retorno.getUf());
            pessoa.setCidade(optCidade);

            System.out.println("");
            System.out.println(": (Pessoa) :");
            System.out.println("");
            System.out.println(pessoa.toPrint());

            return pessoa;

        } catch(Exception e) {
            // Every exception from the try block, including the ERROR one above, is replaced by a
            // new exception without the cause; the checks run in order, so "Too many requests"
            // takes precedence over "rejeitado".
            if(StringUtils.contains(e.getMessage(), "Too many requests")) {
                throw new Exception("CNPJ com muitas consultas em sequência, aguarde alguns minutos ou insira os dados manualmente!");
            }

            if(StringUtils.contains(e.getMessage(), "rejeitado")) {
                throw new Exception("CNPJ rejeitado pela Receita Federal, insira os dados manualmente!");
            }

            throw new Exception("Erro ao consultar Cliente na Receita Federal, insira os dados manualmente!");
        }
    }

    public String consultaCnpjString(String cnpj) throws Exception {

        try {

            return this.consultaString(cnpj);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    private RetornoReceitaCnpj consultaCnpj(GsonDecoder decoder, String cnpj) {

        // The connect and read timeouts are both 1000 ms; the decoder decides how the JSON answer
        // becomes a RetornoReceitaCnpj.
        return Feign.builder().decoder(decoder)
                .options(new Request.Options(1000, 1000))
                .target(ReceitaWS.class, RECEITA_WS_URL)
                .consultaWrapper(retainDigits(cnpj));
    }

    private String consultaString(String cnpj) {

        return Feign.builder()
                .options(new Request.Options(1000, 1000))
                .target(ReceitaWS.class, RECEITA_WS_URL)
                .consulta(retainDigits(cnpj));
    }

    private String retainDigits(String cnpj) {
        // For example, "12.345.678/0001-95" yields "12345678000195", while "123" or a 15-digit
        // string yields DEFAULT_CNPJ.
        String digits = CharMatcher.digit().retainFrom(cnpj);
        return digits.length() != 14 ? DEFAULT_CNPJ : digits;
    }
}
