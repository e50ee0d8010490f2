// Stand-in covers for the bookstore server: every image under SudaBookie/Images/ is a plain coloured rectangle in a
// darker frame, its colour taken from the file name, so that each cover differs from the next and from its blurred copy.
package bookstore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {
    private Images() {
    }

    static byte[] cover(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (path.hashCode() & 0xff) / 255f;
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.45f));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRect(10, 10, 100, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
