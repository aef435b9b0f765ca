/*
 * Serializes an error report as a JSON object string with type and errorMsg, plus the entry's uid,
 * package and version fields when an entry is given.
 */
package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult implements JsonSerializable
{
	ServiceCache.ServiceEntry<AccountServiceInfo> entry;
	String errorMsg;
	String type;

	public ErrorResult(ServiceCache.ServiceEntry<AccountServiceInfo> entry, String type, String errorMsg) {
		this.entry = entry;
		this.type = type;
		this.errorMsg = errorMsg;
	}

	@Override
	public String getBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("errorMsg", this.errorMsg);
			if(entry != null) {
				jsonObject.put("uid", entry.uid);
				jsonObject.put("package", entry.service.packageName);
				jsonObject.put("svc_v", entry.service.svcVersion);
				jsonObject.put("rv", entry.service.rv);
				jsonObject.put("fit", entry.service.fit);
				jsonObject.put("fct", entry.service.fct);
				jsonObject.put("fmt", entry.service.fmt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

}
