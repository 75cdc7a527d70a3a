package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProdutoController {

    private static final Logger log = LoggerFactory.getLogger("ProdutoController");

    public int count(StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        int total = 0;
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(
                    "SELECT COUNT(*) as TOTAL FROM produtos p WHERE p.idEmpresa = ? " + where.toString())) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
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

    public List<MovDoc> getSpedFiscalProdutos(LocalDate dataInicio, LocalDate dataFim) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder select = new StringBuilder();
        select.append("SELECT DISTINCT m.idProduto, m.nomeProduto, ");
        select.append("m.unMed, m.pICMS, p.codigoANP, c.ncm FROM movdocs m ");
        select.append("LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
        select.append("LEFT JOIN classfiscal c ON m.classFiscal = c.id ");
        select.append("WHERE m.idEmpresa = ? ");
        select.append("AND m.dataMov BETWEEN ? AND ? ");

        List<MovDoc> movdocs = new ArrayList<>();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
                pst.setLong(1, empresaAtual.getId());
                pst.setString(2, dataInicio.toString());
                pst.setString(3, dataFim.toString());
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        MovDoc mov = new MovDoc();
                        mov.setIdProduto(rs.getLong("m.idProduto"));
                        mov.setNomeProduto(rs.getString("m.nomeProduto"));
                        mov.setUnMed(rs.getString("m.unMed"));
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

    public List<UnidadeMedida> getSpedFiscalUnidadesMedida(
            LocalDate dataInicio,
            LocalDate dataFim) throws Exception {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        StringBuilder select = new StringBuilder();
        select.append("SELECT DISTINCT un.nome, un.unMed FROM movdocs m ");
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

    public void duplicar(Long idProduto) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            // subquery giving the next free product id of the company
            StringBuilder select = new StringBuilder();
            select.append("(SELECT MAX(COALESCE(id,0))+1 FROM produtos ");
            select.append("WHERE idEmpresa = ").append(empresaAtual.getId()).append(")");
            StringBuilder query = new StringBuilder();
            query.append("INSERT INTO produtos (idEmpresa, id, codBarras, referencia, marca, ");
            query.append("nome, usuario, dtCadastro, dtAtualizacao, estoqueAtual, estoqueMin, vlrCusto, ");
            query.append("vlrCustoAdc, vlrMargem, vlrVenda, idCategoria, unMed, local, natOper, ");
            query.append("natOperNFCe, sitTrib, sitTribNFCe, codBeneficioFiscal, classFiscal, cest, ");
            query.append("inativo, servico, encomenda, promocaoVlr, diasValidade, vBCICMSSTRet, ");
            query.append("pSTRet, vICMSSTRet, codigoANP, descricaoANP, orig, naturezaReceita, ");
            query.append("classeTributaria, classeTributariaNFCe, classeTributariaRegular, classeTributariaNFCeRegular) ");
            query.append("SELECT idEmpresa, ").append(select.toString());
            query.append(", codBarras, referencia, marca, nome, usuario, dtCadastro, dtAtualizacao, ");
            query.append("0, estoqueMin, vlrCusto, vlrCustoAdc, vlrMargem, vlrVenda, idCategoria, ");
            query.append("unMed, local, natOper, natOperNFCe, sitTrib, sitTribNFCe, codBeneficioFiscal, ");
            query.append("classFiscal, cest, inativo, servico, encomenda, promocaoVlr, diasValidade, ");
            query.append("vBCICMSSTRet, pSTRet, vICMSSTRet, codigoANP, descricaoANP, orig, ");
            query.append("naturezaReceita, classeTributaria, classeTributariaNFCe, classeTributariaRegular, ");
            query.append("classeTributariaNFCeRegular FROM produtos ");
            query.append("WHERE idEmpresa = ").append(empresaAtual.getId());
            query.append(" AND id = ").append(idProduto);
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                pst.executeUpdate();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao duplicar produto", ex).get();
        }
    }
}
