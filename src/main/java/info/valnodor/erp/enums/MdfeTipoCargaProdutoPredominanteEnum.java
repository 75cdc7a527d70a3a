package info.valnodor.erp.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Cargo type of the MDF-e predominant product (infMDFe/prodPred/tpCarga). Mdfe stores it without
 * @Enumerated, i.e. by ordinal, so the constants keep the code order.
 */
@Getter
@AllArgsConstructor
public enum MdfeTipoCargaProdutoPredominanteEnum implements GenericEnum {

    GRANEL_SOLIDO("01", "Granel sólido"),
    GRANEL_LIQUIDO("02", "Granel líquido"),
    FRIGORIFICADA("03", "Frigorificada"),
    CONTEINERIZADA("04", "Conteinerizada"),
    CARGA_GERAL("05", "Carga Geral"),
    NEOGRANEL("06", "Neogranel"),
    PERIGOSA_GRANEL_SOLIDO("07", "Perigosa (granel sólido)"),
    PERIGOSA_GRANEL_LIQUIDO("08", "Perigosa (granel líquido)"),
    PERIGOSA_FRIGORIFICADA("09", "Perigosa (carga frigorificada)"),
    PERIGOSA_CONTEINERIZADA("10", "Perigosa (conteinerizada)"),
    PERIGOSA_CARGA_GERAL("11", "Perigosa (carga geral)");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }
}
