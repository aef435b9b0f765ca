/*
 * Lazily created singleton that answers flag checks: with no policy set every flag counts as
 * enabled, otherwise the policy decides.
 */
package accountx;

public class PolicyHolder implements Marker {
    private static PolicyHolder instance = null;
    private Policy policy = null;

    private PolicyHolder() {
    }

    public static PolicyHolder getInstance() {
        if (instance == null) {
            instance = new PolicyHolder();
        }
        return instance;
    }

    public boolean isEnabled(int flag) {
        if (this.policy == null) {
            return true;
        }
        return this.policy.isEnabled(flag);
    }
}
