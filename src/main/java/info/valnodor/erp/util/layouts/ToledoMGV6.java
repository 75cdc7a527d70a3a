/*
 * Builds Toledo MGV6 item lines from a product. TXTITENS matches the plain Toledo layout, while
 * ITENSMGV adds zero-filled blocks and two flag digits after the shared id, price, validity and
 * name fields.
 */
package info.valnodor.erp.util.layouts;

import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;

import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class ToledoMGV6 {

    public static String TXTITENS(Produto produto) {
        return "01030" + StringUtils.leftPad(String.valueOf(produto.getId()), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getVlrVenda().setScale(2, RoundingMode.HALF_DOWN)).replace(".", ""), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getDiasValidade()), 3, "0") + StringUtils.rightPad(ErpUtil.limitaString(produto.getNome(), 50), 50, " ");
    }

    public static String ITENSMGV(Produto produto) {
        // After the 50-character name come 16 zeros in three blocks, then a digit that is "1" only
        // when validity days are positive, then a fixed "1", then more zeros. A product with 0
        // validity days therefore gets "0" as that digit.
        return "010" + StringUtils.leftPad(String.valueOf(produto.getId()), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getVlrVenda().setScale(2, RoundingMode.HALF_DOWN)).replace(".", ""), 6, "0") + StringUtils.leftPad(String.valueOf(produto.getDiasValidade()), 3, "0") + StringUtils.rightPad(ErpUtil.limitaString(produto.getNome(), 50), 50, " ") +
               StringUtils.repeat("0", 6) +
               StringUtils.repeat("0", 4)
               + StringUtils.repeat("0", 6) +
               (produto.getDiasValidade() > 0 ? "1" : "0") + "1"
               +
               StringUtils.repeat("0", 4)
               + "000000000000000000000000000000000000000000000000000000000000000000";
    }
}
