/*
 * Robolectric tests of the park download flow from end to end: the park list screen, its dialogs,
 * the started DownloadService, the event bus, the repository's version map and the files under the
 * base directory. Most tests fetch the list from the stub server through ParkAppTest, set the
 * network type, then click a row button or a dialog button and run the service that the click
 * started. Bus events are collected by an Events subscriber, and checks wait until an end event
 * has arrived and the service reports no download running.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.download.DownloadManager;
import com.melsavia.parcparcours.download.DownloadModel;
import com.melsavia.parcparcours.download.DownloadState;
import com.melsavia.parcparcours.event.DownloadFailedEvent;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.event.ProgressUpdateEvent;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.model.ParkRepository;
import com.melsavia.parcparcours.service.DownloadService;
import com.squareup.otto.Subscribe;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ParkAppTest {

    /**
     * An Otto subscriber that records every progress value in order, plus the park code of a
     * success or a failure.
     */
    public static class Events {
        final List<Integer> progress = new ArrayList<>();
        String success;
        String failure;

        @Subscribe
        public void on(ProgressUpdateEvent e) {
            progress.add(e.getProgress());
        }

        @Subscribe
        public void on(DownloadSuccessfulEvent e) {
            success = e.getParkCode();
        }

        @Subscribe
        public void on(DownloadFailedEvent e) {
            failure = e.getParkCode();
        }
    }

    /** Runs the service the app started, as Android does, until its end event has landed. */
    private Events runStartedDownload() throws InterruptedException {
        // The subscriber is registered before the service is built, so no event from the run is
        // missed.
        Events events = new Events();
        app().getBus().register(events);
        // Robolectric only records the intent of a started service, so the test fetches it and
        // builds the service itself.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Waiting for both an end event and isDownloading being false makes the checks see state
        // after the service has finished, not just after it posted.
        waitUntil(() -> (events.success != null || events.failure != null) && !DownloadService.isDownloading());
        // Runs the UI work still queued on the main looper, such as toasts and row updates.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    private DownloadModel model(String code) {
        return app().getDownloadManager().getDownloadModels().get(code);
    }

    private File file(String path) {
        return new File(base(), path);
    }

    private static View downloadButton(View row) {
        return row.findViewById(R.id.parklist_download_section_button);
    }

    @Test
    public void downloadOnMobileDataAsksThenUnpacksWithProgressHalvesAndKeepsVersion() throws Throwable {
        fetchParks();
        network(ConnectivityManager.TYPE_MOBILE);
        ParkListActivity activity = parkList();
        View row = row(activity, indexOf(activity, "falaises"));
        downloadButton(row).performClick();
        // On mobile data a confirmation dialog appears before anything starts.
        assertEquals(app().getString(R.string.parklist_download_connection_title), shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        // Once confirmed, the row's switcher shows a progress bar instead of the button.
        assertTrue(((ViewSwitcher) row.findViewById(R.id.parklist_download_section)).getCurrentView() instanceof ProgressBar);
        assertEquals(DownloadState.DOWNLOADING, model("falaises").getDownloadState());

        Events events = runStartedDownload();
        assertEquals("falaises", events.success);
        List<Integer> p = events.progress;
        // The values must include exactly 50, start strictly between 0 and 50, and end at 100, so
        // the run is reported as two halves that meet at 50.
        assertTrue(p.toString(), p.contains(50) && p.get(0) > 0 && p.get(0) < 50 && p.get(p.size() - 1) == 100);
        // Each value must be strictly above the previous one and at most 100, so no value repeats.
        for (int i = 1; i < p.size(); i++) {
            assertTrue(p.toString(), p.get(i) > p.get(i - 1) && p.get(i) <= 100);
        }

        assertEquals(DownloadState.DOWNLOADED, model("falaises").getDownloadState());
        // The downloaded park moves to the top of the list.
        assertEquals(0, indexOf(activity, "falaises"));
        // The row counts the two paths read from the freshly unpacked config.
        assertEquals("2 " + app().getString(R.string.nbparcourssuffix_summer), text(row(activity, 0), R.id.parklist_parcnombreparcours));
        assertTrue(file("parks/falaises/config.json").exists() && file("falaises-1-fr/map.png").exists());
        assertFalse(file("falaises.zip").exists());
        // A fresh repository reads the stored version "1", which shows the version was persisted.
        assertEquals("1", new ParkRepository(app(), app().getFileSystem()).getDownloadedVersionMap().get("falaises"));
    }

    @Test
    public void failedDownloadResetsRowSaysSoAndLeavesNoFiles() throws Throwable {
        fetchParks();
        network(ConnectivityManager.TYPE_WIFI);
        ParkListActivity activity = parkList();
        int position = indexOf(activity, "falaises");
        View row = row(activity, position);
        downloadButton(row).performClick();
        // On wifi no dialog appears and the service starts directly.
        assertNull(dialog());
        serverUp(false);
        // The folders are created beforehand so the test can check that a failure removes
        // leftovers as well.
        assertTrue(file("parks/falaises").mkdirs() && file("falaises-1-fr").mkdirs());

        assertEquals("falaises", runStartedDownload().failure);
        assertEquals("An error occured", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadState.NOT_DOWNLOADED, model("falaises").getDownloadState());
        assertEquals(0, model("falaises").getProgress());
        // Passing the old row as the convert view checks that the adapter rebinds it back to an
        // enabled button.
        View rebound = adapter(activity).getView(position, row, activity.getListView());
        assertTrue(((ViewSwitcher) rebound.findViewById(R.id.parklist_download_section)).getCurrentView() instanceof Button);
        assertTrue(downloadButton(rebound).isEnabled());
        assertFalse(file("parks/falaises").exists() || file("falaises-1-fr").exists() || file("falaises.zip").exists());
        assertFalse(repo().isParkDownloaded("falaises"));
        assertNull(repo().getDownloadedVersionMap().get("falaises"));
    }

    @Test
    public void brokenParkZipFailsTheDownloadAndLeavesNoFiles() throws Throwable {
        fetchParks();
        network(ConnectivityManager.TYPE_WIFI);
        ParkListActivity activity = parkList();
        byte[] zip = FileUtils.readFileToByteArray(new File("stubs/parkserver/zips/falaises.zip"));
        // The stub server serves the first half of the real archive for this path.
        server.replaced.put("/zips/falaises.zip", Arrays.copyOf(zip, zip.length / 2));
        downloadButton(row(activity, indexOf(activity, "falaises"))).performClick();
        assertEquals("falaises", runStartedDownload().failure);
        assertEquals(DownloadState.NOT_DOWNLOADED, model("falaises").getDownloadState());
        assertFalse(repo().isParkDownloaded("falaises") || file("parks/falaises").exists() || file("falaises.zip").exists());
    }

    @Test
    public void afterEditAndDoneAFailedDownloadToastsOnce() throws Throwable {
        fetchParks();
        network(ConnectivityManager.TYPE_WIFI);
        ParkListActivity activity = parkList();
        activity.findViewById(R.id.editButton).performClick();
        // The second click leaves edit mode again; a failure afterwards must still show only one
        // toast.
        activity.findViewById(R.id.editButton).performClick();
        downloadButton(row(activity, indexOf(activity, "falaises"))).performClick();
        serverUp(false);
        assertEquals("falaises", runStartedDownload().failure);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void updatedParkRowCountsThePathsOfTheNewConfig() throws Throwable {
        unpack("montbrume");
        // Rewrites the installed config so its summer list holds a single path.
        FileUtils.writeStringToFile(file("parks/montbrume/config.json"), "{\"donnees\":{\"ete\":{\"liste\":{\"a\":{}}}}}", "UTF-8");
        fetchParks();
        // Records version 2 for montbrume through the bus, as a finished download would.
        app().getBus().post(new DownloadSuccessfulEvent("montbrume", "2"));
        network(ConnectivityManager.TYPE_WIFI);
        ParkListActivity activity = parkList();
        // The row counts the single path of the rewritten config.
        assertEquals("1 " + app().getString(R.string.nbparcourssuffix_summer), text(row(activity, 0), R.id.parklist_parcnombreparcours));
        // Accepts the update dialog that opening the list on wifi showed.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("montbrume", runStartedDownload().success);
        // After the update, the row counts from the new config.
        assertTrue(text(row(activity, 0), R.id.parklist_parcnombreparcours).startsWith("2 "));
    }

    @Test
    public void updateIsOfferedOnWifiLaterStopsItAndTheRowButtonDownloadsAgain() throws Throwable {
        unpack("montbrume");
        fetchParks();
        app().getBus().post(new DownloadSuccessfulEvent("montbrume", "2"));
        network(ConnectivityManager.TYPE_WIFI);
        parkList();
        // On wifi, opening the list offers the update in a dialog titled with the park's name.
        assertEquals("Parc national du Mont-Brume", shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Clearing the recorded dialogs makes the null check below mean that no new dialog
        // appeared on the second opening.
        ShadowAlertDialog.reset();
        ParkListActivity activity = parkList();
        assertNull(dialog());

        View update = row(activity, indexOf(activity, "montbrume")).findViewById(R.id.parklist_update_button);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // The old park files are removed when the update is confirmed, before the service runs.
        assertFalse(file("parks/montbrume").exists() || file("montbrume-1-fr").exists());
        assertEquals("montbrume", runStartedDownload().success);
        assertTrue(file("parks/montbrume/config.json").exists());
        assertEquals("3", repo().getDownloadedVersionMap().get("montbrume"));
        // After the update, the stored version 3 no longer counts as updatable.
        assertFalse(repo().isParkUpdatable(repo().getParkList().get(0)));
    }

    @Test
    public void leftoverZipMarksAFailedDownloadThatIsCleanedOnlyWhenNoDownloadRuns() throws Throwable {
        unpack("lacvert");
        unpack("falaises");
        // An empty zip next to an unpacked park marks that park as a failed download, so it is not
        // counted as downloaded.
        assertTrue(file("lacvert.zip").createNewFile());
        fetchParks();
        assertFalse(repo().isParkDownloaded("lacvert"));
        DownloadManager manager = app().getDownloadManager();

        model("montbrume").setDownloadStarted();
        // While a model is in the started state, cleanup leaves everything in place.
        manager.cleanFailedDownloads();
        assertTrue(file("lacvert.zip").exists() && file("parks/lacvert").exists());

        model("montbrume").setDownloadFailed();
        // Once no download runs, cleanup removes the zip and both lacvert folders but leaves
        // falaises untouched.
        manager.cleanFailedDownloads();
        assertFalse(file("lacvert.zip").exists() || file("parks/lacvert").exists() || file("lacvert-1-fr").exists());
        assertTrue(file("parks/falaises").exists() && file("falaises-1-fr").exists());
    }

    @Test
    public void updateNeedsAHigherNumericServerVersionThanTheOneKeptAcrossARestart() throws Throwable {
        repo().onParkDownloadSuccess(new DownloadSuccessfulEvent("montbrume", "9"));
        ParkRepository restarted = new ParkRepository(app(), app().getFileSystem());
        // The comparison is numeric: 10 beats 9, although the string "10" sorts below "9". An
        // equal version, the non-numeric "v10", a null version and a park with no stored version
        // all give false.
        assertTrue(restarted.isParkUpdatable(montbrume("10")));
        assertFalse(restarted.isParkUpdatable(montbrume("9")));
        assertFalse(restarted.isParkUpdatable(montbrume("v10")));
        assertFalse(restarted.isParkUpdatable(montbrume(null)));
        assertFalse(restarted.isParkUpdatable(new Park("Lac", "lacvert", "i", "p", "n", "1", "5")));

        repo().delete("montbrume");
        // delete also clears the persisted version, so a restarted repository no longer offers the
        // update.
        assertFalse(new ParkRepository(app(), app().getFileSystem()).isParkUpdatable(montbrume("10")));
    }

    private static Park montbrume(String version) {
        // Builds a montbrume park that differs only in its version, the last constructor argument.
        return new Park("Mont", "montbrume", "i", "p", "n", "1", version);
    }
}
