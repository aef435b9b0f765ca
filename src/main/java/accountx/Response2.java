/*
 * Parcelable reply to a messenger call, carrying an int code, an error string and a map of data.
 * Responses are made through Builder.create() and travel by parcel; writeToParcel and the parcel
 * constructor use the same order, code, error, data, since values are read back by position.
 */
package accountx;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Response2 implements Parcelable {

	private final int code;
	private final String error;
	private final Map data;

	public static final Parcelable.Creator<Response2> CREATOR = new Parcelable.Creator<Response2>() {
		@Override
		public Response2 createFromParcel(Parcel in) {
			return new Response2(in);
		}

		@Override
		public Response2[] newArray(int size) {
			return new Response2[size];
		}
	};

	private Response2(Parcel in) {
		code = in.readInt();
		error = in.readString();
		// The map and its values are read with this class's loader, and readHashMap yields a
		// HashMap whatever Map type was written.
		data = in.readHashMap(getClass().getClassLoader());
	}

	private Response2(String dispatchInstance, String dispatcherName, String signature, int code, String error, Map data) {
		this.code = code;
		// A null error is replaced by an empty string, so toString and the parcel carry a string.
		this.error = error == null ? "" : error;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public Map getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Response{" +
				"code=" + code +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(error);
		dest.writeMap(data);
	}

	public static final class Builder {
		/**
		 * Stays 0 when setCode is never called.
		 */
		private int code;
		private String error;
		private Map data;
		private String signature;
		private String dispatchInstance;
		private String dispatcherName;

		private Builder() {
		}

		public static Builder create() {
			return new Builder();
		}

		public Builder setCode(int code) {
			this.code = code;
			return this;
		}

		public Builder setError(String error) {
			this.error = error;
			return this;
		}

		public Builder setData(Map data) {
			this.data = data;
			return this;
		}

		public Response2 build() {
			return new Response2(dispatchInstance, dispatcherName, signature, code, error, data);
		}
	}
}
