package info.valnodor.erp.view.venda.nfce;

import br.com.swconsultoria.clisitef.enums.Funcoes;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;

import info.valnodor.erp.components.Menu;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NfceController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.service.dfe.TefService;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.StatusServicoCertificado;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido1;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * NFC-e counter window: the FrmCadPedido1 counter (product entry, items, discount, surcharge,
 * client and seller) whose finishing keys lead to the NFC-e payment dialogs. F12 opens
 * FrmCadNFCeVenda, F11 FrmCadNFCeFatura and F10 FrmCadNFCeVendaRapida; they save through
 * gravarNFCe or their own path and send through NfeService.
 */
public class FrmCadNFCe extends FrmCadPedido1 {

    private static FrmCadNFCe instancia;

    private final DocController docController = new DocController();
    private final NfceController nfceController = new NfceController();
    private final ProdutoController produtoController = new ProdutoController();
    private final ParametroController parametroController = new ParametroController();
    private final PagamentoController pagamentoController = new PagamentoController();
    private final NfeService nfeService = new NfeService();

    /**
     * Payments received in FrmCadNFCeVenda, kept while that dialog is closed and reopened for the
     * same sale.
     */
    public List<Pagamento> pagamentos = new ArrayList<>();

    /**
     * Order or service order this NFC-e is generated from, null for a counter sale.
     */
    private Doc docOrigem;

    /**
     * NFC-e number claimed for the sale on screen, 0 until getNFCe claims one.
     */
    private int numeroNFCe;

    public static FrmCadNFCe getInstancia() {
        if (instancia == null) {
            instancia = new FrmCadNFCe(FrmPrincipal.getInstancia(), true, null);
        }
        return instancia;
    }

