// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Payer of the boleto; documento is the CPF (11) or CNPJ (14) digits.
 */
@Getter
@Setter
public class Pagador {
    private String codigo;
    private String nome;
    private String documento;
    private Endereco endereco;
}
