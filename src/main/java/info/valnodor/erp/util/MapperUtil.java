package info.valnodor.erp.util;

import org.modelmapper.ModelMapper;

/**
 * One shared ModelMapper with the standard matching, so flattened names such as
 * empresaCpfCnpj are read from empresa.cpfCnpj.
 */
public class MapperUtil {

    private static final ModelMapper MAPPER = new ModelMapper();

    private MapperUtil() {
    }

    public static ModelMapper getMapper() {
        return MAPPER;
    }

    /**
     * Returns a new instance of destino filled from origem; null gives null.
     */
    public static <T> T converte(Object origem, Class<T> destino) {
        if (origem == null) {
            return null;
        }
        return MAPPER.map(origem, destino);
    }

}
