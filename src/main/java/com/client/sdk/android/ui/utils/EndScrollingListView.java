/*
 * Extends ListView so the list stays pinned to its last item while the user is at the bottom, and
 * stops following once they scroll away. It registers itself as its own scroll listener, tracks in
 * onScroll whether the last item is visible, and forwards every scroll event to a single outer
 * listener set by callers. scrollIfRequired runs after adapter data changes, after size changes,
 * and on the first layout after setAdapter when the end is not in view. It either turns on
 * always-scroll transcript mode and jumps to the last row, or turns transcript mode off. When
 * followingEnd is false, scrollIfRequired does nothing and onScroll leaves the end-tracking index
 * unchanged.
 */
package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EndScrollingListView extends ListView implements AbsListView.OnScrollListener {
    private boolean followingEnd;
    /**
     * -1 means the last item is not known to be visible. Any other value means the end is being
     * followed: it holds the item count seen in onScroll, or the last visible position after the
     * first layout.
     */
    private int followingEndIndex;
    /**
     * The one caller-supplied listener. Scroll events reach it only through this view's own
     * onScrollStateChanged and onScroll.
     */
    private OnScrollListener outerOnScrollListener;
    /**
     * Set by setAdapter and cleared by the next layoutChildren, so the initial scroll decision
     * runs once per adapter.
     */
    private boolean doScrollToEnd;

    public EndScrollingListView(Context context) {
        super(context);
        init();
    }

    public EndScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EndScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isFollowingEnd() {
        return followingEnd;
    }

    public void setFollowingEnd(boolean followingEnd) {
        this.followingEnd = followingEnd;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        doScrollToEnd = true;
        // Each call registers a new observer on the given adapter, so the adapter must be
        // non-null. Every data change then re-runs the follow check.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                scrollIfRequired();
            }
        });
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        if (doScrollToEnd) {
            // scroll end work only once after the adapter is set
            doScrollToEnd = false;
            // apply scrolling initial position value now when view children are available
            followingEndIndex = getLastVisiblePosition();
            // Example: with 50 items and position 9 last visible, 9 < 49, so the index stays 9 and
            // the list jumps to item 49. If item 49 is already visible, the index becomes -1 until
            // onScroll sees the end.
            if (followingEndIndex < getCount() - 1) {
                // only scroll if not already at the end
                scrollIfRequired();
            } else {
                followingEndIndex = -1;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the last row in view when the list is resized, provided the end is being followed.
        scrollIfRequired();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only this view itself is passed to the real ListView listener slot. Any other listener,
        // including null, replaces the stored outer one.
        if (listener == this) {
            super.setOnScrollListener(listener);
        } else {
            outerOnScrollListener = listener;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerOnScrollListener != null) {
            outerOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A visibleItemCount of 0 is skipped, so the follow state is not reset while nothing is
        // shown. Example: first 40, 10 visible and 50 total gives 50 >= 50, so the index becomes
        // 50. First 30 gives 40 < 50, so it becomes -1.
        if (followingEnd && visibleItemCount > 0) {
            if (followingEndIndex == -1) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // last item became visible enable end following (i.e. end is shown)
                    followingEndIndex = totalItemCount;
                }
            } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // last item still visible keep end following for layout size changes, scrolling, items added
                followingEndIndex = totalItemCount;
            } else {
                // last item not visible anymore
                followingEndIndex = -1;
            }
        }
        if (outerOnScrollListener != null) {
            outerOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void scrollIfRequired() {
        if (followingEnd) {
            if (followingEndIndex > -1) {
                setStackFromBottom(true);
                setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // The selection is posted with a short delay so it runs after the pending layout,
                // and getCount() is read when the Runnable runs, so it includes newly added items.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelection(getCount() - 1);
                    }
                }, 10); // 1/100 second
            } else {
                // The end is not being followed, so transcript mode is turned off and added items
                // no longer pull the list down.
                setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
            }
        }
    }

    private void init() {
        // Following is on by default. The view installs itself as listener here, since
        // setOnScrollListener only forwards this instance to the superclass.
        followingEnd = true;
        outerOnScrollListener = null;
        setOnScrollListener(this);

        followingEndIndex = -1;
        setStackFromBottom(true);
    }
}
