/*
 * Plain holder for a skill's id, offset and label, with no behaviour.
 */
package unnamed;

public final class SkillTemplate {
    public int id;
    public int offset;
    public String label;
}
