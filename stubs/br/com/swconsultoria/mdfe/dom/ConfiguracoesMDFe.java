// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.dom;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.mdfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.mdfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.mdfe.exception.MdfeException;

import lombok.Getter;

/**
 * What MdfeController needs to sign and send: issuer state, environment, the digital certificate
 * and the folder of the MDF-e schemas.
 * <p>
 * The SEFAZ web services are reached at {@code <base>/<Servico>/<Servico>.asmx}; the base is the
 * system property {@value #PROPRIEDADE_URL} when set (e.g. {@code http://localhost:8089/ws} for a
 * local SEFAZ stand-in), otherwise the SVRS address of the environment (MDF-e is served by SVRS for
 * every state).
 */
@Getter
public class ConfiguracoesMDFe {

    public static final String PROPRIEDADE_URL = "mdfe.webservice.url";

    private final EstadosEnum estado;
    private final AmbienteEnum ambiente;
    private final Certificado certificado;
    private final String pastaSchemas;

    private ConfiguracoesMDFe(EstadosEnum estado, AmbienteEnum ambiente, Certificado certificado, String pastaSchemas) {
        this.estado = estado;
        this.ambiente = ambiente;
        this.certificado = certificado;
        this.pastaSchemas = pastaSchemas;
    }

    public static ConfiguracoesMDFe criarConfiguracoes(EstadosEnum estado, AmbienteEnum ambiente, Certificado certificado,
            String pastaSchemas) throws MdfeException {
        if (estado == null) {
            throw new MdfeException("Estado não informado nas configurações do MDF-e.");
        }
        if (ambiente == null) {
            throw new MdfeException("Ambiente não informado nas configurações do MDF-e.");
        }
        if (certificado == null) {
            throw new MdfeException("Certificado digital não informado nas configurações do MDF-e.");
        }
        return new ConfiguracoesMDFe(estado, ambiente, certificado, pastaSchemas);
    }

    /**
     * Address of one SEFAZ MDF-e web service, e.g. "MDFeRecepcaoSinc".
     */
    public String getUrlWebService(String servico) {
        String base = System.getProperty(PROPRIEDADE_URL);
        if (base == null || base.isBlank()) {
            base = ambiente == AmbienteEnum.PRODUCAO ? "https://mdfe.svrs.rs.gov.br/ws" : "https://mdfe-homologacao.svrs.rs.gov.br/ws";
        }
        base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return base + "/" + servico + "/" + servico + ".asmx";
    }
}
