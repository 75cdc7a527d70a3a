// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * One title of a remittance (instruction to the bank) or of a return file (what the bank did).
 * instrucao and ocorrencia are the 2-digit CNAB240 movement codes.
 */
@Getter
@Setter
public class RemessaRetornoModel {
    private BoletoModel boleto;
    private String numeroRemessa;
    private String instrucao;
    /** Who prints the boleto: 1 bank, 2 payee. */
    private String impressaoTitulo;
    /** Who delivers the boleto: 1 bank, 2 payee. */
    private String postagemTitulo;
    private String ocorrencia;
    private LocalDate dataOcorrencia;
    private BigDecimal valorEfetivamentePago;
    private BigDecimal juroDeMora;
    private BigDecimal multa;
    private BigDecimal descontoConcedido;
}
