/*
 * Contract for building a map of string request parameters from optional extra data.
 */
package accountx;

import java.util.Map;

public interface ParamsBuilder {
    Map<String, String> buildParams(Map<String, String> extendedData);
}
