// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.model;

import br.com.java_brasil.boleto.model.enums.TipoDescontoEnum;
import br.com.java_brasil.boleto.model.enums.TipoJurosEnum;
import br.com.java_brasil.boleto.model.enums.TipoMultaEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One boleto: what is sent in a remittance, printed, or read back from a return file (where
 * codRetorno is the file's sequence number).
 */
@Getter
@Setter
public class BoletoModel {
    private Beneficiario beneficiario;
    private Pagador pagador;
    private String nossoNumero;
    private String digitoNossoNumero;
    private String numeroDocumento;
    private int parcela;
    private int numeroDaParcelaCarne;
    private BigDecimal valorBoleto;
    private LocalDate dataEmissao;
    private LocalDate dataVencimento;
    private String especieDocumento;
    private String especieMoeda;
    private boolean aceite;
    private TipoJurosEnum tipoJuros;
    private int diasJuros;
    private BigDecimal valorPercentualJuros;
    private TipoMultaEnum tipoMulta;
    private int diasMulta;
    private BigDecimal valorPercentualMulta;
    private TipoDescontoEnum tipoDesconto;
    private boolean protesto;
    private int diasProtesto;
    private boolean negativacaoAutomatica;
    private String tipoImpressao;
    private List<InformacaoModel> instrucoes = new ArrayList<>();
    private List<InformacaoModel> locaisDePagamento = new ArrayList<>();
    private String codRetorno;
}
