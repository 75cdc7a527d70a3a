package info.valnodor.erp.service.receitaws;

import feign.Param;
import feign.RequestLine;

import info.valnodor.erp.service.receitaws.dto.RetornoReceitaCnpj;

/**
 * ReceitaWS public CNPJ lookup (GET /v1/cnpj/{cnpj}, 14 digits), built with Feign by
 * ReceitaWSConsultaService.
 */
public interface ReceitaWS {

	/**
	 * The answer decoded into RetornoReceitaCnpj.
	 */
	@RequestLine("GET /v1/cnpj/{cnpj}")
	RetornoReceitaCnpj consultaWrapper(@Param("cnpj") String cnpj);

	/**
	 * The same answer as raw JSON text.
	 */
	@RequestLine("GET /v1/cnpj/{cnpj}")
	String consulta(@Param("cnpj") String cnpj);
}
