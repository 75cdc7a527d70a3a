// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.tef.TransacaoTef): written from the callers in this project.
package br.com.swconsultoria.clisitef.tef;

import br.com.softwareexpress.sitef.JCliSiTefI;
import br.com.swconsultoria.clisitef.dom.RetornoSitef;
import br.com.swconsultoria.clisitef.enums.Funcoes;
import br.com.swconsultoria.clisitef.enums.TipoCampo;
import br.com.swconsultoria.clisitef.enums.TipoRetorno;
import br.com.swconsultoria.clisitef.exception.TefException;

/**
 * Drives CliSiTef's interactive transaction: start (returning the first step), next step, and
 * the final confirm/undo. A transaction that ends with an error raises TefException with
 * CliSiTef's reason.
 */
public class TransacaoTef {

    private TransacaoTef() {
    }

    /**
     * Starts the function over the amount and fiscal document and returns its first step.
     * parametrosExtras, when given, is appended to the additional parameters.
     */
    public static RetornoSitef inicializaTefInterativo(Funcoes funcao, String valor, String cupomFiscal, String dataFiscal, String horaFiscal,
                                                       String operador, String parametrosAdicionais, Object parametrosExtras) throws TefException {
        String parametros = (parametrosAdicionais == null ? "" : parametrosAdicionais) + (parametrosExtras == null ? "" : parametrosExtras.toString());
        int retorno = ConfiguracoesTef.getInstancia().iniciaFuncaoSiTefInterativo(funcao.getCodigo(), valor, cupomFiscal, dataFiscal, horaFiscal, operador, parametros);
        if (retorno != JCliSiTefI.CONTINUA) {
            throw new TefException(mensagemErro(retorno));
        }
        return continuaTefInterativo();
    }

    /** Sends the answer set on the client (buffer, navigation) and returns the next step. */
    public static RetornoSitef continuaTefInterativo() throws TefException {
        JCliSiTefI cliSiTef = ConfiguracoesTef.getInstancia();
        while (true) {
            int retorno = cliSiTef.continuaFuncaoSiTefInterativo();
            if (retorno == JCliSiTefI.OK) {
                return new RetornoSitef(false, null, null, "", 0, 0);
            }
            if (retorno != JCliSiTefI.CONTINUA) {
                throw new TefException(mensagemErro(retorno));
            }
            TipoRetorno tipo = TipoRetorno.getByComando(cliSiTef.getProximoComando());
            if (tipo == null) {
                // a command this automation does not handle: answered by going on
                continue;
            }
            TipoCampo campo = tipo == TipoRetorno.SALVAR_INFORMACAO ? TipoCampo.getByCodigo(cliSiTef.getTipoCampo()) : null;
            return new RetornoSitef(true, tipo, campo, cliSiTef.getBuffer(), cliSiTef.getTamanhoMinimo(), cliSiTef.getTamanhoMaximo());
        }
    }

    /** Confirms (true) or undoes (false) the transactions pending under the fiscal document. */
    public static RetornoSitef finalizaTefInterativo(boolean confirma, String cupomFiscal, String dataFiscal, String horaFiscal, String parametrosAdicionais) throws TefException {
        int retorno = ConfiguracoesTef.getInstancia().finalizaFuncaoSiTefInterativo(confirma ? 1 : 0, cupomFiscal, dataFiscal, horaFiscal, parametrosAdicionais);
        if (retorno != JCliSiTefI.OK) {
            throw new TefException(mensagemErro(retorno));
        }
        return new RetornoSitef(false, null, null, "", 0, 0);
    }

    private static String mensagemErro(int codigo) {
        switch (codigo) {
            case JCliSiTefI.ERRO_NAO_CONFIGURADO:
                return "Módulo CliSiTef não configurado.";
            case JCliSiTefI.ERRO_CANCELADO_OPERADOR:
                return "Operação cancelada pelo operador.";
            case JCliSiTefI.ERRO_FUNCAO_INVALIDA:
                return "Função inválida para o SiTef.";
            case JCliSiTefI.ERRO_ROTINA_ITERATIVA:
                return "Erro na rotina iterativa: processo iterativo anterior não foi finalizado até o final.";
            case JCliSiTefI.ERRO_PARAMETRO:
                return "Parâmetro inválido passado ao SiTef.";
            case JCliSiTefI.ERRO_NEGADA_SITEF:
                return "Transação negada pelo servidor SiTef.";
            default:
                return codigo > 0 ? "Transação negada pelo autorizador (código " + codigo + ")." : "Erro interno do CliSiTef (código " + codigo + ").";
        }
    }
}
