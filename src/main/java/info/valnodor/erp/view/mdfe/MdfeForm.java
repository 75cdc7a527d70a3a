/*
 * Builds a road-modal MDF-e in a tabbed Swing form, then saves it and opens the send dialog.
 * limpar resets the form from the selected company and its MdfeConfiguracao, pre-filling defaults
 * when configured. Adding NF-e fills the documents table and also feeds the unloading cities and
 * the totals. Salvar runs validar, then preencherMdfe copies every field into the held Mdfe and
 * stores the vehicle. Finally salvar inserts or updates the MDF-e, reloads it and hands it to
 * MdfeFormEnvio. getInstancia keeps one frame in a static field, cleared on close.
 */
package info.valnodor.erp.view.mdfe;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonLimpar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.combobox.GenericEnumRenderer;
import info.valnodor.erp.dto.mdfe.MdfeVeiculoQueryDTO;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.entity.mdfe.MdfeCidadeCarregamento;
import info.valnodor.erp.entity.mdfe.MdfeCidadeDescarregamento;
import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.entity.mdfe.MdfeDoc;
import info.valnodor.erp.entity.mdfe.MdfeSeg;
import info.valnodor.erp.entity.mdfe.MdfeUfPercuso;
import info.valnodor.erp.entity.mdfe.MdfeVeicTracao;
import info.valnodor.erp.entity.mdfe.MdfeVeiculo;
import info.valnodor.erp.enums.EstadosEnum;
import info.valnodor.erp.enums.GenericEnum;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.enums.MdfeTipoCargaProdutoPredominanteEnum;
import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoDocEnum;
import info.valnodor.erp.enums.MdfeTipoEmissaoEnum;
import info.valnodor.erp.enums.MdfeTipoEmitenteEnum;
import info.valnodor.erp.enums.MdfeTipoModalEnum;
import info.valnodor.erp.enums.MdfeTipoRespSegEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;
import info.valnodor.erp.enums.MdfeTipoTransportadorEnum;
import info.valnodor.erp.enums.MdfeTipoUnidadeCargaEnum;
import info.valnodor.erp.service.mdfe.MdfeConfiguracaoService;
import info.valnodor.erp.service.mdfe.MdfeService;
import info.valnodor.erp.service.mdfe.MdfeVeiculoService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;
import info.valnodor.erp.view.pesquisa.FrmPesquisaMdfeDoc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Form that builds an MDF-e (road modal) from the company's authorised NF-e: documents, vehicle
 * and driver, route (UFs and loading/unloading cities), insurance, totals and predominant
 * product. Saving stores it through MdfeService and opens MdfeFormEnvio to send it. Only one
 * instance is open at a time (getInstancia); closing it clears the instance.
 */
public final class MdfeForm extends JInternalFrame {

    /**
     * Set by getInstancia and reset to null when the frame closes, so a closed form is never
     * handed out again.
     */
    private static MdfeForm instancia;

    private final MdfeService mdfeService = SpringContext.getBean(MdfeService.class);
    private final MdfeVeiculoService mdfeVeiculoService = SpringContext.getBean(MdfeVeiculoService.class);
    private final MdfeConfiguracaoService mdfeConfiguracaoService = SpringContext.getBean(MdfeConfiguracaoService.class);

    /**
     * The MDF-e being edited. It stays the same object after the first save, so a failed send can
     * be corrected and saved again as an update.
     */
    private Mdfe mdfe;
    /**
     * Reloaded by every limpar for the selected company; a null id means no MDF-e configuration is
     * stored, which shows "-" as the number and makes validar refuse to save.
     */
    private MdfeConfiguracao config;

    // Cabeçalho
    private final JLabel jlNumero = new JLabel();
    private final JComboBox<MdfeTipoEmitenteEnum> jcbTipoEmitente = combo(MdfeTipoEmitenteEnum.values());
    /**
     * Only the road modal is offered, matching the vehicle and driver fields this form collects.
     */
    private final JComboBox<MdfeTipoModalEnum> jcbModal = combo(new MdfeTipoModalEnum[]{MdfeTipoModalEnum.RODOVIARIO});

    // Documentos
    private final ObjectTableModel<MdfeDoc> tableModelDocs = new ObjectTableModel<>(new AnnotationResolver(MdfeDoc.class),
            "tipo,chave,numero,destinatario,destinatarioMunicipioDescricao,destinatarioMunicipioUf,pesoBruto,valor");
    /**
     * Documents are only added through adicionarDocumentos and removed by row, so the table's data
     * list is what gets saved and totalled.
     */
    private final JTable jtDocs = new JTable(tableModelDocs);

    // Veículo e condutor
    private final JComboBox<MdfeVeiculo> jcbVeiculos = new JComboBox<>();
    private final ETextField jtfPlaca = new ETextField();
    private final JComboBox<EstadosEnum> jcbVeiculoUf = combo(EstadosEnum.values());
    private final ETextField jtfRenavam = new ETextField();
    private final ETextField jtfTara = new ETextField();
    private final ETextField jtfCapKg = new ETextField();
    private final JComboBox<MdfeTipoRodadoEnum> jcbTipoRodado = combo(MdfeTipoRodadoEnum.values());
    private final JComboBox<MdfeTipoCarroceriaEnum> jcbTipoCarroceria = combo(MdfeTipoCarroceriaEnum.values());
    private final ETextField jtfRntrc = new ETextField();
    private final ETextField jtfCondutorCpf = new ETextField();
    private final ETextField jtfCondutorNome = new ETextField();

