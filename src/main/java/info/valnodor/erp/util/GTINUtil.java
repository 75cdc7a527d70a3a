/*
 * Checks retail barcodes as GTIN-8, 12, 13 or 14. isGTIN tests the digit count and the GS1 prefix
 * against the regexes in GS1Prefixo; validar then picks the GTINEnum variant from the digit count,
 * and validaGTIN recomputes the check digit. A valid code comes back as its digits only and any
 * failure as the "SEM GTIN" marker, so the String result is both value and status.
 */
package info.valnodor.erp.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class GTINUtil {

    private static final String SEM_GTIN = "SEM GTIN";

    /**
     * Accepts only the four GTIN lengths; validar uses it to turn away GTINEnum.SEM_GTIN, whose
     * code is 0.
     */
    public static boolean isGTIN(int gtin) {
        return gtin == 8 || gtin == 12 || gtin == 13 || gtin == 14;
    }

    public static boolean isGTIN(String barras) {

        // Null counts as not a GTIN, so validar returns the marker instead of throwing.
        if (barras == null) {
            return false;
        }

        // The length is counted on digits only, but the prefix check below uses the raw string,
        // except for a GTIN-14, whose GS1 prefix follows its packaging indicator digit, and a
        // GTIN-12, read as the GTIN-13 led by a zero that the prefix table is written for. A
        // leading non-digit therefore makes the other lengths fail.
        String numeric = barras.replaceAll("\\D", "");
        int length = numeric.length();
        // Example: the 12 digits 036000291452 are checked as 0036000291452, whose 003 falls in the
        // 00[1-9] group of GS1_US. Counts of 9 to 11 also pass this range check.
        return (length >= 8 && length <= 14) && validaPrefixos(length == 14 ? numeric.substring(1) : length == 12 ? "0" + numeric : barras);
    }

    /**
     * A valid code is returned by validar as its digits, so anything other than the SEM_GTIN marker
     * means valid.
     */
    public static boolean isValido(String barras) {
        return !SEM_GTIN.equals(validar(barras));
    }

    public static String validar(String barras) {
        if (!isGTIN(barras)) {
            return SEM_GTIN;
        }

        // A count of 9, 10 or 11 maps to GTINEnum.SEM_GTIN here, which the next method rejects,
        // giving the marker.
        GTINEnum gtinEnum = GTINEnum.get(barras.replaceAll("\\D", "").length());
        return validar(barras, gtinEnum);
    }

    /**
     * The enum only chooses which positions are tripled and is not compared with the code's
     * length; a null enum throws once barras passes isGTIN.
     */
    public static String validar(String barras, GTINEnum gtinEnum) {
        if (!isGTIN(barras) || !isGTIN(gtinEnum.getCodigo())) {
            return SEM_GTIN;
        }

        // Positions are counted from the left of the digits, and each list makes the digit just
        // before the check digit weight 3: for GTIN-13 the check digit is index 12 and index 11 is
        // tripled.
        switch (gtinEnum) {
            case GTIN8:
                return validaGTIN(barras, Arrays.asList(0, 2, 4, 6));
            case GTIN12:
                return validaGTIN(barras, Arrays.asList(0, 2, 4, 6, 8, 10));
            case GTIN13:
                return validaGTIN(barras, Arrays.asList(1, 3, 5, 7, 9, 11));
            case GTIN14:
                return validaGTIN(barras, Arrays.asList(0, 2, 4, 6, 8, 10, 12));
            default:
                return SEM_GTIN;
        }
    }

    private static String validaGTIN(final String barras, final List<Integer> indices) {

        // Non-digits are dropped first, so each remaining character becomes one digit.
        String digitos = barras.replaceAll("\\D", "");
        // digitos has at least eight characters here, because isGTIN passed, so split gives
        // one-character strings.
        List<Integer> barrasArray = Arrays.stream(digitos.split(""))
                .map(Integer::valueOf)
                .collect(Collectors.toList());

        // A lambda cannot assign a local int, so the running sum lives in an AtomicInteger.
        AtomicInteger soma = new AtomicInteger(0);

        // Every digit but the last one, the check digit, is summed. For 4006381333931 the tripled
        // odd positions give 69 and the others give 20, so the sum is 89.
        IntStream.range(0, barrasArray.size() - 1)
                .forEach(i -> {
                    int n = barrasArray.get(i);
                    if (indices.contains(i)) {
                        n *= 3;
                    }
                    soma.addAndGet(n);
                });

        int multiplo = obterMultiploDeDez(soma.get());
        // Continuing the example: the next multiple of ten is 90, and 90 minus 89 is 1, which
        // matches the final digit, so the digits are returned.
        int resultado = multiplo - soma.get();
        boolean isValido = resultado == barrasArray.get(barrasArray.size() - 1);
        return isValido ? digitos : SEM_GTIN;
    }

    /**
     * Rounds up to the next multiple of ten and leaves an exact multiple as is: 89 gives 90 and 90
     * gives 90, so a sum ending in 0 expects check digit 0.
     */
    private static int obterMultiploDeDez(int soma) {
        return soma % 10 == 0 ? soma :
                soma - soma % 10 + 10;
    }

    /**
     * Each pattern is anchored with ^ and matches the three-digit groups listed, ranges included.
     * "^(3[0-7][0-9])" accepts 300 to 379, 301 included.
     */
    public static boolean validaPrefixos(String barras) {
        // Every pattern is compiled again on each call, and the stream stops at the first enum
        // constant that matches.
        return Arrays.stream(GS1Prefixo.values())
                .anyMatch(gs1 -> Pattern.compile(gs1.getPrefixos())
                        .matcher(barras)
                        .find());
    }

    private GTINUtil() {
        super();
    }

    public enum GTINEnum {
        SEM_GTIN(0),
        GTIN8(8),
        GTIN12(12),
        GTIN13(13),
        GTIN14(14);

        /**
         * Returns the constant whose code equals the length, or SEM_GTIN for any other count.
         */
        public static GTINEnum get(int codigo) {
            return Arrays.stream(values())
                    .filter(enums -> enums.getCodigo() == codigo)
                    .findFirst()
                    .orElse(GTINEnum.SEM_GTIN);
        }

        private final Integer codigo;

        public Integer getCodigo() {
            return codigo;
        }

        GTINEnum(final Integer codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * A prefix outside every listed group, such as 200, makes isGTIN false whatever the check
     * digit.
     */
    public enum GS1Prefixo {

        GS1_US("^(00[1-9]|01[0-9]|03[0-9]|05[0-9]|0[6-9][0-9]|1[0-3][0-9])"),
        GS1_FRANCE("^(3[0-7][0-9])"),
        GS1_BULGARIA("^(380)"),
        GS1_SLOVENIJA("^(383)"),
        GS1_CROATIA("^(385)"),
        GS1_BIH("^(387)"),
        GS1_MONTENEGRO("^(389)"),
        GS1_GERMANY("^(4[0-3][0-9]|440)"),
        GS1_JAPAN("^(45[0-9]|49[0-9])"),
        GS1_RUSSIA("^(46[0-9])"),
        GS1_KYRGYZSTAN("^(470)"),
        GS1_CHINESE_TAIPEI("^(471)"),
        GS1_ESTONIA("^(474)"),
        GS1_LATVIA("^(475)"),
        GS1_AZERBAIJAN("^(476)"),
        GS1_LITHUANIA("^(477)"),
        GS1_UZBEKISTAN("^(478)"),
        GS1_SRI_LANKA("^(479)"),
        GS1_PHILIPPINES("^(480)"),
        GS1_BELARUS("^(481)"),
        GS1_UKRAINE("^(482)"),
        GS1_TURKMENISTAN("^(483)"),
        GS1_MOLDOVA("^(484)"),
        GS1_ARMENIA("^(485)"),
        GS1_GEORGIA("^(486)"),
        GS1_KAZAKSTAN("^(487)"),
        GS1_TAJIKISTAN("^(488)"),
        GS1_HONG_KONG("^(489)"),
        GS1_UK("^(50[0-9])"),
        GS1_GREECE("^(520|521)"),
        GS1_LEBANON("^(528)"),
        GS1_CYPRUS("^(529)"),
        GS1_ALBANIA("^(530)"),
        GS1_MACEDONIA("^(531)"),
        GS1_MALTA("^(535)"),
        GS1_IRELAND("^(539)"),
        GS1_BELGIUM_LUXEMBOURG("^(54[0-9])"),
        GS1_PORTUGAL("^(560)"),
        GS1_ICELAND("^(569)"),
        GS1_DENMARK("^(57[0-9])"),
        GS1_POLAND("^(590)"),
        GS1_ROMANIA("^(594)"),
        GS1_HUNGARY("^(599)"),
        GS1_SOUTH_AFRICA("^(600|601)"),
        GS1_GHANA("^(603)"),
        GS1_SENEGAL("^(604)"),
        GS1_OMAN("^(607)"),
        GS1_BAHRAIN("^(608)"),
        GS1_MAURITIUS("^(609)"),
        GS1_MOROCCO("^(611)"),
        GS1_ALGERIA("^(613)"),
        GS1_NIGERIA("^(615)"),
        GS1_KENYA("^(616)"),
        GS1_CAMEROON("^(617)"),
        GS1_COTE_D_IVOIRE("^(618)"),
        GS1_TUNISIA("^(619)"),
        GS1_TANZANIA("^(620)"),
        GS1_SYRIA("^(621)"),
        GS1_EGYPT("^(622)"),
        GS1_LIBYA("^(624)"),
        GS1_JORDAN("^(625)"),
        GS1_IRAN("^(626)"),
        GS1_KUWAIT("^(627)"),
        GS1_SAUDI_ARABIA("^(628)"),
        GS1_EMIRATES("^(629)"),
        GS1_NAMIBIA("^(631)"),
        GS1_FINLAND("^(64[0-9])"),
        GS1_CHINA("^(680|681|69[0-9])"),
        GS1_NORWAY("^(70[0-9])"),
        GS1_ISRAEL("^(729)"),
        GS1_SWEDEN("^(73[0-9])"),
        GS1_GUATEMALA("^(740)"),
        GS1_EL_SALVADOR("^(741)"),
        GS1_HONDURAS("^(742)"),
        GS1_NICARAGUA("^(743)"),
        GS1_COSTA_RICA("^(744)"),
        GS1_PANAMA("^(745)"),
        GS1_DOMINICAN_REPUBLIC("^(746)"),
        GS1_MEXICO("^(750)"),
        GS1_CANADA("^(754|755)"),
        GS1_VENEZUELA("^(759)"),
        GS1_SWITZERLAND("^(76[0-9])"),
        GS1_COLOMBIA("^(770|771)"),
        GS1_URUGUAY("^(773)"),
        GS1_PERU("^(775)"),
        GS1_BOLIVIA("^(777)"),
        GS1_ARGENTINA("^(778|779)"),
        GS1_CHILE("^(780)"),
        GS1_PARAGUAY("^(784)"),
        GS1_ECUADOR("^(786)"),
        GS1_BRASIL("^(789|790)"),
        GS1_ITALY("^(8[0-3][0-9])"),
        GS1_SPAIN("^(84[0-9])"),
        GS1_CUBA("^(850)"),
        GS1_SLOVAKIA("^(858)"),
        GS1_CZECH("^(859)"),
        GS1_SERBIA("^(860)"),
        GS1_MONGOLIA("^(865)"),
        GS1_NORTH_KOREA("^(867)"),
        GS1_TURKEY("^(868|869)"),
        GS1_NETHERLANDS("^(87[0-9])"),
        GS1_SOUTH_KOREA("^(880|881)"),
        GS1_MYANMAR("^(883)"),
        GS1_CAMBODIA("^(884)"),
        GS1_THAILAND("^(885)"),
        GS1_SINGAPORE("^(888)"),
        GS1_INDIA("^(890)"),
        GS1_VIETNAM("^(893)"),
        GS1_PAKISTAN("^(896)"),
        GS1_INDONESIA("^(899)"),
        GS1_AUSTRIA("^(9[01][0-9])"),
        GS1_AUSTRALIA("^(93[0-9])"),
        GS1_NEW_ZEALAND("^(94[0-9])"),
        GS1_MALAYSIA("^(955)"),
        GS1_MACAU("^(958)");

        private final String prefixos;

        public String getPrefixos() {
            return prefixos;
        }

        GS1Prefixo(final String prefixos) {
            this.prefixos = prefixos;
        }
    }
}
