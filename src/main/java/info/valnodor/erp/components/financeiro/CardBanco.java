/*
 * Builds a fixed-size, rounded, outlined card for a bank account. The first row holds the
 * description in bold and the second holds agency and account with their digits. A hand cursor
 * marks the card as clickable, and the Banco given is kept for getBanco.
 */
package info.valnodor.erp.components.financeiro;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.entity.Banco;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Clickable card of a bank account: description, agency and account. Style class
 * "surface-overlay" with an outline.
 */
public class CardBanco extends EPanelRound {

    private final Banco banco;
    private final JLabel jlDescricao = new JLabel();
    private final JLabel jlConta = new JLabel();

    public CardBanco() {
        // Builds an empty card with blank labels and a null bank.
        this(null);
    }

    public CardBanco(Banco banco) {
        this.banco = banco;
        setRoundTopLeft(16);
        setRoundTopRight(16);
        setRoundBottomLeft(16);
        setRoundBottomRight(16);
        setBorderLineShow(true);
        setBorder(BorderFactory.createEmptyBorder(10, 14, 10, 14));
        setPreferredSize(new Dimension(220, 70));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");
        setLayout(new MigLayout("insets 0, fill, wrap 1", "[grow, fill]", "[]4[]"));
        jlDescricao.putClientProperty(FlatClientProperties.STYLE, "font:bold +1");
        add(jlDescricao);
        add(jlConta);
        if (banco != null) {
            jlDescricao.setText(banco.getDescricao());
            // Example: agency "1234", agency digit "5", account "98765" and a blank account digit
            // give "Ag: 1234-5  Conta: 98765".
            jlConta.setText(String.format("Ag: %s%s  Conta: %s%s",
                    texto(banco.getAgencia()), digito(banco.getAgenciaDigito()),
                    texto(banco.getConta()), digito(banco.getContaDigito())));
        }
    }

    public Banco getBanco() {
        return banco;
    }

    private static String texto(String valor) {
        // A null agency or account shows as empty text instead of "null".
        return valor == null ? "" : valor;
    }

    private static String digito(String digito) {
        // A null or blank digit adds nothing, so no hyphen is left dangling.
        return digito == null || digito.isBlank() ? "" : "-" + digito;
    }
}
