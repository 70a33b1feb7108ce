/*
 * Holds the views of a portrait control panel as final fields. These are the microphone, video,
 * speaker, picture-sharing, "dh", whiteboard, close, more and dot images, plus the presentation
 * and stop labels. The constructor reads 17 slots from an array whose layout the static table
 * fixes, slot 0 being the ConstraintLayout root. There are no variables or listeners, so b() only
 * clears the pending bits and c() reports whether any remain.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.b.j.b_2;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class PortraitPanelBinding extends j  {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each number is the slot the constructor reads for that id, e.g. dot_port_img → 16 →
    // dotPortImage. The 16 entries plus the root account for the 17 passed to a(...).
    sViewsWithIds.put(R.id.first_linear, 1);
    sViewsWithIds.put(R.id.mic_image_port, 2);
    sViewsWithIds.put(R.id.sharepic_port_relative, 3);
    sViewsWithIds.put(R.id.video_image_port, 4);
    sViewsWithIds.put(R.id.speaker_port_image, 5);
    sViewsWithIds.put(R.id.sharepic_deal_relative_port, 6);
    sViewsWithIds.put(R.id.text_viewgroup, 7);
    sViewsWithIds.put(R.id.presentation_port, 8);
    sViewsWithIds.put(R.id.stop_port, 9);
    sViewsWithIds.put(R.id.btn_viewgroup_port, 10);
    sViewsWithIds.put(R.id.dh_port_image, 11);
    sViewsWithIds.put(R.id.sharepic_port_image, 12);
    sViewsWithIds.put(R.id.whiteboard_port_image, 13);
    sViewsWithIds.put(R.id.close_image_port, 14);
    sViewsWithIds.put(R.id.more_image_port, 15);
    sViewsWithIds.put(R.id.dot_port_img, 16);
  }
  // views
  @NonNull
  public final LinearLayout buttonGroup;
  @NonNull
  public final ImageView closeImagePort;
  @NonNull
  public final ImageView dhPortImage;
  @NonNull
  public final ImageView dotPortImage;
  @NonNull
  public final LinearLayout firstLinearLayout;
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final ImageView micImagePort;
  @NonNull
  public final ImageView moreImagePort;
  @NonNull
  public final TextView presentationPortText;
  @NonNull
  public final RelativeLayout sharePicDealRelativePort;
  @NonNull
  public final ImageView sharePicPortImage;
  @NonNull
  public final RelativeLayout sharePicPortRelative;
  @NonNull
  public final ImageView speakerPortImage;
  @NonNull
  public final TextView stopPortText;
  @NonNull
  public final RelativeLayout textViewGroup;
  @NonNull
  public final ImageView videoImagePort;
  @NonNull
  public final ImageView whiteboardPortImage;

  public PortraitPanelBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = a(bindingComponent, root, 17, includedLayouts, sViewsWithIds);
    this.buttonGroup = (LinearLayout) bindings[10];
    this.closeImagePort = (ImageView) bindings[14];
    this.dhPortImage = (ImageView) bindings[11];
    this.dotPortImage = (ImageView) bindings[16];
    this.firstLinearLayout = (LinearLayout) bindings[1];
    // Slot 0 is the root, absent from the id table, and the only view field kept private.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.micImagePort = (ImageView) bindings[2];
    this.moreImagePort = (ImageView) bindings[15];
    this.presentationPortText = (TextView) bindings[8];
    this.sharePicDealRelativePort = (RelativeLayout) bindings[6];
    this.sharePicPortImage = (ImageView) bindings[12];
    this.sharePicPortRelative = (RelativeLayout) bindings[3];
    this.speakerPortImage = (ImageView) bindings[5];
    this.stopPortText = (TextView) bindings[9];
    this.textViewGroup = (RelativeLayout) bindings[7];
    this.videoImagePort = (ImageView) bindings[4];
    this.whiteboardPortImage = (ImageView) bindings[13];
    a(root);
    invalidateAll();
  }

  @Override
  protected void b() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Snapshots and zeroes the bits under the lock shared with invalidateAll and c(). After
      // this, c() returns false until something invalidates again.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // batch finished
  }

  public void invalidateAll() {
    synchronized (this) {
      // Replaces the all-ones starting value with just 0x1, so one pending bit remains after
      // construction.
      mDirtyFlags = 0x1L;
    }
    e();
  }

  @Override
  public boolean c() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean a(int variableId, @Nullable Object variable) {
    // Accepts any variable id by returning true while storing nothing, as this class declares no
    // variables.
    boolean variableSet = true;
    return variableSet;
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
