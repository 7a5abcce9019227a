/*
 * Builds the same category tabs as SongsFragment from R.array.songitem: one SongItemFragment per
 * title, typed by position, paged in a ViewPager linked to the TabLayout, but with the tab
 * indicator left at its default width.
 */
package com.garronex.piano.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.piano.R;
import com.garronex.piano.adapt.SongsAdapt;
import com.garronex.piano.data.SongData;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SongsListFragment extends Fragment {

    View rootView;
    private Activity mContext;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    private Fragment[] mFragmentArrays;
    private String[] mTabTitles;

    private SwipeRecyclerView recyclerView;

    private List<SongData> songDataList = new ArrayList<>();
    private SongsAdapt adapt;
    private int skip = 0;
    private SwipeRefreshLayout swipe;


    public static Fragment newInstance() {
        SongsListFragment fragment = new SongsListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set up once; mContext being set means the view and tabs already exist, so later calls
        // just return rootView.
        if (mContext == null) {
            mContext = getActivity();
            rootView = inflater.inflate(R.layout.fragment_tab, container, false);
            tabLayout = rootView.findViewById(R.id.tab_layout);
            viewPager = rootView.findViewById(R.id.tab_viewpager);
            initView();
        }
        return rootView;
    }


    private void initView() {
        //标题
        mTabTitles = mContext.getResources().getStringArray(R.array.songitem);
        // The array length follows the title count, so adding a title adds a tab; its position
        // becomes the type passed to SongItemFragment.
        mFragmentArrays = new SongItemFragment[mTabTitles.length];
        for (int i = 0; i < mTabTitles.length; i++) {
            mFragmentArrays[i] = SongItemFragment.newInstance(i);
        }
        //设置adapter
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        // Pages belong to the child fragment manager, so they follow this fragment's lifecycle.
        viewPager.setAdapter(viewPagerAdapter);
        //关联
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * ViewPager的adapter
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            // Pages other than the current one are held at started, so only the visible tab's
            // SongItemFragment gets onResume.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment made in initView; FragmentPagerAdapter asks for it only when
            // the manager doesn't already hold a page for that position.
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            // Same as the title count, keeping getPageTitle in range.
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
