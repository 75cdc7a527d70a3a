/*
 * Adds idBanco and idFormaPag to caixa when idBanco is absent, then fills idFormaPag in three
 * passes whose order matters. Rows with serie '000' or '999' get 1 first. The pagfin pass only
 * touches rows still at 0, so it leaves those rows alone. The last pass copies from pagamentos for
 * rows whose idPgt is 0.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_70__Adicionar_colunas_idBanco_idFormaPag extends BaseJavaMigration {
    private static final Logger log = LoggerFactory.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando tabela equivalencia_natoper e equivalencia_sittrib";
    }

    public void migrate(Context context) throws Exception {
        // Only idBanco is checked; both columns are added in one ALTER, so if idBanco already
        // exists neither column is added.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'caixa' AND column_name = 'idBanco'")) {
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");

                    if (total == 0) {
                        // DEFAULT 0 fills every existing row with 0, which the pagfin pass below
                        // treats as "not yet set".
                        try (PreparedStatement stmtAlter = context.getConnection().prepareStatement("ALTER TABLE `caixa` \n" +
                                                                                                            "ADD COLUMN `idBanco` INT(11) NULL DEFAULT 0 AFTER `idCaixa`,\n" +
                                                                                                            "ADD COLUMN `idFormaPag` INT(11) NULL DEFAULT 0 AFTER `idBanco`;")) {
                            stmtAlter.execute();
                        }
                    }
                }
            }
        }

        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                                                "UPDATE caixa SET idFormaPag = 1 WHERE serie IN('000', '999')")) {
            stmt.execute();
        }

        // Rows are matched on company, idPgt to pgt, parcela, numero and serie. With the left
        // join, a qualifying caixa row that has no pagfin match receives NULL rather than keeping
        // 0.
        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                                                "UPDATE caixa c " +
                                                "left join pagfin p on c.idEmpresa = p.idEmpresa and c.idPgt = p.pgt and c.parcela = p.parcela and c.numero = p.numero and c.serie = p.serie " +
                                                "SET c.idFormaPag = p.idFormaPag " +
                                                "WHERE c.idPgt <> 0 and c.idFormaPag = 0 ")) {
            stmt.execute();
        }

        // Rows are matched on company, numero, serie and tipoDoc. The condition p.tipo = 'Caixa'
        // requires a matching pagamentos row, so unmatched caixa rows stay unchanged despite the
        // left join.
        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                                                "UPDATE caixa c " +
                                                "left join pagamentos p on c.idEmpresa = p.idEmpresa and c.numero = p.numero and c.serie = p.serie and c.tipoDoc = p.tipoDoc " +
                                                "SET c.idFormaPag = p.idFormaPag " +
                                                "WHERE c.idPgt = 0 and c.tipoDoc <> 0 and p.tipo = 'Caixa'")) {
            stmt.execute();
        }

    }
}
