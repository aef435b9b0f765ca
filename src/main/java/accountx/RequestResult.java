/*
 * Builds the JSON for one service entry. With an entry it lists type, uid, package and version
 * fields; without one it holds type and a fixed message.
 */
package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResult implements JsonResult2 {
	private ServiceCache.ServiceEntry<AccountServiceInfo> entry = null;
	private String type;

	public RequestResult(ServiceCache.ServiceEntry<AccountServiceInfo> entry, String type) {
		this.entry = entry;
		this.type = type;
	}

	private JSONObject buildErrorJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("msg", "ServerInfo is Empty");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return jsonObject;
	}

	private JSONObject buildSuccessJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("uid", this.entry.uid);
			jsonObject.put("package", this.entry.service.packageName);
			jsonObject.put("svc_v", this.entry.service.svcVersion);
			jsonObject.put("rv", this.entry.service.rv);
			jsonObject.put("fit", this.entry.service.fit);
			jsonObject.put("fct", this.entry.service.fct);
			jsonObject.put("fmt", this.entry.service.fmt);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return jsonObject;
	}

	@Override
	public JSONObject toJson() {
		if (this.entry != null) {
			return buildSuccessJson();
		}
		return buildErrorJson();
	}
}
