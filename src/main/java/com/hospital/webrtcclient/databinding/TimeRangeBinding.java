/*
 * Binds a time-range layout with five options (fifteen, thirty, onehour, oneday, twoday), each a
 * RelativeLayout holding an image and a small text, plus one large text view. The static table
 * assigns every view a slot, and the constructor casts each entry of the Object[] from a(...) to
 * its public field, with the root ConstraintLayout in slot 0. No binding variable is stored, and
 * dirty state is a single flag word guarded by the instance lock.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class TimeRangeBinding extends j {
    @Nullable
    private static final j.b_2 sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    /**
     * It starts at -1 so every bit is set and c() reports pending work even before markDirty runs.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final TextView fifteenSmallText;
    @NonNull
    public final TextView largeText;
    @NonNull
    public final TextView onedaySmallText;

    @NonNull
    public final TextView onehourSmallText;

    @NonNull
    public final TextView thirtySmallText;

    @NonNull
    public final TextView twodaySmallText;

    @NonNull
    public final ImageView fifteenImg;

    @NonNull
    public final ImageView onedayImg;

    @NonNull
    public final ImageView onehourImg;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView thirtyImg;

    @NonNull
    public final ImageView twodayImg;

    @NonNull
    public final RelativeLayout vFifteenSmall;

    @NonNull
    public final RelativeLayout vOnedaySmall;

    @NonNull
    public final RelativeLayout vOnehourSmall;

    @NonNull
    public final RelativeLayout vThirtySmall;

    @NonNull
    public final RelativeLayout vTwodaySmall;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each option takes three consecutive slots in the order container, image, text: fifteen
        // 1-3, thirty 4-6, onehour 7-9, oneday 10-12 and twoday 13-15. large_text takes slot 16.
        sViewsWithIds.put(R.id.v_fifteen_small, 1);
        sViewsWithIds.put(R.id.fifteen_img, 2);
        sViewsWithIds.put(R.id.fifteen_small_text, 3);
        sViewsWithIds.put(R.id.v_thirty_small, 4);
        sViewsWithIds.put(R.id.thirty_img, 5);
        sViewsWithIds.put(R.id.thirty_small_text, 6);
        sViewsWithIds.put(R.id.v_onehour_small, 7);
        sViewsWithIds.put(R.id.onehour_img, 8);
        sViewsWithIds.put(R.id.onehour_small_text, 9);
        sViewsWithIds.put(R.id.v_oneday_small, 10);
        sViewsWithIds.put(R.id.oneday_img, 11);
        sViewsWithIds.put(R.id.oneday_small_text, 12);
        sViewsWithIds.put(R.id.v_twoday_small, 13);
        sViewsWithIds.put(R.id.twoday_img, 14);
        sViewsWithIds.put(R.id.twoday_small_text, 15);
        sViewsWithIds.put(R.id.large_text, 16);
    }

    public TimeRangeBinding(@NonNull e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 17 is one more than the highest slot, 16, so a new view needs slot 17 and a higher count
        // here.
        Object[] bindings = a(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        // Fields are assigned in name order rather than slot order. When editing, match each cast
        // to its slot in sViewsWithIds; for example, onedayImg is slot 11, the middle of the
        // oneday group 10-12.
        this.fifteenImg = (ImageView) bindings[2];
        this.fifteenSmallText = (TextView) bindings[3];
        this.largeText = (TextView) bindings[16];
        this.onedayImg = (ImageView) bindings[11];
        this.onedaySmallText = (TextView) bindings[12];
        this.onehourImg = (ImageView) bindings[8];
        this.onehourSmallText = (TextView) bindings[9];
        this.thirtyImg = (ImageView) bindings[5];
        this.thirtySmallText = (TextView) bindings[6];
        this.twodayImg = (ImageView) bindings[14];
        this.twodaySmallText = (TextView) bindings[15];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.vFifteenSmall = (RelativeLayout) bindings[1];
        this.vOnedaySmall = (RelativeLayout) bindings[10];
        this.vOnehourSmall = (RelativeLayout) bindings[7];
        this.vThirtySmall = (RelativeLayout) bindings[4];
        this.vTwodaySmall = (RelativeLayout) bindings[13];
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
            // The flag is read under the same lock as the writes, since the JVM may split a plain
            // long write into two halves.
            return mDirtyFlags != 0L;
        }
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        // Every variable id is reported as handled, and nothing is stored.
        return true;
    }

}
