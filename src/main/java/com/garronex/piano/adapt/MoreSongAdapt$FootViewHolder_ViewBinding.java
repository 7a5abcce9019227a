/*
 * Binds the footer holder's progress bar by id and clears it again. The constructor looks the bar
 * up in the row view, and unbind clears the field; unbind works once and a second call throws
 * IllegalStateException.
 */
package com.garronex.piano.adapt;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class MoreSongAdapt$FootViewHolder_ViewBinding implements Unbinder {
  private MoreSongAdapt.FootViewHolder target;

  public MoreSongAdapt$FootViewHolder_ViewBinding(MoreSongAdapt.FootViewHolder target,
      View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    MoreSongAdapt.FootViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
