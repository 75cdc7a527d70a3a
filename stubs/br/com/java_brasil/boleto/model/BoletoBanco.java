// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

/**
 * Bank layouts supported; stored by name in bancos.tipo and retornos.tipo.
 */
public enum BoletoBanco {

    SICOOB_CNAB240("756", "SICOOB");

    private final String codigo;
    private final String nome;

    BoletoBanco(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    /** FEBRABAN bank code. */
    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }
}
