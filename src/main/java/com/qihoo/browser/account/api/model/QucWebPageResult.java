/*
 * Parcelable result of an account web page, rebuilt on the receiving side through CREATOR. The
 * three ints are written first and the four strings after them, and the Parcel constructor reads
 * them back in that same sequence.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * How an account web page ended: the page's url, the request code and the sheet's result code,
 * with the Q, T and callback url the page handed back.
 */
@Keep
public class QucWebPageResult implements Parcelable {
    public int code;
    public int requestCode;
    public int resultCode;
    public String url;
    public String q;
    public String t;
    public String callbackUrl;

    public QucWebPageResult() {
    }

    /**
     * Mirrors writeToParcel field for field: code, requestCode, resultCode, then url, q, t,
     * callbackUrl. Reordering either method alone shifts every later field.
     */
    protected QucWebPageResult(Parcel in) {
        code = in.readInt();
        requestCode = in.readInt();
        resultCode = in.readInt();
        url = in.readString();
        q = in.readString();
        t = in.readString();
        callbackUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeString(url);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeString(callbackUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this static field under this exact name, since
     * Parcel.readParcelable finds it by reflection.
     */
    public static final Creator<QucWebPageResult> CREATOR = new Creator<QucWebPageResult>() {
        @Override
        public QucWebPageResult createFromParcel(Parcel in) {
            return new QucWebPageResult(in);
        }

        @Override
        public QucWebPageResult[] newArray(int size) {
            return new QucWebPageResult[size];
        }
    };
}
