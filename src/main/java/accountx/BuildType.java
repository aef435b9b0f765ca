/*
 * Maps a host build-type string to one of the fixed build types, defaulting to RELEASE.
 */
package accountx;

public enum BuildType {
    RELEASE("release"),

    RELEASE_LOG("releaseLog"),

    DEBUG("debug");

    private BuildType(String value) {
        this.value = value;
    }

    private String value;

    /**
     * Matches values ignoring case, so "RELEASELOG" yields RELEASE_LOG; null or unmatched input
     * yields RELEASE.
     */
    public static BuildType parse(String str) {
        for (BuildType bt : BuildType.values()) {
            if (str != null && bt.value.compareToIgnoreCase(str) == 0) {
                return bt;
            }
        }
        return BuildType.RELEASE;
    }
}
