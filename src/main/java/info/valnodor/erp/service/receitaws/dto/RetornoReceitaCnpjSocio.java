/*
 * Holds one partner entry of a CNPJ lookup answer; it has no setters or constructor, so its fields
 * are filled only by reflection, such as a JSON decoder, and otherwise stay null.
 */
package info.valnodor.erp.service.receitaws.dto;

public class RetornoReceitaCnpjSocio {

    private String nome;
    private String qual;
    private String pais_origem;
    private String nome_rep_legal;
    private String qual_rep_legal;

    public String getNome() { return nome; }
    public String getQual() { return qual; }
    public String getPais_origem() { return pais_origem; }
    public String getNome_rep_legal() { return nome_rep_legal; }
    public String getQual_rep_legal() { return qual_rep_legal; }
    
    @Override
    public String toString() {
        return "RetornoReceitaCnpjSocio{" +
                "nome='" + nome + '\'' +
                ", qual='" + qual + '\'' +
                ", pais_origem='" + pais_origem + '\'' +
                ", nome_rep_legal='" + nome_rep_legal + '\'' +
                ", qual_rep_legal='" + qual_rep_legal + '\'' +
                '}';
    }
}
