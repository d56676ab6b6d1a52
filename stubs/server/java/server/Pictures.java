// Server replacement for the app's servers: the pictures its data and the app's fixed addresses name (banners, poetry
// tiles, VIP banners, course covers...), each a plain solid PNG made here, as PaperModule makes its page images.
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

final class Pictures {

    /** Pictures registered so far: the n-th gets the hue n * golden ratio, so neighbours differ most. */
    private static int added;

    private Pictures() {
    }

    /**
     * Serves at route a width x height PNG in a colour of its own; with a label, the label is drawn in the
     * middle where an installed font can show it (CJK needs one, e.g. Debian's fonts-wqy-microhei), else the colour
     * alone tells the pictures apart.
     */
    static void add(Router router, String route, String label, int width, int height) {
        Color color = Color.getHSBColor(added++ * 0.618034f % 1f, 0.35f, 0.95f);
        router.add(route, req -> png(color, label, width, height));
    }

    private static MockResponse png(Color color, String label, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        Font font = label == null ? null : font(label, height / 4);
        if (font != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(new Color(0x333333));
            FontMetrics m = g.getFontMetrics();
            g.drawString(label, (width - m.stringWidth(label)) / 2, (height - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        return reply(image);
    }

    /** The image as a PNG reply. */
    static MockResponse reply(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    /** A bold font of the size that shows every character of the label, or null when none is installed. */
    private static Font font(String label, int size) {
        Font dialog = new Font(Font.SANS_SERIF, Font.BOLD, size);
        if (dialog.canDisplayUpTo(label) < 0) {
            return dialog;
        }
        for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
            if (f.canDisplayUpTo(label) < 0) {
                return f.deriveFont(Font.BOLD, size);
            }
        }
        return null;
    }
}
