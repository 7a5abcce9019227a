/*
 * Runs a falling-block piano screen: a scrollable strip of 88 key views sits under a panel where
 * one block per note of the sheet in State falls toward its key. After the panel's first layout
 * fixes the block height, init() starts a Timer whose tasks post to a main-thread Handler, so
 * addImage() spawns blocks one at a time and imgMove() animates each down. In practice mode a key
 * press removes a matching visible block and counts a hit; otherwise each block plays and lights
 * its own key when its fall ends. The list imgs and the array imageViews share one index per
 * spawned note, and endSong() shows a result dialog once the last block has stopped. A slider over
 * a small piano image scrolls the key strip and the block strip together, and two buttons rescale
 * the keys.
 */
package com.garronex.piano.home.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.piano.MyApplication;
import com.garronex.piano.R;
import com.garronex.piano.Tool.MusicUtil;
import com.garronex.piano.Tool.State;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.base.BaseActivity;
import com.garronex.piano.data.JsonData;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.SongsData;
import com.garronex.piano.view.EndDialog;
import com.garronex.piano.view.EnjoyDialog;
import com.garronex.piano.view.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All play state lives in these fields; init() and the dialog restart actions reuse them across
 * runs of the same song, with callers resetting imgIndex before each new run.
 */
public class OnlinePlayActivity extends BaseActivity {
    // 线上演奏页面
    RelativeLayout bannerContainer;
    /**
     * Display width in pixels, read once in onCreate; key width, zoom limits and the small-piano
     * width all derive from it.
     */
    private int screenWidth;
    private RelativeLayout panel;
    private RelativeLayout keyGroup;
    /**
     * Height of a white key: two fifths of the screen height left after 90 dp. Black keys use half
     * of it.
     */
    private int height;

    //每个白块的宽度
    private int width;
    /**
     * How many white keys the slider spans. It starts at 20, each zoom step rescales it, and
     * Refresh() turns it into the slider width as num/52 of the small piano.
     */
    private float num = 20;//小琴中白块的数量20个

    private ImageView slider;
    /**
     * 52 white and 36 black key views, 88 in all. The array index is the key number passed to
     * MusicUtil.play and stored in imgs.
     */
    private ImageView[] whiteKeys = new ImageView[52];
    private ImageView[] blackKeys = new ImageView[36];
    private MusicUtil util;
    private JsonData jsonData;
    /**
     * Falling block for each sheet note, indexed like jsonData.pianosheet. init() sizes it and
     * addImage() fills it as imgIndex advances.
     */
    private ImageView[] imageViews;
    /**
     * Index of the next sheet note to spawn, which is also the number of blocks spawned so far in
     * this run.
     */
    private int imgIndex;
    /**
     * One tenth of the panel's measured height, so a fall of 10 block heights spans the panel.
     */
    private int blockHeight;
    /**
     * One {type, key} pair per spawned block, in spawn order, so imgs.get(i) describes
     * imageViews[i]. Type 1 is a white key and type 0 a black key, matching the key touch
     * handlers.
     */
    List<int[]> imgs = new ArrayList<int[]>();
    private ImageView line;
    /**
     * Letter button text size and height. Each zoom step scales both by 0.8 or 1.2.
     */
    private float textSize = 12;
    private float textHeight = 40;
    private String songName;
    private HorizontalScrollView hor_key;
    private HorizontalScrollView hor_block;
    /**
     * Slider width in pixels on the small piano. setPos() clamps against it.
     */
    private int sliderWidth;
    /**
     * Buffer for the nine entries of a transformation matrix, reused by every block's end
     * listener.
     */
    float[] value = new float[9];
    private Timer timer;
    private boolean isNext = false;
    TextView tv_song_name;
    ProgressBar play_time;
    /**
     * Hits in the current practice run. endSong() turns it into a 0–100 score.
     */
    private int rightTimes;


