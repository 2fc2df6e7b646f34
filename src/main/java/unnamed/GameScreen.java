/*
 * A singleton screen on which the user steps through a menu row and two label rows, previews three
 * sprites chosen by the current selection, and sends that selection on action 8000. The static
 * block first decodes a packed int table, `constants`, which every size, offset, key index and row
 * number here is read from. It then builds `sheetTable` and the two slot maps that `paint` and
 * `onAction` index with `cursorIndex` and `cursorCol`. The cursor fields and `menu` are static, so
 * `processKeys`, `onAction` and `activate` all change one shared selection, and `paint` reads it.
 */
package unnamed;

public final class GameScreen extends BaseScreen implements ItemListener
  {
  /**
   * Row number stored by the panel actions in onAction just before it is compared with cursorRow.
   */
  private int lastMode;
  /**
   * Index into the sheetTable rows, both slot maps, primaryLabels and labelGrid, so primaryLabels
   * must not have more entries than sheetTable has rows.
   */
  private static int cursorIndex;
  /**
   * Column into a sheetTable row and into labelGrid[cursorIndex]; it wraps against the length of
   * labelGrid[constants[0]], so every labelGrid row needs at least that many entries.
   */
  private static int cursorCol;
  /**
   * Row the up and down keys move between: literal 0 is the menu row, constants[7] the
   * primary-label row and constants[3] the grid row.
   */
  private static int cursorRow;
  private static CanvasScreen menu;
  private Button firstPanel;
  private Button secondPanel;
  /**
   * Row picked by cursorIndex, column by cursorCol; the value is the World.slotGroups index for
   * the centre sprite and the last value sent on action 8000.
   */
  private static int[][] sheetTable;
  private static int[] leftSlotMap;
  private static int[] rightSlotMap;
  private static GameScreen instance;
  /**
   * Every size, offset, key index and row number in this class comes from here, so it must be
   * filled before the table code below runs.
   */
  private static int[] constants;
  private static String encodedTable;

  static {
    // initPayloadBytes sets encodedTable, which parseConstantTable reads, so this call must come
    // first.
    initPayloadBytes();
    constants = parseConstantTable();

    //-- sprite lookup tables, indexed by cursorIndex (and cursorCol)
    final int[][] map = new int[GameScreen.constants[3]][];
    final int[] firstRow = new int[GameScreen.constants[19]];
    firstRow[GameScreen.constants[0]] = GameScreen.constants[40];
    firstRow[GameScreen.constants[7]] = GameScreen.constants[12];
    firstRow[GameScreen.constants[3]] = GameScreen.constants[41];
    firstRow[GameScreen.constants[20]] = GameScreen.constants[42];
    map[GameScreen.constants[0]] = firstRow;
    final int[] secondRow = new int[GameScreen.constants[19]];
    secondRow[GameScreen.constants[0]] = GameScreen.constants[3];
    secondRow[GameScreen.constants[7]] = GameScreen.constants[43];
    secondRow[GameScreen.constants[3]] = GameScreen.constants[44];
    secondRow[GameScreen.constants[20]] = GameScreen.constants[45];
    map[GameScreen.constants[7]] = secondRow;
    sheetTable = map;
    // Both slot maps have constants[3] entries, as sheetTable has rows, so any cursorIndex valid
    // there is valid here too.
    final int[] left = new int[GameScreen.constants[3]];
    left[GameScreen.constants[0]] = GameScreen.constants[46];
    left[GameScreen.constants[7]] = GameScreen.constants[0];
    leftSlotMap = left;
    final int[] right = new int[GameScreen.constants[3]];
    right[GameScreen.constants[0]] = GameScreen.constants[34];
    right[GameScreen.constants[7]] = GameScreen.constants[7];
    rightSlotMap = right;
  }

  /***********************************************************************
   * Constructor
   ***********************************************************************/
 
   public GameScreen() {
    this.lastMode = GameScreen.constants[0];
     
     //-- setup entity geometry based on screen size
     if (Engine.screenWidth == GameScreen.constants[1]) {
      World.configure(GameScreen.constants[1], GameScreen.constants[2]);
       World.originX = ((Engine.screenWidth - GameScreen.constants[1])/GameScreen.constants[3]);
       World.originY = GameScreen.constants[0];
     } else {
       World.configure(GameScreen.constants[4], GameScreen.constants[5]);
       World.originX = ((Engine.screenWidth - GameScreen.constants[4])/GameScreen.constants[3]);
       World.originY = ((Engine.screenHeight - GameScreen.constants[6])/GameScreen.constants[3]);
     }
     cursorIndex = GameScreen.constants[7];
     
    menu = new CanvasScreen();
     menu.title = StringTable.title;
    menu.width = GameScreen.constants[8];
     menu.x = (World.originX+GameScreen.constants[9]);
    // Centres the menu on the world using the width set just above; paint recomputes x every
    // frame, so the later narrower width is picked up there.
    menu.x = (World.originX+(World.width/GameScreen.constants[3]))-(menu.width/GameScreen.constants[3]);
    menu.y = World.originY+GameScreen.constants[10];
     if (Engine.screenWidth == GameScreen.constants[1]) {
      menu.width = GameScreen.constants[11];
     }
    menu.height = GameScreen.constants[12];
     menu.enabled = (GameScreen.constants[7] != 0);
     menu.setInputMode(GameScreen.constants[0]);
     
     //-- initialize cursor
     cursorIndex = GameScreen.constants[7];
     cursorCol = GameScreen.constants[0];
     
     //-- initialize buttons
     selectKey = new Button(StringTable.leftLabel, this, GameScreen.constants[13], null);
     leftKey = new Button(StringTable.rightLabel, this, GameScreen.constants[14], null);
    // Both panels are centred on the world by the soft-key width; the second sits at originY + 2 ×
    // constants[16], the first at originY + constants[16] + constants[17].
    this.firstPanel = new Button("", this, GameScreen.constants[15], null, ((World.originX+(World.width/GameScreen.constants[3]))-(BaseScreen.softKeyWidth/GameScreen.constants[3])), ((World.originY+GameScreen.constants[16])+GameScreen.constants[17]));
    this.secondPanel = new Button("", this, GameScreen.constants[18], null, ((World.originX+(World.width/GameScreen.constants[3]))-(BaseScreen.softKeyWidth/GameScreen.constants[3])), ((World.originY+GameScreen.constants[16])+GameScreen.constants[16]));
     // Starts with the menu editor as the right key, as processKeys does while cursorRow is 0.
     rightKey = menu.editor;
  }
  
  
  // constructor()
   
   
   
   
   
   /***********************************************************************
    * Process keys
    ***********************************************************************/
 
   @Override
   public void processKeys()
  {
   //-- move row cursor up
   if (Engine.keyDown[GameScreen.constants[3]] && (cursorRow -= GameScreen.constants[7]) < 0) {
        cursorRow = StringTable.rowLabels.length - GameScreen.constants[7];
  }
   
   //-- move row cursor down
   if (Engine.keyDown[GameScreen.constants[25]] && (cursorRow += GameScreen.constants[7]) >= StringTable.rowLabels.length) {
       cursorRow = GameScreen.constants[0];
  }
   
   //-- menu row selected
  if (cursorRow == 0) {
      rightKey = menu.editor;
    menu.tick();
   }
   
   //-- handle: first row
   if (cursorRow == GameScreen.constants[7]) {
     // The left and right keys cycle cursorIndex through primaryLabels, wrapping at both ends;
     // cursorCol is not reset here.
     if (Engine.keyDown[GameScreen.constants[19]] && (cursorIndex -= GameScreen.constants[7]) < 0) {
        cursorIndex = StringTable.primaryLabels.length - GameScreen.constants[7];
     }
     if (Engine.keyDown[GameScreen.constants[26]] && (cursorIndex += GameScreen.constants[7]) > StringTable.primaryLabels.length - GameScreen.constants[7]) {
        cursorIndex = GameScreen.constants[0];
     }
    // Leaves no right soft key while the primary row is selected; onTick checks for null before
    // moving it.
    rightKey = null;
   }
   
  
   //-- handle: second row
  if (cursorRow == GameScreen.constants[3]) {
     if (Engine.keyDown[GameScreen.constants[19]] && (cursorCol -= GameScreen.constants[7]) < 0) {
        cursorCol = StringTable.labelGrid[GameScreen.constants[0]].length - GameScreen.constants[7];
     }
     if (Engine.keyDown[GameScreen.constants[26]] && (cursorCol += GameScreen.constants[7]) > StringTable.labelGrid[GameScreen.constants[0]].length - GameScreen.constants[7]) {
        cursorCol = GameScreen.constants[0];
     }
  }
   
   //-- touch on the panel resets the row cursor
  if (Engine.pointerDown&&Engine.pointerInScreenRect(World.originX+GameScreen.constants[27], World.originY+GameScreen.constants[28], World.width-GameScreen.constants[27], BaseScreen.viewSize)) {
     cursorRow = GameScreen.constants[0];
   }
  
   super.processKeys();
   
   // Clears the events and pressed flags after the base class has handled them, so the next call
   // does not apply the same presses again.
   Engine.clearKeyEvents();
   Engine.clearPressed();
 }
 
  // processKeys()
    
   
   
   
   /***********************************************************************
    * Get instance
    ***********************************************************************/
 
 public static GameScreen getInstance() {
     // The first call builds the screen; later calls return that object. The shared static cursor
     // and menu state is set by this first construction.
     if (instance == null) {
     instance = new GameScreen();
   }
   return instance;
 }

  // getInstance()

   
 
  
  /***********************************************************************
   * Draw screen
   ***********************************************************************/
 
   @Override
   public void paint(final ScaledGraphics g) {
     // Any exception while drawing is caught, and errorMessage and the stack trace are printed, so
     // the frame is left partly drawn.
     try {
     Engine.drawBackground(g);
     
     //-- draw background box
      PanelRenderer.drawButtonFrame(World.originX,World.originY,World.width,World.height,g);
     int rowHeight = GameScreen.constants[29];
     
     //-- adjust row height for this screen width
     if (Engine.screenWidth == GameScreen.constants[1]) { rowHeight = GameScreen.constants[30]; }
     
     //-- get spritesheets
     int sheetIndex = GameScreen.sheetTable[cursorIndex][cursorCol];
     int resOne = GameScreen.leftSlotMap[cursorIndex];
     int resTwo = GameScreen.rightSlotMap[cursorIndex];
     SlotGroup subSheet = World.slotGroups[sheetIndex];
     SlotGroup resOneHolder = World.slotGroups[resOne];
     SlotGroup resTwoHolder = World.slotGroups[resTwo];
     
     //-- draw sheets
    int width = Engine.screenWidth / GameScreen.constants[3];
    int height = (World.originY + GameScreen.constants[31]);
     SpriteBank.drawFrame(g, resOneHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[7]][GameScreen.constants[0]]].value, width + Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[7]][GameScreen.constants[7]] + resOneHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[7]][GameScreen.constants[0]]].offsetX, height - Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[7]][GameScreen.constants[3]] + resOneHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[7]][GameScreen.constants[0]]].offsetY, GameScreen.constants[0], GameScreen.constants[0]);
     SpriteBank.drawFrame(g, resTwoHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[3]][GameScreen.constants[0]]].value, width + Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[3]][GameScreen.constants[7]] + resTwoHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[3]][GameScreen.constants[0]]].offsetX, height - Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[3]][GameScreen.constants[3]] + resTwoHolder.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[3]][GameScreen.constants[0]]].offsetY, GameScreen.constants[0], GameScreen.constants[0]);
     // The centre sprite is drawn last, so it lies over the two side sprites where they overlap.
     SpriteBank.drawFrame(g, subSheet.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[0]][GameScreen.constants[0]]].value, width + Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[0]][GameScreen.constants[7]] + subSheet.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[0]][GameScreen.constants[0]]].offsetX, height - Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[0]][GameScreen.constants[3]] + subSheet.slots[Unit.frameTable[GameScreen.constants[0]][GameScreen.constants[0]][GameScreen.constants[0]]].offsetY, GameScreen.constants[0], GameScreen.constants[0]);
     
     //-- draw cursors
     if (!(Engine.pointerEvents)) {
       for (int ii = GameScreen.constants[0]; ii < StringTable.rowLabels.length; ++ii) {
         if ((cursorRow == ii)) {
           int offset = ((ii>0?GameScreen.constants[32]:GameScreen.constants[0]));
           // Arrows appear only on the highlighted row. Each moves constants[7] toward the centre
           // while frameTick % constants[35] exceeds constants[20], and every row after the first
           // is lowered by constants[32].
           SpriteBank.drawFrame(g, GameScreen.constants[33], (World.originX+GameScreen.constants[34])+(Engine.frameTick%GameScreen.constants[35]>GameScreen.constants[20]?GameScreen.constants[7]:GameScreen.constants[0]), ((World.originY+GameScreen.constants[36])+(ii*rowHeight))+offset, GameScreen.constants[3], LookupTables.limitDk);
           SpriteBank.drawFrame(g, GameScreen.constants[33], ((World.originX+World.width)-GameScreen.constants[37])-(Engine.frameTick%GameScreen.constants[35]>GameScreen.constants[20]?GameScreen.constants[7]:GameScreen.constants[0]), ((World.originY+GameScreen.constants[36])+(ii*rowHeight))+offset, GameScreen.constants[0], LookupTables.limitDk);
         }
       }
     }
     
     //-- draw panels in touch mode
     if ((Engine.pointerEvents)) {
       this.firstPanel.text = StringTable.primaryLabels[cursorIndex];
       this.firstPanel.paint(g);
       this.secondPanel.text = StringTable.labelGrid[cursorIndex][cursorCol];
       this.secondPanel.paint(g);
     } else {
       PanelRenderer.drawPanelFrame(this.firstPanel.x,this.firstPanel.y,this.firstPanel.width,this.firstPanel.height,g);
       // The frame is drawn again after the shadow fill, so its border stays visible on the
       // highlighted row.
       if (cursorRow == GameScreen.constants[7]) { g.setColor(PanelRenderer.shadowColor); g.fillRect(this.firstPanel.x,this.firstPanel.y,this.firstPanel.width,this.firstPanel.height); PanelRenderer.drawPanelFrame(this.firstPanel.x,this.firstPanel.y,this.firstPanel.width,this.firstPanel.height,g); }
       PanelRenderer.drawPanelFrame(this.secondPanel.x,this.secondPanel.y,this.secondPanel.width,this.secondPanel.height,g);
       if (cursorRow == GameScreen.constants[3]) { g.setColor(PanelRenderer.shadowColor); g.fillRect(this.secondPanel.x,this.secondPanel.y,this.secondPanel.width,this.secondPanel.height); PanelRenderer.drawPanelFrame(this.secondPanel.x,this.secondPanel.y,this.secondPanel.width,this.secondPanel.height,g); }
       BitmapFont.fontE.drawText(g, StringTable.primaryLabels[cursorIndex], World.originX+GameScreen.constants[38], (World.originY+GameScreen.constants[39])+rowHeight, GameScreen.constants[3]);
       // The second label sits at rowHeight shifted left by constants[7] bits, below the first
       // label's single rowHeight.
       BitmapFont.fontE.drawText(g, StringTable.labelGrid[cursorIndex][cursorCol], World.originX+GameScreen.constants[38], (World.originY+GameScreen.constants[39])+(rowHeight<<GameScreen.constants[7]), GameScreen.constants[3]);
     }
     
     //-- draw menu
     menu.x = World.originX+World.width/GameScreen.constants[3]-menu.width/GameScreen.constants[3];
     menu.y = World.originY+GameScreen.constants[10];
    menu.placeholder = StringTable.title;
    menu.paint(g);
     
     //-- draw keys
     super.paint(g);
     
     g.setColor(GameScreen.constants[0]);
     
     } catch(Exception ex) { System.out.println(GameScreen.errorMessage); ex.printStackTrace(); }
  }
   
   // paint()
   
   
   
   
   
   /***********************************************************************
    * Activate screen
    ***********************************************************************/
 
  @Override
   public void activate() {
     // Picks a start selection from the frame counter; the moduli match the sheetTable dimensions.
     // cursorRow is left as it was.
     cursorIndex = Engine.frameTick%GameScreen.constants[3];
     cursorCol = Engine.frameTick%GameScreen.constants[19];
     super.activate();
  }
   
   // activate()
   
   
   
   
   
   /***********************************************************************
    * Update menu
    ***********************************************************************/
 
 @Override
   public void update(final int frames) {
   // Passes the elapsed frame count on to the menu's key handling.
   menu.handleKey(frames);
 }

  // update()
  
  
  
  
  /***********************************************************************
   * Pulse timers
   ***********************************************************************/
 
 @Override
 public void onTick() {
   
   //-- pulse animation
   World.cameraX += GameScreen.constants[7];
   if (World.cameraX > Engine.screenWidth*GameScreen.constants[20]+GameScreen.constants[8]) {
     World.cameraX = GameScreen.constants[8];
   }
   
   //-- position keys for touch users
   if ((Engine.pointerEvents) && (Engine.screenWidth >= GameScreen.constants[21])) {
     if (leftKey != null) {
       leftKey.x = Engine.screenWidth/GameScreen.constants[3]-GameScreen.constants[22];
       leftKey.y = Engine.screenHeight-GameScreen.constants[12];
     }
     if (selectKey != null) {
       selectKey.x = Engine.screenWidth/GameScreen.constants[3]-GameScreen.constants[23];
       selectKey.y = Engine.screenHeight-GameScreen.constants[12];
     }
     if (rightKey != null) {
       rightKey.x = Engine.screenWidth/GameScreen.constants[3]+GameScreen.constants[24];
       rightKey.y = Engine.screenHeight-GameScreen.constants[12];
     }
   }
   
  // Both panels are activated again on every tick.
  if (this.secondPanel != null) { this.secondPanel.activate(); }
  if (this.firstPanel != null) { this.firstPanel.activate(); }
   
   
 }
 
  /** Decodes an obfuscated string payload; returns "" when the checksum does not match. */
  private static String decodeEncodedString(final byte[] payload) {
    // The last two bytes of the payload are a big-endian checksum; only the bytes before them are
    // decoded.
    final int len = payload.length - 2;
    final byte[] buf = new byte[len];
    final byte[] keyIn = new byte[]{  };
    for (int i = 0; i < len; i++) {
      final int ki = (i + 0) & 15;
      // Per byte: XOR with the low byte of i × 37, subtract one key byte, keep 8 bits, then XOR a
      // second key byte.
      buf[i] = (byte) ((((((payload[i] & 0xFF) ^ ((i * 37) & 0xFF)) - (keyIn[(i * 11 + 7) & 15] & 0xFF)) & 0xFF) ^ (keyIn[ki] & 0xFF)) & 0xFF);
    }
    int chk = 0;
    // A 16-bit rolling hash: for bytes 65 and 66, chk becomes 65, then 65 × 31 + 66 = 2081.
    for (int i = 0; i < len; i++) { chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF; }
    final int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
    if (chk != expected) { return ""; }
    // An encoding failure also gives "", the same as a checksum mismatch.
    try { return new String(buf, 0, len, "UTF-8"); } catch (final Exception e) { return ""; }
  }

