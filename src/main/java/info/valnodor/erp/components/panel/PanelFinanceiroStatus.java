package info.valnodor.erp.components.panel;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.util.enums.FinanceiroUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Tag with the situation of a financial entry: its description ("Aberto", "Fechado",
 * "Cancelado"), styled "tag-primary", "tag-success" or "tag-danger".
 */
public class PanelFinanceiroStatus extends JPanel {

    private final JLabel label = new JLabel("", SwingConstants.CENTER);

    public PanelFinanceiroStatus() {
        super(new BorderLayout());
        super.setOpaque(false);
        add(label, BorderLayout.CENTER);
        setSituacao(FinanceiroUtil.Situacao.A);
    }

    /**
     * Null clears the tag.
     */
    public void setSituacao(FinanceiroUtil.Situacao situacao) {
        if (situacao == null) {
            label.setText("");
            label.putClientProperty(FlatClientProperties.STYLE_CLASS, null);
            return;
        }
        label.setText(situacao.getDescricao());
        label.putClientProperty(FlatClientProperties.STYLE_CLASS, switch (situacao) {
            case A -> "tag-primary";
            case F -> "tag-success";
            case C -> "tag-danger";
        });
    }

    /**
     * The description shown, e.g. "Aberto".
     */
    public String getText() {
        return label.getText();
    }
}
