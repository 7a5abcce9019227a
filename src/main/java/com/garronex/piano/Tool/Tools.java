/*
 * Static helpers for a piano screen that convert between dp and pixels, place black-key views and
 * add note-name labels under the white keys, load JsonData from bundled assets, app storage or a
 * URL into the shared State singleton, fetch song files into a local cache before opening them
 * with FileUri, and run a naming dialog that stores RecordData in LocalData. None of the methods
 * keep state of their own; their results go into State, LocalData, the given layout objects or the
 * views passed in.
 */
package com.garronex.piano.Tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garronex.piano.adapt.RecordAdapt;
import com.garronex.piano.data.JsonData;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.midi.FileUri;
import com.garronex.piano.view.MyDialog;
import com.perfectgames.mysdk.Util;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Tools {

    //根据手机分辨率从dp单位 转成px（像素）
    public static float dpTOpx(Context context, float dpValue){
        // The 0.5f offset only rounds when the caller casts the float to int: with density 2.0, 10
        // dp gives 20.5, which casts to 20.
        final float scal = context.getResources().getDisplayMetrics().density;
        return (dpValue * scal + 0.5f);
    }
    //根据手机分辨率从px（像素）转成dp单位
    public static float pxTOdp(Context context, float pxValue){
        // With density 2.0, 30 px gives 15.5, which casts to 15.
        final float scal = context.getResources().getDisplayMetrics().density;
        return (pxValue / scal+0.5f);
    }

    //读取json文件
    public static void readJson(Context mContext,String fileName){
        // Reads the whole asset and appends one parsed JsonData to State.jsonDatas on every call,
        // so calling it twice with the same name adds two entries. Only IOException is caught
        // here, so an exception thrown while parsing propagates to the caller.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = mContext.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops the line breaks, which do not matter between JSON tokens.
                stringBuilder.append(line);
            }
            JsonData dataBean = JSON.parseObject(stringBuilder.toString(), JsonData.class);
            State.getInstance().jsonDatas.add(dataBean);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //读取sd卡里面的json文件
    public static void getJson(Context mContext,String fileName){
        StringBuilder stringBuilder = new StringBuilder();
        // The file sits under the app-specific Downloads folder in a "json" subfolder.
        String sdPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/json/";
        File file = new File(sdPath);
        // 根据文件路径创建输入流; the file is read as UTF-8 text and closed on every path.
        try (InputStreamReader fis = new InputStreamReader(new FileInputStream(file + "/" +fileName), "UTF-8")) {
            int data;
            // Reads one char at a time; the decoder has already turned UTF-8 bytes into chars.
            while((data = fis.read()) != -1){
                stringBuilder.append((char) data);
            }

            JsonData jsonData = JSON.parseObject(stringBuilder.toString(), JsonData.class);
            // Unlike readJson, this replaces State.jsonData instead of appending, and any
            // exception, including a parse failure, leaves the previous value in place.
            State.getInstance().jsonData = jsonData;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for the whole request, so on Android it must run off the main
     * thread, where network calls are refused with a runtime exception that is not caught here.
     */
    public static void getUrlData(String urlPath){
        StringBuffer sb= new StringBuffer();
        try {
            URL url = new URL(urlPath);
            ////创建连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            //获取返回的数据
            // Charset names match case-insensitively, so "UTf-8" resolves to UTF-8.
            try (InputStream in = conn.getInputStream();
                 BufferedReader bufr= new BufferedReader(new InputStreamReader(in,"UTf-8"))) {
                String temp =null;
                while ((temp=bufr.readLine())!=null) {
                    sb.append(temp);
                }
            } finally {
                // Disconnecting in finally releases the connection even when reading fails part
                // way.
                conn.disconnect();
            }
            // Parsing happens only after the full body has been read, so a failed read leaves
            // State.jsonData as it was.
            JsonData jsonData = JSON.parseObject(sb.toString(), JsonData.class);
            State.getInstance().jsonData = jsonData;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the cache key: if a file with that name already exists under Downloads/mid
     * it is opened at once, and otherwise it is downloaded first. The method returns before an
     * asynchronous download finishes.
     */
    public static void getUrlFile(final Context mContext, String url, String name, boolean isPractice){
        final String fPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/mid/";
        File file = new File(fPath);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (!file.exists()) {
                // mkdirs runs before the file is checked or written, because FileOutputStream
                // cannot create missing parent folders.
                file.mkdirs();
            }
            final File f = new File(file, name);
            if(!f.exists()){
                AsyncHttpClient client = new AsyncHttpClient();
                // The AsyncHttpClient callbacks run after the request completes, not during this
                // call.
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        Util.showRedToast("Error: Unable to  download the song: ");
                    }

                    @Override
                    public void onSuccess(int s, Header[] header, byte[] binaryData) {
                        // Only status 200 writes the file; other success codes do nothing and show
                        // no message.
                        if (s == 200) {
                            FileOutputStream fis = null;
                            BufferedOutputStream bufferedOutputStream=null;
                            try {

                                // The whole response is already in memory as binaryData and is
                                // written in one call.
                                fis = new FileOutputStream(f);
                                bufferedOutputStream =new BufferedOutputStream(fis);
                                bufferedOutputStream.write(binaryData);
                            } catch (Exception e) {

                                e.printStackTrace();
                                // A partly written song is not kept, so the next tap downloads it again.
                                f.delete();
                                Util.showRedToast("Error: Unable to  download the song: ");

                            }finally{
                                if(bufferedOutputStream!=null){
                                    try {
                                        // The buffered stream is closed first so its buffer is
                                        // flushed into fis before fis is closed.
                                        bufferedOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(fis!=null){
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Because a failed write deletes the file, this check usually
                                // skips opening after an error.
                                if (f.exists()) {
                                    Uri file = Uri.parse("file://" + f.getAbsolutePath());
                                    FileUri fileUri = new FileUri(file, file.getLastPathSegment());
                                    // State.isPractice is written just before each open, so it
                                    // reflects the flag of this call on both the download path and
                                    // the cached path.
                                    State.getInstance().isPractice = isPractice;
                                    fileUri.doOpenFile(fileUri, mContext);
                                }
                            }
                        }
                    }
                });
            }else {
                Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                FileUri fileUri = new FileUri(uri, uri.getLastPathSegment());
                State.getInstance().isPractice = isPractice;
                fileUri.doOpenFile(fileUri, mContext);
            }
        }else{
            Util.showRedToast("Error: Unable to  download the song: ");
        }
    }

    /**
     * Sets only the left margin for black key i. It counts n units of px2 and n-1 units of px,
     * adds 5 when px is above 5 and 3 otherwise, then subtracts half of keyWidth to center the key
     * on that boundary. The n for i = 0, 1, 2, 3, 4, 5, 6 is 1, 3, 4, 6, 7, 8, 10, skipping one
     * boundary after each group of two and of three. Example: px2 = 40, px = 2, keyWidth = 24 and
     * i = 1 give 40*3 + 2*2 + 3 - 12 = 115. For i above 35 no branch matches and the margins stay
     * unchanged.
     */
    public static void setMargin(int i, RelativeLayout.LayoutParams leftMargin, int keyWidth, int px2,int px){
        if(i == 0 ){
            leftMargin.setMargins(px2+(px>5?5:3)-keyWidth/2, 0, 0, 0);
        }else if(i <= 5){
            if(i < 3){
                leftMargin.setMargins(px2*(i + 2)+px*(i+1)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 3)+px*(i+2)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 10){
            if(i < 8){
                leftMargin.setMargins(px2*(i + 4)+px*(i+3)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 5)+px*(i+4)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 15){
            if(i < 13){
                leftMargin.setMargins(px2*(i + 6)+px*(i+5)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 7)+px*(i+6)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 20){
            if(i < 18){
                leftMargin.setMargins(px2*(i + 8)+px*(i+7)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 9)+px*(i+8)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 25){
            if(i < 23){
                leftMargin.setMargins(px2*(i + 10)+px*(i+9)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 11)+px*(i+10)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 30){
            if(i < 28){
                leftMargin.setMargins(px2*(i + 12)+px*(i+11)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 13)+px*(i+12)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }else if(i <= 35){
            if(i < 33){
                leftMargin.setMargins(px2*(i + 14)+px*(i+13)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }else {
                leftMargin.setMargins(px2*(i + 15)+px*(i+14)+(px>5?5:3)-keyWidth/2, 0, 0, 0);
            }
        }
    }

    public static void addLetter(Context mContext, int mCWhiteKeyWidth, int mWhiteKeyHeight, RelativeLayout rlWhitekey, int px2, boolean isLandscape){
        // Adds 52 unclickable buttons with no background as labels in one bottom-aligned row,
        // running A0, B0, C1 … B7 and ending with C8.
        String[] strings = {"C", "D", "E", "F", "G", "A", "B"};
        LinearLayout linearLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int i = 0;i < 52;i++){
            Button button = new Button(mContext);
            // Each label is 20 px narrower than mCWhiteKeyWidth.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCWhiteKeyWidth-20, mWhiteKeyHeight);
            button.setLayoutParams(layoutParams);
            if(i<2){
                // Only indices 0 and 1 fall in octave 0, so the labels start at strings[5], "A".
                button.setText(strings[i+5]+"0");
            }else if(i<9){
                // Each later block of seven starts at "C". For example, i = 9 gives strings[0] +
                // "2", which is C2.
                button.setText(strings[i-2]+"1");
            }else if(i<16){
                button.setText(strings[i-9]+"2");
            }else if(i<23){
                button.setText(strings[i-16]+"3");
            }else if(i<30){
                button.setText(strings[i-23]+"4");
            }else if(i<37){
                button.setText(strings[i-30]+"5");
            }else if(i<44){
                button.setText(strings[i-37]+"6");
            }else if(i<51){
                button.setText(strings[i-44]+"7");
            }else {
                button.setText("C8");
            }
            button.setBackground(null);
            button.setTextSize(12);
            button.setTextColor(0xff666666);
            button.setPadding(0,0,0,0);
            if(i == 0){
                // The first label has a fixed 10 px left gap and the others are separated by px2.
                // The bottom margin is 50 in landscape and 100 in portrait.
                layoutParams.setMargins(10, 0, 0, isLandscape ? 50 : 100);
            }else {
                layoutParams.setMargins(px2, 0, 0, isLandscape ? 50 : 100);
            }
            button.setClickable(false);
            linearLayout.addView(button);
        }
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayout.setLayoutParams(layout);
        rlWhitekey.addView(linearLayout);
    }

    /**
     * Shows a dialog to name a new record (isEdit false) or rename an existing one (isEdit true).
     * recordAdapt is used only in edit mode.
     */
    public static void editText(Context mContext, RecordData recordData, boolean isEdit, RecordAdapt recordAdapt){
        MyDialog myDialog = new MyDialog(mContext);
        if (isEdit){
            myDialog.setTitleText("修改文件名称");
        }else {
            myDialog.setTitleText("请输入文件名称");
        }
        myDialog.setContentText(null);
        // The current name is shown as the hint, and an empty entry keeps that name.
        myDialog.setHint(recordData.name);
        myDialog.setBackOnClickListener(() -> myDialog.dismiss());
        myDialog.setDetermineOnClickListener(() -> {
            String edit = myDialog.getEdit();
            if(edit.equals("")){
                edit = recordData.name;
            }
            // Any existing record with the same name rejects the entry with a toast and leaves the
            // dialog open so another name can be tried.
            if(LocalData.getInstance().getRecordDatas().size() > 0){
                for (int i = 0; i < LocalData.getInstance().getRecordDatas().size(); i++){
                    if(edit.equals(LocalData.getInstance().getRecordDatas().get(i).name)){
                        Util.showYellowToast("文件已存在");
                        return;
                    }
                    // Saving happens only on the last pass, after every name has been checked
                    // without a match.
                    if(i == LocalData.getInstance().getRecordDatas().size()-1){
                        recordData.name = edit;
                        if(!isEdit){
                            // A new record is appended to the list. In edit mode the record object
                            // is already in the list and was changed in place, so only the adapter
                            // is refreshed.
                            LocalData.getInstance().getRecordDatas().add(recordData);
                        }else {
                            recordAdapt.notifyDataSetChanged();
                        }
                        // LocalData.Save persists the list after the change.
                        LocalData.getInstance().Save(mContext);
                        Util.showGreenToast("保存成功");
                        myDialog.dismiss();
                        return;
                    }
                }
            }else {
                // With no stored records there is nothing to clash with, so the name is accepted
                // as it is.
                recordData.name = edit;
                if(!isEdit){
                    LocalData.getInstance().getRecordDatas().add(recordData);
                }else {
                    recordAdapt.notifyDataSetChanged();
                }
                LocalData.getInstance().Save(mContext);
                Util.showGreenToast("保存成功");
                myDialog.dismiss();
            }
        });
        // The dialog is shown after both listeners are attached, so both buttons respond from the
        // start.
        myDialog.show();
    }
}
