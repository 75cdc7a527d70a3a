package info.valnodor.erp.util;

import java.io.File;

/**
 * File name parts for the file filters.
 */
public class Utils {

    private Utils() {
    }

    /** Lower-case extension without the dot ("NFe.XML" gives "xml"); "" when there is none. */
    public static String getExtension(File f) {
        String nome = f.getName();
        int i = nome.lastIndexOf('.');
        return i > 0 && i < nome.length() - 1 ? nome.substring(i + 1).toLowerCase() : "";
    }

    /** Name without the extension ("123-nfe.xml" gives "123-nfe"). */
    public static String getName(File f) {
        String nome = f.getName();
        int i = nome.lastIndexOf('.');
        return i > 0 ? nome.substring(0, i) : nome;
    }

}
