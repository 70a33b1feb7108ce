/*
 * View binding for a layout with one included title bar and seven id-tagged views, all exposed as
 * final fields, with no bindable variables. The constructor casts every view out of a nine-slot
 * array and then calls markDirtyAll, which flags both this binding and the title binding. b clears
 * the pending flags and passes titleBinding on to the base class, and c reports pending work in
 * either binding.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class ConfListBinding extends android.b.j {
    private static final android.b.j.b_2 sIncludes;

    static {
        sIncludes = new android.b.j.b_2(9);
        // Slot 0, the root, includes the title layout under the tag "title" at slot 1, which the
        // constructor casts to TitleBarBinding.
        sIncludes.a(0, new String[]{"title"}, new int[]{1}, new int[]{R.layout.title});
    }

    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id maps to its slot in the os array; for example conf_lv at 7 becomes confListView.
        // These slots must stay in step with the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.info_relative, 2);
        sViewsWithIds.put(R.id.notice_text, 3);
        sViewsWithIds.put(R.id.terminal_name_text, 4);
        sViewsWithIds.put(R.id.address_text, 5);
        sViewsWithIds.put(R.id.has_conf_text, 6);
        sViewsWithIds.put(R.id.conf_lv, 7);
        sViewsWithIds.put(R.id.no_conf_image, 8);
    }

    @NonNull
    public final TextView addressText;
    @NonNull
    public final ListView confListView;
    @NonNull
    public final TextView hasConfText;
    @NonNull
    public final RelativeLayout infoLayout;
    @NonNull
    public final ImageView noConfImage;
    @NonNull
    public final TextView noticeText;
    @NonNull
    public final TextView terminalNameText;
    @Nullable
    public final TitleBarBinding titleBinding;
    @NonNull
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public ConfListBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] os =
                a(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.addressText = (TextView) os[5];
        this.confListView = (ListView) os[7];
        this.hasConfText = (TextView) os[6];
        this.infoLayout = (RelativeLayout) os[2];
        this.rootLayout = (ConstraintLayout) os[0];
        this.rootLayout.setTag(null);
        this.noConfImage = (ImageView) os[8];
        this.noticeText = (TextView) os[3];
        this.terminalNameText = (TextView) os[4];
        this.titleBinding = (TitleBarBinding) os[1];
        b(titleBinding);
        a(root);
        markDirtyAll();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void b() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        a(titleBinding);
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending changes in the included title bar count as pending here too, so title updates
        // are not missed.
        if (titleBinding.c()) {
            return true;
        }
        return false;
    }

    public void markDirtyAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing the flags with the single bit 0x2; b clears them,
            // and this layout has no work tied to any bit.
            dirtyFlags = 0x2L;
        }
        titleBinding.markDirty();
        e();
    }
}
