package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_131__Adicionar_param_os_ocultar_valores extends BaseJavaMigration {

    /**
     * Flyway stores this text as the migration description instead of one built from the class
     * name.
     */
    @Override
    public String getDescription() {
        return "Adicionar parametro OS ocultar valores";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                while (rs.next()) {
                    Long idEmpresa = rs.getLong("id");
                    // INSERT IGNORE makes MySQL skip a row that clashes with a unique key instead
                    // of failing, so an existing setting is kept rather than reset.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-OS-OCULTARVALORES', 'Desabilitado');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }

                }
            }
        }
    }

}
