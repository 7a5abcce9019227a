// Stand-in for the maker's UI kit (com.perfectgames.ui), which no registry serves: a plain dialog with one text.
package com.perfectgames.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        text = new TextView(context);
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
        setCancelable(false);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
