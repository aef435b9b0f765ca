/*
 * Delivers a fetched captcha image, or an error code on failure.
 */
package accountx;

public interface CaptchaCallback {

    void onSuccess(CaptchaImage captcha);

    void onFailure(int errorCode);
}
