package info.valnodor.erp.components.shadow;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Makes a soft drop shadow from the shape (the alpha) of an image: the result is larger by
 * {@code size} on each side, in the given colour and opacity, blurred over {@code size} pixels.
 */
public class ShadowRenderer {

    private final int size;
    private final float opacity;
    private final Color color;

    public ShadowRenderer(int size, float opacity, Color color) {
        this.size = Math.max(0, size);
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        this.color = color != null ? color : Color.BLACK;
    }

    public BufferedImage createShadow(BufferedImage image) {
        int width = image.getWidth() + size * 2;
        int height = image.getHeight() + size * 2;
        // Alpha mask of the source, placed in the middle of the larger canvas.
        float[] alpha = new float[width * height];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                alpha[(y + size) * width + x + size] = ((image.getRGB(x, y) >>> 24) & 0xFF) / 255f;
            }
        }
        if (size > 0) {
            alpha = blur(alpha, width, height, true);
            alpha = blur(alpha, width, height, false);
        }
        BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int rgb = color.getRGB() & 0x00FFFFFF;
        float colorAlpha = color.getAlpha() / 255f;
        for (int i = 0; i < alpha.length; i++) {
            int a = Math.round(Math.min(1f, alpha[i]) * opacity * colorAlpha * 255);
            shadow.setRGB(i % width, i / width, (a << 24) | rgb);
        }
        return shadow;
    }

    /**
     * Box blur of radius size along rows (horizontal) or columns.
     */
    private float[] blur(float[] src, int width, int height, boolean horizontal) {
        float[] dst = new float[src.length];
        int window = size * 2 + 1;
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            float sum = 0;
            for (int i = -size; i <= size; i++) {
                sum += get(src, width, line, i, length, horizontal);
            }
            for (int i = 0; i < length; i++) {
                dst[index(width, line, i, horizontal)] = sum / window;
                sum += get(src, width, line, i + size + 1, length, horizontal) - get(src, width, line, i - size, length, horizontal);
            }
        }
        return dst;
    }

    private float get(float[] src, int width, int line, int i, int length, boolean horizontal) {
        return i < 0 || i >= length ? 0f : src[index(width, line, i, horizontal)];
    }

    private int index(int width, int line, int i, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
