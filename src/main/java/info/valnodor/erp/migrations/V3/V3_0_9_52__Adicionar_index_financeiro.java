/*
 * Flyway Java migration that adds the composite index idx_filtros_exibicao on financeiro (parcela,
 * serie, numero, tipoDoc, idEmpresa). It first asks information_schema.statistics whether an index
 * with that name already exists in the configured schema, and runs the ALTER only when none is
 * found. Running it against a database that already has the index therefore changes nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_52__Adicionar_index_financeiro extends BaseJavaMigration {

    public String getDescription() {
        return "Adicionando index financeiro";
    }

    public void migrate(Context context) throws Exception {
        
        //Verificar se ja existe
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.statistics " +
                                "WHERE table_schema = ? AND table_name = 'financeiro' AND index_name = 'idx_filtros_exibicao'")) {
                // The schema name comes from the host.database property, falling back to
                // "sistema", so the check only sees indexes in that schema.
                pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        int total = rs.getInt("TOTAL");
                        // statistics holds one row per indexed column, so an existing five-column
                        // index counts 5, not 1; only a count of zero triggers the ALTER.
                        if (total == 0) {
                                try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                                        "ALTER TABLE `financeiro` ADD INDEX `idx_filtros_exibicao` (`parcela`, `serie`, `numero`, `tipoDoc`, `idEmpresa`);")) {                            
                                    pst2.execute();                                    
                                };            
                        }
                    }
                }
            }
        
    }
  
}
