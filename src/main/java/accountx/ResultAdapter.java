package accountx;

public class ResultAdapter {
    public static int enqueueProfile(Results.ProfileResult resultPayload) {
        return BoxHttpManager.INSTANCE.enqueueGet((LightweightRequest) resultPayload.getPayload());
    }

    public static int enqueueChain(Results.ChainResult resultPayload) {
        return BoxHttpManager.INSTANCE.enqueuePost((MultipartRequest) resultPayload.getPayload());
    }
}
