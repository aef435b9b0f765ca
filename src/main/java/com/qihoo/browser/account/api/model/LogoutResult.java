/*
 * A Parcelable logout outcome with an optional map of details, written and read in the same order:
 * code, message, extra.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

import java.util.Map;

/**
 * 退出登录结果: code 0, or -1 with the message and the errorType and errorCode in extra.
 */
@Keep
public class LogoutResult implements Parcelable {
    public int code;
    public String message;
    public Map<String, String> extra;

    public LogoutResult() {
    }

    @SuppressWarnings("unchecked")
    protected LogoutResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // readHashMap returns a raw HashMap, hence the unchecked warning. String's loader is
        // enough for string keys and values, and a null map written by writeMap reads back as
        // null.
        extra = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeMap(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogoutResult> CREATOR = new Creator<LogoutResult>() {
        @Override
        public LogoutResult createFromParcel(Parcel in) {
            return new LogoutResult(in);
        }

        @Override
        public LogoutResult[] newArray(int size) {
            return new LogoutResult[size];
        }
    };
}
