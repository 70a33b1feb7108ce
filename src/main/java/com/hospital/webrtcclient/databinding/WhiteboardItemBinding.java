/*
 * Binds one whiteboard list item to an optional BoardInfo model. The constructor reads six views
 * from a 6-slot array with no id map, slot 0 being the root, and clears each view's tag. When
 * setModel (bit 1) or invalidateAll (bit 2) has marked the binding, b() copies the model's title
 * into titleText and its URL into statusText. It then has PresentationAdapter set alpha,
 * visibility, text color and text on the views from the model.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.whiteboard.adapter.PresentationAdapter;
import com.hospital.whiteboard.model.BoardInfo;

public class WhiteboardItemBinding extends android.b.j  {

    private static final b_2 BINDINGS;
    private static final SparseIntArray VIEW_IDS;
    public final ImageView itemImage;
    private final RelativeLayout itemRoot;
    public final TextView subtitleText;
    public final TextView titleText;
    public final TextView statusText;
    public final TextView timeText;
    private long dirtyFlags;
    @Nullable
    private BoardInfo model;
    public void setModel(@Nullable BoardInfo boardInfo) {
        model = boardInfo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        super.a(5);
        super.e();
    }

    /**
     * Accepts only variable id 5, the same id as the base a(5) call in setModel; any other id
     * returns false.
     */
    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (5 == variableId) {
            setModel((BoardInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    static {
        BINDINGS = null;
        VIEW_IDS = null;
    }
    public WhiteboardItemBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // All bits set here are replaced by 2 when invalidateAll() runs at the end of the
        // constructor.
        dirtyFlags = 0xffffffffffffffffL;
        Object[] bindings = a(bindingComponent, root, 6, BINDINGS, VIEW_IDS);
        this.itemImage = (ImageView) bindings[1];
        this.itemImage.setTag(null);
        this.itemRoot = (RelativeLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.subtitleText.setTag(null);
        this.timeText = (TextView) bindings[5];
        this.timeText.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        a(root);
        invalidateAll();
    }
    /**
     * Worked: setModel leaves the flags at 1 and invalidateAll leaves 2, and either one ANDed with
     * 0x3 is non-zero, so the views refresh. With a null model both strings stay null, and the
     * same null is passed to every PresentationAdapter call.
     */
    @Override
    protected void b() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String titleTextJava = null;
        // Copies the model into a local once, so both reads and every adapter call in this pass
        // use the same object even if setModel runs meanwhile.
        BoardInfo model = this.model;
        java.lang.String statusTextJava = null;

        if ((dirtyFlags & 0x3) != 0) {



            if (model != null) {
                // read model.title
                titleTextJava = model.getTitle();
                // read model.url
                statusTextJava = model.getUrl();
            }


        }
        if ((dirtyFlags & 0x3) != 0) {

            // Alpha goes to the image, title, time and status views; the subtitle only gets
            // visibility, and the time view also gets its color and text from the adapter.
            PresentationAdapter.applyEnabledAlpha(this.itemImage, model);
            android.b.a.a_2.a(this.titleText, titleTextJava);
            PresentationAdapter.applyEnabledAlpha((View) this.titleText, model);
            PresentationAdapter.setStateVisibility(this.subtitleText, model);
            PresentationAdapter.applyEnabledAlpha((View) this.timeText, model);
            PresentationAdapter.setStateTextColor(this.timeText, model);
            PresentationAdapter.setStateText(this.timeText, model);
            android.b.a.a_2.a(this.statusText, statusTextJava);
            PresentationAdapter.applyEnabledAlpha((View) this.statusText, model);
        }
    }

    @Override
    public boolean c() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Sets bit 2 alone, which discards a pending bit 1; bit 2 alone still passes the 0x3 test in
     * b().
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        e();
    }
}
