/*
 * Runs one step of party-follow automation on each update call and shares its text fields, option
 * table, status throttle and last target name as static state. The static block decodes the text
 * fields first, then packs flagTableData into flagTable, which every instance reads for loop
 * starts, modes and boolean results. startWith (or start) must run before update, since it stores
 * the goal map and zone, the mode, the target name and the started flag. On each tick, update may
 * first walk to a downed party member, send a command and walk back; otherwise it finds the follow
 * target, walks to its foot tile, sends the first ready skill, starts its cooldown and walks back
 * to where it began. isOwnedBy reads the target name that update last recorded.
 */
package unnamed;

/**
 * 自动任务：走到目标单位脚下施放技能，再回到原位；
 * 开启 flagged 时，会先处理队伍中倒地的其他成员。
 */
public final class PartyFollowTask extends AutomationTask {
	/**
	 * The text fields from here down to defaultLabel are all filled by initStrings through decode,
	 * and are only joined into debug, status or toString output.
	 */
	private static String startLog;
	private static String coordSeparator;
	private static String coordsSeparator;
	private static String selectLog;
	private static String durationLabel;
	private static String pointLabel;
	private static String toLabel;
	private static String sizeSuffix;
	private static String stepPrefix;
	private static String countSuffix;
	private static String selectStartLog;
	private static String labelSuffix;
	private static String targetLabel;
	private static String endYLabel;
	private static String startXLabel;
	private static String distanceLabel;
	private static String timeSuffix;
	private static String targetDumpLog;
	private static String moveLogPrefix;
	private static String moveSeparator;
	private static String toSeparator;
	private static String endPointLabel;
	private static String pathSuffix;
	private static String pathEndLog;
	private static String moveElapsedLog;
	private static String fromCoordsLabel;
	private static String timingLog;
	private static String fromLabel;
	private static String pathInfo;
	private static String trailer;
	private static String waitedLog;
	private static String stepRequestLog;
	private static String stepTargetLabel;
	private static String restoreLog;
	private static String pauseLog;
	private static String resumeLog;
	private static String clickLog;
	private static String separatorTwo;
	private static String actionLog;
	private static String unitLog;
	private static String waitLog;
	private static String waitSuffix;
	private static String moveDoneLog;
	private static String targetStateLog;
	private static String reportSuffix;
	private static String retryLog;
	private static String retryEndLog;
	private static String cycleLog;
	private static String doneLog;
	private static String unitIdLabel;
	private static String endLog;
	private static String elapsedSuffix;
	/**
	 * Logged through logStatus when no attack box passes the filter in update.
	 */
	private static String idleStatus;
	/**
	 * Status reason used when repeat is off; it is checked before the other reasons.
	 */
	private static String disabledText;
	private static String stateLabel;
	/**
	 * Wraps the target name when the named mode finds no unit.
	 */
	private static String targetNullPrefix;
	private static String targetSuffix;
	private static String noTargetText;
	/**
	 * Reason used when repeat is on, the state matches and a target exists, but the active check
	 * still failed.
	 */
	private static String idleReason;
	private static String statusPrefix;
	private static String statusSuffix;
	/**
	 * activeLabel, flaggedLabel and defaultLabel are the only values toString returns.
	 */
	private static String activeLabel;
	private static String flaggedLabel;
	private static String defaultLabel;
	/**
	 * Packed four chars per int by initTable, so it has to be assigned before initTable runs.
	 */
	private static String flagTableData;

	private static String lastStatus; // 上次输出的状态文本
	private static long lastStatusTime; // 上次输出状态的时间
	private static String currentTargetName; // 当前目标单位的显示名
	private static int sentinel; // 仅用于恒假判断

	/**
	 * Indices 0 through 7 are read across the class, both as loop starts and mode values and,
	 * through != 0, as boolean results; its length is flagTableData.length() / 4.
	 */
	private static int[] flagTable; // 选项数值表

