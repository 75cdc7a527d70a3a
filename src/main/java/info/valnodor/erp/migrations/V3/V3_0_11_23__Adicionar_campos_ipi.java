/*
 * Adds the aliqIPI column to classfiscal and the naoCalculaIPI column to natoper, each only when
 * it is missing. Two independent check-then-alter blocks run in order on the connection from
 * Flyway's context. In each, a count over information_schema.columns for the configured schema
 * decides whether the ALTER runs, so a database that already has a column is left alone.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_23__Adicionar_campos_ipi extends BaseJavaMigration {
	
	public String getDescription() {
        return "Adicionando campo 'pesagemCheckout' em produtos";
    }

	@Override
	public void migrate(Context context) throws Exception {
		
		// COUNT(*) yields exactly one row: 0 when the column is absent and 1 when it is present.
		// Binding the schema keeps same-named tables in other schemas out of the count.
		String sql = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'classfiscal' AND column_name = 'aliqIPI'";		
		
		try (PreparedStatement pst = context.getConnection().prepareStatement(sql);){		
			
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));	
			
			try (ResultSet rs = pst.executeQuery()){				
				
				if (rs.next()) {
					int total = rs.getInt("TOTAL");					
					if (total == 0) {
						// AFTER only sets the column's position, but it makes the ALTER fail if
						// aliqCOFINSEntrada does not exist.
						String alter = "ALTER TABLE `classfiscal` \n" + 
								"ADD COLUMN `aliqIPI` DECIMAL(10,2) NULL DEFAULT '0' AFTER `aliqCOFINSEntrada`;";
						try (PreparedStatement pst2 = context.getConnection().prepareStatement(alter);){
							pst2.execute();			
						}
					}
				}
			}
		}

		String sql2 = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'naoCalculaIPI'";
		
		try (PreparedStatement pst3 = context.getConnection().prepareStatement(sql2);){		
			
			pst3.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));	
			
			try (ResultSet rs = pst3.executeQuery()){				
				
				if (rs.next()) {
					int total = rs.getInt("TOTAL");					
					if (total == 0) {
						String alter = "ALTER TABLE `natoper` \n" + 
								"ADD COLUMN `naoCalculaIPI` TINYINT NULL DEFAULT '0' AFTER `naoMovimentaEstoque`;";
						try (
								PreparedStatement pst4 = context.getConnection().prepareStatement(alter);){
							pst4.execute();			
						}
					}
				}
				
			}

		}

	}
	
}
