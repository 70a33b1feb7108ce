/*
 * Exposes the views of a landscape control panel as final fields. These are the microphone, video,
 * speaker, "dh", picture-sharing and whiteboard buttons with their labels, the close and more
 * images, and the presentation and stop texts. The constructor pulls 23 views out of one array
 * whose slots follow the id table in the static block, with slot 0 holding the root
 * RelativeLayout. The binding has no variables or listeners, so b() only consumes the dirty bits
 * and c() reports whether any bit is still pending.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.b.j.b_2;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class LandscapePanelBinding extends j  {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each number is the array slot the constructor later reads for that id, e.g. mic_image → 6 →
    // micImage. The numbers must stay in step with the casts below, or a view would be cast to the
    // wrong widget type.
    sViewsWithIds.put(R.id.sharepic_deal_relative, 1);
    sViewsWithIds.put(R.id.text_viewgroup, 2);
    sViewsWithIds.put(R.id.presentation_land, 3);
    sViewsWithIds.put(R.id.stop_land, 4);
    sViewsWithIds.put(R.id.btn_viewgroup, 5);
    sViewsWithIds.put(R.id.mic_image, 6);
    sViewsWithIds.put(R.id.mic_text, 7);
    sViewsWithIds.put(R.id.video_image, 8);
    sViewsWithIds.put(R.id.video_text, 9);
    sViewsWithIds.put(R.id.speaker_relative, 10);
    sViewsWithIds.put(R.id.speaker_image, 11);
    sViewsWithIds.put(R.id.speaker_text, 12);
    sViewsWithIds.put(R.id.dh_image, 13);
    sViewsWithIds.put(R.id.dh_text, 14);
    sViewsWithIds.put(R.id.sharepic_relative, 15);
    sViewsWithIds.put(R.id.sharepic_image, 16);
    sViewsWithIds.put(R.id.sharepic_text, 17);
    sViewsWithIds.put(R.id.whiteboard_relative, 18);
    sViewsWithIds.put(R.id.whiteboard_image, 19);
    sViewsWithIds.put(R.id.whiteboard_text, 20);
    sViewsWithIds.put(R.id.close_image, 21);
    sViewsWithIds.put(R.id.more_image, 22);
  }
  // views
  @NonNull
  public final LinearLayout buttonGroup;
  @NonNull
  public final ImageView closeImage;
  @NonNull
  public final ImageView dhImage;
  @NonNull
  public final TextView dhText;
  @NonNull
  private final RelativeLayout rootRelative;
  @NonNull
  public final ImageView micImage;
  @NonNull
  public final TextView micText;
  @NonNull
  public final ImageView moreImage;
  @NonNull
  public final TextView presentationLandText;
  @NonNull
  public final RelativeLayout sharePicDealRelative;
  @NonNull
  public final ImageView sharePicImage;
  @NonNull
  public final RelativeLayout sharePicRelative;
  @NonNull
  public final TextView sharePicText;
  @NonNull
  public final ImageView speakerImage;
  @NonNull
  public final RelativeLayout speakerRelative;
  @NonNull
  public final TextView speakerText;
  @NonNull
  public final TextView stopLandText;
  @NonNull
  public final RelativeLayout textViewGroup;
  @NonNull
  public final ImageView videoImage;
  @NonNull
  public final TextView videoText;
  @NonNull
  public final ImageView whiteboardImage;
  @NonNull
  public final RelativeLayout whiteboardRelative;
  @NonNull
  public final TextView whiteboardText;

  public LandscapePanelBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 23 covers slot 0 for the root plus the 22 table slots, the highest being 22 for more_image.
    final Object[] bindings = a(bindingComponent, root, 23, includedLayouts, sViewsWithIds);
    this.buttonGroup = (LinearLayout) bindings[5];
    this.closeImage = (ImageView) bindings[21];
    this.dhImage = (ImageView) bindings[13];
    this.dhText = (TextView) bindings[14];
    // Slot 0 holds the root, which has no id-table entry; it is the only view field kept private.
    this.rootRelative = (RelativeLayout) bindings[0];
    this.rootRelative.setTag(null);
    this.micImage = (ImageView) bindings[6];
    this.micText = (TextView) bindings[7];
    this.moreImage = (ImageView) bindings[22];
    this.presentationLandText = (TextView) bindings[3];
    this.sharePicDealRelative = (RelativeLayout) bindings[1];
    this.sharePicImage = (ImageView) bindings[16];
    this.sharePicRelative = (RelativeLayout) bindings[15];
    this.sharePicText = (TextView) bindings[17];
    this.speakerImage = (ImageView) bindings[11];
    this.speakerRelative = (RelativeLayout) bindings[10];
    this.speakerText = (TextView) bindings[12];
    this.stopLandText = (TextView) bindings[4];
    this.textViewGroup = (RelativeLayout) bindings[2];
    this.videoImage = (ImageView) bindings[8];
    this.videoText = (TextView) bindings[9];
    this.whiteboardImage = (ImageView) bindings[19];
    this.whiteboardRelative = (RelativeLayout) bindings[18];
    this.whiteboardText = (TextView) bindings[20];
    a(root);
    invalidateAll();
  }

  @Override
  protected void b() {
    // Takes the pending bits and zeroes them under the same lock that invalidateAll and c() use,
    // so a bit set concurrently is either taken here or left for the next pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // batch finished
  }

  public void invalidateAll() {
    synchronized (this) {
      // Replaces whatever bits are set with just 0x1, so one pending bit remains until b() runs.
      mDirtyFlags = 0x1L;
    }
    e();
  }

  @Override
  public boolean c() {
    synchronized (this) {
      // True while any bit is pending, e.g. right after invalidateAll leaves 0x1; false once b()
      // has zeroed the field.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean a(int variableId, @Nullable Object variable) {
    // Reports true for any variable id and stores nothing, since this class declares no variables.
    boolean variableSet = true;
    return variableSet;
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
