/*
 * Draws a jagged, branching figure that joins a head point to a set of node points. spawn trims
 * distant nodes, has layoutSegments build one point list per node, and queues the chain. update
 * periodically resets point marks, optionally moves the head along the nodes, rebuilds the layout
 * and ends the chain after a tick limit. draw joins each point to the point its link index names.
 * The kind and weight fields of Point are shared between these steps as link index and
 * reached/main-path marker.
 */
package unnamed;

public final class SegmentChain extends Screen {
    private Point head;
    private SyncVector nodes;
    private SyncVector[] segments;
    private int[] colors;
    private int ticks;
    private int segmentCounter;
    private int stopAt;
    private long lastTick;
    private boolean looping;
    private boolean animating;
    private int phase;
    private static int[] constants;
    private static String constantsString;
    private static int guardFlag;

    public SegmentChain() {
        // The colour table has constants[0] entries with two of them filled. Slot constants[1]
        // colours every line, and slot constants[3] colours the main path, which spawn then
        // overrides.
        int[] colorTable = new int[constants[0]];
        colorTable[constants[1]] = constants[2];
        colorTable[constants[3]] = constants[4];
        this.colors = colorTable;
        this.nodes = new SyncVector();
        this.lastTick = 0L;
        this.looping = (constants[1] != 0);
        this.animating = (constants[3] != 0);
        this.ticks = constants[1];
        this.phase = constants[1];
        this.segmentCounter = constants[1];
        this.stopAt = constants[5];
    }

    static {
        // initLabel must run first, because initConstants reads constantsString.
        initLabel();
        initConstants();
    }

