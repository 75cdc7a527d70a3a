/*
 * Adds nine nullable VARCHAR columns, veiculoPlaca through veiculoKm, to docs in a single ALTER
 * TABLE, which runs only when information_schema reports no veiculoPlaca column in docs for the
 * configured schema.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_6_1_0__Adicionar_veiculo_docs extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        final StringBuilder query = new StringBuilder();

        // Each clause places its column AFTER idDocOrigem, and MySQL applies the clauses in order,
        // so each new column lands directly after idDocOrigem and ahead of the one before it: the
        // final order is idDocOrigem, veiculoKm, veiculoCombustivel, and so on up to veiculoPlaca.
        // Years and km are also stored as VARCHAR.
        query.append("ALTER TABLE docs \n" +
                "\tADD COLUMN veiculoPlaca VARCHAR(20) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoMarca VARCHAR(60) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoModelo VARCHAR(60) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoAno VARCHAR(20) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoAnoFab VARCHAR(20) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoAnoMod VARCHAR(20) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoCor VARCHAR(20) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoCombustivel VARCHAR(60) DEFAULT NULL AFTER idDocOrigem,\n" +
                "     ADD COLUMN veiculoKm VARCHAR(60) DEFAULT NULL AFTER idDocOrigem;");

        // Only veiculoPlaca is checked; when it exists, none of the nine columns are added.
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'veiculoPlaca'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(query.toString())) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
