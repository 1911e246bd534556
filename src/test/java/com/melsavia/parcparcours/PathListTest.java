/*
 * Robolectric tests of the path list screen. Most of the tests first unpack a park zip from the
 * stub server into the app's base folder. The tests open PathListActivity with a parkcode extra,
 * idle the main looper, and read the season of the shown PathListFragment from its seasonKey
 * argument. They also turn the device with a configuration change and check the tabs, the rows and
 * the detail intents. The season tests write their own parks/saison/config.json and shift the
 * default time zone with pinToday, and restoreZone undoes that shift after every test.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dralanor.coffeeshop.crema.zip.Zip;
import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.activities.PathDetailActivity;
import com.melsavia.parcparcours.activities.PathListActivity;
import com.melsavia.parcparcours.fragment.PathListFragment;
import com.melsavia.parcparcours.listadapters.PathsListAdapter;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.model.Park;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PathListTest {
    /**
     * Captured when the test instance is built, before pinToday can change the default, so
     * restoreZone puts back the real zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Unpacks a park of the park server into the app's base folder, as a download leaves it. */
    static File install(String code) throws Exception {
        File base = ParcParcoursApplication.getAppContext().getFileSystem().getBaseDirectory();
        Zip.unpack("stubs/parkserver/zips/" + code + ".zip", base.getPath());
        return base;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static ActivityController<PathListActivity> open(String code) {
        Intent intent = new Intent().putExtra("parkcode", code);
        // setup() takes the activity through create, start and resume, so the list and the tabs
        // exist when it returns.
        return Robolectric.buildActivity(PathListActivity.class, intent).setup();
    }

    private static PathListFragment shown(PathListActivity activity) {
        // Idling runs pending main-thread work, such as the fragment transaction after a tab
        // change, so the lookup finds the current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (PathListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainRelativeLayout);
    }

    private static String season(PathListActivity activity) {
        return shown(activity).getArguments().getString("seasonKey");
    }

    private static Configuration landscape() {
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return config;
    }

    @Test
    public void oneSeasonShowsItsPathsWithoutTabsAndAfterTurning() throws Exception {
        install("falaises");
        ActivityController<PathListActivity> controller = open("falaises");
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, controller.get().getSupportActionBar().getNavigationMode());
        assertEquals("ete", season(controller.get()));

        // The change recreates the activity, and controller.get() then returns the new instance,
        // so the fragment is looked up again.
        controller.configurationChange(landscape());
        PathListFragment fragment = shown(controller.get());
        assertEquals(3, fragment.getListAdapter().getCount());
        // Position 2 is the third and last row, and all four of its icon views must be hidden.
        View row = fragment.getListAdapter().getView(2, null, fragment.getListView());
        assertEquals("PROMENADE DU BELVÉDÈRE", text(row, R.id.pathname));
        for (int id : new int[] {R.id.pathlist_activity_icon_primary, R.id.pathlist_activity_icon_secondary,
                R.id.pathlist_picto, R.id.pathlist_picto_background}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void severalSeasonsShowTabsRowsAndKeepTheChosenTabWhenTurned() throws Exception {
        install("montbrume");
        ActivityController<PathListActivity> controller = open("montbrume");
        ActionBar bar = controller.get().getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(2, bar.getTabCount());
        assertEquals("Summer", bar.getTabAt(0).getText());
        assertEquals("Winter", bar.getTabAt(1).getText());

        // Picks whichever tab is not selected (0 gives 1, and 1 gives 0), so the selection changes
        // whatever the default tab is.
        int other = 1 - bar.getSelectedNavigationIndex();
        bar.selectTab(bar.getTabAt(other));
        String chosen = season(controller.get());
        // Each tab's tag holds the season key that is handed to the fragment it shows.
        assertEquals(bar.getTabAt(other).getTag(), chosen);

        controller.configurationChange(landscape());
        PathListActivity turned = controller.get();
        assertEquals(other, turned.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(chosen, season(turned));

        // Goes back to tab 0, Summer, so the rows checked below belong to the ete season.
        turned.getSupportActionBar().selectTab(turned.getSupportActionBar().getTabAt(0));
        PathListFragment fragment = shown(turned);
        ListAdapter adapter = fragment.getListAdapter();
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(1, null, fragment.getListView());
        assertEquals("SENTIER DES CRÊTES", text(row, R.id.pathname));
        assertEquals("4.2 km", text(row, R.id.lengthview));
        assertEquals("1 h 30", text(row, R.id.timeview));
        assertEquals("Intermediate", text(row, R.id.pathdifficulty));
        for (int id : new int[] {R.id.pathlist_activity_icon_primary, R.id.pathlist_activity_icon_secondary, R.id.pathlist_picto}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
            assertNotNull(((ImageView) row.findViewById(id)).getDrawable());
        }
        assertTrue(((ImageView) row.findViewById(R.id.pathlistpicture)).getDrawable() instanceof BitmapDrawable);
        View second = adapter.getView(2, null, fragment.getListView());

        // Clicking row 1 (position 1, id 1) must start PathDetailActivity with the park, path and
        // season ids; the row at position 2 must give isMobile false.
        fragment.getListView().performItemClick(row, 1, 1);
        Intent detail = shadowOf(turned).getNextStartedActivity();
        assertEquals(PathDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("montbrume", detail.getStringExtra("parkId"));
        assertEquals("montbrume-1", detail.getStringExtra("pathId"));
        assertEquals("ete", detail.getStringExtra("seasonKey"));
        assertTrue(detail.getBooleanExtra("isMobile", false));
        fragment.getListView().performItemClick(second, 2, 2);
        assertFalse(shadowOf(turned).getNextStartedActivity().getBooleanExtra("isMobile", true));
    }

    @Test
    public void recycledRowOfAPathWithAnUnknownMeanAndNoThumbnailShowsNeither() throws Exception {
        install("montbrume");
        // The config object from getPaths is edited only in memory, and the adapter built below
        // reads this same object, so no file is rewritten.
        JSONObject config = ParcParcoursApplication.getAppContext().getPaths("montbrume");
        JSONObject list = config.getJSONObject("donnees").getJSONObject("ete").getJSONObject("liste");
        // The copy is made through toString, so montbrume-9 gets its own object with montbrume-1's
        // fields plus discoveryMean audio, and montbrume-1 stays unchanged.
        list.put("montbrume-9", new JSONObject(list.getJSONObject("montbrume-1").toString()).put("discoveryMean", "audio"));
        PathListActivity activity = open("montbrume").get();
        PathsListAdapter adapter = new PathsListAdapter(config, activity.getLayoutInflater(), "montbrume", "ete");
        // Row 1 gets a picture first, so the reuse below must clear that picture rather than leave
        // it behind.
        View row = adapter.getView(1, null, shown(activity).getListView());
        assertNotNull(((ImageView) row.findViewById(R.id.pathlistpicture)).getDrawable());
        // Passing row as convertView for the last position must return the same view, now with the
        // picto, its background and the picture all cleared.
        assertEquals(row, adapter.getView(adapter.getCount() - 1, row, shown(activity).getListView()));
        assertEquals(View.GONE, row.findViewById(R.id.pathlist_picto).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pathlist_picto_background).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.pathlistpicture)).getDrawable());
    }

    /** Shifts the default time zone so the app's local time is the 15th of this month at noon, far from New Year. */
    private static LocalDate pinToday() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // withHour(12) keeps now's minutes and seconds, so the offset is the gap from now to the
        // 15th at 12:mm UTC. At 08:20 on the 3rd the gap is 12 days 4 hours, and the local clock
        // then reads the 15th at 12:20.
        long noon15 = now.withDayOfMonth(15).withHour(12).toInstant().toEpochMilli();
        // The gap is at most about 16.5 days, some 1.43 billion ms, so it fits the int raw offset
        // that SimpleTimeZone takes.
        TimeZone.setDefault(new SimpleTimeZone((int) (noon15 - now.toInstant().toEpochMilli()), "pinned"));
        // From the 15th, moving 10 days either way stays in the same month, so the test dates
        // never cross New Year by accident.
        return LocalDate.of(now.getYear(), now.getMonth(), 15);
    }

    private static void writeSeasons(LocalDate start, LocalDate end) throws Exception {
        File park = new File(ParcParcoursApplication.getAppContext().getFileSystem().getBaseDirectory(), "parks/saison");
        park.mkdirs();
        // A null date is concatenated as the text null, which is how the test writes unreadable
        // dates; ete lists one path and hiver lists two.
        String json = "{\"donnees\":{\"parc\":{\"hiver_debut_date\":\"" + start + "\",\"hiver_fin_date\":\"" + end + "\"},"
                + "\"ete\":{\"nom\":{\"fr\":\"Été\",\"en\":\"Summer\"},\"liste\":{\"saison-1\":{}}},"
                + "\"hiver\":{\"nom\":{\"fr\":\"Hiver\",\"en\":\"Winter\"},\"liste\":{\"saison-2\":{},\"saison-3\":{}}}}}";
        Files.write(new File(park, "config.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void winterTabBetweenTheWinterDatesAcrossNewYearAndSummerOtherwise() throws Exception {
        LocalDate today = pinToday();
        // winters that cross New Year (start later in the year than the end): begun this year, begun last year
        writeSeasons(today.minusDays(5), today.minusDays(10).plusYears(1));
        assertEquals("hiver", season(open("saison").get()));
        // Starts ten days ahead but last year and ends in five days, so the winter that began last
        // year is still running.
        writeSeasons(today.plusDays(10).minusYears(1), today.plusDays(5));
        assertEquals("hiver", season(open("saison").get()));
        // ended five days ago, starts again in five days
        writeSeasons(today.plusDays(5).minusYears(1), today.minusDays(5));
        assertEquals("ete", season(open("saison").get()));
        // unreadable dates fall back to summer
        writeSeasons(null, null);
        assertEquals("ete", season(open("saison").get()));
    }

    @Test
    public void parkPathCountFollowsTheCurrentSeason() throws Exception {
        LocalDate today = pinToday();
        // The activity is only built, not set up, and serves as the Context that formats the count
        // string.
        ParkListActivity context = Robolectric.buildActivity(ParkListActivity.class).get();
        // A winter from yesterday to tomorrow counts hiver's two paths, while one starting
        // tomorrow leaves summer's single path.
        writeSeasons(today.minusDays(1), today.plusDays(1));
        assertEquals("2 winter paths", newPark().getPathCountString(context));
        writeSeasons(today.plusDays(1), today.plusDays(2));
        assertEquals("1 summer paths", newPark().getPathCountString(context));
    }

    private static Park newPark() {
        return new Park("Parc Saison", "saison", "s.jpg", "Parc", "Saison", "1", "1");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
