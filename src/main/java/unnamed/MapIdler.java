/*
 * An automation task that travels to one target map, walks to a fixed tile and sends an item's
 * value as a packet each time a watched counter from Ui.getLimit grows. update is the per-tick
 * step: it finishes if the task is blocked, stops with a message once the counter reaches a cap,
 * moves to the tile, then handles a pending send. bestScore and waitFlag are static, so all
 * instances share them, and run must be called before update to set the map, zone and baseline.
 */
package unnamed;

public class MapIdler extends AutomationTask {

	private static int bestScore;
	private static int[] constants;
	private static String label;
	private static boolean waitFlag;
	private static String encodedConstants;
	private static String disconnectMessage;
	private static int dummyFlag;

	static {
		initStrings();
		initConstants();
	}

	/**
	 * A checksum-guarded decoder with its own position masks; it returns an empty string on a
	 * checksum or UTF-8 failure.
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
			decoded[i] = (byte) ((data[i] & 0xFF ^ (i * 11) & 0xFF) - ((specialByte[3 + i * 13 & 0xf]) & 0xFF) & 0xFF ^ (specialByte[i * 1 + 0 & 0xf] & 0xFF));
		}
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


	@Override
	protected void update() {


		// A blocked task ends at once, and the flag passed to finish is whether constants[3] is
		// non-zero.
		if (AutomationTask.isBlocked()) {
			finish(constants[3] != 0);
			return;
		}

		if (targetMap == TileMap.mapId) {
			// Once counter constants[2] reaches the cap constants[4], Ui.currentTask is cleared,
			// so this task is no longer the current one.
			if (Ui.getLimit(constants[2]) >= constants[4]) {

				Ui.showMessage(disconnectMessage);
				Ui.currentTask = null;
				return;
			}

			// Each tick issues a move and returns until the unit stands on (constants[5],
			// constants[6]), so the steps below run only on that tile.
			if (Unit.getCurrent().posX != constants[5] || Unit.getCurrent().posY != constants[6]) {

				Unit.moveTo(constants[5], constants[6]);
				return;
			}

			// A counter rise seen on an earlier tick arms waitFlag, and the send happens here; the
			// one-second sleep blocks this update call.
			if (waitFlag) {
				PacketSender.getInstance().sendByteH(Ui.findItem(constants[7]).health);
				SaveManager.sleep(1000L);

				waitFlag = constants[1] != 0;
			}

			// Comparing against the running best means each rise, such as 4 to 5, arms one send,
			// while a drop never lowers bestScore.
			if (Ui.getLimit(constants[2]) > bestScore) {
				bestScore = Ui.getLimit(constants[2]);
				waitFlag = constants[3] != 0;
			}
		} else {
			// Off the target map, travelTo heads for map constants[0] with constants[8] in its
			// other three arguments.
			travelTo(constants[0], constants[8], constants[8], constants[8]);
		}
	}

	public void run() {
		super.reset();

		targetMap = constants[0];
		targetZone = constants[1];
		// The baseline is the counter's value at start, so only later gains arm a send.
		bestScore = Ui.getLimit(constants[2]);
		waitFlag = constants[3] != 0;
	}

	/**
	 * Unpacks four chars per int, high byte first, and relies on encodedConstants already being
	 * set by initStrings.
	 */
	private static void initConstants() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}
		String encodedConstants = MapIdler.encodedConstants;
		int nrOfConstants = encodedConstants.length() / 4;
		constants = new int[nrOfConstants];
		for (int i = 0; i < nrOfConstants; i++) {
			constants[i] = (encodedConstants.charAt(i * 4 + 0) << 24) | (encodedConstants.charAt(i * 4 + 1) << 16) | (encodedConstants.charAt(i * 4 + 2) << 8) | (encodedConstants.charAt(i * 4 + 3));
		}
	}

	private static void initStrings() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}

		disconnectMessage = decodeString(new byte[] {});
		label = decodeString(new byte[] {});
		encodedConstants = decodeString(new byte[] {});
	}

	@Override
	public String toString() {


		return label;
	}
}
