/*
 * Fills the six view fields of a song row holder from the row view by id, and clears them again on
 * unbind.
 */
package com.garronex.piano.adapt;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class MoreSongAdapt$ItemViewHolder_ViewBinding implements Unbinder {
  private MoreSongAdapt.ItemViewHolder target;

  public MoreSongAdapt$ItemViewHolder_ViewBinding(MoreSongAdapt.ItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the row view or has the wrong type,
    // so the inflated layout must contain all six views.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'author'", TextView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'lock'", ImageView.class);
    target.btn_diff = Utils.findRequiredViewAsType(source, R.id.btn_diff, "field 'btn_diff'", Button.class);
    target.rl_play = Utils.findRequiredViewAsType(source, R.id.play, "field 'rl_play'", RelativeLayout.class);
    target.rl_play_lock = Utils.findRequiredViewAsType(source, R.id.play_lock, "field 'rl_play_lock'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MoreSongAdapt.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the null check and throws
    // instead of acting on a released holder.
    this.target = null;

    target.title = null;
    target.author = null;
    target.lock = null;
    target.btn_diff = null;
    target.rl_play = null;
    target.rl_play_lock = null;
  }
}
