package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ProdutoController {

    public void saveProdutoFornecedor(Connection conn, ProdutoFornecedor produtoFornecedor) throws Exception {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        if (produtoFornecedor.isAtualizar()) {
            if (produtoFornecedor.isSalvarFatoracao()) {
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
                    pst.execute();
                }
            } else {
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

    public List<Produto> findAll(StringBuilder where, int page, int pageSize, Optional<Pessoa> fornecedor) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder query = new StringBuilder();

        query.append("SELECT DISTINCT p.*, um.* FROM produtos p ");
        query.append("LEFT JOIN unidademedida um ON p.unMed = um.unMed ");
        query.append("WHERE idEmpresa = ? ");

        if (fornecedor.isPresent() && fornecedor.get().getId() != 0) {
            query.append("AND p.id IN(SELECT DISTINCT pf.idProduto FROM produto_fornecedor pf ");
            query.append("WHERE pf.idEmpresa = ").append(empresaAtual.getId()).append(" ");
            query.append("AND pf.idFornecedor = ").append(fornecedor.get().getId()).append(") ");
        }

        query.append(where.toString());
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

    public List<Produto> getAll() {
        return getAll(null, 0);
    }

    public List<Produto> getAll(String where) {
        return getAll(where, 0);
    }

    public List<Produto> getAll(String where, int limiteRegistros) {
        return getAll(where, null, limiteRegistros);
    }

    public List<Produto> getAll(String where, String orderBy, int limiteRegistros) {
        return getAll(where, orderBy, limiteRegistros, Optional.empty());
    }

    public List<Produto> getAll(String where, Optional<Pessoa> fornecedor) {
        return getAll(where, null, 0, fornecedor);
    }

}
