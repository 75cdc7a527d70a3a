/*
 * Holds the identification block of an MDF-e as an embeddable value, so its fields are stored as
 * columns of whichever entity embeds it rather than in a table of their own. Lombok builds equals
 * and hashCode over every field, so two instances match only when all their values match.
 */
package info.valnodor.erp.entity.mdfe;

import br.com.swconsultoria.mdfe.dom.enuns.AmbienteEnum;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.LocalDateTimeFormatter;
import info.valnodor.erp.enums.EstadosEnum;
import info.valnodor.erp.enums.MdfeTipoEmissaoEnum;
import info.valnodor.erp.enums.MdfeTipoEmitenteEnum;
import info.valnodor.erp.enums.MdfeTipoModalEnum;
import info.valnodor.erp.enums.MdfeTipoTransportadorEnum;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class MdfeIde {

    @Column(name = "ide_cuf")
    private EstadosEnum cUf;

    /**
     * Enum fields marked STRING are stored by constant name, so reordering constants is harmless
     * but renaming one orphans rows that hold the old name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "ide_tipo_ambiente")
    private AmbienteEnum tipoAmbiente;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_tipo_emitente")
    private MdfeTipoEmitenteEnum tipoEmitente;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_tipo_transportador")
    private MdfeTipoTransportadorEnum tipoTransportador;

    @Column(name = "ide_modelo")
    private String modelo;

    @Resolvable(colName = "Série")
    @Column(name = "ide_serie")
    private String serie;

    /**
     * Being a primitive int, this reads as 0 rather than null when never set.
     */
    @Resolvable(colName = "Número")
    @Column(name = "ide_numero")
    private int numero;

    @Column(name = "ide_cmdfe")
    private String cMdfe;

    @Column(name = "ide_digito_verificador")
    private String digitoVerificador;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_modal")
    private MdfeTipoModalEnum modal;

    @Resolvable(colName = "Data Emissão", formatter = LocalDateTimeFormatter.class)
    @Column(name = "ide_data_hora_emissao")
    private LocalDateTime dataEmissao;

    @Resolvable(colName = "Data Inicio Viagem", formatter = LocalDateTimeFormatter.class)
    @Column(name = "ide_inicio_viagem")
    private LocalDateTime dataInicioViagem;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_tipo_emissao")
    private MdfeTipoEmissaoEnum tipoEmissao;

    @Column(name = "ide_processo_emissao")
    private String processoEmissao;

    @Column(name = "ide_versao_processo")
    private String versaoProcesso;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_uf_inicio")
    private EstadosEnum ufInicio;

    @Enumerated(EnumType.STRING)
    @Column(name = "ide_uf_fim")
    private EstadosEnum ufFim;

    /**
     * Maps to ind_carrega_posterior, not an ide_ column, and as a primitive it defaults to false.
     */
    @Column(name = "ind_carrega_posterior")
    private boolean indCarregaPosterior;
}
