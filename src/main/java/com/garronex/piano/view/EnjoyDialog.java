/*
 * Offers three choices after a song has played. Each button forwards to its own caller-set
 * callback interface, each stored by a matching setter.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garronex.piano.R;

/**
 * End of an enjoyed song: practice it, hear it again, or leave. No button dismisses the dialog;
 * the listeners must.
 */
public class EnjoyDialog extends Dialog {
    /**
     * One single-method interface per button, so a caller can pass a separate lambda for each
     * action.
     */
    public interface practiceOnClickListener {
        void onPracticeClick();
    }

    public interface againOnClickListener {
        void onAgainClick();
    }

    public interface backOnClickListener {
        void onBackClick();
    }

    private practiceOnClickListener practiceOnClickListener;
    private againOnClickListener againOnClickListener;
    private backOnClickListener backOnClickListener;

    public EnjoyDialog(Context context) {
        super(context, R.style.mydialog);
    }

    public void setPracticeOnClickListener(practiceOnClickListener practiceOnClickListener) {
        this.practiceOnClickListener = practiceOnClickListener;
    }

    public void setAgainOnClickListener(againOnClickListener againOnClickListener) {
        this.againOnClickListener = againOnClickListener;
    }

    public void setBackOnClickListener(backOnClickListener backOnClickListener) {
        this.backOnClickListener = backOnClickListener;
    }

    /**
     * Dialog.onCreate runs once, on the first show, and wires the three buttons; each click reads
     * its listener field at that moment, so setters work before or after showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy_dialog);
        // Outside touches and the back key are ignored, so the three buttons are the only way
        // onward this dialog offers.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findViewById(R.id.enjoy_practice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                practiceOnClickListener.onPracticeClick();
            }
        });
        findViewById(R.id.enjoy_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againOnClickListener.onAgainClick();
            }
        });
        findViewById(R.id.enjoy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOnClickListener.onBackClick();
            }
        });
    }
}
