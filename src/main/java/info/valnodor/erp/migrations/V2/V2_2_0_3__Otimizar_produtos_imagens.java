/*
 * Rewrites every non-null image in produto_imagens in place. Each stored value is decoded,
 * optionally shrunk and recompressed, gzipped, and written back under its idProduto. Rows are
 * handled one by one while the select stays open, and a row whose decode returns null is left as
 * it was.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.util.Base64ImageUtil;
import info.valnodor.erp.util.ImageUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_2_0_3__Otimizar_produtos_imagens extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Otimizando imagens de produtos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT idProduto, imagem FROM produto_imagens WHERE imagem is not null")) {
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    try {
                        int idProduto = rs.getInt("idProduto");
                        byte[] bytes = Base64ImageUtil.decode(rs.getBytes("imagem"));
                        // A null from decode skips the row with no update and no dialog.
                        if (bytes != null) {
                            ImageUtil imageUtil = ImageUtil.init();
                            imageUtil.setImageBytes(bytes);
                            // Size and quality are reduced only when validarTamanho returns true;
                            // gZip runs for every decoded image either way, so each updated row
                            // ends up gzipped.
                            if (imageUtil.validarTamanho()) {
                                imageUtil.comprimirTamanho();
                                imageUtil.comprimirQualidade();
                            }
                            imageUtil.gZip();
                            // The update keys on idProduto alone and writes the bytes returned by
                            // getImageBytes after gZip.
                            try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE produto_imagens SET imagem = ? WHERE idProduto = ? ")) {
                                pst2.setBytes(1, imageUtil.getImageBytes());
                                pst2.setInt(2, idProduto);
                                pst2.execute();
                            }
                        }
                    } catch (Exception ex) {
                        // A failure shows a dialog and leaves that row unchanged; the loop goes on
                        // with the next image.
                        JOptionPane.showMessageDialog(null, "Problemas ao otimizar imagens, motivo:\n" + ex.getMessage());
                    }
                }
            }
        }
    }
}
