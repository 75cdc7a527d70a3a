/*
 * Replaces the surrogate id key of docs_resumo with a composite primary key, but only when
 * information_schema finds the id column in the configured schema. Rows that share a chave are
 * first reduced to the one with the lowest id, and then the key is changed.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_9__Remover_id_docs_resumo extends BaseJavaMigration {

	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Remover id de 'docs_resumo'";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		int total = 0;
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs_resumo' AND column_name = 'id'")){
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					total = rs.getInt("TOTAL");
					// A count of 1 means id is still there; once it has been dropped the count is
					// 0 and a rerun does nothing.
					if (total == 1) {
						// Runs before the ALTER so rows duplicated on chave are gone when the new
						// key is built: ids 4 and 9 with the same chave keep 4. The derived table
						// lets MySQL read docs_resumo inside a delete from it.
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("delete from docs_resumo\n"
								+ " where id not in (select pid from (select min(id) as pid from docs_resumo group by chave) as id)")) {
							pst2.execute();
						}
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `docs_resumo` \n"
								+ "DROP COLUMN `id`,\n"
								+ "DROP PRIMARY KEY,\n"
								+ "ADD PRIMARY KEY (`serie`, `numero`, `cnpjCpf`, `ie`, `chave`, `idEmpresa`);\n;")) {
							pst2.execute();
						}
					}
				}
			}
		}

	}

}
