/*
 * Parcelable holder for a user's id, nickname and head URL. writeToParcel and the Parcel
 * constructor must keep the same order (id, nickname, head URL), because the strings are read back
 * by position. Android rebuilds single objects and arrays through CREATOR.
 */
package com.mi.crazygame.usercenter.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String mUserId;
    private String mNickName;
    private String mHeadUrl;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getHeadUrl() {
        return mHeadUrl;
    }

    public void setHeadUrl(String headUrl) {
        mHeadUrl = headUrl;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; a new field has to
        // be added at the same position in both.
        dest.writeString(mUserId);
        dest.writeString(mNickName);
        dest.writeString(mHeadUrl);
    }

    /**
     * Null fields round-trip as null, since Parcel string reads return the nulls that were
     * written.
     */
    public UserInfo(Parcel in) {
        mUserId = in.readString();
        mNickName = in.readString();
        mHeadUrl = in.readString();
    }

    public UserInfo() {
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
