/*
 * Stand-in market server: small solid PNG images for icons, banners and screenshots, and pictures that show a name.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    /** A 48x48 image of one colour picked by seed. */
    static byte[] solid(int seed) {
        int size = 48;
        byte r = (byte) (64 + seed % 160);
        byte g = (byte) (64 + (seed / 160) % 160);
        byte b = (byte) (64 + (seed / 25600) % 160);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(new byte[] {r, g, b});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 96x96 picture of a light colour picked by seed, with the text on it in dark letters, broken into lines at spaces. */
    static byte[] labelled(int seed, String text) {
        return labelled(seed, text, 96, 96);
    }

    /** The same picture, size wide and height high, its letters as much larger as it is wider (at most 2/5 of its height). */
    static byte[] labelled(int seed, String text, int size, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(176 + seed % 80, 176 + (seed / 80) % 80, 176 + (seed / 6400) % 80));
        g.fillRect(0, 0, size, height);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(0x33, 0x33, 0x33));
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, Math.min(15 * size / 96, height * 2 / 5)));
        java.awt.FontMetrics metrics = g.getFontMetrics();
        java.util.List<String> lines = new java.util.ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && metrics.stringWidth(longer) > size - 8) {
                lines.add(line);
                line = word;
            } else {
                line = longer;
            }
        }
        lines.add(line);
        int y = (height - lines.size() * metrics.getHeight()) / 2 + metrics.getAscent();
        for (String l : lines) {
            g.drawString(l, (size - metrics.stringWidth(l)) / 2, y);
            y += metrics.getHeight();
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
