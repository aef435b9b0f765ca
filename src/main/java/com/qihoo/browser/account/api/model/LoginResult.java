/*
 * A Parcelable login outcome; the Parcel constructor reads code, message and info in the order
 * writeToParcel writes them.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * 登录结果: code 0 with the account's info, otherwise an error code and message.
 */
@Keep
public class LoginResult implements Parcelable {
    public int code;
    public String message;
    /**
     * Null on failure, and also in some successful results, such as MineAuthActivity's bind mode.
     */
    public AccountInfo info;

    public LoginResult() {
    }

    protected LoginResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // Uses AccountInfo's class loader so the nested Parcelable can be found. A null info
        // written by writeParcelable reads back as null.
        info = in.readParcelable(AccountInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeParcelable(info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
