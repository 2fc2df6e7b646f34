/*
 * Provides static diagnostic logging that writes timestamped lines to per-channel text files. At
 * class load the static block decodes the string constants, unpacks the integer table and reads
 * the on/off switches from system properties. It also builds the per-channel name and tag tables;
 * field initializers then choose the log directory and size the per-channel stream, tag and time
 * arrays. Public log methods check their switches and hand off to writeLine, which under the class
 * lock opens or reopens the channel's file through openChannel and prefixes the message with the
 * time and the gap since the previous line. A tracing session held in volatile fields records an
 * owning thread, an id and a deadline.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Unified diagnostic logging façade.
 *
 * <p>Every channel is gated by switches read from system properties.
 * Output goes to per-channel plain-text files under the resolved log directory.
 *
 * <p>Any I/O failure is swallowed so logging can never crash the game.
 */
public final class LogWriter {

    // ---------------- switch flags ----------------

    /** Master switch for the gated channels. */
    public static boolean enabled;

    public static boolean traceEnabled;

    public static boolean warnEnabled;

    public static boolean infoEnabled;

    /** Gates the tracing session. */
    public static boolean verboseEnabled;

    // ---------------- independent switches ----------------

    public static boolean fileEnabled;

    /**
     * Gates logVerbose together with the master switch.
     */
    public static boolean errorEnabled;

    /**
     * Gates logSession together with the master switch; unlike the others it is private.
     */
    private static boolean sessionEnabled;

    /**
     * Gates logAlert on its own: the master switch is not consulted.
     */
    public static boolean consoleEnabled;

    /**
     * Gates logAlertTo on its own, without the master switch.
     */
    public static boolean alertEnabled;

    /**
     * Gates logReport on its own, without the master switch.
     */
    public static boolean reportEnabled;

    // ---------------- string constants ----------------

    private static String trueValue;

    /**
     * Matched case-insensitively by readBooleanProperty, alongside the literal "0".
     */
    private static String falseValue;

    /**
     * System property naming the first log directory that resolveLogDirectory tries.
     */
    private static String logDirKey;

    /**
     * Used directly as a path, as the second candidate after the property named by logDirKey.
     */
    private static String defaultLogDir;

    private static String fallbackDirKey;

    private static String secondFallbackDirKey;

    private static String lastFallbackDirKey;

    /**
     * Name of the file that prepareDirectory creates and deletes to prove the directory accepts
     * writes.
     */
    private static String probeFileName;

    private static String sessionPrefix;

    private static String unknownInfo;

    private static String nullSummary;

    private static String emptySummary;

    private static String itemOpenText;

    private static String itemMidText;

    private static String itemCloseText;

    private static String errorSummary;

    private static String dirWarningPrefix;

    private static String lineSuffix;

    private static String flushPrefix;

    private static String fieldSeparator;

    private static String logFileExtension;

    private static String logFileSuffix;

    private static String charsetName;

    private static String headerOpenText;

    private static String headerMidText;

    private static String sessionLinePrefix;

    private static String sessionLineSuffix;

    private static String enabledKey;

    private static String traceKey;

    private static String warnKey;

    private static String infoKey;

    private static String verboseKey;

    private static String fileKey;

    private static String errorKey;

    private static String sessionKey;

    private static String consoleKey;

    private static String dumpKey;

    private static String alertKey;

    private static String reportKey;

    private static String channelName0;

    private static String channelName1;

    private static String channelName2;

    private static String channelName3;

    private static String channelName4;

    private static String channelName5;

    private static String channelName6;

    private static String channelName7;

    private static String channelName8;

    private static String channelName9;

    private static String channelName17;

    /**
     * Source text for parseConstants: each group of four characters becomes one int in
     * intConstants.
     */
    private static String encodedConstants;

    /**
     * Holds the channel indices, table sizes, character ranges and padding widths used throughout
     * the class; it stays null until parseConstants runs.
     */
    private static int[] intConstants;