    /**
     * Builds the key strip at once but defers block setup to the panel's first global layout,
     * because blockHeight needs the panel's measured height.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hideSystemUI();
        bannerContainer = findViewById(R.id.banner);
        MyApplication.get().loadBanner(OnlinePlayActivity.this, bannerContainer);

        //Get the screen width.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        //Set the width and height of the key.
        width = (screenWidth - (60 + 35)) / 20;
        // The key width set just above is one twentieth of the screen width less 95 px: a 2095 px
        // screen gives 100 px keys.
        height = (int) ((screenHeight - Tools.dpTOpx(this, 90)) / 5f * 2);

        util = MusicUtil.getInstance(this);
        hor_key = findViewById(R.id.practice_hor_scrollview);
        // Consuming every touch keeps the user from scrolling the key strip by hand, so only
        // setPos() moves it.
        hor_key.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 返回true则水平，垂直和双击时滚动条都无动画，使之不能动
                return true;
            }
        });
        keyGroup = findViewById(R.id.practice_hor_child);
        slider = findViewById(R.id.practice_huakuai);
        // The keys are added before the line and the letters because those also lay out from
        // width.
        addWhiteKey();//添加下面白键块
        addBlackKey();// 添加下面黑键块
        hor_block = findViewById(R.id.hor_block);
        // Like hor_key, the block strip ignores touches, so it stays aligned with the keys through
        // setPos().
        hor_block.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panel = findViewById(R.id.practice_panel);
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so init() runs for the first layout pass only, not on every
                // later relayout.
                panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                blockHeight = (int) (panel.getMeasuredHeight() * 0.1);
                System.out.println("触发了。。。。。");
                init();
            }
        });
        addLineImg();//添加横线图片
        // Refresh() later reads keyGroup's child at index 88 (the first index after the 88 key
        // views added above) as the row of letter buttons.
        Tools.addLetter(this, width, 40, keyGroup, 25, true);

        findViewById(R.id.practice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button labelled 取消 only closes the dialog; the one labelled 确认 finishes the
                // activity.
                MyDialog dialog = new MyDialog(OnlinePlayActivity.this);
                dialog.setTitleText("退出确认");
                dialog.setContentText("确认要退出吗？");
                dialog.setDetermineText("取消");
                dialog.setCancelText("确认");
                dialog.setDetermineOnClickListener(() -> {
                    dialog.dismiss();
                });
                dialog.setBackOnClickListener(() -> {
                    dialog.dismiss();
                    finish();
                });
                dialog.show();
            }
        });


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus comes back after each dialog closes, so the immersive flags are set again to keep
        // the system bars hidden.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation with the same dialog as the on-screen back button instead of
        // leaving at once.
        MyDialog dialog = new MyDialog(OnlinePlayActivity.this);
        dialog.setTitleText("退出确认");
        dialog.setContentText("确认要退出吗？");
        dialog.setDetermineText("取消");
        dialog.setCancelText("确认");
        dialog.setDetermineOnClickListener(() -> {
            dialog.dismiss();
        });
        dialog.setBackOnClickListener(() -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    private void init() {
        // A fresh list drops the {type, key} pairs of any earlier run, so indices restart at 0
        // together with imgIndex.
        imgs = new ArrayList<int[]>();
        songName = getIntent().getStringExtra("songName");
        if (State.getInstance().jsonData != null) {
            jsonData = State.getInstance().jsonData;
            // One slot per sheet note. imgs and imageViews must line up index for index.
            imageViews = new ImageView[jsonData.pianosheet.length];
        }
        play_time = findViewById(R.id.play_time);
        // Progress runs from 0 to the note count; addImage() advances it as each block spawns.
        play_time.setMax(jsonData.pianosheet.length);
        play_time.setProgress(0);
        tv_song_name = findViewById(R.id.song_name);
        tv_song_name.setText(songName);
        tv_song_name.setVisibility(View.GONE);
        // Nothing starts if every note of this run has already been spawned.
        if (imgIndex < jsonData.pianosheet.length) {
            // The slider and zoom buttons are set up only while isNext is false.
            if (!isNext) {
                setSliderWidth();//设置小琴中游标宽度
                setSliderPos(width);//设置游标位置
                reduceKeyWidth();//减小键宽
                addKeyWidth();//增加键宽
            }
            addImageAtTime();
        }
    }

    private void addImageAtTime() {
        // Created on the UI thread, so handleMessage runs there and addImage() may touch views.
        // Timer threads only post message 0.
        Handler timeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    addImage();
                    removeMessages(0);
                    if (imgIndex < jsonData.pianosheet.length && !isFinishing()) {
                        // The delay before the next block is twice that note's time value. A time
                        // of 250 gives 500 ms.
                        timer.schedule(getTask(this), jsonData.pianosheet[imgIndex].getTime() * 2);
                    } else {
                        // Every note has been spawned, or the page is being left: the timer's
                        // thread ends.
                        timer.cancel();
                    }

                }
            }
        };
        // A new Timer is made on every init. It is cancelled once the last note has been spawned.
        timer = new Timer();
        // The first block spawns one second after init; later ones follow the delays chained in
        // handleMessage.
        timer.schedule(getTask(timeHandler), 1000);
    }

    /**
     * A TimerTask can be scheduled only once, so a new one is built for every schedule call; it
     * just posts message 0 to the handler.
     */
    private TimerTask getTask(Handler timeHandler) {
        return new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                timeHandler.sendMessage(msg);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is set on every dispatch because a ViewGroup clears it at each ACTION_DOWN. It
        // keeps hor_key and its ancestors from taking over a gesture, so key views get their own
        // down and up events.
        hor_key.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * White key i sits (width + 5) * i from the left, leaving a 5 px gap: with 100 px keys, key 3
     * starts at 315.
     */
    private void addWhiteKey() {
        for (int i = 0; i < whiteKeys.length; i++) {
            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            if (i != 0) {
                params.setMargins((width + 5) * i, 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.white_key);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            whiteKeys[i] = imageView;
            keyGroup.addView(imageView);
            imageView.setOnDragListener(new View.OnDragListener() {

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return false;
                }
            });
            final int finalI = i;
            imageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // finalI is the white key number; the true flag selects the white-key
                            // sound set.
                            util.play(finalI, true);
                            imageView.setImageResource(R.drawable.white_key_sel);
                            // In practice mode the press clears the first block in spawn order
                            // that is still visible and targets this white key, at any height in
                            // its fall. Only one block is cleared per press.
                            if (State.getInstance().isPractice) {
                                for (int i = 0; i < imgs.size(); i++) {

                                    if (imgs.get(i)[0] == 1
                                            && imageViews[i] != null
                                            && imageViews[i].getVisibility() != View.INVISIBLE
                                            && finalI == imgs.get(i)[1]) {
                                        rightTimes++;
                                        imageViews[i].clearAnimation();
                                        imageViews[i].setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            imageView.setImageResource(R.drawable.white_key);
                            break;
                    }

                    // Returning true keeps the gesture on this key, so its ACTION_UP arrives and
                    // restores the unpressed image.
                    return true;
                }
            });
        }
    }

