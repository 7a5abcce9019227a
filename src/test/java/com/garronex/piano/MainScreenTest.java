/*
 * Drives the main screen through Robolectric: the local song list with stored scores, the eight
 * on-screen keys under one to six fingers, recording and managing recordings, and the side menu's
 * entries. Each test starts from a freshly built MainActivity with one seeded score. Touches are
 * hand-built multi-pointer events sent to the activity, and the main looper is idled after every
 * input so posted work has run before any assertion. Private fields are read by reflection to
 * reach the sound pool and the recordings player.
 */
package com.garronex.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.piano.Tool.MusicUtil;
import com.garronex.piano.Tool.Share;
import com.garronex.piano.Tool.State;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.data.SongsData;
import com.garronex.piano.home.activity.MainActivity;
import com.garronex.piano.home.activity.SongsActivity;
import com.garronex.piano.home.fragment.MySettingFragment;
import com.garronex.piano.home.fragment.RecordFragment;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Rebuilt for every test by start(); the controller is kept so tests can pause and resume the
     * activity.
     */
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Local data is read before the activity is built, so the score seeded below is in place
        // when the list is first filled.
        LocalData.Read(app, true);
        SongsData stored = new SongsData();
        // Only names[2] gets stored data; the other songs have none, which the list shows as 0.
        stored.score = 87;
        LocalData.getInstance().songsDataHashMap.put(State.names[2], stored);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Row 2 shows the seeded 87 and row 1 shows 0; a score changed in memory appears after pause
     * and resume, so the list is refilled on resume.
     */
    @Test
    public void showsLocalSongsWithScoresAndKeys() {
        ListView songs = activity.findViewById(R.id.main_songs);
        assertEquals(15, songs.getAdapter().getCount());
        assertEquals(State.names[2], text(songs.getChildAt(2), R.id.songName));
        assertEquals("87", text(songs.getChildAt(2), R.id.mask));
        assertEquals("0", text(songs.getChildAt(1), R.id.mask));
        LocalData.getInstance().songsDataHashMap.get(State.names[2]).score = 95;
        controller.pause().resume();
        idle();
        assertEquals("95", text(songs.getChildAt(2), R.id.mask));
        assertEquals(8, ((ViewGroup) activity.findViewById(R.id.main_keys)).getChildCount());
    }

    @Test
    public void twoFingersPlayAndLightTwoKeys() throws Exception {
        ViewGroup keys = activity.findViewById(R.id.main_keys);
        float[] a = keyPoint(keys, 2);
        float[] b = keyPoint(keys, 5);
        touch(MotionEvent.ACTION_DOWN, a);
        // ACTION_POINTER_DOWN with 1 in the pointer-index bits says the second pointer went down;
        // both points are sent so the first finger stays held.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
        assertKey(keys, 2, R.drawable.white_key_sel);
        assertKey(keys, 5, R.drawable.white_key_sel);
        ShadowSoundPool sounds = sounds();
        assertTrue(sounds.wasResourcePlayed(app.getResources().getIdentifier("w2", "raw", app.getPackageName())));
        assertTrue(sounds.wasResourcePlayed(app.getResources().getIdentifier("w5", "raw", app.getPackageName())));

        // Lifting pointer index 1 releases only key 5; key 2 stays lit until the last finger's
        // ACTION_UP.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
        assertKey(keys, 2, R.drawable.white_key_sel);
        assertKey(keys, 5, R.drawable.white_key);
        touch(MotionEvent.ACTION_UP, a);
        assertKey(keys, 2, R.drawable.white_key);
    }

    @Test
    public void aSlowSlidePlaysEachKeyInTurn() throws Exception {
        ViewGroup keys = activity.findViewById(R.id.main_keys);
        ShadowSoundPool sounds = sounds();
        float[] at = keyPoint(keys, 2);
        float end = keyPoint(keys, 4)[0];
        touch(MotionEvent.ACTION_DOWN, at);
        for (int key = 3; key <= 4; key++) {
            // Moves 2 px per event until x reaches the next key's centre; on the way that key must
            // light and sound while the one behind goes dark.
            while (at[0] < keyPoint(keys, key)[0]) {
                at[0] += 2;
                touch(MotionEvent.ACTION_MOVE, at);
            }
            assertKey(keys, key - 1, R.drawable.white_key);
            assertKey(keys, key, R.drawable.white_key_sel);
            assertTrue(sounds.wasResourcePlayed(app.getResources().getIdentifier("w" + key, "raw", app.getPackageName())));
        }
        // The loop stops at the first x not below key 4's centre, so this exact match needs the
        // centres a whole number of 2 px steps from key 2's.
        assertEquals(end, at[0], 0f);
    }

    @Test
    public void aHeldEdgeKeyIsReleasedAndPlaysAgain() throws Exception {
        ViewGroup keys = activity.findViewById(R.id.main_keys);
        // Three pixels from the window's left edge, at the height of key 0's centre.
        float[] edge = {3, keyPoint(keys, 0)[1]};
        touch(MotionEvent.ACTION_DOWN, edge);
        // 500 ms of looper time pass with the key held, so delayed tasks due in that time run
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(MotionEvent.ACTION_UP, edge);
        assertKey(keys, 0, R.drawable.white_key);
        ShadowSoundPool sounds = sounds();
        // Clearing the played list makes the next assertion prove that the second press sounds
        // again.
        sounds.clearPlayed();
        touch(MotionEvent.ACTION_DOWN, edge);
        assertKey(keys, 0, R.drawable.white_key_sel);
        assertTrue(sounds.wasResourcePlayed(app.getResources().getIdentifier("w0", "raw", app.getPackageName())));
    }

    @Test
    public void fingersOffTheKeysOrPastFiveLeaveHeldKeysAlone() throws Exception {
        ViewGroup keys = activity.findViewById(R.id.main_keys);
        int[] top = new int[2];
        keys.getLocationInWindow(top);
        // The keys' top edge is on no key; a second finger holds key 5 while both move.
        float[] off = {keyPoint(keys, 2)[0], top[1]};
        // {x, y, pointer id}: the holding finger keeps id 1 after the first one lifts.
        float[] held = {keyPoint(keys, 5)[0], keyPoint(keys, 5)[1], 1};
        touch(MotionEvent.ACTION_DOWN, off);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, held);
        off[0] += 2;
        held[0] += 2;
        touch(MotionEvent.ACTION_MOVE, off, held);
        assertKey(keys, 5, R.drawable.white_key_sel);
        // No index bits means pointer index 0, the finger at the top edge, lifts; later events
        // carry only held, still with id 1.
        touch(MotionEvent.ACTION_POINTER_UP, off, held);
        touch(MotionEvent.ACTION_MOVE, held);
        touch(MotionEvent.ACTION_UP, held);
        assertKey(keys, 5, R.drawable.white_key);

        // A finger sliding off the keys releases its own key only.
        float[] slid = keyPoint(keys, 2);
        touch(MotionEvent.ACTION_DOWN, slid);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), slid, held);
        // Moving the first finger's y to the keys' top edge takes it off every key.
        slid[1] = top[1];
        touch(MotionEvent.ACTION_MOVE, slid, held);
        touch(MotionEvent.ACTION_MOVE, slid, held);
        assertKey(keys, 2, R.drawable.white_key);
        assertKey(keys, 5, R.drawable.white_key_sel);
        touch(MotionEvent.ACTION_POINTER_UP, slid, held);
        touch(MotionEvent.ACTION_UP, held);
        assertKey(keys, 5, R.drawable.white_key);

        // Six fingers: the first five keys sound, the sixth finger is let be.
        float[][] six = new float[6][];
        // Key centres 0 to 5; each POINTER_DOWN adds pointer index n-1 and carries the first n
        // points, so the last event holds all six.
        for (int i = 0; i < 6; i++) six[i] = keyPoint(keys, i);
        touch(MotionEvent.ACTION_DOWN, six[0]);
        for (int n = 2; n <= 6; n++)
            touch(MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), Arrays.copyOf(six, n));
        assertKey(keys, 4, R.drawable.white_key_sel);
        assertKey(keys, 5, R.drawable.white_key);
    }

    @Test
    public void recordingsListRefreshesAndItsPlayerFailsAndEndsCleanly() throws Exception {
        // Position 1 of the menu opens the recordings list.
        openMenu(1);
        SwipeRecyclerView list = activity.findViewById(R.id.record_recycler);
        RecordData made = new RecordData();
        made.name = "歌";
        made.time = "00:02";
        // The path names a file never written; addException makes the media player's setDataSource
        // for it throw IOException.
        made.outPath = new File(app.getFilesDir(), "gone.amr").getPath();
        LocalData.getInstance().getRecordDatas().add(made);
        // Pausing and resuming makes the screen re-read the record list, which now holds the one
        // added entry.
        controller.pause().resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        ImageView play = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.record_play);
        ShadowMediaPlayer.addException(DataSource.toDataSource(made.outPath), new IOException("gone"));
        play.performClick();
        // After the failed start the button still shows the play icon, not stop.
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The adapter keeps its MediaPlayer in a private field; reading it by reflection lets the
        // test check that leaving the screen ends the player.
        Field player = list.getOriginAdapter().getClass().getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) player.get(list.getOriginAdapter());
        activity.onBackPressed();
        idle();
        // END is the shadow player's state after release(), so the back press must release it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void recordingsAreSavedListedRenamedAndDeleted() throws Exception {
        // RECORD_AUDIO is granted to the application before any recording starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openMenu(1);
        record(Duration.ofSeconds(65));
        // Once a recording ends, the fragment container is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.main_container).getVisibility());
        click(ShadowDialog.getLatestDialog(), R.id.record_rename);
        nameRecording("歌1");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        RecordData second = record(Duration.ofSeconds(3));
        click(ShadowDialog.getLatestDialog(), R.id.record_rename);
        // Saving under a name already used is refused with a toast, and the naming dialog stays
        // open for another try.
        Dialog naming = nameRecording("歌1");
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());
        ((EditText) naming.findViewById(R.id.dialog_editText)).setText("歌3");
        click(naming, R.id.dialog_determine);
        assertEquals(2, LocalData.getInstance().getRecordDatas().size());
        // The 3 s recording is stored as 00:03, minutes then seconds.
        assertEquals("00:03", second.time);

        RecordData third = record(Duration.ofSeconds(1));
        // createNewFile returning true shows no file existed yet; making one lets the test see
        // delete remove it.
        assertTrue(new File(third.outPath).createNewFile());
        click(ShadowDialog.getLatestDialog(), R.id.record_delete);
        assertFalse(new File(third.outPath).exists());
        // The count stays at 2, so the deleted third recording was never kept.
        assertEquals(2, LocalData.getInstance().getRecordDatas().size());

        openMenu(1);
        assertTrue(fragment() instanceof RecordFragment);
        RecyclerView list = activity.findViewById(R.id.record_recycler);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("歌1", text(row, R.id.tv_title));
        // 65 s is shown as 01:05.
        assertEquals("01:05", text(row, R.id.tv_time));

        ImageView play = row.findViewById(R.id.record_play);
        // A 65000 ms duration with no preparation delay lets the shadow player start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LocalData.getInstance().getRecordDatas().get(0).outPath),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        play.performClick();
        // One click starts playback and shows stop; a second stops it and shows play again.
        assertEquals(R.drawable.icon_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.record_rename).performClick();
        nameRecording("歌2");
        idle();
        assertEquals("歌2", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_title));

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.record_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation's dialog_cancel button carries the 删除 label and is the one that deletes
        // row 1.
        assertEquals("删除", text(confirm.getWindow().getDecorView(), R.id.dialog_cancel));
        click(confirm, R.id.dialog_cancel);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Reading local data again from storage checks that the rename and delete were saved, not
        // only shown.
        LocalData.Read(app, true);
        assertEquals(1, LocalData.getInstance().getRecordDatas().size());
        assertEquals("歌2", LocalData.getInstance().getRecordDatas().get(0).name);
        assertEquals("01:05", LocalData.getInstance().getRecordDatas().get(0).time);
    }

    @Test
    public void menuEntriesOpenTheirScreensAndShare() {
        activity.findViewById(R.id.main_menu_button).performClick();
        // One second of looper time covers the drawer's slide; a frame is then drawn because
        // DrawerLayout advances its slide in computeScroll, which runs during drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(activity.findViewById(R.id.main_menu)));
        openMenu(0);
        // Position 0 starts SongsActivity instead of showing a fragment.
        assertEquals(SongsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openMenu(2);
        assertTrue(fragment() instanceof MySettingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container).getVisibility());
        // Back closes the settings fragment and hides its container again.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.main_container).getVisibility());

        openMenu(3);
        // Share.tencent keeps a list of share bundles; the last one is the share just sent.
        Bundle share = Share.tencent.shares.get(Share.tencent.shares.size() - 1);
        assertEquals(app.getString(R.string.share_title), share.getString("title"));
        assertEquals(app.getString(R.string.share_url), share.getString("targetUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The last analytics event records the QQ share success with the share package.
        assertArrayEquals(new String[]{"share_qq_success", Share.SHARE_PACKAGE},
                MobclickAgent.events.get(MobclickAgent.events.size() - 1));
    }

    /**
     * Reads MusicUtil's private SoundPool and returns its shadow, which remembers each resource
     * played.
     */
    private ShadowSoundPool sounds() throws Exception {
        Field pool = MusicUtil.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return Shadow.extract((SoundPool) pool.get(MusicUtil.getInstance(app)));
    }

    /**
     * Starts a recording, takes State's current record right after the start, advances the clock
     * by length, stops, and returns that record.
     */
    private RecordData record(Duration length) {
        View button = activity.findViewById(R.id.main_record);
        button.performClick();
        RecordData recordData = State.getInstance().curRecordData;
        shadowOf(Looper.getMainLooper()).idleFor(length);
        button.performClick();
        idle();
        return recordData;
    }

    /**
     * Fills the latest dialog's text field and confirms; returns the dialog so a caller can check
     * whether it stayed open.
     */
    private Dialog nameRecording(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_editText)).setText(name);
        click(dialog, R.id.dialog_determine);
        return dialog;
    }

    private void openMenu(int position) {
        ListView menu = activity.findViewById(R.id.main_menu);
        // Clicks the row at that child index with position and id both set to position, so every
        // menu row must already be laid out.
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    private Object fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Centre of a key in window coordinates, the space the activity's dispatchTouchEvent uses; /2f
     * keeps half pixels.
     */
    private float[] keyPoint(ViewGroup keys, int index) {
        View key = keys.getChildAt(index);
        int[] at = new int[2];
        key.getLocationInWindow(at);
        return new float[]{at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f};
    }

    /**
     * Each point is {x, y} or {x, y, id}; without an id a pointer's index becomes its id.
     */
    private void touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = points[i].length > 2 ? (int) points[i][2] : i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; metaState and buttonState 0, x and y precision 1, and
        // device, edge flags, source and flags 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private static void assertKey(ViewGroup keys, int index, int drawable) {
        // Compares the resource id that Robolectric recorded for the key's background drawable.
        assertEquals(drawable, shadowOf(keys.getChildAt(index).getBackground()).getCreatedFromResId());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task already due on the main looper without moving the clock; delayed work needs
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
