/*
 * Gives the docs, movdocs and financeiro tables a new auto-increment id column, placed first and
 * leading a rebuilt primary key, using the same steps for each table. Each step asks
 * information_schema whether the table already has an id column in the schema named by the
 * host.database property (default "sistema"). The table is changed only when that count is zero.
 * In that case the combined ALTER runs first, and then the dropped idEmpresa foreign key is
 * recreated, so the two statements must stay in that order. Each table is checked on its own, so a
 * database where some tables already have id still gets the others.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_8_1__Alterar_docs_movdocs_financeiro_id extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Holds the docs ALTER. The same variable is later replaced with new builders for movdocs
        // and financeiro.
        StringBuilder sb = new StringBuilder();

        sb.append("ALTER TABLE `docs` \n");
        // Adding an AUTO_INCREMENT column numbers the existing rows too. id leads the new key
        // because MySQL needs an auto-increment column to be the first column of some index.
        sb.append("ADD COLUMN `id` INT NOT NULL AUTO_INCREMENT FIRST,\n");
        // The idEmpresa foreign key is removed in this statement and restored by the second
        // statement below, so the two must change together.
        sb.append("DROP FOREIGN KEY `docs_ibfk_1`,\n");
        sb.append("DROP PRIMARY KEY,\n");
        sb.append("ADD PRIMARY KEY (`id`, `idEmpresa`, `tipoDoc`, `numero`, `serie`);");

        // COUNT(*) always yields one row: for example, TOTAL is 1 on a rerun after docs already
        // has id, and both statements are skipped.
        try(PreparedStatement ps = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'id'")) {

            ps.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = ps.executeQuery()) {

                if (rs != null && rs.next()) {

                    int totalRegistros = rs.getInt("TOTAL");

                    if (totalRegistros == 0) {

                        // Drops the old key and adds the new one in a single statement, so the
                        // table is never left without a primary key between steps.
                        try(PreparedStatement psAlterarAdicionarColunaId = context.getConnection().prepareStatement(sb.toString())) {
                            psAlterarAdicionarColunaId.execute();
                        }

                        // Restores the constraint under its old name with ON UPDATE CASCADE, so a
                        // change to empresas.id still follows into docs.idEmpresa.
                        try(PreparedStatement psAlterarAdicionarConstraint = context.getConnection().prepareStatement("ALTER TABLE `docs`\n"+
                            "ADD CONSTRAINT docs_ibfk_1 FOREIGN KEY (idEmpresa) \n"+
                                    "REFERENCES empresas (id) ON UPDATE CASCADE;");
                        ) {
                            psAlterarAdicionarConstraint.execute();
                        }
                    }
                }
            }
        }

        sb = new StringBuilder();

        sb.append("ALTER TABLE `movdocs` \n");
        sb.append("ADD COLUMN `id` INT NOT NULL AUTO_INCREMENT FIRST,\n");
        sb.append("DROP FOREIGN KEY `movdocs_ibfk_1`,\n");
        sb.append("DROP PRIMARY KEY,\n");
        // movdocs extends the document columns with sequencia and idProduto behind id.
        sb.append("ADD PRIMARY KEY (`id`, `idEmpresa`, `tipoDoc`, `numero`, `serie`, `sequencia`, `idProduto`);");

        try(PreparedStatement ps = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'id'")) {

            ps.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = ps.executeQuery()) {

                if (rs != null && rs.next()) {

                    int totalRegistros = rs.getInt("TOTAL");

                    if (totalRegistros == 0) {

                        try(PreparedStatement psAlterarAdicionarColunaId = context.getConnection().prepareStatement(sb.toString())) {
                            psAlterarAdicionarColunaId.execute();
                        }

                        try(PreparedStatement psAlterarAdicionarConstraint = context.getConnection().prepareStatement("ALTER TABLE `movdocs` ADD CONSTRAINT movdocs_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE;");
                        ) {
                            psAlterarAdicionarConstraint.execute();
                        }
                    }
                }
            }
        }

        sb = new StringBuilder();

        sb.append("ALTER TABLE `financeiro` \n");
        sb.append("ADD COLUMN `id` INT NOT NULL AUTO_INCREMENT FIRST,\n");
        // financeiro drops financeiro_ibfk_2, and that same name is recreated below.
        sb.append("DROP FOREIGN KEY `financeiro_ibfk_2`,\n");
        sb.append("DROP PRIMARY KEY,\n");
        sb.append("ADD PRIMARY KEY (`id`, `idEmpresa`, `tipoDoc`, `numero`, `serie`, `parcela`, `tipo`);");

        try(PreparedStatement ps = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'id'")) {

            ps.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = ps.executeQuery()) {

                if (rs != null && rs.next()) {

                    int totalRegistros = rs.getInt("TOTAL");

                    if (totalRegistros == 0) {

                        try(PreparedStatement psAlterarAdicionarColunaId = context.getConnection().prepareStatement(sb.toString())) {
                            psAlterarAdicionarColunaId.execute();
                        }

                        try(PreparedStatement psAlterarAdicionarConstraint = context.getConnection().prepareStatement("ALTER TABLE `financeiro`\n"+
                                "ADD CONSTRAINT financeiro_ibfk_2 FOREIGN KEY (idEmpresa) \n"+
                                "REFERENCES empresas (id) ON UPDATE CASCADE;");
                        ) {
                            psAlterarAdicionarConstraint.execute();
                        }
                    }
                }
            }
        }
    }
}
