// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.dom.RetornoSitef): written from the callers in this project.
package br.com.swconsultoria.clisitef.dom;

import br.com.swconsultoria.clisitef.enums.TipoCampo;
import br.com.swconsultoria.clisitef.enums.TipoRetorno;

/**
 * One step of an interactive transaction: what SiTef asks (tipoRetorno), its text (buffer), the
 * field to store (tipoCampo), the size limits of a field to collect and, for a menu, its options
 * ("1:Débito", "2:Crédito"...). continua is false once the transaction has ended.
 */
public class RetornoSitef {

    private final boolean continua;
    private final TipoRetorno tipoRetorno;
    private final TipoCampo tipoCampo;
    private final String buffer;
    private final int tamanhoMinimo;
    private final int tamanhoMaximo;

    public RetornoSitef(boolean continua, TipoRetorno tipoRetorno, TipoCampo tipoCampo, String buffer, int tamanhoMinimo, int tamanhoMaximo) {
        this.continua = continua;
        this.tipoRetorno = tipoRetorno;
        this.tipoCampo = tipoCampo;
        this.buffer = buffer == null ? "" : buffer;
        this.tamanhoMinimo = tamanhoMinimo;
        this.tamanhoMaximo = tamanhoMaximo;
    }

    public boolean isContinua() {
        return continua;
    }

    public TipoRetorno getTipoRetorno() {
        return tipoRetorno;
    }

    public TipoCampo getTipoCampo() {
        return tipoCampo;
    }

    public String getBuffer() {
        return buffer;
    }

    public int getTamanhoMinimo() {
        return tamanhoMinimo;
    }

    public int getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    /** Menu options: the buffer split at ';' (empty entries dropped). */
    public String[] getOpcoes() {
        return java.util.Arrays.stream(buffer.split(";")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
