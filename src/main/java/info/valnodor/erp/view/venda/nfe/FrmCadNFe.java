/*
 * Builds an NF-e from the order editor it extends and sends it. getDocumento takes the parent's
 * document and fills the NF-e header: situation, purpose, freight, recipient IE indicator,
 * consumer flag and destination. It also adds one payment from the chosen form and sets each
 * item's product data and taxes through calcularImpostos. enviar checks the items and the
 * recipient, numbers the document and its lot, and hands it to FrmCadNFeEnvio. A single instance
 * is kept in a static field; it is replaced when a source document is passed and cleared when the
 * frame is released.
 */
package info.valnodor.erp.view.venda.nfe;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.venda.Imposto;
import info.valnodor.erp.util.ErpProp;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.fiscal.CalcImposto;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalTime;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang3.StringUtils;

/**
 * NF-e editor: the FrmCadPedido2 editor building an NF-e (customer, items with the product's
 * operation nature, tax situation and NCM, discount, surcharge, notes) that is numbered and sent
 * through FrmCadNFeEnvio and FrmCadNFeAprova. Orders and service orders open it with their items.
 */
public class FrmCadNFe extends FrmCadPedido2 {

    private static FrmCadNFe instancia;
    /**
     * How the NF-e is paid (detPag): one payment of the total in the chosen form; none selected sends
     * "90 - sem pagamento".
     */
    protected JComboBox<FormaPagamento> jcbFormaPagamento;

    public static FrmCadNFe getInstancia() {
        return getInstancia(null);
    }

