/*
 * Records one hunt place: a group, a depth, a kind and sub pair with its home point, plus a label,
 * a creation time and a counter that starts at zero. matches and describe use only the kind, sub,
 * depth and home point, so groupId, label, stamp and counter never affect a match.
 */
package unnamed;

// A place where the bot looks for a monster: map, zone, monster template and its home point
public final class CellKey {
    public int groupId;
    public int depth;
    public int kindId;
    public int subId;
    public int originX;
    public int originY;
    public String label;
    public long stamp;
    public long counter;

    public CellKey(int groupId, int attackType, int targetKind, int subId, int originX, int originY, String label, long time) {
        this.groupId = groupId;
        // The attackType argument is stored as depth and targetKind as kindId, so matches takes
        // the kind first and the depth third.
        this.depth = attackType;
        this.kindId = targetKind;
        this.subId = subId;
        this.originX = originX;
        this.originY = originY;
        this.label = label;
        this.stamp = time;
    }

    public final boolean matches(int kindId, int subId, int depth, int originX, int originY) {
        return this.kindId == kindId && this.subId == subId && this.depth == depth
                && this.originX == originX && this.originY == originY;
    }

    public final String describe() {
        return kindId + "/" + subId + " " + depth + " (" + originX + "," + originY + ")";
    }
}
