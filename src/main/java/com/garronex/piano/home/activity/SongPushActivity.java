/*
 * Lets the user fill in details for a local MIDI file and upload it as a song record to LeanCloud.
 * onCreate reads the "songInfo" and "url" extras, prefills the name and author fields, and wires
 * the cover picker, tag chooser, difficulty dialog and commit button. onActivityResult stores the
 * picked cover path and tags, and onResume redraws the tag views from the stored list. saveFile
 * chains three asynchronous steps: upload the MIDI file, optionally upload the cover, then save a
 * SongData record that refers to the uploaded files.
 */
package com.garronex.piano.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.garronex.piano.R;
import com.garronex.piano.base.BaseActivity;
import com.garronex.piano.data.SongData;
import com.garronex.piano.leancloud.LCObserver;
import com.garronex.piano.view.CustomChoiceDialog;
import com.perfectgames.mysdk.Util;
import com.perfectgames.ui.LoadingDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SongPushActivity extends BaseActivity {
    /**
     * Shown at the start of saveFile, and each error branch of the upload chain dismisses it.
     */
    private LoadingDialog loadingDialog;
    //文件信息
    private String songInfo;
    //文件路径
    private String url;

    //自动生成曲名与歌手
    private String song_name=null;
    /**
     * Stays null unless songInfo splits into exactly two parts, so the author field is only
     * prefilled in that case.
     */
    private String author_name=null;
    //编辑页控件
    private EditText author,name;
    /**
     * The switch states are read only when the record is built in saveFile.
     */
    private Switch sw_lock,sw_recommend;
    //图片
    private ImageView coverImg;
    /**
     * Holds the image selector's result, and only the first entry is used as the cover; it stays
     * null until a pick comes back, which makes saveFile skip the cover upload.
     */
    private List<String> images;
    /**
     * The displayed text is the difficulty value that gets saved, and it also picks the dialog's
     * preselected item.
     */
    TextView tx_diff;
    private TextView choose;
    /**
     * Three fixed TextViews, so at most three tags are ever displayed.
     */
    private List<TextView> tagsView=new ArrayList<>();
    /**
     * Starts empty so that onResume's size check works before any choice is made; the chooser's
     * result replaces the whole list.
     */
    private List<String> tags=new ArrayList<>();

    /**
     * The two request codes let onActivityResult tell a cover pick apart from a tag choice.
     */
    private static final int REQUEST_CODE = 17;

    private static final int SELECT_TAG_REQUEST_CODE=18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        this.songInfo = getIntent().getStringExtra("songInfo");
        // For example, "Moonlight-Beethoven" gives the name "Moonlight" and the author
        // "Beethoven", while "a-b-c" has three parts and sets neither field; String.split drops
        // trailing empty strings, so "Song-" counts as one part.
        String[] split = songInfo.split("-");
        if (split.length == 2) {
            //前半段是曲名，后半端是歌手
            song_name = split[0];
            author_name = split[1];
        } else if (split.length == 1) {
            song_name = split[0];
        }
        // This absolute local path is the MIDI content that saveFile uploads.
        this.url=getIntent().getStringExtra("url");
        // The cover image is previewed here by onActivityResult after a pick.
        coverImg=findViewById(R.id.song_cover);
        //头布局
        LinearLayout editHead=findViewById(R.id.edit_head);
        // 选择图片
        editHead.setOnClickListener(v -> { ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setCrop(true) // 设置是否要裁剪图片
                .setSingle(true) //设置是否单选
                .canPreview(true) //是否可以预览图片
                .start(SongPushActivity.this, REQUEST_CODE); // 打开相册
        });

        //点我选择
        choose=findViewById(R.id.tag_choose);
        //初始化标签
        tagsView.add(findViewById(R.id.song_tag1));
        tagsView.add(findViewById(R.id.song_tag2));
        tagsView.add(findViewById(R.id.song_tag3));
        //选择标签
        LinearLayout editTags=findViewById(R.id.song_tags);
        // The chosen tags come back through onActivityResult, and onResume, which runs after it,
        // draws them.
        editTags.setOnClickListener(v -> {
            Intent intent=new Intent(this,ChooseTagsActivity.class);
            startActivityForResult(intent,SELECT_TAG_REQUEST_CODE);
        });
        //难度
        tx_diff=findViewById(R.id.edit_setBg);
        //-----设置难度
        LinearLayout diff = findViewById(R.id.song_diff);
        diff.setOnClickListener(v -> {
            //获取难度列表
            final String[] stringArray = getResources().getStringArray(R.array.dialog_diff_data);
            //设置默认难度index
            int defaultDiffIndex = 1;
            // The current text is matched against the difficulty list; if nothing matches, the
            // second entry (index 1) is preselected.
            for (int i = 0; i < stringArray.length; i++) {
                if (stringArray[i].equals(tx_diff.getText().toString())) {
                    defaultDiffIndex = i;
                    break;
                }
            }
            CustomChoiceDialog.Builder builder = new CustomChoiceDialog.Builder(this);
            builder.setTitle("选择难度");
            builder.setItems(stringArray, defaultDiffIndex);
            // Picking an item only changes the label; the value is read when the user commits.
            builder.setOnItemClickListener((parent, view, position, id) -> {
                String diffName = stringArray[position];
                tx_diff.setText(diffName);
            });
            builder.create().show();
        });
        name=findViewById(R.id.song_name);
        name.setText(song_name);
        author=findViewById(R.id.author);
        // A null author_name leaves the field as the layout defines it.
        if (author_name!=null){
            author.setText(author_name);
        }
        //开关
        sw_lock=findViewById(R.id.switch_lock);
        sw_recommend=findViewById(R.id.switch_recommend);
        //返回
        ImageButton editBack = this.findViewById(R.id.edit_back);
        editBack.setOnClickListener(v -> finish());
        //提交
        Button commit=findViewById(R.id.song_commit);
        // Each tap starts a new upload chain.
        commit.setOnClickListener(v -> {
            saveFile();
        });
    }

    //上传曲包
    private void saveFile(){
        try {
            loadingDialog.show();
            loadingDialog.setText("保存中...");
            // The remote name is songInfo plus ".mid", e.g. "Moonlight-Beethoven.mid"; a missing
            // local file throws FileNotFoundException, which the outer catch handles.
            AVFile file = AVFile.withAbsoluteLocalPath(songInfo + ".mid", url);
            file.saveInBackground().subscribe(new LCObserver<AVFile>() {
                @Override
                public void onError(Throwable e) {
                    Util.showRedToast("上传失败! 222");
                    loadingDialog.dismiss();
                }
                @Override
                public void onNext(AVFile file) {
                    // The record is built only after the MIDI upload succeeds, so setSongFile
                    // receives the saved file.
                    SongData songData = new SongData();
                    //添加信息
                    songData.setSongName(name.getText().toString());
                    //添加作者
                    if (!author.getText().toString().equals("")){
                        songData.setAuthor(author.getText().toString());
                    }
                    //是否加锁
                    songData.setLock(sw_lock.isChecked());
                    //推荐曲包
                    songData.setRecommend(sw_recommend.isChecked());
                    songData.setDifficulty(tx_diff.getText().toString());
                    // This is whatever the tag chooser last returned, or the initial empty list.
                    songData.setTags(tags);
                    songData.setSongFile(file);
                    // With a cover path, the cover is uploaded first and the record saved inside
                    // its callback; otherwise the record is saved straight away.
                    if (images!=null&&images.get(0) != null) {
                        try {
                            //图片不为空
                            AVFile avFile = AVFile.withAbsoluteLocalPath("songImg", images.get(0));
                            avFile.saveInBackground().subscribe(new LCObserver<AVFile>() {
                                @Override
                                public void onError(Throwable e) {
                                    Util.showRedToast("上传失败! 000");
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onNext(AVFile file) {
                                    // Saving waits for the cover upload, so the record can refer
                                    // to the uploaded cover file.
                                    songData.setCoverFile(file);
                                    songData.save(new LCObserver<AVObject>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            Util.showRedToast("上传失败! 111");
                                            loadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onNext(AVObject avObject) {
                                            // On success the activity closes, which returns the
                                            // user to the previous screen.
                                            Util.showGreenToast("上传成功，接着去提交审核吧");
                                            finish();
                                        }
                                    });

                                }
                            });
                        } catch (FileNotFoundException e) {
                            Util.showRedToast("上传失败! 000");
                            loadingDialog.dismiss();
                        }
                    } else {
                        // Same save and result handling as the cover branch, minus the cover file.
                        songData.save(new LCObserver<AVObject>() {
                            @Override
                            public void onError(Throwable e) {
                                Util.showRedToast("上传失败! 111");
                                loadingDialog.dismiss();
                            }
                            @Override
                            public void onNext(AVObject avObject) {
                                Util.showGreenToast("上传成功，接着去提交审核吧");
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (FileNotFoundException e) {
            Util.showRedToast("上传失败! 333");
            loadingDialog.dismiss();
        }

    }

    @Override
    protected int getLayout() {
        // Supplies the layout resource to BaseActivity.
        return R.layout.activity_package_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is RESULT_CANCELED, so backing out of the selector or chooser keeps
        // the earlier images and tags.
        if (resultCode == 0 || data == null) {
            return;
        }
        if (requestCode==REQUEST_CODE){
            //返回的结果
            images = data.getStringArrayListExtra("select_result");
            if (images!=null&&images.get(0)!=null){
                //图片不为空
                Glide.with(this)
                        .load(images.get(0))
                        .into(coverImg);
            }
        }else if (requestCode==SELECT_TAG_REQUEST_CODE){
            // The new list is shown when onResume runs next, right after this callback.
            tags=data.getStringArrayListExtra("tags");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The "tap to choose" hint is hidden once any tag exists, and this code never shows it
        // again.
        if (tags.size()>0){
            choose.setVisibility(View.GONE);
        }
        // For example, tags ["pop","easy"] fill the first two views and hide the third; a fourth
        // tag would be saved but not shown.
        for (int i = 0; i < tagsView.size(); i++) {
            if (i<tags.size()){
                //有标签集合
                tagsView.get(i).setText(tags.get(i));
                tagsView.get(i).setVisibility(View.VISIBLE);
            }else {
                tagsView.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
