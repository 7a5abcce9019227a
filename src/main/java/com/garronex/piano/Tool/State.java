/*
 * Holds process-wide app state in one eagerly created singleton. It keeps login status and the
 * current user, song and recording data, three SharedPreferences stores and an in-memory bitmap
 * cache. Its preferences are opened during construction, so the application context must exist
 * before the first getInstance. init reads settings, starts restoring the saved session and
 * creates the bitmap cache, so init must run before the cache methods are used.
 */
package com.garronex.piano.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.leancloud.AVUser;

import com.garronex.piano.MyApplication;
import com.garronex.piano.data.JsonData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.data.UserData;
import com.garronex.piano.leancloud.LCObserver;

import java.util.ArrayList;
import java.util.List;

public class State {
    public RecordData curRecordData;
    public SharedPreferences operatePreferences;

    public String key;
    /**
     * Delay in milliseconds; init keeps it within 0 to 10000 and falls back to 2000 otherwise.
     */
    private int delay = 2000;

    private boolean teenMode = false;

    /**
     * Sized in kilobytes; null until init creates it.
     */
    private LruCache<String, Bitmap> mCache;

    /**
     * Set by the login flow in MyUtil; isLoginFail marks a failed attempt.
     */
    public boolean isLogin = false;
    public boolean isLoginFail = false;

    public UserData currUserData;
    public static String[] names = new String[]{"小星星", "粉刷匠", "生日歌", "白龙马", "童话", "虫儿飞", "天空之城", "爱的供养", "告白气球", "欢乐颂", "倾听我", "送别", "小酒窝", "一次就好", "再见"};
    public List<JsonData> jsonDatas;
    public JsonData jsonData;
    public int index;
    public boolean isPractice;

    private String SETTING_FILE = "piano_settings";
    private String OPEN_SETTING_TIME = "open_setting_time";
    /**
     * Also read by PublishLimit, whose counts live in this same file.
     */
    public SharedPreferences configPreferences = MyApplication.getContext().getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
    /**
     * Keys are song object ids; a stored false means unlocked, and a missing key reads as locked.
     */
    SharedPreferences lockedPreferences = MyApplication.getContext().getSharedPreferences("video_lock", Context.MODE_PRIVATE);
    /**
     * Editor kept for the life of the singleton and reused by init.
     */
    SharedPreferences.Editor configEditor = configPreferences.edit();

    private static final State ourInstance = new State();

    public static State getInstance() {
        return ourInstance;
    }

    private State() {
        jsonDatas = new ArrayList<>();
        jsonData = new JsonData();
        curRecordData = new RecordData();
    }

    /**
     * Opens a preferences file named after the current user's id and clears it synchronously once
     * it holds more than 500 entries. It does nothing when no user is set.
     */
    public void initOperateData(){
        if (currUserData != null){
            operatePreferences = MyApplication.getContext().getSharedPreferences("operate_" + getInstance().currUserData.getUserId(), Context.MODE_PRIVATE);
            if (operatePreferences.getAll().size() > 500)
                operatePreferences.edit().clear().commit();
        }
    }

    public void init(){
        int open_setting_time;

        // 大于10秒视为输入错误, 恢复初值
        delay = configPreferences.getInt("delay",2000);
        // Example: a stored 15000 or -1 becomes 2000, while 10000 is kept.
        if (delay < 0 || delay > 10000)
            delay = 2000;

        teenMode = configPreferences.getBoolean("teenMode", false);

        // The open-setting counter is written as 0 on every init.
        open_setting_time = 0;
        configEditor.putInt(OPEN_SETTING_TIME,open_setting_time).apply();

        getCurrentUser();

        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds 32768 KB of bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * On a background thread, re-validates the stored user's session token and passes the
     * resulting user to MyUtil.login. It does nothing when no user is stored.
     */
    private void getCurrentUser(){
        final AVUser avUser = AVUser.getCurrentUser();
        if (avUser != null){
            new Thread(()->{
                String session = avUser.getSessionToken();
                AVUser.becomeWithSessionTokenInBackground(session)
                        .subscribe(new LCObserver<AVUser>() {
                            @Override
                            public void onNext(AVUser avUser) {
                                MyUtil.login(avUser);
                            }
                        });
            }).start();
        }
    }

    /**
     * Null bitmaps are ignored, so a miss in getBitmapCache never returns a stored null.
     */
    public void addBitmapCache(String key, Bitmap bitmap){
        if (bitmap != null)
            mCache.put(key, bitmap);
    }

    public Bitmap getBitmapCache(String key){
        return mCache.get(key);
    }

    public void unLock(String objectId){
        if (lockedPreferences != null)
            lockedPreferences.edit().putBoolean(objectId, false).apply();
    }

    /**
     * True only when no false is stored for the id and the SDK reports ads open.
     */
    public boolean isLocked(String objectId){
        if (lockedPreferences != null){
            return lockedPreferences.getBoolean(objectId, true) && MyApplication.mSdk.isAdOpen();
        }

        return false;
    }
}
