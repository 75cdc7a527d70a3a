/*
 * Creates the aliquotas_interestaduais table, keyed by origin and destination UF, and seeds it
 * with 26 rows whose origin is RS. The table is created before the insert runs. Both statements
 * tolerate reruns: IF NOT EXISTS keeps an existing table, and INSERT IGNORE keeps existing rows.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_18__Adicionar_table_aliquotas_interestaduais extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando tabela aliquotas interestaduais";
    }

    public void migrate(Context context) throws Exception {
        StringBuilder queryCreate = new StringBuilder();
        queryCreate.append("CREATE TABLE IF NOT EXISTS `aliquotas_interestaduais` (\n");
        queryCreate.append("  `ufOrigem` CHAR(2) NOT NULL,\n");
        queryCreate.append("  `ufDestino` CHAR(2) NOT NULL,\n");
        queryCreate.append("  `aliquota` DECIMAL(10,2) NOT NULL DEFAULT 0,\n");
        // The composite key allows one aliquota per ordered pair, so RS→SP and SP→RS are separate
        // rows.
        queryCreate.append("  PRIMARY KEY (`ufOrigem`, `ufDestino`));");

        try (PreparedStatement statement = context.getConnection().prepareStatement(queryCreate.toString())) {
            statement.execute();
        }

        StringBuilder queryInsert = new StringBuilder();
        // A pair already in the table is skipped rather than updated, so a changed value for that
        // pair is not applied here. With no column list, the values follow the column order
        // ufOrigem, ufDestino, aliquota.
        queryInsert.append("INSERT IGNORE INTO aliquotas_interestaduais VALUES ");
        // The destinations MG, PR, RJ, SC and SP get 12 and the other 21 get 7, which
        // DECIMAL(10,2) stores as 7.00.
        queryInsert.append("('RS', 'AC', 7),");
        queryInsert.append("('RS', 'AL', 7),");
        queryInsert.append("('RS', 'AM', 7),");
        queryInsert.append("('RS', 'AP', 7),");
        queryInsert.append("('RS', 'BA', 7),");
        queryInsert.append("('RS', 'CE', 7),");
        queryInsert.append("('RS', 'DF', 7),");
        queryInsert.append("('RS', 'ES', 7),");
        queryInsert.append("('RS', 'GO', 7),");
        queryInsert.append("('RS', 'MA', 7),");
        queryInsert.append("('RS', 'MT', 7),");
        queryInsert.append("('RS', 'MS', 7),");
        queryInsert.append("('RS', 'MG', 12),");
        queryInsert.append("('RS', 'PA', 7),");
        queryInsert.append("('RS', 'PB', 7),");
        queryInsert.append("('RS', 'PR', 12),");
        queryInsert.append("('RS', 'PE', 7),");
        queryInsert.append("('RS', 'PI', 7),");
        queryInsert.append("('RS', 'RN', 7),");
        queryInsert.append("('RS', 'RJ', 12),");
        queryInsert.append("('RS', 'RO', 7),");
        queryInsert.append("('RS', 'RR', 7),");
        queryInsert.append("('RS', 'SC', 12),");
        queryInsert.append("('RS', 'SP', 12),");
        queryInsert.append("('RS', 'SE', 7),");
        queryInsert.append("('RS', 'TO', 7);");
        try (PreparedStatement statement = context.getConnection().prepareStatement(queryInsert.toString())) {
            statement.execute();
        }

    }
}
