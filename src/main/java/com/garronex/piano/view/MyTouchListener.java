/*
 * Turns multi-touch events into piano key presses on a row of key images. For each pointer, up to
 * five, it finds the key under the point, lights the matching child of keyGroup and plays that
 * key's sound through MusicUtil on a press. When a finger slides onto a neighbouring key it
 * switches to that key, and on a lift it restores the key image unless another pointer still holds
 * that key. Two arrays carry the state between events: pressedKey maps a pointer index to a key
 * index, or -1, and havePlayed marks the keys that are currently lit. The index of a keyImage must
 * equal the child index in keyGroup and the sound index given to play.
 */
package com.garronex.piano.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garronex.piano.R;
import com.garronex.piano.Tool.MusicUtil;

public class MyTouchListener implements View.OnTouchListener {
    /**
     * One index serves as the key number in the hit test, as the child index in keyGroup and as
     * the sound index.
     */
    private ImageView[] keyImage;
    private RelativeLayout keyGroup;
    /**
     * True while a key is lit, so a second pointer landing on a key that is already held does not
     * play it again.
     */
    private boolean[] havePlayed;
    /**
     * Pointer index i is used directly as a slot, so at most five simultaneous pointers are
     * handled; later pointers are ignored.
     */
    private int[] pressedKey = new int[5];
    private MusicUtil util;

