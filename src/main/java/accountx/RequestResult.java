package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResult implements JsonResult2 {
	private ServiceCache.ServiceEntry<AccountServiceInfo> request = null;
	private String type;

	public RequestResult(ServiceCache.ServiceEntry<AccountServiceInfo> request, String type) {
		this.request = request;
		this.type = type;
	}

	private JSONObject buildErrorJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("msg", "ServerInfo is Empty");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
		}
		return jsonObject;
	}

	private JSONObject buildSuccessJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("uid", this.request.uid);
			jsonObject.put("package", this.request.service.packageName);
			jsonObject.put("svc_v", this.request.service.svcVersion);
			jsonObject.put("rv", this.request.service.rv);
			jsonObject.put("fit", this.request.service.fit);
			jsonObject.put("fct", this.request.service.fct);
			jsonObject.put("fmt", this.request.service.fmt);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e2) {
		}
		return jsonObject;
	}

	@Override
	public JSONObject toJson() {
		if (this.request != null) {
			return buildSuccessJson();
		}
		return buildErrorJson();
	}
}
