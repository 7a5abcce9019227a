// Stand-in for the maker's ad kit (com.perfectgames.mysdk), which no registry serves. Ads are on, but
// banners and interstitials show nothing and a reward video plays nothing: it rewards only after a
// test's own call to setRewardGranted(true).
package com.perfectgames.mysdk;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public class MySdk {
    private boolean rewardGranted;

    public MySdk(Context context) {
        Util.context = context.getApplicationContext();
    }

    public boolean isAdOpen() {
        return true;
    }

    public void setRewardGranted(boolean rewardGranted) {
        this.rewardGranted = rewardGranted;
    }

    public void showRewardVideo(Activity activity, VideoCallBack callBack) {
        if (rewardGranted) {
            callBack.onReward();
        }
    }

    public void loadBanner(Activity activity, RelativeLayout container) {
    }

    public void showInter(Activity activity) {
    }
}
