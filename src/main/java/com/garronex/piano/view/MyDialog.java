/*
 * A dialog with a title, a message or text input, and confirm and cancel buttons, configured
 * through chainable setters that only store values in fields. onCreate finds the views, attaches
 * click handlers, then copies every stored value into its view, so values must be set before the
 * dialog is first created. If no message text was stored, the input field is shown and getEdit
 * returns what the user typed. The optional Runnable given to setOnCreate runs last, after all
 * views are filled.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garronex.piano.R;

public class MyDialog extends Dialog{
    public interface backOnClickListener{
        void onBackClick();
    }
    /**
     * Optional: when null, a click on the cancel button does nothing.
     */
    private backOnClickListener backOnClickListener;

    public interface determineOnClickListener{
        void onDetermineClick();
    }
    private determineOnClickListener determineOnClickListener;

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog setDetermineOnClickListener(determineOnClickListener determineOnClickListener){
        this.determineOnClickListener = determineOnClickListener;
        return this;
    }

    public MyDialog setBackOnClickListener(backOnClickListener backOnClickListener){
        this.backOnClickListener = backOnClickListener;
        return this;
    }

    private TextView title;
    private TextView content;
    private EditText editText;
    private TextView cancel;
    private TextView determine;

    /**
     * Runs at the very end of onCreate, so it can change views after the stored values have been
     * applied.
     */
    private Runnable onCreate;

    private String titleText;
    private String contentText;    //如果没有设置content,或是设置为null，那么就会显示editText
    private String determineText = "确定";
    private String cancelText = "取消";
    private String hint = "给语音取个名字吧，方便查找哟";

    /**
     * Read only by setCancel during onCreate, and nothing in this class sets it back to false.
     */
    boolean isCancelHide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signout_dialog);
        //设置window背景为透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside touches never dismiss this dialog, but the back key still does unless
        // setBackDisable was called.
        setCanceledOnTouchOutside(false);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        editText = findViewById(R.id.dialog_editText);
        cancel = findViewById(R.id.dialog_cancel);
        determine = findViewById(R.id.dialog_determine);

        // The click handlers read the listener fields at click time, so a listener set after the
        // dialog is shown still takes effect.
        initEvent();
        // These private setters only work after the findViewById calls above, since they write
        // into the found views.
        setTitle();
        setDetermine();
        setHint();
        setCancel();
        setContent();

        if(onCreate!=null){
            onCreate.run();
        }
    }

    //设置标题
    private MyDialog setTitle(){
        title.setText(titleText);
        return this;
    }
    //设置确定按钮的文本
    private MyDialog setDetermine(){
        determine.setText(determineText);
        return this;
    }
    //设置取消按钮的文本
    private MyDialog setCancel(){
        cancel.setVisibility(isCancelHide?View.GONE:View.VISIBLE);
        cancel.setText(cancelText);
        return this;
    }

    /**
     * The visibility chosen here is what getEdit later checks to decide whether to return the
     * input.
     */
    private MyDialog setContent(){
        //如果没有text，那么就显示edittext
        if(contentText == null){
            content.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }else{
            //否则显示text
            editText.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(contentText);
        }

        return this;
    }

    private MyDialog setHint(){
        editText.setHint(hint);
        return this;
    }

    /**
     * Needs onCreate to have run, because editText is only assigned there; returns null whenever
     * message text was set, because the field is then hidden.
     */
    public String getEdit(){
        if(editText.getVisibility()==View.VISIBLE)
            return editText.getText().toString();
        else
            return null;
    }

    private void initEvent(){
        determine.setOnClickListener((v)->{
            if(determineOnClickListener!=null)
                determineOnClickListener.onDetermineClick();
        });

        cancel.setOnClickListener((v)->{
            if(backOnClickListener!=null)
                backOnClickListener.onBackClick();
        });
    }

    /**
     * Only stores the value; it reaches the view at the next onCreate, so calls after the dialog
     * is created change nothing on screen.
     */
    public MyDialog setTitleText(String titleText){
        this.titleText = titleText;
        return this;
    }

    public MyDialog setContentText(String contentText){
        this.contentText = contentText;
        return this;
    }

    public MyDialog setDetermineText(String str){
        determineText = str;
        return this;
    }

    public MyDialog setCancelText(String cancel){
        this.cancelText = cancel;
        return this;
    }

    public MyDialog setHint(String hint){
        this.hint = hint;
        return this;
    }

    public MyDialog hideCancelButton(){
        isCancelHide = true;
        return this;
    }

    /**
     * Blocks dismissal by the back key; outside touches are already blocked in onCreate.
     */
    public MyDialog setBackDisable(){
        setCancelable(false);
        return this;
    }

    /**
     * Unlike the other setters this does not return the dialog, so it cannot be chained.
     */
    public void setOnCreate(Runnable onCreate) {
        this.onCreate = onCreate;
    }
}
