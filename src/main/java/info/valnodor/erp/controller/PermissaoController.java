/*
 * Keeps per-user screen permissions in the permissoes table, scoped to the company returned by
 * FrmPrincipal.getEmpresaAtual(). getAll first calls validarPermissoes so that every known screen
 * key has a row for the user, then reads all of that user's rows into Permissao objects. saveAll
 * writes the four flags back with UPDATE, which only reaches rows that already exist, so the
 * seeding done by getAll has to happen first. Database errors are reported through DialogException
 * rather than thrown, so callers get an empty or partial result instead of an exception.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissaoController {

    private static final Logger log = LoggerFactory.getLogger(PermissaoController.class);

    /**
     * Writes acesso, incluir, alterar and excluir for each entry, matched by the current company,
     * the entry's user and its screen key; the entry's own company field is not used. An entry
     * with no matching row changes nothing. An empty list runs no statement, and a null list fails
     * inside the try and is reported by dialog.
     */
    public void saveAll(List<Permissao> permissoes) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()) {
            for (Permissao p : permissoes) {
                try (PreparedStatement pst = conn.prepareStatement("UPDATE permissoes SET acesso = ?, incluir = ?, alterar = ?, excluir = ? WHERE idEmpresa = ? AND idUsuario = ? AND tela = ?")) {
                    pst.setBoolean(1, p.isAcesso());
                    pst.setBoolean(2, p.isIncluir());
                    pst.setBoolean(3, p.isAlterar());
                    pst.setBoolean(4, p.isExcluir());
                    pst.setLong(5, empresaAtual.getId());
                    pst.setLong(6, p.getUsuario());
                    pst.setString(7, p.getTela());
                    pst.execute();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao salvar permissões", ex).get();
        }
    }

    /**
     * Returns every permission row of user id in the current company, after validarPermissoes has
     * inserted any missing screen rows with all flags off. Example: for a user with no rows yet,
     * the seeding inserts 67 rows and the query then returns those 67, all denied. A null id fails
     * at setLong in both methods, and an empty list is returned after the error dialogs.
     */
    public List<Permissao> getAll(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<Permissao> permissoes = new ArrayList<>();
        validarPermissoes(id);

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("select * from permissoes where idEmpresa = ? and idUsuario = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                try (ResultSet rs = pst.executeQuery()) {
                    // Each row becomes one Permissao; a SQL NULL flag reads as false through
                    // getBoolean.
                    while (rs.next()) {
                        Permissao permissao = new Permissao();
                        permissao.setEmpresa(rs.getLong("idEmpresa"));
                        permissao.setUsuario(rs.getLong("idUsuario"));
                        permissao.setTela(rs.getString("tela"));
                        permissao.setAcesso(rs.getBoolean("acesso"));
                        permissao.setIncluir(rs.getBoolean("incluir"));
                        permissao.setAlterar(rs.getBoolean("alterar"));
                        permissao.setExcluir(rs.getBoolean("excluir"));
                        permissoes.add(permissao);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter permissões", ex).get();
        }
        return permissoes;
    }

    /**
     * Makes sure the user has a row for each screen key listed below in the current company. Rows
     * the table's unique keys already hold are skipped by insert ignore, so stored grants are not
     * reset here, while keys newly added to this list show up as denied the next time permissions
     * are loaded.
     */
    public void validarPermissoes(Long usuario) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        // Parent menus such as Cadastros and their screens, joined with a hyphen like
        // Cadastros-Clientes, are separate keys, each with its own four flags.
        List<String> permissoes = new ArrayList<>();
        permissoes.add("Cadastros");
        permissoes.add("Cadastros-Clientes");
        permissoes.add("Cadastros-Funcionarios");
        permissoes.add("Cadastros-Vendedores");
        permissoes.add("Cadastros-Fornecedores");
        permissoes.add("Cadastros-Transportadoras");
        permissoes.add("Cadastros-Bancos");
        permissoes.add("Cadastros-Produtos");
        permissoes.add("Cadastros-Equivalencia");
        permissoes.add("Cadastros-AjusteEstoque");
        permissoes.add("Cadastros-ReajusteDeValores");
        permissoes.add("Cadastros-Categorias");
        permissoes.add("Cadastros-Equipamentos");
        permissoes.add("Cadastros-Tributacao");
        permissoes.add("Cadastros-UnMed");
        permissoes.add("Cadastros-FormasPag");
        permissoes.add("Cadastros-Cidades");
        permissoes.add("Cadastros-Veiculos");
        permissoes.add("Financeiro");
        permissoes.add("Financeiro-ContasPagar");
        permissoes.add("Financeiro-ContasReceber");
        permissoes.add("Financeiro-Importacao-Exportacao-Bancos");
        permissoes.add("Caixa");
        permissoes.add("Caixa-Lancamentos");
        permissoes.add("Caixa-Historico");
        permissoes.add("Caixa-PlanoConta");
        permissoes.add("Caixa-CentroCusto");
        permissoes.add("Compras");
        permissoes.add("Compras-Emissao");
        permissoes.add("Compras-Devolucao");
        permissoes.add("Compras-GerarNFe");
        permissoes.add("Compras-Consulta");
        permissoes.add("Compras-NFeEmitidasContraEmpresa");
        permissoes.add("Vendas");
        permissoes.add("Vendas-NFCE");
        permissoes.add("Vendas-NFE");
        permissoes.add("Vendas-CTE");
        permissoes.add("Vendas-OrdemDeServico");
        permissoes.add("Vendas-PedidoDeVenda");
        permissoes.add("Relatorios");
        permissoes.add("Relatorios-Caixa");
        permissoes.add("Relatorios-Financeiro");
        permissoes.add("Relatorios-Vendas");
        permissoes.add("Relatorios-Compras");
        permissoes.add("Relatorios-Produtos");
        permissoes.add("Relatorios-Pessoas");
        permissoes.add("Relatorios-Gerencial");
        permissoes.add("Relatorios-Dashboard");
        permissoes.add("Parametros");
        permissoes.add("Parametros-Empresas");
        permissoes.add("Parametros-Usuarios");
        permissoes.add("Parametros-EditorSQL");
        permissoes.add("Parametros-Opcoes");
        permissoes.add("Parametros-Permissoes");
        permissoes.add("Parametros-Exportador");
        permissoes.add("Parametros-ExportadorBalanca");
        permissoes.add("Parametros-ExportadorSped");
        permissoes.add("Parametros-Etiquetas");
        permissoes.add("Parametros-BancoDeDados");
        permissoes.add("Parametros-Backup");
        permissoes.add("Parametros-Ferramentas");
        permissoes.add("Parametros-AtualizarSistema");
        permissoes.add("Parametros-Balanca-Checkout");
        permissoes.add("Parametros-TEF-Admin");
        permissoes.add("MDFE");
        permissoes.add("MDFE-CONFIG");
        permissoes.add("MDFE-DOC");

        try (Connection conn = Database.get()) {
            for (String permissao : permissoes) {
                // Positional insert that relies on the table's column order: company, user and
                // screen key fill the first three columns and the remaining four get 0, all flags
                // off. Insert ignore skips a row that would duplicate an existing key instead of
                // failing, so calling this on every load neither duplicates rows nor raises
                // errors.
                try (PreparedStatement pst = conn.prepareStatement("insert ignore into permissoes values (?,?,?,0,0,0,0);")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setLong(2, usuario);
                    pst.setString(3, permissao);
                    pst.execute();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao validar permissões", ex).get();
        }
    }

}
