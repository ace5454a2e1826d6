/*
 * Robolectric test of PagedView's paging, driven by touch drags on a 300×400 view over a five-page
 * adapter. drag sends a down, two moves and an up from 80% of the width, spaced by stepMs so the
 * speed varies, then lets the view settle. Checks cover snapping back, the first-page edge, one
 * page per fling and which pages keep views.
 */
package com.elrerex.tool.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagedViewTest {

    /** Drags from 80% of the width to the given fraction, one event every stepMs. */
    private static void drag(PagedView view, float toFraction, long stepMs) {
        float w = view.getWidth();
        // For toFraction 0.6 on 300 px: 240, 210, 180, 180, a 60-pixel drag leftwards; the up
        // repeats the last point.
        float[] xs = {0.8f * w, (0.8f + toFraction) / 2 * w, toFraction * w, toFraction * w};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, stepMs * i, action, xs[i], 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shortSlowDragSnapsBackFlingTurnsOnePageAndOnlyNeighboursStayAttached() {
        PagedView view = new PagedView(RuntimeEnvironment.getApplication());
        view.setAdapter(new PagedViewAdapter() {
            public int getCount() { return 5; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                text.setText("page " + position);
                return text;
            }
        });
        List<String> changes = new ArrayList<String>();
        view.setOnPageChangedListener((oldPage, newPage) -> changes.add(oldPage + ">" + newPage));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);

        // 60 px, a fifth of the width, over 900 ms is too short and slow to turn a page.
        drag(view, 0.6f, 300);
        assertEquals(0, view.getCurrentPage());
        drag(view, 1.0f, 10); // nothing before the first page
        assertEquals(0, view.getCurrentPage());

        // Each 120-pixel drag in 30 ms turns one page, 0 to 1 and then 1 to 2.
        drag(view, 0.4f, 10);
        drag(view, 0.4f, 10);
        assertEquals("[0>1, 1>2]", changes.toString());
        // The current page sits at the left edge, the next is built, and page 0, two away, has no
        // view.
        assertEquals(0, view.getPageView(2).getLeft());
        assertEquals("page 3", ((TextView) view.getPageView(3)).getText().toString());
        assertNull(view.getPageView(0));
    }
}
