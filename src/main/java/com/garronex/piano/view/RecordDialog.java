/*
 * A dialog with three buttons whose clicks are forwarded to callbacks stored by the setters.
 * onCreate inflates record_dialog, blocks dismissal by outside touches, finds the buttons by id
 * and attaches handlers that read the callback fields at click time. Nothing here dismisses the
 * dialog after a click.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garronex.piano.R;

/**
 * Rename, delete and cancel buttons, wired as in PlayDialog, but with the record_dialog layout and
 * default window position.
 * All three listeners must be set before a click, since none is null-checked.
 */
public class RecordDialog extends  Dialog{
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

    public RecordDialog(Context context){
        // The mydialog style resource is passed as the dialog theme.
        super(context,R.style.mydialog);
    }

    public void setRenameOnClickLister(renameOnClickLister renameOnClickLister) {
        this.renameOnClickLister = renameOnClickLister;
    }

    public void setDeleteOnClickLister(deleteOnClickLister deleteOnClickLister) {
        this.deleteOnClickLister = deleteOnClickLister;
    }

    public void setCancelOnClickLister(cancelOnClickLister cancelOnClickLister) {
        this.cancelOnClickLister = cancelOnClickLister;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_dialog);
        // Only outside touches are blocked; the back key can still dismiss, since setCancelable is
        // not changed.
        setCanceledOnTouchOutside(false);//dialog 外不可取消
        rename = findViewById(R.id.record_rename);
        delete = findViewById(R.id.record_delete);
        cancel = findViewById(R.id.record_cancel);
        initEvent();
    }

    /**
     * These handlers look up the listener fields on each click, so a callback replaced after show
     * is the one called. None of them closes the dialog.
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
