/*
 * Shows SongData entries in a RecyclerView, each row with a title, an optional author, a lock
 * icon, a difficulty badge and play areas. getItemViewType marks the position just past the last
 * song as a footer, and onCreateViewHolder inflates the song or footer layout to match.
 * onBindViewHolder then fills song rows or hides the footer's progress bar. Every click area on a
 * song row calls MyUtil.onSongClick with the activity, the song and that row's lock icon.
 */
package com.garronex.piano.adapt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronex.piano.R;
import com.garronex.piano.Tool.MyUtil;
import com.garronex.piano.data.SongData;

import java.util.List;

public class MoreSongAdapt extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are view type codes: the footer is 0 and song rows are 1, and onCreateViewHolder
     * builds any type other than NORMAL as a footer.
     */
    private int FOOTER = 0;
    private int NORMAL = 1;
    private List<SongData> songDataList;
    private Activity context;
    private OnItemClickListener onItemClickListener;

    public MoreSongAdapt(Activity context, List<SongData> songDataList){
        this.context = context;
        this.songDataList = songDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // The equality test makes only the index one past the last song a footer; with 3 songs,
        // positions 0 to 2 are NORMAL and position 3 is FOOTER.
        if(position == songDataList.size()){
            return FOOTER;
        }else{
            return NORMAL;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == NORMAL){
            View view = LayoutInflater.from(context).inflate(R.layout.more_adapt_item, parent, false);
            return new ItemViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.footer, parent, false);
            return new FootViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            final ItemViewHolder itemHolder = (ItemViewHolder)holder;
            // The song looked up here is captured by the click lambdas below, so each listener
            // acts on the song bound in this pass.
            SongData song = songDataList.get(position);
            itemHolder.title.setText(song.getSongName());
            // A null author hides the view, and the else sets VISIBLE again because a recycled
            // holder may have been hidden for an earlier song.
            if(song.getAuthor() == null){
                itemHolder.author.setVisibility(View.GONE);
            }else{
                itemHolder.author.setVisibility(View.VISIBLE);
                itemHolder.author.setText(song.getAuthor());
            }
            // MyUtil.isSongLock decides both this lock icon and, below, which of the two play
            // areas is shown.
            itemHolder.lock.setVisibility(MyUtil.isSongLock(song) ? View.VISIBLE : View.GONE);
            String difficulty = song.getDifficulty();
            // difficulty must not be null, since equals is called on it. Any value other than
            // exactly Easy or Normal, including case variants, falls through to the hard label and
            // background.
            if (difficulty.equals("Easy")) {
                itemHolder.btn_diff.setText("简单");
                itemHolder.btn_diff.setBackgroundResource(R.drawable.round_coner_easy);
            }else if(difficulty.equals("Normal")) {
                itemHolder.btn_diff.setText("中等");
                itemHolder.btn_diff.setBackgroundResource(R.drawable.round_coner_normal);
            }else {
                itemHolder.btn_diff.setText("困难");
                itemHolder.btn_diff.setBackgroundResource(R.drawable.round_coner_hard);
            }
            // Both branches set both visibilities, so a recycled row never keeps the previous
            // song's state, and only the visible play area gets a listener.
            if(MyUtil.isSongLock(song)){
                itemHolder.rl_play_lock.setVisibility(View.VISIBLE);
                itemHolder.rl_play.setVisibility(View.GONE);
                itemHolder.rl_play_lock.setOnClickListener(view -> MyUtil.onSongClick(context, song, itemHolder.lock));
            }else{
                itemHolder.rl_play_lock.setVisibility(View.GONE);
                itemHolder.rl_play.setVisibility(View.VISIBLE);
                itemHolder.rl_play.setOnClickListener(view -> MyUtil.onSongClick(context, song, itemHolder.lock));
            }
            // The whole row is clickable as well and runs the same action as the play areas.
            itemHolder.itemView.setOnClickListener(view -> MyUtil.onSongClick(context, song, itemHolder.lock));

        }else{
            ((FootViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songDataList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    class FootViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.progress_bar)
        ContentLoadingProgressBar progressBar;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_author)
        TextView author;
        @BindView(R.id.iv_lock)
        ImageView lock;
        @BindView(R.id.btn_diff)
        Button btn_diff;
        @BindView(R.id.play)
        RelativeLayout rl_play;
        @BindView(R.id.play_lock)
        RelativeLayout rl_play_lock;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
