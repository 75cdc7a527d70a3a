package info.valnodor.erp.util.fiscal;

import java.text.Normalizer;

/**
 * Makes free text fit the NF-e text type (TString): no control characters, no leading or
 * trailing spaces, no runs of spaces, and only characters up to U+00FF. Markup characters are
 * left alone because JAXB escapes them when the XML is written.
 */
public class XmlSanitizer {

    private XmlSanitizer() {
    }

    /** The cleaned text; null, or text that is empty after cleaning, gives null. */
    public static String safe(String texto) {
        if (texto == null) {
            return null;
        }
        String s = texto
                .replace('\u2018', '\'').replace('\u2019', '\'')
                .replace('\u201C', '"').replace('\u201D', '"')
                .replace('\u2013', '-').replace('\u2014', '-')
                .replace('\u00A0', ' ');
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isISOControl(c)) {
                sb.append(' ');
            } else if (c <= '\u00FF') {
                sb.append(c);
            } else {
                // Characters beyond Latin-1 keep their base letter when they have one ("ő" gives "o").
                String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                if (!base.isEmpty() && base.charAt(0) <= '\u00FF') {
                    sb.append(base.charAt(0));
                }
            }
        }
        String limpo = sb.toString().replaceAll(" {2,}", " ").trim();
        return limpo.isEmpty() ? null : limpo;
    }

}
