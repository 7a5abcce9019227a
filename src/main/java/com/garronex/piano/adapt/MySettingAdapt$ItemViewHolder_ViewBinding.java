/*
 * Binds the settings holder's three clickable rows by id and clears them on unbind. Each lookup
 * throws if the id is absent from the row view.
 */
package com.garronex.piano.adapt;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class MySettingAdapt$ItemViewHolder_ViewBinding implements Unbinder {
  private MySettingAdapt.ItemViewHolder target;

  public MySettingAdapt$ItemViewHolder_ViewBinding(MySettingAdapt.ItemViewHolder target,
      View source) {
    this.target = target;

    target.more_user = Utils.findRequiredViewAsType(source, R.id.more_setting_user, "field 'more_user'", RelativeLayout.class);
    target.more_privacy = Utils.findRequiredViewAsType(source, R.id.more_setting_privacy, "field 'more_privacy'", RelativeLayout.class);
    target.more_feed = Utils.findRequiredViewAsType(source, R.id.more_setting_feed, "field 'more_feed'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MySettingAdapt.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what lets a repeated unbind be detected and rejected with
    // IllegalStateException.
    this.target = null;

    target.more_user = null;
    target.more_privacy = null;
    target.more_feed = null;
  }
}
