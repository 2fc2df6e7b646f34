/*
 * A settings form that lets the user edit the profile values held in ProfileSettings and saves
 * them back through ProfileSettings.applySettings. show() builds the form from the current
 * settings and makes it the current screen. A type choice group stays at the top, and the items
 * below it are rebuilt whenever that choice, or the mode choice under one type, changes. Before
 * each rebuild, typed values are copied into string fields so they carry over into the new layout.
 * Save or back then returns the display to GameCanvas.instance and clears the static instance.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import nso.GameMidlet;

public final class ProfileSettingsForm extends Form implements CommandListener, ItemStateListener {
  private static int guard;
  /**
   * Integer table unpacked from constantsData in the static initializer; its entries serve as
   * array sizes, indices, Command and TextField arguments, and bit sources, so reordering it
   * changes every layout.
   */
  private static int[] constants;
  private TextField subtitleField;
  private TextField titleField;
  private TextField categoryField;
  private TextField limitField;
  private TextField rankField;
  private TextField listTextField;
  private TextField extraTextField;
  private ChoiceGroup typeGroup;
  private ChoiceGroup modeGroup;
  private ChoiceGroup optionGroup;
  /**
   * The form currently on screen; commandAction resets it to null when leaving.
   */
  private static ProfileSettingsForm instance;
  private final Command saveCommand;
  private final Command backCommand;
  /**
   * Values of the text fields and option flags, kept in the form so that rebuilding the layout
   * does not lose what the user typed.
   */
  private String listTextValue;
  private String extraTextValue;
  private String categoryValue;
  private String rankValue;
  private String titleValue;
  private String subtitleValue;
  private String limitValue;
  private boolean useFirstOption;
  private boolean useSecondOption;
  /**
   * Maps a typeGroup index to the mode value passed to rebuildForm and applySettings; indexOfValue
   * is its inverse.
   */
  private static final int[] valueMap;
  private static String formTitle;
  private static String saveLabel;
  private static String backLabel;
  private static String typeOneText;
  private static String typeZeroText;
  private static String typeTwoText;
  private static String modeLabel;
  private static String modeOneText;
  private static String optionsLabel;
  private static String optionLabelA;
  private static String optionLabelB;
  private static String choiceGroupLabel;
  private static String nameLabel;
  private static String codeLabel;
  private static String answerLabel;
  private static String hintLabel;
  private static String levelLabel;
  private static String scoreLabel;
  private static String countLabel;
  private static String countTitle;
  private static String errorText;
  private static String constantsData;

  static {
    // initStrings must run first because decodeConstants reads constantsData, and the map below
    // reads constants.
    initStrings();
    decodeConstants();
    // Three slots are filled; they pair the choice indices constants[1], constants[0] and
    // constants[4] with mode values.
    int[] map = new int[constants[3]];
    map[constants[1]] = constants[0];
    map[constants[0]] = constants[1];
    map[constants[4]] = constants[4];
    valueMap = map;
  }

  private ProfileSettingsForm() {
    super(formTitle);
    // Starts from the stored subMode: a nonzero subMode takes the low bit of constants[0],
    // otherwise the low bit of constants[1].
    useFirstOption = ProfileSettings.subMode != 0
        ? (constants[0] & 1) != 0
        : (constants[1] & 1) != 0;
    useSecondOption = ProfileSettings.flagged;

    listTextValue = ProfileSettings.listText;
    extraTextValue = ProfileSettings.extraText;
    categoryValue = String.valueOf(ProfileSettings.categoryId);
    // A negative stored rank is shown as an empty field rather than as a number.
    rankValue = ProfileSettings.rank >= 0 ? String.valueOf(ProfileSettings.rank) : "";
    titleValue = ProfileSettings.title;
    subtitleValue = ProfileSettings.subtitle;
    limitValue = String.valueOf(ProfileSettings.limit);

    saveCommand = new Command(saveLabel, constants[2], constants[0]);
    backCommand = new Command(backLabel, constants[3], constants[4]);

    String[] labels = new String[constants[3]];
    labels[constants[1]] = typeOneText;
    labels[constants[0]] = typeZeroText;
    labels[constants[4]] = typeTwoText;
    typeGroup = new ChoiceGroup(choiceGroupLabel, constants[0], labels, null);
    // Preselects the choice whose mapped value equals the stored mode; an unknown mode falls back
    // to index constants[1].
    typeGroup.setSelectedIndex(indexOfValue(ProfileSettings.mode), constants[0] != 0);
    append(typeGroup);

    // Appends the items that follow typeGroup for the stored mode.
    rebuildForm(ProfileSettings.mode);
    addCommand(saveCommand);
    addCommand(backCommand);
    setCommandListener(this);
    setItemStateListener(this);
  }

  /**
   * Each field is checked because only the fields of the current layout exist; the others were set
   * to null, and their last values are kept.
   */
  private void readFields() {
    if (listTextField != null) {
      listTextValue = listTextField.getString();
    }
    if (extraTextField != null) {
      extraTextValue = extraTextField.getString();
    }
    if (categoryField != null) {
      categoryValue = categoryField.getString();
    }
    if (rankField != null) {
      rankValue = rankField.getString();
    }
    if (titleField != null) {
      titleValue = titleField.getString();
    }
    if (subtitleField != null) {
      subtitleValue = subtitleField.getString();
    }
    if (limitField != null) {
      limitValue = limitField.getString();
    }
    if (optionGroup != null) {
      // Option flags are read only while the option group is shown, so they survive layouts
      // without it.
      useFirstOption = optionGroup.isSelected(constants[1]);
      useSecondOption = optionGroup.isSelected(constants[0]);
    }
  }

  private void addTextFields() {
    categoryField = new TextField(levelLabel, categoryValue, constants[2], constants[4]);
    append(categoryField);
    rankField = new TextField(scoreLabel, rankValue, constants[4], constants[4]);
    append(rankField);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (guard != guard) {
      int copy = guard;
    }
    if (command == saveCommand) {
      // Reads the current fields first so applySettings sees what was typed since the last
      // rebuild.
      readFields();
      String result = ProfileSettings.applySettings(
          selectedValue(), titleValue, listTextValue, limitValue,
          categoryValue, rankValue, modeCode(), isEnabledFlag(),
          subtitleValue, extraTextValue);
      // A non-null result is shown as a message and the form stays open without clearing instance.
      if (result != null) {
        Ui.showMessage(result);
        return;
      }
      // When applySettings returns null, the changes are committed, errorText is shown, and
      // control falls through to leave the form.
      Ui.commit();
      Ui.showMessage(errorText);
    }
    instance = null;
    Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
  }

  /**
   * Rebuilds everything below the leading items, choosing the layout by the mode value from
   * valueMap.
   */
  private void rebuildForm(int mode) {
    readFields();
    // Values are saved by readFields above before the items are deleted, and every field reference
    // is then cleared so readFields skips them until they are recreated.
    trimItems(constants[0]);
    modeGroup = null;
    optionGroup = null;
    listTextField = null;
    extraTextField = null;
    categoryField = null;
    titleField = null;
    rankField = null;
    subtitleField = null;
    limitField = null;

    // This mode gets a mode choice group whose own sub-layout comes from rebuildOptionFields,
    // instead of the text fields below.
    if (mode == constants[0]) {
      String[] labels = new String[constants[4]];
      labels[constants[1]] = modeOneText;
      labels[constants[0]] = typeTwoText;
      modeGroup = new ChoiceGroup(modeLabel, constants[0], labels, null);
      modeGroup.setSelectedIndex(
          ProfileSettings.subMode == constants[0] ? constants[1] : constants[0],
          constants[0] != 0);
      append(modeGroup);
      rebuildOptionFields();
      return;
    }

    listTextField = new TextField(nameLabel, listTextValue, constants[5], constants[1]);
    append(listTextField);

    // Only this mode adds the extra text field after the list field.
    if (mode == constants[4]) {
      extraTextField = new TextField(codeLabel, extraTextValue, constants[5], constants[1]);
      append(extraTextField);
    }

    addTextFields();

    // Mode 0 also gets the limit field after the category and rank fields.
    if (mode == 0) {
      limitField = new TextField(countTitle, limitValue, constants[3], constants[4]);
      append(limitField);
    }
  }

  /**
   * A type change rebuilds the whole lower part; a mode change rebuilds only the part under the
   * mode group.
   */
  public void itemStateChanged(Item item) {
    if (item == typeGroup) {
      rebuildForm(selectedValue());
      return;
    }
    if (item == modeGroup) {
      rebuildOptionFields();
    }
  }

  /**
   * Uses the stored subMode until the mode group exists, then the group's selected index.
   */
  private boolean isModeOne() {
    if (modeGroup == null) {
      return ProfileSettings.subMode != constants[0] ? constants[0] != 0 : constants[1] != 0;
    }
    return modeGroup.getSelectedIndex() == constants[0] ? constants[0] != 0 : constants[1] != 0;
  }

  public static void show() {
    instance = new ProfileSettingsForm();
    Display.getDisplay(GameMidlet.instance).setCurrent(instance);
  }

  /**
   * Deletes from the end, one item at a time, until at most maxSize items remain.
   */
  private void trimItems(int maxSize) {
    while (size() > maxSize) {
      delete(size() - constants[0]);
    }
  }

  private int selectedValue() {
    return valueMap[typeGroup.getSelectedIndex()];
  }

  // Unpacks the integer constants, four characters per value.
  private static void decodeConstants() {
    if (guard != guard) {
      int copy = guard;
    }
    String data = constantsData;
    // Four characters give one int: for example, a 12-character string yields 3 values, and the
    // characters 0, 0, 1, 2 combine to 1 << 8 | 2 = 258.
    int count = data.length() / 4;
    constants = new int[count];
    for (int idx = 0; idx < count; idx++) {
      constants[idx] = (data.charAt(idx * 4) << 24)
          | (data.charAt(idx * 4 + 1) << 16)
          | (data.charAt(idx * 4 + 2) << 8)
          | data.charAt(idx * 4 + 3);
    }
  }

  /**
   * Linear search of valueMap from index constants[1]; if no entry matches, the first choice is
   * returned.
   */
  private static int indexOfValue(int value) {
    for (int idx = constants[1]; idx < valueMap.length; idx++) {
      if (valueMap[idx] == value) {
        return idx;
      }
    }
    return constants[1];
  }

  /**
   * Returns the first form only when the mode-one layout is active and the second option is
   * checked.
   */
  private boolean isEnabledFlag() {
    return isModeOne() && useSecondOption ? constants[0] != 0 : constants[1] != 0;
  }

  // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
  private static String decodeString(byte[] data) {
    if (guard != guard) {
      int copy = guard;
    }

    // The last two bytes are not payload; they hold the expected checksum, high byte first.
    int len = data.length - 2;
    byte[] decoded = new byte[len];
    byte[] key = {};

    for (int idx = 0; idx < len; idx++) {
      decoded[idx] = (byte) (((((data[idx] & 0xFF) ^ ((idx * 59) & 0xFF)) ^ (key[((idx * 13) + 12) & 0xF] & 0xFF)) & 0xFF) - (key[(idx * 1 + 0) & 0xF] & 0xFF) & 0xFF);
    }

    // Rolling hash kept to 16 bits: for decoded bytes 1 and 2, the checksum is 1, then 1 * 31 + 2
    // = 33.
    int checksum = 0;
    for (int j = 0; j < len; j++) {
      checksum = (checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
    }
    if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
      return "";
    }

    try {
      return new String(decoded, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Rebuilds the items below the mode group, keeping the first constants[4] items and saving typed
   * values before they are deleted.
   */
  private void rebuildOptionFields() {
    readFields();
    trimItems(constants[4]);
    optionGroup = null;
    titleField = null;
    subtitleField = null;
    categoryField = null;
    rankField = null;
    limitField = null;

    // The mode-one layout shows the two-option group and the answer field, while the other layout
    // shows only the hint field.
    if (isModeOne()) {
      String[] labels = new String[constants[4]];
      labels[constants[1]] = optionLabelA;
      labels[constants[0]] = optionLabelB;
      optionGroup = new ChoiceGroup(optionsLabel, constants[4], labels, null);
      optionGroup.setSelectedIndex(constants[1], useFirstOption);
      optionGroup.setSelectedIndex(constants[0], useSecondOption);
      append(optionGroup);
      subtitleField = new TextField(answerLabel, subtitleValue, constants[6], constants[1]);
      append(subtitleField);
    } else {
      titleField = new TextField(hintLabel, titleValue, constants[6], constants[1]);
      append(titleField);
    }

    // Both layouts end with the category, rank and limit fields.
    addTextFields();
    limitField = new TextField(countLabel, limitValue, constants[3], constants[4]);
    append(limitField);
  }

  /**
   * Gives constants[0] outside mode one; in mode one, it gives constants[4] when the first option
   * is set and constants[1] otherwise.
   */
  private int modeCode() {
    if (guard != guard) {
      int copy = guard;
    }
    return !isModeOne() ? constants[0]
        : useFirstOption ? constants[4] : constants[1];
  }

  /**
   * Fills every static label and constantsData through decodeString, which returns an empty string
   * when a checksum fails.
   */
  private static void initStrings() {
    if (guard != guard) {
      int copy = guard;
    }
    formTitle = decodeString(new byte[] {});
    saveLabel = decodeString(new byte[] {});
    backLabel = decodeString(new byte[] {});
    choiceGroupLabel = decodeString(new byte[] {});
    typeOneText = decodeString(new byte[] {});
    typeZeroText = decodeString(new byte[] {});
    typeTwoText = decodeString(new byte[] {});
    modeLabel = decodeString(new byte[] { 0, -69, -33, 32, 110, 82, 55, 14, 61, 22, 64 });
    modeOneText = decodeString(new byte[] {});
    nameLabel = decodeString(new byte[] {});
    codeLabel = decodeString(new byte[] {});
    countTitle = decodeString(new byte[] {});
    levelLabel = decodeString(new byte[] {});
    scoreLabel = decodeString(new byte[] {});
    optionsLabel = decodeString(new byte[] {});
    optionLabelA = decodeString(new byte[] {});
    optionLabelB = decodeString(new byte[] {});
    answerLabel = decodeString(new byte[] {});
    hintLabel = decodeString(new byte[] {});
    countLabel = decodeString(new byte[] {});
    errorText = decodeString(new byte[] {});
    constantsData = decodeString(new byte[] {});
  }
}
