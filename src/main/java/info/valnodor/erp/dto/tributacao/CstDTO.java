package info.valnodor.erp.dto.tributacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One CST of the IBS/CBS classification table as returned by the CFF (Conformidade Fácil) API,
 * read through ConsultaTributacao; each holds its tax classifications. The JSON names are the
 * API's; the whole structure is modelled so that ConsultaTributacao.validate reports only real
 * changes of the API.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CstDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  @JsonProperty("CST")
  private String cst;

  @JsonProperty("DescricaoCST")
  private String descricaoCST;

  @JsonProperty("IndIBSCBS")
  private Boolean indIBSCBS;

  @JsonProperty("IndRedBC")
  private Boolean indRedBC;

  @JsonProperty("IndRedAliq")
  private Boolean indRedAliq;

  @JsonProperty("IndTransfCred")
  private Boolean indTransfCred;

  @JsonProperty("IndDif")
  private Boolean indDif;

  @JsonProperty("IndAjusteCompet")
  private Boolean indAjusteCompet;

  @JsonProperty("IndIBSCBSMono")
  private Boolean indIBSCBSMono;

  @JsonProperty("IndCredPresIBSZFM")
  private Boolean indCredPresIBSZFM;

  @JsonProperty("Publicacao")
  private String publicacao;

  @JsonProperty("InicioVigencia")
  private String inicioVigencia;

  @JsonProperty("FimVigencia")
  private String fimVigencia;

  @JsonProperty("classificacoesTributarias")
  private List<ClassificacaoTributariaDTO> classificacoesTributarias;

}
