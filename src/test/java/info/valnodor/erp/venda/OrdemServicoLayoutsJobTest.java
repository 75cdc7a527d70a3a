/*
 * Drives the service-order editors through the Swing UI, one test per OS layout. Each test writes
 * the layout and business-branch parameters, opens an editor from the main menu, adds the shared
 * service and client, saves, and checks the saved Doc. It then reopens the order from FrmOrdens
 * and checks the text of its Jasper report. The product and client are static and created only by
 * the first test, so all tests share them. After every test the FrmOrdem3/Comércio settings are
 * put back. Screen work runs through edt, and waits for modal windows or list loads poll every 100
 * ms, up to 100 times.
 */
package info.valnodor.erp.venda;

import static info.valnodor.erp.venda.VendaJobTest.achar;
import static info.valnodor.erp.venda.VendaJobTest.campo;
import static info.valnodor.erp.venda.VendaJobTest.chamar;
import static info.valnodor.erp.venda.VendaJobTest.doc;
import static info.valnodor.erp.venda.VendaJobTest.edt;
import static info.valnodor.erp.venda.VendaJobTest.edtComAvisos;
import static info.valnodor.erp.venda.VendaJobTest.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.EquipamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.pesquisa.FrmPesquisaEquipamentos;
import info.valnodor.erp.view.venda.GerarMultiplosDoc;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.os.FrmCadOrdemServico1;
import info.valnodor.erp.view.venda.os.FrmCadOrdemServico2;
import info.valnodor.erp.view.venda.os.FrmCadOrdemServicoAssistenciaTec;
import info.valnodor.erp.view.venda.os.FrmOrdens;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The service-order layouts other than the garage one (VendaJobTest): each opened by "Nova Ordem
 * de Serviço" with the OS layout setting that picks it, saved, reopened from FrmOrdens and printed.
 */
class OrdemServicoLayoutsJobTest extends ErpTest {

    /**
     * Shared by every test in the class and filled only by the first dados call, so order numbers
     * accumulate against the same client.
     */
    static Produto servico;
    static Pessoa cliente;

    @BeforeEach
    void dados() throws Exception {
        // Static fields outlive each test instance, so the launch and the inserts happen once;
        // later tests return here and reuse them.
        if (cliente != null) {
            return;
        }
        EPrefs.init("info/valnodor/erp");
        MainWindowLauncher.abrir(1, "ADMIN");
        // Priced at 80.00, which gives the total of 80 checked for one order and 160 for two
        // orders in the NF-e test.
        servico = VendaJobTest.produto("SERVICO LAYOUT OS", "80.00");
        cliente = new Pessoa();
        cliente.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
        cliente.setNome("CLIENTE LAYOUT OS");
        cliente.setTipo("F");
        // A true answer from save fails the setup, so a client that was not saved never reaches
        // the tests.
        assertFalse(new PessoaController().save(cliente));
    }

    /** The seeded settings (garage layout, commerce), which the other sales tests expect. */
    @AfterEach
    void restaurar() throws Exception {
        // Runs after each test whether or not it failed, so a layout set by one test does not leak
        // into the next or into other sales tests.
        configurar("FrmOrdem3", "Comércio");
    }

    /**
     * Both parameters are written before the list is disposed. The next FrmOrdens.getInstancia
     * then builds a list that sees the new pair.
     */
    static void configurar(String layout, String ramo) throws Exception {
        // The layout value picks the editor class. FrmOs_A4 opens FrmCadOrdemServico1,
        // Frm_Equipamentos opens FrmCadOrdemServico2, and FrmOrdem2 with the cell-phone assistance
        // branch opens FrmCadOrdemServicoAssistenciaTec.
        new ParametroController().save("FOPCSISTEMA-OS-LAYOUT", layout);
        new ParametroController().save("FOPCSISTEMA-GERAL-RAMOATIVIDADE", ramo);
        // the list reads the settings when it opens
        edt(() -> {
            FrmOrdens.getInstancia().dispose();
            return null;
        });
    }

