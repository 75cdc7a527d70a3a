/*
 * Holds nine column-mapped values, a Long code and eight strings, through plain getters and
 * setters that do no checks, so nulls and any text are stored exactly as given. equals and
 * hashCode compare the values in all nine fields, so two instances with the same values count as
 * the same map key or set member. Changing any field after an instance has gone into a hashed
 * collection changes its hash, and the collection can then lose track of it.
 */
package info.valnodor.erp.entity.mdfe;

import javax.persistence.Column;

public class MdfeVeicReboque {

    @Column(name = "codigo_reboque")
    private Long codigoReboque;
    @Column(name = "veic_reboque_cint")
    private String cint;
    @Column(name = "veic_reboque_placa")
    private String placa;
    @Column(name = "veic_reboque_renavan")
    private String renavan;
    /**
     * Tara and both capacities are kept as text, not numbers, so nothing here parses or
     * range-checks them and equality compares the exact characters: "1000" and "1000.0" count as
     * different.
     */
    @Column(name = "veic_reboque_tara")
    private String tara;
    @Column(name = "veic_reboque_cap_kg")
    private String capKg;
    @Column(name = "veic_reboque_cap_m3")
    private String capM3;
    @Column(name = "veic_reboque_tipo_car")
    private String tipoCar;
    @Column(name = "veic_reboque_uf")
    private String uf;

    public Long getCodigoReboque() {
        return codigoReboque;
    }

    public String getCint() {
        return cint;
    }

    public String getPlaca() {
        return placa;
    }

    public String getRenavan() {
        return renavan;
    }

    public String getTara() {
        return tara;
    }

    public String getCapKg() {
        return capKg;
    }

    public String getCapM3() {
        return capM3;
    }

    public String getTipoCar() {
        return tipoCar;
    }

    public String getUf() {
        return uf;
    }

    public void setCodigoReboque(final Long codigoReboque) {
        this.codigoReboque = codigoReboque;
    }

    public void setCint(final String cint) {
        this.cint = cint;
    }

    public void setPlaca(final String placa) {
        this.placa = placa;
    }

    public void setRenavan(final String renavan) {
        this.renavan = renavan;
    }

    public void setTara(final String tara) {
        this.tara = tara;
    }

    public void setCapKg(final String capKg) {
        this.capKg = capKg;
    }

    public void setCapM3(final String capM3) {
        this.capM3 = capM3;
    }

    public void setTipoCar(final String tipoCar) {
        this.tipoCar = tipoCar;
    }

    public void setUf(final String uf) {
        this.uf = uf;
    }

    /**
     * Compares field by field in declaration order and stops at the first difference; two nulls
     * match, while null against a value does not. The instanceof test also rejects null and any
     * other class, including a MdfeVeicReboque2 holding identical contents.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MdfeVeicReboque)) {
            return false;
        }
        final MdfeVeicReboque other = (MdfeVeicReboque) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to turn down plain instances.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getCodigoReboque() == null ? other.getCodigoReboque() != null : !this.getCodigoReboque().equals(other.getCodigoReboque())) {
            return false;
        }
        if (this.getCint() == null ? other.getCint() != null : !this.getCint().equals(other.getCint())) {
            return false;
        }
        if (this.getPlaca() == null ? other.getPlaca() != null : !this.getPlaca().equals(other.getPlaca())) {
            return false;
        }
        if (this.getRenavan() == null ? other.getRenavan() != null : !this.getRenavan().equals(other.getRenavan())) {
            return false;
        }
        if (this.getTara() == null ? other.getTara() != null : !this.getTara().equals(other.getTara())) {
            return false;
        }
        if (this.getCapKg() == null ? other.getCapKg() != null : !this.getCapKg().equals(other.getCapKg())) {
            return false;
        }
        if (this.getCapM3() == null ? other.getCapM3() != null : !this.getCapM3().equals(other.getCapM3())) {
            return false;
        }
        if (this.getTipoCar() == null ? other.getTipoCar() != null : !this.getTipoCar().equals(other.getTipoCar())) {
            return false;
        }
        if (this.getUf() == null ? other.getUf() != null : !this.getUf().equals(other.getUf())) {
            return false;
        }
        return true;
    }

    /**
     * A subclass that overrides this to accept only its own type makes equals return false in both
     * directions against plain MdfeVeicReboque instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MdfeVeicReboque;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 plus its hash, with 43 used for null; with every
        // field null the first two steps give 1*59+43 = 102, then 102*59+43 = 6061. int arithmetic
        // wraps silently on overflow, which does no harm to a hash. It reads the same fields as
        // equals, so equal objects get equal hashes.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.getCodigoReboque() == null ? 43 : this.getCodigoReboque().hashCode());
        result = result * PRIME + (this.getCint() == null ? 43 : this.getCint().hashCode());
        result = result * PRIME + (this.getPlaca() == null ? 43 : this.getPlaca().hashCode());
        result = result * PRIME + (this.getRenavan() == null ? 43 : this.getRenavan().hashCode());
        result = result * PRIME + (this.getTara() == null ? 43 : this.getTara().hashCode());
        result = result * PRIME + (this.getCapKg() == null ? 43 : this.getCapKg().hashCode());
        result = result * PRIME + (this.getCapM3() == null ? 43 : this.getCapM3().hashCode());
        result = result * PRIME + (this.getTipoCar() == null ? 43 : this.getTipoCar().hashCode());
        result = result * PRIME + (this.getUf() == null ? 43 : this.getUf().hashCode());
        return result;
    }
}
