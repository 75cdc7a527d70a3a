// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

import lombok.Getter;

/**
 * One line of text printed on the boleto (instruction or place of payment).
 */
@Getter
public class InformacaoModel {

    private final String texto;

    public InformacaoModel(String texto) {
        this.texto = texto;
    }
}
