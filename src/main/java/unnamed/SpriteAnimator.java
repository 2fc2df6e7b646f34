package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Sprite animation for one sprite id. Holds the frame regions (SpriteBank[]), the frame groups
 * (one ListPair per code) and the frame sequence, all parsed from the raw data kept in
 * ImageCache.altCache. The sheet image itself comes from ImageCache.getImage().
 */
public final class SpriteAnimator {

    // ---- Encoded string constants, decoded in the static initializer via decodeStringBytes() ----
    private static String s_info;
    private static String s_info2;
    private static String s_info3;
    private static String s_err1;
    private static String s_err2;
    private static String s_err3;
    private static String s_err4;
    private static String s_err5;
    private static String s_err6;
    private static String s_err7;
    /** Packed source of the constants table (four chars per int) */
    private static String s_info4;

    // Static initializer: decodes the strings, then unpacks the constants table
    static {
        initStrings();
        initConstants();
        new ObjectMap();
    }

    // ---- Core animation state ----

    /** Sprite identifier used to look up data in ImageCache.altCache and ImageCache.getImage() */
    public short spriteId;

    /** Whether the animation is currently in a pause period */
    private boolean paused;

    /** Frame regions within the sprite sheet */
    private SpriteBank[] frames;

    // ---- Playback behavior ----

    /** When set, parseData() also splits the sequence into the tile code groups */
    private boolean looping;

    /** Current position within the frame sequence */
    private byte frameIndex;

    /** Expiry time in ms, used by play mode 2 */
    public long deadline;

    /** Length in ms of the pause after a cycle in play mode 3; 0 disables pausing */
    public int duration;

    /** Playback mode that controls how advanceFrame() progresses */
    private byte playMode;

    public boolean flipped;

    /** Time in ms at which the current pause ends */
    private long pauseUntil;

    /** Index of the group drawn by drawCurrent() and drawCurrentOverlay() */
    private byte currentCode;

    // ---- Frame data ----

    /** Frame groups, one ListPair per code */
    public SyncVector groups = new SyncVector();

    /** Values parsed from the tile code groups (looping mode only) */
    public byte[] alphaData;
    public byte[] tileBytesD;
    public byte[] tileBytesI;
    public byte[] tileCodesH;
    public byte[] tileCodesE;
    public byte[] tileCodesJ;
    public byte[] tileCodesB;

    /** First three sequence values (looping mode only) */
    public byte tileCount;
    public byte tileParamB;
    public byte tileParamC;

    /** Frame codes, indices into groups */
    public byte[] sequence;

    /** Temporary string lists used while splitting the sequence into tile code groups */
    private SyncVector tileCodesI;
    private SyncVector tileCodesD;
    private SyncVector tileCodesC;
    private SyncVector tileCodesF;
    private SyncVector tileCodesK;
    private SyncVector tileCodesG;
    private SyncVector tileCodesA;

    /** Three byte lists read after the sequence */
    private byte[][] maskData;

    /** Four bytes read at the end of the data */
    private byte[] timestamps;

    /** Set once the animation data has been parsed */
    public boolean loaded;

    /** Set when the sprite has finished its frame sequence (or expired) */
    public boolean cycleDone;

    public long timeStamp;

    // ---- Constants table, unpacked from s_info4 by initConstants() ----
    private static int[] constants;


    // =========================================================================
    //  CONSTRUCTORS
    // =========================================================================

    public SpriteAnimator(short spriteId, boolean looping) {
        new SyncVector();               // created but never stored
        maskData = new byte[constants[0]][];
        new SyncVector();
        this.spriteId = (short) constants[1];
        playMode = (byte) constants[1];
        timestamps = new byte[constants[0]];
        flipped = constants[1] != 0;
        tileCodesI = new SyncVector();
        tileCodesD = new SyncVector();
        tileCodesC = new SyncVector();
        tileCodesF = new SyncVector();
        tileCodesK = new SyncVector();
        tileCodesG = new SyncVector();
        tileCodesA = new SyncVector();
        new SyncVector();
        this.spriteId = spriteId;
        this.looping = looping;
        loadData(null);
    }

