/*
 * Edits one bank account record used for boleto issuing through three tabs of Swing fields and
 * saves it through BancoController. The constructor builds the layout and hooks keyboard shortcuts
 * onto every component. For an existing record it then reloads the record by id and copies each
 * property into its field via setBanco. salvar runs validarCampos, rebuilds a new Banco entirely
 * from the fields, and calls save or update depending on whether a load set idBanco. The chosen
 * city lives in the cidade field, which the city search or the load fills because its text box is
 * read-only; on success the list screen is refreshed and the frame disposed.
 */
package info.valnodor.erp.view.cadastro.banco;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Register form of a bank account used for boletos ("Cadastros-Bancos"), opened by BancoConsulta.
 * The Conta tab holds the account and collection data, Beneficiário the company printed on the
 * boleto, Cobrança the remittance/return folders, message, interest, fine and protest settings.
 * Enter/F12 save, Esc closes.
 */
public final class BancoForm extends JInternalFrame {

    /**
     * One controller per open form; it serves the reload by id in the constructor and the save or
     * update in salvar.
     */
    private final BancoController bancoController = new BancoController();
    /**
     * Null while the form holds a new record; setBanco copies the loaded id here, and salvar uses
     * it both to choose update over save and to stamp the id on the rebuilt entity.
     */
    private Long idBanco;
    /**
     * City of the beneficiary; null until pesquisarCidade picks one or setBanco finds one on the
     * loaded record. salvar derives the stored city id, name and UF from it, sending 0 and empty
     * strings while it is null.
     */
    private Cidade cidade;

    private final JTextField jtfDescricao = new JTextField();
    /**
     * Offers every BoletoBanco constant, so any layout the boleto library defines can be chosen.
     */
    private final JComboBox<BoletoBanco> jcbTipo = new JComboBox<>(BoletoBanco.values());
    private final JCheckBox jcbSituacao = new JCheckBox("Ativo", true);
    private final JTextField jtfAgencia = new JTextField();
    private final JTextField jtfAgenciaDigito = new JTextField();
    private final JTextField jtfConta = new JTextField();
    private final JTextField jtfContaDigito = new JTextField();
    private final JTextField jtfConvenio = new JTextField();
    private final JTextField jtfConvenioDigito = new JTextField();
    private final JTextField jtfCarteira = new JTextField();
    private final JCheckBox jcbAceite = new JCheckBox("Aceite");
    /**
     * Both counters start at 0 and accept 0 up to Integer.MAX_VALUE in steps of 1; the model is
     * built from int arguments, which is why salvar can cast its value straight to Integer.
     */
    private final JSpinner jsUltimoNossoNumero = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private final JSpinner jsRemessaNumero = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

    private final JTextField jtfBenefCodigo = new JTextField();
    private final JTextField jtfBenefNome = new JTextField();
    private final JTextField jtfBenefCpfCnpj = new JTextField();
    private final JTextField jtfBenefIe = new JTextField();
    private final JTextField jtfBenefTelefone = new JTextField();
    private final JTextField jtfBenefCidade = new JTextField();
    private final JTextField jtfBenefEndereco = new JTextField();
    private final JTextField jtfBenefNumero = new JTextField();
    private final JTextField jtfBenefBairro = new JTextField();
    private final JTextField jtfBenefComplemento = new JTextField();
    private final JTextField jtfBenefCep = new JTextField();

    private final JTextField jtfDiretorioRemessas = new JTextField();
    private final JTextField jtfDiretorioRetornos = new JTextField();
    private final JTextArea jtaMensagemBoleto = new JTextArea(3, 20);
    private final JTextArea jtaLocaisDePagamento = new JTextArea(2, 20);
    /**
     * Percent fields start as "0,00"; salvar reads them through valor, so a field emptied by the
     * user is saved as BigDecimal.ZERO.
     */
    private final JTextField jtfPerJuros = new JTextField("0,00");
    private final JTextField jtfPerMulta = new JTextField("0,00");
    private final JCheckBox jcbProtestar = new JCheckBox("Protestar");
    /**
     * Protest days are limited to 0 through 999.
     */
    private final JSpinner jsProtestarDias = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
    private final JCheckBox jcbNegativacao = new JCheckBox("Negativação automática");

