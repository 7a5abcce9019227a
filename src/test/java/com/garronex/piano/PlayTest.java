/*
 * Drives the app's song screens end to end under Robolectric: online songs listed from a
 * LeanCloudServer, MIDI files written to app storage and opened, and player activities run until
 * their end dialogs. Each test begins with start(), which reads local data again and sets up
 * MainActivity with real view animations; end() turns those animations back off. play() is the
 * loop the player tests share: it advances real time and main-looper time together, steps each
 * falling block's animation, and presses a key until the wanted dialog shows. timers() records
 * Timer threads before a run, so a test can wait until the threads that run started are gone.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.piano.Tool.State;
import com.garronex.piano.data.JsonData;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.home.activity.MainActivity;
import com.garronex.piano.home.activity.OnlinePlayActivity;
import com.garronex.piano.home.activity.PracticeActivity;
import com.garronex.piano.home.activity.SongsActivity;
import com.garronex.piano.midi.FileUri;
import com.garronex.piano.view.EndDialog;
import com.garronex.piano.view.EnjoyDialog;
import com.garronex.piano.view.MyDialog;
import com.garronex.piano.view.PlayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import standin.leancloud.LeanCloudServer;

/** An online song opened and played, MIDI to sheet, the player's ends, local song scores. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private Application app;
    /**
     * The MainActivity set up for each test; tests that leave it for a player pause and stop it
     * through this controller, and later restart and resume it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set only by library(); the online-song test clears it again to show that a second open needs
     * nothing from the server.
     */
    private LeanCloudServer server;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Real view animations are needed because play() reads each falling block's Animation; the
        // flag is static, so end() sets it back after every test.
        ShadowView.setUseRealViewAnimations(true);
        // Local data is read before MainActivity is set up, so the activity's song list is built
        // from it.
        LocalData.Read(app, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void end() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Standard MIDI File, format 1, 480 ticks a quarter; each track given as raw event bytes. */
    static byte[] smf(int[]... tracks) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Header chunk: the tag, length 6, format 1, the track count in two bytes with the high
        // byte 0, then division 0x01E0 = 480; only the count's low byte is written, so it must
        // stay below 256.
        int[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, tracks.length, 1, 0xE0};
        for (int b : head) o.write(b);
        for (int[] t : tracks) {
            // The track length takes four bytes with the top two set to 0, so each event list must
            // stay under 65536 bytes; events are copied as given, so each array carries its own
            // delta times and end-of-track event.
            int[] h = {'M', 'T', 'r', 'k', 0, 0, t.length >> 8, t.length & 0xff};
            for (int b : h) o.write(b);
            for (int b : t) o.write(b);
        }
        return o.toByteArray();
    }

    static String sheet(JsonData data) {
        // Flattens the parsed sheet into one type,group,position,time group per note, separated by
        // spaces, so a whole conversion is checked against one string; an empty sheet gives an
        // empty string.
        StringBuilder s = new StringBuilder();
        for (JsonData.PianosheetBean n : data.pianosheet)
            s.append(n.getType()).append(',').append(n.getGroup()).append(',').append(n.getPosition()).append(',').append(n.getTime()).append(' ');
        return s.toString().trim();
    }

    File write(String name, byte[] data) throws Exception {
        // Files go into the app's files directory, and the tests build the Uris they hand to
        // FileUri from them.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void press(View key) {
        // A down and then an up at (1, 1) inside the key, both at time 0; what the pair means is
        // left to the key's own touch handling.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs the player (Timer threads in real time, blocks in looper time) until a dialog of the type shows, pressing white key `key` all along when >= 0. */
    static <T extends Dialog> T play(Activity player, int key, Class<T> type) throws Exception {
        // The white keys are the children of practice_hor_child in order, so index 23 is C4 under
        // the labelling that RulesTest checks: 23 % 7 = 2 gives C, and (23 + 5) / 7 = 4 gives the
        // octave.
        ViewGroup keys = player.findViewById(R.id.practice_hor_child);
        ViewGroup panel = player.findViewById(R.id.practice_panel);
        // At most 400 rounds of 50 ms, about 20 seconds of real time and of looper time, before
        // the run counts as failed.
        for (int i = 0; i < 400; i++) {
            // Looper time keeps pace with the Timer's real time, so blocks overlap as on a device.
            Thread.sleep(50);
            idle(50);
            // What a drawing pass does to the falling blocks' view animations.
            for (int c = 0; c < panel.getChildCount(); c++) {
                View v = panel.getChildAt(c);
                Animation a = v.getAnimation();
                if (a != null) {
                    // Initialized lazily with the current sizes, as a draw pass would do; once
                    // getTransformation reports the animation finished it is cleared, which the
                    // local-practice test later checks on every block.
                    if (!a.isInitialized()) a.initialize(v.getWidth(), v.getHeight(), panel.getWidth(), panel.getHeight());
                    if (!a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation())) v.clearAnimation();
                }
            }
            // The dialog check comes before the press, so no key is pressed once the end dialog is
            // up; a dialog of the right type that has already been dismissed does not count.
            Dialog d = ShadowDialog.getLatestDialog();
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
            // A negative key lets the song play through untouched, as the enjoy run does.
            if (key >= 0) press(keys.getChildAt(key));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The Timer threads alive now: the player's block spawner and its key restores. */
    static Set<Thread> timers() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so the filter picks up
        // every such thread in the process, not only the player's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** SongsActivity's 在线歌曲 tab 流行 holding the given SongDatas rows from the stand-in. */
    SongsActivity library(String... songs) throws Exception {
        // The server answers at the URL the app's resources name, so the app's queries reach it;
        // clear() drops the rows an earlier test left.
        server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        server.clear();
        // Each row's FILE text is replaced with the id of the uploaded SONG bytes, so the row's
        // songFile points at a real MIDI file.
        for (String song : songs) server.put("SongDatas", song.replace("FILE", server.putFile("小星星.mid", SONG)));
        SongsActivity activity = Robolectric.buildActivity(SongsActivity.class).setup().get();
        // Runs whatever setup left queued on the main looper before the rows are looked for.
        idle(0);
        return activity;
    }

    static View row(SongsActivity activity) throws Exception {
        // Walks the child fragments of the first top-level fragment and takes the tab whose id
        // argument is 0.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("id") == 0) {
                RecyclerView list = tab.getView().findViewById(R.id.recycler);
                // The list fills in the background, so this waits for two adapter items; idle(20)
                // then lets the views bind before the holder at position 0 is read.
                Wait.until(() -> list.getAdapter().getItemCount() == 2);
                idle(20);
                return list.findViewHolderForAdapterPosition(0).itemView;
            }
        }
        throw new AssertionError("no tab");
    }

    // C4, E4, C4, 100 ms apart.
    static final byte[] SONG = smf(new int[]{0, 0x90, 60, 100, 0x60, 64, 100, 0x60, 60, 100, 0, 0xFF, 0x2F, 0});
    /**
     * A SongDatas row left open after locked, so callers close it with false} or true}; library()
     * replaces FILE.
     */
    static final String ROW = "{\"songName\":\"小星星\",\"tags\":[\"流行\"],\"difficulty\":\"Easy\",\"songFile\":{\"__type\":\"File\",\"objectId\":\"FILE\"},\"locked\":";

    static <T extends Activity> T open(Class<T> type, Intent started) {
        // Fails early if the intent targets an activity other than the one the test means to
        // drive.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void onlineSongDownloadsAndPracticeEndsWithItsScore() throws Exception {
        // External storage is reported as mounted for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SongsActivity songs = library(ROW + "false}");
        View row = row(songs);
        row.performClick();
        // Opens the song from the row's dialog; the activity start is waited for because it comes
        // after the download, not at the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.record_rename).performClick();
        Wait.until(() -> shadowOf(songs).peekNextStartedActivity() != null);
        Intent started = shadowOf(songs).getNextStartedActivity();
        assertEquals("小星星", started.getStringExtra("songName"));
        // Pressing C4 (white key 23) hits 2 of the 3 notes: 100 / 3 * 2.
        EndDialog end = play(open(OnlinePlayActivity.class, started), 23, EndDialog.class);
        assertEquals("66", ((TextView) end.findViewById(R.id.end_score)).getText().toString());
        // An online song's result doesn't land on a local song.
        assertTrue(LocalData.getInstance().songsDataHashMap.isEmpty());

        // 欣赏 the second time: the downloaded file opens at once, with nothing left on the server.
        server.clear();
        // With the server cleared, only the copy saved by the first open can make this start
        // succeed, and here it starts without any wait.
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.record_delete).performClick();
        assertEquals("小星星", shadowOf(songs).getNextStartedActivity().getStringExtra("songName"));
        // Opening through record_delete leaves State outside practice mode.
        assertFalse(State.getInstance().isPractice);
    }

    @Test
    public void lockedSongUnlocksOnlyWithAReward() throws Exception {
        SongsActivity songs = library(ROW + "true}");
        View row = row(songs);
        row.performClick();
        // Confirming without a granted reward must leave the song locked: the next click brings
        // the same dialog back, and the lock icon stays visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock).getVisibility());

        // Once the reward is set as granted on MyApplication.mSdk, the same confirm hides the lock
        // icon, and the next click opens a PlayDialog instead.
        MyApplication.mSdk.setRewardGranted(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.iv_lock).getVisibility());
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayDialog);
    }

    @Test
    public void midiBecomesSheetAndEnjoyEndsInEnjoyDialog() throws Exception {
        // Tempo track: 500000 us a quarter, 250000 from tick 960.
        int[] tempo = {0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x87, 0x40, 0xFF, 0x51, 3, 0x03, 0xD0, 0x90, 0, 0xFF, 0x2F, 0};
        // Name, sysex, A0, key 20 (off the piano, running status), A#0 at 480, program change,
        // C4 at 960, A0 off by velocity 0, F#4 at 1440.
        int[] one = {0, 0xFF, 0x03, 1, 'x', 0, 0xF0, 1, 0xF7, 0, 0x90, 21, 100, 0, 20, 100, 0x83, 0x60, 22, 100,
                0, 0xC0, 5, 0x83, 0x60, 0x90, 60, 100, 0, 21, 0, 0x83, 0x60, 66, 100, 0, 0xFF, 0x2F, 0};
        // E4 at 960 (a chord with C4), its note-off, C8 at 1920.
        int[] two = {0x87, 0x40, 0x90, 64, 100, 0x83, 0x60, 0x80, 64, 64, 0x83, 0x60, 0x90, 108, 100, 0, 0xFF, 0x2F, 0};
        File f = write("t.mid", smf(tempo, one, two));
        // Timer threads from earlier tests are recorded first, so that only the ones started by
        // these two runs are waited out at the end.
        Set<Thread> before = timers();
        // The flag is cleared before the open; the practice run is reached later through the
        // EnjoyDialog's button.
        State.getInstance().isPractice = false;
        FileUri uri = new FileUri(Uri.fromFile(f), f.getName());
        uri.doOpenFile(uri, main.get());

        // Six entries for the six notes on the piano: key 20 yields none, and the A0 note-off by
        // velocity 0 adds none.
        assertEquals("1,0,0,0 0,0,0,250 1,4,0,250 1,4,2,0 0,4,2,125 1,8,0,125", sheet(State.getInstance().jsonData));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The song name is the file name without its .mid extension.
        assertEquals("t", started.getStringExtra("songName"));
        OnlinePlayActivity player = open(OnlinePlayActivity.class, started);
        play(player, -1, EnjoyDialog.class).findViewById(R.id.enjoy_practice).performClick();
        // Practice from the enjoy end: pressing C4 hits 1 of the 6 notes.
        EndDialog end = play(player, 23, EndDialog.class);
        assertEquals("16", ((TextView) end.findViewById(R.id.end_score)).getText().toString());
        // Both runs are over: no timer of theirs is left running.
        Wait.until(() -> before.containsAll(timers()));
    }

    @Test
    public void notMidiOpensNothing() throws Exception {
        File f = write("x.mid", "not a song".getBytes());
        FileUri uri = new FileUri(Uri.fromFile(f), f.getName());
        uri.doOpenFile(uri, main.get());
        // A file that fails to parse shows the not-found message and starts no activity.
        assertEquals(app.getString(R.string.err_file_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void localPracticeScoreShowsInList() throws Exception {
        ListView songs = main.get().findViewById(R.id.main_songs);
        // 倾听我: C4 E4 G4 C5 G4 E4 C4; pressing C4 (white key 23) hits 2 of 7 notes.
        songs.getAdapter().getView(10, null, songs).findViewById(R.id.practice).performClick();
        // The main screen is paused and stopped as on a real launch, so the restart and resume at
        // the end show the list as it is after coming back from the player.
        main.pause().stop();
        PracticeActivity player = open(PracticeActivity.class, shadowOf(main.get()).getNextStartedActivity());
        EndDialog end = play(player, 23, EndDialog.class);
        // In integer arithmetic 100 / 7 = 14, and two hits give 28.
        assertEquals("28", ((TextView) end.findViewById(R.id.end_score)).getText().toString());
        // The last C4 is hit while earlier blocks still fall: the run ends once, after them all.
        ViewGroup panel = player.findViewById(R.id.practice_panel);
        for (int c = 0; c < panel.getChildCount(); c++) assertNull(panel.getChildAt(c).getAnimation());
        // Counting every EndDialog ever shown also catches a second end dialog that was opened and
        // then dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EndDialog).count());
        end.findViewById(R.id.end_back).performClick();
        assertTrue(player.isFinishing());
        main.restart().resume();
        // The stored score shows in the mask view of the same row, index 10.
        assertEquals("28", ((TextView) songs.getAdapter().getView(10, null, songs).findViewById(R.id.mask)).getText().toString());
    }

    @Test
    public void zoomWidensKeysAndBackAsksFirst() throws Exception {
        ListView songs = main.get().findViewById(R.id.main_songs);
        // Opens song 0 through its admire button, which starts a PracticeActivity as well.
        songs.getAdapter().getView(0, null, songs).findViewById(R.id.admire).performClick();
        Set<Thread> before = timers();
        PracticeActivity player = open(PracticeActivity.class, shadowOf(main.get()).getNextStartedActivity());
        idle(0);
        View key = ((ViewGroup) player.findViewById(R.id.practice_hor_child)).getChildAt(1);
        // The width is read from the layout params, which addWidth scales by 1.2 with truncation;
        // for example, 40 becomes 48.
        int width = key.getLayoutParams().width;
        player.findViewById(R.id.addWidth).performClick();
        assertEquals((int) (width * 1.2f), key.getLayoutParams().width);

        // Back first asks through a dialog instead of finishing.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // The dialog's 确认 is its cancel button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(player.isFinishing());
        // Left before its second block: the blocks stop coming and their timer ends.
        Wait.until(() -> before.containsAll(timers()));
        // After leaving, the player's progress bar reads 0.
        assertEquals(0, ((ProgressBar) player.findViewById(R.id.play_time)).getProgress());
    }
}
