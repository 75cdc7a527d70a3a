/*
 * Adds idEmpresa to docs_resumo with a new composite primary key and an index, then ties it to
 * empresas with a foreign key. Each step has its own guard: an information_schema count for the
 * column and Migration.hasForeignKey for the constraint. A run where only the first step was
 * applied can therefore finish the second. The foreign key depends on the column and index created
 * in the first step.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.infra.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_3__Adicionar_PK_docs_resumo_idEmpresa extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionando idEmpresa em docs_resumo";
    }

    @Override
    public void migrate(Context context) throws Exception {
        String strq;
        // If docs_resumo already has idEmpresa, the first ALTER is skipped.
        strq = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs_resumo' AND column_name = 'idEmpresa'";

        try (PreparedStatement select = context.getConnection().prepareStatement(strq)) {
            select.setString(1,  ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = select.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        String docRes1;
                        // Existing rows get idEmpresa 1. The new seven-column key puts idEmpresa
                        // last, so the separate FK_DOCS_RESUMO_EMPRESAS_idx index is what gives
                        // idEmpresa a leading index for the foreign key.
                        docRes1 = "ALTER TABLE `docs_resumo` \nADD COLUMN `idEmpresa` INT(11) NOT NULL DEFAULT '1' FIRST,\nCHANGE COLUMN `id` `id` INT(10) UNSIGNED NOT NULL ,\nDROP PRIMARY KEY,\nADD PRIMARY KEY (`id`, `serie`, `numero`, `cnpjCpf`, `ie`, `chave`, `idEmpresa`),\nADD INDEX `FK_DOCS_RESUMO_EMPRESAS_idx` (`idEmpresa` ASC);\n;";
                        try (PreparedStatement statement = context.getConnection().prepareStatement(docRes1)) {
                            statement.execute();
                        }
                    }
                    // Evaluated whether or not the column was just added; COUNT(*) always yields a
                    // row, so this check is always reached.
                    if (!Migration.hasForeignKey(context.getConnection(), "docs_resumo", "FK_DOCS_RESUMO_EMPRESAS")) {
                        String docRes2;
                        // NO ACTION on delete and update means an empresas row still referenced
                        // from docs_resumo cannot be deleted or have its id changed.
                        docRes2 = "ALTER TABLE `docs_resumo` \nADD CONSTRAINT `FK_DOCS_RESUMO_EMPRESAS`\n  FOREIGN KEY (`idEmpresa`)\n  REFERENCES `empresas` (`id`)\n  ON DELETE NO ACTION\n  ON UPDATE NO ACTION;";
                        try (PreparedStatement statement = context.getConnection().prepareStatement(docRes2)) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
