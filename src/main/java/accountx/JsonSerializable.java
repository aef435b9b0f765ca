/*
 * Contract for report bodies: getBody returns the serialized string that ErrorReporter sends as
 * log_msg.
 */
package accountx;

public interface JsonSerializable {

    /**
     * 该方法用于序列化对象到字符串，可以在此方法中序列化java对象为json字符串
     * @return 返回序列化后的字符串
     */
    String getBody();
}
