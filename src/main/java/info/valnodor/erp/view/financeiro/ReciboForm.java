/*
 * Receipt form. The constructor fills editable fields from the settlement values and falls back to
 * today, zero and an empty name when they are missing. imprimir checks the fields, saves a Recibo
 * under the next id from ReciboController and passes it to gerar. gerar fills the report with four
 * text parameters built from the receipt, the payer and the current company. getRelatorio
 * assembles the report design in code and compiles it once; the static relatorio field keeps the
 * result for every later ReciboForm.
 */
package info.valnodor.erp.view.financeiro;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonImprimir;
import info.valnodor.erp.controller.ReciboController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Recibo;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.TextAdjustEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Payment receipt opened after a settlement (FinanceiroBaixaRapida, FinanceiroBaixar) with the
 * date, amount, payer, reference and payment method filled in; they can be changed before
 * printing. Imprimir stores the receipt (ReciboController, table recibos) and shows it in the
 * report viewer. No receipt template ships with the reports, so its one-page layout is built here.
 */
public final class ReciboForm extends JInternalFrame {

    /**
     * One pattern both shows the initial date and parses the edited one in imprimir.
     */
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Compiled layout, built lazily by getRelatorio and reused by every later receipt.
     */
    private static JasperReport relatorio;

    private final ReciboController reciboController = new ReciboController();
    /**
     * Payer passed in, possibly null. Its id and CPF/CNPJ go into the receipt, while the name
     * comes from the editable field.
     */
    private final Pessoa pessoa;
    /**
     * Payment method name, shown read-only and added to the receipt text when not blank.
     */
    private final String formaPagamento;

    private final JTextField jtfData = new JTextField();
    private final JTextField jtfValor = new JTextField();
    private final JTextField jtfNome = new JTextField();
    private final JTextArea jtaReferencia = new JTextArea(3, 20);

