/*
 * Creates the bancos table, which holds bank account, agreement and beneficiary fields for each
 * company. The single statement uses CREATE TABLE IF NOT EXISTS, so unlike the column migrations
 * it needs no information_schema check and does nothing when the table already exists.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_40__Adicionar_tabela_bancos extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    /**
     * Flyway records this text as the description in its history table instead of one derived from
     * the class name.
     */
    @Override
    public String getDescription() {
        return "Adicionando tabela bancos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // The key is (id, idEmpresa), so the same id may repeat across companies; because
        // idEmpresa is not the leftmost key column, it gets its own index for the empresas foreign
        // key. Both referenced tables, cidades and empresas, must exist before this runs, and with
        // ON DELETE NO ACTION InnoDB rejects deleting a city or company still referenced here.
        // Flags such as aceite, protestar and situacao are TINYINT defaulting to 0 or 1, and
        // perJuros and perMulta default to 0.00.
        try(PreparedStatement stmt = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `bancos` (\n" +
                "  `id` INT NOT NULL,\n" +
                "  `idEmpresa` INT(11) NOT NULL,\n" +
                "  `descricao` VARCHAR(60) NOT NULL,\n" +
                "  `tipo` VARCHAR(60) NULL DEFAULT 'SICOOB_CNAB240',\n" +
                "  `agencia` VARCHAR(20) NULL,\n" +
                "  `agenciaDigito` CHAR(1) NULL,\n" +
                "  `conta` VARCHAR(20) NULL,\n" +
                "  `contaDigito` CHAR(1) NULL,\n" +
                "  `convenio` VARCHAR(20) NULL,\n" +
                "  `convenioDigito` CHAR(1) NULL,\n" +
                "  `carteira` VARCHAR(20) NULL,\n" +
                "  `aceite` TINYINT NULL DEFAULT '0',\n" +
                "  `ultimoNossoNumero` INT(11) NULL,\n" +
                "  `situacao` TINYINT NULL DEFAULT '1',\n" +
                "  `beneficiarioCodigo` VARCHAR(20) NULL,\n" +
                "  `beneficiarioNome` VARCHAR(60) NULL,\n" +
                "  `beneficiarioCpfCnpj` VARCHAR(18) NULL,\n" +
                "  `beneficiarioIe` VARCHAR(30) NULL,\n" +
                "  `beneficiarioTelefone` VARCHAR(14) NULL,\n" +
                "  `beneficiarioIdCidade` INT(11) NULL,\n" +
                "  `beneficiarioNomeCidade` VARCHAR(60) NULL,\n" +
                "  `beneficiarioUf` CHAR(2) NULL,\n" +
                "  `beneficiarioEndereco` VARCHAR(60) NULL,\n" +
                "  `beneficiarioNumero` VARCHAR(11) NULL,\n" +
                "  `beneficiarioBairro` VARCHAR(50) NULL,\n" +
                "  `beneficiarioComplemento` VARCHAR(60) NULL,\n" +
                "  `beneficiarioCep` CHAR(9) NULL,\n" +
                "  `diretorioRemessas` VARCHAR(255) NULL,\n" +
                "  `diretorioRetornos` VARCHAR(255) NULL,\n" +
                "  `remessaNumero` INT(11) NULL,\n" +
                "  `mensagemBoleto` TEXT NULL,\n" +
                "  `protestar` TINYINT NULL DEFAULT '0',\n" +
                "  `protestarDias` INT(11),\n" +
                "  `negativacaoAutomatica` TINYINT NULL DEFAULT '0',\n" +
                "  `locaisDePagamento` VARCHAR(255) NULL DEFAULT 'PAGÁVEL PREFERENCIALMENTE EM CANAIS DA SUA INSTITUIÇÃO FINANCEIRA',\n" +
                "  `perJuros` DECIMAL(10,2) NULL DEFAULT '0.00',\n" +
                "  `perMulta` DECIMAL(10,2) NULL DEFAULT '0.00'," +
                "  PRIMARY KEY (`id`, `idEmpresa`),\n" +
                "  INDEX `FK_CIDADE_BANCO_idx` (`beneficiarioIdCidade` ASC),\n" +
                "  INDEX `FK_IDEMPRESA_BANCO_idx` (`idEmpresa` ASC),\n" +
                "  CONSTRAINT `FK_CIDADE_BANCO`\n" +
                "    FOREIGN KEY (`beneficiarioIdCidade`)\n" +
                "    REFERENCES `cidades` (`id`)\n" +
                "    ON DELETE NO ACTION\n" +
                "    ON UPDATE NO ACTION,\n" +
                "  CONSTRAINT `FK_IDEMPRESA_BANCO`\n" +
                "    FOREIGN KEY (`idEmpresa`)\n" +
                "    REFERENCES `empresas` (`id`)\n" +
                "    ON DELETE NO ACTION\n" +
                "    ON UPDATE NO ACTION);");){
            // If a table named bancos already exists with another layout, IF NOT EXISTS leaves it
            // as is, and later migrations see its existing columns.
            stmt.execute();
        }
    }
}
