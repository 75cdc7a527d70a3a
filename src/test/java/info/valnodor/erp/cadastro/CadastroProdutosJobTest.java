/*
 * Exercises the registration layer of the ERP against a live database: products, stock adjustment,
 * categories, units, cities, banks, payment methods, equipment, vehicles, tax tables, label
 * reports and the scale export. Some tests call controllers or the Spring-managed CategoriaService
 * directly; others build the Swing screens, reach their private fields through campo and press
 * buttons on the event dispatch thread. Each test records the dialog texts it raises with a
 * Dialogos instance and checks them at the end, either for an expected message or for none. Test
 * data is named with a "CAD JOB" prefix and is mostly deleted before the test returns, so later
 * tests and reruns find it absent. The main window is opened once, before the first test, and
 * stays open for the rest.
 */
package info.valnodor.erp.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.EquipamentoController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.enums.EtiquetaProdutoModeloEnum;
import info.valnodor.erp.enums.EtiquetaTermicaProdutoModeloEnum;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.dto.relatorio.ModelEtqProd;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.cadastro.banco.BancoConsulta;
import info.valnodor.erp.view.cadastro.cidade.CidadeForm;
import info.valnodor.erp.view.cadastro.equipamento.EquipamentoFormAssitenciaTec;
import info.valnodor.erp.view.cadastro.natoper.NatOperForm;
import info.valnodor.erp.view.cadastro.produto.ProdutoConsulta;
import info.valnodor.erp.view.cadastro.produto.ProdutoForm;
import info.valnodor.erp.view.cadastro.unidademedida.FrmCadUnMed;
import info.valnodor.erp.view.cadastro.veiculo.VeiculoConsulta;
import info.valnodor.erp.view.preferencia.FrmExportaBalanca;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Products and their stock adjustment, categories, units, tax tables, cities, banks,
 * payment methods, equipment, vehicles, labels and the scale export, each through the controller
 * or service its screen calls.
 */
class CadastroProdutosJobTest extends ErpTest {

    /**
     * Static because JUnit builds a new instance for every test method; the flag keeps the main
     * window from being opened again for each one.
     */
    private static boolean aberta;

    @BeforeEach
    void janela() throws Exception {
        if (!aberta) {
            EPrefs.init("info/valnodor/erp"); // as ErpApplication.main does
            // The flag is set only after abrir returns, so if opening throws, the next test tries
            // again instead of running without a window.
            MainWindowLauncher.abrir(1, "ADMIN");
            aberta = true;
        }
    }

    /** A product as ProdutoForm fills it: no category, unit or tax choices, scale export on. */
    private static Produto produto(String nome) {
        Produto p = new Produto();
        p.setNome(nome);
        // Same barcode as the label test uses; the tests never read it back.
        p.setCodBarras("7891234567895");
        p.setReferencia("");
        p.setMarca("");
        p.setCategoria(Optional.empty());
        p.setUn(Optional.empty());
        p.setNatOper(Optional.empty());
        p.setNatOperNFCe(Optional.empty());
        p.setSitTrib(Optional.empty());
        p.setSitTribNFCe(Optional.empty());
        p.setClassfiscal(Optional.empty());
        p.setVlrCusto(new BigDecimal("4.00"));
        // Sale price 5.12 is what the export test expects as the six-digit field 000512, that is
        // 512 cents.
        p.setVlrVenda(new BigDecimal("5.12"));
        // Starting stock of 10 is the "before" value of the adjustment in
        // produtoComAjusteDeEstoque.
        p.setEstoqueAtual(new BigDecimal("10"));
        // Seven days of validity shows up as the three-digit field 007 in both export layouts
        // checked.
        p.setDiasValidade(7);
        p.setOrig("0");
        p.setTipoProduto("P");
        p.setHabilitaExportacao(true);
        return p;
    }

