/*
 * Robolectric tests of the web-based pages: the path detail, the point detail with its JavaScript
 * sound bridge, and the full-screen photo. Each test installs montbrume and lacvert, clears the
 * recorded URLs and sets up ShadowMediaPlayer. Both detail pages load the park's index.html. Page
 * callbacks such as onPageFinished are invoked by hand through the WebView shadow, and the
 * javascript: URLs the pages then load are read from RecordingWebView.
 */
package com.melsavia.parcparcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.melsavia.parcparcours.activities.FullscreenPhotoActivity;
import com.melsavia.parcparcours.activities.POIDetail;
import com.melsavia.parcparcours.activities.PathDetailActivity;
import com.melsavia.parcparcours.activities.PathMapActivity;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PathPagesTest.RecordingWebView.class)
public class PathPagesTest {
    /** Keeps every URL a WebView is asked to load, so the pages' setParam calls can be read. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView; setUp clears it so one test's URLs never count in
         * another test.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private File base;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = PathListTest.install("montbrume");
        PathListTest.install("lacvert");
        RecordingWebView.urls.clear();
        // Every data source reports a 1000 ms duration with no preparation delay, and the listener
        // records the shadow of each MediaPlayer the app creates.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Clears the static provider and listener so they don't reach other test classes.
        ShadowMediaPlayer.resetStaticState();
    }

    private String index() {
        // Matches the file URL that both pages load, built from the base folder that install
        // returned.
        return "file://" + base + "/parks/montbrume/index.html";
    }

    private static WebView web(Activity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    @Test
    public void pathDetailSetsThePageAndOpensTheMap() {
        Intent intent = new Intent().putExtra("parkId", "montbrume").putExtra("pathId", "montbrume-1")
                .putExtra("seasonKey", "ete").putExtra("isMobile", true);
        PathDetailActivity detail = Robolectric.buildActivity(PathDetailActivity.class, intent).setup().get();
        WebView page = web(detail, R.id.pathDetailWebView);
        assertEquals(index(), shadowOf(page).getLastLoadedUrl());
        // Robolectric renders nothing, so page completion is signalled by hand, and that is when
        // the page sends setParam.
        shadowOf(page).getWebViewClient().onPageFinished(page, index());
        // Language en, season ete, the literal parcours and the path id, matched as an exact
        // string.
        assertTrue(RecordingWebView.urls.contains("javascript:setParam('en', 'ete', 'parcours', 'montbrume-1');"));

        Button start = (Button) detail.findViewById(R.id.visitStartButton);
        assertEquals("Start the visit", start.getText().toString());
        start.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(PathMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("montbrume-1", map.getStringExtra("pathId"));
        assertEquals("montbrume", map.getStringExtra("parkId"));
        assertEquals("ete", map.getStringExtra("seasonKey"));
        assertTrue(map.getBooleanExtra("isMobile", false));

        // The same intent with isMobile false must label the button for viewing the path rather
        // than starting the visit.
        intent.putExtra("isMobile", false);
        detail = Robolectric.buildActivity(PathDetailActivity.class, intent).setup().get();
        assertEquals("View this path", ((Button) detail.findViewById(R.id.visitStartButton)).getText().toString());
    }

    private POIDetail openPoi() {
        Intent intent = new Intent().putExtra("parkId", "montbrume").putExtra("pathId", "montbrume-1")
                .putExtra("poiId", "2").putExtra("seasonKey", "ete")
                .putExtra("poiUrl", ParcParcoursApplication.getAppContext().getPOIURL("montbrume", "montbrume-1", 2L));
        return Robolectric.buildActivity(POIDetail.class, intent).setup().get();
    }

    @Test
    public void poiPageSetsItselfOnceOpensPhotosAndToastsAlerts() {
        POIDetail poi = openPoi();
        WebView page = web(poi, R.id.poiDetailWebView);
        assertEquals(index(), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, index());
        // Two completions must still yield a single setParam call, so the page is set only once.
        shadowOf(page).getWebViewClient().onPageFinished(page, index());
        // The point form differs from the path form: it adds the poi id and ends with a space and
        // no semicolon, and it must match exactly.
        String setParam = "javascript:setParam('en', 'ete', 'point', 'montbrume-1', '2' )";
        assertEquals(1, RecordingWebView.urls.stream().filter(setParam::equals).count());

        String photo = "file://" + base + "/parks/montbrume/ImageHD/photo.jpg";
        // A link into ImageHD is taken over (the call returns true) and opens
        // FullscreenPhotoActivity with the same file under ./img; the index page itself loads
        // normally and opens nothing.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, photo));
        Intent full = shadowOf(poi).getNextStartedActivity();
        assertEquals(FullscreenPhotoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("file://" + base + "/parks/montbrume/./img/photo.jpg", full.getStringExtra("photoPath"));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, index()));
        assertNull(shadowOf(poi).getNextStartedActivity());

        // A JavaScript alert is shown as a toast with the alert text; the JsResult argument is
        // null here.
        shadowOf(page).getWebChromeClient().onJsAlert(page, index(), "Cold Spring", null);
        assertEquals("Cold Spring", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundPlaysAndStopsOnlyClipsOfTheParkSoundFolder() throws Exception {
        POIDetail poi = openPoi();
        // The object registered on the WebView under the name Android; its methods are called by
        // reflection and made accessible in case its class isn't public.
        Object android = shadowOf(web(poi, R.id.poiDetailWebView)).getJavascriptInterface("Android");
        Method play = android.getClass().getMethod("playSound", String.class);
        Method stop = android.getClass().getMethod("stopSound", String.class);
        play.setAccessible(true);
        stop.setAccessible(true);
        // From montbrume's sound folder this path climbs into lacvert's sound folder, which is
        // installed, yet no player may be created.
        play.invoke(android, "../../lacvert/sound/chant.wav");
        assertTrue(players.isEmpty());

        // A bare name resolves to parks/montbrume/sound/chant.wav and starts at once; stopSound
        // then leaves the player in END, the state a MediaPlayer reaches after release().
        play.invoke(android, "chant.wav");
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(new File(base, "parks/montbrume/sound/chant.wav").getPath()),
                players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        stop.invoke(android, "chant.wav");
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void fullscreenPhotoShowsClosesAndQuitsWhenTheFileIsGone() {
        // The ./img form is what the point page passes on for a photo.
        String photo = "file://" + base + "/parks/montbrume/./img/photo.jpg";
        Activity screen = Robolectric.buildActivity(FullscreenPhotoActivity.class,
                FullscreenPhotoActivity.intent(ParcParcoursApplication.getAppContext(), photo)).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.fullscreen_photo_image);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.fullscreen_photo_close).performClick();
        assertTrue(screen.isFinishing());

        // When the photo file does not exist, the activity finishes itself during setup.
        screen = Robolectric.buildActivity(FullscreenPhotoActivity.class, FullscreenPhotoActivity.intent(
                ParcParcoursApplication.getAppContext(), "file://" + base + "/parks/montbrume/img/gone.jpg")).setup().get();
        assertTrue(screen.isFinishing());
    }
}