    public static FrmCadNFCe getInstancia(Doc doc) {
        // An order or service order replaces the sale on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadNFCe(FrmPrincipal.getInstancia(), true, doc);
        }
        return instancia;
    }

    public FrmCadNFCe(Frame parent, boolean modal, Doc doc) {
        super(parent, modal, doc);
        setTitle("NFC-e - Nota Fiscal ao Consumidor Eletrônica");
        if (doc != null && (doc.getEstado() == DocUtil.Estado.GERADO_POR_PDV || doc.getEstado() == DocUtil.Estado.GERADO_POR_OS)) {
            this.docOrigem = doc;
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                if (instancia == FrmCadNFCe.this) {
                    instancia = null;
                }
            }
        });

        // The counter's quick menu, opened beside the product code. Configurações, Testar Comunicação TEF and
        // Minimizar Janela have no code behind them and stay unwired.
        JButton jbMenu = new JButton("Menu");
        jbMenu.setFocusable(false);
        jtfProdutoCodigo.getParent().add(jbMenu, BorderLayout.EAST);
        Menu menu = Menu.build(jbMenu, 4, true);
        menu.addActionMenuItem(Menu.jbUltimoCupom, e -> imprimirUltimoCupom());
        menu.addActionMenuItem(Menu.jbUltimoComprovante, e -> ComprovanteTransacoesTef.monta(pagamentoController.getUltimoPagamentoTef()).get());
        menu.addActionMenuItem(Menu.jbTEF, e -> funcaoTef(Funcoes.GERENCIAL));
        menu.addActionMenuItem(Menu.jbTEFCargaTabelasPinpad, e -> funcaoTef(Funcoes.CARGA_TABELA_PIPAD));
        menu.addActionMenuItem(Menu.jbStatusServico, e -> StatusServicoCertificado.get(DocumentoEnum.NFCE));
        // the counter's own F3, on which FrmCadPedido1 opens the drawer
        menu.addActionMenuItem(Menu.jbAbrirGaveta, e -> jtfProdutoCodigo.dispatchEvent(
                new KeyEvent(jtfProdutoCodigo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Prints the DANFCE of the last NFC-e issued, as the NFC-e list's Imprimir does.
     */
    private void imprimirUltimoCupom() {
        Doc cupom = docController.find(docController.getUltimoCupom(), DocUtil.TipoConsulta.COMPLETA);
        cupom.setParams(parametroController.getAll());
        nfeService.imprimirNFCe(cupom);
    }

    /**
     * Runs a TEF administrative function off the event thread, as FrmTefAdmin does.
     */
    private void funcaoTef(Funcoes funcao) {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmCadNFCe.this, pag, funcao);
                return null;
            }
        }.execute();
    }

    public void focoPesquisaProduto() {
        jtfProdutoCodigo.requestFocus();
    }

    /**
     * The items on screen as an NFC-e waiting to be sent, numbered so its payments are saved under its number.
     */
    public Doc getNFCe() {
        if (numeroNFCe == 0) {
            numeroNFCe = docController.getProxNumero(DocUtil.TipoDoc.NFCE);
        }
        Doc doc = getPDV(numeroNFCe);
        Parametros params = parametroController.getAll();
        doc.setParams(params);
        doc.setTipoDoc(DocUtil.TipoDoc.NFCE);
        doc.setSerie(docController.getSerie(DocUtil.TipoDoc.NFCE));
        doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);
        doc.setTipo(DocUtil.Tipo.S);
        doc.setConsumidor(1);
        doc.setIndIEDest("9");
        doc.setPresenca(1);
        doc.setPlanoConta(params.getNFCeIdPlanoConta());
        doc.setCentroCusto(params.getNFCeIdCentroCusto());
        if (!doc.getCliForn().isPresent()) {
            doc.setIdCliForn(0L);
            doc.setNomeCliForn("Consumidor não identificado");
        }
        if (docOrigem != null) {
            doc.setDocOrigemTipo(docOrigem.getTipoDoc().getCodigo());
            doc.setDocOrigemNumero(docOrigem.getNumero());
            doc.setDocOrigemSerie(docOrigem.getSerie());
        }

        for (int i = 0; i < doc.getMovdocs().size(); i++) {
            MovDoc mov = doc.getMovdocs().get(i);
            mov.setTipoDoc(doc.getTipoDoc());
            mov.setSerie(doc.getSerie());
            mov.setSituacao(doc.getSituacao().getSituacao());
            mov.setMovEstoque(params.isNFCeBaixaEstoque());

            Object valor = jTable.getValueAt(i, jTable.getColumnModel().getColumnIndex("Produto"));
            Produto produto = valor instanceof Produto ? (Produto) valor : produtoController.findById(String.valueOf(mov.getIdProduto())).orElse(null);
            if (produto != null) {
                mov.setProduto(produto);
                mov.setNatOper(produto.getNatOperNFCe(true));
                mov.setSitTrib(produto.getSitTribNFCe(true));
                mov.setClassfiscal(produto.getClassfiscal());
            }
        }
        doc.getPagamentos().clear();
        doc.getPagamentos().addAll(pagamentos);
        return doc;
    }

    private boolean validaItens() {
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        if (jTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(rootPane, "Você não pode finalizar a NFC-e sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void finalizaPDVF12() {
        if (validaItens()) {
            FrmCadNFCeVenda.get(this, getNFCe());
        }
    }

    @Override
    public void finalizaPDVF11() {
        if (validaItens()) {
            FrmCadNFCeFatura.get(getNFCe());
        }
    }

    @Override
    public void finalizaPDVF10() {
        if (validaItens()) {
            FrmCadNFCeVendaRapida.get(getNFCe());
        }
    }

    /**
     * Saves the NFC-e before it is sent, numbering it when it has no number yet. Returns true when it was saved.
     */
    public boolean gravarNFCe(Doc doc) {
        try {
            doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);
            if (doc.getEstado() != DocUtil.Estado.ALTERAR && doc.getNumero() == 0) {
                doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFCE));
                doc.setSerie(docController.getSerie(DocUtil.TipoDoc.NFCE));
            }
            doc.setLote(docController.getProxLote(DocUtil.TipoDoc.NFCE));
            doc.getMovdocs().forEach(mov -> {
                mov.setNumero(doc.getNumero());
                mov.setSerie(doc.getSerie());
                mov.setSituacao(doc.getSituacao().getSituacao());
            });
            // NfceController.save answers true when the save failed. Once saved, the sale keeps its number and
            // is saved again over it when it is finished once more (a send that failed).
            boolean gravado = !nfceController.save(doc, doc.getEstado() == DocUtil.Estado.ALTERAR);
            if (gravado) {
                doc.setEstado(DocUtil.Estado.ALTERAR);
            }
            return gravado;
        } catch (Exception ex) {
            DialogException.open("Problemas ao gravar NFC-e", ex).get();
            return false;
        }
    }

    @Override
    public void reinicializaVenda() {
        super.reinicializaVenda();
        pagamentos.clear();
        docOrigem = null;
        numeroNFCe = 0;
    }
}
