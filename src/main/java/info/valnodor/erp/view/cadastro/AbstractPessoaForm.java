/*
 * Builds a register form for one kind of person that either reloads an existing record by id or
 * starts blank with the situation set to active, and saves it back through PessoaController.
 * initComponents must run before the key listeners are attached, since those are added to whatever
 * components exist in the content pane at that moment. The Física/Jurídica radio pair drives
 * tipoPessoaAlterado, which relabels the document field and toggles the CNPJ lookup and the
 * fantasy name. The chosen Cidade lives in a field apart from the read-only text that shows it,
 * and salvar reads that field. A blank code field means insert; otherwise salvar updates the
 * record with that id.
 */
package info.valnodor.erp.view.cadastro;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Register form of a person of one TipoPessoa, with the fields and rules of TransportadoraForm:
 * only the name is required; phones, CEP and CPF/CNPJ are refused only when they hold some digits
 * but too few. For a legal person the CNPJ can be looked up (FrmConsultaCNPJ), the city comes from
 * FrmPesquisaCidades. Enter/F12 save, Esc closes. Subclasses give the type and reload their list.
 */
public abstract class AbstractPessoaForm extends JInternalFrame {

    /**
     * Used by the constructor to reload the record and by salvar to insert or update it.
     */
    protected final PessoaController pessoaController = new PessoaController();
    /**
     * Passed to findById and stamped on every saved Pessoa, so the form loads and writes records
     * of this one type.
     */
    private final Pessoa.TipoPessoa tipoPessoa;
    private final String descricaoTipo;
    /**
     * Null until a city is picked, loaded or returned by the CNPJ lookup; salvar wraps it with
     * Optional.ofNullable, so no city is saved as an empty Optional.
     */
    private Cidade cidade;

    private final JTextField jtfCodigo = new JTextField();
    /**
     * Index 0 is Inativo and 1 is Ativo: setPessoa maps INATIVO to 0 and anything else to 1,
     * salvar hands the index to Situacao.from, and a new form selects index ATIVO.getCodigo().
     */
    private final JComboBox<String> jcbSituacao = new JComboBox<>(new String[]{"Inativo", "Ativo"});
    private final JRadioButton jrbFisica = new JRadioButton("Física", true);
    private final JRadioButton jrbJuridica = new JRadioButton("Jurídica");
    private final JTextField jtfNome = new JTextField();
    private final JTextField jtfFantasia = new JTextField();
    private final JLabel jlCpfCnpj = new JLabel("CPF:");
    private final JTextField jtfCpfCnpj = new JTextField();
    private final JButton jbConsultarCnpj = new JButton("Consultar CNPJ");
    /**
     * A new record starts as ISENTO; setPessoa and the CNPJ lookup overwrite it.
     */
    private final JTextField jtfIE = new JTextField("ISENTO");
    private final JTextField jtfRGIM = new JTextField();
    private final JTextField jtfTelefone1 = new JTextField();
    private final JTextField jtfTelefone2 = new JTextField();
    private final JTextField jtfContato = new JTextField();
    private final JTextField jtfEmail = new JTextField();
    private final JTextField jtfCEP = new JTextField();
    private final JTextField jtfEndereco = new JTextField();
    private final JTextField jtfNumero = new JTextField();
    private final JTextField jtfBairro = new JTextField();
    private final JTextField jtfComplemento = new JTextField();
    private final JTextField jtfCidade = new JTextField();
    private final JTextArea jtaObservacao = new JTextArea(3, 20);
    /**
     * Starts as a single space rather than empty text, so the label has content before setPessoa
     * fills in the dates.
     */
    private final JLabel jlInfo = new JLabel(" ");

    /**
     * @param pessoa the person to edit (reloaded by id), or null for a new one
     */
    protected AbstractPessoaForm(String titulo, Pessoa.TipoPessoa tipoPessoa, String descricaoTipo, Pessoa pessoa) {
        this.tipoPessoa = tipoPessoa;
        this.descricaoTipo = descricaoTipo;
        setTitle(titulo);
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        initComponents();
        // Covers every JComponent, labels and panels included. Enter saves except in the
        // observation area, where it has to insert a line break; F12 saves and Esc closes from any
        // of them.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_ENTER && !(c instanceof JTextArea)) || e.getKeyCode() == KeyEvent.VK_F12) {
                    salvar();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // When findById finds nothing, the fields stay as initComponents left them and the code
        // stays empty.
        if (pessoa != null) {
            pessoaController.findById(pessoa.getId(), tipoPessoa, true).ifPresent(this::setPessoa);
        } else {
            jcbSituacao.setSelectedIndex(PessoaUtil.Situacao.ATIVO.getCodigo());
            tipoPessoaAlterado();
        }
    }