	static {
		// The order matters: initTable reads flagTableData, which only initStrings assigns.
		initStrings();
		initTable();
	}
	/**
	 * When false, update logs disabledText and does nothing else.
	 */
	private boolean repeat;
	/**
	 * Enables the downed-member branch at the start of update and selects the toString label.
	 */
	private boolean flagged;
	/**
	 * Compared with flagTable[1] to choose named lookup; findTarget also tests it against 0 for
	 * first-marker lookup.
	 */
	private int mode;
	private String targetName; // 正在跟随的玩家名
	private long lastActionTime; // 上次处理倒地队友的时间

	/**
	 * New instances start in mode flagTable[0] with no name, so until startWith runs only a mode-0
	 * lookup can find a target.
	 */
	public PartyFollowTask() {
		targetName = null;
		mode = flagTable[0];
		lastActionTime = 0L;
	}

	/**
	 * 按模式取得目标单位：模式 0 取列表第一个成员的单位，
	 * 否则按目标名查找，找不到时在列表里按显示名匹配。
	 */
	private Unit findTarget() {

		// Reused as the loop variable for the display-name scan below.
		Marker global = null;
		if (mode == 0) {
			// 模式 0：取列表第一个成员。
			if (World.markers.size() == 0) {
				return null;
			}

			global = (Marker) World.markers.firstElement();
			if (global != null) {
				// The first marker's target may itself be null, and it is returned as is.
				return global.target;
			}

			return null;
		}

		// Outside mode 0 there is nothing to look up without a name, so an empty name also means
		// no target.
		if (targetName == null || targetName.length() == 0) {
			return null;
		}

		// 先按名字直接查找单位。
		Unit sticky = SaveManager.findActor(targetName);
		// A direct hit wins over the marker scan, even if a marker has the same display name.
		if (sticky != null) {
			return sticky;
		}

		// 再在列表里按显示名查找。
		for (int i = flagTable[0]; i < World.markers.size(); i++) {
			// Null markers, markers without a target and targets without a display name are
			// skipped; the first exact, case-sensitive match is returned.
			global = (Marker) World.markers.elementAt(i);
			if (global != null && global.target != null && global.target.displayName != null
					&& global.target.displayName.equals(targetName)) {
				return global.target;
			}
		}

		return null;
	}

	/**
	 * 用解码后的选项字符串构建运行时选项表，每 4 个字符拼成一个 int。
	 */
	private static void initTable() {
		if (sentinel != sentinel) {
			int sentinelCopy = sentinel;
		}
		// The string is read four chars at a time, high char first; leftover chars past a multiple
		// of four are dropped, so a 10-char string gives 2 entries.
		String flagData = flagTableData;

		int tableCount = flagData.length() / 4;

		int tblIdx;
		flagTable = new int[tableCount];
		for (tblIdx = 0; tblIdx < tableCount; tblIdx++) {
			// Example: chars with values 0, 0, 0 and 5 give the int 5, and 1, 0, 0, 0 give 1 <<
			// 24.
			flagTable[tblIdx] = flagData.charAt(tblIdx * 4) << 24
					| flagData.charAt(tblIdx * 4 + 1) << 16
					| flagData.charAt(tblIdx * 4 + 2) << 8
					| flagData.charAt(tblIdx * 4 + 3);
		}
	}

	/**
	 * 以模式 0、无目标名启动调度。
	 */
	public final void start(int tileX, int tileY, boolean repeat, boolean flagged) {
		// Passes mode flagTable[0] and a null name, so startWith keeps no target name.
		startWith(tileX, tileY, repeat, flagged, flagTable[0], null);
	}

