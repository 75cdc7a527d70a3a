/*
 * Reads and writes the current company's product rows (table produtos), together with their
 * supplier links, main pictures and the opening-stock document that a new product with stock
 * needs. It also builds movement-based lists for date ranges. Every method with a body takes the
 * company from FrmPrincipal.getEmpresaAtual(), and the write paths take the user from
 * FrmPrincipal.getUsuarioAtual(). Most methods open their own connection through Database.get(),
 * catch failures, hand them to DialogException and return a default; the writing methods that
 * receive a Connection throw instead and leave commit and rollback to the caller. Relations are
 * stored as id 0 when absent, flags inativo and servico as S or N text, and new product ids as the
 * highest id plus one.
 */
package info.valnodor.erp.controller;
import info.valnodor.erp.dto.relatorio.EstoqueMinimo;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.AvisoBuscaServico;
import info.valnodor.erp.view.AvisoProdutoInativo;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-instance state, so callers can create instances freely. Apart from the static
 * logger, each call works only on its arguments, the company and user from FrmPrincipal, and the
 * database.
 */
public class ProdutoController {

    private static final Logger log = LoggerFactory.getLogger("ProdutoController");

    /**
     * Counts the current company's products that also match the given SQL fragment, which is
     * pasted verbatim after the company filter. The fragment must be empty or begin with AND, may
     * refer to the product table through alias p, and must not contain its own WHERE. For example
     * " AND p.servico = 'S'" turns the statement into ... WHERE p.idEmpresa = ? AND p.servico =
     * 'S'. When anything fails, the error goes to DialogException and 0 is returned, which is the
     * same value as an empty match.
     */
    public int count(StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        int total = 0;
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(
                    "SELECT COUNT(*) as TOTAL FROM produtos p WHERE p.idEmpresa = ? " + where.toString())) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    // COUNT(*) with no GROUP BY yields exactly one row, so this loop runs once and
                    // total takes that single value.
                    while (rs.next()) {
                        total = rs.getInt("TOTAL");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter contagem de pessoas", ex).get();
        }
        return total;
    }

    /**
     * Lists the product lines moved by the current company between the two dates. Each MovDoc
     * carries only product id, name, unit, ICMS rate, ANP code and NCM; every other field keeps
     * its default.
     */
    public List<MovDoc> getSpedFiscalProdutos(LocalDate dataInicio, LocalDate dataFim) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder select = new StringBuilder();
        select.append("SELECT DISTINCT m.idProduto, m.nomeProduto, ");
        // DISTINCT applies to all six selected columns, so one product appears once per distinct
        // combination of name, unit, ICMS rate, ANP code and NCM in its movements. For example, a
        // product moved under two ICMS rates yields two entries with the same id.
        select.append("m.unMed, m.pICMS, p.codigoANP, c.ncm FROM movdocs m ");
        // Both joins are LEFT, so a movement whose product row or fiscal class row is missing
        // still appears, with a null ANP code or a null NCM.
        select.append("LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
        select.append("LEFT JOIN classfiscal c ON m.classFiscal = c.id ");
        select.append("WHERE m.idEmpresa = ? ");
        select.append("AND m.dataMov BETWEEN ? AND ? ");

        List<MovDoc> movdocs = new ArrayList<>();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
                pst.setLong(1, empresaAtual.getId());
                // The dates go in as ISO text, since LocalDate.toString gives year-month-day, and
                // BETWEEN includes both ends, so movements on either boundary day are included. A
                // null date throws here, inside the try, so the method reports it and returns an
                // empty list.
                pst.setString(2, dataInicio.toString());
                pst.setString(3, dataFim.toString());
                try (ResultSet rs = pst.executeQuery()) {
                    // Under JDBC, executeQuery does not return null, so only next() ends this
                    // loop.
                    while (rs != null && rs.next()) {
                        MovDoc mov = new MovDoc();
                        mov.setIdProduto(rs.getLong("m.idProduto"));
                        mov.setNomeProduto(rs.getString("m.nomeProduto"));
                        mov.setUnMed(rs.getString("m.unMed"));
                        // A Classfiscal is built for every row, so the Optional below is present
                        // even when no fiscal class matched. Only its NCM is set, and that NCM is
                        // null in the unmatched case, so callers have to test the NCM rather than
                        // the Optional to spot a missing class.
                        Classfiscal classfiscal = new Classfiscal();
                        classfiscal.setNcm(rs.getString("c.ncm"));
                        mov.setClassfiscal(Optional.ofNullable(classfiscal));
                        mov.setpICMS(rs.getBigDecimal("m.pICMS"));
                        mov.setAnpCodigo(rs.getString("p.codigoANP"));
                        movdocs.add(mov);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter a movimentação de produtos", ex).get();
        }
        return movdocs;
    }

    /**
     * Lists the units of measure used by the current company's movements between the two dates. No
     * checked exception leaves the body, because everything inside the try is caught and reported,
     * but the throws clause still obliges callers to handle Exception.
     */
    public List<UnidadeMedida> getSpedFiscalUnidadesMedida(
            LocalDate dataInicio,
            LocalDate dataFim) throws Exception {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder select = new StringBuilder();
        select.append("SELECT DISTINCT un.nome, un.unMed FROM movdocs m ");
        // The code and name are read from the joined unit table, not from the movement. A movement
        // whose unit text has no row in unidademedida therefore contributes an entry with both
        // fields null, and DISTINCT folds all such movements into a single null entry.
        select.append("LEFT JOIN unidademedida un ON m.unMed = un.unMed ");
        select.append("WHERE m.idEmpresa = ? ");
        select.append("AND m.dataMov BETWEEN ? AND ? ");

        List<UnidadeMedida> unidades = new ArrayList<>();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setString(2, dataInicio.toString());
                pst.setString(3, dataFim.toString());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        UnidadeMedida un = new UnidadeMedida();
                        un.setUnMed(rs.getString("un.unMed"));
                        un.setNome(rs.getString("un.nome"));
                        unidades.add(un);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter a movimentação de produtos", ex).get();
        }
        return unidades;
    }

    /**
     * Copies one product of the current company into a new row under the next free id, keeping
     * every listed column except the stock, which starts at 0. The copy is a single INSERT ...
     * SELECT, so only the produtos row is duplicated. Pictures, supplier links and movements stay
     * with the source id, and the new id is not returned to the caller.
     */
    public void duplicar(Long idProduto) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            // subquery giving the next free product id of the company
            StringBuilder select = new StringBuilder();
            // Computes MAX(COALESCE(id,0))+1 over the company's rows. The source row belongs to
            // that company, so MAX always has at least one value when a copy happens. Example:
            // with ids 1, 2 and 7 the copy receives id 8; gaps are not reused.
            select.append("(SELECT MAX(COALESCE(id,0))+1 FROM produtos ");
            select.append("WHERE idEmpresa = ").append(empresaAtual.getId()).append(")");
            StringBuilder query = new StringBuilder();
            query.append("INSERT INTO produtos (idEmpresa, id, codBarras, referencia, marca, ");
            query.append("nome, usuario, dtCadastro, dtAtualizacao, estoqueAtual, estoqueMin, vlrCusto, ");
            query.append("vlrCustoAdc, vlrMargem, vlrVenda, idCategoria, unMed, local, natOper, ");
            query.append("natOperNFCe, sitTrib, sitTribNFCe, codBeneficioFiscal, classFiscal, cest, ");
            query.append("inativo, servico, encomenda, promocaoVlr, diasValidade, vBCICMSSTRet, ");
            query.append("pSTRet, vICMSSTRet, codigoANP, descricaoANP, orig, naturezaReceita, ");
            query.append("classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaRegularNFCe, ");
            query.append("observacao, promocaoIni, promocaoFim, tipoProduto, habilitaExportacao, pesagemCheckout, vICMSSubstituto, ");
            query.append("nao_informar_observacao_em_nfe) ");
            // The SELECT list must stay in the same order as the column list above: idEmpresa,
            // then the computed id in place of the source id, then the remaining columns one to
            // one. Adding a column means adding it to both lists at the same position.
            query.append("SELECT idEmpresa, ").append(select.toString());
            query.append(", codBarras, referencia, marca, nome, usuario, dtCadastro, dtAtualizacao, ");
            // The literal 0 here lands in estoqueAtual, so the copy starts with no stock and no
            // movement is written for it. usuario, dtCadastro and dtAtualizacao are copied from
            // the source rather than set to the current user or time.
            query.append("0, estoqueMin, vlrCusto, vlrCustoAdc, vlrMargem, vlrVenda, idCategoria, ");
            query.append("unMed, local, natOper, natOperNFCe, sitTrib, sitTribNFCe, codBeneficioFiscal, ");
            query.append("classFiscal, cest, inativo, servico, encomenda, promocaoVlr, diasValidade, ");
            query.append("vBCICMSSTRet, pSTRet, vICMSSTRet, codigoANP, descricaoANP, orig, ");
            query.append("naturezaReceita, classeTributaria, classeTributariaNFCe, classeTributariaRegular, ");
            query.append("classeTributariaRegularNFCe, observacao, promocaoIni, promocaoFim, tipoProduto, ");
            query.append("habilitaExportacao, pesagemCheckout, vICMSSubstituto, nao_informar_observacao_em_nfe FROM produtos ");
            // The company id and product id are appended as numbers, not bound. If no product
            // matches, the SELECT returns no rows, the INSERT adds nothing and the method returns
            // without any report. A null idProduto is appended as the text null, which matches
            // nothing in the same way.
            query.append("WHERE idEmpresa = ").append(empresaAtual.getId());
            query.append(" AND id = ").append(idProduto);
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                pst.executeUpdate();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao duplicar produto", ex).get();
        }
    }

	// Loads a single product of the current company, with its related records.
	public Produto findById(Long id) {
		// The returned Produto is never null. When the id does not exist or the query fails, the
		// caller gets the freshly constructed object with no columns read into it, so a missing
		// product has to be recognised from its unset fields rather than by a null check.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Produto produto = new Produto();
		StringBuilder query = new StringBuilder();
		// Every relation is a LEFT JOIN, so the product row comes back even when a related record
		// is missing. The missing side reads as NULL, which getInt and getLong turn into 0 and
		// getString into null. Column labels carry the alias prefix (p.id, n.descricao and so on)
		// because several joined tables expose columns with the same name, such as id and nome.
		query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
		query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
		query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
		query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
		query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
		query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
		// The fiscal class is joined on its id alone, without the company column the other joins
		// use, so the class row is found by id regardless of company.
		query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		// The picture join keeps only rows flagged principal. If a product had more than one such
		// row, the query would return several rows and only the first is read below.
		query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		query.append("WHERE p.idEmpresa = ? AND p.id = ?");
		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query.toString());) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next()) {
					// A ProdutoImagem is attached even when no principal picture was joined. In
					// that case its idProduto reads 0, its title is null, and ImageUtil.init
					// receives null bytes, so the image content tells whether a picture exists,
					// not the presence of the object.
					final ProdutoImagem img = new ProdutoImagem();
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));
					produto.setMarca(rs.getString("p.marca"));
					produto.setNome(rs.getString("p.nome"));
					Usuario usuario = new Usuario();
					usuario.setId(rs.getLong("u.id"));
					usuario.setNome(rs.getString("u.nome"));
					produto.setUsuario(usuario);
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));
					Categoria categoria = null;
					// Whether a category exists is decided by the product's own idCategoria, where
					// 0 or NULL mean none. The id and name come from the joined row, so an
					// idCategoria pointing at a category that no longer exists yields a Categoria
					// with id 0 and a null name.
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}
					produto.setCategoria(Optional.ofNullable(categoria));
					UnidadeMedida unMed = null;
					// For the unit the test is on the joined row's id instead, because products
					// keep the unit as code text. A unit code with no matching unidademedida row
					// leaves the Optional empty.
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}
					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));

					NatOper natOper = null;
					// The operation nature's id is taken from the product column p.natOper, so it
					// stays set even when the joined n row is absent. In that case the text fields
					// below read null and every flag reads false.
					if (rs.getInt("p.natOper") != 0) {
						natOper = new NatOper();
						natOper.setId(rs.getLong("p.natOper"));
						natOper.setDescricao(rs.getString("n.descricao"));
						natOper.setCfopDentro(rs.getString("n.cfopDentro"));
						natOper.setCfopFora(rs.getString("n.cfopFora"));
						// devolucao, retorno and consignado are stored as S or N text, so only an
						// exact S yields true. naoCalculaIPI and naoMovimentaEstoque just below
						// are read as native booleans instead.
						natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
						natOper.setRetorno("S".equals(rs.getString("n.retorno")));
						natOper.setConsignado("S".equals(rs.getString("n.consignado")));
						natOper.setCstIPI(rs.getString("n.cstIPI"));
						natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
						natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
						natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
						natOper.setCstPIS(rs.getString("n.cstPIS"));
						natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
						natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
						natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
						natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
						natOper.setCodEnq(rs.getString("n.codEnq"));
						// The nature's own tax situation is not part of this query, so it is set
						// to an empty Optional rather than left at the entity's default.
						natOper.setSitTrib(Optional.ofNullable(null));

					}
					produto.setNatOper(Optional.ofNullable(natOper));

					NatOper natOperNFCe = null;
					// The NFCe operation nature repeats the block above against the second natOper
					// alias, nnfce, selected by p.natOperNFCe.
					if (rs.getInt("p.natOperNFCe") != 0) {
						natOperNFCe = new NatOper();
						natOperNFCe.setId(rs.getLong("p.natOperNFCe"));
						natOperNFCe.setDescricao(rs.getString("nnfce.descricao"));
						natOperNFCe.setCfopDentro(rs.getString("nnfce.cfopDentro"));
						natOperNFCe.setCfopFora(rs.getString("nnfce.cfopFora"));
						natOperNFCe.setDevolucao("S".equals(rs.getString("nnfce.devolucao")));
						natOperNFCe.setRetorno("S".equals(rs.getString("nnfce.retorno")));
						natOperNFCe.setConsignado("S".equals(rs.getString("nnfce.consignado")));
						natOperNFCe.setCstIPI(rs.getString("nnfce.cstIPI"));
						natOperNFCe.setAliqIPI(rs.getBigDecimal("nnfce.aliqIPI"));
						natOperNFCe.setNaoCalculaIPI(rs.getBoolean("nnfce.naoCalculaIPI"));
						natOperNFCe.setNaoMovimentaEstoque(rs.getBoolean("nnfce.naoMovimentaEstoque"));
						natOperNFCe.setCstPIS(rs.getString("nnfce.cstPIS"));
						natOperNFCe.setAliqPIS(rs.getBigDecimal("nnfce.aliqPIS"));
						natOperNFCe.setCstCOFINS(rs.getString("nnfce.cstCOFINS"));
						natOperNFCe.setAliqCOFINS(rs.getBigDecimal("nnfce.aliqCOFINS"));
						natOperNFCe.setAliqFunrural(rs.getBigDecimal("nnfce.aliqFunrural"));
						natOperNFCe.setCodEnq(rs.getString("nnfce.codEnq"));
						natOperNFCe.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));

					SitTrib sitTrib = null;
					// Unlike natOper and classFiscal, the tax situation id is read from the joined
					// row s.id. A p.sitTrib that points at no row therefore produces a SitTrib
					// with id 0 and null fields.
					if (rs.getInt("p.sitTrib") != 0) {
						sitTrib = new SitTrib();
						sitTrib.setId(rs.getLong("s.id"));
						sitTrib.setDescricao(rs.getString("s.descricao"));
						sitTrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sitTrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sitTrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						// aliq_reducao_st is the only snake_case label among the tax-situation
						// columns read here, and the label has to match it character for character
						// apart from case.
						sitTrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sitTrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sitTrib.setAliqDiferimento(rs.getBigDecimal("s.aliqDiferimento"));
						sitTrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sitTrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
						sitTrib.setCsosn(rs.getString("s.csosn"));
						sitTrib.setCst(rs.getString("s.cst"));
						sitTrib.setObservacao(rs.getString("s.observacao"));
					}
					produto.setSitTrib(Optional.ofNullable(sitTrib));

					SitTrib sitTribNFCe = null;
					// The NFCe tax situation reads the same columns as the block above except
					// aliq_reducao_st, so its reduced-ST rate stays at the entity default.
					if (rs.getInt("p.sitTribNFCe") != 0) {
						sitTribNFCe = new SitTrib();
						sitTribNFCe.setId(rs.getLong("snfce.id"));
						sitTribNFCe.setDescricao(rs.getString("snfce.descricao"));
						sitTribNFCe.setAliqICMS(rs.getBigDecimal("snfce.aliqICMS"));
						sitTribNFCe.setAliqICMSSN(rs.getBigDecimal("snfce.aliqICMSSN"));
						sitTribNFCe.setAliqReducao(rs.getBigDecimal("snfce.aliqReducao"));
						sitTribNFCe.setAliqMVA(rs.getBigDecimal("snfce.aliqMVA"));
						sitTribNFCe.setAliqDiferimento(rs.getBigDecimal("snfce.aliqDiferimento"));
						sitTribNFCe.setAliqST(rs.getBigDecimal("snfce.aliqST"));
						sitTribNFCe.setPermiteCredICMSSN(rs.getBoolean("snfce.permiteCredICMSSN"));
						sitTribNFCe.setCsosn(rs.getString("snfce.csosn"));
						sitTribNFCe.setCst(rs.getString("snfce.cst"));
						sitTribNFCe.setObservacao(rs.getString("snfce.observacao"));
					}
					produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));

					Classfiscal classFiscal = null;
					// As with natOper, the class id comes from p.classFiscal. This loader also
					// fills the entry-side PIS and COFINS fields, which the two String-based
					// lookups further down do not read.
					if (rs.getInt("p.classFiscal") != 0) {
						classFiscal = new Classfiscal();
						classFiscal.setId(rs.getLong("p.classFiscal"));
						classFiscal.setNcm(rs.getString("cf.ncm"));
						classFiscal.setDescricao(rs.getString("cf.descricao"));
						classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
						classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
						classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));
						classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));
						classFiscal.setCstPIS(rs.getString("cf.cstPIS"));
						classFiscal.setAliqPIS(rs.getBigDecimal("cf.aliqPIS"));
						classFiscal.setCstCOFINS(rs.getString("cf.cstCOFINS"));
						classFiscal.setAliqCOFINS(rs.getBigDecimal("cf.aliqCOFINS"));
						classFiscal.setCstPISEntrada(rs.getString("cf.cstPISEntrada"));
						classFiscal.setAliqPISEntrada(rs.getBigDecimal("cf.aliqPISEntrada"));
						classFiscal.setCstCOFINSEntrada(rs.getString("cf.cstCOFINSEntrada"));
						classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("cf.aliqCOFINSEntrada"));
						classFiscal.setAliqIPI(rs.getBigDecimal("cf.aliqIPI"));
					}
					produto.setClassfiscal(Optional.ofNullable(classFiscal));
					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					// inativo and servico follow the S/N text convention that save and update
					// write. encomenda and the other flags below are native booleans read with
					// getBoolean, which gives false for NULL.
					produto.setInativo("S".equals(rs.getString("p.inativo")));
					produto.setServico("S".equals(rs.getString("p.servico")));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));
					// getObject with LocalDate or LocalDateTime converts the column through JDBC
					// 4.2 and returns null for a NULL column. Promotion dates and both timestamps
					// can therefore be null on the entity.
					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					// getInt turns a NULL diasValidade into 0.
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));
					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));
					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));
					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));
					produto.setOrig(rs.getString("p.orig"));
					produto.setTipoProduto(rs.getString("p.tipoProduto"));
					produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
					produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
					produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
				}
			}
		} catch (Exception ex) {
			// On failure the error is reported and the method still returns the Produto, holding
			// whatever fields were set before the exception.
			DialogException.open("Problemas ao obter produto", ex).get();
		}
		return produto;
	}

	/**
	 * Uses the same mapping as findById(Long), but runs on a connection the caller owns; the
	 * connection is neither closed nor committed here, so the read takes part in the caller's open
	 * transaction. The SQL also requires inativo = 'N'. An inactive product therefore comes back
	 * exactly like a missing one, as an unfilled Produto, and setInativo below can only receive
	 * false.
	 */
	public Produto findById(Connection conn, Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Produto produto = new Produto();
		StringBuilder query = new StringBuilder();
		query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
		query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
		query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
		query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
		query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
		query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
		query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		query.append("WHERE p.inativo = 'N' ");
		query.append("AND p.idEmpresa = ? AND p.id = ?");
		// Only the statement is in the try-with-resources, so the connection stays open for the
		// caller.
		try (final PreparedStatement pst = conn.prepareStatement(query.toString())) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, id);
			// For this SELECT, execute followed by getResultSet yields the same result set that
			// executeQuery would.
			pst.execute();
			try (final ResultSet rs = pst.getResultSet()) {
				if (rs.next()) {
					//
					// Montar o produto
					//
					ProdutoImagem img = new ProdutoImagem();
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);					
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));			
					produto.setMarca(rs.getString("p.marca"));			
					produto.setNome(rs.getString("p.nome"));
					Usuario usuario = new Usuario();
					usuario.setId(rs.getLong("u.id"));
					usuario.setNome(rs.getString("u.nome"));
					produto.setUsuario(usuario);
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));
					Categoria categoria = null;
					if (rs.getInt("p.idCategoria")!=0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}
					produto.setCategoria(Optional.ofNullable(categoria));					
					UnidadeMedida unMed = null;
					if (rs.getInt("um.id")!=0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}
					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));
					NatOper natOper = null;
					if (rs.getInt("p.natOper")!=0) {
						natOper = new NatOper();						
						natOper.setId(rs.getLong("p.natOper"));
						natOper.setDescricao(rs.getString("n.descricao"));
						natOper.setCfopDentro(rs.getString("n.cfopDentro"));
						natOper.setCfopFora(rs.getString("n.cfopFora"));
						natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
						natOper.setRetorno("S".equals(rs.getString("n.retorno")));
						natOper.setConsignado("S".equals(rs.getString("n.consignado")));
						natOper.setCstIPI(rs.getString("n.cstIPI"));
						natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
						natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
						natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
						natOper.setCstPIS(rs.getString("n.cstPIS"));
						natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
						natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
						natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
						natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
						natOper.setCodEnq(rs.getString("n.codEnq"));												
						natOper.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOper(Optional.ofNullable(natOper));
					NatOper natOperNFCe = null;
					if (rs.getInt("p.natOperNFCe")!=0) {
						natOperNFCe = new NatOper();
						natOperNFCe.setId(rs.getLong("p.natOperNFCe"));
						natOperNFCe.setDescricao(rs.getString("nnfce.descricao"));
						natOperNFCe.setCfopDentro(rs.getString("nnfce.cfopDentro"));
						natOperNFCe.setCfopFora(rs.getString("nnfce.cfopFora"));
						natOperNFCe.setDevolucao("S".equals(rs.getString("nnfce.devolucao")));
						natOperNFCe.setRetorno("S".equals(rs.getString("nnfce.retorno")));
						natOperNFCe.setConsignado("S".equals(rs.getString("nnfce.consignado")));
						natOperNFCe.setCstIPI(rs.getString("nnfce.cstIPI"));
						natOperNFCe.setAliqIPI(rs.getBigDecimal("nnfce.aliqIPI"));
						natOperNFCe.setNaoCalculaIPI(rs.getBoolean("nnfce.naoCalculaIPI"));
						natOperNFCe.setNaoMovimentaEstoque(rs.getBoolean("nnfce.naoMovimentaEstoque"));
						natOperNFCe.setCstPIS(rs.getString("nnfce.cstPIS"));
						natOperNFCe.setAliqPIS(rs.getBigDecimal("nnfce.aliqPIS"));
						natOperNFCe.setCstCOFINS(rs.getString("nnfce.cstCOFINS"));
						natOperNFCe.setAliqCOFINS(rs.getBigDecimal("nnfce.aliqCOFINS"));
						natOperNFCe.setAliqFunrural(rs.getBigDecimal("nnfce.aliqFunrural"));
						natOperNFCe.setCodEnq(rs.getString("nnfce.codEnq"));
						natOperNFCe.setSitTrib(Optional.ofNullable(null));
					}
					produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));
					SitTrib sitTrib = null;
					if (rs.getInt("p.sitTrib")!=0) {
						sitTrib = new SitTrib();
						sitTrib.setId(rs.getLong("s.id"));
						sitTrib.setDescricao(rs.getString("s.descricao"));
						sitTrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
						sitTrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
						sitTrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
						sitTrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
						sitTrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
						sitTrib.setAliqDiferimento(rs.getBigDecimal("s.aliqDiferimento"));
						sitTrib.setAliqST(rs.getBigDecimal("s.aliqST"));
						sitTrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));						
						sitTrib.setCsosn(rs.getString("s.csosn"));
						sitTrib.setCst(rs.getString("s.cst"));
						sitTrib.setObservacao(rs.getString("s.observacao"));
					}
					produto.setSitTrib(Optional.ofNullable(sitTrib));
					SitTrib sitTribNFCe = null;
					if (rs.getInt("p.sitTribNFCe")!=0) {
						sitTribNFCe = new SitTrib();
						sitTribNFCe.setId(rs.getLong("snfce.id"));
						sitTribNFCe.setDescricao(rs.getString("snfce.descricao"));
						sitTribNFCe.setAliqICMS(rs.getBigDecimal("snfce.aliqICMS"));
						sitTribNFCe.setAliqICMSSN(rs.getBigDecimal("snfce.aliqICMSSN"));
						sitTribNFCe.setAliqReducao(rs.getBigDecimal("snfce.aliqReducao"));
						sitTribNFCe.setAliqMVA(rs.getBigDecimal("snfce.aliqMVA"));
						sitTribNFCe.setAliqDiferimento(rs.getBigDecimal("snfce.aliqDiferimento"));
						sitTribNFCe.setAliqST(rs.getBigDecimal("snfce.aliqST"));
						sitTribNFCe.setPermiteCredICMSSN(rs.getBoolean("snfce.permiteCredICMSSN"));
						sitTribNFCe.setCsosn(rs.getString("snfce.csosn"));
						sitTribNFCe.setCst(rs.getString("snfce.cst"));
						sitTribNFCe.setObservacao(rs.getString("snfce.observacao"));
					}
					produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));
					Classfiscal classFiscal = null;
					if (rs.getInt("p.classFiscal")!=0) {
						classFiscal = new Classfiscal();
						classFiscal.setId(rs.getLong("p.classFiscal"));
						classFiscal.setNcm(rs.getString("cf.ncm"));
						classFiscal.setDescricao(rs.getString("cf.descricao"));						
						classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
						classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
						classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));
						classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));
						classFiscal.setCstPIS(rs.getString("cf.cstPIS"));
						classFiscal.setAliqPIS(rs.getBigDecimal("cf.aliqPIS"));
						classFiscal.setCstCOFINS(rs.getString("cf.cstCOFINS"));
						classFiscal.setAliqCOFINS(rs.getBigDecimal("cf.aliqCOFINS"));
						classFiscal.setCstPISEntrada(rs.getString("cf.cstPISEntrada"));
						classFiscal.setAliqPISEntrada(rs.getBigDecimal("cf.aliqPISEntrada"));
						classFiscal.setCstCOFINSEntrada(rs.getString("cf.cstCOFINSEntrada"));
						classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("cf.aliqCOFINSEntrada"));						
						classFiscal.setAliqIPI(rs.getBigDecimal("cf.aliqIPI"));
					}
					produto.setClassfiscal(Optional.ofNullable(classFiscal));					
					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					produto.setInativo("S".equals(rs.getString("p.inativo")));
					produto.setServico("S".equals(rs.getString("p.servico")));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));
					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));												
					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));
					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));
					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));
					produto.setOrig(rs.getString("p.orig"));
					produto.setTipoProduto(rs.getString("p.tipoProduto"));
					produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
					produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));				
					produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
				}
			}
		} catch (Exception ex) {
			// Errors are reported here rather than thrown. A caller running a transaction on conn
			// is not told that this read failed and receives an unfilled Produto.
			DialogException.open("Problemas ao obter produto", ex).get(); 
		}
		return produto;
	}

	/**
	 * 
	 * @param idOuBarras aceita id ou codigo de barras para filtro
	 * @return o produto encontrado, se houver
	 */
	public Optional<Produto> findById(final String idOuBarras) {
		// Delegates with buscaPermiteServico set to true, so services are returned, while inactive
		// products still yield an empty result.
		return findById(idOuBarras, true);	
	}

	/**
	 * Looks up a product of the current company by its id or barcode, loading its
	 * related category, unit, fiscal data and main image. Inactive products, and
	 * services when not allowed, are reported to the user and yield an empty result.
	 */
	public Optional<Produto> findById( final String idOuBarras, boolean buscaPermiteServico ) {
		
		// Unlike the Long overloads, this returns an Optional. It is empty when nothing matched,
		// when the query failed, or when a check after the query rejected the product.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		// produto stays null until a row is found. The checks at the end and Optional.ofNullable
		// depend on that null.
		Produto produto = null;
		
		StringBuilder query = new StringBuilder();
		
		query.append( "SELECT " );
		query.append( "p.*, " );
		query.append( "c.*, " );
		query.append( "um.*, " );
		query.append( "n.*, " );
		query.append( "nnfce.*, " );
		query.append( "cf.*, " );
		query.append( "img.*, " );
		query.append( "s.*, " );
		query.append( "snfce.*, " );
		query.append( "u.* " );
		
		query.append( "FROM produtos p " );
		
		query.append( "LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id " );
		query.append( "LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id " );
		query.append( "LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id " );
		query.append( "LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id " );
		query.append( "LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id " );
		query.append( "LEFT JOIN classFiscal cf ON p.classFiscal = cf.id " );

		query.append( "LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id " );
		query.append( "LEFT JOIN unidademedida um ON p.unMed = um.unMed " );
		query.append( "LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true " );
		
		// The same text is compared with the numeric id and with the barcode. If it is the id of
		// one product and the barcode of another, both rows qualify, and with no ORDER BY the
		// database decides which comes first. For example, the text 12 matches product 12 and also
		// a product whose barcode is 12.
		query.append( "WHERE p.idEmpresa = ? AND (p.id = ? OR p.codBarras = ?) " );
		
		try ( Connection conn = Database.get();
			  PreparedStatement pst = conn.prepareStatement( query.toString() ) ) {
			
			pst.setLong( 1, empresaAtual.getId() );
			// Both placeholders get the same string. The comparison against the numeric p.id
			// relies on the database converting between text and number.
			pst.setString( 2, idOuBarras );
			pst.setString( 3, idOuBarras );

			try ( ResultSet rs = pst.executeQuery() ) {

				// Only the first row is mapped; any further matches are ignored.
				if ( rs.next() ) {

					produto = new Produto();
					
					ProdutoImagem img = new ProdutoImagem();
					
					img.setIdProduto( rs.getLong( "img.idProduto" ) );
					img.setTitulo( rs.getString( "img.titulo" ) );
					img.setImageUtil( ImageUtil.init( rs.getBytes( "img.imagem" ) ) );
					
					produto.setImagem( img );
					produto.setId( rs.getLong( "p.id" ) );
					produto.setCodBarras( rs.getString( "p.codBarras" ) );
					produto.setReferencia( rs.getString( "p.referencia" ) );
					produto.setMarca( rs.getString( "p.marca" ) );
					produto.setNome( rs.getString( "p.nome" ) );
					
					Usuario usuario = new Usuario();
					usuario.setId( rs.getLong( "u.id" ) );
					usuario.setNome( rs.getString( "u.nome" ) );
					produto.setUsuario( usuario );
					
					produto.setEstoqueAtual( rs.getBigDecimal( "p.estoqueAtual" ) );
					produto.setEstoqueMin( rs.getBigDecimal( "p.estoqueMin" ) );
					produto.setVlrCusto( rs.getBigDecimal( "p.vlrCusto" ) );
					produto.setVlrCustoAdc( rs.getBigDecimal( "p.vlrCustoAdc" ) );
					produto.setVlrMargem( rs.getBigDecimal( "p.vlrMargem" ) );
					produto.setVlrVenda( rs.getBigDecimal( "p.vlrVenda" ) );
					
					Categoria categoria = null;
					
					if ( rs.getInt( "p.idCategoria" ) != 0 ) {
						
						categoria = new Categoria();
						
						categoria.setId( rs.getLong( "c.id" ) );
						categoria.setNome( rs.getString( "c.nome" ) );
					}
					
					produto.setCategoria( Optional.ofNullable( categoria ) );
					
					UnidadeMedida unMed = null;
					
					if ( rs.getInt( "um.id" ) != 0 ) {
						
						unMed = new UnidadeMedida();
						
						unMed.setId( rs.getLong( "um.id" ) );
						unMed.setNome( rs.getString( "um.nome" ) );
						unMed.setUnMed( rs.getString( "um.unMed" ) );
					}
					
					produto.setUn( Optional.ofNullable( unMed ) );
					
					produto.setLocal( rs.getString( "p.local" ) );
					
					NatOper natOper = null;
					
					if ( rs.getInt( "p.natOper" ) != 0 ) {
						
						natOper = new NatOper();
						
						natOper.setId( rs.getLong( "p.natOper" ) );
						natOper.setDescricao( rs.getString( "n.descricao" ) );
						natOper.setCfopDentro( rs.getString( "n.cfopDentro" ) );
						natOper.setCfopFora( rs.getString( "n.cfopFora" ) );
						
						// The ternaries give the same result as the bare equals calls in the other
						// loaders: true only for an exact S.
						natOper.setDevolucao( "S".equals( rs.getString( "n.devolucao" ) ) ? true : false );
						natOper.setRetorno( "S".equals( rs.getString( "n.retorno" ) ) ? true : false );
						natOper.setConsignado( "S".equals( rs.getString( "n.consignado" ) ) ? true : false );
						
						natOper.setCstIPI( rs.getString( "n.cstIPI" ) );
						natOper.setAliqIPI( rs.getBigDecimal( "n.aliqIPI" ) );
						natOper.setNaoCalculaIPI( rs.getBoolean( "n.naoCalculaIPI" ) );
						natOper.setNaoMovimentaEstoque( rs.getBoolean( "n.naoMovimentaEstoque" ) );
						natOper.setCstPIS( rs.getString( "n.cstPIS" ) );
						natOper.setAliqPIS( rs.getBigDecimal( "n.aliqPIS" ) );
						natOper.setCstCOFINS( rs.getString( "n.cstCOFINS" ) );
						natOper.setAliqCOFINS( rs.getBigDecimal( "n.aliqCOFINS" ) );
						natOper.setAliqFunrural( rs.getBigDecimal( "n.aliqFunrural" ) );
						natOper.setCodEnq( rs.getString( "n.codEnq" ) );
						
						natOper.setSitTrib( Optional.ofNullable( null ) );
					}
					
					produto.setNatOper( Optional.ofNullable( natOper ) );
					
					NatOper natOperNFCe = null;
					
					if ( rs.getInt( "p.natOperNFCe" ) != 0 ) {
						
						natOperNFCe = new NatOper();
						
						natOperNFCe.setId( rs.getLong( "p.natOperNFCe" ) );
						natOperNFCe.setDescricao( rs.getString( "nnfce.descricao" ) );
						natOperNFCe.setCfopDentro( rs.getString( "nnfce.cfopDentro" ) );
						natOperNFCe.setCfopFora( rs.getString( "nnfce.cfopFora" ) );
						
						natOperNFCe.setDevolucao( "S".equals( rs.getString( "nnfce.devolucao" ) ) ? true : false );
						natOperNFCe.setRetorno( "S".equals( rs.getString( "nnfce.retorno" ) ) ? true : false );
						natOperNFCe.setConsignado( "S".equals( rs.getString( "nnfce.consignado" ) ) ? true : false );
						
						natOperNFCe.setCstIPI( rs.getString( "nnfce.cstIPI" ) );
						natOperNFCe.setAliqIPI( rs.getBigDecimal( "nnfce.aliqIPI" ) );
						natOperNFCe.setNaoCalculaIPI( rs.getBoolean( "nnfce.naoCalculaIPI" ) );
						natOperNFCe.setNaoMovimentaEstoque( rs.getBoolean( "nnfce.naoMovimentaEstoque" ) );
						natOperNFCe.setCstPIS( rs.getString( "nnfce.cstPIS" ) );
						natOperNFCe.setAliqPIS( rs.getBigDecimal( "nnfce.aliqPIS" ) );
						natOperNFCe.setCstCOFINS( rs.getString( "nnfce.cstCOFINS" ) );
						natOperNFCe.setAliqCOFINS( rs.getBigDecimal( "nnfce.aliqCOFINS" ) );
						natOperNFCe.setAliqFunrural( rs.getBigDecimal( "nnfce.aliqFunrural" ) );
						natOperNFCe.setCodEnq( rs.getString( "nnfce.codEnq" ) );
						
						natOperNFCe.setSitTrib( Optional.ofNullable( null ) );
					}
					
					produto.setNatOperNFCe( Optional.ofNullable( natOperNFCe ) );
					
					SitTrib sitTrib = null;
					
					if ( rs.getInt( "p.sitTrib" ) != 0 ) {
						
						sitTrib = new SitTrib();
						
						sitTrib.setId( rs.getLong( "s.id" ) );
						sitTrib.setDescricao( rs.getString( "s.descricao" ) );
						sitTrib.setAliqICMS( rs.getBigDecimal( "s.aliqICMS" ) );
						sitTrib.setAliqICMSSN( rs.getBigDecimal( "s.aliqICMSSN" ) );
						sitTrib.setAliqReducao( rs.getBigDecimal( "s.aliqReducao" ) );
						sitTrib.setAliqReducaoSt( rs.getBigDecimal( "s.aliq_reducao_st" ) );
						sitTrib.setAliqMVA( rs.getBigDecimal( "s.aliqMVA" ) );
						sitTrib.setAliqDiferimento( rs.getBigDecimal( "s.aliqDiferimento" ) );
						sitTrib.setAliqST( rs.getBigDecimal( "s.aliqST" ) );
						sitTrib.setPermiteCredICMSSN( rs.getBoolean( "s.permiteCredICMSSN" ) );
						sitTrib.setCsosn( rs.getString( "s.csosn" ) );
						sitTrib.setCst( rs.getString( "s.cst" ) );
						sitTrib.setObservacao( rs.getString( "s.observacao" ) );
					}
					
					produto.setSitTrib( Optional.ofNullable( sitTrib ) );
					
					SitTrib sitTribNFCe = null;
					
					if ( rs.getInt( "p.sitTribNFCe" ) != 0 ) {
						
						sitTribNFCe = new SitTrib();
						
						sitTribNFCe.setId( rs.getLong( "snfce.id" ) );
						sitTribNFCe.setDescricao( rs.getString( "snfce.descricao" ) );
						sitTribNFCe.setAliqICMS( rs.getBigDecimal( "snfce.aliqICMS" ) );
						sitTribNFCe.setAliqICMSSN( rs.getBigDecimal( "snfce.aliqICMSSN" ) );
						sitTribNFCe.setAliqReducao( rs.getBigDecimal( "snfce.aliqReducao" ) );
						sitTribNFCe.setAliqMVA( rs.getBigDecimal( "snfce.aliqMVA" ) );
						sitTribNFCe.setAliqDiferimento( rs.getBigDecimal( "snfce.aliqDiferimento" ) );
						sitTribNFCe.setAliqST( rs.getBigDecimal( "snfce.aliqST" ) );
						sitTribNFCe.setPermiteCredICMSSN( rs.getBoolean( "snfce.permiteCredICMSSN" ) );
						sitTribNFCe.setCsosn( rs.getString( "snfce.csosn" ) );
						sitTribNFCe.setCst( rs.getString( "snfce.cst" ) );
						sitTribNFCe.setObservacao( rs.getString( "snfce.observacao" ) );
					}
					
					produto.setSitTribNFCe( Optional.ofNullable( sitTribNFCe ) );
					
					Classfiscal classFiscal = null;
					
					// This loader fills only the NCM, the description, and the national, imported,
					// state, municipal and IPI rates of the fiscal class. Its PIS and COFINS
					// fields, which the two findById versions taking a Long read, stay at the
					// entity defaults here.
					if ( rs.getInt( "p.classFiscal" ) != 0 ) {
						
						classFiscal = new Classfiscal();
						
						classFiscal.setId( rs.getLong( "p.classFiscal" ) );
						classFiscal.setNcm( rs.getString( "cf.ncm" ) );
						classFiscal.setDescricao( rs.getString( "cf.descricao" ) );
						classFiscal.setAliqNacional( rs.getBigDecimal( "cf.aliqNacional" ) );
						classFiscal.setAliqImportada( rs.getBigDecimal( "cf.aliqImportada" ) );
						classFiscal.setAliqEstadual( rs.getBigDecimal( "cf.aliqEstadual" ) );
						classFiscal.setAliqMunicipal( rs.getBigDecimal( "cf.aliqMunicipal" ) );
						classFiscal.setAliqIPI( rs.getBigDecimal( "cf.aliqIPI" ) );
					}
					
					produto.setClassfiscal( Optional.ofNullable( classFiscal ) );
					
					produto.setBeneficioFiscal( rs.getString( "p.codBeneficioFiscal" ) );
					produto.setClasseTributaria( rs.getString( "p.classeTributaria" ) );
					produto.setClasseTributariaNFCe( rs.getString( "p.classeTributariaNFCe" ) );
					produto.setClasseTributariaRegular( rs.getString( "p.classeTributariaRegular" ) );
					produto.setClasseTributariaRegularNFCe( rs.getString( "p.classeTributariaRegularNFCe" ) );
					produto.setCest( rs.getString( "p.cest" ) );
					
					produto.setInativo( "S".equals( rs.getString( "p.inativo" ) ) ? true : false );
					produto.setServico( "S".equals( rs.getString( "p.servico" ) ) ? true : false );
					
					produto.setEncomenda( rs.getBoolean( "p.encomenda" ) );
					produto.setNaoInformarObservacaoEmNfe( rs.getBoolean( "p.nao_informar_observacao_em_nfe" ) );

					produto.setPromocaoInicio( rs.getObject( "p.promocaoini", LocalDate.class ) );
					produto.setPromocaoFim( rs.getObject( "p.promocaofim", LocalDate.class ) );
					produto.setPromocaoValor( rs.getBigDecimal( "p.promocaovlr" ) );
					produto.setDiasValidade( rs.getInt( "p.diasValidade" ) );
					produto.setObservacao( rs.getString( "p.observacao" ) );
					
					produto.setvBCICMSSTRet( rs.getBigDecimal( "p.vBCICMSSTRet" ) );
					produto.setpSTRet( rs.getBigDecimal( "p.pSTRet" ) );
					produto.setvICMSSTRet( rs.getBigDecimal( "p.vICMSSTRet" ) );
					produto.setvICMSSubstituto( rs.getBigDecimal( "p.vICMSSubstituto" ) );
					
					produto.setDtCadastro( rs.getObject( "p.dtCadastro", LocalDateTime.class ) );
					produto.setDtAtualizacao( rs.getObject( "p.dtAtualizacao", LocalDateTime.class ) );
					
					produto.setAnpCodigo( rs.getString( "p.codigoANP" ) );
					produto.setAnpDescricao( rs.getString( "p.descricaoANP" ) );
					
					produto.setOrig( rs.getString( "p.orig" ) );
					
					produto.setTipoProduto( rs.getString( "p.tipoProduto" ) );
					
					produto.setHabilitaExportacao( rs.getBoolean( "p.habilitaExportacao" ) );
					
					produto.setPesagemCheckout( rs.getBoolean( "p.pesagemCheckout" ) );
					
					produto.setNaturezaReceita( rs.getString( "p.naturezaReceita" ) );
				}
			}

		} catch ( Exception ex ) {
			DialogException.open( "Problemas ao obter produto", ex ).get();
		}
		
		// The inactive check runs first, so an inactive service is reported only as inactive. Both
		// checks run after the try has closed the connection, so the notices are called with no
		// database resources held.
		if ( produto != null && produto.isInativo() ) {
			AvisoProdutoInativo.get( produto );
			produto = null;
		}
		
		// A service is rejected only when the caller passed false; the single-argument overload
		// passes true and accepts it.
		if ( produto != null && produto.isServico() && !buscaPermiteServico ) {
			AvisoBuscaServico.get( produto );
			produto = null;
		}
		
		return Optional.ofNullable( produto );
	}

    /**
     * Looks up a product of the current company by exact reference, using the same joins, mapping
     * and inactive/service checks as the id-or-barcode lookup. References are not unique in this
     * query: when several products share one, the first row the database returns is used.
     * isExisteReferencia can check for an existing reference before a save.
     */
    public Optional<Produto> findByReferencia(String referencia, final boolean buscaPermiteServico) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Produto produto = null;

        StringBuilder query = new StringBuilder();

        query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
        query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
        query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
        query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
        query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
        query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
        query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
        query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
        query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
        query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
        // The reference is compared exactly as given, with no trimming or case handling in Java;
        // case sensitivity follows the database collation.
        query.append("WHERE p.idEmpresa = ? AND p.referencia = ? ");

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setString(2, referencia);

                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        produto = new Produto();

                        ProdutoImagem img = new ProdutoImagem();
                        img.setIdProduto(rs.getLong("img.idProduto"));
                        img.setTitulo(rs.getString("img.titulo"));
                        img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));

                        produto.setImagem(img);
                        produto.setId(rs.getLong("p.id"));
                        produto.setCodBarras(rs.getString("p.codBarras"));
                        produto.setReferencia(rs.getString("p.referencia"));
                        produto.setMarca(rs.getString("p.marca"));
                        produto.setNome(rs.getString("p.nome"));

                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("u.id"));
                        usuario.setNome(rs.getString("u.nome"));

                        produto.setUsuario(usuario);
                        produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
                        produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
                        produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
                        produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
                        produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
                        produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

                        Categoria categoria = null;
                        if (rs.getInt("p.idCategoria") != 0) {
                            categoria = new Categoria();
                            categoria.setId(rs.getLong("c.id"));
                            categoria.setNome(rs.getString("c.nome"));
                        }
                        produto.setCategoria(Optional.ofNullable(categoria));

                        UnidadeMedida unMed = null;
                        if (rs.getInt("um.id") != 0) {
                            unMed = new UnidadeMedida();
                            unMed.setId(rs.getLong("um.id"));
                            unMed.setNome(rs.getString("um.nome"));
                            unMed.setUnMed(rs.getString("um.unMed"));
                        }
                        produto.setUn(Optional.ofNullable(unMed));

                        produto.setLocal(rs.getString("p.local"));

                        NatOper natOper = null;
                        if (rs.getInt("p.natOper") != 0) {
                            natOper = new NatOper();
                            natOper.setId(rs.getLong("p.natOper"));
                            natOper.setDescricao(rs.getString("n.descricao"));
                            natOper.setCfopDentro(rs.getString("n.cfopDentro"));
                            natOper.setCfopFora(rs.getString("n.cfopFora"));
                            natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
                            natOper.setRetorno("S".equals(rs.getString("n.retorno")));
                            natOper.setConsignado("S".equals(rs.getString("n.consignado")));
                            natOper.setCstIPI(rs.getString("n.cstIPI"));
                            natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
                            natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
                            natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
                            natOper.setCstPIS(rs.getString("n.cstPIS"));
                            natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
                            natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
                            natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
                            natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
                            natOper.setCodEnq(rs.getString("n.codEnq"));
                            natOper.setSitTrib(Optional.ofNullable(null));
                        }
                        produto.setNatOper(Optional.ofNullable(natOper));

                        NatOper natOperNFCe = null;
                        if (rs.getInt("p.natOperNFCe") != 0) {
                            natOperNFCe = new NatOper();
                            natOperNFCe.setId(rs.getLong("p.natOperNFCe"));
                            natOperNFCe.setDescricao(rs.getString("nnfce.descricao"));
                            natOperNFCe.setCfopDentro(rs.getString("nnfce.cfopDentro"));
                            natOperNFCe.setCfopFora(rs.getString("nnfce.cfopFora"));
                            natOperNFCe.setDevolucao("S".equals(rs.getString("nnfce.devolucao")));
                            natOperNFCe.setRetorno("S".equals(rs.getString("nnfce.retorno")));
                            natOperNFCe.setConsignado("S".equals(rs.getString("nnfce.consignado")));
                            natOperNFCe.setCstIPI(rs.getString("nnfce.cstIPI"));
                            natOperNFCe.setAliqIPI(rs.getBigDecimal("nnfce.aliqIPI"));
                            natOperNFCe.setNaoCalculaIPI(rs.getBoolean("nnfce.naoCalculaIPI"));
                            natOperNFCe.setNaoMovimentaEstoque(rs.getBoolean("nnfce.naoMovimentaEstoque"));
                            natOperNFCe.setCstPIS(rs.getString("nnfce.cstPIS"));
                            natOperNFCe.setAliqPIS(rs.getBigDecimal("nnfce.aliqPIS"));
                            natOperNFCe.setCstCOFINS(rs.getString("nnfce.cstCOFINS"));
                            natOperNFCe.setAliqCOFINS(rs.getBigDecimal("nnfce.aliqCOFINS"));
                            natOperNFCe.setAliqFunrural(rs.getBigDecimal("nnfce.aliqFunrural"));
                            natOperNFCe.setCodEnq(rs.getString("nnfce.codEnq"));
                            natOperNFCe.setSitTrib(Optional.ofNullable(null));
                        }
                        produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));

                        SitTrib sitTrib = null;
                        if (rs.getInt("p.sitTrib") != 0) {
                            sitTrib = new SitTrib();
                            sitTrib.setId(rs.getLong("s.id"));
                            sitTrib.setDescricao(rs.getString("s.descricao"));
                            sitTrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
                            sitTrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
                            sitTrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
                            sitTrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
                            sitTrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
                            sitTrib.setAliqDiferimento(rs.getBigDecimal("s.aliqDiferimento"));
                            sitTrib.setAliqST(rs.getBigDecimal("s.aliqST"));
                            sitTrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
                            sitTrib.setCsosn(rs.getString("s.csosn"));
                            sitTrib.setCst(rs.getString("s.cst"));
                            sitTrib.setObservacao(rs.getString("s.observacao"));
                        }
                        produto.setSitTrib(Optional.ofNullable(sitTrib));

                        SitTrib sitTribNFCe = null;
                        if (rs.getInt("p.sitTribNFCe") != 0) {
                            sitTribNFCe = new SitTrib();
                            sitTribNFCe.setId(rs.getLong("snfce.id"));
                            sitTribNFCe.setDescricao(rs.getString("snfce.descricao"));
                            sitTribNFCe.setAliqICMS(rs.getBigDecimal("snfce.aliqICMS"));
                            sitTribNFCe.setAliqICMSSN(rs.getBigDecimal("snfce.aliqICMSSN"));
                            sitTribNFCe.setAliqReducao(rs.getBigDecimal("snfce.aliqReducao"));
                            sitTribNFCe.setAliqMVA(rs.getBigDecimal("snfce.aliqMVA"));
                            sitTribNFCe.setAliqDiferimento(rs.getBigDecimal("snfce.aliqDiferimento"));
                            sitTribNFCe.setAliqST(rs.getBigDecimal("snfce.aliqST"));
                            sitTribNFCe.setPermiteCredICMSSN(rs.getBoolean("snfce.permiteCredICMSSN"));
                            sitTribNFCe.setCsosn(rs.getString("snfce.csosn"));
                            sitTribNFCe.setCst(rs.getString("snfce.cst"));
                            sitTribNFCe.setObservacao(rs.getString("snfce.observacao"));
                        }
                        produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));

                        // Uses the same reduced fiscal-class mapping as the id-or-barcode lookup,
                        // without the PIS or COFINS fields.
                        Classfiscal classFiscal = null;
                        if (rs.getInt("p.classFiscal") != 0) {
                            classFiscal = new Classfiscal();
                            classFiscal.setId(rs.getLong("p.classFiscal"));
                            classFiscal.setNcm(rs.getString("cf.ncm"));
                            classFiscal.setDescricao(rs.getString("cf.descricao"));
                            classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
                            classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
                            classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));
                            classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));
                            classFiscal.setAliqIPI(rs.getBigDecimal("cf.aliqIPI"));
                        }
                        produto.setClassfiscal(Optional.ofNullable(classFiscal));

                        produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
                        produto.setClasseTributaria(rs.getString("p.classeTributaria"));
                        produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
                        produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
                        produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
                        produto.setCest(rs.getString("p.cest"));
                        produto.setInativo("S".equals(rs.getString("p.inativo")));
                        produto.setServico("S".equals(rs.getString("p.servico")));
                        produto.setEncomenda(rs.getBoolean("p.encomenda"));
                        produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

                        produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
                        produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
                        produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
                        produto.setDiasValidade(rs.getInt("p.diasValidade"));
                        produto.setObservacao(rs.getString("p.observacao"));
                        produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
                        produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
                        produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
                        produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));
                        produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
                        produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));
                        produto.setAnpCodigo(rs.getString("p.codigoANP"));
                        produto.setAnpDescricao(rs.getString("p.descricaoANP"));
                        produto.setOrig(rs.getString("p.orig"));
                        produto.setTipoProduto(rs.getString("p.tipoProduto"));
                        produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
                        produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
                        produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter produto", ex).get();
        }

        // Uses the same order as the other lookup: inactive products are rejected first, then
        // services when buscaPermiteServico is false.
        if (produto != null && produto.isInativo()) {
            AvisoProdutoInativo.get(produto);
            produto = null;
        }

        if (produto != null && produto.isServico() && !buscaPermiteServico) {
            AvisoBuscaServico.get(produto);
            produto = null;
        }

        return Optional.ofNullable(produto);
    }


	/**
	 * Inserts a new product for the current company under a freshly computed id. It also stores
	 * the product's picture and, when the product has opening stock, writes an adjustment document
	 * and one entry movement, all in one transaction. The return value is inverted: true means the
	 * save failed and was reported, false means it committed. On success the entity's id is
	 * replaced by the new one, and any id it carried before is ignored.
	 */
	public boolean save(Produto entity) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		
		// primeiro obtemos o Id.
		Long proxId = 1L;
		// The whole method shares this one connection with auto-commit switched off, so the id
		// read, product insert, picture and stock document either all commit at the end or are
		// rolled back together.
		try (Connection conn = Database.get()){
			
			// agora deve ser adicionado os outros cadastros.
			// com auto-commit em false.
			conn.setAutoCommit(false);
			// COALESCE(MAX(id),0)+1 gives 1 for a company with no products and 6 for one whose
			// highest id is 5. FOR UPDATE is issued after auto-commit was turned off, so the lock
			// it takes on the rows read lasts until the commit or rollback below.
			try (PreparedStatement pstId = conn.prepareStatement(
					"SELECT COALESCE(MAX(id),0)+1 AS ID FROM produtos WHERE idEmpresa = ? FOR UPDATE")) {
				pstId.setLong(1, empresaAtual.getId());
				try (ResultSet rsId = pstId.executeQuery()) {
					// The aggregate always yields one row, so a successful read always replaces
					// the initial value 1.
					if (rsId.next())
						proxId = rsId.getLong("ID");
				}
			}
			// The statement has 47 placeholders plus two now() calls. The placeholders follow the
			// column list in order, with dtCadastro and dtAtualizacao filled by now() between nome
			// and vlrCusto, so parameter 4 is vlrCusto. A new column must go into the list and the
			// values at the same position, and every later index must shift.
			try (final PreparedStatement pst = conn
					.prepareStatement(
							"insert into produtos (id, codBarras, nome, dtCadastro, dtAtualizacao, vlrCusto, vlrVenda, estoqueAtual, estoqueMin, idCategoria, "
							+ "unMed, observacao, usuario, referencia, vlrMargem, natOper, natOperNFCe, sitTrib, sitTribNFCe, classFiscal, marca, vlrCustoAdc, "
							+ "inativo, servico, promocaoVlr, promocaoIni, promocaoFim, diasValidade, local, cest, codBeneficioFiscal, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, "
							+ "encomenda, codigoANP, descricaoANP, idEmpresa, orig, tipoProduto, "
							+ "habilitaExportacao, naturezaReceita, pesagemCheckout, nao_informar_observacao_em_nfe, "
							+ "classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaRegularNFCe "
							+ ")values("
							+ "?,?,?, now(), now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
				pst.setLong(1, proxId);
				pst.setString(2, entity.getCodBarras());
				pst.setString(3, entity.getNome());
				pst.setBigDecimal(4, entity.getVlrCusto());
				pst.setBigDecimal(5, entity.getVlrVenda());
				pst.setBigDecimal(6, entity.getEstoqueAtual());
				pst.setBigDecimal(7, entity.getEstoqueMin());
				// An absent category is written as 0, not NULL; the loaders test getInt(...) != 0,
				// which treats both the same. The same 0 convention holds for the operation
				// natures, tax situations and fiscal class below.
				pst.setLong(8, entity.getCategoria().isPresent() ? entity.getCategoria().get().getId() : 0L);
				// The unit is stored by its code text, and as NULL when absent, unlike the numeric
				// relations.
				pst.setString(9, entity.getUn().isPresent() ? entity.getUn().get().getUnMed() : null);
				pst.setString(10, entity.getObservacao());
				// usuario records the logged-in user from FrmPrincipal, not any user set on the
				// entity.
				pst.setLong(11, usuarioAtual.getId());
				pst.setString(12, entity.getReferencia());
				pst.setBigDecimal(13, entity.getVlrMargem());

				pst.setLong(14, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L);
				pst.setLong(15, entity.getNatOperNFCe(false).isPresent()
						? entity.getNatOperNFCe(false).get().getId()
						: 0L);

				pst.setLong(16, entity.getSitTrib().isPresent() ? entity.getSitTrib().get().getId() : 0L);
				pst.setLong(17,
						entity.getSitTribNFCe(false).isPresent() ? entity.getSitTribNFCe(false).get().getId() : 0L);

				pst.setLong(18, entity.getClassfiscal().isPresent() ? entity.getClassfiscal().get().getId() : 0L);
				pst.setString(19, entity.getMarca());
				pst.setBigDecimal(20, entity.getVlrCustoAdc());
				// The flags are stored as S or N text, which is what the loaders compare against.
				pst.setString(21, entity.isInativo() ? "S" : "N");
				pst.setString(22, entity.isServico() ? "S" : "N");
				pst.setBigDecimal(23, entity.getPromocaoValor());
				// The promotion dates are bound with setObject as LocalDate values, one of the
				// JDBC 4.2 types that map to SQL DATE.
				pst.setObject(24, entity.getPromocaoInicio());
				pst.setObject(25, entity.getPromocaoFim());
				pst.setInt(26, entity.getDiasValidade());
				pst.setString(27, entity.getLocal());
				pst.setString(28, entity.getCest());
				pst.setString(29, entity.getBeneficioFiscal());
				pst.setBigDecimal(30, entity.getvBCICMSSTRet());
				pst.setBigDecimal(31, entity.getpSTRet());
				pst.setBigDecimal(32, entity.getvICMSSTRet());
				pst.setBigDecimal(33, entity.getvICMSSubstituto());
				// encomenda, habilitaExportacao, pesagemCheckout and
				// nao_informar_observacao_em_nfe are bound as booleans, matching the getBoolean
				// reads in the loaders.
				pst.setBoolean(34, entity.isEncomenda());
				pst.setString(35, entity.getAnpCodigo());
				pst.setString(36, entity.getAnpDescricao());
				pst.setLong(37, empresaAtual.getId());
				pst.setString(38, entity.getOrig());
				pst.setString(39, entity.getTipoProduto());
				pst.setBoolean(40, entity.isHabilitaExportacao());
				pst.setString(41, entity.getNaturezaReceita());
				pst.setBoolean(42, entity.isPesagemCheckout());
				pst.setBoolean(43, entity.isNaoInformarObservacaoEmNfe());
				
				// classes tributárias
				pst.setString(44, entity.getClasseTributaria());
				pst.setString(45, entity.getClasseTributariaNFCe());
				pst.setString(46, entity.getClasseTributariaRegular());
				pst.setString(47, entity.getClasseTributariaRegularNFCe());
				

				pst.execute();
				
			} catch (Exception e) {
				// Any failure while binding or executing the insert ends the save, including a
				// getter that throws. The error is reported first, then the transaction is rolled
				// back and auto-commit restored before returning true.
				DialogException.open("Problemas ao inserir produto", e).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			// define o novo id
			entity.setId(proxId);
			
			// The new id must already be on the entity at this point, because setProdutoImagem
			// keys the picture by entity.getId(). A picture failure has already rolled back and
			// restored auto-commit inside that helper, so the method only returns true.
			if (entity.getImagem() != null) {
				boolean isErro = setProdutoImagem(entity, conn, empresaAtual);
				if (isErro) {
					return true;
				}
			}
			

			// se o estoque for maior que zero, precisamos fazer uma entrada via
			// documento.
			if (entity.getEstoqueAtual().compareTo(BigDecimal.ZERO) == 1) {
				// obtemos o número do documento.

				int proxIdDoc = new DocController().getProxNumero(DocUtil.TipoDoc.AE);

				// agora insere o cabeça do documento.
				try (final PreparedStatement pstm = conn.prepareStatement(
						"insert into docs (idEmpresa, tipoDoc, numero, idCliForn, nomeCliForn, serie, situacao, dataEmissao, horaEmissao, usuario) values(?,?,?,?,?,?,?,now(),now(),?)")) {
					// Reached only when estoqueAtual is strictly above zero (compareTo returns 1),
					// so a product saved with 0 stock gets no document. The header row uses the
					// company, document type AE and the number from DocController. It names the
					// company itself as counterpart, with counterpart id 1, series AE and situacao
					// 1.
					pstm.setLong(1, empresaAtual.getId());
					pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
					pstm.setInt(3, proxIdDoc);
					pstm.setInt(4, 1);
					pstm.setString(5, empresaAtual.getNome());
					pstm.setString(6, "AE");
					pstm.setInt(7, 1);
					pstm.setLong(8, usuarioAtual.getId());
					pstm.execute();
				} catch (Exception e) {
					// A failure here also rolls back the product insert and picture, since they
					// belong to the same transaction.
					DialogException.open("Problemas ao documento para ajuste", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}
				// agora o item
				try (final PreparedStatement pstm = conn.prepareStatement(
						"insert into movdocs (idEmpresa, tipoDoc, numero, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, dataMov, horaMov, serie, idCliForn, nomeCliForn, unMed, estAnterior, estAtual, situacao, movEstoque, sequencia, usuario) values(?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,?)")) {
					// The single item ties the opening stock to the new product: type E, quantity
					// equal to estoqueAtual, and unit value equal to vlrCusto. Example: saving a
					// product with stock 10 and cost 2.50 writes one entry of 10 at 2.50, with
					// previous stock 0 and resulting stock 10.
					pstm.setLong(1, empresaAtual.getId());
					pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
					pstm.setInt(3, proxIdDoc);
					pstm.setLong(4, entity.getId());
					pstm.setString(5, entity.getNome());
					pstm.setString(6, "E");
					pstm.setBigDecimal(7, entity.getEstoqueAtual());
					pstm.setBigDecimal(8, entity.getVlrCusto());
					pstm.setString(9, "AE");
					pstm.setInt(10, 1);
					pstm.setString(11, empresaAtual.getNome());
					if (entity.getUn().isPresent()) {
						pstm.setString(12, entity.getUn().get().getUnMed());
					} else {
						// Without a unit the movement stores empty text, whereas the product row
						// itself stored NULL.
						pstm.setString(12, "");
					}
					pstm.setBigDecimal(13, BigDecimal.ZERO);
					pstm.setBigDecimal(14, entity.getEstoqueAtual());
					pstm.setInt(15, 1);
					// movEstoque S and situacao 1 place this row inside the filter used by
					// validarMovimentacaoProduto and getEstoqueMinimoMovimento. Recomputing the
					// stock from movements therefore reproduces the opening value.
					pstm.setString(16, "S");
					pstm.setInt(17, 1);
					pstm.setLong(18, usuarioAtual.getId());
					pstm.execute();
				} catch (Exception e) {
					DialogException.open("Problemas ao inserir movimentação de ajuste", e).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

			}

			// On the success path auto-commit is still false, so this commits everything and
			// restores auto-commit before the connection is closed.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			// Failures outside the inner blocks land here and are reported. These include opening
			// the connection, reading the next id, numbering the document, or a null estoqueAtual
			// in the comparison.
			DialogException.open("Problemas ao cadastrar produto", ex).get();
			return true;
		}

		// Returns false only after the commit above succeeded.
		return false;
	}

	/**
	 * Inserts a product on a connection and transaction owned by the caller. The id is taken from
	 * the entity, so the caller must have chosen it beforehand. Nothing here writes a picture or a
	 * stock document or commits, and any failure is thrown rather than reported.
	 */
	public void save(Connection conn, Produto entity) throws Exception {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		// Uses the same column list and parameter order as the other save, so the two statements
		// must be changed together.
		try (final PreparedStatement pst = conn
				.prepareStatement(
						"insert into produtos (id, codBarras, nome, dtCadastro, dtAtualizacao, vlrCusto, vlrVenda, estoqueAtual, estoqueMin, idCategoria, "
						+ "unMed, observacao, usuario, referencia, vlrMargem, natOper, natOperNFCe, sitTrib, sitTribNFCe, classFiscal, marca, vlrCustoAdc, "
						+ "inativo, servico, promocaoVlr, promocaoIni, promocaoFim, diasValidade, local, cest, codBeneficioFiscal, vBCICMSSTRet, pSTRet, vICMSSTRet, vICMSSubstituto, "
						+ "encomenda, codigoANP, descricaoANP, idEmpresa, orig, tipoProduto, "
						+ "habilitaExportacao, naturezaReceita, pesagemCheckout, nao_informar_observacao_em_nfe, "
						+ "classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaRegularNFCe "
						+ ")values("
						+ "?,?,?, now(), now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			pst.setLong(1, entity.getId());
			pst.setString(2, entity.getCodBarras());
			pst.setString(3, entity.getNome());
			pst.setBigDecimal(4, entity.getVlrCusto());
			pst.setBigDecimal(5, entity.getVlrVenda());
			pst.setBigDecimal(6, entity.getEstoqueAtual());
			pst.setBigDecimal(7, entity.getEstoqueMin());
			pst.setLong(8, entity.getCategoria().isPresent() ? entity.getCategoria().get().getId() : 0L);
			pst.setString(9, entity.getUn().isPresent() ? entity.getUn().get().getUnMed() : null);
			pst.setString(10, entity.getObservacao());
			pst.setLong(11, usuarioAtual.getId());
			pst.setString(12, entity.getReferencia());
			pst.setBigDecimal(13, entity.getVlrMargem());

			pst.setLong(14, entity.getNatOper().isPresent() ? entity.getNatOper().get().getId() : 0L);
			pst.setLong(15,
					entity.getNatOperNFCe(false).isPresent() ? entity.getNatOperNFCe(false).get().getId() : 0L);

			pst.setLong(16, entity.getSitTrib().isPresent() ? entity.getSitTrib().get().getId() : 0L);
			pst.setLong(17,
					entity.getSitTribNFCe(false).isPresent() ? entity.getSitTribNFCe(false).get().getId() : 0L);

			pst.setLong(18, entity.getClassfiscal().isPresent() ? entity.getClassfiscal().get().getId() : 0L);
			pst.setString(19, entity.getMarca());
			pst.setBigDecimal(20, entity.getVlrCustoAdc());
			pst.setString(21, entity.isInativo() ? "S" : "N");
			pst.setString(22, entity.isServico() ? "S" : "N");
			pst.setBigDecimal(23, entity.getPromocaoValor());
			pst.setObject(24, entity.getPromocaoInicio());
			pst.setObject(25, entity.getPromocaoFim());
			pst.setInt(26, entity.getDiasValidade());
			pst.setString(27, entity.getLocal());
			pst.setString(28, entity.getCest());
			pst.setString(29, entity.getBeneficioFiscal());
			pst.setBigDecimal(30, entity.getvBCICMSSTRet());
			pst.setBigDecimal(31, entity.getpSTRet());
			pst.setBigDecimal(32, entity.getvICMSSTRet());
			pst.setBigDecimal(33, entity.getvICMSSubstituto());
			pst.setBoolean(34, entity.isEncomenda());
			pst.setString(35, entity.getAnpCodigo());
			pst.setString(36, entity.getAnpDescricao());
			pst.setLong(37, empresaAtual.getId());
			pst.setString(38, entity.getOrig());
			pst.setString(39, entity.getTipoProduto());
			pst.setBoolean(40, entity.isHabilitaExportacao());
			pst.setString(41, entity.getNaturezaReceita());
			pst.setBoolean(42, entity.isPesagemCheckout());
			pst.setBoolean(43, entity.isNaoInformarObservacaoEmNfe());

			pst.setString(44, entity.getClasseTributaria());
			pst.setString(45, entity.getClasseTributariaNFCe());
			pst.setString(46, entity.getClasseTributariaRegular());
			pst.setString(47, entity.getClasseTributariaRegularNFCe());

			pst.execute();
		}

	}

	/**
	 * Replaces the whole supplier list of one product: the existing rows are deleted and each
	 * given row is inserted, inside one transaction. Returns true on failure, after reporting and
	 * rolling back, and false once committed. An empty list leaves the product with no supplier
	 * rows.
	 */
	public boolean save(Long idProduto, List<ProdutoFornecedor> fornecedores) {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);
			
			// The delete runs first in the same transaction, so a later insert failure brings the
			// old rows back on rollback.
			try (var statementDel = conn.prepareStatement("DELETE FROM produto_fornecedor WHERE idEmpresa = ? AND idProduto = ?")) {
				statementDel.setLong(1, empresaAtual.getId());
				statementDel.setLong(2, idProduto);
				statementDel.execute();
			} catch (Exception ex) {
				DialogException.open("Problemas ao remover referencias de produto", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			
			// A fresh statement is prepared for each row.
			for (var fornecedor : fornecedores) {
				try (var statementIncst = conn.prepareStatement("insert into produto_fornecedor (idEmpresa, idProduto, "
								+ "idFornecedor, nomeFornecedor, referencia, barras, valor, dtultcomp, usuario, "
								+ "unXML, unFinal, operacao, fator, dtCadastro, dtAtualizacao)"
								+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
					statementIncst.setLong(1, empresaAtual.getId());
					// The delete used the idProduto argument, while each insert takes the product
					// id from the row itself. Every row in the list must therefore already carry
					// that same id to end up under this product.
					statementIncst.setLong(2, fornecedor.getIdProduto());
					statementIncst.setLong(3, fornecedor.getIdFornecedor());
					statementIncst.setString(4, fornecedor.getNomeFornecedor());
					statementIncst.setString(5, fornecedor.getReferencia());
					statementIncst.setString(6, fornecedor.getBarras());
					statementIncst.setBigDecimal(7, fornecedor.getValor());
					// dtCadastro and dtAtualizacao are set to now() for every row, including rows
					// that existed before, because the old rows were deleted.
					statementIncst.setObject(8, fornecedor.getDataUltCompra());
					statementIncst.setLong(9, usuarioAtual.getId());
					statementIncst.setString(10, fornecedor.getUnXML());
					statementIncst.setString(11, fornecedor.getUnFinal());
					statementIncst.setString(12, fornecedor.getOperacao());
					statementIncst.setBigDecimal(13, fornecedor.getFator());					
					statementIncst.execute();
				} catch (Exception ex) {
					DialogException.open("Problemas ao inserir referencias de produto", ex).get();
					conn.rollback();
					conn.setAutoCommit(true);
					return true;
				}

			}
			// Auto-commit is still off on the success path, so the delete and all inserts commit
			// here together.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			// Failures outside the two inner blocks, such as opening the connection or committing,
			// are reported here and yield true.
			DialogException.open("Problemas ao atualizar referencias de produto", ex).get();
			return true;
		}
		return false;

	}

	/**
	 * Writes new cost, margin and sale price for a batch of products in one transaction. Errors
	 * from opening the connection, rolling back or committing propagate as declared; a failing
	 * update is reported instead and ends the batch.
	 */
	public void saveReajuste(List<Produto> produtos) throws SQLException {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);

			var listParametros = new ArrayList<String>();
			// Only this one system parameter is requested, and its value chooses the cost column.
			listParametros.add("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
			var parametros = new ParametroController().getAll(listParametros);

			// the parameter decides which cost column receives the new cost
			var query = new StringBuilder();
			query.append("UPDATE produtos SET ");
			// Parameter value 0 writes the product's vlrCusto into vlrCusto. Any other value
			// writes that same vlrCusto figure into vlrCustoAdc and leaves vlrCusto untouched.
			// Example: with the parameter at 1 and a product carrying vlrCusto 8.00, the row's
			// vlrCustoAdc becomes 8.00.
			if (parametros.getProdutosCampoCustoMargemLucro() == 0) {
				query.append("vlrCusto = ?, ");
			} else {
				query.append("vlrCustoAdc = ?, ");
			}
			query.append("vlrMargem = ?, vlrVenda = ? ");
			query.append("WHERE idEmpresa = ? and id = ?");

			for (var produto : produtos) {
				// The SQL text is the same for every product, but a new statement is prepared on
				// each iteration.
				try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
					pst.setBigDecimal(1, produto.getVlrCusto());
					pst.setBigDecimal(2, produto.getVlrMargem());
					pst.setBigDecimal(3, produto.getVlrVenda());
					pst.setLong(4, empresaAtual.getId());
					pst.setLong(5, produto.getId());
					pst.executeUpdate();
				} catch (Exception ex) {
					// On the first failure the whole batch is rolled back and auto-commit restored
					// before the loop breaks. The check below then sees auto-commit on and skips
					// the commit, so either every product is updated or none is.
					if (!conn.getAutoCommit()) {
						conn.rollback();
						conn.setAutoCommit(true);
					}
					DialogException.open("Problemas ao atualizar valores", ex).get();
					break;
				}
			}
			// Reached after every product was updated, or after the rollback above; in the latter
			// case auto-commit is already on and nothing is committed.
			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		}

	}

	/**
	 * Upserts the product's main picture within the caller's transaction; ON DUPLICATE KEY UPDATE
	 * replaces the flag, title, description and bytes of a row that clashes on a unique key. The
	 * entity id must already be final. On failure the method reports, rolls back the caller's
	 * whole transaction, restores auto-commit and returns true, so the caller must return at once
	 * without committing. Rollback errors are thrown.
	 */
	private boolean setProdutoImagem(Produto entity, final Connection conn, Empresa empresaAtual)
			throws Exception {
		var imagem = entity.getImagem();
		try (PreparedStatement pst = conn
				.prepareStatement("INSERT INTO produto_imagens (idEmpresa, idProduto, principal, titulo, "
						+ "descricao, imagem) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY UPDATE principal = VALUES(principal),"
						+ " titulo = VALUES(titulo), descricao = VALUES(descricao), imagem = VALUES(imagem) ")) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, entity.getId());
			// Every picture written here is flagged principal, which is the row the loaders join
			// on.
			pst.setBoolean(3, true);
			pst.setString(4, imagem.getTitulo());
			pst.setString(5, imagem.getDescricao());
			// The bytes come from the entity's ImageUtil, so getImageUtil must be non-null
			// whenever getImagem is. Otherwise the NullPointerException is caught below and
			// treated as a failed insert.
			pst.setBytes(6, imagem.getImageUtil().getImageBytes());
			pst.execute();
		} catch (Exception ex) {
			DialogException.open("Problemas ao inserir imagem no produto", ex).get();
			conn.rollback();
			conn.setAutoCommit(true);
			return true;
		}
		return false;
	}

	/**
	 * Rewrites an existing product's editable columns and its picture in one transaction. It
	 * leaves estoqueAtual, dtCadastro and idEmpresa untouched, so editing a product does not
	 * change its stock. Returns true on failure after reporting, false once committed.
	 */
	public boolean update(Produto entity) {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (var conn = Database.get()) {
			conn.setAutoCommit(false);
			// Placeholders are numbered in the order of the SET list and end with id and idEmpresa
			// in the WHERE clause as 45 and 46. Unlike save, local comes before diasValidade here
			// (24 and 25), so indexes cannot be copied between the two methods.
			try (var statementInsr = conn.prepareStatement("UPDATE produtos SET "
					+ "codBarras=?, nome=?, dtAtualizacao=now(), " + "vlrCusto=?, vlrVenda=?, estoqueMin=?, "
					+ "idCategoria=?, unMed=?, observacao=?, usuario=?, referencia=?, vlrMargem=?, "
					+ "natOper=?, natOperNFCe=?, sitTrib=?, sitTribNFCe=?, classFiscal=?, marca=?, vlrCustoAdc=?, "
					+ "inativo=?, servico=?, promocaoVlr=?, promocaoIni=?, promocaoFim=?, local=?, diasValidade=?, "
					+ "cest=?, codBeneficioFiscal=?, vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, vICMSSubstituto=?, "
					+ "encomenda=?, codigoANP=?, descricaoANP=?, orig=?, tipoProduto=?, habilitaExportacao=?, "
					+ "naturezaReceita=?, pesagemCheckout=?, nao_informar_observacao_em_nfe=?, classeTributaria=?, classeTributariaNFCe=?, classeTributariaRegular=?, classeTributariaRegularNFCe=? "
					+ "WHERE id=? AND idEmpresa = ?")) {
				statementInsr.setString(1, entity.getCodBarras());
				statementInsr.setString(2, entity.getNome());
				statementInsr.setBigDecimal(3, entity.getVlrCusto());
				statementInsr.setBigDecimal(4, entity.getVlrVenda());
				statementInsr.setBigDecimal(5, entity.getEstoqueMin());
				// Absent relations become 0 and an absent unit NULL, as in save. usuario is
				// overwritten with the logged-in user.
				statementInsr.setLong(6, (entity.getCategoria().isPresent()) ? entity.getCategoria().get().getId() : 0);
				statementInsr.setString(7, (entity.getUn().isPresent()) ? entity.getUn().get().getUnMed() : null);
				statementInsr.setString(8, entity.getObservacao());
				statementInsr.setLong(9, usuarioAtual.getId());
				statementInsr.setString(10, entity.getReferencia());
				statementInsr.setBigDecimal(11, entity.getVlrMargem());
				statementInsr.setLong(12, (entity.getNatOper().isPresent()) ? entity.getNatOper().get().getId() : 0);
				statementInsr.setLong(13, (entity.getNatOperNFCe(false).isPresent()) ? entity.getNatOperNFCe(false).get().getId() : 0);
				statementInsr.setLong(14, (entity.getSitTrib().isPresent()) ? entity.getSitTrib().get().getId() : 0);
				statementInsr.setLong(15, (entity.getSitTribNFCe(false).isPresent()) ? entity.getSitTribNFCe(false).get().getId() : 0);
				statementInsr.setLong(16, (entity.getClassfiscal().isPresent()) ? entity.getClassfiscal().get().getId() : 0);
				statementInsr.setString(17, entity.getMarca());
				statementInsr.setBigDecimal(18, entity.getVlrCustoAdc());
				statementInsr.setString(19, (entity.isInativo()) ? "S" : "N");
				statementInsr.setString(20, (entity.isServico()) ? "S" : "N");
				statementInsr.setBigDecimal(21, entity.getPromocaoValor());
				statementInsr.setObject(22, entity.getPromocaoInicio());
				statementInsr.setObject(23, entity.getPromocaoFim());
				statementInsr.setString(24, entity.getLocal());
				statementInsr.setInt(25, entity.getDiasValidade());
				statementInsr.setString(26, entity.getCest());
				statementInsr.setString(27, entity.getBeneficioFiscal());
				statementInsr.setBigDecimal(28, entity.getvBCICMSSTRet());
				statementInsr.setBigDecimal(29, entity.getpSTRet());
				statementInsr.setBigDecimal(30, entity.getvICMSSTRet());
				statementInsr.setBigDecimal(31, entity.getvICMSSubstituto());
				statementInsr.setBoolean(32, entity.isEncomenda());
				statementInsr.setString(33, entity.getAnpCodigo());
				statementInsr.setString(34, entity.getAnpDescricao());
				statementInsr.setString(35, entity.getOrig());
				statementInsr.setString(36, entity.getTipoProduto());
				statementInsr.setBoolean(37, entity.isHabilitaExportacao());
				statementInsr.setString(38, entity.getNaturezaReceita());
				statementInsr.setBoolean(39, entity.isPesagemCheckout());
				statementInsr.setBoolean(40, entity.isNaoInformarObservacaoEmNfe());
				statementInsr.setString(41, entity.getClasseTributaria());
				statementInsr.setString(42, entity.getClasseTributariaNFCe());
				statementInsr.setString(43, entity.getClasseTributariaRegular());
				statementInsr.setString(44, entity.getClasseTributariaRegularNFCe());
				statementInsr.setLong(45, entity.getId());
				statementInsr.setLong(46, empresaAtual.getId());
				// An id that matches no row of the company updates nothing and raises no error;
				// the method still commits and returns false.
				statementInsr.execute();
			} catch (Exception ex) {
				DialogException.open("Problemas ao atualizar produto", ex).get();
				conn.rollback();
				conn.setAutoCommit(true);
				return true;
			}
			// Runs the same picture upsert as save, inside this transaction. A failure there has
			// already rolled back the product update too.
			if (entity.getImagem() != null) {
				var isErro = setProdutoImagem(entity, conn, empresaAtual);
				if (isErro) {
					return true;
				}
			}

			if (!conn.getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao alterar produto", ex).get();
			return true;
		}
		return false;
	}

	/**
	 * Updates only the costs, the tax-retention values, fiscal class, benefit code, CEST, user and
	 * dtAtualizacao on the caller's connection. Name, prices, margin, stock and every other column
	 * keep their stored values. Nothing is committed here, and failures are thrown.
	 */
	public void update(Connection conn, Produto entity) throws Exception {
		var empresaAtual = FrmPrincipal.getEmpresaAtual();
		var usuarioAtual = FrmPrincipal.getUsuarioAtual();
		try (PreparedStatement statement = conn.prepareStatement("UPDATE produtos SET vlrCusto = ?, vlrCustoAdc = ?, "
				+ "classFiscal = ?, usuario = ?, dtAtualizacao = now(), vBCICMSSTRet=?, pSTRet=?, vICMSSTRet=?, "
				+ "vICMSSubstituto=?, codBeneficioFiscal=?, cest= ? WHERE idEmpresa = ? AND id = ?")) {
			statement.setBigDecimal(1, entity.getVlrCusto());
			statement.setBigDecimal(2, entity.getVlrCustoAdc());
			// A missing fiscal class is written as 0, which clears any class the product had.
			statement.setLong(3, (entity.getClassfiscal().isPresent()) ? entity.getClassfiscal().get().getId() : 0);
			statement.setLong(4, usuarioAtual.getId());
			statement.setBigDecimal(5, entity.getvBCICMSSTRet());
			statement.setBigDecimal(6, entity.getpSTRet());
			statement.setBigDecimal(7, entity.getvICMSSTRet());
			statement.setBigDecimal(8, entity.getvICMSSubstituto());
			statement.setString(9, entity.getBeneficioFiscal());
			statement.setString(10, entity.getCest());
			statement.setLong(11, empresaAtual.getId());
			statement.setLong(12, entity.getId());
			statement.execute();
		}
	}

    /**
     * Inserts or updates one product-supplier link on the caller's connection, choosing among four
     * statements by two flags on the row. isAtualizar picks UPDATE over INSERT, and
     * isSalvarFatoracao adds the unXML, unFinal, operacao and fator columns. Failures are thrown,
     * and nothing is committed here.
     */
    public void saveProdutoFornecedor(Connection conn, ProdutoFornecedor produtoFornecedor) throws Exception {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        if (produtoFornecedor.isAtualizar()) {
            if (produtoFornecedor.isSalvarFatoracao()) {
                // The row is found by company, product, supplier and reference together, so
                // neither the reference nor the barcode can be changed through the update
                // branches.
                try (PreparedStatement pst = conn.prepareStatement(
                        "UPDATE produto_fornecedor SET "
                        + "nomeFornecedor=?, valor=?, dtultcomp=?, usuario=?, unXML=?, unFinal=?, operacao=?, fator=?, dtAtualizacao=now() "
                        + "WHERE idEmpresa = ? AND idProduto=? AND idFornecedor=? AND referencia=?")) {
                    pst.setString(1, produtoFornecedor.getNomeFornecedor());
                    pst.setBigDecimal(2, produtoFornecedor.getValor());
                    pst.setObject(3, produtoFornecedor.getDataUltCompra());
                    pst.setLong(4, usuarioAtual.getId());
                    pst.setString(5, produtoFornecedor.getUnXML());
                    pst.setString(6, produtoFornecedor.getUnFinal());
                    pst.setString(7, produtoFornecedor.getOperacao());
                    pst.setBigDecimal(8, produtoFornecedor.getFator());
                    pst.setLong(9, empresaAtual.getId());
                    pst.setLong(10, produtoFornecedor.getIdProduto());
                    pst.setLong(11, produtoFornecedor.getIdFornecedor());
                    pst.setString(12, produtoFornecedor.getReferencia());
                    // execute does not report how many rows matched. When the key finds no row,
                    // nothing changes and no error is raised.
                    pst.execute();
                }
            } else {
                // Without fatoracao the update leaves unXML, unFinal, operacao and fator as
                // stored.
                try (PreparedStatement pst = conn.prepareStatement(
                        "UPDATE produto_fornecedor SET "
                        + "nomeFornecedor=?, valor=?, dtultcomp=?, usuario=?, dtAtualizacao=now() "
                        + "WHERE idEmpresa = ? AND idProduto=? AND idFornecedor=? AND referencia=?")) {
                    pst.setString(1, produtoFornecedor.getNomeFornecedor());
                    pst.setBigDecimal(2, produtoFornecedor.getValor());
                    pst.setObject(3, produtoFornecedor.getDataUltCompra());
                    pst.setLong(4, usuarioAtual.getId());
                    pst.setLong(5, empresaAtual.getId());
                    pst.setLong(6, produtoFornecedor.getIdProduto());
                    pst.setLong(7, produtoFornecedor.getIdFornecedor());
                    pst.setString(8, produtoFornecedor.getReferencia());
                    pst.execute();
                }
            }
        } else {
            if (produtoFornecedor.isSalvarFatoracao()) {
                // Inserts with all conversion columns. The caller decides between insert and
                // update, so inserting a key that already exists is left to the table's
                // constraints.
                try (PreparedStatement pst = conn.prepareStatement("insert into produto_fornecedor (idEmpresa, idProduto, idFornecedor, nomeFornecedor, referencia, barras, "
                        + "valor, dtultcomp, usuario, unXML, unFinal, operacao, fator, dtCadastro, dtAtualizacao) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setLong(2, produtoFornecedor.getIdProduto());
                    pst.setLong(3, produtoFornecedor.getIdFornecedor());
                    pst.setString(4, produtoFornecedor.getNomeFornecedor());
                    pst.setString(5, produtoFornecedor.getReferencia());
                    pst.setString(6, produtoFornecedor.getBarras());
                    pst.setBigDecimal(7, produtoFornecedor.getValor());
                    pst.setObject(8, produtoFornecedor.getDataUltCompra());
                    pst.setLong(9, usuarioAtual.getId());
                    pst.setString(10, produtoFornecedor.getUnXML());
                    pst.setString(11, produtoFornecedor.getUnFinal());
                    pst.setString(12, produtoFornecedor.getOperacao());
                    pst.setBigDecimal(13, produtoFornecedor.getFator());
                    pst.execute();
                }
            } else {
                // Inserts without the conversion columns, which therefore take whatever defaults
                // the table defines.
                try (PreparedStatement pst = conn.prepareStatement("insert into produto_fornecedor (idEmpresa, idProduto, idFornecedor, nomeFornecedor, referencia, "
                        + "barras, valor, dtultcomp, usuario, dtCadastro, dtAtualizacao) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,now(),now())")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setLong(2, produtoFornecedor.getIdProduto());
                    pst.setLong(3, produtoFornecedor.getIdFornecedor());
                    pst.setString(4, produtoFornecedor.getNomeFornecedor());
                    pst.setString(5, produtoFornecedor.getReferencia());
                    pst.setString(6, produtoFornecedor.getBarras());
                    pst.setBigDecimal(7, produtoFornecedor.getValor());
                    pst.setObject(8, produtoFornecedor.getDataUltCompra());
                    pst.setLong(9, usuarioAtual.getId());
                    pst.execute();
                }
            }
        }
    }

    /**
     * Returns one page of the current company's products with their unit, optionally limited to
     * products linked to one supplier. The where fragment is appended after the company and
     * supplier filters and before LIMIT. It must be empty or start with AND, and may end with an
     * ORDER BY; without one, the order of the pages is the database's.
     */
    public List<Produto> findAll(StringBuilder where, int page, int pageSize, Optional<Pessoa> fornecedor) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder query = new StringBuilder();

        query.append("SELECT DISTINCT p.*, um.* FROM produtos p ");
        query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
        // idEmpresa has no p prefix here; the statement relies on it resolving to the product
        // table.
        query.append("WHERE idEmpresa = ? ");

        // A supplier with id 0 counts as no filter. The subquery keeps products that have at least
        // one produto_fornecedor row for that supplier, and both ids are appended as numbers.
        if (fornecedor.isPresent() && fornecedor.get().getId() != 0) {
            query.append("AND p.id IN(SELECT DISTINCT pf.idProduto FROM produto_fornecedor pf ");
            query.append("WHERE pf.idEmpresa = ").append(empresaAtual.getId()).append(" ");
            query.append("AND pf.idFornecedor = ").append(fornecedor.get().getId()).append(") ");
        }

        query.append(where.toString());
        // LIMIT offset,count with pages counted from 1, so the offset is pageSize * (page - 1).
        // Example: page 3 with pageSize 50 gives LIMIT 100,50, rows 101 to 150. Page 0 or below
        // gives a negative offset.
        query.append(" LIMIT ?,? ");

        List<Produto> produtos = new ArrayList<>();
        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(query.toString())) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, pageSize * (page - 1));
            pst.setInt(3, pageSize);

            try (ResultSet rs = pst.executeQuery()) {
                while (rs != null && rs.next()) {
                    Produto produto = new Produto();
                    produto.setId(rs.getLong("p.id"));
                    // Barcode, reference and brand are trimmed, with null becoming empty text; the
                    // name is kept as stored.
                    produto.setCodBarras(StringUtils.trimToEmpty(rs.getString("p.codBarras")));
                    produto.setReferencia(StringUtils.trimToEmpty(rs.getString("p.referencia")));
                    produto.setMarca(StringUtils.trimToEmpty(rs.getString("p.marca")));
                    produto.setNome(rs.getString("p.nome"));
                    produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
                    produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
                    produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
                    produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
                    produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
                    produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

                    UnidadeMedida unMed = null;
                    if (rs.getInt("um.id") != 0) {
                        unMed = new UnidadeMedida();
                        unMed.setId(rs.getLong("um.id"));
                        unMed.setNome(rs.getString("um.nome"));
                        unMed.setUnMed(rs.getString("um.unMed"));
                    }
                    // Category, operation natures, tax situations, fiscal class and picture are
                    // not selected, so they are not set on these list entries.
                    produto.setUn(Optional.ofNullable(unMed));
                    produto.setLocal(rs.getString("p.local"));

                    produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
                    produto.setClasseTributaria(rs.getString("p.classeTributaria"));
                    produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
                    produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
                    produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
                    produto.setCest(rs.getString("p.cest"));
                    produto.setInativo("S".equals(rs.getString("p.inativo")));
                    produto.setServico("S".equals(rs.getString("p.servico")));
                    produto.setEncomenda(rs.getBoolean("p.encomenda"));
                    produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

                    produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
                    produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
                    produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));

                    produto.setDiasValidade(rs.getInt("p.diasValidade"));
                    produto.setObservacao(rs.getString("p.observacao"));

                    produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
                    produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
                    produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
                    produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));

                    produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
                    produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));

                    produto.setAnpCodigo(rs.getString("p.codigoANP"));
                    produto.setAnpDescricao(rs.getString("p.descricaoANP"));

                    produto.setOrig(rs.getString("p.orig"));
                    produto.setTipoProduto(rs.getString("p.tipoProduto"));

                    produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
                    produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
                    produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
                    produtos.add(produto);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter produtos", ex).get();
        }
        return produtos;
    }

    /**
     * Applies no filter and no limit: every product of the company, ordered by id.
     */
    public List<Produto> getAll() {
        return getAll(null, 0);
    }

    /**
     * Applies the filter only; a limit of 0 means no LIMIT clause.
     */
    public List<Produto> getAll(String where) {
        return getAll(where, 0);
    }

    /**
     * Applies the filter and a limit; the null orderBy falls back to ORDER BY p.id ASC.
     */
    public List<Produto> getAll(String where, int limiteRegistros) {
        return getAll(where, null, limiteRegistros);
    }

    /**
     * Applies no supplier filter.
     */
    public List<Produto> getAll(String where, String orderBy, int limiteRegistros) {
        return getAll(where, orderBy, limiteRegistros, Optional.empty());
    }

    /**
     * Applies the supplier filter with the default order and no limit.
     */
    public List<Produto> getAll(String where, Optional<Pessoa> fornecedor) {
        return getAll(where, null, 0, fornecedor);
    }

	/**
	 * Builds the list query from optional pieces in a fixed order: company filter, the where
	 * fragment, the supplier condition, ORDER BY, then LIMIT. Each piece is pasted as text, so
	 * where must start with AND and hold no ORDER BY or LIMIT, and orderBy must include the ORDER
	 * BY keywords itself. Example: getAll(" AND p.inativo = 'N'", 20) runs ... WHERE p.idEmpresa =
	 * ? AND p.inativo = 'N' ORDER BY p.id ASC LIMIT 20.
	 */
	public List<Produto> getAll(String where, String orderBy, int limiteRegistros, Optional<Pessoa> fornecedor) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		StringBuilder queryString = new StringBuilder();
		// DISTINCT collapses the identical product rows the supplier join can produce, for example
		// when one supplier has two references for the same product, because no pf column is
		// selected.
		queryString.append("SELECT DISTINCT p.*, c.*, um.*, img.* FROM produtos p ");
		queryString.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		queryString.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		queryString.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
		// The supplier table is joined only when a real supplier is given. Although this is a LEFT
		// JOIN, the pf.idFornecedor condition added to the WHERE keeps only products that have a
		// row for that supplier.
		if (fornecedor.isPresent() && fornecedor.get().getId() != 0)
			queryString.append("LEFT JOIN produto_fornecedor pf ON p.idEmpresa = pf.idEmpresa AND p.id = pf.idProduto ");
		queryString.append("WHERE p.idEmpresa = ? ");

		if (where != null)
			queryString.append(where);

		if (fornecedor.isPresent() && fornecedor.get().getId() != 0)
			queryString.append(" AND pf.idFornecedor = ").append(fornecedor.get().getId()).append(" ");

		// A blank orderBy, including null or whitespace only, falls back to ordering by id.
		if (StringUtils.isBlank(orderBy))
			queryString.append(" ORDER BY p.id ASC ");
		else
			queryString.append(orderBy);

		// A limiteRegistros of 0 or below adds no LIMIT.
		if (limiteRegistros > 0)
			queryString.append(" LIMIT ").append(limiteRegistros);

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(queryString.toString());) {
			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while (rs != null && rs.next()) {
					Produto produto = new Produto();
					// As in findById, a ProdutoImagem is attached to every entry even when the
					// product has no principal picture.
					ProdutoImagem img = new ProdutoImagem();
					img.setIdProduto(rs.getLong("img.idProduto"));
					img.setTitulo(rs.getString("img.titulo"));
					img.setImageUtil(ImageUtil.init(rs.getBytes("img.imagem")));
					produto.setImagem(img);
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(StringUtils.trimToEmpty(rs.getString("p.codBarras")));
					produto.setReferencia(StringUtils.trimToEmpty(rs.getString("p.referencia")));
					produto.setMarca(StringUtils.trimToEmpty(rs.getString("p.marca")));
					produto.setNome(rs.getString("p.nome"));
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

					Categoria categoria = null;
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}

					produto.setCategoria(Optional.ofNullable(categoria));

					UnidadeMedida unMed = null;
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}

					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));
					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					produto.setInativo("S".equals(rs.getString("p.inativo")));
					produto.setServico("S".equals(rs.getString("p.servico")));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));

					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));

					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));

					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));

					produto.setOrig(rs.getString("p.orig"));
					produto.setTipoProduto(rs.getString("p.tipoProduto"));
					produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
					produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
					produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));
					produtos.add(produto);
				}
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao obter produtos", ex).get();
		}

		return produtos;
	}

	/**
	 * Lists all active products of the company ordered by id, with category and unit but no
	 * picture. The operation nature, tax situation and fiscal class are set to empty Optionals
	 * rather than loaded.
	 */
	public List<Produto> getAllBasic() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT p.*, c.*, um.* FROM produtos p ");
		query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
		query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
		// inativo is filtered to N, so setInativo below receives false for every row.
		query.append("WHERE p.idEmpresa = ? AND inativo = 'N' ");
		query.append("ORDER BY p.id ASC");

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query.toString());) {

			pst.setLong(1, empresaAtual.getId());
			try (ResultSet rs = pst.executeQuery();) {
				while (rs.next()) {
					Produto produto = new Produto();
					produto.setId(rs.getLong("p.id"));
					produto.setCodBarras(rs.getString("p.codBarras"));
					produto.setReferencia(rs.getString("p.referencia"));
					produto.setMarca(rs.getString("p.marca"));
					produto.setNome(rs.getString("p.nome"));
					produto.setEstoqueAtual(rs.getBigDecimal("p.estoqueAtual"));
					produto.setEstoqueMin(rs.getBigDecimal("p.estoqueMin"));
					produto.setVlrCusto(rs.getBigDecimal("p.vlrCusto"));
					produto.setVlrCustoAdc(rs.getBigDecimal("p.vlrCustoAdc"));
					produto.setVlrMargem(rs.getBigDecimal("p.vlrMargem"));
					produto.setVlrVenda(rs.getBigDecimal("p.vlrVenda"));

					Categoria categoria = null;
					if (rs.getInt("p.idCategoria") != 0) {
						categoria = new Categoria();
						categoria.setId(rs.getLong("c.id"));
						categoria.setNome(rs.getString("c.nome"));
					}

					produto.setCategoria(Optional.ofNullable(categoria));

					UnidadeMedida unMed = null;
					if (rs.getInt("um.id") != 0) {
						unMed = new UnidadeMedida();
						unMed.setId(rs.getLong("um.id"));
						unMed.setNome(rs.getString("um.nome"));
						unMed.setUnMed(rs.getString("um.unMed"));
					}

					produto.setUn(Optional.ofNullable(unMed));
					produto.setLocal(rs.getString("p.local"));

					// natOperNFCe and sitTribNFCe are not set here, unlike the three relations
					// cleared on these lines.
					produto.setNatOper(Optional.ofNullable(null));
					produto.setSitTrib(Optional.ofNullable(null));
					produto.setClassfiscal(Optional.ofNullable(null));

					produto.setBeneficioFiscal(rs.getString("p.codBeneficioFiscal"));
					produto.setClasseTributaria(rs.getString("p.classeTributaria"));
					produto.setClasseTributariaNFCe(rs.getString("p.classeTributariaNFCe"));
					produto.setClasseTributariaRegular(rs.getString("p.classeTributariaRegular"));
					produto.setClasseTributariaRegularNFCe(rs.getString("p.classeTributariaRegularNFCe"));
					produto.setCest(rs.getString("p.cest"));
					produto.setInativo(rs.getString("p.inativo").equals("S"));
					produto.setServico(rs.getString("p.servico").equals("S"));
					produto.setEncomenda(rs.getBoolean("p.encomenda"));
					produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

					produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
					produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
					produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
					produto.setDiasValidade(rs.getInt("p.diasValidade"));
					produto.setObservacao(rs.getString("p.observacao"));

					produto.setvBCICMSSTRet(rs.getBigDecimal("p.vBCICMSSTRet"));
					produto.setpSTRet(rs.getBigDecimal("p.pSTRet"));
					produto.setvICMSSTRet(rs.getBigDecimal("p.vICMSSTRet"));
					produto.setvICMSSubstituto(rs.getBigDecimal("p.vICMSSubstituto"));

					produto.setDtCadastro(rs.getObject("p.dtCadastro", LocalDateTime.class));
					produto.setDtAtualizacao(rs.getObject("p.dtAtualizacao", LocalDateTime.class));

					produto.setAnpCodigo(rs.getString("p.codigoANP"));
					produto.setAnpDescricao(rs.getString("p.descricaoANP"));
					produto.setOrig(rs.getString("p.orig"));
					produto.setTipoProduto(rs.getString("p.tipoProduto"));
					produto.setHabilitaExportacao(rs.getBoolean("p.habilitaExportacao"));
					produto.setPesagemCheckout(rs.getBoolean("p.pesagemCheckout"));
					produto.setNaturezaReceita(rs.getString("p.naturezaReceita"));

					produtos.add(produto);
				}
			}
		} catch (SQLException ex) {
			// Only SQLException is caught here; runtime exceptions raised while mapping propagate
			// to the caller.
			DialogException.open("Problemas ao obter produtos", ex).get();
		}
		return produtos;
	}

	/**
	 * Lists every supplier link of the company whose product is active, together with the product
	 * name and margin. Although the join is LEFT, the p.inativo = 'N' condition drops links whose
	 * product row is missing, since NULL does not equal N.
	 */
	public List<ProdutoFornecedor> getAllFornecedor() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<ProdutoFornecedor> produtos = new ArrayList<>();
		try (Connection conn = Database.get();) {

			// The aliases nomeProduto and fator give the unqualified labels read below, and
			// coalesce turns a NULL fator into 0.
			try (PreparedStatement pst = conn.prepareStatement("select pf.idProduto, p.nome as nomeProduto, pf.idFornecedor, pf.nomeFornecedor, pf.referencia, pf.barras, pf.valor, p.vlrMargem, pf.dtUltComp, pf.usuario, pf.unXML, pf.unFinal, pf.operacao, coalesce(pf.fator, 0) as fator from produto_fornecedor pf\nleft join produtos p on pf.idEmpresa = p.idEmpresa and pf.idProduto = p.id\nwhere pf.idEmpresa = ? and p.inativo = 'N'")) {
				pst.setLong(1, empresaAtual.getId());
				try (ResultSet rs = pst.executeQuery();) {
					while (rs != null && rs.next()) {
						ProdutoFornecedor prodForn = new ProdutoFornecedor();
						prodForn.setIdProduto(rs.getLong("idProduto"));
						prodForn.setNomeProduto(rs.getString("nomeProduto"));
						prodForn.setIdFornecedor(rs.getLong("idFornecedor"));
						prodForn.setNomeFornecedor(rs.getString("nomeFornecedor"));
						prodForn.setReferencia(rs.getString("referencia"));
						prodForn.setBarras(rs.getString("barras"));
						prodForn.setValor(rs.getBigDecimal("valor"));
						prodForn.setVlrMargem(rs.getBigDecimal("vlrMargem"));
						prodForn.setDataUltCompra(rs.getObject("dtUltComp", LocalDate.class));
						prodForn.setUnXML(rs.getString("unXML"));
						prodForn.setUnFinal(rs.getString("unFinal"));
						prodForn.setOperacao(rs.getString("operacao"));
						prodForn.setFator(rs.getBigDecimal("fator"));
						produtos.add(prodForn);
					}
				}
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter lista de produtos_fornecedor", ex).get();
		}
		return produtos;
	}

	/**
	 * Removes a product together with its supplier links and pictures in one transaction, children
	 * first so the product row goes last. New ids are the highest id plus one, so with ids 1 to 9,
	 * deleting 9 makes the next new id 9, while deleting 7 keeps it at 10.
	 */
	public void deleteById(Long id) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		try (Connection conn = Database.get()) {
			conn.setAutoCommit(false);
			// The supplier rows and pictures go with the product: the next new product takes its id.
			for (String sql : new String[] { "DELETE FROM produto_fornecedor WHERE idEmpresa = ? AND idProduto = ?",
					"DELETE FROM produto_imagens WHERE idEmpresa = ? AND idProduto = ?", "DELETE FROM produtos WHERE idEmpresa = ? AND id = ?" }) {
				// All three statements bind company first and id second, which lets one loop body
				// serve them.
				try (PreparedStatement pst = conn.prepareStatement(sql)) {
					pst.setLong(1, empresaAtual.getId());
					pst.setLong(2, id);
					pst.executeUpdate();
				}
			}
			// The commit runs only if all three deletes succeeded. A SQLException skips it and is
			// reported, and the connection is then closed with auto-commit still off.
			conn.commit();
		} catch (SQLException ex) {
			DialogException.open("Problemas ao excluir produto", ex).get();
		}
	}

	/**
	 * Deletes by the entity's id; no other field of the entity is used.
	 */
	public void delete(Produto entity) {
		deleteById(entity.getId());
	}

	/**
	 * Returns the id the next new product would get: the highest id plus one, or 1 for a company
	 * with no products. Nothing is locked, and save computes its own id, so this value is only a
	 * preview that a concurrent save can take first.
	 */
	public Long getProxId() {
		String sql = "";
		Long proxId = 1L;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		
		sql = "SELECT COALESCE(MAX(id),0)+1  as ID FROM produtos WHERE idEmpresa = ?";

		
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());

			try (ResultSet rs = pst.executeQuery();) {
				// COALESCE keeps the aggregate non-null and it yields one row, so a successful
				// query always replaces the initial 1.
				if (rs.next())
					proxId = rs.getLong("ID");
			}
		} catch (SQLException ex) {
			DialogException.open("Problemas ao obter próximo ID de equipamento", ex).get();
		}

		return proxId;
	}


	/**
	 * Tells whether another product of the company already uses this barcode, excluding the
	 * product given by idProduto so that editing a product does not clash with itself. The id
	 * arrives as text, and the comparison with the numeric id is left to the database. A null
	 * idProduto makes id != NULL unknown for every row, and a null barcode does the same for
	 * codBarras = NULL, so either gives false.
	 */
	public boolean isExisteBarras(String barras, String idProduto) {
		boolean result = false;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		// COUNT(codBarras) counts only non-null barcodes, which the equality filter already
		// guarantees.
		final var sql = "SELECT COUNT(codBarras) AS total FROM produtos WHERE idEmpresa = ? AND codBarras = ? AND id != ?";
		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setString(2, barras);
			pst.setString(3, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next())
					result = rs.getInt("total") != 0;
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar barras nos produtos", ex).get();
		}

		// On failure the error is reported and false is returned, the same value as no duplicate.
		return result;
	}

	/**
	 * Runs the same check for the reference: true when another product of the company has exactly
	 * this reference. The same null rules apply, so a null reference or a null idProduto gives
	 * false.
	 */
	public boolean isExisteReferencia(String referencia, String idProduto) {
		boolean result = false;
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

		final var sql = "SELECT COUNT(referencia) AS total FROM produtos WHERE idEmpresa = ? AND referencia = ? AND id != ?";

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setString(2, referencia);
			pst.setString(3, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				if (rs.next())
					result = rs.getInt("total") != 0;
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar referencia nos produtos", ex).get();
		}

		return result;
	}

	/**
	 * Lists the supplier links of one product. The selected columns omit idProduto and barras, so
	 * those fields are not set on the returned rows.
	 */
	public List<ProdutoFornecedor> getAllProdutoFornecedor(Long idProduto) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<ProdutoFornecedor> produtoFornecedor = new ArrayList<>();
		String query = "SELECT idFornecedor, nomeFornecedor, referencia, valor, dtultcomp, unXML, unFinal, operacao, fator FROM produto_fornecedor WHERE idEmpresa = ? AND idProduto = ?";

		try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query);) {
			pst.setLong(1, empresaAtual.getId());
			pst.setLong(2, idProduto);

			try (ResultSet rs = pst.executeQuery();) {
				while (rs.next()) {
					ProdutoFornecedor prodForn = new ProdutoFornecedor();
					prodForn.setIdFornecedor(rs.getLong("idFornecedor"));
					prodForn.setNomeFornecedor(rs.getString("nomeFornecedor"));
					prodForn.setReferencia(rs.getString("referencia"));
					prodForn.setValor(rs.getBigDecimal("valor"));
					prodForn.setDataUltCompra(rs.getObject("dtultcomp", LocalDate.class));
					prodForn.setUnXML(rs.getString("unXML"));
					prodForn.setUnFinal(rs.getString("unFinal"));
					prodForn.setOperacao(rs.getString("operacao"));
					prodForn.setFator(rs.getBigDecimal("fator"));
					produtoFornecedor.add(prodForn);
				}
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao verificar barras nos produtos", ex).get();
		}
		return produtoFornecedor;
	}

	/**
	 * Lists the company's active products whose habilitaExportacao flag is true, setting only id,
	 * name, sale price, days of validity and type. There is no ORDER BY, so the order is the
	 * database's.
	 */
	public List<Produto> getListaBalanca() {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		List<Produto> produtos = new ArrayList<>();

		// The company id is concatenated into the SQL text. Statement and result set are both
		// opened in the try header, so the query runs before the loop starts.
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement("select "
						+ "id, "
						+ "nome, "
						+ "vlrVenda, "
						+ "diasValidade, "
						+ "tipoProduto "
						+ "from produtos where idEmpresa = " + empresaAtual.getId() + " and habilitaExportacao = true and inativo = 'N'");
				ResultSet rs = pst.executeQuery();) {
			
			while (rs != null && rs.next()) {
				Produto produto = new Produto();
				produto.setId(rs.getLong("id"));
				produto.setNome(rs.getString("nome"));
				produto.setVlrVenda(rs.getBigDecimal("vlrVenda"));
				produto.setDiasValidade(rs.getInt("diasValidade"));
				produto.setTipoProduto(rs.getString("tipoProduto"));
				produtos.add(produto);
			}

		} catch (Exception ex) {
			DialogException.open("Problemas ao obter lista de produtos para balança", ex).get();
		}

		return produtos;
	}

	/*
	 * Esse método tem como objetivo validar a movimentação do produto e caso tiver divergência na quantidade 
	 * corrigir de acordo com as movimentações do produto
	 */
	public void validarMovimentacaoProduto(Long id) {

		// Recomputes the product's stock from its movements and writes the result to estoqueAtual
		// whether or not it differs from the stored value. A product with no qualifying movements
		// is set to 0.
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
		BigDecimal qtd = BigDecimal.ZERO;
		BigDecimal est_atual = BigDecimal.ZERO;
		BigDecimal est_ant = BigDecimal.ZERO;

		try (Connection conn = Database.get();) {
			// Movements count only with movEstoque S. For tipoDoc 4 or 5 only situacao 1
			// qualifies, while any other document type qualifies with situacao 1 or 3. Rows are
			// read oldest first, by date and then time.
			try (PreparedStatement pst = conn.prepareStatement(
					"select tipo, quantidade from movdocs where idEmpresa = ? and idProduto = ? and situacao IN(1, IF(tipoDoc = 4 || tipoDoc = 5, 1, 3)) and movEstoque = 'S' order by dataMov asc, horaMov asc");) {

				pst.setLong(1, empresaAtual.getId());
				pst.setLong(2, id);

				try (ResultSet rs = pst.executeQuery();) {
					while (rs.next()) {
						qtd = rs.getBigDecimal("quantidade");
						String tipo = rs.getString("tipo");

						// Type E adds the quantity to the running total and S subtracts it; any
						// other type leaves the total unchanged. Example: E 10, S 3, E 5 gives 10,
						// 7 and 12, so 12 is written.
						if (tipo.equals("E"))
							est_atual = est_ant.add(qtd);
						else if (tipo.equals("S"))
							est_atual = est_ant.subtract(qtd);

						// est_ant carries the running total into the next row.
						est_ant = est_atual;

					}
				}
			}

			// Runs even when the loop read no rows, in which case est_atual is still 0 and the
			// stock is set to 0.
			try (PreparedStatement pst = conn
					.prepareStatement("update produtos set estoqueAtual = ? where idEmpresa = ? and id = ?")) {

				pst.setBigDecimal(1, est_atual);
				pst.setLong(2, empresaAtual.getId());
				pst.setLong(3, id);

				pst.execute();
			}

		} catch (SQLException ex) {
			DialogException.open("Problemas ao validar movimentação", ex).get();
		}

	}

	/**
	 * Lists products moved by the company between the two dates whose stock, computed from all
	 * their movements, is at or below the minimum. Each entry also carries the shortfall, and the
	 * counterpart and unit value of the newest movement with tipoDoc 3, exposed as idFornecedor,
	 * nomeFornecedor and ultVlrCompra.
	 */
	public List<EstoqueMinimo> getEstoqueMinimoMovimento(LocalDate dataInicio, LocalDate dataFim) {
		Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
        select.append("  m.idProduto, ");
        select.append("  MAX(m.nomeProduto) AS nomeProduto, ");
        // The stock subquery sums every qualifying movement of the product, not only those in the
        // date range. E counts positive and every other type negative, with the same movEstoque
        // and situacao filter as validarMovimentacaoProduto. The date range only decides which
        // products appear.
        select.append("  COALESCE((SELECT SUM(IF(mm.tipo = 'E', mm.quantidade, -mm.quantidade)) ");
        select.append("           FROM movdocs mm ");
        select.append("           WHERE mm.idEmpresa = m.idEmpresa ");
        select.append("             AND mm.idProduto = m.idProduto ");
        select.append("             AND mm.movEstoque = 'S' ");
        select.append("             AND mm.situacao IN (1, IF(mm.tipoDoc = 4 OR mm.tipoDoc = 5, 1, 3))), 0) AS estoqueAtual, ");
        // MAX over p.estoqueMin just picks the product's single minimum, since every row of a
        // group belongs to one product; the aggregate is needed because of the GROUP BY.
        select.append("  MAX(p.estoqueMin) AS estoqueMinimo, ");
        // estoqueFalta repeats the stock subquery and subtracts its result from the minimum.
        // Example: minimum 20 and stock 12 give 8, and stock -3 gives 23. Stock equal to the
        // minimum gives 0, and that product is still listed.
        select.append("  (MAX(p.estoqueMin) - COALESCE((SELECT SUM(IF(mm.tipo = 'E', mm.quantidade, -mm.quantidade)) ");
        select.append("       FROM movdocs mm ");
        select.append("       WHERE mm.idEmpresa = m.idEmpresa ");
        select.append("         AND mm.idProduto = m.idProduto ");
        select.append("         AND mm.movEstoque = 'S' ");
        select.append("         AND mm.situacao IN (1, IF(mm.tipoDoc = 4 OR mm.tipoDoc = 5, 1, 3))), 0)) AS estoqueFalta, ");
        // Three separate subqueries pick the counterpart id, name and unit value from the newest
        // tipoDoc 3 movement, ordered by date then time. A product with no such movement gets NULL
        // in all three.
        select.append("  (SELECT md.idCliForn ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS idFornecedor, ");
        select.append("  (SELECT md.nomeCliForn ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS nomeFornecedor, ");
        select.append("  (SELECT md.vlrUnitario ");
        select.append("   FROM movdocs md ");
        select.append("   WHERE md.idEmpresa = m.idEmpresa ");
        select.append("     AND md.idProduto = m.idProduto ");
        select.append("     AND md.tipoDoc = 3 ");
        select.append("     AND md.dataMov IS NOT NULL ");
        select.append("     AND md.horaMov IS NOT NULL ");
        select.append("   ORDER BY md.dataMov DESC, md.horaMov DESC ");
        select.append("   LIMIT 1) AS ultVlrCompra, ");
        select.append("  MAX(p.referencia) AS referencia ");
        // Grouping by product turns the movements in the range into one row per product.
        select.append("FROM movdocs m ");
        select.append("LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
        select.append("WHERE m.idEmpresa = ? ");
        select.append("  AND m.dataMov BETWEEN ? AND ? ");
        select.append("GROUP BY m.idProduto ");
        // HAVING compares the two aliases. A product with no produtos row has a NULL minimum, so
        // the comparison is unknown and the product is left out.
        select.append("HAVING estoqueAtual <= estoqueMinimo ");
		
	    List<EstoqueMinimo> lista = new ArrayList<>();	
	    
		try (Connection conn = Database.get();
				PreparedStatement pst = conn.prepareStatement(select.toString());) {
			pst.setLong(1, empresaAtual.getId());
			// The dates are bound as ISO text, and both ends are inclusive.
			pst.setString(2, dataInicio.toString());
			pst.setString(3, dataFim.toString());

			try (ResultSet rs = pst.executeQuery();) {

				while (rs != null && rs.next()) {
					EstoqueMinimo dto = new EstoqueMinimo();
					dto.setIdProduto(rs.getLong("idProduto"));
					dto.setNomeProduto(rs.getString("nomeProduto"));
					dto.setEstoqueAtual(rs.getBigDecimal("estoqueAtual"));
					dto.setEstoqueMinimo(rs.getBigDecimal("estoqueMinimo"));
					dto.setEstoqueFalta(rs.getBigDecimal("estoqueFalta"));
					dto.setUltVlrCompra(rs.getBigDecimal("ultVlrCompra"));
					// getLong reads a NULL counterpart id as 0, while getBigDecimal leaves
					// ultVlrCompra null.
					dto.setIdFornecedor(rs.getLong("idFornecedor"));
					dto.setNomeFornecedor(rs.getString("nomeFornecedor"));
					dto.setReferencia(rs.getString("referencia"));
		            lista.add(dto);
				}
			}

		} catch (Exception ex) {
			DialogException.open("Erro ao buscar dados de estoque mínimo", ex).get();
		}

		return lista;
	}
}