    @Test
    void produtoComAjusteDeEstoque() throws Exception {
        ProdutoController controller = new ProdutoController();
        try (Dialogos dialogos = new Dialogos()) {
            Produto p = produto("CAD JOB PRODUTO");
            // The save methods here report failure with true, so a successful save is asserted as
            // false; any recorded dialog texts become the failure message. save also fills p's id,
            // which the lookups below rely on.
            assertFalse(controller.save(p), dialogos.textos.toString());
            Produto lido = controller.findById(p.getId());
            assertEquals("CAD JOB PRODUTO", lido.getNome());
            lido.setNome("CAD JOB PRODUTO ALTERADO");
            assertFalse(controller.update(lido), dialogos.textos.toString());
            // getAllBasic is the lighter list query; finding the new name there shows the update
            // reached the listing too.
            assertTrue(controller.getAllBasic().stream().anyMatch(x -> "CAD JOB PRODUTO ALTERADO".equals(x.getNome())));

            // FrmAjusteEstoque: stock 10 typed as 7 is an exit of 3 in a new AE document
            Produto ajuste = controller.findById(p.getId());
            ajuste.setEstoqueNovo(new BigDecimal("7"));
            MovDoc mov = new MovDoc();
            mov.setProduto(ajuste);
            mov.setIdProduto(ajuste.getId());
            mov.setNomeProduto(ajuste.getNome());
            mov.setUnMed("");
            mov.setSequencia(1);
            // Trace: estAnterior is the stored 10, estAtual the typed 7, and the quantity set
            // below is their difference, 10 - 7 = 3, booked as an exit (Tipo.S).
            mov.setEstAnterior(ajuste.getEstoqueAtual());
            mov.setEstAtual(ajuste.getEstoqueNovo());
            mov.setVlrUnitario(ajuste.getVlrCusto());
            mov.setTipo(DocUtil.Tipo.S);
            mov.setQuantidade(new BigDecimal("3"));
            mov.setMovEstoque(true);
            // ajusteEstoque takes the list of movements; after it returns, the product's stock
            // must read 7.
            new DocController().ajusteEstoque(List.of(mov));
            // compareTo rather than equals, because BigDecimal.equals also compares scale and
            // would fail 7 against 7.00.
            assertEquals(0, new BigDecimal("7").compareTo(controller.findById(p.getId()).getEstoqueAtual()));
            assertTrue(new DocController().getAllMovDocs(p.getId()).stream()
                    .anyMatch(m -> m.getTipo() == DocUtil.Tipo.S && m.getQuantidade().compareTo(new BigDecimal("3")) == 0));
            // No dialog at all may have been raised by the save, update or adjustment.
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void categoriaPeloServicoJpa() {
        // The category goes through the Spring bean rather than a controller, so the company id
        // must be set on the entity itself.
        CategoriaService service = SpringContext.getBean(CategoriaService.class);
        Categoria categoria = new Categoria();
        categoria.setIdEmpresa(1L);
        categoria.setNome("CAD JOB CATEGORIA");
        // saveCategoria fills the id on the object passed in, which the next lookup uses.
        service.saveCategoria(categoria);
        Categoria lida = service.findByCategoriaId(categoria.getId());
        lida.setNome("CAD JOB CATEGORIA 2");
        service.updateCategoria(1L, lida.getId(), lida);
        CategoriaQueryDTO filtro = new CategoriaQueryDTO();
        filtro.setNome("CAD JOB CATEGORIA 2");
        List<CategoriaListagemDTO> lista = service.findAll(filtro);
        // Exactly one match, so a category of the same name left behind by an earlier failed run
        // would break this assertion.
        assertEquals(1, lista.size());
        service.deleteCategoria(lida.getId());
        assertTrue(service.findAll(filtro).isEmpty());
    }

    @Test
    void cidadeUnidadeEquipamentoBancoEFormaDePagamento() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            CidadeController cidades = new CidadeController();
            Cidade cidade = new Cidade();
            cidade.setNome("CAD JOB CIDADE");
            cidade.setUf("RS");
            cidade.setCep("98700-000");
            cidade.setCodIbge("4399999");
            // The result of this save is ignored; the row is then found again by its name, since
            // the test never reads the id from the object.
            cidades.save(cidade);
            // orElseThrow makes the test fail with NoSuchElementException when the saved city is
            // missing from the list.
            Cidade lida = cidades.getAll().stream().filter(c -> "CAD JOB CIDADE".equals(c.getNome())).findFirst().orElseThrow();
            lida.setNome("CAD JOB CIDADE 2");
            cidades.update(lida);
            assertEquals("CAD JOB CIDADE 2", cidades.findById(lida.getId()).getNome());
            cidades.delete(lida);
            // CidadeForm: a city without UF (the mask reads it as two spaces) is refused
            CidadeForm cidadeForm = new CidadeForm();
            // The name field is set on the event dispatch thread; the UF field is left untouched.
            SwingUtilities.invokeAndWait(() -> CadastroProdutosJobTest.<JTextField>campo(cidadeForm, "jtfNome").setText("CAD JOB SEM UF"));
            // invokeLater leaves the test thread free while the click runs and raises its message
            // dialog; the test then collects that dialog through dialogos.ate().
            SwingUtilities.invokeLater(() -> CadastroProdutosJobTest.<AbstractButton>campo(cidadeForm, "jbSalvar").doClick());
            // removeIf is true only if the expected text was recorded, and it also removes that
            // text, so the final isEmpty check at the end of the test does not trip over it.
            assertTrue(dialogos.ate().removeIf(t -> t.contains("Informe a UF!")), dialogos.textos.toString());
            assertTrue(cidades.getAll().stream().noneMatch(c -> "CAD JOB SEM UF".equals(c.getNome())));
            cidadeForm.dispose();

            UnMedController unidades = new UnMedController();
            UnidadeMedida un = new UnidadeMedida();
            un.setNome("CAD JOB UNIDADE");
            un.setUnMed("CJU");
            unidades.save(un);
            // isExiste looks the unit up by its abbreviation, the same field the delete below must
            // clear.
            assertTrue(unidades.isExiste("CJU"));
            UnidadeMedida unLida = unidades.getAll().stream().filter(u -> "CJU".equals(u.getUnMed())).findFirst().orElseThrow();
            unLida.setNome("CAD JOB UNIDADE 2");
            unidades.update(unLida);
            assertTrue(unidades.getAll().stream().anyMatch(u -> "CAD JOB UNIDADE 2".equals(u.getNome())));
            unidades.deleteById(unLida.getId());
            assertFalse(unidades.isExiste("CJU"));

            EquipamentoController equipamentos = new EquipamentoController();
            Equipamento eq = new Equipamento();
            eq.setMarca("CAD JOB MARCA");
            eq.setModelo("M1");
            eq.setSerie("S1");
            equipamentos.save(eq);
            Equipamento eqLido = equipamentos.getAll().stream().filter(e -> "CAD JOB MARCA".equals(e.getMarca())).findFirst().orElseThrow();
            eqLido.setModelo("M2");
            equipamentos.update(eqLido);
            assertTrue(equipamentos.getAll().stream().anyMatch(e -> "CAD JOB MARCA".equals(e.getMarca()) && "M2".equals(e.getModelo())));
            // Removed without a check; the assertion above already covered the update.
            equipamentos.deleteById(eqLido.getId());

            BancoController bancos = new BancoController();
            Banco banco = new Banco();
            banco.setDescricao("CAD JOB BANCO");
            // Any constant of the boleto library's bank enum will do; the first one is taken.
            banco.setTipo(BoletoBanco.values()[0]);
            banco.setAgencia("1234");
            banco.setConta("5678");
            banco.setSituacao(true);
            banco.setCidade(Optional.empty());
            // No city: the Optional is empty and the beneficiary city id is zero.
            banco.setBeneficiarioIdCidade(0L);
            banco.setPerJuros(BigDecimal.ZERO);
            banco.setPerMulta(BigDecimal.ZERO);
            assertFalse(bancos.save(banco), dialogos.textos.toString());
            Banco bancoLido = bancos.getAll().stream().filter(b -> "CAD JOB BANCO".equals(b.getDescricao())).findFirst().orElseThrow();
            bancoLido.setConta("9999");
            assertFalse(bancos.update(bancoLido), dialogos.textos.toString());
            assertEquals("9999", bancos.findById(bancoLido.getId()).getConta());
            // BancoConsulta's Buscar finds it by description and by code
            BancoConsulta bancoConsulta = new BancoConsulta();
            // Two searches on the same screen: by a part of the description ("JOB BANCO" lies
            // inside "CAD JOB BANCO") and by the exact code.
            for (String[] busca : new String[][]{{"Descrição", "JOB BANCO"}, {"Código", bancoLido.getId().toString()}}) {
                SwingUtilities.invokeAndWait(() -> {
                    CadastroProdutosJobTest.<JComboBox<?>>campo(bancoConsulta, "jcbPesquisar").setSelectedItem(busca[0]);
                    CadastroProdutosJobTest.<JTextField>campo(bancoConsulta, "jtfPesquisar").setText(busca[1]);
                    CadastroProdutosJobTest.<AbstractButton>campo(bancoConsulta, "jbBuscar").doClick();
                });
                // The static table is read right after invokeAndWait returns, so this relies on
                // Buscar filling it during the click. One row means the filter matched only the
                // new bank; another bank whose description contains "JOB BANCO" would fail it.
                assertEquals(1, BancoConsulta.jTable.getRowCount(), busca[0] + " " + dialogos.textos);
            }
            bancoConsulta.dispose();

            FormaPagamentoController formas = new FormaPagamentoController();
            FormaPagamento forma = new FormaPagamento();
            forma.setNome("CAD JOB FORMA");
            forma.setTpLanc("A VISTA");
            forma.setTpPag(TipoPagamentoEnum.DINHEIRO.getCodigo());
            forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.values()[0]);
            // Both the Optional bank and its id are set; the read-back below checks the id.
            forma.setBanco(Optional.of(bancoLido));
            forma.setIdBanco(bancoLido.getId());
            forma.setDelivery(true);
            formas.save(forma);
            FormaPagamento formaLida = formas.getAll().stream().filter(f -> "CAD JOB FORMA".equals(f.getNome())).findFirst().orElseThrow();
            // The delivery flag survives the round trip through save and the list query, and the
            // update below turns it off.
            assertTrue(formaLida.isDelivery());
            assertEquals(bancoLido.getId(), formaLida.getIdBanco());
            formaLida.setDelivery(false);
            formas.update(formaLida);
            assertFalse(formas.findById(formaLida.getId()).isDelivery());
            formas.deleteById(formaLida.getId());
            // The bank is removed only after the payment method that refers to it through idBanco.
            bancos.delete(bancoLido);
            // The texts removed by removeIf above do not count here; any other dialog fails the
            // test.
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void equipamentoAlteradoNaAssistenciaTecnicaGuardaGarantiaESerie() throws Exception {
        // EquipamentoFormAssitenciaTec opened on an equipment with a warranty date and a serial, its model changed, Salvar
        EquipamentoController equipamentos = new EquipamentoController();
        Equipamento eq = new Equipamento();
        eq.setMarca("CAD JOB GARANTIA");
        eq.setModelo("M1");
        eq.setSerie("S1");
        // A warranty date and the serial set above are fields the assistance form shows; the test
        // checks that saving the form keeps both.
        eq.setDtGarantia(LocalDate.of(2030, 5, 17));
        equipamentos.save(eq);
        Equipamento lido = equipamentos.getAll().stream().filter(e -> "CAD JOB GARANTIA".equals(e.getMarca())).findFirst().orElseThrow();
        try (Dialogos dialogos = new Dialogos()) {
            SwingUtilities.invokeAndWait(() -> {
                // Everything runs in one invokeAndWait, so the form is built, edited and saved on
                // the event dispatch thread before the test thread continues.
                EquipamentoFormAssitenciaTec form = new EquipamentoFormAssitenciaTec(lido);
                CadastroProdutosJobTest.<JTextField>campo(form, "jtfModelo").setText("M2");
                CadastroProdutosJobTest.<AbstractButton>campo(form, "jbSalvar").doClick();
            });
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
        Equipamento salvo = equipamentos.getAll().stream().filter(e -> "CAD JOB GARANTIA".equals(e.getMarca())).findFirst().orElseThrow();
        // Deleted before the assertions, so the row is removed even when one of them fails.
        equipamentos.deleteById(salvo.getId());
        assertEquals("M2", salvo.getModelo());
        assertEquals(LocalDate.of(2030, 5, 17), salvo.getDtGarantia());
        assertEquals("S1", salvo.getSerie());
    }

    @Test
    void unidadeAlteradaParaSiglaDeOutraRecusada() throws Exception {
        // FrmCadUnMed opened on the seed unit UN, its Un Med changed to KG (another seed unit), then Salvar
        UnMedController unidades = new UnMedController();
        // Depends on the seed data holding units UN and KG; orElseThrow fails here if UN is
        // missing.
        UnidadeMedida un = unidades.getAll().stream().filter(u -> "UN".equals(u.getUnMed())).findFirst().orElseThrow();
        try (Dialogos dialogos = new Dialogos()) {
            FrmCadUnMed form = new FrmCadUnMed(un);
            SwingUtilities.invokeAndWait(() -> CadastroProdutosJobTest.<JTextField>campo(form, "jtfUnMed").setText("KG"));
            // Posted with invokeLater so that the refusal dialog does not hold the test thread.
            SwingUtilities.invokeLater(() -> CadastroProdutosJobTest.<AbstractButton>campo(form, "jbSalvar").doClick());
            assertTrue(dialogos.ate().removeIf(t -> t.contains("Já existe um cadastro utilizando esta Un Med!")), dialogos.textos.toString());
            // UN still exists, so the refused save changed nothing.
            assertTrue(unidades.isExiste("UN"));
            // dispose runs on the event dispatch thread, like the other form operations.
            SwingUtilities.invokeAndWait(form::dispose);
        }
    }

    @Test
    void consultaDeProdutosSemResultadoVaiAUltimaPagina() throws Exception {
        // ProdutoConsulta: a search that finds nothing, then the last-page button
        try (Dialogos dialogos = new Dialogos()) {
            ProdutoConsulta consulta = new ProdutoConsulta();
            // The search text matches no product, so the result table is left empty before the
            // paging button is pressed.
            SwingUtilities.invokeAndWait(() -> {
                CadastroProdutosJobTest.<JTextField>campo(consulta, "jtfPesquisar").setText("CAD JOB NENHUM");
                CadastroProdutosJobTest.<AbstractButton>campo(consulta, "jbBuscar").doClick();
            });
            // The last-page click on an empty result must raise no dialog at all, which the next
            // line checks.
            SwingUtilities.invokeLater(() -> CadastroProdutosJobTest.<AbstractButton>campo(consulta, "jbUltimaPagina").doClick());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
            SwingUtilities.invokeAndWait(consulta::dispose);
        }
    }

    @Test
    void naturezaClassificacaoFiscalEVeiculo() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            NatOperController naturezas = new NatOperController();
            NatOper nat = new NatOper();
            nat.setDescricao("CAD JOB NATUREZA");
            nat.setCfopDentro("5102");
            nat.setCfopFora("6102");
            nat.setSitTrib(Optional.empty());
            // The flag is set here and read back from the list query on the next lines.
            nat.setNaoSomarTotal(true);
            assertFalse(naturezas.save(nat), dialogos.textos.toString());
            NatOper natLida = naturezas.getAll().stream().filter(n -> "CAD JOB NATUREZA".equals(n.getDescricao())).findFirst().orElseThrow();
            assertTrue(natLida.isNaoSomarTotal());
            natLida.setCfopFora("6108");
            assertFalse(naturezas.update(natLida), dialogos.textos.toString());

            ClassfiscalController ncms = new ClassfiscalController();
            Classfiscal ncm = new Classfiscal();
            // The tax classification is found again by this code, so the value must not already
            // exist in the table.
            ncm.setNcm("99999999");
            ncm.setDescricao("CAD JOB NCM");
            assertFalse(ncms.save(ncm), dialogos.textos.toString());
            Classfiscal ncmLido = ncms.getAll().stream().filter(c -> "99999999".equals(c.getNcm())).findFirst().orElseThrow();
            ncmLido.setDescricao("CAD JOB NCM 2");
            assertFalse(ncms.update(ncmLido), dialogos.textos.toString());
            assertEquals("CAD JOB NCM 2", ncms.findById(ncmLido.getId()).getDescricao());

            VeiculoController veiculos = new VeiculoController();
            Veiculo v = new Veiculo();
            v.setMarca("CAD JOB");
            v.setModelo("CARRO");
            v.setPlaca("CJB1A23");
            v.setCilindradas("1000");
            // The vehicle refers to the nature of operation and tax classification created above;
            // both are deleted only after the vehicle.
            v.setNatOper(Optional.of(natLida));
            v.setSitTrib(Optional.empty());
            v.setClassfiscal(Optional.of(ncmLido));
            assertFalse(veiculos.save(v), dialogos.textos.toString());
            // save fills v's id, which is also the key of the movement rows below.
            Veiculo vLido = veiculos.findById(v.getId());
            assertEquals("1000", vLido.getCilindradas());
            vLido.setCilindradas("1600");
            assertFalse(veiculos.update(vLido), dialogos.textos.toString());
            assertTrue(veiculos.getAll().stream().anyMatch(x -> "CJB1A23".equals(x.getPlaca()) && "1600".equals(x.getCilindradas())));
            // VeiculoConsulta's Excluir: asked while no OS holds the vehicle, refused once one does (movVeiculos);
            // the seed's OS rows name vehicle ids 1 and 2, not this new vehicle
            executar("DELETE FROM movVeiculos WHERE idEmpresa = 1 AND veiculo = ?", vLido.getId());
            assertTrue(excluirNaConsulta(vLido, dialogos).contains("Deseja realmente excluir?"));
            // One movement row naming this vehicle is enough for Excluir to refuse with the
            // "presente em alguma movimentação" text.
            executar("INSERT INTO movVeiculos (idEmpresa, tipoDoc, numero, veiculo, km, usuario, dtCadastro) VALUES (1, 2, 0, ?, '', 1, now())", vLido.getId());
            assertTrue(excluirNaConsulta(vLido, dialogos).contains("presente em alguma movimentação"));
            // The row is removed again so that the controller delete below can go ahead.
            executar("DELETE FROM movVeiculos WHERE idEmpresa = 1 AND veiculo = ?", vLido.getId());
            veiculos.delete(vLido);
            ncms.deleteById(ncmLido.getId());
            assertFalse(ncms.findById(String.valueOf(ncmLido.getId())).isPresent()); // the code search of a removed NCM finds nothing
            naturezas.deleteById(natLida.getId());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void naturezaListadaEAlteradaGuardaAliquotaFunrural() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            NatOperController naturezas = new NatOperController();
            NatOper nat = new NatOper();
            nat.setDescricao("CAD JOB NATUREZA FUNRURAL");
            nat.setCfopDentro("5102");
            nat.setCfopFora("6102");
            nat.setSitTrib(Optional.empty());
            nat.setAliqFunrural(new BigDecimal("1.50"));
            assertFalse(naturezas.save(nat), dialogos.textos.toString());
            // NatOperConsulta's list, a row opened and saved again with another description
            NatOper natLida = naturezas.getAll().stream().filter(n -> "CAD JOB NATUREZA FUNRURAL".equals(n.getDescricao())).findFirst().orElseThrow();
            natLida.setDescricao("CAD JOB NATUREZA FUNRURAL 2");
            assertFalse(naturezas.update(natLida), dialogos.textos.toString());
            // This findById overload takes a connection supplied by the caller; the
            // try-with-resources closes it after the read.
            try (Connection c = Database.get()) {
                // The rate typed as 1.50 must survive the update that changed only the
                // description; compareTo ignores scale.
                assertEquals(0, new BigDecimal("1.50").compareTo(naturezas.findById(c, natLida.getId().toString()).getAliqFunrural()));
            }
            naturezas.deleteById(natLida.getId());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void veiculoInativoComNaturezaExcluidaAlterado() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            NatOperController naturezas = new NatOperController();
            NatOper nat = new NatOper();
            nat.setDescricao("CAD JOB NATUREZA DO VEICULO");
            nat.setCfopDentro("5102");
            nat.setCfopFora("6102");
            nat.setSitTrib(Optional.empty());
            assertFalse(naturezas.save(nat), dialogos.textos.toString());
            NatOper natLida = naturezas.getAll().stream().filter(n -> "CAD JOB NATUREZA DO VEICULO".equals(n.getDescricao())).findFirst().orElseThrow();

            VeiculoController veiculos = new VeiculoController();
            Veiculo v = new Veiculo();
            v.setMarca("CAD JOB");
            v.setModelo("INATIVO");
            v.setPlaca("CJB2B34");
            v.setNatOper(Optional.of(natLida));
            v.setSitTrib(Optional.empty());
            v.setClassfiscal(Optional.empty());
            // The vehicle is saved as inactive; the assertion after the update checks that the
            // flag is kept.
            v.setInativo(true);
            assertFalse(veiculos.save(v), dialogos.textos.toString());
            // the vehicle's nature of operation is deleted afterwards; the vehicle is then opened, edited and saved
            naturezas.deleteById(natLida.getId());
            Veiculo lido = veiculos.findById(v.getId());
            lido.setKm("1000");
            assertFalse(veiculos.update(lido), dialogos.textos.toString());
            // Read again from the database rather than from the edited object.
            assertTrue(veiculos.findById(v.getId()).isInativo());
            veiculos.delete(lido);
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void naturezaDerivaCfopForaDeCfopJaFormatado() throws Exception {
        // NatOperForm: 5102 typed and left (5.102 / 6.102), the out-of-state CFOP cleared, the in-state one left again
        NatOperForm form = new NatOperForm();
        // Both formatted fields are taken from the form through reflection before any edit runs.
        JFormattedTextField dentro = campo(form, "jftfCFOPDentro");
        JFormattedTextField fora = campo(form, "jftfCFOPFora");
        // The assertions inside the lambda run on the event dispatch thread; a failure there
        // reaches the test as the InvocationTargetException thrown by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            dentro.setText("5102");
            // Leaving the in-state field formats 5102 as 5.102 and fills the out-of-state field
            // with 6.102.
            sair(dentro);
            assertEquals("5.102", dentro.getText());
            assertEquals("6.102", fora.getText());
            fora.setText("");
            // Second exit, now from the already formatted "5.102": the empty out-of-state field
            // must be derived again as "6.102", not left blank.
            sair(dentro);
        });
        assertEquals("5.102", dentro.getText());
        assertEquals("6.102", fora.getText());
        SwingUtilities.invokeAndWait(form::dispose);
    }

