/*
 * Rebuilds the equipamentos table without an idEmpresa column when that column is found: it drops
 * the old table and recreates it with the current layout. Two information_schema lookups must both
 * report the column before the drop happens. The first checks the schema named by the
 * host.database property (default "sistema"), and the second checks the connection's current
 * schema. When the column is absent the method does nothing, so once the rebuilt table exists,
 * later runs leave it alone. Dropping discards any rows the table held.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_2_0__Ajustar_equipamentos extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(COLUMN_NAME) AS TOTAL FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = 'equipamentos' AND COLUMN_NAME = 'idEmpresa'");) {

            // The schema name comes from application configuration, not from the connection. If
            // the configured name does not match the real schema, the count is 0 and nothing
            // changes.
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet resultSet = preparedStatement.executeQuery();) {
                if (resultSet.next()) {

                    int result = resultSet.getInt("TOTAL");

                    if (result == 1) {
                        try (PreparedStatement preparedStatement2 = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'equipamentos' AND column_name = 'idEmpresa'");) {

                            // Repeats the check against the connection's own schema. The drop
                            // happens only when both lookups agree, e.g. property "sistema" and
                            // connection schema "sistema" both giving 1.
                            preparedStatement2.setString(1, context.getConnection().getSchema());
                            try (ResultSet resultSet2 = preparedStatement2.executeQuery();) {
                                if (resultSet2.next()) {

                                    int result2 = resultSet2.getInt("TOTAL");

                                    if (result2 == 1) {
                                        try (PreparedStatement preparedStatement3 = context.getConnection().prepareStatement("DROP TABLE equipamentos;");) {

                                            preparedStatement3.execute();
                                        }
                                    }
                                }
                            }
                        }

                        // This is reached whenever the first count is 1, even if the second lookup
                        // skipped the drop. In that case equipamentos still exists, and IF NOT
                        // EXISTS makes this CREATE a no-op.
                        StringBuilder tabela = new StringBuilder();

                        tabela.append("CREATE TABLE IF NOT EXISTS equipamentos (")
                                .append("id int(11) NOT NULL AUTO_INCREMENT,")
                                .append("marca varchar(60) DEFAULT NULL,")
                                .append("modelo varchar(60) DEFAULT NULL,")
                                .append("serie varchar(60) DEFAULT NULL,")
                                .append("capMax varchar(20) DEFAULT NULL,")
                                .append("divisao varchar(20) DEFAULT NULL,")
                                .append("classe varchar(20) DEFAULT NULL,")
                                .append("portaria varchar(20) DEFAULT NULL,")
                                .append("inmetro varchar(20) DEFAULT NULL,")
                                .append("patrimonio varchar(20) DEFAULT NULL,")
                                .append("dtGarantia date DEFAULT NULL,")
                                .append("usuarioC int(11) DEFAULT NULL,")
                                .append("dataC datetime DEFAULT NULL,")
                                .append("usuarioA int(11) DEFAULT NULL,")
                                .append("dataA datetime DEFAULT NULL,")
                                .append("PRIMARY KEY (id)")
                                .append(");");

                        try (PreparedStatement preparedStatement4 = context.getConnection().prepareStatement(tabela.toString());) {
                            preparedStatement4.execute();
                        }
                    }
                }
            }
        }
    }
}
