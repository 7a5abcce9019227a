/*
 * Wraps QQ and Qzone sharing through the Tencent SDK. Each call builds a parameter Bundle and
 * hands the share to the static tencent instance, which must be assigned before either method
 * runs. A fresh UiListener reports the result with toasts and logs an analytics event on success,
 * tagged with the share type.
 */
package com.garronex.piano.Tool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.perfectgames.mysdk.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Share
{
    /**
     * Share-type tags passed as shareType and recorded in analytics events.
     */
    static public final String SHARE_VOICE = "voice_qq";
    static public final String SHARE_PACKAGE = "package_qq";
    static public final String SHARE_MOMENT = "moment_qq";

    /**
     * Not assigned here; shareToQQ and shareToQzone both dereference it.
     */
    public static Tencent tencent;

    /**
     * The context is used only for the analytics call; the share type tags the success log and
     * event.
     */
    static public class UiListener implements IUiListener {
        private Context context;
        private String shareType;

        public UiListener(Context context, String shareType){
            this.context = context;
            this.shareType = shareType;
        }

        @Override
        public void onComplete(Object response) {
            Util.showGreenToast("分享成功");
            Log.d("QQShare", "->" + shareType);
            MobclickAgent.onEvent(context,"share_qq_success",shareType);
        }

        @Override
        public void onError(UiError uiError) {
            Util.showRedToast("分享失败");
        }
        @Override
        public void onCancel() {
            Util.showYellowToast("分享取消");
        }
    }

    /**
     * Logs a "share_qq" event before the request, so it counts attempts, while UiListener logs
     * successes. imageUrl is added only when imgUrl is non-null.
     */
    static public void shareToQQ (Activity activity, String imgUrl, String url, String title, String summary, String shareType){

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary",  summary);
        params.putString("targetUrl", url);
        if (imgUrl != null)
            params.putString("imageUrl", imgUrl);
        params.putString("appName",  "变声器语音包");
        MobclickAgent.onEvent(activity,"share_qq",shareType);

        tencent.shareToQQ(activity, params, new UiListener(activity, shareType));
    }

    /**
     * Parameter order differs from shareToQQ: url comes before imgUrl. The image goes in as a
     * one-item list even when imgUrl is null, and results are tagged "qzone".
     */
    static public void shareToQzone(Activity activity, String url, String imgUrl, String title, String summary){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",  title);
        params.putString("summary",   summary);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imgUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        tencent.shareToQzone(activity, params, new UiListener(activity, "qzone"));
    }
}
