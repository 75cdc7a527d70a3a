/*
 * Embeddable holding the issuer data of an MDF-e, stored in the owning entity's columns prefixed
 * "emitente_". preencher copies an Empresa into it, so it must run before the owning entity is
 * saved or serialized. The Empresa's CPF/CNPJ, first phone number and city must be non-null,
 * because preencher dereferences each of them. Lombok's @EqualsAndHashCode compares all fields.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.entity.Empresa;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class MdfeEmitente {

    @Column(name = "emitente_cpfcnpj")
    private String cpfCnpj;

    @Column(name = "emitente_ie")
    private String ie;

    /**
     * preencher never assigns ieSt, so it keeps whatever a setter last put there.
     */
    @Column(name = "emitente_ie_st")
    private String ieSt;

    @Column(name = "emitente_nome")
    private String nome;

    @Column(name = "emitente_nome_fantasia")
    private String fantasia;

    @Column(name = "emitente_logradouro")
    private String logradouro;

    @Column(name = "emitente_numero")
    private String numero;

    @Column(name = "emitente_complemento")
    private String complemento;

    @Column(name = "emitente_bairro")
    private String bairro;

    @Column(name = "emitente_municipio_codigo")
    private String municipioCodigo;

    @Column(name = "emitente_municipio_descricao")
    private String municipioDescricao;

    @Column(name = "emitente_cep")
    private String cep;

    @Column(name = "emitente_uf")
    private String uf;

    @Column(name = "emitente_telefone")
    private String telefone;

    public void preencher(Empresa empresa) {
        this.bairro = empresa.getBairro();
        this.cep = empresa.getCep();
        // Every non-digit is stripped, so "12.345/6-7" becomes "1234567".
        this.cpfCnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        // The IBGE code, municipality name and UF all come from the same Cidade, so a null city
        // throws here before any of them is set.
        this.municipioCodigo = empresa.getCidade().getCodIbge();
        // A blank complement is left out (null), as the MDF-e accepts no empty xCpl.
        this.complemento = StringUtils.trimToNull(empresa.getComplemento());
        this.fantasia = empresa.getFantasia();
        this.ie = empresa.getIe();
        this.logradouro = empresa.getEndereco();
        this.municipioDescricao = empresa.getCidade().getNome();
        this.nome = empresa.getNome();
        this.numero = empresa.getNumero();
        // The phone number is reduced to digits the same way, so "(11) 5555-0000" becomes
        // "1155550000".
        this.telefone = empresa.getTelefone1().replaceAll("\\D", "");
        this.uf = empresa.getCidade().getUf();
    }

}
