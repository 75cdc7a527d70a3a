// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.enums.TipoCampo): written from the callers in this project.
package br.com.swconsultoria.clisitef.enums;

/**
 * Field that SiTef hands over to be stored (CliSiTef's TipoCampo code).
 */
public enum TipoCampo {
    PRIMEIRA_VIA(121, "Comprovante - via do cliente"),
    SEGUNDA_VIA(122, "Comprovante - via do estabelecimento"),
    NSU_SITEF(133, "NSU SiTef"),
    NSU_HOST(134, "NSU do autorizador"),
    NOME_INSTITUICAO(156, "Nome da instituição"),
    CNPJ_CREDENCIADORA(950, "CNPJ da credenciadora (NFC-e)"),
    BANDEIRA(951, "Bandeira (NFC-e)"),
    CODIGO_AUTORIZACAO_NFCE(952, "Código de autorização (NFC-e)"),
    OUTRO(-1, "Campo não identificado");

    private final int codigo;
    private final String descricao;

    TipoCampo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public static TipoCampo getByCodigo(int codigo) {
        for (TipoCampo tipo : values()) {
            if (tipo.codigo == codigo) {
                return tipo;
            }
        }
        return OUTRO;
    }
}
