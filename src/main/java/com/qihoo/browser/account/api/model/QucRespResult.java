/*
 * A Parcelable answer to a user-info request that carries a method name alongside the outcome. Its
 * six fields are written and read in one fixed order, and code is the only int among them.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * The answer to a QucReqParams: code 0 with the server's data (JSON text) and, after an edit, the
 * session's Q and T; otherwise an error code and message.
 */
@Keep
public class QucRespResult implements Parcelable {
    public String method;
    public int code;
    public String message;
    public String q;
    public String t;
    public String data;

    public QucRespResult() {
    }

    protected QucRespResult(Parcel in) {
        // Same order as writeToParcel: method, code, message, q, t, data. Swapping any two of the
        // string reads would silently swap their values.
        method = in.readString();
        code = in.readInt();
        message = in.readString();
        q = in.readString();
        t = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QucRespResult> CREATOR = new Creator<QucRespResult>() {
        @Override
        public QucRespResult createFromParcel(Parcel in) {
            return new QucRespResult(in);
        }

        @Override
        public QucRespResult[] newArray(int size) {
            return new QucRespResult[size];
        }
    };
}
