package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_3__Adicionar_campos_pis_cofins_ncm extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    @Override
    public String getDescription() {
        return "Adicionando campos pis/cofins para ncms";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // COUNT(*) always yields exactly one row, so rs.next() is only a guard; a count of 1 means
        // the columns are already there and nothing is changed.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'classfiscal' AND column_name = 'cstPIS'")){
            // The schema name comes from the host.database property, falling back to sistema when
            // it is unset.
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try(ResultSet rs = stmt.executeQuery()){
                if(rs.next()){
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        // The AFTER chain keeps the columns in order right after aliqMunicipal,
                        // which must already exist; both entry CSTs default to '99' and all four
                        // rates default to 0.
                        try(PreparedStatement stmt2 = context.getConnection().prepareStatement("ALTER TABLE `classfiscal` \n" +
                                "ADD COLUMN `cstPIS` CHAR(2) NULL DEFAULT NULL AFTER `aliqMunicipal`,\n" +
                                "ADD COLUMN `aliqPIS` DECIMAL(10,2) NULL DEFAULT 0 AFTER `cstPIS`,\n" +
                                "ADD COLUMN `cstCOFINS` CHAR(2) NULL DEFAULT NULL AFTER `aliqPIS`,\n" +
                                "ADD COLUMN `aliqCOFINS` DECIMAL(10,2) NULL DEFAULT 0 AFTER `cstCOFINS`,\n" +
                                "ADD COLUMN `cstPISEntrada` CHAR(2) NULL DEFAULT '99' AFTER `aliqCOFINS`,\n" +
                                "ADD COLUMN `aliqPISEntrada` DECIMAL(10,2) NULL DEFAULT 0 AFTER `cstPISEntrada`,\n" +
                                "ADD COLUMN `cstCOFINSEntrada` CHAR(2) NULL DEFAULT '99' AFTER `aliqPISEntrada`,\n" +
                                "ADD COLUMN `aliqCOFINSEntrada` DECIMAL(10,2) NULL DEFAULT 0 AFTER `cstCOFINSEntrada`;");){
                            stmt2.execute();
                        }
                    }
                }
            }
        }
    }

}
