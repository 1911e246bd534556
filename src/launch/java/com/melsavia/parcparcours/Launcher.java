/*
 * Drives the app from its launch intent through each screen it opens in turn, under Robolectric
 * with native graphics so drawing yields real pixels. start builds each activity from the intent
 * the previous screen started. waitForNextScreen both lets that screen load and returns the next
 * intent, or null when none comes, which ends the walk. Each screen is then saved by writePng and,
 * when it is a ListActivity, its rows are printed through printRows and collectTexts.
 */
package com.melsavia.parcparcours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's start, not a test: Robolectric stands in for the device. Starts the manifest's
 * launcher activity as Android would, lets the splash hand over to the park list, prints the park
 * rows it shows and writes a PNG of each screen under target/screens/. tools/start.sh runs it
 * with the park server's files served from stubs/parkserver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity; the loop below replaces this intent with whatever each
        // screen starts next.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<String> reached = new ArrayList<>();
        while (intent != null) {
            // setup() takes the activity through its launch lifecycle up to resumed and visible,
            // as a real start would.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            String name = screen.getClass().getSimpleName();
            reached.add(name);
            // The first screen gets 30 seconds to hand over, later ones 3; a screen that starts
            // nothing in that time still gets saved, then the loop ends.
            intent = waitForNextScreen(screen, reached.size() == 1 ? 30000 : 3000);
            // Drawn after the wait, so the PNG shows what the screen loaded meanwhile.
            writePng(screen, name);
            if (screen instanceof android.app.ListActivity) {
                printRows(((android.app.ListActivity) screen).getListView());
            }
        }
        System.out.println("Screens reached: " + reached + ", written under target/screens/");
    }

    /** Lets the main looper and the app's threads run until the screen starts another one. */
    private Intent waitForNextScreen(Activity screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // Runs 100 ms of the looper's scheduled work so delayed UI posts fire; the real sleep
            // gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    private void printRows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Header rows are counted by the adapter but are not parks, so they are left out of both
        // the count and the loop.
        System.out.println(adapter.getCount() - list.getHeaderViewsCount() + " park rows:");
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(adapter.getView(i, null, list), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
    }

    private void collectTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are collected; empty texts
        // add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void writePng(Activity screen, String name) throws IOException {
        View root = screen.getWindow().getDecorView();
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // Measured and laid out explicitly at the display's full size, so the decor view has its
        // final bounds before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple name, so a screen class reached twice overwrites its
        // earlier PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