    /**
     * @param spriteId  sprite ID for cache lookup
     * @param deadline  lifetime in ms from now; -1 and 0 select other play modes
     * @param duration  pause length in ms after a cycle
     * @param flipped   stored in {@link #flipped}
     */
    public SpriteAnimator(short spriteId, long deadline, int duration, boolean flipped) {
        new SyncVector();
        maskData = new byte[constants[0]][];
        new SyncVector();
        this.spriteId = (short) constants[1];
        playMode = (byte) constants[1];
        timestamps = new byte[constants[0]];
        this.flipped = constants[1] != 0;
        tileCodesI = new SyncVector();
        tileCodesD = new SyncVector();
        tileCodesC = new SyncVector();
        tileCodesF = new SyncVector();
        tileCodesK = new SyncVector();
        tileCodesG = new SyncVector();
        tileCodesA = new SyncVector();
        new SyncVector();
        this.spriteId = spriteId;
        this.deadline = deadline;
        this.duration = duration;
        this.flipped = flipped;
        loadData(null);

        // Determine play mode from deadline
        if (deadline == -1L) {
            playMode = (byte) constants[4];
            return;
        }
        if (deadline == 0L) {
            playMode = (byte) constants[9];
            return;
        }
        this.deadline += System.currentTimeMillis();
        playMode = (byte) constants[2];         // expiring
    }


    // =========================================================================
    //  DATA PARSING
    // =========================================================================

