/*
 * Turns the id columns of adquirentes_pos and adquirentes into AUTO_INCREMENT keys. The foreign
 * key between the two tables is dropped around the change and restored afterwards.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_156__Alterar_tabelas_adquirentes extends BaseJavaMigration {

    public String getDescription() {
        return "Alterar tabelas adquirentes";
    }

    public void migrate(Context context) throws Exception {
            try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `adquirentes_pos` \n" +
                    "CHANGE COLUMN `id` `id` INT(11) NOT NULL AUTO_INCREMENT;\n" )){
                statement.execute();
            }

            // MySQL will not change a column that a foreign key references, so the constraint is
            // removed before adquirentes.id is altered; DROP FOREIGN KEY raises an error if the
            // constraint does not exist.
            try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE adquirentes_pos\n" +
                    "DROP FOREIGN KEY FK_IDADQUIRENTE_ADQUIRENTE;\n")) {
                statement.execute();
            }

            try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `adquirentes` \n" +
                    "CHANGE COLUMN `id` `id` INT(11) NOT NULL AUTO_INCREMENT ;\n")) {
                statement.execute();
            }

            // The constraint is re-created without ON DELETE or ON UPDATE clauses, which MySQL
            // treats the same as the NO ACTION rules it had before.
            try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE adquirentes_pos\n" +
                            "ADD CONSTRAINT FK_IDADQUIRENTE_ADQUIRENTE\n" +
                            "FOREIGN KEY (idAdquirente) REFERENCES adquirentes(id);")) {
                statement.execute();
            }
    }
}
