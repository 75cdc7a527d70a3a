/*
 * Creates two tables that are linked by a foreign key. The table retornos holds one row per file,
 * with a name, an import date, an optional count and the raw bytes. The table retorno_titulos
 * holds detail rows that point to a retornos id through idRetorno. The retornos table must exist
 * before the constraint can reference it, so the statements run in this order. IF NOT EXISTS lets
 * a second run skip either table if it is already present.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_99__Adicionar_tabela_retornos extends BaseJavaMigration {

    public String getDescription() {
        return "Adicionar tabela 'retornos'...";
    }

    public void migrate(Context context) throws Exception {
        StringBuilder queryRetornos = new StringBuilder();
        queryRetornos.append("CREATE TABLE IF NOT EXISTS `retornos` (\n");
        // The auto-increment id is the value that retorno_titulos.idRetorno refers to.
        queryRetornos.append("  `id` INT NOT NULL AUTO_INCREMENT,\n");
        queryRetornos.append("  `idEmpresa` INT(11) NOT NULL,\n");
        queryRetornos.append("  `nomeArquivo` VARCHAR(255) NOT NULL,\n");
        queryRetornos.append("  `dataImportacao` DATE NOT NULL,\n");
        queryRetornos.append("  `quantidadeTitulos` INT(11) NULL,\n");
        // A MySQL BLOB holds at most 65,535 bytes, which caps the stored file size.
        queryRetornos.append("  `arquivo` BLOB NULL,\n");
        queryRetornos.append("  PRIMARY KEY (`id`));");

        try (PreparedStatement stmt = context.getConnection().prepareStatement(queryRetornos.toString())) {
            stmt.execute();
        }

        StringBuilder queryRetornoTitulos = new StringBuilder();
        queryRetornoTitulos.append("CREATE TABLE IF NOT EXISTS `retorno_titulos` (\n");
        // The table declares no primary key, so identical rows are not rejected.
        queryRetornoTitulos.append("  `idEmpresa` INT(11) NOT NULL,\n");
        queryRetornoTitulos.append("  `idRetorno` INT NOT NULL,\n");
        queryRetornoTitulos.append("  `numero` INT(11) NULL,\n");
        queryRetornoTitulos.append("  `parcela` INT(11) NULL,\n");
        queryRetornoTitulos.append("  `nossoNumero` VARCHAR(30) NULL,\n");
        queryRetornoTitulos.append("  `ocorrencia` VARCHAR(60) NULL,\n");
        queryRetornoTitulos.append("  `ocorrenciaCodigo` CHAR(2) NULL,\n");
        queryRetornoTitulos.append("  `motivo` VARCHAR(255) NULL,\n");
        // DECIMAL(12,2) allows ten integer digits and two decimals, up to 9999999999.99.
        queryRetornoTitulos.append("  `vlrJuros` DECIMAL(12,2) NULL,\n");
        queryRetornoTitulos.append("  `vlrMulta` DECIMAL(12,2) NULL,\n");
        queryRetornoTitulos.append("  `vlrDesconto` DECIMAL(12,2) NULL,\n");
        queryRetornoTitulos.append("  `vlrPago` DECIMAL(12,2) NULL,\n");
        // The index on idRetorno backs the lookups the foreign key needs.
        queryRetornoTitulos.append("  INDEX `FK_IDRETORNO_RETORNO_idx` (`idRetorno` ASC),\n");
        queryRetornoTitulos.append("  CONSTRAINT `FK_IDRETORNO_RETORNO`\n");
        queryRetornoTitulos.append("    FOREIGN KEY (`idRetorno`)\n");
        queryRetornoTitulos.append("    REFERENCES `retornos` (`id`)\n");
        // In InnoDB, NO ACTION behaves like RESTRICT: a retornos row cannot be deleted, or have
        // its id changed, while retorno_titulos rows still reference it.
        queryRetornoTitulos.append("    ON DELETE NO ACTION\n");
        queryRetornoTitulos.append("    ON UPDATE NO ACTION);");

        try (PreparedStatement stmt = context.getConnection().prepareStatement(queryRetornoTitulos.toString())) {
            stmt.execute();
        }
    }
}
