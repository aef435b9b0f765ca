/*
 * Unwraps a result's payload and hands it to the shared BoxHttpManager, as a GET for profile
 * results and a POST for chain results; the cast throws ClassCastException when the payload has
 * another type.
 */
package accountx;

public class ResultAdapter {
    public static int enqueueProfile(Results.ProfileResult result) {
        return BoxHttpManager.INSTANCE.enqueueGet((LightweightRequest) result.getPayload());
    }

    public static int enqueueChain(Results.ChainResult result) {
        return BoxHttpManager.INSTANCE.enqueuePost((MultipartRequest) result.getPayload());
    }
}
