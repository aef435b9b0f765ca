package accountx;

public class AccountApi {

    public static int cachedErrno;

    public static String cachedToken;

    public enum ResponseTemplate {
        RESPONSE_INT,
        RESPONSE_BOOL,
        RESPONSE_STRING,
        RESPONSE_JSONOBJECT
    }
}
