/*
 * Lists layouts for thermal roll product labels, each with a display text, a column count and a
 * compiled Jasper report file name. The display text is returned by both getValue and toString,
 * fromValue maps it or the constant name back to a constant, and getJasperReport loads the file
 * from the thermal-labels folder.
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
public enum EtiquetaTermicaProdutoModeloEnum implements GenericEnum {

    // 1C (Bobina)
    MODELO_1C_100MM_TERMICA("Modelo 1C/100mm (Termica)", 1, "CFG08_1C_100MM_TERMICA.jasper"),

    // 2C (Bobina)
    MODELO_2C_39MM_TERMICA("Modelo 2C/39mm (Termica)", 2, "CFG08_2C_39MM_TERMICA.jasper"),

    MODELO_2C_50MM_TERMICA("Modelo 2C/50mm (Termica)", 2, "CFG08_2C_50MM_TERMICA.jasper"),

    /**
     * A second 2C/50mm layout with its own file; its distinct description lets fromValue tell it
     * apart from MODELO_2C_50MM_TERMICA.
     */
    MODELO2_2C_50MM_TERMICA("Modelo 2 2C/50mm (Termica)", 2, "CFG08_2C_50MM_TERMICA2.jasper"),
    // 3C (Bobina)
    MODELO_3C_34MM_TERMICA("Modelo 3C/34mm (Termica)", 3, "CFG08_3C_34MM_TERMICA.jasper");

    private final String descricao;
    /**
     * Labels across the roll, matching the 1C, 2C and 3C in the names as 1, 2 and 3.
     */
    private final int colunas;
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
     * Retorna o JasperReport correspondente ao modelo de etiqueta térmica
     */
    public JasperReport getJasperReport() throws JRException, IOException {
        // For MODELO_3C_34MM_TERMICA this loads
        // "Etiquetas/produtos/termicas/CFG08_3C_34MM_TERMICA.jasper".
        return JasperUtil.loadJasperReport("Etiquetas/produtos/termicas/" + this.arquivo);
    }

    // Método utilitário para facilitar a conversão de string -> enum
    public static EtiquetaTermicaProdutoModeloEnum fromValue(String value) {
        // Unknown or null input falls back to MODELO_2C_39MM_TERMICA, not to the first constant
        // declared.
        return Arrays.stream(EtiquetaTermicaProdutoModeloEnum.values())
                .filter(e -> e.getDescricao().equalsIgnoreCase(value) || e.name().equalsIgnoreCase(value))
                .findFirst()
                .orElse(MODELO_2C_39MM_TERMICA); // fallback seguro
    }
}
