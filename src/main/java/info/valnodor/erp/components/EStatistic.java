/*
 * A rounded statistics card that shows a bold title above a large formatted percentage. The
 * constructor calls initComponents, which builds both labels and the card styling, so the setters
 * can write values straight into the labels. setPorcentagem formats with whatever formatter is
 * current at that moment. Changing the formatter afterwards does not reformat the text already
 * shown.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.components.label.LabelBold;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class EStatistic extends EPanelRound {

    /**
     * Field initializers run before the constructor body, so this default is in place before any
     * setter can use it.
     */
    private DecimalFormat porcentagemFormatter = FormatterUtil.DFP;
    private Icon porcentagemIcon;
    private BigDecimal porcentagem;
    private String titulo;
    private JLabel jlPorcentagem;
    private LabelBold jlTitulo;

    public BigDecimal getPorcentagem() {
        return porcentagem;
    }

    public void setPorcentagem( BigDecimal porcentagem ) {
        this.porcentagem = porcentagem;
        // The same string goes to the tooltip, so a value clipped by the card width can still be
        // read in full.
        final String porcentagemFormatada = FormatterUtil.currency(porcentagem, porcentagemFormatter);
        jlPorcentagem.setText(porcentagemFormatada);
        jlPorcentagem.setToolTipText(porcentagemFormatada);
    }

    public DecimalFormat getPorcentagemFormatter() {
        return porcentagemFormatter;
    }

    public void setPorcentagemFormatter( DecimalFormat porcentagemFormatter ) {
        this.porcentagemFormatter = porcentagemFormatter;
    }

    public Icon getPorcentagemIcon() {
        return porcentagemIcon;
    }

    public void setPorcentagemIcon( Icon porcentagemIcon ) {
        this.porcentagemIcon = porcentagemIcon;
        jlPorcentagem.setIcon(porcentagemIcon);
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo( String titulo ) {
        this.titulo = titulo;
        jlTitulo.setText(titulo);
        jlTitulo.setToolTipText(titulo);
    }

    public EStatistic() {
        initComponents();
    }

    private void initComponents() {
        jlPorcentagem = new JLabel();
        jlTitulo = new LabelBold();
        setBackground(UIManager.getColor("ValnoDor.Statistic.background"));
        setBorder(BorderFactory.createEmptyBorder(20, 16, 20, 16));
        setBorderLineArc(18);
        setBorderLineColor(UIManager.getColor("ValnoDor.Statistic.borderColor"));
        setBorderLineRounded(false);
        setBorderLineShow(true);
        setRoundBottomLeft(25);
        setRoundBottomRight(25);
        setRoundTopLeft(25);
        setRoundTopRight(25);
        // An 8-pixel vertical gap separates the title in NORTH from the value in CENTER. The empty
        // border pads the content by 20 pixels vertically and 16 horizontally.
        setLayout(new BorderLayout(0, 8));
        jlPorcentagem.setFont(new Font("Segoe UI", Font.PLAIN, 24));
        jlPorcentagem.setForeground(UIManager.getColor("ValnoDor.Statistic.foreground"));
        // This starting text is fixed and does not pass through porcentagemFormatter.
        jlPorcentagem.setText("0,00");
        add(jlPorcentagem, BorderLayout.CENTER);
        // In the NORTH slot only the 20-pixel preferred height matters, because BorderLayout
        // stretches the width to fit the card.
        jlTitulo.setPreferredSize(new Dimension(20, 20));
        add(jlTitulo, BorderLayout.NORTH);
    }
}