    /**
     * Parses the binary animation data:
     *   1. Frame regions
     *   2. Frame groups, rows of ListPair
     *   3. Frame sequence (split into tile code groups in looping mode)
     *   4. Three byte lists
     *   5. Four trailing bytes
     *
     * @param data  raw bytes; nothing happens when null
     */
    private void parseData(byte[] data) {
        if (data != null) {
            DataInputStream containerStream = null;

            try {
                // Reset state
                groups.removeAllElements();
                frames = null;

                containerStream = new DataInputStream(new ByteArrayInputStream(data));

                // ---- Frame regions ----
                short frameCount = (short) containerStream.readByte();
                frames = new SpriteBank[frameCount];

                for (int fIdx = constants[1]; fIdx < frameCount; fIdx++) {
                    frames[fIdx] = new SpriteBank(containerStream.readUnsignedByte(), containerStream.readUnsignedByte(),
                            containerStream.readUnsignedByte(), containerStream.readUnsignedByte(),
                            containerStream.readUnsignedByte());
                }

                // ---- Frame groups ----
                short matrixSize = containerStream.readShort();
                for (int cIdx = constants[1]; cIdx < matrixSize; cIdx++) {
                    byte firstMatrixLen = containerStream.readByte();
                    SyncVector shadowVec = new SyncVector();
                    SyncVector visVec = new SyncVector();

                    for (int aIdx = constants[1]; aIdx < firstMatrixLen; aIdx++) {
                        FrameEntry entry = new FrameEntry(containerStream.readShort(), containerStream.readShort(),
                                containerStream.readByte());
                        entry.kind = containerStream.readByte();
                        entry.code = containerStream.readByte();

                        // Route to correct category
                        if (entry.code == 0) {
                            shadowVec.addElement(entry);
                        } else {
                            visVec.addElement(entry);
                        }
                    }

                    groups.addElement(new ListPair(shadowVec, visVec));
                }

                // ---- Frame sequence ----
                short seqLen = (short) containerStream.readUnsignedByte();
                sequence = new byte[seqLen];

                int tileGroupIndex = constants[1];   // count of delimiters passed
                for (int sIdx = constants[1]; sIdx < seqLen; sIdx++) {
                    sequence[sIdx] = (byte) containerStream.readShort();

                    if (looping) {
                        if (tileGroupIndex == constants[2] && sequence[sIdx] != constants[3]) {
                            tileCodesI.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[4] && sequence[sIdx] != constants[3]) {
                            tileCodesD.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[0] && sequence[sIdx] != constants[3]) {
                            tileCodesC.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[5] && sequence[sIdx] != constants[3]) {
                            tileCodesF.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[6] && sequence[sIdx] != constants[3]) {
                            tileCodesK.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[7] && sequence[sIdx] != constants[3]) {
                            tileCodesG.addElement(String.valueOf(sequence[sIdx]));
                        }
                        if (tileGroupIndex == constants[8] && sequence[sIdx] != constants[3]) {
                            tileCodesA.addElement(String.valueOf(sequence[sIdx]));
                        }
                        // constants[3] acts as group delimiter
                        if (sequence[sIdx] == constants[3]) {
                            tileGroupIndex++;
                        }
                    }
                }

                if (looping) {
                    tileCount = sequence[constants[1]];
                    tileParamB = sequence[constants[2]];
                    tileParamC = sequence[constants[4]];

                    tileBytesI = toByteArray(tileCodesI);
                    tileBytesD = toByteArray(tileCodesD);
                    tileCodesH = toByteArray(tileCodesC);
                    tileCodesE = toByteArray(tileCodesF);
                    tileCodesJ = toByteArray(tileCodesK);
                    alphaData = toByteArray(tileCodesG);
                    if (alphaData == null || alphaData.length == 0) {
                        alphaData = new byte[tileCount];
                    }

                    tileCodesB = toByteArray(tileCodesA);
                    if (tileCodesB == null || tileCodesB.length == 0) {
                        tileCodesB = new byte[tileCount];
                    }

                    // Clean up tile code vectors
                    tileCodesI.removeAllElements();
                    tileCodesD.removeAllElements();
                    tileCodesC.removeAllElements();
                    tileCodesF.removeAllElements();
                    tileCodesK.removeAllElements();
                    tileCodesG.removeAllElements();
                    tileCodesA.removeAllElements();
                }

                containerStream.readByte();   // ignored byte

                // ---- Byte lists ----
                byte firstMaskSize = containerStream.readByte();
                maskData[constants[1]] = new byte[firstMaskSize];
                for (int pIdx = constants[1]; pIdx < firstMaskSize; pIdx++) {
                    maskData[constants[1]][pIdx] = containerStream.readByte();
                }

                byte secondMaskSize = containerStream.readByte();
                maskData[constants[9]] = new byte[secondMaskSize];
                for (int ptIdx = constants[1]; ptIdx < secondMaskSize; ptIdx++) {
                    maskData[constants[9]][ptIdx] = containerStream.readByte();
                }

                byte thirdMaskSize = containerStream.readByte();
                maskData[constants[4]] = new byte[thirdMaskSize];
                for (int ctiIdx = constants[1]; ctiIdx < thirdMaskSize; ctiIdx++) {
                    maskData[constants[4]][ctiIdx] = containerStream.readByte();
                }

                // Mark as loaded
                loaded = constants[9] != 0;
                try {
                    timestamps[constants[1]] = (byte) (maskData[constants[1]].length - constants[7]);
                    timestamps[constants[9]] = (byte) (maskData[constants[9]].length - constants[7]);
                    timestamps[constants[2]] = (byte) (maskData[constants[4]].length - constants[7]);
                    timestamps[constants[4]] = (byte) (maskData[constants[4]].length - constants[7]);
                } catch (Exception ignored) {}

                // Trailing bytes (override the values above)
                timestamps[constants[1]] = containerStream.readByte();
                timestamps[constants[9]] = containerStream.readByte();
                timestamps[constants[2]] = containerStream.readByte();
                timestamps[constants[4]] = timestamps[constants[2]];

                if (LogWriter.errorEnabled) {
                    LogWriter.logVerbose(
                        (new StringBuilder(s_info)).
                        append(spriteId).
                        append(s_info2).
                        append(groups.size()).
                        append(s_info3).
                        append(frames == null ? constants[1] : frames.length)
                        .toString());
                }
            } catch (Exception e) {
                if (LogWriter.errorEnabled) {
                    LogWriter.logVerbose(
                        (new StringBuilder(s_err1)).
                        append(loaded ? s_err2 : s_err3).
                        append(s_err4).
                        append(spriteId).
                        append(s_err5).
                        append(data.length).
                        append(s_err6)
                        .toString());
                }
            } finally {
                try {
                    containerStream.close();
                } catch (Exception ignored) {}
            }
        }
    }


    /**
     * Selects the play mode for the given value: -1, 0 or any other value (expiring).
     */
    public final void setDuration(long deadline) {
        if (deadline == -1L) {
            playMode = (byte) constants[4];
            return;
        }
        if (deadline == 0L) {
            playMode = (byte) constants[9];
            return;
        }
        playMode = (byte) constants[2];       // expiring
    }


    // =========================================================================
    //  DATA LOADING
    // =========================================================================

