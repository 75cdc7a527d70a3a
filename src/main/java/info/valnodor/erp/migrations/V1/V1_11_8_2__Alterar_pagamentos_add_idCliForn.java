/*
 * Adds an idCliForn column to pagamentos and fills it from the matching docs row, but only when
 * information_schema shows the column is absent in the schema named by host.database (default
 * "sistema"). The UPDATE writes into the new column, so it must run after the ALTER. Both run
 * inside the zero-count branch, so the backfill happens only once, together with the column
 * creation.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_8_2__Alterar_pagamentos_add_idCliForn extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder sb = new StringBuilder();

        sb.append("ALTER TABLE `pagamentos` \n");
        // NOT NULL DEFAULT 0 gives existing rows 0 until the UPDATE below sets real values.
        sb.append("ADD COLUMN `idCliForn` INT UNSIGNED NOT NULL DEFAULT 0 AFTER `serie`;");

        try(PreparedStatement ps = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'idCliForn'")) {

            ps.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = ps.executeQuery()) {

                if (rs != null && rs.next()) {

                    int totalRegistros = rs.getInt("TOTAL");

                    if(totalRegistros == 0) {

                        try(PreparedStatement psAlterarAdicionarColuna = context.getConnection().prepareStatement(sb.toString())) {
                            psAlterarAdicionarColuna.execute();
                        }

                        // Payments are matched to docs on idEmpresa, tipoDoc, numero and serie. A
                        // payment with no matching document gets coalesce(NULL, 0), so it keeps 0
                        // and respects the NOT NULL column.
                        try(PreparedStatement psAtualizarRegistros = context.getConnection().prepareStatement("UPDATE pagamentos p\n" +
                                "LEFT JOIN docs d on p.tipoDoc = d.tipoDoc and p.numero = d.numero \n"+
                                "and p.serie = d.serie and p.idEmpresa = d.idEmpresa\n"+
                                "SET p.idCliForn = coalesce(d.idCliForn, 0);");) {
                            psAtualizarRegistros.execute();
                        }
                    }
                }
            }
        }
    }
}
