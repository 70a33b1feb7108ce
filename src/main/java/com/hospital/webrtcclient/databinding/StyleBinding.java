/*
 * Keeps typed references to a three-view layout (a ConstraintLayout root, a style RelativeLayout
 * and a hand image) together with a pending-work bit set. The constructor reads the views from an
 * array whose slots the id table fixes, then invalidates; b() just clears the bits because nothing
 * is bound, and c() reports whether any bit is still set.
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
import android.widget.RelativeLayout;

import com.hospital.webrtcclient.R;

public class StyleBinding extends j  {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers match the constructor's reads: style → 1 → styleRelative, hand → 2 → handImage.
    // The root sits in slot 0 with no entry.
    sViewsWithIds.put(R.id.style, 1);
    sViewsWithIds.put(R.id.hand, 2);
  }
  // views
  @NonNull
  public final ImageView handImage;
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final RelativeLayout styleRelative;

  public StyleBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = a(bindingComponent, root, 3, includedLayouts, sViewsWithIds);
    this.handImage = (ImageView) bindings[2];
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.styleRelative = (RelativeLayout) bindings[1];
    a(root);
    invalidateAll();
  }

  @Override
  protected void b() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // batch finished
  }

  public void invalidateAll() {
    synchronized (this) {
      // Overwrites the all-ones start with 0x1, leaving one pending bit for b() to clear.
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
    boolean variableSet = true;
    return variableSet;
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
