/*
 * Parcelable request naming a module, a method, a signature and an argument array, sent across a
 * messenger channel. Callers build one through Builder, and the private parcel constructor
 * rebuilds it on the receiving side. writeToParcel and the parcel constructor must keep the same
 * field order, module, method, signature, args, because Parcel reads values back by position.
 */
package accountx;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Request4 implements Parcelable {

	private final String module;
	private final String method;
	private final Object[] args;
	private final String signature;

	public static final Parcelable.Creator<Request4> CREATOR = new Parcelable.Creator<Request4>() {
		@Override
		public Request4 createFromParcel(Parcel in) {
			return new Request4(in);
		}

		@Override
		public Request4[] newArray(int size) {
			return new Request4[size];
		}
	};

	private static final Object[] EMPTY_ARGS = new Object[0];

	private Request4(Parcel in) {
		module = in.readString();
		method = in.readString();
		signature = in.readString();
		// Arguments are unmarshalled with this class's loader, so their classes must be visible to
		// it.
		args = in.readArray(getClass().getClassLoader());
	}

	private Request4(String module, String method, Object[] args, String signature) {
		this.module = module;
		this.method = method;
		// A null args becomes the shared empty array, so getArgs on a request made by build never
		// returns null.
		this.args = args == null ? EMPTY_ARGS : args;
		this.signature = signature;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getModule() {
		return module;
	}

	public String getMethod() {
		return method;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public Object[] getArgs() {
		return args;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Request{" +
				"module='" + module + '\'' +
				", method='" + method + '\'' +
				", signature='" + signature + '\'' +
				", args=" + Arrays.toString(args) +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(module);
		dest.writeString(method);
		dest.writeString(signature);
		dest.writeArray(args);
	}

	public static final class Builder {
		private String module;
		private String method;
		private Object[] args;
		private String signature;

		private Builder() {
		}

		public Builder setModule(String module) {
			this.module = module;
			return this;
		}

		public Builder setMethod(String method) {
			this.method = method;
			return this;
		}

		public Builder setArgs(Object[] args) {
			this.args = args;
			return this;
		}

		public Request4 build() {
			// Fields never set stay null, except args, which the constructor replaces with the
			// empty array.
			return new Request4(module, method, args, signature);
		}

		public Builder setSignature(String signature) {
			this.signature = signature;
			return this;
		}
	}
}
