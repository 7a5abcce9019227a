/*
 * Backs a radio-style list of string options, where each row shows one option and a radio button.
 * Only the row at the selected index is checked. The adapter is also the list's item-click
 * listener, so a tap moves the selection and redraws the rows. The option array can be given to
 * the constructor, replaced by refreshData or emptied by clear; with no array the list has no
 * rows.
 */
package com.garronex.piano.adapt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garronex.piano.R;

public class SingleChoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private String[] mObjects;                  // 选项名称集合
    private LayoutInflater mInflater = null;    // 视图容器
    private int mSelectItem = 0;                // 选择项索引

    /**
     * 构造方法
     *
     * @param context
     * @param initSelectItem 默认选中项的索引
     */
    public SingleChoiceAdapter(Context context, int initSelectItem) {
        // The options stay unset, so the list is empty until refreshData supplies an array.
        init(context, initSelectItem);
    }

    public SingleChoiceAdapter(Context context, String[] objects, int initSelectItem) {
        init(context, initSelectItem);
        // A null array is ignored and the options stay unset.
        if (null != objects)
            mObjects = objects;
    }

    private void init(Context context, int defSelect) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The index is stored without a range check, so an index outside the options leaves every
        // radio button unchecked.
        this.mSelectItem = defSelect;
    }

    public void refreshData(String[] objects) {
        if (null != objects) {
            mObjects = objects;
            // A new array moves the selection to its first row. For an empty array this call
            // changes nothing and the old index stays.
            setSelectItem(0);
        }
    }

    public void setSelectItem(int position) {
        // Positions outside 0..length-1, or any position while no items are set, are ignored and
        // cause no redraw.
        if (position >= 0 && position < getCount()) {
            this.mSelectItem = position;
            this.notifyDataSetChanged();
        }
    }

    public int getSelectItem() {
        return this.mSelectItem;
    }

    public void clear() {
        mObjects = null;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.length;
    }

    @Override
    public String getItem(int position) {
        // Throws when no options are set or the index is out of range; getView only asks for
        // indices below getCount.
        return mObjects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            // With a null parent, the layout parameters of the row's own root are not applied.
            convertView = mInflater.inflate(R.layout.choice_list_item_layout, null);
            holder = new ViewHolder();
            holder.mTextView = convertView.findViewById(R.id.textView_choice_list);
            holder.mRadioButton = convertView.findViewById(R.id.radioButton_choice_list);
            // The tag keeps the row's view lookups, so a recycled view skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mSelectItem == position) {
            holder.mRadioButton.setChecked(true);
        } else {
            holder.mRadioButton.setChecked(false);
        }

        holder.mTextView.setText(getItem(position));

        return convertView;
    }

    public static class ViewHolder {
        public TextView mTextView;
        public RadioButton mRadioButton;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected causes no redraw. Unlike setSelectItem, this
        // stores the position without a range check.
        if (position != mSelectItem) {
            mSelectItem = position;
            this.notifyDataSetChanged();
        }
    }
}
