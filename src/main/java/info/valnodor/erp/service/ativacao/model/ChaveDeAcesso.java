/*
 * Mutable holder for an access key made of a verificador, a cnpjCpf, an ie and an expiration date,
 * with plain getters and setters and a Lombok-generated toString.
 */
package info.valnodor.erp.service.ativacao.model;

import java.time.LocalDate;

import lombok.ToString;

@ToString
public class ChaveDeAcesso {
    private String verificador;
    private String cnpjCpf;
    private String ie;
    /**
     * A LocalDate carries only the calendar day, with no time or zone, so expiry checks compare
     * whole days.
     */
    private LocalDate dataExpiracao;

    public ChaveDeAcesso(final String verificador, final String cnpjCpf, final String ie, final LocalDate dataExpiracao) {
        this.verificador = verificador;
        this.cnpjCpf = cnpjCpf;
        this.ie = ie;
        this.dataExpiracao = dataExpiracao;
    }

    /**
     * Leaves every field null, so the object must be filled through the setters before use.
     */
    public ChaveDeAcesso() {
    }

    public String getVerificador() {
        return this.verificador;
    }

    public String getCnpjCpf() {
        return this.cnpjCpf;
    }

    public String getIe() {
        return this.ie;
    }

    public LocalDate getDataExpiracao() {
        return this.dataExpiracao;
    }

    public void setVerificador(final String verificador) {
        this.verificador = verificador;
    }

    public void setCnpjCpf(final String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
    }

    public void setIe(final String ie) {
        this.ie = ie;
    }

    public void setDataExpiracao(final LocalDate dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

}