    private void addBlackKey() {
        for (int i = 0; i < blackKeys.length; i++) {
            ImageView imageView = new ImageView(this);
            // Black keys are two thirds of a white key wide and half as tall. Tools.setMargin
            // places black key i relative to the white keys using these sizes and the same 5 px
            // gap.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width / 1.5f), height / 2);
            Tools.setMargin(i, params, (int) (width / 1.5f), width, 5);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.black_key);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            blackKeys[i] = imageView;
            keyGroup.addView(imageView);


            final int finalI = i;
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            util.play(finalI, false);
                            imageView.setImageResource(R.drawable.black_key_sel);
                            // Same hit rule as the white keys, matching type 0 blocks against this
                            // black key's number.
                            if (State.getInstance().isPractice) {
                                for (int i = 0; i < imgs.size(); i++) {

                                    if (imgs.get(i)[0] == 0
                                            && imageViews[i] != null
                                            && imageViews[i].getVisibility() != View.INVISIBLE
                                            && finalI == imgs.get(i)[1]) {
                                        rightTimes++;
                                        imageViews[i].clearAnimation();
                                        imageViews[i].setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            imageView.setImageResource(R.drawable.black_key);
                            break;
                    }

                    return true;

                }
            });
        }
    }

    /**
     * Draws a line across the whole key strip, 52 keys with 5 px gaps. It is placed 90% of the way
     * down the panel, where enjoy-mode blocks stop at 9 block heights.
     */
    private void addLineImg() {
        line = new ImageView(this);
        line.setImageResource(R.drawable.greyxian_heng);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + (width + 5) * 51, RelativeLayout.LayoutParams.WRAP_CONTENT);
        line.setScaleType(ImageView.ScaleType.FIT_XY);
        line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The panel has no measured height until layout, so the top margin is set on the
                // line's first layout pass.
                params.setMargins(0, (int) (panel.getMeasuredHeight() * 0.9), 0, 0);
                line.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        line.setLayoutParams(params);

        panel.addView(line);
    }

    /**
     * Spawns the block for note imgIndex at the top of the panel, records its {type, key} pair,
     * starts its fall and advances imgIndex.
     */
    private void addImage() {
        if (imgIndex >= jsonData.pianosheet.length) {
            timer.cancel();
            return;
        }
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.sekuai_red);
        // Integer division: a 100 px key gives 100/3*2 = 66 px wide blocks.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3 * 2, blockHeight);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);
        panel.addView(imageView);
        imageViews[imgIndex] = imageView;
        play_time.setProgress(imgIndex);

        int group = jsonData.pianosheet[imgIndex].getGroup();
        int pos, type;
        type = jsonData.pianosheet[imgIndex].getType();
        // Type 0 maps to a black key: group g ≥ 1 gives key 5*(g-1) + position + 1, so group 2,
        // position 3 gives key 9. Group 0 uses position as is.
        if (type == 0) {
            if (group >= 1) {
                pos = 5 * (group - 1) + jsonData.pianosheet[imgIndex].getPosition() + 1;
            } else {
                pos = jsonData.pianosheet[imgIndex].getPosition();
            }
            imgs.add(new int[]{type, pos});
            // A black block's x is read from the laid-out black key, plus one sixth of a white key
            // width.
            imageView.setX(blackKeys[pos].getX() + width / 3f / 2);
        } else {
            // For a white key, group 2, position 3 gives key 7 + 3 + 2 = 12.
            if (group >= 1) {
                pos = 7 * (group - 1) + jsonData.pianosheet[imgIndex].getPosition() + 2;
            } else {
                pos = jsonData.pianosheet[imgIndex].getPosition();
            }
            imgs.add(new int[]{type, pos});
            // The x follows the white key layout: with width 100, key 12 gives 1200 + 60 + 16 =
            // 1276, since width/3/2 is integer division.
            imageView.setX(pos * width + pos * 5 + width / 3 / 2);
        }

        imgMove(imageView);
        // Advancing only after the block is stored keeps imageViews[i] and imgs.get(i) for the
        // same note.
        imgIndex++;
    }

    /**
     * Spawns blocks for sheet indices imgIndex through count inclusive with the same placement as
     * addImage(), then adds count to imgIndex.
     */
    private void addImage(int count) {
        if (imgIndex >= jsonData.pianosheet.length) {
            timer.cancel();
            return;
        }
        int pos, type;
        for (int i = imgIndex; i <= count; i++) {

            final ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.sekuai_red);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3 * 2, blockHeight);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            panel.addView(imageView);
            imageViews[i] = imageView;
            int group = jsonData.pianosheet[i].getGroup();

            type = jsonData.pianosheet[i].getType();
            if (type == 0) {
                if (group >= 1) {
                    pos = 5 * (group - 1) + jsonData.pianosheet[i].getPosition() + 1;
                } else {
                    pos = jsonData.pianosheet[i].getPosition();
                }
                imgs.add(new int[]{type, pos});
                imageView.setX(blackKeys[pos].getX() + width / 3f / 2);
            } else {
                if (group >= 1) {
                    pos = 7 * (group - 1) + jsonData.pianosheet[i].getPosition() + 2;
                } else {
                    pos = jsonData.pianosheet[i].getPosition();
                }
                imgs.add(new int[]{type, pos});
                imageView.setX(pos * width + pos * 5 + width / 3 / 2);
            }
            imgMove(imageView);
        }

        imgIndex += count;
    }

    /**
     * Drops the block down the panel over 2 s: 10 block heights, the full panel, in practice mode,
     * or 9, down to the line, otherwise. Its end listener bursts notes, plays the key in enjoy
     * mode, hides the block and checks for the song's end.
     */
    private void imgMove(final ImageView imageView) {
        Animation animation;
        if (State.getInstance().isPractice) {
            animation = new TranslateAnimation(0, 0, 0, blockHeight * 10);
        } else {
            animation = new TranslateAnimation(0, 0, 0, blockHeight * 9);
        }
        animation.setDuration(2000);
        imageView.startAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the animation's transform at the current animation clock; matrix entry 5
                // is the translate-Y value (Matrix.MTRANS_Y).
                Transformation info = new Transformation();
                long curMil = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(curMil, info);
                Matrix matrix = info.getMatrix();
                matrix.getValues(value);
                // The note burst appears only when the y read back is below the full 10-block
                // fall.
                if (value[5] < (blockHeight * 10)) {
                    addNotes(imageView.getX(), value[5]);
                }

                // In enjoy mode the block that just ended is found by identity in imageViews. Its
                // key from imgs is played and lit, and changeImg() restores the key image.
                if (!State.getInstance().isPractice) {
                    for (int i = 0; i < imgs.size(); i++) {
                        if (imageViews[i] == imageView) {
                            if (imgs.get(i)[0] == 0) {
                                util.play(imgs.get(i)[1], false);
                                blackKeys[imgs.get(i)[1]].setImageResource(R.drawable.black_key_sel);
                                changeImg(imgs.get(i)[1], 0);
                            } else {
                                util.play(imgs.get(i)[1], true);
                                whiteKeys[imgs.get(i)[1]].setImageResource(R.drawable.white_key_sel);
                                changeImg(imgs.get(i)[1], 1);
                            }
                        }
                    }
                    imageView.clearAnimation();
                    imageView.setVisibility(View.INVISIBLE);
                }

                // A block still holding its animation is cleared and hidden, so noBlockFalling()
                // no longer counts it.
                if (imageView.getAnimation() != null) {
                    imageView.clearAnimation();
                    imageView.setVisibility(View.INVISIBLE);
                }
                // Each ending block triggers the check; only the last block to stop with all notes
                // spawned opens the dialog.
                endSong();
            }
        });

    }

    /**
     * Restores a lit key through a main-thread handler. type 1 restores the white key at index
     * key, otherwise the black key.
     */
    private void changeImg(final int key, final int type) {
        final Timer timer = new Timer();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (type == 1) {
                        whiteKeys[key].setImageResource(R.drawable.white_key);
                    } else {
                        blackKeys[key].setImageResource(R.drawable.black_key);
                    }
                    // One restore is enough; the timer's thread would otherwise run for good.
                    timer.cancel();
                }

            }
        };
        // The task first runs with no delay, so the restore is posted right away. The handler
        // cancels the timer on that first message.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }


    /**
     * The small piano is 17/20 of the screen width less 50 dp, and the slider covers 20/52 of it.
     * With 1000 px left, that is 850 px and a 326 px slider.
     */
    private void setSliderWidth() {
        float remainWidth = screenWidth - Tools.dpTOpx(this, 50);
        int keyIndex = 20;
        float small_piano_width = remainWidth / keyIndex * (keyIndex - 3);
        float ratio = 20 / 52f;
        sliderWidth = (int) (ratio * small_piano_width);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(sliderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        slider.setLayoutParams(pp);
    }

    /**
     * Places the slider over the first note's group and lets touches on the small piano move it.
     * The ratio maps small-piano pixels to key-strip pixels.
     */
    private void setSliderPos(final int width) {
        final ImageView small_piano = findViewById(R.id.practice_small_piano);
        float remainWidth = screenWidth - Tools.dpTOpx(this, 50);
        int keyIndex = 20;
        final float small_piano_width = remainWidth / keyIndex * (keyIndex - 3);

        // The full strip length over the small piano width: 100 px keys give 100 + 105*51 = 5455
        // px, and 5455/850 ≈ 6.42.
        final float ratio = (width + (width + 5) * 51) / small_piano_width;
        // Key index of the first note's group plus an offset of 3. Group 4 gives 26, so the slider
        // is centred at 26/52, halfway along the small piano.
        int pos = 7 * (jsonData.pianosheet[0].getGroup() - 1) + 2 + 3;
        setPos((pos / 52f) * small_piano_width, small_piano_width, ratio);

        // Down and move both recentre the slider under the finger, so a tap jumps and a drag
        // follows.
        small_piano.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();// 当前点击X轴位置
                        setPos(x, small_piano_width, ratio);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Centres the slider on x but clamps it inside the small piano. With an 850 px piano and a 326
     * px slider, x = 100 gives 0 and x = 800 gives 524; otherwise posX is x - 163.
     */
    private void setPos(float x, float small_piano_width, float ratio) {
        float posX = 0;
        if (x < sliderWidth / 2f) {
            posX = 0;
        } else if (x > small_piano_width - sliderWidth / 2f) {
            posX = small_piano_width - sliderWidth;
        } else {
            posX = x - sliderWidth / 2f;
        }

        slider.setX(posX);
        System.out.println(posX + "=========x");
        // Both strips scroll by the same scaled amount, which keeps each falling block over its
        // key.
        hor_key.scrollTo((int) (posX * ratio), hor_key.getScrollY());
        hor_block.scrollTo((int) (posX * ratio), hor_block.getScrollY());
    }

    /**
     * Shrinks keys by 20% per click until width reaches (screenWidth - 120)/25, then relays out
     * everything through Refresh().
     */
    private void reduceKeyWidth() {
        ImageButton reduce = findViewById(R.id.reduceWidth);
        reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int minWidth = (screenWidth - 120) / 25;

                if (width > minWidth) {
                    width = (int) (width * 0.8f);
                    // num is rescaled after width changes: 100 px keys go to 80, and num goes from
                    // 20 to 85*20/69 ≈ 24.6.
                    num = (width + 5) * num / (width * 0.8f + 5);
                    textSize = 0.8f * textSize;
                    textHeight = 0.8f * textHeight;
                    Refresh();
                }
            }
        });
    }

    /**
     * Grows keys by 20% per click while width is under (screenWidth - 70)/15.
     */
    private void addKeyWidth() {
        ImageButton add = findViewById(R.id.addWidth);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int maxWidth = (screenWidth - 70) / 15;
                if (width < maxWidth) {

                    width = (int) (width * 1.2f);
                    num = (width + 5) * num / (width * 1.2f + 5);
                    textSize = 1.2f * textSize;
                    textHeight = 1.2f * textHeight;
                    Refresh();
                }
            }
        });
    }

    /**
     * Reapplies every size that depends on width, num or the text scale, then re-centres the
     * slider on the first note's group.
     */
    private void Refresh() {
        for (int i = 0; i < whiteKeys.length; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            if (i != 0) {
                params.setMargins((width + 5) * i, 0, 0, 0);
            }
            whiteKeys[i].setLayoutParams(params);

        }
        for (int i = 0; i < blackKeys.length; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width / 1.5f), height / 2);
            Tools.setMargin(i, params, (int) (width / 1.5f), width, 5);
            blackKeys[i].setLayoutParams(params);
        }
        // Each letter button is resized to its key width less 20 px and gets the scaled text size.
        LinearLayout text_linear = (LinearLayout) keyGroup.getChildAt(88);
        for (int i = 0; i < text_linear.getChildCount(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - 20, (int) textHeight);
            params.setMargins(i != 0 ? 25 : 10, 0, 0, 50);
            Button btn_letter = (Button) text_linear.getChildAt(i);
            btn_letter.setTextSize(textSize);
            btn_letter.setLayoutParams(params);
        }

        // The line keeps spanning all 52 keys at the new width, at 90% of the panel height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + (width + 5) * 51, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) (panel.getMeasuredHeight() * 0.9), 0, 0);
        line.setLayoutParams(params);

        float remainWidth = screenWidth - Tools.dpTOpx(this, 50);
        int keyIndex = 20;
        float small_piano_width = remainWidth / keyIndex * (keyIndex - 3);
        // The slider width follows num: num = 20 gives the same 20/52 share set by
        // setSliderWidth().
        sliderWidth = (int) (num / 52f * small_piano_width);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(sliderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        slider.setLayoutParams(pp);

        setSliderPos(width);


    }

    /**
     * Shows the practice score or the enjoy menu and then the app's interstitial.
     */
    private void endSong() {
        // The song ends once: when every note has been spawned and no block still falls. A last
        // block hit early leaves the run to end after the blocks spawned before it.
        if (imgIndex >= jsonData.pianosheet.length && noBlockFalling()) {
            play_time.setProgress(imgIndex);

            if (State.getInstance().isPractice) {
                // Each note is worth 100/length points: 40 notes and 30 hits give 2.5 * 30 = 75.
                int score = (int) ((100 / (float) jsonData.pianosheet.length) * rightTimes);
                int index = State.getInstance().index;
                EndDialog dialog = new EndDialog(OnlinePlayActivity.this);
                float progress = score / 100f;
                // The score share becomes a mask offset within 190 dp: 75 gives 0.75 of that
                // width.
                float x = progress * Tools.dpTOpx(this, 190);
                // A local song (the sheet PracticeActivity took from State.jsonDatas) keeps its
                // result under its name for the main screen's list.
                if (jsonData == State.getInstance().jsonDatas.get(index)) {
                    SongsData songsData = new SongsData();
                    songsData.score = score;
                    songsData.x = x;
                    LocalData.getInstance().songsDataHashMap.put(State.names[index], songsData);
                    LocalData.getInstance().Save(this);
                }
                dialog.setScore(String.valueOf(score));
                dialog.setMaskX(x);
                dialog.setBackOnClickListener(new EndDialog.backOnClickListener() {
                    @Override
                    public void onBackClick() {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Next replays the same sheet from the first note with the hit count cleared;
                // Refresh() then reapplies the current sizes.
                dialog.setNextOnClickListener(new EndDialog.nextOnClickListener() {
                    @Override
                    public void onNextClick() {
                        dialog.dismiss();
                        imgIndex = 0;
                        rightTimes = 0;
                        init();
                        Refresh();
                    }
                });
                dialog.show();
            } else {
                // Enjoy mode offers practice, a replay, or leaving.
                EnjoyDialog dialog = new EnjoyDialog(OnlinePlayActivity.this);
                dialog.setPracticeOnClickListener(new EnjoyDialog.practiceOnClickListener() {
                    @Override
                    public void onPracticeClick() {
                        dialog.dismiss();
                        // Switching the shared flag makes the replay use practice rules: touch
                        // hits and the full-panel fall.
                        State.getInstance().isPractice = true;
                        imgIndex = 0;
                        init();
                    }
                });
                dialog.setAgainOnClickListener(new EnjoyDialog.againOnClickListener() {
                    @Override
                    public void onAgainClick() {
                        dialog.dismiss();
                        imgIndex = 0;
                        init();
                    }
                });
                dialog.setBackOnClickListener(new EnjoyDialog.backOnClickListener() {
                    @Override
                    public void onBackClick() {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
            MyApplication.get().showInter(OnlinePlayActivity.this);

        }
    }

    /**
     * endSong() calls this only after imgIndex reaches the sheet length, so every slot of
     * imageViews holds a block by then. A block still attached to an animation means the run has
     * not finished.
     */
    private boolean noBlockFalling() {
        for (ImageView block : imageViews) {
            if (block.getAnimation() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two-stage flight for one note image. For 500 ms it fades to half alpha while moving to (x,
     * y) and turning; when that ends, for 1000 ms it fades out while drifting 100 px further
     * sideways and 200 px down and doubling its turn. zero picks right and positive rotation,
     * otherwise left and negative.
     */
    private void playAnimation(float imageView_x, float imageView_y, float rotation, final ImageView imageView, boolean zero) {
        ObjectAnimator in_alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.5f);
        ObjectAnimator in_move_x = ObjectAnimator.ofFloat(imageView, "translationX", imageView_x);
        ObjectAnimator in_move_y = ObjectAnimator.ofFloat(imageView, "translationY", imageView_y);
        ObjectAnimator in_move_rotation = ObjectAnimator.ofFloat(imageView, "rotation", zero ? rotation : -rotation);
        AnimatorSet set_in = new AnimatorSet();
        set_in.setDuration(500);
        set_in.playTogether(in_alpha, in_move_x, in_move_y, in_move_rotation);
        set_in.start();
        set_in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The second stage starts from where the first ended, so the two read as one motion.
            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator out_alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.5f, 0f);
                ObjectAnimator out_move_x = ObjectAnimator.ofFloat(imageView, "translationX", imageView_x + ((zero) ? 100 : -100));
                ObjectAnimator out_move_y = ObjectAnimator.ofFloat(imageView, "translationY", imageView_y + 200);
                ObjectAnimator out_move_rotation = ObjectAnimator.ofFloat(imageView, "rotation", zero ? (rotation * 2) : (-rotation * 2));
                AnimatorSet set_out = new AnimatorSet();
                set_out.setDuration(1000);
                set_out.playTogether(out_alpha, out_move_x, out_move_y, out_move_rotation);
                set_out.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Bursts four 40×70 note images from (x, y): i = 0 and 1 fly left 30 and 60 px and up 20 and
     * 40 px turning -80 and -160 degrees; i = 2 and 3 fly right 90 and 120 px and up 60 and 80 px
     * turning 240 and 320 degrees.
     */
    private void addNotes(float x, float y) {
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(40, 70));
            panel.addView(imageView);
            imageView.setX(x);
            imageView.setY(y);
            if (i < 2) {
                imageView.setImageResource(R.drawable.notes_red2);
                playAnimation(x - (i + 1) * 30, y - (i + 1) * 20, (i + 1) * 80, imageView, false);
            } else {
                imageView.setImageResource(R.drawable.notes_red);
                playAnimation(x + (i + 1) * 30, y - (i + 1) * 20, (i + 1) * 80, imageView, true);
            }
        }
    }

    //隐藏虚拟按键
    private void hideSystemUI() {
        // Called in onCreate before any focus change; onWindowFocusChanged sets the same flags
        // again later.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Layout for this screen, supplied to BaseActivity.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_online_play;
    }
}
