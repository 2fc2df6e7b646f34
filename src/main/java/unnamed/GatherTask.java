/*
 * Locates a target record through Unit.findById, travels to the map and zone it names, and
 * dispatches against it until its posX reaches its posY. refreshTarget and onStart fill target,
 * huntTarget and the inherited targetMap and targetZone. update runs each tick, reads those fields
 * against TileMap's current position, and restores mana or health after dispatching.
 */
package unnamed;

/*
 * 目标任务：前往目标所在地图并持续处理目标。
 */
public final class GatherTask extends AutomationTask {

	private static int guard;
	private int huntTarget;
	private MapObjectInfo target;
	private static int[] constants;
	private static String constantData;
	private static String displayName;
	private static String completeMessage;

	static {
		// Strings are decoded first because decodeConstants splits constantData, which
		// decodeStrings fills.
		decodeStrings();
		decodeConstants();
	}

	private static void decodeStrings() {
		if (guard != guard) {
			int copy = guard;
		}
		completeMessage = decode(new byte[] { });
		displayName = decode(new byte[] { });
		constantData = decode(new byte[] { });
	}

	public final void refreshTarget() {
		super.reset();

		// The target's width becomes huntTarget and its height the map to reach; a null lookup
		// skips both and leaves only the fallback zone.
		this.target = Unit.findById(constants[0]);
		if (this.target != null) {
			this.huntTarget = this.target.width;
			targetMap = this.target.height;
			// The current zone is kept only on the target map and only when it divides evenly by
			// constants[1]: if that held 3, zone 6 stays and zone 7 falls back to 3.
			if (TileMap.mapId == this.target.height && TileMap.zoneId % constants[1] == 0) {
				targetZone = TileMap.zoneId;
				return;
			}
		}
		targetZone = constants[1];
	}

	@Override
	public final String toString() {
		return displayName;
	}

	@Override
	public final void update() {
		if (this.target == null) {
			// Without a target, a map with a task giver gets a setCell call, then up to a
			// two-second wait on lockE, then a fresh lookup; the tick ends whether or not a target
			// turns up.
			if (TileMap.hasTaskGiver(TileMap.mapId)) {
				World.setCell(constants[2], constants[3], constants[4]);
				ThreadGate.waitLockE(2000L);
				this.target = Unit.findById(constants[0]);
				if (this.target == null) {
					return;
				}
				this.huntTarget = this.target.width;
				targetMap = this.target.height;
				if (TileMap.mapId == this.target.height && TileMap.zoneId % constants[1] == 0) {
					targetZone = TileMap.zoneId;
					return;
				}
				return;
			}
			// After this travel request the tick still continues into the targetMap check below.
			travelTo(constants[0], constants[5], constants[6], constants[6]);
		}
		if (targetMap >= 0) {
			if (AutomationTask.isBlocked(Unit.getCurrent())) {
				if (Unit.finished) {
					AutomationTask.finish(constants[0] != 0);
					return;
				}
			} else {
				if (TileMap.mapId != targetMap || TileMap.zoneId != targetZone) {
					travelTo(targetMap, targetZone, targetX, targetY);
					return;
				}
				// posX reaching posY marks the target done, so the completion text is shown and
				// control passes to the next task.
				if (this.target != null && this.target.posX >= this.target.posY) {
					Ui.setStatus(completeMessage);
					Ui.nextTask();
					return;
				}
				dispatch(this.huntTarget, constants[7]);
				// The product is taken before dividing so the integer threshold keeps its
				// precision; mana is restored when goldB falls below that share of flags.
				if (Unit.getCurrent().goldB < Unit.getCurrent().flags * Unit.manaRestoreLimit / constants[8]) {
					ThrottleGate.restoreMana();
				}
				if (Unit.getCurrent().health < Unit.getCurrent().cooldown2 * Unit.healthRestoreLimit / constants[8]) {
					int time = (int) (System.currentTimeMillis() / 1000L);
					// Health recovery is skipped while an effect whose template value is
					// constants[9] has at least constants[3] seconds left: a duration of 60
					// started 50 seconds ago leaves 10.
					for (int i = constants[4]; i < Unit.getCurrent().events.size(); i++) {
						StatusEffect effect;
						if ((effect = (StatusEffect) Unit.getCurrent().events.elementAt(i)).template.value == constants[9]
								&& effect.duration - (time - effect.startTime) >= constants[3]) {
							return;
						}
					}
					ThrottleGate.restoreHealth();
					return;
				}
			}
		} else {
			Ui.nextTask();
		}
	}

	/*
	 * 每四个字符拼成一个整数。
	 */
	private static void decodeConstants() {
		if (guard != guard) {
			int copy = guard;
		}
		String group = constantData;
		int count = group.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++) {
			constants[i] = group.charAt(i * 4) << 24 | group.charAt(i * 4 + 1) << 16
					| group.charAt(i * 4 + 2) << 8 | group.charAt(i * 4 + 3);
		}
	}

	/*
	 * 解码内嵌字符串，校验失败时返回空串。
	 */
	private static String decode(byte[] data) {
		if (guard != guard) {
			int copy = guard;
		}
		// The last two bytes hold a 16-bit checksum of the decoded bytes; a mismatch or a failed
		// UTF-8 conversion yields an empty string.
		int length = data.length - 2;
		byte[] dec = new byte[length];
		byte[] key = { };
		for (int j = 0; j < length; j++) {
			dec[j] = (byte) (((data[j] & 0xff ^ j * 79 & 0xff) - (key[j * 15 + 10 & 0xf] & 0xff) & 0xff
					^ key[j * 1 + 0 & 0xf] & 0xff) & 0xff);
		}
		int h = 0;
		for (int i = 0; i < length; i++) {
			h = h * 31 + (dec[i] & 0xff) & 0xffff;
		}
		if (h != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(dec, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onStart() {
		// The target is looked up before the inherited start logic runs.
		this.target = Unit.findById(constants[0]);
		super.onStart();
	}
}
