/*
 * Connects a record list's footer holder to its layout: the constructor looks up the progress bar
 * by ID in the row view and stores it in the holder, and unbind clears that field and the target,
 * so a second unbind throws.
 */
package com.garronex.piano.adapt;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class RecordAdapt$FootViewHolder_ViewBinding implements Unbinder {
  private RecordAdapt.FootViewHolder target;

  public RecordAdapt$FootViewHolder_ViewBinding(RecordAdapt.FootViewHolder target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    RecordAdapt.FootViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
