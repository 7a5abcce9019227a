// Stand-in for the maker's UI kit (com.perfectgames.ui), which no registry serves: the user agreement
// and privacy URLs come from the app's string settings (user_agreement_url, privacy_url).
package com.perfectgames.ui;

import android.content.Context;

import com.garronex.piano.MyApplication;
import com.garronex.piano.R;

public class PrivacyDialog {

    public static String getUserUrl() {
        Context context = MyApplication.getContext();
        return context.getString(R.string.user_agreement_url);
    }

    public static String getPrivacyUrl() {
        Context context = MyApplication.getContext();
        return context.getString(R.string.privacy_url);
    }
}
