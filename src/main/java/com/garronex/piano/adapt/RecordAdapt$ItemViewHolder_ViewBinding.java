/*
 * Fills the six view fields of a recording row holder from its inflated row view, and empties them
 * again on unbind. The constructor needs a view that contains all six IDs, since each lookup
 * throws if its view is missing or has another type.
 */
package com.garronex.piano.adapt;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class RecordAdapt$ItemViewHolder_ViewBinding implements Unbinder {
  private RecordAdapt.ItemViewHolder target;

  public RecordAdapt$ItemViewHolder_ViewBinding(RecordAdapt.ItemViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'time'", TextView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'num'", TextView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.record_play, "field 'play'", ImageButton.class);
    target.rename = Utils.findRequiredViewAsType(source, R.id.record_rename, "field 'rename'", ImageButton.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.record_delete, "field 'delete'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RecordAdapt.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first means any later unbind call fails the check above and throws,
    // instead of clearing the fields twice.
    this.target = null;

    target.title = null;
    target.time = null;
    target.num = null;
    target.play = null;
    target.rename = null;
    target.delete = null;
  }
}
