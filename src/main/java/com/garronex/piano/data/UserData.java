/*
 * Wraps a LeanCloud user together with its linked "userInfo" object, which holds counters and
 * status such as coins, experience, check-in streak and follower counts. Profile fields are read
 * from and written to the user itself. Counters go to the info object through a UserInfoData
 * wrapper built from the user's "userInfo" field. Both constructors give cancelled accounts a
 * placeholder nickname, intro and avatar, and all three save methods refuse to upload a cancelled
 * account. Level and displayed ID are derived from stored integers.
 */
package com.garronex.piano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.garronex.piano.MyApplication;
import com.garronex.piano.R;
import com.garronex.piano.Tool.AppConstant;
import com.garronex.piano.Tool.State;
import com.garronex.piano.Tool.TimeUtil;
import com.garronex.piano.leancloud.LCObserver;

import java.util.Date;

public class UserData implements Parcelable {
    /**
     * May be null when built from a null user, and then userInfoData is null too. Only
     * getMobilePhoneNumber, isMobilePhoneVerified and isCancelled check for a null user.
     */
    private AVUser user;
    /**
     * Its inner object is null when the user has no "userInfo"; the count getters then return 0.
     */
    private UserInfoData userInfoData;

    public UserData(AVUser avUser) {
        this.user = avUser;
        if (user == null) userInfoData = null;
        else userInfoData = new UserInfoData(getUserInfo());
        checkCancelled();
    }

