package info.valnodor.erp.infra;

import info.valnodor.erp.ErpApplication;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared set of credentials and one shared connection back every instance and every call to
 * get(), because all four fields below are static; the last writer wins.
 */
public class Database {
	private static final Logger log = LoggerFactory.getLogger(Database.class);
	
    private static String URL;
    private static String USERNAME;
    private static String PASSWORD;
    private static Connection connection;

    /**
     * Reads the host properties, falling back to a local default for each, and opens the
     * connection at once. Setters called afterwards do not change this connection.
     */
    public Database() throws SQLException {
    	URL = "jdbc:mysql://"+ErpApplication.EProp.prop().getString("host.name", "localhost")+":"+ErpApplication.EProp.prop().getString("host.port", "3306")+"/"+ErpApplication.EProp.prop().getString("host.database", "sistema")+"?useLegacyDatetimeCode=false&serverTimezone=America/Sao_Paulo&useUnicode=true&characterEncoding=utf-8&allowPublicKeyRetrieval=true&sslMode=PREFERRED&sessionVariables=sql_mode='NO_ENGINE_SUBSTITUTION'&jdbcCompliantTruncation=false"+ErpApplication.EProp.prop().getString("host.params", "");
        USERNAME = ErpApplication.EProp.prop().getString("host.user", "root");
        PASSWORD = ErpApplication.EProp.prop().getString("host.password", "CHANGE_ME");
       setConnection();
    }
    
    /*
     * Metodo geral para obter uma conexão com o banco de dados
     */
    public static synchronized Connection get() throws SQLException {
    	// Each call opens a new connection and replaces the shared one, so a connection stored by
    	// the constructor or an earlier call is no longer reachable here. It is synchronized, so a
    	// call on another thread cannot replace it before it is returned and hand one connection to two
    	// callers, where the first to close it breaks the other's result set.
    	try {
    		URL = "jdbc:mysql://"+ErpApplication.EProp.prop().getString("host.name", "localhost")+":"+ErpApplication.EProp.prop().getString("host.port", "3306")+"/"+ErpApplication.EProp.prop().getString("host.database", "sistema")+"?serverTimezone=America/Sao_Paulo&useUnicode=true&characterEncoding=utf-8&allowPublicKeyRetrieval=true&sslMode=PREFERRED"+ErpApplication.EProp.prop().getString("host.params", "");
            USERNAME = ErpApplication.EProp.prop().getString("host.user", "root");
            PASSWORD = ErpApplication.EProp.prop().getString("host.password", "CHANGE_ME");
    		Class.forName("com.mysql.cj.jdbc.Driver");
			connection = DriverManager.getConnection(URL, USERNAME, PASSWORD);
		} catch (ClassNotFoundException ex) {
			JOptionPane.showMessageDialog(null, "Library para conexão com o banco de dados não encontrada, motivo:\n" + ex.getMessage(), "Erro ao iniciar conexão", JOptionPane.ERROR_MESSAGE);
		}
    	
		// If the driver class is missing, the dialog is shown and the previously stored connection
		// is returned, or null if none was ever opened.
		return connection;
    	
    }
    
    public String getUrl() {
		return URL;
	}

	public String getUserName() {
		return USERNAME;
	}

	public String getPassword() {
		return PASSWORD;
	}
	
	public void setUrl(String url) {
		URL = url;
	}

	public void setUserName(String userName) {
		USERNAME = userName;
	}

	public void setPassword(String password) {
		PASSWORD = password;
	}

	private void setConnection() throws SQLException {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			connection = DriverManager.getConnection(URL, USERNAME, PASSWORD);
		} catch (ClassNotFoundException ex) {
			JOptionPane.showMessageDialog(null, "Library para conexão com o banco de dados não encontrada, motivo:\n" + ex.getMessage(), "Erro ao iniciar conexão", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public void close() throws SQLException {
		connection.close();
	}
	
}
