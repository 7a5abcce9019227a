/*
 * Main screen. The drawer stays locked closed until the menu button opens it, and it is unlocked
 * only while open. Song rows get their progress and score from LocalData on every resume. The key
 * row is built in code, one eighth of the screen width per key, and touches on its parent go to
 * MyTouchListener. Menu rows open SongsActivity, push a fragment into main_container, which is
 * visible only while the back stack has entries, or share to QQ. The record button toggles a
 * MediaRecorder; whether it is recording is told only by recorder being non-null, and the file's
 * record is kept in State.curRecordData.
 */
package com.garronex.piano.home.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garronex.piano.R;
import com.garronex.piano.Tool.Share;
import com.garronex.piano.Tool.State;
import com.garronex.piano.Tool.TimeUtil;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.adapt.LeftListAdapt;
import com.garronex.piano.adapt.LocalAdapt;
import com.garronex.piano.base.BaseActivity;
import com.garronex.piano.data.DrawerItem;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.data.SongsData;
import com.garronex.piano.home.fragment.MySettingFragment;
import com.garronex.piano.home.fragment.RecordFragment;
import com.garronex.piano.view.MyTouchListener;
import com.garronex.piano.view.RecordDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: local songs, a row of white keys for free play, the record button and the drawer
 * menu, whose fragments are shown over the screen until back is pressed.
 */
public class MainActivity extends BaseActivity {
    private static final int KEY_COUNT = 8;

    private DrawerLayout drawer;
    private LocalAdapt localAdapt;
    private MediaRecorder recorder;
    private long recordStart;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = findViewById(R.id.main_drawer);
        // Edge swipes would peek the menu over key 0 and cancel its touch, so only 菜单 opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Unlocking while open lets a swipe or a tap outside close the drawer. Relocking on close
        // brings back the edge-swipe block.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        // Starts with zero progress and scores. onResume always follows onCreate, so the list is
        // filled before it is first seen.
        localAdapt = new LocalAdapt(this, new float[State.names.length], new int[State.names.length], State.names);
        ((ListView) findViewById(R.id.main_songs)).setAdapter(localAdapt);

        RelativeLayout keyGroup = findViewById(R.id.main_keys);
        ImageView[] keys = new ImageView[KEY_COUNT];
        // Integer division: a 1080 px wide screen gives 135 px keys placed at 0, 135, …, 945. Any
        // remainder, such as 5 px on a 1085 px screen, stays empty at the right edge.
        int keyWidth = getResources().getDisplayMetrics().widthPixels / KEY_COUNT;
        for (int i = 0; i < KEY_COUNT; i++) {
            keys[i] = new ImageView(this);
            keys[i].setBackgroundResource(R.drawable.white_key);
            // Keys overlap by a pixel: MyTouchListener's bounds are exclusive, so a sliding finger
            // always stands on a key. The keys' outline shows them apart.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth + 1, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = i * keyWidth;
            keyGroup.addView(keys[i], params);
        }
        ((View) keyGroup.getParent()).setOnTouchListener(new MyTouchListener(this, keyGroup, keys));

        findViewById(R.id.main_record).setOnClickListener(v -> record((Button) v));

        View container = findViewById(R.id.main_container);
        // Hides the container whenever the back stack is empty, so it shows only while a menu
        // fragment is open, and it disappears again once back has popped the last one.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> container.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
        List<DrawerItem> items = Arrays.asList(new DrawerItem("曲库", R.drawable.main_item_songs),
                new DrawerItem("我的录音", R.drawable.main_item_record),
                new DrawerItem("设置", R.drawable.main_item_setting),
                new DrawerItem("分享", R.drawable.main_item_share));
        ListView menu = findViewById(R.id.main_menu);
        menu.setAdapter(new LeftListAdapt(this, items));
        // position follows the order of items: 0 曲库, 1 我的录音, 2 设置, and any other position shares.
        menu.setOnItemClickListener((parent, view, position, id) -> {
            drawer.closeDrawers();
            if (position == 0) {
                startActivity(new Intent(this, SongsActivity.class));
            } else if (position == 1) {
                showFragment(RecordFragment.newInstance());
            } else if (position == 2) {
                showFragment(MySettingFragment.newInstance());
            } else {
                Share.shareToQQ(this, getString(R.string.share_image_url), getString(R.string.share_url),
                        getString(R.string.share_title), getString(R.string.share_summary), Share.SHARE_PACKAGE);
            }
        });
        findViewById(R.id.main_menu_button).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scores written while playing are shown when the screen comes back.
        float[] x = new float[State.names.length];
        int[] scores = new int[State.names.length];
        for (int i = 0; i < State.names.length; i++) {
            // Songs with no saved entry keep 0 progress and a 0 score.
            SongsData data = LocalData.getInstance().songsDataHashMap.get(State.names[i]);
            if (data != null) {
                x[i] = data.x;
                scores[i] = data.score;
            }
        }
        localAdapt.updateAdapt(x, scores);
    }

    private void showFragment(Fragment fragment) {
        // Each opening replaces whatever fragment is shown and adds a back stack entry, so back
        // steps through the opened fragments one at a time before the container hides.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    /**
     * First tap starts recording into a new RecordData, the second stops it and offers save,
     * delete or cancel.
     */
    private void record(Button button) {
        // Without the permission, this tap only asks for it and records nothing; a later tap
        // starts recording.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // A null recorder means nothing is being recorded, and that is how the start tap is told
        // apart from the stop tap.
        if (recorder == null) {
            RecordData recordData = new RecordData();
            // The file goes in the app's private files folder, named by the current millisecond
            // time plus .m4a.
            recordData.outPath = new File(getFilesDir(), System.currentTimeMillis() + ".m4a").getPath();
            State.getInstance().curRecordData = recordData;
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordData.outPath);
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // Releasing and clearing recorder lets the next tap start over from scratch.
                // curRecordData still holds the unused record in the meantime.
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            // Back to the keys: 我的录音 is built anew when opened, so it lists this recording.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // elapsedRealtime isn't moved by wall-clock changes. A start at 10 000 and a stop at
            // 75 000 give a length of 65 000 ms.
            recordStart = SystemClock.elapsedRealtime();
            button.setText("停止");
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        button.setText("录音");
        // The same record that was created at start, now given its length and a name made from the
        // stop time.
        RecordData recordData = State.getInstance().curRecordData;
        recordData.time = TimeUtil.millisToRecordingTime(SystemClock.elapsedRealtime() - recordStart);
        recordData.name = TimeUtil.timestamp2ChinaTime(System.currentTimeMillis());
        RecordDialog dialog = new RecordDialog(this);
        dialog.setRenameOnClickLister(() -> {
            dialog.dismiss();
            // Rename hands the record to Tools.editText. Delete removes only the audio file.
            // Cancel just closes the dialog, leaving the file on disk.
            Tools.editText(this, recordData, false, null);
        });
        dialog.setDeleteOnClickLister(() -> {
            dialog.dismiss();
            new File(recordData.outPath).delete();
        });
        dialog.setCancelOnClickLister(dialog::dismiss);
        dialog.show();
    }
}