    /**
     * For a cancelled account, this overwrites intro, nickname and avatar in the local user object
     * only. Since every save method refuses cancelled users, these placeholders are not sent back.
     */
    private void checkCancelled()
    {
        // 判断已经被注销的用户
        if (isCancelled())
        {
            // 设置默认内容
            setIntroduce("这家伙很懒，什么都没留下~");
            setNickName("该用户已注销");
            // The default icon is decoded once and cached, so later cancelled users reuse the same
            // bitmap.
            if (State.getInstance().getBitmapCache("local_default_icon")==null)
            {
                Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.default_icon);
                State.getInstance().addBitmapCache("local_default_icon", bitmap); // 缓存取出图片
            }
            // The file's second argument is the same string as the cache key, so getUserImg
            // returns that key for cancelled users rather than a remote URL.
            setUserImg(new AVFile("default_icon.png","local_default_icon"));


        }
    }

    protected UserData(Parcel in) {
        // Expects the JSON written by writeToParcel. The parsed object is cast to AVUser, so it
        // must describe a user.
        user = (AVUser) AVObject.parseAVObject(in.readString());
        // writeToParcel needs a non-null user, so a parceled user is present here.
        userInfoData = new UserInfoData(getUserInfo());
        checkCancelled();
    }


    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user.toJSONString());
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    public AVUser getUser() {
        return user;
    }

    public AVObject getUserInfo() {
        return user.getAVObject("userInfo");
    }

    public String getObjectId() {
        return user.getObjectId();
    }

    public int getCheckInDays() {
        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("checkInDays");
    }

    public String getMobilePhoneNumber() {
        if (user == null) return null;
        return user.getMobilePhoneNumber();
    }

    public UserData setMobilePhoneNumber(String newPhone) {
        user.setMobilePhoneNumber(newPhone);
        return this;
    }

    public boolean isMobilePhoneVerified() {
        if (user == null) return false;
        return user.isMobilePhoneVerified();

    }

    public UserData setMobilePhoneVerified(boolean valid) {
        user.put("mobilePhoneVerified",valid);
        return this;
    }

    public UserData setCheckInDays(int day) {
        userInfoData.getUserInfo().put("checkInDays", day);
        return this;
    }

    public boolean isDel() {
        return userInfoData.getUserInfo().getBoolean("delete");
    }

    public UserData setDel(boolean del) {
        userInfoData.getUserInfo().put("delete", del);
        return this;
    }

    public boolean isCancelled() {
        if (user == null) return false;
        return user.getBoolean("cancelled");
    }

    public boolean isOfficial(){
        return user.getBoolean("isOfficial");
    }

    public UserData setCancelled(boolean cancelled) {
        user.put("cancelled", cancelled);
        return this;
    }

    public Date getLastCheckIn() {
        return userInfoData.getUserInfo().getDate("lastCheckIn");
    }

    public UserData setLastCheckIn(Date lastCheckIn) {
        userInfoData.getUserInfo().put("lastCheckIn", lastCheckIn);
        return this;
    }


    public String getUserImg() {
        AVFile file = getUserImgFile();
        // Returns an empty string when no avatar is set, so callers never get null.
        if (file == null) return "";
        return file.getUrl();
    }

    public String getUserImgThumb()
    {
        AVFile file = getUserImgFile();
        if (file == null) return "";
        // Asks the file for a 100 by 100 thumbnail URL.
        return file.getThumbnailUrl(true,100,100);
    }

    public AVFile getUserImgFile(){
        return user.getAVFile("userImg");
    }

    public UserData setUserImg(AVFile file) {
        user.put("userImg", file);
        return this;
    }

    public String getNickName() {
        String nickname = user.getString("nickname");
        // A missing nickname shows the fixed text "没有设置" instead of null.
        if (nickname == null) return "没有设置";
        return nickname;
    }

    public UserData setNickName(String nickname) {
        user.put("nickname", nickname);
        return this;
    }

    public String getApkName() {
        return user.getString("apkName");
    }

    public UserData setApkName(String apkName) {
        user.put("apkName", apkName);
        return this;
    }

    public String getGender() {
        return user.getString("gender");
    }
    public int getGenderIcon(){
        return AppConstant.getGenderIcon(user.getString("gender"));
    }

    public UserData setGender(String gender) {
        user.put("gender", gender);
        return this;
    }

    public UserData setUserInfo(AVObject userInfo) {
        // Replaces the wrapper and the user's "userInfo" field together. Counter methods and the
        // saved user then refer to the same info object.
        this.userInfoData = new UserInfoData(userInfo);
        user.put("userInfo", userInfo);
        return this;
    }

    public boolean isVIP() {
        if (getUserInfo() == null) return false;
        return userInfoData.getUserInfo().getBoolean("vip");
    }

    public UserData setVIP(boolean isVip) {
        userInfoData.getUserInfo().put("vip", isVip);
        return this;
    }

    public int getCoin() {
        return userInfoData.getUserInfo().getInt("coin");
    }

    public UserData setCoin(int coin) {
        userInfoData.getUserInfo().put("coin", coin);
        return this;
    }

    public UserData updateCoin(int coinOffset)
    {
        // Records an increment of "coin" by the offset, which may be negative. It takes effect
        // when the info object is saved, not when the user is.
        userInfoData.getUserInfo().increment("coin",coinOffset);
        return this;
    }

    public int getPackageNum() {
        return userInfoData.getUserInfo().getInt("packageNum");
    }

    public UserData setPackageNum(int packageNum) {
        userInfoData.getUserInfo().put("packageNum", packageNum);
        return this;
    }

    public String getIntroduce() {
        return user.getString("introduce");
    }

    public UserData setIntroduce(String introduce) {
        user.put("introduce", introduce);
        return this;
    }

    public int getLevel() {
        // Every 100 experience points is one level, starting at 1: 250 exp gives 250 / 100 + 1 =
        // 3.
        return getUserExp() / 100 + 1;
    }

    public int getLevelBg() {
        // Passes the zero-based level, one below getLevel: 250 exp gives 2.
        return AppConstant.getUserLevelBg(getUserExp() / 100);
    }

    public String getLevelString() {
        int lv = getLevel();
        // Pads single-digit levels to two characters: level 3 gives "03", and level 12 stays "12".
        if (lv < 10) return "0" + lv;
        return "" + lv;
    }

    public String getHonor() {
        // The title comes from author experience, not user experience.
        return AppConstant.getAuthorTitle(getAuthorExp());
    }

    // 获取用户经验值
    public int getUserExp() {

        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("userExp");
    }

    public UserData setUserExp(int exp) {

        userInfoData.getUserInfo().put("userExp", exp);
        return this;
    }

    public UserData updateUserExp(int expOffset)
    {
        userInfoData.getUserInfo().increment("userExp",expOffset);
        return this;
    }

    public int getAuthorExp() {
        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("authorExp");
    }

    public UserData setAuthorExp(int exp) {

        userInfoData.getUserInfo().put("authorExp", exp);
        return this;
    }

    public UserData updateAuthorExp(int expOffset)
    {
        userInfoData.getUserInfo().increment("authorExp",expOffset);
        return this;
    }


    public Date getLastMoment() {
        return user.getDate("lastMoment");
    }

    public UserData setLastMoment(Date lastMoment) {
        user.put("lastMoment", lastMoment);
        return this;
    }

    public String getUserId() {
        // The shown ID is the stored number plus 100000, so stored 42 gives "100042".
        // getRealUserId returns the raw 42.
        return (100000 + user.getInt("userId")) + "";
    }

    public int getRealUserId() {
        return user.getInt("userId");
    }

    public int getFollowerNum() {
        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("followerNum");
    }

    public UserData updateFollowerNum(int follower) {
        // Only the sign of the argument matters: 5 adds 1, while 0 or -3 subtract 1.
        userInfoData.getUserInfo().increment("followerNum", follower > 0 ? 1 : -1);
        return this;
    }

    public int getFolloweeNum() {
        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("followeeNum");
    }

    public UserData updateFolloweeNum(int followee) {
        userInfoData.getUserInfo().increment("followeeNum", followee > 0 ? 1 : -1);
        return this;
    }

    public int getLikesNum() {
        if (userInfoData.getUserInfo() == null) return 0;
        return userInfoData.getUserInfo().getInt("likesNum");
    }

    /*判断今天有没有签到*/
    public boolean hasCheckIn() {
        // Today counts as checked in when getDayAgo reports under one day since the last check-in
        // and the streak is above zero. A zero streak always reads as not checked in.
        return TimeUtil.getDayAgo(getLastCheckIn()) < 1 && getCheckInDays() > 0;
    }

    /*保存内容*/
    public void saveAll(LCObserver<AVObject> observer)
    {
        // The same observer is handed to both saves and gets one callback per save. For a
        // cancelled account it gets a single error and nothing is uploaded.
        if (isCancelled()) observer.onError(new Throwable("该用户已注销"));
        else
        {
            save(observer);
            saveUserInfo(observer);
        }
    }

    // 用户端保存
    public void save(LCObserver<AVObject> observer) {
        if (isCancelled()) observer.onError(new Throwable("该用户已注销"));
        else user.saveInBackground().subscribe(observer);
    }

    // 用户端保存
    public void saveUserInfo(LCObserver<AVObject> observer) {
        if (isCancelled()) observer.onError(new Throwable("该用户已注销"));
        else userInfoData.getUserInfo().saveInBackground().subscribe(observer);
    }

}
