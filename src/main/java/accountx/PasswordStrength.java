/*
 * Rates a password with an integer code and checks an account string against a regular expression.
 * checkStrength runs its tests in a fixed order and returns the first failing code, so a short
 * all-digit password reports 3 rather than 7 or 8. The private helpers read charAt(0) and assume a
 * non-empty string, which the earlier checks guarantee.
 */
package accountx;

import android.text.TextUtils;

/**
 * 检验密码的强度
 *
 */
public class PasswordStrength {

    /**
     * 通用密码判断 请勿删除。
     **/
    private static final String[] COMMON_PASSWORDS = {
            "asdasd", "asdfgh", "asdfghjkl", "Iloveyou","qwerty", "Password",
            "Passwd", "Woaini", "Wodemima", "Woaiwojia", "zxcvbn", "tamade",
            "nimade", "123abc", "0123456", "0123456789", "100200",
            "102030", "121212", "111222", "115415", "123000", "123123",
            "123789", "12301230", "123321", "123456", "1234560",
            "123465", "1234567", "12345678", "123456789", "1234567890",
            "123123123", "1314520", "1314521", "147258369", "147852369",
            "159357", "168168", "201314", "211314", "321321", "456456",
            "4655321", "521521", "5201314", "520520", "741852", "741852963",
            "7758258", "7758521", "654321", "852963", "987654", "963852741",
            "000000", "111111", "11111111", "112233", "666666", "888888",
            "abcdef", "abcabc", "abc123", "a1b2c3", "aaa111", "123qwe",
            "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou",
            "1qaz2wsx", "qwertyuiop", "qq123456", "1q2w3e4r", "123456abc",
            "abc123456", "qazwsxedc", "1q2w3e4r5t"};


    /**
     * 0 通过 1 > password is null. 2 > password is empty. 3 > password
     * length less than 8 chars. 4 > password length greater than 20 chars. 5
     * > still don't support chinese language. 6 > the password is repeated.
     * 7 > the password is sequential. 8 > the password is more like a
     * common password.
     */
    public static final int checkStrength(String str) {

        // Null and empty come first because isRepeated and isSequential index the first character.
        if (str == null) {
            return 1;
        } else if (TextUtils.isEmpty(str)) {
            return 2;
        } else if (str.length() < 8) {
            return 3;
        } else if (str.length() > 20) {
            return 4;
        } else if (containsChinese(str)) {
            // One character repeated 8 to 20 times, such as "aaaaaaaa", gives 6 before any
            // sequence check.
            return 5;
        } else if (isRepeated(str)) {
            return 6;
        } else if (isAlphanumeric(str)) {

            // Ascending means each char code is exactly one above the previous, as in "12345678"
            // or "abcdefgh". Descending is the reverse, as in "87654321".
            if (isSequential(str, true)) {
                return 7;
            }

            if (isSequential(str, false)) {
                return 7;
            }

        }


        // The match is exact and case-sensitive. Many listed entries are shorter than 8
        // characters, so they are already rejected with 3 before reaching here.
        for (int i = 0; i < COMMON_PASSWORDS.length; i++) {
            if (COMMON_PASSWORDS[i].equals(str)) {
                return 8;
            }
        }
        return 0;
    }


    /**
     * @return 0 接受,
     * 1,字符串为null
     * 2,字符串为空
     * 3,格式不匹配
     */
    public static final int matchesPattern(String accStr, String accPattern) {

        if (accStr == null) {
            return 1;
        }
        // Leading and trailing whitespace is removed before both the empty test and the match, so
        // "   " returns 2.
        String trimmed = accStr.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return 2;
        }
        String pattern = accPattern;
        if (TextUtils.isEmpty(accPattern)) {
            // The default pattern accepts exactly 11 digits. Any 11-digit string passes, and a
            // 10-digit one returns 3.
            pattern = "\\s*[0-9]{11}";
        }
        // A pattern wrapped in slashes, such as "/[a-z]+/", has them stripped, so slash-delimited
        // literals work.
        if (pattern.startsWith("/") && pattern.endsWith("/")) {

            pattern = pattern.substring(1, pattern.length() - 1);
        }
        // String.matches requires the whole trimmed string to match, not just part of it.
        boolean pass = trimmed.matches(pattern);
        return pass ? 0 : 3;
    }

    /**
     * 根据Unicode编码判断中文汉字
     */
    private static boolean isChinese(char c) {
        String text = String.valueOf(c);
        // Covers only the range U+4E00 to U+9FA5. Other CJK characters and CJK punctuation do not
        // count as Chinese.
        return text.matches("[\u4e00-\u9fa5]");
    }

    //连续字符判断，ascending 为 true 时判断递增，否则判断递减
    private static final boolean isSequential(String str, boolean ascending) {

        char cur = str.charAt(0);

        for (int i = 1; i < str.length(); i++) {

            char next = str.charAt(i);


            if (ascending) {
                // Compares raw char codes, so a change of case breaks a run: "abcDefgh" is not
                // sequential.
                if (next - cur != 1) {
                    return false;
                }
            } else {
                if ((cur - next) != 1) {
                    return false;
                }

            }


            cur = next;
        }


        return true;
    }

    /** 判断是否包含汉字 **/
    private static boolean containsChinese(String str) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (isChinese(ch)) {
                return true;
            }
        }
        return false;
    }

    /** 判断是否为同一字符重复 **/
    private static final boolean isRepeated(String str) {
        char first = str.charAt(0);
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != first) {
                return false;
            }
        }

        return true;
    }

    /** 判断是否数字或字母组合 **/
    private static final boolean isAlphanumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isLetterOrDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
