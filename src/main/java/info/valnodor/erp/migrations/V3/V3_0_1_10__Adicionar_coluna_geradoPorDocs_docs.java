/*
 * Adds the nullable TINYINT column geradoPorDocs to docs, defaulting to 0 and placed after vIPI.
 * It does so only when information_schema.columns shows the column missing from the configured
 * schema, so rerunning against a database that already has it changes nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_10__Adicionar_coluna_geradoPorDocs_docs extends BaseJavaMigration {

	static final Logger log = Logger.getLogger("Migrate");
	
	public String getDescription() {
	      return "Adicionando indIntermed na docs";
	}
	
	@Override
	public void migrate(Context context) throws Exception {
		
		// COUNT(*) always returns one row, so rs.next() holds and the test rests on the total: 0
		// runs the ALTER and 1 skips it.
		String sql = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'geradoPorDocs'";
		
		try (PreparedStatement pst = context.getConnection().prepareStatement(sql);){

			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try ( ResultSet rs = pst.executeQuery(); ){
				 if (rs.next()) {
					 int total = rs.getInt("TOTAL");
					 if (total == 0) {

						String altera = "ALTER TABLE `docs` \n" + 
								"ADD COLUMN `geradoPorDocs` TINYINT NULL DEFAULT 0 AFTER `vIPI`;";

						try ( PreparedStatement pstUPdate = context.getConnection().prepareStatement(altera);){
							pstUPdate.execute();
						}
					 }
				 }
				 
			}	

		}

		
	}
	
}
