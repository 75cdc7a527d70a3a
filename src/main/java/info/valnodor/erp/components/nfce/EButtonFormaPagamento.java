/*
 * Button that shows one payment form as an icon above its name at a fixed 175 × 66 size. It
 * switches between a secondary and a primary FlatLaf style class when it is marked selected. The
 * icon is picked from the form's tpPag code, and the payment form itself is kept so that handlers
 * can read it back.
 */
package info.valnodor.erp.components.nfce;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.button.EButton;
import info.valnodor.erp.entity.FormaPagamento;

import java.awt.Dimension;

import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Botão de forma pagamento
 */
public final class EButtonFormaPagamento extends EButton {
    
    /**
     * Null for the empty button, so callers of getFormaPagamento must allow for that.
     */
    private final FormaPagamento formaPagamento;
    
    /**
     * Cria uma instância de botão vazio
     */
    public EButtonFormaPagamento() {
        this(null);
    }
    
    /**
     * Cria uma instância de um botão baseado em um objeto, exibindo
     * sua descrição e seu tipo.
     *
     * @param formaPagamento Forma de Pagamento a ser exibida
     */
    public EButtonFormaPagamento(FormaPagamento formaPagamento) {
        // The same size is set as preferred, minimum and maximum so that layouts cannot stretch or
        // shrink the button.
        Dimension tamanho = new Dimension(175,66);
        super.setPreferredSize(tamanho);
        super.setSize(tamanho);
        super.setMinimumSize(tamanho);
        super.setMaximumSize(tamanho);
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "secondary-svg");
        super.setHorizontalTextPosition(SwingConstants.CENTER);
        super.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.formaPagamento = formaPagamento;
        if (formaPagamento != null) {
            // getTpPag must not be null here, since switching on a null String throws
            // NullPointerException; codes with no case, for example "01", get the money icon.
            switch (formaPagamento.getTpPag()) {
                case "02":
                    super.setSvgIconPath("icons/svg/checkbook.svg");
                    break;
                case "03":
                    super.setSvgIconPath("icons/svg/card_credit.svg");
                    break;
                case "04":
                    super.setSvgIconPath("icons/svg/wallet.svg");
                    break;
                case "05":
                    super.setSvgIconPath("icons/svg/assignment.svg");
                    break;
                case "15":
                    super.setSvgIconPath("icons/svg/request_quote.svg");
                    break;
                case "17":
                case "20":
                    super.setSvgIconPath("icons/svg/pix.svg");
                    break;
                default:
                    super.setSvgIconPath("icons/svg/attach_money.svg");
                    break;
            }
            // The info text is set only when the form's pay-connection flag is true.
            if(formaPagamento.isUtilizarConexaoValnodorPay()) setInfo("E-Pay");
            // The name is lowercased and then each word is capitalised, so "CARTAO DE CREDITO"
            // becomes "Cartao De Credito"; getNome must not be null.
            setText(StringUtils.capitaliseAllWords(formaPagamento.getNome().toLowerCase()));
        }
    }
    
    /**
     * updateUI reinstalls the look-and-feel delegate so that FlatLaf picks up the changed style
     * class, and repaint then redraws the button.
     */
    public void setSelecionado(boolean selecionado) {
        if (selecionado) {
            super.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-svg");
        } else {
            super.putClientProperty(FlatClientProperties.STYLE_CLASS, "secondary-svg");
        }
        super.updateUI();
        super.repaint();
    }
    
    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }
}
