/*
 * Parcelable result of an account refresh: an int code, a message and a nested AccountInfo,
 * written and read in that order.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * 刷新账号信息结果: code 0 with the account's info, otherwise an error code and message.
 */
@Keep
public class RefreshResult implements Parcelable {
    public int code;
    public String message;
    public AccountInfo info;

    public RefreshResult() {
    }

    protected RefreshResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // writeParcelable records the class name before the object, so info may be null. It is
        // read back with AccountInfo's loader so that class can be found.
        info = in.readParcelable(AccountInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        // The caller's flags are passed on to the nested Parcelable.
        dest.writeParcelable(info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefreshResult> CREATOR = new Creator<RefreshResult>() {
        @Override
        public RefreshResult createFromParcel(Parcel in) {
            return new RefreshResult(in);
        }

        @Override
        public RefreshResult[] newArray(int size) {
            return new RefreshResult[size];
        }
    };
}