    /**
     * Takes the raw data from ImageCache.altCache when present and parses it. If the sprite
     * has no cache entry yet, an empty holder is registered and PacketSender is notified.
     *
     * @param data  data to parse when the cache holds none, or null
     */
    private void loadData(byte[] data) {
        try {
            ByteHolder cached = (ByteHolder) ImageCache.altCache.get("" + spriteId);
            if (cached != null && cached.data != null) {
                data = cached.data;
            }

            if (cached == null) {
                ByteHolder placeholder = new ByteHolder();
                ImageCache.altCache.put("" + spriteId, placeholder);
                PacketSender.getInstance().sendIntLogged(spriteId);
                System.currentTimeMillis();
            }

            if (data == null || data.length <= 0) {
                return;
            }
            parseData(data);
        } catch (Exception e) {
            // Silently fail
        }
    }


    // =========================================================================
    //  PAUSE HELPERS
    // =========================================================================

    /**
     * Starts or ends a pause of {@link #duration} ms; without a duration the sprite is never paused.
     */
    private void setPaused(boolean paused) {
        if (duration > 0) {
            this.paused = paused;
            if (this.paused) {
                pauseUntil = System.currentTimeMillis() + duration;
            }
        } else {
            this.paused = constants[1] != 0;
        }
    }

