/*
 * Extends the Swing text field with input rules, masks and two painted overlays. The restriction
 * methods (somenteNumeros, somenteCpf and the like) each add key or focus listeners, so calling
 * them again stacks another listener instead of replacing one. limitarTamanho stores its limit in
 * a field that paste() and the painted counter read, while its typed-key check keeps its own copy
 * of the argument. paintComponent draws the placeholder while the text is empty and then draws the
 * length counter when that is switched on. The getters strip non-digits or fall back to the
 * placeholder to turn the text into values.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

public class ETextField extends javax.swing.JTextField {

    /**
     * Maximum length, set only by limitarTamanho; paste() treats 0 as no limit and pastes without
     * checking.
     */
    private int limitarTamanho = 0;
    /**
     * Horizontal inset in pixels of the placeholder from the left or right edge; unboxed to an int
     * when painting.
     */
    private Integer placeholderMargin = 8;
    private String placeholder;
    /**
     * When true, each paint draws a "length/limit" badge at the right edge.
     */
    private boolean exibirLimiteDeTamanho = false;

    public boolean isExibirLimiteDeTamanho() {
        return exibirLimiteDeTamanho;
    }

    public void setExibirLimiteDeTamanho(boolean exibirLimiteDeTamanho) {
        this.exibirLimiteDeTamanho = exibirLimiteDeTamanho;
    }

    public Integer getPlaceholderMargin() {
        return placeholderMargin;
    }

    public void setPlaceholderMargin(Integer placeholderMargin) {
        this.placeholderMargin = placeholderMargin;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(final String placeholder) {
        this.placeholder = placeholder;
    }

    public ETextField() {
        super();
        super.setPreferredSize(new Dimension(45, 25));
        super.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        super.setSelectedTextColor(Color.WHITE);
        super.setSelectionColor(new Color(13, 134, 202));
        // Selecting everything on focus gain means the first typed character replaces the whole
        // content instead of appending to it.
        super.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                JTextField jtf = (JTextField) evt.getSource();
                jtf.selectAll();
            }
        });
    }

    @Override
    public void paste() {
        // With a positive limit, the paste happens only if the current text plus the clipboard
        // text fits: for limit 8, text "123" and clipboard "45678" total 8 and are pasted, but
        // "456789" totals 9 and nothing happens. The sum counts the whole current text, including
        // any selection the paste would replace.
        if (limitarTamanho > 0 && isEditable() && isEnabled()) {
            try {
                String textoCopiado = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                String texto = getText() + textoCopiado;
                if (texto.length() <= limitarTamanho) {
                    super.paste();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With no limit, or when the field can't be edited, the default paste runs.
            super.paste();
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // The overlays are drawn after normal painting so they appear on top of the field's
        // content.
        super.paintComponent(g);
        criarPlaceholder(g);
        criarLimitarTamanho(g);
    }

    private void criarLimitarTamanho(final Graphics g) {
        if (exibirLimiteDeTamanho) {
            // For text "abc" and limit 8 this reads "3/8"; with no limit set it reads "3/0".
            String limitarTamanhoTexto = getText().length() + "/" + limitarTamanho;
            Graphics2D g2d = (Graphics2D) g;
            FlatUIUtils.setRenderingHints(g2d);
            Font font = getFont();
            g2d.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize()));
            FontMetrics fm = g2d.getFontMetrics();
            // The badge is right-aligned 12 px in from the edge; the baseline centers the text
            // vertically, e.g. height 25, font height 16 and ascent 12 give (25-16)/2+12 = 16.
            int x = getWidth() - fm.stringWidth(limitarTamanhoTexto) - 12;
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            Rectangle2D rect = fm.getStringBounds(limitarTamanhoTexto, g);
            // Badge colors come from the UI defaults, with black background and white text used
            // when the keys are absent.
            Color background = FlatUIUtils.getUIColor("ValnoDor.TextField.suffix.background", Color.BLACK);
            g2d.setColor(background);
            // The rounded background extends 6 px past each side of the text and a few pixels
            // below it, with corner arcs half the text height.
            g2d.fillRoundRect(x - 6, y - fm.getAscent() - 1, (int) rect.getWidth() + 12, (int) rect.getHeight() + 5, (int) rect.getHeight() / 2, (int) rect.getHeight() / 2);
            Color foreground = FlatUIUtils.getUIColor("ValnoDor.TextField.suffix.foreground", Color.WHITE);
            g2d.setColor(foreground);
            g2d.drawString(limitarTamanhoTexto, x, y);
        }
    }

    private void criarPlaceholder(final Graphics g) {
        // Only an empty field with a non-empty placeholder shows the hint, so typing hides it.
        if (placeholder == null || placeholder.length() == 0 || getText().length() > 0) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        FlatUIUtils.setRenderingHints(g2d);
        // The hint takes the field's disabled-text color.
        g2d.setColor(getDisabledTextColor());
        Font font = getFont();
        g2d.setFont(new Font(font.getFamily(), font.getStyle(), font.getSize()));
        FontMetrics fm = g2d.getFontMetrics();
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        int align = getHorizontalAlignment();

        final int x;
        // LEFT and LEADING inset by the margin, RIGHT right-aligns with the same margin, and any
        // other value, CENTER and TRAILING included, centers the hint; width 200, hint width 80
        // and margin 8 give x = 8, 112 or 60.
        switch (align) {
            case SwingConstants.LEFT:
            case SwingConstants.LEADING:
                x = placeholderMargin;
                break;

            case SwingConstants.RIGHT:
                x = getWidth() - fm.stringWidth(placeholder) - placeholderMargin;
                break;

            default:
                // center
                x = (getWidth() - fm.stringWidth(placeholder)) / 2;
                break;
        }

        g2d.drawString(placeholder, x, y);
    }

    public void somenteNumeros() {
        limitarCaracteres("0123456789");
    }

    public void somenteCEP() {
        limitarCaracteres("0123456789");
        limitarTamanho(8);
        aplicarMascara(FormatterUtil::formatarCEP);
    }

    public void somenteCpf() {
        limitarCaracteres("0123456789");
        limitarTamanho(14);
        aplicarMascara(FormatterUtil::formatarCPF);
    }

    public void somenteCnpj() {
        limitarCaracteres("0123456789");
        limitarTamanho(18);
        aplicarMascara(FormatterUtil::formatarCNPJ);
    }

    /**
     * Unlike the other somente methods, this attaches no mask; aplicarMascaraCpfCnpj adds one.
     */
    public void somenteCpfCnpj() {
        limitarCaracteres("0123456789");
        limitarTamanho(18);
    }

    public void somenteMoeda() {
        // The comma is allowed but may appear only once, and formatarValor runs when focus leaves
        // instead of on every key.
        limitarCaracteres("0123456789,", ",");
        limitarTamanho(12);
        aplicarMascaraFocus(FormatterUtil::formatarValor);
    }

    public void somenteTelefone() {
        limitarCaracteres("0123456789");
        limitarTamanho(15);
        aplicarMascara(FormatterUtil::formatarTel);
    }

    public void aplicarMascaraCEP() {
        aplicarMascara(FormatterUtil::formatarCEP);
    }

    public void aplicarMascaraCpf() {
        aplicarMascara(FormatterUtil::formatarCPF);
    }

    public void aplicarMascaraCnpj() {
        aplicarMascara(FormatterUtil::formatarCNPJ);
    }

    public void aplicarMascaraCpfCnpj() {
        aplicarMascara(FormatterUtil::formatarCPFCNPJ);
    }

    public void aplicarMascaraTel() {
        aplicarMascara(FormatterUtil::formatarTel);
    }

    /**
     * On every key release the digits are extracted and the whole text is replaced by the
     * formatter's output, so the formatter only ever sees digits and any typed separators are
     * dropped before it runs.
     */
    public void aplicarMascara(Function<String, String> function) {
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                String valor = getText().replaceAll("\\D", "");
                setText(function.apply(valor));
            }
        });
    }

    /**
     * Runs the formatter once when focus leaves, on the text as typed, without stripping
     * non-digits.
     */
    public void aplicarMascaraFocus(Function<String, String> function) {
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String valor = getText();
                setText(function.apply(valor));
            }
        });
    }

    /**
     * Defaults the unique set to ",*", so a comma or asterisk that is also allowed can be typed
     * only once.
     */
    public void limitarCaracteres(String somente) {
        limitarCaracteres(somente, ",*");
    }

    /**
     * split("") produces one string per character, so ",*" becomes [",", "*"] for the membership
     * test below.
     */
    public void limitarCaracteres(String somente, String unicos) {
        // Caracteres em "unicos" só podem aparecer uma vez no texto
        List<String> unicosList = Arrays.asList(unicos.split(""));
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                String keyChar = evt.getKeyChar() + "";
                // A blank unicos makes the listener return before any check, so no character is
                // filtered.
                if (StringUtils.isBlank(unicos)) {
                    return;
                }
                // A unique character is rejected once the text already holds it; with unicos ","
                // and text "10,5", a second comma is consumed.
                if (unicosList.contains(keyChar)) {
                    if (ETextField.this.getText().contains(keyChar)) {
                        evt.consume();
                        return;
                    }
                }
                // Se o caractere não for permitido consome
                if (!somente.contains(keyChar)) {
                    evt.consume();
                }
            }
        });
    }

    /**
     * Updates the shared limit used by paste and the counter, then adds a typed-key check bound to
     * this call's argument.
     */
    public void limitarTamanho(int tamanho) {
        limitarTamanho = tamanho;
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // Triggers once the text holds tamanho characters or more, so with tamanho 8 the
                // ninth is blocked; the character is swapped for control character 12, which the
                // default key-typed action does not insert.
                if (ETextField.this.getText().length() > tamanho - 1) {
                    evt.setKeyChar((char) 12);
                }
            }
        });
    }

    public String getSomenteNumeros() {
        return getText().replaceAll("\\D", "");
    }

    /**
     * Non-digits are dropped before parsing, so "(11) 98765-4321" gives 11987654321; empty text
     * gives 0, and digits beyond the Long range make valueOf throw NumberFormatException.
     */
    public Long getLong() {
        String text = getText().replaceAll("\\D", "");
        return StringUtils.isNotBlank(text) ? Long.valueOf(text) : 0l;
    }

    /**
     * Uses the same digit extraction as getLong; a value such as 11987654321 is beyond the int
     * range, so valueOf throws NumberFormatException for it.
     */
    public Integer getInteger() {
        String text = getText().replaceAll("\\D", "");
        return StringUtils.isNotBlank(text) ? Integer.valueOf(text) : 0;
    }

    public BigDecimal getBigDecimal() {
        return FormatterUtil.currency(getText());
    }

    /**
     * Returns the placeholder when the text is empty or only whitespace, so the hint serves as the
     * default value.
     */
    public String getConsumidor() {
        if (StringUtils.isNotBlank(getText())) {
            return getText();
        }
        return getPlaceholder();
    }
}