    // Percurso
    private final JComboBox<EstadosEnum> jcbUfInicio = combo(EstadosEnum.values());
    private final JComboBox<EstadosEnum> jcbUfFim = combo(EstadosEnum.values());
    private final JComboBox<EstadosEnum> jcbUfPercurso = combo(EstadosEnum.values());
    /**
     * Transit UFs in the order they were added; the Adicionar button keeps them free of repeats,
     * and preencherMdfe copies them in this order.
     */
    private final DefaultListModel<EstadosEnum> listModelPercurso = new DefaultListModel<>();
    private final JList<EstadosEnum> jlPercurso = new JList<>(listModelPercurso);
    private final ObjectTableModel<MdfeCidadeCarregamento> tableModelCarregamento = new ObjectTableModel<>(new AnnotationResolver(MdfeCidadeCarregamento.class),
            "municipioCarregamentoCodigo,municipioCarregamentoDescricao,municipioCarregamentoUf");
    private final JTable jtCarregamento = new JTable(tableModelCarregamento);
    private final ObjectTableModel<MdfeCidadeDescarregamento> tableModelDescarregamento = new ObjectTableModel<>(new AnnotationResolver(MdfeCidadeDescarregamento.class),
            "municipioDescarregamentoCodigo,municipioDescarregamentoDescricao,municipioDescarregamentoUf");
    private final JTable jtDescarregamento = new JTable(tableModelDescarregamento);

    // Seguro, totais e produto predominante
    private final JComboBox<MdfeTipoRespSegEnum> jcbSegResp = combo(MdfeTipoRespSegEnum.values());
    private final ETextField jtfSegRespCpfCnpj = new ETextField();
    private final ETextField jtfSegNome = new ETextField();
    private final ETextField jtfSegCnpj = new ETextField();
    private final ETextField jtfSegApolice = new ETextField();
    private final ETextField jtfSegAverbacao = new ETextField();
    private final JLabel jlQtdNfe = new JLabel("0");
    private final ETextField jtfVlrCarga = new ETextField();
    private final ETextField jtfPesoCarga = new ETextField();
    private final JComboBox<MdfeTipoUnidadeCargaEnum> jcbUnidade = combo(MdfeTipoUnidadeCargaEnum.values());
    private final JCheckBox jcbProdutoPredominante = new JCheckBox("Informar produto predominante");
    private final JComboBox<MdfeTipoCargaProdutoPredominanteEnum> jcbTipoCarga = combo(MdfeTipoCargaProdutoPredominanteEnum.values());
    private final ETextField jtfProdNome = new ETextField();
    private final ETextField jtfProdCean = new ETextField();
    private final ETextField jtfProdNcm = new ETextField();
    private final ETextField jtfProdCepCarrega = new ETextField();
    private final ETextField jtfProdCepDescarrega = new ETextField();
    private final JTextArea jtaInfoFisco = new JTextArea(3, 30);
    private final JTextArea jtaInfoContribuinte = new JTextArea(3, 30);

    private final ButtonSalvar jbSalvar = new ButtonSalvar();

    public static MdfeForm getInstancia() {
        if (instancia == null) {
            instancia = new MdfeForm();
        }
        return instancia;
    }

