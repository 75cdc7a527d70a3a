/*
 * Brings the MySQL schema named by host.database up to date by running two Flyway runners in turn
 * with the same connection settings, and offers a query helper for migrations that add foreign
 * keys. The first runner applies scripts from info/valnodor/erp/migrations, and the second applies
 * db/migration with its own history table named flyway; the second starts only after the first
 * finishes. Each pending version's number and description are shown on the optional label and
 * logged before it runs. Any failure skips the remaining steps and goes to DialogException instead
 * of being thrown.
 */
package info.valnodor.erp.infra;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.callback.BaseCallback;
import org.flywaydb.core.api.callback.Callback;
import org.flywaydb.core.api.callback.Context;
import org.flywaydb.core.api.callback.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Migration {
	
	private static final Logger log = LoggerFactory.getLogger("Migration");
	
	public static void migrate(JLabel jlInfo){
		try{
			// This URL fixes serverTimezone=UTC, and host.params is appended raw at the end, so it
			// must start with &.
			String url = "jdbc:mysql://"+ErpApplication.EProp.prop().getString("host.name", "localhost")+":"+ErpApplication.EProp.prop().getString("host.port", "3306")+"/"+ErpApplication.EProp.prop().getString("host.database", "sistema")+"?useLegacyDatetimeCode=false&serverTimezone=UTC&useUnicode=true&characterEncoding=utf-8&allowPublicKeyRetrieval=true&sslMode=PREFERRED"+ErpApplication.EProp.prop().getString("host.params", "");
			String database = ErpApplication.EProp.prop().getString("host.database", "sistema");
			String userName = ErpApplication.EProp.prop().getString("host.user", "root");
			String password = ErpApplication.EProp.prop().getString("host.password", "CHANGE_ME");
			
			log.info("Iniciando migração com Flyway...");
			log.info("URL: " + url);
			log.info("Usuário: " + userName);
			
			// The first runner reads scripts under info/valnodor/erp/migrations and keeps history
			// in Flyway's default table. baselineOnMigrate lets it start on a schema that already
			// has tables but no history. Ignoring pending and missing versions stops validation
			// from failing when the applied history and the classpath scripts differ.
			Flyway flyway = Flyway.configure()
			        .cleanDisabled(true)  
			        .baselineOnMigrate(true)
			        .ignorePendingMigrations(true)
			        .ignoreMissingMigrations(true)
			        .callbacks(new Callback[]{new BaseCallback() {
			            @Override
			            public void handle(Event event, Context context) {
			                // Only BEFORE_EACH_MIGRATE is handled, so the label shows the version
			                // about to run, not one that has finished; a null label only skips the
			                // text.
			                if (event == Event.BEFORE_EACH_MIGRATE) {
			                    String execInfo = "[executando] "+context.getMigrationInfo().getVersion() + " - " + context.getMigrationInfo().getDescription();
			                	if (jlInfo != null) {
				                    jlInfo.setText(execInfo);
			                	}
			                    log.info(execInfo);
			                }
			            }
			        }})
			        .locations("classpath:info/valnodor/erp/migrations")  
			        .schemas(database)
			        .dataSource(url, userName, password)
			        .load();
			
			// It sets none of the first runner's ignore options, so those stay at Flyway's
			// defaults here, and because its history is kept in the table flyway, its versions are
			// counted apart from the first runner's.
			Flyway flyway2 = Flyway.configure()
					  .baselineOnMigrate(true) 
					  .table("flyway")
				        .callbacks(new Callback[]{new BaseCallback() {
				            @Override
				            public void handle(Event event, Context context) {
				                if (event == Event.BEFORE_EACH_MIGRATE) {
				                    String execInfo = "[executando] "+context.getMigrationInfo().getVersion() + " - " + context.getMigrationInfo().getDescription();
				                	if (jlInfo != null) {
					                    jlInfo.setText(execInfo);
				                	}
				                    log.info(execInfo);
				                }
				            }
				        }})
					  .locations("classpath:db/migration") 
				        .schemas(database)
					  .dataSource(url, userName, password)
					  .load();
			
			log.info("Iniciando migração Flyway...");
			flyway.migrate();  
			flyway2.migrate();
			log.info("Migração Flyway concluída com sucesso!");
		}catch (Exception ex) {
			DialogException.open("Problemas ao atualizar tabelas do sistema", ex).get();
		}
	}
	
	/**
	 * True when the table already has the named foreign key in this database (host.database), so a
	 * migration that stopped after its column change can add the key on a later run.
	 */
	public static boolean hasForeignKey(Connection conn, String tabela, String nome) throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.table_constraints "
				+ "WHERE table_schema = ? AND table_name = ? AND constraint_name = ? AND constraint_type = 'FOREIGN KEY'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			pst.setString(2, tabela);
			pst.setString(3, nome);
			try (ResultSet rs = pst.executeQuery()) {
				// COUNT(*) yields one row, so rs.next() is true here and the answer depends on
				// TOTAL being above zero.
				return rs.next() && rs.getInt("TOTAL") > 0;
			}
		}
	}
	
	private Migration(){
		
	}
	
}
