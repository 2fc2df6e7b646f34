/*
 * An automation task that cycles through a short route of standing spots on one target map, and at
 * each spot orders attacks on actors with one frame id found on a matching target tile. update
 * runs per tick: it finishes if blocked, stops with a message once a watched counter hits its cap,
 * walks to the current spot, picks targets, and advances to the next spot when the counter rises.
 * After the last spot it wraps to the first and moves to the next zone through setStage. stepIndex
 * and bestScore are static and shared by all instances, while the coordinate arrays belong to each
 * instance.
 */
package unnamed;

public class MapWalker extends AutomationTask {

	private static String disconnectMessage;
	private int[] originX;
	private int[] targetX;
	private static int bestScore;
	private int[] originY;
	private static int[] constants;
	private static String encodedConstants;
	private static int dummyFlag;
	private static int stepIndex;
	private int[] targetY;
	private static String defaultText;
    
    static {
    	initStrings();
    	initConstants();
    	// stepIndex needs the unpacked table, so it is set after both init calls.
    	stepIndex = constants[1];
    }
    
    /**
     * Builds four parallel arrays of length constants[0] and fills only slots constants[1] and
     * constants[3]. Index i pairs standing spot (originX[i], originY[i]) with target tile
     * (targetX[i], targetY[i]).
     */
    public MapWalker() {
    	int[] fishingX = new int[constants[0]];
		fishingX[constants[1]] = constants[2];
		fishingX[constants[3]] = constants[4];
		originX = fishingX;
		int[] fishingY = new int[constants[0]];
		fishingY[constants[1]] = constants[5];
		fishingY[constants[3]] = constants[6];
		originY = fishingY;
		int[] killX = new int[constants[0]];
		killX[constants[1]] = constants[7];
		killX[constants[3]] = constants[8];
		targetX = killX;
		int[] killY = new int[constants[0]];
		// The first target Y reuses constants[5], the same value as the first standing Y.
		killY[constants[1]] = constants[5];
		killY[constants[3]] = constants[9];
		targetY = killY;
    }
  
    /**
     * Every matching actor gets an attack order and a pick-up packet for its layer, so when
     * several match, the last one scanned ends up as attackOrder.
     */
    void selectTarget() {

        for (int i = constants[1]; i < World.actors.size(); i++) {
            Actor actor;

            // The assignment inside the condition fetches each element once, and null or removed
            // actors are skipped before their other fields are read.
            if ((actor = (Actor)World.actors.elementAt(i)) != null
                    && !actor.removed && (actor.frame.id == constants[11])
                    && actor.posX == targetX[stepIndex]
                    && actor.posY == targetY[stepIndex]) {
                Unit.getCurrent().attackOrder = actor;
                PacketSender.getInstance().sendPickUpItem(actor.layer);
            }
        }
    }

	@Override
	protected void update() {

		if (AutomationTask.isBlocked()) {
			finish(constants[3] != 0);
			return;
		}

		if (targetMap == TileMap.mapId) {
			// When counter constants[11] reaches constants[12], the task shows the message and
			// clears Ui.currentTask.
			if (Ui.getLimit(constants[11]) >= constants[12]) {
				Ui.showMessage(disconnectMessage);
				Ui.currentTask = null;
				return;
			}
			// Moving returns early, so targeting only happens while the unit stands on the current
			// spot.
			if (Unit.getCurrent().posX != originX[stepIndex] || Unit.getCurrent().posY != originY[stepIndex]) {
				Unit.moveTo(originX[stepIndex], originY[stepIndex]);
				return;
			}

			selectTarget();

			if (Ui.getLimit(constants[11]) > bestScore) {
				bestScore = Ui.getLimit(constants[11]);
				// A counter rise advances stepIndex by constants[3]. Once it reaches
				// originX.length, it wraps to constants[1], and targetZone rises by constants[3],
				// itself wrapping to constants[1] when it passes constants[13] before setStage
				// applies it.
				if ((stepIndex += constants[3]) >= originX.length) {
					stepIndex = constants[1];
					targetZone += constants[3];
					if(targetZone > constants[13]) {
						targetZone = constants[1];
					}
					setStage(targetZone);
				}
			}
		} else {
			// Away from the map, travelTo heads for constants[10] with constants[14] in its other
			// three arguments.
			travelTo(constants[10], constants[14], constants[14], constants[14]);
		}
	}

	public void run() {
		super.reset();
		targetMap = constants[10];
		targetZone = constants[1];
		// stepIndex is not reset here, so a new run resumes at the spot that an earlier run
		// reached.
		bestScore = Ui.getLimit(constants[11]);
	}

	private static void initStrings() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}
		disconnectMessage = decodeString(new byte[] {});
		defaultText = decodeString(new byte[] {});
		byte[] encData = new byte[] {-96, -31, 5, -54, 11, -25, 33, 117, 22, -31, 23, -14, 63, 26, -95, -104, 80, -15, 23, -101, -93, -9, 49, 103, 22, -15, 5, -112, 104, -78, -79, -119, 127, 0, 82, -28, 43, -59, -64, -20, 54, -63, 50, -26, -65, 58, -127, -71, 90, -47, 53, -11, -32, -41, 17, 69, -125, -47, 37, -77, 34, -17, -64, -26, -35, -32, 42, 75, -20, 92, -106};
		encodedConstants = decodeString(encData);
	}

	@Override
	public String toString() {

		return defaultText;
	}
	
	/**
	 * Packs four chars per int, high byte first; trailing chars short of four are dropped.
	 */
	private static void initConstants() {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}
		String encodedConstants = MapWalker.encodedConstants;
		int nrOfConstants = encodedConstants.length() / 4;
		constants = new int[nrOfConstants];
		for (int i = 0; i < nrOfConstants; i++) {
			constants[i] = (encodedConstants.charAt(i * 4 + 0) << 24)
					| (encodedConstants.charAt(i * 4 + 1) << 16)
					| (encodedConstants.charAt(i * 4 + 2) << 8)
					| (encodedConstants.charAt(i * 4 + 3));
		}
	}

	/**
	 * A checksum-guarded decoder with its own position mask (i * 63); a mismatched trailer or a
	 * UTF-8 failure gives an empty string.
	 */
	private static String decodeString(byte[] data) {
		if(dummyFlag != dummyFlag) {
			int j = dummyFlag;
		}

		int len = data.length - 2;
		byte[] decoded = new byte[len];
		// token used for encoding of strings
        final byte[] specialByte = new byte[] {};
		for (int i = 0; i < len; i++) {
			decoded[i] = (byte) ((data[i] & 0xFF ^ (i * 63) & 0xFF) - ((specialByte[3 + i * 13 & 0xf]) & 0xFF) & 0xFF ^ (specialByte[i * 1 + 0 & 0xf] & 0xFF));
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
}
