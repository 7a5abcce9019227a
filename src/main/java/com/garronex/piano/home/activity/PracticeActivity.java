package com.garronex.piano.home.activity;

import android.os.Bundle;

import com.garronex.piano.Tool.State;

/**
 * Plays the local song chosen in LocalAdapt (State.index) through OnlinePlayActivity.
 */
public class PracticeActivity extends OnlinePlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        State.getInstance().jsonData = State.getInstance().jsonDatas.get(State.getInstance().index);
        super.onCreate(savedInstanceState);
    }
}
