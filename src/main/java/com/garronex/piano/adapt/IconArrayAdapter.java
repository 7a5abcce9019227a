/*
 * Shows a list of FileUri entries as rows with an icon and a name, using a directory icon or a
 * MIDI icon for each entry. The constructor loads both bitmaps into static fields shared by every
 * instance. getView then reuses the recycled row when it is given one, and fills that row's name
 * and icon from the item at that position.
 */
package com.garronex.piano.adapt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.piano.R;
import com.garronex.piano.midi.FileUri;

import java.util.List;

/**
 * We use this to display the Directory and Song icons in the
 * ChooseSongs browser.
 */
public class IconArrayAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater inflater;

    /**
     * Static, so every adapter instance shares the decoded bitmaps; only LoadImages sets them.
     */
    private static Bitmap midiIcon;
    private static Bitmap directoryIcon;

    public void
    LoadImages(Context context) {
        // Only midiIcon is checked, because both bitmaps are set together in this branch, so a
        // non-null midiIcon means directoryIcon is loaded too.
        if (midiIcon == null) {
            Resources res = context.getResources();
            midiIcon = BitmapFactory.decodeResource(res, R.drawable.notepair);
            directoryIcon = BitmapFactory.decodeResource(res, R.drawable.directoryicon);
        }
    }


    public
    IconArrayAdapter(Context context, int textViewResourceId,  List<T>objects) {
        super(context, textViewResourceId, objects);
        LoadImages(context);
        inflater = LayoutInflater.from(context);
    }

    public View
    getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null)
            view = convertView;
        else
            view = inflater.inflate(R.layout.choose_song_item, null);

        TextView nameText = view.findViewById(R.id.choose_song_name);
        ImageView iconImage = view.findViewById(R.id.choose_song_icon);
        nameText.setHighlightColor(Color.WHITE);


        // The item is cast to FileUri whatever T is, so the list passed to the constructor must
        // hold FileUri objects or this throws ClassCastException.
        FileUri item = (FileUri) this.getItem(position);
        if (item != null) {
            if (item.isDirectory()) {
                iconImage.setImageBitmap(directoryIcon);
                nameText.setText(item.toString());
            }
            else {
                iconImage.setImageBitmap(midiIcon);
                nameText.setText(item.toString());
            }
        }
        else {
            // A null entry shows the not-found string in place of a name.
            nameText.setText(R.string.err_file_not_found);
        }

        return view;
    }
}
