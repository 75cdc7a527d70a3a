/*
 * Embeddable holding the owner data of a traction vehicle, stored as owner-prefixed columns of the
 * table of whichever entity embeds it. Lombok builds equals and hashCode from all six fields, so
 * two instances match only when every field is equal. The fields are filled either one by one
 * through the setters or all but rntrc at once from a company by preencher.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.MdfeTipoProprietarioEnum;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
@Embeddable
public class MdfeVeicTracaoProp {

    @Column(name = "veic_tracao_propietario_cnpj")
    @Getter
    @Setter
    private String cnpj;

    @Column(name = "veic_tracao_propietario_rntrc")
    @Getter
    @Setter
    private String rntrc;

    @Column(name = "veic_tracao_propietario_nome")
    @Getter
    @Setter
    private String nome;

    @Column(name = "veic_tracao_propietario_ie")
    @Getter
    @Setter
    private String ie;

    @Column(name = "veic_tracao_propietario_uf")
    @Getter
    @Setter
    private String uf;

    @Enumerated(EnumType.STRING)
    @Column(name = "veic_tracao_propietario_tp_prop")
    @Getter
    @Setter
    private MdfeTipoProprietarioEnum tpProp;

    public MdfeVeicTracaoProp() {}

    /**
     * Requires empresa, its CPF/CNPJ and its city to be non-null, or a NullPointerException is
     * thrown; rntrc is left as it was.
     */
    public void preencher(final Empresa empresa) {
        // Keeps only the digits, so "12.345.678/0001-90" is stored as "12345678000190".
        this.cnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        this.ie = empresa.getIe();
        this.nome = empresa.getNome();
        this.uf = empresa.getCidade().getUf();
        this.tpProp = MdfeTipoProprietarioEnum.OUTROS;
    }
}