    /**
     * Draws the entries of the second list of the given group.
     * Rendering is mirrored when flipX equals constants[2] or constants[6].
     *
     * @param gfx        the graphics target
     * @param x          screen X anchor position
     * @param y          screen Y anchor position
     * @param maskGroup  index of the group to draw
     * @param flipX      direction value selecting mirrored rendering
     */
    public final void drawFrame(ScaledGraphics gfx, int x, int y, int maskGroup, int flipX) {
        if (ensureLoaded() && maskGroup < groups.size()) {
            ListPair listPair = (ListPair)groups.elementAt(maskGroup);
            try {
                SyncVector sv = listPair.second;
                for (int index = constants[1]; index < sv.size(); ++index)
                {
                    FrameEntry entry = (FrameEntry)sv.elementAt(index);
                    SpriteBank iData = frames[entry.depth];

                    ImageHolder img = ImageCache.getImage(spriteId);
                    if (img != null && img.image != null) {
                        int itemX = entry.posX;
                        int hrW = iData.regionWidth;
                        int hrH = iData.regionHeight;
                        int hrX = iData.regionX;
                        int hrY = iData.regionY;

                        int imgW = img.image.getWidth();
                        int imgH = img.image.getHeight();

                        // Clamp crop bounds to image dimensions
                        if (hrX > imgW) hrX = constants[1];
                        if (hrY > imgH) hrY = constants[1];
                        if (hrX + hrW > imgW) hrW = imgW - hrX;
                        if (hrY + hrH > imgH) hrH = imgH - hrY;

                        int flipFlag = entry.kind == constants[9] ? constants[2] : constants[1];

                        // Apply horizontal flip for mirrored rendering
                        if (flipX == constants[2] || flipX == constants[6]) {
                            flipFlag = flipFlag == constants[2] ? constants[1] : constants[2];
                            itemX = -(itemX + hrW);
                        }

                        gfx.drawRegion(img.image, hrX, hrY,
                            hrW, hrH, flipFlag, x+itemX, y+entry.posY, constants[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the entries of the first list of the given group.
     * Rendering is mirrored when flipX equals constants[2] or constants[6].
     *
     * @param gfx        the graphics target
     * @param x          screen X anchor position
     * @param y          screen Y anchor position
     * @param maskGroup  index of the group to draw
     * @param flipX      direction value selecting mirrored rendering
     */
    public final void drawOverlay(ScaledGraphics gfx, int x, int y, int maskGroup, int flipX) {
        if (ensureLoaded() && maskGroup < groups.size()) {
            ListPair listPair = (ListPair)groups.elementAt(maskGroup);
            try {
                SyncVector fv = listPair.first;
                for (int index = constants[1]; index < fv.size(); ++index)
                {
                    FrameEntry entry = (FrameEntry)fv.elementAt(index);
                    SpriteBank iData = frames[entry.depth];

                    ImageHolder img = ImageCache.getImage(spriteId);
                    if (img != null && img.image != null) {
                        int itemX = entry.posX;
                        int hrW = iData.regionWidth;
                        int hrH = iData.regionHeight;
                        int hrX = iData.regionX;
                        int hrY = iData.regionY;

                        int imgW = img.image.getWidth();
                        int imgH = img.image.getHeight();

                        if (hrX > imgW) hrX = constants[1];
                        if (hrY > imgH) hrY = constants[1];
                        if (hrX + hrW > imgW) hrW = imgW - hrX;
                        if (hrY + hrH > imgH) hrH = imgH - hrY;

                        int flipFlag = entry.kind == constants[9] ? constants[2] : constants[1];

                        if (flipX == constants[2] || flipX == constants[6]) {
                            flipFlag = flipFlag == constants[2] ? constants[1] : constants[2];
                            itemX = -(itemX + hrW);
                        }

                        gfx.drawRegion(img.image, hrX, hrY,
                            hrW, hrH, flipFlag, x+itemX, y+entry.posY, constants[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // =========================================================================
    //  UTILITY
    // =========================================================================

    /**
     * Converts a SyncVector of number strings into a byte[] array.
     *
     * @param sv  the source SyncVector of String number representations
     * @return    byte[] with the parsed values
     */
    private static byte[] toByteArray(SyncVector sv) {
        byte[] result = new byte[sv.size()];
        for (int idx = constants[1]; idx < result.length; idx++) {
            result[idx] = Byte.parseByte((String) sv.elementAt(idx));
        }
        return result;
    }

    /**
     * Decodes an encoded string: the payload is unmasked with the key bytes and checked
     * against the 16-bit checksum stored in the last two bytes. Returns "" on mismatch.
     */
    private static String decodeStringBytes(byte[] scrambled) {
        int dataLen = scrambled.length - 2;
        byte[] work = new byte[dataLen];
        byte[] key = {};

        for (int i = 0; i < dataLen; i++) {
            work[i] = (byte) (((scrambled[i] & 0xff ^ i * 33 & 0xff) - (key[i * 5 + 0 & 0xf] & 0xff) & 0xff
                    ^ key[i * 1 + 0 & 0xf] & 0xff) & 0xff);
        }

        int checksum = 0;
        for (int i = 0; i < dataLen; i++) {
            checksum = checksum * 31 + (work[i] & 0xff) & 0xffff;
        }

        if (checksum != ((scrambled[dataLen] & 0xff) << 8 | scrambled[dataLen + 1] & 0xff)) {
            return "";
        }

        try {
            return new String(work, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unpacks s_info4 into the constants table, four chars per int (big-endian).
     */
    private static void initConstants() {
        String packed = s_info4;
        int count = packed.length() / 4;
        constants = new int[count];
        for (int idx = 0; idx < count; idx++) {
            constants[idx] = packed.charAt(idx * 4) << 24 | packed.charAt(idx * 4 + 1) << 16
                    | packed.charAt(idx * 4 + 2) << 8 | packed.charAt(idx * 4 + 3);
        }
    }

    /**
     * Draws the first list of the current group.
     */
    public final void drawCurrent(ScaledGraphics gfx, int x, int y) {
        try {
            if (!ensureLoaded()) {
                return;
            }
            if (paused) {
                return;
            }
            if (currentCode >= groups.size()) {
                return;
            }

            ListPair listPair = (ListPair)groups.elementAt(currentCode);
            SyncVector mvList = listPair.first;

            for (int j = constants[1]; j < mvList.size(); j++) {
                FrameEntry entry = (FrameEntry)mvList.elementAt(j);
                SpriteBank iData = frames[entry.depth];

                ImageHolder img = ImageCache.getImage(spriteId);
                if (img != null && img.image != null) {
                    short drawX = entry.posX;
                    int mvW = iData.regionWidth;
                    int mvH = iData.regionHeight;
                    int mvX = iData.regionX;
                    int mvY = iData.regionY;

                    // Clamp source rect
                    if (mvX > img.image.getWidth()) mvX = constants[1];
                    if (mvY > img.image.getHeight()) mvY = constants[1];
                    if (mvX + mvW > img.image.getWidth()) mvW = img.image.getWidth() - mvX;
                    if (mvY + mvH > img.image.getHeight()) mvH = img.image.getHeight() - mvY;

                    int flipFlag = entry.kind == constants[9] ? constants[2] : constants[1];

                    gfx.drawRegion(img.image, mvX, mvY,
                        mvW, mvH, flipFlag, x+drawX, y+entry.posY, constants[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(new StringBuilder(s_err7).append(spriteId).toString());
        }
    }

    /**
     * Returns true if the animation data is loaded; otherwise triggers a load and
     * returns constants[1] != 0.
     */
    private boolean ensureLoaded() {
        if (loaded) {
            return constants[9] != 0;
        }
        loadData(null);
        return constants[1] != 0;
    }

    /**
     * Decodes the encoded string constants.
     */
    private static void initStrings() {
        s_info = decodeStringBytes(new byte[] {});
        s_info2 = decodeStringBytes(new byte[] {});
        s_info3 = decodeStringBytes(new byte[] {});
        s_err1 = decodeStringBytes(new byte[] {});
        s_err2 = decodeStringBytes(new byte[] {
            111, -111, 16, 47, 0, 52, 73, 77, -121, -102, 28, 120, -17, 119, -118, -98,
            -102, -4, -55, -6, 29, 103, 82, 68, -105, -126, 72, 33, -66, 15, -106, -46,
            -87, -118, -5, -57, -43, 84, 111, -31, -96, -14, 54, -64, -123, -24, 59
        });
        s_err3 = decodeStringBytes(new byte[] {});
        s_err4 = decodeStringBytes(new byte[] {});
        s_err5 = decodeStringBytes(new byte[] {});
        s_err6 = decodeStringBytes(new byte[] {});
        s_err7 = decodeStringBytes(new byte[] {});
        s_info4 = decodeStringBytes(new byte[] {});
    }


    public final void advanceFrame()
    {
        if (groups.size() > 0) {
            try {
                if (!paused) {
                    switch (playMode) {
                    case 0:
                        frameIndex += constants[9];
                        if (frameIndex > sequence.length) {
                            cycleDone = constants[9] != 0;
                            frameIndex = (byte) constants[1];
                        }
                        currentCode = sequence[frameIndex];
                        return;
                    case 1:
                        frameIndex += constants[9];
                        if (frameIndex > sequence.length) {
                            frameIndex = (byte) constants[1];
                            cycleDone = constants[9] != 0;
                        }
                        currentCode = sequence[frameIndex];
                        return;
                    case 2:
                        frameIndex += constants[9];
                        if (deadline - System.currentTimeMillis() < 0L) {
                            cycleDone = constants[9] != 0;
                        }
                        if (frameIndex > sequence.length) {
                            frameIndex = (byte) constants[1];
                        }
                        currentCode = sequence[frameIndex];
                        return;
                    case 3:
                        frameIndex += constants[9];
                        if (frameIndex > sequence.length) {
                            frameIndex = (byte) constants[1];
                            setPaused(constants[9] != 0);
                        }
                        currentCode = sequence[frameIndex];
                        return;
                    default:
                        return;
                    }
                }
                if (pauseUntil - System.currentTimeMillis() >= 0L) {
                    return;
                }
                setPaused(constants[1] != 0);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Draws the second list of the current group.
     */
    public final void drawCurrentOverlay(ScaledGraphics gfx, int x, int y) {
        try {
            if (!ensureLoaded()) {
                return;
            }
            if (paused) {
                return;
            }
            if (currentCode >= groups.size()) {
                return;
            }

            ListPair listPair = (ListPair)groups.elementAt(currentCode);
            SyncVector fvList = listPair.second;

            for (int j = constants[1]; j < fvList.size(); j++) {
                FrameEntry entry = (FrameEntry)fvList.elementAt(j);
                SpriteBank iData = frames[entry.depth];

                ImageHolder img = ImageCache.getImage(spriteId);
                if (img != null && img.image != null) {
                    short drawX = entry.posX;
                    int mvW = iData.regionWidth;
                    int mvH = iData.regionHeight;
                    int mvX = iData.regionX;
                    int mvY = iData.regionY;

                    if (mvX > img.image.getWidth()) mvX = constants[1];
                    if (mvY > img.image.getHeight()) mvY = constants[1];
                    if (mvX + mvW > img.image.getWidth()) mvW = img.image.getWidth() - mvX;
                    if (mvY + mvH > img.image.getHeight()) mvH = img.image.getHeight() - mvY;

                    int flipFlag = entry.kind == constants[9] ? constants[2] : constants[1];

                    gfx.drawRegion(img.image, mvX, mvY,
                        mvW, mvH, flipFlag, x+drawX, y+entry.posY, constants[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(new StringBuilder(s_err7).append(spriteId).toString());
        }
    }
}
