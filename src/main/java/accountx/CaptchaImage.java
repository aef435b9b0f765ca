/*
 * Holds captcha image bytes together with the id of that captcha.
 */
package accountx;

public class CaptchaImage {

    public byte[] imageData;
    public String captchaId;

}
