/*
 * Maps a host flavor string to one of the fixed build flavors, falling back to OFFICIAL.
 */
package accountx;

public enum BuildFlavor {
    OFFICIAL("official"),

    MINI("mini"),

    BUGLY("bugly"),

    LLQ("llq"),

    LLQ_MINI("llq_mini"),

    CLEAN_TAB_MINI("clean_tab_mini"),

    XIGUA_TAB("jump_xigua_video_mini");

    private BuildFlavor(String value) {
        this.value = value;
    }

    private String value;

    /**
     * Matches each constant's value ignoring case, so "LLQ_Mini" yields LLQ_MINI; null or unknown
     * text yields OFFICIAL.
     */
    public static BuildFlavor parse(String str) {
        for (BuildFlavor bf : BuildFlavor.values()) {
            if (str != null && bf.value.compareToIgnoreCase(str) == 0) {
                return bf;
            }
        }
        return BuildFlavor.OFFICIAL;
    }
}
