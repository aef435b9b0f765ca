/*
 * Returns extra key–value pairs for a given action name.
 */
package accountx;

import java.util.Map;

public interface HeaderProvider {

    Map<String, String> getExtraParams(String action);

}
