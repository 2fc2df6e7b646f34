/*
 * Plays sprite animations that are fetched on demand. spawn puts an instance on
 * Screen.primaryQueue. Each update first secures the page's frame table in the shared pages table,
 * then its image in cacheEntries, and asks the server through PacketSender, with timed retries,
 * while either is missing. loadPage and storePage fill those two tables from received bytes, and
 * the two evict methods drop stale entries. loadedPages holds the current table for each page id,
 * and draw reads it from there. Once both the table and the image are present, update steps the
 * frame and ends the effect by deadline, by remaining passes, or never when it loops.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import nso.GameMidlet;

public final class Effect extends Screen {
    private ImageCacheEntry entry;

    private int frameIndex;
    private int x;
    private int y;
    private byte hitsLeft;
    private long expireTime;
    private boolean looping;
    private int facing;
    private short pageId;
    private static int[] constants;
    private static WorldState[] loadedPages;
    private static Hashtable cacheEntries;
    private static Hashtable pages;
    private static String cacheKeyPrefix;
    private static String errorPrefix;

    private static int guardFlag;

    private static String encodedConstants;

    public Effect() {
        // Starts from constants[0]. spawn overwrites it, and update decrements it after each
        // finished pass when the effect has no deadline and does not loop.
        this.hitsLeft = (byte) constants[0];
        this.expireTime = 0L;
    }

    static {
        // initStrings must run first, because parseConstants reads encodedConstants and the array
        // size and defaults below come from constants.
        Effect.initStrings();
        parseConstants();
        // There is one slot per page id, and update indexes it with pageId. An id at or beyond
        // constants[3] throws, and update's catch prints the error.
        loadedPages = new WorldState[constants[3]];
        cacheEntries = new Hashtable();
        pages = new Hashtable();
    }

    /**
     * Drops image cache entries whose createdAt is more than 60000 ms (one minute) old. update
     * refreshes createdAt on every tick an effect of that page advances, so only images no effect
     * has advanced for a minute are removed. Any exception ends the sweep silently.
     */
    public static void evictStaleEntries() {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        try {
            Enumeration keys = cacheEntries.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ImageCacheEntry entry = (ImageCacheEntry) cacheEntries.get(key);
                if (System.currentTimeMillis() - entry.createdAt > 60000L) {
                    cacheEntries.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    // Packs every four characters of the decoded string into one int.
    private static void parseConstants() {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        String encoded = encodedConstants;
        // Characters beyond the last full group of four are ignored; for example, a 10-character
        // string yields 2 ints.
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Example: character codes 0, 0, 1, 2 produce (1 << 8) | 2 = 258.
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt((i * 4) + 1) << 16) | (encoded.charAt((i * 4) + 2) << 8) | encoded.charAt((i * 4) + 3);
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, an empty string is returned on mismatch.
    private static String decodeString(byte[] data) {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int idx = 0; idx < len; idx++) {
            out[idx] = (byte) (((((data[idx] & 255) ^ ((idx * 79) & 255)) ^ (key[((idx * 3) + 10) & 15] & 255)) & 255) - (key[((idx * 1) + 0) & 15] & 255) & 255);
        }
        // This is a rolling 16-bit hash: multiply by 31, add the unsigned byte, and keep the low
        // 16 bits. Bytes 1 then 2 give 1, then 31 + 2 = 33, which matches the trailer bytes 0x00,
        // 0x21.
        int checksum = 0;
        for (int j = 0; j < len; j++) {
            checksum = ((checksum * 31) + (out[j] & 255)) & 65535;
        }
        if (checksum != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Queues a new effect on Screen.primaryQueue. It shows nothing until update has both the frame
     * table and the image for pageId.
     */
    public static void spawn(short pageId, int x, int y, byte hitsLeft, short duration, int facing) {
        Effect effect = new Effect();
        effect.pageId = pageId;
        effect.x = x;
        effect.y = y;
        effect.hitsLeft = hitsLeft;
        // A negative hitsLeft takes the looping default from constants[1]; otherwise it comes from
        // constants[0].
        if (effect.hitsLeft < 0) {
            effect.looping = (constants[1] != 0);
        } else {
            effect.looping = (constants[0] != 0);
        }
        // duration is scaled by constants[2] and added to the current millisecond time; for
        // example, duration 5 ends at now + 5 * constants[2]. Zero or a negative value stores -1,
        // meaning no deadline, and update then relies on hitsLeft or looping instead.
        if (duration > 0) {
            effect.expireTime = System.currentTimeMillis() + duration * constants[2];
        } else {
            effect.expireTime = -1L;
        }
        effect.facing = facing;
        Screen.primaryQueue.addElement(effect);
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // Nothing is drawn while update is still fetching the image or the frame table.
        if (this.entry == null || this.entry.image == null || this.currentPage().heights == null) {
            return;
        }
        // heights maps the current frame to a layer. Each layer lists parts as an x offset, a y
        // offset and a mask entry that selects a source region in entities.
        SpriteData layer = this.currentPage().layers[this.currentPage().heights[this.frameIndex]];
        for (int i = constants[0]; i < layer.offsets.length; i++) {
            WorldState page = this.currentPage();
            byte ri = layer.mask[i];
            Region region = page.entities[ri];
            // Positive facing draws at x plus the offset. Otherwise the offset is subtracted,
            // placing the part on the other side of x, and different transform arguments
            // (constants[4], constants[5]) are passed.
            if (this.facing > 0) {
                g.drawRegion(this.entry.image, region.height, region.width, region.x, region.y, constants[0], this.x + layer.offsets[i], (this.y + layer.indices[i]) - constants[1], constants[3]);
            } else {
                g.drawRegion(this.entry.image, region.height, region.width, region.x, region.y, constants[4], this.x - layer.offsets[i], (this.y + layer.indices[i]) - constants[1], constants[5]);
            }
        }
    }

    /**
     * Receives image bytes for pageId. It reuses the entry update may already have created, so a
     * pending entry gets its image in place.
     */
    public static void storePage(short pageId, byte[] bytes) {
        ImageCacheEntry entry = (ImageCacheEntry) cacheEntries.get(String.valueOf(pageId));
        if (entry == null) {
            entry = new ImageCacheEntry();
            cacheEntries.put(String.valueOf(pageId), entry);
        }
        entry.image = StartScreen.loadImage(bytes);
        // Unless startFlag equals constants[1], the raw bytes are also saved under cacheKeyPrefix
        // plus the id, the same key update reads before asking the server.
        if (GameMidlet.startFlag != constants[1]) {
            Bootstrap.saveRecord(cacheKeyPrefix.concat(String.valueOf(pageId)), bytes);
        }
    }

    /**
     * Does the same sweep as evictStaleEntries, but for parsed frame tables and with a 600000 ms
     * (ten minute) limit. Exceptions end it silently.
     */
    public static void evictStalePages() {
        try {
            Enumeration keys = pages.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                WorldState page = (WorldState) pages.get(key);
                if (System.currentTimeMillis() - page.createdAt > 600000L) {
                    pages.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses only when no table is stored or the stored one is update's placeholder with null
     * heights, so a repeat delivery of a loaded page is ignored.
     */
    public static void loadPage(short pageId, byte[] bytes) {
        WorldState page = (WorldState) pages.get(String.valueOf(pageId));
        if (page == null || page.heights == null) {
            page = new WorldState();
            WorldState parsed = parsePage(pageId, bytes);
            pages.put(String.valueOf(pageId), parsed);
        }
    }

    @Override
    public final void update() {
        try {
            // Re-read on every tick so that a table stored by loadPage replaces the placeholder
            // held in this slot.
            loadedPages[this.pageId] = (WorldState) pages.get(String.valueOf(this.pageId));
            // On first sight of this page, it stores an empty placeholder so that other effects
            // with the same id do not ask again. It also records the request time in elapsed and
            // requests the page with code constants[1].
            if (loadedPages[this.pageId] == null) {
                loadedPages[this.pageId] = new WorldState();
                pages.put(String.valueOf(this.pageId), loadedPages[this.pageId]);
                this.currentPage().elapsed = System.currentTimeMillis();
                PacketSender.getInstance().sendByteShort((byte) constants[1], this.pageId);
            } else if (this.currentPage().heights == null) {
                long now = System.currentTimeMillis();
                if (now - this.currentPage().elapsed > 3000L) {
                    this.currentPage().elapsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendByteShort((byte) constants[1], this.pageId);
                }
            }
            if (this.currentPage().heights != null) {
                // With the frames known, the image comes from the shared cache, then from the
                // saved record. Only if neither yields an image is it requested with code
                // constants[0].
                this.entry = (ImageCacheEntry) cacheEntries.get(String.valueOf(this.pageId));
                if (this.entry == null) {
                    this.entry = new ImageCacheEntry();
                    cacheEntries.put(String.valueOf(this.pageId), this.entry);
                    byte[] buf = Bootstrap.readRecord(cacheKeyPrefix + this.pageId);
                    this.entry.image = StartScreen.loadImage(buf);
                    if (this.entry.image == null) {
                        this.entry.lastAccess = System.currentTimeMillis();
                        PacketSender.getInstance().sendByteShort((byte) constants[0], this.pageId);
                    }
                } else if (this.entry.image == null) {
                    long now = System.currentTimeMillis();
                    if (now - this.entry.lastAccess > 6000L) {
                        this.entry.lastAccess = System.currentTimeMillis();
                        PacketSender.getInstance().sendByteShort((byte) constants[0], this.pageId);
                    }
                }
            }
            if (this.entry == null || this.entry.image == null || this.currentPage().heights == null) {
                return;
            }
            // Each step advances the frame; running past the end of heights completes one pass.
            this.frameIndex += constants[1];
            if (this.frameIndex >= this.currentPage().heights.length) {
                // A deadline takes precedence: once past it the effect leaves the queue, and
                // before it the animation restarts. Without a deadline, a non-looping effect
                // spends hitsLeft on each pass and leaves once it reaches zero or below, and a
                // looping one always restarts.
                if (this.expireTime != -1L) {
                    if (this.expireTime - System.currentTimeMillis() <= 0L) {
                        Screen.primaryQueue.removeElement(this);
                    } else {
                        this.frameIndex = constants[0];
                    }
                } else if (!this.looping) {
                    this.hitsLeft -= constants[1];
                    if (this.hitsLeft <= 0) {
                        Screen.primaryQueue.removeElement(this);
                    } else {
                        this.frameIndex = constants[0];
                    }
                } else {
                    this.frameIndex = constants[0];
                }
            }
            // Marks the image as in use so that evictStaleEntries keeps it.
            this.entry.createdAt = System.currentTimeMillis();
        } catch (Exception e) {
            System.out.println(errorPrefix + e.toString());
        }
    }

    /**
     * Returns null until update has run for this pageId.
     */
    private WorldState currentPage() {
        return loadedPages[this.pageId];
    }

    /**
     * The bytes are read in order: a signed byte count of regions, each a skipped byte then
     * unsigned height, width, x and y. Next come a short layer count and, for each layer, a byte
     * part count followed by a short offset, a short index and a byte mask per part. Last are a
     * short frame count and that many shorts for heights. Truncated data or a negative count
     * throws, and null is returned.
     */
    private static WorldState parsePage(short pageId, byte[] bytes) {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        try {
            WorldState world = new WorldState();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bis);
            world.entities = new Region[dis.readByte()];
            for (int i = constants[0]; i < world.entities.length; i++) {
                world.entities[i] = new Region();
                dis.readByte();
                world.entities[i].height = dis.readUnsignedByte();
                world.entities[i].width = dis.readUnsignedByte();
                world.entities[i].x = dis.readUnsignedByte();
                world.entities[i].y = dis.readUnsignedByte();
            }
            world.layers = new SpriteData[dis.readShort()];
            for (int i = constants[0]; i < world.layers.length; i++) {
                world.layers[i] = new SpriteData();
                byte offsetCount = dis.readByte();
                world.layers[i].offsets = new short[offsetCount];
                world.layers[i].indices = new short[offsetCount];
                world.layers[i].mask = new byte[offsetCount];
                for (int j = constants[0]; j < offsetCount; j++) {
                    world.layers[i].offsets[j] = dis.readShort();
                    world.layers[i].indices[j] = dis.readShort();
                    world.layers[i].mask[j] = dis.readByte();
                }
            }
            short frameCount = dis.readShort();
            world.heights = new short[frameCount];
            for (int i = constants[0]; i < frameCount; i++) {
                world.heights[i] = dis.readShort();
            }
            return world;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * cacheKeyPrefix names the saved image records, errorPrefix labels update's error output, and
     * encodedConstants feeds parseConstants.
     */
    private static void initStrings() {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        cacheKeyPrefix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        encodedConstants = decodeString(new byte[]{});
    }
}