    public static FrmCadNFe getInstancia(Doc doc) {
        // An order or service order replaces the NF-e on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadNFe(doc);
        }
        return instancia;
    }

    public FrmCadNFe(Doc doc) {
        super(doc);
        setTitle(getTitle().replace("Pedido de Venda", "NF-e - Nota Fiscal Eletrônica"));
        jcbFormaPagamento = new JComboBox<>();
        // The null first entry lets the user leave the form unselected. The forms themselves are
        // read once, when the editor is built.
        jcbFormaPagamento.addItem(null);
        new FormaPagamentoController().getAll().forEach(jcbFormaPagamento::addItem);
        JPanel jpPagamento = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpPagamento.add(new JLabel("Forma de pagamento:"));
        jpPagamento.add(jcbFormaPagamento);
        jpCabecalho.add(jpPagamento);
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    @Override
    protected void adicionarBotoes() {
        // This is the editor's only action; F12 sends the note.
        adicionarBotao("Enviar NF-e (F12)", KeyEvent.VK_F12, this::enviar);
    }

    @Override
    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.NFE;
    }

    @Override
    protected String getSerie() {
        return docController.getSerie(DocUtil.TipoDoc.NFE);
    }

    @Override
    protected DocUtil.Situacao getSituacaoPadrao() {
        return DocUtil.Situacao.NFE_AGUARDANDO;
    }

    @Override
    protected boolean isMovEstoque() {
        // Stock moves only when the NF-e parameter says so.
        return params.isNFeBaixaEstoque();
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        // The situation is forced here whatever the parent set, and presence 1 is fixed for every
        // NF-e.
        doc.setSituacao(DocUtil.Situacao.NFE_AGUARDANDO);
        doc.setPresenca(1);
        // Ide/dest of a normal NF-e: finNFe 1, no freight (modFrete 9), indIEDest and indFinal from the
        // customer's IE, idDest from the customer's and the company's UF.
        doc.setFinalidade(1);
        doc.setFinalidadeNfe("Normal");
        doc.setFrete(9);
        if (cliente != null) {
            String ie = StringUtils.trimToEmpty(cliente.getIe()).replaceAll("\\D", "");
            String cpfCnpj = StringUtils.trimToEmpty(cliente.getCpfCnpj()).replaceAll("\\D", "");
            doc.setCpfCnpjCliForn(cliente.getCpfCnpj());
            // Example: IE "123.456.789" leaves the digits 123456789, which gives "1" and consumer
            // 0. IE "ISENTO" has no digits and, with a 14-digit CNPJ, gives "2". Anything else,
            // such as a CPF or a blank IE, gives "9".
            doc.setIndIEDest(!ie.isEmpty() ? "1" : cpfCnpj.length() == 14 && "ISENTO".equalsIgnoreCase(StringUtils.trim(cliente.getIe())) ? "2" : "9");
            doc.setConsumidor("1".equals(doc.getIndIEDest()) ? 0 : 1);
            // Without a company city, the company's UF is taken as RS.
            String ufEmpresa = FrmPrincipal.getEmpresaAtual().getCidade() != null ? FrmPrincipal.getEmpresaAtual().getCidade().getUf() : "RS";
            // The same UF, or a customer with no city, gives 1; a different UF gives 2.
            doc.setDestino(cliente.getCidade().map(c -> ufEmpresa.equals(c.getUf()) ? 1 : 2).orElse(1));
        }
        FormaPagamento forma = (FormaPagamento) jcbFormaPagamento.getSelectedItem();
        // With no form selected, the condition is OUTROS and no payment row is added.
        if (forma == null) {
            doc.setCondPag(DocUtil.CondPag.OUTROS);
        } else {
            // A form whose launch type is "Financeiro" makes the sale A_PRAZO; any other form
            // makes it A_VISTA.
            doc.setCondPag("Financeiro".equals(forma.getTpLanc()) ? DocUtil.CondPag.A_PRAZO : DocUtil.CondPag.A_VISTA);
            Pagamento pag = new Pagamento();
            pag.setTipoDoc(doc.getTipoDoc());
            pag.setSerie(doc.getSerie());
            // The payment takes the document's current number, which is 0 for a note not yet
            // numbered. enviar later stamps the real number on it.
            pag.setNumero(doc.getNumero());
            pag.setParcela(1);
            pag.setParcelas(1);
            pag.setFormaPagamento(forma);
            pag.setIdFormaPag(forma.getId());
            pag.setNomeFormaPag(forma.getNome());
            pag.setTipo(forma.getTpLanc());
            pag.setTpPag(forma.getTpPag());
            pag.setIdCliForn(doc.getIdCliForn());
            // One instalment covers the whole document total.
            pag.setValor(doc.getVlrTotal());
            pag.setDataEmissao(doc.getDataEmissao());
            // The time is taken from the clock now, not from the document.
            pag.setHoraEmissao(LocalTime.now());
            pag.setDataLanc(doc.getDataEmissao());
            doc.getPagamentos().add(pag);
        }
        doc.getMovdocs().forEach(mov -> {
            mov.setSituacao(doc.getSituacao().getSituacao());
            // Uses the product already on the item, or else looks it up by id. When neither gives
            // a product, the item keeps its own nature, tax situation and NCM, and taxes are
            // computed from those.
            Produto produto = mov.getProduto() != null ? mov.getProduto() : produtoController.findById(String.valueOf(mov.getIdProduto())).orElse(null);
            if (produto != null) {
                mov.setProduto(produto);
                mov.setNatOper(produto.getNatOper());
                mov.setSitTrib(produto.getSitTrib());
                mov.setClassfiscal(produto.getClassfiscal());
            }
            // Taxes are recomputed for every item each time getDocumento runs.
            calcularImpostos(mov);
        });
        return doc;
    }

    private static BigDecimal n(BigDecimal valor) {
        // A missing amount counts as zero, so the tax arithmetic never multiplies a null.
        return valor == null ? BigDecimal.ZERO : valor;
    }

    /**
     * The item's taxes as DocTEnviNFe writes them: ICMS by the CSOSN (Simples Nacional) or CST of the
     * product's tax situation, with CalcImposto's base reduction, ST (MVA) and deferral; IPI, PIS and COFINS
     * by the CSTs and rates of the product's operation nature. The base is the item total less discount
     * plus surcharge; NFeConfig's flags take the surcharge out of the ICMS/ST base and put the freight and
     * IPI in, zero the IPI base at rate zero, take ICMS/ICMS ST out of the PIS/COFINS base, and leave the
     * item's ICMS/ICMS ST as given (returns).
     */
    static void calcularImpostos(MovDoc mov) {
        Configuration cfg = ErpApplication.EProp.prop();
        // Example: quantity 2 at 10.00 with a 1.00 discount and a 0.50 surcharge gives 19.50.
        BigDecimal base = n(mov.getQuantidade()).multiply(n(mov.getVlrUnitario())).subtract(n(mov.getVlrDesc()))
                .add(n(mov.getVlrAcr())).setScale(2, RoundingMode.HALF_UP);
        NatOper nat = mov.getNatOper().orElse(null);
        // No nature, or a nature flagged not to compute IPI, means an IPI rate of zero.
        BigDecimal pIPI = nat == null || nat.isNaoCalculaIPI() ? BigDecimal.ZERO : n(nat.getAliqIPI());
        // With the default flags, the surcharge is removed and the freight added, so the example
        // gives 19.00 plus freight. The IPI value enters only when its flag is on.
        BigDecimal baseICMS = base.subtract(cfg.getBoolean(ErpProp.NFE_INCLUIR_ACRESCIMOS_ICMS, false) ? BigDecimal.ZERO : n(mov.getVlrAcr()))
                .add(cfg.getBoolean(ErpProp.NFE_INCLUIR_FRETE_ICMS, true) ? n(mov.getVlrFrete()) : BigDecimal.ZERO)
                .add(cfg.getBoolean(ErpProp.NFE_INCLUIR_IPI_ICMS, false) ? percentual(base, pIPI) : BigDecimal.ZERO);
        SitTrib st = mov.getSitTrib().orElse(null);
        // No tax situation, or the flag that disables the base, leaves every ICMS field of the
        // item untouched.
        if (st != null && !cfg.getBoolean(ErpProp.NFE_DESABILITA_BASE_CALCULO_IMPOSTO, false)) {
            boolean simples = FrmPrincipal.getEmpresaAtual().isSimplesNacional();
            // Simples Nacional companies are matched by CSOSN and others by CST. The code lists
            // below mix values of both kinds.
            String codigo = simples ? st.getCsosn() : st.getCst();
            // The Simples Nacional credit is set only for CSOSN 101, 201 or 900 when the tax
            // situation allows it. It is computed on the same ICMS base with the SN rate.
            if (simples && st.isPermiteCredICMSSN() && List.of("101", "201", "900").contains(codigo)) {
                mov.setpCredSN(n(st.getAliqICMSSN()));
                mov.setvCredICMSSN(CalcImposto.getValorICMS(baseICMS, n(st.getAliqICMSSN())).getValorICMS().setScale(2, RoundingMode.HALF_UP));
            }
            Imposto icms = new Imposto();
            // Starting at zero means codes that have ST but no own ICMS, such as 30, 202 and 203,
            // pass zero as the own ICMS to the ST calculation.
            icms.setValorICMS(BigDecimal.ZERO);
            if (List.of("00", "10", "20", "51", "70", "90", "900").contains(codigo)) {
                icms = CalcImposto.getValorICMS(baseICMS, n(st.getAliqICMS()), n(st.getAliqReducao()));
                mov.setvBCICMS(n(icms.getBaseICMS()).setScale(2, RoundingMode.HALF_UP));
                mov.setpICMS(n(st.getAliqICMS()));
                mov.setpRedBCICMS(n(st.getAliqReducao()));
                mov.setvICMS(n(icms.getValorICMS()).setScale(2, RoundingMode.HALF_UP));
                // For 51, the value from CalcImposto.getValorDiferimento replaces the item's ICMS
                // just set above. That value is stored without rounding here.
                if ("51".equals(codigo)) {
                    Imposto dif = CalcImposto.getValorDiferimento(icms, n(st.getAliqDiferimento()));
                    mov.setpDif(n(st.getAliqDiferimento()));
                    mov.setvICMSOp(dif.getValorICMSOperacao());
                    mov.setvICMSDif(dif.getValorICMSDiferimento());
                    mov.setvICMS(dif.getValorICMS());
                }
            }
            if (List.of("10", "30", "70", "90", "201", "202", "203", "900").contains(codigo)) {
                // ST uses the same ICMS base, the unrounded own ICMS from above, and the MVA and
                // ST reduction rates.
                Imposto icmsSt = CalcImposto.getValorICMSST(baseICMS, n(st.getAliqST()), n(icms.getValorICMS()), n(st.getAliqMVA()), n(st.getAliqReducaoSt()));
                mov.setvBCICMSST(n(icmsSt.getBaseICMSST()).setScale(2, RoundingMode.HALF_UP));
                mov.setpICMSST(n(st.getAliqST()));
                mov.setpMVAST(n(st.getAliqMVA()));
                mov.setpRedBCICMSST(n(st.getAliqReducaoSt()));
                mov.setvICMSST(n(icmsSt.getValorICMSST()).setScale(2, RoundingMode.HALF_UP));
            }
        }
        // IPI, PIS and COFINS are filled only when the item has an operation nature. Blank codes
        // default to cEnq 999 and CST 99.
        if (nat != null) {
            mov.setCEnq(StringUtils.defaultIfBlank(nat.getCodEnq(), "999"));
            mov.setCSTIPI(StringUtils.defaultIfBlank(nat.getCstIPI(), "99"));
            mov.setCSTPIS(StringUtils.defaultIfBlank(nat.getCstPIS(), "99"));
            mov.setCSTCOFINS(StringUtils.defaultIfBlank(nat.getCstCOFINS(), "99"));
            // The IPI base stays the full item base even at rate zero, unless the zero-base flag
            // is on.
            mov.setvBCIPI(pIPI.signum() == 0 && cfg.getBoolean(ErpProp.NFE_ZERA_BASE_IPI_ALIQUOTA_ZERO, false) ? BigDecimal.ZERO : base);
            mov.setpIPI(pIPI);
            mov.setvIPI(percentual(base, pIPI));
            // The ICMS and ICMS ST subtracted here are the rounded item values set above.
            BigDecimal basePisCofins = base.subtract(cfg.getBoolean(ErpProp.NFE_REMOVER_ICMS_BASE_PIS_COFINS, false) ? mov.getvICMS() : BigDecimal.ZERO)
                    .subtract(cfg.getBoolean(ErpProp.NFE_REMOVER_ICMSST_BASE_PIS_COFINS, false) ? mov.getvICMSST() : BigDecimal.ZERO);
            mov.setvBCPIS(basePisCofins);
            mov.setpPIS(n(nat.getAliqPIS()));
            mov.setvPIS(percentual(basePisCofins, n(nat.getAliqPIS())));
            mov.setvBCCOFINS(basePisCofins);
            mov.setpCOFINS(n(nat.getAliqCOFINS()));
            mov.setvCOFINS(percentual(basePisCofins, n(nat.getAliqCOFINS())));
        }
    }

    private static BigDecimal percentual(BigDecimal base, BigDecimal aliquota) {
        // The rate is a percentage. Example: 19.50 at 5 gives 0.975, which rounds half-up to 0.98.
        return base.multiply(aliquota).divide(new BigDecimal("100"), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
    }

    private void enviar() {
        // Runs before the items are counted and read.
        pararEdicao();
        if (tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Você não pode emitir a NF-e sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (cliente == null) {
            JOptionPane.showMessageDialog(this, "Informe o destinatário (cliente) da NF-e!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            // The customer search opens once; if it closes without a customer, nothing is sent.
            pesquisarCliente();
            if (cliente == null) {
                return;
            }
        }
        Doc doc = getDocumento();
        // Only a note with no number yet takes the next NF-e number. Its items and the payment
        // built by getDocumento are renumbered to match.
        if (doc.getNumero() == 0) {
            doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFE));
            doc.getMovdocs().forEach(m -> m.setNumero(doc.getNumero()));
            doc.getPagamentos().forEach(p -> p.setNumero(doc.getNumero()));
        }
        // A new lot number is taken on every send, even for a note that already has a number.
        doc.setLote(docController.getProxLote(DocUtil.TipoDoc.NFE));
        FrmCadNFeEnvio.monta(doc).get();
    }

    /**
     * Clears the editor after an NF-e was sent (or closes it when it came from another document).
     */
    public void reinicializarNFe() {
        reinicializaVenda();
    }

    @Override
    protected void atualizarLista() {
        // Refreshes the NF-e list, creating it when none is open.
        FrmNFe.getInstancia().carregarTabela();
    }
}