    @Override
    public final void update() {
        // head stays null when layoutSegments was given no nodes. Such a chain is appended to
        // Screen.secondaryQueue and does nothing else on this tick.
        if (this.head == null) {
            Screen.secondaryQueue.addElement(this);
            return;
        }
        try {
            // Work runs only on frames where frameCounter modulo constants[0] equals constants[3].
            if ((Engine.frameCounter % constants[0]) != constants[3]) return;
            // Every point is reset to the constants[8] marker, which the random selection in
            // layoutSegments counts as not yet reached, so the next layout starts fresh.
            this.head.kind = (byte) constants[8];
            this.head.weight = (short) constants[8];
            for (int i = constants[1]; i < this.nodes.size(); i++) {
                Point node = (Point) this.nodes.elementAt(i);
                node.weight = (short) constants[8];
                node.kind = (byte) constants[8];
            }
            // In the animated looping mode with more than constants[3] nodes, every 30
            // centiseconds (300 ms) the first node becomes the new head and is removed, so the
            // figure advances along the node list.
            if (this.looping && this.animating && (this.nodes.size() > constants[3])) {
                long now = System.currentTimeMillis() / 10L;
                if (now - this.lastTick > 30L) {
                    this.lastTick = System.currentTimeMillis() / 10L;
                    this.head = (Point) this.nodes.elementAt(constants[1]);
                    this.nodes.removeElementAt(constants[1]);
                }
            }
            // Rebuilds every segment list, giving new random jitter each time.
            this.layoutSegments(this.nodes, this.head, this.looping);
            // After more than constants[14] working ticks, the chain resets stopAt and leaves the
            // primary queue.
            if (this.ticks > constants[14]) {
                this.stopAt = constants[5];
                Screen.primaryQueue.removeElement(this);
            }
            this.ticks += constants[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chain from head to the given nodes, with color on the main path, and queues it on
     * Screen.primaryQueue. The caller's nodes vector is modified in place, both here and by the
     * sort in layoutSegments.
     */
    public static void spawn(SyncVector nodes, Point head, boolean looping, int color) {
        SegmentChain chain = new SegmentChain();
        chain.colors[constants[3]] = color;
        // Drop nodes that are too far away from the head
        for (int i = constants[1]; i < nodes.size(); i++) {
            Point p = (Point) nodes.elementAt(i);
            if (p != null && (MathUtil.absValue(p.x - head.x) >= constants[6] || MathUtil.absValue(p.y - head.y) >= constants[7])) {
                // A node is too far when its x gap reaches constants[6] or its y gap reaches
                // constants[7]. After a removal, i steps back so the element shifted into slot i
                // is checked too; for example, removing index 2 moves index 3 to 2.
                nodes.removeElementAt(i);
                i--;
            }
        }
        chain.layoutSegments(nodes, head, (constants[3] != 0));
        Screen.primaryQueue.addElement(chain);
    }

    private static void initLabel() {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        constantsString = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, an empty string is returned on mismatch.
    private static String decodeString(byte[] data) {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int idx = 0; idx < len; idx++) {
            out[idx] = (byte) (((((data[idx] & 255) ^ ((idx * 95) & 255)) ^ (key[((idx * 15) + 5) & 15] & 255)) & 255) - (key[((idx * 1) + 0) & 15] & 255) & 255);
        }
        int checksum = 0;
        for (int j = 0; j < len; j++) {
            checksum = ((checksum * 31) + (out[j] & 255)) & 65535;
        }
        if (checksum != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For each node, builds one list of points: a jagged walk from an origin toward the node, then
     * the node itself, then short forks off the walk. Each point carries the index of an earlier
     * point in its list, which draw connects it to. An empty nodes vector returns before any field
     * changes.
     */
    private void layoutSegments(SyncVector nodes, Point head, boolean circular) {
        if (nodes.size() == 0) return;
        this.looping = circular;
        if (!circular) {
            // Sort the nodes by x
            SyncVector sorted = nodes;
            int size = sorted.size();
            Point smallest;
            // Exchange sort: each position i ends holding the smallest x among positions i onward,
            // so the nodes end up in ascending x.
            for (int i = constants[1]; i < size - constants[3]; i++) {
                smallest = (Point) sorted.elementAt(i);
                for (int j = i + constants[3]; j < size; j++) {
                    Point other = (Point) sorted.elementAt(j);
                    if (smallest.x > other.x) {
                        sorted.setElementAt(smallest, j);
                        sorted.setElementAt(other, i);
                        smallest = other;
                    }
                }
            }
        }
        this.nodes = nodes;
        this.head = head;
        // There is one list per node, and the head goes into the first list.
        this.segments = new SyncVector[nodes.size()];
        for (int i = constants[1]; i < this.segments.length; i++) {
            this.segments[i] = new SyncVector();
        }
        head.kind = (byte) constants[8];
        this.segments[constants[1]].addElement(head);
        // constants[8] serves as the "no target yet" marker, and it matches the reset value of
        // weight and kind.
        int targetIdx = constants[8];
        for (int i = constants[1]; i < nodes.size(); i++) {
            int originX = head.x;
            int originY = head.y;
            // In circular mode each walk after the first starts at the previous node, chaining
            // node to node; otherwise every walk starts at the head.
            if (circular && targetIdx != constants[8]) {
                Point prev = (Point) nodes.elementAt(targetIdx);
                originX = prev.x;
                originY = prev.y;
            }
            if (circular) {
                targetIdx++;
            } else {
                // Pick a random node that has not been reached yet
                SyncVector vec = nodes;
                // Counts the unreached nodes (weight equal to the marker), picks one at random,
                // and marks it reached with constants[1]. For example, with unreached nodes at
                // indices 1 and 4 and randomInt returning 1, index 4 is chosen.
                int candidates = constants[1];
                for (int j = constants[1]; j < vec.size(); j++) {
                    Point p = (Point) vec.elementAt(j);
                    if (p.weight == constants[8]) {
                        candidates++;
                    }
                }
                if (candidates != 0) {
                    int chosen = MathUtil.randomInt(candidates);
                    int counter = constants[1];
                    targetIdx = constants[8];
                    for (int j = constants[1]; j < vec.size(); j++) {
                        Point p = (Point) vec.elementAt(j);
                        if (p.weight == constants[8]) {
                            if (chosen == counter) {
                                p.weight = (short) constants[1];
                                targetIdx = j;
                                break;
                            }
                            counter++;
                        }
                    }
                } else {
                    targetIdx = constants[8];
                }
            }
            // slot is the index of the current last element in this list. It is passed to the
            // first walk point and then incremented, so each later point gets the index of the
            // point before it.
            int slot = this.segments[targetIdx].size() - constants[3];
            Point target = (Point) nodes.elementAt(targetIdx);
            // Computes the angle from the origin to the target from the x difference and the
            // negated y difference.
            int angle = MathUtil.atan2(target.x - originX, -(target.y - originY));
            int radius = MathUtil.randomInt(constants[9]) + constants[10];
            int spur = constants[1];
            // spur starts at 0, so the first point lies on the origin. Each later point sits spur
            // * radius away along the target angle minus constants[11] plus
            // randomInt(constants[10]), and the sin and cos products are shifted right by
            // constants[10] bits.
            while (true) {
                int heading = constants[1];
                if (spur != 0) {
                    heading = (angle - constants[11]) + MathUtil.randomInt(constants[10]);
                }
                int normalized = MathUtil.normalizeAngle(heading);
                int maxSeek = (radius * spur * MathUtil.sin(normalized)) >> constants[10];
                int offY = (-(radius * spur * MathUtil.cos(normalized))) >> constants[10];
                Point node = new Point(originX + maxSeek, originY + offY, slot++);
                this.segments[targetIdx].addElement(node);
                // With the target at distance D, the walk stops at the first point whose distance
                // from the origin is D - constants[12] or more.
                if (MathUtil.distance(originX, originY, originX + maxSeek, originY + offY)
                        >= (MathUtil.distance(originX, originY, target.x, target.y) - constants[12])) {
                    break;
                }
                spur++;
            }
        }
        // Finishes each list. The node's link is pointed at the last walk point, and a copy of the
        // node with the marker weight is appended so that it is drawn as main path. Each walk
        // point from index constants[3] on then gets randomInt(constants[0]) forks.
        for (int i = constants[1]; i < this.segments.length; i++) {
            int count = this.segments[i].size();
            Point end = (Point) nodes.elementAt(i);
            end.kind = (byte) (this.segments[i].size() - constants[3]);
            end.weight = (short) constants[8];
            Point endCopy = new Point(end.x, end.y, end.kind);
            endCopy.weight = (short) constants[8];
            this.segments[i].addElement(endCopy);
            for (int k = constants[3]; k < count; k++) {
                Point p = (Point) this.segments[i].elementAt(k);
                int branches = MathUtil.randomInt(constants[0]);
                for (int b = constants[1]; b < branches; b++) {
                    int angle = constants[13] + MathUtil.randomInt(constants[13]);
                    int spur = constants[11] + MathUtil.randomInt(constants[10]);
                    int offX = (spur * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> constants[10];
                    int offY = (-(spur * MathUtil.cos(MathUtil.normalizeAngle(angle)))) >> constants[10];
                    // Forks link to walk point k and get weight constants[1], so draw paints them
                    // only in the first colour.
                    Point fork = new Point(p.x + offX, p.y + offY, k);
                    fork.weight = (short) constants[1];
                    this.segments[i].addElement(fork);
                }
            }
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        // Resets the per-frame line counter and cycles phase through constants[15] values before
        // drawing.
        this.segmentCounter = constants[1];
        this.phase += constants[3];
        if (this.phase >= constants[15]) {
            this.phase = constants[1];
        }
        if (this.segments != null) {
            for (int i = constants[1]; i < this.segments.length; i++) {
                for (int k = constants[1]; k < this.segments[i].size(); k++) {
                    Point p = (Point) this.segments[i].elementAt(k);
                    // Link indices outside the list are skipped, so only properly linked points
                    // produce lines.
                    if (p.kind < 0 || p.kind >= this.segments[i].size()) continue;
                    Point q = (Point) this.segments[i].elementAt(p.kind);
                    // Both ends must be in view. Main-path points (marker weight) get an extra
                    // line offset by constants[3] to the left in the second colour, and one to the
                    // right as well in the animated looping mode.
                    if (Engine.isInView(p.x, p.y) && Engine.isInView(q.x, q.y)) {
                        g.setColor(this.colors[constants[1]]);
                        g.drawLine(p.x, p.y, q.x, q.y);
                        if (p.weight == constants[8]) {
                            g.setColor(this.colors[constants[3]]);
                            g.drawLine(p.x - constants[3], p.y, q.x - constants[3], q.y);
                            if (this.looping && this.animating) {
                                g.drawLine(p.x + constants[3], p.y, q.x + constants[3], q.y);
                            }
                        }
                    }
                    // The animated looping mode reveals the figure gradually. Drawing stops once
                    // stopAt points have been counted across the lists, whether visible or not,
                    // and stopAt grows by constants[5] each frame until update resets it.
                    if (this.looping && this.animating) {
                        this.segmentCounter += constants[3];
                        if (this.segmentCounter >= this.stopAt) {
                            this.stopAt += constants[5];
                            return;
                        }
                    }
                }
                // After each list, the matching node's state counter advances and wraps to
                // constants[1] at constants[15].
                Point anchor = (Point) this.nodes.elementAt(i);
                Point end = anchor;
                anchor.state += constants[3];
                if (end.state >= constants[15]) {
                    end.state = (byte) constants[1];
                }
            }
        }
    }

    // Packs every four characters of the decoded string into one int.
    private static void initConstants() {
        if (guardFlag != guardFlag) guardFlag = guardFlag;
        String encoded = constantsString;
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // The first character lands in the top 8 bits, so codes 0, 0, 0, 7 give 7 and codes 0,
            // 0, 1, 0 give 256.
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt((i * 4) + 1) << 16) | (encoded.charAt((i * 4) + 2) << 8) | encoded.charAt((i * 4) + 3);
        }
    }
}
