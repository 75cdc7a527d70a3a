/*
 * Lists layouts for plain product labels, each pairing a display text with a compiled Jasper
 * report file name. The display text serves as both getValue and toString, so lists and combo
 * boxes show it, and fromValue maps either that text or the constant name back to a constant.
 * getJasperReport loads the file from the normal-labels folder.
 */
package info.valnodor.erp.enums;

import info.valnodor.erp.util.JasperUtil;

import java.io.IOException;
import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

@Getter
@AllArgsConstructor
public enum EtiquetaProdutoModeloEnum implements GenericEnum {

    PADRAO("Modelo Padrão", "CFG08.jasper"),
    MODELO_2X7_A4("Modelo 2x7 (A4)", "CFG08_2x7.jasper"),
    MODELO_3X9_A4("Modelo 3x9 (A4)", "CFG08_3x9.jasper"),
    MODELO_3X10_A4("Modelo 3x10 (A4)", "CFG08_3x10.jasper"),
    MODELO_5X13_A4("Modelo 5x13 (A4)", "CFG08_5x13.jasper"),
    MODELO_1C_BOBINA("Modelo 1C (Bobina)", "CFG08_1C_BOBINA.jasper"),
    MODELO_2C_BOBINA("Modelo 2C (Bobina)", "CFG08_2C_BOBINA.jasper");

    private final String descricao;
    /**
     * Holds only the file name, because getJasperReport prefixes the folder path.
     */
    private final String arquivo;

    @Override
    public String getValue() {
        return descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }

    /**
     * Retorna o JasperReport correspondente ao modelo
     */
    public JasperReport getJasperReport() throws JRException, IOException {
        // Builds a relative path such as "Etiquetas/produtos/normal/CFG08_3x9.jasper" for
        // MODELO_3X9_A4; resolving and loading it is left to JasperUtil, and its JRException or
        // IOException reach the caller.
        return JasperUtil.loadJasperReport("Etiquetas/produtos/normal/" + this.arquivo);
    }

    // Método utilitário para facilitar a conversão de string -> enum
    public static EtiquetaProdutoModeloEnum fromValue(String value) {
        // For example "Modelo 3x9 (A4)" or "modelo_3x9_a4" both give MODELO_3X9_A4, while unknown
        // or null input returns PADRAO.
        return Arrays.stream(EtiquetaProdutoModeloEnum.values())
                .filter(e -> e.getDescricao().equalsIgnoreCase(value) || e.name().equalsIgnoreCase(value))
                .findFirst()
                .orElse(PADRAO); // fallback seguro
    }
}
