/*
 * Static helpers shared by the program. They show alert dialogs, format durations and grouped
 * numbers, draw random values, read length-prefixed byte blocks, split and replace text, and hand
 * a URL to the midlet. The static block decodes messagePrefix and constantData, parses
 * constantData into the constants table, then creates the one Random that randomInt, randomRange
 * and randomSpread share. Every helper that reads constants depends on that order having
 * completed. The only state is these static fields; the methods keep nothing between calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import nso.GameMidlet;

public final class GameUtils
{
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    private static Random random;
    private static int[] constants;
    private static String messagePrefix;
    private static String constantData;
    
    public static void showAlert(final String s, final short n) {
        // The body text is messagePrefix followed by the decimal code n. Both buttons have empty
        // labels, target the Engine singleton and differ only in constants[7] versus constants[8].
        Dialog.sendMessage(s, GameUtils.messagePrefix.concat(String.valueOf(n)), new Button("", Engine.getInstance(), GameUtils.constants[7], null), new Button("", Engine.getInstance(), GameUtils.constants[8], null));
    }
    
    /**
     * Splits n twice by constants[9], then once by constants[10]. A split happens only when the
     * value strictly exceeds the divisor: with divisor d, n = d stays whole in the lowest unit,
     * while n = d + 1 becomes 1 and 1.
     */
    public static String formatTime(int n) {
        int minutes = GameUtils.constants[4];
        if (n > GameUtils.constants[9]) {
            minutes = n / GameUtils.constants[9];
            n %= GameUtils.constants[9];
        }
        int hours = GameUtils.constants[4];
        if (minutes > GameUtils.constants[9]) {
            hours = minutes / GameUtils.constants[9];
            minutes %= GameUtils.constants[9];
        }
        int days = GameUtils.constants[4];
        if (hours > GameUtils.constants[10]) {
            days = hours / GameUtils.constants[10];
            hours %= GameUtils.constants[10];
        }
        String string = "";
        String result;
        // Format follows the largest nonzero unit. Days are joined directly to hours. Hours are
        // joined to minutes with a trailing apostrophe. Otherwise the output is minutes and the
        // remainder around a colon.
        if (days > 0) {
            String part = string + days;
            part += "";
            result = part + hours + "";
        }
        else if (hours > 0) {
            result = string + hours + "";
            result = result + minutes + "'";
        }
        else {
            // Values not above constants[11] get a literal "0" in front. The remainder below is
            // padded the same way.
            if (minutes > GameUtils.constants[11]) {
                result = string + minutes;
            }
            else {
                result = string + "0" + minutes;
            }
            result += ":";
            if (n > GameUtils.constants[11]) {
                result += n;
            }
            else {
                result = result + "0" + n;
            }
        }
        return result;
    }
    
    public static int randomInt(final int n) {
        // Result lies from 0 to n-1; Random.nextInt throws IllegalArgumentException when n is not
        // positive.
        return GameUtils.random.nextInt(n);
    }
    
    public static int randomRange(int n, final int max) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        int result;
        // When n is not below max, no random draw is made and n comes back unchanged.
        if (n >= max) {
            result = n;
        }
        else {
            // The bound is max - n + constants[2], so the top of the range reaches max when
            // constants[2] is 1.
            n += GameUtils.random.nextInt(max - n + GameUtils.constants[2]);
            result = n;
        }
        return result;
    }
    
    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decode(final byte[] encoded) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 41 & 0xFF) - (key[i * 1 + 9 & 0xF] & 0xFF) & 0xFF ^ key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        if (hash != ((encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        final String data = GameUtils.constantData;
        final int n = data.length() / 4;
        GameUtils.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            GameUtils.constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }
    
    public static byte[] readPrefixedBytes(final Packet packet) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        try {
            final int size = packet.getDataIn().readInt();
            // A negative length, or one larger than what available() reports, is rejected before
            // allocating. The rejection is caught below like any other failure.
            if (size < 0 || size > packet.getDataIn().available()) {
                throw new java.io.IOException("Invalid block length: " + size);
            }
            final byte[] array = new byte[size];
            packet.getDataIn().read(array);
            return array;
        }
        catch (Exception ex) {
            // Every failure, including the length check, ends here and returns null, so callers
            // must test for null.
            ex.printStackTrace();
            return null;
        }
    }
    
    // Inserts '.' separators between digit groups counted from the right.
    public static String formatNumber(String s) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        String result = "";
        String sign = "";
        // Empty input returns "" early; charAt on it would otherwise throw.
        if (s.equals("")) {
            return result;
        }
        // A first char equal to constants[5] is treated as a sign. It is cut off here and "-" is
        // put back in front of the grouped digits.
        if (s.charAt(GameUtils.constants[4]) == GameUtils.constants[5]) {
            sign = "-";
            s = s.substring(GameUtils.constants[2]);
        }
        for (int i = s.length() - GameUtils.constants[2]; i >= 0; --i) {
            // Counts from the right end and puts a '.' after each char whose distance from the end
            // is a nonzero multiple of constants[6]. With step 1 and group 3, "1234567" becomes
            // "7", "567", "4.567", then "1.234.567".
            if ((s.length() - GameUtils.constants[2] - i) % GameUtils.constants[6] == 0 && s.length() - GameUtils.constants[2] - i > 0) {
                result = s.charAt(i) + "." + result;
            }
            else {
                result = s.charAt(i) + result;
            }
        }
        return sign + result;
    }
    
    public static int randomSpread(final int n, final int max) {
        // Result is from n to max-1. max must exceed n, since Random.nextInt rejects a bound that
        // is not positive.
        return n + GameUtils.random.nextInt(max - n);
    }
    
    public static String[] split(String substring, final String s) {
        SyncVector syncVector = new SyncVector();
        // Cuts at each match of s, scanning left to right. Text after the last match is always
        // added, so input without s gives a one-element array, and back-to-back separators give
        // empty pieces.
        int index = substring.indexOf(s);
        while (index >= 0) {
            syncVector.addElement(substring.substring(GameUtils.constants[4], index));
            substring = substring.substring(index + s.length());
            index = substring.indexOf(s);
        }
        syncVector.addElement(substring);
        final String[] array = new String[syncVector.size()];
        if (syncVector.size() > 0) {
            for (int i = GameUtils.constants[4]; i < syncVector.size(); ++i) {
                array[i] = (String)syncVector.elementAt(i);
            }
        }
        return array;
    }
    
    public static byte[] readPrefixedBytesFrom(final DataInputStream dataInputStream) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        try {
            // The array size comes straight from the 4-byte length read first; any exception is
            // printed and yields null.
            final byte[] array = new byte[dataInputStream.readInt()];
            dataInputStream.read(array);
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static void initStrings() {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        GameUtils.messagePrefix = decode(new byte[] {});
        GameUtils.constantData = decode(new byte[] {});
    }
    
    public static byte[] readPrefixedBlock(final Packet packet) {
        if (GameUtils.guard != GameUtils.guard) {
            final int guardCopy = GameUtils.guard;
        }
        try {
            // Same steps as readPrefixedBytes: read the length, check it against available(), read
            // the bytes, or return null on any exception.
            final int size = packet.getDataIn().readInt();
            if (size < 0 || size > packet.getDataIn().available()) {
                throw new java.io.IOException("Invalid block length: " + size);
            }
            final byte[] array = new byte[size];
            packet.getDataIn().read(array);
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static void openUrl(final String s) {
        try {
            GameMidlet.instance.platformRequest(s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs in finally, so the midlet is asked to end whether or not platformRequest
            // succeeded.
            GameMidlet.instance.notifyDestroyed();
        }
    }
    
    public static String replaceAll(String substring, final String s, final String replacement) {
        final StringBuffer sb = new StringBuffer();
        int index;
        // Each pass appends the text from constants[4] up to the match, plus the replacement, then
        // drops everything through the end of the match. Replacement text is never searched again.
        while ((index = substring.indexOf(s)) != GameUtils.constants[3]) {
            sb.append(substring.substring(GameUtils.constants[4], index) + replacement);
            substring = substring.substring(index + s.length());
        }
        sb.append(substring);
        return sb.toString();
    }
    
    static {
        // Strings are decoded before constants are parsed from them. Random is created last, for
        // the three random helpers.
        initStrings();
        initConstants();
        GameUtils.random = new Random();
    }
}
