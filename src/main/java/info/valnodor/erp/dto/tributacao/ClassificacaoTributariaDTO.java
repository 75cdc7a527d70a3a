/*
 * Jackson binds each field through its explicit @JsonProperty name. ignoreUnknown lets the API add
 * new keys without breaking the read. Lombok @Data gives accessors and field-by-field
 * equals/hashCode over every property, including the texts and the link.
 */
package info.valnodor.erp.dto.tributacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One tax classification (cClassTrib) under a CST, as returned by the CFF API. Dates come as
 * text (yyyy-MM-ddTHH:mm:ss) and tipoAliquota as the description matched by
 * ClassTribTipoAliquotaEnum.fromValue.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassificacaoTributariaDTO implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized copies readable after the class is recompiled.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The explicit name is needed because Lombok generates getCClassTrib, which Jackson's default
   * naming would turn into "cclassTrib", not the API's "cClassTrib"; pRedIBS and pRedCBS have the
   * same issue.
   */
  @JsonProperty("cClassTrib")
  private String cClassTrib;

  @JsonProperty("DescricaoClassTrib")
  private String descricaoClassTrib;

  @JsonProperty("pRedIBS")
  private BigDecimal pRedIBS;

  @JsonProperty("pRedCBS")
  private BigDecimal pRedCBS;

  /**
   * Boolean wrappers keep a missing key as null, distinct from an explicit false.
   */
  @JsonProperty("IndRedutorBC")
  private Boolean indRedutorBC;

  @JsonProperty("IndTribRegular")
  private Boolean indTribRegular;

  @JsonProperty("IndCredPresOper")
  private Boolean indCredPresOper;

  @JsonProperty("IndEstornoCred")
  private Boolean indEstornoCred;

  /**
   * The four Monofasia flags have no counterpart in ClasseTributariaQueryDTO, so they cannot be
   * filtered on.
   */
  @JsonProperty("MonofasiaSujeitaRetencao")
  private Boolean monofasiaSujeitaRetencao;

  @JsonProperty("MonofasiaRetidaAnt")
  private Boolean monofasiaRetidaAnt;

  @JsonProperty("MonofasiaDiferimento")
  private Boolean monofasiaDiferimento;

  @JsonProperty("MonofasiaPadrao")
  private Boolean monofasiaPadrao;

  @JsonProperty("Publicacao")
  private String publicacao;

  /**
   * Kept as received text; any conversion to a date happens outside this class.
   */
  @JsonProperty("InicioVigencia")
  private String inicioVigencia;

  @JsonProperty("FimVigencia")
  private String fimVigencia;

  @JsonProperty("TipoAliquota")
  private String tipoAliquota;

  @JsonProperty("IndNFe")
  private Boolean indNFe;

  @JsonProperty("IndNFCe")
  private Boolean indNFCe;

  @JsonProperty("IndCTe")
  private Boolean indCTe;

  @JsonProperty("IndCTeOS")
  private Boolean indCTeOS;

  @JsonProperty("IndBPe")
  private Boolean indBPe;

  @JsonProperty("IndNF3e")
  private Boolean indNF3e;

  @JsonProperty("IndNFCom")
  private Boolean indNFCom;

  @JsonProperty("IndNFSE")
  private Boolean indNFSE;

  @JsonProperty("IndBPeTM")
  private Boolean indBPeTM;

  @JsonProperty("IndBPeTA")
  private Boolean indBPeTA;

  @JsonProperty("IndNFAg")
  private Boolean indNFAg;

  @JsonProperty("IndNFSVIA")
  private Boolean indNFSVIA;

  @JsonProperty("IndNFABI")
  private Boolean indNFABI;

  @JsonProperty("IndNFGas")
  private Boolean indNFGas;

  @JsonProperty("IndDERE")
  private Boolean indDERE;

  /**
   * Integer rather than int, so a missing annex stays null instead of becoming 0.
   */
  @JsonProperty("Anexo")
  private Integer anexo;

  @JsonProperty("Link")
  private String link;

}
