/*
 * Embeds a code and two text values into the owning entity's row, with plain accessors that do no
 * checks and value-based equals and hashCode over all three fields. It is the type held in
 * MdfeVeicTracao.cond, whose getter creates an empty instance on demand and whose toMdfeVeiculo
 * copies these three values out.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CpfCnpjFormatter;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MdfeVeicTracaoCondutor {

    @Column(name = "codigo_motorista")
    private Long codigoMotorista;
    /**
     * The annotation gives this field the column title CPF and names CpfCnpjFormatter for the
     * towel resolver; nothing in this class formats or validates the value, so the column keeps
     * the string exactly as set.
     */
    @Resolvable(colName = "CPF", formatter = CpfCnpjFormatter.class)
    @Column(name = "veic_tracao_condutor_cpf")
    private String cpf;
    @Resolvable(colName = "Nome")
    @Column(name = "veic_tracao_condutor_nome")
    private String nome;
    
    public Long getCodigoMotorista() {
        return codigoMotorista;
    }

    public String getCpf() {
        return cpf;
    }

    public String getNome() {
        return nome;
    }

    public void setCodigoMotorista(final Long codigoMotorista) {
        this.codigoMotorista = codigoMotorista;
    }

    public void setCpf(final String cpf) {
        this.cpf = cpf;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MdfeVeicTracaoCondutor)) {
            return false;
        }
        final MdfeVeicTracaoCondutor other = (MdfeVeicTracaoCondutor) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getCodigoMotorista() == null ? other.getCodigoMotorista() != null : !this.getCodigoMotorista().equals(other.getCodigoMotorista())) {
            return false;
        }
        if (this.getCpf() == null ? other.getCpf() != null : !this.getCpf().equals(other.getCpf())) {
            return false;
        }
        if (this.getNome() == null ? other.getNome() != null : !this.getNome().equals(other.getNome())) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MdfeVeicTracaoCondutor;
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642, where 43 is
        // the value used for each null.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.getCodigoMotorista() == null ? 43 : this.getCodigoMotorista().hashCode());
        result = result * PRIME + (this.getCpf() == null ? 43 : this.getCpf().hashCode());
        result = result * PRIME + (this.getNome() == null ? 43 : this.getNome().hashCode());
        return result;
    }

}
