/*
 * Converts a RemessaRetornoModel into a flat RetornoSicoob row. The occurrence code is grouped
 * into a short label, its description is looked up in SicoobUtil's occurrence map, and dates,
 * amounts and payer name are copied from the model and its boleto. The source model itself is
 * attached to the row.
 */
package info.valnodor.erp.dto.financeiro;

import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.SicoobUtil;

import java.util.Map;

public class RetornoDTO {
    
    /**
     * Static and stateless; each call builds a new RetornoSicoob. A null occurrence code throws
     * NullPointerException, because a switch on a null String does so. The model must also carry a
     * boleto with a pagador, since both are dereferenced without checks.
     */
    public static RetornoSicoob remessaRetornoModelParaRetornoSicoob(
            RemessaRetornoModel remessaRetornoModel) {
        RetornoSicoob retorno = new RetornoSicoob();
        String ocorrencia = "Ocorrencia";
        Map<String, String> ocorrencias = SicoobUtil.getMapOcorrencia();

        // Simplificando o nome das ocorrências
        switch (remessaRetornoModel.getOcorrencia()) {
            // Grouping: 03 gives Rejeitado; 02, 11 to 14, 20 and 23 give Confirmado; 06, 09, 15
            // and 17 give Recebido. Any other code becomes its own label, so 05 is shown as 05.
            case "03":
                ocorrencia = "Rejeitado";
                break;
            case "02":
            case "11":
            case "12":
            case "13":
            case "14":
            case "20":
            case "23":
                ocorrencia = "Confirmado";
                break;
            case "06":
            case "09":
            case "15":
            case "17":
                ocorrencia = "Recebido";
                break;
            default:
                ocorrencia = remessaRetornoModel.getOcorrencia();
                break;
        }

        retorno.setOcorrencia(ocorrencia);
        // The raw code is stored next to the label, so grouped codes such as 02 and 11 can still
        // be told apart.
        retorno.setOcorrenciaCodigo(remessaRetornoModel.getOcorrencia());
        // Scans the map's entries for a key equal to the code, which matches a direct get. A code
        // with no entry yields the fixed not-found text rather than null.
        retorno.setMotivo(
                ocorrencias.entrySet().stream()
                        .filter(entry -> entry.getKey()
                                .equals(remessaRetornoModel.getOcorrencia()))
                        .map(Map.Entry::getValue).findFirst()
                        .orElse("Ocorrência não encontrada!")
        );
        retorno.setDataOcorrencia(remessaRetornoModel.getDataOcorrencia());
        retorno.setNumeroDocumento(remessaRetornoModel.getBoleto().getNumeroDocumento());
        retorno.setNossoNumero(remessaRetornoModel.getBoleto().getNossoNumero());
        retorno.setVencimento(remessaRetornoModel.getBoleto().getDataVencimento());
        retorno.setValorBoleto(remessaRetornoModel.getBoleto().getValorBoleto());
        retorno.setValorDesconto(remessaRetornoModel.getDescontoConcedido());
        retorno.setValorJuros(remessaRetornoModel.getJuroDeMora());
        retorno.setValorMulta(remessaRetornoModel.getMulta());
        retorno.setValorPago(remessaRetornoModel.getValorEfetivamentePago());
        retorno.setPagador(remessaRetornoModel.getBoleto().getPagador().getNome());
        // The source model is attached as is, so fields not copied above stay reachable through
        // getRemessaRetornoModel.
        retorno.setRemessaRetornoModel(remessaRetornoModel);

        return retorno;
    }

}
