/*
 * Callback for authorization outcomes: success, an error with two codes and optional data, or the
 * accepted validator info.
 */
package accountx;

import android.os.Bundle;
import android.os.RemoteException;

public interface ValidateCallback {
    void onSuccess(Bundle bundle) throws RemoteException;
    void onError(int errorCode, int extraError, String data) throws RemoteException;
    void onValidated(ValidatorInfo info) throws RemoteException;
}
