/*
 * Hosts the song categories as swipeable tabs. It reads the titles from R.array.songitem and
 * creates one SongItemFragment per title, with its position as the category type. It binds these
 * to a ViewPager linked to the TabLayout. Views are built once on the first onCreateView and
 * reused after.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.piano.R;

public class SongsFragment extends Fragment {

    View rootView;
    private Activity mContext;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    private Fragment[] mFragmentArrays;
    private String[] mTabTitles;


    public static Fragment newInstance() {
        SongsFragment fragment = new SongsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext marks that the tabs are set up; without the guard, each later call would
        // inflate again and build a new set of child fragments.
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
        //指示器宽度不铺满整个tab
        tabLayout.setTabIndicatorFullWidth(false);
        //设置fragment数组
        mFragmentArrays = new SongItemFragment[mTabTitles.length];
        // Tab i gets type i, so the title order in the array must match the category numbers used
        // in SongItemFragment.check.
        for (int i = 0; i < mTabTitles.length; i++) {
            mFragmentArrays[i] = SongItemFragment.newInstance(i);
        }
        //设置adapter
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        // The pager uses the child fragment manager, which ties the pages to this fragment's
        // lifecycle rather than the activity's.
        viewPager.setAdapter(viewPagerAdapter);
        //关联
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * ViewPager的adapter
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            // Only the page on screen reaches resumed state; the others stop at started, so their
            // onResume runs when their tab is selected.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
