package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_42__Adicionar_colunas_banco extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    @Override
    public String getDescription() {
        return "Adicionando colunas em financeiro/forma pgto";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // idBanco is the marker for the whole first batch; when it exists, neither these columns
        // nor the foreign key are added again.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'idBanco'")){
            // Each block reads host.database again, with sistema as the default, so all four
            // checks target the same schema.
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stmt.executeQuery()){
                if(rs.next()){
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        // The index is created together with the columns so the foreign key below
                        // can use it instead of MySQL building its own.
                        try(PreparedStatement stmt2 = context.getConnection().prepareStatement("ALTER TABLE `financeiro` \n" +
                                "ADD COLUMN `idBanco` INT(11) NULL AFTER `observacao`,\n" +
                                "ADD COLUMN `perJuros` DECIMAL(10,2) NULL DEFAULT '0' AFTER `idBanco`,\n" +
                                "ADD COLUMN `perMulta` DECIMAL(10,2) NULL DEFAULT '0' AFTER `perJuros`,\n" +
                                "ADD COLUMN `remessaNumero` INT(11) NULL DEFAULT '0' AFTER `perMulta`,\n" +
                                "ADD COLUMN `observacaoBoleto` TEXT NULL AFTER `remessaNumero`,\n" +
                                "ADD COLUMN `protestar` TINYINT NULL AFTER `observacaoBoleto`,\n" +
                                "ADD COLUMN `protestarDias` INT(11) NULL AFTER `protestar`,\n" +
                                "ADD COLUMN `negativacaoAutomatica` TINYINT NULL AFTER `protestarDias`,\n" +
                                "ADD COLUMN `locaisDePagamento` TEXT NULL AFTER `negativacaoAutomatica`,\n" +
                                "ADD INDEX `FK_IDBANCO_FINANCEIRO_idx` (`idBanco` ASC);");){
                            stmt2.execute();
                        }

                        // Runs only after the column exists. It references bancos.id, the leftmost
                        // column of that table's (id, idEmpresa) primary key, and ON DELETE NO
                        // ACTION blocks deleting a bank that entries still point to.
                        try(PreparedStatement stmt3 = context.getConnection().prepareStatement("ALTER TABLE `financeiro` \n" +
                                "ADD CONSTRAINT `FK_IDBANCO_FINANCEIRO`\n" +
                                "  FOREIGN KEY (`idBanco`)\n" +
                                "  REFERENCES `bancos` (`id`)\n" +
                                "  ON DELETE NO ACTION\n" +
                                "  ON UPDATE NO ACTION;");){
                            stmt3.execute();
                        }
                    }
                }
            }
        }

        // Covers schemas where idBanco exists but protestar does not; after a fresh run of the
        // first block, protestar is already there, the count is 1 and this block is skipped. Here
        // locaisDePagamento is VARCHAR(255), whereas the first block creates it as TEXT.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'protestar'")){
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stmt.executeQuery()){
                if(rs.next()){
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement stmt2 = context.getConnection().prepareStatement("ALTER TABLE `financeiro` \n" +
                                "ADD COLUMN `protestar` TINYINT NULL AFTER `observacaoBoleto`,\n" +
                                "ADD COLUMN `protestarDias` INT(11) NULL AFTER `protestar`,\n" +
                                "ADD COLUMN `negativacaoAutomatica` TINYINT NULL AFTER `protestarDias`,\n" +
                                "ADD COLUMN `locaisDePagamento` VARCHAR(255) NULL AFTER `negativacaoAutomatica`;");){
                            stmt2.execute();
                        }
                    }
                }
            }
        }

        // Must follow the earlier blocks because its AFTER clauses name remessaNumero and
        // locaisDePagamento; remessaGerada is the marker for all four new columns.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'remessaGerada'")){
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stmt.executeQuery()){
                if(rs.next()){
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement stmt2 = context.getConnection().prepareStatement("ALTER TABLE `financeiro` \n" +
                                "ADD COLUMN `remessaGerada` DATE NULL DEFAULT NULL AFTER `remessaNumero`,\n" +
                                "ADD COLUMN `linhaDigitavel` VARCHAR(60) NULL DEFAULT NULL AFTER `locaisDePagamento`,\n" +
                                "ADD COLUMN `codigoBarras` VARCHAR(60) NULL DEFAULT NULL AFTER `linhaDigitavel`,\n" +
                                "ADD COLUMN `especieTitulo` CHAR(2) NULL DEFAULT NULL AFTER `codigoBarras`;");){
                            stmt2.execute();
                        }
                    }
                }
            }
        }

        // Follows the same pattern for formapagamento: idBanco goes after dtAtualizacao with an
        // index, then a separate statement adds a foreign key to bancos.id with the same NO ACTION
        // rules.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = 'idBanco'")){
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stmt.executeQuery()){
                if(rs.next()){
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement stmt2 = context.getConnection().prepareStatement("ALTER TABLE `formapagamento` \n" +
                                "ADD COLUMN `idBanco` INT(11) NULL AFTER `dtAtualizacao`,\n" +
                                "ADD INDEX `FK_IDBANCO_FORMAPAGAMENTO_idx` (`idBanco` ASC);");){
                            stmt2.execute();
                        }

                        try(PreparedStatement stmt3 = context.getConnection().prepareStatement("ALTER TABLE `formapagamento` \n" +
                                "ADD CONSTRAINT `FK_IDBANCO_FORMAPAGAMENTO`\n" +
                                "  FOREIGN KEY (`idBanco`)\n" +
                                "  REFERENCES `bancos` (`id`)\n" +
                                "  ON DELETE NO ACTION\n" +
                                "  ON UPDATE NO ACTION;");){
                            stmt3.execute();
                        }
                    }
                }
            }
        }
    }
}
