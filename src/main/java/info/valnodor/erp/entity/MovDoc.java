/*
 * MovDoc carries one line of a movement document: its header keys, the product and quantity, stock
 * before and after, money values, and per-line tax fields for ICMS, ICMS ST, FCP, IPI, PIS and
 * COFINS. Most numeric getters turn a null field into BigDecimal.ZERO and store it, so reading a
 * value can change the object. The tax fields for FCP, PIS, COFINS and Simples credit return null
 * when unset. getVlrOp derives the operation value from those zero-defaulting getters. aggregate
 * folds a second line's totals into the first. Fields tagged with @Resolvable carry a column title
 * and a formatter class for tabular display.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaDF3Formatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.entity.formatter.TipoDocFormatter;
import info.valnodor.erp.util.enums.DocUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

/**
 * There is no declared constructor, so a new instance starts with every reference field null,
 * every int at 0 and every boolean false. The zero-defaulting getters exist so that arithmetic on
 * a freshly built line does not fail with a NullPointerException.
 */
public class MovDoc {

    private Long id;
    private Long idEmpresa;

    /**
     * Tipo de Documento.
     */
    @Resolvable(colName = "Tipo Doc.", formatter = TipoDocFormatter.class)
    private DocUtil.TipoDoc tipoDoc;
    /**
     * Primitive int, so an unset document number reads as 0 rather than null.
     */
    private int numero;
    private String serie;
    private String unMed;
    private UnidadeMedida un;
    private int sequencia;
    /**
     * The product id is shown under the "Código" column and passes through CodigoIdFormatter
     * rather than being printed raw.
     */
    @Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
    private Long idProduto;
    private String codBarras;
    private String nomeProduto;
    private DocUtil.Tipo tipo;
    /**
     * Quantity uses MoedaDF3Formatter while the money columns below use MoedaFormatter, so the
     * quantity column is formatted differently from the value columns.
     */
    @Resolvable(colName = "Quantidade", formatter = MoedaDF3Formatter.class)
    private BigDecimal quantidade;
    /**
     * The three stock fields have zero-defaulting getters, so a line with no stock data reads as
     * 0, 0 and 0 instead of null.
     */
    private BigDecimal estAnterior;
    private BigDecimal estAtual;
    private BigDecimal estMovimentado;
    /**
     * Displayed as a column, yet getVlrUnitario returns the raw field, so this value may be null
     * where the other annotated money fields read as zero.
     */
    @Resolvable(colName = "Valor Unitário", formatter = MoedaFormatter.class)
    private BigDecimal vlrUnitario;
    private BigDecimal vlrCustoAtual;
    @Resolvable(colName = "Valor Total", formatter = MoedaFormatter.class)
    private BigDecimal vlrTotal;
    @Resolvable(colName = "Valor Desconto", formatter = MoedaFormatter.class)
    private BigDecimal vlrDesc;
    @Resolvable(colName = "Valor Acréscimo", formatter = MoedaFormatter.class)
    private BigDecimal vlrAcr;
    private BigDecimal vlrFrete;
    private BigDecimal vlrTrib;
    /**
     * Kept as an int, unlike the Long ids of client, seller and employee, so it can never be null.
     */
    private int usuario;
    @Resolvable(colName = "Data", formatter = LocalDateFormatter.class)
    private LocalDate dataMov;
    /**
     * Unlike the date column, the time column names no formatter, so its display depends on the
     * default handling of LocalTime.
     */
    @Resolvable(colName = "Hora")
    private LocalTime horaMov;
    /**
     * These three flags are primitive booleans and are false until set.
     */
    private boolean movEstoque;
    private int situacao;
    private boolean servico;
    private Long idCliForn;
    private String nomeCliForn;
    private Long idVendedor;
    private String nomeVendedor;
    private Long idFuncionario;
    private String nomeFuncionario;
    // ICMS SN
    private BigDecimal pCredSN;
    private BigDecimal vCredICMSSN;

