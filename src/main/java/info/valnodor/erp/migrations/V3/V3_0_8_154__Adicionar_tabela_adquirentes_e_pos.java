/*
 * Creates the adquirentes table and the adquirentes_pos table, which links each POS row to an
 * adquirente through a foreign key. Both statements use IF NOT EXISTS, so a table that is already
 * present is left untouched. The id columns are plain INT here, with no auto-increment.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_154__Adicionar_tabela_adquirentes_e_pos extends BaseJavaMigration {
    private static final Logger log = LoggerFactory.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando tabela adquirentes e pos";
    }

    public void migrate(Context context) throws Exception {
        // adquirentes has to exist first because the constraint in the second table references its
        // id column.
        try (PreparedStatement statement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `adquirentes` (\n" +
                "  `id` INT NOT NULL,\n" +
                "  `descricao` VARCHAR(60) NOT NULL,\n" +
                "  `cnpj` CHAR(18) NOT NULL,\n" +
                "  `codigoRede` CHAR(11) NULL,\n" +
                "  PRIMARY KEY (`id`));")) {
            statement.execute();
        }

        // idAdquirente is nullable, so a POS row may have no adquirente; NO ACTION blocks deleting
        // or renumbering an adquirente that is still referenced.
        try (PreparedStatement statement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `adquirentes_pos` (\n" +
                "  `id` INT NOT NULL,\n" +
                "  `serie` VARCHAR(45) NULL,\n" +
                "  `descricao` VARCHAR(60) NULL,\n" +
                "  `idAdquirente` INT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  INDEX `FK_IDADQUIRENTE_ADQUIRENTE_idx` (`idAdquirente` ASC),\n" +
                "  CONSTRAINT `FK_IDADQUIRENTE_ADQUIRENTE`\n" +
                "    FOREIGN KEY (`idAdquirente`)\n" +
                "    REFERENCES `adquirentes` (`id`)\n" +
                "    ON DELETE NO ACTION\n" +
                "    ON UPDATE NO ACTION);")) {
            statement.execute();
        }
    }
}
