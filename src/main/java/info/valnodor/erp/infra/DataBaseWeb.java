/*
 * Opens MySQL connections to the CRM database using host, port, schema, user and password read
 * from ErpConfig. All state is static, so every instance and the static get() share one url, one
 * pair of credentials and one connection. Whichever call ran last decides what getConnection() and
 * close() act on. The constructor connects at once, while get() rebuilds the settings from config
 * and opens a new connection on each call.
 */
package info.valnodor.erp.infra;

import info.valnodor.erp.util.ErpConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataBaseWeb {
	private static final Logger log = LoggerFactory.getLogger(DataBaseWeb.class);
	private static String url;
	private static String userName; 
	private static String password;
	private static Connection connection;
	
	/**
	 * Field initializers run before the constructor body, so this URL is already built when the
	 * constructor copies it into the shared url.
	 */
	private final String DATABASE_URL= 
      "jdbc:mysql://" + ErpConfig.getProperty("host.crm.name") + ":" 
                      + ErpConfig.getProperty("host.crm.port") + "/" 
		  	          + ErpConfig.getProperty("host.crm.database") 
					  + "?useLegacyDatetimeCode=false&serverTimezone=America/Bahia";
	
	public DataBaseWeb() throws SQLException {
		
		url = DATABASE_URL;
		userName = ErpConfig.getProperty("host.crm.user");
		password = ErpConfig.getProperty("host.crm.password");
		setConnection();
	}
	
	/**
	 * Each call opens a new connection and stores it in the shared field, replacing any connection
	 * an instance opened. If the driver class is missing, it shows an error dialog and returns the
	 * previous shared connection, which is null if none was opened yet. A SQLException from
	 * DriverManager propagates to the caller.
	 */
	public static Connection get() throws SQLException  {
		try {
			url = "jdbc:mysql://" + ErpConfig.getProperty("host.crm.name") + ":" 
                      + ErpConfig.getProperty("host.crm.port") + "/" 
		  	          + ErpConfig.getProperty("host.crm.database") 
					  + "?useLegacyDatetimeCode=false&serverTimezone=America/Bahia";
			
			userName = ErpConfig.getProperty("host.crm.user");
			password = ErpConfig.getProperty("host.crm.password");
			Class.forName("com.mysql.cj.jdbc.Driver");
			
			connection = DriverManager.getConnection(url, userName, password);
		} catch (ClassNotFoundException ex) {
			JOptionPane.showMessageDialog(null, "Library para conexão com o banco de dados não encontrada, motivo:\n" + ex.getMessage(), "Erro ao iniciar conexão", JOptionPane.ERROR_MESSAGE);
		} 
		
		return connection;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * The setters write the static fields, so every instance sees the change. No connection is
	 * reopened, and the next get() overwrites these values from config.
	 */
	public void setUrl(String url) {
		DataBaseWeb.url = url;
	}
	
	public void setUserName(String userName) {
		DataBaseWeb.userName = userName;
	}
	
	public void setPassword(String password) {
		DataBaseWeb.password = password;
	}

    private void setConnection() throws SQLException {
		connection = DriverManager.getConnection(url, userName, password);
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	/**
	 * Closes the shared connection, which may have been opened by get() or by another instance.
	 */
	public void close() throws SQLException {
		connection.close();
	}
	
}
