// Stand-in for the cloud service's image work: EXIF GPS of a JPEG, a plain pixel filter per template, generated pictures.
package com.solrotra.zcam.cloud;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stateless static helpers for JPEG and picture work. gps walks the JPEG marker segments to the
 * first APP1 block tagged Exif. It then follows IFD0's GPS pointer, combining the degree, minute
 * and second rationals into signed latitude and longitude. It returns null when there is no such
 * block or tag, or when the bytes run short. filter recolours each pixel by a fixed rule per
 * filter name, and an unknown name gives null for any non-empty picture. sample and gradient draw
 * generated pictures, and jpeg encodes an image through ImageIO, wrapping IOException unchecked.
 */
final class Images {
    private Images() {
    }

    /**
     * {latitude, longitude} in degrees from the GPS tags of a JPEG's EXIF block, or null.
     */
    static double[] gps(byte[] jpeg) {
        try {
            if ((jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
                return null;
            }
            int p = 2;
            while ((jpeg[p] & 0xff) == 0xFF) {
                int marker = jpeg[p + 1] & 0xff;
                if (marker == 0xDA || marker == 0xD9) {
                    return null; // image data starts: no EXIF before it
                }
                int length = u16(jpeg, p + 2, false);
                if (marker == 0xE1 && new String(jpeg, p + 4, 6, StandardCharsets.ISO_8859_1).equals("Exif\0\0")) {
                    return tiffGps(jpeg, p + 10);
                }
                p += 2 + length;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // a cut or damaged header has no usable GPS
        }
        return null;
    }

    private static double[] tiffGps(byte[] b, int tiff) {
        boolean little = b[tiff] == 'I';
        int gpsIfd = -1;
        int ifd0 = tiff + u32(b, tiff + 4, little);
        for (int i = 0, n = u16(b, ifd0, little); i < n; i++) {
            int entry = ifd0 + 2 + 12 * i;
            if (u16(b, entry, little) == 0x8825) {
                gpsIfd = tiff + u32(b, entry + 8, little);
            }
        }
        if (gpsIfd < 0) {
            return null;
        }
        char latRef = 0, lonRef = 0;
        double lat = Double.NaN, lon = Double.NaN;
        for (int i = 0, n = u16(b, gpsIfd, little); i < n; i++) {
            int entry = gpsIfd + 2 + 12 * i;
            switch (u16(b, entry, little)) {
                case 1: latRef = (char) b[entry + 8]; break;
                case 2: lat = degrees(b, tiff + u32(b, entry + 8, little), little); break;
                case 3: lonRef = (char) b[entry + 8]; break;
                case 4: lon = degrees(b, tiff + u32(b, entry + 8, little), little); break;
                default: break;
            }
        }
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return null;
        }
        return new double[]{latRef == 'S' ? -lat : lat, lonRef == 'W' ? -lon : lon};
    }

    // three RATIONALs: degrees, minutes, seconds
    private static double degrees(byte[] b, int p, boolean little) {
        double value = 0;
        for (int i = 0; i < 3; i++) {
            double part = (double) u32(b, p + 8 * i, little) / u32(b, p + 8 * i + 4, little);
            value += part / Math.pow(60, i);
        }
        return value;
    }

    private static int u16(byte[] b, int p, boolean little) {
        return little ? (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 : (b[p] & 0xff) << 8 | (b[p + 1] & 0xff);
    }

    private static int u32(byte[] b, int p, boolean little) {
        return little ? u16(b, p, true) | u16(b, p + 2, true) << 16 : u16(b, p, false) << 16 | u16(b, p + 2, false);
    }

    /**
     * The picture with the named filter applied, or null for a filter this service does not know.
     */
    static BufferedImage filter(BufferedImage src, String filter) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src.getRGB(x, y);
                int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                int gray = (r * 299 + g * 587 + b * 114) / 1000;
                switch (filter) {
                    case "gray":
                        r = g = b = gray;
                        break;
                    case "sepia":
                        r = gray + 40;
                        g = gray + 20;
                        b = gray - 20;
                        break;
                    case "invert":
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case "posterize":
                        r = r / 64 * 64 + 32;
                        g = g / 64 * 64 + 32;
                        b = b / 64 * 64 + 32;
                        break;
                    case "warm":
                        r += 40;
                        b -= 40;
                        break;
                    case "cool":
                        r -= 40;
                        b += 40;
                        break;
                    case "sketch": {
                        int n = src.getRGB(Math.min(x + 1, w - 1), Math.min(y + 1, h - 1));
                        int nGray = ((n >> 16 & 0xff) * 299 + (n >> 8 & 0xff) * 587 + (n & 0xff) * 114) / 1000;
                        r = g = b = 255 - 4 * Math.abs(gray - nGray);
                        break;
                    }
                    case "mosaic": {
                        int m = src.getRGB(x - x % 12, y - y % 12);
                        r = m >> 16 & 0xff;
                        g = m >> 8 & 0xff;
                        b = m & 0xff;
                        break;
                    }
                    default:
                        return null;
                }
                out.setRGB(x, y, clamp(r) << 16 | clamp(g) << 8 | clamp(b));
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * A small landscape (sky, sun, hill) that template previews are filtered from.
     */
    static BufferedImage sample() {
        int size = 240;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int c;
                double hill = 150 + 30 * Math.sin(x / 40.0);
                if (y > hill) {
                    c = rgb(40, 140 - (y - 150) / 2, 50);
                } else if (Math.hypot(x - 170, y - 60) < 28) {
                    c = rgb(250, 200, 60);
                } else {
                    c = rgb(90 + y / 3, 150 + y / 3, 235);
                }
                img.setRGB(x, y, c);
            }
        }
        return img;
    }

    /**
     * A gradient picture whose colours follow the seed, e.g. a user's id for a head image.
     */
    static BufferedImage gradient(String seed, int w, int h) {
        int hash = seed.hashCode();
        int r = hash >> 16 & 0xff, g = hash >> 8 & 0xff, b = hash & 0xff;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int t = 255 * (x + y) / (w + h);
                img.setRGB(x, y, rgb((r + t) / 2, (g + 255 - t) / 2, (b + t) / 2));
            }
        }
        return img;
    }

    private static int rgb(int r, int g, int b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
