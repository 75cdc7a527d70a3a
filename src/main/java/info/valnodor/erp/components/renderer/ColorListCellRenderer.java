/*
 * Renders list entries naming a color, in Portuguese, either gender and any letter case, as labels
 * filled with that color, with black or white text for contrast. One label instance serves every
 * row, and its background may only change while a row is being rendered.
 */
package info.valnodor.erp.components.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial")
public final class ColorListCellRenderer extends JLabel implements ListCellRenderer {

    /**
     * Opaque is needed or the label would not paint its background and the color fill would be
     * invisible.
     */
    public ColorListCellRenderer() {
        setOpaque(true);
    }

    // Só permite alterar o fundo durante a renderização da célula.
    boolean rendering = false;

    /**
     * Calls from outside rendering, such as the list or look-and-feel applying their own colors,
     * are dropped, so the last color chosen by the switch stays in place.
     */
    @Override
    public void setBackground(Color bg) {
        if (!rendering) {
            return;
        }
        super.setBackground(bg);
    }

    @Override
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus
    ) {
        // The flag is raised just before setBackground below and lowered right after, opening the
        // window only for this call.
        rendering = true;

        // String.valueOf turns a null entry into the text null, which matches no case and falls to
        // the default.
        String cor = String.valueOf(value);

        Color corFundo;
        Color corFonte;

        // Matching is on the upper-cased text, so azul, Azul and AZUL all reach the same case;
        // unknown names get a white background with black text.
        switch (cor.toUpperCase()) {

            // Amarelo
            case "AMARELA":
            case "AMARELO":
                corFundo = new Color(255, 210, 8);
                corFonte = Color.BLACK;
                break;

            // Bege
            case "BEGE":
                corFundo = new Color(245, 245, 220); // Bege claro
                corFonte = Color.BLACK;
                break;

            // Dourado
            case "DOURADA":
            case "DOURADO":
                corFundo = new Color(218, 165, 32);
                corFonte = Color.BLACK;
                break;

            // Azul
            case "AZUL":
                corFundo = new Color(52, 152, 219);
                corFonte = Color.WHITE;
                break;

            // Branco
            case "BRANCO":
            case "BRANCA":
                corFundo = Color.WHITE;
                corFonte = Color.BLACK;
                break;

            // Verde
            case "VERDE":
                corFundo = new Color(39, 174, 96);
                corFonte = Color.WHITE;
                break;

            // Vermelho
            case "VERMELHO":
            case "VERMELHA":
                corFundo = new Color(231, 76, 60);
                corFonte = Color.WHITE;
                break;

            // Cinza
            case "CINZA":
                corFundo = new Color(128, 128, 128);
                corFonte = Color.WHITE;
                break;

            // Preto
            case "PRETO":
            case "PRETA":
                corFundo = Color.BLACK;
                corFonte = Color.WHITE;
                break;

            // Rosa
            case "ROSA":
                corFundo = new Color(255, 203, 219);
                corFonte = Color.BLACK;
                break;

            // Roxo
            case "ROXO":
            case "ROXA":
                corFundo = new Color(155, 89, 182);
                corFonte = Color.WHITE;
                break;

            // Grena, Marrom, Prata
            case "GRENA":
                corFundo = new Color(131, 29, 28);
                corFonte = Color.WHITE;
                break;

            case "MARROM":
                corFundo = new Color(139, 69, 19);
                corFonte = Color.WHITE;
                break;

            case "PRATA":
                corFundo = new Color(192, 192, 192);
                corFonte = Color.BLACK;
                break;

            // Fantasia
            case "FANTASIA":
                // FANTASIA is drawn like the default, white with black text.
                corFundo = Color.WHITE;
                corFonte = Color.BLACK;
                break;
            // Laranja
            case "LARANJA":
                corFundo = new Color(255, 115, 8);
                corFonte = Color.BLACK;
                break;

            // Fallback
            default:
                corFundo = Color.WHITE;
                corFonte = Color.BLACK;
                break;
        }

        setText(cor);
        setForeground(corFonte);
        setBackground(corFundo);

        // With the flag lowered, later setBackground calls on this shared label do nothing until
        // the next row renders.
        rendering = false;
        return this;
    }
}
