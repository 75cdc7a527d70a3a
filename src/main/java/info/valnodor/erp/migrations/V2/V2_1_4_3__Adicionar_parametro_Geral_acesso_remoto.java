/*
 * Flyway migration that seeds the FOPCSISTEMA-GERAL-ACESSOREMOTO parameter as 'false' and creates
 * the acesso_remoto table with id, nome, chaveAcesso and ativo. The two statements run one after
 * the other on the same connection. INSERT IGNORE and IF NOT EXISTS let each of them tolerate a
 * rerun.
 */
package info.valnodor.erp.migrations.V2;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_3__Adicionar_parametro_Geral_acesso_remoto extends BaseJavaMigration {

    /**
     * Replaces the description Flyway would derive from the class name with this fixed text in its
     * history and logs.
     */
    public String getDescription() {
        return "Adicionando controle remoto de acessos...";
    }

    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append(
            "INSERT IGNORE INTO `parametros` VALUES " +
                "(1, 'FOPCSISTEMA-GERAL-ACESSOREMOTO', 'false'" +
            ");");
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
        // Created only if missing; an existing acesso_remoto table is kept as it is, even with
        // different columns.
        try (PreparedStatement pst = context.getConnection().prepareStatement(
            "CREATE TABLE IF NOT EXISTS `acesso_remoto` (\n" +
                "  `id` INT NOT NULL AUTO_INCREMENT,\n" +
                "  `nome` VARCHAR(255) NULL,\n" +
                "  `chaveAcesso` TEXT(2000) NULL,\n" +
                "  `ativo` TINYINT NULL,\n" +
                "  PRIMARY KEY (`id`));")) {
            pst.execute();
        }
    }
}
