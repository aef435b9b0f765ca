package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult implements JsonSerializable
{
	ServiceCache.ServiceEntry<AccountServiceInfo> request;
	String errorMsg;
	String type;

	public ErrorResult(ServiceCache.ServiceEntry<AccountServiceInfo> request, String type, String errorMsg) {
		this.request = request;
		this.type = type;
		this.errorMsg = errorMsg;
	}

	@Override
	public String getBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("errorMsg", this.errorMsg);
			if(request != null) {
				jsonObject.put("uid", request.uid);
				jsonObject.put("package", request.service.packageName);
				jsonObject.put("svc_v", request.service.svcVersion);
				jsonObject.put("rv", request.service.rv);
				jsonObject.put("fit", request.service.fit);
				jsonObject.put("fct", request.service.fct);
				jsonObject.put("fmt", request.service.fmt);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return jsonObject.toString();
	}

}
