/*
 * Seeds one parametros row for each empresas row, pairing that row's id with the key
 * FOPCSISTEMA-NFCe-CONTINGENCIAOFFLINE and the value 'false'.
 */
package info.valnodor.erp.migrations.V3;

import org.flywaydb.core.api.migration.BaseJavaMigration;

public class V3_0_9_50__Adicionar_parametro_Contingencia_Offline extends BaseJavaMigration {
    
    @Override
    public String getDescription() {
        return "Adicionando controle remoto de acessos...";
    }
    
    @Override
    public void migrate(final org.flywaydb.core.api.migration.Context context) throws Exception {
        final StringBuilder query = new StringBuilder();
        // INSERT IGNORE leaves rows that collide with an existing key untouched; with no column
        // list, the three selected values fill the parametros columns by position.
        query.append("INSERT IGNORE INTO `parametros`\n");
        query.append("SELECT id, 'FOPCSISTEMA-NFCe-CONTINGENCIAOFFLINE', 'false' FROM `empresas`");
        try (final java.sql.PreparedStatement statement = context.getConnection().prepareStatement(query.toString())) {
            statement.execute();
        }
    }
    
}
