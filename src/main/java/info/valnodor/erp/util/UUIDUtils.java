package info.valnodor.erp.util;

import java.util.UUID;

/**
 * A UUID derived from a numeric id: the id fills the low 64 bits and the high bits are zero, so
 * each id gives always the same UUID and different ids never share one.
 */
public class UUIDUtils {

    private UUIDUtils() {
    }

    public static UUID asUuid(Long id) {
        return id == null ? null : new UUID(0L, id);
    }

}
