/*
 * Carries what is needed to open an account web page between components as a Parcelable.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in that same order. CREATOR is what Android looks up to rebuild an instance or an array of them.
 */
package com.qihoo.browser.account.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * An account web page to open: its url and title, the user's Q, T and qid, extra arguments for the
 * sheet and the request code the result comes back with.
 */
@Keep
public class QucWebPageParams implements Parcelable {
    public String url;
    public String title;
    public String q;
    public String t;
    public String qid;
    public Bundle extras;
    public int requestCode;

    public QucWebPageParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means adding
     * it at the same position in both methods; otherwise every later value is read from the wrong
     * place.
     */
    protected QucWebPageParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        q = in.readString();
        t = in.readString();
        qid = in.readString();
        // The class's own loader is handed to the Bundle so that custom Parcelable values inside
        // it can be unparceled later.
        extras = in.readBundle(QucWebPageParams.class.getClassLoader());
        requestCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeString(qid);
        // writeBundle accepts a null extras, and readBundle then gives null back.
        dest.writeBundle(extras);
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QucWebPageParams> CREATOR = new Creator<QucWebPageParams>() {
        @Override
        public QucWebPageParams createFromParcel(Parcel in) {
            return new QucWebPageParams(in);
        }

        @Override
        public QucWebPageParams[] newArray(int size) {
            return new QucWebPageParams[size];
        }
    };
}
