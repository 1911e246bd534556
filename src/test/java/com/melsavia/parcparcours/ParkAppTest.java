/*
 * A base class with shared helpers for the app's Robolectric tests. It starts and stops a stub
 * park server, fakes the active network, unpacks park zips into the app's base directory and waits
 * for background work while pumping the main looper. It also reads rows, texts and dialogs of the
 * park list screen. The server field is its only state: serverUp keeps at most one instance, and
 * the @After hook stops it after every test. Helpers that build screens or click idle the main
 * looper, so posted work has run before assertions.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralanor.coffeeshop.crema.zip.Zip;
import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.listadapters.ParksListAdapter;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.model.ParkRepository;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up of the app's test classes: the park server, the network, parks on disk. */
public abstract class ParkAppTest {
    /**
     * Null while no server is running.
     */
    protected ParkServer server;

    protected ParcParcoursApplication app() {
        return ParcParcoursApplication.getAppContext();
    }

    protected ParkRepository repo() {
        return app().getParkRepository();
    }

    protected File base() {
        return app().getFileSystem().getBaseDirectory();
    }

    /**
     * Starting a server that is already running, or stopping one that is not, does nothing.
     */
    protected void serverUp(boolean up) throws Throwable {
        if (up && server == null) {
            server = new ParkServer();
            server.before();
        } else if (!up && server != null) {
            server.after();
            server = null;
        }
    }

    @After
    public void stopServer() throws Throwable {
        serverUp(false);
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any negative type sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Puts a park on disk as its download would. */
    protected void unpack(String code) throws Exception {
        // The path is relative to the working directory, and it is the same archive the stub
        // server serves.
        Zip.unpack("stubs/parkserver/zips/" + code + ".zip", base().getPath());
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s of real time. Each round advances the main looper by 100 ms of fake
        // time, then sleeps 20 ms so background threads can progress. A condition that turns true
        // on the third check costs about 40 ms of sleep and 200 ms of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** What the splash does on success: fetch the list and hand it to the download manager. */
    protected void fetchParks() throws Throwable {
        serverUp(true);
        // A one-element array lets the anonymous callback set the flag that the lambda below
        // reads.
        final boolean[] done = {false};
        repo().fetchParks(new ParkRepository.Callback<List<Park>>() {
            @Override
            public void success(List<Park> parks) {
                done[0] = true;
            }

            @Override
            public void error(Exception e) {
                // A fetch error fails the test.
                throw new AssertionError(e);
            }
        });
        waitUntil(() -> done[0]);
        // Hands the fetched list to the download manager, so the download models exist before any
        // screen uses them.
        app().getDownloadManager().initialize(repo().getParkList());
    }

    protected ParkListActivity parkList() {
        ParkListActivity activity = Robolectric.buildActivity(ParkListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static ParksListAdapter adapter(ParkListActivity activity) {
        return (ParksListAdapter) activity.getListAdapter();
    }

    protected static View row(ParkListActivity activity, int position) {
        // Builds a fresh row by passing a null convert view.
        return adapter(activity).getView(position, null, activity.getListView());
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static int indexOf(ParkListActivity activity, String code) {
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            if (adapter(activity).getItem(i).getParkCode().equals(code)) {
                return i;
            }
        }
        // Returns -1 when the code is not listed.
        return -1;
    }

    protected static AlertDialog dialog() {
        // The latest alert dialog shown, or null if there is none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling afterwards runs any work the button's listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
