/*
 * A task whose update does nothing, so running it has no effect on the game. Its only behaviour is
 * reporting a label that the static initializer decodes once.
 */
package unnamed;

public final class IdleTask extends AutomationTask
{
    @Override
    public String toString()
    {
        return label; 
    }

    @Override
    protected void update()
    {
    }

    private static String label;
    private static void initLabel()
    {
        byte[] s = new byte[] {
	    	((byte) -21), ((byte) -72), ((byte) 48), ((byte) 18), ((byte) 79), ((byte) -109), ((byte) 53), ((byte) -85),
	    	((byte) -68), ((byte) -10), ((byte) 73), ((byte) 53), ((byte) 21), ((byte) 0),
	    	};
        label = decodeText(s);
    }
    /**
     * The order differs from the other decoders: XOR with i*55, subtract one key byte, then XOR
     * another. The last two bytes are a big-endian 16-bit checksum, and "" is returned on a
     * mismatch or a UTF-8 failure.
     */
    private static String decodeText(byte[] in)
    {
        byte[] out = new byte[in.length - 2];
        byte[] key = new byte[] {
        	};
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) ((((in[i] & 0xFF) ^ ((i * 55) & 0xFF)) - (key[(i * 13 + 4) % 16] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) % 16] & 0xFF) ) ;
        int expectedCrc = ((in[in.length - 2] & 0xFF) << 8) | (in[in.length - 1] & 0xFF);
        int actualCrc = 0;
        // For out bytes 1, 2 the checksum is 1, then 33.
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

    static
    {
        initLabel();
    }
}