    // ICMS
    private String modBCICMS;
    private String modBCICMSST;
    /**
     * All ICMS and ICMS ST numeric fields from here down have getters that replace null with ZERO
     * and keep it.
     */
    private BigDecimal pRedBCICMS;
    private BigDecimal vBCICMS;
    private BigDecimal pICMS;
    private BigDecimal vICMS;
    private BigDecimal vICMSOp;
    private BigDecimal pDif;
    private BigDecimal vICMSDif;
    private BigDecimal pRedBCICMSST;
    private BigDecimal pMVAST;
    private BigDecimal vBCICMSST;
    private BigDecimal pICMSST;
    private BigDecimal vICMSST;
    private BigDecimal vBCICMSSTRet;
    private BigDecimal pSTRet;
    private BigDecimal vICMSSTRet;
    private BigDecimal vICMSSubstituto;
    // ICMS FCP
    private BigDecimal vBCFCP;//Valor da BC do FCP
    private BigDecimal pFCP;//Percentual do FCP
    private BigDecimal vFCP;//Valor do FCP

    // IPI
    private String CEnq;
    private String CSTIPI;
    private BigDecimal vBCIPI;
    private BigDecimal pIPI;
    private BigDecimal vIPI;
    private BigDecimal vIPIDevol;

    // PIS/COFINS
    private String CSTPIS;
    private BigDecimal vBCPIS;
    private BigDecimal pPIS;
    private BigDecimal vPIS;
    private String CSTCOFINS;
    private BigDecimal vBCCOFINS;
    private BigDecimal pCOFINS;
    private BigDecimal vCOFINS;

    /**
     * These Optional fields can themselves be null until their getter first runs and stores
     * Optional.empty(). A setter given null resets them to that state.
     */
    private Optional<NatOper> natOper;
    private String natOperMovimento;
    private Optional<SitTrib> sitTrib;
    private String sitTribMovimento;
    private Optional<Classfiscal> classfiscal;
    private Produto produto;
    private String anpCodigo;
    private String xPed;
    private String nItemPed;
    /**
     * The line may hold both a Produto reference and a separate supplier-specific product record;
     * toString prints both.
     */
    private ProdutoFornecedor produtoFornecedor; // código específico de fornecedor

    /**
     * Reading the quantity writes ZERO into the field if it was null. A line built with no
     * quantity then reports 0 from this getter and from toString once this has been called, but
     * null in toString before that.
     */
    public BigDecimal getQuantidade() {
        if (quantidade == null)
            quantidade = BigDecimal.ZERO;
        return quantidade;
    }

    /**
     * Same lazy zero default as getQuantidade; the stored ZERO persists until a setter replaces
     * it.
     */
    public BigDecimal getEstAnterior() {
        if (estAnterior == null)
            estAnterior = BigDecimal.ZERO;
        return estAnterior;
    }

    public BigDecimal getEstAtual() {
        if (estAtual == null)
            estAtual = BigDecimal.ZERO;
        return estAtual;
    }

    public BigDecimal getEstMovimentado() {
        if (estMovimentado == null)
            estMovimentado = BigDecimal.ZERO;
        return estMovimentado;
    }

    public BigDecimal getVlrCustoAtual() {
        if (vlrCustoAtual == null)
            vlrCustoAtual = BigDecimal.ZERO;
        return vlrCustoAtual;
    }

    /**
     * The line total feeds both getVlrOp and aggregate through this getter, so a missing total
     * counts as zero in both rather than throwing.
     */
    public BigDecimal getVlrTotal() {
        if (vlrTotal == null)
            vlrTotal = BigDecimal.ZERO;
        return vlrTotal;
    }

    public BigDecimal getVlrDesc() {
        if (vlrDesc == null)
            vlrDesc = BigDecimal.ZERO;
        return vlrDesc;
    }

    public BigDecimal getVlrAcr() {
        if (vlrAcr == null)
            vlrAcr = BigDecimal.ZERO;
        return vlrAcr;
    }

    public BigDecimal getVlrFrete() {
        if (vlrFrete == null)
            vlrFrete = BigDecimal.ZERO;
        return vlrFrete;
    }

