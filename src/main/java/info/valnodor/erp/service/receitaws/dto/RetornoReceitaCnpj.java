/*
 * Read-only holder for a ReceitaWS CNPJ answer. Fields are set only from the JSON and read only
 * through getters. toString prints every field, and the partner list through its own toString.
 */
package info.valnodor.erp.service.receitaws.dto;

import java.util.List;

/**
 * ReceitaWS CNPJ answer, filled by Gson by field name, with no setters. The names must match the
 * response keys. status is "OK" or "ERROR"; on ERROR, message holds the reason.
 */
public class RetornoReceitaCnpj {

    private String status;
    private String message;
    private String cnpj;
    private String nome;
    private String fantasia;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cep;
    private String municipio;
    private String uf;
    private String email;
    /**
     * One number, or several separated by "/".
     */
    private String telefone;
    /**
     * Partners (quadro de sócios e administradores).
     */
    private List<RetornoReceitaCnpjSocio> qsa;

    /**
     * Each getter returns null for any key the answer left out, because no field has a default
     * value.
     */
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getCnpj() { return cnpj; }
    public String getNome() { return nome; }
    public String getFantasia() { return fantasia; }
    public String getLogradouro() { return logradouro; }
    public String getNumero() { return numero; }
    public String getComplemento() { return complemento; }
    public String getBairro() { return bairro; }
    public String getCep() { return cep; }
    public String getMunicipio() { return municipio; }
    public String getUf() { return uf; }
    public String getEmail() { return email; }
    public String getTelefone() { return telefone; }
    /**
     * Returns the list itself, not a copy, so a caller's changes are seen here. It is null when
     * the answer has no qsa key.
     */
    public List<RetornoReceitaCnpjSocio> getQsa() { return qsa; }

    @Override
    public String toString() {
        // Each text field is wrapped in quotes, so a null field prints as 'null' in quotes, while
        // qsa prints unquoted as the list text or null.
        return "RetornoReceitaCnpj{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", cnpj='" + cnpj + '\'' +
                ", nome='" + nome + '\'' +
                ", fantasia='" + fantasia + '\'' +
                ", logradouro='" + logradouro + '\'' +
                ", numero='" + numero + '\'' +
                ", complemento='" + complemento + '\'' +
                ", bairro='" + bairro + '\'' +
                ", cep='" + cep + '\'' +
                ", municipio='" + municipio + '\'' +
                ", uf='" + uf + '\'' +
                ", email='" + email + '\'' +
                ", telefone='" + telefone + '\'' +
                ", qsa=" + qsa +
                '}';
    }
}
