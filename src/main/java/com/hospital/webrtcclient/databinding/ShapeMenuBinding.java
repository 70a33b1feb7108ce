/*
 * Binds a three-image tool menu to a DrawToolContract presenter so that taps choose pen, eraser or
 * text. The constructor maps five views, creates listeners tagged 1, 2 and 3, and invalidates with
 * bit 0x2 so the next b() pass puts them on the three images. setPresenter, or a(int, Object) with
 * id 6, swaps the presenter and sets bit 0x1. a(int, View) routes each tap by tag to selectPen,
 * selectEraser or selectText on the current presenter.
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

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.presenter.DrawToolContract;

public class ShapeMenuBinding extends j implements a_3 {
  @Nullable
  private static final b_2 includedLayouts = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // This is the only table entry, putting all_view in slot 4 for rootLayout. Slots 0 to 3 (the
    // private allViewRelative and the three images) are read as well and have their tags cleared.
    sViewsWithIds.put(R.id.all_view, 4);
  }
  // views
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  private final RelativeLayout allViewRelative;
  @NonNull
  public final ImageView shapeImageOne;
  @NonNull
  public final ImageView shapeImageTwo;
  @NonNull
  public final ImageView shapeImageThree;
  // variables
  @Nullable
  private DrawToolContract presenter;
  @Nullable
  private final OnClickListener shapeThreeClickListener;
  @Nullable
  private final OnClickListener shapeOneClickListener;
  @Nullable
  private final OnClickListener shapeTwoClickListener;

  public ShapeMenuBinding(@NonNull e bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = a(bindingComponent, root, 5, includedLayouts, sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[4];
    this.allViewRelative = (RelativeLayout) bindings[0];
    this.allViewRelative.setTag(null);
    this.shapeImageOne = (ImageView) bindings[1];
    this.shapeImageOne.setTag(null);
    this.shapeImageTwo = (ImageView) bindings[2];
    this.shapeImageTwo.setTag(null);
    this.shapeImageThree = (ImageView) bindings[3];
    this.shapeImageThree.setTag(null);
    a(root);
    // listeners
    shapeThreeClickListener = new a_2(this, 3);
    shapeOneClickListener = new a_2(this, 1);
    shapeTwoClickListener = new a_2(this, 2);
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

      this.shapeImageOne.setOnClickListener(shapeOneClickListener);
      this.shapeImageTwo.setOnClickListener(shapeTwoClickListener);
      this.shapeImageThree.setOnClickListener(shapeThreeClickListener);
    }
  }

  public void invalidateAll() {
    synchronized (this) {
      // Assigns exactly 0x2, discarding the initial all-ones value and any 0x1 pending from
      // setPresenter.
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
      mDirtyFlags |= 0x1L;
    }
    a(6);
    super.e();
  }

  @Override
  public boolean a(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only id 6 is stored; any other id returns false.
    if (6 == variableId) {
      setPresenter((DrawToolContract) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void a(int _internalCallbackNum, View callbackArg_0) {
    // Numbers with no case pass through the switch with no effect, and with a null presenter every
    // case does nothing.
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
          presenter.selectPen();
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
          presenter.selectEraser();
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
          presenter.selectText();
        }
        break;
      }
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