    /**
     * Zero-defaults like the other value fields, yet neither getVlrOp nor aggregate reads this
     * value.
     */
    public BigDecimal getVlrTrib() {
        if (vlrTrib == null)
            vlrTrib = BigDecimal.ZERO;
        return vlrTrib;
    }

    /**
     * Returns the raw field, so an unset credit percentage yields null, not zero.
     */
    public BigDecimal getpCredSN() {
        return pCredSN;
    }

    public void setpCredSN(BigDecimal pCredSN) {
        this.pCredSN = pCredSN;
    }

    public BigDecimal getvCredICMSSN() {
        return vCredICMSSN;
    }

    public void setvCredICMSSN(BigDecimal vCredICMSSN) {
        this.vCredICMSSN = vCredICMSSN;
    }

    /**
     * From here through getvICMSSubstituto, each ICMS getter stores ZERO on first read of a null
     * field. Each setter can put null back, and the next read turns it to ZERO again.
     */
    public BigDecimal getpRedBCICMS() {
        if (pRedBCICMS == null)
            pRedBCICMS = BigDecimal.ZERO;
        return pRedBCICMS;
    }

    public void setpRedBCICMS(BigDecimal pRedBCICMS) {
        this.pRedBCICMS = pRedBCICMS;
    }

    public BigDecimal getvBCICMS() {
        if (vBCICMS == null)
            vBCICMS = BigDecimal.ZERO;
        return vBCICMS;
    }

    public void setvBCICMS(BigDecimal vBCICMS) {
        this.vBCICMS = vBCICMS;
    }

    public BigDecimal getpICMS() {
        if (pICMS == null)
            pICMS = BigDecimal.ZERO;
        return pICMS;
    }

    public void setpICMS(BigDecimal pICMS) {
        this.pICMS = pICMS;
    }

    public BigDecimal getvICMSOp() {
        if (vICMSOp == null)
            vICMSOp = BigDecimal.ZERO;
        return vICMSOp;
    }

    public void setvICMSOp(BigDecimal vICMSOp) {
        this.vICMSOp = vICMSOp;
    }

    public BigDecimal getpDif() {
        if (pDif == null)
            pDif = BigDecimal.ZERO;
        return pDif;
    }

    public void setpDif(BigDecimal pDif) {
        this.pDif = pDif;
    }

    public BigDecimal getvICMSDif() {
        if (vICMSDif == null)
            vICMSDif = BigDecimal.ZERO;
        return vICMSDif;
    }

    public void setvICMSDif(BigDecimal vICMSDif) {
        this.vICMSDif = vICMSDif;
    }

    /**
     * The ICMS value is summed by aggregate but is not part of getVlrOp, which adds only the ST
     * portion.
     */
    public BigDecimal getvICMS() {
        if (vICMS == null)
            vICMS = BigDecimal.ZERO;
        return vICMS;
    }

    public void setvICMS(BigDecimal vICMS) {
        this.vICMS = vICMS;
    }

    public BigDecimal getpRedBCICMSST() {
        if (pRedBCICMSST == null)
            pRedBCICMSST = BigDecimal.ZERO;
        return pRedBCICMSST;
    }

    public void setpRedBCICMSST(BigDecimal pRedBCICMSST) {
        this.pRedBCICMSST = pRedBCICMSST;
    }

    public BigDecimal getpMVAST() {
        if (pMVAST == null)
            pMVAST = BigDecimal.ZERO;
        return pMVAST;
    }

    public void setpMVAST(BigDecimal pMVAST) {
        this.pMVAST = pMVAST;
    }

    public BigDecimal getvBCICMSST() {
        if (vBCICMSST == null)
            vBCICMSST = BigDecimal.ZERO;
        return vBCICMSST;
    }

    public void setvBCICMSST(BigDecimal vBCICMSST) {
        this.vBCICMSST = vBCICMSST;
    }

    public BigDecimal getpICMSST() {
        if (pICMSST == null)
            pICMSST = BigDecimal.ZERO;
        return pICMSST;
    }

    public void setpICMSST(BigDecimal pICMSST) {
        this.pICMSST = pICMSST;
    }

