/*
 * Plain holder pairing an int value with a label and hint text.
 */
package unnamed;

public final class Option {
  public int value;
  public String label;
  public String hint;
}
