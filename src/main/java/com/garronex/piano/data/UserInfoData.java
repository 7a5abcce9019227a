/*
 * Wraps a LeanCloud "UserInfo" object holding per-user counters and status; UserData reads and
 * updates its counter fields through this wrapper. It can be created empty, from an existing
 * object, or from a parcel carrying the object's JSON, and save uploads it in the background.
 */
package com.garronex.piano.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.leancloud.AVObject;

import com.garronex.piano.leancloud.LCObserver;

public class UserInfoData implements Parcelable {
    private AVObject userInfo;

    public UserInfoData() {
        userInfo = new AVObject("UserInfo");
    }

    public UserInfoData(AVObject userData) {
        // Keeps the given object as is, including null; UserData relies on this when a user has no
        // info object.
        userInfo = userData;
    }

    protected UserInfoData(Parcel in) {
        userInfo = AVObject.parseAVObject(in.readString());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userInfo.toJSONString());
    }

    public static final Creator<UserInfoData> CREATOR = new Creator<UserInfoData>() {
        @Override
        public UserInfoData createFromParcel(Parcel in) {
            return new UserInfoData(in);
        }

        @Override
        public UserInfoData[] newArray(int size) {
            return new UserInfoData[size];
        }
    };

    public AVObject getUserInfo() {
        return userInfo;
    }

    public UserInfoData setUser(AVObject user) {
        // Copies the numeric "userId" from the given object rather than storing a pointer to it.
        userInfo.put("userId", user.getInt("userId"));
        return this;
    }

    public UserInfoData setApkName(String apkName) {
        userInfo.put("apkName", apkName);
        return this;
    }

    public void save(LCObserver<AVObject> observer) {
        // Results or errors arrive through the observer.
        userInfo.saveInBackground().subscribe(observer);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
