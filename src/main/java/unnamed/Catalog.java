package unnamed;

/**
 * Static holder only; definitions stays null until something assigns it.
 */
public final class Catalog {
    // The skill templates, by skill index
    public static SkillTemplate[] definitions;
}
