/*
 * Shows songs in a RecyclerView, one row per song, followed by one footer row whose progress bar
 * is hidden. Each song row shows the song's name and a score taken from the OnlineData singleton.
 * Both row buttons pass the song's file and file name to Tools.getUrlFile: the practice button
 * passes true as the flag and the other button passes false. A tap on the whole row goes to the
 * listener set through setOnItemClickListener. The list is kept as given, so callers change it and
 * then call refreshData to redraw.
 */
package com.garronex.piano.adapt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronex.piano.R;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.data.OnlineData;
import com.garronex.piano.data.SongData;

import java.util.List;

public class SongsAdapt extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: FOOTER is returned only at the extra last position, and NORMAL for every
     * song index.
     */
    private int FOOTER = 0;
    private int NORMAL = 1;
    private List<SongData> songDataList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SongsAdapt(Context context, List<SongData> songDataList) {
        this.context = context;
        this.songDataList = songDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 songs getItemCount is 4, positions 0 to 2 are songs and position 3
        // is the footer.
        if (position == songDataList.size()) {
            return FOOTER;
        }
        return NORMAL;
    }

    public void refreshData() {
        // Rebinds every row, so the click handlers capture the positions from the current list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    // 创建 ViewHolder，加载 RecyclerView 的子项布局
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            return new FootViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    // 绑定数据到 ViewHolder，设置歌名和分数
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder holder1 = (SongViewHolder) holder;
            SongData item = songDataList.get(position);
            holder1.songName.setText(item.getSongName());
            String songFileName = item.getSongFileName();
            // The score key is the file name with ".mid" removed, so "song.mid" becomes "song".
            // The map needs an entry for that key, because its value is unboxed into an int.
            int score = OnlineData.getInstance().ScoreHashMap.get(songFileName.replace(".mid", ""));
            holder1.mask.setText(String.valueOf(score));

            // 设置按钮的点击事件
            holder1.btnPractice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The song is looked up at click time, using the position captured when the
                    // row was bound.
                    SongData songData = songDataList.get(position);
                    Tools.getUrlFile(context, songData.getSongFile(), songData.getSongFileName(), true);
                }
            });
            holder1.btnAdmire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongData songData = songDataList.get(position);
                    Tools.getUrlFile(context, songData.getSongFile(), songData.getSongFileName(), false);
                }
            });

            // 设置整个条目的点击事件
            holder1.itemView.setOnClickListener(view -> {

                // A listener must be set before any row is tapped, because it is called here
                // without a null check.
                onItemClickListener.onItemClick(holder1.itemView, position);

            });

        } else {
            ((FootViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    // 返回数据集合的大小，加上底部的一项
    public int getItemCount() {

        return songDataList.size() + 1;
    }

    // 继承自 RecyclerView.ViewHolder，用于缓存 RecyclerView 子项的视图
    static class SongViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.songName)
        TextView songName;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.practice)
        Button btnPractice;
        @BindView(R.id.admire)
        Button btnAdmire;
        @BindView(R.id.mask)
        TextView mask;

        // 构造方法，通过 butterknife 绑定 ViewHolder 和相关视图
        SongViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the footer's progress bar, which binding sets to GONE.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.progress_bar)
        ContentLoadingProgressBar progressBar;

        FootViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

}
