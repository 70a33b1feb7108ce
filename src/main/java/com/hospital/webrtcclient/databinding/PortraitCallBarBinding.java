/*
 * Connects the portrait call bar layout to CallControlsBinding. It supplies only the linear
 * container, the port variants of the dh, sharepic, whiteboard and close images, and the hand
 * image and its text, with null for every other parameter. Its slot table, two-step construction
 * and dirty-flag handling work the same way as in CallControlBarBinding.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class PortraitCallBarBinding extends CallControlsBinding {

    @Nullable
    private static final j.b_2 sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 7 plus slot 0 for the root give the 8 passed to a(...) below.
        sViewsWithIds.put(R.id.linear, 1);
        sViewsWithIds.put(R.id.dh_port_image, 2);
        sViewsWithIds.put(R.id.sharepic_port_image, 3);
        sViewsWithIds.put(R.id.whiteboard_port_image, 4);
        sViewsWithIds.put(R.id.close_image_port, 5);
        sViewsWithIds.put(R.id.hand, 6);
        sViewsWithIds.put(R.id.text, 7);
    }

    private long mDirtyFlags = -1L;

    private final @NonNull ConstraintLayout rootLayout;

    public PortraitCallBarBinding(@Nullable e bindingComponent, @NonNull View root) {
        this(bindingComponent, root, a(bindingComponent, root, 8,
                sIncludes, sViewsWithIds));
    }
    private PortraitCallBarBinding(e bindingComponent, View root, Object[] bindings) {
        // Positional order matters. For example, slot 5 (R.id.close_image_port) is the third
        // argument, closeImagePort, and slot 7 (R.id.text) becomes handText.
        super(bindingComponent, root, 0
                , null, null, (ImageView) bindings[5], null,
                (ImageView) bindings[2], null,
                (ImageView) bindings[6], (LinearLayout) bindings[1], null, null, null,
                null, (ImageView) bindings[3], null, null,
                null, null, null, (TextView) bindings[7], null, null, null,
                (ImageView) bindings[4], null, null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        a(root);
        markDirty();
    }

    @Override
    protected void b() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;

        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            // This replaces the initial -1 with 1, so c() stays true until b() resets the flags to
            // 0.
            mDirtyFlags = 1;
        }
        e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        return true;
    }

}
