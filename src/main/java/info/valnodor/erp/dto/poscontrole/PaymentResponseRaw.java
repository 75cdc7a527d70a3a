/*
 * Holds the same reply envelope as PaymentResponse but keeps the payments unparsed: Pagamentos is
 * bound to a single String and there is no Pedidos field. Jackson fills it through the no-argument
 * constructor and setters. responseCode, msg, data and comandaStatus bind under their own names,
 * and the other keys bind under their capitalized marks.
 */
package info.valnodor.erp.dto.poscontrole;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentResponseRaw {

    private String responseCode;

    private DataWrapper data;

    private String msg;

    public PaymentResponseRaw() {
    }

    public PaymentResponseRaw(final String responseCode, final DataWrapper data, final String msg) {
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

    public static class DataWrapper {

        @JsonProperty("Cnpj")
        private String cnpj;

        @JsonProperty("IDCobranca")
        private String idCobranca;

        private String comandaStatus;

        /**
         * A String binds only a JSON scalar here; by default Jackson takes text or a number as its
         * string form but rejects an array or object under Pagamentos.
         */
        @JsonProperty("Pagamentos")
        private String pagamentos;

        public DataWrapper() {
        }

        public DataWrapper(final String cnpj,
                           final String idCobranca,
                           final String comandaStatus,
                           final String pagamentos) {
            this.cnpj = cnpj;
            this.idCobranca = idCobranca;
            this.comandaStatus = comandaStatus;
            this.pagamentos = pagamentos;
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

        public String getPagamentos() {
            return pagamentos;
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
        public void setPagamentos(final String pagamentos) {
            this.pagamentos = pagamentos;
        }
    }
}
