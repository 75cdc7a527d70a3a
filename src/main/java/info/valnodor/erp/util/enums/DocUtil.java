/*
 * Collects the document-related enums: editing states, payment conditions, a two-constant Tipo,
 * query scopes, document kinds and per-kind status codes. Situacao ties each status to a TipoDoc
 * and a number that repeats across kinds, so Situacao.from needs both the kind and the number.
 * Every lookup here falls back to a default constant (OUTROS, AE or AJUSTE) instead of throwing.
 */
package info.valnodor.erp.util.enums;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

import java.util.Arrays;

public class DocUtil {

    public enum Estado {
        NOVO,
        ALTERAR,
        DUPLICAR,
        GERADO_POR_NFCE,
        GERADO_POR_PDV,
        GERADO_POR_OS,
        GERADO_POR_EQUIVALENCIA,
        GERADO_POR_MULTIPLOS,
        ALTERNAR_PARA_NFCE,
        ALTERNAR_PARA_PDV,
        ESTORNO,
        DEVOLUCAO,
        RETORNO,
    }

    @AllArgsConstructor
    @Getter
    public enum CondPag {
        A_VISTA(0),
        A_PRAZO(1),
        OUTROS(2);

        private int codigo;

        /**
         * Linear search by code, so any code other than 0, 1 or 2 returns OUTROS and never throws.
         */
        public static CondPag from(final int codigo) {
            return Arrays.stream(values())
                    .filter(enums -> enums.getCodigo() == codigo)
                    .findFirst()
                    .orElse(OUTROS);
        }
    }

    @AllArgsConstructor
    public enum Tipo {
        E(0),
        S(1);

        @Getter
        private final int codigo;
    }

    public enum TipoConsulta {
        COMPLETA, SOMENTE_PRODUTOS, SOMENTE_SERVICOS, RESUMIDO
    }

    @AllArgsConstructor
    @Getter
    public enum TipoDoc {
        PDV(1, "Pedido de Venda", "PDV"),
        OS(2, "Ordem de Serviço", "OS"),
        NFF(3, "Nota Fiscal Fornecedor", "NFF"),
        NFCE(4, "Nota Fiscal Consumidor Eletrônica", "NFC-e"),
        NFE(5, "Nota Fiscal Eletrônica", "NF-e"),
        CX(10, "Caixa", "CX"),
        /**
         * AE has code 0 and is also the fallback of both get methods, so an unknown code or name
         * looks the same as a real AE.
         */
        AE(0, "Ajuste de Estoque", "AE");

        private final int codigo;
        private final String descricao;
        private final String abreviado;

        /**
         * Returns the first constant with the given code, for example 10 gives CX and 6 gives AE.
         */
        public static TipoDoc get(final int codigo) {
            return Arrays.stream(values())
                    .filter(enums -> enums.getCodigo() == codigo)
                    .findFirst()
                    .orElse(AE);
        }

        /**
         * Compares against the long description, not the enum name or abbreviation, ignoring case;
         * "pdv" therefore yields AE while "pedido de venda" yields PDV.
         */
        public static TipoDoc get(final String nome) {
            return Arrays.stream(values())
                    .filter(enums -> enums.getDescricao().equalsIgnoreCase(nome))
                    .findFirst()
                    .orElse(AE);
        }

        /**
         * Renders name and code, for example NFCE [4].
         */
        @Override
        public String toString() {
            return name() + " [" + codigo + "]";
        }
    }

    @AllArgsConstructor
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public enum Situacao {
        PDV_AGENDADO(TipoDoc.PDV, 0, "Agendado"),
        PDV_EMITIDO(TipoDoc.PDV, 1, "Emitido"),
        PDV_CANCELADO(TipoDoc.PDV, 2, "Cancelado"),
        PDV_CONDICIONAL(TipoDoc.PDV, 3, "Condicional"),
        PDV_DEVOLVIDO(TipoDoc.PDV, 4, "Devolvido"),

        OS_AGENDADA(TipoDoc.OS, 0, "Agendada"),
        OS_REALIZADA(TipoDoc.OS, 1, "Realizada"),
        OS_CANCELADA(TipoDoc.OS, 2, "Cancelada"),
        OS_MANUTENCAO(TipoDoc.OS, 3, "Manutenção"),

        NFE_AGUARDANDO(TipoDoc.NFE, 0, "Aguardando"),
        NFE_APROVADA(TipoDoc.NFE, 1, "Aprovada"),
        NFE_CANCELADA(TipoDoc.NFE, 2, "Cancelada"),
        NFE_INUTILIZADA(TipoDoc.NFE, 3, "Inutilizada"),
        NFE_DENEGADA(TipoDoc.NFE, 4, "Denegada"),
        NFE_ESTORNADA(TipoDoc.NFE, 5, "Estornada"),

        NFCE_AGUARDANDO(TipoDoc.NFCE, 0, "Aguardando"),
        NFCE_APROVADA(TipoDoc.NFCE, 1, "Aprovada"),
        NFCE_CANCELADA(TipoDoc.NFCE, 2, "Cancelada"),
        NFCE_INUTILIZADA(TipoDoc.NFCE, 3, "Inutilizada"),
        NFCE_DENEGADA(TipoDoc.NFCE, 4, "Denegada"),
        NFCE_ESTORNADA(TipoDoc.NFCE, 5, "Estornada"),
        NFCE_CONTINGENCIA(TipoDoc.NFCE, 9, "Contingência"),

        NFF_AUTORIZADA(TipoDoc.NFF, 1, "Autorizada"),
        NFF_DEVOLVIDA(TipoDoc.NFF, 2, "Devolvida"),

        /**
         * These use AE as their kind, so the prefix search in from never reaches them; ORCAMENTO
         * comes only from the special case for 8.
         */
        ORCAMENTO(TipoDoc.AE, 8, "Orçamento"),
        AJUSTE(TipoDoc.AE, 1, "Ajuste"),

        TODOS(TipoDoc.AE, -1, "Todos");

        @Getter
        private TipoDoc tipoDoc;

        @Getter
        private int situacao;

        @Getter
        private String descricao;

        public static Situacao from(final TipoDoc tipoDoc,
                                    final int situacaoDoc) {
            // A null kind, or any kind with AE's code, short-circuits to AJUSTE whatever the
            // number.
            if (tipoDoc == null || tipoDoc.getCodigo() == TipoDoc.AE.getCodigo())
                return Situacao.AJUSTE;

            // Code 8 means ORCAMENTO for every non-AE kind and is checked before the per-kind
            // search.
            if (situacaoDoc == 8) return Situacao.ORCAMENTO;

            // Keeps constants whose name starts with the kind's name and whose number matches,
            // else AJUSTE; (NFCE, 9) gives NFCE_CONTINGENCIA but (NFE, 9) gives AJUSTE, and CX has
            // no constants so it always ends at AJUSTE.
            return Arrays.stream(Situacao.values())
                    .filter(enums -> enums.name().startsWith(tipoDoc.name()))
                    .filter(enums -> enums.getSituacao() == situacaoDoc)
                    .findFirst()
                    .orElse(Situacao.AJUSTE);
        }
    }

}
