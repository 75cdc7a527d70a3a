/*
 * Lists countries with a display name and a dialing code held as digits without a plus sign, and
 * exposes both as one label through GenericEnum.
 */
package info.valnodor.erp.integracao.evolution.api.enums;

import info.valnodor.erp.enums.GenericEnum;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum DdiPaisEnum implements GenericEnum {

    BRASIL("Brasil", "55"),
    ARGENTINA("Argentina", "54"),
    ESTADOS_UNIDOS("Estados Unidos", "1"),
    /**
     * Shares code 1 with ESTADOS_UNIDOS, so a code alone may match two constants.
     */
    CANADA("Canadá", "1"),
    PORTUGAL("Portugal", "351"),
    REINO_UNIDO("Reino Unido", "44"),
    ALEMANHA("Alemanha", "49"),
    FRANCA("França", "33"),
    ITALIA("Itália", "39"),
    ESPANHA("Espanha", "34"),
    JAPAO("Japão", "81"),
    CHINA("China", "86"),
    AUSTRALIA("Austrália", "61"),
    INDIA("Índia", "91"),
    MEXICO("México", "52"),
    RUSSIA("Rússia", "7"),
    URUGUAI("Uruguai", "598"),
    PARAGUAI("Paraguai", "595"),
    CHILE("Chile", "56");

    private final String nome;

    private final String ddi;

    @Override
    public String getValue() {
        // BRASIL, for example, yields "Brasil (+55)".
        return String.format("%s (+%s)", this.nome, this.ddi);
    }
}