    /** The settings as the user sets them, then the main window's "Nova Ordem de Serviço". */
    static <T extends FrmCadOrdemServico1> T novaOS(String layout, String ramo, Class<T> classe) throws Exception {
        configurar(layout, ramo);
        return edt(() -> {
            // doClick runs synchronously on the event thread, so the internal frame it opens can
            // be searched right after. item answers null if no entry has that text, which fails
            // here.
            item(FrmPrincipal.getInstancia().getJMenuBar().getSubElements(), "Nova Ordem de Serviço").doClick();
            for (JInternalFrame f : ErpUtil.findComponents(FrmPrincipal.getInstancia().getRootPane(), JInternalFrame.class)) {
                // Exact class match rather than instanceof, because the other editors are
                // subclasses of FrmCadOrdemServico1 and must not be taken for one another.
                // isVisible skips frames that were hidden.
                if (f.getClass() == classe && f.isVisible()) {
                    T os = classe.cast(f);
                    // One unit of the 80.00 service, added through the editor's own method by
                    // reflection.
                    chamar(os, "adicionarProduto", servico, BigDecimal.ONE);
                    // The client is written straight into the field that FrmCadPedido2 declares
                    // and the editor inherits, skipping the client search window.
                    achar(FrmCadPedido2.class, "cliente").set(os, cliente);
                    return os;
                }
            }
            throw new AssertionError(classe.getSimpleName() + " não abriu");
        });
    }

    /**
     * Depth-first search of the menu tree. JMenu also extends JMenuItem, so menus are never
     * returned themselves, only searched through their sub-elements. The first leaf whose text
     * matches exactly wins, and null means none matched.
     */
    static JMenuItem item(javax.swing.MenuElement[] elementos, String texto) {
        for (javax.swing.MenuElement e : elementos) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && texto.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem achado = item(e.getSubElements(), texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** Saves (F12) and answers the number of the new OS of the client. */
    static int salvar(FrmCadOrdemServico1 os) throws Exception {
        // The editor clears itself after saving, so the number cannot be read from it.
        edtComAvisos(() -> chamar(os, "salvar"));
        // Takes the highest OS number of the shared client. This relies on each save creating a
        // larger number than the client's earlier orders.
        return valor("select max(numero) from docs where tipoDoc = ? and idCliForn = ?", DocUtil.TipoDoc.OS.getCodigo(), cliente.getId()).intValue();
    }

    /** "Alterar" in FrmOrdens on the row of the number searched, answering the editor it opens. */
    static <T extends FrmCadOrdemServico1> T reabrir(int numero, Class<T> classe) throws Exception {
        // Called before entering edt because listar sleeps while polling, which must not happen on
        // the event thread.
        FrmOrdens lista = listar(numero);
        return edt(() -> {
            ((JTable) campo(lista, "jTable")).setRowSelectionInterval(0, 0);
            // alterar opens the editor for the row selected just above; the filter leaves a single
            // row, so row 0 is the order.
            chamar(lista, "alterar");
            // The static getInstancia(Doc) of the expected class is invoked reflectively with
            // null. The title check that follows confirms that the instance holds the reopened
            // order.
            T os = classe.cast(classe.getMethod("getInstancia", Doc.class).invoke(null, (Object) null));
            assertTrue(os.getTitle().endsWith("nº " + numero), os.getTitle());
            return os;
        });
    }

    /** FrmOrdens with the number searched, once its row is listed. */
    static FrmOrdens listar(int numero) throws Exception {
        FrmOrdens lista = edt(() -> {
            FrmOrdens l = FrmOrdens.getInstancia();
            ((JTextField) campo(l, "jtfNumeroDoc")).setText(String.valueOf(numero));
            // The table loads after this call returns, hence the polling below.
            l.carregarTabela("teste");
            return l;
        });
        JTable tabela = (JTable) campo(lista, "jTable");
        // About 10 s at most. The list counts as ready only with exactly one row whose Doc carries
        // the searched number, so an earlier, stale table content is not accepted.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            boolean pronto = edt(() -> tabela.getRowCount() == 1 && ((Doc) ((com.towel.swing.table.ObjectTableModel<?>) campo(lista, "tableModelDoc")).getValue(0)).getNumero() == numero);
            if (pronto) {
                return lista;
            }
        }
        throw new AssertionError("a OS " + numero + " não foi listada");
    }

    /** "Equipamento" opens the modal picker: it is pressed without waiting and the picker answered. */
    static FrmPesquisaEquipamentos seletor(FrmCadOrdemServico2 os) throws Exception {
        // Pressed with invokeLater because the picker is modal: a click inside edt would block
        // until the dialog closed. orElseThrow fails on the event thread if the button is missing.
        SwingUtilities.invokeLater(() -> ErpUtil.findComponents(os.getContentPane(), JButton.class).stream()
                .filter(b -> "Equipamento".equals(b.getText())).findFirst().orElseThrow().doClick());
        return (FrmPesquisaEquipamentos) janela(w -> w instanceof FrmPesquisaEquipamentos);
    }

    /** The (modal) window on screen that matches, once it shows. */
    static Window janela(Predicate<Window> procurada) throws Exception {
        // Up to 100 checks 100 ms apart, answering the first showing window that passes the
        // predicate.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Window achada = edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && procurada.test(w)).findFirst().orElse(null));
            if (achada != null) {
                return achada;
            }
        }
        throw new AssertionError("a janela não abriu");
    }

