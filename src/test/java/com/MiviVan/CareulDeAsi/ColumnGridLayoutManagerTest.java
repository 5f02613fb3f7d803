package com.MiviVan.CareulDeAsi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    private static final int INITIAL_SPAN_COUNT = 3;

    /**
     * 900 x 600 px at mdpi: the column width sought is 600 / 3 = 200 px. Across 900 px, 3 spans
     * give 300 (off by 100), 4 give 225 (25), 5 give 180 (20) and 6 give 150 (50), so 5 it is.
     * Attached again, it sums the same way.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp-large-mdpi")
    public void aLargeScreenGetsTheSpanCountNearestTheDesiredColumnWidth() {
        RecyclerView list = attachedList();
        assertEquals(900, list.getWidth());
        assertEquals(5, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());

        Activity activity = (Activity) list.getContext();
        activity.setContentView(new View(activity));
        activity.setContentView(list);
        Host.idle();
        assertEquals(5, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    /**
     * The same sums on this 640 x 360 px screen would give 5 (120 px sought; 5 spans give 128), so
     * only the small-screen rule keeps 3.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-normal-mdpi")
    public void aNormalScreenKeepsTheSpanCount() {
        RecyclerView list = attachedList();
        assertEquals(640, list.getWidth());
        assertEquals(INITIAL_SPAN_COUNT, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    private static RecyclerView attachedList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new ColumnGridLayoutManager(activity, INITIAL_SPAN_COUNT));
        activity.setContentView(list);  // Attaches it: onAttachedToWindow, then the global layout
        Host.idle();
        return list;
    }
}
