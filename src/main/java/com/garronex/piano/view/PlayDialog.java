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
 * Rename, delete and cancel sheet. Each button calls its listener without a null check, so all
 * three must be set before the user can click.
 */
public class PlayDialog extends Dialog{
    public interface deleteOnClickLister{
        void onDeleteClick();
    }

    public interface cancelOnClickLister{
        void onCancelClick();
    }

    public interface renameOnClickLister{
        void onRenameClick();
    }

    private Button rename;
    private Button delete;
    private Button cancel;
    private renameOnClickLister renameOnClickLister;
    private deleteOnClickLister deleteOnClickLister;
    private cancelOnClickLister cancelOnClickLister;

    public PlayDialog(Context context){
        super(context,R.style.mydialog);
    }

    public void setRenameOnClickLister(PlayDialog.renameOnClickLister renameOnClickLister) {
        this.renameOnClickLister = renameOnClickLister;
    }

    public void setDeleteOnClickLister(PlayDialog.deleteOnClickLister deleteOnClickLister) {
        this.deleteOnClickLister = deleteOnClickLister;
    }

    public void setCancelOnClickLister(PlayDialog.cancelOnClickLister cancelOnClickLister) {
        this.cancelOnClickLister = cancelOnClickLister;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_dialog);
        Window window = getWindow();
        // Anchors the sheet to the bottom of the screen and uses share_animation for its window
        // animations.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        setCanceledOnTouchOutside(false);//dialog 外不可取消
        rename = findViewById(R.id.record_rename);
        delete = findViewById(R.id.record_delete);
        cancel = findViewById(R.id.record_cancel);
        initEvent();
    }

    /**
     * No button dismisses the dialog; the listeners must call dismiss themselves.
     */
    private void  initEvent(){
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameOnClickLister.onRenameClick();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOnClickLister.onDeleteClick();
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
