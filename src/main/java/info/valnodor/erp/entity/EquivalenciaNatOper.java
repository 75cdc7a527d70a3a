/*
 * Holds one pairing of an origin and a destination cfop value for a company id, and can render the
 * destination with a dot after its first character for display.
 */
package info.valnodor.erp.entity;

import org.apache.commons.lang3.StringUtils;

public class EquivalenciaNatOper {
    
    private Long idEmpresa;
    private String cfopOrigem;
    private String cfopDestino;
    
    /**
     * Blank input (null, empty or only whitespace) gives an empty string; otherwise the dot goes
     * after the first character, so "5102" becomes "5.102" and a one-character "5" becomes "5.".
     */
    public String getCfopDestinoFormatado() {
        
        if (StringUtils.isBlank(cfopDestino)) {
            return "";
        } else {
            return cfopDestino.charAt(0) + "." + cfopDestino.substring(1);
        }
        
    }

    public EquivalenciaNatOper() {
        
    }

    public EquivalenciaNatOper(Long idEmpresa, String cfopOrigem, String cfopDestino) {
        this.idEmpresa = idEmpresa;
        this.cfopOrigem = cfopOrigem;
        this.cfopDestino = cfopDestino;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public String getCfopOrigem() {
        return cfopOrigem;
    }

    public String getCfopDestino() {
        return cfopDestino;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setCfopOrigem(String cfopOrigem) {
        this.cfopOrigem = cfopOrigem;
    }

    public void setCfopDestino(String cfopDestino) {
        this.cfopDestino = cfopDestino;
    }

}
