/*
 * Robolectric tests of the splash screen and the park list, built on ParkAppTest helpers that
 * control the stub server and the network, unpack parks and wait for asynchronous work. The splash
 * tests check where the app goes when online, when offline with downloaded parks, and when offline
 * with none. The list tests check row order and content, search filtering and deletion in edit
 * mode.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.activities.SplashScreenActivity;
import com.melsavia.parcparcours.download.DownloadState;
import com.melsavia.parcparcours.model.internal.ParkListSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndParkListTest extends ParkAppTest {

    /** Starts the splash and returns the screen it opened once it finished. */
    private Intent splashUntilFinished() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // setup() returns before the splash is done, so the test waits for the splash to finish
        // itself.
        waitUntil(splash::isFinishing);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static List<String> codes(ParkListActivity activity) {
        List<String> codes = new ArrayList<>();
        // adapter(activity) reflects the current filter or edit mode, so the codes listed are the
        // ones shown, in row order.
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            codes.add(adapter(activity).getItem(i).getParkCode());
        }
        return codes;
    }

    @Test
    public void splashFetchesParksInstallsCommonFilesAndOpensParkListAfterTwoSeconds() throws Throwable {
        serverUp(true);
        long start = System.currentTimeMillis();
        Intent next = splashUntilFinished();
        // The park list must not open before at least 2000 ms of wall time have passed.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertOpens(ParkListActivity.class, next);
        // Each of the three parks in the stub list gets a download model, and the common js,
        // interface and css folders are unpacked into the base folder.
        assertEquals(3, repo().getParkList().size());
        assertEquals(3, app().getDownloadManager().getDownloadModels().size());
        assertTrue(Arrays.asList(base().list()).containsAll(Arrays.asList("js", "interface", "css")));
    }

    @Test
    public void splashOfflineGoesOnWithTheDownloadedParks() throws Throwable {
        // Stores the stub park list as if it had been fetched on an earlier run, so the offline
        // splash has a list to read.
        new ParkListSharedPref().save(new String(Files.readAllBytes(
                Paths.get("stubs/parkserver/files/parcparcoursparkslist.json")), "UTF-8"));
        unpack("lacvert");
        network(-1);
        assertOpens(ParkListActivity.class, splashUntilFinished());
        // Offline, only the unpacked lacvert gets a download model and a row.
        assertEquals(Arrays.asList("lacvert"), new ArrayList<>(app().getDownloadManager().getDownloadModels().keySet()));
        assertEquals(Arrays.asList("lacvert"), codes(parkList()));
    }

    @Test
    public void splashOfflineWithoutParksAsksForAConnectionAndRetries() throws Throwable {
        network(-1);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> dialog() != null);
        assertEquals(app().getString(R.string.splashscreen_dialog_noconnection_title), shadowOf(dialog()).getTitle());
        // The dialog cannot be dismissed; the way on is its positive button, which here retries
        // once the server and Wi-Fi are back.
        assertFalse(shadowOf(dialog()).isCancelable());
        serverUp(true);
        network(ConnectivityManager.TYPE_WIFI);
        click(DialogInterface.BUTTON_POSITIVE);
        waitUntil(splash::isFinishing);
        assertOpens(ParkListActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void parkListShowsDownloadedParksFirstThenByNameWithThumbnailsAndPathCount() throws Throwable {
        unpack("lacvert");
        fetchParks();
        ParkListActivity activity = parkList();
        assertEquals(app().getString(R.string.titleparklist), text(activity.getWindow().getDecorView(), R.id.titleview));
        // The downloaded lacvert comes first, followed by falaises and then montbrume.
        assertEquals(Arrays.asList("lacvert", "falaises", "montbrume"), codes(activity));

        View downloaded = row(activity, 0);
        assertEquals("Parc régional du", text(downloaded, R.id.parcprefix));
        assertEquals("Lac-Vert", text(downloaded, R.id.parklist_parcname));
        assertEquals("2 " + app().getString(R.string.nbparcourssuffix_summer), text(downloaded, R.id.parklist_parcnombreparcours));
        BitmapDrawable local = (BitmapDrawable) ((ImageView) downloaded.findViewById(R.id.parklistpicture)).getDrawable();
        assertTrue(local.getBitmap().getWidth() > 0);
        // A downloaded park shows its local thumbnail and no update button, while the next row
        // offers a download.
        assertEquals(View.GONE, downloaded.findViewById(R.id.parklist_update_button).getVisibility());

        View other = row(activity, 1);
        assertEquals("Falaises-Rousses", text(other, R.id.parklist_parcname));
        assertNotNull(other.findViewById(R.id.parklist_download_section_button));
        ImageView remote = other.findViewById(R.id.parklistpicture);
        // The thumbnail of a park that is not downloaded arrives asynchronously, so the test waits
        // for it.
        waitUntil(() -> remote.getDrawable() != null);
    }

    @Test
    public void searchKeepsParksWhoseNameOrPrefixContainsTheTextIgnoringCase() throws Throwable {
        fetchParks();
        ParkListActivity activity = parkList();
        EditText box = activity.findViewById(R.id.searchbox);
        // Matching ignores case on the name or the prefix: vert keeps only lacvert, parc DES keeps
        // only falaises, and an empty box shows all three again.
        box.setText("vert");
        assertEquals(Arrays.asList("lacvert"), codes(activity));
        box.setText("parc DES");
        assertEquals(Arrays.asList("falaises"), codes(activity));
        box.setText("xyz");
        assertEquals(0, adapter(activity).getCount());
        box.setText("");
        assertEquals(3, adapter(activity).getCount());
    }

    @Test
    public void editModeListsDownloadedParksAndDeleteRemovesFilesAndRow() throws Throwable {
        unpack("lacvert");
        fetchParks();
        ParkListActivity activity = parkList();
        // Edit mode changes the title and keeps only the downloaded parks.
        activity.findViewById(R.id.editButton).performClick();
        assertEquals(app().getString(R.string.titleparklist_edit), text(activity.getWindow().getDecorView(), R.id.titleview));
        assertEquals(Arrays.asList("lacvert"), codes(activity));

        row(activity, 0).findViewById(R.id.parklist_delete_button).performClick();
        assertTrue(dialog().isShowing());
        // Confirming deletes asynchronously. Once the row is gone, the park folder, every base
        // entry starting with lacvert- and the downloaded mark must be gone too, and the model
        // must be NOT_DOWNLOADED.
        click(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> adapter(activity).getCount() == 0);
        assertFalse(dialog().isShowing());
        assertFalse(new File(base(), "parks/lacvert").exists());
        assertEquals(0, base().listFiles((dir, name) -> name.startsWith("lacvert-")).length);
        assertFalse(repo().isParkDownloaded("lacvert"));
        assertEquals(DownloadState.NOT_DOWNLOADED, app().getDownloadManager().getDownloadModels().get("lacvert").getDownloadState());
    }
}
