/*
 * Wraps GridLayoutManager so that an IndexOutOfBoundsException thrown during layout or horizontal
 * scrolling is printed and dropped instead of crashing the app, and turns off predictive item
 * animations. The constructors only forward to the matching GridLayoutManager constructors.
 */
package com.fendabex.nbalivestream.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {
    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
    public RecyclerViewNoBugGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /*swallows java.lang.IndexOutOfBoundsException: Inconsistency detected. Invalid view holder adapter position
     * */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the layout pass throws, the stack trace is printed and the method returns normally,
        // so the RecyclerView keeps running.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            // Returning 0 tells RecyclerView that no distance was scrolled for this dx.
            return 0;
        }
    }
    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive item animations
     * need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
