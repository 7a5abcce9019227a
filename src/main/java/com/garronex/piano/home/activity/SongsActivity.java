/*
 * Shows two tabs, an online song list and a local file browser, in a ViewPager linked to a
 * TabLayout. onCreate finds the views and then calls initView, which fills parallel fragment and
 * title arrays. The inner adapter reads both arrays by tab position.
 */
package com.garronex.piano.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.piano.R;
import com.garronex.piano.base.BaseActivity;
import com.garronex.piano.home.fragment.FileBrowserFragment;
import com.garronex.piano.home.fragment.SongsListFragment;

public class SongsActivity extends BaseActivity {
    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * The two arrays are parallel: index i is both the fragment and the title of tab i, and
     * getCount uses the fragment array's length, so the two must stay the same size.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabLayout = this.findViewById(R.id.songs_tab);
        viewPager = this.findViewById(R.id.songs_viewpager);
        // Runs after both views are found, because initView uses them.
        initView();
        //返回
        ImageButton buttonBack=findViewById(R.id.songs_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mTabTitles[0] = "在线歌曲";
        mTabTitles[1] = "本地加载";
        // MODE_FIXED shows both tabs at once with equal widths instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        Fragment libraryFragment = SongsListFragment.newInstance();
        FileBrowserFragment browserFragment = FileBrowserFragment.newInstance();
        mFragmentArrays[0] = libraryFragment;
        mFragmentArrays[1] = browserFragment;
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tabs and their labels are built from the adapter's getPageTitle, so the titles must
        // be filled in before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_songs;
    }


    /**
     * Hands out the fragments built in initView instead of creating new ones per position.
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {


        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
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
