package info.valnodor.erp.controller;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.venda.Condicional;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

// Database queries and saves for documents, their items and events.
public class DocController  {

    /**
     * Counts documents of the current company with this type, number and series. Only zero versus
     * non-zero matters, so rows repeated by the join do not change the result. Returns false after
     * showing the dialog if the query fails.
     */
    public boolean isExiste(DocUtil.TipoDoc tipoDoc, int numero, String serie, Pessoa pessoa) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        var existe= false;
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM docs d" +
                                             " LEFT JOIN pessoas p ON d.idEmpresa = p.idEmpresa AND d.idCliForn = p.id" + (      (pessoa!=null)? " AND p.tipoPessoa = "+pessoa.getTipoPessoa().getCodigo() : "") +
                                             " WHERE d.idEmpresa = ?" +
                                             " AND d.tipoDoc = ? " +
                                             " AND d.numero = ? " +
                                             " AND d.serie = ? " + ((pessoa!=null)? " AND p.id = "+pessoa.getId() : "")) ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie );
            try(var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    existe= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documento existente", ex).get();
        }
        return existe;
    }

    /**
     * Returns the numbers in the inclusive range that are still NFCE_AGUARDANDO for this type and
     * series. For example, 10 to 12 can return [10, 12] if 11 is in another state. The list is
     * empty when nothing matches or the query fails.
     */
    public List<Integer> findDocInutilizar(DocUtil.TipoDoc tipoDoc, String serie, int numeroInicial, int numeroFinal) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<Integer> numeros = new ArrayList<>();
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT d.numero FROM docs d" +
                                            " WHERE d.idEmpresa = ?" +
                                            " AND d.tipoDoc = ? " +
                                            " AND d.serie = ? " +
                                            " AND d.situacao = "+ DocUtil.Situacao.NFCE_AGUARDANDO.getSituacao()+
                                            " AND d.numero BETWEEN ? AND ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setString(3, serie );
            pst.setInt(4, numeroInicial);
            pst.setInt(5, numeroFinal);
            try(var rs= pst.executeQuery()) {
                while (rs!=null && rs.next()) {
                    numeros.add(rs.getInt("d.numero"));
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documentos existentes para inutilização", ex).get();
        }
        return numeros;
    }

    /**
     * Uses the caller's connection and only closes its own statement, so the check can run inside
     * a transaction the caller still holds open.
     */
    public boolean isExiste(Connection conn, DocUtil.TipoDoc tipoDoc, int numero, String serie) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var existe= false;
        try (var pst= conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM docs d " +
                                            "WHERE d.idEmpresa = ?  AND d.tipoDoc = ? AND d.numero = ? AND d.serie = ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie);
            try (var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    existe= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar documento existente", ex).get();
        }
        return existe;
    }

    /**
     * Takes the raw type code, not the enum. True when at least one item of the document is marked
     * movEstoque = 'S'.
     */
    public boolean isMovimentouEstoque(int tipoDoc, int numero, String serie) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var movimentou= false;
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT COUNT(*) as TOTAL FROM movdocs " +
                                           "WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? AND movEstoque = 'S'") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc);
            pst.setInt(3, numero);
            pst.setString(4, serie );
            try(var rs= pst.executeQuery()) {
                if(rs!=null && rs.next()) {
                    movimentou= rs.getInt("TOTAL")!=0;
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao verificar se documento movimentou estoque", ex).get();
        }
        return movimentou;
    }

    /**
     * Always returns a Doc carrying the entry's number, series and type. When no header row
     * exists, client, date and total stay unset and the item list comes back empty. Items arrive
     * in database order, since there is no ORDER BY.
     */
    public Doc findListarItens(Caixa lancamento) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var doc= new Doc();
        doc.setNumero(lancamento.getNumero());
        doc.setSerie(lancamento.getSerie());
        doc.setTipoDoc(lancamento.getTipoDoc());
        try(var conn= Database.get();
            var pst= conn.prepareStatement("SELECT idCliForn, nomeCliForn, vlrTotal, dataEmissao FROM docs" +
                                                  " WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? ") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, lancamento.getTipoDoc().getCodigo());
            pst.setInt(3, lancamento.getNumero());
            pst.setString(4, lancamento.getSerie() );
            try(var rs= pst.executeQuery()) {
                if(rs.next()) {
                    doc.setIdCliForn(rs.getLong("idCliForn"));
                    doc.setNomeCliForn(rs.getString("nomeCliForn"));
                    doc.setDataEmissao(rs.getObject("dataEmissao", LocalDate.class));
                    doc.setVlrTotal(rs.getBigDecimal("vlrTotal"));
                }
            }
            List<MovDoc> movdocs = new ArrayList<>();
            try (var pst1= conn.prepareStatement("SELECT idProduto, nomeProduto, quantidade, vlrUnitario, unMed, sequencia FROM movdocs" +
                                                      " WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ? ") ) {
                pst1.setLong(1, empresaAtual.getId());
                pst1.setInt(2, lancamento.getTipoDoc().getCodigo());
                pst1.setInt(3, lancamento.getNumero());
                pst1.setString(4, lancamento.getSerie() );
                try(var rs= pst1.executeQuery()) {
                    while(rs.next()) {
                        var movdoc= new MovDoc();
                        movdoc.setSequencia(rs.getInt("sequencia"));
                        movdoc.setIdProduto(rs.getLong("idProduto"));
                        movdoc.setNomeProduto(rs.getString("nomeProduto"));
                        movdoc.setUnMed(rs.getString("unMed"));
                        movdoc.setQuantidade(rs.getBigDecimal("quantidade"));
                        movdoc.setVlrUnitario(rs.getBigDecimal("vlrUnitario"));
                        // The item total is computed here, not read from the table. For example,
                        // 2.5 × 4.00 gives 10.000, because BigDecimal adds the scales 1 + 2.
                        movdoc.setVlrTotal(movdoc.getQuantidade().multiply(movdoc.getVlrUnitario()));
                        movdocs.add(movdoc);
                    }
                }
            }
            doc.setMovdocs(movdocs);
        } catch(Exception ex) {
            DialogException.open("Problemas ao obter documento para listar os itens", ex).get();
        }
        return doc;
    }

    /**
     * The LEFT JOIN keeps items whose product row is gone; their barcode is then null. The value
     * set on each entry is the unit price, not the line total.
     */
    public List<Condicional> findListarItensCondicional(Doc entity) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        var lista= new ArrayList<Condicional>();
        try(var conn= Database.get();
            var pst= conn.prepareStatement(
                    "SELECT m.sequencia, m.idProduto, p.codBarras, m.nomeProduto, m.quantidade, m.vlrUnitario" +
                            " FROM movdocs m" +
                            " LEFT JOIN produtos p ON m.idEmpresa = p.idEmpresa AND p.id = m.idProduto " +
                            " WHERE m.idEmpresa = ? AND m.tipoDoc = ? AND m.numero = ? AND m.serie = ?") ) {
            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, entity.getTipoDoc().getCodigo());
            pst.setInt(3, entity.getNumero());
            pst.setString(4,entity.getSerie());
            try(var rs= pst.executeQuery()) {
                while (rs.next()) {
                    Condicional produto= new Condicional();
                    produto.setSequencia(rs.getInt("m.sequencia"));
                    produto.setIdProduto(rs.getLong("m.idProduto"));
                    produto.setCodBarras(rs.getString("p.codBarras"));
                    produto.setNomeProduto(rs.getString("m.nomeProduto"));
                    produto.setQuantidade(rs.getBigDecimal("m.quantidade"));
                    produto.setValor(rs.getBigDecimal("m.vlrUnitario"));
                    lista.add(produto);
                }
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao obter lista de condicional", ex).get();
        }
        return lista;
    }

    /**
     * Sets the status flag of one document. True is returned even when no row matched, since the
     * update count is not checked.
     */
    public boolean saveAtendimento(Doc entity, boolean status) {
        var empresaAtual= FrmPrincipal.getEmpresaAtual();
        try(Connection conn= Database.get()) {
            conn.setAutoCommit(false);
            try(PreparedStatement pst= conn.prepareStatement("UPDATE docs SET status = ? WHERE idEmpresa = ? AND tipoDoc = ? AND numero=? AND serie=?")) {
                pst.setBoolean(1,status);
                pst.setLong(2,empresaAtual.getId());
                pst.setInt(3, entity.getTipoDoc().getCodigo());
                pst.setInt(4, entity.getNumero());
                pst.setString(5, entity.getSerie());
                pst.execute();
            } catch(Exception ex) {
                DialogException.open("Problemas ao consultar estoque atual do produto", ex).get();
                // Rolls back and restores autocommit before returning, so the connection is not
                // left mid-transaction.
                conn.rollback();
                conn.setAutoCommit(true);
                return false;
            }
            // Commits the single update and puts the connection back in autocommit mode.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
            return true;
        } catch(Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
        }
        return false;
    }

    public boolean saveEvento(DocEvento entity) {
        try(var conn= Database.get()) {
            conn.setAutoCommit(false);
            // On a key clash only xEvento and xMotivo are overwritten; every other column keeps
            // the values stored first.
            try(var pst= conn.prepareStatement(
                    "INSERT INTO docs_eventos (idEvento, chNFe, cOrgao, tpAmb, cnpjDest, dhEvento, tpEvento, nSeqEvento," +
                            " protocolo, xEvento, xMotivo, procEvento)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)" +
                            " ON DUPLICATE KEY UPDATE xEvento = VALUES(xEvento)," +
                            "\nxMotivo = VALUES(xMotivo);")) {
                pst.setString(1, entity.getIdEvento());
                pst.setString(2, entity.getChNFe());
                pst.setString(3, entity.getcOrgao());
                pst.setInt(4, entity.getTpAmb());
                pst.setString(5, entity.getCnpjDest());
                pst.setObject(6, entity.getDhEvento());
                pst.setString(7, entity.getTpEvento());
                pst.setInt(8, entity.getnSeqEvento());
                pst.setString(9, entity.getProtocolo());
                pst.setString(10, entity.getxEvento());
                pst.setString(11, entity.getxMotivo());
                pst.setString(12, entity.getProcEvento());
                pst.execute();
            } catch(Exception ex) {
                DialogException.open("Problemas ao salvar evento", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch(Exception ex) {
            DialogException.open("Problemas ao finalizar alterações do condicional", ex).get();
        }
        return false;
    }
}
