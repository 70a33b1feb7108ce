/*
 * Binds the draw-style settings panel, whose root RelativeLayout includes a paint-size layout and
 * a color-picker layout, each with its own binding object. The constructor takes slot 1 as
 * PaintSizeBinding and slot 2 as ColorPickerBinding. Dirty state spans this binding and both
 * children. A DrawToolContract view model can be set through setViewModel or through a() with
 * variable id 6.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.hospital.webrtcclient.R;

public class DrawStyleSettingsBinding extends j {
    @Nullable
    private static final j.b_2 sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
     private @android.support.annotation.Nullable com.hospital.whiteboard.presenter.DrawToolContract viewModel;
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout root;
    @Nullable
    public final ColorPickerBinding layoutDrawStyleColor;
    @Nullable
    public final PaintSizeBinding layoutDrawStyleSize;
    static {
        sIncludes = new b_2(3);
        // Names, slots and layout resources pair by position: layout_draw_style_size goes to slot
        // 1 and layout_draw_style_color to slot 2. The casts in the constructor rely on this
        // order.
        sIncludes.a(0, new String[]{"layout_draw_style_size", "layout_draw_style_color"}, new int[]{1, 2}, new int[]{R.layout.layout_draw_style_size, R.layout.layout_draw_style_color});
        sViewsWithIds = null;
    }

    public DrawStyleSettingsBinding(@NonNull e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.layoutDrawStyleColor = (ColorPickerBinding) bindings[2];
        this.b(this.layoutDrawStyleColor);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.layoutDrawStyleSize = (PaintSizeBinding) bindings[1];
        this.b(this.layoutDrawStyleSize);
        this.a(root);
        this.markDirty();
    }
    @Override
    protected void b() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        a(layoutDrawStyleSize);
        a(layoutDrawStyleColor);
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Once this binding's own flags are clear, pending work in either child still counts. So
        // the panel reports true until all three are clear, and the children are checked outside
        // the lock.
        if (layoutDrawStyleSize.c()) {
            return true;
        }
        if (layoutDrawStyleColor.c()) {
            return true;
        }
        return false;
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 8L;
        }
        // Both children are dereferenced here, so the constructor's call fails with
        // NullPointerException if either include slot came back empty.
        layoutDrawStyleSize.invalidateAll();
        layoutDrawStyleColor.invalidateAll();
        e();
    }

    public void setViewModel(@Nullable com.hospital.whiteboard.presenter.DrawToolContract ViewModel) {
        this.viewModel = ViewModel;
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        // 6 is the binding variable id of the view model
        switch(variableId) {
            case 6: {
                // A value of another type throws ClassCastException, while null passes the cast
                // and clears the view model.
                setViewModel((com.hospital.whiteboard.presenter.DrawToolContract) variable);
                return true;
            }
        }
        return false;
    }

}
