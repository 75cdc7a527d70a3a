/*
 * getInstancia keeps one frame per origin type and rebuilds it when the other type is asked for.
 * Choosing a client, through the Cliente button or getInstancia, refills the table by
 * carregarTabela, which asks DocController for the period's documents of the origin type and keeps
 * that client's documents in the expected situation. gerar reads each selected document in full,
 * moves its items into a new Doc together with its summed discounts, surcharges and numbers,
 * closes this frame and hands the new Doc to the NF-e or NFC-e window. The static instancia is
 * cleared when the frame closes.
 */
package info.valnodor.erp.view.venda;

import com.github.lgooddatepicker.components.DatePicker;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Joins several orders (or service orders) of one client into a single NF-e or NFC-e. The items of
 * the selected documents are put together in a new document marked GERADO_POR_MULTIPLOS, which
 * opens in the NF-e editor or the NFC-e counter window to be sent.
 */
public class GerarMultiplosDoc extends JInternalFrame {

    /**
     * The frame currently open, cleared by the close listener.
     */
    private static GerarMultiplosDoc instancia;

    private final DocController docController = new DocController();
    /**
     * Fixed at construction; getInstancia compares it with the type asked for to decide whether
     * the frame can be reused.
     */
    private final DocUtil.TipoDoc tipoDocOrigem;
    /**
     * Null until a client is chosen; the table stays empty while it is, so gerar finds no rows
     * before a client exists.
     */
    private Pessoa cliente;

    private final ObjectTableModel<Doc> tableModelDoc = new ObjectTableModel<>(new AnnotationResolver(Doc.class),
            "numero,serie,nomeCliForn:Cliente,situacao,vlrTotal,dataEmissao:Data Emissão");
    private final JTable jTable = new JTable(tableModelDoc);
    private final JLabel jlCliente = new JLabel(" ");
    private final DatePicker dpInicio = new DatePicker();
    private final DatePicker dpFinal = new DatePicker();

