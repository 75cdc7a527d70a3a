/*
 * Plain mutable holder that pairs an origin sittrib value with a destination one for a given
 * company id and origin cfop; it has no logic beyond storing and returning the four values.
 */
package info.valnodor.erp.entity;

public class EquivalenciaSitTrib {
    
    private Long idEmpresa;
    private String cfopOrigem;
    private String sittribOrigem;
    private String sittribDestino;

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public EquivalenciaSitTrib() {
        
    }

    /**
     * Stores the four arguments as given, with no checks, so null values pass through.
     */
    public EquivalenciaSitTrib(Long idEmpresa, String cfopOrigem, String sittribOrigem, String sittribDestino) {
        this.idEmpresa = idEmpresa;
        this.cfopOrigem = cfopOrigem;
        this.sittribOrigem = sittribOrigem;
        this.sittribDestino = sittribDestino;
    }
    
    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public String getCfopOrigem() {
        return cfopOrigem;
    }

    public String getSittribOrigem() {
        return sittribOrigem;
    }

    public String getSittribDestino() {
        return sittribDestino;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setCfopOrigem(String cfopOrigem) {
        this.cfopOrigem = cfopOrigem;
    }

    public void setSittribOrigem(String sittribOrigem) {
        this.sittribOrigem = sittribOrigem;
    }

    public void setSittribDestino(String sittribDestino) {
        this.sittribDestino = sittribDestino;
    }
    
}
