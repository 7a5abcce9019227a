/*
 * Starts the app as the launcher would and checks what comes up: the application's singletons, the
 * launch activity, and a song name on the first screen. A LeanCloud server is started before
 * anything is checked, optionally seeded from a file. The rendered screen is then saved as a PNG
 * and its texts printed.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronex.piano.Tool.Share;
import com.garronex.piano.Tool.State;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.OnlineData;
import com.garronex.piano.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.leancloud.LeanCloudServer;

/**
 * The app's start as a user gets it: the launcher that the manifest names, under the application it names.
 * Also the README's start command: it writes target/screenshots/main_screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class AppStartTest {

    @Test
    public void startShowsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started at the URL held in the leancloud_server_url string resource, before the activity
        // is built.
        LeanCloudServer server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        // The start command may seed the stand-in: -Dleancloud.seed=<file of {"ClassName": [objects]}>.
        if (System.getProperty("leancloud.seed") != null) {
            server.seed(new String(Files.readAllBytes(Paths.get(System.getProperty("leancloud.seed"))), StandardCharsets.UTF_8));
        }
        assertTrue(app instanceof MyApplication);
        // State is a static singleton, so each application of a test sandbox adds its 15 sheets.
        assertEquals(0, State.getInstance().jsonDatas.size() % State.names.length);
        // Only the first names.length entries are checked; each must hold a non-empty pianosheet.
        for (int i = 0; i < State.names.length; i++) {
            assertTrue(State.getInstance().jsonDatas.get(i).pianosheet.length > 0);
        }
        assertNotNull(LocalData.getInstance());
        assertNotNull(OnlineData.getInstance());
        assertNotNull(Share.tencent);

        // The launch intent is resolved through the package manager, so the manifest's launcher
        // entry itself is checked.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives create, start, postCreate, resume and visible; the try block closes the
        // controller afterwards.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView().getRootView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            assertTrue(texts.toString(), texts.contains(State.names[0]));

            // The qualifiers give a 640x360 dp screen at xhdpi, 2 pixels per dp, so a full-screen
            // root is 1280x720 pixels; native graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/main_screen.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
            }
            System.out.println("=== main screen: " + out.getAbsolutePath());
            System.out.println("=== texts: " + texts);
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped with its whole subtree,
     * and only TextViews, subclasses included, with non-empty text are added.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
