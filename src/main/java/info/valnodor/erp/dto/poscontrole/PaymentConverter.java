package info.valnodor.erp.dto.poscontrole;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class PaymentConverter {

    private static final Logger log = LoggerFactory.getLogger(PaymentConverter.class);

	/**
	 * One mapper shared by all calls; it is not reconfigured after creation.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

    // Método para converter a string JSON para uma lista de pagamentos
    public static List<PaymentResponse.Payment> convertStringToPayments(String pagamentosJson) {

        if (pagamentosJson == null || pagamentosJson.isEmpty()) {
            log.info("Pagamentos JSON está vazio ou nulo");
            return Collections.emptyList();
        }

        // Remover aspas externas e caracteres de escape
        if (pagamentosJson.startsWith("\"") && pagamentosJson.endsWith("\"")) {
            pagamentosJson = pagamentosJson.substring(1, pagamentosJson.length() - 1)
                                .replace("\\\"", "\"");
        }

        // Starts empty so a parse failure returns an empty list rather than null.
        List<PaymentResponse.Payment> pagamentos = Collections.emptyList();
        try {
            // Tenta converter a string JSON para a lista de pagamentos
            pagamentos = objectMapper.readValue(pagamentosJson, new TypeReference<List<PaymentResponse.Payment>>() {});
        } catch (JsonProcessingException e) {
            // Registra erro e retorna uma lista vazia
            log.error("Erro ao converter JSON para lista de pagamentos: {}", e.getMessage());
        }
        log.info("Pagamentos convertidos: {}", pagamentos);
        return pagamentos;
    }

    // Método para converter o PaymentResponseRaw para PaymentResponse
    public static PaymentResponse convertRawResponseToPaymentResponse(PaymentResponseRaw rawResponse) {
        PaymentResponse response = new PaymentResponse();
        response.setResponseCode(rawResponse.getResponseCode());
        response.setMsg(rawResponse.getMsg());

        // Verifica se o responseCode indica falha de autenticação ou se não há dados
        if ("401.05".equals(rawResponse.getResponseCode()) || rawResponse.getData() == null) {
            return response; // Retorna o PaymentResponse sem o objeto DataWrapper
        }

        // Preenche o DataWrapper somente se o responseCode não indica falha de autenticação
        PaymentResponse.DataWrapper data = new PaymentResponse.DataWrapper();

        data.setCnpj(rawResponse.getData().getCnpj());
        data.setIdCobranca(rawResponse.getData().getIdCobranca());
        data.setComandaStatus(rawResponse.getData().getComandaStatus());

        // Converte a string JSON para a lista de pagamentos
        data.setPagamentos(convertStringToPayments(rawResponse.getData().getPagamentos()));
        
        response.setData(data);
        
        log.info("PaymentResponse convertido: {}", response);

        return response;
    }
	
}
