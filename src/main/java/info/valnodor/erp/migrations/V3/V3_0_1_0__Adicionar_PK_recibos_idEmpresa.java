/*
 * Makes recibos keyed per company. When idEmpresa is missing, it is added and the primary key
 * becomes (idEmpresa, id); then a foreign key to empresas is added if absent. The two steps are
 * checked separately, so a run that stopped after the column change still gets the constraint on
 * the next attempt.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_0__Adicionar_PK_recibos_idEmpresa extends BaseJavaMigration {

	public String getDescription() {
	      return "Adicionando idEmpresa em recibos";
	}
	
	@Override
	public void migrate(Context context) throws Exception {
		
		// The column changes run only when recibos has no idEmpresa column in the configured schema,
		// so a rerun skips them.
		String sql = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'recibos' AND column_name = 'idEmpresa'";
		
		try (
				PreparedStatement pst = context.getConnection().prepareStatement(sql);){
			
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try ( ResultSet rs = pst.executeQuery(); ){

			    if (rs.next()) {
			        int total = rs.getInt("TOTAL");
			        if (total == 0) {
			        	
						// All existing receipts get idEmpresa 1 from the default. In the same
						// statement, id is redefined, dropping any AUTO_INCREMENT, before the old
						// key is dropped.
						String altera = "ALTER TABLE `recibos` \n" + 
								"ADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\n" + 
								"CHANGE COLUMN `id` `id` INT(11) NOT NULL,\n" + 
								"DROP PRIMARY KEY,\n" + 
								"ADD PRIMARY KEY (`idEmpresa`, `id`);\n" + 
								";";
						
						try ( PreparedStatement pst1 = context.getConnection().prepareStatement(altera); ){
							pst1.execute();
						}
						
			        }
			        // Adding the constraint fails if any receipt refers to a company id missing
			        // from empresas, including the default 1. With NO ACTION, MySQL refuses to
			        // delete or renumber a company that still has receipts.
			        if (!Migration.hasForeignKey(context.getConnection(), "recibos", "FK_RECIBOS_EMPRESAS")) {
						String altera = "ALTER TABLE `recibos` \n" + 
								"ADD CONSTRAINT `FK_RECIBOS_EMPRESAS`\n" + 
								"  FOREIGN KEY (`idEmpresa`)\n" + 
								"  REFERENCES `empresas` (`id`)\n" + 
								"  ON DELETE NO ACTION\n" + 
								"  ON UPDATE NO ACTION;";
						
						try ( PreparedStatement pst1 = context.getConnection().prepareStatement(altera); ){
							pst1.execute();
						}
			        }
			    }
			    
			}
			
		}		
		
	}
	
}
