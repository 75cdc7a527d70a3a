package info.valnodor.erp.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Holds a product picture as it is stored in produto_imagens.imagem. A picture is shrunk
 * (comprimirTamanho, comprimirQualidade) and then gzipped (gZip) before it is stored; it must fit
 * in 64 KB. Gzipped bytes are recognised by their header, so both gzipped and plain images can be
 * read and shown.
 */
public class ImageUtil {

    /** Largest stored picture: 64 KB. */
    public static final int TAMANHO_MAXIMO = 64 * 1024;
    /** Largest side, in pixels, after comprimirTamanho. */
    private static final int LADO_MAXIMO = 600;
    /** JPEG quality used by comprimirQualidade. */
    private static final float QUALIDADE_JPEG = 0.75f;

    private byte[] imageBytes;

    public ImageUtil() {
    }

    public static ImageUtil init() {
        return new ImageUtil();
    }

    /** Reads the picture file as it is. */
    public static ImageUtil init(File arquivo) throws IOException {
        ImageUtil imageUtil = new ImageUtil();
        imageUtil.setImageBytes(Files.readAllBytes(arquivo.toPath()));
        return imageUtil;
    }

    /** Wraps the bytes read from the database (null gives an empty picture). */
    public static ImageUtil init(byte[] bytes) {
        ImageUtil imageUtil = new ImageUtil();
        imageUtil.setImageBytes(bytes);
        return imageUtil;
    }

    /** The bytes to store: gzipped after gZip, the plain image before. */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    /** True when the picture is larger than 64 KB, i.e. it still has to be reduced. */
    public boolean validarTamanho() {
        return imageBytes != null && imageBytes.length > TAMANHO_MAXIMO;
    }

    /** Size of the stored bytes, e.g. "45,3 KB". */
    public String getTamanho() {
        long bytes = imageBytes == null ? 0 : imageBytes.length;
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.forLanguageTag("pt-BR"), "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.forLanguageTag("pt-BR"), "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** Scales the picture down so that its larger side is at most 600 px (kept when smaller). */
    public void comprimirTamanho() throws IOException {
        BufferedImage imagem = lerImagem();
        if (imagem == null) {
            return;
        }
        int largura = imagem.getWidth();
        int altura = imagem.getHeight();
        int maior = Math.max(largura, altura);
        if (maior <= LADO_MAXIMO) {
            return;
        }
        double escala = (double) LADO_MAXIMO / maior;
        int novaLargura = Math.max(1, (int) Math.round(largura * escala));
        int novaAltura = Math.max(1, (int) Math.round(altura * escala));
        boolean alfa = imagem.getColorModel().hasAlpha();
        BufferedImage reduzida = new BufferedImage(novaLargura, novaAltura,
                alfa ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = reduzida.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(imagem, 0, 0, novaLargura, novaAltura, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(reduzida, alfa ? "png" : "jpg", out);
        imageBytes = out.toByteArray();
    }

    /**
     * Re-encodes the picture as JPEG with quality 0.75 (transparent areas become white); kept as
     * it is when that is not smaller.
     */
    public void comprimirQualidade() throws IOException {
        BufferedImage imagem = lerImagem();
        if (imagem == null) {
            return;
        }
        BufferedImage rgb = new BufferedImage(imagem.getWidth(), imagem.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(imagem, 0, 0, null);
        g.dispose();

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        if (!writers.hasNext()) {
            return;
        }
        ImageWriter writer = writers.next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(QUALIDADE_JPEG);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            writer.dispose();
        }
        byte[] jpeg = out.toByteArray();
        byte[] atual = descompactado();
        if (atual == null || jpeg.length < atual.length) {
            imageBytes = jpeg;
        }
    }

    /** Gzips the picture (nothing to do when it is already gzipped or empty). */
    public void gZip() throws IOException {
        if (imageBytes == null || isGzip(imageBytes)) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(imageBytes);
        }
        imageBytes = out.toByteArray();
    }

    /** The picture for display, or null when there is none or it cannot be read. */
    public ImageIcon getImageIcon() {
        try {
            BufferedImage imagem = lerImagem();
            return imagem == null ? null : new ImageIcon(imagem);
        } catch (IOException e) {
            return null;
        }
    }

    private BufferedImage lerImagem() throws IOException {
        byte[] bytes = descompactado();
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** The plain image bytes (gunzipped when needed). */
    private byte[] descompactado() throws IOException {
        if (imageBytes == null || !isGzip(imageBytes)) {
            return imageBytes;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(imageBytes))) {
            return in.readAllBytes();
        }
    }

    private static boolean isGzip(byte[] bytes) {
        return bytes.length >= 2 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B;
    }

}
