/*
 * Receives prefetch outcomes from CarrierLogin; onStart means no login method was configured.
 */
package accountx;

import java.util.HashSet;

public interface PrefetchListener {
    void onStart();

    void onSuccess(HashSet<String> carrierSet);

    void onError(int subCode, int platformCode, String msg);
}
