/*
 * Adds a fixed list of columns to several tables when they are absent. migrate passes COLUNAS to
 * adicionarColunas. For each entry, adicionarColunas counts the matching rows in
 * information_schema.columns for the configured schema and runs ALTER TABLE ADD COLUMN only when
 * the count is zero, so a database that already has some of the columns skips them. The helper is
 * static and package-visible, and the docs migration reuses it with its own list.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Columns that the register controllers read and write (NatOperController, SitTribController,
 * ProdutoController, FormaPagamentoController, VeiculoController) and that no earlier migration
 * creates. Each is added only when missing.
 */
public class V3_0_11_150__Adicionar_colunas_cadastros extends BaseJavaMigration {

    /**
     * Each row is {table, column, column definition}; all three strings go into the ALTER TABLE
     * text as written.
     */
    private static final String[][] COLUNAS = {
            {"natoper", "nao_somar_total", "TINYINT(1) NOT NULL DEFAULT 0"},
            {"sittrib", "aliq_reducao_st", "DECIMAL(10,4) NULL DEFAULT NULL"},
            {"produtos", "classeTributaria", "VARCHAR(30) NULL DEFAULT NULL"},
            {"produtos", "classeTributariaNFCe", "VARCHAR(30) NULL DEFAULT NULL"},
            {"produtos", "classeTributariaRegular", "VARCHAR(30) NULL DEFAULT NULL"},
            {"produtos", "classeTributariaRegularNFCe", "VARCHAR(30) NULL DEFAULT NULL"},
            {"produtos", "nao_informar_observacao_em_nfe", "TINYINT(1) NOT NULL DEFAULT 0"},
            {"formapagamento", "smart_pos_parcelas", "INT NOT NULL DEFAULT 0"},
            {"formapagamento", "utilizar_conexao_valnodor_pay", "TINYINT(1) NOT NULL DEFAULT 0"},
            {"formapagamento", "delivery", "TINYINT(1) NOT NULL DEFAULT 0"},
            {"formapagamento", "tipo_pagamento_valnodor_pay", "VARCHAR(30) NULL DEFAULT NULL"},
            {"veiculos", "cilindradas", "VARCHAR(20) NULL DEFAULT NULL"}};

    @Override
    public String getDescription() {
        // Flyway shows this text as the migration description instead of deriving one from the
        // class name.
        return "Adicionar colunas dos cadastros";
    }

    @Override
    public void migrate(Context context) throws Exception {
        adicionarColunas(context, COLUNAS);
    }

    /**
     * Adds each {table, column, definition} that the database does not have yet.
     */
    static void adicionarColunas(Context context, String[][] colunas) throws Exception {
        for (String[] coluna : colunas) {
            try (PreparedStatement qTables = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = ? AND column_name = ?")) {
                // Must name the schema Flyway is connected to, default "sistema"; otherwise the
                // count finds nothing and the ALTER runs even where the column exists.
                qTables.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
                qTables.setString(2, coluna[0]);
                qTables.setString(3, coluna[1]);
                try (ResultSet rs = qTables.executeQuery()) {
                    // COUNT(*) yields one row; a total of 1, such as for an existing
                    // produtos.classeTributaria, skips the entry.
                    if (rs.next() && rs.getInt("TOTAL") == 0) {
                        // Identifiers cannot be bound as parameters, so the table and column are
                        // concatenated inside backticks.
                        try (PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE `" + coluna[0] + "` ADD COLUMN `" + coluna[1] + "` " + coluna[2])) {
                            ps.execute();
                        }
                    }
                }
            }
        }
    }

}
