/*
 * Receives the outcome of an SMS code request, including captcha and verification demands.
 */
package accountx;

public interface SmsCodeCallback {

    void onSuccess(ConsumeResponse response);

    void onError(int type, int errorCode, String errorMessage);

    void onCaptchaRequired();

    void onVerifyRequired();

}
