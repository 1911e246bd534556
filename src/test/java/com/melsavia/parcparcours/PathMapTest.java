/*
 * Robolectric tests of the map screen for path montbrume-1 of the installed montbrume park, opened
 * with the same extras that PathDetailActivity sends. open keeps the activity, its mainLayout, and
 * the MapWidget found as that layout's first child. tap converts map coordinates to screen
 * coordinates and sends a down and an up to the widget. popup looks for a MapPopupView among the
 * layout's children.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ls.widgets.map.MapWidget;
import com.melsavia.parcparcours.activities.Help;
import com.melsavia.parcparcours.activities.POIDetail;
import com.melsavia.parcparcours.activities.PathMapActivity;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.view.MapPopupView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathMapTest {
    private Activity map;
    private ViewGroup layout;
    private MapWidget widget;

    @Before
    public void setUp() throws Exception {
        PathListTest.install("montbrume");
    }

    private void open(boolean mobile) {
        Intent intent = new Intent().putExtra("parkId", "montbrume").putExtra("pathId", "montbrume-1")
                .putExtra("seasonKey", "ete").putExtra("isMobile", mobile);
        map = Robolectric.buildActivity(PathMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        layout = (ViewGroup) map.findViewById(R.id.mainLayout);
        widget = (MapWidget) layout.getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys, and the events go straight
        // to the widget rather than through the activity.
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the map point (x, y) where the widget shows it. */
    private void tap(int x, int y) {
        // A screen position is the map position times the scale, minus the scroll. At the start,
        // with scale 2 centred on (260, 200), map x 420 lands at 840 - (520 - width/2) = 320 +
        // width/2.
        float sx = x * widget.getScale() - widget.getScrollX();
        float sy = y * widget.getScale() - widget.getScrollY();
        touch(MotionEvent.ACTION_DOWN, sx, sy);
        touch(MotionEvent.ACTION_UP, sx, sy);
    }

    private MapPopupView popup() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MapPopupView) {
                return (MapPopupView) layout.getChildAt(i);
            }
        }
        // Null means no popup is on screen.
        return null;
    }

    private String tooltip() {
        return ((TextView) popup().findViewById(R.id.map_popup_text)).getText().toString();
    }

    @Test
    public void mapZoomsToTheOriginAndTapsShowEachPointsTitles() {
        open(false);
        // The widget starts at scale 2 with the map point (260, 200) at its centre, so scroll plus
        // half the size is 520 across and 400 down.
        assertEquals(2f, widget.getScale(), 0f);
        assertEquals(260 * 2, widget.getScrollX() + widget.getWidth() / 2);
        assertEquals(200 * 2, widget.getScrollY() + widget.getHeight() / 2);

        tap(200, 160);
        assertEquals("North Lookout / Shepherds' Cairn", tooltip());
        // A 40 px drag of the map must move the open popup by the same 40 px, which shows in its
        // left padding.
        int left = popup().getPaddingLeft();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        touch(MotionEvent.ACTION_UP, 140, 100);
        assertEquals(left + 40, popup().getPaddingLeft());
        tap(420, 300);
        assertEquals("Cold Spring", tooltip());
        tap(610, 430);
        assertEquals("Mist Hut", tooltip());
        // A tap away from every point must close the popup and open nothing.
        tap(10, 10);
        assertNull(popup());
        assertNull(shadowOf(map).getNextStartedActivity());

        map.findViewById(R.id.HelpButton).performClick();
        assertEquals(Help.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnADotOfAMobilePathOpensItsPoiPage() {
        open(true);
        // On a mobile path, the point at (420, 300) opens POIDetail for poi 2 instead of a popup,
        // with the URL that getPOIURL builds for that id.
        tap(420, 300);
        assertNull(popup());
        Intent poi = shadowOf(map).getNextStartedActivity();
        assertEquals(POIDetail.class.getName(), poi.getComponent().getClassName());
        assertEquals("2", poi.getStringExtra("poiId"));
        assertEquals("montbrume-1", poi.getStringExtra("pathId"));
        assertEquals("montbrume", poi.getStringExtra("parkId"));
        assertEquals("ete", poi.getStringExtra("seasonKey"));
        assertEquals(ParcParcoursApplication.getAppContext().getPOIURL("montbrume", "montbrume-1", 2L), poi.getStringExtra("poiUrl"));
    }

    @Test
    public void mapOfAParkWhoseConfigCannotBeReadOpensWithNoPoints() throws Exception {
        File config = new File(ParcParcoursApplication.getAppContext().getFileSystem().getBaseDirectory(), "parks/montbrume/config.json");
        // A lone brace is invalid JSON; the map must still open, and a tap where Cold Spring sits
        // must give neither a popup nor a page.
        Files.write(config.toPath(), "{".getBytes(StandardCharsets.UTF_8));
        open(false);
        tap(420, 300);
        assertNull(popup());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void helpScreenShowsTheHelpText() {
        Activity help = Robolectric.buildActivity(Help.class).setup().get();
        // The help layout is expected to be a scroll container under android.R.id.content whose
        // first child holds the text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }
}