    /**
     * The ST value is both summed by aggregate and added into getVlrOp.
     */
    public BigDecimal getvICMSST() {
        if (vICMSST == null)
            vICMSST = BigDecimal.ZERO;
        return vICMSST;
    }

    public void setvICMSST(BigDecimal vICMSST) {
        this.vICMSST = vICMSST;
    }

    public BigDecimal getvBCICMSSTRet() {
        if (vBCICMSSTRet == null)
            vBCICMSSTRet = BigDecimal.ZERO;
        return vBCICMSSTRet;
    }

    public void setvBCICMSSTRet(BigDecimal vBCICMSSTRet) {
        this.vBCICMSSTRet = vBCICMSSTRet;
    }

    public BigDecimal getpSTRet() {
        if (pSTRet == null)
            pSTRet = BigDecimal.ZERO;
        return pSTRet;
    }

    public void setpSTRet(BigDecimal pSTRet) {
        this.pSTRet = pSTRet;
    }

    public BigDecimal getvICMSSTRet() {
        if (vICMSSTRet == null)
            vICMSSTRet = BigDecimal.ZERO;
        return vICMSSTRet;
    }

    public void setvICMSSTRet(BigDecimal vICMSSTRet) {
        this.vICMSSTRet = vICMSSTRet;
    }

    public BigDecimal getvICMSSubstituto() {
        if (vICMSSubstituto == null)
            vICMSSubstituto = BigDecimal.ZERO;
        return vICMSSubstituto;
    }

    public void setvICMSSubstituto(BigDecimal vICMSSubstituto) {
        this.vICMSSubstituto = vICMSSubstituto;
    }

    /**
     * Returns null when unset; callers adding FCP amounts must check for null themselves.
     */
    public BigDecimal getvBCFCP() {
        return vBCFCP;
    }

    public void setvBCFCP(BigDecimal vBCFCP) {
        this.vBCFCP = vBCFCP;
    }

    public BigDecimal getpFCP() {
        return pFCP;
    }

    public void setpFCP(BigDecimal pFCP) {
        this.pFCP = pFCP;
    }

    public BigDecimal getvFCP() {
        return vFCP;
    }

    public void setvFCP(BigDecimal vFCP) {
        this.vFCP = vFCP;
    }

    public BigDecimal getvBCIPI() {
        if (vBCIPI == null)
            vBCIPI = BigDecimal.ZERO;
        return vBCIPI;
    }

    public void setvBCIPI(BigDecimal vBCIPI) {
        this.vBCIPI = vBCIPI;
    }

    public BigDecimal getpIPI() {
        if (pIPI == null)
            pIPI = BigDecimal.ZERO;
        return pIPI;
    }

    public void setpIPI(BigDecimal pIPI) {
        this.pIPI = pIPI;
    }

    /**
     * IPI enters getVlrOp and aggregate through this getter, so an unset IPI counts as zero there.
     */
    public BigDecimal getvIPI() {
        if (vIPI == null)
            vIPI = BigDecimal.ZERO;
        return vIPI;
    }

    public void setvIPI(BigDecimal vIPI) {
        this.vIPI = vIPI;
    }

    /**
     * Zero-defaults but is not used by getVlrOp or aggregate.
     */
    public BigDecimal getvIPIDevol() {
        if (vIPIDevol == null)
            vIPIDevol = BigDecimal.ZERO;
        return vIPIDevol;
    }

    public void setvIPIDevol(BigDecimal vIPIDevol) {
        this.vIPIDevol = vIPIDevol;
    }

    /**
     * No zero default here or in the other five PIS and COFINS getters, unlike the IPI getters
     * just above.
     */
    public BigDecimal getvBCPIS() {
        return vBCPIS;
    }

    public void setvBCPIS(BigDecimal vBCPIS) {
        this.vBCPIS = vBCPIS;
    }

    public BigDecimal getpPIS() {
        return pPIS;
    }

    public void setpPIS(BigDecimal pPIS) {
        this.pPIS = pPIS;
    }

    public BigDecimal getvPIS() {
        return vPIS;
    }

    public void setvPIS(BigDecimal vPIS) {
        this.vPIS = vPIS;
    }

    public BigDecimal getvBCCOFINS() {
        return vBCCOFINS;
    }

