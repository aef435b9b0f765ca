package accountx;

/**
 * Pairs a package name with a CountryCode. Both are fixed at construction and may be null.
 */
public class LoginRecord
{
    private String packageName;
    private CountryCode loginInfo;

    public LoginRecord(String packageName, CountryCode loginInfo) {
        this.packageName = packageName;
        this.loginInfo = loginInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public CountryCode getInfo() {
        return loginInfo;
    }
}
