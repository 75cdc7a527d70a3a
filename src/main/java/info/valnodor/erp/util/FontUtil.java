/*
 * Creates the fonts used for labels, buttons and tables, keeping the requested font only when it
 * resolves to the Roboto family and otherwise falling back to a system family. installFontsSystem
 * loads bundled Inter and Roboto TTF files from the classpath and registers them with the local
 * graphics environment. It must run before the getters unless Roboto is installed on the machine,
 * or else every getter returns its fallback.
 */
package info.valnodor.erp.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontUtil {

    private static final Logger log = LoggerFactory.getLogger(FontUtil.class);

    public static Font getFontLabel() {
        return getFontLabel(18, "Roboto Medium");
    }

    public static Font getFontLabel(int size) {
        return getFontLabel(size, "Roboto Medium");
    }

    /**
     * A name the JVM cannot resolve gives a Font of a default family, so getFamily is not Roboto.
     * For example, getFontLabel(16, "Inter") returns plain SansSerif 16 even when Inter is
     * registered, and this fallback drops the bold style.
     */
    public static Font getFontLabel(int size, String fontName) {
        Font font = new Font(fontName, Font.BOLD, size);
        // Usa a fonte apenas se a família Roboto estiver disponível
        if ("Roboto".equalsIgnoreCase(font.getFamily())) {
            return font;
        } else {
            return new Font("SansSerif", Font.PLAIN, size);
        }
    }

    public static Font getFontButton() {
        return getFontButton(14);
    }

    /**
     * Unlike the label getters and the two-argument button getter, this fallback keeps the bold
     * style.
     */
    public static Font getFontButton(int size) {
        Font font = new Font("Roboto Bold", Font.BOLD, size);
        if ("Roboto".equalsIgnoreCase(font.getFamily())) {
            return font;
        } else {
            return new Font("SansSerif", Font.BOLD, size);
        }
    }

    public static Font getFontTable() {
        return getFontTable(14);
    }

    /**
     * Falls back to plain Segoe UI; where that family is absent too, Java substitutes its default
     * font.
     */
    public static Font getFontTable(int size) {
        Font font = new Font("Roboto Medium", Font.BOLD, size);
        if ("Roboto".equalsIgnoreCase(font.getFamily())) {
            return font;
        } else {
            return new Font("Segoe UI", Font.PLAIN, size);
        }
    }

    /**
     * Uses the same Roboto check as the label getters, so any other family falls back to plain
     * SansSerif.
     */
    public static Font getFontButton(int size, String fontName) {
        Font font = new Font(fontName, Font.BOLD, size);
        if ("Roboto".equalsIgnoreCase(font.getFamily())) {
            return font;
        } else {
            return new Font("SansSerif", Font.PLAIN, size);
        }
    }

    public static void installFontsSystem() {
        log.info("Instalando fontes customizada na JVM");

        // Registra a fonte Inter
        registrarFont("fonts/inter-var/", "Inter-VariableFont_slnt,wght");

        // File names are built from the path, the name, a hyphen, the variant and .ttf, e.g.
        // fonts/roboto/Roboto-Bold.ttf.
        registrarVariant("fonts/inter-var/static/", "Inter", "Black", "Bold", "ExtraBold", "ExtraLight", "Light", "Medium",
                "Regular", "SemiBold", "Thin");

        // Registra a fonte Roboto
        registrarVariant("fonts/roboto/", "Roboto", "Black", "BlackItalic", "Bold", "BoldItalic", "Light", "LightItalic",
                "Medium", "MediumItalic", "Regular", "Thin", "ThinItalic");

        log.info("Finalizado instalação de fontes");
    }

    /**
     * Loads one TTF from the classpath. A missing resource only logs a warning, and a bad font or
     * a read error only logs an error, so startup continues either way.
     */
    private static void registrarFont(final String caminho, final String nome) {
        InputStream fontStream = FontUtil.class.getClassLoader().getResourceAsStream(caminho + nome + ".ttf");
        if (fontStream != null) {
            log.info("Registrando " + nome + ".ttf");
            try (fontStream) {
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(Font.createFont(Font.TRUETYPE_FONT, fontStream));
            } catch (FontFormatException | IOException e) {
                log.error("Erro ao registrar fonte " + nome + ".ttf", e);
            }
        } else {
            log.warn("Não encontrado " + nome + ".ttf para registro");
        }
    }

    /**
     * Each variant is loaded and registered on its own, so one missing or broken file does not
     * stop the rest.
     */
    private static void registrarVariant(final String caminho, final String nome, final String... variantes) {
        for (String variante : variantes) {
            InputStream fontStream = FontUtil.class.getClassLoader().getResourceAsStream(caminho + nome + "-" + variante + ".ttf");
            if (fontStream != null) {
                log.info("Registrando " + nome + "-" + variante + ".ttf");
                try (fontStream) {
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(Font.createFont(Font.TRUETYPE_FONT, fontStream));
                } catch (FontFormatException | IOException e) {
                    log.error("Erro ao registrar fonte " + nome + "-" + variante + ".ttf", e);
                }
            } else {
                log.warn("Não encontrado " + nome + "-" + variante + ".ttf para registro");
            }
        }
    }

    private FontUtil() {
        super();
    }
}
