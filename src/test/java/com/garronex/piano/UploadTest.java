/*
 * Robolectric tests for the song browser's local tab and the upload flow it leads to. Files are
 * written under Robolectric's external storage directory, and the browser lists folders and .mid
 * files from there. A long click on a file opens SongPushActivity, and the upload is followed
 * through picking a cover, choosing tags and choosing a difficulty. The tests then check the
 * stored song and its files on the local LeanCloud server and how the library tab lists it.
 * Started activities do not run on their own here, so their answers are fed back with
 * receiveResult or built from the started intent. Failed uploads are checked for their toast, for
 * staying open and for storing nothing.
 */
package com.garronex.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garronex.piano.Tool.State;
import com.garronex.piano.home.activity.ChooseTagsActivity;
import com.garronex.piano.home.activity.MainActivity;
import com.garronex.piano.home.activity.OnlinePlayActivity;
import com.garronex.piano.home.activity.SongPushActivity;
import com.garronex.piano.home.activity.SongsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.leancloud.LeanCloudServer;

/** The 本地加载 tab's folders and .mid files, and uploading a song from there. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /** One middle C, format 0. */
    private static final byte[] MIDI = bytes("4d546864000000060000000100604d54726b0000000c00903c4060803c4000ff2f00");
    private Application app;
    private LeanCloudServer server;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = LeanCloudServer.start(app.getString(R.string.leancloud_server_url));
        server.clear();
        // Robolectric gives each test its own external storage directory, so files written in one
        // test do not show in another.
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void localTabBrowsesFoldersAndOpensASongToEnjoy() throws Exception {
        File dir = new File(root, "midi");
        new File(dir, "sub").mkdirs();
        write(new File(dir, "a.mid"), MIDI);
        write(new File(dir, "b.mid"), MIDI);
        // c.txt holds the same MIDI bytes as the .mid files but must not be listed, so the browser
        // filters files by their extension and not by their content.
        write(new File(dir, "c.txt"), MIDI);
        SongsActivity songs = openSongs(1);
        ListView list = songs.findViewById(R.id.file_list);
        // The start folder shows no parent row, so the browser starts at its top folder.
        assertFalse(rows(list).contains(".."));
        list.performItemClick(null, rows(list).indexOf("midi"), 0);
        // Listing order is the parent row, then folders, then .mid files.
        assertEquals(Arrays.asList("..", "sub", "a.mid", "b.mid"), rows(list));
        // Position 1 is the empty folder sub, which shows only the parent row.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList(".."), rows(list));
        // Position 0 is the parent row, so this goes back to midi.
        list.performItemClick(null, 0, 0);
        // Set to true first, so the check at the end proves that opening a local song clears
        // practice mode.
        State.getInstance().isPractice = true;
        // In midi, position 2 is a.mid.
        list.performItemClick(null, 2, 0);
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(OnlinePlayActivity.class.getName(), play.getComponent().getClassName());
        // The song name passed on is the file name without .mid.
        assertEquals("a", play.getStringExtra("songName"));
        assertFalse(State.getInstance().isPractice);
    }

    @Test
    public void uploadIsStoredAndListedUnderItsTag() throws Exception {
        // The file name is split at the dash into song name and singer, as the two checks after
        // SongPushActivity opens show.
        write(new File(root, "歌名-歌手.mid"), MIDI);
        File cover = new File(root, "cover.png");
        // A real 4 by 4 PNG is written, so the cover upload has bytes to compare with the stored
        // file at the end.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SongsActivity songs = openSongs(1);
        ListView list = songs.findViewById(R.id.file_list);
        int row = rows(list).indexOf("歌名-歌手.mid");
        // The item long-click listener is called directly with the row's position; it must return
        // true, and it starts SongPushActivity.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
        // The controller is kept so the activity can be paused and resumed after the tag result
        // arrives.
        ActivityController<SongPushActivity> controller =
                Robolectric.buildActivity(SongPushActivity.class, shadowOf(songs).getNextStartedActivity()).setup();
        SongPushActivity push = controller.get();
        assertEquals("歌名", text(push, R.id.song_name));
        assertEquals("歌手", text(push, R.id.author));

        push.findViewById(R.id.edit_head).performClick();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(cover.getPath()));
        // The picker's answer is faked: the cover's path under select_result with RESULT_OK, as
        // the image selector returns it.
        shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));

        push.findViewById(R.id.song_tags).performClick();
        Intent tagsIntent = shadowOf(push).getNextStartedActivityForResult().intent;
        // The tag screen is built from the intent the push screen started, and its result is then
        // fed back to the push screen by hand.
        ChooseTagsActivity tags = Robolectric.buildActivity(ChooseTagsActivity.class, tagsIntent).setup().get();
        LinearLayout boxes = tags.findViewById(R.id.tags_list);
        // Box 1 (动漫) is checked before box 0 (流行), and the tags come back in that same order, so
        // the order of checking decides their order.
        boxes.getChildAt(1).performClick();
        boxes.getChildAt(0).performClick();
        tags.findViewById(R.id.tags_ok).performClick();
        assertTrue(tags.isFinishing());
        shadowOf(push).receiveResult(tagsIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The tag views are checked only after a pause and resume, by which time the returned tags
        // are shown.
        controller.pause().resume();
        assertEquals("动漫", text(push, R.id.song_tag1));
        assertEquals("流行", text(push, R.id.song_tag2));
        // With two tags the third tag view is hidden.
        assertEquals(View.GONE, push.findViewById(R.id.song_tag3).getVisibility());

        push.findViewById(R.id.song_diff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.choice_dialog_list)).performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals("Hard", text(push, R.id.edit_setBg));

        push.findViewById(R.id.song_commit).performClick();
        Wait.until(push::isFinishing);
        // The exact success toast is checked once the push screen has finished.
        assertEquals("上传成功，接着去提交审核吧", ShadowToast.getTextOfLatestToast());
        JSONObject song = server.objects("SongDatas").get(0);
        assertEquals("歌名", song.getString("songName"));
        assertEquals("歌手", song.getString("songSinger"));
        assertEquals("Hard", song.getString("difficulty"));
        assertEquals(Arrays.asList("动漫", "流行"), song.getJSONArray("tags"));
        assertFalse(song.getBooleanValue("locked"));
        // Both uploads are checked byte for byte against what was written: the song file against
        // MIDI and the cover against the PNG on disk.
        assertArrayEquals(MIDI, server.fileBytes(song.getJSONObject("songFile").getString("objectId")));
        assertArrayEquals(Files.readAllBytes(cover.toPath()), server.fileBytes(song.getJSONObject("cover").getString("objectId")));


        // Tab 0 is the online library, filled from a server query on another thread, so the test
        // waits for the adapter to fill.
        RecyclerView library = openSongs(0).findViewById(R.id.recycler);
        Wait.until(() -> library.getAdapter().getItemCount() > 0);
        // The RecyclerView is measured and laid out by hand so its first row's views exist.
        library.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        library.layout(0, 0, 800, 1200);
        assertEquals("歌名", text(library, R.id.tv_title));
        assertEquals("歌手", text(library, R.id.tv_author));
        // The stored difficulty Hard is shown as 困难 in the list.
        assertEquals("困难", text(library, R.id.btn_diff));
    }

    @Test
    public void failedUploadShowsItsToastAndStays() throws Exception {
        server.setFailing(true);
        SongPushActivity push = pushX();
        push.findViewById(R.id.song_commit).performClick();
        // A server that fails every call gives a toast ending in 222.
        Wait.until(() -> "上传失败! 222".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(push.isFinishing());
        assertTrue(server.objects("SongDatas").isEmpty());
    }

    @Test
    public void coverFileGoneShowsItsToastAndStays() throws Exception {
        SongPushActivity push = pushX();
        push.findViewById(R.id.edit_head).performClick();
        // The picked cover path names a file that was never written.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(new File(root, "gone.png").getPath()));
        shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        push.findViewById(R.id.song_commit).performClick();
        // The missing cover gives a toast ending in 000; the loading dialog is closed again and no
        // song is stored.
        Wait.until(() -> "上传失败! 000".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(push.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.objects("SongDatas").isEmpty());
    }

    /**
     * Opens the push screen directly with a song x and its file path, without going through the
     * browser.
     */
    private SongPushActivity pushX() throws Exception {
        File song = new File(root, "x.mid");
        write(song, MIDI);
        Intent intent = new Intent(app, SongPushActivity.class).putExtra("songInfo", "x").putExtra("url", song.getPath());
        return Robolectric.buildActivity(SongPushActivity.class, intent).setup().get();
    }

    @Test
    public void atMostThreeTagsComeBack() {
        // Built with no intent, so no tags are checked at the start.
        ChooseTagsActivity tags = Robolectric.buildActivity(ChooseTagsActivity.class).setup().get();
        LinearLayout boxes = tags.findViewById(R.id.tags_list);
        for (int i = 0; i < 4; i++) {
            boxes.getChildAt(i).performClick();
        }
        // The fourth box is refused while three are checked, so it stays unchecked.
        assertFalse(((CheckBox) boxes.getChildAt(3)).isChecked());
        // Unchecking box 0 frees a place, and box 3 is then accepted: the result lists boxes 1, 2
        // and 3 in the order they were checked.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(3).performClick();
        tags.findViewById(R.id.tags_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertEquals(Arrays.asList("动漫", "影视", "儿童"), shadowOf(tags).getResultIntent().getStringArrayListExtra("tags"));
    }

    /** The main screen's menu -> SongsActivity at the given tab. */
    private SongsActivity openSongs(int tab) {
        // Each call builds a new main screen; position 0 of its menu starts SongsActivity, which
        // is built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.main_menu)).performItemClick(null, 0, 0);
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TabLayout) songs.findViewById(R.id.songs_tab)).getTabAt(tab).select();
        // Runs the work posted by selecting the tab, so the tab's list is filled before it is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        return songs;
    }

    /** The names the list's rows show. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // getView with no view to reuse builds a fresh row for each position, so names come from
        // the adapter even though the ListView is never laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.choose_song_name));
        }
        return names;
    }

    private static String text(Object parent, int id) {
        // An Activity and a View each have their own findViewById, so parent is cast by its type.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static byte[] bytes(String hex) {
        // Two hex digits make one byte, for example "ff" parses to 255 and is cast to the byte -1;
        // an odd last digit is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
