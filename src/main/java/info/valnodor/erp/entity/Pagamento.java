/*
 * Holds one payment entry of a document, keyed by company, document type, series, number and
 * installment, with card, TEF, POS and pay-integration data beside it. The fields marked
 * Resolvable give a column header and formatter for table display. toPaymentRequest and
 * toRecebimentoPay copy selected fields into outgoing request objects, and aggregate adds several
 * entries into one running total.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.entity.formatter.HoraFormatter;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.entity.formatter.PagamentoBandeiraFormatter;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;

import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Pagamento {

    private Long idEmpresa;
    private DocUtil.TipoDoc tipoDoc;
    private String serie;
    private int numero;
    private int parcela;
    private int parcelas;
    private FormaPagamento formaPagamento;
    private Long idFormaPag;
    private String nomeFormaPag;
    private String cnpj;
    /**
     * Only bandeira, valor, dataEmissao, horaEmissao and dataLanc carry Resolvable, so only these
     * five get a header and formatter.
     */
    @Resolvable(colName = "Bandeira", formatter = PagamentoBandeiraFormatter.class)
    private BandeiraCartao bandeira;
    private String tBand;
    private String cAut;
    private String nsuSitef;
    private String nsuHost;
    private Long idCliForn;
    private String tipo;
    private String tpPag;
    private String tpIntegra;
    @Resolvable(colName = "Valor", formatter = MoedaFormatter.class)
    private BigDecimal valor;
    private BigDecimal vlrTroco;
    @Resolvable(colName = "Data Emissão", formatter = LocalDateFormatter.class)
    private LocalDate dataEmissao;
    @Resolvable(colName = "Hora Emissão", formatter = HoraFormatter.class)
    private LocalTime horaEmissao;
    @Resolvable(colName = "Lançamento", formatter = LocalDateFormatter.class)
    private LocalDate dataLanc;
    private String barras;
    private String nossoNumero;
    private String primeiraVia;
    private String segundaVia;
    private boolean transacaoTef;
    private boolean transacaoTefConfirmada;
    private boolean transacaoTefCancelada;
    private boolean transacaoPosControle;
    private boolean transacaoValnodorPay;
    private Date dtCadastro;
    private Date dtAtualizacao;

    @Transient
    private int contar;

    /**
     * A null change becomes zero and is stored back in the field, so aggregate can call add on it
     * without a null check.
     */
    public BigDecimal getVlrTroco() {
        if (vlrTroco == null) {
            vlrTroco = BigDecimal.ZERO;
        }
        return vlrTroco;
    }

    /**
     * The parcelas argument shadows the field, and the argument is what gets sent. With tpPag "04"
     * and parcelas 3, IDPagamento is "1" and QTParcelas is "3". With "03" they are "2" and "3".
     * Any other code leaves both empty. valor must be non-null, because it is converted with
     * doubleValue.
     */
    public PaymentRequest toPaymentRequest(int parcelas){
        PaymentRequest paymentRequest = new PaymentRequest();

        paymentRequest.setNumSerialPOS(""); // Informar S/N do POS
        // The document number serves as the charge id.
        paymentRequest.setIDCobranca(numero);
        paymentRequest.setIDPagamento("04".equals(tpPag) ? "1" :
                                      "03".equals(tpPag) ? "2" : "" );
        // Parcelas só são informadas para os tipos de pagamento 04 e 03
        paymentRequest.setQTParcelas("04".equals(tpPag) || "03".equals(tpPag) ? String.valueOf(parcelas) : "");
        // Extras is attached empty, with no fields set.
        PaymentRequest.Extras extras = new PaymentRequest.Extras();
        paymentRequest.setExtras(extras);
        paymentRequest.setAmount(this.valor.doubleValue());

        return paymentRequest;
    }

    /**
     * Builds a PENDENTE record for this payment. The current company must already be set in
     * FrmPrincipal, or the CNPJ lookup fails.
     */
    public RecebimentoPay toRecebimentoPay(TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPayEnum, int parcelas) {
        RecebimentoPay recebimentoPay = new RecebimentoPay();
        // Non-digits are stripped, so "12.345/6-7" becomes "1234567".
        recebimentoPay.setEmpresaCpfCnpj(FrmPrincipal.getEmpresaAtual().getCpfCnpj().replaceAll("\\D",""));
        recebimentoPay.setStatus(StatusRecebimentoPayEnum.PENDENTE);
        recebimentoPay.setTipoDoc(this.tipoDoc);
        recebimentoPay.setNumero(this.numero);
        recebimentoPay.setSerie(this.serie);
        recebimentoPay.setFormaPagamentoId(this.idFormaPag);
        recebimentoPay.setFormaPagamentoDescricao(this.nomeFormaPag);
        // The tpPag code is mapped to its enum through getByCodigo.
        recebimentoPay.setTipoPagamento(TipoPagamentoEnum.getByCodigo(this.tpPag));
        recebimentoPay.setTipoPagamentoValnodorPay(tipoPagamentoValnodorPayEnum);
        recebimentoPay.setParcelas(parcelas);
        recebimentoPay.setTBand(this.tBand);
        recebimentoPay.setCAut(this.cAut);
        recebimentoPay.setNsuHost(this.nsuHost);
        // Total and value both receive this payment's own valor.
        recebimentoPay.setTotalVenda(this.valor);
        recebimentoPay.setValor(this.valor);

        return recebimentoPay;
    }

    /**
     * Adds entrada into inicial and returns inicial; entrada itself is not changed. For example,
     * valor 10.00 plus 5.50 gives 15.50, and a null change on either side counts as zero through
     * the getter. The (accumulator, element) shape fits use as a reduce combiner. Both valor
     * fields must be non-null.
     */
    public static Pagamento aggregate(Pagamento inicial, Pagamento entrada) {
        inicial.setValor(inicial.getValor().add(entrada.getValor()));
        inicial.setVlrTroco(inicial.getVlrTroco().add(entrada.getVlrTroco()));
        return inicial;
    }
}
