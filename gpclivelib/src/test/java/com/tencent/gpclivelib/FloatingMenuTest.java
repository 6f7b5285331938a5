/*
 * Exercises FloatingMenu as a game does: an entry window whose click opens a submenu window on its
 * right or left, and closes it again. setUp registers a listener that records which button was
 * clicked, reads the three windows' views from private fields, and shows the menu. The tests check
 * alpha and button state across expand and collapse, drag clamping and which side the submenu
 * opens on, the 15 second auto-collapse, and hide.
 */
package com.tencent.gpclivelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gpc.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The floating menu as a game shows it and a player uses it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    private Activity activity;
    private FloatingMenu menu;
    private View entry;
    private View right;
    private View left;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new FloatingMenu(activity);
        menu.setClickListener(new FloatingMenu.ClickListener() {
            @Override
            public void onClickLive() {
                clicks.add("live");
            }

            @Override
            public void onClickCamera() {
                clicks.add("camera");
            }

            @Override
            public void onClickVoice() {
                clicks.add("voice");
            }
        });
        // Read from private fields so the tests can inspect windows the menu adds on its own.
        entry = TestSupport.get(menu, "mEntryView");
        right = TestSupport.get(menu, "mSubMenuViewRight");
        left = TestSupport.get(menu, "mSubMenuViewLeft");
        menu.show();
        // Runs the queued work that attaches the entry window.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickEntry() {
        entry.findViewById(R.id.btn_entry).performClick();
        idle();
    }

    /**
     * The window's x from its WindowManager layout params, compared below with dimension
     * resources.
     */
    private static int x(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Events go to the entry button itself, which handles the drag.
        entry.findViewById(R.id.btn_entry).dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void entryExpandsToTheRightAndButtonsReachTheListener() {
        assertTrue(entry.isAttachedToWindow());
        // The collapsed entry is half transparent and the REC icon is hidden.
        assertEquals(0.5f, entry.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.rec_icon).getVisibility());

        // State set while collapsed is applied to the submenu when it opens.
        menu.setBtnLive(true);
        menu.setBtnVoice(false);
        menu.setViewersText("12");
        menu.setIconRec(true);
        clickEntry();

        assertTrue(right.isAttachedToWindow());
        assertFalse(left.isAttachedToWindow());
        assertEquals(1.0f, entry.getAlpha(), 0f);
        // With the entry still at its start position, the right submenu sits at dp_submenu_offset.
        assertEquals(Utils.getDp("dp_submenu_offset"), x(right));
        assertTrue(right.findViewById(R.id.btn_live).isSelected());
        assertFalse(right.findViewById(R.id.btn_voice).isSelected());
        assertEquals("12", ((TextView) right.findViewById(R.id.viewers_text)).getText().toString());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.rec_icon).getVisibility());

        // while expanded, state changes show at once
        menu.setBtnCamera(true);
        menu.setViewersText("13");
        assertTrue(right.findViewById(R.id.btn_camera).isSelected());
        assertEquals("13", ((TextView) right.findViewById(R.id.viewers_text)).getText().toString());

        right.findViewById(R.id.btn_live).performClick();
        right.findViewById(R.id.btn_camera).performClick();
        right.findViewById(R.id.btn_voice).performClick();
        assertEquals(List.of("live", "camera", "voice"), clicks);

        // A second entry click collapses the menu and restores the half alpha.
        clickEntry();
        assertFalse(right.isAttachedToWindow());
        assertEquals(0.5f, entry.getAlpha(), 0f);
    }

    @Test
    public void dragMovesTheClampedEntryAndTheMenuOpensLeftOfIt() {
        clickEntry();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(display);
        // Largest entry x that keeps the entry fully on the display.
        int maxX = (display.x - entry.getWidth()) / 2;

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 103, 100);      // within 5 px: still expanded
        assertTrue(right.isAttachedToWindow());
        // A far move drags the entry. The release collapses the submenu and leaves the entry
        // clamped at the right edge, with no button click recorded.
        touch(MotionEvent.ACTION_MOVE, 5000, 100);
        touch(MotionEvent.ACTION_UP, 5000, 100);
        assertFalse("a drag collapses", right.isAttachedToWindow());
        assertEquals(maxX, x(entry));
        assertTrue(clicks.isEmpty());

        clickEntry();
        // Opened at the right edge, the submenu goes left, offset by dp_submenu_offset_left from
        // the entry's x.
        assertTrue(left.isAttachedToWindow());
        assertEquals(maxX + Utils.getDp("dp_submenu_offset_left"), x(left));
    }

    @Test
    public void fifteenSecondsWithoutAClickCollapse() {
        clickEntry();
        // Ten seconds, a click, then ten more keeps the menu open 20 seconds after opening. Six
        // more seconds, 16 after the click, passes 15 and collapses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        right.findViewById(R.id.btn_voice).performClick();   // a click restarts the timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(right.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(right.isAttachedToWindow());
        assertEquals(0.5f, entry.getAlpha(), 0f);
    }

    @Test
    public void hideRemovesBothWindows() {
        clickEntry();
        // Hidden while expanded, so both windows have to go.
        menu.hide();
        idle();
        assertFalse(entry.isAttachedToWindow());
        assertFalse(right.isAttachedToWindow());
    }
}
