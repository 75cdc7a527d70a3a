package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import javax.swing.JPasswordField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Password field with a placeholder (FlatLaf's placeholder text) and an optional maximum length.
 */
public class EPasswordFieldPlaceholder extends JPasswordField {

    private String placeholder;
    private int limitarTamanho;

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, placeholder);
    }

    /**
     * Typing or pasting beyond {@code tamanho} characters is refused (a paste that would overflow
     * is cut to fit); 0 or less removes the limit.
     */
    public void limitarTamanho(int tamanho) {
        this.limitarTamanho = tamanho;
        ((AbstractDocument) getDocument()).setDocumentFilter(tamanho > 0 ? new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String novo = text == null ? "" : text;
                int livre = limitarTamanho - (fb.getDocument().getLength() - length);
                if (novo.length() > livre) {
                    novo = novo.substring(0, Math.max(livre, 0));
                }
                super.replace(fb, offset, length, novo, attrs);
            }
        } : null);
    }
}
