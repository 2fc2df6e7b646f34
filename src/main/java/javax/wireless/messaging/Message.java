/*
 * Contract for a wireless message carrying a destination address and timestamp.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
	public void setAddress(String addr);
	public String getAddress();
	public Date getTimestamp();
}
