// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.service.bancos.sicoob_cnab240;

import lombok.Getter;
import lombok.Setter;

/**
 * Settings of the Sicoob CNAB240 layout; the defaults are Sicoob's usual values.
 */
@Getter
@Setter
public class ConfiguracaoSicoobCnab240 {
    /** Sicoob modalidade of the title: 01 cobrança simples com registro. */
    private String modalidade = "01";
    /** Form type in the nosso número field: 4 = A4 without envelope. */
    private String tipoFormulario = "4";
    private String versaoLayoutArquivo = "081";
    private String versaoLayoutLote = "040";
}
