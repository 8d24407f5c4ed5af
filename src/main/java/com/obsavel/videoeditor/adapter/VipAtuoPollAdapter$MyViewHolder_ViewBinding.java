/*
 * Connects VipAtuoPollAdapter.MyViewHolder's two view fields to their views by id and clears them
 * again on unbind. The constructor fills both fields at once, and unbind may run only once per
 * binding.
 */
package com.obsavel.videoeditor.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class VipAtuoPollAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private VipAtuoPollAdapter.MyViewHolder target;

  public VipAtuoPollAdapter$MyViewHolder_ViewBinding(VipAtuoPollAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks the id or the view has another type, and the
    // quoted field name appears in that error.
    target.ivAutoPollImage = Utils.findRequiredViewAsType(source, R.id.iv_auto_poll_image, "field 'ivAutoPollImage'", ImageView.class);
    target.tvAutoPollImage = Utils.findRequiredViewAsType(source, R.id.tv_auto_poll_image, "field 'tvAutoPollImage'", RobotoBoldTextView.class);
  }

  @Override
  public void unbind() {
    VipAtuoPollAdapter.MyViewHolder target = this.target;
    // Nulling target makes a second unbind throw instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAutoPollImage = null;
    target.tvAutoPollImage = null;
  }
}
