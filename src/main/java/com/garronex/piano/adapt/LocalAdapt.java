/*
 * Lists local songs with their scores and two buttons, each of which opens PracticeActivity for
 * that row. The row count follows names, while scores and x are read or replaced by position
 * through updateAdapt, which redraws the list. The buttons pass their choice through the State
 * singleton rather than the Intent: they set isPractice and index before starting the activity.
 */
package com.garronex.piano.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.piano.R;
import com.garronex.piano.Tool.State;
import com.garronex.piano.home.activity.PracticeActivity;

public class LocalAdapt extends BaseAdapter {
    private Context mContext;
    private String[] names;
    private float[] x;
    private int[] scores;

    public LocalAdapt(Context context, float[] x, int[] scores, String[] names){
        this.mContext = context;
        this.names = names;
        this.x = x;
        this.scores = scores;
    }

    /**
     * Only x and scores are replaced and names stays fixed, so the new scores array needs at least
     * names.length entries or getView goes out of bounds on the last rows.
     */
    public void updateAdapt(float[] x, int[] scores){
        this.x = x;
        this.scores = scores;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // scores must be at least this long, because getView indexes it by the same position.
        return names.length;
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
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView songName = convertView.findViewById(R.id.songName);
        songName.setText(names[position]);
        TextView score = convertView.findViewById(R.id.mask);
        score.setText(String.valueOf(scores[position]));
        Button practice = convertView.findViewById(R.id.practice);
        practice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Practice sets isPractice to true and the admire button below sets it to false.
                // Both store the row position in State before calling startActivity, so the values
                // are already written when the launch is requested.
                State.getInstance().isPractice = true;
                State.getInstance().index = position;
                Intent intent = new Intent(mContext, PracticeActivity.class);
                mContext.startActivity(intent);
            }
        });
        Button admire = convertView.findViewById(R.id.admire);
        admire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                State.getInstance().isPractice = false;
                State.getInstance().index = position;
                Intent intent = new Intent(mContext, PracticeActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
