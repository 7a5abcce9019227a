/*
 * Builds one check box per entry of the songitem array and keeps the checked ones in tags, in the
 * order they were checked. Pressing OK returns that list under "tags" with RESULT_OK, even when it
 * is empty. Leaving by back returns the default cancelled result with no list.
 */
package com.garronex.piano.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garronex.piano.R;
import com.garronex.piano.base.BaseActivity;
import com.perfectgames.mysdk.Util;

import java.util.ArrayList;

/**
 * 选择标签，最多三个，标签即在线歌曲的分类
 */
public class ChooseTagsActivity extends BaseActivity {
    private ArrayList<String> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout tagsList = findViewById(R.id.tags_list);
        for (String tag : getResources().getStringArray(R.array.songitem)) {
            CheckBox box = new CheckBox(this);
            box.setText(tag);
            box.setOnCheckedChangeListener((v, isChecked) -> {
                if (!isChecked) {
                    tags.remove(tag);
                } else if (tags.size() < 3) {
                    tags.add(tag);
                } else {
                    // Unchecking here fires this listener again with isChecked false. remove then
                    // finds nothing, because the fourth tag was never added, so the list stays at
                    // three.
                    v.setChecked(false);
                    Util.showYellowToast("最多选择三个标签");
                }
            });
            tagsList.addView(box);
        }
        findViewById(R.id.tags_ok).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("tags", tags);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_choose_tags;
    }
}
