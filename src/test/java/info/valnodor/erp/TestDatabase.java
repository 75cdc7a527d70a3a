package info.valnodor.erp;

import info.valnodor.erp.infra.Migration;
import info.valnodor.erp.util.ErpProp;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test set-up: a valnodor.properties in the tests' working directory that points the program at
 * a test database on the local MariaDB, which is dropped, created and migrated once per run.
 */
public final class TestDatabase {

    public static final String DATABASE = System.getProperty("erp.test.database", "sistema_teste");
    private static boolean migrado;

    private TestDatabase() {
    }

    public static synchronized void preparar() throws Exception {
        if (migrado) {
            return;
        }
        File prop = new File(System.getProperty("user.dir"), "valnodor.properties");
        try (FileWriter w = new FileWriter(prop)) {
            w.write("host.name=localhost\nhost.port=3306\nhost.user=root\nhost.database=" + DATABASE
                    + "\nvalnodor.dev=true\nvalnodor.updated=true\n");
        }
        new File(System.getProperty("user.dir"), "lib").mkdirs();
        ErpApplication.EProp = new ErpProp();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/?allowPublicKeyRetrieval=true&useSSL=false", "root", "CHANGE_ME");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DATABASE);
            st.execute("CREATE DATABASE " + DATABASE);
        }
        Migration.migrate(null);
        migrado = true;
    }
}
