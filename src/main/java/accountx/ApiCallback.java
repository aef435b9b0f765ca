/*
 * Receives a parsed account reply, or an error that may carry it.
 */
package accountx;

public interface ApiCallback {

    void onSuccess(GenericResponse response);

    void onError(int type, int errNo, String error, GenericResponse response);
}
