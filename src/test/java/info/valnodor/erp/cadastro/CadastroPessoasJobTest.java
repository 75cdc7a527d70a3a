package info.valnodor.erp.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.PermissaoController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.dto.pessoa.PessoaQueryDTO;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Pessoa.TipoPessoa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import info.valnodor.erp.view.cadastro.cliente.ClienteForm;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.preferencia.FrmPermissoes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.StandIns;

/**
 * Customers, suppliers, employees and carriers (PessoaController, as ClienteForm,
 * FrmCadFornecedor, FuncionarioForm and TransportadoraForm save them and their lists read them),
 * the company (EmpresaService, as EmpresaForm), users' permissions (FrmPermissoes) and the
 * credit limit rule of the sales screens.
 */
class CadastroPessoasJobTest extends ErpTest {

    private static boolean aberta;

    @BeforeEach
    void janela() throws Exception {
        if (!aberta) {
            EPrefs.init("info/valnodor/erp"); // as ErpApplication.main does
            MainWindowLauncher.abrir(1, "ADMIN");
            aberta = true;
        }
    }

    private static Pessoa pessoa(TipoPessoa tipo, String nome) {
        Pessoa p = new Pessoa();
        p.setTipoPessoa(tipo);
        p.setNome(nome);
        p.setFantasia("");
        p.setTipo("J");
        p.setSituacao(PessoaUtil.Situacao.ATIVO);
        p.setCpfCnpj("11.222.333/0001-81");
        p.setIe("ISENTO");
        p.setRgIm("");
        p.setCidade(Optional.of(new CidadeController().findById(202L)));
        p.setCep("98700-000");
        p.setEndereco("RUA TESTE");
        p.setNumero("1");
        p.setBairro("CENTRO");
        p.setComplemento("");
        p.setObservacao("");
        p.setRntc("12345678");
        return p;
    }

