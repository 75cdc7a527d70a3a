/*
 * Holds a second set of the same nine values as MdfeVeicReboque, mapped to columns with a "_2"
 * part, such as veic_reboque_2_placa instead of veic_reboque_placa, so the two sets can be mapped
 * side by side without a column name clash. Access goes through plain getters and setters that do
 * no checks. equals and hashCode compare the values in all nine fields.
 */
package info.valnodor.erp.entity.mdfe;

import javax.persistence.Column;

public class MdfeVeicReboque2 {

    @Column(name = "codigo_reboque_2")
    private Long codigoReboque2;
    @Column(name = "veic_reboque_2_cint")
    private String cint2;
    @Column(name = "veic_reboque_2_placa")
    private String placa2;
    @Column(name = "veic_reboque_2_renavan")
    private String renavan2;
    /**
     * Tara and both capacities are plain text, so nothing here parses or range-checks them, and
     * equality needs the exact same characters.
     */
    @Column(name = "veic_reboque_2_tara")
    private String tara2;
    @Column(name = "veic_reboque_2_cap_kg")
    private String capKg2;
    @Column(name = "veic_reboque_2_cap_m3")
    private String capM32;
    @Column(name = "veic_reboque_2_tipo_car")
    private String tipoCar2;
    @Column(name = "veic_reboque_2_uf")
    private String uf2;

    public Long getCodigoReboque2() {
        return codigoReboque2;
    }

    public String getCint2() {
        return cint2;
    }

    public String getPlaca2() {
        return placa2;
    }

    public String getRenavan2() {
        return renavan2;
    }

    public String getTara2() {
        return tara2;
    }

    public String getCapKg2() {
        return capKg2;
    }

    public String getCapM32() {
        return capM32;
    }

    public String getTipoCar2() {
        return tipoCar2;
    }

    public String getUf2() {
        return uf2;
    }

    public void setCodigoReboque2(final Long codigoReboque2) {
        this.codigoReboque2 = codigoReboque2;
    }

    public void setCint2(final String cint2) {
        this.cint2 = cint2;
    }

    public void setPlaca2(final String placa2) {
        this.placa2 = placa2;
    }

    public void setRenavan2(final String renavan2) {
        this.renavan2 = renavan2;
    }

    public void setTara2(final String tara2) {
        this.tara2 = tara2;
    }

    public void setCapKg2(final String capKg2) {
        this.capKg2 = capKg2;
    }

    public void setCapM32(final String capM32) {
        this.capM32 = capM32;
    }

    public void setTipoCar2(final String tipoCar2) {
        this.tipoCar2 = tipoCar2;
    }

    public void setUf2(final String uf2) {
        this.uf2 = uf2;
    }

    /**
     * Uses the same field-by-field comparison as MdfeVeicReboque, stopping at the first
     * difference, with two nulls counting as a match. Because of the instanceof test, a
     * MdfeVeicReboque2 never equals a MdfeVeicReboque, even when both hold the same values.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MdfeVeicReboque2)) {
            return false;
        }
        final MdfeVeicReboque2 other = (MdfeVeicReboque2) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getCodigoReboque2() == null ? other.getCodigoReboque2() != null : !this.getCodigoReboque2().equals(other.getCodigoReboque2())) {
            return false;
        }
        if (this.getCint2() == null ? other.getCint2() != null : !this.getCint2().equals(other.getCint2())) {
            return false;
        }
        if (this.getPlaca2() == null ? other.getPlaca2() != null : !this.getPlaca2().equals(other.getPlaca2())) {
            return false;
        }
        if (this.getRenavan2() == null ? other.getRenavan2() != null : !this.getRenavan2().equals(other.getRenavan2())) {
            return false;
        }
        if (this.getTara2() == null ? other.getTara2() != null : !this.getTara2().equals(other.getTara2())) {
            return false;
        }
        if (this.getCapKg2() == null ? other.getCapKg2() != null : !this.getCapKg2().equals(other.getCapKg2())) {
            return false;
        }
        if (this.getCapM32() == null ? other.getCapM32() != null : !this.getCapM32().equals(other.getCapM32())) {
            return false;
        }
        if (this.getTipoCar2() == null ? other.getTipoCar2() != null : !this.getTipoCar2().equals(other.getTipoCar2())) {
            return false;
        }
        if (this.getUf2() == null ? other.getUf2() != null : !this.getUf2().equals(other.getUf2())) {
            return false;
        }
        return true;
    }

    /**
     * A subclass that narrows this to its own type makes equals false in both directions against
     * plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MdfeVeicReboque2;
    }

    @Override
    public int hashCode() {
        // Folds each field in as result * 59 plus its hash, with 43 for null. With codigoReboque2
        // = 5 and the rest null, the first step gives 1*59+5 = 64, because a Long that fits in 32
        // bits hashes to its own value; each later null step then gives result*59+43. int overflow
        // wraps silently.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.getCodigoReboque2() == null ? 43 : this.getCodigoReboque2().hashCode());
        result = result * PRIME + (this.getCint2() == null ? 43 : this.getCint2().hashCode());
        result = result * PRIME + (this.getPlaca2() == null ? 43 : this.getPlaca2().hashCode());
        result = result * PRIME + (this.getRenavan2() == null ? 43 : this.getRenavan2().hashCode());
        result = result * PRIME + (this.getTara2() == null ? 43 : this.getTara2().hashCode());
        result = result * PRIME + (this.getCapKg2() == null ? 43 : this.getCapKg2().hashCode());
        result = result * PRIME + (this.getCapM32() == null ? 43 : this.getCapM32().hashCode());
        result = result * PRIME + (this.getTipoCar2() == null ? 43 : this.getTipoCar2().hashCode());
        result = result * PRIME + (this.getUf2() == null ? 43 : this.getUf2().hashCode());
        return result;
    }
}
