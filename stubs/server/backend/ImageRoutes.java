// Part of the stand-in for the shop's backend server: the pictures its data points at. A file the
// server keeps (Backend.files) is served as it is; any other name gets a small placeholder PNG of
// one colour, a different colour per picture name.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class ImageRoutes {

    private static final int SIZE = 120;

    private ImageRoutes() {
    }

    static void register(Backend b) {
        // The app appends size suffixes such as "@!small", "@!mid", "@!big" (and queries such as
        // "?x-oss-process=..."): the picture is the name before "@!".
        b.get("/img/{name}", r -> {
            String name = r.param("name");
            int at = name.indexOf("@!");
            String base = at < 0 ? name : name.substring(0, at);
            Backend.Raw kept = b.files.get(base);
            return kept != null ? kept : new Backend.Raw(png(colourOf(base), SIZE, SIZE), "image/png");
        });
    }

    /** A light-to-middle colour from the name's hash, so each picture looks different. */
    static int colourOf(String name) {
        int h = name.hashCode() * 0x9E3779B1;
        int r = 60 + ((h >>> 16) & 0xFF) % 180;
        int g = 60 + ((h >>> 8) & 0xFF) % 180;
        int bl = 60 + (h & 0xFF) % 180;
        return (r << 16) | (g << 8) | bl;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