    /**
     * Joins the full text of every text element on every page, one per line, so the tests can
     * check printed values with contains.
     */
    static String textos(JasperPrint impressao) {
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage p : impressao.getPages()) {
            textos(p.getElements(), sb);
        }
        return sb.toString();
    }

    /**
     * Frames hold their own element lists, so text nested in frames is reached only by this
     * recursion.
     */
    static void textos(java.util.List<JRPrintElement> elementos, StringBuilder sb) {
        for (JRPrintElement e : elementos) {
            if (e instanceof JRPrintText) {
                sb.append(((JRPrintText) e).getFullText()).append('\n');
            } else if (e instanceof JRPrintFrame) {
                textos(((JRPrintFrame) e).getElements(), sb);
            }
        }
    }

    /**
     * Handles top-level windows and internal frames; any other container is cast to JInternalFrame
     * and fails.
     */
    static void fechar(java.awt.Container f) throws Exception {
        edt(() -> {
            if (f instanceof Window) {
                ((Window) f).dispose();
            } else {
                ((JInternalFrame) f).dispose();
            }
            return null;
        });
    }

    // ---- one test per layout ----

    @Test
    void layoutA4SalvaComSituacaoReabreEImprime() throws Exception {
        FrmCadOrdemServico1 os = novaOS("FrmOs_A4", "Comércio", FrmCadOrdemServico1.class);
        edt(() -> {
            ((JComboBox<?>) campo(os, "jcbSituacao")).setSelectedItem(DocUtil.Situacao.OS_MANUTENCAO);
            return null;
        });
        int numero = salvar(os);
        Doc ordem = doc(DocUtil.TipoDoc.OS, numero, "OS");
        assertEquals(DocUtil.Situacao.OS_MANUTENCAO, ordem.getSituacao());
        assertEquals(cliente.getId(), ordem.getIdCliForn());
        // compareTo instead of equals, so 80 and 80.00 count as the same amount whatever the
        // stored scale.
        assertEquals(0, new BigDecimal("80").compareTo(ordem.getVlrTotal()));
        // the editor is cleared for the next order
        assertEquals(0, edt(() -> ((javax.swing.table.DefaultTableModel) campo(os, "tableModel")).getRowCount()));
        // After saving, the situation combo returns to OS_AGENDADA for the next order.
        assertEquals(DocUtil.Situacao.OS_AGENDADA, edt(() -> ((JComboBox<?>) campo(os, "jcbSituacao")).getSelectedItem()));

        FrmCadOrdemServico1 reaberta = reabrir(numero, FrmCadOrdemServico1.class);
        assertEquals(DocUtil.Situacao.OS_MANUTENCAO, edt(() -> ((JComboBox<?>) campo(reaberta, "jcbSituacao")).getSelectedItem()));
        assertTrue(textos(JasperUtil.getOS(ordem)).contains("CLIENTE LAYOUT OS"));

        // saved again with no register open: F12 asks for it first (fecharAvisos opens it), then F12 saves
        VendaJobTest.fecharCaixa();
        edt(() -> {
            ((JComboBox<?>) campo(reaberta, "jcbSituacao")).setSelectedItem(DocUtil.Situacao.OS_REALIZADA);
            return null;
        });
        // The first F12 meets the closed register, and the notice handling opens it. The caixa
        // check that follows proves this before the second F12 actually saves.
        edtComAvisos(() -> chamar(reaberta, "salvar"));
        assertNotNull(new CaixaController().getCaixaHistorico(), "o caixa não foi pedido");
        edtComAvisos(() -> chamar(reaberta, "salvar"));
        assertEquals(DocUtil.Situacao.OS_REALIZADA, doc(DocUtil.TipoDoc.OS, numero, "OS").getSituacao());
        fechar(reaberta);
        fechar(os);
    }

    @Test
    void layoutEquipamentosEscolheOEquipamentoSalvaReabreEImprime() throws Exception {
        // Saved with a serial number that the picker search below must find.
        Equipamento balanca = new Equipamento();
        balanca.setMarca("TOLEDO");
        balanca.setModelo("PRIX 3");
        balanca.setSerie("SER-LAYOUT-2");
        assertFalse(new EquipamentoController().save(balanca));

        FrmCadOrdemServico2 os = novaOS("Frm_Equipamentos", "Comércio", FrmCadOrdemServico2.class);
        FrmPesquisaEquipamentos dialogo = seletor(os);
        edt(() -> {
            // jtfBusca and jTable are static fields of the picker. The lower-case search still
            // finds the upper-case serial, and exactly one row is required.
            FrmPesquisaEquipamentos.jtfBusca.setText("ser-layout-2");
            dialogo.atualizarTabela(false);
            assertEquals(1, FrmPesquisaEquipamentos.jTable.getRowCount());
            chamar(dialogo, "inserir");
            return null;
        });
        String escolhido = edt(() -> {
            ((JTextField) campo(os, "jtfDefeitoInformado")).setText("NAO LIGA");
            ((JTextField) campo(os, "jtfDefeitoConstatado")).setText("FONTE QUEIMADA");
            return ((JLabel) campo(os, "jlEquipamento")).getText();
        });
        assertTrue(escolhido.contains("SER-LAYOUT-2"), escolhido);
        int numero = salvar(os);

        Doc ordem = doc(DocUtil.TipoDoc.OS, numero, "OS");
        assertEquals("NAO LIGA", ordem.getMovEquipamento().getDefeitoInformado());
        assertEquals("FONTE QUEIMADA", ordem.getMovEquipamento().getDefeitoConstatado());
        assertEquals("SER-LAYOUT-2", ordem.getMovEquipamento().getEquipamento().orElseThrow().getSerie());
        // the next order starts without the saved one's equipment
        assertEquals("", edt(() -> ((JTextField) campo(os, "jtfDefeitoInformado")).getText()));
        // Read outside edt; the field must be null once the editor is cleared after saving.
        assertEquals(null, campo(os, "equipamento"));
        // the picker closed without a choice leaves the order without one
        FrmPesquisaEquipamentos fechado = seletor(os);
        // The picker is disposed without inserir. The 300 ms sleep lets the modal call return and
        // the editor refresh its label.
        fechar(fechado);
        Thread.sleep(300);
        assertEquals("Nenhum equipamento", edt(() -> ((JLabel) campo(os, "jlEquipamento")).getText()));

        FrmCadOrdemServico2 reaberta = reabrir(numero, FrmCadOrdemServico2.class);
        assertTrue(edt(() -> ((JLabel) campo(reaberta, "jlEquipamento")).getText()).contains("TOLEDO PRIX 3"));
        assertEquals("FONTE QUEIMADA", edt(() -> ((JTextField) campo(reaberta, "jtfDefeitoConstatado")).getText()));
        // The Equipamentos report prints brand, model and serial on one line, as the contains
        // check expects.
        String impresso = textos(JasperUtil.getOS(ordem, "Equipamentos"));
        assertTrue(impresso.contains("TOLEDO PRIX 3 SER-LAYOUT-2") && impresso.contains("NAO LIGA"), impresso);
        fechar(reaberta);
        fechar(os);
    }

    @Test
    void layoutAssistenciaTecnicaSalvaAparelhoEDefeitosReabreEImprime() throws Exception {
        // This layout is chosen only together with the cell-phone technical-assistance branch, so
        // both settings are passed.
        FrmCadOrdemServicoAssistenciaTec os = novaOS("FrmOrdem2", "Assistência Técnica Celulares", FrmCadOrdemServicoAssistenciaTec.class);
        edt(() -> {
            ((JTextField) campo(os, "jtfMarca")).setText("MOTOROLA");
            ((JTextField) campo(os, "jtfModelo")).setText("MOTO G8");
            ((JTextField) campo(os, "jtfDefeitoInformado")).setText("TELA TRINCADA");
            return null;
        });
        int numero = salvar(os);

        Doc ordem = doc(DocUtil.TipoDoc.OS, numero, "OS");
        assertEquals("MOTOROLA", ordem.getEquipamentoMarca());
        assertEquals("MOTO G8", ordem.getEquipamentoModelo());
        assertEquals("TELA TRINCADA", ordem.getEquipamentoDefeitoInformado());
        // The device is typed as free text, so no Equipamento record is linked to the order.
        assertFalse(ordem.getMovEquipamento().getEquipamento().isPresent());
        assertEquals("", edt(() -> ((JTextField) campo(os, "jtfMarca")).getText()));

        FrmCadOrdemServicoAssistenciaTec reaberta = reabrir(numero, FrmCadOrdemServicoAssistenciaTec.class);
        // Reopening from the list must build the assistance subclass, not the base editor.
        assertSame(FrmCadOrdemServicoAssistenciaTec.class, reaberta.getClass());
        assertEquals("MOTO G8", edt(() -> ((JTextField) campo(reaberta, "jtfModelo")).getText()));
        assertEquals("TELA TRINCADA", edt(() -> ((JTextField) campo(reaberta, "jtfDefeitoInformado")).getText()));
        String impresso = textos(JasperUtil.getOS(ordem, "Equipamentos"));
        assertTrue(impresso.contains("MOTOROLA MOTO G8") && impresso.contains("TELA TRINCADA"), impresso);
        fechar(reaberta);
        fechar(os);

        // Status (F7) on the list, which saves the order as Realizada, with no register open: it asks for the
        // register first, then Status is pressed again and its question answered
        VendaJobTest.fecharCaixa();
        // Listed while the register is closed, so Status runs into the register request first.
        FrmOrdens lista = listar(numero);
        AbstractButton status = edt(() -> {
            ((JTable) campo(lista, "jTable")).setRowSelectionInterval(0, 0);
            return (AbstractButton) campo(lista, "jbStatus");
        });
        // invokeLater because Status leads to modal windows: the register opening and then the
        // question.
        SwingUtilities.invokeLater(status::doClick);
        Window abertura = janela(w -> w instanceof FrmCaixaAbertura);
        edt(() -> {
            ((JTextField) campo(abertura, "jtfValor")).setText("100,00");
            // Also pressed later, since opening the register is followed by the modal Alterar
            // Status question.
            SwingUtilities.invokeLater(((AbstractButton) campo(abertura, "buttonAbrirCaixa1"))::doClick);
            return null;
        });
        // Matched by title so that another ENotificacao on screen is not answered by mistake.
        Window pergunta = janela(w -> w instanceof ENotificacao && "Alterar Status".equals(((ENotificacao) w).getTitle()));
        SwingUtilities.invokeLater(edt(() -> (AbstractButton) campo(pergunta, "jbSim"))::doClick);
        // The status change is saved after the question is answered, so the database is polled for
        // up to about 10 s until the order reads OS_REALIZADA.
        for (int i = 0; i < 100 && doc(DocUtil.TipoDoc.OS, numero, "OS").getSituacao() != DocUtil.Situacao.OS_REALIZADA; i++) {
            Thread.sleep(100);
        }
        assertEquals(DocUtil.Situacao.OS_REALIZADA, doc(DocUtil.TipoDoc.OS, numero, "OS").getSituacao());
    }

    @Test
    void gerarDocumentosDeDuasOrdensAbreANFeComOsItens() throws Exception {
        // Two realized A4 orders of 80.00 each, so the generated NF-e must total 160.
        int[] numeros = new int[2];
        for (int i = 0; i < numeros.length; i++) {
            FrmCadOrdemServico1 os = novaOS("FrmOs_A4", "Comércio", FrmCadOrdemServico1.class);
            edt(() -> {
                ((JComboBox<?>) campo(os, "jcbSituacao")).setSelectedItem(DocUtil.Situacao.OS_REALIZADA);
                return null;
            });
            numeros[i] = salvar(os);
        }
        // Closes the editor that the loop left open after the second save.
        fechar(FrmCadOrdemServico1.getInstancia(null));

        // FrmOrdens: an order of the client, "Gerar documentos"; there both orders, "Gerar NF-e"
        FrmOrdens lista = listar(numeros[0]);
        GerarMultiplosDoc gerar = edt(() -> {
            ((JTable) campo(lista, "jTable")).setRowSelectionInterval(0, 0);
            ((JButton) campo(lista, "jbGerarDocumentos")).doClick();
            // The multi-document screen lists orders; only the rows of the two new numbers are
            // selected, and exactly two must be selected.
            GerarMultiplosDoc g = GerarMultiplosDoc.getInstancia(null, false);
            JTable tabela = (JTable) campo(g, "jTable");
            for (int i = 0; i < tabela.getRowCount(); i++) {
                int n = ((Doc) ((com.towel.swing.table.ObjectTableModel<?>) tabela.getModel()).getValue(i)).getNumero();
                if (n == numeros[0] || n == numeros[1]) {
                    tabela.addRowSelectionInterval(i, i);
                }
            }
            assertEquals(2, tabela.getSelectedRowCount());
            return g;
        });
        // FECHADOS collects the notices closed along the way; it is cleared so that only notices
        // from this generation are checked.
        VendaJobTest.FECHADOS.clear();
        edtComAvisos(() -> chamar(gerar, "gerar", DocUtil.TipoDoc.NFE));
        // A closed DialogException means the generation failed even if a window opened afterwards.
        assertFalse(VendaJobTest.FECHADOS.contains("DialogException"), VendaJobTest.FECHADOS.toString());
        FrmCadNFe nfe = edt(FrmCadNFe::getInstancia);
        Doc gerado = edt(nfe::getDocumento);
        // One item line per order, and 80 + 80 = 160 as the total.
        assertEquals(2, gerado.getMovdocs().size());
        assertEquals(0, new BigDecimal("160").compareTo(gerado.getVlrTotal()));
        fechar(nfe);
    }
}
