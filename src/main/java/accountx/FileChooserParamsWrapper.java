/*
 * Holds a platform FileChooserParams under the listener-side type; it overrides nothing, so the
 * params field is its only link to the platform values.
 */
package accountx;

import android.webkit.WebChromeClient;

public class FileChooserParamsWrapper extends com.qihoo.webkit.WebChromeClient.FileChooserParams {
    WebChromeClient.FileChooserParams params;

    public FileChooserParamsWrapper(WebChromeClient.FileChooserParams params) {
        this.params = params;
    }
}
