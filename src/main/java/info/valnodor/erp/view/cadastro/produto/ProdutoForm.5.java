package info.valnodor.erp.view.cadastro.produto;

import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.HintManager;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCBenef;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCEST;
import info.valnodor.erp.view.pesquisa.FrmPesquisaClasseTributaria;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProdutoForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadProduto");
    private final ProdutoController produtoController = new ProdutoController();
    private final UnMedController unidadeMedidaController = new UnMedController();
    private final CategoriaService categoriaService;
    private Classfiscal classfiscal = null;
    private Parametros params = null;
    private ProdutoImagem produtoImagem = null;
    private List<SitTrib> sittribs = new ArrayList<>();
    private List<NatOper> natOpers = new ArrayList<>();
    private ButtonSuccess jbAtualizar;
    private JComboBox<NatOper> jcbCFOP;
    private JComboBox<NatOper> jcbCFOPNFCe;
    private JComboBox<SitTrib> jcbCST;
    private JComboBox<SitTrib> jcbCSTNFCe;
    private JComboBox<CategoriaListagemDTO> jcbCategoria;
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


    private void jbBuscaNCMActionPerformed(ActionEvent evt) {
        pesquisarClassfiscal();
    }

    private void jbRemoverNCMActionPerformed(ActionEvent evt) {
        classfiscal = null;
        jtf_CodigoNCM.setText("");
    }

    private void jbBuscaCESTActionPerformed(ActionEvent evt) {
        final var cest = FrmPesquisaCEST.getCodigo();
        // A blank search result keeps the CEST already in the field.
        if (StringUtils.isNotBlank(cest))
            jtf_CodigoCEST.setText(cest);
    }

    private void jbBuscaCBENEFActionPerformed(ActionEvent evt) {
        final var cBenef = FrmPesquisaCBenef.open().get();
        // A blank result keeps the benefit code already in the field.
        if (StringUtils.isNotBlank(cBenef))
            jtf_CodigoCBenef.setText(cBenef);
    }

    private void jbBuscaClasseTribActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            // The alert only warns: the code is filled in even when the class is not valid for
            // NF-e. The other three searches behave the same way.
            if (!classeTributaria.isIndNFe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NF-e").get();

            jtf_CodigoClasseTrib.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTrib.setText("");
    }

    private void jbBuscaClasseTribNFCeActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            if (!classeTributaria.isIndNFCe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NFC-e").get();

            jtf_CodigoClasseTribNFCe.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribNFCeActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribNFCe.setText("");
    }

    private void jbBuscaClasseTribRegularActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            if (!classeTributaria.isIndNFe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NF-e").get();

            jtf_CodigoClasseTribRegular.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribRegularActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribRegular.setText("");
    }

    private void jbBuscaClasseTribRegularNFCeActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            if (!classeTributaria.isIndNFCe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NFC-e").get();

            jtf_CodigoClasseTribRegularNFCe.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribRegularNFCeActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribRegularNFCe.setText("");
    }


    private void clearHints() {
        HintManager.hideAllHints();
        final var state = EPrefs.getState();
        // Clears each stored hint key besides hiding the visible hints. Keep this list in step
        // with the hint keys used by the form.
        state.remove("hint.produto.classfiscal");
        state.remove("hint.produto.sitTrib");
        state.remove("hint.produto.natOper");
        state.remove("hint.produto.valorVenda");
        state.remove("hint.produto.estoqueAtual");
        state.remove("hint.produto.barras");
        state.remove("hint.produto.un");
        state.remove("hint.produto.nome");
    }

    public boolean validaAtualizar() {
        for (int linha = 0; linha < jtProdForn.getRowCount(); linha++) {
            String codigoFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Código")));
            String nomeFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Fornecedor")));

            // String.valueOf turns a null cell into "null", not "", so only truly empty code or
            // supplier cells are skipped. Rows with a null code still need a reference.
            if (("".equals(codigoFornecedor) || "".equals(nomeFornecedor))) continue;

            String referencia = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Referência")));
            // A null reference cell arrives here as the text "null", so it is rejected like a
            // blank one.
            if ("".equals(referencia) || "null".equals(referencia) || StringUtils.isBlank(referencia)) {
                JOptionPane.showMessageDialog(this, "Obrigatório informar código de referência do fornecedor");
                return false;
            }
        }
        return true;
    }

    public void removerLinhasEmBranco() {
        // Commits any value still in the cell editor, otherwise the edited cell would be read with
        // its old value.
        if (jtProdForn.isEditing()) {
            jtProdForn.getCellEditor().stopCellEditing();
        }

        final var count = jtProdForn.getRowCount();
        jtProdForn.getSelectedRow();
        // With a single row nothing is removed, so the table always keeps at least one row, even a
        // blank one.
        if (count > 1) {
            final var tableModel = (DefaultTableModel) jtProdForn.getModel();
            // Runs from the last row to the first, so removeRow never shifts a row that has not
            // been visited yet.
            for (int i = jtProdForn.getRowCount() - 1; i >= 0; i--) {
                final var codigo = String.valueOf(jtProdForn.getValueAt(i, 0));
                // A code with no digits counts as blank. For example, "abc" or "-" is removed
                // while "A1" is kept. A null cell reads as "null" and is removed too.
                if (StringUtils.isBlank(codigo) || StringUtils.isBlank(codigo.replaceAll("\\D", ""))) {
                    tableModel.removeRow(i);
                }
            }
        }
        jtProdForn.requestFocus();
        // Puts focus on the last remaining row, second column, ready for the next entry.
        jtProdForn.changeSelection(jtProdForn.getRowCount() - 1, 1, false, false);
    }

    /**
     * Looks the column up by header identifier in view order, matching JTable.getValueAt. An
     * unknown name throws IllegalArgumentException.
     */
    public int getColumn(final String nome) {
        return jtProdForn.getColumnModel().getColumnIndex(nome);
    }


    private void salvar() {
        if (validarCampos()) {

            // Fires the update button's action first when it is enabled, so that action runs
            // before the product is built from the fields.
            if (jbAtualizar.isEnabled()) {
                jbAtualizar.doClick();
            }

            final var produto = new Produto();

            final var codBarras = StringUtils.trimToEmpty(jtfCodBarras.getText());

            final var estoque = FormatterUtil.currency(jftfEstoqueAtual.getText());
            final var estoqueMin = FormatterUtil.currency(jftfEstoqueMinimo.getText());
            final var vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            final var vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
            final var vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
            final var vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());

            Categoria categoria = null;
            // Index 0 always holds the empty placeholder added by the combobox loaders. Choosing
            // it leaves the reference null, which becomes Optional.empty() on the product. The
            // same rule applies to the CFOP, CST and unit combos below.
            if (jcbCategoria.getSelectedIndex() != 0) {
                final var categoriaSelecionada = (CategoriaListagemDTO) jcbCategoria.getSelectedItem();
                categoria = categoriaSelecionada.toCategoria();
            }
            NatOper natOper = null;
            if (jcbCFOP.getSelectedIndex() != 0)
                natOper = (NatOper) jcbCFOP.getSelectedItem();

            NatOper natOperNFCe = null;
            if (jcbCFOPNFCe.getSelectedIndex() != 0)
                natOperNFCe = (NatOper) jcbCFOPNFCe.getSelectedItem();

            SitTrib sitTrib = null;
            if (jcbCST.getSelectedIndex() != 0)
                sitTrib = (SitTrib) jcbCST.getSelectedItem();

            SitTrib sitTribNFCe = null;
            if (jcbCSTNFCe.getSelectedIndex() != 0)
                sitTribNFCe = (SitTrib) jcbCSTNFCe.getSelectedItem();

            UnidadeMedida unidadeMedida = null;
            if (jcbUnidadeMedida.getSelectedIndex() != 0)
                unidadeMedida = (UnidadeMedida) jcbUnidadeMedida.getSelectedItem();

            final var promocaoVlr = FormatterUtil.currency(jtfVlrPromo.getText());

            // An empty field means 0 days. Any other text that is not a plain integer, including
            // spaces, throws NumberFormatException out of salvar.
            var diasValidade = 0;
            if (!jtfDiasValidade.getText().equals("")) {
                diasValidade = Integer.parseInt(jtfDiasValidade.getText());
            }

            final var vBCICMSSTRet = FormatterUtil.currency(jtfBaseICMSRetido.getText());
            final var pSTRet = FormatterUtil.currency(jtfAliquotaICMSRetido.getText());
            final var vICMSSTRet = FormatterUtil.currency(jtfValorICMSRetido.getText());
            final var vICMSSubstituto = FormatterUtil.currency(jtfValorICMSSubstituto.getText());

            // Stays null when no image was loaded.
            produto.setImagem(produtoImagem);

            log.info("Salvando informações do produto, aguarde...");
            produto.setCodBarras(codBarras);
            produto.setNome(jtfNome.getText().trim());
            produto.setReferencia(jtfReferencia.getText().trim());
            produto.setMarca(jtfMarca.getText().trim());
            produto.setCategoria(Optional.ofNullable(categoria));
            produto.setEstoqueAtual(estoque);
            produto.setEstoqueMin(estoqueMin);
            produto.setVlrCusto(vlrCusto);
            produto.setVlrCustoAdc(vlrCustoAdc);
            produto.setVlrMargem(vlrMargem);
            produto.setVlrVenda(vlrVenda);
            produto.setUn(Optional.ofNullable(unidadeMedida));
            produto.setLocal(jtfLocal.getText().trim());
            produto.setNatOper(Optional.ofNullable(natOper));
            produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));
            produto.setSitTrib(Optional.ofNullable(sitTrib));
            produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));
            // The NCM comes from the classfiscal field set by the search, not from the text field.
            // That is why removing the NCM also resets the field.
            produto.setClassfiscal(Optional.ofNullable(classfiscal));
            produto.setCest(jtf_CodigoCEST.getText());
            produto.setBeneficioFiscal(jtf_CodigoCBenef.getText());
            produto.setClasseTributaria(jtf_CodigoClasseTrib.getText());
            produto.setClasseTributariaNFCe(jtf_CodigoClasseTribNFCe.getText());
            produto.setClasseTributariaRegular(jtf_CodigoClasseTribRegular.getText());
            produto.setClasseTributariaRegularNFCe(jtf_CodigoClasseTribRegularNFCe.getText());
            produto.setInativo(jcbInativo.isSelected());
            produto.setServico(jcbServico.isSelected());
            produto.setEncomenda(jcbEncomenda.isSelected());
            produto.setNaoInformarObservacaoEmNfe(jcbNaoInformarObsEmNfe.isSelected());
            produto.setObservacao(jtaObservacao.getText());
            produto.setPromocaoValor(promocaoVlr);
            produto.setPromocaoInicio(jdcPromoIni.getDate());
            produto.setPromocaoFim(jdcPromoFim.getDate());
            produto.setDiasValidade(diasValidade);
            produto.setvBCICMSSTRet(vBCICMSSTRet);
            produto.setpSTRet(pSTRet);
            produto.setvICMSSTRet(vICMSSTRet);
            produto.setvICMSSubstituto(vICMSSubstituto);
            produto.setAnpCodigo(jtfCodigoANP.getText());
            produto.setAnpDescricao(jtfDescricaoANP.getText());
            produto.setOrig(getOrig(jcbOrigemMercadoria));
            // Only the first character of the selected item's text is stored. There must be a
            // selection, and the item text must not be empty.
            produto.setTipoProduto(jcbTipoProdBalanca.getSelectedItem().toString().substring(0, 1));
            produto.setHabilitaExportacao(jcbHabilitarExportacao.isSelected());
            produto.setPesagemCheckout(jcbPesagemCheckout.isSelected());
            produto.setNaturezaReceita(jtfNaturezaReceita.getText());

            // save and update return true on failure. Only a false result refreshes the product
            // listing and closes the frame, so on error the form stays open with its data.
            boolean isErro = false;
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                isErro = produtoController.save(produto);
            } else {
                // A non-blank code means an existing product, updated by id. The code must be
                // numeric, or Long.parseLong throws.
                produto.setId(Long.parseLong(jtfCodigo.getText()));
                isErro = produtoController.update(produto);
            }

            if (!isErro) {
                ProdutoConsulta.getInstancia().initPagination();
                dispose();
            }
        }
    }

    public void calculoVenda() {
        try {
            final var vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            final var vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
            final var vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());

            // The sale price is only recalculated when the margin is above zero. A zero or
            // negative margin leaves the current price untouched. A parameter value of 0 prices
            // from the base cost; any other value prices from the additional-cost field.
            if (ErpUtil.isMaiorQueZero(vlrMargem)) {
                // params must be loaded before this runs. A null params throws a
                // NullPointerException, which the catch below shows as a calculation error dialog.
                if (params.getProdutosCampoCustoMargemLucro() == 0)
                    jftfVlrVenda.setText(FormatterUtil.currency(
                            CalcUtil.getValorVenda(vlrCusto, vlrMargem)));
                else
                    jftfVlrVenda.setText(FormatterUtil.currency(
                            CalcUtil.getValorVenda(vlrCustoAdc, vlrMargem)));
            }
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao calcular margem de lucro!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void comboboxUN(String unMed) {
        // The empty unit goes in first so it sits at index 0, the position salvar reads as no
        // unit.
        jcbUnidadeMedida.removeAllItems();
        jcbUnidadeMedida.addItem(UnidadeMedida.empty());
        List<UnidadeMedida> unidades = unidadeMedidaController.getAll();

        // The map step adds every unit to the combo as a side effect, and the filter after it only
        // decides the selection. The stream is lazy, so nothing is added until forEach runs. If
        // several units match unMed, the last one stays selected. A null unMed selects nothing,
        // but a unit whose getUnMed() is null throws.
        unidades.stream().map(u -> {
                    jcbUnidadeMedida.addItem(u);
                    return u;
                })
                .filter(u -> u.getUnMed().equals(unMed))
                .forEach(u -> jcbUnidadeMedida.setSelectedItem(u));
    }

    private void comboboxCategorias(final Long id) {
        jcbCategoria.removeAllItems();

        final var filtro = new CategoriaQueryDTO();
        filtro.setIdEmpresa(ErpUtil.getEmpresaSelecionada().getId());

        final var categorias = categoriaService.findAll(filtro);

        jcbCategoria.addItem(CategoriaListagemDTO.empty());

        for (CategoriaListagemDTO categoria : categorias) {
            jcbCategoria.addItem(categoria);
        }

        // The first category with the same id is selected. id must be non-null, as must each
        // category id.
        categorias.stream()
                .filter(c -> c.getId().longValue() == id.longValue())
                .findFirst()
                .ifPresent(c -> jcbCategoria.setSelectedItem(c));
    }

    public void comboboxNatOper(final Long id) {
        jcbCFOP.removeAllItems();
        jcbCFOP.addItem(NatOper.empty());

        // Only operations whose cfopDentro starts with "5" are listed, both for NF-e and NFC-e. id
        // must be non-null because it is unboxed for each listed item. Unlike the SitTrib loaders,
        // nothing here catches that exception.
        natOpers.stream().filter(n -> n.getCfopDentro().startsWith("5"))
                .map(n -> {
                    jcbCFOP.addItem(n);
                    return n;
                })
                .filter(n -> n.getId().longValue() == id.longValue())
                .forEach(n -> jcbCFOP.setSelectedItem(n));
    }

    public void comboboxNatOperNFCe(final Long id) {
        jcbCFOPNFCe.removeAllItems();
        jcbCFOPNFCe.addItem(NatOper.empty());

        natOpers.stream().filter(n -> n.getCfopDentro().startsWith("5"))
                .map(n -> {
                    jcbCFOPNFCe.addItem(n);
                    return n;
                })
                .filter(n -> n.getId().longValue() == id.longValue())
                .forEach(n -> jcbCFOPNFCe.setSelectedItem(n));
    }

    public void comboboxSitTrib(final Long id) {
        // A null id, or a SitTrib without id, is caught here and reported in a dialog instead of
        // propagating.
        try {
            jcbCST.removeAllItems();
            jcbCST.addItem(SitTrib.empty());

            sittribs.stream().map(s -> {
                        jcbCST.addItem(s);
                        return s;
                    })
                    .filter(s -> s.getId().longValue() == id.longValue())
                    .forEach(s -> jcbCST.setSelectedItem(s));
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao carregar comboBox SitTrib!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void comboboxSitTribNFCe(final Long id) {
        try {
            jcbCSTNFCe.removeAllItems();
            jcbCSTNFCe.addItem(SitTrib.empty());

            sittribs.stream().map(s -> {
                        jcbCSTNFCe.addItem(s);
                        return s;
                    })
                    .filter(s -> s.getId().longValue() == id.longValue())
                    .forEach(s -> jcbCSTNFCe.setSelectedItem(s));
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao carregar comboBox SitTrib!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
}
