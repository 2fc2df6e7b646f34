/*
 * Keeps a user-edited list of text items in a record store and lets the user view, add, delete and
 * save them on LCDUI forms. Loading reads one record, splits it on "-" and appends the pieces to a
 * shared static Vector. The command handler edits that Vector and the on-screen ChoiceGroup
 * together, and saving joins the items back into one record. The static initializer must run in a
 * fixed order: strings first, then the int table built from one of them, then the Vector, then the
 * singleton, whose constructor loads the items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import nso.GameMidlet;

/**
 * Item manager for a user-edited list of items.
 * Loads from RMS, displays in a list with icons.
 */
public final class ItemManager implements CommandListener
{
    // Never assigned; only compared with itself
    private static int guard;
    /**
     * Shared by every instance and by the static helpers; it must exist before any constructor
     * runs, because loadItems appends to it.
     */
    private static Vector items;
    private static ItemManager instance;

    private Form listForm;
    private Form inputForm;
    private TextField itemField;
    private ChoiceGroup itemChoices;

    private Command saveCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command okCommand;
    private Command cancelCommand;

    private Image icon;

    /**
     * Filled by initConstants; entries serve as Command types and priorities, loop start indexes,
     * the TextField size and the split loop's stop value.
     */
    private static int[] constants;
    private static String saveLabel, addLabel, deleteLabel, cancelLabel;
    private static String listTitle;
    private static String emptyMessage;
    private static String imagePath;
    private static String storeName;
    private static String nextScreenKey;
    private static String inputTitle;
    private static String textFieldLabel;
    private static String defaultRecord;
    private static String charsetName;
    private static String intTableSource;

    /**
     * Each construction appends the stored items to the shared Vector again, so a second instance
     * would duplicate them.
     */
    public ItemManager()
    {
        loadItems();

        saveCommand = new Command(saveLabel, constants[0], constants[1]);
        addCommand = new Command(addLabel, constants[1], constants[1]);
        deleteCommand = new Command(deleteLabel, constants[1], constants[2]);
        okCommand = new Command("", constants[3], constants[1]);
        cancelCommand = new Command(cancelLabel, constants[0], constants[1]);
    }

    public static ItemManager getInstance()
    {
        // The static block already creates the instance, so this branch only matters if that
        // assignment has not happened yet.
        if (instance == null)
        {
            instance = new ItemManager();
        }
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == saveCommand)
        {
            // The store is removed first so that the write below rebuilds it with just the current
            // list.
            deleteStore(storeName);
            boolean saved;
            if (items.size() > 0)
            {
                StringBuffer buffer = new StringBuffer();
                // Every item gets a trailing "-", so ["a","b"] is stored as "a-b-"; loadItems
                // accepts that trailing separator.
                for (int i = constants[4]; i < items.size(); i++)
                {
                    String item = (String)items.elementAt(i);
                    buffer.append(item + "-");
                }
                saved = writeRecord(constants[1], buffer.toString());
            }
            else
            {
                saved = writeRecord(constants[1], "");
            }
            // On a failed write the current form stays on screen and no message is shown.
            if (!saved)
            {
                return;
            }

            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            Ui.showMessage(nextScreenKey);
        }

        if (command == addCommand)
        {
            inputForm = new Form(inputTitle);
            // Per the TextField constructor, constants[5] is the maximum length and constants[4]
            // the input constraints.
            itemField = new TextField(textFieldLabel, null, constants[5], constants[4]);
            inputForm.append(itemField);
            inputForm.addCommand(okCommand);
            inputForm.addCommand(cancelCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
        }

        if (command == deleteCommand)
        {
            // getSelectedIndex returns -1 when nothing is selected, and then nothing is removed.
            int selectedIndex = itemChoices.getSelectedIndex();
            if (selectedIndex < 0)
            {
                return;
            }
            String selectedItem = itemChoices.getString(selectedIndex);
            itemChoices.delete(selectedIndex);

            // Only the first equal entry is removed; the ChoiceGroup has already dropped its row,
            // so the form does not need rebuilding.
            for (int i = constants[4]; i < items.size(); i++)
            {
                String item = (String)items.elementAt(i);
                if (selectedItem.equals(item))
                {
                    items.removeElementAt(i);
                    return;
                }
            }
        }

        if (command == cancelCommand)
        {
            showItems();
        }

        if (command == okCommand)
        {
            String newItem = itemField.getString();
            // "-" is the stored separator, so an item such as "a-b" would reload as two items;
            // such input and empty input are dropped silently.
            if (!newItem.equals("") && newItem.indexOf("-") < 0)
            {
                items.addElement(newItem);
            }
            showItems();
        }
    }

