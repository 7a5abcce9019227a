/*
 * Backs the side drawer list from a list of DrawerItem, each row showing the item's text and icon
 * resource. getCount follows the list size, and getView builds each row from the entry at that
 * position.
 */
package com.garronex.piano.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.piano.R;
import com.garronex.piano.data.DrawerItem;

import java.util.List;

public class LeftListAdapt extends BaseAdapter {
    private Context mContext;
    private List<DrawerItem> list;

    public LeftListAdapt(Context context, List<DrawerItem> list){
        mContext = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.left_list_item, null);
        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        TextView content = convertView.findViewById(R.id.item_content);
        content.setText(list.get(position).getText());
        ImageView img = convertView.findViewById(R.id.item_icon);
        img.setImageResource(list.get(position).getImageView());
        return convertView;
    }
}
