package info.valnodor.erp.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.DocResumoController;
import info.valnodor.erp.controller.EquivalenciaSitTribController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocResumo;
import info.valnodor.erp.entity.EquivalenciaSitTrib;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.jobs.JobBuscaNotasEntrada;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.compra.FrmCadNFFornecedorXML;
import info.valnodor.erp.view.compra.FrmCadNotaEntradaFatorar;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.compra.FrmNFeEmitidasContra;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.SefazStandIn;
import stubs.servers.StandIns;

/**
 * NF-e issued by a supplier against the company: authorised by the SEFAZ stand-in, fetched by NSU,
 * manifested and downloaded by JobBuscaNotasEntrada, then imported as a purchase on
 * FrmCadNFFornecedorXML.
 */
class NfeEntradaJobTest extends ErpTest {

    /**
     * Used both as the issuer's CNPJ in the key and XML and as the CNPJ set on the signing
     * certificate, so the key and the signer match.
     */
    private static final String FORNECEDOR = "11444777000161";

    @BeforeEach
    void preparar() throws Exception {
        // Every test starts from the environment FiscalAmbiente sets up, including the company,
        // its certificate and SENHA.
        FiscalAmbiente.preparar();
    }

    /**
     * A supplier's NF-e (two items, CFOP 5102, one duplicate) addressed to the company, signed and
     * authorised by the stand-in as the supplier's own system would; returns {chave, nfeProc}.
     */
    private static String[] notaDoFornecedor(int numero, String barras) throws Exception {
        // Nanoseconds are dropped so the issue time in the key generator and in dhEmi come from
        // the same second-precision value.
        LocalDateTime agora = LocalDateTime.now().withNano(0);
        ChaveUtil chaveUtil = new ChaveUtil(EstadosEnum.RS, FORNECEDOR, "55", 1, numero, "1", "12345678", agora);
        // getChaveNF returns the key with a three-character prefix. Dropping it leaves the bare
        // key used for lookups, and the Id attribute adds "NFe" back in front.
        String chave = chaveUtil.getChaveNF().substring(3);
        String ender = "<xLgr>RUA DAS FLORES</xLgr><nro>10</nro><xBairro>CENTRO</xBairro><cMun>4310207</cMun><xMun>IJUI</xMun><UF>RS</UF><CEP>98700000</CEP>";
        // The totals agree with the items: vProd 24.00 + 20.00 = 44.00, and ICMS 4.08 + 3.40 =
        // 7.48. The single duplicate of 44.00 falls due 30 days from today.
        String xml = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"NFe" + chave + "\" versao=\"4.00\"><ide><cUF>43</cUF>"
                + "<cNF>12345678</cNF><natOp>VENDA</natOp><mod>55</mod><serie>1</serie><nNF>" + numero + "</nNF><dhEmi>"
                + XmlNfeUtil.dataNfe(agora) + "</dhEmi><tpNF>1</tpNF><idDest>1</idDest><cMunFG>4310207</cMunFG><tpImp>1</tpImp>"
                + "<tpEmis>1</tpEmis><cDV>" + chaveUtil.getDigitoVerificador() + "</cDV><tpAmb>2</tpAmb><finNFe>1</finNFe><indFinal>0</indFinal>"
                + "<indPres>1</indPres><procEmi>0</procEmi><verProc>1.0</verProc></ide><emit><CNPJ>" + FORNECEDOR + "</CNPJ>"
                + "<xNome>FORNECEDOR XML TESTE LTDA</xNome><enderEmit>" + ender + "</enderEmit><IE>0960001234</IE><CRT>3</CRT></emit>"
                + "<dest><CNPJ>" + FiscalAmbiente.CNPJ + "</CNPJ><xNome>EMPRESA FISCAL TESTE</xNome><enderDest>" + ender + "</enderDest>"
                + "<indIEDest>1</indIEDest><IE>0960000010</IE></dest>"
                + item(1, "FX-" + numero + "-A", barras, "REFRIGERANTE XML 2L", "12.0000", "2.0000000000", "24.00")
                + item(2, "FX-" + numero + "-B", "SEM GTIN", "SUCO XML NOVO " + numero, "5.0000", "4.0000000000", "20.00")
                + "<total><ICMSTot><vBC>44.00</vBC><vICMS>7.48</vICMS><vICMSDeson>0.00</vICMSDeson><vFCP>0.00</vFCP><vBCST>0.00</vBCST>"
                + "<vST>0.00</vST><vFCPST>0.00</vFCPST><vFCPSTRet>0.00</vFCPSTRet><vProd>44.00</vProd><vFrete>0.00</vFrete><vSeg>0.00</vSeg>"
                + "<vDesc>0.00</vDesc><vII>0.00</vII><vIPI>0.00</vIPI><vIPIDevol>0.00</vIPIDevol><vPIS>0.00</vPIS><vCOFINS>0.00</vCOFINS>"
                + "<vOutro>0.00</vOutro><vNF>44.00</vNF></ICMSTot></total><transp><modFrete>9</modFrete></transp>"
                + "<cobr><fat><nFat>" + numero + "</nFat><vOrig>44.00</vOrig><vDesc>0.00</vDesc><vLiq>44.00</vLiq></fat><dup><nDup>001</nDup>"
                + "<dVenc>" + LocalDate.now().plusDays(30) + "</dVenc><vDup>44.00</vDup></dup></cobr>"
                + "<pag><detPag><tPag>15</tPag><vPag>44.00</vPag></detPag></pag></infNFe></NFe>";
        // The supplier signs with its own A1: here the company's key pair, carrying the supplier's CNPJ.
        ConfigController.iniciaConfiguracoes();
        // The company's PFX is loaded with FiscalAmbiente's password, and its CNPJ is then
        // replaced so the request goes out as the supplier's.
        Certificado certificado = CertificadoService.certificadoPfx(FrmPrincipal.getEmpresaAtual().getCertificado(), FiscalAmbiente.SENHA);
        certificado.setCnpjCpf(FORNECEDOR);
        ConfiguracoesNfe config = ConfiguracoesNfe.criarConfiguracoes(EstadosEnum.RS, AmbienteEnum.HOMOLOGACAO, certificado, "lib/schemas.nfe-4.00.42");
        config.setArquivoWebService(ErpApplication.EProp.prop().getString("valnodor.nfe.arquivoWebService", ""));
        TEnviNFe envio = new TEnviNFe();
        envio.setVersao("4.00");
        envio.setIdLote("1");
        envio.setIndSinc("1");
        envio.getNFe().add(XmlNfeUtil.xmlToObject(xml, TNFe.class));
        envio = Nfe.montaNfe(config, envio, false);
        TRetEnviNFe retorno = Nfe.enviarNfe(config, envio, DocumentoEnum.NFE);
        assertEquals("100", retorno.getProtNFe().getInfProt().getCStat(), retorno.getProtNFe().getInfProt().getXMotivo());
        return new String[] {chave, XmlNfeUtil.criaNfeProc(envio, retorno.getProtNFe())};
    }