    public void setvBCCOFINS(BigDecimal vBCCOFINS) {
        this.vBCCOFINS = vBCCOFINS;
    }

    public BigDecimal getpCOFINS() {
        return pCOFINS;
    }

    public void setpCOFINS(BigDecimal pCOFINS) {
        this.pCOFINS = pCOFINS;
    }

    public BigDecimal getvCOFINS() {
        return vCOFINS;
    }

    public void setvCOFINS(BigDecimal vCOFINS) {
        this.vCOFINS = vCOFINS;
    }

    /**
     * Returns Optional.empty() and stores it when the field was never set or was set to null, so
     * callers can use isPresent() without a null check.
     */
    public Optional<NatOper> getNatOper() {
        if (natOper == null)
            natOper = Optional.empty();
        return natOper;
    }

    public Optional<SitTrib> getSitTrib() {
        if (sitTrib == null)
            sitTrib = Optional.empty();
        return sitTrib;
    }

    public Optional<Classfiscal> getClassfiscal() {
        if (classfiscal == null)
            classfiscal = Optional.empty();
        return classfiscal;
    }

    /**
     * The order reference fields are not included in toString.
     */
    public String getxPed() {
        return xPed;
    }

    public void setxPed(String xPed) {
        this.xPed = xPed;
    }

    public String getnItemPed() {
        return nItemPed;
    }

    public void setnItemPed(String nItemPed) {
        this.nItemPed = nItemPed;
    }

    /**
     * Regra para obter o valor da operação considerando acrescimo, frete, IPI, ICMS ST e descontos
     */
    public BigDecimal getVlrOp() {
        // Each term comes through its getter, so every null operand counts as zero and is stored
        // as ZERO on this object.
        BigDecimal total = getVlrTotal();
        // Adds surcharge, freight, IPI and ICMS ST to the total, then subtracts the discount.
        // Plain ICMS and vlrTrib are not included. For example, total 100, surcharge 5, freight
        // 10, IPI 8, ST 12 and discount 15 give 100 + 5 + 10 + 8 + 12 − 15 = 120.
        return total.add(getVlrAcr()).add(getVlrFrete()).add(getvIPI()).add(getvICMSST()).subtract(getVlrDesc());
    }

    /**
     * Sums ten fields of entrada into inicial and returns that same inicial object. The fields are
     * quantity, total, surcharge, discount, freight, ICMS base and value, ST base and value, and
     * IPI. All other fields of inicial, such as id, product, unit value and PIS or COFINS, keep
     * their own values. For example, quantities 2 and 3 leave inicial with 5. Through the getters,
     * null fields on either object become ZERO as a side effect. A null argument raises
     * NullPointerException. Passing the same object twice doubles each summed field.
     */
    public static MovDoc aggregate(MovDoc inicial, MovDoc entrada) {
        inicial.setQuantidade(inicial.getQuantidade().add(entrada.getQuantidade()));
        inicial.setVlrTotal(inicial.getVlrTotal().add(entrada.getVlrTotal()));
        inicial.setVlrAcr(inicial.getVlrAcr().add(entrada.getVlrAcr()));
        inicial.setVlrDesc(inicial.getVlrDesc().add(entrada.getVlrDesc()));
        inicial.setVlrFrete(inicial.getVlrFrete().add(entrada.getVlrFrete()));
        inicial.setvBCICMS(inicial.getvBCICMS().add(entrada.getvBCICMS()));
        inicial.setvICMS(inicial.getvICMS().add(entrada.getvICMS()));
        inicial.setvBCICMSST(inicial.getvBCICMSST().add(entrada.getvBCICMSST()));
        inicial.setvICMSST(inicial.getvICMSST().add(entrada.getvICMSST()));
        inicial.setvIPI(inicial.getvIPI().add(entrada.getvIPI()));
        return inicial;
    }

