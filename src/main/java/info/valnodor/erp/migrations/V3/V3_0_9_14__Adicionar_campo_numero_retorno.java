/*
 * Adds numeroRetorno to retornos if it is missing, then backfills it for every stored return file.
 * Each row's arquivo bytes are decoded as UTF-8 text and parsed with the Sicoob CNAB240 layout of
 * the boleto library. The first parsed entry carrying a non-blank return code supplies the number,
 * which is written back with an UPDATE keyed on that row's id.
 */
package info.valnodor.erp.migrations.V3;

import br.com.java_brasil.boleto.model.BoletoBanco;
import br.com.java_brasil.boleto.model.RemessaRetornoModel;
import br.com.java_brasil.boleto.service.BoletoService;
import br.com.java_brasil.boleto.service.bancos.sicoob_cnab240.ConfiguracaoSicoobCnab240;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_14__Adicionar_campo_numero_retorno extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campos tef para pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // The column is added only when the information_schema count for retornos.numeroRetorno is
        // zero; the schema name comes from the host.database property.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'retornos' AND column_name = 'numeroRetorno'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `retornos`\s
                                ADD COLUMN `numeroRetorno` INT(11) NULL AFTER `nomeArquivo`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
        // The backfill runs unconditionally after the guard, so it relies on the column existing
        // by this point.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
               SELECT id, arquivo FROM retornos""")) {
            try (ResultSet rs = pst.executeQuery()) {
                while (rs != null && rs.next()) {
                    Long idRetorno = rs.getLong("id");
                    String arquivo = new String(rs.getBytes("arquivo"), "UTF-8");
                    ConfiguracaoSicoobCnab240 configuracao = new ConfiguracaoSicoobCnab240();
                    BoletoService boletoService = new BoletoService(BoletoBanco.SICOOB_CNAB240, configuracao);
                    // A default ConfiguracaoSicoobCnab240 is used, so every stored file is read
                    // with the Sicoob CNAB240 layout.
                    List<RemessaRetornoModel> remessaRetornoModels = boletoService.importarArquivoRetorno(arquivo);
                    // Entries are scanned in list order and the first whose boleto has a non-blank
                    // codRetorno wins; if none has one, no UPDATE is issued for that row.
                    Optional<RemessaRetornoModel> optNumeroRetorno = remessaRetornoModels.stream()
                            .filter(r -> StringUtils.isNotBlank(r.getBoleto().getCodRetorno())).findFirst();
                    if (optNumeroRetorno.isPresent()) {
                        // The code must be numeric: "000123" becomes 123, while a non-numeric code
                        // makes Integer.parseInt throw, which stops the migration.
                        int numeroRetorno = Integer.parseInt(optNumeroRetorno.get().getBoleto().getCodRetorno());
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                UPDATE `retornos`\s
                                SET numeroRetorno = ?\s
                                WHERE id = ?""")) {
                            pst2.setInt(1, numeroRetorno);
                            pst2.setLong(2, idRetorno);
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
