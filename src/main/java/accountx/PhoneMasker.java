/*
 * Masks the middle of an all-digit phone string and keeps digits at each end. Non-numeric input
 * comes back unchanged, and null or empty input becomes an empty string.
 */
package accountx;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PhoneMasker {

    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }

        Pattern numPattern = Pattern.compile("^[\\+]?[0-9]*$");
        boolean isNumber = numPattern.matcher(phone).matches();
        if (!isNumber) {
            return phone;
        }

        Pattern pattern = Pattern.compile(phone.startsWith("+") ? "^\\+86[0-9]{11}$" : "^[0-9]{11}$");
        boolean match = pattern.matcher(phone).matches();
        // Eleven digits keep their first three and last three around five stars, e.g.
        // "12345678901" becomes "123*****901"; a "+86" prefix is kept in front.
        if (match) {
            StringBuilder resultBuilder = new StringBuilder();
            if (phone.startsWith("+")) {
                resultBuilder.append("+86");
                phone = phone.substring(3);
            }
            resultBuilder.append(phone.substring(0, 3));
            resultBuilder.append("*****");
            resultBuilder.append(phone.substring(phone.length() - 3));
            return resultBuilder.toString();
        } else {
            // Other numeric input: "+1234567890" gives a rest of length 10, step 3, startIndex 7
            // and endIndex 4, so the result is "+123", five stars and "890".
            String rest = phone.substring(1);
            int len = rest.length();
            int step = len / 3;
            int startIndex = len - step;
            int endIndex = len - 2 * step;

            StringBuilder builder = new StringBuilder();
            builder.append("+");
            builder.append(rest.substring(0, step));
            for (int i = 0; i <= endIndex; ++i) {
                builder.append("*");
            }
            builder.append(rest.substring(startIndex));
            return builder.toString();
        }
    }
}