    /**
     * Any failure, such as the store not existing yet, is ignored so that saving can go on.
     */
    private static void deleteStore(String storeName)
    {
        try
        {
            RecordStore.deleteRecordStore(storeName);
        }
        catch (Exception e)
        {
            // Ignore
        }
    }

    private static void loadItems()
    {
        // A record equal to defaultRecord, which is also what readRecord returns on any failure,
        // means there is nothing to load.
        String record = readRecord(constants[1], defaultRecord);
        if (!record.equals(defaultRecord))
        {
            String delim = "-";
            Vector parts = new Vector();

            // With a guaranteed trailing separator every piece ends at a "-"; "a-b" becomes
            // "a-b-", giving "a" (0..1) and then "b" (2..3).
            if (!record.endsWith(delim))
            {
                record += delim;
            }

            int start = constants[4];
            int end = record.indexOf(delim);

            // Adjacent separators yield empty pieces, so "a--b-" gives "a", "" and "b".
            while (end != constants[6])
            {
                parts.addElement(record.substring(start, end));
                start = end + delim.length();
                end = record.indexOf(delim, start);
            }

            String[] arr = new String[parts.size()];
            parts.copyInto(arr);

            for (int i = constants[4]; i < arr.length; i++)
            {
                // Pieces are appended after whatever the Vector already holds rather than
                // replacing it.
                items.addElement(arr[i]);
            }
        }
    }

