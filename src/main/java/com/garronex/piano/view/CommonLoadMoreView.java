/*
 * Builds its spinner and text in code and stays hidden until the list reports a load state.
 * SwipeRecyclerView calls the LoadMoreView callbacks, and each one sets the visibility, the
 * spinner, the text and the click handler. use must be called to attach the view. The click
 * handler is set only while waiting and cleared by every other state, so a tap starts a load only
 * then.
 */
package com.garronex.piano.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Footer of a SwipeRecyclerView list: a spinner while loading, then "no more data", "load more"
 * (tap to load) or the error message.
 */
public class CommonLoadMoreView extends LinearLayout implements SwipeRecyclerView.LoadMoreView {
    private ProgressBar progressBar;
    private TextView textView;

    public CommonLoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 36 px at density 3. The spinner is a square twice that
        // size.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        // INVISIBLE rather than GONE, so the footer keeps its height while hidden.
        setVisibility(INVISIBLE);
    }

    /**
     * Adds this view as the list's footer and its load-more view.
     */
    public void use(SwipeRecyclerView recyclerView) {
        recyclerView.addFooterView(this);
        recyclerView.setLoadMoreView(this);
    }

    private void show(boolean loading, String text) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        textView.setText(text);
    }

    @Override
    public void onLoading() {
        setOnClickListener(null);
        show(true, "正在加载...");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        setOnClickListener(null);
        if (hasMore) {
            // More data is still available, so the footer is hidden but its space is kept.
            setVisibility(INVISIBLE);
        } else {
            show(false, dataEmpty ? "暂时没有数据" : "没有更多数据了");
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        show(false, "点击加载更多");
        // The tap runs the listener the list passed in, and onLoading then clears the handler so
        // further taps do nothing during the load.
        setOnClickListener(v -> loadMoreListener.onLoadMore());
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setOnClickListener(null);
        show(false, errorMessage);
    }
}
