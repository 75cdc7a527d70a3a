/*
 * Inserts one parametros row per company in empresas, pairing its id with the key
 * FOPCSISTEMA-GERAL-TIMEZONE and the value America/Sao_Paulo.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_83__Adicionar_parametro_Geral_TimeZone extends BaseJavaMigration {

    public String getDescription() {
        return "Adicionando controle remoto de acessos...";
    }

    public void migrate(Context context) throws Exception {
        StringBuilder queryMedidas = new StringBuilder();
        // With no column list, the selected values fill parametros columns in table order; IGNORE
        // skips rows that would duplicate an existing key instead of aborting.
        queryMedidas.append("INSERT IGNORE INTO `parametros`\n");
        queryMedidas.append("SELECT id, 'FOPCSISTEMA-GERAL-TIMEZONE', 'America/Sao_Paulo' FROM `empresas`");

        try (PreparedStatement stmt = context.getConnection().prepareStatement(queryMedidas.toString())) {
            stmt.execute();
        }
    }
}
