/*
 * Walks the current unit to a spot saved in SpotSettingsForm. captureClick copies the form's map,
 * zone and coordinates into the inherited target fields. On each update the task travels to the
 * target map and zone, or, once there, steps toward the form's spot until the unit stands on it
 * and then calls Ui.nextTask. If either coordinate of the form's spot equals constants[1], the
 * unit's own position is written into the form instead. The label and constants are decoded in the
 * static initializer.
 */
package unnamed;

public class ClickWalkTask extends AutomationTask
{
    @Override
    protected void update()
    {
        if (isBlocked(Unit.getCurrent()))
        {
            finish(constants[0] != 0);
            return;
        }
        
        if (TileMap.mapId == targetMap && TileMap.zoneId == targetZone)
        {
            // Standing exactly on the spot ends this task and advances to the next one.
            if (Unit.getCurrent().posX == SpotSettingsForm.spotX && Unit.getCurrent().posY == SpotSettingsForm.spotY)
            {
                Ui.nextTask();
                return;
            }
            
            // Both coordinates must differ from constants[1] to move. Otherwise the current
            // position becomes the spot, so the check above matches on the next update unless the
            // unit has moved.
            if (SpotSettingsForm.spotX != constants[1] && SpotSettingsForm.spotY != constants[1])
            {
                Unit.moveTo(SpotSettingsForm.spotX, SpotSettingsForm.spotY);            	
            }
            else
            {
            	SpotSettingsForm.spotX = Unit.getCurrent().posX;
            	SpotSettingsForm.spotY = Unit.getCurrent().posY;
            }
            
            // Each update on the target map waits 500 ms.
            SaveManager.sleep(500L);
        }
        else
        {
        	// Away from the target map or zone, both coordinates passed to travelTo are
        	// constants[1], not the saved spot.
        	travelTo(targetMap, targetZone, constants[1], constants[1]);
        } 
    }
           
    public void captureClick()
    {
    	super.reset();
        
        // The target zone comes from valueA, while the coordinates come from spotX and spotY.
        targetMap = SpotSettingsForm.spotMapId;
        targetZone = SpotSettingsForm.valueA;
        targetX = SpotSettingsForm.spotX;
        targetY = SpotSettingsForm.spotY;
    }
    private static String label;
    private static String packedConstants;
    private static void initStrings()
    {
        byte[] s = new byte[] {
	    	};
        // Both decodes go through decodeLabel, which returns "" when its checksum does not match.
        label = decodeLabel(s);
        packedConstants = decodeLabel(new byte[] {
	    	});
    }
    static
    {
        // initStrings must come before initConstants, which reads packedConstants.
        initStrings();
        initConstants();
    }
    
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
        // Four chars make each int, highest byte first, and any leftover one to three chars are
        // ignored.
        int w = s.length() / 4;
        constants = new int[w];
        for (int i = 0; i < w; i++)
            constants[i] = s.charAt(i*4) << 24 | s.charAt(i*4+1) << 16 | s.charAt(i*4+2) << 8 | s.charAt(i*4+3);

    }
    /**
     * Uses the same checksum scheme as the other tasks, but the per-byte transform uses multiplier
     * 91 and key positions (i*7+13) mod 16 and i mod 16. The last two input bytes hold the
     * expected checksum.
     */
    private static String decodeLabel(byte[] in) {
	    byte[] out = new byte[in.length - 2];
	    byte[] key = new byte[] {
		    	};
	    for (int i = 0; i < out.length; i++)
		    	out[i] = (byte) (((((in[i] & 0xFF) ^ ((i * 91) & 0xFF)) ^ (key[(i * 7 + 13) % 16] & 0xFF)) & 0xFF) - (key[(i * 1 + 0) % 16] & 0xFF) & 0xFF);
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
}
