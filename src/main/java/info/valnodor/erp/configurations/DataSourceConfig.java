/*
 * Builds the MySQL connection pool used by Spring as a DataSource bean. Host, port, user,
 * encrypted password and database name come from the application property store, each with a
 * default. The password is decrypted with the injected key before the JDBC URL and a Hikari pool
 * are assembled.
 */
package info.valnodor.erp.configurations;

import com.zaxxer.hikari.HikariDataSource;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.util.CryptoUtil;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataSourceConfig {

    /**
     * Key handed to CryptoUtil.decrypt for the stored password; it must match the key the password
     * was encrypted with.
     */
    @Value("${cypher.key}")
    private String encryptKey;

    @Value("${valnodor.mysql.password}")
    private String mysqlPassword;

    /**
     * Decryption runs before the pool is created, so if it throws, the exception leaves this
     * method and the bean is never created.
     */
    @Bean
    public DataSource dataSource() throws Exception {
        // Obtém as configurações do arquivo de propriedades
        String host = ErpApplication.EProp.prop().getString("host.name", "localhost");
        // The port is read as text and inserted into the URL as is, with no numeric check.
        String port = ErpApplication.EProp.prop().getString("host.port", "3306");
        String user = ErpApplication.EProp.prop().getString("host.user", "root");
        // The fallback value is decrypted as well, so valnodor.mysql.password must hold text
        // encrypted with cypher.key.
        String encryptedPassword = ErpApplication.EProp.prop().getString("host.password", mysqlPassword);
        String database = ErpApplication.EProp.prop().getString("host.database", "sistema");

        // Descriptografa a senha
        String password = CryptoUtil.decrypt(encryptedPassword, encryptKey);

        // Constrói a URL de conexão
        String url = String.format("jdbc:mysql://%s:%s/%s?useLegacyDatetimeCode=false"
                + "&serverTimezone=America/Sao_Paulo&useUnicode=true&characterEncoding=utf-8"
                + "&allowPublicKeyRetrieval=true&sslMode=PREFERRED",
                host, port, database);

        // Cria e configura o HikariDataSource
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(url);
        dataSource.setUsername(user);
        dataSource.setPassword(password);
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");

        return dataSource;
    }
}
