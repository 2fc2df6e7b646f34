package unnamed;

/** Text paired with a kind byte.  */
 
public final class Token {
  
  public String text;
  
  public byte kind;
 
  public Token(final String t, final byte k) {
    this.text = t;
    this.kind = k;
  }
  


}
