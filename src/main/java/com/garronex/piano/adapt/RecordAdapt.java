/*
 * Shows the saved recordings from the LocalData singleton as a RecyclerView list. Each row shows a
 * record's name, its time and a 1-based number, with buttons to rename, delete or play that
 * record. All rows share one MediaPlayer and a field holding the button of the row last started,
 * so a play tap on any row stops whatever is playing. Deleting changes LocalData's list, saves it
 * and redraws every row. The owning screen calls release when it is done, and after that the
 * player cannot be started again.
 */
package com.garronex.piano.adapt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronex.piano.R;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.view.MyDialog;

import java.io.IOException;
import java.util.List;

public class RecordAdapt extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: FOOTER is returned only for the position one past the last record, and
     * NORMAL for every record index.
     */
    private int FOOTER = 0;
    private int NORMAL = 1;
    private Activity context;
    private List<RecordData> recordData;
    private MediaPlayer mediaPlayer;
    /**
     * Button of the row whose recording was last started, so a stop tap from any row can put the
     * play icon back on that row.
     */
    private ImageButton playingButton;
    private OnItemClickListener onItemClickListener;

    public RecordAdapt(Activity context) {
        this.context = context;
        // Reads the records from the LocalData singleton; rows are bound from this list by
        // position.
        this.recordData = LocalData.getInstance().getRecordDatas();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == recordData.size()) {
            return FOOTER;
        }
        return NORMAL;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than NORMAL gets the footer layout.
        if (viewType == NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.record_list_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.footer, parent, false);
            return new FootViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The click handlers below capture position, so they act on the record this row showed
            // when it was last bound.
            itemHolder.title.setText(recordData.get(position).name);
            itemHolder.time.setText(recordData.get(position).time);
            // Rows are numbered from 1, so position 0 shows "1".
            itemHolder.num.setText(Integer.toString(position + 1));
            itemHolder.rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tools.editText(context, recordData.get(position), true, RecordAdapt.this);

                }
            });
            itemHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new confirmation dialog is built on each tap. The determine listener only
                    // dismisses it, and only the back listener removes anything.
                    MyDialog dialog = new MyDialog(context);
                    dialog.setTitleText("删除确认");
                    dialog.setContentText("确认删除该录音吗？");
                    dialog.setDetermineText("取消");
                    dialog.setCancelText("删除");
                    dialog.setDetermineOnClickListener(() -> {
                        dialog.dismiss();
                    });
                    dialog.setBackOnClickListener(() -> {
                        dialog.dismiss();
                        // Removes the record at the position captured at bind time, saves the
                        // list, then redraws every row. The redraw rebinds the remaining rows with
                        // their new positions and numbers.
                        LocalData.getInstance().getRecordDatas().remove(position);
                        LocalData.getInstance().Save(context);
                        notifyDataSetChanged();
                    });
                    dialog.show();
                }
            });
            itemHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while anything is playing stops and resets the player instead of
                    // starting this row; the playing row's button shows play again. reset returns
                    // the player to idle, which setDataSource needs before the next play.
                    if (mediaPlayer.isPlaying()) {
                        playingButton.setImageResource(R.drawable.icon_play);
                        mediaPlayer.reset();
                    } else {
                        // The stop icon is set before loading, so if loading fails playAudio turns
                        // it back to play.
                        itemHolder.play.setImageResource(R.drawable.icon_stop);
                        playAudio(position, itemHolder.play);
                    }
                }
            });
        } else {
            ((FootViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of records, so rows are bound for indices 0 to size minus 1.
        return recordData.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_time)
        TextView time;
        @BindView(R.id.tv_num)
        TextView num;
        @BindView(R.id.record_play)
        ImageButton play;

        @BindView(R.id.record_rename)
        ImageButton rename;


        @BindView(R.id.record_delete)
        ImageButton delete;


        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    /**
     * Holds the footer row's progress bar, which binding sets to GONE.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.progress_bar)
        ContentLoadingProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Loads the record's outPath into the shared player, prepares it synchronously and starts
     * playback. On completion the row's button goes back to the play icon and the player is reset,
     * ready for the next source. On an IOException the button and the player are reset the same
     * way.
     */
    private void playAudio(int position, ImageButton button) {
        // Stored before loading, so a later stop tap from another row resets this button.
        playingButton = button;
        try {
            mediaPlayer.setDataSource(recordData.get(position).outPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The listener is set again on each play. Resetting on completion leaves the player
            // idle, which the next setDataSource needs.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    button.setImageResource(R.drawable.icon_play);
                    mediaPlayer.reset();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            button.setImageResource(R.drawable.icon_play);
            mediaPlayer.reset();
        }
    }

    /** Frees the shared player once the recordings screen is gone. */
    public void release() {
        mediaPlayer.release();
    }
}
