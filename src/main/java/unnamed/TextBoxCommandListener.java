/*
 * Handles the OK and cancel commands of a TextBox opened from a CanvasScreen. When the command's
 * label matches StringTable.okLabel the typed text is passed to the owning screen via setText; for
 * any command the display is switched back to CanvasScreen.keyboard, its full-screen mode is set,
 * and the owner's focused flag is updated from constants[0]. The constants come from a short
 * encoded table decoded once by the static block.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxCommandListener implements CommandListener {
    private static int guard;

    // Decodes an encoded UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (guard != guard) {
            int guard = TextBoxCommandListener.guard;
        }
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int k = 0; k < length; k++) {
            decoded[k] = (byte) ((((encoded[k] & 0xff ^ (k * 73) & 0xff) - (key[(k * 5 + 4) & 0xf] & 0xff) & 0xff) ^ key[(k * 1 + 0) & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        if (checksum != ((((encoded[length] & 0xff) << 8) | encoded[length + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }
    private static String encodedConstants;
    private static void initStrings() {
        if (guard != guard) {
            int guard = TextBoxCommandListener.guard;
        }
        // A fixed six-byte table whose last two bytes serve as the checksum trailer decodeString
        // verifies.
        final byte[] d = {-8, 60, 7, 74, 0, 1};
        encodedConstants = decodeString(d);
    }
    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (guard != guard) {
            int guard = TextBoxCommandListener.guard;
        }
        String encodedConstants = TextBoxCommandListener.encodedConstants;
        int count = encodedConstants.length() / 4;
        constants = new int[count];
        for (int k = 0; k < count; k++) {
            constants[k] = (encodedConstants.charAt(k * 4) << 24)
                | (encodedConstants.charAt(k * 4 + 1) << 16)
                | (encodedConstants.charAt(k * 4 + 2) << 8)
                | encodedConstants.charAt(k * 4 + 3);
        }
    }
    static {
        initStrings();
        initConstants();
    }
    /**
     * Declared after the static block without an initializer, so the filled array is kept.
     */
    private static int[] constants;

    private final TextBox textBox;
    private CanvasScreen owner;

    TextBoxCommandListener(CanvasScreen owner, TextBox textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are told apart by label text, so only one whose label equals
        // StringTable.okLabel commits the text.
        if (command.getLabel().equals(StringTable.okLabel)) {
            owner.setText(textBox.getString());
        }
        // Runs for every command, so cancelling also returns to the keyboard screen;
        // CanvasScreen.keyboard must be a Canvas for the cast below.
        Display.getDisplay(CanvasScreen.midlet).setCurrent(CanvasScreen.keyboard);
        ((Canvas) CanvasScreen.keyboard).setFullScreenMode(constants[0] != 0);
        // The full-screen flag and focused both come from constants[0] being non-zero.
        owner.focused = constants[0] != 0;
    }
}
