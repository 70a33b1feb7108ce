/*
 * View binding for a presentation list screen: a title bar include, three tappable tiles, a
 * refreshable list and supporting labels. Taps on the camera, take-photo and select tiles go
 * through listeners with source ids 1, 2 and 3 to a(int, View), which calls the current
 * PresentationPresenter. The two variables each own a dirty bit: the presenter (id 6) has 0x2 and
 * the list adapter (id 1) has 0x4. b applies only what the pending bits require. It wires the
 * listeners on the bit 0x8 from markDirtyAll and sets the adapter on 0x4 or 0x8. c also reports
 * pending changes in the title binding.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.whiteboard.adapter.PresentationAdapter;
import com.hospital.whiteboard.presenter.PresentationPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MeetingListBinding extends android.b.j implements android.b.b.a.a_2.a_3 {
    private static final android.b.j.b_2 sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new android.b.j.b_2(18);
        // The title layout is included inside slot 1, the content layout, not the root. It lands
        // at slot 6, which the constructor casts to TitleBarBinding.
        sIncludes.a(1, new String[]{"title"}, new int[]{6}, new int[]{R.layout.title});
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 7 to 17 are found by id. Slots 1 to 5 have no entry; the constructor takes them
        // directly from the slot array and clears their tags.
        sViewsWithIds.put(R.id.select_linear, 7);
        sViewsWithIds.put(R.id.camera_pic_text, 8);
        sViewsWithIds.put(R.id.camera_pic_image, 9);
        sViewsWithIds.put(R.id.take_photo_text, 10);
        sViewsWithIds.put(R.id.take_photo_image, 11);
        sViewsWithIds.put(R.id.conf_doc_text, 12);
        sViewsWithIds.put(R.id.conf_doc_image, 13);
        sViewsWithIds.put(R.id.mysmartrefreshlayout, 14);
        sViewsWithIds.put(R.id.support_text, 15);
        sViewsWithIds.put(R.id.list_text, 16);
        sViewsWithIds.put(R.id.line, 17);
    }

    private final android.view.View.OnClickListener clickListener2;
    private final android.view.View.OnClickListener clickListener3;
    private final android.view.View.OnClickListener clickListener1;
    @NonNull
    public final CircleImageView cameraPicImage;
    @NonNull
    public final TextView cameraPicText;
    @NonNull
    public final CircleImageView confDocImage;
    @NonNull
    public final RelativeLayout selectLayout;
    @NonNull
    public final TextView confDocText;
    @NonNull
    public final View lineView;
    @NonNull
    public final TextView listText;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RelativeLayout cameraPicLayout;
    @NonNull
    public final ListView meetingListView;
    @NonNull
    public final LinearLayout selectLinear;
    @NonNull
    public final TextView supportText;
    @NonNull
    public final CircleImageView takePhotoImage;
    @NonNull
    public final RelativeLayout takePhotoLayout;
    @NonNull
    public final TextView takePhotoText;
    @Nullable
    public final TitleBarBinding titleBinding;

    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    /**
     * Read at click time, so it can be replaced without rewiring; while it is null, the tiles'
     * clicks do nothing.
     */
    @Nullable
    private PresentationPresenter fragmentPresenter;
    @Nullable
    private PresentationAdapter listAdapter;

    private long dirtyFlags = -1L;

    public MeetingListBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] os =
                a(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.cameraPicImage = (CircleImageView) os[9];
        this.cameraPicText = (TextView) os[8];
        this.confDocImage = (CircleImageView) os[13];
        this.selectLayout = (RelativeLayout) os[4];
        this.selectLayout.setTag(null);
        this.confDocText = (TextView) os[12];
        this.lineView = (View) os[17];
        this.listText = (TextView) os[16];
        this.rootLayout = (ConstraintLayout) os[0];
        this.rootLayout.setTag(null);
        this.refreshLayout = (SmartRefreshLayout) os[14];
        this.cameraPicLayout = (RelativeLayout) os[2];
        this.cameraPicLayout.setTag(null);
        this.meetingListView = (ListView) os[5];
        this.meetingListView.setTag(null);
        this.contentLayout = (ConstraintLayout) os[1];
        this.contentLayout.setTag(null);
        this.selectLinear = (LinearLayout) os[7];
        this.supportText = (TextView) os[15];
        this.takePhotoImage = (CircleImageView) os[11];
        this.takePhotoLayout = (RelativeLayout) os[3];
        this.takePhotoLayout.setTag(null);
        this.takePhotoText = (TextView) os[10];
        this.titleBinding = (TitleBarBinding) os[6];
        b(titleBinding);
        a(root);
        // listeners
        clickListener2 = new android.b.b.a.a_2(this, 2);
        clickListener3 = new android.b.b.a.a_2(this, 3);
        clickListener1 = new android.b.b.a.a_2(this, 1);
        markDirtyAll();
    }

    @Override
    public final void a(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                PresentationPresenter fragmentPresenter = this.fragmentPresenter;
                // fragmentPresenter != null
                boolean fragmentPresenterJavaLangObjectNull = (fragmentPresenter) != (null);

                if (fragmentPresenterJavaLangObjectNull) {
                    fragmentPresenter.openPresentation();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PresentationPresenter fragmentPresenter = this.fragmentPresenter;
                // fragmentPresenter != null
                boolean fragmentPresenterJavaLangObjectNull = (fragmentPresenter) != (null);

                if (fragmentPresenterJavaLangObjectNull) {
                    fragmentPresenter.showEmptyState();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                PresentationPresenter fragmentPresenter = this.fragmentPresenter;
                // fragmentPresenter != null
                boolean fragmentPresenterJavaLangObjectNull = (fragmentPresenter) != (null);

                if (fragmentPresenterJavaLangObjectNull) {
                    fragmentPresenter.openDrawing();
                }
                break;
            }
        }
    }

    /**
     * Sets bit 0x4, one of the bits b tests before handing the adapter to the ListView, so the new
     * adapter is applied on the next b.
     */
    public void setListAdapter(@Nullable PresentationAdapter ListAdapter) {
        this.listAdapter = ListAdapter;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        a(1);
        super.e();
    }

    /**
     * No branch in b tests bit 0x2, so setting the presenter changes no views; the listeners pick
     * it up on the next tap.
     */
    public void setFragmentPresenter(@Nullable PresentationPresenter FragmentPresenter) {
        this.fragmentPresenter = FragmentPresenter;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        a(6);
        super.e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setFragmentPresenter((PresentationPresenter) variable);
        } else if (1 == variableId) {
            setListAdapter((PresentationAdapter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void b() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        PresentationAdapter listAdapter = this.listAdapter;
        PresentationPresenter fragmentPresenter = this.fragmentPresenter;

        // Only markDirtyAll sets 0x8, so the listeners are wired on the first b after construction
        // and not again.
        if ((dirtyFlags & 0x8L) != 0) {
            this.selectLayout.setOnClickListener(clickListener3);
            this.cameraPicLayout.setOnClickListener(clickListener1);
            this.takePhotoLayout.setOnClickListener(clickListener2);
        }
        // 0xc is 0x8 | 0x4. The first b, with flags 0x8, calls setAdapter with whatever adapter is
        // set, possibly null. A later setListAdapter leaves 0x4, and 0x4 & 0xc is 0x4, so the new
        // adapter is set.
        if ((dirtyFlags & 0xcL) != 0) {
            this.meetingListView.setAdapter(listAdapter);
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
        // Pending changes in the included title bar also count as pending work here.
        if (titleBinding.c()) {
            return true;
        }
        return false;
    }

    public void markDirtyAll() {
        synchronized (this) {
            // Replaces the flags with 0x8 alone, dropping any pending presenter or adapter bit;
            // 0x8 still covers the adapter through the 0xc test.
            dirtyFlags = 0x8L;
        }
        titleBinding.markDirty();
        e();
    }
}
