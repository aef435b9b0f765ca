/*
 * Client contract: execute streams the response body to the callback set earlier; getCharset names
 * the body's encoding.
 */
package accountx;

public interface HttpClient2 {

    void execute() throws AccountException2;
    void setCallback(StreamCallback callback);
    String getCharset();

}
