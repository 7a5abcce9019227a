/*
 * A blank view whose measured height is the status bar height reported by MyUtil, and whose width
 * is the size offered by its parent.
 */
package com.garronex.piano.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garronex.piano.Tool.MyUtil;

public class StatusBarView extends View {

    /**
     * Static, so all instances share one value, and each construction on KitKat or later
     * overwrites it. Below KitKat it stays 0 and the view measures zero height.
     */
    private static int mStatusBarHeight;

    public StatusBarView(Context context) {
        this(context,null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            mStatusBarHeight = MyUtil.getStatusBarHeight(context);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getSize ignores the spec mode, so even with wrap_content the view takes the full width
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width,mStatusBarHeight);
    }
}