    private static String item(int n, String cProd, String cEAN, String xProd, String qCom, String vUn, String vProd) {
        // Each item's ICMS is vProd × 0.17 at scale 2: 24.00 gives 4.08 and 20.00 gives 3.40.
        // setScale(2) has no rounding mode, so a vProd whose product has non-zero digits past the
        // second decimal would throw ArithmeticException.
        return "<det nItem=\"" + n + "\"><prod><cProd>" + cProd + "</cProd><cEAN>" + cEAN + "</cEAN><xProd>" + xProd + "</xProd>"
                + "<NCM>22021000</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>" + qCom + "</qCom><vUnCom>" + vUn + "</vUnCom><vProd>" + vProd
                + "</vProd><cEANTrib>" + cEAN + "</cEANTrib><uTrib>UN</uTrib><qTrib>" + qCom + "</qTrib><vUnTrib>" + vUn + "</vUnTrib>"
                + "<indTot>1</indTot></prod><imposto><ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><vBC>" + vProd + "</vBC>"
                + "<pICMS>17.00</pICMS><vICMS>" + new BigDecimal(vProd).multiply(new BigDecimal("0.17")).setScale(2) + "</vICMS></ICMS00></ICMS>"
                + "<PIS><PISNT><CST>07</CST></PISNT></PIS><COFINS><COFINSNT><CST>07</CST></COFINSNT></COFINS></imposto></det>";
    }