	// 解码内嵌字节，末尾两字节是校验和，校验失败或解码出错时返回空串
	private static String decode(byte[] data) {
		if (sentinel != sentinel) {
			int sentinelCopy = sentinel;
		}
		// The last two bytes hold the checksum, so only length - 2 bytes are decoded.
		int length = data.length - 2;
		byte[] plain = new byte[length];
		byte[] key = {};
		// Each byte is XORed with i * 55, has one key byte subtracted and is XORed with a second
		// key byte, with every step kept to 8 bits.
		for (int i = 0; i < length; i++) {
			plain[i] = (byte) (((data[i] & 0xff ^ i * 55 & 0xff) - (key[i * 11 + 9 & 0xf] & 0xff) & 0xff
					^ key[i * 1 + 0 & 0xf] & 0xff) & 0xff);
		}
		// The checksum is a base-31 rolling hash over the decoded bytes, cut to 16 bits after each
		// step.
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (plain[i] & 0xff) & 0xffff;
		}
		// The stored checksum is big-endian: byte length is the high half and byte length + 1 the
		// low half.
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(plain, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 已启动且列表第一个成员不是当前玩家时返回 true。
	 */
	public boolean hasTarget() {
		// Before start or with an empty marker list, the answer comes from flagTable[0].
		if (!started || World.markers.size() == 0) {
			return flagTable[0] != 0;
		}

		Marker summon = (Marker) World.markers.firstElement();
		// A null first marker, or one whose id equals the current unit's bossId, counts as no
		// target; this compares only the first marker.
		if (summon == null || summon.id == Unit.getCurrent().bossId) {
			return flagTable[0] != 0;
		}

		return flagTable[1] != 0;
	}

	/**
	 * 使用明确的模式和目标名启动调度。
	 * 只有模式 1 才保留目标名，其他模式目标名置空。
	 */
	public final void startWith(int tileX, int tileY, boolean repeat, boolean flagged,
			int mode, String targetName) {
		// The base state is reset before the new goal and options are stored.
		super.reset();
		super.targetMap = tileX;
		super.targetZone = tileY;
		// The tile is looked up from tileX alone, the same value stored as the goal map.
		tileInfo = TileMap.getTile(tileX);
		this.repeat = repeat;
		this.flagged = flagged;
		// Any mode other than flagTable[1] collapses to flagTable[0], so update sees only two
		// modes.
		this.mode = (mode == flagTable[1]) ? flagTable[1] : flagTable[0];
		// The name is kept only in mode flagTable[1]; a null name stays null.
		this.targetName = (this.mode == flagTable[1] && targetName != null) ? targetName : null;
		// Set last, after all other fields are in place; hasTarget reads it.
		started = flagTable[1] != 0;
	}

	private static void initStrings() {
		if (sentinel != sentinel) {
			int sentinelCopy = sentinel;
		}
		// Each text field gets its own byte table; a failed checksum leaves that field as an empty
		// string rather than null.
		startLog = decode(new byte[]{});
		coordSeparator = decode(new byte[]{});
		coordsSeparator = decode(new byte[]{});
		selectLog = decode(new byte[]{});
		durationLabel = decode(new byte[]{});
		pointLabel = decode(new byte[]{});
		toLabel = decode(new byte[]{});
		sizeSuffix = decode(new byte[]{});
		stepPrefix = decode(new byte[]{});
		countSuffix = decode(new byte[]{});
		selectStartLog = decode(new byte[]{});
		labelSuffix = decode(new byte[]{});
		targetLabel = decode(new byte[]{});
		endYLabel = decode(new byte[]{});
		startXLabel = decode(new byte[]{});
		distanceLabel = decode(new byte[]{});
		timeSuffix = decode(new byte[]{});
		targetDumpLog = decode(new byte[]{});
		moveLogPrefix = decode(new byte[]{});
		moveSeparator = decode(new byte[]{});
		toSeparator = decode(new byte[]{});
		endPointLabel = decode(new byte[]{});
		pathSuffix = decode(new byte[]{});
		pathEndLog = decode(new byte[]{});
		moveElapsedLog = decode(new byte[]{});
		fromCoordsLabel = decode(new byte[]{});
		timingLog = decode(new byte[]{});
		fromLabel = decode(new byte[]{});
		pathInfo = decode(new byte[]{});
		trailer = decode(new byte[]{});
		waitedLog = decode(new byte[]{});
		stepRequestLog = decode(new byte[]{});
		stepTargetLabel = decode(new byte[]{});
		restoreLog = decode(new byte[]{});
		pauseLog = decode(new byte[]{});
		resumeLog = decode(new byte[]{});
		clickLog = decode(new byte[]{});
		separatorTwo = decode(new byte[]{});
		actionLog = decode(new byte[]{});
		unitLog = decode(new byte[]{
				70, -68, 14, 40, 14, 57, -33, -32, -101, 42, -55, -21,
				19, 46, -121, 93, 82, 19, 87, -83, -85, -88, -19, 108,
				46, -24, 103, 115, -115, -53, 75, -110, -53, -109, 41,
				-50, 125, 74, 125, 0, -107, 96, 52, -5, -16, 78, -100,
				100, 111, 72, 26, 58, -54, 6, 15, -73, -9, -55, -86, 23,
				97, 7, 41, -32, -61, 39, 73, -82, 72, -8, -105, -28, 97,
				100, 21, 26, -42, 110, -70, -98, 15, -40, 7, 109, -30,
				112, -26, 112, 77
		});
		waitLog = decode(new byte[]{});
		waitSuffix = decode(new byte[]{});
		moveDoneLog = decode(new byte[]{});
		targetStateLog = decode(new byte[]{});
		reportSuffix = decode(new byte[]{});
		retryLog = decode(new byte[]{
				17, -57, 21, 125, 47, 0, -114, -68, -107, 60, 41, 90, 11,
				44, -128, 93, 115, -33, -39, -34
		});
		retryEndLog = decode(new byte[]{});
		cycleLog = decode(new byte[]{
				24, -34, 21, 126, -36, 27, -16, -85, 110, 60, 51, -20, 61,
				16, -100, -69, 107, 44, 73, -64, -84, -101, 32, 123, 0,
				-124, 104, 121, -70, -15, 75, -60, -29, -37, -39, 63, 88,
				-38, 72, 102, -99
		});
		doneLog = decode(new byte[]{});
		unitIdLabel = decode(new byte[]{});
		endLog = decode(new byte[]{});
		elapsedSuffix = decode(new byte[]{});
		idleStatus = decode(new byte[]{});
		disabledText = decode(new byte[]{
				0, -5, -12, 40, 53, 61, -33, -36, 110, 85, -43, -28, 31,
				-41, -113, 72, -101, 44, 119, -83, -85, -88, -103, 26
		});
		stateLabel = decode(new byte[]{});
		targetNullPrefix = decode(new byte[]{});
		targetSuffix = decode(new byte[]{});
		noTargetText = decode(new byte[]{});
		idleReason = decode(new byte[]{});
		statusPrefix = decode(new byte[]{});
		statusSuffix = decode(new byte[]{});
		activeLabel = decode(new byte[]{});
		flaggedLabel = decode(new byte[]{});
		defaultLabel = decode(new byte[]{});
		flagTableData = decode(new byte[]{});
	}

	@Override
	public final String toString() {
		// repeat without flagged still gives defaultLabel, since flagged alone picks between the
		// other two labels.
		if (repeat && flagged) {
			return activeLabel;
		} else {
			return flagged ? flaggedLabel : defaultLabel;
		}
	}

	// 同一状态 10 秒内只输出一次
	private static void logStatus(String status) {
		// When verbose logging is off, the throttle state is also left unchanged.
		if (!LogWriter.verboseEnabled) {
			return;
		}

		long now = System.currentTimeMillis();
		// Example: the same status at 0 ms and 4000 ms logs once, it logs again at 10000 ms, and a
		// different status logs at once.
		if (!status.equals(lastStatus) || now - lastStatusTime >= 10000L) {
			lastStatus = status;
			lastStatusTime = now;
			LogWriter.logDebug(new StringBuilder(statusPrefix)
					.append(status)
					.append(statusSuffix)
					.append(LogWriter.describeRuntime())
					.toString());
		}
	}

	@Override
	public final void update() {

		// No current unit, or a unit without an animation, makes the tick a no-op.
		Unit player = Unit.getCurrent();
		if (player == null) {
			return;
		}

		if (player.currentAnim == null) {
			return;
		}

		// A blocked player ends the whole task through finish, not just this tick.
		if (isBlocked(player)) {
			AutomationTask.finish(flagTable[1] != 0);
			return;
		}

		// && binds tighter than ||: a different map always restarts, a different zone restarts
		// only when a specific zone is required, and the restart reuses the goal with repeat and
		// flagged both taken from flagTable[2].
		if (getGoalX() != TileMap.mapId || !isAnyTileY() && getGoalY() != TileMap.zoneId) {
			start(getGoalX(), getGoalY(), flagTable[2] != 0, flagTable[2] != 0);
			return;
		}

		// Ui.refresh runs on every tick that gets past the guards, before either branch.
		Ui.refresh();
		Unit playerx = player;
		// The downed-member branch needs flagged, more than flagTable[1] markers and the player's
		// animation state equal to flagTable[3].
		if (flagged && World.markers.size() > flagTable[1] && playerx.currentAnim.state == flagTable[3]) {
			for (int i = flagTable[0]; i < playerx.attackBoxes.size(); i++) {
				Widget box = (Widget) playerx.attackBoxes.elementAt(i);
				// Only the first box with sprite rank flagTable[4] is looked at, because of the
				// break below; it gates the branch and has its cooldown started after the command
				// is sent.
				if (box != null && box.sprite != null && box.sprite.rank == flagTable[4]) {
					// Limits the branch to one run per 3000 ms, measured from lastActionTime.
					if (System.currentTimeMillis() - lastActionTime > 3000L) {
						// 走到倒地的其他成员处处理，完成后回到原位
						for (int j = flagTable[0]; j < World.markers.size(); j++) {
							Marker global = (Marker) World.markers.elementAt(j);
							// The player's own marker is skipped, and health of 0 or less marks a
							// member as downed.
							if (global != null && global.id != playerx.bossId && global.target != null
									&& global.target.health <= 0) {
								// The position is saved before moving so the player can be walked
								// back after the attempt.
								int ownerX = playerx.posX;
								int ownerY = playerx.posY;
								Unit corpse = global.target;
								Unit.moveTo(corpse.posX, corpse.posY);
								// Waits 500 ms after the move before testing the member with
								// isBlocked.
								SaveManager.sleep(500L);
								if (isBlocked(corpse)) {
									// lastActionTime changes only when isBlocked holds, so a
									// failed attempt can run again on the next tick.
									lastActionTime = System.currentTimeMillis();
									// The command carries the marker id, not the unit's position.
									PacketSender.getInstance().sendIntCommand(global.id);
									if (LogWriter.verboseEnabled) {
										LogWriter.logDebug(new StringBuilder(startLog)
												.append(global.text)
												.append("#")
												.append(global.id)
												.append(coordSeparator)
												.append(corpse.posX)
												.append(",")
												.append(corpse.posY)
												.append(coordsSeparator)
												.append(ownerX)
												.append(",")
												.append(ownerY)
												.append(")")
												.toString());
									}

									// Marks the box as used and starts its skill cooldown, the
									// same steps the skill path takes after casting.
									box.startTime = System.currentTimeMillis();
									box.visible = flagTable[1] != 0;
									playerx.startCooldown(World.skills[box.sprite.skillId], flagTable[0]);
									SaveManager.sleep(1000L);
								}

								// The player is walked back whether or not the command was sent,
								// and the tick ends after the first downed member.
								Unit.moveTo(ownerX, ownerY);
								return;
							}
						}
					}
					// Stops after the first rank-matching box even when nothing was done, so the
					// follow path below still runs.
					break;
				}
			}
		}

		// currentTargetName is static and read by isOwnedBy; when no unit is found it falls back
		// to targetName.
		Unit targetx = findTarget();
		currentTargetName = targetx != null ? targetx.displayName : targetName;

		// The named mode needs only a found unit; the other mode also needs hasTarget, which
		// compares the first marker with the player.
		boolean active = mode == flagTable[1]
				? (targetx != null ? flagTable[1] != 0 : flagTable[0] != 0)
				: (hasTarget() && targetx != null ? flagTable[1] != 0 : flagTable[0] != 0);
		// Reasons are chosen in a fixed order: repeat off, then wrong state, then no target, then
		// the generic idle reason.
		if (!repeat || !active || playerx.currentAnim.state != flagTable[3]) {
			String reason;
			if (!repeat) {
				reason = disabledText;
			} else if (playerx.currentAnim.state != flagTable[3]) {
				reason = new StringBuilder(stateLabel).append(playerx.currentAnim.state).toString();
			} else if (targetx == null) {
				reason = mode == flagTable[1] ? new StringBuilder(targetNullPrefix).append(targetName).append(targetSuffix).toString() : noTargetText;
			} else {
				reason = idleReason;
			}

			// Goes through logStatus, so a repeated reason appears at most once every 10 seconds.
			logStatus(reason);
			return;
		}

		// A box is skipped when null, without a sprite, cooling down, with rank other than
		// flagTable[5], or with a skillId in the inclusive range flagTable[6] to flagTable[7]; the
		// first box that passes is used and the tick ends.
		for (int i = flagTable[0]; i < playerx.attackBoxes.size(); i++) {
			Widget box = (Widget) playerx.attackBoxes.elementAt(i);
			if (box == null || box.sprite == null || box.isCoolingDown() || box.sprite.rank != flagTable[5] || box.sprite.skillId >= flagTable[6] && box.sprite.skillId <= flagTable[7]) {
				continue;
			}

			// The starting position is kept so the player can be walked back after the cast.
			int returnX = playerx.posX;
			int returnY = playerx.posY;
			// The target's stepCounter and frameCounter are used as its foot tile.
			int footTileX = targetx.stepCounter;
			int footTileY = targetx.frameCounter;
			// 脚下坐标为 (0,0) 时改用单位坐标
			if (footTileX == 0 && footTileY == 0) {
				footTileX = targetx.posX;
				footTileY = targetx.posY;
			}

			// start is the base for the elapsed times logged below and for the total time.
			long start = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(selectLog)
						.append(box.sprite.skillId)
						.append(durationLabel)
						.append(box.duration)
						.append(pointLabel)
						.append(returnX)
						.append(",")
						.append(returnY)
						.append(toLabel)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(sizeSuffix)
						.append(targetx.stepCounter)
						.append(",")
						.append(targetx.frameCounter)
						.append(stepPrefix)
						.append(footTileX)
						.append(",")
						.append(footTileY)
						.append(countSuffix)
						.append(targetx.events.size())
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(selectStartLog)
						.append(box.sprite.skillId)
						.append(" \"")
						.append(box.sprite.label)
						.append(labelSuffix)
						.append(box.duration)
						.append(targetLabel)
						.append(targetx.displayName)
						.append("#")
						.append(targetx.bossId)
						.append(coordSeparator)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(endYLabel)
						.append(footTileX)
						.append(",")
						.append(footTileY)
						.append(startXLabel)
						.append(returnX)
						.append(",")
						.append(returnY)
						.append(distanceLabel)
						.append(MathUtil.distance(returnX, returnY, targetx.posX, targetx.posY))
						.append(timeSuffix)
						.append(LogWriter.describeRuntime())
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(targetDumpLog)
						.append(LogWriter.describeState(targetx))
						.toString());
			}

			// Each moveTo in this path sits between beginSession and releaseOwner.
			LogWriter.beginSession(new StringBuilder(moveLogPrefix)
					.append(box.sprite.skillId)
					.append(moveSeparator)
					.append(returnX)
					.append(",")
					.append(returnY)
					.append(toSeparator)
					.append(targetx.posX)
					.append(",")
					.append(targetx.posY)
					.append(endPointLabel)
					.append(targetx.stepCounter)
					.append(",")
					.append(targetx.frameCounter)
					.append(pathSuffix)
					.append(footTileX)
					.append(",")
					.append(footTileY)
					.append(")")
					.toString());
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(pathEndLog)
						.append(footTileX)
						.append(",")
						.append(footTileY)
						.append(")")
						.toString());
			}

			// Walks the player to the foot tile read before the move.
			Unit.moveTo(footTileX, footTileY);
			LogWriter.releaseOwner();
			long phaseEnd = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(moveElapsedLog)
						.append(phaseEnd - start)
						.append(fromCoordsLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(toLabel)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(sizeSuffix)
						.append(targetx.stepCounter)
						.append(",")
						.append(targetx.frameCounter)
						.append(countSuffix)
						.append(targetx.events.size())
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(timingLog)
						.append(phaseEnd - start)
						.append(fromLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(pathInfo)
						.append(MathUtil.distance(playerx.posX, playerx.posY, footTileX, footTileY))
						.append(trailer)
						.toString());
			}

			// Waits 200 ms so the target's foot tile can be read again after it may have moved.
			SaveManager.sleep(200L);
			long afterWait = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(waitedLog)
						.append(afterWait - phaseEnd)
						.toString());
			}

			// 目标可能已移动，重新取脚下坐标
			int refreshFootTileX = targetx.stepCounter;
			int refreshFootTileY = targetx.frameCounter;
			if (refreshFootTileX == 0 && refreshFootTileY == 0) {
				refreshFootTileX = targetx.posX;
				refreshFootTileY = targetx.posY;
			}

			LogWriter.beginSession(new StringBuilder(stepRequestLog)
					.append(box.sprite.skillId)
					.append(stepTargetLabel)
					.append(targetx.posX)
					.append(",")
					.append(targetx.posY)
					.append(endPointLabel)
					.append(targetx.stepCounter)
					.append(",")
					.append(targetx.frameCounter)
					.append(pathSuffix)
					.append(refreshFootTileX)
					.append(",")
					.append(refreshFootTileY)
					.append(")")
					.toString());
			long beforeStepReturn = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(restoreLog)
						.append(refreshFootTileX)
						.append(",")
						.append(refreshFootTileY)
						.append(toLabel)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(sizeSuffix)
						.append(targetx.stepCounter)
						.append(",")
						.append(targetx.frameCounter)
						.append(")")
						.toString());
			}

			// Walks a second time to the refreshed foot tile before casting.
			Unit.moveTo(refreshFootTileX, refreshFootTileY);
			LogWriter.releaseOwner();
			long afterStepReturn = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(pauseLog)
						.append(afterStepReturn - beforeStepReturn)
						.append(fromCoordsLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(toLabel)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(sizeSuffix)
						.append(targetx.stepCounter)
						.append(",")
						.append(targetx.frameCounter)
						.append(countSuffix)
						.append(targetx.events.size())
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(resumeLog)
						.append(System.currentTimeMillis() - phaseEnd)
						.append(fromLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(endYLabel)
						.append(refreshFootTileX)
						.append(",")
						.append(refreshFootTileY)
						.append(distanceLabel)
						.append(MathUtil.distance(playerx.posX, playerx.posY, refreshFootTileX, refreshFootTileY))
						.append("")
						.toString());
			}

			long beforeSkill = System.currentTimeMillis();
			// The skill id is sent as a byte command, then the queue is flushed; each step is
			// timed on its own.
			PacketSender.getInstance().sendByteCommand(box.sprite.skillId);
			long afterSkill = System.currentTimeMillis();
			PacketSender.getInstance().flushCommands();
			long afterPump = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(clickLog)
						.append(afterSkill - beforeSkill)
						.append(separatorTwo)
						.append(afterPump - afterSkill)
						.append(fromCoordsLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(")")
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(actionLog)
						.append(box.sprite.skillId)
						.append(unitLog)
						.toString());
			}

			// Marks the box and starts its cooldown so the next tick's filter skips it via
			// isCoolingDown.
			box.startTime = System.currentTimeMillis();
			box.visible = flagTable[1] != 0;
			playerx.startCooldown(World.skills[box.sprite.skillId], flagTable[0]);
			long afterRefresh = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(waitLog)
						.append(afterRefresh - afterPump)
						.append(waitSuffix)
						.toString());
			}

			// Waits 1000 ms after the cast before walking back to the saved start.
			SaveManager.sleep(1000L);
			long beforeReturnStart = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(moveDoneLog)
						.append(beforeReturnStart - afterPump)
						.append(fromCoordsLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(toLabel)
						.append(targetx.posX)
						.append(",")
						.append(targetx.posY)
						.append(sizeSuffix)
						.append(targetx.stepCounter)
						.append(",")
						.append(targetx.frameCounter)
						.append(countSuffix)
						.append(targetx.events.size())
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(targetStateLog)
						.append(System.currentTimeMillis() - afterPump)
						.append(reportSuffix)
						.append(LogWriter.describeState(targetx))
						.toString());
			}

			LogWriter.beginSession(new StringBuilder(retryLog)
					.append(box.sprite.skillId)
					.append(moveSeparator)
					.append(returnX)
					.append(",")
					.append(returnY)
					.append(")")
					.toString());
			long beforeReturnMove = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(retryEndLog)
						.append(returnX)
						.append(",")
						.append(returnY)
						.append(")")
						.toString());
			}

			// Returns to the position saved before the first move, not to where the player is now.
			Unit.moveTo(returnX, returnY);
			LogWriter.releaseOwner();
			long afterReturnMove = System.currentTimeMillis();
			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(cycleLog)
						.append(afterReturnMove - beforeReturnMove)
						.append(fromCoordsLabel)
						.append(playerx.posX)
						.append(",")
						.append(playerx.posY)
						.append(")")
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(doneLog)
						.append(afterReturnMove - start)
						.append(unitIdLabel)
						.append(box.sprite.skillId)
						.toString());
			}

			if (LogWriter.verboseEnabled) {
				LogWriter.logDebug(new StringBuilder(endLog)
						.append(returnX)
						.append(",")
						.append(returnY)
						.append(elapsedSuffix)
						.append(System.currentTimeMillis() - start)
						.append("")
						.toString());
			}

			// Clearing lastStatus lets the next status message log at once, past the 10 second
			// throttle.
			lastStatus = null;
			return;
		}

		// Reached only when no attack box passes the filter.
		logStatus(idleStatus);
	}

	// 单位属于列表成员或是当前目标时返回 true
	public static boolean isOwnedBy(Unit player) {

		// A null unit gives flagTable[0] != 0 without touching the marker list.
		if (player == null) {
			return flagTable[0] != 0;
		} else {
			try {
				// A unit matches when any marker's id equals its bossId.
				for (int i = flagTable[0]; i < World.markers.size(); i++) {
					Marker global = (Marker) World.markers.elementAt(i);
					if (global != null && global.id == player.bossId) {
						return flagTable[1] != 0;
					}
				}

				// currentTargetName comes from the last update call, so this match follows
				// whatever target that tick found.
				if (currentTargetName != null && currentTargetName.equals(player.displayName)) {
					return flagTable[1] != 0;
				} else {
					return flagTable[0] != 0;
				}
			} catch (Throwable e) {
				return flagTable[0] != 0;
			}
		}
	}
}
