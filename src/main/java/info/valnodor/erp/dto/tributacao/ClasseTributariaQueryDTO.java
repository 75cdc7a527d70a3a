/*
 * Lombok supplies the builder, accessors, equals/hashCode and constructors, and NON_NULL leaves
 * unset filters out of the JSON. Boolean wrappers let null mean "any", apart from false. The
 * fields mirror the API DTOs: the ind* flags from indRedutorBC to indDERE match
 * ClassificacaoTributariaDTO, and those from indIBSCBS to indCredPresIBSZFM match CstDTO.
 */
package info.valnodor.erp.dto.tributacao;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.enums.ClassTribTipoAliquotaEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filter of the stored tax classifications (TributacaoService). Null fields are not filtered on.
 * geral is searched in the description and in both codes; indNFeOuNFCe selects the classes valid
 * for NF-e or NFC-e; the *Inicial/*Final pairs are date ranges.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Classe Tributaria Query")
public class ClasseTributariaQueryDTO implements Serializable {

  private String geral;

  /**
   * Null applies neither restriction; TRUE or FALSE selects one of the two documents.
   */
  private Boolean indNFeOuNFCe;

  private String codigoCst;

  private String codigoClassTrib;

  private String descricaoClassTrib;

  private ClassTribTipoAliquotaEnum tipoAliquota;

  private Boolean indRedutorBC;

  private Boolean indTribRegular;

  private Boolean indCredPresOper;

  private Boolean indEstornoCred;

  private Boolean indNFe;

  private Boolean indNFCe;

  private Boolean indCTe;

  private Boolean indCTeOS;

  private Boolean indBPe;

  private Boolean indNF3e;

  private Boolean indNFCom;

  private Boolean indNFSE;

  private Boolean indBPeTM;

  private Boolean indBPeTA;

  private Boolean indNFAg;

  private Boolean indNFSVIA;

  private Boolean indNFABI;

  private Boolean indNFGas;

  private Boolean indDERE;

  /**
   * From here to indCredPresIBSZFM, the flags match the CST-level fields of CstDTO.
   */
  private Boolean indIBSCBS;

  private Boolean indRedBC;

  private Boolean indRedAliq;

  private Boolean indTransfCred;

  private Boolean indDif;

  private Boolean indAjusteCompet;

  private Boolean indIBSCBSMono;

  private Boolean indCredPresIBSZFM;

  /**
   * Match pRedIBS and pRedCBS of ClassificacaoTributariaDTO; BigDecimal keeps the decimal digits
   * exact.
   */
  private BigDecimal percentualReducaoIBS;

  private BigDecimal percentualReducaoCBS;

  /**
   * The API sends these dates as text; here they are LocalDate, and each pair is inclusive of both
   * bounds only as far as the query that reads them makes it.
   */
  private LocalDate inicioVigenciaInicial;

  private LocalDate inicioVigenciaFinal;

  private LocalDate fimVigenciaInicial;

  private LocalDate fimVigenciaFinal;

  private LocalDate dataAtualizacaoInicial;

  private LocalDate dataAtualizacaoFinal;

}
