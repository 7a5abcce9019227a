/*
 * Exercises the online song tab against a LeanCloud server started at the URL in the app's
 * resources and emptied before each test. Each test stores SongDatas objects, opens the library's
 * first tab through the main menu, and reads rows as title, author and difficulty label. One test
 * covers paging, the other a failed load followed by a pull-to-refresh.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.piano.home.activity.MainActivity;
import com.garronex.piano.home.activity.SongsActivity;
import com.garronex.piano.home.fragment.SongsListFragment;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.leancloud.LeanCloudServer;

/** Menu 曲库 -> SongsActivity -> tab 在线歌曲 -> the first tag's songs from the LeanCloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibraryTest {
    private LeanCloudServer server;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        // Cleared so objects stored by an earlier test do not appear in this one.
        server.clear();
    }

    /** Main screen -> menu "曲库" -> SongsActivity; returns the first tab's (流行) list. */
    private SwipeRecyclerView openFirstTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.main_menu)).performItemClick(null, 0, 0);
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The first fragment is the library; its child fragments are the tabs, each with an id
        // argument, and id 0 is the first.
        SongsListFragment library = (SongsListFragment) songs.getSupportFragmentManager().getFragments().get(0);
        for (Fragment tab : library.getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("id") == 0) return tab.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no first tab");
    }

    /**
     * A finger drags the list's SwipeRefreshLayout down. Its spinner's view animation ends (and the refresh starts)
     * only when drawn; Robolectric has no drawing surface, so frames are drawn here with the clock's drawing time.
     */
    private static void pullDown(View swipe) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down at y = 10, 13 moves of 100 px up to 1210, then up: a 1200 px downward drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1210; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
        Object attachInfo = ReflectionHelpers.getField(swipe, "mAttachInfo");
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        // Thirty draws 20 ms of looper time apart cover 600 ms; each first stamps the attach
        // info's drawing time with the current clock.
        for (int i = 0; i < 30; i++) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(canvas);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Row texts: title | author (or -) | difficulty label. */
    private static String row(RecyclerView list, int position) {
        // Scrolling and 20 ms of looper time let the RecyclerView lay out and bind the row, so its
        // view holder is found.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        TextView author = item.findViewById(R.id.tv_author);
        return ((TextView) item.findViewById(R.id.tv_title)).getText() + "|"
                + (author.getVisibility() == View.VISIBLE ? author.getText() : "-") + "|"
                + ((TextView) item.findViewById(R.id.btn_diff)).getText();
    }

    @Test
    public void firstTabListsItsTagNewestFirstAndLoadsMore() throws Exception {
        String[] diffs = {"Easy", "Normal", "Hard"};
        for (int i = 0; i < 25; i++) {
            // Every fifth song, i = 4, 9, 14, 19 and 24, is tagged only 动漫; the other 20 also
            // carry 流行.
            String tags = i % 5 == 4 ? "[\"动漫\"]" : "[\"儿童\",\"流行\"]";
            String author = i == 1 ? "" : ",\"songSinger\":\"singer" + i + "\"";
            // Difficulty cycles by i % 3; song 23 gives 2, Hard, which the row shows as 困难.
            server.put("SongDatas", "{\"songName\":\"song" + i + "\",\"tags\":" + tags + author
                    + ",\"difficulty\":\"" + diffs[i % 3] + "\",\"locked\":false}");
        }
        SwipeRecyclerView list = openFirstTab();
        // 20 songs carry 流行: the newest 18 first, then the footer.
        Wait.until(() -> list.getAdapter().getItemCount() == 19);
        // Newest first runs 23, 22, 21, 20, 18 and so on, skipping the 动漫 songs, so position 17 is
        // song2.
        assertEquals("song23|singer23|困难", row(list, 0));
        assertEquals("song22|singer22|中等", row(list, 1));
        assertEquals("song21|singer21|简单", row(list, 2));
        assertEquals("song2|singer2|困难", row(list, 17));

        // Scrolling to the end loads the remaining 2.
        list.smoothScrollToPosition(18);
        Wait.until(() -> list.getAdapter().getItemCount() == 21);
        // song1 was stored without a singer, so its author shows as -.
        assertEquals("song1|-|中等", row(list, 18));
        assertEquals("song0|singer0|简单", row(list, 19));
    }

    @Test
    public void failingServerShowsTheErrorToastAndPullRefreshesLater() throws Exception {
        server.put("SongDatas", "{\"songName\":\"a\",\"tags\":[\"流行\"],\"difficulty\":\"Easy\"}");
        // The object is stored before the server fails, so the refresh after recovery finds it.
        server.setFailing(true);
        SwipeRecyclerView list = openFirstTab();
        Wait.until(() -> "加载数据出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());

        server.setFailing(false);
        // The drag goes to the list's parent, which the pull treats as the refresh layout.
        pullDown((View) list.getParent());
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("a|-|简单", row(list, 0));
    }
}
