/*
 * Lets the user browse the device's external storage. Each folder lists its subfolders first and
 * then its .mid files, each group in sorted order, and a ".." entry is added everywhere except at
 * the root. files and items are parallel lists filled together by add, so one clicked position
 * indexes both. Tapping a folder enters it, tapping a file opens it through FileUri for listening,
 * and a long press sends the file to SongPushActivity. rootDir and currentDir are fields, so a
 * view rebuilt for the same fragment comes back to the folder last shown.
 */
package com.garronex.piano.home.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garronex.piano.R;
import com.garronex.piano.Tool.State;
import com.garronex.piano.adapt.IconArrayAdapter;
import com.garronex.piano.home.activity.SongPushActivity;
import com.garronex.piano.midi.FileUri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地加载：浏览一个文件夹，列出子文件夹与 .mid 文件
 */
public class FileBrowserFragment extends Fragment {

    private File rootDir;
    private File currentDir;
    private List<File> files = new ArrayList<>();
    private List<FileUri> items = new ArrayList<>();
    private IconArrayAdapter<FileUri> adapter;

    public static FileBrowserFragment newInstance() {
        return new FileBrowserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        ListView listView = rootView.findViewById(R.id.file_list);
        adapter = new IconArrayAdapter<>(getActivity(), R.layout.choose_song_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FileUri item = items.get(position);
            if (item.isDirectory()) {
                changeDirectory(files.get(position));
            } else {
                //欣赏模式打开
                State.getInstance().isPractice = false;
                item.doOpenFile(item, getActivity());
            }
        });
        //长按上传
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                return false;
            }
            Intent intent = new Intent(getActivity(), SongPushActivity.class);
            // Only folders and .mid files are listed, and folders returned above, so dropping the
            // last four characters removes ".mid": "song.mid" becomes "song".
            intent.putExtra("songInfo", file.getName().substring(0, file.getName().length() - 4));
            intent.putExtra("url", file.getAbsolutePath());
            startActivity(intent);
            return true;
        });
        // Only the first view creation picks the root. Later ones reuse the saved currentDir.
        if (rootDir == null) {
            rootDir = Environment.getExternalStorageDirectory();
            currentDir = rootDir;
        }
        changeDirectory(currentDir);
        return rootView;
    }

    private void changeDirectory(File dir) {
        currentDir = dir;
        files.clear();
        items.clear();
        //返回上一级
        if (!dir.equals(rootDir)) {
            // File.equals compares paths, so the root gets no ".." entry and browsing can't go
            // above it.
            add(dir.getParentFile(), "..");
        }
        // listFiles returns null for a folder that can't be read, and such a folder then shows
        // only "..".
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File file : list) {
                if (file.isDirectory()) {
                    add(file, file.getName());
                }
            }
            for (File file : list) {
                // The extension check ignores case, so .MID files are listed too.
                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".mid")) {
                    add(file, file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void add(File file, String name) {
        files.add(file);
        items.add(new FileUri(Uri.fromFile(file), name));
    }
}