    /**
     * Reads fields directly instead of through getters, so a numeric field that no getter has
     * touched prints as null even though its getter would report 0.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MovDoc{");
        sb.append("id=").append(id);
        sb.append(", idEmpresa=").append(idEmpresa);
        sb.append(", tipoDoc=").append(tipoDoc);
        sb.append(", numero=").append(numero);
        sb.append(", serie=").append(serie);
        sb.append(", unMed=").append(unMed);
        sb.append(", un=").append(un);
        sb.append(", sequencia=").append(sequencia);
        sb.append(", idProduto=").append(idProduto);
        sb.append(", codBarras=").append(codBarras);
        sb.append(", nomeProduto=").append(nomeProduto);
        sb.append(", tipo=").append(tipo);
        sb.append(", quantidade=").append(quantidade);
        sb.append(", estAnterior=").append(estAnterior);
        sb.append(", estAtual=").append(estAtual);
        sb.append(", estMovimentado=").append(estMovimentado);
        sb.append(", vlrUnitario=").append(vlrUnitario);
        sb.append(", vlrCustoAtual=").append(vlrCustoAtual);
        sb.append(", vlrTotal=").append(vlrTotal);
        sb.append(", vlrDesc=").append(vlrDesc);
        sb.append(", vlrAcr=").append(vlrAcr);
        sb.append(", vlrFrete=").append(vlrFrete);
        sb.append(", vlrTrib=").append(vlrTrib);
        sb.append(", usuario=").append(usuario);
        sb.append(", dataMov=").append(dataMov);
        sb.append(", horaMov=").append(horaMov);
        sb.append(", movEstoque=").append(movEstoque);
        sb.append(", situacao=").append(situacao);
        sb.append(", servico=").append(servico);
        sb.append(", idCliForn=").append(idCliForn);
        sb.append(", nomeCliForn=").append(nomeCliForn);
        sb.append(", idVendedor=").append(idVendedor);
        sb.append(", nomeVendedor=").append(nomeVendedor);
        sb.append(", idFuncionario=").append(idFuncionario);
        sb.append(", nomeFuncionario=").append(nomeFuncionario);
        sb.append(", pCredSN=").append(pCredSN);
        sb.append(", vCredICMSSN=").append(vCredICMSSN);
        sb.append(", modBCICMS=").append(modBCICMS);
        sb.append(", modBCICMSST=").append(modBCICMSST);
        sb.append(", pRedBCICMS=").append(pRedBCICMS);
        sb.append(", vBCICMS=").append(vBCICMS);
        sb.append(", pICMS=").append(pICMS);
        sb.append(", vICMS=").append(vICMS);
        sb.append(", vICMSOp=").append(vICMSOp);
        sb.append(", pDif=").append(pDif);
        sb.append(", vICMSDif=").append(vICMSDif);
        sb.append(", pRedBCICMSST=").append(pRedBCICMSST);
        sb.append(", pMVAST=").append(pMVAST);
        sb.append(", vBCICMSST=").append(vBCICMSST);
        sb.append(", pICMSST=").append(pICMSST);
        sb.append(", vICMSST=").append(vICMSST);
        sb.append(", vBCICMSSTRet=").append(vBCICMSSTRet);
        sb.append(", pSTRet=").append(pSTRet);
        sb.append(", vICMSSTRet=").append(vICMSSTRet);
        sb.append(", vICMSSubstituto=").append(vICMSSubstituto);
        sb.append(", vBCFCP=").append(vBCFCP);
        sb.append(", pFCP=").append(pFCP);
        sb.append(", vFCP=").append(vFCP);
        sb.append(", CEnq=").append(CEnq);
        sb.append(", CSTIPI=").append(CSTIPI);
        sb.append(", vBCIPI=").append(vBCIPI);
        sb.append(", pIPI=").append(pIPI);
        sb.append(", vIPI=").append(vIPI);
        sb.append(", CSTPIS=").append(CSTPIS);
        sb.append(", vBCPIS=").append(vBCPIS);
        sb.append(", pPIS=").append(pPIS);
        sb.append(", vPIS=").append(vPIS);
        sb.append(", CSTCOFINS=").append(CSTCOFINS);
        sb.append(", vBCCOFINS=").append(vBCCOFINS);
        sb.append(", pCOFINS=").append(pCOFINS);
        sb.append(", vCOFINS=").append(vCOFINS);
        // Optional fields print in their wrapped form, such as Optional.empty or Optional[...], or
        // null if never read or set.
        sb.append(", natOper=").append(natOper);
        sb.append(", natOperMovimento=").append(natOperMovimento);
        sb.append(", sitTrib=").append(sitTrib);
        sb.append(", sitTribMovimento=").append(sitTribMovimento);
        sb.append(", classfiscal=").append(classfiscal);
        sb.append(", produto=").append(produto);
        sb.append(", anpCodigo=").append(anpCodigo);
        sb.append(", produtoFornecedor=").append(produtoFornecedor);
        // xPed and nItemPed are left out, so two lines that differ only in order reference print
        // the same.
        sb.append('}');
        return sb.toString();
    }

    /**
     * From here on the accessors return fields as stored, with no defaulting. Long, String and
     * object results may be null, while the int and boolean ones fall back to 0 or false.
     */
    public Long getId() {
        return id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return tipoDoc;
    }

    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public String getUnMed() {
        return unMed;
    }

