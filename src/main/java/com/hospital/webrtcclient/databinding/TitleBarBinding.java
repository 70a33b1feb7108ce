/*
 * Binds a title bar layout: a root RelativeLayout with a back text, a back image, a title text and
 * a title line held as a plain View. The Object[] from a(...) is cast slot by slot into the public
 * fields. One flag word under the instance lock tracks whether work is pending.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class TitleBarBinding extends j {
    @Nullable
    private static final j.b_2 sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageView backImage;

    @NonNull
    public final TextView backText;
    @NonNull
    public final View titleLine;
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final TextView titleText;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 4 follow this table, and slot 0 is the root, so the count passed to a(...) is
        // 5.
        sViewsWithIds.put(R.id.back_text, 1);
        sViewsWithIds.put(R.id.back_image, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.title_line, 4);
    }

    public TitleBarBinding(@NonNull e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backImage = (ImageView) bindings[2];
        this.backText = (TextView) bindings[1];
        // titleLine is typed as plain View, so any View subclass at R.id.title_line passes this
        // cast.
        this.titleLine = (View) bindings[4];
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (TextView) bindings[3];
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

    }

    @Override
    public boolean c() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * The flag is set to 1 under the lock, and e() is then called after the lock is released.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        return true;
    }

}
