/*
 * Adds two columns to formapagamento and two TEXT columns to pagamentos, each table behind its own
 * information_schema guard. The two blocks are independent. Each probes one column and, when it is
 * absent, runs a single ALTER that adds two columns together.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_18__Adicionar_campo_utilizarConexaoTef extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo utilizarConexaoTef para pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // Only utilizarConexaoTef is probed; cnpjAdquirente is added in the same statement right
        // after it, so the two appear together or not at all.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = 'utilizarConexaoTef'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `formapagamento`\s
                                ADD COLUMN `utilizarConexaoTef` TINYINT NULL AFTER `dadosManualPos`,\s
                                ADD COLUMN `cnpjAdquirente` VARCHAR(18) NULL AFTER `utilizarConexaoTef`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
        // The pagamentos check runs regardless of the formapagamento result, so either change can
        // apply on its own.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'primeiraVia'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // segundaVia is positioned after primeiraVia, which is added by the same
                        // statement; V3_0_9_25 later places transacaoTef after segundaVia, so it
                        // relies on this block having run.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `pagamentos`\s
                                ADD COLUMN `primeiraVia` TEXT NULL AFTER `nossoNumero`,
                                ADD COLUMN `segundaVia` TEXT NULL AFTER `primeiraVia`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
