/*
 * Wraps a LeanCloud "Feedback" object so a feedback report can be filled in with chained setters,
 * saved in the background and passed between Android components as a Parcelable. Every getter and
 * setter goes straight to a field of the one wrapped AVObject, so the wrapper keeps no state of
 * its own. Parceling writes that object as a JSON string, and the Parcel constructor parses it
 * back.
 */
package com.garronex.piano.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.garronex.piano.leancloud.LCObserver;

public class FeedbackData implements Parcelable {
    /**
     * This is the only state. getPackage hands out this same instance, so edits made through it
     * are seen by the getters.
     */
    private AVObject feedback;

    public FeedbackData()
    {
        // Nothing is stored remotely until save runs.
        feedback = new AVObject("Feedback");
    }

    public FeedbackData(AVObject userFeedback)
    {
        feedback = userFeedback;
    }

    protected FeedbackData(Parcel in) {
        feedback = AVObject.parseAVObject(in.readString());

    }

    public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
        @Override
        public FeedbackData createFromParcel(Parcel in) {
            return new FeedbackData(in);
        }

        @Override
        public FeedbackData[] newArray(int size) {
            return new FeedbackData[size];
        }
    };

    public AVObject getPackage(){
        return feedback;
    }

    public String getObjectId()
    {
        return feedback.getObjectId();
    }
    public String getApkName() {
        return feedback.getString("apkName");
    }
    public FeedbackData setApkName(String apkName) {
        feedback.put("apkName", apkName);
        return this;
    }

    public String getTitle() {
        return feedback.getString("title");
    }

    public FeedbackData setTitle(String title) {
        feedback.put("title", title);
        return this;
    }

    public String getDesc() {
        return feedback.getString("desc");
    }

    public FeedbackData setDesc(String desc) {
        feedback.put("desc", desc);
        return this;
    }
    public String getDevice() {
        return feedback.getString("device");
    }

    public FeedbackData setDevice(String device) {
        feedback.put("device", device);
        return this;
    }
    public String getOsVersion() {
        return feedback.getString("osVersion");
    }

    public FeedbackData setOsVersion(String osVersion) {
        feedback.put("osVersion", osVersion);
        return this;
    }
    public String getApkVersion() {
        return feedback.getString("apkVersion");
    }

    public FeedbackData setApkVersion(String apkVersion) {
        feedback.put("apkVersion", apkVersion);
        return this;
    }

    public AVUser getUser() {
        // The "user" field is cast to AVUser, so it must hold a user object.
        return (AVUser) feedback.getAVObject("user");
    }

    public FeedbackData setUser(AVUser user)
    {
        feedback.put("user",user);
        return this;
    }
    public void save(LCObserver<AVObject> observer)
    {
        // The observer receives the saved object or the error once the background save finishes.
        feedback.saveInBackground().subscribe(observer);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Unsaved local changes are included, since the whole object is serialized.
        parcel.writeString(feedback.toJSONString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
