// Stand-in for the maker's ad kit (com.perfectgames.mysdk): called when a reward video has earned its reward.
package com.perfectgames.mysdk;

public interface VideoCallBack {
    void onReward();
}