    @Test
    void clientesFornecedoresFuncionariosETransportadoras() throws Exception {
        PessoaController controller = new PessoaController();
        try (Dialogos dialogos = new Dialogos()) {
            for (TipoPessoa tipo : new TipoPessoa[]{TipoPessoa.CLIENTE, TipoPessoa.FORNECEDOR, TipoPessoa.FUNCIONARIO, TipoPessoa.TRANSPORTADORA}) {
                Pessoa p = pessoa(tipo, "CAD JOB " + tipo);
                assertFalse(controller.save(p), tipo + " " + dialogos.textos);
                Pessoa lida = controller.findById(p.getId(), tipo).orElseThrow();
                assertEquals(202L, lida.getCidade().orElseThrow().getId());
                assertEquals("12345678", lida.getRntc(), tipo.toString());

                lida.setTipoPessoa(tipo); // as the forms build the record they update
                lida.setNome("CAD JOB " + tipo + " ALTERADO");
                lida.setRntc("87654321");
                assertFalse(controller.update(lida), tipo + " " + dialogos.textos);
                PessoaQueryDTO query = new PessoaQueryDTO();
                query.setTipoPessoa(tipo);
                query.setNome("ALTERADO");
                List<Pessoa> lista = tipo == TipoPessoa.CLIENTE
                        ? controller.findAll(tipo, new StringBuilder(), 1, 50)
                        : tipo == TipoPessoa.FORNECEDOR ? controller.getAll(tipo) : controller.findAll(query);
                assertTrue(lista.stream().anyMatch(x -> x.getId().equals(p.getId()) && x.getNome().endsWith("ALTERADO")
                        && "87654321".equals(x.getRntc())), tipo.toString());
                assertTrue(controller.find(tipo, 0L, "11222333000181", "ISENTO").isPresent(), "CNPJ repetido " + tipo);

                controller.delete(lida);
                assertFalse(controller.findById(p.getId(), tipo).isPresent());
            }
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void limiteDeCreditoDoCliente() throws Exception {
        PessoaController controller = new PessoaController();
        Pessoa cliente = pessoa(TipoPessoa.CLIENTE, "CAD JOB LIMITE");
        cliente.setVlrCredito(new BigDecimal("100.00"));
        UsuarioService usuarios = SpringContext.getBean(UsuarioService.class);
        try (Dialogos dialogos = new Dialogos()) {
            assertFalse(controller.save(cliente));
            assertTrue(controller.validarLimiteDeCredito(null, cliente, new BigDecimal("80.00"), usuarios));
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
            // above the limit: the warning opens and, closed without the release password, refuses
            assertFalse(controller.validarLimiteDeCredito(null, cliente, new BigDecimal("150.00"), usuarios));
            assertTrue(dialogos.ate().stream().anyMatch(t -> t.startsWith("AvisoLimiteDeCredito")), dialogos.textos.toString());
            controller.delete(cliente);
        }
    }

    @Test
    void clienteLidoPeloCodigoAlteradoEExcluido() throws Exception {
        PessoaController controller = new PessoaController();
        try (Dialogos dialogos = new Dialogos()) {
            Pessoa cliente = pessoa(TipoPessoa.CLIENTE, "CAD JOB LIDO");
            assertFalse(controller.save(cliente), dialogos.textos.toString());
            // the record as findById gives it, changed and saved back with no other step
            Pessoa lido = controller.findById(cliente.getId(), TipoPessoa.CLIENTE).orElseThrow();
            lido.setNome("CAD JOB LIDO ALTERADO");
            assertFalse(controller.update(lido), dialogos.textos.toString());
            assertEquals("CAD JOB LIDO ALTERADO", controller.findById(cliente.getId(), TipoPessoa.CLIENTE).orElseThrow().getNome());
            controller.delete(controller.findById(cliente.getId(), TipoPessoa.CLIENTE).orElseThrow());
            assertFalse(controller.findById(cliente.getId(), TipoPessoa.CLIENTE).isPresent());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void fornecedorSemClienteViraCliente() throws Exception {
        PessoaController controller = new PessoaController();
        try (Dialogos dialogos = new Dialogos()) {
            Pessoa fornecedor = pessoa(TipoPessoa.FORNECEDOR, "CAD JOB FORNECEDOR CLIENTE");
            fornecedor.setCpfCnpj("39.047.615/0001-09"); // no client has this CNPJ
            assertFalse(controller.save(fornecedor), dialogos.textos.toString());
            Pessoa cliente = controller.getClientePorFornecedor(fornecedor);
            assertEquals(TipoPessoa.CLIENTE, cliente.getTipoPessoa());
            assertEquals("CAD JOB FORNECEDOR CLIENTE", controller.findById(cliente.getId(), TipoPessoa.CLIENTE).orElseThrow().getNome());
            controller.delete(cliente);
            controller.delete(fornecedor);
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void notaDoFornecedorDeMesmoCodigoNaoPrendeOCliente() throws Exception {
        PessoaController controller = new PessoaController();
        Pessoa cliente = pessoa(TipoPessoa.CLIENTE, "CAD JOB MESMO CODIGO");
        assertFalse(controller.save(cliente));
        try (Connection c = Database.get()) {
            for (DocUtil.TipoDoc tipo : new DocUtil.TipoDoc[] {DocUtil.TipoDoc.NFF, DocUtil.TipoDoc.PDV}) {
                try (PreparedStatement pst = c.prepareStatement("INSERT INTO movdocs (idEmpresa, tipoDoc, numero, serie, sequencia, idProduto, idCliForn) VALUES (1, ?, 990001, 'CJ', 1, 1, ?)")) {
                    pst.setInt(1, tipo.getCodigo());
                    pst.setLong(2, cliente.getId());
                    pst.execute();
                }
                // the supplier of the same code's note leaves the client free to delete; the client's own order does not
                assertEquals(tipo == DocUtil.TipoDoc.NFF, controller.isNaoMovimentouDoc(TipoPessoa.CLIENTE, cliente.getId()), tipo.name());
            }
            c.prepareStatement("DELETE FROM movdocs WHERE serie = 'CJ'").execute();
        }
        controller.delete(cliente);
    }

    @Test
    void limiteDeCreditoDeClienteNovoComEnter() throws Exception {
        // ClienteForm of a new client (no titles listed): limit typed, Enter in the field
        ClienteForm form = new ClienteForm();
        JFormattedTextField credito = CadastroProdutosJobTest.campo(form, "jtfVlrCredito");
        SwingUtilities.invokeAndWait(() -> {
            credito.setText("100,00");
            KeyEvent enter = new KeyEvent(credito, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : credito.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // the screen writes both with DecimalFormat("#,##0.00") in the default locale
        assertEquals(new DecimalFormat("#,##0.00").format(0), CadastroProdutosJobTest.<JFormattedTextField>campo(form, "jtfVlrCreditoUtilizado").getText());
        assertEquals(new DecimalFormat("#,##0.00").format(100), CadastroProdutosJobTest.<JFormattedTextField>campo(form, "jtfVlrCreditoDisponivel").getText());
        SwingUtilities.invokeAndWait(form::dispose);
    }

    @Test
    void empresaAlteradaNaLista() throws Exception {
        EmpresaService service = SpringContext.getBean(EmpresaService.class);
        Empresa empresa = service.findByIdLazy(1L);
        String observacao = empresa.getObservacao();
        empresa.setObservacao("CAD JOB EMPRESA");
        service.updateEmpresa(empresa.getId(), empresa);
        assertEquals("CAD JOB EMPRESA", service.findByIdLazy(1L).getObservacao());
        assertTrue(service.findAll().stream().anyMatch(e -> e.getId() == 1L));
        empresa.setObservacao(observacao);
        service.updateEmpresa(empresa.getId(), empresa);
    }

    @Test
    void permissoesGravadasVoltamNoLogin() throws Exception {
        Usuario usuario = SpringContext.getBean(UsuarioService.class).findAllByEmpresaAndInativoFalse(1L).stream()
                .filter(u -> "USUARIO".equals(u.getLogin())).findFirst()
                .map(u -> MapperUtil.converte(u, Usuario.class)).orElseThrow();
        PermissaoController controller = new PermissaoController();
        try (Dialogos dialogos = new Dialogos()) {
            List<Permissao> permissoes = controller.getAll(usuario.getId());
            Permissao bancos = permissoes.stream().filter(p -> "Cadastros-Bancos".equals(p.getTela())).findFirst().orElseThrow();
            boolean antes = bancos.isAcesso();
            bancos.setAcesso(!antes);
            controller.saveAll(List.of(bancos));

            new UsuarioController().carregarPermissoes(usuario, 1L);
            assertEquals(!antes, usuario.getPermissoes().stream()
                    .filter(p -> "Cadastros-Bancos".equals(p.getTela())).findFirst().orElseThrow().isAcesso());
            bancos.setAcesso(antes);
            controller.saveAll(List.of(bancos));

            // the grid draws a permission on and one off with different marks
            JTable tabela = (JTable) ErpUtil.findComponents(FrmPermissoes.getInstancia().getContentPane(), JTable.class).get(0);
            int coluna = tabela.getColumnModel().getColumnIndex("Visivel");
            BufferedImage[] marcas = new BufferedImage[2];
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < 2; i++) {
                    Component celula = tabela.getCellRenderer(1, coluna).getTableCellRendererComponent(tabela, i == 0, false, false, 1, coluna);
                    celula.setSize(40, tabela.getRowHeight());
                    marcas[i] = new BufferedImage(40, tabela.getRowHeight(), BufferedImage.TYPE_INT_RGB);
                    celula.paint(marcas[i].getGraphics());
                }
                FrmPermissoes.getInstancia().dispose();
            });
            int l = marcas[0].getWidth(), a = marcas[0].getHeight();
            assertFalse(Arrays.equals(marcas[0].getRGB(0, 0, l, a, null, 0, l), marcas[1].getRGB(0, 0, l, a, null, 0, l)));
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void permissoesSalvasPelaTelaFechamNaThreadDeEventos() throws Exception {
        FrmPermissoes tela = FrmPermissoes.getInstancia();
        List<Boolean> fechada = new CopyOnWriteArrayList<>();
        tela.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                fechada.add(SwingUtilities.isEventDispatchThread());
            }
        });
        try (Dialogos dialogos = new Dialogos()) {
            SwingUtilities.invokeAndWait(CadastroProdutosJobTest.<AbstractButton>campo(tela, "jbSalvar")::doClick);
            for (int i = 0; i < 100 && fechada.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // saved, then the screen closes on the event thread, not on the worker's
            assertEquals(List.of(true), fechada);
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void consultaDeCnpjSemRespostaMostraOAvisoInteiro() throws Exception {
        StandIns.start(); // the CRM stand-in finds no CNPJ
        SwingUtilities.invokeLater(() -> FrmConsultaCNPJ.getConsulta("11.222.333/0001-81"));
        JTextArea aviso = null;
        for (int i = 0; i < 100 && aviso == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                for (JTextArea area : w.isShowing() ? ErpUtil.findComponents(w, JTextArea.class) : List.<JTextArea>of()) {
                    if (area.getText().startsWith("Não foi possível consultar o CNPJ")) {
                        aviso = area;
                    }
                }
            }
        }
        assertNotNull(aviso, "aviso da consulta");
        JTextArea mensagem = aviso;
        SwingUtilities.invokeAndWait(() -> {
            // every wrapped line of the message fits the height it was given
            assertTrue(mensagem.getHeight() >= mensagem.getPreferredSize().height, mensagem.getSize() + " " + mensagem.getPreferredSize());
            SwingUtilities.getWindowAncestor(mensagem).dispose();
        });
    }

    @Test
    void erroComTextoLongoRolaAteOFim() throws Exception {
        String texto = "linha\n".repeat(60) + "x".repeat(300);
        SwingUtilities.invokeAndWait(() -> {
            DialogException dialogo = new DialogException(null, false, "Erro", texto);
            JTextArea area = ErpUtil.findComponents(dialogo.getContentPane(), JTextArea.class).stream()
                    .filter(a -> texto.equals(a.getText())).findFirst().orElseThrow();
            // the scroll pane scrolls over the whole text, rows and width past the dialog's size
            Dimension inteiro = area.getUI().getPreferredSize(area), rolavel = ((JViewport) area.getParent()).getViewSize();
            assertTrue(rolavel.width >= inteiro.width && rolavel.height >= inteiro.height, rolavel + " " + inteiro);
            dialogo.dispose();
        });
    }
}
