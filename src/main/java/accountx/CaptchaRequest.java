/*
 * Fetches a captcha image asynchronously and gives the listener either the image bytes with their
 * server-issued id, or an error code.
 */
package accountx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CaptchaRequest {

    private final Context context;

    private final AccountConfig endpoint;

    private final CaptchaCallback listener;

    public CaptchaRequest(Context context, AccountConfig endpoint, CaptchaCallback listener) {
        this.context = context;
        this.endpoint = endpoint;
        this.listener = listener;
    }

    public final void fetchCaptcha() {
        ApiRequest request = new ApiRequest(this.context, this.endpoint, "UserIntf.getCaptcha");
        // Names the response header to keep. onSuccess reads the captcha id back from it through
        // getFilteredHeaders.
        ArrayList<String> rspHeaders = new ArrayList<>();
        rspHeaders.add("sc");
        new BytesRequestTask(this.context, request, rspHeaders) {

            @Override
            public void onError(Exception exception) {
                // Any exception that is not an AccountException2 is reported with the fixed code
                // 20107.
                int errorCode = exception instanceof AccountException2 ? ((AccountException2) exception).getErrorCode() : 20107;
                listener.onFailure(errorCode);
            }

            @Override
            protected void onSuccess(byte[] imageData) {
                CaptchaImage captchaImage = new CaptchaImage();
                captchaImage.imageData = imageData;
                captchaImage.captchaId = getFilteredHeaders().get("sc");
                listener.onSuccess(captchaImage);
            }
        }.execute(new Void[0]);
    }
}
