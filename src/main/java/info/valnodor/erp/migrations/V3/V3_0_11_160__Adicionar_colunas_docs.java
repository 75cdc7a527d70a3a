package info.valnodor.erp.migrations.V3;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Columns of docs that DocController writes and reads for every document (orders, service
 * orders with vehicle and equipment, NF-e/NFC-e) and that no earlier migration creates, with the
 * description DocController writes on an OS's equipment. Each is added only when missing.
 */
public class V3_0_11_160__Adicionar_colunas_docs extends BaseJavaMigration {

    private static final String[][] COLUNAS = {
            {"docs", "veiculoCilindrada", "VARCHAR(20) NULL DEFAULT NULL"},
            {"docs", "equipamento_marca", "VARCHAR(100) NULL DEFAULT NULL"},
            {"docs", "equipamento_modelo", "VARCHAR(100) NULL DEFAULT NULL"},
            {"docs", "equipamento_defeito_informado", "TEXT NULL DEFAULT NULL"},
            {"docs", "equipamento_defeito_constatado", "TEXT NULL DEFAULT NULL"},
            {"docs", "cpfCnpjCliForn", "VARCHAR(20) NULL DEFAULT NULL"},
            {"docs", "dataContingencia", "DATE NULL DEFAULT NULL"},
            {"movequipamentos", "descricao", "VARCHAR(255) NULL DEFAULT NULL"}};

    @Override
    public String getDescription() {
        return "Adicionar colunas de docs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        V3_0_11_150__Adicionar_colunas_cadastros.adicionarColunas(context, COLUNAS);
    }

}
