// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: keeps each share request it is
// given and answers its listener as QQ does after a completed share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public final String appId;
    public final List<Bundle> shares = new ArrayList<>();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        listener.onComplete(new Bundle(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        listener.onComplete(new Bundle(params));
    }
}
