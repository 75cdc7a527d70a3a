/*
 * Builds fixed-width text lines for a product in three Filizola scale item-file layouts. Each
 * static method reads one Produto and joins fields padded with zeros or spaces, and the methods
 * share no state.
 */
package info.valnodor.erp.util.layouts;

import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * <b> Filizola </b> : Monta as linhas dos arquivos de itens para balanças Filizola
 */
public class Filizola {

    /**
     * The fields are a six-digit id, a type letter that defaults to "P" when blank, and the name
     * cut and right-padded to 22. Then come the FormatterUtil.currency price with dots removed and
     * left-padded to 7, and validity days padded to 3. leftPad never truncates, so a longer value
     * makes the line wider.
     */
    public static String CADTXT(final Produto produto) {

        return StringUtils.leftPad(
                String.valueOf(produto.getId()),
                6, "0") + (StringUtils.isNotBlank(produto.getTipoProduto()) ? produto.getTipoProduto() : "P") + StringUtils.rightPad(
                ErpUtil.limitaString(produto.getNome(), 22),
                22, " ") + StringUtils.leftPad(
                FormatterUtil.currency(produto.getVlrVenda(), 2)
                        .replace(".", ""),
                7, "0") + StringUtils.leftPad(
                String.valueOf(produto.getDiasValidade()),
                3, "0");

    }
    public static String SERTORTXT(Produto produto) {
        return "balanca     " + StringUtils.leftPad(
                String.valueOf(produto.getId()),
                6, "0") + "0   001";
    }

    /**
     * The price is floored to two decimals before the dot is dropped: 12.349 becomes 12.34, then
     * "1234", then "0001234". Here the name is cut to 22 but not padded.
     */
    public static String TXTITENS(Produto produto) {
        return "0103000" + StringUtils.leftPad(
                String.valueOf(produto.getId()),
                6, "0") + StringUtils.leftPad(
                String.valueOf(produto.getVlrVenda()
                        .setScale(2, RoundingMode.FLOOR))
                        .replace(".", ""),
                7, "0") + "00" + ErpUtil.limitaString(produto.getNome(), 22);

    }
}
