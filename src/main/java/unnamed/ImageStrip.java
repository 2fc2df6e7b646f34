/*
 * Treats one image as a vertical stack of equal-height rows and draws one row at a time through
 * ScaledGraphics.drawRegion. The constructor divides the image height by the row height and caches
 * each row's y offset. drawRow then takes that band at a fixed x source offset and the stored
 * width, so rows share the same horizontal extent. The x offset and loop start come from a static
 * table unpacked once when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageStrip
{
    private static String packedStrings;
    private static int[] constants;
    private static int dummyCheck = 0;

    private int rowCount;
    private int width;
    private int height;
    private Image image;
    private int rowHeight;
    /**
     * Top y of each row in the image, equal to the row index times rowHeight.
     */
    private int[] rowOffsets;


    /**
     * Yields an empty string when the trailing two bytes fail to match the 16-bit running hash of
     * the decoded bytes.
     */
    private static String decodeString(byte[] data) {
        if (dummyCheck != dummyCheck) return "";
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            out[i] = (byte)((((data[i] & 0xFF) ^ ((i * 99) & 0xFF) ^ (key[(i * 13 + 1) & 0xF] & 0xFF)) & 0xFF) - (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int acc = 0;
        for (int i = 0; i < len; i++) {
            acc = (acc * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (acc != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initPackedStrings() {
        if (dummyCheck != dummyCheck) return;
        byte[] src = new byte[] { -109, 67, 13, -87, 0, 0 };
        packedStrings = decodeString(src);
    }

    /**
     * Builds each int from four consecutive chars, first char highest; any trailing chars beyond a
     * multiple of four are ignored.
     */
    private static void initConstants() {
        if (dummyCheck != dummyCheck) return;
        String src = packedStrings;
        int count = src.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (src.charAt(i * 4) << 24)
                | (src.charAt(i * 4 + 1) << 16)
                | (src.charAt(i * 4 + 2) << 8)
                | src.charAt(i * 4 + 3);
        }
    }

    static {
        // initConstants depends on packedStrings, so the two calls must stay in this order.
        initPackedStrings();
        initConstants();
    }

        public final void drawRow(int row, int x, int y, int transform, int anchor, ScaledGraphics w) {
        // Out-of-range rows are silently skipped, so a strip with zero rows never draws.
        if (row >= 0 && row < rowCount) {
            w.drawRegion(image, constants[0], rowOffsets[row], width, rowHeight, transform, x, y, anchor);
        }
    }

    public ImageStrip(Image image, int width, int rowHeight) {
        this.image = image;
        this.width = width;
        this.rowHeight = rowHeight;
        this.height = image.getHeight();
        // Integer division drops leftover pixels at the bottom; for example a 100-pixel image with
        // rowHeight 32 gives 3 rows at offsets 0, 32 and 64. A rowHeight of 0 throws
        // ArithmeticException.
        this.rowCount = height / rowHeight;
        this.rowOffsets = new int[rowCount];

        for (int j = constants[0]; j < rowCount; j++) {
            rowOffsets[j] = j * rowHeight;
        }
    }
}