    /**
     * Packs four consecutive characters big-endian into one int, so the characters 0, 0, 0, 5 give
     * 5. The length is divided by four, so one to three trailing characters are dropped.
     */
    private static void parseConstants() {
        String encoded = encodedConstants;
        int i = encoded.length() / 4;
        intConstants = new int[i];
        for (int i1 = 0; i1 < i; i1++) {
            intConstants[i1] = (encoded.charAt(i1 * 4) << 24) | (encoded.charAt(i1 * 4 + 1)
                    << 16) | (encoded.charAt(i1 * 4 + 2) << 8) | encoded.charAt(i1 * 4 + 3);
        }
    }

    /**
     * 解码字符串
     */
    private static String decodeString(byte[] bs) {
        // The last two input bytes are a checksum and the bytes before them are the payload, so
        // the output is two bytes shorter than the input.
        int i = bs.length - 2;
        byte[] bs1 = new byte[i];
        byte[] bs2 = {};
        // Each payload byte is transformed using its own position, so the same byte value decodes
        // differently at different offsets.
        for (int i1 = 0; i1 < i; i1++) {
            bs1[i1] = (byte) (((bs[i1] & 0xff ^ i1 * 39 & 0xff ^ bs2[i1 * 1 + 0 & 0xf] & 0xff) & 0xff)
                    - (bs2[i1 * 1 + 0 & 0xf] & 0xff) & 0xff);
        }
        // 校验和
        int i1 = 0;
        for (int i2 = 0; i2 < i; i2++) {
            // Runs a 31-multiplier hash kept to 16 bits; payload bytes 1 and 2 give 1*31+2 = 33,
            // which must equal the trailing pair 0, 33.
            i1 = i1 * 31 + (bs1[i2] & 0xff) & 0xffff;
        }
        // A checksum mismatch yields the empty string rather than an exception, so callers always
        // receive a String.
        if (i1 != ((bs[i] & 0xff) << 8 | bs[i + 1] & 0xff)) {
            return "";
        }
        try {
            // A decoding failure also falls back to the empty string.
            return new String(bs1, 0, i, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 初始化字符串
     */
    private static void initStrings() {
        trueValue = decodeString(new byte[]{});
        falseValue = decodeString(new byte[]{});
        logDirKey = decodeString(new byte[]{});
        defaultLogDir = decodeString(new byte[]{});
        fallbackDirKey = decodeString(new byte[]{});
        secondFallbackDirKey = decodeString(new byte[]{});
        lastFallbackDirKey = decodeString(new byte[]{});
        probeFileName = decodeString(new byte[]{-112, 69, 49, -63, 35, 106, 11, 97, -86, -16, 120, 0, -30, -121, -67, -39, 3, 17});
        sessionPrefix = decodeString(new byte[]{});
        unknownInfo = decodeString(new byte[]{});
        nullSummary = decodeString(new byte[]{});
        emptySummary = decodeString(new byte[]{});
        itemOpenText = decodeString(new byte[]{});
        itemMidText = decodeString(new byte[]{});
        itemCloseText = decodeString(new byte[]{});
        errorSummary = decodeString(new byte[]{-40, 75, 33, -36, -4, 103, 27, 116, 24, -9, 127, 0, -85, -37, -75, -37, -21, -66, 38, -32});
        dirWarningPrefix = decodeString(new byte[]{});
        lineSuffix = decodeString(new byte[]{});
        flushPrefix = decodeString(new byte[]{});
        fieldSeparator = decodeString(new byte[]{});
        logFileExtension = decodeString(new byte[]{});
        logFileSuffix = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{-11, 83, 8, 0, -44, 9, 114});
        headerOpenText = decodeString(new byte[]{});
        headerMidText = decodeString(new byte[]{});
        sessionLinePrefix = decodeString(new byte[]{});
        sessionLineSuffix = decodeString(new byte[]{32, 10, 99, 0, 58, 109});
        enabledKey = decodeString(new byte[]{});
        traceKey = decodeString(new byte[]{});
        warnKey = decodeString(new byte[]{});
        infoKey = decodeString(new byte[]{});
        verboseKey = decodeString(new byte[]{});
        fileKey = decodeString(new byte[]{});
        errorKey = decodeString(new byte[]{});
        sessionKey = decodeString(new byte[]{});
        consoleKey = decodeString(new byte[]{});
        dumpKey = decodeString(new byte[]{});
        alertKey = decodeString(new byte[]{});
        reportKey = decodeString(new byte[]{});
        channelName1 = decodeString(new byte[]{});
        channelName0 = decodeString(new byte[]{-99, 72, 44, -89, 0});
        channelName2 = decodeString(new byte[]{});
        channelName3 = decodeString(new byte[]{});
        channelName4 = decodeString(new byte[]{});
        channelName5 = decodeString(new byte[]{});
        channelName6 = decodeString(new byte[]{});
        channelName7 = decodeString(new byte[]{});
        channelName17 = decodeString(new byte[]{});
        channelName8 = decodeString(new byte[]{});
        channelName9 = decodeString(new byte[]{});
        encodedConstants = decodeString(new byte[]{0, 39, 78, 116, -100, -61, -22, 17, 56, 95, -122, -93, -44, -5, 34, 76, 112, -105, -66, -23, 12, 51, 90, -122, -88, -49, -10, 23, 68, 107, -110, 64, -32, 7, 46, 92, 124, -93, -54, -5, 24, 63, 102, 44, -76, -37, 2, -89, 80, 119, -98, -124, -20, 19, 58, 59, -120, -81, -42, 45, 36, 75, 114, 86, -64, -25, 14, 34, 92, -125, -86, -39, -46, -95});
    }

    static {
        // The order matters: parseConstants reads encodedConstants, which initStrings sets, and
        // readBooleanProperty below needs both the decoded true/false words and intConstants.
        initStrings();
        parseConstants();
        // switches from system properties
        enabled = readBooleanProperty(enabledKey, intConstants[1] != 0);
        traceEnabled = readBooleanProperty(traceKey, intConstants[1] != 0);
        warnEnabled = readBooleanProperty(warnKey, intConstants[1] != 0);
        infoEnabled = readBooleanProperty(infoKey, intConstants[1] != 0);
        verboseEnabled = readBooleanProperty(verboseKey, intConstants[1] != 0);

        // independent switches
        fileEnabled = readBooleanProperty(fileKey, intConstants[1] != 0);
        errorEnabled = readBooleanProperty(errorKey, intConstants[1] != 0);
        sessionEnabled = readBooleanProperty(sessionKey, intConstants[1] != 0);
        consoleEnabled = readBooleanProperty(consoleKey, intConstants[1] != 0);
        readBooleanProperty(dumpKey, intConstants[1] != 0);
        alertEnabled = readBooleanProperty(alertKey, intConstants[1] != 0);
        reportEnabled = readBooleanProperty(reportKey, intConstants[1] != 0);

        // The table length comes from intConstants[16], and each channel's slot comes from an
        // entry of intConstants, so the public log methods and these tables must agree on those
        // indices.
        String[] names = new String[intConstants[16]];
        names[intConstants[1]] = channelName1;
        names[intConstants[0]] = channelName0;
        names[intConstants[2]] = channelName2;
        names[intConstants[3]] = channelName3;
        names[intConstants[4]] = channelName4;
        names[intConstants[5]] = channelName5;
        names[intConstants[6]] = channelName6;
        names[intConstants[7]] = channelName7;
        names[intConstants[17]] = channelName17;
        names[intConstants[8]] = channelName8;
        names[intConstants[9]] = channelName9;
        channelNames = names;

        // Only the slot at intConstants[17] takes its flag from intConstants[1]; every other slot
        // takes it from intConstants[0].
        boolean[] appendSession = new boolean[intConstants[16]];
        appendSession[intConstants[1]] = intConstants[0] != 0;
        appendSession[intConstants[0]] = intConstants[0] != 0;
        appendSession[intConstants[2]] = intConstants[0] != 0;
        appendSession[intConstants[3]] = intConstants[0] != 0;
        appendSession[intConstants[4]] = intConstants[0] != 0;
        appendSession[intConstants[5]] = intConstants[0] != 0;
        appendSession[intConstants[6]] = intConstants[0] != 0;
        appendSession[intConstants[7]] = intConstants[0] != 0;
        appendSession[intConstants[17]] = intConstants[1] != 0;
        appendSession[intConstants[8]] = intConstants[0] != 0;
        appendSession[intConstants[9]] = intConstants[0] != 0;
        channelAppendSession = appendSession;
    }

    // ---------------- file channels ----------------

    private static final String[] channelNames;

    /**
     * Channels whose file name carries the current unit's name tag, so each
     * tag writes to its own file
     */
    private static final boolean[] channelAppendSession;

    /**
     * Tries the candidates in a fixed order and keeps the first one that prepareDirectory can
     * create and write to; if none works, the current directory "." is used.
     */
    private static String resolveLogDirectory() {
        String dir;
        if ((dir = prepareDirectory(System.getProperty(logDirKey))) != null) {
            return dir;
        }
        if ((dir = prepareDirectory(defaultLogDir)) != null) {
            return dir;
        }
        if ((dir = prepareDirectory(System.getProperty(fallbackDirKey))) != null) {
            return dir;
        }
        if ((dir = prepareDirectory(System.getProperty(secondFallbackDirKey))) != null) {
            return dir;
        }
        if ((dir = prepareDirectory(System.getProperty(lastFallbackDirKey))) != null) {
            return dir;
        }
        return ".";
    }

    /**
     * Resolved once when the class loads, after the static block because it needs the decoded
     * keys; the directory is never re-resolved afterwards.
     */
    private static String logDirectory = resolveLogDirectory();

    /**
     * Sized from channelNames, so this declaration and the two arrays below must stay after the
     * static block that fills channelNames.
     */
    private static final PrintStream[] channelStreams = new PrintStream[channelNames.length];

    // session tag currently written into each channel
    private static final String[] channelSessions = new String[channelNames.length];

    /**
     * A value of 0 means no line has been written since the file was opened, and writeLine then
     * reports a gap of 0.
     */
    private static final long[] lastWriteTimes = new long[channelNames.length];

    /**
     * Returns the cleaned path, or null when the input is blank or the directory cannot be made or
     * written; any Throwable becomes null, so the caller simply moves on to the next candidate.
     */
    private static String prepareDirectory(String dir) {
        String path;
        if ((path = trimToNull(dir)) == null) {
            return null;
        }
        // Strips trailing slash or backslash characters before the File is built.
        while (path.length() > intConstants[0] && (path.endsWith("/") || path.endsWith("\\"))) {
            path = path.substring(intConstants[1], path.length() - intConstants[0]);
        }
        try {
            File d = new File(path);
            // The result of mkdirs is ignored; the isDirectory check that follows decides instead,
            // which also accepts a directory that already exists.
            d.mkdirs();
            if (!d.isDirectory()) {
                return null;
            }
            // make sure the directory is writable
            File probe = new File(d, probeFileName);
            java.io.FileOutputStream probeWriter = new java.io.FileOutputStream(probe);
            probeWriter.close();
            probe.delete();
            return path;
        } catch (Throwable t) {
            return null;
        }
    }

    // ---------------- session tracking ----------------

    private static volatile String sessionId = "";

    /**
     * Starting at 0 keeps isSessionAlive and isOwnerActive from reporting an active session before
     * beginSession runs.
     */
    private static volatile long sessionDeadline = 0L;

    /**
     * Cleared by releaseOwner without touching the deadline, so the session can still be alive
     * after its owner is released.
     */
    private static volatile boolean ownerActive = false;

    private static volatile Thread ownerThread = null;

    // ---------------- string helpers ----------------

    private static String trimToNull(String value) {
        return (value == null || value.trim().length() <= 0) ? null : value.trim();
    }

    /**
     * Pads with leading zeros up to width, so padNumber(5, 3) gives "005"; longer values are left
     * untouched.
     */
    private static String padNumber(long value, int width) {
        String text = Long.toString(value);
        while (text.length() < width) {
            text = "0".concat(text);
        }
        return text;
    }

    private static String formatTimestamp(long millis) {
        // shifted by seven hours, then reduced to the time of day
        long timeOfDay = (millis + 25200000L) % 86400000L;
        long hours = timeOfDay / 3600000L;
        long minutes = timeOfDay / 60000L % 60L;
        long seconds = timeOfDay / 1000L % 60L;
        long milliseconds = timeOfDay % 1000L;
        return padNumber(hours, intConstants[2]) + ":" + padNumber(minutes, intConstants[2]) + ":"
                + padNumber(seconds, intConstants[2]) + "." + padNumber(milliseconds, intConstants[3]);
    }

    /**
     * Returns the current unit's display name reduced to the characters in the ranges held in
     * intConstants[10] to [15]. It returns "" when there is no name, nothing survives the filter,
     * or any lookup throws.
     */
    private static String getSessionTag() {
        try {
            String name = Unit.getCurrent().displayName;
            if (name == null || name.length() <= 0) {
                return "";
            }
            StringBuffer cleaned = new StringBuffer();
            for (int i = intConstants[1]; i < name.length(); i++) {
                char c = name.charAt(i);
                // keep only characters inside the three allowed ranges
                if ((c >= intConstants[10] && c <= intConstants[11])
                        || (c >= intConstants[12] && c <= intConstants[13])
                        || (c >= intConstants[14] && c <= intConstants[15])) {
                    cleaned.append(c);
                }
            }
            if (cleaned.length() <= 0) {
                return "";
            }
            return cleaned.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Resetting the tag and time slots makes the next openChannel write a fresh header and tag
     * marker, and makes the next writeLine report a gap of 0.
     */
    private static void closeChannel(int channel) {
        try {
            if (channelStreams[channel] != null) {
                channelStreams[channel].close();
            }
        } catch (Throwable t) {
        }
        channelStreams[channel] = null;
        channelSessions[channel] = null;
        lastWriteTimes[channel] = 0L;
    }

    /**
     * Called only from writeLine, so it runs under the class lock that guards channelStreams,
     * channelSessions and lastWriteTimes. Returns null when the file cannot be opened.
     */
    private static PrintStream openChannel(int channel) {
        // fold the session tag into the file name when this channel uses one
        String sessionTag = LogWriter.channelAppendSession[channel] ? getSessionTag() : "";

        // a changed tag closes the old file and opens the new tag's file, adding to what it holds
        if (LogWriter.channelAppendSession[channel] && channelStreams[channel] != null
                    && !sessionTag.equals(channelSessions[channel])) {
                closeChannel(channel);
        }

        if (channelStreams[channel] == null) {
                try {
                    // For a tag Abc the name gains "_Abc" before logFileSuffix; an empty tag still
                    // adds the underscore, and channels without tags add nothing.
                    String fileName = logDirectory + File.separator + LogWriter.channelNames[channel]
                                + logFileExtension + (LogWriter.channelAppendSession[channel] ? 
                                "_".concat(String.valueOf(sessionTag)) : "") + logFileSuffix;
                    // Both the append flag of FileOutputStream and the autoflush flag of
                    // PrintStream come from intConstants[0].
                    channelStreams[channel] = new PrintStream(
                            new java.io.FileOutputStream(fileName, intConstants[0] != 0),
                            intConstants[0] != 0, charsetName);
                    lastWriteTimes[channel] = 0L;
                    // Cleared so that the tag marker below is written into the newly opened file
                    // even when the tag equals the one in the old file.
                    channelSessions[channel] = null;
                    channelStreams[channel].println(headerOpenText + channelNames[channel] + headerMidText
                                       + formatTimestamp(System.currentTimeMillis()) + lineSuffix);
                } catch (Throwable t) {
                        // A failed open leaves the slot empty, so the next write tries again.
                        channelStreams[channel] = null;
                        return null;
                }
        }
        // write a marker line whenever the tag changes within the file
        if (LogWriter.channelAppendSession[channel] && !sessionTag.equals(channelSessions[channel])) {
                channelSessions[channel] = sessionTag;
                channelStreams[channel]
                        .println(LogWriter.sessionLinePrefix + sessionTag + sessionLineSuffix);
        }
        return channelStreams[channel];
    }

    /**
     * Synchronized so that concurrent callers cannot interleave opening, closing and writing, or
     * race on the shared per-channel arrays. Every failure is swallowed.
     */
    private static synchronized void writeLine(int channel, String message) {
        try {
            PrintStream stream;
            if ((stream = openChannel(channel)) != null) {
                long now = System.currentTimeMillis();
                // The gap is measured from this channel's previous line: a prior write at 1000 and
                // now at 1250 give +250, padded to the width in intConstants[5].
                long delta = (lastWriteTimes[channel] == 0L) ? 0L
                            : (now - lastWriteTimes[channel]);
                lastWriteTimes[channel] = now;
                stream.println(
                        formatTimestamp(now) + " +" + padNumber(delta, intConstants[5]) + fieldSeparator + message);
            }
        } catch (Throwable t) {
            // logging must never crash the game
        }
    }

    private static void writeChannel(int channel, String message) {
        // Only channels routed through here depend on the master switch alone; the other public
        // methods check their own flags before calling writeLine directly.
        if (enabled) {
            writeLine(channel, message);
        }
    }

    // ======== public API ========

    /**
     * 是否处于 verbose 会话模式 (deadline 内生效).
     */
    public static boolean isSessionAlive() {
        // The result is intConstants[0] != 0 while the master and verbose switches are on and the
        // deadline has not passed, and intConstants[1] != 0 otherwise; ownership is not checked.
        if (enabled && verboseEnabled && System.currentTimeMillis() <= sessionDeadline) {
            return intConstants[0] != 0;
        }
        return intConstants[1] != 0;
    }

    /**
     * Whether the calling thread owns the current tracing session and the
     * session has not expired.
     */
    public static boolean isOwnerActive() {
        // Adds to isSessionAlive the checks that ownership has not been released and that the
        // caller is the owning thread.
        if (enabled && verboseEnabled
                && ownerActive && Thread.currentThread() == ownerThread
                && System.currentTimeMillis() <= sessionDeadline) {
            return intConstants[0] != 0;
        }
        return intConstants[1] != 0;
    }

    /**
     * Begin a tracing session owned by the calling thread.
     *
     * @param trackId  id to tag the session with, or null
     */
    public static void beginSession(String trackId) {
        if (!enabled || !verboseEnabled) {
            return;
        }
        // A later call from any thread takes over ownership and restarts the deadline, replacing
        // the previous session.
        ownerThread = Thread.currentThread();
        ownerActive = intConstants[0] != 0;
        // A null id is recorded as "?".
        sessionId = (trackId != null) ? trackId : "?";
        // the session lasts eight seconds
        sessionDeadline = System.currentTimeMillis() + 8000L;
        // The start marker goes to the debug channel, so it is written only because the master
        // switch was already checked above.
        logDebug(sessionPrefix + sessionId);
    }

    /**
     * Ends ownership of the session if the calling thread holds it.
     */
    public static void releaseOwner() {
        // Calls from other threads are ignored, so they cannot end another thread's session.
        if (Thread.currentThread() == ownerThread) {
            ownerActive = intConstants[1] != 0;
        }
    }

    /** Error channel. */
    public static void logError(String message) {
        // Gated only by the master switch, through writeChannel, like logWarn, logInfo and
        // logDebug.
        writeChannel(intConstants[0], message);
    }

    /** Warning channel. */
    public static void logWarn(String message) {
        writeChannel(intConstants[1], message);
    }

    /** Info channel. */
    public static void logInfo(String message) {
        writeChannel(intConstants[2], message);
    }

    /** Channel gated by the error switch. */
    public static void logVerbose(String message) {
        // Despite the name, this is gated by errorEnabled and writes to the channel at
        // intConstants[5].
        if (enabled && errorEnabled) {
            writeLine(intConstants[5], message);
        }
    }

    /** File channel. */
    public static void logFile(String message) {
        if (enabled && fileEnabled) {
            writeLine(intConstants[4], message);
        }
    }

    /** Session tracking channel. */
    public static void logSession(String message) {
        if (enabled && sessionEnabled) {
            writeLine(intConstants[6], message);
        }
    }

    /** Debug channel. */
    public static void logDebug(String message) {
        writeChannel(intConstants[3], message);
    }

    /** Console channel. */
    public static void logAlert(String message) {
        // Writes even when the master switch is off.
        if (consoleEnabled) {
            writeLine(intConstants[7], message);
        }
    }

    /** Report channel. */
    public static void logReport(String message) {
        // Writes even when the master switch is off.
        if (reportEnabled) {
            writeLine(intConstants[9], message);
        }
    }

    /** Writes the resolved log directory to the warning channel. */
    public static void logDirectoryWarning() {
        // Goes through logWarn, so it needs the master switch.
        logWarn(dirWarningPrefix + logDirectory + lineSuffix);
    }

    /** Writes the resolved log directory to the file channel. */
    public static void logDirectoryToFile() {
        // logFile checks fileEnabled again and also requires the master switch.
        if (fileEnabled) {
            logFile(flushPrefix + logDirectory + lineSuffix);
        }
    }

    /** Alert channel. */
    public static void logAlertTo(String message) {
        // Writes even when the master switch is off.
        if (alertEnabled) {
            writeLine(intConstants[8], message);
        }
    }

    /** Describes the map size and the current unit's position. */
    public static String describeRuntime() {
        try {
            Unit unit = Unit.getCurrent();
            // Width and height are joined with no separator, so width 20, height 15 and position
            // 3,4 give "2015 (3,4)". Any failure in the lookup returns unknownInfo.
            return "" + TileMap.width + "" + TileMap.height + " (" + unit.posX + ","
                    + unit.posY + ")";
        } catch (Throwable t) {
            return unknownInfo;
        }
    }

    /** Summarizes the unit's active effects. */
    public static String describeState(Unit hero) {
        // A null unit, an empty event list, and a list with no usable entries each get their own
        // fixed summary instead of an empty string.
        if (hero == null) {
            return nullSummary;
        }
        try {
            if (hero.events.size() == 0) {
                return emptySummary;
            }
            StringBuffer buffer = new StringBuffer();
            // Whole seconds, so with duration 30, startTime 100 and now 112 the remaining value
            // printed is 18, provided the effect's fields are held in seconds too.
            long now = System.currentTimeMillis() / 1000L;
            for (int i = intConstants[1]; i < hero.events.size(); i++) {
                // An element that is not a StatusEffect throws here, and the whole summary becomes
                // errorSummary.
                StatusEffect debuff = (StatusEffect) hero.events.elementAt(i);
                if (debuff != null && debuff.template != null) {
                    if (buffer.length() > 0) {
                        buffer.append("; ");
                    }
                    buffer.append(itemOpenText).append(debuff.template.label).append(itemMidText)
                            .append(debuff.template.count).append(itemCloseText)
                            .append(debuff.duration - (now - debuff.startTime)).append("");
                }
            }
            // Every element was null or had no template, so nothing was appended.
            if (buffer.length() == 0) {
                return emptySummary;
            }
            return buffer.toString();
        } catch (Throwable t) {
            return errorSummary;
        }
    }

    /** Id of the current tracing session. */
    public static String getSessionId() {
        return sessionId;
    }

    /** Count units that are currently active. */
    public static int countActiveChannels() {
        // Counts sprites whose health is above zero and whose actionState is neither 0 nor
        // intConstants[0]. A failure partway through returns the count reached so far.
        int count = intConstants[1];
        try {
            for (int i = intConstants[1]; i < World.sprites.size(); i++) {
                Monster unit = (Monster) World.sprites.elementAt(i);
                if (unit != null && unit.health > 0 && unit.actionState != 0
                      && unit.actionState != intConstants[0]) {
                    count++;
                }
            }
        } catch (Throwable t) {
            // logging must never crash the game
        }
        return count;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private LogWriter() {
    }

    /**
     * Read a boolean switch from system properties.
     * Returns {@code defaultValue} when absent or invalid.
     */
    static boolean readBooleanProperty(String key, boolean defaultValue) {
        // A SecurityException from System.getProperty, or any other failure, falls back to
        // defaultValue.
        try {
            String raw = System.getProperty(key);
            if (raw == null) {
                return defaultValue;
            }
            String v = raw.trim();
            // Surrounding whitespace is ignored, and the decoded true word is matched without
            // regard to case; "1" is also accepted.
            if (v.equalsIgnoreCase(trueValue) || v.equals("1")) {
                return intConstants[0] != 0;
            }
            if (v.equalsIgnoreCase(falseValue) || v.equals("0")) {
                return intConstants[1] != 0;
            }
            return defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