/**
 * Printed by paint when drawing throws; set in initPayloadBytes.
 */
private static String errorMessage;

  /**
   * Fills errorMessage and encodedTable through decodeEncodedString; the static block runs this
   * before parseConstantTable.
   */
  private static void initPayloadBytes() {
    final byte[] payloadBytes_0 = new byte[26];
    payloadBytes_0[0] = 23; payloadBytes_0[1] = 85; payloadBytes_0[2] = 89; payloadBytes_0[3] = 114; payloadBytes_0[4] = 116;
    payloadBytes_0[5] = -84; payloadBytes_0[6] = 26; payloadBytes_0[7] = -104; payloadBytes_0[8] = -122; payloadBytes_0[9] = -66;
    payloadBytes_0[10] = 127; payloadBytes_0[11] = 121; payloadBytes_0[12] = -83; payloadBytes_0[13] = 10; payloadBytes_0[14] = -13;
    payloadBytes_0[15] = -128; payloadBytes_0[16] = 97; payloadBytes_0[17] = 41; payloadBytes_0[18] = -98; payloadBytes_0[19] = 91;
    payloadBytes_0[20] = -31; payloadBytes_0[21] = -73; payloadBytes_0[22] = 79; payloadBytes_0[24] = 36; payloadBytes_0[25] = 9;
    errorMessage = decodeEncodedString(payloadBytes_0);
  
    final byte[] payloadBytes_32 = new byte[]{  };
    encodedTable = decodeEncodedString(payloadBytes_32);
  }

