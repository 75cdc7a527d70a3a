/*
 * Adds a nullable idEmpresa column to equivalencia when information_schema shows it is missing, as
 * a Flyway Java migration. Unlike the other tables in this version, it changes neither the primary
 * key nor any foreign key.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_4__Adicionar_PK_equivalencia_idEmpresa extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando idEmpresa em equivalencia";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement stat = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = 'equivalencia' " +
                        "AND column_name = 'idEmpresa'"
        )
        ) {
            // The schema name from the host.database setting is the query's only parameter.
            stat.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stat.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt("TOTAL");
                    // ADD COLUMN with a default writes that default into existing rows, so old
                    // rows read 1. Because the column allows NULL, a later insert may still store
                    // NULL explicitly.
                    if (count==0) {
                        try (PreparedStatement statement = context.getConnection().prepareStatement(
                                "ALTER TABLE `equivalencia` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NULL DEFAULT '1' FIRST;"
                        )
                        ) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }

}
