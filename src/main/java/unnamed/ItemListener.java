/*
 * Callback that receives a dispatched button's action code and its user data.
 */
package unnamed;

public interface ItemListener {
    void onAction(int actionCode, Object param);
}