    public MdfeForm() {
        super("MDF-e - Manifesto Eletrônico de Documentos Fiscais", true, true, true, true);
        initComponents();

        // The F12 and Escape shortcuts are attached to each JComponent present in the content pane
        // at this point, so components added later do not get them.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_F12) {
                            // doClick goes through the same listener as a mouse click, so F12 also
                            // runs validation before saving.
                            jbSalvar.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                instancia = null;
            }
        });
        // Runs last because it needs the built components; it also reads the selected company and
        // its configuration, so opening the form requires a selected company.
        limpar();
    }

    @SafeVarargs
    private static <E> JComboBox<E> combo(E... valores) {
        JComboBox<E> jcb = new JComboBox<>(new DefaultComboBoxModel<>(valores));
        // Only the first value is inspected to choose GenericEnumRenderer; an empty array keeps
        // the default renderer.
        if (valores.length > 0 && valores[0] instanceof GenericEnum) {
            jcb.setRenderer(new GenericEnumRenderer());
        }
        return jcb;
    }

    private void initComponents() {
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png")));
        getContentPane().setLayout(new BorderLayout());

        JPanel jpCabecalho = new JPanel(new MigLayout("insets 8", "[][]20[][grow]20[][grow]"));
        jpCabecalho.add(new JLabel("MDF-e n°"));
        jpCabecalho.add(jlNumero);
        jpCabecalho.add(new JLabel("Tipo Emitente"));
        jpCabecalho.add(jcbTipoEmitente, "growx");
        jpCabecalho.add(new JLabel("Modal"));
        jpCabecalho.add(jcbModal, "growx");
        getContentPane().add(jpCabecalho, BorderLayout.NORTH);

        JTabbedPane jTabbedPane = new JTabbedPane();
        jTabbedPane.addTab("Documentos", abaDocumentos());
        jTabbedPane.addTab("Veículo e Condutor", abaVeiculo());
        jTabbedPane.addTab("Percurso", abaPercurso());
        jTabbedPane.addTab("Seguro e Totais", abaSeguroTotais());
        getContentPane().add(jTabbedPane, BorderLayout.CENTER);

        JPanel jpBotoes = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 8));
        jbSalvar.setText("Salvar e Enviar (F12)");
        jbSalvar.addActionListener(e -> salvar());
        ButtonLimpar jbLimpar = new ButtonLimpar();
        jbLimpar.setToolTipText("Novo MDF-e");
        jbLimpar.addActionListener(e -> limpar());
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.setText("Fechar (Esc)");
        jbFechar.addActionListener(e -> dispose());
        jpBotoes.add(jbSalvar);
        jpBotoes.add(jbLimpar);
        jpBotoes.add(jbFechar);
        getContentPane().add(jpBotoes, BorderLayout.SOUTH);

        setSize(980, 600);
    }

    private JPanel abaDocumentos() {
        JPanel jp = new JPanel(new BorderLayout());
        // With auto-resize off, the eight document columns keep their widths and the scroll pane
        // shows a horizontal bar instead of squeezing them.
        jtDocs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jp.add(new JScrollPane(jtDocs), BorderLayout.CENTER);
        JPanel jpAcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpAcoes.add(botao("Adicionar NF-e", this::adicionarDocumentos));
        jpAcoes.add(botao("Remover", this::removerDocumento));
        jp.add(jpAcoes, BorderLayout.SOUTH);
        return jp;
    }

    private JPanel abaVeiculo() {
        JPanel jp = new JPanel(new MigLayout("insets 12, wrap 4", "[right][grow,fill]20[right][grow,fill]"));
        jcbVeiculos.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows "plate - UF - driver name"; the blank first entry that carregarVeiculos
                // inserts is null and renders as an empty string. The driver object is read
                // without a null check.
                Object texto = value instanceof MdfeVeiculo
                        ? ((MdfeVeiculo) value).getPlaca() + " - " + ((MdfeVeiculo) value).getUf() + " - " + StringUtils.trimToEmpty(((MdfeVeiculo) value).getCond().getNome())
                        : "";
                return super.getListCellRendererComponent(list, texto, index, isSelected, cellHasFocus);
            }
        });
        // Choosing a stored vehicle copies all its fields into the editable fields; choosing the
        // blank entry leaves the fields as they are.
        jcbVeiculos.addActionListener(e -> {
            if (jcbVeiculos.getSelectedItem() instanceof MdfeVeiculo) {
                setVeiculo((MdfeVeiculo) jcbVeiculos.getSelectedItem());
            }
        });
        jtfCondutorCpf.somenteCpf();
        jtfTara.somenteNumeros();
        jtfCapKg.somenteNumeros();
        jtfRenavam.somenteNumeros();
        jp.add(new JLabel("Veículos cadastrados"));
        jp.add(jcbVeiculos, "span 3");
        jp.add(new JLabel("Placa"));
        jp.add(jtfPlaca);
        jp.add(new JLabel("UF"));
        jp.add(jcbVeiculoUf);
        jp.add(new JLabel("RENAVAM"));
        jp.add(jtfRenavam);
        jp.add(new JLabel("RNTRC"));
        jp.add(jtfRntrc);
        jp.add(new JLabel("Tara (kg)"));
        jp.add(jtfTara);
        jp.add(new JLabel("Capacidade (kg)"));
        jp.add(jtfCapKg);
        jp.add(new JLabel("Tipo Rodado"));
        jp.add(jcbTipoRodado);
        jp.add(new JLabel("Tipo Carroceria"));
        jp.add(jcbTipoCarroceria);
        jp.add(new JLabel("Condutor CPF"), "gaptop 16");
        jp.add(jtfCondutorCpf, "gaptop 16");
        jp.add(new JLabel("Condutor Nome"), "gaptop 16");
        jp.add(jtfCondutorNome, "gaptop 16");
        return jp;
    }

    private JPanel abaPercurso() {
        JPanel jp = new JPanel(new MigLayout("insets 12, wrap 2", "[grow,fill]20[grow,fill]", "[][grow,fill][][grow,fill]"));

        JPanel jpUf = new JPanel(new MigLayout("insets 0, wrap 2", "[right][grow,fill]"));
        jpUf.add(new JLabel("UF Início"));
        jpUf.add(jcbUfInicio);
        jpUf.add(new JLabel("UF Fim"));
        jpUf.add(jcbUfFim);
        jpUf.add(new JLabel("UF de Percurso"));
        JPanel jpAddUf = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        jpAddUf.add(jcbUfPercurso);
        jpAddUf.add(botao("Adicionar", () -> {
            EstadosEnum uf = (EstadosEnum) jcbUfPercurso.getSelectedItem();
            // A UF already in the list is not added again, and a null selection is ignored.
            if (uf != null && !listModelPercurso.contains(uf)) {
                listModelPercurso.addElement(uf);
            }
        }));
        jpAddUf.add(botao("Remover", () -> {
            if (jlPercurso.getSelectedIndex() != -1) {
                listModelPercurso.remove(jlPercurso.getSelectedIndex());
            }
        }));
        jpUf.add(jpAddUf);
        jp.add(jpUf, "span 2");
        jp.add(new JScrollPane(jlPercurso), "span 2, h 60:80");

        jp.add(new JLabel("Municípios de carregamento"));
        jp.add(new JLabel("Municípios de descarregamento"));
        jp.add(new JScrollPane(jtCarregamento));
        jp.add(new JScrollPane(jtDescarregamento));

        JPanel jpCarrega = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpCarrega.add(botao("Adicionar", () -> {
            Cidade cidade = FrmPesquisaCidades.getCidade();
            if (cidade != null) {
                MdfeCidadeCarregamento c = cidadeCarregamento(cidade);
                // The duplicate check relies on MdfeCidadeCarregamento's equals, so whether the
                // same city can be listed twice depends on how that entity compares.
                if (!tableModelCarregamento.getData().contains(c)) {
                    tableModelCarregamento.add(c);
                }
            }
        }));
        jpCarrega.add(botao("Remover", () -> {
            if (jtCarregamento.getSelectedRow() != -1) {
                tableModelCarregamento.remove(jtCarregamento.getSelectedRow());
            }
        }));
        JPanel jpDescarrega = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpDescarrega.add(botao("Adicionar", () -> {
            Cidade cidade = FrmPesquisaCidades.getCidade();
            if (cidade != null) {
                // adicionarDescarregamento also moves UF Fim to this city's UF.
                adicionarDescarregamento(MdfeCidadeDescarregamento.builder()
                        .municipioDescarregamentoCodigo(cidade.getCodIbge())
                        .municipioDescarregamentoDescricao(cidade.getNome())
                        .municipioDescarregamentoUf(cidade.getUf())
                        .build());
            }
        }));
        jpDescarrega.add(botao("Remover", () -> {
            if (jtDescarregamento.getSelectedRow() != -1) {
                tableModelDescarregamento.remove(jtDescarregamento.getSelectedRow());
            }
        }));
        jp.add(jpCarrega);
        jp.add(jpDescarrega);
        return jp;
    }

    private JPanel abaSeguroTotais() {
        JPanel jp = new JPanel(new MigLayout("insets 12, wrap 4", "[right][grow,fill]20[right][grow,fill]"));
        jtfSegRespCpfCnpj.somenteCpfCnpj();
        jtfSegCnpj.somenteCnpj();
        jtfVlrCarga.somenteMoeda();
        jtfPesoCarga.somenteMoeda();
        jtfProdCepCarrega.somenteCEP();
        jtfProdCepDescarrega.somenteCEP();

        jp.add(new JLabel("Seguro"), "span 4, gapbottom 4");
        jp.add(new JLabel("Responsável"));
        jp.add(jcbSegResp);
        jp.add(new JLabel("CPF/CNPJ Responsável"));
        jp.add(jtfSegRespCpfCnpj);
        jp.add(new JLabel("Seguradora"));
        jp.add(jtfSegNome);
        jp.add(new JLabel("CNPJ Seguradora"));
        jp.add(jtfSegCnpj);
        jp.add(new JLabel("Apólice"));
        jp.add(jtfSegApolice);
        jp.add(new JLabel("Averbação"));
        jp.add(jtfSegAverbacao);

        jp.add(new JLabel("Totais"), "span 4, gaptop 12, gapbottom 4");
        jp.add(new JLabel("Qtd. NF-e"));
        jp.add(jlQtdNfe);
        jp.add(new JLabel("Valor da carga"));
        jp.add(jtfVlrCarga);
        jp.add(new JLabel("Peso bruto da carga"));
        jp.add(jtfPesoCarga);
        jp.add(new JLabel("Unidade"));
        jp.add(jcbUnidade);

        jp.add(jcbProdutoPredominante, "span 4, gaptop 12");
        jp.add(new JLabel("Tipo de carga"));
        jp.add(jcbTipoCarga);
        jp.add(new JLabel("Produto"));
        jp.add(jtfProdNome);
        jp.add(new JLabel("cEAN"));
        jp.add(jtfProdCean);
        jp.add(new JLabel("NCM"));
        jp.add(jtfProdNcm);
        jp.add(new JLabel("CEP carregamento"));
        jp.add(jtfProdCepCarrega);
        jp.add(new JLabel("CEP descarregamento"));
        jp.add(jtfProdCepDescarrega);

        jp.add(new JLabel("Inf. Fisco"), "gaptop 12");
        jp.add(new JScrollPane(jtaInfoFisco), "gaptop 12");
        jp.add(new JLabel("Inf. Contribuinte"), "gaptop 12");
        jp.add(new JScrollPane(jtaInfoContribuinte), "gaptop 12");
        // The tab is long, so the grid is wrapped in a scroll pane to stay usable at the 980x600
        // frame size.
        JPanel jpScroll = new JPanel(new BorderLayout());
        jpScroll.add(new JScrollPane(jp), BorderLayout.CENTER);
        return jpScroll;
    }

    private static JButton botao(String texto, Runnable acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(e -> acao.run());
        return botao;
    }

    /**
     * Starts a new MDF-e for the selected company, with the defaults of its MDF-e configuration
     * (vehicle, driver, RNTRC, insurance and additional information when "usar dados padrão" is
     * on). The company's city is the first loading city.
     */
    public void limpar() {
        // The configuration is read again on each reset, so changes made to it while the form is
        // open take effect with the next new MDF-e.
        Empresa empresa = ErpUtil.getEmpresaSelecionada();
        config = mdfeConfiguracaoService.findByEmpresaId(empresa.getId());

        // A fresh Mdfe with no id, so the next save inserts rather than updating the previously
        // saved one.
        mdfe = new Mdfe();
        mdfe.setEmpresa(empresa);
        mdfe.setEstado(MdfeEstadoEnum.EDICAO);

        tableModelDocs.clear();
        listModelPercurso.clear();
        tableModelCarregamento.clear();
        tableModelDescarregamento.clear();

        // Start and end UF default to the company's UF, and the company's city is the first
        // loading city.
        EstadosEnum ufEmpresa = EstadosEnum.getByCodigo(empresa.getCidade().getUf());
        jcbUfInicio.setSelectedItem(ufEmpresa);
        jcbUfFim.setSelectedItem(ufEmpresa);
        tableModelCarregamento.add(cidadeCarregamento(empresa.getCidade()));

        // The number is only a preview before saving; with a preview of 125 and series 1 the label
        // reads "125 / série 1", and salvar later replaces it with the assigned number.
        jlNumero.setText(config.getId() == null ? "-" : mdfeConfiguracaoService.getPreviaProxNumero(empresa.getId()) + " / série " + config.getSerie());
        jcbTipoEmitente.setSelectedItem(MdfeTipoEmitenteEnum.TRANSPORTADOR_CARGA_PROPRIA);
        jcbModal.setSelectedItem(MdfeTipoModalEnum.RODOVIARIO);

        carregarVeiculos();
        // Blanks the vehicle and driver fields; setVeiculo reads getCond() without a null check,
        // so a new MdfeVeiculo must already carry a driver object.
        setVeiculo(new MdfeVeiculo());
        jtfRntrc.setText("");
        jcbSegResp.setSelectedIndex(0);
        jtfSegRespCpfCnpj.setText("");
        jtfSegNome.setText("");
        jtfSegCnpj.setText("");
        jtfSegApolice.setText("");
        jtfSegAverbacao.setText("");
        jtaInfoFisco.setText("");
        jtaInfoContribuinte.setText("");

        // Defaults are applied only when the configuration enables them; otherwise the fields keep
        // the blanks set just above.
        if (config.isUsarDadosPadrao()) {
            jtfRntrc.setText(config.getRntrncPadrao());
            if (StringUtils.isNotBlank(config.getVeiculoPlacaPadrao())) {
                try {
                    // The default vehicle is looked up from the configuration's plate data and
                    // copied into the fields, then the vehicle list is reloaded.
                    setVeiculo(mdfeVeiculoService.findByPlacaAndUf(config));
                    carregarVeiculos();
                } catch (Exception ex) {
                    // A failed lookup is reported, but the remaining defaults below are still
                    // applied.
                    DialogException.open("Problemas ao carregar veículo padrão do MDF-e", ex).get();
                }
            }
            // A null default responsible keeps the first entry chosen by the reset above.
            if (config.getSeguroRespSeg() != null) {
                jcbSegResp.setSelectedItem(config.getSeguroRespSeg());
            }
            jtfSegRespCpfCnpj.setText(FormatterUtil.formatarCPFCNPJ(config.getSeguroCnpjResponsavelPadrao()));
            jtfSegNome.setText(config.getSeguroRazaoSocialSeguradorPadrao());
            jtfSegCnpj.setText(FormatterUtil.formatarCNPJ(config.getSeguroCnpjSeguradoraPadrao()));
            jtfSegApolice.setText(config.getSeguroNumeroApolicePadrao());
            jtfSegAverbacao.setText(config.getSeguroNumeroAverbPadrao());
            jtaInfoFisco.setText(config.getInformacaoFiscalPadrao());
            jtaInfoContribuinte.setText(config.getInformacaoContribuintePadrao());
        }

        jcbUnidade.setSelectedItem(MdfeTipoUnidadeCargaEnum.KG);
        jcbProdutoPredominante.setSelected(false);
        jcbTipoCarga.setSelectedItem(MdfeTipoCargaProdutoPredominanteEnum.CARGA_GERAL);
        jtfProdNome.setText("");
        jtfProdCean.setText("");
        jtfProdNcm.setText("");
        jtfProdCepCarrega.setText("");
        jtfProdCepDescarrega.setText("");
        // Recomputes the totals from the now empty documents table, which zeroes count, value and
        // weight.
        atualizarTotais();
    }

    private void carregarVeiculos() {
        try {
            // All stored vehicles are requested with an empty query object.
            List<MdfeVeiculo> veiculos = mdfeVeiculoService.findAllSpec(new MdfeVeiculoQueryDTO());
            DefaultComboBoxModel<MdfeVeiculo> model = new DefaultComboBoxModel<>();
            // A null first entry keeps the combo blank until the user picks a vehicle, and the
            // renderer shows it as empty.
            model.addElement(null);
            veiculos.forEach(model::addElement);
            jcbVeiculos.setModel(model);
        } catch (Exception ex) {
            DialogException.open("Problemas ao listar veículos do MDF-e", ex).get();
        }
    }

    private void setVeiculo(MdfeVeiculo veiculo) {
        jtfPlaca.setText(StringUtils.trimToEmpty(veiculo.getPlaca()));
        // A vehicle without UF leaves the UF combo on its previous selection instead of clearing
        // it.
        if (StringUtils.isNotBlank(veiculo.getUf())) {
            jcbVeiculoUf.setSelectedItem(EstadosEnum.getByCodigo(veiculo.getUf()));
        }
        jtfRenavam.setText(StringUtils.trimToEmpty(veiculo.getRenavan()));
        jtfTara.setText(StringUtils.trimToEmpty(veiculo.getTara()));
        jtfCapKg.setText(StringUtils.trimToEmpty(veiculo.getCapKg()));
        // Missing wheel and body types fall back to the first entry of each combo, so the combos
        // never stay unselected.
        jcbTipoRodado.setSelectedItem(veiculo.getTipoRod() != null ? veiculo.getTipoRod() : jcbTipoRodado.getItemAt(0));
        jcbTipoCarroceria.setSelectedItem(veiculo.getTipoCar() != null ? veiculo.getTipoCar() : jcbTipoCarroceria.getItemAt(0));
        jtfCondutorCpf.setText(FormatterUtil.formatarCPF(veiculo.getCond().getCpf()));
        jtfCondutorNome.setText(StringUtils.trimToEmpty(veiculo.getCond().getNome()));
    }

    /**
     * Builds a loading-city row from a Cidade; used both for the company's city in limpar and for
     * cities picked in the search dialog.
     */
    private static MdfeCidadeCarregamento cidadeCarregamento(Cidade cidade) {
        MdfeCidadeCarregamento c = new MdfeCidadeCarregamento();
        c.setMunicipioCarregamentoCodigo(cidade.getCodIbge());
        c.setMunicipioCarregamentoDescricao(cidade.getNome());
        c.setMunicipioCarregamentoUf(cidade.getUf());
        return c;
    }

    private void adicionarDescarregamento(MdfeCidadeDescarregamento cidade) {
        if (!tableModelDescarregamento.getData().contains(cidade)) {
            tableModelDescarregamento.add(cidade);
        }
        // UF Fim follows every added unloading city, even one already listed, so the last one
        // added decides the end UF.
        jcbUfFim.setSelectedItem(EstadosEnum.getByCodigo(cidade.getMunicipioDescarregamentoUf()));
    }

    /**
     * Adds the NF-e picked in FrmPesquisaMdfeDoc, skipping keys already listed. Each document's
     * customer city becomes an unloading city (the company's city when the customer has none).
     */
    private void adicionarDocumentos() {
        // The picked documents are copied into a new list before iterating.
        List<Doc> docs = new ArrayList<>(FrmPesquisaMdfeDoc.getDocumentos());
        Cidade cidadeEmpresa = ErpUtil.getEmpresaSelecionada().getCidade();
        for (Doc doc : docs) {
            // Documents without an access key cannot go on an MDF-e and are skipped.
            if (StringUtils.isBlank(doc.getChave())) {
                continue;
            }
            // Non-digits are stripped so keys compare and store as plain digits; a key typed with
            // spaces or dots matches the same key without them.
            String chave = doc.getChave().replaceAll("\\D", "");
            if (tableModelDocs.getData().stream().anyMatch(d -> chave.equals(d.getChave()))) {
                continue;
            }
            // The customer's city is used when the customer exists and has one; otherwise the
            // company's city stands in as the unloading city.
            Cidade cidade = doc.getCliForn().flatMap(Pessoa::getCidade).orElse(cidadeEmpresa);
            MdfeDoc mdfeDoc = new MdfeDoc();
            mdfeDoc.setTipo(MdfeTipoDocEnum.NFE);
            mdfeDoc.setChave(chave);
            mdfeDoc.setNumero(doc.getNumero());
            mdfeDoc.setSerie(doc.getSerie());
            mdfeDoc.setDestinatario(doc.getNomeCliForn());
            mdfeDoc.setDestinatarioMunicipioCodigo(cidade.getCodIbge());
            mdfeDoc.setDestinatarioMunicipioDescricao(cidade.getNome());
            mdfeDoc.setDestinatarioMunicipioUf(cidade.getUf());
            // A missing gross weight counts as zero, so it adds nothing to the weight total.
            mdfeDoc.setPesoBruto(Optional.ofNullable(doc.getPesoBruto()).orElse(BigDecimal.ZERO));
            mdfeDoc.setValor(doc.getVlrTotal());
            tableModelDocs.add(mdfeDoc);
            // Adds the document's destination city as an unloading city, skipping it if already
            // listed, and points UF Fim at its UF.
            adicionarDescarregamento(mdfeDoc.getCidadeDescarregamento());
        }
        // Totals are recomputed once after the loop, covering every document added in this pick.
        atualizarTotais();
    }

    private void removerDocumento() {
        int linha = jtDocs.getSelectedRow();
        if (linha != -1) {
            tableModelDocs.remove(linha);
            atualizarTotais();
        }
    }

    /**
     * Totals follow the listed documents: count, sum of values and sum of gross weights.
     */
    private void atualizarTotais() {
        List<MdfeDoc> docs = tableModelDocs.getData();
        // Only NFE-type rows are counted; every row added by adicionarDocumentos has that type.
        jlQtdNfe.setText(String.valueOf(docs.stream().filter(d -> MdfeTipoDocEnum.NFE.equals(d.getTipo())).count()));
        // Null values are skipped and the rest summed; values 100.00 and 50.50 give 150.50, and
        // the weight total is formatted with four decimals.
        jtfVlrCarga.setText(FormatterUtil.currency(docs.stream().map(MdfeDoc::getValor).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)));
        jtfPesoCarga.setText(FormatterUtil.currency(docs.stream().map(MdfeDoc::getPesoBruto).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add), 4));
    }

    private boolean validar() {
        // Checks run in a fixed order and only the first failing one is reported; with no
        // documents and no plate, only the documents message appears.
        String msg = null;
        if (config.getId() == null) {
            msg = "Configure o MDF-e da empresa antes de emitir (numeração e série)!";
        } else if (tableModelDocs.getRowCount() == 0) {
            msg = "Informe ao menos um documento (NF-e) para o MDF-e!";
        } else if (StringUtils.isBlank(jtfPlaca.getText())) {
            msg = "Informe a placa do veículo!";
        } else if (StringUtils.isBlank(jtfTara.getText())) {
            msg = "Informe a tara do veículo!";
        } else if (jtfCondutorCpf.getSomenteNumeros().length() != 11 || StringUtils.isBlank(jtfCondutorNome.getText())) {
            msg = "Informe o CPF e o nome do condutor!";
        } else if (tableModelCarregamento.getRowCount() == 0) {
            msg = "Informe ao menos um município de carregamento!";
        } else if (tableModelDescarregamento.getRowCount() == 0) {
            msg = "Informe ao menos um município de descarregamento!";
        } else if (jcbProdutoPredominante.isSelected() && StringUtils.isBlank(jtfProdNome.getText())) {
            msg = "Informe a descrição do produto predominante!";
        }
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Stores the vehicle under its plate (so it is offered next time) and returns it as the
     * traction vehicle of the MDF-e.
     */
    private MdfeVeicTracao salvarVeiculo() {
        // Normalises the plate to upper-case letters and digits, so "abc-1d23" becomes "ABC1D23"
        // for both the lookup and storage.
        String placa = jtfPlaca.getText().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        // The first stored vehicle with that plate is updated in place, else a new one is created,
        // so saving a plate with a different UF overwrites the stored record.
        MdfeVeiculo veiculo = mdfeVeiculoService.findAllSpec(MdfeVeiculoQueryDTO.builder().placa(placa).build())
                .stream().findFirst().orElseGet(MdfeVeiculo::new);
        veiculo.setPlaca(placa);
        // The UF is stored by enum name; the combo holds every state, so a selection is expected
        // here.
        veiculo.setUf(((EstadosEnum) jcbVeiculoUf.getSelectedItem()).name());
        veiculo.setRenavan(StringUtils.trimToNull(jtfRenavam.getText()));
        veiculo.setTara(jtfTara.getText().trim());
        veiculo.setCapKg(StringUtils.trimToNull(jtfCapKg.getText()));
        veiculo.setTipoRod((MdfeTipoRodadoEnum) jcbTipoRodado.getSelectedItem());
        veiculo.setTipoCar((MdfeTipoCarroceriaEnum) jcbTipoCarroceria.getSelectedItem());
        veiculo.getCond().setCpf(jtfCondutorCpf.getSomenteNumeros());
        veiculo.getCond().setNome(jtfCondutorNome.getText().trim());
        // The vehicle is saved before the MDF-e itself, so it stays stored even if the MDF-e save
        // fails afterwards.
        return mdfeVeiculoService.save(veiculo).toVeicTracao();
    }

    private void preencherMdfe() {
        Empresa empresa = ErpUtil.getEmpresaSelecionada();
        mdfe.setEmpresa(empresa);
        // Emitter data is copied from the company on every save, so later changes to the company
        // reach a re-saved MDF-e.
        mdfe.getEmitente().preencher(empresa);

        mdfe.getIde().setCUf(EstadosEnum.getByCodigo(empresa.getCidade().getUf()));
        mdfe.getIde().setTipoEmitente((MdfeTipoEmitenteEnum) jcbTipoEmitente.getSelectedItem());
        mdfe.getIde().setTipoTransportador(MdfeTipoTransportadorEnum.ETC);
        // Model 58 is the MDF-e document model code.
        mdfe.getIde().setModelo("58");
        mdfe.getIde().setSerie(config.getSerie());
        mdfe.getIde().setModal((MdfeTipoModalEnum) jcbModal.getSelectedItem());
        mdfe.getIde().setTipoEmissao(MdfeTipoEmissaoEnum.NORMAL);
        // Emission and trip-start times are set only the first time, so re-saving after a failed
        // send keeps the original times.
        if (mdfe.getIde().getDataEmissao() == null) {
            mdfe.getIde().setDataEmissao(LocalDateTime.now());
            mdfe.getIde().setDataInicioViagem(LocalDateTime.now());
        }
        mdfe.getIde().setUfInicio((EstadosEnum) jcbUfInicio.getSelectedItem());
        mdfe.getIde().setUfFim((EstadosEnum) jcbUfFim.getSelectedItem());

        // Each collection is cleared and refilled from the form, so rows removed in the form also
        // disappear from an updated MDF-e.
        mdfe.getDocs().clear();
        mdfe.getDocs().addAll(tableModelDocs.getData());
        mdfe.getCidadesCarregamento().clear();
        mdfe.getCidadesCarregamento().addAll(tableModelCarregamento.getData());
        mdfe.getCidadesDescarregamento().clear();
        mdfe.getCidadesDescarregamento().addAll(tableModelDescarregamento.getData());
        mdfe.getPercurso().clear();
        for (int i = 0; i < listModelPercurso.size(); i++) {
            mdfe.getPercurso().add(MdfeUfPercuso.builder().ufPer(listModelPercurso.get(i)).build());
        }

        mdfe.getRodo().getInfoAntt().setRntrc(StringUtils.trimToNull(jtfRntrc.getText()));
        // salvarVeiculo stores the vehicle as a side effect and returns the traction record for
        // the MDF-e.
        mdfe.getRodo().setVeicTracao(salvarVeiculo());

        mdfe.getSeguradoras().clear();
        // An insurance entry is added only when the insurer name or the responsible CPF/CNPJ is
        // filled; otherwise the MDF-e goes without any.
        if (StringUtils.isNotBlank(jtfSegNome.getText()) || StringUtils.isNotBlank(jtfSegRespCpfCnpj.getText())) {
            MdfeSeg seg = new MdfeSeg();
            seg.setRespSeg((MdfeTipoRespSegEnum) jcbSegResp.getSelectedItem());
            seg.setCpfCnpj(jtfSegRespCpfCnpj.getSomenteNumeros());
            seg.setInfxSeg(StringUtils.trimToNull(jtfSegNome.getText()));
            seg.setInfCnpj(StringUtils.trimToNull(jtfSegCnpj.getSomenteNumeros()));
            seg.setApolice(StringUtils.trimToNull(jtfSegApolice.getText()));
            seg.setAver(StringUtils.trimToNull(jtfSegAverbacao.getText()));
            mdfe.getSeguradoras().add(seg);
        }

        List<MdfeDoc> docs = tableModelDocs.getData();
        mdfe.getTotal().setQNfe(docs.stream().filter(d -> MdfeTipoDocEnum.NFE.equals(d.getTipo())).count());
        mdfe.getTotal().setQCte(docs.stream().filter(d -> MdfeTipoDocEnum.CTE.equals(d.getTipo())).count());
        // Value and weight are parsed back from the text fields, so the field contents are saved,
        // including any manual edit since the last recomputation.
        mdfe.getTotal().setVCarga(FormatterUtil.currency(jtfVlrCarga.getText()));
        mdfe.getTotal().setQCarga(FormatterUtil.currency(jtfPesoCarga.getText()));
        mdfe.getTotal().setCUnid((MdfeTipoUnidadeCargaEnum) jcbUnidade.getSelectedItem());

        // The predominant-product fields are stored even when the box is unchecked; the flag
        // records whether they apply.
        mdfe.setProdutoPredominanteInformar(jcbProdutoPredominante.isSelected());
        mdfe.setProdutoPredominanteTpCarga((MdfeTipoCargaProdutoPredominanteEnum) jcbTipoCarga.getSelectedItem());
        mdfe.setProdutoPredominantexProd(StringUtils.trimToNull(jtfProdNome.getText()));
        mdfe.setProdutoPredominanteCean(StringUtils.trimToNull(jtfProdCean.getText()));
        mdfe.setProdutoPredominanteNcm(StringUtils.trimToNull(jtfProdNcm.getText()));
        mdfe.setProdutoPredominanteCepCarregamento(StringUtils.trimToNull(jtfProdCepCarrega.getText()));
        mdfe.setProdutoPredominanteCepDescarregamento(StringUtils.trimToNull(jtfProdCepDescarrega.getText()));
        mdfe.setInformacoesFiscais(StringUtils.trimToNull(jtaInfoFisco.getText()));
        mdfe.setInformacoesContribuinte(StringUtils.trimToNull(jtaInfoContribuinte.getText()));
    }

    /**
     * Saves the MDF-e (a new one draws its number from the company configuration in
     * MdfeService.beforeSave) and opens the send dialog for it.
     */
    private void salvar() {
        if (!validar()) {
            return;
        }
        try {
            preencherMdfe();
            // A missing id means the first save of this MDF-e; later saves of the same object
            // update it.
            if (mdfe.getId() == null) {
                mdfe.setDataCadastro(LocalDateTime.now());
                mdfe = mdfeService.save(mdfe);
            } else {
                mdfeService.update(mdfe.getId(), mdfe);
            }
            // Reloading picks up the number assigned during the save and replaces the held object,
            // so the next Salvar updates the same record.
            mdfe = mdfeService.findLazyById(mdfe.getId());
            jlNumero.setText(mdfe.getIde().getNumero() + " / série " + mdfe.getIde().getSerie());
            // Opens the send dialog with the saved MDF-e; an exception from it is reported through
            // the same error dialog as a failed save.
            MdfeFormEnvio.monta(mdfe).get();
        } catch (Exception ex) {
            DialogException.open("Problemas ao salvar MDF-e", ex).get();
        }
    }
}
