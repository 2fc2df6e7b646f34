/*
 * Chooses which monster an automated unit should attack next from the shared World.sprites list.
 * selectTarget first calls refreshCache, then makes two passes over the list: the first only
 * decides whether any acceptable candidate is engaged or clustered, which drives an idle timer.
 * The second pass scores every acceptable candidate through countNearby, isFollowUpTarget,
 * computePenalty and computeScore and keeps the best. A crowded winner is redirected through
 * findCentroidTarget, and the redirect position and time are remembered so that weakened monsters
 * near it score as follow-ups for ten seconds. All state, including the table of tuning numbers
 * filled by the static initializer, is static and shared between calls.
 */
package unnamed;

final class TargetSelector {
    /**
     * Task seen at the last refreshCache; with cachedPhase and cachedLevel it detects when the
     * idle timer and redirect lock must be cleared.
     */
    private static AutomationTask cachedSource;

    private static String pathReasonNearest;

    private static String pathReasonDefault;

    private static String noTargetReason;

    /**
     * Time in ms of the last redirect through findCentroidTarget; 0 means none, which makes
     * isFollowUpTarget false for every sprite.
     */
    private static long lastRetargetTime;

    private static String pathReasonBlocked;

    private static String invalidInputReason;

    /**
     * Tuning numbers read by fixed index everywhere below; filled once by initTable before any
     * other method can run.
     */
    private static int[] table;

    /**
     * Nearby count of the target chosen by the last selectTarget call, reset at the start of each
     * call.
     */
    public static int bestPriority;

    private static int cachedLevel;

    /**
     * Start in ms of the current stretch in which no acceptable candidate is engaged or crowded; 0
     * while one is, or after a reset.
     */
    private static long idleSince;

    private static String encodedTable;

    private static String pathReasonLarge;

    private static int cachedPhase;

    public static int bestScore;

    private static String pathReasonOngoing;

    private static int guard;

    /**
     * Home position of the last redirect anchor, which isFollowUpTarget compares against.
     */
    private static int lockX;

    private static String noCandidatesReason;

    private static int lockY;

    public static String statusLabel;

    private static String retargetReason;

    static {
        // initStrings must run first because initTable reads encodedTable, which it sets.
        TargetSelector.initStrings();
        TargetSelector.initTable();
        TargetSelector.statusLabel = "-";
    }