    /**
     * Form for a new record; it behaves the same as passing null.
     */
    public BancoForm() {
        this(null);
    }

    /**
     * @param banco the account to edit (reloaded by id), or null for a new one
     */
    public BancoForm(Banco banco) {
        setTitle("Cadastro de Banco");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        // requireNonNull makes a missing icon resource fail here with a NullPointerException
        // instead of passing null to ImageIcon.
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        initComponents();
        // Runs after initComponents so the search finds every field and button already added; each
        // JComponent in the content pane gets its own listener, so the shortcuts work from
        // whichever component has focus.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter saves from any component except the two text areas, where Enter must stay
                // a line break in the message and payment places; F12 saves from everywhere.
                if ((e.getKeyCode() == KeyEvent.VK_ENTER && !(c instanceof JTextArea)) || e.getKeyCode() == KeyEvent.VK_F12) {
                    salvar();
                }
                // Esc closes without saving, discarding whatever was typed.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // For an existing record the passed object is used only for its id, and the fields are
        // filled from a fresh findById. If that returns null, setBanco returns early and the form
        // stays blank with idBanco null.
        if (banco != null) {
            setBanco(bancoController.findById(banco.getId()));
        }
    }

    private void initComponents() {
        // Read-only, so the city text can only come from the search button or from a loaded
        // record.
        jtfBenefCidade.setEditable(false);

        // Four-column grid shared by all three tabs: right-aligned label, growing field,
        // right-aligned label, growing field. "wrap" ends a row, and "span 3" lets a field cover
        // the last three columns.
        JPanel jpConta = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jpConta.add(new JLabel("Descrição*:"));
        jpConta.add(jtfDescricao, "span 3, wrap");
        jpConta.add(new JLabel("Banco/Layout*:"));
        jpConta.add(jcbTipo);
        // skip 1 leaves the third (label) column empty, so the checkbox sits left-aligned in the
        // fourth.
        jpConta.add(jcbSituacao, "skip 1, left, wrap");
        jpConta.add(new JLabel("Agência:"));
        jpConta.add(jtfAgencia);
        jpConta.add(new JLabel("Dígito:"));
        jpConta.add(jtfAgenciaDigito, "wrap");
        jpConta.add(new JLabel("Conta:"));
        jpConta.add(jtfConta);
        jpConta.add(new JLabel("Dígito:"));
        jpConta.add(jtfContaDigito, "wrap");
        jpConta.add(new JLabel("Convênio:"));
        jpConta.add(jtfConvenio);
        jpConta.add(new JLabel("Dígito:"));
        jpConta.add(jtfConvenioDigito, "wrap");
        jpConta.add(new JLabel("Carteira:"));
        jpConta.add(jtfCarteira);
        jpConta.add(jcbAceite, "skip 1, left, wrap");
        jpConta.add(new JLabel("Último Nosso Número:"));
        jpConta.add(jsUltimoNossoNumero);
        jpConta.add(new JLabel("Nº Remessa:"));
        jpConta.add(jsRemessaNumero, "wrap");

        JPanel jpBenef = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jpBenef.add(new JLabel("Código:"));
        jpBenef.add(jtfBenefCodigo);
        jpBenef.add(new JLabel("CPF/CNPJ:"));
        jpBenef.add(jtfBenefCpfCnpj, "wrap");
        jpBenef.add(new JLabel("Nome:"));
        jpBenef.add(jtfBenefNome, "span 3, wrap");
        jpBenef.add(new JLabel("I.E.:"));
        jpBenef.add(jtfBenefIe);
        jpBenef.add(new JLabel("Telefone:"));
        jpBenef.add(jtfBenefTelefone, "wrap");
        jpBenef.add(new JLabel("Endereço:"));
        jpBenef.add(jtfBenefEndereco);
        jpBenef.add(new JLabel("Número:"));
        jpBenef.add(jtfBenefNumero, "wrap");
        jpBenef.add(new JLabel("Bairro:"));
        jpBenef.add(jtfBenefBairro);
        jpBenef.add(new JLabel("Complemento:"));
        jpBenef.add(jtfBenefComplemento, "wrap");
        ButtonPesquisar jbPesquisaCidade = new ButtonPesquisar();
        jbPesquisaCidade.addActionListener(e -> pesquisarCidade());
        jpBenef.add(new JLabel("Cidade:"));
        // split 2 shares the second column between the read-only city text, which grows, and the
        // search button.
        jpBenef.add(jtfBenefCidade, "split 2, growx");
        jpBenef.add(jbPesquisaCidade);
        jpBenef.add(new JLabel("CEP:"));
        jpBenef.add(jtfBenefCep, "wrap");

        JPanel jpCobranca = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jpCobranca.add(new JLabel("Pasta Remessas:"));
        jpCobranca.add(jtfDiretorioRemessas, "span 3, wrap");
        jpCobranca.add(new JLabel("Pasta Retornos:"));
        jpCobranca.add(jtfDiretorioRetornos, "span 3, wrap");
        jpCobranca.add(new JLabel("% Juros (mês):"));
        jpCobranca.add(jtfPerJuros);
        jpCobranca.add(new JLabel("% Multa:"));
        jpCobranca.add(jtfPerMulta, "wrap");
        // split 3 puts the checkbox, the Dias label and the days spinner together in the second
        // column; Negativação then skips the third column into the fourth.
        jpCobranca.add(jcbProtestar, "skip 1, left, split 3");
        jpCobranca.add(new JLabel("Dias:"));
        jpCobranca.add(jsProtestarDias);
        jpCobranca.add(jcbNegativacao, "skip 1, left, wrap");
        // Labels of the multi-line areas are aligned to the top of their row.
        jpCobranca.add(new JLabel("Mensagem:"), "aligny top");
        jpCobranca.add(new JScrollPane(jtaMensagemBoleto), "span 3, wrap");
        jpCobranca.add(new JLabel("Locais de Pagamento:"), "aligny top");
        jpCobranca.add(new JScrollPane(jtaLocaisDePagamento), "span 3, wrap");

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Conta", jpConta);
        tabs.addTab("Beneficiário", jpBenef);
        tabs.addTab("Cobrança", jpCobranca);

        ButtonSalvar jbSalvar = new ButtonSalvar();
        jbSalvar.addActionListener(e -> salvar());
        ButtonFechar jbCancelar = new ButtonFechar();
        jbCancelar.addActionListener(e -> dispose());
        // The first column grows and stays empty, pushing Salvar and Fechar to the right edge in
        // cells 1 and 2 of row 0.
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbSalvar, "cell 1 0");
        botoes.add(jbCancelar, "cell 2 0");

