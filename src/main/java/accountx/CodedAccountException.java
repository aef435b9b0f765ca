/*
 * Account exception that carries an integer code alongside its reason message.
 */
package accountx;

public class CodedAccountException extends AccountException3 {

    private final int code;

    public CodedAccountException(String reason, int code) {
        super(reason);
        this.code = code;
    }
}
