/*
 * Shows a settings screen as a vertical list: each onCreateView inflates the layout, finds its
 * RecyclerView and gives it a new MySettingAdapt built from the fragment's context.
 */
package com.garronex.piano.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.piano.R;
import com.garronex.piano.adapt.MySettingAdapt;

public class MySettingFragment extends Fragment {

    private View rootView;
    private Button signOut;
    MySettingAdapt adapt;
    private Context context;

    /**
     * Takes no arguments, so a plain constructor call is enough and no Bundle is attached.
     */
    public static Fragment newInstance() {
        return new MySettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Unlike the other fragments here, this one has no built-once guard, so the view and
        // adapter are recreated on every call.
        context = getContext();
        rootView = inflater.inflate(R.layout.activity_mine, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.mine_recycler);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 默认是Vertical，可以不写
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 创建适配器
        adapt= new MySettingAdapt( context);
        recyclerView.setAdapter(adapt);
        return rootView;
    }

}
