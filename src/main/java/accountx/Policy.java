/*
 * Base policy whose default isEnabled answers true for every id.
 */
package accountx;

public abstract class Policy {
    public boolean isEnabled(int id) {
        return true;
    }
}
