/*
 * Holds every screen label and message as public static strings and string arrays that screens
 * read directly, grouped by the screens that use them. The fields start with English texts.
 * configure only records the chosen language id and reassigns none of them, so each text stays as
 * initialised unless other code assigns it.
 */
package unnamed;

/** Labels and texts shown by the screens, for the chosen language. */
public final class StringTable {
    /**
     * Stored as a byte, so configure keeps only the low eight bits of its int: 256 becomes 0 and
     * 255 becomes -1.
     */
    public static byte languageId;

    // Engine
    public static String labelBack = "Back";
    public static String labelCancel = "Cancel";
    public static String labelConfirm = "Confirm";
    public static String labelHelp = "Help";
    public static String labelInfo = "Info";
    public static String labelPromptA = "Prompt A";
    public static String labelPromptB = "Prompt B";
    public static String labelPromptC = "Prompt C";
    public static String labelPromptD = "Prompt D";
    public static String labelPromptE = "Prompt E";
    public static String labelPromptF = "Prompt F";
    public static String labelStatus = "Please wait...";
    public static String messageBadAmount = "Bad amount";
    public static String messageBadCount = "Bad count";
    public static String messageInvalidLevel = "Invalid level";
    public static String messageInvalidNumber = "Invalid number";
    public static String messageLimit = "Limit reached";
    public static String messageNoTarget = "No target";
    public static String messageNotLogged = "Not logged in";
    public static String messageRetry = "Retry";
    public static String messageTooShort = "Too short";
    /**
     * Empty by default, unlike every other text here.
     */
    public static String tickerText = "";
    public static String titleConfirmAmount = "Confirm amount";
    public static String titleError = "Error";
    public static String titleSend = "Send";

    // AccountMenu
    public static String accountLabel = "Account";
    public static String cancelLabel = "Cancel";
    public static String changeLabel = "Change";
    public static String confirmTitle = "Confirm";
    public static String defaultLabel = "Default";
    public static String exitLabel = "Exit";
    public static String helpLabel = "Help";
    public static String optionLabel = "Option";

    // SignUpScreen
    public static String backText = "Back";
    public static String cancelText = "Cancel";
    public static String changeAccountText = "Change account";
    public static String closeText = "Close";
    public static String confirmHint = "Confirm password";
    public static String confirmLabel = "Confirm";
    public static String confirmNameText = "Confirm name";
    public static String confirmShort = "Confirm";
    public static String connectingText = "Connecting...";
    public static String disableSoundText = "Disable sound";
    public static String emailRequired = "Email required";
    public static String enableSoundText = "Enable sound";
    public static String exitConfirmTitle = "Exit?";
    public static String exitText = "Exit";
    public static String helpText = "Help";
    public static String loadingText = "Loading...";
    public static String logoutText = "Logout";
    public static String maskText = "Mask";
    public static String nameHint = "Name";
    public static String nameInvalid = "Invalid name";
    public static String nameRequired = "Name required";
    public static String nameShort = "Name";
    /**
     * The text carries a # marker inside it, so a replacement should keep one.
     */
    public static String nameTakenFormat = "Name # is taken";
    public static String okText = "OK";
    public static String passwordHint = "Password";
    public static String passwordMismatch = "Passwords do not match";
    public static String passwordRequired = "Password required";
    public static String passwordShort = "Password";
    public static String passwordTooShort = "Password too short";
    public static String registerText = "Register";
    public static String saveNotice = "Saved";
    public static String signInText = "Sign in";
    public static String waitText = "Wait...";
    public static String waitingTitle = "Waiting";
    public static String yesText = "Yes";
    /**
     * Fixed lengths: labels has two entries and tips three, so index reads must stay within those
     * counts.
     */
    public static String[] labels = {"Register", "continue?"};
    public static String[] tips = {"Tip 1", "Tip 2", "Tip 3"};

    // GameScreen, MenuScreen, GameMapScreen, RegistrationScreen, ChoiceBar
    public static String title = "Title";
    public static String leftLabel = "Left";
    public static String rightLabel = "Right";
    public static String loginLabel = "Login";
    public static String nextLabel = "Next";
    public static String selectLabel = "Select";
    public static String hintLabel = "Hint";
    public static String backLabel = "Back";
    public static String deleteLabel = "Delete";
    public static String footerLabel = "Footer";
    public static String endLabel = "End";
    public static String formTitle = "Form";
    /**
     * items and primaryLabels hold two entries each, rowLabels three.
     */
    public static String[] items = {"Item 1", "Item 2"};
    public static String[] rowLabels = {"Row 1", "Row 2", "Row 3"};
    public static String[] primaryLabels = {"Label 1", "Label 2"};
    /**
     * Two rows of four labels each, read as labelGrid[row][column].
     */
    public static String[][] labelGrid = {{"Label 1", "Label 2", "Label 3", "Label 4"}, {"Label 1", "Label 2", "Label 3", "Label 4"}};

    // CanvasScreen, TextBoxCommandListener, ChatInput, PageNavigator
    public static String commandLabel = "OK";
    /**
     * commandLabel and okLabel are separate fields that both start as OK.
     */
    public static String okLabel = "OK";
    public static String sendLabel = "Send";
    public static String clearLabel = "Clear";
    public static String readyText = "Ready";
    public static String newTabText = "New tab";
    public static String[] firstTabTexts = {"First tab", "First tab text"};
    public static String[] secondTabTexts = {"Second tab", "Second tab text"};
    /**
     * Each tab array starts with the tab's name, followed by its texts. The third tab has four
     * texts, and the others have one each.
     */
    public static String[] thirdTabTexts = {"Third tab", "Third tab text 1", "Third tab text 2", "Third tab text 3", "Third tab text 4"};
    public static String[] fourthTabTexts = {"Fourth tab", "Fourth tab text"};

    // Other screens
    public static String cannotMove = "Cannot move";
    public static String defaultText = "Default text";
    public static String dismissLabel = "Dismiss";
    public static String defaultTip = "Default tip";

    // InventoryItem time formatting
    public static String notSet = "Not set";
    /**
     * Only plural unit words exist, from months down to minutes, with notSet as the separate text
     * for no time.
     */
    public static String monthsUnit = "months";
    public static String weeksUnit = "weeks";
    public static String daysUnit = "days";
    public static String hoursUnit = "hours";
    public static String minutesUnit = "minutes";

    /** Chooses the language the texts are shown in. */
    public static void configure(int language) {
        // Only the id is recorded; none of the texts above is replaced here.
        languageId = (byte) language;
    }
}
