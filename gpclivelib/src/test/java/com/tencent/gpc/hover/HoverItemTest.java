/*
 * Checks HoverItem, a view shown in its own window, under Robolectric. setUp shows a 100 by 100
 * draggable item with id 7 that records click and drag callbacks into events. It also computes the
 * largest offsets from the display centre that keep the item fully on the display. The tests feed
 * MotionEvents straight to the view and check positions, callbacks, reclamping after a size
 * change, view replacement and the need for an Activity context.
 */
package com.tencent.gpc.hover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gpclivelib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A hover window shown, dragged within the display and clicked. */
@RunWith(RobolectricTestRunner.class)
public class HoverItemTest {
    private ActivityController<Activity> activityController;
    private Activity activity;
    private View view;
    private HoverItem item;
    /**
     * Callback names, in the order they fire.
     */
    private final List<String> events = new ArrayList<>();
    private int maxX;
    private int maxY;

    @Before
    public void setUp() {
        // Clears library statics so state from an earlier test does not carry over.
        TestSupport.resetStatics();
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        view = new View(activity);
        item = new HoverItem(activity, view, false);
        item.setSize(100, 100);
        item.setDraggable(true);
        item.setId(7);
        item.setOnClickListener(id -> events.add("click " + id));
        item.setOnDragListener(new HoverItem.OnDragListener() {
            @Override
            public void onDragging() {
                events.add("dragging");
            }

            @Override
            public void onDraggingEnd() {
                events.add("end");
            }

            @Override
            public void onDraggingStart() {
                events.add("start");
            }
        });
        item.show();
        // Runs the queued work that attaches the view's window.
        shadowOf(Looper.getMainLooper()).idle();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(display);
        // On a 1080 px wide display: (1080 - 100) / 2 = 490, the furthest the item's centre may
        // sit from the display centre.
        maxX = (display.x - 100) / 2;
        maxY = (display.y - 100) / 2;
    }

    private void touch(int action, float x, float y) {
        touch(view, action, x, y);
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        // Returns the event to the pool once dispatch is done.
        event.recycle();
    }

    @Test
    public void dragStaysWithinTheDisplay() {
        assertTrue(view.isAttachedToWindow());
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 30, 0);       // one axis: moves, starts no drag
        assertEquals(new Point(30, 0), item.getPosition());
        assertTrue(events.isEmpty());
        // A move on both axes starts the drag. The far move is clamped to (maxX, -maxY), so
        // positions keep the sign of the finger's offset.
        touch(MotionEvent.ACTION_MOVE, 5000, -5000);
        touch(MotionEvent.ACTION_UP, 5000, -5000);
        assertEquals(new Point(maxX, -maxY), item.getPosition());
        // One start, one dragging for the single two-axis move, and one end on release; the
        // earlier one-axis move produced none.
        assertEquals(List.of("start", "dragging", "end"), events);
    }

    @Test
    public void releaseWithinFivePixelsIsAClick() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 13, 13);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // (3,3) from the down point is about 4.2 px away and clicks; (4,3) is exactly 5 px away
        // and does not, so the bound is strict.
        touch(MotionEvent.ACTION_UP, 14, 13);
        assertEquals(List.of("click 7"), events);
    }

    @Test
    public void orientationChangeReclampsAndViewsCanBeReplaced() {
        item.setPosition(maxX, 0);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // Halving the width qualifier shrinks the real display, so an item at the old right limit
        // must be pulled in.
        RuntimeEnvironment.setQualifiers("w" + (size.x / 2) + "dp-h" + size.y + "dp");
        item.fixOrientationChanged();
        display.getRealSize(size);
        // The size is read again; the item now sits at the new, smaller limit.
        assertEquals((size.x - 100) / 2, item.getPosition().x);
        assertTrue(item.getPosition().x < maxX);

        View other = new View(activity);
        // The old view detaches once the looper runs; the new one keeps the id and the click
        // listener.
        item.replaceView(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isAttachedToWindow());
        assertTrue(other.isAttachedToWindow());
        touch(other, MotionEvent.ACTION_DOWN, 10, 10);
        touch(other, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of("click 7"), events);
        item.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isAttachedToWindow());
    }

    @Test
    public void laterItemsAreClampedBeforeShowAndJoinTheirOwnActivity() {
        // The second item has never been shown, yet setPosition clamps it at once.
        HoverItem second = new HoverItem(activity, new View(activity), false);
        second.setPosition(5000, 0);       // wrap content: half the display width, plus one
        assertEquals(new Point(maxX + 51, 0), second.getPosition());

        item.hide();
        // The first activity is destroyed so the next item cannot reuse its window.
        activityController.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        View nextView = new View(next);
        new HoverItem(next, nextView, false).show();
        shadowOf(Looper.getMainLooper()).idle();
        // The item's window takes the token of the Activity it was built with.
        assertEquals(next.getWindow().getAttributes().token,
                ((WindowManager.LayoutParams) nextView.getLayoutParams()).token);
    }

    @Test
    public void inAppItemNeedsAnActivity() {
        try {
            // An application context is refused with an AssertionError that carries this message.
            new HoverItem(activity.getApplicationContext(), new View(activity), false);
            fail("accepted an application context");
        } catch (AssertionError expected) {
            assertEquals("in app hover context not Activity", expected.getMessage());
        }
    }
}
