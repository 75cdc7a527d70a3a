/*
 * Builds an internal frame that sends an electronic correction letter (CC-e) for one issued
 * document, then saves, writes to a file and prints the result. The user types the correction text
 * and picks the event sequence, then presses F12 or the send button. After validarCampos passes, a
 * SwingWorker builds the event with CartaCorrecaoUtil, sends it through Nfe.cce and checks the
 * return. The returned event data goes into a DocEvento saved through DocController, and the
 * processed-event XML is written next to the document and printed through a Jasper report.
 * getInstancia reuses a static instancia until the frame closes and clears it.
 */
package info.valnodor.erp.view.venda.nfe;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.schema.envcce.TProcEvento;
import br.com.swconsultoria.nfe.schema.envcce.TretEvento;
import br.com.swconsultoria.nfe.util.CartaCorrecaoUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;

import info.valnodor.erp.components.button.ButtonAjuda;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.StringReader;
import java.time.LocalDateTime;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.xml.bind.JAXB;
import javax.xml.transform.stream.StreamSource;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmCartaCorrecao extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCartaCorrecao");
    /**
     * Persists the DocEvento built from the authorisation return once a send succeeds.
     */
    private final DocController docController = new DocController();
    /**
     * Copied from the document in the constructor. It is the access key sent in the event, and it
     * also forms part of the saved XML file name.
     */
    private String chaveDeAcesso;
    /**
     * Kept so the processed-event XML file can be placed through the document's getArquivoXml.
     */
    private Doc doc;

    /**
     * Shared by every caller of getInstancia. It is reset to null only by the
     * internal-frame-closed handler.
     */
    private static FrmCartaCorrecao instancia;

    /**
     * Creates a frame only when none is cached. While one exists, the doc argument is not used and
     * the frame keeps the document it was built with.
     */
    public static FrmCartaCorrecao getInstancia(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCartaCorrecao(doc);
        }
        return instancia;
    }

    /**
     * Builds the components first, because the key listeners and label text below need them to
     * exist.
     */
    public FrmCartaCorrecao(Doc doc) {
        initComponents();
        // Key events go to the focused component, so the shortcut listener is added to every
        // component found under the content pane. F12 and Escape then work whichever field has
        // focus.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        // The isEnabled check stops F12 from starting a second send while a worker
                        // runs, since the button stays disabled until the worker ends.
                        if (e.getKeyCode() == KeyEvent.VK_F12 && jbEnviar.isEnabled()) {
                            enviar();
                        }
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));
        // Sets a FlatLaf style class on the bottom button bar.
        jPanel3.putClientProperty("FlatLaf.styleClass", "surface-ground");
        this.doc = doc;
        // Replaces the placeholder text set in initComponents with the real number and series.
        this.jlNNota.setText("Número " + doc.getNumero() + " - Série " + doc.getSerie());
        this.chaveDeAcesso = doc.getChave();
        // Swing calls an ancestor listener when the text pane is added to or removed from a
        // showing hierarchy.
        jtpObservacao.addAncestorListener(new RequestFocusListener());
    }

    /**
     * Creates the layout: a BorderLayout panel with the note header at the top, the correction
     * text in the center and the buttons at the bottom, packed at a 612x394 size.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        jPanel4 = new JPanel();
        jPanel2 = new JPanel();
        jlNNota = new JLabel();
        jLabel1 = new JLabel();
        jsSequencia = new JSpinner();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtpObservacao = new JTextPane();
        jPanel3 = new JPanel();
        buttonAjuda1 = new ButtonAjuda();
        jbEnviar = new ButtonSuccess();
        jbFechar = new ButtonFechar();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Carta de Correção Eletrônica");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new Dimension(612, 394));
        setPreferredSize(new Dimension(612, 394));
        // Only the closed event is handled; the other callbacks are empty and required by the
        // interface.
        addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        jPanel4.setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(672, 60));

        jlNNota.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 20));
        jlNNota.setHorizontalAlignment(SwingConstants.LEFT);
        jlNNota.setText("Número 00000 / Série 1");
        jlNNota.setMaximumSize(new Dimension(23, 25));
        jlNNota.setMinimumSize(new Dimension(23, 25));
        jlNNota.setPreferredSize(new Dimension(23, 25));

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Sequência do evento:");
        jLabel1.setPreferredSize(new Dimension(105, 25));

        // The spinner starts at 1 and moves in steps of 1 from 1 to 999. This is the event
        // sequence sent with the CC-e and used in the file name.
        jsSequencia.setModel(new SpinnerNumberModel(1, 1, 999, 1));
        jsSequencia.setMinimumSize(new Dimension(32, 20));
        jsSequencia.setPreferredSize(new Dimension(32, 20));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The note label grows with the width, while the sequence caption and the spinner keep
        // fixed widths on the right.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jlNNota, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jsSequencia, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jlNNota, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jsSequencia, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 1, Short.MAX_VALUE))
        );

        jPanel4.add(jPanel2, BorderLayout.NORTH);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new BorderLayout());

        jScrollPane1.setMaximumSize(null);

        jtpObservacao.setMaximumSize(null);
        jScrollPane1.setViewportView(jtpObservacao);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        jPanel4.add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel3.setPreferredSize(new Dimension(662, 50));

        buttonAjuda1.setText("O que preciso saber?");
        buttonAjuda1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAjuda1ActionPerformed(evt);
            }
        });

        jbEnviar.setText("Enviar (F12)");
        jbEnviar.setPreferredSize(new Dimension(160, 35));
        jbEnviar.setSvgIconPath("icons/svg/check.svg");
        jbEnviar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbEnviarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The gap before the send button can stretch, which pushes the send and close buttons to
        // the right edge.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 75, Short.MAX_VALUE)
                .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        jPanel4.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel4, BorderLayout.CENTER);

        pack();
    }

    /**
     * Clearing the static reference lets the next getInstancia call build a fresh frame for
     * another document. Any dispose call, whether from Escape, Close or a finished send, leads
     * here.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        instancia = null;
    }

    /**
     * Shows a fixed information text on the legal limits of a CC-e and the 15 to 1000 character
     * rule.
     */
    private void buttonAjuda1ActionPerformed(ActionEvent evt) {
        var msg = "A Carta de Correção é disciplinada pelo § 1º-A do art. 7º do Convênio S/N, de 15 de dezembro de 1970 e pode ser utilizada\n"
                + "para regularização de erro ocorrido na emissão de documento fiscal, desde que o erro não esteja relacionado com:\n\n"
                + "I - as variáveis que determinam o valor do imposto tais como: base de cálculo, alíquota, diferença de preço, quantidade, \n"
                + "valor da operação ou da prestação;\n"
                + "II - a correção de dados cadastrais que implique mudança do remetente ou do destinatário;\n"
                + "III - a data de emissão ou de saída.\n"
                + "É necessário informar um mínimo de 15 e no máximo 1000 caracteres.\n"
                + "Antes de emitir uma CC-e consulte o seu contador para verificar se a alteração desejada é permitida.";
        ENotificacao.monta(ENotificacao.Tipo.INFO, "Carta de Correção - Sobre", msg).get();
    }

    private void jbEnviarActionPerformed(ActionEvent evt) {
        enviar();
    }
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }


    /**
     * Returns false after showing a message at the first failed check, so enviar starts no worker.
     */
    private boolean validarCampos() {

        // The check counts the untrimmed text, so leading and trailing spaces count toward the
        // length. Text of fewer than 15 characters is rejected.
        if (jtpObservacao.getText().length() < 15) {
            JOptionPane.showMessageDialog(this.getRootPane(), "Informe a correção da CC-e, deve conter no minimo 15 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // The spinner value is a Number; it is turned to text and parsed back to an int.
        if (Integer.parseInt(jsSequencia.getValue().toString()) < 1) {
            JOptionPane.showMessageDialog(this, "Informe a sequência da CC-e!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when validation fails. Otherwise it disables the send button and runs the whole
     * send on a SwingWorker.
     */
    private void enviar() {
        if (validarCampos()) {
            SwingWorker<Void, Void> worker = new SwingWorker<>() {

                @Override
                protected Void doInBackground() throws Exception {

                    // Reads the current company once, so the CNPJ sent and the fallback CNPJ
                    // stored come from the same object.
                    var empresaAtual = FrmPrincipal.getEmpresaAtual();
                    var progress = FrmStatusProgress.get();

                    jbEnviar.setEnabled(false);
                    try {
                        progress.setMensagem("Buscando certificado digital, aguarde...");
                        progress.setVisible(true);
                        // Loads the configuration used for building the CC-e, sending it and
                        // creating the processed-event XML.
                        var config = ConfigController.iniciaConfiguracoes();
                        var evento = new DocEvento();
                        evento.setDhEvento(LocalDateTime.now());

                        Evento cce = new Evento();

                        cce.setChave(chaveDeAcesso);
                        // Keeps only the digits of the company document. For example,
                        // "12.345.678/0001-90" becomes "12345678000190".
                        cce.setCnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
                        // The trimmed text is sent as the correction reason.
                        cce.setMotivo(jtpObservacao.getText().trim());
                        cce.setDataEvento(LocalDateTime.now());
                        cce.setSequencia(Integer.parseInt(jsSequencia.getValue().toString()));

                        var envEvento = CartaCorrecaoUtil.montaCCe(cce, config);
                        progress.setMensagem("Enviando carta de correção, aguarde...");
                        // Sends the event built by montaCCe. The same envEvento is reused below to
                        // create the processed-event XML.
                        var retorno = Nfe.cce(config, envEvento, true);
                        progress.setMensagem("Obtendo retorno do envio, aguarde...");
                        // Any exception raised here, or in any later step, goes to the catch
                        // block, which re-enables the button and shows the error.
                        RetornoUtil.validaCartaCorrecao(retorno);

                        // All results write into the same DocEvento, so with more than one result
                        // the last one's fields are kept. A success dialog appears for each
                        // result.
                        retorno.getRetEvento().forEach(resultado -> {
                            String aviso = "# Chave: " + resultado.getInfEvento().getChNFe();
                            aviso += "\n# Status: " + resultado.getInfEvento().getCStat() + " - " + resultado.getInfEvento().getXMotivo();
                            aviso += "\n# Protocolo: " + resultado.getInfEvento().getNProt();
                            TretEvento.InfEvento infEvento = resultado.getInfEvento();

                            evento.setChNFe(infEvento.getChNFe());
                            evento.setcOrgao(infEvento.getCOrgao());
                            // tpAmb and nSeqEvento arrive as text and are parsed to Integer. Text
                            // that is not a number throws, and the catch block handles it.
                            evento.setTpAmb(Integer.valueOf(infEvento.getTpAmb()));

                            // When the return has no CNPJDest, the company's CpfCnpj is stored
                            // with only its digits, the same value sent at line 324.
                            if (StringUtils.isNotBlank(infEvento.getCNPJDest())) {
                                evento.setCnpjDest(infEvento.getCNPJDest());
                            } else {
                                evento.setCnpjDest(empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
                            }

                            evento.setTpEvento(infEvento.getTpEvento());
                            evento.setnSeqEvento(Integer.valueOf(infEvento.getNSeqEvento()));
                            evento.setProtocolo(infEvento.getNProt());

                            JOptionPane.showMessageDialog(null, "CC-e enviada com sucesso!\n\n"
                                    + aviso, "Atenção", JOptionPane.INFORMATION_MESSAGE);

                        });

                        // Combines the sent event and the return into one processed-event XML
                        // string. That string is stored on the event, written to disk and printed.
                        var proc = CartaCorrecaoUtil.criaProcEventoCCe(config, envEvento, retorno);
                        evento.setProcEvento(proc);

                        // Reads the XML back to get the event Id and the correction text as they
                        // appear in the processed document.
                        var procEvento = JAXB.unmarshal(new StreamSource(new StringReader(proc)), TProcEvento.class);
                        evento.setIdEvento(procEvento.getEvento().getInfEvento().getId());
                        evento.setxEvento("Carta de Correção");
                        evento.setxMotivo(procEvento.getEvento().getInfEvento().getDetEvento().getXCorrecao());
                        // The event is saved before the XML file is written. If writing or
                        // printing fails later, the saved event remains and the catch block shows
                        // the error.
                        docController.saveEvento(evento);

                        // The file name is built from the access key and the event sequence. For a
                        // 44-digit key, the name is 6 + 44 digits, the sequence in at least two
                        // digits, then "-nfe.xml".
                        File procXml = doc.getArquivoXml("110110" + chaveDeAcesso
                                + String.format("%02d", Integer.parseInt(jsSequencia.getValue().toString())) + "-nfe.xml");
                        // Writes the processed XML to the path built above. The report below reads
                        // it from that path.
                        ErpUtil.criarArquivo(proc, procXml);

                        // Closes progress and re-enables the button before the print dialog opens,
                        // so neither stays blocked while the user prints.
                        progress.dispose();
                        jbEnviar.setEnabled(true);

                        JasperPrint jp = JasperUtil.getCCE(procXml.getPath());
                        PrinterService.dialog(jp, "Carta de Correção Eletrônica (NF-e)");
                        // Closing the frame runs the closed handler, which clears instancia.
                        dispose();

                    } catch (Exception e) {
                        // On any failure the button comes back on, so the user can change the text
                        // or sequence and send again.
                        jbEnviar.setEnabled(true);
                        progress.dispose();
                        DialogException.open("Problemas ao enviar Carta de Correção", e).get();
                    }
                    return null;
                }
            };
            // Disables the button before the worker starts, so the F12 check sees it disabled
            // right away.
            jbEnviar.setEnabled(false);
            worker.execute();
        }
    }

    private ButtonAjuda buttonAjuda1;
    private JLabel jLabel1;
    private JLabel jlNNota;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    /**
     * Holds the correction text. Its raw length is checked by validarCampos, and its trimmed text
     * is sent.
     */
    private JTextPane jtpObservacao;
    private ButtonSuccess jbEnviar;
    private ButtonFechar jbFechar;
    /**
     * Its value is read three times: in validation, as the event sequence and in the XML file
     * name.
     */
    private JSpinner jsSequencia;

}