    private void initComponents() {
        // Disabled so the user cannot type a code: it is written only by setPessoa, and salvar
        // uses it to choose between save and update.
        jtfCodigo.setEnabled(false);
        jtfCidade.setEditable(false);
        // The group keeps exactly one of the two types selected, so salvar always sees one of
        // them.
        ButtonGroup bg = new ButtonGroup();
        bg.add(jrbFisica);
        bg.add(jrbJuridica);
        jrbFisica.addActionListener(e -> tipoPessoaAlterado());
        jrbJuridica.addActionListener(e -> tipoPessoaAlterado());
        jbConsultarCnpj.addActionListener(e -> consultarCnpj());

        // Four columns of label, field, label, field; fields given "span 3" take the rest of the
        // row.
        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jp.add(new JLabel("Código:"));
        jp.add(jtfCodigo);
        jp.add(new JLabel("Situação:"));
        jp.add(jcbSituacao, "wrap");
        jp.add(new JLabel("Pessoa:"));
        jp.add(jrbFisica, "split 2");
        jp.add(jrbJuridica, "wrap");
        jp.add(new JLabel("Nome*:"));
        jp.add(jtfNome, "span 3, wrap");
        jp.add(new JLabel("Fantasia:"));
        jp.add(jtfFantasia, "span 3, wrap");
        jp.add(jlCpfCnpj);
        // "split 2" puts the document field and the lookup button in one cell, the field taking
        // the spare width.
        jp.add(jtfCpfCnpj, "split 2, growx");
        jp.add(jbConsultarCnpj);
        jp.add(new JLabel("I.E.:"));
        jp.add(jtfIE, "wrap");
        jp.add(new JLabel("RG/IM:"));
        jp.add(jtfRGIM);
        jp.add(new JLabel("Contato:"));
        jp.add(jtfContato, "wrap");
        jp.add(new JLabel("Telefone 1:"));
        jp.add(jtfTelefone1);
        jp.add(new JLabel("Telefone 2:"));
        jp.add(jtfTelefone2, "wrap");
        jp.add(new JLabel("E-mail:"));
        jp.add(jtfEmail, "span 3, wrap");
        jp.add(new JLabel("Endereço:"));
        jp.add(jtfEndereco);
        jp.add(new JLabel("Número:"));
        jp.add(jtfNumero, "wrap");
        jp.add(new JLabel("Bairro:"));
        jp.add(jtfBairro);
        jp.add(new JLabel("Complemento:"));
        jp.add(jtfComplemento, "wrap");
        jp.add(new JLabel("Cidade:"));
        ButtonPesquisar jbPesquisaCidades = new ButtonPesquisar();
        jbPesquisaCidades.addActionListener(e -> pesquisarCidade());
        jp.add(jtfCidade, "split 2, growx");
        jp.add(jbPesquisaCidades);
        jp.add(new JLabel("CEP:"));
        jp.add(jtfCEP, "wrap");
        jp.add(new JLabel("Observação:"), "aligny top");
        jp.add(new JScrollPane(jtaObservacao), "span 3, growx, wrap");
        jp.add(jlInfo, "span 4, wrap");

        ButtonSalvar jbSalvar = new ButtonSalvar();
        jbSalvar.addActionListener(e -> salvar());
        ButtonFechar jbCancelar = new ButtonFechar();
        jbCancelar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        // FlatLaf style class that gives the button bar its surface background.
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbSalvar, "cell 1 0");
        botoes.add(jbCancelar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(760, 520));
        pack();
    }

    /**
     * setPessoa calls this itself because setSelected does not fire the radios' action listeners.
     * Switching to Física only disables the fantasy field; its text stays and salvar still saves
     * it.
     */
    private void tipoPessoaAlterado() {
        boolean juridica = jrbJuridica.isSelected();
        jlCpfCnpj.setText(juridica ? "CNPJ:" : "CPF:");
        jbConsultarCnpj.setVisible(juridica);
        jtfFantasia.setEnabled(juridica);
    }

    /**
     * Only the digits count, so a formatted entry with dots, slash and dash passes as long as 14
     * digits remain. getConsulta blocks until the lookup ends, and a null result leaves the form
     * untouched, the user having already been told.
     */
    private void consultarCnpj() {
        String cnpj = jtfCpfCnpj.getText().replaceAll("\\D", "");
        if (cnpj.length() != 14) {
            JOptionPane.showMessageDialog(this, "Informe o CNPJ com 14 dígitos!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfCpfCnpj.requestFocus();
            return;
        }
        Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);
        if (consulta != null) {
            // Name and fantasy are cut to 60 characters. The other fields take the lookup's values
            // as they come, so a value the lookup lacks clears what was typed. The fantasy name is
            // replaced only when the lookup has a non-blank one.
            jtfNome.setText(ErpUtil.limitaString(consulta.getNome(), 60));
            if (StringUtils.isNotBlank(consulta.getFantasia())) {
                jtfFantasia.setText(ErpUtil.limitaString(consulta.getFantasia(), 60));
            }
            jtfIE.setText(consulta.getIe());
            jtfEmail.setText(consulta.getEmail());
            jtfTelefone1.setText(consulta.getTelefone1());
            jtfTelefone2.setText(consulta.getTelefone2());
            jtfEndereco.setText(consulta.getEndereco());
            jtfNumero.setText(consulta.getNumero());
            jtfComplemento.setText(consulta.getComplemento());
            jtfBairro.setText(consulta.getBairro());
            jtfCEP.setText(consulta.getCep());
            // CEP is set just above, before setCidade, so the lookup's CEP is kept and the city's
            // CEP fills in only when the lookup left it blank.
            consulta.getCidade().ifPresent(this::setCidade);
        }
    }

    /**
     * A null result, when no city was chosen, keeps the current city.
     */
    private void pesquisarCidade() {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            setCidade(cidadePesquisa);
        }
    }

    /**
     * Fills the CEP from the city only when the field is blank, so a typed or loaded CEP is never
     * overwritten.
     */
    private void setCidade(Cidade cidade) {
        this.cidade = cidade;
        jtfCidade.setText(cidade.getNome() + " - " + cidade.getUf());
        if (StringUtils.isBlank(jtfCEP.getText()) && StringUtils.isNotBlank(cidade.getCep())) {
            jtfCEP.setText(cidade.getCep());
        }
    }

    /**
     * Any tipo other than "F", null included, selects Jurídica.
     */
    private void setPessoa(Pessoa pessoa) {
        jtfCodigo.setText(String.valueOf(pessoa.getId()));
        jcbSituacao.setSelectedIndex(pessoa.getSituacao() == PessoaUtil.Situacao.INATIVO ? 0 : 1);
        if ("F".equals(pessoa.getTipo())) {
            jrbFisica.setSelected(true);
        } else {
            jrbJuridica.setSelected(true);
        }
        tipoPessoaAlterado();
        jtfNome.setText(pessoa.getNome());
        jtfFantasia.setText(pessoa.getFantasia());
        jtfCpfCnpj.setText(pessoa.getCpfCnpj());
        jtfIE.setText(pessoa.getIe());
        jtfRGIM.setText(pessoa.getRgIm());
        jtfTelefone1.setText(pessoa.getTelefone1());
        jtfTelefone2.setText(pessoa.getTelefone2());
        jtfContato.setText(pessoa.getContato());
        jtfEmail.setText(pessoa.getEmail());
        jtfCEP.setText(pessoa.getCep());
        jtfEndereco.setText(pessoa.getEndereco());
        jtfNumero.setText(pessoa.getNumero());
        jtfBairro.setText(pessoa.getBairro());
        jtfComplemento.setText(pessoa.getComplemento());
        // Checks both that the Optional exists and that it holds a city; unlike setCidade, loading
        // a record never touches the CEP.
        if (pessoa.getCidade() != null) {
            pessoa.getCidade().ifPresent(c -> {
                this.cidade = c;
                jtfCidade.setText(c.getNome() + " - " + c.getUf());
            });
        }
        jtaObservacao.setText(pessoa.getObservacao());
        // The user id is appended only when both the user and its id are present.
        jlInfo.setText("Cadastro: " + DataUtil.asDate(pessoa.getDtCadastro())
                + "    Atualização: " + DataUtil.asDate(pessoa.getDtAtualizacao())
                + (pessoa.getUsuario() != null && pessoa.getUsuario().getId() != null ? "    Usuário: " + pessoa.getUsuario().getId() : ""));
    }

    /**
     * Returns true when the field is refused. Blank input and input with no digits pass; for
     * example "(11) 1234-567" keeps 9 digits and fails a minimum of 10, while any count at or
     * above the minimum passes. Focus moves to the refused field.
     */
    private boolean campoCurto(JTextField campo, int minimo, String mensagem) {
        String digitos = campo.getText().replaceAll("\\D", "");
        if (!digitos.isEmpty() && digitos.length() < minimo) {
            JOptionPane.showMessageDialog(this, mensagem, "Atenção", JOptionPane.INFORMATION_MESSAGE);
            campo.requestFocus();
            return true;
        }
        return false;
    }

    private boolean validarCampos() {
        if (jtfNome.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Digite o nome do " + descricaoTipo + "!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return false;
        }
        // The || chain stops at the first refused field, so the user sees one message at a time;
        // the radio decides whether the document is held to 11 or 14 digits.
        return !(campoCurto(jtfTelefone1, 10, "Número do Telefone1 incorreto!")
                || campoCurto(jtfTelefone2, 10, "Número do Telefone2 incorreto!")
                || campoCurto(jtfCEP, 8, "Número do CEP incorreto!")
                || (jrbFisica.isSelected() && campoCurto(jtfCpfCnpj, 11, "Número do CPF incorreto!"))
                || (jrbJuridica.isSelected() && campoCurto(jtfCpfCnpj, 14, "Número do CNPJ incorreto!")));
    }

    private void salvar() {
        if (!validarCampos()) {
            return;
        }
        // A new Pessoa is built from the form instead of changing the loaded one, so fields the
        // form does not show, such as the dates and the user, are not set here.
        Pessoa pessoa = new Pessoa();
        pessoa.setTipoPessoa(tipoPessoa);
        pessoa.setSituacao(PessoaUtil.Situacao.from(jcbSituacao.getSelectedIndex()));
        pessoa.setTipo(jrbFisica.isSelected() ? "F" : "J");
        pessoa.setNome(jtfNome.getText().trim());
        pessoa.setFantasia(jtfFantasia.getText().trim());
        pessoa.setCpfCnpj(jtfCpfCnpj.getText().trim());
        pessoa.setIe(jtfIE.getText().trim());
        pessoa.setRgIm(jtfRGIM.getText().trim());
        pessoa.setTelefone1(jtfTelefone1.getText().trim());
        pessoa.setTelefone2(jtfTelefone2.getText().trim());
        pessoa.setContato(jtfContato.getText().trim());
        pessoa.setEmail(jtfEmail.getText().trim());
        pessoa.setCidade(Optional.ofNullable(cidade));
        pessoa.setCep(jtfCEP.getText().trim());
        pessoa.setEndereco(jtfEndereco.getText().trim());
        pessoa.setNumero(jtfNumero.getText().trim());
        pessoa.setBairro(jtfBairro.getText().trim());
        pessoa.setComplemento(jtfComplemento.getText().trim());
        // Observation text is kept untrimmed, line breaks included, unlike the single-line fields.
        pessoa.setObservacao(jtaObservacao.getText());

        boolean isErro;
        // save() and update() return true on failure; the form then stays open as typed.
        if (StringUtils.isBlank(jtfCodigo.getText())) {
            isErro = pessoaController.save(pessoa);
        } else {
            // The code field holds only what setPessoa wrote from getId, which is why it can be
            // parsed as a long here.
            pessoa.setId(Long.parseLong(jtfCodigo.getText()));
            isErro = pessoaController.update(pessoa);
        }
        // The list is reloaded before the form closes; on failure the form stays open with what
        // was typed.
        if (!isErro) {
            atualizarConsulta();
            dispose();
        }
    }

    /**
     * Reloads the list screen this form was opened from.
     */
    protected abstract void atualizarConsulta();
}
