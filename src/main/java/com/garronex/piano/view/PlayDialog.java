/*
 * A dialog anchored to the bottom of the window, with three buttons whose clicks are forwarded to
 * callbacks supplied by the caller. The setters only store the callbacks. onCreate inflates
 * play_dialog, positions and animates the window, finds the buttons and attaches handlers that
 * read the callback fields when clicked. No handler dismisses the dialog, so closing it is up to
 * the callbacks.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garronex.piano.R;

/**
 * Practice, enjoy and cancel sheet. Each button calls its listener without a null check, so all
 * three must be set before the user can click.
 */
public class PlayDialog extends Dialog{
    public interface enjoyOnClickLister{
        void onEnjoyClick();
    }

    public interface cancelOnClickLister{
        void onCancelClick();
    }

    public interface practiceOnClickLister{
        void onPracticeClick();
    }

    private Button practice;
    private Button enjoy;
    private Button cancel;
    private practiceOnClickLister practiceOnClickLister;
    private enjoyOnClickLister enjoyOnClickLister;
    private cancelOnClickLister cancelOnClickLister;

    public PlayDialog(Context context){
        // The mydialog style resource is passed as the dialog theme.
        super(context,R.style.mydialog);
    }

    public void setPracticeOnClickLister(PlayDialog.practiceOnClickLister practiceOnClickLister) {
        this.practiceOnClickLister = practiceOnClickLister;
    }

    public void setEnjoyOnClickLister(PlayDialog.enjoyOnClickLister enjoyOnClickLister) {
        this.enjoyOnClickLister = enjoyOnClickLister;
    }

    public void setCancelOnClickLister(PlayDialog.cancelOnClickLister cancelOnClickLister) {
        this.cancelOnClickLister = cancelOnClickLister;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_dialog);
        Window window = getWindow();
        // This anchors the window to the bottom edge; the share_animation style gives its enter
        // and exit animations.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        setCanceledOnTouchOutside(false);//dialog 外不可取消
        // The layout reuses the record_* ids, so practice is the view with id record_rename, enjoy
        // is the view with id record_delete, and cancel is the view with id record_cancel.
        practice = findViewById(R.id.record_rename);
        enjoy = findViewById(R.id.record_delete);
        cancel = findViewById(R.id.record_cancel);
        initEvent();
    }

    /**
     * The anonymous handlers look up the listener fields on each click, so a setter called after
     * the dialog is shown still takes effect.
     */
    private void  initEvent(){
        practice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                practiceOnClickLister.onPracticeClick();
            }
        });
        enjoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enjoyOnClickLister.onEnjoyClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOnClickLister.onCancelClick();
            }
        });
    }

}
