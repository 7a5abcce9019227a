/*
 * Shows the stored records in a vertical SwipeRecyclerView backed by RecordAdapt. The view and
 * adapter are built once and kept. onResume asks the adapter to redraw so the list reflects
 * records changed while away, and onDestroy calls the adapter's release.
 */
package com.garronex.piano.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garronex.piano.R;
import com.garronex.piano.adapt.RecordAdapt;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class RecordFragment extends Fragment {

    private Activity mContext;
    View rootView;
    SwipeRecyclerView recyclerView;
    private RecordAdapt adapter;


    /**
     * Attaches an empty Bundle, so getArguments is non-null though nothing is read from it.
     */
    public static Fragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext doubles as a built-once flag: later calls, such as when a pager recreates the
        // view, return the same rootView instead of inflating a new one.
        if (mContext == null) {
            mContext = getActivity();
            rootView = inflater.inflate(R.layout.fragment_record, container, false);

            // The list is wired up even with no records yet, so records made later show when
            // onResume refreshes it.
            recyclerView = rootView.findViewById(R.id.record_recycler);

            // 创建一个线性布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // 给RecyclerView设置布局管理器
            recyclerView.setLayoutManager(layoutManager);


            adapter = new RecordAdapt(mContext);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is set once the view has been built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreateView never ran.
        if (adapter != null) {
            adapter.release();
        }
    }
}
