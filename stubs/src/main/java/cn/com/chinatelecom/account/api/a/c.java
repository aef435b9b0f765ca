// Stand-in for a China Telecom SDK internal (cn.com.chinatelecom.account.api.a.c): Base64 text to bytes.
package cn.com.chinatelecom.account.api.a;

import android.util.Base64;

public class c {
    public static byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
