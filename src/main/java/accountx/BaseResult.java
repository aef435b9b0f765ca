/*
 * Abstract base giving result types headers and the response mode.
 */
package accountx;

import okhttp3.Headers;

public abstract class BaseResult {
    public abstract Headers getHeaders();

    public abstract Request2.ResponseMode getSource();
}
