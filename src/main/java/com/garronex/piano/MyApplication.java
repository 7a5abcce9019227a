/*
 * Sets up the app-wide pieces once at process start: the application context, the instance and the
 * ad SDK go into static fields, and then the LeanCloud backend, the shared State, the local and
 * online data, the bundled song sheets and the QQ share client are set up in turn. Other classes
 * reach these through getContext(), get(), mSdk and Share.tencent, so they can only be used after
 * onCreate has run. The banner and interstitial calls pass straight through to the SDK.
 */
package com.garronex.piano;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

import cn.leancloud.AVOSCloud;

import com.garronex.piano.Tool.Share;
import com.garronex.piano.Tool.State;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.OnlineData;
import com.perfectgames.mysdk.MySdk;
import com.tencent.tauth.Tencent;

public class MyApplication extends Application {

    private static Context context;
    private static MyApplication instance;
    public static MySdk mSdk;

    public static Context getContext() {
        return context;
    }

    public static MyApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // State's field initialisers read getContext(), so it is set before anything else.
        context = getApplicationContext();
        instance = this;
        mSdk = new MySdk(this);
        AVOSCloud.initialize(this, getString(R.string.leancloud_app_id), getString(R.string.leancloud_app_key),
                getString(R.string.leancloud_server_url));
        State.getInstance().init();
        LocalData.Read(this, false);
        OnlineData.Read(this, false);
        // Index i of State.jsonDatas is the sheet of State.names[i].
        for (int i = 0; i < State.names.length; i++) {
            // The file names follow the loop index, so three names read songs/song0.json,
            // song1.json and song2.json, in that order.
            Tools.readJson(this, "songs/song" + i + ".json");
        }
        Share.tencent = Tencent.createInstance(getString(R.string.qq_app_id), this);
    }

    /**
     * This and showInter use mSdk, which is null until onCreate has built it.
     */
    public void loadBanner(Activity activity, RelativeLayout container) {
        mSdk.loadBanner(activity, container);
    }

    public void showInter(Activity activity) {
        mSdk.showInter(activity);
    }
}
