/*
 * View binding for a drawing screen built around a PaintView, turning clicks on eight toolbar
 * views into calls on a DrawContract presenter. Each of those views gets its own listener object
 * carrying a source id from 1 to 8. All of them land in a(int, View), which switches on that id
 * and reads the presenter field at click time. Variables arrive through setPresenter and
 * setPaintView, or generically through a(int, Object) with ids 6 and 3. b wires the listeners only
 * when the bit 0x4 is pending, and markDirtyAll sets that bit from the constructor.
 */
package com.hospital.webrtcclient.databinding;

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
import com.hospital.whiteboard.drawview.views.PaintView;
import com.hospital.whiteboard.presenter.DrawContract;
import com.hospital.whiteboard.ui.RoundView;

public class DrawViewBinding extends android.b.j implements android.b.b.a.a_2.a_3 {
    private static final android.b.j.b_2 sIncludes = null;

    /**
     * Only slots 9 to 13 are looked up by id. Slots 1 to 8, the clickable views, have no entry
     * here; the constructor reads them straight from the slot array and clears their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.draw_view, 9);
        sViewsWithIds.put(R.id.redoundo_linear, 10);
        sViewsWithIds.put(R.id.style_text_view, 11);
        sViewsWithIds.put(R.id.style_view, 12);
        sViewsWithIds.put(R.id.trans_relative, 13);
    }

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final PaintView drawView;
    @NonNull
    public final ImageView undoButton;
    @NonNull
    public final ImageView redoButton;
    @NonNull
    public final ImageView styleButton;
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final LinearLayout redoUndoLayout;
    @NonNull
    public final RelativeLayout transLayout;
    @NonNull
    public final TextView styleText;
    @NonNull
    public final RoundView styleView;
    @NonNull
    public final RelativeLayout transRelative;
    @NonNull
    public final ImageView saveButton;
    @NonNull
    public final ImageView colorButton;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * One listener per source id; the number in each name is the id it passes back to a(int,
     * View).
     */
    private final View.OnClickListener clickListener6;
    private final View.OnClickListener clickListener5;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener8;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener1;
    private final View.OnClickListener clickListener7;
    /**
     * Read fresh on every click, so it can be set or replaced after the listeners are wired; while
     * it is null, every click does nothing.
     */
    @Nullable
    private DrawContract presenter;
    @Nullable
    private PaintView paintView;
    private long dirtyFlags = -1L;

    public DrawViewBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] os =
                a(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        // Slots 1 to 8 are back, undo, save, style, redo, color, clear and the trans layout, in
        // that order, and each view's listener id in b matches its slot number.
        this.backButton = (ImageView) os[1];
        this.backButton.setTag(null);
        this.drawView = (PaintView) os[9];
        this.rootLayout = (ConstraintLayout) os[0];
        this.rootLayout.setTag(null);
        this.undoButton = (ImageView) os[2];
        this.undoButton.setTag(null);
        this.redoButton = (ImageView) os[5];
        this.redoButton.setTag(null);
        this.styleButton = (ImageView) os[4];
        this.styleButton.setTag(null);
        this.clearButton = (ImageView) os[7];
        this.clearButton.setTag(null);
        this.redoUndoLayout = (LinearLayout) os[10];
        this.transLayout = (RelativeLayout) os[8];
        this.transLayout.setTag(null);
        this.styleText = (TextView) os[11];
        this.styleView = (RoundView) os[12];
        this.transRelative = (RelativeLayout) os[13];
        this.saveButton = (ImageView) os[3];
        this.saveButton.setTag(null);
        this.colorButton = (ImageView) os[6];
        this.colorButton.setTag(null);
        a(root);
        // listeners
        clickListener6 = new android.b.b.a.a_2(this, 6);
        clickListener5 = new android.b.b.a.a_2(this, 5);
        clickListener4 = new android.b.b.a.a_2(this, 4);
        clickListener8 = new android.b.b.a.a_2(this, 8);
        clickListener3 = new android.b.b.a.a_2(this, 3);
        clickListener2 = new android.b.b.a.a_2(this, 2);
        clickListener1 = new android.b.b.a.a_2(this, 1);
        clickListener7 = new android.b.b.a.a_2(this, 7);
        markDirtyAll();
    }

    @Override
    public final void a(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                // The field was copied once above, so the null check and the call see the same
                // presenter even if setPresenter runs in between.
                if (presenterJavaLangObjectNull) {
                    presenter.onExitClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.onUndoClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.onSaveClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.prevPage();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.nextPage();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.undo();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.redo();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                DrawContract presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.onRedoClick();
                }
                break;
            }
        }
    }

    public void setPaintView(@Nullable PaintView PaintView) {
        this.paintView = PaintView;
    }

    /**
     * Sets bit 0x1, which b never tests, so the listeners are not rewired. They need no rewiring,
     * because each click reads the presenter field anew.
     */
    public void setPresenter(@Nullable DrawContract Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        a(6);
        super.e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setPresenter((DrawContract) variable);
        } else if (3 == variableId) {
            setPaintView((PaintView) variable);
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
        DrawContract presenter = this.presenter;

        // Trace: the constructor's markDirtyAll leaves 0x4, so the first b wires all eight
        // listeners. A later setPresenter leaves only 0x1, and since 0x1 & 0x4 is 0, this block is
        // skipped.
        if ((dirtyFlags & 0x4L) != 0) {
            this.backButton.setOnClickListener(clickListener1);
            this.undoButton.setOnClickListener(clickListener2);
            this.redoButton.setOnClickListener(clickListener5);
            this.styleButton.setOnClickListener(clickListener4);
            this.clearButton.setOnClickListener(clickListener7);
            this.transLayout.setOnClickListener(clickListener8);
            this.saveButton.setOnClickListener(clickListener3);
            this.colorButton.setOnClickListener(clickListener6);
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
            // Assigns rather than ORs, so any earlier bit, including the initial -1 and a pending
            // 0x1, is replaced by 0x4 alone.
            dirtyFlags = 0x4L;
        }
        e();
    }
}
