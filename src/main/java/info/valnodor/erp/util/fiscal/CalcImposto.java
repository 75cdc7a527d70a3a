/*
 * Computes ICMS amounts with BigDecimal and returns them in a new Imposto: own-operation tax with
 * optional base reduction, its split into a deferred part, and substitution tax on a margin-raised
 * base. Percentages are whole numbers, e.g. 18 for 18%, divided by 100 to seven significant
 * digits; getValorDiferimento expects an Imposto already produced by getValorICMS.
 */
package info.valnodor.erp.util.fiscal;

import info.valnodor.erp.entity.venda.Imposto;
import info.valnodor.erp.util.CalcUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class CalcImposto {

    /**
     * Divisor that turns whole-number percentages into fractions.
     */
    private static BigDecimal CEM = new BigDecimal("100");

    public static Imposto getValorICMS(BigDecimal baseICMS, BigDecimal aliqICMS) {
        return getValorICMS(baseICMS, aliqICMS, BigDecimal.ZERO);
    }

    /**
     * Every argument must be non-null, since each is compared directly, and negatives are clamped
     * to zero. Example: base 200, rate 18, reduction 60 gives a base of 200 x 0.6 = 120, other
     * amount 80 and tax 120 x 0.18 = 21.6; nothing is rounded here.
     */
    public static Imposto getValorICMS(BigDecimal baseICMS, BigDecimal aliqICMS, BigDecimal aliqReducao) {
        Imposto retorno = new Imposto();
        if (baseICMS.compareTo(BigDecimal.ZERO) == -1) {
            baseICMS = BigDecimal.ZERO;
        }
        if (aliqICMS.compareTo(BigDecimal.ZERO) == -1) {
            aliqICMS = BigDecimal.ZERO;
        }
        if (aliqReducao.compareTo(BigDecimal.ZERO) == -1) {
            aliqReducao = BigDecimal.ZERO;
        }

        // A zero rate returns before any base is computed, so the base is reported as zero as
        // well, and the ST fields are zeroed too.
        if (aliqICMS.compareTo(BigDecimal.ZERO) == 0) {
            retorno.setBaseICMS(BigDecimal.ZERO);
            retorno.setValorICMS(BigDecimal.ZERO);
            retorno.setOutrasICMS(BigDecimal.ZERO);
            retorno.setIsentasICMS(BigDecimal.ZERO);
            retorno.setBaseICMSST(BigDecimal.ZERO);
            retorno.setValorICMSST(BigDecimal.ZERO);

            return retorno;
        }

        BigDecimal baseICMSFinal = baseICMS;
        // The reduction value is the share of the base kept; zero or a clamped negative leaves the
        // base whole and the other amount zero.
        if (aliqReducao.compareTo(BigDecimal.ZERO) == 1) {
            baseICMSFinal = baseICMS.multiply(aliqReducao.divide(CEM, MathContext.DECIMAL32));
        }

        BigDecimal outrasICMS = baseICMS.subtract(baseICMSFinal);

        BigDecimal vlrICMS = baseICMSFinal.multiply(aliqICMS.divide(CEM, MathContext.DECIMAL32));

        retorno.setBaseICMS(baseICMSFinal);
        retorno.setValorICMS(vlrICMS);
        retorno.setOutrasICMS(outrasICMS);
        return retorno;
    }

    /**
     * Reads only getValorICMS from the given Imposto. The returned ICMS is that tax rounded
     * HALF_DOWN to cents minus the deferred part from CalcUtil.getValor, rounded the same way; a
     * rate of zero or less sets all three fields to zero.
     */
    public static Imposto getValorDiferimento(Imposto impostoICMS, BigDecimal aliqDiferimento) {
        Imposto retorno = new Imposto();

        if (aliqDiferimento.compareTo(BigDecimal.ZERO) == 1) {

            BigDecimal valorICMS = impostoICMS.getValorICMS().setScale(2, RoundingMode.HALF_DOWN);
            retorno.setValorICMSOperacao(valorICMS);

            BigDecimal vlrDif = CalcUtil.getValor(aliqDiferimento, impostoICMS.getValorICMS())
                    .setScale(2, RoundingMode.HALF_DOWN);

            retorno.setValorICMSDiferimento(vlrDif);

            retorno.setValorICMS(valorICMS.subtract(vlrDif));
        } else {
            retorno.setValorICMSOperacao(BigDecimal.ZERO);
            retorno.setValorICMSDiferimento(BigDecimal.ZERO);
            retorno.setValorICMS(BigDecimal.ZERO);

        }

        return retorno;
    }

    public static Imposto getValorICMSST(BigDecimal baseICMSST, BigDecimal aliqICMSST, BigDecimal valorICMS) {
        return getValorICMSST(baseICMSST, aliqICMSST, valorICMS, BigDecimal.ZERO, BigDecimal.ZERO);
    }

    public static Imposto getValorICMSST(BigDecimal baseICMSST, BigDecimal aliqICMSST, BigDecimal valorICMS, BigDecimal aliqMVA) {
        return getValorICMSST(baseICMSST, aliqICMSST, valorICMS, aliqMVA, BigDecimal.ZERO);
    }

    /**
     * Same clamping and zero-rate shortcut as getValorICMS. Example: base 100, MVA 40, rate 18,
     * own ICMS 12 gives a base of 100 x 140 / 100 = 140 and ST of 140 x 0.18 - 12 = 13.2.
     */
    public static Imposto getValorICMSST(BigDecimal baseICMSST, BigDecimal aliqICMSST, BigDecimal valorICMS, BigDecimal aliqMVA, BigDecimal aliqReducao) {
        Imposto retorno = new Imposto();
        if (baseICMSST.compareTo(BigDecimal.ZERO) == -1) {
            baseICMSST = BigDecimal.ZERO;
        }
        if (aliqICMSST.compareTo(BigDecimal.ZERO) == -1) {
            aliqICMSST = BigDecimal.ZERO;
        }
        if (valorICMS.compareTo(BigDecimal.ZERO) == -1) {
            valorICMS = BigDecimal.ZERO;
        }
        if (aliqReducao.compareTo(BigDecimal.ZERO) == -1) {
            aliqReducao = BigDecimal.ZERO;
        }
        if (aliqMVA.compareTo(BigDecimal.ZERO) == -1) {
            aliqMVA = BigDecimal.ZERO;
        }

        if (aliqICMSST.compareTo(BigDecimal.ZERO) == 0) {
            retorno.setBaseICMS(BigDecimal.ZERO);
            retorno.setValorICMS(BigDecimal.ZERO);
            retorno.setOutrasICMS(BigDecimal.ZERO);
            retorno.setIsentasICMS(BigDecimal.ZERO);
            retorno.setBaseICMSST(BigDecimal.ZERO);
            retorno.setValorICMSST(BigDecimal.ZERO);
            return retorno;
        }

        BigDecimal baseICMSSTReduzido = baseICMSST;
        if (aliqReducao.compareTo(BigDecimal.ZERO) == 1) {
            baseICMSSTReduzido = baseICMSST.multiply(aliqReducao.divide(CEM, MathContext.DECIMAL32));
        }

        // Any reduction is applied first, then the margin is added as a percentage on top.
        BigDecimal baseICMSSTFinal = baseICMSSTReduzido.multiply(CEM.add(aliqMVA)).divide(CEM, MathContext.DECIMAL32);
        // The given own-operation ICMS is subtracted, so the stored ST value is net of it.
        BigDecimal valorICMSST = baseICMSSTFinal.multiply(aliqICMSST.divide(CEM, MathContext.DECIMAL32)).subtract(valorICMS);

        retorno.setBaseICMSST(baseICMSSTFinal);
        retorno.setValorICMSST(valorICMSST);
        return retorno;
    }

}
