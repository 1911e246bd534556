/*
 * Checks that the options menu's language item switches a screen between French and English. The
 * item's title names the other language, choosing it finishes the screen and starts the same class
 * again, and the rebuilt screen shows its button text in the new language. The default Locale is
 * saved for each test and restored afterwards, so a switch cannot carry over into later tests.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;

import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.activities.PathMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Picks the options menu's language item; returns the screen started again in its place. */
    private static <T extends Activity> T switchLanguage(T screen, String itemTitle) {
        // The screen fills a fresh RoboMenu through its own onCreateOptionsMenu.
        Menu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        // The item's title names the language it switches to.
        assertEquals(itemTitle, menu.findItem(R.id.language).getTitle().toString());
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.language)));
        assertTrue(screen.isFinishing());
        // The intent the finishing screen started to relaunch itself.
        Intent again = shadowOf(screen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) screen.getClass();
        assertEquals(type.getName(), again.getComponent().getClassName());
        // Building from that intent carries its extras into the new screen, which the map screen
        // needs.
        return Robolectric.buildActivity(type, again).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void languageItemSwitchesAScreenBetweenFrenchAndEnglish() throws Exception {
        // Puts montbrume's files in place with PathListTest's helper.
        PathListTest.install("montbrume");
        // The park, path and season extras that the map screen reads.
        Intent intent = new Intent().putExtra("parkId", "montbrume").putExtra("pathId", "montbrume-1").putExtra("seasonKey", "ete");
        PathMapActivity map = Robolectric.buildActivity(PathMapActivity.class, intent).setup().get();
        assertEquals("Help", text(map, R.id.HelpButton));
        map = switchLanguage(map, "Français");
        assertEquals("Aide", text(map, R.id.HelpButton));
        map = switchLanguage(map, "English");
        assertEquals("Help", text(map, R.id.HelpButton));
    }

    @Test
    public void languageItemSwitchesTheParkListToo() {
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class).setup().get();
        assertEquals("Edit", text(list, R.id.editButton));
        list = switchLanguage(list, "Français");
        assertEquals("Modifier", text(list, R.id.editButton));
        list = switchLanguage(list, "English");
        assertEquals("Edit", text(list, R.id.editButton));
    }
}
