/*
 * Loads every key tone into one SoundPool the first time an instance is asked for, keeping one
 * sample id per key in a white array and a black array. play picks a key by its index in one of
 * those arrays. The single instance is built from the application context of whatever context is
 * first passed in.
 */
package com.garronex.piano.Tool;

import android.content.Context;
import android.media.SoundPool;

/**
 * Key sounds: res/raw holds one short tone per key, w0..w51 (A0..C8) and b0..b35 (A#0..A#7).
 */
public class MusicUtil {
    private static MusicUtil instance;
    private SoundPool soundPool;
    private int[] whiteSounds = new int[52];
    private int[] blackSounds = new int[36];

    /**
     * synchronized, so two first calls can't build two pools and load all 88 tones twice.
     */
    public static synchronized MusicUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MusicUtil(context.getApplicationContext());
        }
        return instance;
    }

    private MusicUtil(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        for (int i = 0; i < whiteSounds.length; i++) {
            whiteSounds[i] = soundPool.load(context, context.getResources().getIdentifier("w" + i, "raw", context.getPackageName()), 1);
        }
        for (int i = 0; i < blackSounds.length; i++) {
            blackSounds[i] = soundPool.load(context, context.getResources().getIdentifier("b" + i, "raw", context.getPackageName()), 1);
        }
    }

    public void play(int index, boolean white) {
        // index must be 0..51 for white keys and 0..35 for black keys, or the array lookup throws.
        // Both channels play at full volume, at priority 1, with no loop and at normal rate.
        soundPool.play(white ? whiteSounds[index] : blackSounds[index], 1, 1, 1, 0, 1);
    }
}
