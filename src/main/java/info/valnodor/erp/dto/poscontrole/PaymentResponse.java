/*
 * Models the JSON reply of a payment query as an envelope of response code, message and a data
 * block, and turns each reported payment into a Pagamento. Jackson binds the capitalized JSON keys
 * through the @JsonProperty marks on fields and setters: DataWrapper holds the payment list and
 * the order list, and each Pedido holds its Item lines. Payment.toPagamento is the one method with
 * logic. It starts from a copy of a base Pagamento, overlays the TEF data from the reply and
 * builds the two receipt texts. Lombok @ToString gives every class here a field-by-field toString.
 */
package info.valnodor.erp.dto.poscontrole;

import com.fasterxml.jackson.annotation.JsonProperty;

import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.enums.TEFTypeEnum;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;

import java.math.BigDecimal;
import java.util.List;

import lombok.ToString;
import org.modelmapper.ModelMapper;

/**
 * Reply envelope; data is left null when the JSON carries no data key, so getData() may return
 * null.
 */
@ToString
public class PaymentResponse {

    private String responseCode;

    private DataWrapper data;

    private String msg;

    public PaymentResponse() {
    }

    public PaymentResponse(final String responseCode, final DataWrapper data, final String msg) {
        this.responseCode = responseCode;
        this.data = data;
        this.msg = msg;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public DataWrapper getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setResponseCode(final String responseCode) {
        this.responseCode = responseCode;
    }

    public void setData(final DataWrapper data) {
        this.data = data;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    /**
     * Payload of the reply. Cnpj, IDCobranca, Pagamentos and Pedidos use the exact capitalized
     * keys marked here, while comandaStatus has no mark and binds under its own field name.
     */
    @ToString
    public static class DataWrapper {

        @JsonProperty("Cnpj")
        private String cnpj;

        @JsonProperty("IDCobranca")
        private String idCobranca;

        private String comandaStatus;

        /**
         * Each entry is bound to a Payment; a missing key leaves the list null rather than empty.
         */
        @JsonProperty("Pagamentos")
        private List<Payment> pagamentos;

        /**
         * Order lines grouped per Pedido, each with its own Item list.
         */
        @JsonProperty("Pedidos")
        private List<Pedido> pedidos;

        public DataWrapper() {
        }

        public DataWrapper(final String cnpj, final String idCobranca,
                           final String comandaStatus,
                           final List<Payment> pagamentos,
                           final List<Pedido> pedidos) {
            this.cnpj = cnpj;
            this.idCobranca = idCobranca;
            this.comandaStatus = comandaStatus;
            this.pagamentos = pagamentos;
            this.pedidos = pedidos;
        }

        public String getCnpj() {
            return cnpj;
        }

        public String getIdCobranca() {
            return idCobranca;
        }

        public String getComandaStatus() {
            return comandaStatus;
        }

        public List<Payment> getPagamentos() {
            return pagamentos;
        }

        public List<Pedido> getPedidos() {
            return pedidos;
        }

        @JsonProperty("Cnpj")
        public void setCnpj(final String cnpj) {
            this.cnpj = cnpj;
        }

        @JsonProperty("IDCobranca")
        public void setIdCobranca(final String idCobranca) {
            this.idCobranca = idCobranca;
        }

        public void setComandaStatus(final String comandaStatus) {
            this.comandaStatus = comandaStatus;
        }

        @JsonProperty("Pagamentos")
        public void setPagamentos(final List<Payment> pagamentos) {
            this.pagamentos = pagamentos;
        }

        @JsonProperty("Pedidos")
        public void setPedidos(final List<Pedido> pedidos) {
            this.pedidos = pedidos;
        }
    }

    /**
     * One payment as reported in the reply, with the TEF fields kept as the text received and the
     * amount as a double. Only tefType, tefCartao, tefAutorizacao, tefNSUSitef, tefNSUHost and
     * paidAmount feed toPagamento; the other fields are only exposed through getters.
     */
    @ToString
    public static class Payment {

        @JsonProperty("NameBase")
        private String nameBase;

        @JsonProperty("Name")
        private String name;

        @JsonProperty("TEFType")
        private String tefType;

        @JsonProperty("TEFRede")
        private String tefRede;

        @JsonProperty("TEFCartao")
        private String tefCartao;

        @JsonProperty("TEFRedeStr")
        private String tefRedeStr;

        @JsonProperty("TEFCartaoStr")
        private String tefCartaoStr;

        @JsonProperty("TEFParcelas")
        private String tefParcelas;

        @JsonProperty("TEFDataHora")
        private String tefDataHora;

        @JsonProperty("TEFAutorizacao")
        private String tefAutorizacao;

        @JsonProperty("TEFNSUSitef")
        private String tefNSUSitef;

        @JsonProperty("TEFNSUHost")
        private String tefNSUHost;

        /**
         * A missing PaidAmount leaves 0.0, which toPagamento turns into a BigDecimal of 0.0.
         */
        @JsonProperty("PaidAmount")
        private double paidAmount;

        /**
         * Builds a new Pagamento and does not write to the argument. The mapper first copies the
         * base payment's properties onto the new object, and the later lines overwrite payment
         * type, card brand, authorization, both NSU values, value and both receipt texts with this
         * reply's data, so those copied values never survive.
         */
        public Pagamento toPagamento(Pagamento pagamento) {
            Pagamento retorno = new Pagamento();

            // map(source, destination) fills the existing retorno instead of returning a new
            // object, which is why retorno is created first.
            ModelMapper mapper = MapperUtil.getMapper();
            mapper.map(pagamento, retorno);

            // Translates the reply's TEF type code into the payment type code stored on Pagamento;
            // any constant not listed falls to OUTROS. A null from getByCodigo would make this
            // switch throw NullPointerException, because a switch over an enum does not send null
            // to default.
            switch (TEFTypeEnum.getByCodigo(tefType)) {
                case DEBITO -> retorno.setTpPag(TipoPagamentoEnum.CARTAO_DE_DEBITO.getCodigo());
                case CREDITO -> retorno.setTpPag(TipoPagamentoEnum.CARTAO_DE_CREDITO.getCodigo());
                case PIX -> retorno.setTpPag(TipoPagamentoEnum.PAGAMENTO_INSTANTANEO_PIX.getCodigo());
                case VOUCHER -> retorno.setTpPag(TipoPagamentoEnum.VALE_PRESENTE.getCodigo());
                default -> retorno.setTpPag(TipoPagamentoEnum.OUTROS.getCodigo());
            }

            // Preenche atributos extras
            retorno.setBandeira(BandeiraCartao.from(this.tefCartao));
            // tBand stores the code of the brand just resolved from tefCartao, so setBandeira must
            // run first; the brand is read back from retorno rather than resolved a second time.
            retorno.setTBand(retorno.getBandeira().getCodigo());
            // Authorization and both NSU values are copied as received, null included.
            retorno.setCAut(this.tefAutorizacao);
            retorno.setNsuSitef(this.tefNSUSitef);
            retorno.setNsuHost(this.tefNSUHost);

            // BigDecimal.valueOf goes through the double's shortest decimal text, so 10.5 becomes
            // 10.5 with scale 1 and 0.1 stays 0.1 instead of the long binary expansion that new
            // BigDecimal(0.1) would give.
            retorno.setValor(BigDecimal.valueOf(paidAmount));
            // Monta as vias
            String comprovante =
                    String.format("%s%nAutorização: %s%nNSU Sitef: %s%nNSU Host: %s%nBandeira: %s%n",
                            TipoPagamentoEnum.getByCodigo(retorno.getTpPag()).getDescricao(),
                            this.tefAutorizacao,
                            this.tefNSUSitef,
                            this.tefNSUHost,
                            retorno.getBandeira().getDescricao());

            // The receipt body reads the payment type back from retorno, so it shows the
            // description of the type the switch picked, and String.format prints null for any TEF
            // field the reply omitted; %n inserts the platform line separator. Both copies share
            // that body and differ only in the heading line, "Via Cliente" first and "Via Loja"
            // second.
            retorno.setPrimeiraVia(String.format("Via Cliente%n%s", comprovante));
            retorno.setSegundaVia(String.format("Via Loja%n%s", comprovante));

            return retorno;
        }

        public Payment() {
        }

        /**
         * Jackson builds a Payment through the no-argument constructor and setters; this
         * constructor sets all thirteen fields in declaration order for code that builds one
         * directly.
         */
        public Payment(final String nameBase, final String name, final String tefType,
                       final String tefRede, final String tefCartao,
                       final String tefRedeStr, final String tefCartaoStr,
                       final String tefParcelas, final String tefDataHora,
                       final String tefAutorizacao, final String tefNSUSitef,
                       final String tefNSUHost, final double paidAmount) {
            this.nameBase = nameBase;
            this.name = name;
            this.tefType = tefType;
            this.tefRede = tefRede;
            this.tefCartao = tefCartao;
            this.tefRedeStr = tefRedeStr;
            this.tefCartaoStr = tefCartaoStr;
            this.tefParcelas = tefParcelas;
            this.tefDataHora = tefDataHora;
            this.tefAutorizacao = tefAutorizacao;
            this.tefNSUSitef = tefNSUSitef;
            this.tefNSUHost = tefNSUHost;
            this.paidAmount = paidAmount;
        }

        public String getNameBase() {
            return nameBase;
        }

        public String getName() {
            return name;
        }

        public String getTefType() {
            return tefType;
        }

        public String getTefRede() {
            return tefRede;
        }

        public String getTefCartao() {
            return tefCartao;
        }

        public String getTefRedeStr() {
            return tefRedeStr;
        }

        public String getTefCartaoStr() {
            return tefCartaoStr;
        }

        public String getTefParcelas() {
            return tefParcelas;
        }

        public String getTefDataHora() {
            return tefDataHora;
        }

        public String getTefAutorizacao() {
            return tefAutorizacao;
        }

        public String getTefNSUSitef() {
            return tefNSUSitef;
        }

        public String getTefNSUHost() {
            return tefNSUHost;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        @JsonProperty("NameBase")
        public void setNameBase(final String nameBase) {
            this.nameBase = nameBase;
        }

        @JsonProperty("Name")
        public void setName(final String name) {
            this.name = name;
        }

        @JsonProperty("TEFType")
        public void setTefType(final String tefType) {
            this.tefType = tefType;
        }

        @JsonProperty("TEFRede")
        public void setTefRede(final String tefRede) {
            this.tefRede = tefRede;
        }

        @JsonProperty("TEFCartao")
        public void setTefCartao(final String tefCartao) {
            this.tefCartao = tefCartao;
        }

        @JsonProperty("TEFRedeStr")
        public void setTefRedeStr(final String tefRedeStr) {
            this.tefRedeStr = tefRedeStr;
        }

        @JsonProperty("TEFCartaoStr")
        public void setTefCartaoStr(final String tefCartaoStr) {
            this.tefCartaoStr = tefCartaoStr;
        }

        @JsonProperty("TEFParcelas")
        public void setTefParcelas(final String tefParcelas) {
            this.tefParcelas = tefParcelas;
        }

        @JsonProperty("TEFDataHora")
        public void setTefDataHora(final String tefDataHora) {
            this.tefDataHora = tefDataHora;
        }

        @JsonProperty("TEFAutorizacao")
        public void setTefAutorizacao(final String tefAutorizacao) {
            this.tefAutorizacao = tefAutorizacao;
        }

        @JsonProperty("TEFNSUSitef")
        public void setTefNSUSitef(final String tefNSUSitef) {
            this.tefNSUSitef = tefNSUSitef;
        }

        @JsonProperty("TEFNSUHost")
        public void setTefNSUHost(final String tefNSUHost) {
            this.tefNSUHost = tefNSUHost;
        }

        /**
         * The parameter is a primitive double, so a JSON null under PaidAmount cannot be held as
         * null and becomes 0.0 under Jackson's default settings.
         */
        @JsonProperty("PaidAmount")
        public void setPaidAmount(final double paidAmount) {
            this.paidAmount = paidAmount;
        }
    }

    /**
     * One order of the reply, holding only its list of Item lines.
     */
    @ToString
    public static class Pedido {

        @JsonProperty("Itens")
        private List<Item> itens;

        public Pedido() {
        }

        public Pedido(final List<Item> itens) {
            this.itens = itens;
        }

        public List<Item> getItens() {
            return itens;
        }

        @JsonProperty("Itens")
        public void setItens(final List<Item> itens) {
            this.itens = itens;
        }
    }

    /**
     * One order line. Every value, quantity, discount and price included, is kept as text; Jackson
     * accepts a JSON number here as its string form, so these values must be parsed before any
     * arithmetic. Lowercase comanda and movStatus keys sit beside capitalized Product, Quantity,
     * Discount and PriceAmount keys, and each must match its mark exactly.
     */
    @ToString
    public static class Item {

        @JsonProperty("comandaOPERSEQ")
        private String comandaOPERSEQ;

        @JsonProperty("comandaHDID")
        private String comandaHDID;

        /**
         * Each item carries its own comandaStatus apart from the one on DataWrapper, and the two
         * are bound independently.
         */
        @JsonProperty("comandaStatus")
        private String comandaStatus;

        @JsonProperty("comandaNumber")
        private String comandaNumber;

        @JsonProperty("ProductID")
        private String productId;

        @JsonProperty("ProductName")
        private String productName;

        @JsonProperty("Quantity")
        private String quantity;

        @JsonProperty("Discount")
        private String discount;

        @JsonProperty("PriceAmount")
        private String priceAmount;

        @JsonProperty("movStatus")
        private String movStatus;

        public Item() {
        }

        /**
         * Sets all ten fields in declaration order.
         */
        public Item(final String comandaOPERSEQ, final String comandaHDID,
                    final String comandaStatus, final String comandaNumber,
                    final String productId, final String productName,
                    final String quantity, final String discount,
                    final String priceAmount, final String movStatus) {
            this.comandaOPERSEQ = comandaOPERSEQ;
            this.comandaHDID = comandaHDID;
            this.comandaStatus = comandaStatus;
            this.comandaNumber = comandaNumber;
            this.productId = productId;
            this.productName = productName;
            this.quantity = quantity;
            this.discount = discount;
            this.priceAmount = priceAmount;
            this.movStatus = movStatus;
        }

        public String getComandaOPERSEQ() {
            return comandaOPERSEQ;
        }

        public String getComandaHDID() {
            return comandaHDID;
        }

        public String getComandaStatus() {
            return comandaStatus;
        }

        public String getComandaNumber() {
            return comandaNumber;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getDiscount() {
            return discount;
        }

        public String getPriceAmount() {
            return priceAmount;
        }

        public String getMovStatus() {
            return movStatus;
        }

        @JsonProperty("comandaOPERSEQ")
        public void setComandaOPERSEQ(final String comandaOPERSEQ) {
            this.comandaOPERSEQ = comandaOPERSEQ;
        }

        @JsonProperty("comandaHDID")
        public void setComandaHDID(final String comandaHDID) {
            this.comandaHDID = comandaHDID;
        }

        @JsonProperty("comandaStatus")
        public void setComandaStatus(final String comandaStatus) {
            this.comandaStatus = comandaStatus;
        }

        @JsonProperty("comandaNumber")
        public void setComandaNumber(final String comandaNumber) {
            this.comandaNumber = comandaNumber;
        }

        @JsonProperty("ProductID")
        public void setProductId(final String productId) {
            this.productId = productId;
        }

        @JsonProperty("ProductName")
        public void setProductName(final String productName) {
            this.productName = productName;
        }

        @JsonProperty("Quantity")
        public void setQuantity(final String quantity) {
            this.quantity = quantity;
        }

        @JsonProperty("Discount")
        public void setDiscount(final String discount) {
            this.discount = discount;
        }

        @JsonProperty("PriceAmount")
        public void setPriceAmount(final String priceAmount) {
            this.priceAmount = priceAmount;
        }

        @JsonProperty("movStatus")
        public void setMovStatus(final String movStatus) {
            this.movStatus = movStatus;
        }
    }
}
