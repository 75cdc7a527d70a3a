package info.valnodor.erp.util.enums;

import lombok.Getter;

public class PessoaUtil {
    public enum Situacao {
        TODOS(999),
        INATIVO(0),
        ATIVO(1);

        @Getter
        private int codigo;

        Situacao(final int codigo) {
            this.codigo = codigo;
        }

        public static Situacao from(int codigo) {
            Situacao condPag = null;
            switch (codigo) {
                case 0:
                    condPag = Situacao.INATIVO;
                    break;
                case 1:
                    condPag = Situacao.ATIVO;
                    break;
                default:
                    condPag = Situacao.ATIVO;
                    break;
            }
            return condPag;
        }
    }
}
