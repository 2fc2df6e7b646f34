package unnamed;

/**
 * Static setting holder; maxGroupSize stays zero until it is assigned.
 */
public final class Config {
    // How many nearby characters go into one exchange
    public static int maxGroupSize;
}
