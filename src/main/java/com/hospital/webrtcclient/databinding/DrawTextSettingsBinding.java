/*
 * Binds the text-tool settings panel, a root RelativeLayout that includes a pen-size layout (slot
 * 1, PenSizeBinding) and the same color layout the style panel uses (slot 2, ColorPickerBinding).
 * Dirty tracking covers this binding and both children. markDirty sets its own flags to 8 and
 * invalidates each child, and c() stays true while any of the three has pending work. A
 * DrawToolContract view model is accepted under variable id 6.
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

public class DrawTextSettingsBinding extends j {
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
    public final PenSizeBinding layoutDrawTextSize;
    static {
        sIncludes = new b_2(3);
        // Pairs by position: layout_draw_text_size goes with slot 1 and
        // R.layout.layout_draw_text_size, and layout_draw_style_color goes with slot 2. The casts
        // below depend on this order.
        sIncludes.a(0, new String[]{"layout_draw_text_size", "layout_draw_style_color"}, new int[]{1, 2}, new int[]{R.layout.layout_draw_text_size, R.layout.layout_draw_style_color});
        sViewsWithIds = null;
    }

    public DrawTextSettingsBinding(@NonNull e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        // Slot 0 is cast to the root RelativeLayout, and slots 1 and 2 to the two include
        // bindings.
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.layoutDrawStyleColor = (ColorPickerBinding) bindings[2];
        this.b(this.layoutDrawStyleColor);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.layoutDrawTextSize = (PenSizeBinding) bindings[1];
        this.b(this.layoutDrawTextSize);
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

        a(layoutDrawTextSize);
        a(layoutDrawStyleColor);
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        if (layoutDrawTextSize.c()) {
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
        // The children are invalidated after the lock is released, so this binding's monitor is
        // not held during those calls.
        layoutDrawTextSize.invalidateAll();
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
                // Any other type for id 6 throws ClassCastException, and null is accepted and
                // clears the stored view model.
                setViewModel((com.hospital.whiteboard.presenter.DrawToolContract) variable);
                return true;
            }
        }
        return false;
    }

}