/** Decode the packed constant table (four chars per int) into an int[] array. */
private static int[] parseConstantTable() {
  // Each int takes four chars, the first as the top byte; the chars must not exceed 0xFF or their
  // bits overlap. For example, chars 0, 0, 1, 2 give 258, and chars past the last full group of
  // four are ignored.
  final String s = encodedTable;
  final int count = s.length() / 4;
  final int[] result = new int[count];
  for (int i = 0; i < count; i++) {
    result[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
  }
  return result;
}

/** Handles actions sent by this screen's items. */
@Override
public void onAction(final int action, final Object data) {
  switch (action) {
    
    case 8000:
    // Sends the menu text, the primary index and the sheetTable value for the current selection.
    PacketSender.getInstance().sendUtfByteByte(menu.getText(), cursorIndex, GameScreen.sheetTable[cursorIndex][cursorCol]);
    break;
    
    case 8001:
    // If the level list already has items, the game factory is activated; otherwise the
    // level-select screen is shown.
    if (LevelSelectScreen.getInstance().hasItems) {
      Engine.gameFactory.activate();
    } else {
       LevelSelectScreen.getInstance().activate();
    }
    break;
    
    case 8002:
    this.lastMode = GameScreen.constants[7];
    cursorRow = GameScreen.constants[7];
    // lastMode and cursorRow were both just set to constants[7], so the test holds and cursorIndex
    // steps back, wrapping to the last primary label.
    if (this.lastMode == cursorRow && (cursorIndex -= GameScreen.constants[7]) < 0) {
        cursorIndex = StringTable.primaryLabels.length - GameScreen.constants[7];
    }
    break;
    
    case 8003:
    this.lastMode = GameScreen.constants[3];
    cursorRow = GameScreen.constants[3];
    // The same test always holds here too, so cursorCol steps forward and wraps to constants[0]
    // past the first grid row's length.
    if (this.lastMode == cursorRow && (cursorCol += GameScreen.constants[7]) > StringTable.labelGrid[GameScreen.constants[0]].length - GameScreen.constants[7]) {
          cursorCol = GameScreen.constants[0];
    }
    break;
    
}
  
}


}
