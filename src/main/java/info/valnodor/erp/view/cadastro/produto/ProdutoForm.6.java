package info.valnodor.erp.view.cadastro.produto;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.BaseNatOper;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.service.TributacaoService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import java.awt.CardLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProdutoForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadProduto");

    private final DocController docController = new DocController();

    private final ProdutoController produtoController = new ProdutoController();

    private final TributacaoService tributacaoService;

    private Classfiscal classfiscal = null;

    private ProdutoImagem produtoImagem = null;

    /**
     * Static, so one list is shared by every open ProdutoForm. Each load replaces it.
     */
    private static List<MovDoc> movimentacao = new ArrayList<>();

    public void carregaMovimentacao() {

        CardLayout cl = (CardLayout) this.jpMovimentacao.getLayout();

        // Loads the movements in the background and rebuilds jtMov in done(). Any exception from
        // doInBackground reaches done() through get() and is shown by the generic handler.
        SwingWorker worker = new SwingWorker<List<MovDoc>, Void>() {
            @Override
            protected List<MovDoc> doInBackground() throws Exception {
                cl.show(jpMovimentacao, "carregando");
                // An empty or non-numeric product code throws NumberFormatException here. It comes
                // back out of get() in done() and opens the error dialog.
                movimentacao = docController.getAllMovDocs(Long.parseLong(jtfCodigo.getText()));
                return movimentacao;
            }

            @Override
            protected void done() {
                try {
                    // get() returns the background result, or rethrows its exception wrapped so
                    // the catch blocks below handle it.
                    movimentacao = get();
                    DefaultTableModel tabela = (DefaultTableModel) jtMov.getModel();
                    // Clears the old rows first so repeated loads don't stack duplicate rows.
                    tabela.setRowCount(0); // LIMPA TABELA
                    // Sorts by date and then time, and reversed() makes both descending, so the
                    // newest movement comes first. A null date or time makes the comparator throw,
                    // which lands in the generic catch.
                    Comparator<MovDoc> sorted = Comparator.comparing(MovDoc::getDataMov)
                            .thenComparing(MovDoc::getHoraMov)
                            .reversed();
                    movimentacao.stream().sorted(sorted).forEach(mov -> {
                        tabela.addRow(new Object[]{
                                mov.getDataMov(),
                                mov.getHoraMov(),
                                mov.getNumero() + " / " + mov.getSerie(),
                                mov.getTipoDoc().name(),
                                mov.getNomeCliForn(),
                                mov.getTipo().name(),
                                FormatterUtil
                                        .build(mov.getEstAnterior())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil
                                        .build(mov.getQuantidade())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil.build(mov.getEstAtual())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil.currency(mov.getVlrUnitario()),
                                FormatterUtil.currency(mov.getVlrTotal()),
                                mov});
                    });
                    cl.show(jpMovimentacao, "tabela");
                } catch (InterruptedException ex) {
                    log.error("Busca da movimentação do produto interrompida!");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter a movimentação", ex).get();
                }
            }
        };

        worker.execute();
    }

    /**
     * Builds a fresh combo editor for the "Operação" column on every call, then reloads all
     * supplier rows.
     */
    public void carregaProdutoFornecedor() {
        DefaultTableModel tabela = (DefaultTableModel) jtProdForn.getModel();

        JComboBox<String> operacoes = new JComboBox<>();
        operacoes.addItem("X");
        operacoes.addItem("/");
        operacoes.addItem("");

        operacoes.addItemListener(e -> {
            // Only SELECTED events enable the button. The DESELECTED event that comes with each
            // change is ignored.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                jbAtualizar.setEnabled(true);
            }
        });

        jtProdForn.getColumnModel()
                .getColumn(getColumn("Operação"))
                .setCellEditor(new DefaultCellEditor(operacoes));

        tabela.setRowCount(0);
        List<ProdutoFornecedor> fornecedores = produtoController
                .getAllProdutoFornecedor(Long.parseLong(jtfCodigo.getText()));
        fornecedores.forEach(forn -> tabela.addRow(new Object[]{
                forn.getIdFornecedor(),
                forn.getNomeFornecedor(),
                forn.getReferencia(),
                FormatterUtil.currency(forn.getValor()),
                DataUtil.asLocalDate(forn.getDataUltCompra()),
                forn.getUnXML(),
                forn.getUnFinal(),
                forn.getOperacao(),
                FormatterUtil.currency(forn.getFator()),
                forn
        }));
    }

    public void setProduto(Produto produto) {
        try {
            // Only the id of the argument is used. The product is reloaded, so the fields reflect
            // stored data. A null argument or id ends in the error dialog below.
            produto = produtoController.findById(produto.getId());

            this.jtfCodigo.setText(produto.getId().toString());
            this.jtfNome.setText(produto.getNome());
            this.jtfCodBarras.setText(produto.getCodBarras());
            this.jtfReferencia.setText(produto.getReferencia());
            this.jtfMarca.setText(produto.getMarca());
            this.jftfEstoqueAtual.setText(FormatterUtil.currency(produto.getEstoqueAtual(), "#,##0.000"));
            this.jftfEstoqueMinimo.setText(FormatterUtil.currency(produto.getEstoqueMin(), "#,##0.000"));
            this.jftfVlrCusto.setText(FormatterUtil.currency(produto.getVlrCusto()));
            this.jftfVlrCustoAdc.setText(FormatterUtil.currency(produto.getVlrCustoAdc()));
            this.jftfVlrMargem.setText(FormatterUtil.currency(produto.getVlrMargem()));
            this.jftfVlrVenda.setText(FormatterUtil.currency(produto.getVlrVenda()));

            // Absent relations pass id 0L, and an absent unit passes "UN".
            comboboxCategorias(produto.getCategoria().isPresent() ?
                    produto.getCategoria().get().getId() : 0L);

            comboboxNatOper(produto.getNatOper().isPresent() ?
                    produto.getNatOper().get().getId() : 0L);

            comboboxNatOperNFCe(produto.getNatOperNFCe(false).isPresent() ?
                    produto.getNatOperNFCe(false).get().getId() : 0L);

            comboboxSitTrib(produto.getSitTrib().isPresent() ?
                    produto.getSitTrib().get().getId() : 0L);

            comboboxSitTribNFCe(produto.getSitTribNFCe(false).isPresent() ?
                    produto.getSitTribNFCe(false).get().getId() : 0L);

            comboboxUN(produto.getUn().isPresent() ?
                    produto.getUn().get().getUnMed() : "UN");

            // When there is no fiscal class, the field keeps its earlier value and the NCM text is
            // left as it was.
            if (produto.getClassfiscal().isPresent()) {
                this.classfiscal = produto.getClassfiscal().get();
                this.jtf_CodigoNCM.setText(classfiscal.getNcm());
            }

            this.jtf_CodigoCEST.setText(produto.getCest());
            this.jtf_CodigoCBenef.setText(produto.getBeneficioFiscal());
            this.jtf_CodigoClasseTrib.setText(produto.getClasseTributaria());
            this.jtf_CodigoClasseTribNFCe.setText(produto.getClasseTributariaNFCe());
            this.jtf_CodigoClasseTribRegular.setText(produto.getClasseTributariaRegular());
            this.jtf_CodigoClasseTribRegularNFCe.setText(produto.getClasseTributariaRegularNFCe());
            this.jlDataCadastro.setText(DataUtil.asLocalDateTime(produto.getDtCadastro()));
            this.jlDataAtualizacao.setText(DataUtil.asLocalDateTime(produto.getDtAtualizacao()));
            // Zero-pads the user id to eight digits, for example 42 becomes "Usuário: 00000042".
            this.jlUsuario.setText("Usuário: " + String.format("%08d", produto.getUsuario().getId()));

            this.jtaObservacao.setText(produto.getObservacao());

            this.jcbInativo.setSelected(produto.isInativo());
            this.jcbServico.setSelected(produto.isServico());
            this.jcbEncomenda.setSelected(produto.isEncomenda());
            this.jcbNaoInformarObsEmNfe.setSelected(produto.isNaoInformarObservacaoEmNfe());

            this.jtfVlrPromo.setText(FormatterUtil.currency(produto.getPromocaoValor()));
            this.jdcPromoIni.setDate(produto.getPromocaoInicio());
            this.jdcPromoFim.setDate(produto.getPromocaoFim());
            this.jtfLocal.setText(produto.getLocal());
            this.jtfDiasValidade.setText(String.valueOf(produto.getDiasValidade()));

            // INFORMAÇÕES DO ICMS RETIDO
            this.jtfBaseICMSRetido.setText(FormatterUtil.currency(produto.getvBCICMSSTRet()));
            this.jtfAliquotaICMSRetido.setText(FormatterUtil.currency(produto.getpSTRet()));
            this.jtfValorICMSRetido.setText(FormatterUtil.currency(produto.getvICMSSTRet()));
            this.jtfValorICMSSubstituto.setText(FormatterUtil.currency(produto.getvICMSSubstituto()));

            // INFORMAÇÕES ANP
            this.jtfCodigoANP.setText(produto.getAnpCodigo());
            this.jtfDescricaoANP.setText(produto.getAnpDescricao());

            //  INICIALIZA COMBOBOX ORIGEM MERCADORIA
            setOrig(jcbOrigemMercadoria, produto.getOrig());

            setTipoProduto(jcbTipoProdBalanca, produto.getTipoProduto());

            this.jcbHabilitarExportacao.setSelected(produto.isHabilitaExportacao());
            this.jcbPesagemCheckout.setSelected(produto.isPesagemCheckout());
            this.jtfNaturezaReceita.setText(produto.getNaturezaReceita());

            this.produtoImagem = produto.getImagem();

            // INICIALIZA FOTO
            setImagem(produtoImagem.getImageUtil().getImageIcon());

        } catch (Exception ex) {
            DialogException.open("Problemas ao preencher cadastro de produto", ex).get();
        }

    }

    /**
     * Keeps the first character only if it is a digit. For example "0 - Nacional" gives "0", and a
     * non-digit first character gives null. The selected item must be non-null with at least one
     * character.
     */
    private String getOrig(JComboBox combo) {
        String selecionado = combo.getSelectedItem().toString();
        selecionado = selecionado.substring(0, 1).replaceAll("\\D", "");
        return StringUtils.trimToNull(selecionado);
    }

    /**
     * Selects every item whose text starts with cst, so the last match wins. A null cst, or no
     * match, leaves the selection unchanged.
     */
    private void setOrig(JComboBox<String> combo, final String cst) {
        if (cst != null) {
            IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(cst))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    /**
     * Same matching as setOrig: last prefix match wins, and a null tipo leaves the combo
     * unchanged.
     */
    private void setTipoProduto(JComboBox<String> combo, final String tipo) {
        if (tipo != null) {
            IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(tipo))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    /**
     * Checks run in order and stop at the first failure. Each failure shows a message and moves
     * focus to the offending field.
     */
    private boolean validarCampos() {
        if (jtfNome.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe a descrição do produto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return false;
        }

        // Length is measured on the untrimmed text, while the emptiness check above trims.
        if (jtfNome.getText().length() > 255) {
            JOptionPane.showMessageDialog(this, "Descrição do produto maior que 255 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return false;
        }

        // Index 0 counts as "no unit selected".
        if (jcbUnidadeMedida.getSelectedIndex() == 0) {
            JOptionPane.showMessageDialog(this, "Selecione a Un Med!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jcbUnidadeMedida.requestFocus();
            return false;
        }

        String codBarras = StringUtils.trim(this.jtfCodBarras.getText());
        if (StringUtils.isNotBlank(codBarras)) {
            boolean validar = produtoController.isExisteBarras(codBarras, jtfCodigo.getText());
            if (validar) {
                this.jtfCodBarras.requestFocus();
                int resp = Notificacao.monta()
                        .setTipo(11)
                        .setIcon("icons8_ask_question_110px.png")
                        .setMensagem("Já existe um produto com este código de barras, deseja continuar?")
                        .get();
                // Returns the user's answer directly, so when the barcode already exists, none of
                // the checks below run.
                return (resp == 1);
            }
        }

        BigDecimal promocaoVlr = FormatterUtil.currency(this.jtfVlrPromo.getText());
        // Only a positive promotion value requires both dates. Zero or negative skips them.
        if (promocaoVlr.compareTo(BigDecimal.ZERO) == 1) {
            String dataPromoInicial = this.jdcPromoIni.getDateStringOrEmptyString();
            // Equivalent to isBlank: an empty date string fails.
            if (!StringUtils.isNotBlank(dataPromoInicial)) {
                JOptionPane.showMessageDialog(this, "Informe a data inicial da promoção!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            String dataPromoFinal = this.jdcPromoFim.getDateStringOrEmptyString();
            if (!StringUtils.isNotBlank(dataPromoFinal)) {
                JOptionPane.showMessageDialog(this, "Informe a data final da promoção!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        //----------- VALIDAR SE EXISTIR CFOP SOBRE COMBUSTÍVEIS, LUBRIFICANTES, ETC ---------
        List<BaseNatOper> natOpersCombustivel = FrmPrincipal.baseNatOpers.stream()
                .filter(n -> n.getCategoria().contains("Combustíveis"))
                .collect(Collectors.toList());

        // An item with id 0 means no CFOP chosen and skips the fuel check. A null selection would
        // throw here.
        NatOper natOper = (NatOper) this.jcbCFOP.getSelectedItem();
        if (natOper.getId() != 0) {
            // Only the in-state CFOP is compared with the fuel-category CFOPs.
            boolean validarANP = natOpersCombustivel.stream()
                    .filter(n -> n.getCfop().equals(natOper.getCfopDentro()))
                    .findFirst().isPresent();

            if (validarANP) {
                String codigoANP = jtfCodigoANP.getText();
                String descANP = jtfDescricaoANP.getText();
                // For a fuel CFOP, both the ANP code and the ANP description are required.
                if (StringUtils.isBlank(codigoANP)
                        || StringUtils.isBlank(descANP)) {
                    // Switches to tab 3, where the ANP fields are, before focusing.
                    this.jtpTabs.setSelectedIndex(3);
                    this.jtfCodigoANP.requestFocus();
                    JOptionPane.showMessageDialog(this,
                            "CFOP relacionado a venda/compra de Combustíveis/Lubrificantes\nPorfavor preencha as informações da ANP!",
                            "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        }

        //----------- VALIDAR SE FOI INFORMADO O CODIGO ANP QUANDO O CST FOR SOBRE COMBUSTIVEL ---------
        SitTrib sitTrib = null;
        // The NFC-e CST takes precedence. The NF-e CST is checked only when no NFC-e CST is
        // chosen.
        if (this.jcbCSTNFCe.getSelectedIndex() != 0) {
            sitTrib = (SitTrib) this.jcbCSTNFCe.getSelectedItem();
        }

        if (sitTrib == null && this.jcbCST.getSelectedIndex() != 0) {
            sitTrib = (SitTrib) this.jcbCST.getSelectedItem();
        }

        List<String> cstCombustiveis = Arrays.asList("02", "15", "53", "61");
        // For these CSTs only the ANP code is required, not the description.
        if (sitTrib != null && cstCombustiveis.contains(sitTrib.getCst())) {
            if (StringUtils.isBlank(jtfCodigoANP.getText())) {
                JOptionPane.showMessageDialog(this, "Não informado código ANP para situação tributária sobre combustíveis!",
                        "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jtpTabs.setSelectedIndex(3);
                this.jtfCodigoANP.grabFocus();
                return false;
            }
        }

        //----------- SE NATUREZA REQUERER CLASSE TRIBUTÁRIA REGULAR -------------
        String codigoClasseTrib = this.jtf_CodigoClasseTrib.getText();
        String codigoClasseTribRegular = this.jtf_CodigoClasseTribRegular.getText();
        if (StringUtils.isNotBlank(codigoClasseTrib)) {
            // Asks the service whether this class code requires a regular class. An empty regular
            // class then blocks saving.
            boolean isRequerTribRegular = tributacaoService.existsByCodigoCstAndIndTribRegularTrue(codigoClasseTrib);
            if (isRequerTribRegular && StringUtils.isBlank(codigoClasseTribRegular)) {

                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "A Classe Tributária selecionada requer a Classe Tributária Regular NF-e.").get();

                this.jtpTabs.setSelectedIndex(0);
                this.jtf_CodigoClasseTribRegular.requestFocus();
                return false;
            }
        }

        //----------- SE NATUREZA REQUERER CLASSE TRIBUTÁRIA REGULAR NFC-e -------------
        String codigoClasseTribNFCe = this.jtf_CodigoClasseTribNFCe.getText();
        String codigoClasseTribRegularNFCe = this.jtf_CodigoClasseTribRegularNFCe.getText();
        if (StringUtils.isNotBlank(codigoClasseTribNFCe)) {
            boolean isRequerTribRegular = tributacaoService.existsByCodigoCstAndIndTribRegularTrue(codigoClasseTribNFCe);
            if (isRequerTribRegular && StringUtils.isBlank(codigoClasseTribRegularNFCe)) {

                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "A Classe Tributária selecionada requer a Classe Tributária Regular NFC-e.").get();

                // Tab 0, then inner tab 1, makes the NFC-e regular-class field visible before
                // focusing it.
                this.jtpTabs.setSelectedIndex(0);
                this.jtpNfeNfce.setSelectedIndex(1);
                this.jtf_CodigoClasseTribRegularNFCe.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * A null icon leaves the current picture as is. The image is stretched to the panel size
     * without keeping its aspect ratio.
     */
    private void setImagem(ImageIcon imageIcon) {
        if (imageIcon != null) {
            Image image = imageIcon.getImage();

            int width = this.pImage.getSize().width;
            int height = this.pImage.getSize().height;
            // Before layout the panel reports size 0, so 104 x 104 is used instead of scaling to
            // zero.
            if (width == 0) {
                width = 104;
            }
            if (height == 0) {
                height = 104;
            }
            ImageIcon imgIcon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
            this.jlImgProduto.setIcon(imgIcon);
        }
    }

    // Variables declaration - do not modify
    private ButtonSuccess jbAtualizar;

    private JComboBox<NatOper> jcbCFOP;

    private JComboBox<SitTrib> jcbCST;

    private JComboBox<SitTrib> jcbCSTNFCe;

    private JCheckBox jcbEncomenda;

    private JCheckBox jcbHabilitarExportacao;

    private JCheckBox jcbInativo;

    private JCheckBox jcbNaoInformarObsEmNfe;

    private JComboBox<String> jcbOrigemMercadoria;

    private JCheckBox jcbPesagemCheckout;

    private JCheckBox jcbServico;

    private JComboBox<String> jcbTipoProdBalanca;

    private JComboBox<UnidadeMedida> jcbUnidadeMedida;

    private EDatePicker jdcPromoFim;

    private EDatePicker jdcPromoIni;

    private JFormattedTextField jftfEstoqueAtual;

    private JFormattedTextField jftfEstoqueMinimo;

    private JFormattedTextField jftfVlrCusto;

    private JFormattedTextField jftfVlrCustoAdc;

    private JFormattedTextField jftfVlrMargem;

    private JFormattedTextField jftfVlrVenda;

    private ELabel jlDataAtualizacao;

    private ELabel jlDataCadastro;

    private ELabel jlImgProduto;

    private ELabel jlUsuario;

    private JPanel jpMovimentacao;

    private JTable jtMov;

    private JTable jtProdForn;

    private JTextArea jtaObservacao;

    private JFormattedTextField jtfAliquotaICMSRetido;

    private JFormattedTextField jtfBaseICMSRetido;

    private JTextField jtfCodBarras;

    private ETextField jtfCodigo;

    private JTextField jtfCodigoANP;

    private JTextField jtfDescricaoANP;

    private JTextField jtfDiasValidade;

    private JTextField jtfLocal;

    private JTextField jtfMarca;

    private ETextField jtfNaturezaReceita;

    private JTextField jtfNome;

    private JTextField jtfReferencia;

    private JFormattedTextField jtfValorICMSRetido;

    private JFormattedTextField jtfValorICMSSubstituto;

    private JFormattedTextField jtfVlrPromo;

    private JTextField jtf_CodigoCBenef;

    private JTextField jtf_CodigoCEST;

    private JTextField jtf_CodigoClasseTrib;

    private JTextField jtf_CodigoClasseTribNFCe;

    private JTextField jtf_CodigoClasseTribRegular;

    private JTextField jtf_CodigoClasseTribRegularNFCe;

    private JTextField jtf_CodigoNCM;

    private JTabbedPane jtpNfeNfce;

    private JTabbedPane jtpTabs;

    private JPanel pImage;

}
