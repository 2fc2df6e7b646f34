/*
 * Holds one status entry with an icon id, slot, label, end time and mode, and draws it. Slot
 * constants[0] draws text only: a countdown in mode constants[1], otherwise the bare label. Any
 * other slot draws an icon from SpriteBank.cache, requests it through PacketSender when missing,
 * and follows it with the label or the countdown. updateExpired sets expired once a countdown's
 * end time passes. Every text is drawn twice, first with fontG at an offset and then with fontI.
 */
package unnamed;

public final class TimedIcon
{
    public boolean expired;
    /**
     * Compared with System.currentTimeMillis(), so it is in epoch milliseconds.
     */
    public long endTime;
    public String label;
    public short iconId;
    
    public short slot;
   
    private byte mode; // 0 keeps the given end time as is, other modes count down from construction
    
    public TimedIcon(short iconId, short slot, long time, String label, byte mode)
    {
    	// The time argument counts seconds from now, so 30 gives now + 30000 ms. Mode 0 then
    	// overwrites this with the raw argument.
    	endTime = System.currentTimeMillis() + time * 1000L;
        this.label = label;
        this.iconId = iconId;
        this.slot = slot;
        this.mode = mode;
        
        if(this.mode == 0)
        	endTime = time;
    }
    
    public void updateExpired()
    {
        // Only the countdown mode can expire, and only once the current time reaches endTime.
        if (mode == constants[1] && System.currentTimeMillis() - endTime >= 0L)
            expired = constants[1] != 0;
    }
    
    public void draw(ScaledGraphics g, int x, int y)
    {
    	if(slot == constants[0])
    	{
    		if(mode == constants[1])
    		{
    			// Remaining seconds, truncated toward zero, so 1999 ms left gives 1. At 0 or
    			// below, nothing is drawn.
    			int time = (int)((endTime - System.currentTimeMillis()) / 1000L);
    			
    			if(time > 0)
    			{
    				BitmapFont.fontG.drawText(g, label + labelSuffix + formatTime(time), x - constants[2], y + constants[1], constants[1]);
    				BitmapFont.fontI.drawText(g, label + labelSuffix + formatTime(time), x - constants[3], y, constants[1]);
    			}
    		}
    		else
    		{
    			BitmapFont.fontG.drawText(g, label, x + constants[1], y + constants[1], constants[1]);
    			BitmapFont.fontI.drawText(g, label, x, y, constants[1]);
    		}
    	}
    	else
    	{
	    	// Icons are cached under the decimal string of iconId.
	    	ImageCacheEntry icon = (ImageCacheEntry)SpriteBank.cache.get(String.valueOf(iconId));
	    	
	        if (icon == null)
	        {
	            // The entry is cached before loading, so a failed load leaves an entry with a null
	            // image for the retry branch below.
	            icon = new ImageCacheEntry();
	            SpriteBank.cache.put(String.valueOf(iconId), icon);
	            icon.image = StartScreen.loadImage(Bootstrap.readRecord(String.valueOf(iconId)));
	            
	            if (icon.image == null)
	            {
	                icon.lastAccess = System.currentTimeMillis();
	                PacketSender.getInstance().requestImage(iconId);
	            }
	        } 
	        else if (icon.image == null && System.currentTimeMillis() - icon.lastAccess > 60000L)
	        {
	            icon.lastAccess = System.currentTimeMillis();
	            PacketSender.getInstance().requestImage(iconId);
	        }
    	
	        // Until the image arrives, this slot draws nothing at all, text included.
	        if(icon != null && icon.image != null)
	        {
	        	if(mode == 0){
			        // The icon sits left of x by the label-plus-suffix width and the image width
			        // shifted by constants[1]. The text then starts just right of the icon.
			        int fw = BitmapFont.fontG.measureWidth(label + labelSuffix);
			        g.drawImage(icon.image, x - fw - (icon.image.getWidth() << constants[1]),
			        											y + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);
			        BitmapFont.fontG.drawText(g, label, x - fw - (icon.image.getWidth() << constants[1]) + constants[1] + ScaledGraphics.getImageWidth(icon.image), y + constants[1] + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);
			        BitmapFont.fontI.drawText(g, label, x - fw - (icon.image.getWidth() << constants[1]) + ScaledGraphics.getImageWidth(icon.image), y + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);	        		
	        	}
	        	else if(mode == constants[1])
	        	{        	
	        		int time = (int)((endTime - System.currentTimeMillis()) / 1000L);
	        		// In countdown mode the layout width comes from the formatted time plus ":",
	        		// not from the drawn suffix text.
	        		int fw = BitmapFont.fontG.measureWidth(formatTime(time)+":");
	        		g.drawImage(icon.image, x - fw - (icon.image.getWidth() << constants[1]),
							y + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);	
	        		BitmapFont.fontG.drawText(g, labelSuffix + formatTime(time), x - fw - (icon.image.getWidth() << constants[1]) + constants[1] + ScaledGraphics.getImageWidth(icon.image), y + constants[1] + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);
	        		BitmapFont.fontI.drawText(g, labelSuffix + formatTime(time), x - fw - (icon.image.getWidth() << constants[1]) + ScaledGraphics.getImageWidth(icon.image), y + ScaledGraphics.getImageHeight(icon.image) / constants[3], constants[4]);	        		        		
	        	}
	        }
    	}
    }

    /**
     * Splits seconds by constants[5] into H, M and S and shows only the two highest parts,
     * unpadded: H:M, M:S or S. Zero gives "0". Because % keeps the sign, -5 gives S = -5, M = 0, H
     * = 0 and returns "0:-5".
     */
    private static String formatTime(int time)
    {
        int S, M, H;
        S = time % constants[5];
        M = (time / constants[5]) % constants[5];
        H = (time / constants[5]) / constants[5];
        
        if(H > 0)
        	return H+":"+M;
        else if(M>0)
        	return M+":"+S;
        else if(S < 0)
        	return "0:"+S;
        else
        	return String.valueOf(S);
    }
    
    private static String labelSuffix;
    private static String packedConstants;
    private static int constants[];
    
    // unpacks four chars per int
    private static void initConstants()
    {
        String s = packedConstants;
        int w = s.length() / 4;
        constants = new int[w];
        for (int i = 0; i < w; i++)
            constants[i] = s.charAt(i*4) << 24 | s.charAt(i*4+1) << 16 | s.charAt(i*4+2) << 8 | s.charAt(i*4+3);
    }
    
	private static void initStrings()
	{
		// Both strings must decode before initConstants reads packedConstants.
		labelSuffix = decodeString(new byte[] {
			});
		packedConstants = decodeString(new byte[] {
			});
	}
	
	static
	{
		initStrings();
		initConstants();
	}
	
	/**
	 * Uses multiplier 95 and key positions (i*13+12) mod 16 and i mod 16. The last two bytes are
	 * the expected checksum, and "" is returned when it does not match.
	 */
	private static String decodeString(byte[] in) {
	    byte[] out = new byte[in.length - 2];
	    byte[] key = new byte[] {
	    	};
	    for (int i = 0; i < out.length; i++)
		    	out[i] = (byte) ((((in[i] & 0xFF) ^ ((i * 95) & 0xFF)) - (key[(i * 13 + 12) % 16] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) % 16] & 0xFF) ) ;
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
