/*
 * Feedback screen: back closes it, and submit first checks that the text isn't blank and the daily
 * limit isn't spent. It then builds a FeedbackData with the device model, OS release, app version
 * and package name, adds the signed-in user if there is one, and saves it while a loading dialog
 * shows. Only a successful save counts against the limit and closes the screen. A failed save only
 * hides the dialog and shows an error, so the typed text stays for another try.
 */
package com.garronex.piano.home.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.garronex.piano.R;
import com.garronex.piano.Tool.PublishLimit;
import com.garronex.piano.base.BaseActivity;
import com.garronex.piano.data.FeedbackData;
import com.garronex.piano.leancloud.LCObserver;
import com.perfectgames.mysdk.Util;
import com.perfectgames.ui.LoadingDialog;

/**
 * 意见反馈: the text and an optional title are saved as one FeedbackData, within PublishLimit's
 * feedback limits.
 */
public class AdviseActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private EditText title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        title = findViewById(R.id.advise_title);
        content = findViewById(R.id.advise_content);
        //返回
        ImageButton back = findViewById(R.id.advise_back);
        back.setOnClickListener(v -> finish());
        //提交
        Button commit = findViewById(R.id.advise_commit);
        commit.setOnClickListener(v -> sendFeedback());
    }

    private void sendFeedback() {
        String desc = content.getText().toString().trim();
        // The check is on trimmed text, so text of only spaces counts as empty. The title is
        // optional and is sent as typed, untrimmed.
        if (desc.equals("")) {
            Util.showYellowToast("请输入反馈内容");
            return;
        }
        if (!PublishLimit.getInstance().feedbackEnable()) {
            Util.showYellowToast("今天的反馈次数已用完，请明天再来");
            return;
        }
        // If the package lookup fails, the version stays null and the feedback is still sent
        // without it.
        String apkVersion = null;
        try {
            apkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        FeedbackData feedbackData = new FeedbackData()
                .setTitle(title.getText().toString())
                .setDesc(desc)
                .setDevice(Build.MODEL)
                .setOsVersion(Build.VERSION.RELEASE)
                .setApkVersion(apkVersion)
                .setApkName(getPackageName());
        if (AVUser.getCurrentUser() != null) {
            feedbackData.setUser(AVUser.getCurrentUser());
        }
        loadingDialog.show();
        loadingDialog.setText("提交中...");
        feedbackData.save(new LCObserver<AVObject>() {
            @Override
            public void onNext(AVObject avObject) {
                loadingDialog.dismiss();
                // Counted only after the server accepted the save, so failed attempts don't use up
                // the day's allowance.
                PublishLimit.getInstance().doFeedback();
                Util.showGreenToast("反馈成功，感谢您的建议");
                finish();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                Util.showRedToast("反馈失败，请稍后再试");
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_advise;
    }
}
