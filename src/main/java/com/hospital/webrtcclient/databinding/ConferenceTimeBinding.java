/*
 * Holds references to the views of a conference time header: a time text, a name row with a live
 * icon and name text, a call icon and a number text. It has no bound variables. The constructor
 * reads the views from a 7-slot array, with slot 0 as the root and slots 1 to 6 placed by
 * VIEW_IDS. dirtyFlags only tracks whether b() has run since the last invalidateAll().
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class ConferenceTimeBinding extends android.b.j
{

    private static final b_2 BINDINGS = null;
    private static final SparseIntArray VIEW_IDS;
    public final ImageView callImage;
    public final RelativeLayout confNameRelative;
    public final TextView confNameText;
    public final TextView confNumText;
    public final ImageView liveImage;
    private final ConstraintLayout rootLayout;
    public final TextView timeText;
    private long dirtyFlags;

    static
    {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.time_text, 1);
        VIEW_IDS.put(R.id.conf_name_relative, 2);
        VIEW_IDS.put(R.id.live_image, 3);
        VIEW_IDS.put(R.id.conf_name_text, 4);
        VIEW_IDS.put(R.id.call_image, 5);
        VIEW_IDS.put(R.id.conf_num_text, 6);
    }

    public ConferenceTimeBinding(@NonNull android.b.e bindingComponent, @NonNull View view)
    {
        super(bindingComponent, view, 0);
        dirtyFlags = -1L;
        Object bindings[] = a(bindingComponent, view, 7, BINDINGS, VIEW_IDS);
        callImage = (ImageView)bindings[5];
        confNameRelative = (RelativeLayout)bindings[2];
        confNameText = (TextView)bindings[4];
        confNumText = (TextView)bindings[6];
        liveImage = (ImageView)bindings[3];
        rootLayout = (ConstraintLayout)bindings[0];
        rootLayout.setTag(null);
        timeText = (TextView)bindings[1];
        a(view);
        invalidateAll();
    }

    /**
     * Returns true for every variable id and stores nothing; the class has no bindable variables.
     */
    public boolean a(int i, @Nullable Object obj)
    {
        return true;
    }

    /**
     * Only clears the flags under the lock; no view is updated from them.
     */
    protected void b()
    {
        synchronized (this)
        {
            long l = dirtyFlags;
            dirtyFlags = 0L;
        }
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
     * Sets bit 1, so c() reports pending work until the next b() clears it.
     */
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 1L;
        }
        e();
    }
}
