package info.valnodor.erp.util.identity;

/**
 * Utilitário para gerenciamento e reutilização da identidade de hardware
 * Implementa cache e facilita o acesso aos dados coletados
 */
public class HardwareIdentityManager {

    /**
     * Filled on first access and kept for the life of the JVM unless refreshHardwareIdentity is
     * called.
     */
    private static HardwareIdentity cachedIdentity;

    /**
     * Obtém a identidade de hardware do sistema (com cache)
     */
    public static HardwareIdentity getHardwareIdentity() {
        if (cachedIdentity == null) {
            cachedIdentity = HardwareIdentity.create();
        }
        return cachedIdentity;
    }

    /**
     * Força recoleta dos dados de hardware (limpa cache)
     */
    public static HardwareIdentity refreshHardwareIdentity() {
        // Discards the cached value and collects again; the new identifier may differ from the old
        // one.
        cachedIdentity = null;
        return getHardwareIdentity();
    }

    /**
     * Verifica se o hardware atual corresponde a um identificador específico
     */
    public static boolean validateIdentity(String expectedUniqueIdentifier) {
        HardwareIdentity current = getHardwareIdentity();
        return current.getUniqueIdentifier().equals(expectedUniqueIdentifier);
    }

    public static String getUniqueIdentifier() {
        return getHardwareIdentity().getUniqueIdentifier();
    }

    // Construtor privado para evitar instanciação
    private HardwareIdentityManager() {
    }
}
