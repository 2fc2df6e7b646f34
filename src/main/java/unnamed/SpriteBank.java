/*
 * Draws numbered sprites either from a region table over a few shared atlas images or, for ids
 * outside that table, from a per-id cache filled from local records or server requests.
 * loadFrameTable, run by the no-arg constructor or reinit, reads the table, and loadImages fills
 * the atlas array. Both must have run before drawFrame, drawFrameScaled, needsLoad or getFrameY,
 * which index those arrays directly. A cache entry is read from its stored record on first use,
 * otherwise requested through PacketSender and re-requested at most once a minute. storeImage
 * fills and persists entries, and evictExpired drops entries that have gone three minutes without
 * being drawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import nso.GameMidlet;

public final class SpriteBank {
    public short regionX;
    public short regionY;
    public short regionWidth;
    public short regionHeight;
    /**
     * One row per sprite id, with columns picked by config entries: an atlas image index followed
     * by four region values read as shorts.
     */
    public static int[][] frames;
    
    private static Image[] images;
    /**
     * Fallback entries keyed by String.valueOf(id), shared by the draw methods, needsLoad,
     * storeImage and evictExpired.
     */
    public static Hashtable cache;
    
    private static String imagePathOne;
    private static String imagePathTwo;
    private static String imagePathThree;
    private static String imagePathFour;
    private static String imagePathFive;
    private static String frameDataPath;
    private static String configText;
    private static int[] config;
    private static int guard;
    
    static {
        // initPaths must run before initConfig, which packs configText; every later config lookup
        // depends on both.
        initPaths();
        initConfig();
        cache = new Hashtable();
    }
    
    public SpriteBank(int n, int x, int y, int width, int height) {
        this.regionX = (short) x;
        this.regionY = (short) y;
        this.regionWidth = (short) width;
        this.regionHeight = (short) height;
    }
    
    public SpriteBank() {
        loadFrameTable();
    }
    
    public static int getFrameY(int n) {
        int dummy = guard ^ guard;
        // Returns column config[5] of row n without a bounds check, so n must be inside the loaded
        // table.
        return frames[n][config[5]];
    }
    
    public static void loadImages() {
        int dummy = guard ^ guard;
        // Drops the old atlas array and asks for collection before allocating the new images,
        // giving the old ones a chance to be reclaimed first.
        images = null;
        System.gc();
        Image[] imgs = new Image[config[0]];
        imgs[config[1]] = Engine.loadImage(imagePathOne);
        imgs[config[2]] = Engine.loadImage(imagePathTwo);
        imgs[config[3]] = Engine.loadImage(imagePathThree);
        imgs[config[4]] = Engine.loadImage(imagePathFour);
        imgs[config[5]] = Engine.loadImage(imagePathFive);
        images = imgs;
        int[] pixels = new int[config[2]];
        pixels[config[1]] = config[6];
        boolean alpha = config[2] != 0;
        Image.createRGBImage(pixels, config[2], config[2], alpha);
    }
    
    public static void reinit() {
        int dummy = guard ^ guard;
        new SpriteBank();
    }
    
    public static void unloadImages() {
        int dummy = guard ^ guard;
        images = null;
        System.gc();
    }
    
    public static boolean needsLoad(int n) {
        int dummy = guard ^ guard;
        // Same test as drawFrame's atlas path, negated: an in-table id whose four region values
        // fit the atlas image's width and height needs no fallback.
        if (n < frames.length &&
                frames[n][config[2]] < images[frames[n][config[1]]].getWidth() &&
                frames[n][config[4]] < images[frames[n][config[1]]].getWidth() &&
                frames[n][config[3]] < images[frames[n][config[1]]].getHeight() &&
                frames[n][config[5]] < images[frames[n][config[1]]].getHeight()) {
            boolean ret = config[2] != 0;
            return ret;
        }
        // Fallback path: the first sight of an id creates the entry, tries the stored record, and
        // sends a request only if that yields no image. It returns config[1] != 0 whenever it has
        // just created an entry or sent a request, and config[2] != 0 otherwise.
        ImageCacheEntry entry = (ImageCacheEntry) cache.get(String.valueOf(n));
        if (entry == null) {
            entry = new ImageCacheEntry();
            cache.put(String.valueOf(n), entry);
            entry.image = StartScreen.loadImage(Bootstrap.readRecord(String.valueOf(n)));
            if (entry.image == null) {
                entry.lastAccess = System.currentTimeMillis();
                PacketSender.getInstance().requestImage(n);
            }
            return config[1] != 0;
        }
        if (entry.image != null) {
            boolean ret = config[2] != 0;
            return ret;
        }
        // Retry throttle: lastAccess is stamped only when a request goes out, so a request at t=0
        // is not repeated at t=30000 but is at t=61000.
        if (entry.image == null &&
                System.currentTimeMillis() - entry.lastAccess > 60000L) {
            entry.lastAccess = System.currentTimeMillis();
            PacketSender.getInstance().requestImage(n);
            return config[1] != 0;
        }
        boolean ret = config[2] != 0;
        return ret;
    }
    
    // Packs every four chars of the decoded config text into one int.
    private static void initConfig() {
        int dummy = guard ^ guard;
        String s = configText;
        // Same four-chars-per-int packing as FrameEntry's table; a configText shorter than four
        // chars yields an empty config.
        int len = s.length() / 4;
        int[] arr = new int[len];
        for (int idx = 0; idx < len; idx++) {
            int i = idx * 4;
            arr[idx] = (s.charAt(i) << 24)
                     | (s.charAt(i + 1) << 16)
                     | (s.charAt(i + 2) << 8)
                     |  s.charAt(i + 3);
        }
        config = arr;
    }
    
    public static void storeImage(int id, byte[] imageData) {
        int dummy = guard ^ guard;
        ImageCacheEntry entry = (ImageCacheEntry) cache.get(String.valueOf(id));
        if (entry == null) {
            entry = new ImageCacheEntry();
            cache.put(String.valueOf(id), entry);
        }
        // Overwrites any earlier image for the id, so a later server reply replaces what a record
        // load produced.
        entry.image = StartScreen.loadImage(imageData);
        // Persists the raw bytes under the decimal id only when GameMidlet.startFlag differs from
        // config[2]; these records are what the fallback path reads back on first use.
        if (GameMidlet.startFlag != config[2]) {
            Bootstrap.saveRecord(String.valueOf(id), imageData);
        }
    }
    
    private static void initPaths() {
        int dummy = guard ^ guard;
        byte[] d0 = new byte[]{};
        imagePathOne = decodeString(d0);
        byte[] d1 = new byte[]{};
        imagePathTwo = decodeString(d1);
        byte[] d2 = new byte[]{};
        imagePathThree = decodeString(d2);
        byte[] d3 = new byte[]{};
        imagePathFour = decodeString(d3);
        byte[] d4 = new byte[]{};
        imagePathFive = decodeString(d4);
        byte[] d5 = new byte[]{};
        frameDataPath = decodeString(d5);
        byte[] d6 = new byte[]{};
        configText = decodeString(d6);
    }
    
    private static void loadFrameTable() {
        int dummy = guard ^ guard;
        // Reset first so a missing or unreadable record leaves an empty table, sending every id
        // down the cache fallback instead of reading stale rows.
        frames = new int[0][];
        try {
            DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(Bootstrap.readRecord(frameDataPath)));
            // Record layout, big-endian: a short row count, then per row one unsigned byte and
            // four shorts; rows before index config[1] stay zero-filled.
            short count = dis.readShort();
            frames = new int[count][config[0]];
            for (int i = config[1]; i < count; i++) {
                frames[i][config[1]] = dis.readUnsignedByte();
                frames[i][config[2]] = dis.readShort();
                frames[i][config[3]] = dis.readShort();
                frames[i][config[4]] = dis.readShort();
                frames[i][config[5]] = dis.readShort();
            }
        } catch (Exception e) {
            // Any read failure is only logged; rows already read are kept and the remaining rows
            // stay zero.
            e.printStackTrace();
        }
    }
    
    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] d) {
        int dummy = guard ^ guard;
        // Same layout as FrameEntry's decoder: payload, then a two-byte big-endian hash.
        int len = d.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            // Step order differs from FrameEntry's decoder: XOR with 29*i masked to a byte (i = 3
            // gives 87), XOR one key byte, then subtract another modulo 256.
            int x = (d[i] & 0xFF) ^ ((29 * i) & 0xFF);
            x = (x ^ (key[(i * 3 + 14) & 15] & 0xFF)) & 0xFF;
            x = (x - (key[(i * 1 + 0) & 15] & 0xFF)) & 0xFF;
            buf[i] = (byte) x;
        }
        int expect = 0;
        for (int i = 0; i < len; i++) {
            expect = expect * 31 + (buf[i] & 0xFF);
            expect &= 0xFFFF;
        }
        int got = ((d[len] & 0xFF) << 8) | (d[len + 1] & 0xFF);
        // A hash mismatch yields an empty string instead of an exception.
        if (expect != got) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    public static void evictExpired() {
        int dummy = guard ^ guard;
        // Any exception ends the sweep silently, and the remaining entries wait for the next call.
        try {
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ImageCacheEntry entry = (ImageCacheEntry) cache.get(key);
                // createdAt is refreshed by every fallback draw, so an entry is removed after
                // 180000 ms (three minutes) without being drawn, whether or not its image ever
                // arrived.
                if (System.currentTimeMillis() - entry.createdAt > 180000L) {
                    cache.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }
    
    public static void drawFrame(ScaledGraphics g, int n, int x, int y,
                                 int transform, int anchor) {
        int dummy = guard ^ guard;
        // An id past the table, or one whose stored region would start at or beyond the atlas
        // image's width or height, is drawn from the cache instead; short-circuit order checks n
        // against the table length before its row is read.
        if (n >= frames.length ||
                frames[n][config[2]] >= images[frames[n][config[1]]].getWidth() ||
                frames[n][config[4]] >= images[frames[n][config[1]]].getWidth() ||
                frames[n][config[3]] >= images[frames[n][config[1]]].getHeight() ||
                frames[n][config[5]] >= images[frames[n][config[1]]].getHeight()) {
            ImageCacheEntry entry = (ImageCacheEntry) cache.get(String.valueOf(n));
            if (entry == null) {
                entry = new ImageCacheEntry();
                cache.put(String.valueOf(n), entry);
                entry.image = StartScreen.loadImage(Bootstrap.readRecord(String.valueOf(n)));
                if (entry.image == null) {
                    entry.lastAccess = System.currentTimeMillis();
                    PacketSender.getInstance().requestImage(n);
                }
            } else if (entry.image == null &&
                    System.currentTimeMillis() - entry.lastAccess > 60000L) {
                entry.lastAccess = System.currentTimeMillis();
                PacketSender.getInstance().requestImage(n);
            }
            if (entry != null) {
                if (entry.image != null) {
                    g.drawRegion(entry.image, config[1], config[1],
                            entry.image.getWidth(), entry.image.getHeight(),
                            transform, x, y, anchor);
                }
                // Refreshed even while the image is still missing, which keeps a pending entry
                // from being evicted.
                entry.createdAt = System.currentTimeMillis();
            }
            return;
        }
        // Atlas path: draws the stored region of the row's image with the caller's transform and
        // anchor.
        g.drawRegion(
               images[frames[n][config[1]]],
               frames[n][config[2]],
               frames[n][config[3]],
               frames[n][config[4]],
               frames[n][config[5]],
               transform, x, y, anchor);
    }
    
    /**
     * Same lookup as drawFrame, but always passes config[1] as the transform and config[4] as the
     * anchor, and can draw a single horizontal band of a fallback image chosen by row.
     */
    public static void drawFrameScaled(ScaledGraphics g, int n, int x, int y,
                                       int transform, int anchor, int row) {
        int dummy = guard ^ guard;
        if (n >= frames.length ||
                frames[n][config[2]] >= images[frames[n][config[1]]].getWidth() ||
                frames[n][config[4]] >= images[frames[n][config[1]]].getWidth() ||
                frames[n][config[3]] >= images[frames[n][config[1]]].getHeight() ||
                frames[n][config[5]] >= images[frames[n][config[1]]].getHeight()) {
            ImageCacheEntry entry = (ImageCacheEntry) cache.get(String.valueOf(n));
            if (entry == null) {
                entry = new ImageCacheEntry();
                cache.put(String.valueOf(n), entry);
                entry.image = StartScreen.loadImage(Bootstrap.readRecord(String.valueOf(n)));
                if (entry.image == null) {
                    entry.lastAccess = System.currentTimeMillis();
                    PacketSender.getInstance().requestImage(n);
                }
            } else if (entry.image == null &&
                    System.currentTimeMillis() - entry.lastAccess > 60000L) {
                entry.lastAccess = System.currentTimeMillis();
                PacketSender.getInstance().requestImage(n);
            }
            if (entry != null) {
                if (entry.image != null) {
                    // Images taller than config[7] are treated as config[4] equal bands stacked
                    // vertically, and integer division drops leftover pixels; for example, a
                    // 120-pixel image split into 3 bands gives h = 40, so row 2 starts at y 80.
                    if (entry.image.getHeight() > config[7]) {
                        int w = entry.image.getWidth();
                        int h = entry.image.getHeight() / config[4];
                        g.drawRegion(entry.image, config[1],
                                row * h, w, h,
                                config[1], x, y, config[4]);
                    } else {
                        g.drawRegion(entry.image, config[1], config[1],
                                entry.image.getWidth(), entry.image.getHeight(),
                                config[1], x, y, config[4]);
                    }
                }
                entry.createdAt = System.currentTimeMillis();
            }
            return;
        }
        g.drawRegion(
                images[frames[n][config[1]]],
                frames[n][config[2]],
                frames[n][config[3]],
                frames[n][config[4]],
                frames[n][config[5]],
                config[1], x, y, config[4]);
    }
}
