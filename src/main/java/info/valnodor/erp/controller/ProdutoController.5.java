package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.view.AvisoBuscaServico;
import info.valnodor.erp.view.AvisoProdutoInativo;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

public class ProdutoController  {

    /**
     * Looks up a product of the current company by its reference and maps its joined category,
     * unit, tax and image data. The result is empty when nothing matches, the query fails, the
     * product is inactive, or it is a service and buscaPermiteServico is false.
     */
    public Optional<Produto> findByReferencia(String referencia, final boolean buscaPermiteServico) {
        // Every company-scoped join and the WHERE clause use this company's id, so a reference
        // only matches within the current company.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Produto produto = null;

        StringBuilder query = new StringBuilder();

        // Several joined tables share column names such as id, nome and descricao, so every read
        // below uses the alias-qualified label. A bare name would be ambiguous.
        query.append("SELECT p.*, c.*, um.*, n.*, nnfce.*, cf.*, img.*, s.*, snfce.*, u.* FROM produtos p ");
        query.append("LEFT JOIN usuarios u ON p.idEmpresa = u.idEmpresa AND p.usuario = u.id ");
        query.append("LEFT JOIN natOper n ON p.idEmpresa = n.idEmpresa AND p.natOper = n.id ");
        query.append("LEFT JOIN natOper nnfce ON p.idEmpresa = nnfce.idEmpresa AND p.natOperNFCe = nnfce.id ");
        query.append("LEFT JOIN sitTrib s ON p.idEmpresa = s.idEmpresa AND p.sitTrib = s.id ");
        query.append("LEFT JOIN sitTrib snfce ON p.idEmpresa = snfce.idEmpresa AND p.sitTribNFCe = snfce.id ");
        // Unlike the other joins, classFiscal is matched by id alone and unidademedida by the unit
        // code alone, with no idEmpresa condition.
        query.append("LEFT JOIN classFiscal cf ON p.classFiscal = cf.id ");
        query.append("LEFT JOIN categorias c ON p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id ");
        query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
        // Only the image flagged principal is joined, so extra non-principal images do not
        // multiply the rows.
        query.append("LEFT JOIN produto_imagens img ON p.idEmpresa = img.idEmpresa AND p.id = img.idProduto AND img.principal = true ");
        // The reference is bound as a parameter rather than concatenated into the SQL.
        query.append("WHERE p.idEmpresa = ? AND p.referencia = ? ");

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setString(2, referencia);

                try (ResultSet rs = pst.executeQuery()) {
                    // Only the first row is mapped. If the reference matches more than one row,
                    // the rest are ignored.
                    if (rs.next()) {
                        produto = new Produto();

                        // An image object is always attached, even when no principal image row
                        // joined. In that case its id reads as 0 and its title and bytes as null.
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
                        // getInt returns 0 for SQL NULL, so a NULL and a 0 foreign key both leave
                        // the category empty.
                        if (rs.getInt("p.idCategoria") != 0) {
                            categoria = new Categoria();
                            categoria.setId(rs.getLong("c.id"));
                            categoria.setNome(rs.getString("c.nome"));
                        }
                        produto.setCategoria(Optional.ofNullable(categoria));

                        UnidadeMedida unMed = null;
                        // Presence is decided by the joined unit's id, not by p.unMed. A code with
                        // no matching unidademedida row gives an empty unit.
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
                            // The id comes from the product column, not from n.id. If no natOper
                            // row joined, the object still exists with this id but null
                            // descriptive fields.
                            natOper.setId(rs.getLong("p.natOper"));
                            natOper.setDescricao(rs.getString("n.descricao"));
                            natOper.setCfopDentro(rs.getString("n.cfopDentro"));
                            natOper.setCfopFora(rs.getString("n.cfopFora"));
                            // Flags stored as "S" are true only for exactly "S". NULL or any other
                            // value gives false.
                            natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
                            natOper.setRetorno("S".equals(rs.getString("n.retorno")));
                            natOper.setConsignado("S".equals(rs.getString("n.consignado")));
                            natOper.setCstIPI(rs.getString("n.cstIPI"));
                            natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
                            // getBoolean returns false for SQL NULL.
                            natOper.setNaoCalculaIPI(rs.getBoolean("n.naoCalculaIPI"));
                            natOper.setNaoMovimentaEstoque(rs.getBoolean("n.naoMovimentaEstoque"));
                            natOper.setCstPIS(rs.getString("n.cstPIS"));
                            natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
                            natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
                            natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
                            natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
                            natOper.setCodEnq(rs.getString("n.codEnq"));
                            // This lookup does not load the operation's own tax situation, so it
                            // is always set empty here.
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
                            // Taken from the joined row, so this id reads 0 if p.sitTrib points to
                            // no existing sitTrib row.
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
                        // A NULL inativo or servico column counts as active or not a service.
                        produto.setInativo("S".equals(rs.getString("p.inativo")));
                        produto.setServico("S".equals(rs.getString("p.servico")));
                        produto.setEncomenda(rs.getBoolean("p.encomenda"));
                        produto.setNaoInformarObservacaoEmNfe(rs.getBoolean("p.nao_informar_observacao_em_nfe"));

                        // getObject with LocalDate keeps NULL promotion dates as null rather than
                        // a default date.
                        produto.setPromocaoInicio(rs.getObject("p.promocaoini", LocalDate.class));
                        produto.setPromocaoFim(rs.getObject("p.promocaofim", LocalDate.class));
                        produto.setPromocaoValor(rs.getBigDecimal("p.promocaovlr"));
                        // A NULL diasValidade reads as 0.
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
            // The error is reported in a dialog and not rethrown. The method then goes on to the
            // checks below with whatever produto holds.
            DialogException.open("Problemas ao obter produto", ex).get();
        }

        // The inactive check runs before the service check, so an inactive service only shows the
        // inactive warning. Either warning discards the product and the caller gets an empty
        // Optional.
        if (produto != null && produto.isInativo()) {
            AvisoProdutoInativo.get(produto);
            produto = null;
        }

        // Services are returned only when the caller allows them. Otherwise the user is warned and
        // the result is empty.
        if (produto != null && produto.isServico() && !buscaPermiteServico) {
            AvisoBuscaServico.get(produto);
            produto = null;
        }

        return Optional.ofNullable(produto);
    }
}
