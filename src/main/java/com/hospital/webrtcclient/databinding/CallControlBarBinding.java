/*
 * Connects the landscape call control bar layout to the shared CallControlsBinding fields. A
 * static table gives each view id a slot number, and a(...) returns an Object[] whose entries the
 * private constructor casts by slot and passes up. Views that only the portrait bar has are passed
 * as null. One dirty-flag word under the instance lock starts as -1 (all bits set); markDirty sets
 * it to 1, b() clears it, and c() reports whether it is nonzero.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class CallControlBarBinding extends CallControlsBinding {

    @Nullable
    private static final j.b_2 sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots run from 1 to 20, and slot 0 holds the root. So the 21 passed to a(...) below is
        // one more than the highest slot, and a new id needs slot 21 and a matching change to that
        // count.
        sViewsWithIds.put(R.id.relative, 1);
        sViewsWithIds.put(R.id.btn_viewgroup, 2);
        sViewsWithIds.put(R.id.mic_image, 3);
        sViewsWithIds.put(R.id.mic_text, 4);
        sViewsWithIds.put(R.id.video_image, 5);
        sViewsWithIds.put(R.id.video_text, 6);
        sViewsWithIds.put(R.id.speaker_relative, 7);
        sViewsWithIds.put(R.id.speaker_image, 8);
        sViewsWithIds.put(R.id.speaker_text, 9);
        sViewsWithIds.put(R.id.dh_image, 10);
        sViewsWithIds.put(R.id.dh_text, 11);
        sViewsWithIds.put(R.id.sharepic_relative, 12);
        sViewsWithIds.put(R.id.sharepic_image, 13);
        sViewsWithIds.put(R.id.sharepic_text, 14);
        sViewsWithIds.put(R.id.whiteboard_relative, 15);
        sViewsWithIds.put(R.id.whiteboard_image, 16);
        sViewsWithIds.put(R.id.whiteboard_text, 17);
        sViewsWithIds.put(R.id.close_image, 18);
        sViewsWithIds.put(R.id.hand, 19);
        sViewsWithIds.put(R.id.text, 20);
    }

    private long mDirtyFlags = -1L;

    private final @NonNull ConstraintLayout rootLayout;

    public CallControlBarBinding(@Nullable e bindingComponent, @NonNull View root) {
        // super(...) needs the views as arguments and Java requires it to come first, so the
        // Object[] is built as an argument of this(...).
        this(bindingComponent, root, a(bindingComponent, root, 21,
                sIncludes, sViewsWithIds));
    }
    private CallControlBarBinding(e bindingComponent, View root, Object[] bindings) {
        // Arguments follow CallControlsBinding's parameter order, not slot order. For example,
        // slot 1 (R.id.relative) becomes micRelative and slot 19 (R.id.hand) becomes handImage.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[2], (ImageView) bindings[18], null, (ImageView) bindings[10], null,
                (TextView) bindings[11], (ImageView) bindings[19], null, (ImageView) bindings[3], (TextView) bindings[4],
                (RelativeLayout) bindings[1], (ImageView) bindings[13], null, (RelativeLayout) bindings[12],
                (TextView) bindings[14], (ImageView) bindings[8], (RelativeLayout) bindings[7], (TextView) bindings[9],
                (TextView) bindings[20], (ImageView) bindings[5], (TextView) bindings[6], (ImageView) bindings[16],
                null, (RelativeLayout) bindings[15], (TextView) bindings[17]);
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
            mDirtyFlags = 1;
        }
        e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        // Every variable id is reported as accepted, and nothing is stored.
        return true;
    }

}
