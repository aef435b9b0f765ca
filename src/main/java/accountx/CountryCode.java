/*
 * Parcelable value object for one row of a grouped country list. The public four-argument
 * constructor builds a country row. The group-only constructor builds a header row with empty
 * name, code and pattern. Both go through the private constructor, which is also what CREATOR
 * uses, so the header flag survives a trip through a Parcel. writeToParcel and createFromParcel
 * handle the five fields in the same fixed order. The fields are final, so a CountryCode never
 * changes after it is built.
 */
package accountx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country's calling code with the pattern its phone numbers match, in its group of the country
 * list; or, built from a group key alone, the header row of that group.
 */
public class CountryCode implements Parcelable {

    private final String name;
    private final String code;
    private final String pattern;
    private final String groupName;
    /**
     * This is true only for rows built by the group-only constructor or read back from a parcel
     * that carried 1. It is the one field that tells header rows from country rows.
     */
    private final boolean groupHeader;

    public CountryCode(String name, String code, String pattern, String groupName) {
        this(name, code, pattern, groupName, false);
    }

    /**
     * The header row of a group.
     */
    public CountryCode(String groupName) {
        // A header row uses empty strings rather than null, so its name, code and pattern getters
        // return "".
        this("", "", "", groupName, true);
    }

    private CountryCode(String name, String code, String pattern, String groupName, boolean groupHeader) {
        this.name = name;
        this.code = code;
        this.pattern = pattern;
        this.groupName = groupName;
        this.groupHeader = groupHeader;
    }

    public String getName() {
        return name;
    }

    /**
     * The calling code, e.g. "+86".
     */
    public String getCode() {
        return code;
    }

    /**
     * The regular expression a phone number of this country matches.
     */
    public String getPattern() {
        return pattern;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(pattern);
        dest.writeString(groupName);
        // The boolean goes last as an int, 1 or 0. createFromParcel reads it last and treats any
        // non-zero value as true.
        dest.writeInt(groupHeader ? 1 : 0);
    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four strings are read in exactly the
            // order they were written: name, code, pattern, groupName.
            return new CountryCode(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt() != 0);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
