/*
 * Copies four compiled half-page PDV report templates from the classpath to
 * JasperReports/PDV/MeiaPagina under the working directory. The code touches no database objects.
 * FileUtils overwrites any copy already there.
 */
package info.valnodor.erp.migrations.V1;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_7__Atualizando_modelo_MeiaPagina_PDV extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder modeloImpressao = new StringBuilder();
        // user.dir is the working directory, the same base that the relative target paths below
        // resolve against.
        modeloImpressao.append(System.getProperty("user.dir")).append(File.separator)
                .append("JasperReports").append(File.separator)
                .append("PDV").append(File.separator);
        // This creates only JasperReports/PDV. FileUtils.copyInputStreamToFile creates the missing
        // MeiaPagina parent folder of each target itself.
        new File(modeloImpressao.toString()).mkdirs();

        FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/PDV/MeiaPagina/PedidoVenda.jasper"), new File("JasperReports/PDV/MeiaPagina/PedidoVenda.jasper"));
        FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/PDV/MeiaPagina/PedidoVendaSubCliente.jasper"), new File("JasperReports/PDV/MeiaPagina/PedidoVendaSubCliente.jasper"));
        FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/PDV/MeiaPagina/PedidoVendaSubPagamentos.jasper"), new File("JasperReports/PDV/MeiaPagina/PedidoVendaSubPagamentos.jasper"));
        FileUtils.copyInputStreamToFile(this.getClass().getResourceAsStream("/JasperReports/PDV/MeiaPagina/PedidoVendaSubProdutos.jasper"), new File("JasperReports/PDV/MeiaPagina/PedidoVendaSubProdutos.jasper"));
    }
}
