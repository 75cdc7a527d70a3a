/*
 * Shows a dialog with a company's name, CPF/CNPJ, I.E. and key expiry date, and offers three ways
 * out. "Verificar Situação" asks CrmService on a background worker to recheck the key, and closes
 * the dialog if it answers true. A six-digit code that matches the current TOTP for the shared
 * secret stores a new encrypted key valid for three more days, both in the database and on the
 * given Empresa object, then closes after three seconds. "Finalizar sistema" exits the JVM. The
 * close button only disposes the dialog when the same CRM check passes.
 */
package info.valnodor.erp.view.ajuda;

import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.EmpresaController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.service.ativacao.AtivacaoUtil;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.model.ChaveDeAcesso;
import info.valnodor.erp.util.AesCipher;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.OTPUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.InvalidKeyException;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AcessoChaveAtivacao extends JDialog {

	private static final Logger log = LoggerFactory.getLogger("AcessoChaveAtivacao");
	
	/**
	 * Drag anchor, the cursor offset inside the dialog recorded on mouse press. It is static, so
	 * every instance shares one anchor.
	 */
	private static final Point point = new Point();

	/**
	 * Built with the library defaults, so it yields 6-digit codes that match the ###-### mask of
	 * the code field.
	 */
	private static final TimeBasedOneTimePasswordGenerator totpGenerator = new TimeBasedOneTimePasswordGenerator();

	/**
	 * Taken from the Spring context in the constructor, after the Swing components exist.
	 */
	private final CrmService crmService;

	private static final EmpresaController empresaController = new EmpresaController();

	/**
	 * Held for the CRM checks and mutated in place when a valid OTP is entered, so callers holding
	 * the same object see the new key and demo flag.
	 */
	private final Empresa empresa;

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JPanel jPanel1;
	private JButton jbFinalizarSistema;
	private JButton jbVerificarSituacao;
	private JFormattedTextField jftfCodigoOTP;
	/**
	 * These labels are static, so each new dialog replaces the references left here by the
	 * previous one.
	 */
	public static JLabel jlCnpj;
	public static JLabel jlExpiracao;
	public static JLabel jlIe;
	public static JLabel jlRazaoSocial;
	private JPanel jpPrincipal;

	/**
	 * Points notifications at the new dialog so toasts appear over it. Because the dialog is
	 * application-modal, setVisible(true) blocks here until the dialog is disposed.
	 */
	public static void open(Window parent, Empresa empresa) {
		AcessoChaveAtivacao acessoChaveAtivacao = new AcessoChaveAtivacao(parent, true, empresa);
		Notifications.getInstance().setWindow(acessoChaveAtivacao);
		acessoChaveAtivacao.setVisible(true);
	}

	public AcessoChaveAtivacao(Window parent, boolean modal, Empresa empresa) {
		super(parent);

		// janela modal bloqueia as outras a frente
		super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

		this.initComponents();

		// This lookup comes after initComponents, but nothing in the UI setup depends on it. The
		// service is only used later, by the close handler, the verify button and
		// permiteFecharJanela.
		crmService = SpringContext.getBean(CrmService.class);

		// centralizando janela
		if (parent != null) {
			// Centres on the parent's screen rather than the parent window. For example, bounds
			// x=0 and width=1920 with a 742-wide dialog give x = 0 + 960 - 371 = 589. The size is
			// already known because initComponents called pack().
			GraphicsConfiguration gc = parent.getGraphicsConfiguration();
			Rectangle bounds = gc.getBounds();
			super.setLocation(
			    (bounds.x + (bounds.width / 2) - (super.getWidth() / 2)),
			    (bounds.y + (bounds.height / 2) - (super.getHeight() / 2)));
		} else {
			super.setLocationRelativeTo(null);
		}

		super.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Stores where inside the dialog the press happened, so a drag can keep that point
				// under the cursor.
				AcessoChaveAtivacao.point.x = e.getX();
				AcessoChaveAtivacao.point.y = e.getY();
			}
		});

		super.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// The event coordinates are relative to the dialog, so the move equals the
				// cursor's drift from the anchor. A press at (100,20) followed by a drag event at
				// (110,25) moves the dialog by (10,5).
				Point p = AcessoChaveAtivacao.this.getLocation();
				AcessoChaveAtivacao.this.setLocation(p.x + e.getX() - AcessoChaveAtivacao.point.x,
						p.y + e.getY() - AcessoChaveAtivacao.point.y);
			}
		});
		
		super.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The check runs synchronously on the event thread. While the key is not
				// confirmed, the close button only shows a warning, because initComponents set
				// DO_NOTHING_ON_CLOSE.
				if (!permiteFecharJanela()) {
					Notifications.getInstance().show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Chave inválida para continuar!");
				}else {
					// Hands notifications back to the parent before disposing, so later toasts
					// don't target a closed dialog.
					Notifications.getInstance().setWindow(parent);
					dispose();
				}
			}
		});

		// Style-class client properties that colour the exit button as a danger action and the
		// verify button as the primary one.
		jbFinalizarSistema.putClientProperty("FlatLaf.styleClass", "danger");
		jbVerificarSituacao.putClientProperty("FlatLaf.styleClass", "primary");

		this.empresa = empresa;
		jlRazaoSocial.setText(empresa.getNome());
		jlCnpj.setText(FormatterUtil.formatarCPFCNPJ(empresa.getCpfCnpj()));
		jlIe.setText(empresa.getIe());
		try {
			// Decodes the stored access key only to show its expiry as dd/MM/yyyy.
			ChaveDeAcesso chave = AtivacaoUtil.chave(empresa.getChaveAcesso());
			jlExpiracao.setText(DataUtil.asDate(chave.getDataExpiracao(), "dd/MM/yyyy"));
		} catch (Exception ex) {
			// chave ilegível: a expiração continua exibindo "-"
		}
		
		jftfCodigoOTP.addKeyListener(new KeyAdapter() {
			// Runs on every key release, but a code is only checked once all six mask slots hold
			// digits. Partial entries still contain the mask's placeholders, so they fail the
			// pattern. Each release with a full but wrong code shows the warning again.
			public void keyReleased(KeyEvent e) {
				String codigoOtp = jftfCodigoOTP.getText();
				if(codigoOtp.matches("\\d{3}-\\d{3}")) {
					// Dropping the dash turns "012-345" into 12345. The leading zero is lost on
					// both sides because the generator also returns an int, so the comparison
					// still holds.
					int validar = Integer.parseInt(codigoOtp.replaceAll("\\D", ""));
					validarCodigoOTP(validar);
				}
			}
		});
	}

	/**
	 * Delegates to the CRM service. True means the company's access key is currently accepted, and
	 * only then may the window close.
	 */
	private boolean permiteFecharJanela() {
		return crmService.verificarSituacaoChaveDeAcesso(empresa);
	}

	/**
	 * Builds the key from the application's encoded OTP secret and computes the code for the
	 * current instant. Only an exact match with the typed code grants temporary access. A mismatch
	 * shows a warning, and a key the generator rejects surfaces as InvalidKeyException in a
	 * message box.
	 */
	private void validarCodigoOTP(final int codigoOtp) throws HeadlessException, NumberFormatException{
		try {
			String secretKeyString = ErpApplication.getEvoluTIOTP();
			SecretKey secretKey = OTPUtil.getSecretKeyFromEncodedString(secretKeyString,
					totpGenerator.getAlgorithm());

			Instant now = Instant.now();
			
			// Uses only the current time step, so a code is accepted only while it is current. A
			// code computed a moment before a step boundary can fail right after it.
			int otp = totpGenerator.generateOneTimePassword(secretKey, now);
			
			if (codigoOtp == otp) {
				
				// Locks the field so further key releases cannot start a second worker while this
				// one runs.
				jftfCodigoOTP.setEnabled(false);
				
				SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
					
					@Override
					protected Void doInBackground() throws Exception {
						Notifications.getInstance().show(Notifications.Type.SUCCESS, Notifications.Location.TOP_CENTER, "Código OTP valido, janela irá fechar em 3s...!");
						
						// LocalDate.toString gives ISO yyyy-MM-dd, so a code entered on 2024-01-10
						// yields "2024-01-13".
						String dateExpiration = LocalDate.now().plusDays(3).toString(); // + 3 dias de acesso
				        // Stores only the digits of the CPF/CNPJ, so "12.345.678/0001-90" becomes
				        // "12345678000190".
				        String cnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
				        String ie = empresa.getIe();
				        // Semicolon-separated plaintext: a fixed prefix, the CNPJ digits, the new
				        // expiry and the I.E. The key text read back by AtivacaoUtil.chave is
				        // built from this layout.
				        String plainText = String.format("EvoluTI;%s;%s;%s", cnpj, dateExpiration, ie); 
						
	        			// Encrypted with the application's AES secret, and its string form becomes
	        			// the company's new stored key.
	        			AesCipher encrypted = AesCipher.encrypt(ErpApplication.getValnoDorSecretKey(), plainText);
					
						// The database is updated first and the in-memory Empresa second, so the
						// shown object only changes after the update call returns. The true
						// argument sets the demo flag, matching the setDemo(true) below.
						empresaController.updateAccessKey(String.valueOf(encrypted), true, empresa.getId());
						
						empresa.setChaveAcesso(String.valueOf(encrypted));
						empresa.setDemo(true);
						
						// Holds the worker for three seconds so the success toast stays readable
						// before done() disposes the dialog.
						TimeUnit.SECONDS.sleep(3);
						return null;
					}
					
					@Override
					protected void done() {
						// done() runs on the event thread after the sleep. It closes the dialog
						// without calling get(), so any exception thrown in doInBackground is not
						// reported here.
						dispose();
					}
				};
				worker.execute();
				
			}else {
				Notifications.getInstance().show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Código OTP inválido!");
			}
		} catch (InvalidKeyException ex) {
			// Reached when the decoded secret is not a usable key for the generator's algorithm.
			JOptionPane.showMessageDialog(this.rootPane, "Não possível validar OTP!\n\n" + ex.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jpPrincipal = new JPanel();
		jPanel1 = new JPanel();
		jlExpiracao = new JLabel();
		jLabel4 = new JLabel();
		jLabel1 = new JLabel();
		jlCnpj = new JLabel();
		jLabel2 = new JLabel();
		jlRazaoSocial = new JLabel();
		jLabel6 = new JLabel();
		jlIe = new JLabel();
		jbVerificarSituacao = new JButton();
		jLabel3 = new JLabel();
		jftfCodigoOTP = new JFormattedTextField();
		jLabel5 = new JLabel();
		jbFinalizarSistema = new JButton();

		// Leaves closing to the windowClosing listener, which decides whether the dialog may go.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle("ValnoDor - Chave de ativação");
		// Always on top, so the other windows of the application cannot cover the dialog while it
		// is open.
		setAlwaysOnTop(true);
		setIconImage(new ImageIcon(getClass().getResource("/icons/icon.png")).getImage());
		setMinimumSize(new Dimension(742, 333));

		jpPrincipal.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));

		jlExpiracao.setBackground(new Color(204, 204, 204));
		jlExpiracao.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		jlExpiracao.setText("-");
		jlExpiracao.setHorizontalTextPosition(SwingConstants.CENTER);

		jLabel4.setBackground(new Color(204, 204, 204));
		jLabel4.setFont(new Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel4.setText("Expiração:");

		jLabel1.setBackground(new Color(204, 204, 204));
		jLabel1.setFont(new Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel1.setText("CPF/CNPJ:");

		jlCnpj.setBackground(new Color(204, 204, 204));
		jlCnpj.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		jlCnpj.setText("-");

		jLabel2.setBackground(new Color(204, 204, 204));
		jLabel2.setFont(new Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel2.setText("Razão Social:");

		jlRazaoSocial.setBackground(new Color(204, 204, 204));
		jlRazaoSocial.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		jlRazaoSocial.setText("-");

		jLabel6.setBackground(new Color(204, 204, 204));
		jLabel6.setFont(new Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel6.setText("I.E.:");

		jlIe.setBackground(new Color(204, 204, 204));
		jlIe.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		jlIe.setText("-");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
		        .setHorizontalGroup(
		            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                    .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
		                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                                    .addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel2)
		                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                            .addComponent(jlRazaoSocial, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		                                    .addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel4)
		                                            .addGap(5, 5, 5).addComponent(jlExpiracao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		                                    .addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel1)
		                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                                            .addComponent(jlCnpj, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
		                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel6)
		                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                            .addComponent(jlIe, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
		                                            .addGap(31, 31, 31)))));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
		                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                        .addComponent(jLabel2).addComponent(jlRazaoSocial))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jLabel1)
		                        .addGroup(
		                            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                                    .addComponent(jlCnpj)
		                                    .addComponent(jLabel6)
		                                    .addComponent(jlIe)))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jLabel4)
		                        .addComponent(jlExpiracao))
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		jbVerificarSituacao.setFont(new Font("Segoe UI Semibold", 0, 12)); // NOI18N
		jbVerificarSituacao.setText("Verificar Situação");
		jbVerificarSituacao.setActionCommand("");
		jbVerificarSituacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbVerificarSituacao.setFocusPainted(false);
		jbVerificarSituacao.setPreferredSize(new Dimension(175, 55));
		jbVerificarSituacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbVerificarSituacaoActionPerformed(evt);
			}
		});

		jLabel3.setFont(new Font("Segoe UI Semibold", 0, 26)); // NOI18N
		jLabel3.setText(
		    "<html>Não foi localizado o pagamento referente a renovação da mensalidade do sistema, contate o suporte ou insira um código de liberação abaixo:"); // NOI18N

		// The mask allows only six digits split by a dash. ParseException can only come from an
		// invalid mask string.
		try {
			jftfCodigoOTP.setFormatterFactory(
			    new DefaultFormatterFactory(new MaskFormatter("###-###")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		jftfCodigoOTP.setHorizontalAlignment(SwingConstants.CENTER);
		jftfCodigoOTP.setFont(new Font("Segoe UI Semibold", 0, 38)); // NOI18N
		jftfCodigoOTP.setPreferredSize(new Dimension(237, 55));

		jLabel5.setFont(new Font("Segoe UI", 0, 24)); // NOI18N
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setText("ou");

		jbFinalizarSistema.setFont(new Font("Segoe UI Semibold", 0, 12)); // NOI18N
		jbFinalizarSistema.setText("Finalizar sistema");
		jbFinalizarSistema.setActionCommand("");
		jbFinalizarSistema.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbFinalizarSistema.setFocusPainted(false);
		jbFinalizarSistema.setPreferredSize(new Dimension(140, 55));
		jbFinalizarSistema.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbFinalizarSistemaActionPerformed(evt);
			}
		});

		GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
		jpPrincipal.setLayout(jpPrincipalLayout);
		jpPrincipalLayout
		        .setHorizontalGroup(
		            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                    .addGroup(jpPrincipalLayout.createSequentialGroup().addContainerGap()
		                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                                    .addGroup(jpPrincipalLayout.createSequentialGroup().addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 0,
		                                        Short.MAX_VALUE)
		                                            .addContainerGap())
		                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
		                                            .addComponent(jftfCodigoOTP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                                            .addGap(18, 18, 18).addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
		                                            .addGap(18, 18, 18).addComponent(jbVerificarSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                                                GroupLayout.PREFERRED_SIZE)
		                                            .addGap(0, 0, Short.MAX_VALUE))
		                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
		                                            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                                                GroupLayout.PREFERRED_SIZE)
		                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE).addComponent(jbFinalizarSistema,
		                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                                                GroupLayout.PREFERRED_SIZE)))));
		jpPrincipalLayout.setVerticalGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jpPrincipalLayout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jftfCodigoOTP, GroupLayout.PREFERRED_SIZE,
		                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addGroup(jpPrincipalLayout
		                                .createParallelGroup(GroupLayout.Alignment.TRAILING, false)
		                                .addComponent(jLabel5, GroupLayout.Alignment.LEADING,
		                                    GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
		                                    Short.MAX_VALUE)
		                                .addComponent(jbVerificarSituacao,
		                                    GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE,
		                                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                .addGroup(
		                    jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
		                            .addComponent(jPanel1,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                                GroupLayout.PREFERRED_SIZE)
		                            .addComponent(jbFinalizarSistema,
		                                GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		getContentPane().add(jpPrincipal, BorderLayout.CENTER);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jbVerificarSituacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbVerificarSituacaoActionPerformed
		// Runs the CRM check off the event thread so the dialog stays responsive while the service
		// answers.
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>(){

			@Override
			protected Boolean doInBackground() throws Exception {
				jbVerificarSituacao.setEnabled(false);
				return crmService.verificarSituacaoChaveDeAcesso(empresa);
			}
			
			@Override
			protected void done() {
				try {
					// get() runs in done(), so it doesn't block, and any failure from
					// doInBackground arrives here as ExecutionException.
					boolean validarChaveCrm = get();
					jbVerificarSituacao.setEnabled(true);
					if(validarChaveCrm) {
						Notifications.getInstance().show(Notifications.Type.SUCCESS, Notifications.Location.TOP_CENTER, "Atualizado situação da chave no sistema!");
						// A confirmed key closes the dialog without a confirmation step, and the
						// modal open() call returns.
						dispose();
					}else {
						Notifications.getInstance().show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Chave não atualizada!");
					}
				} catch (InterruptedException | ExecutionException ex) {
					// Logs only the exception message, and the user sees a generic error toast.
					log.error("Problemas ao validar situação!");
					log.error(ex.getMessage());
					Notifications.getInstance().show(Notifications.Type.ERROR, Notifications.Location.TOP_CENTER, "Problemas ao validar situação!");
				}
				
			}
		};
		
		worker.execute();
	}//GEN-LAST:event_jbVerificarSituacaoActionPerformed

	private void jbFinalizarSistemaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFinalizarSistemaActionPerformed
		// Nothing happens unless the user answers Yes. Closing the confirmation box or choosing No
		// keeps the dialog open.
		int resposta = JOptionPane.showConfirmDialog(rootPane, "Deseja realmente finalizar o sistema?", "Finalizar sistema", JOptionPane.YES_NO_OPTION);
		if(resposta == JOptionPane.YES_OPTION) {
			// Passes the company to FrmPrincipal.liberarAcesso before System.exit(0) ends the JVM,
			// which also ends the modal loop of this dialog.
			FrmPrincipal.liberarAcesso(empresa);
			System.exit(0);
		}
	}//GEN-LAST:event_jbFinalizarSistemaActionPerformed
}
