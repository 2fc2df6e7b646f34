/*
 * Runs a single pass of an item-sending step for the current unit. If the inherited isBlocked
 * reports the hero as blocked, the task finishes instead. Otherwise it walks back toward a unit
 * found by id when that unit is too far away, sets the world mode and, if the UI reports items,
 * sends the health value of each matching inventory slot through PacketSender. It then waits a
 * second and clears Ui.currentTask. The label and the numeric constants table are decoded once in
 * the static initializer.
 */
package unnamed;

public class AttackTask extends AutomationTask
{
    /**
     * Either the match-every-slot value constants[4] or an item template category that slots must
     * equal.
     */
    private int kind;
    
    private static String label;
        
    static
    {
        // initStrings must run first because initConstants unpacks the packedConstants string that
        // it fills.
        initStrings();
        initConstants();
    }
    
    public AttackTask(int kind)
    {
        reset();
        this.kind = kind;
    }

    /**
     * Inverts a per-byte transform built from the byte index (times 109) and two positions in a
     * 16-byte key. The last two input bytes are a big-endian 16-bit checksum, so the input needs
     * at least two bytes. The result is "" when the checksum does not match or UTF-8 decoding
     * throws.
     */
    private static String decodeName(byte[] in)
    {
        byte[] out = new byte[in.length - 2];
        byte[] key = new byte[16]; // key placeholder
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (((((in[i] & 0xFF) ^ ((i * 109) & 0xFF)) ^ (key[(i * 3 + 8) % 16] & 0xFF)) & 0xFF) - (key[(i * 1 + 0) % 16] & 0xFF) & 0xFF);
        int expectedCrc = ((in[in.length - 2] & 0xFF) << 8) | (in[in.length - 1] & 0xFF);
        int actualCrc = 0;
        for (int i = 0; i < out.length; i++)
            actualCrc = (actualCrc * 31 + (out[i] & 0xFF)) & 0xFFFF;
        if (actualCrc != expectedCrc)
            return "";
        try
        {
            return new String(out, 0, out.length, "UTF-8");
        }
        catch (Exception e)
        {
        }
        return "";
    }
        
    private static void initStrings()
    {
        byte[] s = new byte[] {
		    	((byte) 54), ((byte) 116), ((byte) -7), ((byte) -92), ((byte) -56), ((byte) 21), ((byte) -120), ((byte) -100),
		    	((byte) -82), ((byte) 68), ((byte) 53), ((byte) 0), ((byte) -9),
		    	};
        label = decodeName(s);
        packedConstants = decodeName(new byte[] {
		    	});
    }

    private static String packedConstants;

    @Override
    public String toString()
    {
        return label; 
    }
    
    private static int constants[];
        
    // unpacks four chars per int
    private static void initConstants()
    {
        String s = packedConstants;
        // Any remainder of one to three chars is dropped, so 9 chars give 2 ints.
        int w = s.length() / 4;
        constants = new int[w];
        for (int i = 0; i < w; i++)
            constants[i] = s.charAt(i*4) << 24 | s.charAt(i*4+1) << 16 | s.charAt(i*4+2) << 8 | s.charAt(i*4+3);

    }
    
    @Override
    protected void update()
    {
        Unit hero = Unit.getCurrent();
        if (isBlocked(hero))
        {
            // A blocked hero ends the task through finish, and none of the steps below run.
            finish(constants[0] != 0);
            return;        
        }
        // Moves only when the unit exists and is more than constants[2] away on either axis. The x
        // and y distances are checked separately, so a diagonal offset within the limit on both
        // axes causes no move.
        if (World.findUnit(constants[1]) != null && (Math.abs(World.findUnit(constants[1]).posX - Unit.getCurrent().posX) > constants[2] || Math.abs(World.findUnit(constants[1]).posY - Unit.getCurrent().posY) > constants[2]))
        {
            Unit.moveTo(World.findUnit(constants[1]).posX, World.findUnit(constants[1]).posY);
        }

        World.getInstance().setMode(constants[3]);

        if (Ui.itemCount() > 0)
        {
            // The loop starts at constants[0] rather than 0, so slots below that index are never
            // sent.
            for (int i = constants[0]; i < Unit.getCurrent().slots.length; i++)
            {
                InventoryItem itm = Unit.getCurrent().slots[i];
                // The match-all kind sends every non-null slot, whatever its category.
                if (kind == constants[4])
                {
                    if (itm != null)
                    {
                        PacketSender.getInstance().sendByteG(itm.health);
                        // Each send is followed by a 10 ms pause, so n matching slots add about
                        // 10n ms to the pass.
                        SaveManager.sleep(10L);
                    }
                }
                else if (itm != null && itm.template.category == kind)
                {
                    PacketSender.getInstance().sendByteG(itm.health);
                    SaveManager.sleep(10L);
                }
            }
        }
        SaveManager.sleep(1000L);
        // The task clears itself after the one-second wait.
        Ui.currentTask = null;
    }
}
