/*
 * Keeps integer scores by key in a singleton, persisted as one fastjson string under "online_data"
 * in the private "scores" preferences file. Read must run before getInstance returns anything but
 * null, and Save writes the whole instance back.
 */
package com.garronex.piano.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class OnlineData {

    private static OnlineData instance;

    public HashMap<String,Integer> ScoreHashMap = new HashMap<String,Integer>();


    // 获取单例对象
    public static OnlineData getInstance()
    {
        return instance;
    }


    // 私有化构造函数
    private OnlineData(){}

    public void Save(Context context){
        String jsonString = JSON.toJSONString(this);
        SharedPreferences sp = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("online_data", jsonString);
        editor.apply();
    }

    public static void Read(Context context, Boolean refresh)
    {
        if (refresh || instance == null)
        {
            SharedPreferences sp = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
            // With nothing stored, "{}" yields an instance with an empty score map.
            String restoredText = sp.getString("online_data", "{}");
            instance = JSON.parseObject(restoredText, OnlineData.class);
        }
    }
}
