/*
 * A Parcelable user-info request. It is written as method, q, t, then the params map, and the
 * Parcel constructor reads the fields back in that order.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

import java.util.Map;

/**
 * A user-info request: the server method (such as "UserIntf.modifyNickName"), the user's Q and T
 * cookies and the method's params (such as nickname).
 */
@Keep
public class QucReqParams implements Parcelable {
    public String method;
    public String q;
    public String t;
    /**
     * May be null, which parcels and reads back as null.
     */
    public Map<String, String> params;

    public QucReqParams() {
    }

    @SuppressWarnings("unchecked")
    protected QucReqParams(Parcel in) {
        method = in.readString();
        q = in.readString();
        t = in.readString();
        // Comes back as a HashMap whatever Map type was written; String's loader is enough for
        // string keys and values.
        params = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeMap(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QucReqParams> CREATOR = new Creator<QucReqParams>() {
        @Override
        public QucReqParams createFromParcel(Parcel in) {
            return new QucReqParams(in);
        }

        @Override
        public QucReqParams[] newArray(int size) {
            return new QucReqParams[size];
        }
    };
}
