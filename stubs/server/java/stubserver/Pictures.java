package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's server (dxxt/api.php), see {@link AppServer}. Draws the small
 * PNG that it answers for a seeded picture path (avatars, circle and news pictures): a square of a
 * colour taken from the path with a lighter disc, so each path keeps its own look. Runs headless.
 */
public final class Pictures {

    private static final int SIZE = 96;

    private Pictures() {
    }

    public static byte[] png(String path) {
        System.setProperty("java.awt.headless", "true");
        int h = path.hashCode();
        Color back = Color.getHSBColor((h & 0xff) / 255f, 0.55f, 0.80f);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(back);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(back.brighter());
        g.fillOval(SIZE / 4, SIZE / 4, SIZE / 2, SIZE / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
