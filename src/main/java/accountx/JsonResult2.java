/*
 * Lets a result render itself as a JSONObject, which JsonResultList collects into an array.
 */
package accountx;

import org.json.JSONObject;

public interface JsonResult2 {
	public JSONObject toJson();
}
