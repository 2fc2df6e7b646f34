package unnamed;

/** A step of the follow task that holds it while it is busy; PathFollower asks it on each tick. */
public final class ResourceCache {
    /**
     * Set from outside. While true, the follower hands every tick to this step.
     */
    public static boolean busy;

    /** Returns true when the step takes this tick of the follower. */
    public static boolean handle(PathFollower follower) {
        // The follower argument is ignored, so the result depends on busy alone.
        return busy;
    }
}
