/*
 * Robolectric tests that open the main screen's menu, pick its settings list and click its rows,
 * then follow each started intent into the web page screen or the feedback form. They check what
 * those screens show and what the local LeanCloud server stores. setUp connects to that server at
 * the app's configured URL and empties it before each test, so every stored-object count starts
 * from zero. clickSetting builds a new MainActivity on each call, so the two rows in the loop and
 * the two feedback screens in the limit test each start from a fresh main screen. Stores and
 * toasts after a commit come from answers on other threads, so the tests poll with Wait.until.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.alibaba.fastjson.JSONObject;
import com.garronex.piano.Tool.PublishLimit;
import com.garronex.piano.Tool.State;
import com.garronex.piano.home.activity.AdviseActivity;
import com.garronex.piano.home.activity.MainActivity;
import com.garronex.piano.home.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.leancloud.LeanCloudServer;

/** The menu's settings rows, their web pages and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private LeanCloudServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        server.clear();
        // RulesTest.today is called again with 2 in the limit test, which then finds
        // getFeedbackCount at 2; here it starts each test from 0.
        RulesTest.today("feedback", 0, 0);
    }

    /** Main screen -> menu "设置" -> the settings row; clicks one entry and returns the started intent. */
    private Intent clickSetting(int id) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.main_menu);
        // Position 2 of the main menu is the settings entry; the id argument is only passed along
        // to the click listener.
        menu.performItemClick(null, 2, 2);
        // Runs the work the menu click posted to the main looper, so that mine_recycler exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.mine_recycler);
        // A RecyclerView creates no row views until it is measured and laid out, and no window
        // does this here, so it is done by hand at 800 by 1200 pixels so the wanted row is present
        // for findViewById.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        // performClick returns true only if a click listener ran, so a row without a listener
        // fails here rather than at the intent check.
        assertTrue(list.findViewById(id).performClick());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirPages() {
        // Each pair holds the title the page header must show and the URL the WebView must load,
        // in the same order as ids.
        String[][] rows = {{"用户协议", app.getString(R.string.user_agreement_url)}, {"隐私政策", app.getString(R.string.privacy_url)}};
        int[] ids = {R.id.more_setting_user, R.id.more_setting_privacy};
        for (int i = 0; i < 2; i++) {
            Intent intent = clickSetting(ids[i]);
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(rows[i][0], ((TextView) web.findViewById(R.id.web_text)).getText().toString());
            // getLastLoadedUrl comes from Robolectric's WebView shadow, which records loadUrl
            // calls without loading anything.
            assertEquals(rows[i][1], shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            web.findViewById(R.id.web_back).performClick();
            assertTrue(web.isFinishing());
        }
    }

    private AdviseActivity openFeedback() {
        Intent intent = clickSetting(R.id.more_setting_feed);
        assertEquals(AdviseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdviseActivity.class, intent).setup().get();
    }

    private void send(AdviseActivity advise, String title, String text) {
        ((EditText) advise.findViewById(R.id.advise_title)).setText(title);
        ((EditText) advise.findViewById(R.id.advise_content)).setText(text);
        advise.findViewById(R.id.advise_commit).performClick();
    }

    @Test
    public void feedbackIsStoredWithItsFields() throws Exception {
        AVUser me = new AVUser();
        me.setObjectId("u1");
        // Logs in a user whose objectId is u1, so the stored feedback's user pointer can be
        // checked.
        AVUser.changeCurrentUser(me, false);
        AdviseActivity advise = openFeedback();
        send(advise, "卡顿", "弹奏时有延迟");
        // The user is logged out right after the click and before the server answers, so the user
        // pointer checked below must have been read when the commit was clicked; this also keeps
        // the login out of later tests.
        AVUser.changeCurrentUser(null, false);
        Wait.until(advise::isFinishing);
        List<JSONObject> stored = server.objects("Feedback");
        assertEquals(1, stored.size());
        JSONObject feedback = stored.get(0);
        assertEquals("卡顿", feedback.getString("title"));
        assertEquals("弹奏时有延迟", feedback.getString("desc"));
        assertEquals(Build.MODEL, feedback.getString("device"));
        assertEquals(Build.VERSION.RELEASE, feedback.getString("osVersion"));
        assertEquals(app.getPackageName(), feedback.getString("apkName"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, feedback.getString("apkVersion"));
        assertEquals("u1", feedback.getJSONObject("user").getString("objectId"));
        // The count rises by one only after the server has stored the feedback.
        assertEquals(1, PublishLimit.getInstance().getFeedbackCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("反馈成功"));
    }

    @Test
    public void emptyFailedAndFourthFeedbacksAreRefused() throws Exception {
        // With the count at 2 the third feedback is still accepted and the fourth is refused.
        RulesTest.today("feedback", 2, 0);
        AdviseActivity advise = openFeedback();
        // An empty title with whitespace-only content counts as empty and gets the exact prompt
        // toast without any request.
        send(advise, "", "  ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // The server now answers every API call with HTTP 500, so the send fails, the form stays
        // open and the count stays at 2.
        server.setFailing(true);
        send(advise, "", "第三条");
        Wait.until(() -> ShadowToast.getTextOfLatestToast().contains("反馈失败"));
        assertFalse(advise.isFinishing());
        assertEquals(2, PublishLimit.getInstance().getFeedbackCount());

        server.setFailing(false);
        send(advise, "", "第三条");
        Wait.until(advise::isFinishing);
        assertEquals(3, PublishLimit.getInstance().getFeedbackCount());

        // Clears the stored last-feedback time and resets PublishLimit, so the refusal that
        // follows is checked with that time cleared and the screen opened anew.
        State.getInstance().configPreferences.edit().putLong("pbl_last_feedback_time", 0).commit();
        PublishLimit.getInstance().reset();
        advise = openFeedback();
        send(advise, "", "第四条");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("今天"));
        assertFalse(advise.isFinishing());
        // Only the one successful send was stored; the failed and the refused sends left nothing
        // on the server.
        assertEquals(1, server.objects("Feedback").size());
    }
}
