/*
 * Builds fixed-width product lines for Toledo scale item files in two layouts. Both share the id,
 * price, validity and 50-character name fields and differ only in prefix and a trailing run of
 * zeros.
 */
package info.valnodor.erp.util.layouts;

import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;

import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class Toledo {

    public static String TXTITENS(Produto produto) {
        // The price is rounded HALF_DOWN to two decimals, its dot is dropped, and it is padded to
        // 6: 5.255 becomes 5.25, then "525", then "000525".
        return "01030" + StringUtils.leftPad(String.valueOf(produto.getId()), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getVlrVenda().setScale(2, RoundingMode.HALF_DOWN)).replace(".", ""), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getDiasValidade()), 3, "0") + StringUtils.rightPad(ErpUtil.limitaString(produto.getNome(), 50), 50, " ");
    }

    public static String ITENSMGV(Produto produto) {
        // These are the same fields as TXTITENS after a shorter prefix, followed by 88 zeros.
        return "010" + StringUtils.leftPad(String.valueOf(produto.getId()), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getVlrVenda().setScale(2, RoundingMode.HALF_DOWN)).replace(".", ""), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getDiasValidade()), 3, "0") + StringUtils.rightPad(ErpUtil.limitaString(produto.getNome(), 50), 50, " ") + StringUtils.repeat("0", 88);
    }
}
