// Stand-in for Umeng analytics (com.umeng.analytics), which no registry here serves: keeps the events it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String[]> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId, String value) {
        events.add(new String[]{eventId, value});
    }
}
