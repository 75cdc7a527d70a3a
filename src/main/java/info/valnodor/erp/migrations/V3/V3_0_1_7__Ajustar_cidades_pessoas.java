/*
 * Copies the city name and state from cidades into each pessoas row, matched by idCidade, in one
 * unconditional UPDATE.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_7__Ajustar_cidades_pessoas extends BaseJavaMigration {
    final static Logger log =  Logger.getLogger("Migrate");;

    @Override
    public String getDescription() {
        return "Ajustar cidade nos cadastros de pessoas";
    }

    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder strQuery = new StringBuilder();
        strQuery.append("update pessoas p \n");
        // With a LEFT JOIN every pessoas row is updated. A person whose idCidade is NULL or
        // matches no city gets NULL nomeCidade and uf, overwriting earlier values.
        strQuery.append("left join cidades c on p.idCidade  = c.id\n");
        strQuery.append("set p.nomeCidade = c.nome, p.uf = c.uf");

        try (PreparedStatement select = context.getConnection().prepareStatement(strQuery.toString())) {
            select.execute();
        }
    }
}