    /**
     * Opens the store (creating it when constants[1] is nonzero). If it has no records, it adds
     * enough empty ones for record id constants[1] to exist, then overwrites that record. Any
     * exception yields false.
     */
    private static boolean writeRecord(int recordIndex, String data)
    {
        if (guard != guard)
        {
            int guardCopy = guard;
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, constants[1] != 0);
            int recordCount = store.getNumRecords();

            if (recordCount <= 0)
            {
                byte[] emptyData = new byte[constants[4]];
                for (int i = constants[4]; i < constants[1] - recordCount; i++)
                {
                    store.addRecord(emptyData, constants[4], constants[4]);
                }
            }

            // The same charsetName is used by readRecord, so the two must agree for a saved list
            // to read back.
            byte[] encoded = data.getBytes(charsetName);
            store.setRecord(constants[1], encoded, constants[4], encoded.length);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Packs each four consecutive chars into one int, big-endian, so chars 0,0,1,2 give 0x0102 =
     * 258. Each char should fit in 8 bits, otherwise it overlaps its neighbour's bits. Leftover
     * chars beyond a multiple of four are ignored. intTableSource must be set, so initStrings has
     * to run first.
     */
    private static void initConstants()
    {
        if (guard != guard)
        {
            int guardCopy = guard;
        }
        constants = new int[intTableSource.length() / 4];
        for (int i = 0; i < constants.length; i++)
        {
            constants[i] = (intTableSource.charAt(i * 4) << 24) |
                           (intTableSource.charAt(i * 4 + 1) << 16) |
                           (intTableSource.charAt(i * 4 + 2) << 8) |
                           intTableSource.charAt(i * 4 + 3);
        }
    }

    /**
     * The last two bytes hold a big-endian 16-bit check value. Every other byte is XORed with
     * (i*105)&0xFF, reduced by one mask byte and XORed with another, chosen by position modulo 16.
     * The result is returned as UTF-8 only if its hash matches the check value, otherwise as "".
     */
    private static String decodeString(byte[] obfuscated)
    {
        if (guard != guard)
        {
            int guardCopy = guard;
        }
        // Obfuscated strings with simple decryption
        int len = obfuscated.length - 2;
        byte[] decoded = new byte[len];

        // XOR mask and position-based decryption
        byte[] keyMask = { };

        for (int i = 0; i < len; i++)
        {
            int val = (obfuscated[i] & 0xFF);
            val ^= (i * 105) & 0xFF;
            val -= (keyMask[(i * 15 + 1) & 0x0F] & 0xFF);
            val &= 0xFF;
            val ^= (keyMask[(i + 0) & 0x0F] & 0xFF);
            decoded[i] = (byte)val;
        }

        int hash = 0;
        for (int i = 0; i < len; i++)
        {
            // Rolling hash modulo 65536: decoded bytes 65 and 66 give 65*31+66 = 2081.
            hash = ((hash * 31) + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        int expectedHash = ((obfuscated[len] & 0xFF) << 8) | (obfuscated[len + 1] & 0xFF);

        if (hash != expectedHash)
        {
            return "";
        }

        try
        {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public final void showItems()
    {
        // The empty form gets no delete command, so commandAction only sees deleteCommand once
        // itemChoices has been built.
        if (items.size() <= 0)
        {
            // Empty state
            listForm = new Form(listTitle);
            listForm.append(emptyMessage);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
        else
        {
            // Show items with icons
            try
            {
                // On failure icon keeps its previous value, which is null the first time, and
                // choices are then added without an image.
                icon = Image.createImage(imagePath);
            }
            catch (Exception e)
            {
                // No icon
            }

            listForm = new Form(listTitle);
            itemChoices = new ChoiceGroup(null, constants[1]);

            for (int i = constants[4]; i < items.size(); i++)
            {
                String item = (String)items.elementAt(i);
                // Row text is the item string itself, which the delete handler relies on to find
                // the matching Vector entry.
                itemChoices.append(item, icon);
            }

            listForm.append(itemChoices);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.addCommand(deleteCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
    }

    /**
     * Fills every text field used by the rest of the class, including intTableSource, which
     * initConstants reads next.
     */
    private static void initStrings()
    {
        if (guard != guard)
        {
            int guardCopy = guard;
        }
        saveLabel = decodeString(new byte[]{ 99, 7, 16, 0, -81, 16 });
        addLabel = decodeString(new byte[]{ });
        deleteLabel = decodeString(new byte[]{ });
        cancelLabel = decodeString(new byte[]{ });
        listTitle = decodeString(new byte[]{ });
        emptyMessage = decodeString(new byte[]{ 83, -107, 63, 42, 116, -66, -40, -109, 0, 28, 27, 118, 111, -55, 20, 18, 43, 126, 81, 52, 93, -1, 39, -111, 22, 99, 104, 62, 81, 52, -79, -104, 82, 50, 48, 119, -9, -34, -68, 69, -59, -76, 61, 71, 110, 58, 115, 116, -64, -94, 58, 94, 15, 118, 22, 113, 85, -88, -99, 120, 110, -44, -111, 38, 60, 18, -72, -50, -65, -106, -112, -39, -25, 31, 106, 111, 28, -4, -121 });
        imagePath = decodeString(new byte[]{ });
        storeName = decodeString(new byte[]{ });
        nextScreenKey = decodeString(new byte[]{ });
        inputTitle = decodeString(new byte[]{ });
        textFieldLabel = decodeString(new byte[]{ });
        defaultRecord = decodeString(new byte[]{ });
        charsetName = decodeString(new byte[]{ });
        intTableSource = decodeString(new byte[]{ });
    }

    /**
     * Always reads record id constants[1], decoded with charsetName; a missing store or record or
     * a bad charset returns defaultValue.
     */
    private static String readRecord(int recordIndex, String defaultValue)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, constants[1] != 0);
            byte[] data = store.getRecord(constants[1]);
            return new String(data, charsetName);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Check if the hashed form of an item name exists in the collection.
     */
    public static boolean containsItem(String itemName)
    {
        if (guard != guard)
        {
            int guardCopy = guard;
        }
        // Matching uses Vector.contains, so the name returned by ImageDecoder.normalizeName must
        // equal a stored item exactly.
        return items.contains(ImageDecoder.normalizeName(itemName));
    }

    /**
     * The order matters: constants need the strings, and the constructor needs the strings, the
     * constants and the Vector.
     */
    static
    {
        ItemManager.initStrings();
        ItemManager.initConstants();
        items = new Vector();
        instance = new ItemManager();
    }
}