    /** Runs the field's focus-lost handlers, as when the user leaves it. */
    private static void sair(JComponent campo) {
        // Each registered listener is called directly, in array order, with a synthetic event;
        // focus never really moves, so only these listeners run.
        for (FocusListener l : campo.getFocusListeners()) {
            l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
        }
    }

    /** VeiculoConsulta filtered by the vehicle's code, Excluir pressed on its row: the text of the dialog it opens. */
    private static String excluirNaConsulta(Veiculo veiculo, Dialogos dialogos) throws Exception {
        // The screen is built on the test thread, and only the code filter and the reload are done
        // on the event dispatch thread.
        VeiculoConsulta consulta = new VeiculoConsulta();
        SwingUtilities.invokeAndWait(() -> {
            CadastroProdutosJobTest.<JTextField>campo(consulta, "jtfCodigo").setText(veiculo.getId().toString());
            consulta.carregarTabela();
        });
        // Polls every 100 ms, at most 50 times (about five seconds), until the table shows one row
        // and the private worker has finished; on timeout it goes on regardless.
        for (int i = 0; i < 50 && !(VeiculoConsulta.jTable.getRowCount() == 1 && CadastroProdutosJobTest.<SwingWorker<?, ?>>campo(consulta, "worker").isDone()); i++) {
            Thread.sleep(100);
        }
        // Only texts recorded after this count belong to this Excluir click.
        int antes = dialogos.ate().size();
        // invokeLater, so the dialog the click opens does not block the test thread.
        SwingUtilities.invokeLater(() -> CadastroProdutosJobTest.<AbstractButton>campo(consulta, "jbExcluir").doClick());
        StringBuilder texto = new StringBuilder();
        // Each pass moves the text at index antes out of dialogos.textos; the loop ends only
        // because that removal also shrinks what ate() reports, and the texts are appended in the
        // order they were recorded.
        while (dialogos.ate().size() > antes) {
            texto.append(dialogos.textos.remove(antes));
        }
        consulta.dispose();
        return texto.toString();
    }

