/*
 * Seeds four rows in parametros: XML-sending switches for NFCe and NFe set to false, plus a month
 * value for each taken from today's date. INSERT IGNORE skips rows that would duplicate an
 * existing unique key instead of failing. The values are positional, so they must match the column
 * order of parametros.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.time.LocalDate;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_8_0__Adicionar_parametro_envios_XMLs_automaticos extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

       // The date comes from the system clock and default time zone. getMonth().getValue() gives 1
       // to 12, so a run in March stores '3'.
       LocalDate diaAtual = LocalDate.now();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append("INSERT IGNORE INTO `parametros` VALUES ")
                .append("(1, 'FOPCSISTEMA-NFCe-ENVIARXMLS', 'false'), ")
                .append("(1, 'FOPCSISTEMA-NFCe-MESXMLSENVIADO', '").append(diaAtual.getMonth().getValue()).append("'), ")
                .append("(1, 'FOPCSISTEMA-NFe-ENVIARXMLS', 'false'), ")
                .append("(1, 'FOPCSISTEMA-NFe-MESXMLSENVIADO', '").append(diaAtual.getMonth().getValue()).append("');");

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement(stringBuilder.toString())) {
            preparedStatement.execute();
        }
    }
}
