package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class DocController {

    /**
     * Deletes the side files of a fiscal document from the company's XML folder, keeping the
     * others. Document types other than NFE and NFCE are ignored.
     */
    public void excluirArquivosResiduais(Doc entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        File diretorioXmls = null;
        switch (entity.getTipoDoc()) {
        case NFE:
            diretorioXmls = new File(empresaAtual.getNfeCaminhoXml());
            break;
        case NFCE:
            diretorioXmls = new File(empresaAtual.getNfceCaminhoXml());
            break;
        default:
            return;
        }
        // A missing folder, or a path that is not a folder, means nothing to delete.
        if (diretorioXmls.exists() && diretorioXmls.isDirectory()) {
            List<String> extensoes = new ArrayList<>();
            extensoes.add("-env-lot.xml");
            extensoes.add("-pro-lot.xml");
            extensoes.add("-ped-eve.xml");
            extensoes.add("-eve.xml");
            extensoes.add("-retConsSit.xml");
            extensoes.add("-lanc.xml");
            for (String ext : extensoes) {
                // The name is the document number followed by the suffix, so number 123 gives
                // "123-env-lot.xml". Files that do not exist are skipped.
                File arquivo = new File(diretorioXmls.getPath()+File.separator+entity.getNumero()+ext);
                if (arquivo.exists()) {
                    arquivo.delete();
                }
            }
        }
    }

    // obtem o proximo numero de um documento do tipo informado
    public int getProxNumero(final DocUtil.TipoDoc tipoDoc) {
        int proxId = 0;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        switch (tipoDoc) {
        case NFE:
            try (Connection conn = Database.get()) {
                // This only reads the stored number plus one and writes nothing back. Repeated
                // calls return the same value until NFeNumero changes. A null counts as 0, so the
                // first number is 1.
                try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(NFeNumero, 0)+1 AS ID FROM empresas WHERE id = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        case NFCE:
            // incrementa o numero na empresa e le o valor ja incrementado
            try (Connection conn = Database.get()) {
                conn.setAutoCommit(false);
                try (PreparedStatement pst = conn.prepareStatement("UPDATE empresas SET NFCeNumero = COALESCE(NFCeNumero, 0)+1 WHERE id = ?")) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.executeUpdate();
                } catch (SQLException ex) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
                }
                // The increment above already locks this row until commit, so concurrent callers
                // wait and each reads its own incremented value. A null NFCeNumero becomes 1 on
                // first use.
                try (PreparedStatement pst = conn.prepareStatement("SELECT NFCeNumero AS ID FROM empresas WHERE id = ? FOR UPDATE")) {
                    pst.setLong(1, empresaAtual.getId());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                } catch (Exception ex) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DialogException.open("Problemas ao obter próximo Id lote do documento "+tipoDoc.toString(), ex).get();
                }
                // Each catch above restores auto-commit after its rollback, so the commit here
                // runs only when both the increment and the read succeeded.
                if (!conn.getAutoCommit()) {
                    conn.commit();
                    conn.setAutoCommit(true);
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        default:
            StringBuilder query = new StringBuilder();
            // Other types take the highest existing number for this company and type plus one. For
            // example, existing numbers 7 and 9 give 10, and no documents give 1.
            query.append("SELECT COALESCE(MAX(numero),0)+1  as ID FROM docs WHERE idEmpresa = ? AND tipoDoc = ?");
            try (Connection conn = Database.get()) {
                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    pst.setLong(1, empresaAtual.getId());
                    pst.setInt(2, tipoDoc.getCodigo());
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter próximo ID do documento "+tipoDoc.toString(), ex).get();
            }
            break;
        }
        return proxId;
    }

    // obtem o proximo lote de um documento fiscal do tipo informado
    public int getProxLote(final DocUtil.TipoDoc tipoDoc) {
        int proxId = 0;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder query = new StringBuilder();

        switch (tipoDoc) {
        case NFE:
            query.append("SELECT COALESCE(NFeLote, 0)+1 AS ID FROM empresas WHERE id = ? ");
            break;
        case NFCE:
            query.append("SELECT COALESCE(NFCeLote, 0)+1 AS ID FROM empresas WHERE id = ? ");
            break;
        // Only NFE and NFCE use lots. Other types get a message and 0, as they do when no company
        // row is found.
        default:
            JOptionPane.showMessageDialog(null, "Documento não permitido!");
            return 0;
        }
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                switch (tipoDoc) {
                case NFE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                case NFCE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                default:
                    break;
                }
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        proxId = rs.getInt("ID");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo Id lote do documento "+tipoDoc.toString(), ex).get();
        }
        return proxId;
    }

    // obtem a serie do documento especificado
    public String getSerie(final DocUtil.TipoDoc tipoDoc) {
        // This value is kept when the company row is not found. The returned serie can be null if
        // the column is null.
        String serie = "1";
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        StringBuilder query = new StringBuilder();

        switch (tipoDoc) {
        case NFE:
            query.append("SELECT NFeSerie AS SERIE FROM empresas WHERE id = ? ");
            break;
        case NFCE:
            query.append("SELECT NFCeSerie AS SERIE FROM empresas WHERE id = ? ");
            break;
        // Only NFE and NFCE have a serie. Other types get a message and "0".
        default:
            JOptionPane.showMessageDialog(null, "Documento não permitido!");
            return "0";
        }
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                switch (tipoDoc) {
                case NFE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                case NFCE:
                    pst.setLong(1, empresaAtual.getId());
                    break;
                default:
                    break;
                }
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        serie = rs.getString("SERIE");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter serie do documento "+tipoDoc.toString(), ex).get();
        }
        return serie;
    }

    // obtem o proximo numero id para a tabela CAIXA
    public Long getProxIdCaixa(Connection conn) {
        // This starting value is returned when the query yields no row.
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        // This runs on the caller's connection and leaves it open. The id is the highest caixa id
        // for this company plus one, or 1 when the company has none.
        try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixa WHERE idEmpresa = ?")) {
            pst.setLong(1, empresaAtual.getId());
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    proxId = rs.getLong("ID");
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();
        }
        return proxId;
    }

    // realiza o ajuste de estoque dos produtos contidos nas movimentacoes informadas
    public void ajusteEstoque(List<MovDoc> movdocs) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        // The number is fetched on its own connection before the header insert. The header and
        // every movement row below share it, so they stay linked by tipoDoc and numero.
        int proxNumero = getProxNumero(DocUtil.TipoDoc.AE);
        FrmStatusProgress progress = FrmStatusProgress.get();

        if (!progress.isVisible()) {
            progress.setVisible(true);
        }
        try (Connection conn = Database.get()) {
            // There is one header per adjustment, with no customer or supplier (id 0) and the
            // company's own name in its place. The type name is stored in the serie column.
            try (PreparedStatement pstm = conn.prepareStatement("insert into docs (idEmpresa, tipoDoc, numero, idCliForn, nomeCliForn, serie, situacao, dataEmissao, horaEmissao, usuario) values (?,?,?,?,?,?,?,now(),now(),?)")) {
                pstm.setLong(1, empresaAtual.getId());
                pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
                pstm.setInt(3, proxNumero);
                pstm.setInt(4, 0);
                pstm.setString(5, empresaAtual.getNome());
                pstm.setString(6, DocUtil.TipoDoc.AE.name());
                pstm.setInt(7, 1);
                pstm.setLong(8, usuarioAtual.getId());
                pstm.execute();
            }

            for (MovDoc mov : movdocs) {
                Produto produto = mov.getProduto();
                progress.setMensagem("Ajustando produto ("+produto.getId()+"), aguarde...");
                StringBuilder query = new StringBuilder();
                query.append("UPDATE produtos SET ").append("\n");
                query.append("dtAtualizacao = now(), ");
                query.append("estoqueAtual = ?, ");
                query.append("estoqueMin = ?, ");
                query.append("vlrCusto = ?, ");
                query.append("vlrMargem = ?, ");
                query.append("vlrVenda = ?, ");
                query.append("usuario = ? ");
                query.append(" WHERE idEmpresa = ? AND id = ?");

                try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                    // estoqueAtual is overwritten with the product's new stock as an absolute
                    // value, not added to the current one.
                    pst.setBigDecimal(1, produto.getEstoqueNovo());
                    pst.setBigDecimal(2, produto.getEstoqueMin());
                    pst.setBigDecimal(3, produto.getVlrCusto());
                    pst.setBigDecimal(4, produto.getVlrMargem());
                    pst.setBigDecimal(5, produto.getVlrVenda());
                    pst.setLong(6, usuarioAtual.getId());
                    pst.setLong(7, empresaAtual.getId());
                    pst.setLong(8, produto.getId());
                    pst.execute();
                }
                // There is one movement row per item, marked as moving stock ("S"). It keeps the
                // stock before and after the change for history.
                try (PreparedStatement pstm = conn.prepareStatement("INSERT INTO movdocs (idEmpresa, tipoDoc, numero, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, dataMov, horaMov, serie, idCliForn, nomeCliForn, unMed, estAnterior, estAtual, situacao, movEstoque, sequencia, usuario) VALUES (?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,?)")) {
                    pstm.setLong(1, empresaAtual.getId());
                    pstm.setInt(2, DocUtil.TipoDoc.AE.getCodigo());
                    pstm.setInt(3, proxNumero);
                    pstm.setLong(4, mov.getIdProduto());
                    pstm.setString(5, mov.getNomeProduto());
                    pstm.setString(6, mov.getTipo().name());
                    pstm.setBigDecimal(7, mov.getQuantidade());
                    pstm.setBigDecimal(8, mov.getVlrUnitario());
                    pstm.setString(9, DocUtil.TipoDoc.AE.name());
                    pstm.setInt(10, 0);
                    pstm.setString(11, empresaAtual.getNome());
                    pstm.setString(12, mov.getUnMed());
                    pstm.setBigDecimal(13, mov.getEstAnterior());
                    pstm.setBigDecimal(14, mov.getEstAtual());
                    pstm.setInt(15, 1);
                    pstm.setString(16, "S");
                    pstm.setInt(17, mov.getSequencia());
                    pstm.setLong(18, usuarioAtual.getId());
                    pstm.execute();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar ajuste de estoque", ex).get();
        }
    }

}
