/*
 * Flyway Java migration that adds the nullable TINYINT column transacaoTefConfirmada to
 * pagamentos, placed right after transacaoTef. It first counts matching rows in
 * information_schema.columns for the configured schema, and alters the table only when none are
 * found, so a second run does nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_53__Adicionar_campo_transacaoTefConfirmada_pagamentos extends BaseJavaMigration {

  public String getDescription() {
      return "Adicionando campo 'transacaoTefConfirmada' em docs";
  }

  public void migrate(Context context) throws Exception {
      
      //Verificar se ja existe
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'transacaoTefConfirmada'")) {
                // The schema comes from host.database, defaulting to "sistema"; a column present
                // only in another schema is not seen.
                pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        int total = rs.getInt("TOTAL");
                        // columns has one row per column, so the count here is 0 or 1.
                        if (total == 0) {
                                try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                                    "ALTER TABLE `pagamentos` \n" +
                                    "ADD COLUMN `transacaoTefConfirmada` TINYINT NULL AFTER `transacaoTef`;")) {                            
                                    pst2.execute();                                    
                                };
                        }
                    }
                }
            }
  }
  
}