    private static int numero() {
        // Derived from System.nanoTime() so runs are unlikely to reuse a note number and key. For
        // example, 5,000,123 ns gives 100000 + 200123 = 300123.
        return 100000 + (int) (System.nanoTime() % 800000);
    }

    @Test
    void notasEmitidasContraAEmpresaBuscadasManifestadasEBaixadas() throws Exception {
        // The barcode "SEM GTIN" keeps item 1 from matching a product that already exists.
        String chave = notaDoFornecedor(numero(), "SEM GTIN")[0];
        // The NSU is reset to 0 so the job fetches the distribution from its start and picks up
        // the note just authorised.
        new ParametroController().save("FOPCSISTEMA-NFCOMPRA-NSU", "0");

        new JobBuscaNotasEntrada().execute(null);

        // Exactly one summary must exist for this key, so a second fetch of the same NSU range
        // would fail the test.
        List<DocResumo> resumos = new DocResumoController().getAll(new StringBuilder("chave = '" + chave + "'"));
        assertEquals(1, resumos.size());
        DocResumo resumo = resumos.get(0);
        assertEquals("FORNECEDOR XML TESTE LTDA", resumo.getRazaoSocial());
        assertEquals(0, new BigDecimal("44.00").compareTo(resumo.getValor()));
        assertEquals(1, resumo.getOperacao(), "manifestada");
        assertTrue(resumo.isXmlCompleto(), "XML completo baixado");
        SefazStandIn.Documento naSefaz = StandIns.sefaz().getDocumentos().get(chave);
        assertTrue(naSefaz.getEventos().stream().anyMatch(e -> "210200".equals(e.getTpEvento()) && "135".equals(e.getCStat())));
        // The job writes the downloaded XML under the working directory's XMLs_DistDfe folder,
        // named by the key.
        File xml = new File(System.getProperty("user.dir") + File.separator + "XMLs_DistDfe", chave + "-nfe.xml");
        assertTrue(Files.readString(xml.toPath(), StandardCharsets.UTF_8).contains("<nProt>" + naSefaz.getNProt() + "</nProt>"));

        // listed on FrmNFeEmitidasContra
        SwingUtilities.invokeAndWait(() -> FrmNFeEmitidasContra.getInstancia().carregarTabela());
        boolean listada = false;
        // Every row is scanned and the matches are ORed together, so a match anywhere in the table
        // counts.
        for (int i = 0; i < FrmNFeEmitidasContra.jTable.getRowCount(); i++) {
            listada |= chave.equals(FrmNFeEmitidasContra.jTable.getValueAt(i, FrmNFeEmitidasContra.jTable.getColumnModel().getColumnIndex("Chave")));
        }
        assertTrue(listada);
        SwingUtilities.invokeAndWait(() -> FrmNFeEmitidasContra.getInstancia().dispose());
    }

