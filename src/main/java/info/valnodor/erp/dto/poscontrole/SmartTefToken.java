/*
 * Pairs a JWT with its expiry time and an expired flag computed once, in the two-argument
 * constructor, by comparing the current clock with validade; a null validade is treated as
 * LocalDateTime.MIN and so is always expired.
 */
package info.valnodor.erp.dto.poscontrole;

import java.time.LocalDateTime;
import java.util.Optional;

public class SmartTefToken {

    private String jwt;
    private LocalDateTime validade;
    private boolean expirado;

    public SmartTefToken(String jwt, LocalDateTime validade) {
        this.jwt = jwt;
        this.validade = validade;
        this.expirado = LocalDateTime.now().isAfter(
                Optional.ofNullable(validade).orElse(LocalDateTime.MIN)
        );

    }

    public SmartTefToken() {
    }

    public String getJwt() {
        return jwt;
    }

    public LocalDateTime getValidade() {
        return validade;
    }

    public boolean isExpirado() {
        return expirado;
    }

    public void setJwt(final String jwt) {
        this.jwt = jwt;
    }

    public void setValidade(final LocalDateTime validade) {
        this.validade = validade;
    }

    /**
     * setValidade does not recompute expirado and the no-argument constructor leaves it false, so
     * the flag changes only here.
     */
    public void setExpirado(final boolean expirado) {
        this.expirado = expirado;
    }
}
