/*
 * View binding for a form with a close image, two ClearEditText fields and an OK button, with no
 * includes and no bindable variables. The constructor takes the five views from the slot array,
 * with slots 1 to 4 keyed by sViewsWithIds. markDirtyAll sets the one flag bit, b only clears the
 * flags, and c reports whether any are set.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;

public class ContactFormBinding extends android.b.j {
    private static final android.b.j.b_2 sIncludes;

    static {
        // Null because this layout includes no other layouts.
        sIncludes = null;
    }

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close_img, 1);
        sViewsWithIds.put(R.id.email_edit, 2);
        sViewsWithIds.put(R.id.company_edit, 3);
        sViewsWithIds.put(R.id.ok_btn, 4);
    }

    @NonNull
    public final ImageView closeImage;
    @NonNull
    public final ClearEditText companyEdit;
    @NonNull
    public final ClearEditText emailEdit;
    @NonNull
    public final Button okButton;
    @NonNull
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    public ContactFormBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] os =
                a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.closeImage = (ImageView) os[1];
        this.companyEdit = (ClearEditText) os[3];
        this.emailEdit = (ClearEditText) os[2];
        this.rootLayout = (RelativeLayout) os[0];
        this.rootLayout.setTag(null);
        this.okButton = (Button) os[4];
        a(root);
        markDirtyAll();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        // Reports success even for an unknown variable id, since nothing here can be bound.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void b() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing under the lock keeps a concurrent markDirtyAll from being lost
            // between the read and the reset.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirtyAll() {
        synchronized (this) {
            // Replaces the initial -1 with the single bit 0x1, so c returns true until the next b.
            dirtyFlags = 0x1L;
        }
        e();
    }

}