    public MyTouchListener(Context context, RelativeLayout keyGroup, ImageView[] keyImage) {
        super();
        this.keyGroup = keyGroup;
        this.keyImage = keyImage;
        havePlayed = new boolean[keyImage.length];
        for(int i=0;i<keyImage.length;++i)
            havePlayed[i] = false;
        // The slots must start at -1, because 0 is a valid key index.
        for(int i=0;i<pressedKey.length;++i)
            pressedKey[i] = -1;
        util = MusicUtil.getInstance(context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int i  = 0;
        // This cap keeps the slot index in range. For example, with seven pointers only indices 0
        // to 4 are processed.
        int pointCount = Math.min(event.getPointerCount(), pressedKey.length);
        Log.d("MyTouchListener test", "pointerCount = " + pointCount);

        // Every pointer is visited on every event, not just the acting one. On a down event every
        // pointer over a key is recorded again, but havePlayed means only a key that is not
        // already lit sounds.
        while(i < pointCount) {
            boolean isInAnyScale = false;
            int which;
            // which is the lowest key index whose bounds contain the point, or -1. In that case
            // the switch is skipped and only the block after it runs.
            if((which = isInAnyScale(event.getX(i), event.getY(i), keyImage)) != -1) {
                isInAnyScale = true;

                // 如果不是空切换 => 不是抬手
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN: {
                        // Each pointer keeps its key in its own slot, even when an earlier
                        // pointer rests on no key.
                        pressedKey[i] = which;
                        if(!havePlayed[which]) {
                            keyGroup.getChildAt(which).setBackgroundResource(R.drawable.white_key_sel);
                            util.play(which, true);
                            havePlayed[which] = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP: {
                        // 任意抬手
                        if (event.getActionIndex() == i) {

                            // This removes the lifted pointer's slot and moves the later slots one
                            // place left, which keeps pressedKey aligned with the pointer indices
                            // of later events. Example: with [3,5,7,-1,-1], lifting pointer 1
                            // gives [3,7,-1,-1,-1].
                            for(int k=i;k<pressedKey.length;++k){
                                if(k!=pressedKey.length-1 && pressedKey[k+1] >= 0)
                                {
                                    pressedKey[k] = pressedKey[k+1];
                                }
                                else{
                                    pressedKey[k] = -1;
                                }
                            }
                            // After the shift, any slot still holding which means another pointer
                            // is on the same key, so it stays lit.
                            boolean move = false;
                            for(int k=0;k<pressedKey.length;++k){
                                if(pressedKey[k] == which) {
                                    move = true;
                                    break;
                                }
                            }
                            if(!move){
                                keyGroup.getChildAt(which).setBackgroundResource(R.drawable.white_key);
                                havePlayed[which] = false;
                            }

                        }
                        break;
                    }
                    //切换
                    case MotionEvent.ACTION_MOVE:{
                        // Only pre+1, pre and pre-1 are tested, in that order. With pre = -1 the
                        // loop tests only key 0, because k = -1 and k = -2 are skipped.
                        int pre = pressedKey[i];
                        boolean isInPreKey = false;
                        // If a pointer lands more than one key away in a single move event, none
                        // of these three keys match, isInPreKey stays false, and the block below
                        // releases pre and empties the slot.
                        for(int k=pre+1;k>=pre-1;--k){
                            if(k < 0 || k>=keyImage.length)
                                continue;
                            // 如果触摸点还在同样的键上，那么啥也不多
                            if(isInScale(event.getX(i), event.getY(i), keyImage[k], k)) {
                                if(k != pre){
                                    // The slot is cleared first, so the scan below does not count
                                    // this pointer as still holding pre or k.
                                    pressedKey[i] = -1;
                                    //                                如果前面按住了的键不为空，那就不让当前触摸键释放，
                                    //                                否则，一指两键的情况又会出现，还是切换了不释放音调的错误
                                    boolean preAlreadyStop = false;
                                    boolean newKeyHeld = false;
                                    for(int l=0;l<pointCount;++l){
                                        if(pressedKey[l] == pre)
                                            preAlreadyStop = true;
                                        if(pressedKey[l] == k)
                                            newKeyHeld = true;
                                    }
                                    // If another pointer is already on k, that key is lit and
                                    // sounding, so it is not played again.
                                    if(!newKeyHeld){
                                        keyGroup.getChildAt(k).setBackgroundResource(R.drawable.white_key_sel);
                                        util.play(k, true);
                                        havePlayed[k] = true;
                                    }
                                    pressedKey[i] = k;
                                    if(!preAlreadyStop){
                                        keyGroup.getChildAt(pre).setBackgroundResource(R.drawable.white_key);
                                        havePlayed[pre] = false;
                                    }
                                    isInPreKey = true;
                                    break;
                                }

                                // Reached when the pointer is still on pre: the slot is kept and
                                // nothing is replayed.
                                isInPreKey = true;
                            }
                        }
                        // A pointer over some key that is not pre or a neighbour of it counts here
                        // as off-key, so the release block below treats it as such.
                        isInAnyScale = isInPreKey;
                        break;
                    }
                }
            }
            // move的时候检测到手指抬起了，或者是a触点划过另一点设置了白键sel，b触点不在任何键上的情况
            if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
                // Releases the key and empties only this pointer's slot: the pointer is still down.
                if(!isInAnyScale && pressedKey[i] != -1){
                    keyGroup.getChildAt(pressedKey[i]).setBackgroundResource(R.drawable.white_key);
                    havePlayed[pressedKey[i]] = false;
                    pressedKey[i] = -1;
                }
            }else if(!isInAnyScale && event.getActionIndex() == i && (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                    || event.getActionMasked() == MotionEvent.ACTION_UP)){
                // A pointer lifted over no key shifts the later slots left the same way as a lift on a key.
                for(int k=i;k<pressedKey.length;++k){
                    if(k!=pressedKey.length-1 && pressedKey[k+1] >= 0)
                    {
                        pressedKey[k] = pressedKey[k+1];
                    }
                    else{
                        pressedKey[k] = -1;
                    }
                }
            }

            ++i;
        }
        return false;// 返回值为true表示此事件消耗，其后的（如UP事件）不能在响应，为false则表示其后的事件继续（如长按事件）
    }

    /**
     * x is compared with the view's own left and right, while y is shifted by keyGroup's top. The
     * comparisons are strict, so a point exactly on an edge hits no key.
     */
    private boolean isInScale(float x, float y, ImageView view, int which) {
        return x > view.getLeft() && x < view.getRight() && y > view.getTop() + keyGroup.getTop() && y < view.getBottom() + keyGroup.getTop();
    }

    /**
     * Uses the same bounds test as isInScale and returns the first match, so where key bounds
     * overlap the lower index wins.
     */
    private int isInAnyScale(float x, float y, ImageView[] image) {
        for(int i=0;i<image.length;++i) {
            if (x > image[i].getLeft() && x < image[i].getRight() && y > image[i].getTop() + keyGroup.getTop() && y < image[i].getBottom() + keyGroup.getTop()) {
                Log.d("MyTouchListener test", "return i = " + i);
                return i;
            }
        }
        return -1;
    }
}
