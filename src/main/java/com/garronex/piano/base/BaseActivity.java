package com.garronex.piano.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the content view from the subclass's layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    protected abstract int getLayout();
}
