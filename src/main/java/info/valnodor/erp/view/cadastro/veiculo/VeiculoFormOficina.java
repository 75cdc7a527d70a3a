/*
 * Edits one customer vehicle in a single window. The constructor builds the fields and wires
 * keyboard shortcuts on every component; for an edit, it reloads the vehicle and fills the form
 * through setVeiculo. In salvar, the veiculo field decides whether the entity is created with
 * zeroed sale values or updated in place. The owner is kept in cliente, set either from the stored
 * vehicle or from the customer search. A successful save refreshes the VeiculoConsulta list and
 * closes the window, while a failed one leaves it open.
 */
package info.valnodor.erp.view.cadastro.veiculo;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Vehicle form of the "Oficina" line of business (VeiculoConsulta picks it over VeiculoForm): the
 * customer's vehicle with its owner, plate, make, model, years, colour, chassis, RENAVAM, mileage
 * and notes, without the sale values and tax links of VeiculoForm (an edit keeps the stored ones).
 * Only make and model are required, as in VeiculoForm. Enter/F12 save, Esc closes.
 */
public final class VeiculoFormOficina extends JInternalFrame {

    private final VeiculoController veiculoController = new VeiculoController();
    /**
     * Null until setVeiculo runs with a loaded vehicle; salvar treats null as a new record.
     */
    private Veiculo veiculo;
    /**
     * Owner to store. It stays null when none was loaded or chosen, and salvar writes it as it is.
     */
    private Pessoa cliente;

    private final JTextField jtfCodigo = new JTextField();
    private final JTextField jtfCliente = new JTextField();
    private final JTextField jtfPlaca = new JTextField();
    private final JTextField jtfMarca = new JTextField();
    private final JTextField jtfModelo = new JTextField();
    private final JTextField jtfAnoFab = new JTextField();
    private final JTextField jtfAnoMod = new JTextField();
    /**
     * Preset colour names. The combo is made editable, so other text is accepted, and salvar
     * upper-cases whatever is typed.
     */
    private final JComboBox<String> jcbCor = new JComboBox<>(new String[]{"AMARELO", "AZUL", "BEGE", "BRANCA", "CINZA", "DOURADA", "GRENA", "LARANJA", "MARROM", "PRATA", "PRETA", "ROSA", "ROXA", "VERDE", "VERMELHA", "FANTASIA"});
    private final JTextField jtfChassi = new JTextField();
    private final JTextField jtfRenavan = new JTextField();
    private final JTextField jtfKm = new JTextField();
    private final JTextArea jtaObservacao = new JTextArea(4, 20);

    public VeiculoFormOficina() {
        this(null);
    }

    /**
     * @param veiculo the vehicle to edit (reloaded by id), or null for a new one
     */
    public VeiculoFormOficina(Veiculo veiculo) {
        setTitle("Cadastro de Veículo");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        initComponents();
        // Listeners go on each component present after initComponents, so whichever field has
        // focus reacts to the shortcuts.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter saves from any field except the notes area, where it has to insert new
                // lines; F12 saves from everywhere.
                if ((e.getKeyCode() == KeyEvent.VK_ENTER && !(c instanceof JTextArea)) || e.getKeyCode() == KeyEvent.VK_F12) {
                    salvar();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        if (veiculo != null) {
            // The vehicle is read again by id so the form shows stored data. If the lookup gives
            // null, setVeiculo does nothing and the form behaves as a new record.
            setVeiculo(veiculoController.findById(veiculo.getId()));
        }
    }

    private void initComponents() {
        // The code is shown but never typed. The owner field is read-only and changes only through
        // the search button.
        jtfCodigo.setEnabled(false);
        jtfCliente.setEditable(false);
        jcbCor.setEditable(true);
        // Starting with no selection leaves the colour blank on a new vehicle.
        jcbCor.setSelectedIndex(-1);

        // Four columns of label and field pairs; each wrap closes a row of two pairs.
        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jp.add(new JLabel("Código:"));
        jp.add(jtfCodigo, "wrap");
        ButtonPesquisar jbPesquisaCliente = new ButtonPesquisar();
        jbPesquisaCliente.addActionListener(e -> pesquisarCliente());
        jp.add(new JLabel("Cliente:"));
        // The owner field spans the three remaining columns and splits its cell with the search
        // button.
        jp.add(jtfCliente, "span 3, split 2, growx");
        jp.add(jbPesquisaCliente, "wrap");
        jp.add(new JLabel("Placa:"));
        jp.add(jtfPlaca);
        jp.add(new JLabel("Cor:"));
        jp.add(jcbCor, "wrap");
        jp.add(new JLabel("Marca*:"));
        jp.add(jtfMarca);
        jp.add(new JLabel("Modelo*:"));
        jp.add(jtfModelo, "wrap");
        jp.add(new JLabel("Ano Fab.:"));
        jp.add(jtfAnoFab);
        jp.add(new JLabel("Ano Mod.:"));
        jp.add(jtfAnoMod, "wrap");
        jp.add(new JLabel("Chassi:"));
        jp.add(jtfChassi);
        jp.add(new JLabel("Renavam:"));
        jp.add(jtfRenavan, "wrap");
        jp.add(new JLabel("KM:"));
        jp.add(jtfKm, "wrap");
        jp.add(new JLabel("Observação:"), "aligny top");
        jp.add(new JScrollPane(jtaObservacao), "span 3, growx, wrap");

        ButtonSalvar jbSalvar = new ButtonSalvar();
        jbSalvar.addActionListener(e -> salvar());
        ButtonFechar jbCancelar = new ButtonFechar();
        jbCancelar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbSalvar, "cell 1 0");
        botoes.add(jbCancelar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(640, 420));
        pack();
    }

