/*
 * Sends the owner's health value as a packet at the configured ping interval while the game shows
 * the World screen, and stops once a send count reaches the owner's bonus field. The static block
 * decodes one embedded byte array into a string and then unpacks that string into the int table
 * that run reads its starting count from, so initStrings must run before initConstants.
 */
package unnamed;

public class KeepAliveTask implements Runnable {

    private static int dummyFlag;
    private static String encodedConstants;
    private static int[] constants;
    private long lastPingTime;
    private InventoryItem owner;

    
    static {
    	initStrings();
    	initConstants();
    }

    KeepAliveTask(InventoryItem item3) {
        owner = item3;
    }

    /**
     * Each payload byte is unmasked with a position-dependent XOR, a subtraction and a second XOR
     * against the key table. The last two input bytes hold a big-endian 16-bit checksum of the
     * result, and a mismatch or a failed UTF-8 conversion yields an empty string.
     */
    private static String decodeString(byte[] data) {
if(dummyFlag != dummyFlag) {
int k = dummyFlag;
}

		int len = data.length - 2;
		byte[] decoded = new byte[len];
		// token used for encoding of strings
		final byte[] specialByte = new byte[] {};
		for (int i = 0; i < len; i++) {
			decoded[i] = (byte) ((data[i] & 0xFF ^ (i * 103) & 0xFF) - ((specialByte[7 + i * 11 & 0xf]) & 0xFF) & 0xFF ^ (specialByte[i * 1 + 0 & 0xf] & 0xFF));
		}
		// Rolling hash kept to 16 bits: for decoded bytes 1 and 2 it is 1, then 1*31+2 = 33, so
		// the trailer must be 0x00 0x21.
		int checksum = 0;
		for (int i = 0; i < len; i++) {
			checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		if (checksum != ((data[len] & 0xFF) << 8 | (data[len + 1] & 0xFF))) {
			return "";
		}
		String string;
		try {
			string = new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}

		return string;
	}

    private static void initConstants() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}
        String encodedConstants = KeepAliveTask.encodedConstants;
        // Four chars make one int, most significant first, so chars 0,0,1,2 give 258; a leftover
        // of fewer than four chars is dropped.
        int nrOfConstants = encodedConstants.length() / 4;
        constants = new int[nrOfConstants];
        for (int i = 0; i < nrOfConstants; i++) {
            constants[i] = (encodedConstants.charAt(i*4 + 0) << 24) 
                    | (encodedConstants.charAt(i*4 + 1) << 16)
                    | (encodedConstants.charAt(i*4 + 2) << 8)
                    | (encodedConstants.charAt(i*4 + 3));
        }

    }

    private static void initStrings() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}
		byte[] encData = new byte[] {-62, 102, -29, -101, 0, 0};
		encodedConstants = decodeString(encData);
	}
    
    @Override
    public final void run() {

        try {
            // The count starts from the first unpacked constant, not from zero.
            int nrOfNotifications = constants[0];
            do {
                if (!(Engine.currentScreen instanceof World)) {
                    return;
                }
                long l = System.currentTimeMillis();

                // lastPingTime starts at zero, so the first pass sends at once. The stamp is taken
                // after the sleep, so with a 500 ms interval a send at 0 is stamped at 500 and the
                // next send comes at 1000.
                if (l - lastPingTime >= Settings.pingInterval) {
                    PacketSender.getInstance().sendByteH(owner.health);
                    Thread.sleep(Settings.pingInterval);
                    lastPingTime = System.currentTimeMillis();
                    nrOfNotifications++;
                    if (nrOfNotifications >= owner.bonus) {
                        return;
                    }
                }
            } while (Ui.pendingCount() > 0);

        } catch (InterruptedException ie) {

        }
    }
}
