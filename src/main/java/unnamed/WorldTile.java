/*
 * Game-world tile unit that draws itself according to its tile type and attaches a looping tile
 * effect in response to the current unit's animation or key input. A static initializer decodes an
 * embedded string and turns it into the integer table that every draw and update branch reads.
 * draw either defers to Unit, draws one fixed sprite for three special heights, or builds the tile
 * from three slot-group sprites plus an effect and a text label. update picks an effect only while
 * none is set, and resetAll clears the effects again on every tile in World.tiles.
 */
package unnamed;

public final class WorldTile extends Unit {

    // Integer constants unpacked from the decoded string, four chars per value
    private static int[] lookupTable;

    private static String decodedText;
    static {
        // Order matters: buildLookupTable reads decodedText, so the decode has to run first or the
        // table build would see a null string.
        initDecodedText();
        buildLookupTable();
    }

    /**
     * Chosen from tileTypes by the constructor's last argument; its height selects the draw branch
     * and the effect trigger in update.
     */
    public DialogData tileType;

    /**
     * Not filled here; it must be populated before any tile is constructed, and every index passed
     * to the constructor must be within its bounds.
     */
    public static DialogData[] tileTypes;

    public WorldTile(int i1, int i2, int x, int y, int h) {
        posX = x;
        posY = y;
        state = i2;
        tileType = tileTypes[h];
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // Tiles that are off screen, or whose state equals lookupTable[14], are not drawn at all.
        if (isOnScreen() && state != lookupTable[14]) {
            // Any other kind falls back to the inherited Unit drawing.
            if (this.kind != 0) {
                super.draw(g);
                return;
            }
            if (tileType != null) {                
                if (tileType.height == lookupTable[15]) {
                    // The highlight sprite above the tile appears only when the current unit's
                    // effectNode is this tile; the same test is repeated in each special-height
                    // branch.
                    if (getCurrent().effectNode != null && getCurrent().effectNode.equals(this)) {
                        SpriteBank.drawFrame(g, lookupTable[16], posX, posY - groundLevel - lookupTable[3], lookupTable[0], lookupTable[17]);
                    }
                    SpriteBank.drawFrame(g, lookupTable[18], posX, posY, lookupTable[0], lookupTable[17]);
                    // Only this height variant also prints the current zone number above its
                    // sprite.
                    BitmapFont.fontI.drawText(g, String.valueOf(TileMap.zoneId), posX,
                            posY - lookupTable[7] - lookupTable[5] - BitmapFont.fontG.getLineHeight(),
                            lookupTable[5]);                   
                    return;
                }
                if (tileType.height == lookupTable[19]) {
                    if (getCurrent().effectNode != null && getCurrent().effectNode.equals(this)) {
                        SpriteBank.drawFrame(g, lookupTable[16], posX, posY - groundLevel - lookupTable[3], lookupTable[0], lookupTable[17]);
                    }
                    SpriteBank.drawFrame(g, lookupTable[20], posX, posY, lookupTable[0], lookupTable[17]);
                    return;
                }
                if (tileType.height == lookupTable[21]) {
                    if (getCurrent().effectNode != null && getCurrent().effectNode.equals(this)) {
                        SpriteBank.drawFrame(g, lookupTable[16], posX, posY - groundLevel - lookupTable[3], lookupTable[0], lookupTable[17]);
                    }
                    SpriteBank.drawFrame(g, lookupTable[22], posX, posY, lookupTable[0], lookupTable[17]);
                    return;
                }
                // General tiles are built from three parts, each a slot group picked by one of the
                // tile type's indices into World.slotGroups.
                SlotGroup topGroup = World.slotGroups[tileType.top];
                SlotGroup leftGroup = World.slotGroups[tileType.left];
                SlotGroup widthGroup = World.slotGroups[tileType.width];
                // frameTable[poseIndex][part] holds the slot index and the x and y offsets for
                // that part. When facing does not match, the x offsets are subtracted rather than
                // added, which reflects the parts about posX, and different final arguments are
                // passed to drawFrame.
                if (facing == lookupTable[3]) {
                    SpriteBank.drawFrame(g, topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].value, posX + frameTable[poseIndex][lookupTable[0]][lookupTable[3]] + topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[0]][lookupTable[5]] + topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].offsetY, lookupTable[0], lookupTable[0]);
                    SpriteBank.drawFrame(g, leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].value, posX + frameTable[poseIndex][lookupTable[3]][lookupTable[3]] + leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[3]][lookupTable[5]] + leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].offsetY, lookupTable[0], lookupTable[0]);
                    SpriteBank.drawFrame(g, widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].value, posX + frameTable[poseIndex][lookupTable[5]][lookupTable[3]] + widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[5]][lookupTable[5]] + widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].offsetY, lookupTable[0], lookupTable[0]);
                } else {
                    SpriteBank.drawFrame(g, topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].value, posX - frameTable[poseIndex][lookupTable[0]][lookupTable[3]] - topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[0]][lookupTable[5]] + topGroup.slots[frameTable[poseIndex][lookupTable[0]][lookupTable[0]]].offsetY, lookupTable[5], lookupTable[23]);
                    SpriteBank.drawFrame(g, leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].value, posX - frameTable[poseIndex][lookupTable[3]][lookupTable[3]] - leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[3]][lookupTable[5]] + leftGroup.slots[frameTable[poseIndex][lookupTable[3]][lookupTable[0]]].offsetY, lookupTable[5], lookupTable[23]);
                    SpriteBank.drawFrame(g, widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].value, posX - frameTable[poseIndex][lookupTable[5]][lookupTable[3]] - widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].offsetX, posY - frameTable[poseIndex][lookupTable[5]][lookupTable[5]] + widthGroup.slots[frameTable[poseIndex][lookupTable[5]][lookupTable[0]]].offsetY, lookupTable[5], lookupTable[23]);
                }
                if (deathEffectFrame >= 0 && deathEffect != null && this.kind == 0) {
                    SpriteBank.drawFrame(g, deathEffect.frames[deathEffectFrame].imageId, posX + deathEffect.frames[deathEffectFrame].offsetX, posY + deathEffect.frames[deathEffectFrame].offsetY, lookupTable[0], lookupTable[6]);
                    // The effect advances only on frames where Engine.frameCounter is a multiple
                    // of lookupTable[5], and it wraps back to lookupTable[0] after its last frame,
                    // so it loops until resetAll clears it.
                    if (Engine.frameCounter % lookupTable[5] == 0) {
                        deathEffectFrame += lookupTable[3];
                        if (deathEffectFrame >= deathEffect.frames.length) {
                            deathEffectFrame = lookupTable[0];
                        }
                    }
                }
                // A highlighted tile draws its label at a different height and adds the highlight
                // sprite. Otherwise the label alone is drawn at the lookupTable[6] offset.
                if (getCurrent().effectNode != null && getCurrent().effectNode.equals(this)) {
                    BitmapFont.fontJ.drawTextOutlined(g, tileType.text, posX, posY - groundLevel - BitmapFont.fontG.getLineHeight() - lookupTable[2], lookupTable[5], BitmapFont.fontK);
                    SpriteBank.drawFrame(g, lookupTable[16], posX, posY - groundLevel - lookupTable[5], lookupTable[0], lookupTable[17]);
                    return;
                }
                BitmapFont.fontJ.drawTextOutlined(g, tileType.text, posX, posY - groundLevel - lookupTable[6] - BitmapFont.fontG.getLineHeight(), lookupTable[5], BitmapFont.fontK);
            }
        }
    }

    /**
     * Every element of World.tiles must be a WorldTile or the cast fails. Clearing deathEffect
     * lets update choose a new effect on the next call.
     */
    public static void resetAll() {
        int i;
        for (i = lookupTable[0]; i < World.tiles.size(); i++) {
            WorldTile x = (WorldTile) World.tiles.elementAt(i);
            x.deathEffect = null;
            x.deathEffectFrame = lookupTable[1];
        }
    }

    /**
     * The last two bytes of data carry a 16-bit checksum, high byte first. The bytes before them
     * are unmasked one by one using their index, then checked against that checksum.
     */
    private static String decodeImpl(byte[] data) {
        int ol = data.length - 2;
        byte[] buf = new byte[ol];
        byte[] table = {};
        for (int i = 0; i < ol; i++) {
            buf[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 19) & 0xFF)) - (table[((i * 15) + 3) & 0xF] & 0xFF)) ^ (table[((i * 1) + 0) & 0xF] & 0xFF));
        }


        // Rolling hash kept to 16 bits. For example, the body bytes 1 and 2 give 1, then 1*31+2 =
        // 33, which would have to be stored as the bytes 0x00 and 0x21.
        int crc = 0;
        for (int system = 0; system < ol; system++) {
            crc = ((crc * 31) + (buf[system] & 0xFF)) & 0xFFFF;
        }
        // A checksum mismatch yields an empty string, and so an empty lookupTable.
        if (crc != (((data[ol] & 0xFF) << 8) | (data[ol + 1] & 0xFF))) {
            return "";
        }


        // A failed UTF-8 conversion also falls through to the empty string.
        try {
            return new String(buf, 0, ol, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    private static void initDecodedText() {
        decodedText = decodeImpl(new byte[]{});
    }

    @Override
    public final void update() {
        // An effect is chosen only while none is set, so a tile keeps its first effect until
        // resetAll runs.
        if (deathEffect == null) {
            // Maps the current unit's animation frame index to a tile height. The frame index must
            // be below lookupTable[2] or the lookup at the next condition goes out of bounds.
            byte[] table = new byte[lookupTable[2]];
            table[lookupTable[0]] = (byte) lookupTable[1];
            table[lookupTable[3]] = (byte) lookupTable[4];
            table[lookupTable[5]] = (byte) lookupTable[4];
            table[lookupTable[6]] = (byte) lookupTable[7];
            table[lookupTable[8]] = (byte) lookupTable[7];
            table[lookupTable[9]] = (byte) lookupTable[10];
            table[lookupTable[11]] = (byte) lookupTable[10];
            // First trigger: the current unit's heightLevel lies within lookupTable[4] to
            // lookupTable[7], its frame index is positive, and that frame maps to this tile's
            // height.
            if (getCurrent().heightLevel >= lookupTable[4] && getCurrent().heightLevel <= lookupTable[7] && getCurrent().currentAnim.frameIndex > 0 && table[getCurrent().currentAnim.frameIndex] == tileType.height) {
                if (getCurrent().animationSet != null) {
                    // With an animation set, the effect is attached only when step plus
                    // lookupTable[3] equals steps.length. On other steps nothing is attached yet.
                    if (getCurrent().animationSet != null && getCurrent().animationSet.step + lookupTable[3] == getCurrent().animationSet.steps.length) {
                        deathEffect = World.tileEffects[lookupTable[12]];
                        deathEffectFrame = lookupTable[0];
                    }
                } else {
                    deathEffect = World.tileEffects[lookupTable[13]];
                    deathEffectFrame = lookupTable[0];
                }
            } else {
                // The currentKey result is discarded, and the key from nextKey is compared with
                // the tile height instead.
                World.currentKey();
                byte otherKind = World.nextKey();
                // With no animation set and a matching key, effect lookupTable[13] is used. With
                // an animation set and a matching key, the effect depends on whether the step test
                // passes. A key that does not match attaches nothing.
                if (getCurrent().animationSet != null || otherKind != tileType.height) {
                    if (getCurrent().animationSet != null && otherKind == tileType.height) {
                        if (getCurrent().animationSet.step + lookupTable[3] == getCurrent().animationSet.steps.length) {
                            deathEffect = World.tileEffects[lookupTable[12]];
                        } else {
                            deathEffect = World.tileEffects[lookupTable[13]];
                        }
                        deathEffectFrame = lookupTable[0];
                    }
                } else {
                    deathEffect = World.tileEffects[lookupTable[13]];
                    deathEffectFrame = lookupTable[0];
                }
            }
        }
        // The inherited update runs every time, whether or not an effect was chosen.
        super.update();
    }

    private static void buildLookupTable() {
        String enc = decodedText;
        // Four characters make one int, and any one to three leftover characters are ignored. For
        // example, characters with codes 0, 0, 1 and 2 produce 1<<8 | 2 = 258.
        lookupTable = new int[enc.length() / 4];
        for (int i = 0; i < lookupTable.length; i++) {
            lookupTable[i] = ((enc.charAt(4 * i)) << 24) | ((enc.charAt((4 * i) + 1)) << 16) | ((enc.charAt((4 * i) + 2)) << 8) | enc.charAt((4 * i) + 3);
        }
    }


}
