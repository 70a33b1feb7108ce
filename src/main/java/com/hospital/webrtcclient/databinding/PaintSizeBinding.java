/*
 * Binds a three-choice stroke-size picker to an optional DrawToolContract model, and also stores
 * an optional PaintView. The constructor reads the root, three containers (slots 1 to 3) and three
 * RoundViews (slots 4 to 6, placed by VIEW_IDS), and creates three click listeners numbered 1 to
 * 3. b() attaches the listeners while bit 4 of dirtyFlags is set, which invalidateAll() sets. A
 * click id that reaches a(int, View) calls the model's thin, medium or thick stroke method.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.drawview.views.PaintView;
import com.hospital.whiteboard.presenter.DrawToolContract;
import com.hospital.whiteboard.ui.RoundView;

public class PaintSizeBinding extends android.b.j
        implements android.b.b.a.a_2.a_3
{

    private static final b_2 BINDINGS = null;
    private static final SparseIntArray VIEW_IDS;
    public final RelativeLayout size12Container;
    public final RoundView size12View;
    public final RelativeLayout size18Container;
    public final RoundView size18View;
    public final RelativeLayout size6Container;
    public final RoundView size6View;
    private final View.OnClickListener size12ClickListener;
    private final View.OnClickListener size6ClickListener;
    private final View.OnClickListener size18ClickListener;
    /**
     * Bit 4 asks for the listeners to be attached and setModel raises bit 1; reads and writes are
     * guarded by this.
     */
    private long dirtyFlags;

    static
    {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.size_6_view, 4);
        VIEW_IDS.put(R.id.size_12_view, 5);
        VIEW_IDS.put(R.id.size_18_view, 6);
    }

    public PaintSizeBinding(@NonNull android.b.e bindingComponent, @NonNull View view)
    {
        super(bindingComponent, view, 0);
        dirtyFlags = -1L;
        Object bindings[] = a(bindingComponent, view, 7, BINDINGS, VIEW_IDS);
        rootLayout = (ConstraintLayout)bindings[0];
        rootLayout.setTag(null);
        size12Container = (RelativeLayout)bindings[2];
        size12Container.setTag(null);
        size12View = (RoundView)bindings[5];
        size18Container = (RelativeLayout)bindings[3];
        size18Container.setTag(null);
        size18View = (RoundView)bindings[6];
        size6Container = (RelativeLayout)bindings[1];
        size6Container.setTag(null);
        size6View = (RoundView)bindings[4];
        a(view);
        // Listener numbers follow the container slots: 1 for size6, 2 for size12, 3 for size18.
        // a(int, View) maps them to thin, medium and thick strokes.
        size12ClickListener = new android.b.b.a.a_2(this, 2);
        size6ClickListener = new android.b.b.a.a_2(this, 1);
        size18ClickListener = new android.b.b.a.a_2(this, 3);
        invalidateAll();
    }

    /**
     * Does nothing when the model is null or the id is outside 1 to 3.
     */
    public final void a(int i, View view)
    {
        boolean flag = false;
        switch (i)
        {
            case 1:
                if (model != null)
                {
                    flag = true;
                }
                if (flag)
                {
                    model.selectThinStroke();
                }
                return;

            case 2:
                if (model != null)
                {
                    flag = true;
                }
                if (flag)
                {
                    model.selectMediumStroke();
                    return;
                }
                break;

            case 3:
                if (model != null)
                {
                    flag = true;
                }
                if (flag)
                {
                    model.selectThickStroke();
                    return;
                }
                break;
        }
    }

    public final ConstraintLayout rootLayout;
    @Nullable
    private PaintView paintView;

    /**
     * Only stores the view; unlike setModel, it raises no dirty bit and makes no base call.
     */
    public void setPaintView(@Nullable PaintView paintView)
    {
        this.paintView = paintView;
    }

    @Nullable
    private DrawToolContract model;

    /**
     * The model is read when a click happens, so swapping it changes what later clicks call
     * without reattaching any listener.
     */
    public void setModel(@Nullable DrawToolContract contract)
    {
        model = contract;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        super.a(6);
        super.e();
    }

    /**
     * Id 6 sets the model and id 4 sets the paint view, and both return true; any other id returns
     * false.
     */
    public boolean a(int i, @Nullable Object obj)
    {
        if (6 == i)
        {
            setModel((DrawToolContract)obj);
        }
        else if (4 == i)
        {
            setPaintView((PaintView)obj);
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Worked: construction leaves the flags at 4, so the first pass attaches all three listeners.
     * A later setModel leaves only 1, 1 & 4 is zero, and the listeners are not reattached.
     */
    protected void b()
    {
        long l;
        DrawToolContract contract;
        synchronized (this)
        {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        contract = model;
        if ((l & 4L) != 0L)
        {
            size12Container.setOnClickListener(size12ClickListener);
            size18Container.setOnClickListener(size18ClickListener);
            size6Container.setOnClickListener(size6ClickListener);
            return;
        }
        return;
    }

    public boolean c()
    {
        synchronized (this)
        {
            if (dirtyFlags != 0L)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every bit with 4 instead of OR-ing, then calls the base class's e().
     */
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 4L;
        }
        e();
    }


}
