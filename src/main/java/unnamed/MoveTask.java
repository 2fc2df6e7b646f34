/*
 * Returns the unit to the map and zone recorded by configure, then calls the inherited
 * performAction with the stored slot on each update. configure captures the current TileMap map
 * and zone. Travel back happens only when Unit.finished is true and the unit is elsewhere; in
 * every other unblocked case performAction runs in place. toString builds its label from a prefix,
 * one of two words and a closing parenthesis.
 */
package unnamed;

public class MoveTask extends AutomationTask
{
    /**
     * Slot passed to performAction; comparing it with constants[0] also picks the label word.
     */
    public int targetSlot;
    private static String secondaryLabel;
    private static String primaryLabel;
    private static String packedConstants;
    private static String labelPrefix;
    private static int constants[];
        
    static
    {
        // Strings are decoded before initConstants reads packedConstants.
        initStrings();
        initConstants();
    }
    
    private static void initStrings()
    {
        byte[] s = new byte[] {
	    	};
        labelPrefix = decodeWord(s);

        primaryLabel = decodeWord(new byte[] {
	    	});
        secondaryLabel = decodeWord(new byte[] {
	    	});
        packedConstants = decodeWord(new byte[] {
	    	});
    }
    
    @Override
    public String toString()
    {
    	// When targetSlot equals constants[0] the label is prefix + primaryLabel + ")"; otherwise
    	// it is prefix + secondaryLabel + ")".
    	return labelPrefix + (targetSlot == constants[0] ? primaryLabel : secondaryLabel) + ")";
    }
    
    // unpacks four chars per int
    private static void initConstants()
    {
        String s = packedConstants;
        int w = s.length() / 4;
        constants = new int[w];
        for (int i = 0; i < w; i++)
            constants[i] = s.charAt(i*4) << 24 | s.charAt(i*4+1) << 16 | s.charAt(i*4+2) << 8 | s.charAt(i*4+3);
    }
    
    /**
     * Uses multiplier 41 and key positions (i*5+12) mod 16 and i mod 16. The trailing two bytes
     * are a checksum, and "" is returned on a mismatch.
     */
    private static String decodeWord(byte[] in)
    {
        byte[] out = new byte[in.length - 2];
        byte[] key = new byte[] {
	    	};
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (((in[i] & 0xFF) ^ ((i * 41) & 0xFF)) - (key[(i * 5 + 12) % 16] & 0xFF) & 0xFF ^ (key[(i * 1 + 0) % 16] & 0xFF) );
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
    
    public void configure(int slot)
    {
        super.reset();
        // The target is wherever the unit is when configure is called.
        targetMap = TileMap.mapId;
        targetZone = TileMap.zoneId;
        targetSlot = slot;
    }

    @Override
    protected void update()
    {
        if (isBlocked(Unit.getCurrent()))
        {
            finish(constants[0] != 0);
            return;
        }
        // The map and zone check runs only after Unit.finished; if it is false, performAction is
        // tried even off the target map.
        if (Unit.finished && (TileMap.mapId != targetMap || TileMap.zoneId != targetZone))
        {
            travelTo(targetMap, targetZone, constants[1], constants[1]);
            return;
        }
        performAction(targetSlot);
    }
}
