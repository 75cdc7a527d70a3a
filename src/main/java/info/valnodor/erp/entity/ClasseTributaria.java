/*
 * JPA entity for one row of the classe_tributaria table, pairing a CST code with a class code, an
 * enum rate type, two reduction percentages, a validity date range and many boolean flags. Lombok
 * generates the getters, setters, builder and both constructors, so the class holds no logic of
 * its own.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.enums.ClassTribTipoAliquotaEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "classe_tributaria")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ClasseTributaria {

	/**
	 * The database assigns the id on insert, so it stays null on a built or new instance until it
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * nullable and length only shape the generated schema and database checks; nothing in this
	 * class validates them before a save.
	 */
	@Column(name = "codigo_cst", length = 20, nullable = false)
	private String codigoCst;

	@Column(name = "descricao_cst", columnDefinition = "text")
	private String descricaoCst;

	@Column(name = "codigo_class_trib", length = 30, nullable = false)
	private String codigoClassTrib;

	@Column(name = "descricao_class_trib", columnDefinition = "text")
	private String descricaoClassTrib;

	/**
	 * The enum constant's name is stored, so renaming a constant leaves existing rows unreadable;
	 * length 60 bounds that name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tipo_aliquota", length = 60)
	private ClassTribTipoAliquotaEnum tipoAliquota;

	/**
	 * Precision 10 with scale 5 allows five digits on each side of the point, for example
	 * 12345.12345.
	 */
	@Column(name = "percentual_reducaoibs", precision = 10, scale = 5)
	private BigDecimal percentualReducaoIBS;

	@Column(name = "percentual_reducaocbs", precision = 10, scale = 5)
	private BigDecimal percentualReducaoCBS;

	/**
	 * Primitive booleans default to false, so any flag left unset on the builder is saved as
	 * false.
	 */
	@Column(name = "ind_redutorbc")
	private boolean indRedutorBC;

	@Column(name = "ind_trib_regular")
	private boolean indTribRegular;

	@Column(name = "ind_cred_pres_oper")
	private boolean indCredPresOper;

	@Column(name = "ind_estorno_cred")
	private boolean indEstornoCred;

	@Column(name = "indnfe")
	private boolean indNFe;

	@Column(name = "indnfce")
	private boolean indNFCe;

	@Column(name = "indcte")
	private boolean indCTe;

	@Column(name = "indcteos")
	private boolean indCTeOS;

	@Column(name = "indbpe")
	private boolean indBPe;

	@Column(name = "indnf3e")
	private boolean indNF3e;

	@Column(name = "indnfcom")
	private boolean indNFCom;

	@Column(name = "indnfse")
	private boolean indNFSE;

	@Column(name = "indbpetm")
	private boolean indBPeTM;

	@Column(name = "indbpeta")
	private boolean indBPeTA;

	@Column(name = "indnfag")
	private boolean indNFAg;

	@Column(name = "indnfsvia")
	private boolean indNFSVIA;

	@Column(name = "indnfabi")
	private boolean indNFABI;

	@Column(name = "indnfgas")
	private boolean indNFGas;

	@Column(name = "inddere")
	private boolean indDERE;

	private Integer anexo;

	@Column(length = 500)
	private String link;

	@Column(name = "indibscbs")
	private boolean indIBSCBS;

	@Column(name = "ind_redbc")
	private boolean indRedBC;

	@Column(name = "ind_red_aliq")
	private boolean indRedAliq;

	@Column(name = "ind_transf_cred")
	private boolean indTransfCred;

	@Column(name = "ind_dif")
	private boolean indDif;

	@Column(name = "ind_ajuste_compet")
	private boolean indAjusteCompet;

	@Column(name = "indibscbsmono")
	private boolean indIBSCBSMono;

	@Column(name = "ind_cred_presibszfm")
	private boolean indCredPresIBSZFM;

	/**
	 * Both ends may be null, and nothing here checks that the start precedes the end.
	 */
	@Column(name = "vigencia_inicio")
	private LocalDate vigenciaInicio;

	@Column(name = "vigencia_fim")
	private LocalDate vigenciaFim;

	/**
	 * Nothing in this class sets this date, so callers must update it themselves.
	 */
	@Column(name = "data_atualizacao")
	private LocalDate dataAtualizacao;
}
