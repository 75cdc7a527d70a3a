/*
 * Lets the user cancel or delete, in one statement, the financial titles of the current company
 * that are of one type (payable or receivable) and match optional emission-date, due-date,
 * number-range and series filters. initComponents builds the form with its two radio pairs, the
 * filter panel and the Executar/Fechar buttons, and the checkbox and digit-only key handlers shape
 * what can be entered. executar reads those widgets and assembles an UPDATE or DELETE. The company
 * id, type and dates are written into the SQL text, while the number range and series are bound as
 * parameters. It then runs the statement on a SwingWorker once the password prompt is passed. A
 * single instance lives in a static field that getInstance fills lazily and both close paths reset
 * to null.
 */
package info.valnodor.erp.view.preferencia;

import com.github.lgooddatepicker.components.DatePicker;

import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class FrmAjustesFinanceiro extends JInternalFrame {
	
  private static final Logger log = LoggerFactory.getLogger(FrmAjustesFinanceiro.class);
  /**
   * Remembers the last password the user confirmed in executar; while it matches the expected
   * value, later runs on the same frame instance skip the prompt. It goes back to null whenever
   * the prompt is cancelled or answered wrongly, and a frame newly built by getInstance starts
   * with null.
   */
  private String senhaExecutar = null;
	
	/**
	 * The shared instance, named the same as the class; getInstance fills it, and both
	 * jbFecharActionPerformed and formInternalFrameClosing set it back to null so a reopened
	 * window is built from scratch with default selections and no remembered password.
	 */
	public static FrmAjustesFinanceiro FrmAjustesFinanceiro;

	/**
	 * Returns the shared frame, constructing it on the first call or after a close has cleared the
	 * static field; repeated calls while the window is open return the same object, with whatever
	 * filters the user left in it.
	 */
	public static FrmAjustesFinanceiro getInstance() {
		if (FrmAjustesFinanceiro == null) {
			FrmAjustesFinanceiro = new FrmAjustesFinanceiro();
		}
		return FrmAjustesFinanceiro;
	}
	/**
	 * A frame built directly with this constructor is not stored in the static field, so
	 * getInstance will not return it.
	 */
	public FrmAjustesFinanceiro() {
		initComponents();
	}

    /**
     * Creates every widget and sets the defaults executar relies on: Contas a Pagar and Excluir
     * are preselected, so each button group always has one choice. It also wires the listeners to
     * the handler methods below and lays out three bordered panels above a button bar. Must run
     * before any handler, since every widget field is null until here.
     */
    private void initComponents() {

        bgTipoFinanceiro = new ButtonGroup();
        bgAcaoExec = new ButtonGroup();
        jPanel = new JPanel();
        jPanel1 = new JPanel();
        jrbContasPagar = new JRadioButton();
        jrbContasReceber = new JRadioButton();
        jPanel2 = new JPanel();
        jrbCancelar = new JRadioButton();
        jrbExcluir = new JRadioButton();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jtfNTitulosInicio = new JTextField();
        jLabel7 = new JLabel();
        jtfNTitulosFinal = new JTextField();
        jtfSerie = new JTextField();
        jcbIgnorarFiltros = new JCheckBox();
        jdcInicioVencimento = new EDatePicker();
        jdcFinalVencimento = new EDatePicker();
        jdcInicioEmissao = new EDatePicker();
        jdcFinalEmissao = new EDatePicker();
        jPanel3 = new JPanel();
        jbExecutar = new JButton();
        jbFechar = new JButton();

        // Minimum, maximum and preferred sizes are all 500x337, so the frame keeps that size and
        // the pack call at the end sizes it to exactly that.
        setClosable(true);
        setIconifiable(true);
        setTitle("Ajustes Financeiro");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(new Dimension(500, 337));
        setMinimumSize(new Dimension(500, 337));
        setPreferredSize(new Dimension(500, 337));
        // Only the closing event is handled; it clears the shared instance when the user closes
        // the frame from its title bar rather than with Fechar.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Tipo Financeiro", 0, 0, new Font("Segoe UI", 0, 12), new Color(102, 102, 102))); // NOI18N

        // Adding both radios to bgTipoFinanceiro makes them exclusive; executar tests only
        // jrbContasReceber, so whenever it is not selected the statement uses tipo 'P'.
        bgTipoFinanceiro.add(jrbContasPagar);
        jrbContasPagar.setSelected(true);
        jrbContasPagar.setText("Contas a Pagar");
        jrbContasPagar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbContasPagar.setFocusPainted(false);

        bgTipoFinanceiro.add(jrbContasReceber);
        jrbContasReceber.setText("Contas a Receber");
        jrbContasReceber.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbContasReceber.setFocusPainted(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jrbContasPagar)
                    .addComponent(jrbContasReceber))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jrbContasPagar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbContasReceber)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "A\u00e7\u00e3o \u00e0 executar", 0, 0, new Font("Segoe UI", 0, 12), new Color(102, 102, 102))); // NOI18N

        // Same pattern for the action: executar tests only jrbCancelar and otherwise builds a
        // DELETE, which is also the preselected choice.
        bgAcaoExec.add(jrbCancelar);
        jrbCancelar.setText("Cancelar todos titulos refer\u00eante ao filtro");
        jrbCancelar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbCancelar.setFocusPainted(false);

        bgAcaoExec.add(jrbExcluir);
        jrbExcluir.setSelected(true);
        jrbExcluir.setText("Excluir todos titulos refer\u00eante ao filtro");
        jrbExcluir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jrbExcluir.setFocusPainted(false);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jrbCancelar)
                    .addComponent(jrbExcluir))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jrbCancelar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbExcluir)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Filtros", 0, 0, new Font("Segoe UI", 0, 12), new Color(102, 102, 102))); // NOI18N

        jLabel1.setText("Data de Vencimento:");

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("\u00e0");

        jLabel3.setText("Data de Emiss\u00e3o:");

        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("\u00e0");

        jLabel5.setText("N\u00b0 Titulos:");

        jLabel6.setText("S\u00e9rie:");

        // Only the two number-range fields get the digit filter; the series field accepts any text
        // and is bound as a string parameter.
        jtfNTitulosInicio.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNTitulosInicioKeyTyped(evt);
            }
        });

        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("\u00e0");

        jtfNTitulosFinal.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNTitulosFinalKeyTyped(evt);
            }
        });

        jcbIgnorarFiltros.setText("Ignorar todos filtros");
        jcbIgnorarFiltros.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbIgnorarFiltros.setFocusPainted(false);
        // The handler only toggles enabled state; executar reads jcbIgnorarFiltros itself, so
        // values left in the disabled fields are kept on screen but not used.
        jcbIgnorarFiltros.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbIgnorarFiltrosActionPerformed(evt);
            }
        });

        // Each date picker is capped at 139x20 and gets a mouse and a key listener routed to the
        // matching handler methods further down.
        jdcInicioVencimento.setMaximumSize(new Dimension(139, 20));
        jdcInicioVencimento.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jdcInicioVencimentoMouseClicked(evt);
            }
        });
        jdcInicioVencimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jdcInicioVencimentoKeyPressed(evt);
            }
        });

        jdcFinalVencimento.setMaximumSize(new Dimension(139, 20));
        jdcFinalVencimento.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jdcFinalVencimentoMouseClicked(evt);
            }
        });
        jdcFinalVencimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jdcFinalVencimentoKeyPressed(evt);
            }
        });

        jdcInicioEmissao.setMaximumSize(new Dimension(139, 20));
        jdcInicioEmissao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jdcInicioEmissaoMouseClicked(evt);
            }
        });
        jdcInicioEmissao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jdcInicioEmissaoKeyPressed(evt);
            }
        });

        jdcFinalEmissao.setMaximumSize(new Dimension(139, 20));
        jdcFinalEmissao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jdcFinalEmissaoMouseClicked(evt);
            }
        });
        jdcFinalEmissao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jdcFinalEmissaoKeyPressed(evt);
            }
        });

        // Emission dates and the number range form the upper row, and due dates with the series
        // field and the ignore checkbox form the lower row. jLabel2 sits between the emission
        // pickers and jLabel4 between the due-date pickers.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel1)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jdcInicioVencimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jdcFinalVencimento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jtfSerie, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jcbIgnorarFiltros))
                            .addComponent(jLabel6)))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jdcInicioEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jdcFinalEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel3))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jtfNTitulosInicio, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addGap(4, 4, 4)
                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNTitulosFinal, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel5))))
                .addContainerGap(65, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jdcFinalEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfNTitulosInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jtfNTitulosFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jdcInicioEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jdcInicioVencimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jdcFinalVencimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfSerie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbIgnorarFiltros))))
                .addGap(64, 64, 64))
        );

        // Type and action panels sit side by side on top, and the filter panel spans the width
        // below them at a fixed height of 143.
        GroupLayout jPanelLayout = new GroupLayout(jPanel);
        jPanel.setLayout(jPanelLayout);
        jPanelLayout.setHorizontalGroup(
            jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelLayout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelLayout.setVerticalGroup(
            jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(12, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel, BorderLayout.CENTER);

        // The button bar is docked south with a preferred height of 50; its leading gap stretches,
        // so the two buttons stay at the right edge.
        jPanel3.setPreferredSize(new Dimension(440, 50));

        jbExecutar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_run_command_20px.png"))); // NOI18N
        jbExecutar.setText("Executar");
        jbExecutar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // executar disables this button until the run finishes or is abandoned, so a second run
        // cannot be started meanwhile.
        jbExecutar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExecutarActionPerformed(evt);
            }
        });

        jbFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbFechar.setText("Fechar");
        jbFechar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(471, Short.MAX_VALUE)
                .addComponent(jbExecutar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar)
                .addGap(17, 17, 17))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbExecutar)
                    .addComponent(jbFechar))
                .addContainerGap())
        );

        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        pack();
    }

    private void jbExecutarActionPerformed(ActionEvent evt) {
      executar();
    }

    private void jcbIgnorarFiltrosActionPerformed(ActionEvent evt) {
      // Both branches touch the same seven widgets: four date pickers, the two number fields and
      // the series field. The type and action radios stay enabled because they always apply.
      if (jcbIgnorarFiltros.isSelected()) {
        jdcInicioEmissao.setEnabled(false);
        jdcFinalEmissao.setEnabled(false);
        jdcInicioVencimento.setEnabled(false);
        jdcFinalVencimento.setEnabled(false);
        jtfNTitulosInicio.setEnabled(false);
        jtfNTitulosFinal.setEnabled(false);
        jtfSerie.setEnabled(false);
      } else {
        jdcInicioEmissao.setEnabled(true);
        jdcFinalEmissao.setEnabled(true);
        jdcInicioVencimento.setEnabled(true);
        jdcFinalVencimento.setEnabled(true);
        jtfNTitulosInicio.setEnabled(true);
        jtfNTitulosFinal.setEnabled(true);
        jtfSerie.setEnabled(true);
      }
    }

    /**
     * Consumes every typed character that is not one of the ten digits, so letters or signs cannot
     * be typed in. executar still parses the text with Long.parseLong, and a digit string beyond
     * the long range throws there and is reported by executar's outer catch.
     */
    private void jtfNTitulosInicioKeyTyped(KeyEvent evt) {
      String caracteres="0987654321";
      if(!caracteres.contains(evt.getKeyChar()+"")){
        evt.consume();
      }
    }

    /**
     * Same digit-only filter as the start field; when this end field is left empty, executar falls
     * back to the start number.
     */
    private void jtfNTitulosFinalKeyTyped(KeyEvent evt) {
      String caracteres="0987654321";
      if(!caracteres.contains(evt.getKeyChar()+"")){
        evt.consume();
      }
    }

    /**
     * Clears the shared instance before disposing, so the next getInstance call creates a new
     * frame instead of returning the disposed one.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
      FrmAjustesFinanceiro = null;
      dispose();
    }

    /**
     * Only resets the shared instance; the closing itself is left to the frame's default close
     * operation, which for a JInternalFrame disposes it.
     */
    private void formInternalFrameClosing(InternalFrameEvent evt) {
      FrmAjustesFinanceiro = null;
    }

    private void jdcInicioVencimentoMouseClicked(MouseEvent evt) {
    }

    private void jdcInicioVencimentoKeyPressed(KeyEvent evt) {
    }

    private void jdcFinalVencimentoMouseClicked(MouseEvent evt) {
    }

    private void jdcFinalVencimentoKeyPressed(KeyEvent evt) {
    }

    private void jdcInicioEmissaoMouseClicked(MouseEvent evt) {
    }

    private void jdcInicioEmissaoKeyPressed(KeyEvent evt) {
    }

    private void jdcFinalEmissaoMouseClicked(MouseEvent evt) {
    }

    private void jdcFinalEmissaoKeyPressed(KeyEvent evt) {
    }

    /**
     * Every widget field is created in initComponents. The date fields are declared as DatePicker
     * but hold EDatePicker objects, and executar reads them through getDate, which gives null for
     * an empty picker.
     */
    private ButtonGroup bgAcaoExec;
    private ButtonGroup bgTipoFinanceiro;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JButton jbExecutar;
    private JButton jbFechar;
    private JCheckBox jcbIgnorarFiltros;
    private DatePicker jdcFinalEmissao;
    private DatePicker jdcFinalVencimento;
    private DatePicker jdcInicioEmissao;
    private DatePicker jdcInicioVencimento;
    private JRadioButton jrbCancelar;
    private JRadioButton jrbContasPagar;
    private JRadioButton jrbContasReceber;
    private JRadioButton jrbExcluir;
    private JTextField jtfNTitulosFinal;
    private JTextField jtfNTitulosInicio;
    private JTextField jtfSerie;

	/**
	 * Shows the progress dialog and disables Executar first, then builds the statement, then
	 * either starts the worker directly when a password is remembered or asks for one. Every path
	 * that does not start the worker disposes the progress dialog and re-enables the button
	 * itself; when the worker starts, its done() does both.
	 */
	public void executar() {
	// If this returns null, empresa.getId() below throws inside the try, and the outer catch
	// restores the button and reports the error.
	Empresa empresa = FrmPrincipal.getEmpresaAtual();
    // Obtained before the try so that every catch and branch below can dispose it.
    FrmStatusProgress progress = FrmStatusProgress.get();
	// The filters are read and the password is asked here, on the event thread. Only the statement
	// runs in a SwingWorker's doInBackground, off the event thread, so the progress dialog can show
	// while it runs; its done() closes up on the event thread again. executar returns once the
	// worker is started.
    	try {  
		progress.setMensagem("Executando operação, aguarde...");
		progress.setVisible(true);
		jbExecutar.setEnabled(false);
        // Each clause ends with a space and each filter begins with "and", so the order of appends
        // matters. For example, cancel plus receivable for company 7 gives "update financeiro set
        // situacao = 'C' where idEmpresa = 7 and tipo = 'R' ".
        StringBuilder query = new StringBuilder();
        // valores digitados pelo usuario, ligados como parametros da consulta
        List<Object> parametros = new ArrayList<>();
        if(jrbCancelar.isSelected()){
          query.append("update financeiro set situacao = 'C' ");
        }else{
          query.append("delete from financeiro ");
        }
        // The company id is concatenated rather than bound, so it takes no slot in parametros;
        // only the number and series placeholders do.
        query.append("where idEmpresa = ").append(empresa.getId());
        if(jrbContasReceber.isSelected()){
          query.append(" and tipo = 'R' ");
        }else{
          query.append(" and tipo = 'P' ");
        }
        // With the checkbox ticked, the statement stops after the company and type conditions and
        // so affects every title of that type for the company.
        if(!jcbIgnorarFiltros.isSelected()){
          // An emission range is added only when the start date is set, so a lone end date is
          // ignored. With only a start date, both bounds use it and the between matches that
          // single day.
          if(jdcInicioEmissao.getDate() != null){
            query.append("and dataEmissao between '").append(DataUtil.asDate(jdcInicioEmissao.getDate(),"yyyy-MM-dd"));
            if(jdcFinalEmissao.getDate() != null){
              query.append("' and '").append(DataUtil.asDate(jdcFinalEmissao.getDate(),"yyyy-MM-dd")).append("' ");
            }else{
              query.append("' and '").append(DataUtil.asDate(jdcInicioEmissao.getDate(),"yyyy-MM-dd")).append("' ");
            }
          }
          // Due dates follow the same rule: no start means no due-date clause, and no end means
          // the start date is used for both bounds.
          if(jdcInicioVencimento.getDate() != null){
            query.append("and dataVencimento between '").append(DataUtil.asDate(jdcInicioVencimento.getDate(),"yyyy-MM-dd"));
            if(jdcFinalVencimento.getDate()!= null){
              query.append("' and '").append(DataUtil.asDate(jdcFinalVencimento.getDate(),"yyyy-MM-dd")).append("' ");
            }else{
              query.append("' and '").append(DataUtil.asDate(jdcInicioVencimento.getDate(),"yyyy-MM-dd")).append("' ");
            }
          }
          // Adds two placeholders and two values in the same order as the ? marks. Start "10" with
          // an empty end gives "and numero between ? and ? " bound to 10 and 10, and start 10 with
          // end 25 binds 10 and 25. An empty start skips the clause even if the end has a value.
          if(jtfNTitulosInicio.getText() != null && !jtfNTitulosInicio.getText().trim().equals("")){
            query.append("and numero between ?");
            parametros.add(Long.parseLong(jtfNTitulosInicio.getText().trim()));
            if(jtfNTitulosFinal.getText() != null && !jtfNTitulosFinal.getText().trim().equals("")){
              query.append(" and ? ");
              parametros.add(Long.parseLong(jtfNTitulosFinal.getText().trim()));
            }else{
              query.append(" and ? ");
              parametros.add(Long.parseLong(jtfNTitulosInicio.getText().trim()));
            }
          }
          // Series is matched by equality after trimming and is appended last, so its value is the
          // last entry in parametros, matching the last placeholder.
          if(jtfSerie.getText() != null && !jtfSerie.getText().trim().equals("")){
            query.append("and serie = ? ");
            parametros.add(jtfSerie.getText().trim());
          }
        }
        // The worker captures query and parametros, which are complete at this point; it is
        // created here but started only after the password check below.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
          @Override
          protected Void doInBackground() throws Exception {
            // Connection and statement are closed by try-with-resources after execute, also when
            // execute throws; such an exception then surfaces through get() in done().
            try(Connection conn = Database.get();
            PreparedStatement pst = conn.prepareStatement(query.toString())){
              // setObject takes 1-based indexes, hence i + 1; the list holds Long values for the
              // number range and a String for the series.
              for (int i = 0; i < parametros.size(); i++) {
                pst.setObject(i + 1, parametros.get(i));
              }
              // Runs the single update or delete; neither the result flag nor the affected row
              // count is read, so the user sees no count.
              pst.execute();
            }
            return null;
          }

          @Override
          protected void done() {
            try {
              get();
              progress.dispose();
              jbExecutar.setEnabled(true);
            } catch (Exception ex) {
              jbExecutar.setEnabled(true);
              progress.dispose();
              DialogException.open("Problemas ao executar ação", ex).get();
            }
          }
        };
        // A password remembered from an earlier run skips the prompt; the stored value is
        // lowercased before the comparison, so the match ignores case.
        if (senhaExecutar != null && senhaExecutar.toLowerCase().equals("senha-exemplo")) {
          worker.execute();
        }else{
          // The prompt is a confirm dialog holding a label and a JPasswordField; the
          // RequestFocusListener is registered as an ancestor listener, so it is notified when the
          // field is added to the dialog.
          JLabel jlSenha = new JLabel("Digite a senha para executar script!");
          JTextField jtfSenha = new JPasswordField();
          jtfSenha.addAncestorListener(new RequestFocusListener(false));
          Object[] componentes = {jlSenha, jtfSenha};
          int confirma = JOptionPane
            .showConfirmDialog(null, componentes, "Editor SQL", JOptionPane.OK_CANCEL_OPTION);
          // Pressing Cancel or closing the dialog returns something other than OK_OPTION and leads
          // to the else branch below.
          if (confirma == JOptionPane.OK_OPTION) {
            // The trimmed entry is stored before it is checked, so a correct one is remembered for
            // later runs, and a wrong one is cleared again right away.
            senhaExecutar = jtfSenha.getText().trim();
            if (senhaExecutar.toLowerCase().equals("senha-exemplo")) {
              worker.execute();
            } else {
              senhaExecutar = null;
              jbExecutar.setEnabled(true);
              progress.dispose();
              JOptionPane.showMessageDialog(null, "Senha incorreta!", "Aviso",  JOptionPane.WARNING_MESSAGE);
            }
          } else {
            // Undoes the setup from the start of the method: no password stays stored, the button
            // is re-enabled and the progress dialog closed, and the worker built above is dropped
            // without being started.
            senhaExecutar = null;
            jbExecutar.setEnabled(true);
            progress.dispose();
          }
        }
      }
      catch (Exception ex) {
        // Catches failures while building the statement or showing the prompt, such as a
        // NumberFormatException from an over-long title number. Failures of the statement itself
        // do not arrive here; they reach done() through get().
        jbExecutar.setEnabled(true); 
        progress.dispose();
        DialogException.open("Problemas ao executar ação", ex).get();
      }
    }

}
