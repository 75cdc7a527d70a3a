/*
 * Maps a user to the "usuarios" table under a composite key of id plus idEmpresa, declared through
 * UsuarioId. The company row is also reachable as a lazy, read-only association over the same
 * idEmpresa column. Permissions live only in memory and are not stored. Besides plain accessors,
 * the class decides whether a maximum-discount limit applies and converts itself into two listing
 * DTOs through MapperUtil.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.dto.usuario.UsuarioListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioLoginListagemDTO;
import info.valnodor.erp.util.MapperUtil;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "usuarios")
@IdClass(UsuarioId.class)
public class Usuario {
	/**
	 * The key is composite: id only identifies a user together with idEmpresa. Under JPA's IdClass
	 * rules, UsuarioId must carry fields with these same names and types.
	 */
	@Id
	private Long id;
	@Id
	@Column(name = "idEmpresa")
	private Long idEmpresa;
	/**
	 * This association shares the idEmpresa column and is marked insertable = false and updatable
	 * = false. The stored company therefore changes only through setIdEmpresa; calling setEmpresa
	 * alone does not move the user to another company. The lazy fetch loads the company on first
	 * access instead of with the user.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idEmpresa", referencedColumnName="id", insertable = false, updatable = false)
	private Empresa empresa;
	@Column(name = "nome", length = 50)
	private String nome;
	@Column(name = "login", length = 20)
	private String login;
	@Column(name = "senha", length = 20)
	private String senha;
	@Column(name = "impressora", length = 50)
	private String impressora;
	@Column(name = "senhaLiberacaoAcesso", length = 120)
	private String senhaLiberacaoAcesso;
	@Column(name = "administrador")
	private boolean administrador;
	@Column(name = "gerente")
	private boolean gerente;
	@Column(name = "inativo")
	private boolean inativo;
	@Column(name = "descontoPerMax")
	private BigDecimal descontoPerMax;
	/**
	 * Not persisted, so it stays null after loading until a caller fills it with setPermissoes.
	 */
	@Transient
	private List<Permissao> permissoes;
	private LocalDateTime dtCadastro;
	private LocalDateTime dtAtualizacao;
	
	/**
	 * This check has a side effect: a null descontoPerMax is replaced by BigDecimal.ZERO, so
	 * getDescontoPerMax returns 0 from then on. The method returns true only when the value is
	 * strictly greater than zero. For example, 5.00 gives true, while 0, 0.00 and -1 give false.
	 */
	public boolean isAplicaDescontoMax() {
		if(descontoPerMax == null) {
			descontoPerMax = BigDecimal.ZERO;
		}
		// BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so 0.00 counts as zero here.
		return descontoPerMax.compareTo(BigDecimal.ZERO) == 1;
	}
	
	
	/**
	 * Copies this entity into a new UsuarioListagemDTO through MapperUtil.converte, which receives
	 * the target class.
	 */
	public UsuarioListagemDTO toListagemDTO() {
		return MapperUtil.converte(this, UsuarioListagemDTO.class);
	}
	
	public UsuarioLoginListagemDTO toLoginListagemDTO() {
		return MapperUtil.converte(this, UsuarioLoginListagemDTO.class);
	}
	
	/**
	 * Uses only id and nome, so printing a user never touches the lazy empresa association. A null
	 * id or name appears as "null", as in "null - null".
	 */
	@Override
	public String toString() {
		return this.id + " - " +this.nome;
	}


	public Long getId() {
		return id;
	}
	public Long getIdEmpresa() {
		return idEmpresa;
	}
	public Empresa getEmpresa() {
		return empresa;
	}
	public String getNome() {
		return nome;
	}
	public String getLogin() {
		return login;
	}
	public String getSenha() {
		return senha;
	}
	public String getImpressora() {
		return impressora;
	}
	public String getSenhaLiberacaoAcesso() {
		return senhaLiberacaoAcesso;
	}
	public boolean isAdministrador() {
		return administrador;
	}
	public boolean isGerente() {
		return gerente;
	}
	public boolean isInativo() {
		return inativo;
	}
	public BigDecimal getDescontoPerMax() {
		return descontoPerMax;
	}
	public List<Permissao> getPermissoes() {
		return permissoes;
	}
	public LocalDateTime getDtCadastro() {
		return dtCadastro;
	}
	public LocalDateTime getDtAtualizacao() {
		return dtAtualizacao;
	}
	public void setId(final Long id) {
		this.id = id;
	}
	public void setIdEmpresa(final Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}
	public void setNome(final String nome) {
		this.nome = nome;
	}
	public void setLogin(final String login) {
		this.login = login;
	}
	public void setSenha(final String senha) {
		this.senha = senha;
	}
	public void setImpressora(final String impressora) {
		this.impressora = impressora;
	}
	public void setSenhaLiberacaoAcesso(final String senhaLiberacaoAcesso) {
		this.senhaLiberacaoAcesso = senhaLiberacaoAcesso;
	}
	public void setAdministrador(final boolean administrador) {
		this.administrador = administrador;
	}
	public void setGerente(final boolean gerente) {
		this.gerente = gerente;
	}
	public void setInativo(final boolean inativo) {
		this.inativo = inativo;
	}
	public void setDescontoPerMax(final BigDecimal descontoPerMax) {
		this.descontoPerMax = descontoPerMax;
	}
	public void setPermissoes(final List<Permissao> permissoes) {
		this.permissoes = permissoes;
	}
	public void setDtCadastro(final LocalDateTime dtCadastro) {
		this.dtCadastro = dtCadastro;
	}
	public void setDtAtualizacao(final LocalDateTime dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}
	
}