    // Packs every four characters of the decoded string into one int of the lookup table.
    private static void initTable() {
        if (TargetSelector.guard != TargetSelector.guard) {
            int copy = TargetSelector.guard;
        }

        String source = TargetSelector.encodedTable;
        // Integer division drops one to three trailing characters, so a 9-character string yields
        // two entries.
        int count = source.length() / 4;
        TargetSelector.table = new int[count];

        for (int index = 0; index < count; ++index) {
            // The characters 0x01, 0x02, 0x03, 0x04 pack to 0x01020304, the first one landing in
            // the high byte.
            TargetSelector.table[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }

    }

    /**
     * Negative flags reject every sprite; for a threat of 0, table[3], table[5] or table[2], the
     * sprite is rejected when flags shares a bit with mask table[3], table[5], table[17] or
     * table[14] respectively.
     */
    private static boolean checkFlags(int threat, int flags) {

        return flags >= 0 && (threat != 0 || (flags & TargetSelector.table[3]) == 0) && (threat != TargetSelector.table[3] || (flags & TargetSelector.table[5]) == 0) && (threat != TargetSelector.table[5] || (flags & TargetSelector.table[17]) == 0) && (threat != TargetSelector.table[2] || (flags & TargetSelector.table[14]) == 0) ? TargetSelector.table[0] != 0 : TargetSelector.table[3] != 0;
    }

    /**
     * A negative Ui.rangeLimit turns the check off; otherwise the sprite's home must lie within
     * the limit of the configured centre.
     */
    private static boolean isWithinRange(Monster sprite) {

        return Ui.rangeLimit < 0 || MathUtil.distance(Ui.rangeCenterX, Ui.rangeCenterY, sprite.homeX, sprite.homeY) <= Ui.rangeLimit ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    /**
     * Counts eligible, non-alerting sprites whose home lies within the isNear box of the target's
     * home, the target itself included; the loop stops once the count reaches table[14].
     */
    private static int countNearby(Monster target) {

        SyncVector mobs = World.sprites;
        int count = TargetSelector.table[0];

        for (int index = TargetSelector.table[0]; index < mobs.size() && count < TargetSelector.table[14]; ++index) {
            Monster other;
            if (isEligible(other = getCandidate(mobs, index)) && !AlertSettingsForm.shouldAlert(other) && isNear(other.homeX, other.homeY, target.homeX, target.homeY)) {
                ++count;
            }
        }

        // A zero count is replaced by table[3], so callers never see zero.
        if (count > 0) {
            return count;
        } else {
            return TargetSelector.table[3];
        }
    }

    private static void initStrings() {
        if (TargetSelector.guard != TargetSelector.guard) {
            int copy = TargetSelector.guard;
        }

        byte[] data = new byte[]{};
        TargetSelector.noTargetReason = decodeString(data);
        data = new byte[]{};
        TargetSelector.retargetReason = decodeString(data);
        data = new byte[]{};
        TargetSelector.pathReasonOngoing = decodeString(data);
        data = new byte[]{};
        TargetSelector.pathReasonNearest = decodeString(data);
        data = new byte[]{};
        TargetSelector.pathReasonLarge = decodeString(data);
        data = new byte[]{};
        TargetSelector.pathReasonBlocked = decodeString(data);
        data = new byte[]{};
        TargetSelector.pathReasonDefault = decodeString(data);
        data = new byte[]{};
        TargetSelector.noCandidatesReason = decodeString(data);
        data = new byte[]{};
        TargetSelector.invalidInputReason = decodeString(data);
        data = new byte[]{};
        TargetSelector.encodedTable = decodeString(data);
    }

    /**
     * Returns fallback when the task or unit is missing, the task is stopped or the UI is paused,
     * and also when nothing scores; returns null only when the sprite list is null or empty.
     */
    public static Monster selectTarget(AutomationTask task, Monster fallback, Unit unit, int typeFilter, int flags, Unit partner) {

        SyncVector candidates;
        refreshCache();
        TargetSelector.bestScore = TargetSelector.table[1];
        TargetSelector.bestPriority = TargetSelector.table[0];
        if (task != null && unit != null && !task.stopped && !Ui.paused) {
            if ((candidates = World.sprites) != null && candidates.size() != 0) {
                long now = System.currentTimeMillis();
                int busy = TargetSelector.table[0];

                // First pass only decides whether any acceptable candidate is engaged (layer above
                // 0) or crowded, stopping at the first one found.
                for (int index = TargetSelector.table[0]; index < candidates.size(); ++index) {
                    Monster candidate = getCandidate(candidates, index);
                    if (isValidCandidate(task, candidate, typeFilter, flags, unit, partner)) {
                        int nearby = countNearby(candidate);
                        if (candidate.layer > 0 || nearby >= TargetSelector.table[2]) {
                            busy = TargetSelector.table[3];
                            break;
                        }
                    }
                }

                // A busy pass clears the idle timer; a quiet pass starts it only if it is not
                // already running, so the time accumulates across calls.
                if (busy != 0) {
                    TargetSelector.idleSince = 0L;
                } else if (TargetSelector.idleSince == 0L) {
                    TargetSelector.idleSince = now;
                }

                // With idleSince at 1000 and now at 1500, idleTime is 500, enough for the 450 ms
                // branch of computeScore but not the 1000 ms one.
                long idleTime = TargetSelector.idleSince == 0L ? 0L : now - TargetSelector.idleSince;
                Monster bestTarget = null;
                int topScore = TargetSelector.table[1];
                int topDistance = TargetSelector.table[4];
                int topNearby = TargetSelector.table[0];
                int topFollowUp = TargetSelector.table[0];

                for (int index = TargetSelector.table[0]; index < candidates.size(); ++index) {
                    Monster candidate = getCandidate(candidates, index);
                    if (isValidCandidate(task, candidate, typeFilter, flags, unit, partner)) {
                        int nearby = countNearby(candidate);
                        int followUp = isFollowUpTarget(candidate, now) ? 1 : 0;

                        int score;
                        // A negative score leaves the candidate out of the comparison entirely.
                        if ((score = computeScore(candidate.layer, nearby, followUp != 0, computePenalty(candidate), idleTime)) >= 0) {
                            int distance = MathUtil.distance(unit.posX, unit.posY, candidate.homeX, candidate.homeY);
                            // The highest score wins; on equal scores the candidate nearer the
                            // unit's position wins, and on equal distance the earlier one in the
                            // list stays.
                            if (bestTarget == null || score > topScore || score == topScore && distance < topDistance) {
                                bestTarget = candidate;
                                topScore = score;
                                topDistance = distance;
                                topNearby = nearby;
                                topFollowUp = followUp;
                            }
                        }
                    }
                }

                TargetSelector.bestScore = topScore;
                TargetSelector.bestPriority = topNearby;
                if (bestTarget == null) {
                    TargetSelector.statusLabel = TargetSelector.noTargetReason;
                    return fallback;
                } else if (bestTarget.layer == 0 && topNearby >= TargetSelector.table[2]) {
                    TargetSelector.statusLabel = TargetSelector.retargetReason;
                    TargetSelector.lockX = bestTarget.homeX;
                    TargetSelector.lockY = bestTarget.homeY;
                    TargetSelector.lastRetargetTime = now;
                    return findCentroidTarget(task, bestTarget, typeFilter, flags, unit, partner);
                } else {
                    // The label reason is chosen in a fixed order: engaged, then follow-up, then
                    // nearby equal to table[5], then nearby equal to table[3], then the default.
                    TargetSelector.statusLabel = bestTarget.layer > 0 ? TargetSelector.pathReasonOngoing : (topFollowUp != 0 ? TargetSelector.pathReasonNearest : (topNearby == TargetSelector.table[5] ? TargetSelector.pathReasonLarge : (topNearby == TargetSelector.table[3] ? TargetSelector.pathReasonBlocked : TargetSelector.pathReasonDefault)));
                    return bestTarget;
                }
            } else {
                TargetSelector.statusLabel = TargetSelector.noCandidatesReason;
                return null;
            }
        } else {
            TargetSelector.statusLabel = TargetSelector.invalidInputReason;
            return fallback;
        }
    }

    /**
     * Rejects null sprites, sprites with no health left, and action states 0 and table[3].
     */
    private static boolean isEligible(Monster sprite) {
        if (TargetSelector.guard != TargetSelector.guard) {
            int copy = TargetSelector.guard;
        }

        return sprite != null && sprite.health > 0 && sprite.actionState != 0 && sprite.actionState != TargetSelector.table[3] ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    // The last two bytes hold a 16-bit checksum of the decoded text.
    private static String decodeString(byte[] data) {
        if (TargetSelector.guard != TargetSelector.guard) {
            int copy = TargetSelector.guard;
        }

        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int index;
        for (index = 0; index < length; ++index) {
            decoded[index] = (byte) ((data[index] & 255 ^ index * 101 & 255 ^ key[index * 15 + 14 & 15] & 255) & 255);
            decoded[index] = (byte) ((decoded[index] & 255) - (key[index * 1 + 0 & 15] & 255) & 255);
        }

        int checksum = 0;

        int expected;
        for (index = 0; index < length; ++index) {
            // A rolling base-31 hash kept to 16 bits: bytes 1 then 2 give 1*31 + 2 = 33.
            checksum = checksum * 31 + (decoded[index] & 255);
            checksum &= 65535;
        }

        expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        // A mismatch yields an empty string rather than an exception.
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Averages the homes of the layer-0 acceptable candidates near the anchor, the anchor included
     * if it qualifies, then picks the one nearest that average; anchor is returned unchanged if
     * too few qualify.
     */
    private static Monster findCentroidTarget(AutomationTask task, Monster anchor, int typeFilter, int flags, Unit unit, Unit partner) {

        SyncVector mobs = World.sprites;
        long sumX = 0L;
        long sumY = 0L;
        int count = TargetSelector.table[0];

        int index;
        for (index = TargetSelector.table[0]; index < mobs.size(); ++index) {
            Monster candidate;
            if ((candidate = getCandidate(mobs, index)) != null && candidate.layer == 0 && isNear(candidate.homeX, candidate.homeY, anchor.homeX, anchor.homeY) && isValidCandidate(task, candidate, typeFilter, flags, unit, partner)) {
                sumX += candidate.homeX;
                sumY += candidate.homeY;
                ++count;
            }
        }

        if (count < TargetSelector.table[5]) {
            return anchor;
        } else {
            // Division truncates: homes at x 10, 11 and 13 sum to 34, giving centerX 11.
            int centerX = (int) (sumX / count);
            int centerY = (int) (sumY / count);
            Monster closest = anchor;
            int closestDistance = TargetSelector.table[4];

            for (index = TargetSelector.table[0]; index < mobs.size(); ++index) {
                Monster other;
                if ((other = getCandidate(mobs, index)) != null && other.layer == 0 && isNear(other.homeX, other.homeY, anchor.homeX, anchor.homeY) && isValidCandidate(task, other, typeFilter, flags, unit, partner)) {
                    // The vertical offset is shifted left by table[3] bits before adding, so it
                    // weighs more than the horizontal offset whenever that shift is positive.
                    int distance = MathUtil.absValue(other.homeX - centerX) + (MathUtil.absValue(other.homeY - centerY) << TargetSelector.table[3]);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closest = other;
                    }
                }
            }

            return closest;
        }
    }

    private static Monster getCandidate(SyncVector list, int index) {

        // Any RuntimeException from the lookup or the cast becomes null, which every caller
        // filters out through a null check or isEligible.
        try {
            return (Monster) list.elementAt(index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True only for an unengaged sprite within table[15] by table[16] of the lock, within 10000 ms
     * of the redirect, at no more than 40% health; health 40 of 100 gives 4000 <= 4000 and passes.
     */
    private static boolean isFollowUpTarget(Monster sprite, long now) {

        return sprite.layer == 0 && TargetSelector.lastRetargetTime > 0L && now - TargetSelector.lastRetargetTime <= 10000L && MathUtil.absValue(sprite.homeX - TargetSelector.lockX) <= TargetSelector.table[15] && MathUtil.absValue(sprite.homeY - TargetSelector.lockY) <= TargetSelector.table[16] && sprite.maxHealth > 0 && (long) sprite.health * 100L <= (long) sprite.maxHealth * 40L ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    /**
     * typeId table[18] is always refused, and so is table[19] while in action state table[14];
     * otherwise a negative filter accepts any type.
     */
    private static boolean matchesType(Monster sprite, int typeFilter) {

        return sprite.typeId == TargetSelector.table[18] || sprite.typeId == TargetSelector.table[19] && sprite.actionState == TargetSelector.table[14] ? TargetSelector.table[0] != 0 : (typeFilter < 0 || sprite.typeId == typeFilter ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0);
    }

    private static boolean isFarFromOther(Monster sprite, Unit unit, Unit partner) {

        // Passes when there is no partner, the partner shares the unit's bossId, or the sprite's
        // home is within table[9] of the partner.
        return partner == null || partner.bossId == unit.bossId || MathUtil.distance(sprite.homeX, sprite.homeY, partner.posX, partner.posY) <= TargetSelector.table[9] ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    private static boolean isValidCandidate(AutomationTask task, Monster sprite, int typeFilter, int flags, Unit unit, Unit partner) {

        // The conditions short-circuit left to right, so task.accepts is reached only when every
        // other check has passed.
        return isEligible(sprite) && checkFlags(sprite.layer, flags) && matchesType(sprite, typeFilter) && !AlertSettingsForm.shouldAlert(sprite) && isFarFromOther(sprite, unit, partner) && isWithinRange(sprite) && task.accepts(flags, sprite) ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    /**
     * Branches are tried in order, so engagement outranks crowding, which outranks follow-up and
     * then idle-time rules; a candidate matching none gets table[1].
     */
    public static int computeScore(int threat, int nearby, boolean followUp, int penalty, long idleTime) {

        if (threat > 0) {
            return TargetSelector.table[6] + threat * TargetSelector.table[7] + nearby * TargetSelector.table[8];
        } else if (nearby >= TargetSelector.table[2]) {
            return TargetSelector.table[7] + nearby * TargetSelector.table[9];
        } else if (followUp) {
            return penalty + TargetSelector.table[10];
        } else if (nearby == TargetSelector.table[5] && idleTime >= 450L) {
            return penalty + TargetSelector.table[11];
        } else {
            // A lone sprite is scored only after 1000 ms idle; at 600 ms it falls through to
            // table[1].
            return nearby == TargetSelector.table[3] && idleTime >= 1000L ? penalty + TargetSelector.table[9] : TargetSelector.table[1];
        }
    }

    private static int computePenalty(Monster sprite) {

        // A non-positive maxHealth adds no penalty, which also avoids dividing by zero.
        if (sprite.maxHealth <= 0) {
            return TargetSelector.table[0];
        } else {
            int percent;
            // Health is widened to long before multiplying; health 30 of 120 gives percent 25,
            // then clamped to the range 0 to table[8].
            if ((percent = (int) ((long) sprite.health * 100L / sprite.maxHealth)) < 0) {
                percent = TargetSelector.table[0];
            } else if (percent > TargetSelector.table[8]) {
                percent = TargetSelector.table[8];
            }

            return TargetSelector.table[8] - percent;
        }
    }

    /**
     * A rectangle test, table[12] wide and table[13] tall on each side, not a radial distance.
     */
    public static boolean isNear(int x1, int y1, int x2, int y2) {

        return MathUtil.absValue(x1 - x2) <= TargetSelector.table[12] && MathUtil.absValue(y1 - y2) <= TargetSelector.table[13] ? TargetSelector.table[3] != 0 : TargetSelector.table[0] != 0;
    }

    /**
     * Clears the idle timer and redirect lock whenever the map id, level or current task differs
     * from the cached values, so timing from one map never carries into another.
     */
    private static void refreshCache() {

        AutomationTask task = Ui.currentTask;
        if (TargetSelector.cachedPhase != TileMap.mapId || TargetSelector.cachedLevel != Ui.currentLevel || TargetSelector.cachedSource != task) {
            TargetSelector.cachedPhase = TileMap.mapId;
            TargetSelector.cachedLevel = Ui.currentLevel;
            TargetSelector.cachedSource = task;
            TargetSelector.idleSince = 0L;
            TargetSelector.lockX = TargetSelector.table[0];
            TargetSelector.lockY = TargetSelector.table[0];
            TargetSelector.lastRetargetTime = 0L;
        }

    }
}
