/*
 * Binds a color-picker view tree of six tappable containers, each holding a RoundView, to an
 * optional DrawToolContract model. The constructor takes views from a 13-slot array, with VIEW_IDS
 * placing the six RoundViews in slots 7 to 12, and creates six click listeners numbered 1 to 6.
 * dirtyFlags, guarded by this, records pending work. b() takes and clears it, and attaches the
 * listeners to the containers only while bit 2 is set, which invalidateAll() sets. A click id that
 * reaches a(int, View) calls the model's matching select method.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.presenter.DrawToolContract;
import com.hospital.whiteboard.ui.RoundView;

public class ColorPickerBinding extends android.b.j
    implements android.b.b.a.a_2.a_3
{

    private static final b_2 BINDINGS;
    /**
     * Maps each RoundView resource id to its slot in the array read by the constructor, e.g.
     * R.id.red_view to 7, which becomes redView.
     */
    private static final SparseIntArray VIEW_IDS;
    public final RelativeLayout blackContainer;
    public final RoundView blackView;
    public final RelativeLayout blueContainer;
    public final RoundView blueView;
    public final RelativeLayout greenContainer;
    public final RoundView greenView;
    public final RelativeLayout redContainer;
    public final RoundView redView;
    private final View.OnClickListener blackClickListener;
    private final View.OnClickListener whiteClickListener;
    private final View.OnClickListener greenClickListener;
    private final View.OnClickListener yellowClickListener;
    private final View.OnClickListener redClickListener;
    private final View.OnClickListener blueClickListener;
    /**
     * Bit 2 asks for the listeners to be attached and bit 1 marks a model change; it starts at -1
     * (every bit) and invalidateAll() replaces it with 2.
     */
    private long dirtyFlags;
    @Nullable
    private DrawToolContract model;
    public final ConstraintLayout rootLayout;
    public final RelativeLayout whiteContainer;
    public final RoundView whiteView;
    public final RelativeLayout yellowContainer;
    public final RoundView yellowView;

    static
    {
        BINDINGS = null;
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.red_view, 7);
        VIEW_IDS.put(R.id.blue_view, 8);
        VIEW_IDS.put(R.id.green_view, 9);
        VIEW_IDS.put(R.id.yellow_view, 10);
        VIEW_IDS.put(R.id.black_view, 11);
        VIEW_IDS.put(R.id.white_view, 12);
    }

    public ColorPickerBinding(@NonNull android.b.e bindingComponent, @NonNull View view)
    {
        super(bindingComponent, view, 0);
        dirtyFlags = -1L;
        // Slot 0 is the root, slots 1 to 6 are the containers (red, blue, green, yellow, black,
        // white) and slots 7 to 12 are the RoundViews placed by VIEW_IDS.
        Object bindings[] = a(bindingComponent, view, 13, BINDINGS, VIEW_IDS);
        rootLayout = (ConstraintLayout)bindings[0];
        rootLayout.setTag(null);
        blackContainer = (RelativeLayout)bindings[5];
        blackContainer.setTag(null);
        blackView = (RoundView)bindings[11];
        blueContainer = (RelativeLayout)bindings[2];
        blueContainer.setTag(null);
        blueView = (RoundView)bindings[8];
        greenContainer = (RelativeLayout)bindings[3];
        greenContainer.setTag(null);
        greenView = (RoundView)bindings[9];
        redContainer = (RelativeLayout)bindings[1];
        redContainer.setTag(null);
        redView = (RoundView)bindings[7];
        whiteContainer = (RelativeLayout)bindings[6];
        whiteContainer.setTag(null);
        whiteView = (RoundView)bindings[12];
        yellowContainer = (RelativeLayout)bindings[4];
        yellowContainer.setTag(null);
        yellowView = (RoundView)bindings[10];
        a(view);
        // Each listener's number matches its container's slot and the case in a(int, View) that
        // serves it, e.g. 5 for black leads to selectBlack().
        blackClickListener = new android.b.b.a.a_2(this, 5);
        whiteClickListener = new android.b.b.a.a_2(this, 6);
        greenClickListener = new android.b.b.a.a_2(this, 3);
        yellowClickListener = new android.b.b.a.a_2(this, 4);
        redClickListener = new android.b.b.a.a_2(this, 1);
        blueClickListener = new android.b.b.a.a_2(this, 2);
        // Replaces the -1 set above with 2, so the first b() pass attaches the listeners.
        invalidateAll();
    }

    /**
     * Sends a click id from 1 to 6 to the model's matching select method. With a null model, or an
     * id outside 1 to 6, it does nothing; flag only records whether model was non-null when read.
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
                model.selectRed();
            }
            return;

        case 2:
            if (model != null)
            {
                flag = true;
            }
            if (flag)
            {
                model.selectBlue();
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
                model.selectGreen();
                return;
            }
            break;

        case 4:
            if (model != null)
            {
                flag = true;
            }
            if (flag)
            {
                model.selectYellow();
                return;
            }
            break;

        case 5:
            if (model != null)
            {
                flag = true;
            }
            if (flag)
            {
                model.selectBlack();
                return;
            }
            break;

        case 6:
            if (model != null)
            {
                flag = true;
            }
            if (flag)
            {
                model.selectWhite();
                return;
            }
            break;
        }
    }

    /**
     * Stores the model, raises bit 1 under the lock, then calls the base class's a(6) and e() with
     * the same id 6 that a(int, Object) accepts. Clicks read model when they happen, so a new
     * model takes effect on the next click without rebinding.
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
     * Sets the model when given id 6 and returns true; any other id returns false. A value for id
     * 6 that is not a DrawToolContract throws ClassCastException.
     */
    public boolean a(int i, Object obj)
    {
        if (6 == i)
        {
            setModel((DrawToolContract)obj);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The snapshot and the clear happen together under the lock, so bits raised by a setModel
     * after the snapshot stay set for the next pass. Worked: after construction the flags are 2
     * and setModel makes them 3; 3 & 2 is non-zero, so all six listeners are attached. A later
     * setModel leaves 1, 1 & 2 is zero, and nothing is reattached.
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
        if ((l & 2L) != 0L)
        {
            blackContainer.setOnClickListener(blackClickListener);
            blueContainer.setOnClickListener(blueClickListener);
            greenContainer.setOnClickListener(greenClickListener);
            redContainer.setOnClickListener(redClickListener);
            whiteContainer.setOnClickListener(whiteClickListener);
            yellowContainer.setOnClickListener(yellowClickListener);
            return;
        }
        return;
    }

    /**
     * Reports whether any dirty bit is still pending, including a model change in bit 1.
     */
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
     * Resets the flags to bit 2 alone instead of OR-ing, which drops a pending bit 1, then calls
     * the base class's e().
     */
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 2L;
        }
        e();
    }


}
