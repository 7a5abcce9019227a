/*
 * Fills a song row holder's cover, name and score text fields and its two buttons from the
 * inflated row view, and empties them again on unbind. Each lookup throws if its ID is missing
 * from the view or the view has another type.
 */
package com.garronex.piano.adapt;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronex.piano.R;

public class SongsAdapt$SongViewHolder_ViewBinding implements Unbinder {
  private SongsAdapt.SongViewHolder target;

  public SongsAdapt$SongViewHolder_ViewBinding(SongsAdapt.SongViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.songName = Utils.findRequiredViewAsType(source, R.id.songName, "field 'songName'", TextView.class);
    target.mask = Utils.findRequiredViewAsType(source, R.id.mask, "field 'mask'", TextView.class);
    target.btnPractice = Utils.findRequiredViewAsType(source, R.id.practice, "field 'btnPractice'", Button.class);
    target.btnAdmire = Utils.findRequiredViewAsType(source, R.id.admire, "field 'btnAdmire'", Button.class);
  }

  @Override
  public void unbind() {
    SongsAdapt.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first means any later unbind call fails the check above and throws,
    // instead of clearing the fields twice.
    this.target = null;

    target.cover = null;
    target.songName = null;
    target.mask = null;
    target.btnPractice = null;
    target.btnAdmire = null;
  }
}
