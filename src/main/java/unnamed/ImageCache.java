/*
 * Caches image holders in a static map keyed by the decimal string of a short id, so every caller
 * shares one holder per image. storeImage fills a holder from received bytes. getImage tries, in
 * order, a local record, a URL fetch and a server request, and spaces the last two at least ten
 * seconds apart through the holder's lastUsed. The static block decodes strings and builds the int
 * table before the maps exist.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Image cache keyed by id */
public final class ImageCache {

	/**
	 * The decimal id goes between these two to form the URL given to Engine.loadImage.
	 */
	private static String urlPrefix;
	private static String urlSuffix;

	/**
	 * Prefixed to the id to name the record read by Bootstrap.readRecord.
	 */
	private static String storeUrl;
	private static String tableText;
	/**
	 * Unpacked from tableText; tableData[0] is the offset into the data passed to
	 * Image.createImage.
	 */
	private static int[] tableData;
	
	// cache
	public static ObjectMap imageCache;
	public static ObjectMap altCache;
	
	private static int sentinel;
	
	static {
		// initStrings must run first, because initTable reads tableText.
		initStrings();
		initTable();
		imageCache = new ObjectMap();
		altCache = new ObjectMap();
	}
	
	/**
	 * Any exception is swallowed; if decoding fails, the holder is still mapped and keeps its
	 * previous image.
	 */
	public static void storeImage(short id, byte[] data) {
		try {
			ImageHolder holder = (ImageHolder)imageCache.get(String.valueOf(id));
			if(holder == null)
				holder = new ImageHolder();
			imageCache.put(String.valueOf(id), holder);
			// Empty data only stamps lastUsed in seconds, which delays getImage's remote attempts
			// for ten seconds.
			if(data.length > 0)
				holder.image = Image.createImage(data, tableData[0], data.length);
			else
				holder.lastUsed = (int)(System.currentTimeMillis() / 1000);
			System.currentTimeMillis();
		} catch(Exception e) {
			;
		}
	}
	
	/** Returns the holder for the image with the given id, loading the image if needed; null on error */
	public static ImageHolder getImage(short id) {
		try {
			ImageHolder holder = (ImageHolder)imageCache.get(String.valueOf(id));
			// An existing image is returned at once with no loading.
			if(holder == null || (holder != null && holder.image == null)) {
				if(holder == null) {
					holder = new ImageHolder();
					imageCache.put(String.valueOf(id), holder);
				}
				holder.image = StartScreen.loadImage(Bootstrap.readRecord(storeUrl + id));
				// Remote loading is throttled in seconds: with lastUsed 100 it is skipped at 105
				// and tried at 111.
				if(holder.image == null && (System.currentTimeMillis() / 1000) - holder.lastUsed > 10) {
					holder.lastUsed = (int)(System.currentTimeMillis() / 1000);
					// Negative ids skip the URL fetch and can only fall through to the server
					// request.
					if(id >= 0)
						holder.image = Engine.loadImage(urlPrefix + String.valueOf(id) + urlSuffix);
					// Sending restamps lastUsed, so the next request waits another ten seconds.
					if(holder.image == null && PacketConnection.getInstance().getStatus()) {
						PacketSender.getInstance().sendShortCommand(id);
						holder.lastUsed = (int)(System.currentTimeMillis() / 1000);
					}
					System.currentTimeMillis();
				}
			} else {
				System.currentTimeMillis();
			}
			// The holder is returned even when its image is still null; null comes only from an
			// exception.
			return holder;
		} catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * Each int packs four chars, first char highest; chars 1,2,3,4 give 0x01020304, and leftover
	 * chars past a multiple of four are ignored.
	 */
	private static void initTable() {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		String s = tableText;
		tableData = new int[s.length() / 4];
		for(int i = 0; i < tableData.length; i++)
			tableData[i] =
				(s.charAt(i * 4) << 24) |
				(s.charAt(i * 4 + 1) << 16) |
				(s.charAt(i * 4 + 2) << 8) |
				(s.charAt(i * 4 + 3));
	}
	
	private static void initStrings() {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		storeUrl = decodeText(new byte[] {});
		urlPrefix = decodeText(new byte[] {});
		urlSuffix = decodeText(new byte[] {});
		tableText = decodeText(new byte[] {
				(byte)0x72, (byte)0x28, (byte)0x8B, (byte)0x3D, (byte)0x00, (byte)0x00 });
	}
	
	/**
	 * The last two input bytes hold a big-endian checksum of the decoded bytes; a mismatch or
	 * failed UTF-8 conversion yields "".
	 */
	private static String decodeText(byte[] text) {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		byte[] dat = new byte[text.length - 2];
		byte[] key = {};
		for(int i = 0; i < dat.length; i++) {
			dat[i] = (byte)(
					(
							((text[i] & 0xFF) ^ ((i * 77) & 0xFF))
							- (key[(i * 5 + 11) & 0xF] & 0xFF)
					) & 0xFF ^ (key[(i * 1 + 0) & 0xF] & 0xFF));
		}
		int csum = 0;
		// Rolling hash mod 65536: decoded bytes 1,2 give 1, then 1*31+2 = 33.
		for(int i = 0; i < dat.length; i++)
			csum = ((csum * 31) + (dat[i] & 0xFF)) & 0xFFFF;
		if(csum != (((text[dat.length] & 0xFF) << 8) | (text[dat.length + 1] & 0xFF)))
			return "";
		try {
			return new String(dat, 0, dat.length, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}

}
