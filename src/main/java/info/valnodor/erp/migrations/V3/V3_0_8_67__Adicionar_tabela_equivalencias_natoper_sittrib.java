/*
 * Creates two per-company lookup tables that pair a source code with a destination code, then
 * seeds both with a fixed set of pairs for every row in empresas. Each INSERT text is built once
 * with the literal word idEmpresa in every tuple. Inside the loop over companies, that word is
 * replaced by the company's numeric id and the resulting statement is run. CREATE TABLE IF NOT
 * EXISTS and INSERT IGNORE let a second run leave existing tables and rows in place instead of
 * failing.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_67__Adicionar_tabela_equivalencias_natoper_sittrib extends BaseJavaMigration {
    private static final Logger log = LoggerFactory.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando tabela equivalencia_natoper e equivalencia_sittrib";
    }

    public void migrate(Context context) throws Exception {
        // The key spans all three columns, so one source code may pair with several destination
        // codes within a company; char(4) fits the four-character codes seeded below.
        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                                                "CREATE TABLE IF NOT EXISTS `equivalencia_natoper` (\n" +
                                                "  `idEmpresa` int(11) NOT NULL,\n" +
                                                "  `cfopOrigem` char(4) NOT NULL,\n" +
                                                "  `cfopDestino` char(4) NOT NULL,\n" +
                                                "  PRIMARY KEY (`idEmpresa`,`cfopOrigem`,`cfopDestino`)\n" +
                                                ") ENGINE=InnoDB DEFAULT CHARSET=latin1;")) {
            stmt.execute();
        }

        // The key covers idEmpresa, sittribOrigem and sittribDestino but not cfopOrigem; char(3)
        // holds both the two-character and three-character codes used below, such as '00' and
        // '102'.
        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                                                "CREATE TABLE IF NOT EXISTS `equivalencia_sittrib` (\n" +
                                                "  `idEmpresa` int(11) NOT NULL,\n" +
                                                "  `cfopOrigem` char(4) NOT NULL,\n" +
                                                "  `sittribOrigem` char(3) NOT NULL,\n" +
                                                "  `sittribDestino` char(3) NOT NULL,\n" +
                                                "  PRIMARY KEY (`idEmpresa`,`sittribOrigem`,`sittribDestino`)\n" +
                                                ") ENGINE=InnoDB DEFAULT CHARSET=latin1;")) {
            stmt.execute();
        }

        // "idEmpresa" in the rows below is a placeholder, replaced by each company's id
        StringBuilder queryInsertNatOper = new StringBuilder();
        // INSERT IGNORE skips any tuple whose key already exists for that company, so rows already
        // present are kept as they are.
        queryInsertNatOper.append("INSERT IGNORE INTO equivalencia_natoper VALUES ");
        // First group: nine source codes, all mapped to '5102', including '5102' to itself.
        queryInsertNatOper.append("(idEmpresa, '5101', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5102', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5103', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5104', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5108', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5202', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5910', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5949', '5102'),");
        queryInsertNatOper.append("(idEmpresa, '5655', '5102'),");

        // Second group maps to '5405', except '5404', which maps to itself.
        queryInsertNatOper.append("(idEmpresa, '5401', '5405'),");
        queryInsertNatOper.append("(idEmpresa, '5402', '5405'),");
        queryInsertNatOper.append("(idEmpresa, '5403', '5405'),");
        queryInsertNatOper.append("(idEmpresa, '5404', '5404'),");
        queryInsertNatOper.append("(idEmpresa, '5405', '5405'),");
        // The last tuple ends with a semicolon instead of a comma, closing the VALUES list.
        queryInsertNatOper.append("(idEmpresa, '5411', '5405');");

        StringBuilder queryInsertSitTrib = new StringBuilder();
        // Every tuple puts '*' in cfopOrigem.
        queryInsertSitTrib.append("INSERT IGNORE INTO equivalencia_sittrib VALUES ");
        // This group maps two-character source codes to three-character destination codes.
        queryInsertSitTrib.append("(idEmpresa, '*', '00', '102'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '10', '500'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '20', '102'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '30', '103'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '40', '400'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '41', '400'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '50', '400'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '51', '900'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '60', '500'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '70', '500'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '90', '900'),");

        // From here on, the direction is reversed: three-character source codes map to
        // two-character destination codes.
        queryInsertSitTrib.append("(idEmpresa, '*', '101', '00'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '102', '00'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '103', '40'),");

        queryInsertSitTrib.append("(idEmpresa, '*', '201', '10'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '202', '10'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '203', '30'),");

        queryInsertSitTrib.append("(idEmpresa, '*', '300', '41'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '400', '40'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '500', '60'),");
        queryInsertSitTrib.append("(idEmpresa, '*', '900', '90');");

        // With no rows in empresas, both tables are still created but stay empty.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("select id from empresas")) {
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs != null && rs.next()) {
                    // The id is rendered as plain digits, so for id 7 the first tuple becomes (7,
                    // '5101', '5102').
                    String idEmpresa = String.valueOf(rs.getLong("id"));

                    // replace returns a new String and leaves the builder untouched, so each
                    // company starts from the same template; the table name contains no
                    // "idEmpresa", so only the tuple placeholders change.
                    try (PreparedStatement stmtNatOper = context.getConnection().prepareStatement(queryInsertNatOper.toString().replace("idEmpresa", idEmpresa))) {
                        stmtNatOper.execute();
                    }

                    try (PreparedStatement stmtSitTrib = context.getConnection().prepareStatement(queryInsertSitTrib.toString().replace("idEmpresa", idEmpresa))) {
                        stmtSitTrib.execute();
                    }
                }
            }
        }
    }
}
