package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_13__Alterar_movdocs_campos_decimal extends BaseJavaMigration {
    final static Logger log = Logger.getLogger("Migrate");

    /**
     * Replaces the description Flyway would derive from the class name; this text is what the
     * schema history shows.
     */
    @Override
    public String getDescription() {
        return "Alterar movdocs campos decimais";
    }

    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder strQuery = new StringBuilder();
        strQuery.append("ALTER TABLE `movdocs` ");
        // DECIMAL(10,4) keeps 10 digits, 4 of them after the point, so the largest absolute value
        // is 999999.9999.
        strQuery.append("\nCHANGE COLUMN `vlrUnitario` `vlrUnitario` DECIMAL(10,4) NULL DEFAULT NULL ,");
        strQuery.append("\nCHANGE COLUMN `vlrCustoAtual` `vlrCustoAtual` DECIMAL(10,4) NULL DEFAULT NULL ,");
        strQuery.append("\nCHANGE COLUMN `vlrDesc` `vlrDesc` DECIMAL(10,4) NULL DEFAULT NULL ,");
        strQuery.append("\nCHANGE COLUMN `vlrAcr` `vlrAcr` DECIMAL(10,4) NULL DEFAULT NULL ,");
        // vlrFrete alone defaults to '0.00' instead of NULL, so new rows that omit it store zero
        // freight.
        strQuery.append("\nCHANGE COLUMN `vlrFrete` `vlrFrete` DECIMAL(10,4) NULL DEFAULT '0.00' ,");
        strQuery.append("\nCHANGE COLUMN `vlrTrib` `vlrTrib` DECIMAL(10,4) NULL DEFAULT NULL ;");
        // No information_schema check precedes this, so it depends on Flyway running it only once.
        try (PreparedStatement select = context.getConnection().prepareStatement(strQuery.toString())) {
            select.execute();
        }
    }
}