    public UnidadeMedida getUn() {
        return un;
    }

    public int getSequencia() {
        return sequencia;
    }

    public Long getIdProduto() {
        return idProduto;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public DocUtil.Tipo getTipo() {
        return tipo;
    }

    /**
     * No zero default for the unit value, unlike total, discount and surcharge, so a displayed
     * line may carry a null unit value.
     */
    public BigDecimal getVlrUnitario() {
        return vlrUnitario;
    }

    public int getUsuario() {
        return usuario;
    }

    public LocalDate getDataMov() {
        return dataMov;
    }

    public LocalTime getHoraMov() {
        return horaMov;
    }

    public boolean isMovEstoque() {
        return movEstoque;
    }

    public int getSituacao() {
        return situacao;
    }

    public boolean isServico() {
        return servico;
    }

    public Long getIdCliForn() {
        return idCliForn;
    }

    public String getNomeCliForn() {
        return nomeCliForn;
    }

    public Long getIdVendedor() {
        return idVendedor;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public Long getIdFuncionario() {
        return idFuncionario;
    }

    public String getNomeFuncionario() {
        return nomeFuncionario;
    }

    public String getModBCICMS() {
        return modBCICMS;
    }

    public String getModBCICMSST() {
        return modBCICMSST;
    }

    public String getCEnq() {
        return CEnq;
    }

    public String getCSTIPI() {
        return CSTIPI;
    }

    public String getCSTPIS() {
        return CSTPIS;
    }

    public String getCSTCOFINS() {
        return CSTCOFINS;
    }

    public String getNatOperMovimento() {
        return natOperMovimento;
    }

    public String getSitTribMovimento() {
        return sitTribMovimento;
    }

    public Produto getProduto() {
        return produto;
    }

    public String getAnpCodigo() {
        return anpCodigo;
    }

    public ProdutoFornecedor getProdutoFornecedor() {
        return produtoFornecedor;
    }

    /**
     * Setters store the argument as given with no validation or copying. Passing null to a
     * zero-defaulting field makes its next getter read store ZERO again.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdEmpresa(final Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setTipoDoc(final DocUtil.TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setSerie(final String serie) {
        this.serie = serie;
    }

    public void setUnMed(final String unMed) {
        this.unMed = unMed;
    }

    public void setUn(final UnidadeMedida un) {
        this.un = un;
    }

    public void setSequencia(final int sequencia) {
        this.sequencia = sequencia;
    }

    public void setIdProduto(final Long idProduto) {
        this.idProduto = idProduto;
    }

    public void setCodBarras(final String codBarras) {
        this.codBarras = codBarras;
    }

    public void setNomeProduto(final String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public void setTipo(final DocUtil.Tipo tipo) {
        this.tipo = tipo;
    }

    /**
     * Accepts null. getQuantidade will then report and store ZERO, which is also what aggregate
     * relies on when adding quantities.
     */
    public void setQuantidade(final BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public void setEstAnterior(final BigDecimal estAnterior) {
        this.estAnterior = estAnterior;
    }

    public void setEstAtual(final BigDecimal estAtual) {
        this.estAtual = estAtual;
    }

    public void setEstMovimentado(final BigDecimal estMovimentado) {
        this.estMovimentado = estMovimentado;
    }

    public void setVlrUnitario(final BigDecimal vlrUnitario) {
        this.vlrUnitario = vlrUnitario;
    }

    public void setVlrCustoAtual(final BigDecimal vlrCustoAtual) {
        this.vlrCustoAtual = vlrCustoAtual;
    }

    /**
     * aggregate writes the summed total back through this setter, replacing the previous
     * BigDecimal reference on inicial.
     */
    public void setVlrTotal(final BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public void setVlrDesc(final BigDecimal vlrDesc) {
        this.vlrDesc = vlrDesc;
    }

    public void setVlrAcr(final BigDecimal vlrAcr) {
        this.vlrAcr = vlrAcr;
    }

    public void setVlrFrete(final BigDecimal vlrFrete) {
        this.vlrFrete = vlrFrete;
    }

    public void setVlrTrib(final BigDecimal vlrTrib) {
        this.vlrTrib = vlrTrib;
    }

    public void setUsuario(final int usuario) {
        this.usuario = usuario;
    }

    public void setDataMov(final LocalDate dataMov) {
        this.dataMov = dataMov;
    }

    public void setHoraMov(final LocalTime horaMov) {
        this.horaMov = horaMov;
    }

    public void setMovEstoque(final boolean movEstoque) {
        this.movEstoque = movEstoque;
    }

    public void setSituacao(final int situacao) {
        this.situacao = situacao;
    }

    public void setServico(final boolean servico) {
        this.servico = servico;
    }

    public void setIdCliForn(final Long idCliForn) {
        this.idCliForn = idCliForn;
    }

    public void setNomeCliForn(final String nomeCliForn) {
        this.nomeCliForn = nomeCliForn;
    }

    public void setIdVendedor(final Long idVendedor) {
        this.idVendedor = idVendedor;
    }

    public void setNomeVendedor(final String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public void setIdFuncionario(final Long idFuncionario) {
        this.idFuncionario = idFuncionario;
    }

    public void setNomeFuncionario(final String nomeFuncionario) {
        this.nomeFuncionario = nomeFuncionario;
    }

    public void setModBCICMS(final String modBCICMS) {
        this.modBCICMS = modBCICMS;
    }

    public void setModBCICMSST(final String modBCICMSST) {
        this.modBCICMSST = modBCICMSST;
    }

    public void setCEnq(final String CEnq) {
        this.CEnq = CEnq;
    }

    public void setCSTIPI(final String CSTIPI) {
        this.CSTIPI = CSTIPI;
    }

    public void setCSTPIS(final String CSTPIS) {
        this.CSTPIS = CSTPIS;
    }

    public void setCSTCOFINS(final String CSTCOFINS) {
        this.CSTCOFINS = CSTCOFINS;
    }

    /**
     * A null argument is allowed and getNatOper later turns it into Optional.empty(). The same
     * holds for setSitTrib and setClassfiscal.
     */
    public void setNatOper(final Optional<NatOper> natOper) {
        this.natOper = natOper;
    }

    public void setNatOperMovimento(final String natOperMovimento) {
        this.natOperMovimento = natOperMovimento;
    }

    public void setSitTrib(final Optional<SitTrib> sitTrib) {
        this.sitTrib = sitTrib;
    }

    public void setSitTribMovimento(final String sitTribMovimento) {
        this.sitTribMovimento = sitTribMovimento;
    }

    public void setClassfiscal(final Optional<Classfiscal> classfiscal) {
        this.classfiscal = classfiscal;
    }

    public void setProduto(final Produto produto) {
        this.produto = produto;
    }

    public void setAnpCodigo(final String anpCodigo) {
        this.anpCodigo = anpCodigo;
    }

    /**
     * Stores the supplier-specific product record alongside produto without linking the two; they
     * are set and read independently.
     */
    public void setProdutoFornecedor(final ProdutoFornecedor produtoFornecedor) {
        this.produtoFornecedor = produtoFornecedor;
    }
}