    public ReciboForm(LocalDate data, BigDecimal valor, Pessoa pessoa, String referencia, String formaPagamento) {
        this.pessoa = pessoa;
        this.formaPagamento = formaPagamento;
        setTitle("Recibo");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));

        jtfData.setText((data != null ? data : LocalDate.now()).format(DATA));
        jtfValor.setText(FormatterUtil.currency(valor != null ? valor : BigDecimal.ZERO));
        jtfNome.setText(pessoa != null ? StringUtils.defaultString(pessoa.getNome()) : "");
        // The reference always starts with "Título(s) "; a null reference leaves only that prefix,
        // which imprimir trims.
        jtaReferencia.setText("Título(s) " + StringUtils.defaultString(referencia).trim());
        jtaReferencia.setLineWrap(true);
        jtaReferencia.setWrapStyleWord(true);

        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill]", ""));
        jp.add(new JLabel("Data:"));
        jp.add(jtfData, "wrap");
        jp.add(new JLabel("Valor:"));
        jp.add(jtfValor, "wrap");
        jp.add(new JLabel("Recebido de:"));
        jp.add(jtfNome, "wrap");
        jp.add(new JLabel("Forma Pagamento:"));
        jp.add(new JLabel(StringUtils.defaultString(formaPagamento)), "wrap");
        // Label aligned to the top because the reference area is three rows tall.
        jp.add(new JLabel("Referente a:"), "aligny top");
        jp.add(new JScrollPane(jtaReferencia), "wrap");

        ButtonImprimir jbImprimir = new ButtonImprimir();
        jbImprimir.actionPerformed(e -> imprimir());
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbImprimir, "cell 1 0");
        botoes.add(jbFechar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(560, 320));
        pack();

        // Listeners are attached after pack: F12 prints and Escape closes from any component.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F12) {
                    imprimir();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
    }

    /**
     * Validates date, amount and name in that order; each failure shows a message, focuses the
     * field and returns without saving anything.
     */
    private void imprimir() {
        LocalDate data;
        try {
            data = LocalDate.parse(jtfData.getText().trim(), DATA);
        } catch (DateTimeParseException ex) {
            JOptionPane.showMessageDialog(this, "Informe a data do recibo (dd/MM/aaaa)!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfData.requestFocus();
            return;
        }
        // A blank amount counts as zero and so fails the check below.
        BigDecimal valor = StringUtils.isBlank(jtfValor.getText()) ? BigDecimal.ZERO : FormatterUtil.currency(jtfValor.getText());
        if (valor.signum() <= 0) {
            JOptionPane.showMessageDialog(this, "Informe o valor do recibo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfValor.requestFocus();
            return;
        }
        if (jtfNome.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe quem realizou o pagamento!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return;
        }
        try {
            Recibo recibo = new Recibo();
            // The id is taken before saving and reused in the printed title and the viewer
            // caption.
            recibo.setId(reciboController.getProxId());
            recibo.setDtEmissao(data);
            recibo.setValor(valor);
            // A receipt without a known payer id is saved with cliente id 0.
            recibo.setIdCliente(pessoa != null && pessoa.getId() != null ? pessoa.getId() : 0L);
            // The name comes from the field, so edits made here are what gets saved and printed.
            recibo.setNomeCliente(jtfNome.getText().trim());
            recibo.setReferencia(jtaReferencia.getText().trim());
            reciboController.save(recibo);

            // The viewer opens only after the save succeeded. Any failure in saving, filling or
            // showing lands in the catch and leaves the form open.
            PrinterService.dialog(gerar(recibo), "Recibo Nº " + recibo.getId());
            dispose();
        } catch (Exception ex) {
            DialogException.open("Problemas ao imprimir recibo", ex).get();
        }
    }

    /**
     * Example text: "Recebemos de <nome>, CPF/CNPJ <documento>, a importância de R$ 50,00,
     * referente a Título(s) 123/A/2, pago em <forma>." Each optional part is left out when blank.
     */
    private JasperPrint gerar(Recibo recibo) throws JRException {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        String valor = FormatterUtil.currency(recibo.getValor());
        StringBuilder texto = new StringBuilder();
        texto.append("Recebemos de ").append(recibo.getNomeCliente());
        // The CPF/CNPJ comes from the Pessoa object, so editing the name in the form does not
        // change it.
        if (pessoa != null && StringUtils.isNotBlank(pessoa.getCpfCnpj())) {
            texto.append(", CPF/CNPJ ").append(pessoa.getCpfCnpj());
        }
        texto.append(", a importância de R$ ").append(valor);
        if (StringUtils.isNotBlank(recibo.getReferencia())) {
            texto.append(", referente a ").append(recibo.getReferencia());
        }
        if (StringUtils.isNotBlank(formaPagamento)) {
            texto.append(", pago em ").append(formaPagamento);
        }
        texto.append(".");

        Map<String, Object> parametros = new HashMap<>();
        // Number and amount on one centred line, separated by a fixed run of spaces.
        parametros.put("TITULO", "RECIBO Nº " + recibo.getId() + "          R$ " + valor);
        parametros.put("TEXTO", texto.toString());
        // The company's city, a comma and the receipt date in dd/MM/yyyy.
        parametros.put("LOCAL_DATA", StringUtils.defaultString(empresa.getNomeCidade()) + ", " + recibo.getDtEmissao().format(DATA));
        // Name and document split over two lines by the newline; the EMITENTE field is 40 points
        // tall for them.
        parametros.put("EMITENTE", StringUtils.defaultString(empresa.getNome()) + "\nCNPJ/CPF: " + StringUtils.defaultString(empresa.getCpfCnpj()));
        // A data source with one empty record makes the report produce its page; all content comes
        // from the parameters.
        return JasperFillManager.fillReport(getRelatorio(), parametros, new JREmptyDataSource(1));
    }

    /**
     * Synchronized so two first calls cannot both see null and compile the layout twice.
     */
    private static synchronized JasperReport getRelatorio() throws JRException {
        if (relatorio == null) {
            JasperDesign design = new JasperDesign();
            design.setName("recibo");
            // A4 in points is 595 x 842; margins of 40 on each side leave 595 - 80 = 515 for the
            // column, the width every field uses.
            design.setPageWidth(595);
            design.setPageHeight(842);
            design.setLeftMargin(40);
            design.setRightMargin(40);
            design.setTopMargin(40);
            design.setBottomMargin(40);
            design.setColumnWidth(515);
            // These names must match the keys put into the map in gerar and the $P{} expressions
            // built by campo.
            for (String nome : new String[]{"TITULO", "TEXTO", "LOCAL_DATA", "EMITENTE"}) {
                JRDesignParameter parametro = new JRDesignParameter();
                parametro.setName(nome);
                parametro.setValueClass(String.class);
                design.addParameter(parametro);
            }
            // Everything sits in the title band, printed once per report. The band is 330 tall and
            // the lowest element, EMITENTE, ends at 275 + 40 = 315.
            JRDesignBand banda = new JRDesignBand();
            banda.setHeight(330);
            banda.addElement(campo("TITULO", 0, 20, 16, true, HorizontalTextAlignEnum.CENTER));
            banda.addElement(campo("TEXTO", 50, 120, 12, false, HorizontalTextAlignEnum.JUSTIFIED));
            banda.addElement(campo("LOCAL_DATA", 190, 20, 12, false, HorizontalTextAlignEnum.RIGHT));
            JRDesignLine linha = new JRDesignLine();
            linha.setX(107);
            linha.setY(270);
            linha.setWidth(300);
            linha.setHeight(0);
            banda.addElement(linha);
            JRDesignTextField emitente = campo("EMITENTE", 275, 40, 11, false, HorizontalTextAlignEnum.CENTER);
            banda.addElement(emitente);
            design.setTitle(banda);
            relatorio = JasperCompileManager.compileReport(design);
        }
        return relatorio;
    }

    /**
     * Each text field spans the whole column at height y. STRETCH_HEIGHT lets it grow taller when
     * its text needs more lines than the given height.
     */
    private static JRDesignTextField campo(String parametro, int y, int altura, float fonte, boolean negrito, HorizontalTextAlignEnum alinhamento) {
        JRDesignTextField campo = new JRDesignTextField();
        campo.setX(0);
        campo.setY(y);
        campo.setWidth(515);
        campo.setHeight(altura);
        campo.setFontSize(fonte);
        campo.setBold(negrito);
        campo.setHorizontalTextAlign(alinhamento);
        campo.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
        campo.setExpression(new JRDesignExpression("$P{" + parametro + "}"));
        return campo;
    }
}
