/*
 * Builds a titled single-choice list dialog in the mydialog style from values held by chained
 * setters. create() inflates the layout, fills the title and a SingleChoiceAdapter, and routes
 * each row tap through the adapter, then the caller's listener, then dismiss.
 */
package com.garronex.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.piano.R;
import com.garronex.piano.adapt.SingleChoiceAdapter;

/**
 * 单选列表对话框：点选一项即回调并关闭
 */
public class CustomChoiceDialog {

    /**
     * Setters only store a value and return the builder; nothing is read until create(), so every
     * setter must run before it.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String[] items;
        private int checked;
        private AdapterView.OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items, int checked) {
            this.items = items;
            this.checked = checked;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new Dialog and a new adapter from the current fields, so one builder
         * can produce several independent dialogs.
         */
        public Dialog create() {
            Dialog dialog = new Dialog(context, R.style.mydialog);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_choice_dialog, null);
            ((TextView) view.findViewById(R.id.choice_dialog_title)).setText(title);
            ListView listView = view.findViewById(R.id.choice_dialog_list);
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, checked);
            listView.setAdapter(adapter);
            // The adapter gets the tap before the caller's listener, and the dialog closes only
            // after the listener returns.
            listView.setOnItemClickListener((parent, v, position, id) -> {
                adapter.onItemClick(parent, v, position, id);
                listener.onItemClick(parent, v, position, id);
                dialog.dismiss();
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
