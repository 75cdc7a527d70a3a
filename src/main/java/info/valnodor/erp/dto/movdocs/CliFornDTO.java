/*
 * An immutable pair of client/supplier id and name, compared by value, so it can serve as a key in
 * hash-based collections. Both fields must be non-null, because equals and hashCode call methods
 * on them directly.
 */
package info.valnodor.erp.dto.movdocs;

public class CliFornDTO {

    private final Long   idCliForn;
    private final String nomeCliForn;

    public CliFornDTO(Long idCliForn, String nomeCliForn) {
        this.idCliForn = idCliForn;
        this.nomeCliForn = nomeCliForn;
    }

    /**
     * Being final, this equality cannot be changed by a subclass. Any subclass instance with the
     * same id and name counts as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CliFornDTO))
            return false;

        CliFornDTO that = (CliFornDTO) o;
        return idCliForn.equals(that.idCliForn) && nomeCliForn.equals(that.nomeCliForn);
    }

    @Override
    public int hashCode() {
    	// The usual 31-multiplier combination: for id hash 5 and name hash 7, this gives 31 * 5 +
    	// 7 = 162.
    	int result = idCliForn.hashCode();
    	result = 31 * result + nomeCliForn.hashCode();
    	return result;
    }

    public Long getIdCliForn() {
        return idCliForn;
    }

    public String getNomeCliForn() {
        return nomeCliForn;
    }
    
}
