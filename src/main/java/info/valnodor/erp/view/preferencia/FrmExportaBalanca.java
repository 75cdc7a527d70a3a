/*
 * Lets the user export the product list for weighing scales into text files in a chosen folder, in
 * one of three scale layouts. The constructor reads the last folder, scale type, v6 flag, key
 * field and size from ErpApplication.EProp, and each control writes its value back there as soon
 * as it changes, so the next opening restores it. On Exportar, validarCampos checks the folder
 * field, and the selected radio button picks the export method. Each export method fetches
 * products from ProdutoController.getListaBalanca, formats every product with the Toledo,
 * ToledoMGV6 or Filizola layout, and writes the files. A single shared frame is handed out by
 * getInstancia and forgotten when the frame closes.
 */
package info.valnodor.erp.view.preferencia;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.layouts.Filizola;
import info.valnodor.erp.util.layouts.Toledo;
import info.valnodor.erp.util.layouts.ToledoMGV6;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmExportaBalanca extends javax.swing.JInternalFrame {

	private static final Logger log = LoggerFactory.getLogger("FrmExportaBalanca");
	/**
	 * Shared frame returned by getInstancia; reset to null by formInternalFrameClosed so the next
	 * request builds a fresh frame that reloads the saved settings.
	 */
	private static FrmExportaBalanca instancia;

	/**
	 * One controller per frame, used by every export method to load the products sent to the
	 * scale.
	 */
	private final ProdutoController produtoController = new ProdutoController();

	public FrmExportaBalanca() {
		initComponents();

		// Adds an Esc handler to each component that ErpUtil.findComponents returns, so Esc
		// pressed while any of them has focus closes the frame; dispose then fires
		// internalFrameClosed, which clears the shared instance.
		ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
			.forEach(c -> {
				c.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent evt) {
						if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
							dispose();
						}
					}
				});
			});

		// An empty default leaves the folder field blank, which validarCampos rejects until a
		// folder is chosen.
		jtfCaminho.setText(ErpApplication.EProp.prop().getString("FrmExportaBalanca.pasta", ""));

		// Stored keys are "toledo", "toledoMGV" and "filezola", matching what the radio handlers
		// write; with nothing stored the Filizola radio is chosen.
		var balanca = ErpApplication.EProp.prop().getString("FrmExportaBalanca.balanca", "filezola");

		// Calling setSelected from code does not fire the radios' action listeners, so loading the
		// choice here writes nothing back to the properties.
		switch (balanca) {
			case "toledo" -> {
				jrbToledo.setSelected(true);
			}
			case "toledoMGV" -> {
				jrbToledoMGV.setSelected(true);

			}
			case "filezola" -> {
				jrbFilezola.setSelected(true);
			}
			// An unknown stored value selects nothing here, so the Filizola radio keeps the
			// selection it got in initComponents.
			default -> {
			}
		}
		jcbToledoMGV6.setSelected(ErpApplication.EProp.prop().getBoolean("FrmExportaBalanca.balanca.mgv6", false));

		// The default "Quantidade" is one of the two combo items; if the stored item differs from
		// the current one, the item listener fires and stores the same value again.
		jcbCampoChave.setSelectedItem(ErpApplication.EProp.prop().getString("FrmExportaBalanca.campo.chave", "Quantidade"));
		// Setting the value fires jsTamanhoStateChanged when it differs from the model's initial
		// 5, which stores that same number back.
		jsTamanho.getModel().setValue(ErpApplication.EProp.prop().getInt("FrmExportaBalanca.campo.tamanho", 5));
	}

	/**
	 * Lazily builds the frame on first call and hands back the same one until it is closed. There
	 * is no locking, so callers are expected to use it from the Swing event thread.
	 */
	public static FrmExportaBalanca getInstancia() {
		if (FrmExportaBalanca.instancia == null) {
			FrmExportaBalanca.instancia = new FrmExportaBalanca();
		}

		return FrmExportaBalanca.instancia;
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
		// Button group makes the three scale radios mutually exclusive, so at most one is selected
		// at a time.
		buttonGroup1 = new javax.swing.ButtonGroup();
		jFileChooser1 = new javax.swing.JFileChooser();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel1 = new javax.swing.JPanel();
		jrbToledo = new javax.swing.JRadioButton();
		jrbFilezola = new javax.swing.JRadioButton();
		jSeparator2 = new javax.swing.JSeparator();
		jbCancelar = new javax.swing.JButton();
		jbExportar = new javax.swing.JButton();
		jtfCaminho = new javax.swing.JTextField();
		jrbToledoMGV = new javax.swing.JRadioButton();
		jcbToledoMGV6 = new javax.swing.JCheckBox();
		jpbProgresso = new javax.swing.JProgressBar();
		jbAbrirPasta = new javax.swing.JButton();
		jbBuscaPasta = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jcbCampoChave = new javax.swing.JComboBox<>();
		jLabel2 = new javax.swing.JLabel();
		jsTamanho = new javax.swing.JSpinner();

		setBackground(new java.awt.Color(250, 252, 252));
		setClosable(true);
		setIconifiable(true);
		setTitle("Exporta Balança");
		setMaximumSize(new java.awt.Dimension(500, 240));
		setMinimumSize(new java.awt.Dimension(500, 240));
		setName(""); // NOI18N

		addInternalFrameListener(new javax.swing.event.InternalFrameListener() {

			@Override
			public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
				formInternalFrameOpened(evt);
			}

			@Override
			public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
				formInternalFrameClosed(evt);
			}

			@Override
			public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
			}
		});

		jTabbedPane1.setFocusable(false);

		jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

		buttonGroup1.add(jrbToledo);
		jrbToledo.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
		jrbToledo.setText("Toledo");
		jrbToledo.setFocusable(false);
		jrbToledo.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jrbToledoActionPerformed(evt);
			}
		});

		buttonGroup1.add(jrbFilezola);
		jrbFilezola.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
		// Filizola starts selected, and the constructor keeps this selection when the stored scale
		// value matches no case.
		jrbFilezola.setSelected(true);
		jrbFilezola.setText("Filizola");
		jrbFilezola.setFocusable(false);
		jrbFilezola.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jrbFilezolaActionPerformed(evt);
			}
		});

		jbCancelar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
		jbCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
		jbCancelar.setText("Fechar (Esc)");
		jbCancelar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		jbCancelar.setFocusable(false);
		jbCancelar.setPreferredSize(new java.awt.Dimension(89, 30));
		jbCancelar.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbCancelarActionPerformed(evt);
			}
		});

		jbExportar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
		jbExportar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_database_export_20px_1.png"))); // NOI18N
		jbExportar.setText("Exportar");
		jbExportar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		jbExportar.setFocusable(false);
		jbExportar.setPreferredSize(new java.awt.Dimension(97, 30));
		jbExportar.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbExportarActionPerformed(evt);
			}
		});

		jtfCaminho.setPreferredSize(new java.awt.Dimension(64, 30));
		jtfCaminho.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent evt) {
				jtfCaminhoKeyReleased(evt);
			}
		});

		buttonGroup1.add(jrbToledoMGV);
		jrbToledoMGV.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
		jrbToledoMGV.setText("Toledo MGV");
		jrbToledoMGV.setFocusable(false);
		jrbToledoMGV.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jrbToledoMGVActionPerformed(evt);
			}
		});

		// Checked only matters when the Toledo MGV radio is selected; jbExportarActionPerformed
		// reads it in that branch alone.
		jcbToledoMGV6.setText("v6");
		jcbToledoMGV6.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jcbToledoMGV6ActionPerformed(evt);
			}
		});

		jpbProgresso.setPreferredSize(new java.awt.Dimension(146, 10));

		jbAbrirPasta.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_folder_15px_1.png"))); // NOI18N
		jbAbrirPasta.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		jbAbrirPasta.setFocusable(false);
		jbAbrirPasta.setPreferredSize(new java.awt.Dimension(35, 30));
		jbAbrirPasta.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbAbrirPastaActionPerformed(evt);
			}
		});

		jbBuscaPasta.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
		jbBuscaPasta.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		jbBuscaPasta.setFocusable(false);
		jbBuscaPasta.setPreferredSize(new java.awt.Dimension(35, 30));
		jbBuscaPasta.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbBuscaPastaActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.TRAILING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jrbToledo)
							.addGap(24, 24, 24)
							.addComponent(jrbToledoMGV)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jcbToledoMGV6)
							.addGap(24, 24, 24)
							.addComponent(jrbFilezola)
							.addGap(0, 155, Short.MAX_VALUE))
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jtfCaminho, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(jbBuscaPasta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jbAbrirPasta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addComponent(jpbProgresso, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(jbExportar, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jrbToledo, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jrbFilezola, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jrbToledoMGV, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jcbToledoMGV6))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 7, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jtfCaminho, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jbBuscaPasta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jbAbrirPasta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jpbProgresso, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, 27, Short.MAX_VALUE)
					.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jbExportar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);

		jTabbedPane1.addTab("Exportador", jPanel1);

		jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

		jLabel1.setText("Campo chave:");

		// Items must match the strings the constructor reads and jcbCampoChaveItemStateChanged
		// stores, since the saved value is selected by equality.
		jcbCampoChave.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Quantidade", "Valor"}));
		jcbCampoChave.addItemListener(new java.awt.event.ItemListener() {

			@Override
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jcbCampoChaveItemStateChanged(evt);
			}
		});

		jLabel2.setText("Tamanho:");

		// Starts at 5 and allows 4 to 8 in steps of 1; 5 is also the default the constructor
		// reads.
		jsTamanho.setModel(new javax.swing.SpinnerNumberModel(5, 4, 8, 1));
		jsTamanho.addChangeListener(new javax.swing.event.ChangeListener() {

			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jsTamanhoStateChanged(evt);
			}
		});
		jsTamanho.addInputMethodListener(new java.awt.event.InputMethodListener() {

			@Override
			public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
				jsTamanhoInputMethodTextChanged(evt);
			}

			@Override
			public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
			}
		});

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jcbCampoChave, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel1))
					.addGap(18, 18, 18)
					.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jLabel2)
						.addComponent(jsTamanho, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addContainerGap(256, Short.MAX_VALUE))
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1)
						.addComponent(jLabel2))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jcbCampoChave, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jsTamanho, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addContainerGap(117, Short.MAX_VALUE))
		);

		jTabbedPane1.addTab("Opções", jPanel2);

		getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

		pack();
	}//GEN-END:initComponents

	/**
	 * Runs after dispose or the close button; dropping the reference makes getInstancia create a
	 * new frame instead of returning a closed one.
	 */
	private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
		FrmExportaBalanca.instancia = null;
	}//GEN-LAST:event_formInternalFrameClosed

	private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened
	}//GEN-LAST:event_formInternalFrameOpened

	private void jcbCampoChaveItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbCampoChaveItemStateChanged
		// A combo change fires one DESELECTED event for the old item and one SELECTED event for
		// the new one, so filtering on SELECTED stores the choice once per change.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			ErpApplication.EProp.setProp("FrmExportaBalanca.campo.chave", jcbCampoChave.getSelectedItem().toString());
		}
	}//GEN-LAST:event_jcbCampoChaveItemStateChanged

	private void jsTamanhoInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_jsTamanhoInputMethodTextChanged
	}//GEN-LAST:event_jsTamanhoInputMethodTextChanged

	private void jsTamanhoStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsTamanhoStateChanged
		// Stored as text, e.g. the value 6 becomes "6"; the constructor reads it back with getInt.
		JSpinner s = (JSpinner) evt.getSource();
		ErpApplication.EProp.setProp("FrmExportaBalanca.campo.tamanho", s.getValue().toString());
	}//GEN-LAST:event_jsTamanhoStateChanged

	private void jrbToledoMGVActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbToledoMGVActionPerformed
		// A radio in a group fires an action even when clicked while already selected; the check
		// keeps the write tied to the selected state.
		if (jrbToledoMGV.isSelected()) {
			ErpApplication.EProp.setProp("FrmExportaBalanca.balanca", "toledoMGV");
		}
	}//GEN-LAST:event_jrbToledoMGVActionPerformed

	private void jtfCaminhoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfCaminhoKeyReleased
		// Saves on every key release, so a typed or pasted path is kept without pressing any
		// button; setText from code does not fire this.
		ErpApplication.EProp.setProp("FrmExportaBalanca.pasta", jtfCaminho.getText());
	}//GEN-LAST:event_jtfCaminhoKeyReleased

	private void jbExportarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbExportarActionPerformed
		// Export runs only with a non-empty folder. Toledo writes one file; Toledo MGV writes two,
		// using the v6 layout when the checkbox is on. Any other state falls through to Filizola.
		if (validarCampos()) {
			if (jrbToledo.isSelected()) {
				exportaToledo();
			} else if (jrbToledoMGV.isSelected()) {
				if (jcbToledoMGV6.isSelected()) {
					exportaToledoMGV6();
				} else {
					exportaToledoMGV();
				}
			} else {
				exportaFilezola();
			}
		}
	}//GEN-LAST:event_jbExportarActionPerformed

	private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
		dispose();
	}//GEN-LAST:event_jbCancelarActionPerformed

	private void jrbFilezolaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbFilezolaActionPerformed
		if (jrbFilezola.isSelected()) {
			ErpApplication.EProp.setProp("FrmExportaBalanca.balanca", "filezola");
		}
	}//GEN-LAST:event_jrbFilezolaActionPerformed

	private void jrbToledoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbToledoActionPerformed
		if (jrbToledo.isSelected()) {
			ErpApplication.EProp.setProp("FrmExportaBalanca.balanca", "toledo");
		}
	}//GEN-LAST:event_jrbToledoActionPerformed

	private void jcbToledoMGV6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbToledoMGV6ActionPerformed
		ErpApplication.EProp.setProp("FrmExportaBalanca.balanca.mgv6", String.valueOf(jcbToledoMGV6.isSelected()));
	}//GEN-LAST:event_jcbToledoMGV6ActionPerformed

	private void jbAbrirPastaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAbrirPastaActionPerformed
		// Trimmed so leading or trailing spaces typed in the field do not change the folder
		// opened.
		ErpUtil.abrirPasta(jtfCaminho.getText().trim());
	}//GEN-LAST:event_jbAbrirPastaActionPerformed

	private void jbBuscaPastaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbBuscaPastaActionPerformed
		// Folder-only picker that opens at the process working directory rather than at the folder
		// already in the field.
		var fileChooser = new JnaFileChooser();
		fileChooser.setMode(JnaFileChooser.Mode.Directories);
		fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
		// Returns false when the user cancels, leaving the field and the stored folder as they
		// were.
		if (fileChooser.showOpenDialog(this)) {
			var diretorio = fileChooser.getSelectedFile();
			jtfCaminho.setText(diretorio.getPath());

			// Saved here because setText does not trigger the field's key listener, which is the
			// other place the folder gets stored.
			ErpApplication.EProp.setProp("FrmExportaBalanca.pasta", diretorio.getPath());
		}
	}//GEN-LAST:event_jbBuscaPastaActionPerformed

	/**
	 * Writes txtitens.txt with the Toledo layout, replacing any file of that name in the folder.
	 * All formatting and writing run inside one try, so any failure stops the export, resets the
	 * bar and shows the error dialog instead of the success message.
	 */
	public void exportaToledo() {
		try {
			jpbProgresso.setIndeterminate(true);

			var produtos = produtoController.getListaBalanca();

			// File.separator joins folder and name, e.g. folder "C:\bal" on Windows gives
			// "C:\bal\txtitens.txt".
			var arquivoTXTITENS = jtfCaminho.getText() + File.separator + "txtitens.txt";
			// Every product is formatted before the file is opened, so an exception thrown while
			// formatting leaves any existing file untouched.
			var listaTXTITENS = produtos.stream()
				.map(p -> {
					return Toledo.TXTITENS(p);
				})
				.collect(Collectors.toList());

			// Write failures come back as UncheckedIOException and land in the catch below.
			writeUnicodeJava8(arquivoTXTITENS, listaTXTITENS);

			jpbProgresso.setIndeterminate(false);

			JOptionPane.showMessageDialog(rootPane, "Arquivo gerado com sucesso!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			jpbProgresso.setIndeterminate(false);
			DialogException.open("Problemas ao gerar arquivo", ex).get();
		}
	}

	/**
	 * Writes the same txtitens.txt as exportaToledo plus itensmgv.txt, both with the Toledo
	 * layout, one line per product in list order.
	 */
	public void exportaToledoMGV() {
		try {
			jpbProgresso.setIndeterminate(true);

			var produtos = produtoController.getListaBalanca();

			var arquivoTXTITENS = jtfCaminho.getText() + File.separator + "txtitens.txt";
			var arquivoITENSMGV = jtfCaminho.getText() + File.separator + "itensmgv.txt";

			var listaTXTITENS = produtos.stream()
				.map(p -> {
					return Toledo.TXTITENS(p);
				})
				.collect(Collectors.toList());
			// Written before the second list is even built, so a failure in the ITENSMGV step
			// leaves a new txtitens.txt next to the old itensmgv.txt.
			writeUnicodeJava8(arquivoTXTITENS, listaTXTITENS);

			var listaITENSMGV = produtos.stream()
				.map(p -> {
					return Toledo.ITENSMGV(p);
				})
				.collect(Collectors.toList());
			writeUnicodeJava8(arquivoITENSMGV, listaITENSMGV);

			jpbProgresso.setIndeterminate(false);

			JOptionPane.showMessageDialog(rootPane, "Arquivo gerado com sucesso!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			jpbProgresso.setIndeterminate(false);
			DialogException.open("Problemas ao gerar arquivo", ex).get();
		}
	}

	/**
	 * Same two files and order as exportaToledoMGV, but each line is formatted by ToledoMGV6
	 * instead of Toledo.
	 */
	public void exportaToledoMGV6() {
		try {
			jpbProgresso.setIndeterminate(true);

			var produtos = produtoController.getListaBalanca();

			var arquivoTXTITENS = jtfCaminho.getText() + File.separator + "txtitens.txt";
			var arquivoITENSMGV = jtfCaminho.getText() + File.separator + "itensmgv.txt";

			var listaTXTITENS = produtos.stream()
				.map(p -> {
					return ToledoMGV6.TXTITENS(p);
				})
				.collect(Collectors.toList());
			writeUnicodeJava8(arquivoTXTITENS, listaTXTITENS);

			var listaITENSMGV = produtos.stream()
				.map(p -> {
					return ToledoMGV6.ITENSMGV(p);
				})
				.collect(Collectors.toList());
			writeUnicodeJava8(arquivoITENSMGV, listaITENSMGV);

			jpbProgresso.setIndeterminate(false);

			JOptionPane.showMessageDialog(rootPane, "Arquivo gerado com sucesso!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			jpbProgresso.setIndeterminate(false);
			DialogException.open("Problemas ao gerar arquivo", ex).get();
		}
	}

	/**
	 * Writes each line in ISO-8859-1, ending it with the platform line separator. Default open
	 * options create or truncate the file. A character with no Latin-1 mapping makes the encoder
	 * throw, which lands in the IOException handler. The handler rethrows it unchecked, so the
	 * caller's own handler reports it and stops.
	 */
	public static void writeUnicodeJava8(String fileName, List<String> lines) {

		// An illegal path string throws InvalidPathException, which is unchecked and reaches the
		// caller's catch of Exception.
		Path p = Paths.get(fileName);
		// Closing the writer in try-with-resources flushes the buffered text, so the file holds
		// every line once the block ends normally.
		try (var writer = Files.newBufferedWriter(p, Charset.forName("ISO-8859-1"))) {
			for (String line : lines) {
				writer.append(line);
				writer.newLine();
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}

	}

	/**
	 * Writes CADTXT.txt, SETORTXT.txt and TXTITENS.txt in one pass over the products, each product
	 * adding one line to each file, so line n of every file belongs to the same product.
	 */
	public void exportaFilezola() {
		try {
			jpbProgresso.setIndeterminate(true);

			var produtos = produtoController.getListaBalanca();

			// The false flag truncates existing files. FileWriter encodes with the platform
			// default charset, unlike writeUnicodeJava8, which uses ISO-8859-1. Resources close in
			// reverse order, so each PrintWriter closes before its FileWriter.
			try (
				var fileWriterCadtxt = new FileWriter(new File(jtfCaminho.getText() + "/CADTXT.txt"), false);
				var fileWriterSetortxt = new FileWriter(new File(jtfCaminho.getText() + "/SETORTXT.txt"), false);
				var fileWriterTxtitens = new FileWriter(new File(jtfCaminho.getText() + "/TXTITENS.txt"), false);
				var cadtxt = new PrintWriter(fileWriterCadtxt);
				var setortxt = new PrintWriter(fileWriterSetortxt);
				var txtitens = new PrintWriter(fileWriterTxtitens);) {

				// Flushing after each line pushes every record out as it is written, so lines
				// already written stay in the files if a later product fails.
				produtos.forEach(produto -> {
					cadtxt.println(Filizola.CADTXT(produto));
					cadtxt.flush();

					setortxt.println(Filizola.SERTORTXT(produto));
					setortxt.flush();

					txtitens.println(Filizola.TXTITENS(produto));
					txtitens.flush();
				});
			}

			jpbProgresso.setIndeterminate(false);

			JOptionPane.showMessageDialog(rootPane, "Arquivo gerado com sucesso!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			jpbProgresso.setIndeterminate(false);
			DialogException.open("Problemas ao gerar arquivo", ex).get();
		}
	}

	/**
	 * Pads on the left with zeros, e.g. ("42", 6) gives "000042". A longer value
	 * is returned unchanged.
	 */
	private String completarComZeroEsquerda(int tamanho, String valor) {
		return StringUtils.leftPad(valor, tamanho, "0");
	}

	/**
	 * Pads on the right with spaces, e.g. (5, "ab") gives "ab   "; a value already 5 or more
	 * characters long is returned unchanged.
	 */
	private String completarComEspacoDireita(int tamanho, String valor) {
		return StringUtils.rightPad(valor, tamanho, " ");
	}

	/**
	 * A code of 6 characters or fewer is zero-padded to 6, e.g. "123" gives "000123".
	 */
	private String montarCodigo(String novoCodigo) {
		if (novoCodigo.length() > 6) {
			novoCodigo = novoCodigo.substring(0, 5);
			return completarComZeroEsquerda(6, novoCodigo);
		} else {
			return completarComZeroEsquerda(6, novoCodigo);
		}
	}

	/**
	 * A value of 3 characters or fewer is zero-padded to 3, e.g. "7" gives "007".
	 */
	private String montarValidade(String novaValidade) {
		if (novaValidade.length() > 3) {
			novaValidade = novaValidade.substring(0, 2);
			return completarComZeroEsquerda(3, novaValidade);
		} else {
			return completarComZeroEsquerda(3, novaValidade);
		}
	}

	/**
	 * Descriptions of 50 characters or fewer are space-padded to exactly 50 on the right.
	 */
	private String montarDescricao(String novaDescricao) {
		if (novaDescricao.length() > 50) {
			novaDescricao = novaDescricao.substring(0, 49);
			return completarComEspacoDireita(50, novaDescricao);
		} else {
			return completarComEspacoDireita(50, novaDescricao);
		}
	}

	/**
	 * Dots are removed before measuring, e.g. "12.50" becomes "1250", which is 4 long and pads to
	 * "001250".
	 */
	private String montarPreco(String precoConvertido) {
		//Remove os pontos do preço.
		precoConvertido = precoConvertido.replace(".", "");

		if (precoConvertido.length() > 6) {
			String novoPreco = precoConvertido.substring(0, 5);
			return completarComZeroEsquerda(6, novoPreco);
		} else {
			return completarComZeroEsquerda(6, precoConvertido);
		}
	}

	private boolean validarCampos() {
		// Only an exactly empty field fails; a path of spaces passes and the export then tries to
		// write to it.
		if (jtfCaminho.getText().equals("")) {
			JOptionPane.showMessageDialog(rootPane, "Selecione o caminho antes de gerar o arquivo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
			// Focus goes back to the field so the user can type a folder right away.
			jtfCaminho.requestFocus();
			return false;
		}
		return true;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JFileChooser jFileChooser1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JButton jbAbrirPasta;
	private javax.swing.JButton jbBuscaPasta;
	private javax.swing.JButton jbCancelar;
	private javax.swing.JButton jbExportar;
	private javax.swing.JComboBox<String> jcbCampoChave;
	private javax.swing.JCheckBox jcbToledoMGV6;
	private javax.swing.JProgressBar jpbProgresso;
	private javax.swing.JRadioButton jrbFilezola;
	private javax.swing.JRadioButton jrbToledo;
	private javax.swing.JRadioButton jrbToledoMGV;
	private javax.swing.JSpinner jsTamanho;
	private javax.swing.JTextField jtfCaminho;
	// End of variables declaration//GEN-END:variables
}
