// Stand-in for java-cte (br.com.swconsultoria.cte.dom.ConfiguracoesCte): written from the callers in this project.
package br.com.swconsultoria.cte.dom;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.cte.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.cte.dom.enuns.EstadosEnum;
import br.com.swconsultoria.cte.exception.CteException;

/**
 * What a CT-e request needs: issuer state, SEFAZ environment, signing certificate and the folder
 * of the XML schemas.
 */
public class ConfiguracoesCte {

    private final EstadosEnum estado;
    private final AmbienteEnum ambiente;
    private final Certificado certificado;
    private final String pastaSchemas;

    private ConfiguracoesCte(EstadosEnum estado, AmbienteEnum ambiente, Certificado certificado, String pastaSchemas) {
        this.estado = estado;
        this.ambiente = ambiente;
        this.certificado = certificado;
        this.pastaSchemas = pastaSchemas;
    }

    /**
     * Refuses a configuration without state, environment or certificate, since no CT-e can be
     * signed or addressed without them.
     */
    public static ConfiguracoesCte criarConfiguracoes(EstadosEnum estado, AmbienteEnum ambiente, Certificado certificado, String pastaSchemas) throws CteException {
        if (estado == null) {
            throw new CteException("Estado não informado.");
        }
        if (ambiente == null) {
            throw new CteException("Ambiente não informado.");
        }
        if (certificado == null) {
            throw new CteException("Certificado não informado.");
        }
        return new ConfiguracoesCte(estado, ambiente, certificado, pastaSchemas);
    }

    public EstadosEnum getEstado() {
        return estado;
    }

    public AmbienteEnum getAmbiente() {
        return ambiente;
    }

    public Certificado getCertificado() {
        return certificado;
    }

    public String getPastaSchemas() {
        return pastaSchemas;
    }
}
