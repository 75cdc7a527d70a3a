package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.enums.MdfeTipoUnidadeCargaEnum;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * <b>Totais da carga</b>
 */

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class MdfeTotal {

    /**
     * <b>Quantidade de Cte</b> - Informar a quantidade total de Cte relacionados no Manifesto
     */
    @Column(name = "total_quantidade_cte")
    private Long qCte;

    /**
     * <b>Quantidade de Nfe</b> - Informar a quantidade total de NF-e relacionadas no Manifesto
     */
    @Resolvable(colName = "Qtd. NF-e")
    @Column(name = "total_quantidade_nfe")
    private Long qNfe;

    /**
     * <b>Peso bruto total carga</b>
     */
    @Resolvable(colName = "Peso Carga")
    @Column(name = "total_peso_bruto_carga", precision = 12, scale = 4)
    private BigDecimal qCarga;

    /**
     * <b>Código Unidade da carga</b>
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "total_codigo_unidade")
    private MdfeTipoUnidadeCargaEnum cUnid;

    /**
     * <b>Valor total carga</b>
     */
    @Resolvable(colName = "Total Carga")
    @Column(name = "total_valor_carga", precision = 12, scale = 4)
    private BigDecimal vCarga;
}
