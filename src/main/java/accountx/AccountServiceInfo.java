/*
 * Describes one installed account service with plain public fields that a finder fills and a
 * selector reads. Nothing is validated, so any field may still be 0 or null. toString shows
 * package and service version, e.g. "com.a v3".
 */
package accountx;

/**
 * An account service found on the device (AccountServiceStore): its package, the service version
 * from its meta-data, and the times ServiceSelector picks by (0 when unknown). fit, fmt and fct
 * are the same times under the names the error reports give them.
 */
public class AccountServiceInfo {
    public String packageName;
    /** The service version, the meta-data com.qihoo360.accounts.service.VERSION. */
    public int svcVersion;
    /** The app's version code. */
    public int rv;
    /** The app's first install time. */
    public long firstSeen;
    /** The app's last update time. */
    public long lastUpdated;
    /** When the service last marked itself in use (InUseMarkerFiles). */
    public long lastChecked;
    public long fit;
    public long fmt;
    public long fct;

    @Override
    public String toString() {
        return packageName + " v" + svcVersion;
    }
}
