/*
 * Holds app-wide local data, namely song entries by key and a list of recordings, as a singleton
 * stored as one fastjson string under "all_data" in the private "data" preferences file. Read must
 * run before getInstance, which returns null until then.
 */
package com.garronex.piano.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalData {

    private static LocalData instance;
    public HashMap<String, SongsData> songsDataHashMap = new HashMap<String, SongsData>();
    private List<RecordData> recordDatas = new ArrayList<RecordData>();


    // 获取单例对象
    public static LocalData getInstance()
    {
        return instance;
    }


    // 私有化构造函数
    private LocalData(){}

    public void Save(Context context){
        String jsonString = JSON.toJSONString(this);
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("all_data", jsonString);
        editor.apply();
    }

    public static void Read(Context context, Boolean refresh)
    {
        // With refresh false, an already loaded instance is kept along with its unsaved edits.
        // refresh must not be null, because it is unboxed here.
        if (refresh || instance == null)
        {
            SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            String restoredText = sp.getString("all_data", "{}");
            instance = JSON.parseObject(restoredText, LocalData.class);
        }
    }

    public List<RecordData> getRecordDatas() {
        return  recordDatas;
    }
}
