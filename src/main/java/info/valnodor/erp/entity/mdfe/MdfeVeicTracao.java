/*
 * Embeds one set of vehicle values into the owning entity's row: text identifiers and capacities,
 * two enum-typed classifications, and two nested embedded parts, prop and cond. Callers reach prop
 * and cond through getters that create empty parts on first access. toMdfeVeiculo copies the state
 * into a new MdfeVeiculo and carries the nested parts over only when they already exist. equals
 * and hashCode cover every field, the nested parts included, so their results also depend on those
 * parts' own equals and hashCode.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
public class MdfeVeicTracao {

    /**
     * Becomes the id of the MdfeVeiculo built by toMdfeVeiculo.
     */
    @Column(name = "codigo_veiculo")
    private Long codigoVeiculo;
    @Column(name = "veic_tracao_cint")
    private String cint;
    @Column(name = "veic_tracao_placa")
    private String placa;
    @Column(name = "veic_tracao_renavan")
    private String renavan;
    @Column(name = "veic_tracao_tara")
    private String tara;
    @Column(name = "veic_tracao_cap_kg")
    private String capKg;
    @Column(name = "veic_tracao_cap_m3")
    private String capM3;
    /**
     * Stored as the constant's name, not its position, so reordering constants is harmless, but
     * renaming one leaves existing rows that hold the old name without a matching constant.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "veic_tracao_tipo_rod")
    private MdfeTipoRodadoEnum tipoRod;
    @Enumerated(EnumType.STRING)
    @Column(name = "veic_tracao_tipo_car")
    private MdfeTipoCarroceriaEnum tipoCar;
    @Column(name = "veic_tracao_uf")
    private String uf;
    /**
     * May be null when it was never set, or when the provider loads an embedded part whose columns
     * are all null as null; getProp and getCond handle both cases.
     */
    @Embedded
    private MdfeVeicTracaoProp prop;
    @Embedded
    private MdfeVeicTracaoCondutor cond;

    /**
     * Creates and keeps an empty MdfeVeicTracaoProp on first access, so callers can chain setters
     * without a null check; reading through this getter can therefore change the object.
     */
    public MdfeVeicTracaoProp getProp() {
        if (prop == null) {
            prop = new MdfeVeicTracaoProp();
        }
        return prop;
    }

    /**
     * Like getProp: creates and keeps an empty condutor the first time it finds none.
     */
    public MdfeVeicTracaoCondutor getCond() {
        if (cond == null) {
            cond = new MdfeVeicTracaoCondutor();
        }
        return cond;
    }

    /**
     * Builds a new MdfeVeiculo on every call and copies values into it rather than sharing the
     * nested objects, so later changes to the result do not reach this object. cond and prop are
     * read as fields, not through the lazy getters, so converting never creates empty parts here;
     * when one is null, the result keeps whatever part MdfeVeiculo itself supplies. The enum
     * values pass through as the same constants.
     */
    public MdfeVeiculo toMdfeVeiculo() {
        MdfeVeiculo mdfeVeicTracao = new MdfeVeiculo();
        if (cond != null) {
            mdfeVeicTracao.getCond().setCodigoMotorista(cond.getCodigoMotorista());
            mdfeVeicTracao.getCond().setNome(cond.getNome());
            mdfeVeicTracao.getCond().setCpf(cond.getCpf());
        }
        if (prop != null) {
            mdfeVeicTracao.getProp().setCnpj(prop.getCnpj());
            mdfeVeicTracao.getProp().setNome(prop.getNome());
            mdfeVeicTracao.getProp().setRntrc(prop.getRntrc());
            mdfeVeicTracao.getProp().setUf(prop.getUf());
            mdfeVeicTracao.getProp().setIe(prop.getIe());
            mdfeVeicTracao.getProp().setTpProp(prop.getTpProp());
        }
        mdfeVeicTracao.setId(codigoVeiculo);
        mdfeVeicTracao.setPlaca(placa);
        mdfeVeicTracao.setUf(uf);
        mdfeVeicTracao.setTara(tara);
        mdfeVeicTracao.setCapM3(capM3);
        mdfeVeicTracao.setCapKg(capKg);
        mdfeVeicTracao.setRenavan(renavan);
        mdfeVeicTracao.setTipoCar(tipoCar);
        mdfeVeicTracao.setTipoRod(tipoRod);
        return mdfeVeicTracao;
    }

    public void setCodigoVeiculo(final Long codigoVeiculo) {
        this.codigoVeiculo = codigoVeiculo;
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

    public void setTipoRod(final MdfeTipoRodadoEnum tipoRod) {
        this.tipoRod = tipoRod;
    }

    public void setTipoCar(final MdfeTipoCarroceriaEnum tipoCar) {
        this.tipoCar = tipoCar;
    }

    public void setUf(final String uf) {
        this.uf = uf;
    }

    /**
     * Accepts null; the next getProp call then replaces it with a new empty part.
     */
    public void setProp(final MdfeVeicTracaoProp prop) {
        this.prop = prop;
    }

    public void setCond(final MdfeVeicTracaoCondutor cond) {
        this.cond = cond;
    }

    /**
     * Goes through getProp and getCond, which create empty parts when they are null, so comparing
     * two instances can fill in prop and cond on both of them; a part that was never set then
     * compares as a new empty one. Enum fields compare by identity through Enum.equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MdfeVeicTracao)) {
            return false;
        }
        final MdfeVeicTracao other = (MdfeVeicTracao) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getCodigoVeiculo() == null ? other.getCodigoVeiculo() != null : !this.getCodigoVeiculo().equals(other.getCodigoVeiculo())) {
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
        if (this.getTipoRod() == null ? other.getTipoRod() != null : !this.getTipoRod().equals(other.getTipoRod())) {
            return false;
        }
        if (this.getTipoCar() == null ? other.getTipoCar() != null : !this.getTipoCar().equals(other.getTipoCar())) {
            return false;
        }
        if (this.getUf() == null ? other.getUf() != null : !this.getUf().equals(other.getUf())) {
            return false;
        }
        if (this.getProp() == null ? other.getProp() != null : !this.getProp().equals(other.getProp())) {
            return false;
        }
        if (this.getCond() == null ? other.getCond() != null : !this.getCond().equals(other.getCond())) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MdfeVeicTracao;
    }

    /**
     * Also goes through the lazy getters, so hashing can create empty prop and cond parts. The
     * result includes the nested parts' hash codes, so changing a value inside prop or cond after
     * this object goes into a hashed collection changes its hash. Enum hashCode is identity-based,
     * so the same data can hash differently from one JVM run to the next.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.getCodigoVeiculo() == null ? 43 : this.getCodigoVeiculo().hashCode());
        result = result * PRIME + (this.getCint() == null ? 43 : this.getCint().hashCode());
        result = result * PRIME + (this.getPlaca() == null ? 43 : this.getPlaca().hashCode());
        result = result * PRIME + (this.getRenavan() == null ? 43 : this.getRenavan().hashCode());
        result = result * PRIME + (this.getTara() == null ? 43 : this.getTara().hashCode());
        result = result * PRIME + (this.getCapKg() == null ? 43 : this.getCapKg().hashCode());
        result = result * PRIME + (this.getCapM3() == null ? 43 : this.getCapM3().hashCode());
        result = result * PRIME + (this.getTipoRod() == null ? 43 : this.getTipoRod().hashCode());
        result = result * PRIME + (this.getTipoCar() == null ? 43 : this.getTipoCar().hashCode());
        result = result * PRIME + (this.getUf() == null ? 43 : this.getUf().hashCode());
        result = result * PRIME + (this.getProp() == null ? 43 : this.getProp().hashCode());
        result = result * PRIME + (this.getCond() == null ? 43 : this.getCond().hashCode());
        return result;
    }

    public Long getCodigoVeiculo() {
        return codigoVeiculo;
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

    public MdfeTipoRodadoEnum getTipoRod() {
        return tipoRod;
    }

    public MdfeTipoCarroceriaEnum getTipoCar() {
        return tipoCar;
    }

    public String getUf() {
        return uf;
    }
}
