/*
 * Binds a small tool menu of screen-shot, hide and clear buttons to a DrawToolContract presenter.
 * The constructor maps nine views from a slot array, creates three listeners tagged 1 to 3 and
 * invalidates with bit 0x2, after which b() attaches them to three RelativeLayouts. setPresenter,
 * also reached through a(int, Object) with id 6, stores the presenter and sets bit 0x1. Taps
 * arrive in a(int, View), which calls onScreenShotClick, onHideClick or onClearClick on whatever
 * presenter is current, or nothing if none is set.
 */
package com.hospital.webrtcclient.databinding;

import android.b.b.a.a_2;
import android.b.b.a.a_2.a_3;
import android.b.e;
import android.b.j;
import android.b.j.b_2;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.presenter.DrawToolContract;

public class ScreenClearBinding extends j implements a_3 {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The numbers are slots the constructor reads, e.g. hide_text → 7 → hideText. Slots 0 to 3
    // hold the views whose tags the constructor clears.
    sViewsWithIds.put(R.id.all_view, 4);
    sViewsWithIds.put(R.id.screen_shot_image, 5);
    sViewsWithIds.put(R.id.hide_image, 6);
    sViewsWithIds.put(R.id.hide_text, 7);
    sViewsWithIds.put(R.id.clear_image, 8);
  }
  // views
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final ImageView clearImage;
  @NonNull
  public final RelativeLayout clearRelative;
  @NonNull
  public final ImageView hideImage;
  @NonNull
  public final RelativeLayout hideRelative;
  @NonNull
  public final TextView hideText;
  @NonNull
  private final RelativeLayout screenShotRelative;
  @NonNull
  public final ImageView screenShotImage;
  @NonNull
  public final RelativeLayout screenClearRelative;
  // variables
  @Nullable
  private DrawToolContract presenter;
  @Nullable
  private final OnClickListener hideClickListener;
  @Nullable
  private final OnClickListener clearClickListener;
  @Nullable
  private final OnClickListener screenClearClickListener;

  public ScreenClearBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = a(bindingComponent, root, 9, includedLayouts, sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[4];
    this.clearImage = (ImageView) bindings[8];
    this.clearRelative = (RelativeLayout) bindings[3];
    this.clearRelative.setTag(null);
    this.hideImage = (ImageView) bindings[6];
    this.hideRelative = (RelativeLayout) bindings[2];
    this.hideRelative.setTag(null);
    this.hideText = (TextView) bindings[7];
    // Slot 0 goes to the private screenShotRelative, while the public rootLayout comes from slot 4
    // (all_view).
    this.screenShotRelative = (RelativeLayout) bindings[0];
    this.screenShotRelative.setTag(null);
    this.screenShotImage = (ImageView) bindings[5];
    this.screenClearRelative = (RelativeLayout) bindings[1];
    this.screenClearRelative.setTag(null);
    a(root);
    // listeners
    hideClickListener = new a_2(this, 2);
    clearClickListener = new a_2(this, 3);
    screenClearClickListener = new a_2(this, 1);
    invalidateAll();
  }

  @Override
  protected void b() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    DrawToolContract presenter = this.presenter;
    // batch finished
    if ((dirtyFlags & 0x2L) != 0) {
      this.clearRelative.setOnClickListener(clearClickListener);
      this.hideRelative.setOnClickListener(hideClickListener);
      this.screenClearRelative.setOnClickListener(screenClearClickListener);
    }
  }

  public void invalidateAll() {
    synchronized (this) {
      // Replaces any pending bits, including the all-ones start, with 0x2, the bit b() checks
      // before attaching listeners.
      mDirtyFlags = 0x2L;
    }
    e();
  }

  @Override
  public boolean c() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * May be given null; taps then still reach a(int, View) but call nothing.
   */
  public void setPresenter(@Nullable DrawToolContract presenter) {
    this.presenter = presenter;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    a(6);
    super.e();
  }

  @Override
  public boolean a(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Variable id 6 is the only one handled; other ids return false and leave the presenter
    // unchanged.
    if (6 == variableId) {
      setPresenter((DrawToolContract) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void a(int _internalCallbackNum, View callbackArg_0) {
    // Dispatches on the tag given to each listener in the constructor. For example, a tap on
    // hideRelative arrives as 2 and calls onHideClick if a presenter is set. Numbers with no case
    // are ignored.
    switch(_internalCallbackNum) {
      case 1: {

        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;


        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.onScreenShotClick();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;


        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.onHideClick();
        }

        break;
      }
      case 3: {

        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;

        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.onClearClick();
        }
        break;
      }
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
