/*
 * Adds two nullable VARCHAR(20) columns to pagamentos in a single ALTER: nsuSitef after cAut, and
 * nsuHost after nsuSitef. Only nsuSitef is probed in information_schema, so the two columns are
 * treated as present or absent together. The probe uses the host.database schema, default
 * "sistema".
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_10_2__Adicionar_campo_nsu_pagamentos  extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'nsu' em pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'nsuSitef'")) {
            // The schema name has to match the connection's database, or the probe counts no
            // column and the ALTER runs again.
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // nsuHost is placed relative to nsuSitef, so both columns must be added in
                        // this one statement, and cAut must already exist in pagamentos. Existing
                        // rows get NULL in both new columns.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `pagamentos` \n" +
                                        "ADD COLUMN `nsuSitef` VARCHAR(20) NULL AFTER `cAut`,\n" +
                                        "ADD COLUMN `nsuHost` VARCHAR(20) NULL AFTER `nsuSitef`;"
                        )) {
                            alterStatement.execute();
                        }
                    }
                }
            }
        }
    }

}
