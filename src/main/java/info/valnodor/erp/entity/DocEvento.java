/*
 * Holds one event record tied to a document key as a mutable bean of strings, two ints, a Long id
 * and a LocalDateTime. Every accessor reads or assigns a field directly. There is no equals or
 * hashCode, so instances compare by identity.
 */
package info.valnodor.erp.entity;

import java.time.LocalDateTime;

public class DocEvento {

    private Long id;
    private String idEvento;
    private String chNFe;
    private String cOrgao;
    /**
     * tpAmb and nSeqEvento are primitives, so when unset they read 0, the same as an explicit 0;
     * id is a Long and stays null until set.
     */
    private int tpAmb;
    private String cnpjDest;
    /**
     * LocalDateTime carries no zone or offset, so the instant it names depends on the zone the
     * caller assumes.
     */
    private LocalDateTime dhEvento;
    private String tpEvento;
    private int nSeqEvento;
    private String protocolo;
    private String xEvento;
    private String xMotivo;
    private String procEvento;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    public String getChNFe() {
        return chNFe;
    }

    public void setChNFe(String chNFe) {
        this.chNFe = chNFe;
    }

    /**
     * Accessors keep a lowercase letter after get/set (getcOrgao). Under JavaBeans naming this
     * gives property cOrgao, whereas getCOrgao would give COrgao, so renaming changes the property
     * name that reflection-based tools see.
     */
    public String getcOrgao() {
        return cOrgao;
    }

    public void setcOrgao(String cOrgao) {
        this.cOrgao = cOrgao;
    }

    public int getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(int tpAmb) {
        this.tpAmb = tpAmb;
    }

    public String getCnpjDest() {
        return cnpjDest;
    }

    public void setCnpjDest(String cnpjDest) {
        this.cnpjDest = cnpjDest;
    }

    public LocalDateTime getDhEvento() {
        return dhEvento;
    }

    public void setDhEvento(LocalDateTime dhEvento) {
        this.dhEvento = dhEvento;
    }

    public String getTpEvento() {
        return tpEvento;
    }

    public void setTpEvento(String tpEvento) {
        this.tpEvento = tpEvento;
    }

    public int getnSeqEvento() {
        return nSeqEvento;
    }

    public void setnSeqEvento(int nSeqEvento) {
        this.nSeqEvento = nSeqEvento;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getxEvento() {
        return xEvento;
    }

    public void setxEvento(String xEvento) {
        this.xEvento = xEvento;
    }

    public String getxMotivo() {
        return xMotivo;
    }

    public void setxMotivo(String xMotivo) {
        this.xMotivo = xMotivo;
    }

    public String getProcEvento() {
        return procEvento;
    }

    public void setProcEvento(String procEvento) {
        this.procEvento = procEvento;
    }
}
