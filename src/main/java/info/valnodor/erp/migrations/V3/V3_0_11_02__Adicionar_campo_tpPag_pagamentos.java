/*
 * Adds tpPag, a nullable VARCHAR(2), to pagamentos after tipo. It fills the column by copying
 * tpPag from the formapagamento row that each payment references through idFormaPag. Both steps
 * run only on the run where information_schema shows the column missing, so payments saved
 * afterwards are not rewritten here.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_02__Adicionar_campo_tpPag_pagamentos extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'tpPag' em pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'tpPag'")) {
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // This must run before the update below, which writes into this column,
                        // and tipo must already exist for the AFTER position.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `pagamentos` \n" +
                                        "ADD COLUMN `tpPag` VARCHAR(2) NULL AFTER `tipo`;"
                        )) {
                            alterStatement.execute();
                        }
                        // The LEFT JOIN keeps payments whose idFormaPag is null or matches no
                        // formapagamento row, and sets their tpPag to NULL. A payment with
                        // idFormaPag 3 takes the tpPag of formapagamento id 3. There is no WHERE
                        // clause, so every pagamentos row is written.
                        try (PreparedStatement updateStatement = context.getConnection().prepareStatement(
                                "update pagamentos p \n" +
                                        "left join formapagamento fp on p.idFormaPag = fp.id\n" +
                                        "set p.tpPag = fp.tpPag"
                        )) {
                            updateStatement.execute();
                        }
                    }
                }
            }
        }
    }
}