        // The tabs take the single growing row and all spare space; the button bar row keeps its
        // preferred height.
        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(tabs, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(720, 480));
        pack();
    }

    /**
     * Opens the city search, and a null result leaves the current city and texts untouched. A
     * chosen city replaces cidade and is shown as name and UF, for example "Campinas - SP".
     */
    private void pesquisarCidade() {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            cidade = cidadePesquisa;
            jtfBenefCidade.setText(cidade.getNome() + " - " + cidade.getUf());
            // Takes the city's CEP only when none is typed, so a CEP already entered survives a
            // change of city.
            if (StringUtils.isBlank(jtfBenefCep.getText())) {
                jtfBenefCep.setText(cidade.getCep());
            }
        }
    }

    /**
     * Copies every property of a loaded record into its field and records its id; a null record
     * changes nothing.
     */
    private void setBanco(Banco banco) {
        if (banco == null) {
            return;
        }
        idBanco = banco.getId();
        jtfDescricao.setText(banco.getDescricao());
        jcbTipo.setSelectedItem(banco.getTipo());
        jcbSituacao.setSelected(banco.isSituacao());
        jtfAgencia.setText(banco.getAgencia());
        jtfAgenciaDigito.setText(banco.getAgenciaDigito());
        jtfConta.setText(banco.getConta());
        jtfContaDigito.setText(banco.getContaDigito());
        jtfConvenio.setText(banco.getConvenio());
        jtfConvenioDigito.setText(banco.getConvenioDigito());
        jtfCarteira.setText(banco.getCarteira());
        jcbAceite.setSelected(banco.isAceite());
        jsUltimoNossoNumero.setValue(banco.getUltimoNossoNumero());
        jsRemessaNumero.setValue(banco.getRemessaNumero());
        jtfBenefCodigo.setText(banco.getBeneficiarioCodigo());
        jtfBenefNome.setText(banco.getBeneficiarioNome());
        jtfBenefCpfCnpj.setText(banco.getBeneficiarioCpfCnpj());
        jtfBenefIe.setText(banco.getBeneficiarioIe());
        jtfBenefTelefone.setText(banco.getBeneficiarioTelefone());
        jtfBenefEndereco.setText(banco.getBeneficiarioEndereco());
        jtfBenefNumero.setText(banco.getBeneficiarioNumero());
        jtfBenefBairro.setText(banco.getBeneficiarioBairro());
        jtfBenefComplemento.setText(banco.getBeneficiarioComplemento());
        jtfBenefCep.setText(banco.getBeneficiarioCep());
        // getCidade returns an Optional that may itself be null, so both checks guard the get;
        // with no city the cidade field stays null.
        if (banco.getCidade() != null && banco.getCidade().isPresent()) {
            cidade = banco.getCidade().get();
        }
        // The city text comes from the stored beneficiary name and UF, not from the Cidade object.
        // It is written only when the stored name is not blank, so a record saved without a city
        // shows an empty box.
        if (StringUtils.isNotBlank(banco.getBeneficiarioNomeCidade())) {
            jtfBenefCidade.setText(banco.getBeneficiarioNomeCidade() + " - " + banco.getBeneficiarioUf());
        }
        jtfDiretorioRemessas.setText(banco.getDiretorioRemessas());
        jtfDiretorioRetornos.setText(banco.getDiretorioRetornos());
        jtaMensagemBoleto.setText(banco.getMensagemBoleto());
        jtaLocaisDePagamento.setText(banco.getLocaisDePagamento());
        // Here currency turns the stored BigDecimal into display text; valor uses the String
        // overload to turn it back into a number on save.
        jtfPerJuros.setText(FormatterUtil.currency(banco.getPerJuros()));
        jtfPerMulta.setText(FormatterUtil.currency(banco.getPerMulta()));
        jcbProtestar.setSelected(banco.isProtestar());
        jsProtestarDias.setValue(banco.getProtestarDias());
        jcbNegativacao.setSelected(banco.isNegativacaoAutomatica());
    }

    /**
     * Checks only the two starred fields, showing a message and focusing the first one that fails;
     * every other field may be saved empty.
     */
    private boolean validarCampos() {
        // trim makes a description made only of spaces count as empty.
        if (jtfDescricao.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe a descrição do banco!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfDescricao.requestFocus();
            return false;
        }
        // Guards against a combo left with no selection.
        if (jcbTipo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Selecione o banco/layout!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jcbTipo.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Reached from the Salvar button and from Enter or F12 in any field; after a failed validation
     * it returns without saving and leaves the form open.
     */
    private void salvar() {
        if (!validarCampos()) {
            return;
        }
        // A new Banco is built from the fields on every save, so nothing from the loaded record is
        // carried over except the id set below.
        Banco banco = new Banco();
        banco.setDescricao(jtfDescricao.getText().trim());
        banco.setTipo((BoletoBanco) jcbTipo.getSelectedItem());
        banco.setSituacao(jcbSituacao.isSelected());
        banco.setAgencia(jtfAgencia.getText().trim());
        banco.setAgenciaDigito(jtfAgenciaDigito.getText().trim());
        banco.setConta(jtfConta.getText().trim());
        banco.setContaDigito(jtfContaDigito.getText().trim());
        banco.setConvenio(jtfConvenio.getText().trim());
        banco.setConvenioDigito(jtfConvenioDigito.getText().trim());
        banco.setCarteira(jtfCarteira.getText().trim());
        banco.setAceite(jcbAceite.isSelected());
        banco.setUltimoNossoNumero((Integer) jsUltimoNossoNumero.getValue());
        banco.setRemessaNumero((Integer) jsRemessaNumero.getValue());
        banco.setBeneficiarioCodigo(jtfBenefCodigo.getText().trim());
        banco.setBeneficiarioNome(jtfBenefNome.getText().trim());
        banco.setBeneficiarioCpfCnpj(jtfBenefCpfCnpj.getText().trim());
        banco.setBeneficiarioIe(jtfBenefIe.getText().trim());
        banco.setBeneficiarioTelefone(jtfBenefTelefone.getText().trim());
        // The Cidade goes in as an Optional, empty when none was chosen, next to its id, name and
        // UF stored as plain values.
        banco.setCidade(Optional.ofNullable(cidade));
        // No city is passed as 0, which the controller stores as NULL (the column references cidades).
        banco.setBeneficiarioIdCidade(cidade != null ? cidade.getId() : 0L);
        banco.setBeneficiarioNomeCidade(cidade != null ? cidade.getNome() : "");
        banco.setBeneficiarioUf(cidade != null ? cidade.getUf() : "");
        banco.setBeneficiarioEndereco(jtfBenefEndereco.getText().trim());
        banco.setBeneficiarioNumero(jtfBenefNumero.getText().trim());
        banco.setBeneficiarioBairro(jtfBenefBairro.getText().trim());
        banco.setBeneficiarioComplemento(jtfBenefComplemento.getText().trim());
        banco.setBeneficiarioCep(jtfBenefCep.getText().trim());
        banco.setDiretorioRemessas(jtfDiretorioRemessas.getText().trim());
        banco.setDiretorioRetornos(jtfDiretorioRetornos.getText().trim());
        // Unlike the single-line fields, the text areas are not trimmed, so leading or trailing
        // lines in the message are kept.
        banco.setMensagemBoleto(jtaMensagemBoleto.getText());
        banco.setLocaisDePagamento(jtaLocaisDePagamento.getText());
        banco.setPerJuros(valor(jtfPerJuros));
        banco.setPerMulta(valor(jtfPerMulta));
        banco.setProtestar(jcbProtestar.isSelected());
        banco.setProtestarDias((Integer) jsProtestarDias.getValue());
        banco.setNegativacaoAutomatica(jcbNegativacao.isSelected());

        boolean isErro;
        // save() and update() return true on failure; the form then stays open as typed.
        if (idBanco == null) {
            isErro = bancoController.save(banco);
        } else {
            // Only an update carries the id; save receives an entity without one.
            banco.setId(idBanco);
            isErro = bancoController.update(banco);
        }
        // Only on success is the bank list reloaded, so the change shows there, before the frame
        // closes.
        if (!isErro) {
            BancoConsulta.getInstancia().carregarTabela();
            dispose();
        }
    }

    /**
     * Blank or whitespace-only text returns BigDecimal.ZERO without calling the parser; any other
     * text, such as an untouched "0,00", goes through FormatterUtil.currency.
     */
    private static BigDecimal valor(JTextField campo) {
        return StringUtils.isBlank(campo.getText()) ? BigDecimal.ZERO : FormatterUtil.currency(campo.getText());
    }
}