    @Test
    void fornecedorDoProdutoSemUltimaCompraNemFator() throws Exception {
        ProdutoController controller = new ProdutoController();
        Produto p = produto("CAD JOB PRODUTO FORNECEDOR");
        Pessoa fornecedor = new Pessoa();
        fornecedor.setTipoPessoa(Pessoa.TipoPessoa.FORNECEDOR);
        fornecedor.setNome("CAD JOB FORNECEDOR");
        try (Dialogos dialogos = new Dialogos()) {
            // The product and the supplier are saved first so that the form opens on stored rows
            // and the supplier code exists.
            assertFalse(controller.save(p));
            assertFalse(new PessoaController().save(fornecedor));
            // ProdutoForm's Fornecedores tab: a row with code and reference typed, the rest left empty, then Salvar
            ProdutoForm form = new ProdutoForm(controller.findById(p.getId()));
            // The supplier table is reached by reflection to type into its cells.
            JTable tabela = campo(form, "jtProdForn");
            SwingUtilities.invokeAndWait(() -> {
                CadastroProdutosJobTest.<AbstractButton>campo(form, "jbInserir").doClick();
                // digitar writes to row 0, which assumes the row inserted above is the only one,
                // as it is for a new product.
                digitar(tabela, "Código", fornecedor.getId().toString());
                digitar(tabela, "Referência", "REF-1");
                // jbAtualizar is the save button of this form; it runs inside the same
                // invokeAndWait, after both cells are committed.
                CadastroProdutosJobTest.<AbstractButton>campo(form, "jbAtualizar").doClick();
            });
            List<ProdutoFornecedor> gravados = controller.getAllProdutoFornecedor(p.getId());
            assertEquals(1, gravados.size(), dialogos.textos.toString());
            // The last-purchase date was never typed, so it is stored as null rather than as a
            // default date.
            assertNull(gravados.get(0).getDataUltCompra());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
            form.dispose();
        }
    }

