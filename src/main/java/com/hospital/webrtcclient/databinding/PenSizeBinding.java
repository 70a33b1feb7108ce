/*
 * Binds a pen-size menu with three tappable rows (12, 16 and 24) so that a tap is forwarded to a
 * DrawToolContract presenter. The constructor maps eight views from the slot array, creates one
 * listener per row tagged 1, 2 or 3, and invalidates with bit 0x2, so the next b() pass attaches
 * those listeners. setPresenter, called directly or through a(int, Object) with id 6, stores the
 * presenter and sets bit 0x1. The callback a(int, View) reads the presenter at click time and
 * routes by tag to selectSmallText, selectMediumText or selectLargeText.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.presenter.DrawToolContract;

public class PenSizeBinding extends j implements a_3 {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The numbers are the slots the constructor reads, e.g. size_16_text → 6 → size16Text. The
    // views in slots 0 to 3 have no entry here and are the ones whose tags the constructor clears.
    sViewsWithIds.put(R.id.all_view, 4);
    sViewsWithIds.put(R.id.size_12_text, 5);
    sViewsWithIds.put(R.id.size_16_text, 6);
    sViewsWithIds.put(R.id.size_24_text, 7);
  }
  // views
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  private final RelativeLayout size12Relative;
  @NonNull
  public final RelativeLayout size12Button;
  @NonNull
  public final TextView size12Text;
  @NonNull
  public final RelativeLayout size16Button;
  @NonNull
  public final TextView size16Text;
  @NonNull
  public final RelativeLayout size24Button;
  @NonNull
  public final TextView size24Text;
  // variables
  @Nullable
  private DrawToolContract presenter;
  @Nullable
  private final OnClickListener size12ClickListener;
  @Nullable
  private final OnClickListener size16ClickListener;
  @Nullable
  private final OnClickListener size24ClickListener;

  public PenSizeBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = a(bindingComponent, root, 8, includedLayouts, sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[4];
    this.size12Relative = (RelativeLayout) bindings[0];
    this.size12Relative.setTag(null);
    this.size12Button = (RelativeLayout) bindings[1];
    this.size12Button.setTag(null);
    this.size12Text = (TextView) bindings[5];
    this.size16Button = (RelativeLayout) bindings[2];
    this.size16Button.setTag(null);
    this.size16Text = (TextView) bindings[6];
    this.size24Button = (RelativeLayout) bindings[3];
    this.size24Button.setTag(null);
    this.size24Text = (TextView) bindings[7];
    a(root);
    // listeners
    size16ClickListener = new a_2(this, 2);
    size12ClickListener = new a_2(this, 1);
    size24ClickListener = new a_2(this, 3);
    // Runs after all three final listener fields are assigned, so a b() pass driven by bit 0x2
    // never attaches a null listener.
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
      this.size12Button.setOnClickListener(size12ClickListener);
      this.size16Button.setOnClickListener(size16ClickListener);
      this.size24Button.setOnClickListener(size24ClickListener);
    }
  }

  public void invalidateAll() {
    synchronized (this) {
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

  public void setPresenter(@Nullable DrawToolContract presenter) {
    this.presenter = presenter;
    synchronized (this) {
      // Bit 0x1 marks the presenter as changed; b() does no view work for it, so a new presenter
      // takes effect on the next tap without rebinding.
      mDirtyFlags |= 0x1L;
    }
    a(6);
    super.e();
  }

  @Override
  public boolean a(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // 6 is the only variable id accepted. For any other id nothing is stored and false is
    // returned.
    if (6 == variableId) {
      setPresenter((DrawToolContract) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void a(int _internalCallbackNum, View callbackArg_0) {
    // A tap while presenter is null does nothing. For example, tapping the 16 row delivers 2 and
    // calls selectMediumText.
    switch(_internalCallbackNum) {
      case 1: {

        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.selectSmallText();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.selectMediumText();
        }

        break;
      }
      case 3: {
        // localize variables for thread safety
        // presenter
        DrawToolContract presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
          presenter.selectLargeText();
        }
        break;
      }
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
