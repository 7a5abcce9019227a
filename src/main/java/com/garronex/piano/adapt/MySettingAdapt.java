/*
 * Shows a single settings card in a RecyclerView with three rows: user agreement, privacy policy
 * and feedback. The first two open WebViewActivity with a title and a URL passed as Intent extras,
 * and the third opens AdviseActivity.
 */
package com.garronex.piano.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronex.piano.R;
import com.garronex.piano.home.activity.AdviseActivity;
import com.garronex.piano.home.activity.WebViewActivity;
import com.perfectgames.ui.PrivacyDialog;

public class MySettingAdapt extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Overwritten on each bind with the holder just bound.
     */
    private MySettingAdapt.ItemViewHolder itemHolder;

    public MySettingAdapt(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mine_item, parent, false);
        return new MySettingAdapt.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as an ItemViewHolder whatever the viewType,
        // so this check always passes.
        if (holder instanceof MySettingAdapt.ItemViewHolder) {
            itemHolder = (MySettingAdapt.ItemViewHolder)holder;
            itemHolder.more_user.setOnClickListener(view -> {
                // The extras are keyed "title" and "url". The title is a fixed label, and the URL
                // comes from PrivacyDialog.getUserUrl() at click time, not at bind time.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", PrivacyDialog.getUserUrl());
                context.startActivity(intent);
            });
            itemHolder.more_privacy.setOnClickListener(view -> {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                // Same as the user row, but with the privacy label and the URL from
                // PrivacyDialog.getPrivacyUrl().
                intent.putExtra("url", PrivacyDialog.getPrivacyUrl());
                context.startActivity(intent);
            });
            itemHolder.more_feed.setOnClickListener(view -> {
                Intent intent = new Intent(context, AdviseActivity.class);
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at one, so the list always holds exactly one row carrying all three settings
        // entries.
        return 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.more_setting_user)
        RelativeLayout more_user;
        @BindView(R.id.more_setting_privacy)
        RelativeLayout more_privacy;
        @BindView(R.id.more_setting_feed)
        RelativeLayout more_feed;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
