/*
 * Displays a finished practice's result and hands each button press to a caller-supplied callback.
 * The dialog computes nothing and has no dismiss call of its own.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garronex.piano.R;

/**
 * Practice result: the score, a mask placed along the score bar, next (replay) and back. Score
 * and mask x are stored and copied into the views when the dialog is first shown.
 */
public class EndDialog extends Dialog {
    public interface backOnClickListener {
        void onBackClick();
    }

    public interface nextOnClickListener {
        void onNextClick();
    }

    private backOnClickListener backOnClickListener;
    private nextOnClickListener nextOnClickListener;
    /**
     * Read only in onCreate, which runs once before the first show; setting them afterwards leaves
     * the views as they were.
     */
    private String score;
    private float maskX;

    public EndDialog(Context context) {
        super(context, R.style.mydialog);
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
    }

    public void setBackOnClickListener(backOnClickListener backOnClickListener) {
        this.backOnClickListener = backOnClickListener;
    }

    public void setNextOnClickListener(nextOnClickListener nextOnClickListener) {
        this.nextOnClickListener = nextOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_dialog);
        // Outside touches and the back key cannot cancel it, so the dialog stays until some caller
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ((TextView) findViewById(R.id.end_score)).setText(score);
        // setX puts the mask's left edge at maskX pixels in its parent's coordinates; with the
        // default 0f it sits at the parent's left edge.
        findViewById(R.id.end_mask).setX(maskX);
        findViewById(R.id.end_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, not when the button is wired, so a
                // listener set after showing still takes effect.
                backOnClickListener.onBackClick();
            }
        });
        findViewById(R.id.end_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextOnClickListener.onNextClick();
            }
        });
    }
}
