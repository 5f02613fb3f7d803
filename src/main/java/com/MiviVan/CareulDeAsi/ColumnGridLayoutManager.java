/*
 * Grid layout manager that picks its column count from the RecyclerView's width on large screens
 * and keeps the constructor's count elsewhere. The count is recomputed each time the view is
 * attached. If the view has no width yet, a one-shot global layout listener recomputes it once
 * layout is done. The view is held weakly and cleared on detach, so while detached the computation
 * falls back to the initial count.
 */
package com.MiviVan.CareulDeAsi;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak so the manager does not keep a detached view alive; it holds null until attach and
     * after detach.
     */
    protected WeakReference<RecyclerView> recyclerView;
    /**
     * Mirrors the last count passed to setSpanCount.
     */
    protected int spanCount;
    /**
     * The count given at construction: each recount starts from it, so it gives the same count.
     */
    protected final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initialSpanCount = spanCount;
        recyclerView = new WeakReference<RecyclerView>(null);
    }

    /**
     * On a large screen the target column width is the smallest screen width in pixels divided by
     * the initial count. Example: initial 2 and smallest width 1200 px give a target of 600; on a
     * 2000 px view, 2 columns give 1000 (diff 400) and 3 give 666 (diff 66). Then 4 give 500 (diff
     * 100), which is worse than 66, so 3 is returned.
     */
    protected final int computeSpanCount(int initialSpanCount) {
        RecyclerView rv = recyclerView.get();
        if (rv == null) {
            return initialSpanCount;
        } else  if (rv.getWidth() == 0) {
            // Not laid out yet: recompute the span count once the layout is done.
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(rv));
            return initialSpanCount;
        } else {
            Context context = rv.getContext();
            if (ScreenUtils.isLargeScreen(context)) {
                int width = rv.getWidth();
                int desiredThumbWidth = ScreenUtils.getSmallestWidthPixels(context) / initialSpanCount;
                int approximateSpanCount = initialSpanCount;
                int diff, diffAbsMin = Integer.MAX_VALUE, diffAbsPrevious = Integer.MAX_VALUE;
                // Try up to nine larger span counts and keep the one whose column width is
                // closest to the desired width; stop as soon as the difference grows again.
                for (int i = 0; i < 9; i++) {
                    int n = initialSpanCount + i;
                    diff = Math.abs(width / n - desiredThumbWidth);
                    if (diff < diffAbsMin) {
                        diffAbsMin = diff;
                        approximateSpanCount = n;
                    } else if (diff > diffAbsPrevious) {
                        return approximateSpanCount;
                    }
                    diffAbsPrevious = diff;
                }
                return approximateSpanCount;
            } else {
                rv.getWidth();
                return initialSpanCount;
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = new WeakReference<RecyclerView>(view);
        // Starts from the count given at construction, not from the last count set.
        setSpanCount(computeSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Runs once: it unregisters itself before recomputing, using the older method name below Jelly
     * Bean.
     */
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Casts the view's layout manager back, so it must still be a GridLayoutManager when
            // layout finishes.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanCount(computeSpanCount(initialSpanCount));
        }
    }
}
