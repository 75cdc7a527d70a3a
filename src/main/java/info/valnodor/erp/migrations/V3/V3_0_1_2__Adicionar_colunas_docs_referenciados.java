/*
 * Adds docRefTipoDoc and docRefMovimentouEstoque to docs_referenciados, guarded by an
 * information_schema count for one of them. When the count is nonzero the migration does nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_2__Adicionar_colunas_docs_referenciados extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionando colunas em docsRef.";
    }

    @Override
    public void migrate(Context context) throws Exception {
        String strq;
        // Only docRefTipoDoc is checked. Both columns come from the same ALTER, so having the
        // first is taken to mean having both.
        strq = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs_referenciados' AND column_name = 'docRefTipoDoc'";

        try (PreparedStatement select = context.getConnection().prepareStatement(strq)) {
            select.setString(1,  ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = select.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        String docsRef;
                        // docRefTipoDoc is NOT NULL with default 0, so existing rows get 0;
                        // docRefMovimentouEstoque is a nullable TINYINT also defaulting to 0. The
                        // AFTER clauses need serie and docRefChave to exist already.
                        docsRef = "ALTER TABLE `docs_referenciados` \nADD COLUMN `docRefTipoDoc` INT(11) NOT NULL DEFAULT '0' AFTER `serie`,\nADD COLUMN `docRefMovimentouEstoque` TINYINT NULL DEFAULT '0' AFTER `docRefChave`;";
                        try (PreparedStatement statement = context.getConnection().prepareStatement(docsRef)) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
