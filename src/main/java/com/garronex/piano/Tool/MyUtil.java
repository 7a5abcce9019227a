/*
 * Handles login and song-access helpers shared across screens, all working through the State
 * singleton. login stores a UserData, saves a new user-info record first when the user has none,
 * and then calls checkUserInfo. checkUserInfo refetches the user and either marks State as logged
 * in or calls setLoginFail. A song tap goes through onSongClick: a locked song offers a reward
 * video that unlocks it, and any other song opens a play dialog. The remaining helpers build the
 * song query, check installed packages and read the status bar height once.
 */
package com.garronex.piano.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import com.garronex.piano.MyApplication;
import com.garronex.piano.data.SongData;
import com.garronex.piano.data.UserData;
import com.garronex.piano.data.UserInfoData;
import com.garronex.piano.leancloud.LCObserver;
import com.garronex.piano.view.MyDialog;
import com.garronex.piano.view.PlayDialog;
import com.perfectgames.mysdk.Util;
import com.perfectgames.mysdk.VideoCallBack;
import com.umeng.analytics.MobclickAgent;

public class MyUtil {
    /**
     * Status bar height in pixels, cached across calls; 0 means it has not been found yet.
     */
    static int mStatusBarHeight;

    /**
     * Returns true only for a non-null, non-empty package name that the package manager resolves;
     * a NameNotFoundException becomes false.
     */
    public static boolean checkApk(String pkg){
        if (pkg != null && !"".equals(pkg)){
            try{
                MyApplication.getContext().getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }catch (PackageManager.NameNotFoundException e){
                return false;
            }
        }
        return false;
    }

    /**
     * currUserData is set before any network call. When the user has no info object, checkUserInfo
     * runs only after the new one saves successfully; a failed save goes straight to setLoginFail.
     */
    public static void login(final AVUser avUser){
        State.getInstance().currUserData = new UserData(avUser);
        if (State.getInstance().currUserData.getUserInfo() == null){
            State.getInstance().currUserData.setUserInfo(new UserInfoData().setUser(avUser).getUserInfo())
                    .save(new LCObserver<AVObject>(){
                        @Override
                        public void onNext(AVObject avObject) {
                            checkUserInfo(avUser);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            setLoginFail();
                        }
                    });
        }else{
            checkUserInfo(avUser);
        }
    }

    /**
     * Fetches the user again with the userImg and userInfo fields included and replaces
     * currUserData with the fetched copy. Only an account that is neither deleted nor cancelled
     * sets isLogin. A null result, a flagged account or an error each end in setLoginFail.
     */
    private static void checkUserInfo(final AVUser avUser){
        avUser.fetchInBackground("userImg,userInfo")
                .subscribe(new LCObserver<AVObject>() {
                    @Override
                    public void onNext(AVObject avObject) {
                        if (avObject != null){
                            State.getInstance().currUserData = new UserData((AVUser) avObject);
                            if (!State.getInstance().currUserData.isDel() && !State.getInstance().currUserData.isCancelled()){
                                State.getInstance().isLogin = true;
                                // Must follow the currUserData assignment above, because
                                // initOperateData names the per-user preferences file from
                                // currUserData's user id.
                                State.getInstance().initOperateData();

                                Util.showGreenToast("登录成功");
                            }else{
                                setLoginFail();
                            }
                        }else{
                            setLoginFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoginFail();
                    }
                });
    }

    /**
     * Nothing in login or checkUserInfo sets isLoginFail back to false, so it stays true after a
     * failed attempt.
     */
    private static void setLoginFail(){
        State.getInstance().isLogin = false;
        State.getInstance().currUserData = null;
        State.getInstance().isLoginFail = true;
        Util.showRedToast("登录失败");
    }

    /**
     * Builds a query on the SongDatas class that includes the cover, songFile and songName fields,
     * so the results carry them. Callers add constraints and run it.
     */
    public static AVQuery<AVObject> getSongsQuery(){
        AVQuery<AVObject> query = new AVQuery<>("SongDatas");
        query.include("cover");
        query.include("songFile");
        query.include("songName");
        return query;
    }

    /**
     * Asks the platform "dimen" resource for its status bar height. If the identifier is not
     * found, resId is 0, the method returns 0 and the next call tries again.
     */
    public static int getStatusBarHeight(Context context){
        if (mStatusBarHeight == 0){
            Resources resources = context.getResources();
            int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0){
                mStatusBarHeight = resources.getDimensionPixelSize(resId);
            }
        }

        return mStatusBarHeight;
    }

    public static boolean isSongLock(SongData songData){
        // A song counts as locked only if its own lock flag is set and State.isLocked agrees.
        // State.isLocked also requires ads to be open, so with ads off no song is locked.
        return songData.getLock() && State.getInstance().isLocked(songData.getObjectId());
    }

    /**
     * Confirmation dialog; the confirm button starts the reward video with callBack and closes the
     * dialog, and cancel only closes it.
     */
    public static void showVideoDialog(Activity activity, VideoCallBack callBack){
        MyDialog dialog = new MyDialog(activity);
        dialog.setTitleText("解锁").setContentText("观看一个精彩短视频解锁该曲目？")
                .setCancelText("取消").setDetermineText("解锁")
                .setBackOnClickListener(dialog::dismiss)
                .setDetermineOnClickListener(()->{
                    MyApplication.mSdk.showRewardVideo(activity, callBack);
                    dialog.dismiss();
                }).show();
    }

    /**
     * vAll is hidden in both branches, but for a locked song only once the video callback runs,
     * together with the unlock and an "unlock" analytics event carrying the song name.
     */
    public static void onSongClick(final Activity activity, final SongData songData, final ImageView vAll){
        if (isSongLock(songData)){
            showVideoDialog(activity, ()->{
                MobclickAgent.onEvent(activity, "unlock", songData.getSongName());
                State.getInstance().unLock(songData.getObjectId());
                vAll.setVisibility(View.GONE);
                Util.showGreenToast("曲目解锁成功");
            });
        }else {
            if (vAll.getVisibility() == View.VISIBLE) {
                vAll.setVisibility(View.GONE);
            }

            // Each of the three buttons dismisses the dialog after doing its work.
            PlayDialog myDialog = new PlayDialog(activity);
            myDialog.setCancelOnClickLister(new PlayDialog.cancelOnClickLister() {
                @Override
                public void onCancelClick() {
                    myDialog.dismiss();
                }
            });
            // The enjoy and practice listeners make the same getUrlFile call. They differ only in
            // the final flag, false here and true below.
            myDialog.setEnjoyOnClickLister(new PlayDialog.enjoyOnClickLister() {
                @Override
                public void onEnjoyClick() {
                    Tools.getUrlFile(activity, songData.getSongFile(), songData.getSongFileName(), false);
                    myDialog.dismiss();
                }
            });
            myDialog.setPracticeOnClickLister(new PlayDialog.practiceOnClickLister() {
                @Override
                public void onPracticeClick() {
                    Tools.getUrlFile(activity, songData.getSongFile(), songData.getSongFileName(), true);
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }
}
