/*
 * Persists the selected country in the private "country_info" preferences file, either as separate
 * name, code and pattern keys or as one JSON string, and supplies a built-in default.
 * resetToDefaultCountry writes that default through the same saveCountry path.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;

public class CountryStore {
    public static CountryCode getDefaultCountry(Context context) {
        // The default uses dial code +86 and a pattern of optional leading whitespace followed by
        // exactly 11 digits; the fourth argument is empty.
        return new CountryCode(context.getResources().getString(AccountResources.StringRes.qihoo_accounts_default_country_name), "+86", "\\s*[0-9]{11}", "");
    }

    public static void saveCountry(Context context, CountryCode country) {
        SharedPreferences.Editor editor = context.getSharedPreferences("country_info", Context.MODE_PRIVATE).edit();
        editor.putString("country_name", country.getName());
        editor.putString("country_code", country.getCode());
        editor.putString("country_pattern", country.getPattern());
        editor.apply();
    }

    public static void saveCountryJson(Context context, String countryJson) {
        context.getSharedPreferences("country_info", Context.MODE_PRIVATE).edit().putString("country_info", countryJson).apply();
    }

    public static String loadCountryJson(Context context) {
        // Returns an empty string when no JSON has been saved.
        return context.getSharedPreferences("country_info", Context.MODE_PRIVATE).getString("country_info", "");
    }

    public static void resetToDefaultCountry(Context context) {
        saveCountry(context, getDefaultCountry(context));
    }

}
