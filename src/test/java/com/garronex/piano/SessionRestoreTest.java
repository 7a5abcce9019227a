/*
 * Runs the start-up session restore against a LeanCloudServer at the app's configured URL.
 * restore() saves a user row, makes it the current AVUser with its session token, clears State's
 * login flags, calls State.init and waits until either flag is set. tearDown() resets the current
 * user and State's login fields, because State is a singleton shared across tests.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.leancloud.AVUser;

import com.alibaba.fastjson.JSONObject;
import com.garronex.piano.Tool.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.leancloud.LeanCloudServer;

/** A saved LeanCloud user is restored at start (State.init -> getCurrentUser -> MyUtil.login). */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {
    private LeanCloudServer server;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // clear() empties the server, so each test's _User and UserInfo counts start at zero.
        server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        server.clear();
    }

    @After
    public void tearDown() {
        AVUser.changeCurrentUser(null, true);
        State.getInstance().isLogin = false;
        State.getInstance().isLoginFail = false;
        State.getInstance().currUserData = null;
    }

    /** Saves the user of this session as the device's current user and runs the start's State.init. */
    private State restore(String userJson, String session) throws InterruptedException {
        AVUser saved = new AVUser();
        saved.setObjectId(server.put("_User", userJson));
        saved.internalChangeSessionToken(session);
        AVUser.changeCurrentUser(saved, true);
        State state = State.getInstance();
        state.isLogin = false;
        state.isLoginFail = false;
        state.init();
        // init finishes in the background, so the wait ends on either outcome, not only on
        // success.
        Wait.until(() -> state.isLogin || state.isLoginFail);
        return state;
    }

    @Test
    public void userWithoutInfoGetsOneAndIsLoggedIn() throws Exception {
        State state = restore("{\"username\":\"ann\",\"sessionToken\":\"s-ann\",\"userId\":7}", "s-ann");
        assertTrue(state.isLogin);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> infos = server.objects("UserInfo");
        assertEquals(1, infos.size());
        // A missing UserInfo is created with the user's userId, and the user row gets a pointer to
        // it.
        assertEquals(7, infos.get(0).getIntValue("userId"));
        JSONObject user = server.objects("_User").get(0);
        assertEquals(infos.get(0).getString("objectId"), user.getJSONObject("userInfo").getString("objectId"));
        // The user id is given as 100000 plus the stored userId, so 7 becomes 100007.
        assertEquals("100007", state.currUserData.getUserId());
        assertTrue(state.operatePreferences != null);
    }

    @Test
    public void cancelledUserFails() throws Exception {
        String info = server.put("UserInfo", "{\"userId\":8}");
        State state = restore("{\"username\":\"bob\",\"sessionToken\":\"s-bob\",\"userId\":8,\"cancelled\":true,"
                + "\"userInfo\":{\"__type\":\"Pointer\",\"className\":\"UserInfo\",\"objectId\":\"" + info + "\"}}", "s-bob");
        // A cancelled user is refused: the fail flag is set, there is no current user data, and
        // the failure toast shows.
        assertTrue(state.isLoginFail);
        assertFalse(state.isLogin);
        assertNull(state.currUserData);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
