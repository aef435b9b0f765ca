/*
 * A Parcelable account snapshot for the host. writeToParcel and the Parcel constructor must list
 * the fields in the same order, with the boolean sent as an int, and CREATOR rebuilds the object
 * through that constructor. A field added on one side only would make every later field read the
 * wrong value.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.messenger.annotation.Keep;

/**
 * The logged-in account as the host sees it (AccountSnapshot.toAccountInfo).
 */
@Keep
public class AccountInfo implements Parcelable {
    public boolean isMobileBind;
    public String mAvatarUrl;
    /** "Q=..; T=..;" */
    public String mCookie;
    public String mNickName;
    public String mUserName;
    public String mQ;
    public String mT;
    public String mQid;
    public String mSecPhoneNumber;
    public String mSecPhoneZone;
    public String mPlatform;

    public AccountInfo() {
    }

    protected AccountInfo(Parcel in) {
        // Mirrors writeToParcel exactly: isMobileBind as an int, then the ten strings in the same
        // order.
        isMobileBind = in.readInt() != 0;
        mAvatarUrl = in.readString();
        mCookie = in.readString();
        mNickName = in.readString();
        mUserName = in.readString();
        mQ = in.readString();
        mT = in.readString();
        mQid = in.readString();
        mSecPhoneNumber = in.readString();
        mSecPhoneZone = in.readString();
        mPlatform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any nonzero int reads back as true; writing 1 or 0 keeps the round trip exact.
        dest.writeInt(isMobileBind ? 1 : 0);
        dest.writeString(mAvatarUrl);
        dest.writeString(mCookie);
        dest.writeString(mNickName);
        dest.writeString(mUserName);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeString(mQid);
        dest.writeString(mSecPhoneNumber);
        dest.writeString(mSecPhoneZone);
        dest.writeString(mPlatform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