    private void pesquisarCliente() {
        // A cancelled search returns null and keeps the previous owner.
        Pessoa selecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (selecionado != null) {
            cliente = selecionado;
            jtfCliente.setText(cliente.getId() + " - " + cliente.getNome());
        }
    }

    private void setVeiculo(Veiculo veiculo) {
        if (veiculo == null) {
            return;
        }
        this.veiculo = veiculo;
        jtfCodigo.setText(String.valueOf(veiculo.getId()));
        jtfPlaca.setText(veiculo.getPlaca());
        jtfMarca.setText(veiculo.getMarca());
        jtfModelo.setText(veiculo.getModelo());
        jtfAnoFab.setText(veiculo.getAnoFab());
        jtfAnoMod.setText(veiculo.getAnoMod());
        // The colour goes through the editor so a value outside the list still shows. A null
        // colour becomes empty text.
        jcbCor.getEditor().setItem(StringUtils.defaultString(veiculo.getCor()).toUpperCase());
        jtfChassi.setText(veiculo.getChassi());
        jtfRenavan.setText(veiculo.getRenavan());
        jtfKm.setText(veiculo.getKm());
        jtaObservacao.setText(veiculo.getObservacao());
        // The controller loads only the owner's id; the name comes from the register.
        if (veiculo.getCliente() != null && veiculo.getCliente().getId() != null && veiculo.getCliente().getId() != 0) {
            // When the register has no such customer, the vehicle's own owner, holding only its
            // id, is kept, and the name shows as empty, as in '12 - '.
            cliente = new PessoaController().findById(veiculo.getCliente().getId(), Pessoa.TipoPessoa.CLIENTE, true)
                    .orElse(veiculo.getCliente());
            jtfCliente.setText(cliente.getId() + " - " + StringUtils.defaultString(cliente.getNome()));
        }
    }

    private boolean validarCampos() {
        // Fields are checked in order, and only the first missing one is reported and focused.
        // Surrounding spaces do not count as content.
        if (jtfMarca.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe a marca do veículo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfMarca.requestFocus();
            return false;
        }
        if (jtfModelo.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe o modelo do veículo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfModelo.requestFocus();
            return false;
        }
        return true;
    }

    private void salvar() {
        if (!validarCampos()) {
            return;
        }
        // The edit path reuses the loaded entity, so fields this form does not show keep their
        // stored values.
        boolean novo = veiculo == null;
        Veiculo entity = novo ? new Veiculo() : veiculo;
        if (novo) {
            // A new vehicle gets zero prices, no nature, tax situation or fiscal class, and an
            // empty situation, since this form has no fields for them.
            entity.setVlrCusto(BigDecimal.ZERO);
            entity.setVlrCotacao(BigDecimal.ZERO);
            entity.setVlrMargem(BigDecimal.ZERO);
            entity.setVlrVenda(BigDecimal.ZERO);
            entity.setNatOper(Optional.empty());
            entity.setSitTrib(Optional.empty());
            entity.setClassfiscal(Optional.empty());
            entity.setSituacao("");
        }
        entity.setCliente(cliente);
        entity.setPlaca(jtfPlaca.getText().trim());
        entity.setMarca(jtfMarca.getText().trim());
        entity.setModelo(jtfModelo.getText().trim());
        // Blank years are stored as null, as VeiculoForm does.
        entity.setAnoFab(StringUtils.trimToNull(jtfAnoFab.getText()));
        entity.setAnoMod(StringUtils.trimToNull(jtfAnoMod.getText()));
        Object cor = jcbCor.getEditor().getItem();
        // A null editor item stores an empty colour. Otherwise the text is trimmed and
        // upper-cased, so 'azul ' becomes 'AZUL'.
        entity.setCor(cor == null ? "" : cor.toString().trim().toUpperCase());
        entity.setChassi(jtfChassi.getText().trim());
        entity.setRenavan(jtfRenavan.getText().trim());
        // Only the lower-case text 'km' is removed; for example, '85000 km' is stored as '85000'.
        entity.setKm(jtfKm.getText().replace("km", "").trim());
        entity.setObservacao(jtaObservacao.getText());

        // A true result from save or update is taken as failure and keeps the form open with its
        // input.
        boolean isErro = novo ? veiculoController.save(entity) : veiculoController.update(entity);
        if (!isErro) {
            VeiculoConsulta.getInstancia().carregarTabela();
            dispose();
        }
    }
}
