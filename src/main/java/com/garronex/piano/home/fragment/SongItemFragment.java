/*
 * Lists songs of one category fetched from LeanCloud in pages of 18, with pull-to-refresh and
 * load-more at the bottom. The category number comes from the "id" argument and picks a tag filter
 * in check. Refresh and load-more both call check. check fills songDataList, the list shared with
 * MoreSongAdapt, then tells the adapter and the SwipeRecyclerView footer how loading ended.
 */
package com.garronex.piano.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;

import com.garronex.piano.R;
import com.garronex.piano.Tool.MyUtil;
import com.garronex.piano.adapt.MoreSongAdapt;
import com.garronex.piano.data.SongData;
import com.garronex.piano.leancloud.LCObserver;
import com.garronex.piano.view.CommonLoadMoreView;
import com.perfectgames.mysdk.Util;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SongItemFragment extends Fragment {

    View rootView;
    private Activity mContext;
    private String[] mTabTitles;

    private int id;

    private SwipeRecyclerView recyclerView;

    private List<SongData> songDataList = new ArrayList<>();
    private MoreSongAdapt adapt;
    private int skip = 0;
    private SwipeRefreshLayout swipe;


    /**
     * The type is stored under "id" and read back in onCreateView; the tab-pager fragments pass
     * the tab position.
     */
    public static Fragment newInstance(int type) {
        SongItemFragment fragment = new SongItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onResume() {
        // Redraws the list each time the fragment is resumed; under the pager's
        // resume-only-current behaviour, that is when its tab becomes current.
        adapt.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once, guarded by mContext, so returning to this tab keeps the loaded songs instead
        // of fetching the first page again.
        if (mContext == null) {
            mContext = getActivity();
            rootView = inflater.inflate(R.layout.fragment_item, container, false);
            Bundle bundle = getArguments();
            id = bundle.getInt("id");
            mTabTitles = mContext.getResources().getStringArray(R.array.songitem);

            swipe = rootView.findViewById(R.id.swipe);
            swipe.setRefreshing(false);
            swipe.setOnRefreshListener(() -> {
                check(true, id);
            });

            swipe.setColorSchemeResources(R.color.main_color);
            swipe.setProgressBackgroundColorSchemeResource(R.color.white);

            recyclerView = rootView.findViewById(R.id.recycler);
            // 创建一个线性布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // 设置recyclerView布局
            // 默认是Vertical，可以不写
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // 给RecyclerView设置布局管理器
            recyclerView.setLayoutManager(layoutManager);

            adapt = new MoreSongAdapt(mContext, songDataList);
            adapt.setOnItemClickListener((view, position) -> {

            });
            recyclerView.setAdapter(adapt);


            // Adds a footer that shows load-more progress on this recycler; reaching the bottom
            // calls check with refresh false to append the next page.
            CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
            loadMoreView.use(recyclerView);

            recyclerView.setLoadMoreListener(() -> {
                check(false, id);
            });


            check(true, id);
        }
        return rootView;
    }


    /**
     * 通过type在网络获取歌曲    参数：true为加载新界面  false在原界面加载更多数据
     */
    private void check(boolean refresh, int type) {
        // A type outside 0 to 6 adds no tag filter and keeps the query as MyUtil returns it.
        AVQuery<AVObject> query = MyUtil.getSongsQuery();

        if (type == 0) {
            query.whereContainedIn("tags", Arrays.asList("流行"));
        } else if (type == 1) {
            query.whereContainedIn("tags", Arrays.asList("动漫"));
        } else if (type == 2) {
            query.whereContainedIn("tags", Arrays.asList("影视"));
        } else if (type == 3) {
            query.whereContainedIn("tags", Arrays.asList("儿童"));
        } else if (type == 4) {
            query.whereContainedIn("tags", Arrays.asList("古典", "名曲"));
        } else if (type == 5) {
            query.whereContainedIn("tags", Arrays.asList("国外"));
        } else if (type == 6) {
            query.whereContainedIn("tags", Arrays.asList("轻音乐"));
        }


        query.limit(18);
        // Load-more skips the rows already held: with 36 songs loaded, the next query skips 36 and
        // asks for rows 37 to 54, newest first by createdAt.
        query.skip(refresh ? 0 : songDataList.size());    //分段加载
        query.orderByDescending("createdAt");
        query.findInBackground().subscribe(new LCObserver<List<AVObject>>() {
            @Override
            public void onNext(List<AVObject> avObjects) {
                if (refresh) {
                    // Cleared only when the response arrives, so the old list stays on screen
                    // while a refresh is running.
                    songDataList.clear();
                }
                for (int i = 0; i < avObjects.size(); i++) {
                    SongData songData = new SongData(avObjects.get(i));
                    songDataList.add(songData);
                }

                swipe.setRefreshing(false);


                adapt.notifyDataSetChanged();
                // The first flag says the list is empty; the second is true only for a full page,
                // e.g. 18 rows means more may exist while 7 ends load-more.
                recyclerView.loadMoreFinish(songDataList.size() == 0, avObjects.size() == query.getLimit());
            }

            @Override
            public void onError(Throwable throwable) {
                swipe.setRefreshing(false);
                Util.showRedToast("加载数据出错");

                // Failure in either mode stops the spinner and puts the footer into its error
                // state with code 0; the list itself is left unchanged.
                recyclerView.loadMoreError(0, "数据加载出错");
            }
        });

    }
}
