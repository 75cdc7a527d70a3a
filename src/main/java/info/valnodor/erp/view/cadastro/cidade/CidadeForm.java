/*
 * Swing internal frame that edits one city record: name, two-letter UF, CEP and IBGE code, with
 * the numeric id shown read-only. The constructor builds the widgets, attaches a shared key
 * handler to each component that ErpUtil.findComponents returns, and can fill the fields from an
 * existing Cidade through setCidade. Saving, by the button, Enter or F12, runs validarCampos and
 * then builds a new Cidade from the field texts. It calls save or update on the controller
 * depending on whether the id field is blank, reloads the CidadeConsulta table and closes the
 * frame. The CEP field has its own key and focus listeners that keep its content digits-only and
 * formatted.
 */
package info.valnodor.erp.view.cadastro.cidade;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CidadeForm extends JInternalFrame {

  private static final Logger log = LoggerFactory.getLogger("FrmCadCidade");
  /**
   * Each form owns its own controller, and salvar is the only method that uses it.
   */
  private final CidadeController cidadeController = new CidadeController();

  // Variables declaration - do not modify
  private JLabel jLabelCEP;
  private JLabel jLabelCodigo;
  private JLabel jLabelIBGE;
  private JLabel jLabelNome;
  private JLabel jLabelUF;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private ButtonFechar jbCancelar;
  private ButtonSalvar jbSalvar;
  private JFormattedTextField jftfCEP;
  private JFormattedTextField jftfIBGE;
  private JFormattedTextField jftfUF;
  /**
   * Holds the id of the record being edited. Blank means a new city, and salvar reads this text to
   * choose between insert and update.
   */
  private JTextField jtfCodigo;
  private JTextField jtfNome;
  // End of variables declaration

  public CidadeForm() {
    // Opens an empty form, so the id field stays blank and salvar treats the record as new.
    this(null);
  }

  public CidadeForm(Cidade cidade) {
    // The widgets must exist before the key listeners are attached and before setCidade writes
    // into them.
    initComponents();
    
    // Registers a separate Eventos instance on every component found under the content pane. A
    // release of Enter, F12 or Escape acts on the whole form whichever field or button has focus.
    ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
        .forEach(c -> c.addKeyListener(new Eventos()));

    if (cidade != null) {
      setCidade(cidade);
    }

    // The focus request is queued on the event dispatch thread instead of run now, so it happens
    // after the constructor returns and the caller has had a chance to add and show the frame.
    SwingUtilities.invokeLater(() -> jtfNome.requestFocus());
  }

  // Enter/F12 save the form, Escape closes it
  class Eventos extends KeyAdapter {

    /**
     * Reacts to key release rather than key press, and the component that has focus delivers the
     * event.
     */
    @Override
    public void keyReleased(KeyEvent e) {

      // Saving goes through doClick, so it takes the same path as a click on the button.
      if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
        jbSalvar.doClick();
      }

      // Escape throws away the edits: the frame closes without calling salvar.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        dispose();
      }
    }
  }

  private void initComponents() {

    jPanel1 = new JPanel();
    jLabelCodigo = new JLabel();
    jLabelNome = new JLabel();
    jtfCodigo = new JTextField();
    jtfNome = new JTextField();
    jLabelUF = new JLabel();
    jLabelCEP = new JLabel();
    jftfCEP = new JFormattedTextField();
    jftfIBGE = new JFormattedTextField();
    jLabelIBGE = new JLabel();
    jftfUF = new JFormattedTextField();
    jPanel2 = new JPanel();
    jbSalvar = new ButtonSalvar();
    jbCancelar = new ButtonFechar();

    setClosable(true);
    setIconifiable(true);
    setTitle("Cadastro de Cidade");
    setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
    setMaximumSize(new Dimension(436, 258));
    setMinimumSize(new Dimension(436, 258));

    jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

    jLabelCodigo.setText("Código:");

    jLabelNome.setText("Nome:");

    // The id field can be neither typed into nor focused, so its text comes only from setCidade.
    // That keeps Long.parseLong in salvar working on an id produced by getId().toString().
    jtfCodigo.setEditable(false);
    jtfCodigo.setFont(new Font("Segoe UI Symbol", 0, 12));
    jtfCodigo.setEnabled(false);
    jtfCodigo.setPreferredSize(new Dimension(75, 30));

    jtfNome.setFont(new Font("Segoe UI Symbol", 0, 12));
    jtfNome.setPreferredSize(new Dimension(64, 30));

    jLabelUF.setText("UF:");

    jLabelCEP.setText("CEP:");

    jftfCEP.setFont(new Font("Segoe UI Symbol", 0, 12));
    jftfCEP.setPreferredSize(new Dimension(100, 30));
    jftfCEP.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        jftfCEPFocusLost(evt);
      }
    });
    jftfCEP.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        jftfCEPKeyReleased(evt);
      }

      @Override
      public void keyTyped(KeyEvent evt) {
        jftfCEPKeyTyped(evt);
      }
    });

    jftfIBGE.setFont(new Font("Segoe UI Symbol", 0, 12));
    jftfIBGE.setPreferredSize(new Dimension(100, 30));

    jLabelIBGE.setText("Cód. IBGE:");

    // In the mask "UU" each U accepts one letter and turns it to upper case, so the UF holds
    // exactly two letters. If the mask fails to parse, the field is left without a formatter and
    // the stack trace is printed.
    try {
      MaskFormatter uf = new MaskFormatter("UU");
      jftfUF.setFormatterFactory(new DefaultFormatterFactory(uf));
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
    jftfUF.setFont(new Font("Segoe UI Symbol", 0, 12));
    jftfUF.setPreferredSize(new Dimension(75, 30));

    // Two rows: Código then Nome, with Nome stretching to fill the width, and below them UF, CEP
    // and Cód. IBGE followed by a gap that can grow from 0 up to 32767.
    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(
                            GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCodigo)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(
                            LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(
                            GroupLayout.Alignment.LEADING)
                            .addGroup(
                                jPanel1Layout.createSequentialGroup()
                                    .addComponent(jLabelNome)
                                    .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING,
                        jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(
                                GroupLayout.Alignment.LEADING, false)
                                .addComponent(jLabelUF)
                                .addComponent(jftfUF,
                                    GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.DEFAULT_SIZE,
                                    Short.MAX_VALUE))
                            .addPreferredGap(
                                LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelCEP)
                                .addComponent(jftfCEP,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(
                                LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                                .addComponent(jftfIBGE,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelIBGE))
                            .addGap(0, 89, 32767)))
                .addContainerGap()));
    // Each label sits above its field, and the bottom gap is at least 26 pixels and may grow.
    jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
        GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelCodigo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfCodigo,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
                    .addGroup(
                        jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelNome,
                                GroupLayout.PREFERRED_SIZE, 14,
                                GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(
                                LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfNome,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelUF)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfUF,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING,
                            jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelIBGE,
                                    GroupLayout.PREFERRED_SIZE, 14,
                                    GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                    LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfIBGE,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelCEP,
                            GroupLayout.PREFERRED_SIZE, 14,
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfCEP,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)))
            .addContainerGap(26, Short.MAX_VALUE)));

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    // If the look and feel defines no "Panel.bottom" colour, UIManager.getColor returns null and
    // the panel inherits its parent's background.
    jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
    jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 12, 5, 12));
    jPanel2.setPreferredSize(new Dimension(424, 50));

    jbSalvar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        jbSalvarActionPerformed(evt);
      }
    });

    jbCancelar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        jbCancelarActionPerformed(evt);
      }
    });

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    // The leading gap of at least 103 can grow, which keeps Salvar and Fechar pushed to the right
    // edge.
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING,
                jPanel2Layout.createSequentialGroup()
                    .addContainerGap(103, Short.MAX_VALUE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()));
    jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addComponent(jbCancelar,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE))
            .addGap(0, 5, Short.MAX_VALUE)));

    getContentPane().add(jPanel2, BorderLayout.SOUTH);

    // Sizes the frame to the preferred sizes of the field panel and the 50-pixel-high button bar.
    pack();
  }

  // Clears an incomplete CEP when the field loses focus
  private void jftfCEPFocusLost(FocusEvent evt) {

    try {
      // Counts digits only. For example "12345-67" gives "1234567", which has 7 digits, so the
      // field is emptied. With 8 digits the text is left as typed.
      String cep = jftfCEP.getText().replaceAll("\\D", "");
      if (cep.length() < 8) {
        jftfCEP.setText("");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jftfCEPKeyReleased(KeyEvent evt) {
    // Runs after the typed character has been inserted: it strips every non-digit and asks
    // FormatterUtil.formatarCEP to rebuild the display text from the digits alone.
    String valor = jftfCEP.getText().replaceAll("\\D", "");
    jftfCEP.setText(FormatterUtil.formatarCEP(valor));
  }

  // Accepts only digits in the CEP field
  private void jftfCEPKeyTyped(KeyEvent evt) {
    // keyTyped fires before insertion. Once the text is longer than 8 characters, counting any
    // separator the formatter added, the typed character becomes VK_CLEAR. That character is not a
    // digit, so the check below consumes it and further typing is blocked.
    if (jftfCEP.getText().length() > 8) {
      evt.setKeyChar((char) KeyEvent.VK_CLEAR);
    }

    String caracteres = "0987654321";
    // Any typed character outside 0 to 9 is consumed and never reaches the document.
    if (!caracteres.contains(evt.getKeyChar() + "")) {
      evt.consume();
    }
  }

  private void jbSalvarActionPerformed(ActionEvent evt) {
    salvar();
  }

  private void jbCancelarActionPerformed(ActionEvent evt) {
    dispose();
  }

  private void salvar() {
    // When validation fails it has already shown a dialog, and the form stays open with its fields
    // unchanged.
    if (validarCampos()) {
      final String codigo = jtfCodigo.getText();
      // A new Cidade is always built from the field texts instead of reusing the object passed to
      // the constructor, so only these four fields and the id are sent.
      final Cidade cidade = new Cidade();
      cidade.setNome(jtfNome.getText());
      cidade.setUf(jftfUF.getText());
      // The CEP is stored as displayed, including whatever separators formatarCEP inserted. The
      // IBGE text is passed on unchecked.
      cidade.setCep(jftfCEP.getText());
      cidade.setCodIbge(jftfIBGE.getText());

      // Logs true for an insert and false for an update.
      log.info("Novo: " + StringUtils.isBlank(codigo));
      if (StringUtils.isBlank(codigo)) {
        cidadeController.save(cidade);
      } else {
        // The id is copied onto the new object so update targets the existing record.
        cidade.setId(Long.parseLong(codigo));
        cidadeController.update(cidade);
      }
      // The list is reloaded only after the save or update returns, so it includes the change. If
      // the controller throws, neither the reload nor dispose runs and the form stays open.
      CidadeConsulta.getInstancia().carregarTabelaCidades();
      
      dispose();
    }
  }

  public void setCidade(Cidade cidade) {
    // cidade.getId() must not be null, because toString is called on it. Filling the id here is
    // what later makes salvar call update instead of save.
    jtfCodigo.setText(cidade.getId().toString());
    jtfNome.setText(cidade.getNome());
    // The CEP text is set directly, so the key listener does not reformat it until the user types
    // in the field.
    jftfCEP.setText(cidade.getCep());
    jftfIBGE.setText(cidade.getCodIbge());
    jftfUF.setText(cidade.getUf());
  }

  /**
   * Checks run in order and the first failure shows its message and returns false. The IBGE and
   * CEP fields are not checked.
   */
  private boolean validarCampos() {
    final String nome = jtfNome.getText();

    // Blank includes whitespace only, so "   " fails here.
    if (StringUtils.isBlank(nome)) {
      JOptionPane.showMessageDialog(this, "Digite a descrição!");
      return false;
    }
    // The length is taken from the untrimmed text. A name of 51 characters fails, and one of 50
    // passes.
    if (nome.length() > 50) {
      JOptionPane.showMessageDialog(this, "Descrição possui limite de 50 caracteres!");
      return false;
    }
    // The UF mask fills empty slots with placeholder characters, which MaskFormatter makes spaces
    // by default. An untouched field therefore trims to length 0 and fails, while "SP" passes.
    if (jftfUF.getText().trim().length() < 2) {
      JOptionPane.showMessageDialog(this, "Informe a UF!");
      return false;
    }
    return true;
  }

}
