/*
 * Seeds the parameter FOPCSISTEMA-NFCOMPRA-FORMAPAGAMENTOXML with the text value 0 for the first
 * column's value 1.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_8__Adicionar_parametro_forma_pagamento_xml extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // INSERT IGNORE leaves an existing row with the same key untouched, so a repeat run does
        // not fail.
        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFCOMPRA-FORMAPAGAMENTOXML', '0')");
        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
        try(ps) {
            ps.execute();
        }
    }
}
