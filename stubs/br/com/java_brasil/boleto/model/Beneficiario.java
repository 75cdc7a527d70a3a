// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Payee (the company) with its bank account; numeroConvenio is the Sicoob client code with its
 * digit.
 */
@Getter
@Setter
public class Beneficiario {
    private String nomeBeneficiario;
    private String documento;
    private String agencia;
    private String digitoAgencia;
    private String conta;
    private String digitoConta;
    private String carteira;
    private String numeroConvenio;
    private Endereco endereco;
}
