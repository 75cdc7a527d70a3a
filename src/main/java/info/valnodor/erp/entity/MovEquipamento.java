/*
 * Plain mutable holder of the data recorded against an equipamento for one document: company id,
 * document type and number, seal and lacre values, reported and found defects, attendant, user,
 * registration time and a description. It declares no constructor, so the implicit no-argument one
 * leaves every field at its Java default.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.util.enums.DocUtil;

import java.time.LocalDateTime;
import java.util.Optional;

public class MovEquipamento {
    
    private Long idEmpresa;
    private DocUtil.TipoDoc tipoDoc;
    /**
     * Primitive int, so an unset number reads as 0 rather than null.
     */
    private int numero;
    /**
     * Wrapped in Optional, yet nothing here initialises it: on a new instance the field, and so
     * getEquipamento, is null rather than empty until setEquipamento runs.
     */
    private Optional<Equipamento> equipamento;
    private String mva;
    private String selo;
    private String lacreRetirado;
    private String lacreColocado;
    private String defeitoInformado;
    private String defeitoConstatado;
    private String atendenteNome;
    private String atendenteMatricula;
    private Usuario usuario;
    /**
     * Uses LocalDateTime, which carries no time zone, and is not filled automatically; callers
     * must set it.
     */
    private LocalDateTime dtCadastro;
    private String descricao;

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return tipoDoc;
    }

    public int getNumero() {
        return numero;
    }

    /**
     * Returns the field as stored, with no null-to-empty fallback, so calling isPresent() on the
     * result of a never-set instance throws NullPointerException.
     */
    public Optional<Equipamento> getEquipamento() {
        return equipamento;
    }

    public String getMva() {
        return mva;
    }

    public String getSelo() {
        return selo;
    }

    public String getLacreRetirado() {
        return lacreRetirado;
    }

    public String getLacreColocado() {
        return lacreColocado;
    }

    public String getDefeitoInformado() {
        return defeitoInformado;
    }

    public String getDefeitoConstatado() {
        return defeitoConstatado;
    }

    public String getAtendenteNome() {
        return atendenteNome;
    }

    public String getAtendenteMatricula() {
        return atendenteMatricula;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public LocalDateTime getDtCadastro() {
        return dtCadastro;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setTipoDoc(DocUtil.TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    /**
     * Stores the argument unchanged, so passing null puts the field back to null rather than
     * empty.
     */
    public void setEquipamento(Optional<Equipamento> equipamento) {
        this.equipamento = equipamento;
    }

    public void setMva(String mva) {
        this.mva = mva;
    }

    public void setSelo(String selo) {
        this.selo = selo;
    }

    public void setLacreRetirado(String lacreRetirado) {
        this.lacreRetirado = lacreRetirado;
    }

    public void setLacreColocado(String lacreColocado) {
        this.lacreColocado = lacreColocado;
    }

    public void setDefeitoInformado(String defeitoInformado) {
        this.defeitoInformado = defeitoInformado;
    }

    public void setDefeitoConstatado(String defeitoConstatado) {
        this.defeitoConstatado = defeitoConstatado;
    }

    public void setAtendenteNome(String atendenteNome) {
        this.atendenteNome = atendenteNome;
    }

    public void setAtendenteMatricula(String atendenteMatricula) {
        this.atendenteMatricula = atendenteMatricula;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setDtCadastro(LocalDateTime dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
    
}
