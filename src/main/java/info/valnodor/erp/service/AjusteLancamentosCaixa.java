/*
 * Repairs cash data for the current company with three SQL steps on one connection. Auto-commit is
 * switched off, so the steps form a single transaction. Payment rows are deleted first, then
 * negative cash entries, and finally each remaining cash entry is set to its document total. A
 * failure in any step shows an error dialog and rolls back everything done so far, including
 * earlier steps. executar reports the outcome inverted: true means a failure, false means the work
 * was committed.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * - Remove os pagamentos "protegidos", a partir da segunda parcela onde existe troco;
 * - Remove os lançamentos negativos referente a troco no caixa;
 * - Compara o total do documento com o valor de entrada (única) de caixa, caso seja divergente,
 *   atualizar o valor de entrada para igualar ao total do documento;
 */
public class AjusteLancamentosCaixa {
    private final static Logger log = LoggerFactory.getLogger("AjusteLancamentosCaixa");

    /**
     * Updates the progress message before each step; the steps must stay in this order because the
     * last one counts payments left after the first.
     */
    public static boolean executar(FrmStatusProgress progress) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            // With auto-commit off, each catch's rollback also undoes the steps that already
            // succeeded, and auto-commit is set back to true before the connection is closed.
            conn.setAutoCommit(false);
            try {
                progress.setMensagem("Corrigindo pagamentos, aguarde...");
                corrigirPagamentos(conn, empresaAtual.getId());
            } catch (Exception e) {
                DialogException.open("Problemas ao corrigir pagamentos", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                progress.setMensagem("Corrigindo lançamentos de caixa, aguarde...");
                corrigirLancamentosNegativoCaixa(conn, empresaAtual.getId());
            } catch (Exception e) {
                DialogException.open("Problemas ao corrigir lançamentos negativos", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            try {
                progress.setMensagem("Revalidando lançamentos de caixa, aguarde...");
                corrigirLancamentosCaixa(conn, empresaAtual.getId());
            } catch (Exception e) {
                DialogException.open("Problemas ao corrigir lançamentos de caixa", e).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Nothing above sets auto-commit back to true on the success path, so this commit
            // always runs.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // Catches errors from getting the connection, switching auto-commit or committing;
            // there is no explicit rollback here, and try-with-resources closes the connection.
            DialogException.open("Problemas ao realizar correção de lançamentos de caixa com troco", ex).get();

            return true;
        }
        return false;
    }

    /**
     * The WHERE filters on d columns, so the LEFT JOIN acts as an inner join. For a cash-sale
     * document (tipoDoc 4, condPag 0) whose 'Caixa' parcels 1, 2 and 3 all have change, parcels 2
     * and 3 are deleted and parcel 1 is kept.
     */
    private static void corrigirPagamentos(Connection conn, Long idEmpresa) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement("""
            DELETE p FROM pagamentos p
            left join docs d on p.idEmpresa = d.idEmpresa and p.tipoDoc = d.tipoDoc and p.numero = d.numero and p.serie = d.serie
            where d.idEmpresa = ?
            and d.condPag = 0
            and d.tipoDoc = 4
            and p.parcela <> 1
            and p.tipo = 'Caixa'
            and p.vlrTroco > 0"""))
        {
            pst.setLong(1, idEmpresa);
            pst.execute();            
        };
    }

    /**
     * Deletes every negative cash entry of the company, whatever document it belongs to.
     */
    private static void corrigirLancamentosNegativoCaixa(Connection conn, Long idEmpresa) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement("""
            delete from caixa \s
            where idEmpresa = ?
            and vlrEntrada < 0"""))
        {
            pst.setLong(1, idEmpresa);
            pst.execute();            
        };
    }

    /**
     * Picks documents with tipoDoc 4, condPag 0 and non-zero change that have exactly one payment
     * left (HAVING pags = 1) and whose cash entry differs from vlrTotal. The c.vlrEntrada
     * comparison is NULL for documents with no caixa row, so those are excluded. Example: a total
     * of 50 with change 10 and an entry of 60 is set to 50.
     */
    private static void corrigirLancamentosCaixa(Connection conn, Long idEmpresa) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement("""
            select\s
            (select count(*) from pagamentos p where p.idEmpresa = d.idEmpresa and p.tipoDoc = d.tipoDoc and p.numero = d.numero and p.serie = d.serie) as pags,
            d.tipoDoc, d.numero, d.serie, d.dataEmissao, d.vlrTotal, d.vlrTroco, c.vlrEntrada from docs d
            left join caixa c on d.idEmpresa = c.idEmpresa and d.tipoDoc = c.tipoDoc and d.numero = c.numero
            and d.serie = c.serie
            where d.idEmpresa = ?
            and d.vlrtroco <> 0
            and d.tipoDoc= 4
            and d.condPag = 0
            and d.vlrTotal <> c.vlrEntrada
            group by pags, d.tipoDoc, d.numero, d.serie, d.dataEmissao, d.vlrTotal, d.vlrTroco, c.vlrEntrada
            having pags = 1
            order by d.dataEmissao asc"""))
        {
            pst.setLong(1, idEmpresa);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs != null && rs.next()) {
                    final BigDecimal vlrTotal = rs.getBigDecimal("d.vlrTotal");
                    // Opens one update statement per selected document and changes only caixa rows
                    // of tipo 'R' with the same key.
                    try (PreparedStatement pst2 = conn.prepareStatement(
                        """
                        update caixa set vlrEntrada = ?
                        where idEmpresa = ?
                        and tipoDoc =  ?
                        and numero = ?
                        and serie = ?
                        and tipo = 'R'""")) {
                        pst2.setBigDecimal(1, vlrTotal);
                        pst2.setLong(2, idEmpresa);
                        pst2.setInt(3, rs.getInt("d.tipoDoc"));
                        pst2.setInt(4, rs.getInt("d.numero"));
                        pst2.setString(5, rs.getString("d.serie"));
                        pst2.execute();
                    };
                }
            }
        };
    }
}