    @Test
    void xmlDoFornecedorImportadoComoCompra() throws Exception {
        ProdutoController produtos = new ProdutoController();
        // A 13-character barcode made of "789" and a nanoTime-based number. For example, 12,345 ns
        // gives "7891000012345". Because the supplier XML uses the same barcode, item 1 links to
        // this product.
        String barras = "789" + (1000000000L + System.nanoTime() % 8999999999L);
        Produto existente = new Produto();
        existente.setNome("ENTRADA REFRIGERANTE " + barras);
        existente.setCodBarras(barras);
        existente.setVlrVenda(new BigDecimal("5.00"));
        existente.setVlrCusto(new BigDecimal("2.00"));
        // Starts with 3 in stock, so the import's 12 units should bring it to 15.
        existente.setEstoqueAtual(new BigDecimal("3"));
        existente.setNatOper(new NatOperController().findById("1", DocUtil.Tipo.S));
        existente.setSitTrib(new SitTribController().findById("1"));
        existente.setClassfiscal(Optional.ofNullable(new ClassfiscalController().findById(1L)));
        existente.setOrig("0");
        produtos.save(existente);
        // Reads the saved product back by its barcode to get its id.
        Long idExistente = produtos.findById(barras, false).orElseThrow().getId();
        // CST 00 under the XML's CFOP 5102 taken to CSOSN 500 (company 1 is in the Simples Nacional),
        // ahead of the seeded "*" row 00 -> 102
        EquivalenciaSitTribController equivalencias = new EquivalenciaSitTribController();
        // The existing rules are kept and the new one is appended, because saveAll is given the
        // full list.
        List<EquivalenciaSitTrib> regras = new ArrayList<>(equivalencias.getAll());
        regras.add(new EquivalenciaSitTrib(1L, "5102", "00", "500"));
        equivalencias.saveAll(regras);

        int numero = numero();
        String[] nota = notaDoFornecedor(numero, barras);
        File arquivo = File.createTempFile("nfe-fornecedor", ".xml");
        // The processed XML is written to a temp file because carregarXml takes a File, as when a
        // user picks one.
        Files.writeString(arquivo.toPath(), nota[1], StandardCharsets.UTF_8);

        FiscalAmbiente.MENSAGENS.clear();
        FrmCadNFFornecedorXML[] tela = new FrmCadNFFornecedorXML[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                tela[0] = FrmCadNFFornecedorXML.getInstancia(null);
                NfeJobTest.chamar(tela[0], "carregarXml", arquivo);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // importar is queued because it shows messages. The test polls for the success text below,
        // every 100 ms up to 100 times.
        SwingUtilities.invokeLater(() -> {
            try {
                NfeJobTest.chamar(tela[0], "importar");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        for (int i = 0; i < 100 && !FiscalAmbiente.mensagemContem("importada com sucesso"); i++) {
            Thread.sleep(100);
        }
        assertTrue(FiscalAmbiente.mensagemContem("importada com sucesso"), FiscalAmbiente.MENSAGENS.toString());

        Doc chave = new Doc();
        chave.setTipoDoc(DocUtil.TipoDoc.NFF);
        chave.setNumero(numero);
        chave.setSerie("1");
        // The import is found as an NFF by number and series "1", matching the serie in the
        // supplier XML.
        Doc nff = new DocController().find(chave, DocUtil.TipoConsulta.COMPLETA);
        assertNotNull(nff);
        assertEquals(nota[0], nff.getChave());
        assertEquals(0, new BigDecimal("44.00").compareTo(nff.getVlrTotal()));
        assertEquals(2, nff.getMovdocs().size());
        // CFOP 5102 of the XML taken through the CFOP equivalence to the company's operation
        MovDoc primeiro = nff.getMovdocs().stream().filter(m -> idExistente.equals(m.getIdProduto())).findFirst().orElseThrow();
        assertEquals(1L, primeiro.getNatOper().orElseThrow().getId());
        // stock of the linked product rises, the new product is created with its quantity
        assertEquals(0, new BigDecimal("15").compareTo(produtos.findById(idExistente).getEstoqueAtual()));
        Produto novo = produtos.getAll(" AND p.nome = 'SUCO XML NOVO " + numero + "'").get(0);
        assertEquals(0, new BigDecimal("5").compareTo(novo.getEstoqueAtual()));
        // the XML's CST 00 through the sit. trib. equivalence, on the item and on the new product
        assertEquals("500", primeiro.getSitTrib().orElseThrow().getCsosn());
        assertEquals("500", produtos.findById(novo.getId()).getSitTrib().orElseThrow().getCsosn());
        // both products linked to the supplier by its codes
        assertTrue(produtos.getAllFornecedor().stream().anyMatch(v -> ("FX-" + numero + "-A").equals(v.getReferencia()) && idExistente.equals(v.getIdProduto())));
        assertTrue(produtos.getAllFornecedor().stream().anyMatch(v -> ("FX-" + numero + "-B").equals(v.getReferencia()) && novo.getId().equals(v.getIdProduto())));
        // payable from the duplicate
        assertEquals(1, nff.getFinanceiro().size());
        assertEquals(FinanceiroUtil.Tipo.P, nff.getFinanceiro().get(0).getTipo());
        assertEquals(0, new BigDecimal("44.00").compareTo(nff.getFinanceiro().get(0).getVlrTitulo()));
        assertEquals(LocalDate.now().plusDays(30), nff.getFinanceiro().get(0).getDataVencimento());
    }

    /** Item 1 (12 UN) of a supplier's XML on FrmCadNFFornecedorXML with its factor dialog open; returns the dialog. */
    private static FrmCadNotaEntradaFatorar fatorarItem1(JTable[] tabela) throws Exception {
        File arquivo = File.createTempFile("nfe-fornecedor", ".xml");
        // A fresh note with its own number, so item 1 is the 12-unit soft drink with no barcode
        // match.
        Files.writeString(arquivo.toPath(), notaDoFornecedor(numero(), "SEM GTIN")[1], StandardCharsets.UTF_8);
        SwingUtilities.invokeAndWait(() -> {
            try {
                FrmCadNFFornecedorXML tela = FrmCadNFFornecedorXML.getInstancia(null);
                NfeJobTest.chamar(tela, "carregarXml", arquivo);
                tabela[0] = ErpUtil.findComponents(tela.getContentPane(), JTable.class).get(0);
                tabela[0].setRowSelectionInterval(0, 0);
                // Queued inside the event-thread task so the factor dialog opens after this task
                // returns and does not block invokeAndWait.
                SwingUtilities.invokeLater(() -> ErpUtil.findComponents(tela.getContentPane(), JButton.class).stream()
                        .filter(b -> "Fatorar".equals(b.getText())).findFirst().orElseThrow().doClick());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Window[] dialogo = new Window[1];
        // Polls for the showing factor dialog. The one-element array carries it out of the lambda.
        NfeJobTest.esperar(() -> (dialogo[0] = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof FrmCadNotaEntradaFatorar && w.isShowing()).findFirst().orElse(null)) != null, 10);
        return (FrmCadNotaEntradaFatorar) dialogo[0];
    }

    @Test
    void itemFatoradoSemDigitarOFatorFicaComAQuantidadeDoXml() throws Exception {
        JTable[] tabela = new JTable[1];
        FrmCadNotaEntradaFatorar dialogo = fatorarItem1(tabela);
        SwingUtilities.invokeAndWait(NfeJobTest.botao(dialogo.getContentPane(), "Fatorar (F2)")::doClick);
        // The empty task flushes the event queue so table updates from the click have landed
        // before the value is read.
        SwingUtilities.invokeAndWait(() -> { });
        // the XML's 12 UN, factor 1 as shown
        assertEquals(FormatterUtil.currency(new BigDecimal("12"), 4), tabela[0].getValueAt(0, tabela[0].getColumnModel().getColumnIndex("Qtd. Final")));
    }

    @Test
    void fatorZeradoNaoSalvaOFatorAnterior() throws Exception {
        JTable[] tabela = new JTable[1];
        FrmCadNotaEntradaFatorar dialogo = fatorarItem1(tabela);
        FiscalAmbiente.MENSAGENS.clear();
        JTextField fator = (JTextField) NfeJobTest.campo(dialogo, "jtfQtdFator").get(dialogo);
        // Both values and the click run in one event-thread task, in the same order as a user
        // typing and pressing F2.
        SwingUtilities.invokeAndWait(() -> {
            // typed 2, then 0 in its place; each key release recalculates
            fator.setText("2");
            dialogo.calculaQtd();
            fator.setText("0");
            dialogo.calculaQtd();
            NfeJobTest.botao(dialogo.getContentPane(), "Fatorar (F2)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // A zero factor must be refused with this message while the dialog stays open.
        assertTrue(FiscalAmbiente.mensagemContem("Informe a quantidade!"), FiscalAmbiente.MENSAGENS.toString());
        assertTrue(dialogo.isShowing());
        SwingUtilities.invokeAndWait(dialogo::dispose);
        SwingUtilities.invokeAndWait(() -> { });
        // After the dialog is closed and the queue flushed, item 1 must still be marked as not
        // factored, so the earlier factor of 2 was not kept.
        assertEquals(false, tabela[0].getValueAt(0, tabela[0].getColumnModel().getColumnIndex("Fatorado")));
    }
}