    @Test
    void produtoExcluidoLevaFornecedoresEImagem() throws Exception {
        ProdutoController controller = new ProdutoController();
        Produto p = produto("CAD JOB PRODUTO EXCLUIDO");
        Produto novo = produto("CAD JOB PRODUTO SEGUINTE");
        try (Dialogos dialogos = new Dialogos()) {
            assertFalse(controller.save(p));
            // Raw inserts give the product a supplier link and an image, neither of which the
            // product controller created.
            executar("INSERT INTO produto_fornecedor (idEmpresa, idProduto, idFornecedor, nomeFornecedor, referencia, usuario) VALUES (1, ?, 1, 'CAD JOB FORNECEDOR', 'REF-X', 1)", p.getId());
            executar("INSERT INTO produto_imagens (idEmpresa, idProduto, principal, titulo) VALUES (1, ?, true, 'CAD JOB FOTO')", p.getId());
            // ProdutoConsulta's Excluir, then a new product: it takes the freed id, the highest plus one
            controller.delete(p);
            assertFalse(controller.save(novo));
            // The new product reuses the deleted id, which requires p to have been the highest id
            // in the table.
            assertEquals(p.getId(), novo.getId());
            // The new product must not inherit the deleted product's supplier link or image; the
            // image is present but its title is null.
            assertTrue(controller.getAllProdutoFornecedor(novo.getId()).isEmpty());
            assertNull(controller.findById(novo.getId()).getImagem().getTitulo());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    @Test
    void produtoComCategoriaEObservacaoDuplicado() throws Exception {
        ProdutoController controller = new ProdutoController();
        CategoriaService categorias = SpringContext.getBean(CategoriaService.class);
        Categoria categoria = new Categoria();
        categoria.setIdEmpresa(1L);
        categoria.setNome("CAD JOB CATEGORIA DO PRODUTO");
        categorias.saveCategoria(categoria);
        try (Dialogos dialogos = new Dialogos()) {
            Produto p = produto("CAD JOB PRODUTO DUPLICADO");
            p.setCategoria(Optional.of(categoria));
            p.setObservacao("CAD JOB OBSERVACAO");
            p.setNaoInformarObservacaoEmNfe(true);
            assertFalse(controller.save(p), dialogos.textos.toString());
            assertEquals("CAD JOB CATEGORIA DO PRODUTO", controller.findById(p.getId()).getCategoria().orElseThrow().getNome());
            // ProdutoConsulta's Duplicar: the copy takes the next id
            Long idCopia = controller.getProxId();
            controller.duplicar(p.getId());
            Produto copia = controller.findById(idCopia);
            assertEquals("CAD JOB PRODUTO DUPLICADO", copia.getNome());
            assertEquals("CAD JOB OBSERVACAO", copia.getObservacao());
            // The observation and its flag carry over into the copy along with the name.
            assertTrue(copia.isNaoInformarObservacaoEmNfe());
            controller.delete(copia);
            controller.delete(p);
            // Removed last, after both products that refer to it.
            categorias.deleteCategoria(categoria.getId());
            assertTrue(dialogos.ate().isEmpty(), dialogos.textos.toString());
        }
    }

    /** Types into a cell of the first row as the user does: the cell selected, its editor opened and committed. */
    private static void digitar(JTable tabela, String coluna, String texto) {
        // getColumnIndex looks the column up by its header text and throws
        // IllegalArgumentException when no column has that header.
        int c = tabela.getColumnModel().getColumnIndex(coluna);
        tabela.changeSelection(0, c, false, false);
        // The cast below assumes the column's editor is a JTextField; editCellAt must succeed for
        // getEditorComponent to return it.
        tabela.editCellAt(0, c);
        ((JTextField) tabela.getEditorComponent()).setText(texto);
        // stopCellEditing commits the typed text to the table model, as leaving the cell does.
        tabela.getCellEditor().stopCellEditing();
    }

    private static void executar(String sql, Object... valores) throws Exception {
        // Each call opens and closes its own connection; parameters are bound in order, 1-based as
        // JDBC requires.
        try (Connection c = Database.get(); PreparedStatement pst = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                pst.setObject(i + 1, valores[i]);
            }
            pst.execute();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object alvo, String nome) {
        try {
            Field f = alvo.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(alvo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void etiquetasPreenchemCadaModelo() throws Exception {
        ModelEtqProd etq = new ModelEtqProd();
        etq.setId(1);
        etq.setCodBarras("7891234567895");
        etq.setNome("CAD JOB ETIQUETA");
        etq.setValor(new BigDecimal("5.12"));
        etq.setQuantidade(1);
        // Two entries that are the same bean, so each report gets more than one record to fill.
        List<ModelEtqProd> lista = List.of(etq, etq);
        for (EtiquetaProdutoModeloEnum modelo : EtiquetaProdutoModeloEnum.values()) {
            // Every label model is filled with no parameter map; each must produce at least one
            // page, and the model name labels the failure.
            assertFalse(JasperFillManager.fillReport(modelo.getJasperReport(), null, new JRBeanCollectionDataSource(lista)).getPages().isEmpty(), modelo.name());
        }
        for (EtiquetaTermicaProdutoModeloEnum modelo : EtiquetaTermicaProdutoModeloEnum.values()) {
            assertFalse(JasperFillManager.fillReport(modelo.getJasperReport(), null, new JRBeanCollectionDataSource(lista)).getPages().isEmpty(), modelo.name());
        }
    }

    @Test
    void exportacaoParaBalancaNosTresLayouts() throws Exception {
        ProdutoController controller = new ProdutoController();
        Produto p = produto("CAD JOB BALANCA");
        try (Dialogos dialogos = new Dialogos()) {
            assertFalse(controller.save(p));
            // A fresh temporary folder, so only files written by this export are there.
            File pasta = Files.createTempDirectory("balanca").toFile();
            // The folder property is set before the screen is built, and the exports write there.
            ErpApplication.EProp.setProp("FrmExportaBalanca.pasta", pasta.getPath());
            FrmExportaBalanca tela = new FrmExportaBalanca();
            // The three exports run one after another on the event dispatch thread, before any
            // file is read.
            SwingUtilities.invokeAndWait(() -> {
                tela.exportaToledo();
                tela.exportaToledoMGV6();
                tela.exportaFilezola();
            });
            // The product id zero-padded to six digits, e.g. id 42 gives "000042".
            String codigo = String.format("%06d", p.getId());
            // Toledo: 01030 + code(6) + price 5.12 -> 000512 + validity 007 + name padded to 50
            List<String> txtitens = Files.readAllLines(new File(pasta, "txtitens.txt").toPath(), StandardCharsets.UTF_8);
            assertTrue(txtitens.stream().anyMatch(l -> l.replace("\uFEFF", "").startsWith("01030" + codigo + "000512007CAD JOB BALANCA ")), txtitens.toString());
            List<String> mgv = Files.readAllLines(new File(pasta, "itensmgv.txt").toPath(), StandardCharsets.UTF_8);
            // The itensmgv.txt line starts with 010, then the same code, price and validity
            // fields, and the name, with no padding checked.
            assertTrue(mgv.stream().anyMatch(l -> l.replace("\uFEFF", "").startsWith("010" + codigo + "000512007CAD JOB BALANCA")), mgv.toString());
            // At least three files; the third export is checked only by this count, not by its
            // content.
            assertTrue(pasta.list().length >= 3, String.join(",", pasta.list()));
            // allMatch is also true on an empty list, so this passes when no dialog was raised and
            // fails only on a text without "sucesso".
            assertTrue(dialogos.ate().stream().allMatch(t -> t.contains("sucesso")), dialogos.textos.toString());
            tela.dispose();
        }
    }

    /** A folder that does not exist: the export reports the error once and no success. */
    @Test
    void exportacaoParaPastaInexistenteNaoAvisaSucesso() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            // A child of a fresh temporary folder that is never created, so the export has nowhere
            // to write.
            File pasta = new File(Files.createTempDirectory("balanca").toFile(), "inexistente");
            ErpApplication.EProp.setProp("FrmExportaBalanca.pasta", pasta.getPath());
            FrmExportaBalanca tela = new FrmExportaBalanca();
            SwingUtilities.invokeAndWait(tela::exportaToledoMGV);
            // Exactly one dialog, the error; a second one, such as a success message after the
            // error, would fail this.
            assertEquals(1, dialogos.ate().size(), dialogos.textos.toString());
            // get(0) is the first text recorded in this test, since the Dialogos instance was
            // created just before the export.
            assertFalse(dialogos.textos.get(0).contains("sucesso"), dialogos.textos.toString());
            tela.dispose();
        }
    }
}
