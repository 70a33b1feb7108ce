package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by any registry): a
 * layout around one content view (a list). Pulling down while the content is at its top, far
 * enough, starts a refresh (OnRefreshListener); pulling up at its bottom, or scrolling to its end
 * with auto load-more, starts a load-more (OnLoadMoreListener). The content then stays moved by
 * the height of a plain progress header or footer until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private enum State { NONE, PULL_DOWN, PULL_UP, REFRESHING, LOADING }

    private final int touchSlop;
    private final int indicatorHeight;
    private final ProgressBar header;
    private final ProgressBar footer;
    private View content;
    private State state = State.NONE;
    private float downY;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = indicator(Gravity.TOP);
        footer = indicator(Gravity.BOTTOM);
    }

    private ProgressBar indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, indicatorHeight, gravity | Gravity.CENTER_HORIZONTAL));
        return bar;
    }

    private View content() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) content = child;
            }
        }
        return content;
    }

    private boolean loadMoreAllowed() {
        return enableLoadMore && !noMoreData && state == State.NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
    }

    /** A drag of dy from the touch-down becomes a pull when the content can go no further that way. */
    private boolean startPull(float dy) {
        View c = content();
        if (c == null || state != State.NONE) return false;
        if (dy > touchSlop && enableRefresh && !c.canScrollVertically(-1)) {
            state = State.PULL_DOWN;
        } else if (dy < -touchSlop && loadMoreAllowed() && !c.canScrollVertically(1)) {
            state = State.PULL_UP;
        }
        return state != State.NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // reached when the content takes no touches itself, e.g. an empty list
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (state == State.NONE && ev.getActionMasked() == MotionEvent.ACTION_MOVE) startPull(ev.getY() - downY);
        if (state != State.PULL_DOWN && state != State.PULL_UP) return state == State.NONE;
        // half the finger's way, as a drag with some resistance
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(state == State.PULL_DOWN ? Math.max(0, offset) : Math.min(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
                if (state == State.PULL_DOWN && offset >= indicatorHeight) {
                    startRefresh();
                } else if (state == State.PULL_UP && -offset >= indicatorHeight) {
                    startLoadMore();
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        View c = content();
        // auto load-more: a scroll of the content that ends at its bottom
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && enableAutoLoadMore && loadMoreAllowed() && c != null
                && c.canScrollVertically(-1) && !c.canScrollVertically(1)) {
            // This check runs only when the finger lifts, so a fling that reaches the end
            // afterwards starts nothing, while the library also starts a load-more when a scroll
            // or fling reaches it.
            startLoadMore();
        }
        return handled;
    }

    private void moveContent(float offset) {
        content().setTranslationY(offset);
        header.setVisibility(offset > 0 ? VISIBLE : GONE);
        footer.setVisibility(offset < 0 ? VISIBLE : GONE);
    }

    private void startRefresh() {
        state = State.REFRESHING;
        moveContent(indicatorHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = State.LOADING;
        moveContent(-indicatorHeight);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    private void reset() {
        state = State.NONE;
        // The content jumps back with no animation, where the library slides it back into place.
        if (content() != null) moveContent(0);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // as in the library: a load-more listener turns load-more on unless the app set it itself
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    /** Ends a refresh after the given delay; success only tells how it ended, both close it. */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            if (state == State.REFRESHING) reset();
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        post(() -> {
            if (state == State.LOADING) reset();
        });
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }
}
