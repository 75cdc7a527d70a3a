/*
 * Lists the states plus EX, each with a two-digit code and full name, and converts a constant into
 * the matching state enums of the NF-e and MDF-e libraries by its constant name. getByCodigo
 * parses text into a constant, and getValue formats one as abbreviation and code, e.g. "SP - 35".
 */
package info.valnodor.erp.enums;

import br.com.swconsultoria.mdfe.schema_300.mdfe.TUf;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EstadosEnum implements GenericEnum {

    RO("11", "Rondônia"),
    AC("12", "Acre"),
    AM("13", "Amazonas"),
    RR("14", "Roraima"),
    PA("15", "Pará"),
    AP("16", "Amapá"),
    TO("17", "Tocantins"),

    MA("21", "Maranhão"),
    PI("22", "Piauí"),
    CE("23", "Ceará"),
    RN("24", "Rio Grande do Norte"),
    PB("25", "Paraíba"),
    PE("26", "Pernambuco"),
    AL("27", "Alagoas"),
    SE("28", "Sergipe"),
    BA("29", "Bahia"),

    MG("31", "Minas Gerais"),
    ES("32", "Espírito Santo"),
    RJ("33", "Rio de Janeiro"),
    SP("35", "São Paulo"),

    PR("41", "Paraná"),
    SC("42", "Santa Catarina"),
    RS("43", "Rio Grande do Sul"),

    MS("50", "Mato Grosso do Sul"),
    MT("51", "Mato Grosso"),
    GO("52", "Goiás"),
    DF("53", "Distrito Federal"),

    EX("99", "Exterior");

    private final String codigo;
    private final String nome;

    @Override
    public String getValue() {
        return name() + " - " + codigo;
    }

    /**
     * Matches the code exactly or the abbreviation ignoring case, so "35" and "sp" both give SP;
     * unlike the other lookups here there is no fallback, and unknown or null input throws
     * IllegalArgumentException.
     */
    public static EstadosEnum getByCodigo(String codigo) {
        return Arrays.stream(EstadosEnum.values())
                .filter(t ->
                        t.getCodigo().equals(codigo) ||
                                t.name().equalsIgnoreCase(codigo))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Código UF inválido: " + codigo));
    }

    /**
     * Converts through valueOf on the constant name, so every constant used here, EX included,
     * needs a same-named constant in the library enum or an IllegalArgumentException results.
     */
    public br.com.swconsultoria.nfe.dom.enuns.EstadosEnum toNfeEnum(){
        return br.com.swconsultoria.nfe.dom.enuns.EstadosEnum.valueOf(name());
    }
    public br.com.swconsultoria.mdfe.dom.enuns.EstadosEnum toMdfeEstadosEnum(){
        return br.com.swconsultoria.mdfe.dom.enuns.EstadosEnum.valueOf(name());
    }

    /**
     * TUf.fromValue receives the abbreviation such as "SP", not the numeric code.
     */
    public TUf toMdfeTUfEnum(){
        return TUf.fromValue(name());
    }
}