    /**
     * @param pdv true joins pedidos de venda, false ordens de serviço
     */
    public static GerarMultiplosDoc getInstancia(Pessoa cliente, boolean pdv) {
        // The origin type cannot change on an existing frame, so a request for the other type
        // discards it and builds a new one.
        if (instancia != null && instancia.tipoDocOrigem != (pdv ? DocUtil.TipoDoc.PDV : DocUtil.TipoDoc.OS)) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new GerarMultiplosDoc(cliente, pdv);
        } else if (cliente != null) {
            instancia.setCliente(cliente);
            instancia.carregarTabela();
        }
        return instancia;
    }

    public GerarMultiplosDoc(Pessoa cliente, boolean pdv) {
        super("Gerar documento de múltiplos " + (pdv ? "pedidos" : "ordens de serviço"), true, true, true, true);
        this.tipoDocOrigem = pdv ? DocUtil.TipoDoc.PDV : DocUtil.TipoDoc.OS;
        // The period starts one month before today and ends today.
        dpInicio.setDate(LocalDate.now().minusMonths(1));
        dpFinal.setDate(LocalDate.now());

        JButton jbCliente = new JButton("Cliente");
        jbCliente.addActionListener(e -> {
            Pessoa p = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
            // Null means nothing was picked; the current client and list stay.
            if (p != null) {
                setCliente(p);
                carregarTabela();
            }
        });
        JButton jbFiltrar = new JButton("Filtrar");
        jbFiltrar.addActionListener(e -> carregarTabela());
        JPanel jpFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpFiltro.add(jbCliente);
        jpFiltro.add(jlCliente);
        jpFiltro.add(new JLabel("Emissão de"));
        jpFiltro.add(dpInicio);
        jpFiltro.add(new JLabel("até"));
        jpFiltro.add(dpFinal);
        jpFiltro.add(jbFiltrar);

        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JButton jbNFe = new JButton("Gerar NF-e");
        jbNFe.addActionListener(e -> gerar(DocUtil.TipoDoc.NFE));
        JButton jbNFCe = new JButton("Gerar NFC-e");
        jbNFCe.addActionListener(e -> gerar(DocUtil.TipoDoc.NFCE));
        JPanel jpBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jpBotoes.add(new JLabel("Selecione os documentos (Ctrl/Shift + clique)"));
        jpBotoes.add(jbNFe);
        jpBotoes.add(jbNFCe);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpFiltro, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(jpBotoes, BorderLayout.SOUTH);
        setSize(900, 500);

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                instancia = null;
            }
        });
        if (cliente != null) {
            setCliente(cliente);
        }
        carregarTabela();
    }

    private void setCliente(Pessoa cliente) {
        this.cliente = cliente;
        jlCliente.setText(cliente.getId() + " - " + cliente.getNome());
    }

    /**
     * The client's orders of the period that are still open to be billed (issued or done).
     */
    private void carregarTabela() {
        tableModelDoc.clear();
        if (cliente == null) {
            return;
        }
        // An empty picker counts as today, so clearing both dates lists only today's documents.
        LocalDate inicio = dpInicio.getDate() != null ? dpInicio.getDate() : LocalDate.now();
        LocalDate fim = dpFinal.getDate() != null ? dpFinal.getDate() : LocalDate.now();
        // Orders must be PDV_EMITIDO and service orders OS_REALIZADA to be listed.
        DocUtil.Situacao situacao = tipoDocOrigem == DocUtil.TipoDoc.PDV ? DocUtil.Situacao.PDV_EMITIDO : DocUtil.Situacao.OS_REALIZADA;
        try {
            // The period goes to getAll as ISO dates (yyyy-MM-dd); the client and the situation
            // are filtered here in memory.
            List<Doc> docs = docController.getAll(tipoDocOrigem, tipoDocOrigem.getAbreviado(), inicio.toString(), fim.toString()).stream()
                    .filter(d -> cliente.getId().equals(d.getIdCliForn()) && d.getSituacao() == situacao)
                    .collect(Collectors.toList());
            tableModelDoc.addAll(docs);
        } catch (Exception ex) {
            DialogException.open("Problemas ao listar documentos", ex).get();
        }
    }

    private void gerar(DocUtil.TipoDoc tipoDoc) {
        int[] linhas = jTable.getSelectedRows();
        if (linhas.length == 0) {
            JOptionPane.showMessageDialog(this, "Selecione ao menos um documento!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Doc doc = new Doc();
        doc.setEstado(DocUtil.Estado.GERADO_POR_MULTIPLOS);
        doc.setGeradoPorDocs(true);
        doc.setTipoDoc(tipoDoc);
        doc.setCliForn(Optional.of(cliente));
        doc.setIdCliForn(cliente.getId());
        doc.setNomeCliForn(cliente.getNome());
        // Sums over all chosen documents, e.g. discounts of 5.00 and 2.50 give 7.50 on the new
        // document.
        BigDecimal desconto = BigDecimal.ZERO;
        BigDecimal acrescimo = BigDecimal.ZERO;
        // Each origin's number is appended, so numbers 12 and 15 end the note with "nº 12 15".
        StringBuilder obs = new StringBuilder("Referente a " + tipoDocOrigem.getAbreviado() + " nº");
        // Read once and set on every row before find.
        Parametros params = new ParametroController().getAll();
        for (int linha : linhas) {
            // find reads the OS layout from the row's parameters, as the lists set them (FrmOrdens)
            Doc docFind = tableModelDoc.getValue(linha);
            docFind.setParams(params);
            Doc origem = docController.find(docFind, DocUtil.TipoConsulta.SOMENTE_PRODUTOS);
            desconto = desconto.add(origem.getVlrDescontos());
            acrescimo = acrescimo.add(origem.getVlrAcrescimos());
            obs.append(" ").append(origem.getNumero());
            for (MovDoc mov : origem.getMovdocs()) {
                // Items are renumbered in selection order across all origins: two items and then
                // three become sequences 1 to 5.
                mov.setSequencia(doc.getMovdocs().size() + 1);
                doc.getMovdocs().add(mov);
            }
        }
        doc.setVlrDescontos(desconto);
        doc.setVlrAcrescimos(acrescimo);
        doc.setObservacao1(obs.toString());
        // Closing fires the listener that clears instancia before the target window opens.
        dispose();
        if (tipoDoc == DocUtil.TipoDoc.NFE) {
            // NF-e opens inside the main window; the NFC-e window is a modal dialog, and a
            // non-null doc makes its getInstancia replace any sale already on screen.
            FrmPrincipal.carregarTela(false, true, FrmCadNFe.getInstancia(doc));
        } else {
            FrmCadNFCe.getInstancia(doc).setVisible(true);
        }
    }
}
