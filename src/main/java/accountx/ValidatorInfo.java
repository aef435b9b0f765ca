/*
 * Holds a client package's validation record: an id, flag bits, a values int and a body string,
 * plus a state bit. fromPackage sets that bit on a placeholder with empty fields. ValidatorTools
 * stores this placeholder for packages that fail verification and saves it as "rejected".
 */
package accountx;

public class ValidatorInfo {
    private final int id;
    private final String body;
    private final int flags;
    private final int values;
    /**
     * Bit 0x01 is set only by fromPackage.
     */
    private int state = 0;

    public ValidatorInfo(int id, int flags, int codeNVersion,
            String signature) {
        this.id = id;
        this.flags = flags;
        this.values = codeNVersion;
        this.body = signature;
    }

    public static final boolean hasLowBit(int value) {
        // True for odd values.
        return (value & 1) != 0;
    }

    public int getId() {
        return id;
    }

    public int getFlags() {
        return flags;
    }

    public int getValues() {
        return values;
    }

    public String getBody() {
        return body;
    }

    public boolean hasFlag1() {
        return (flags & 0x01) != 0;
    }

    public boolean hasFlag2() {
        return (flags & 0x02) != 0;
    }

    public boolean hasFlag4() {
        return (flags & 0x04) != 0;
    }

    public boolean hasFlag8() {
        return (flags & 0x08) != 0;
    }

    /**
     * True only for records built by fromPackage, which ValidatorTools treats as rejected.
     */
    public boolean isFromPackage() {
        return (state & 0x01) != 0;
    }

    public static ValidatorInfo fromPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        int id = packageName.hashCode();
        ValidatorInfo v = new ValidatorInfo(id, 0, 0, "");
        v.state = 0x01;
        return v;
    }
}
