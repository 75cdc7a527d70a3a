/*
 * Holds three transporter codes with descriptions; getValue joins code and description, and
 * getByCodigo reads a code or constant name back into a constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoTransportadorEnum implements GenericEnum {

    ETC("1", "Emitente"),
    TAC("2", "Destinatário"),
    CTC("3", "Terceiros");

    private final String codigo;
    private final String descricao;

    MdfeTipoTransportadorEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Accepts the code or the constant name ignoring case, so "3" and "ctc" both give CTC, while
     * null or unmatched input gives ETC.
     */
    public static MdfeTipoTransportadorEnum getByCodigo(final String codigo){
        return Arrays.stream(values())
                .filter(t -> t.getCodigo().equals(codigo) || t.name().equalsIgnoreCase(codigo))
                .findFirst()
                .orElse(ETC);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
