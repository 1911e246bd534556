/*
 * Drives the library's screens and dialogs through Robolectric the way a calling app would. A
 * plain host activity fires each builder or intent, the test takes the started intent from the
 * host's shadow, and then builds the target activity from that intent to check its views, results
 * and transition animations. Time-based behaviour (splash delay, delayed progress dialog,
 * killswitch actions) only moves forward when the test idles the main looper, so each assertion
 * depends on how long the looper was idled before it. Each test builds its own target activities;
 * only the host from setUp is shared within a test.
 */
package com.dralanor.coffeeshop.barista;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;
import com.dralanor.coffeeshop.barista.activity.*;
import com.dralanor.coffeeshop.barista.dialog.BaristaDialogActivity;
import com.dralanor.coffeeshop.barista.dialog.DelayedProgressDialog;
import com.dralanor.coffeeshop.barista.killswitch.Killswitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.Duration;

/** L5 screens and L6 dialogs, started the way another app's code starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Plain activity playing the calling app. It is rebuilt before every test, so the pending
     * transitions and started intents recorded on its shadow belong to the current test only.
     */
    Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Creates, starts and resumes an activity of the given type from a captured intent, so its
     * onCreate sees exactly the extras the builder put in.
     */
    static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void webActivityShowsThePageWithNavbarAndHandlesTelAndMailto() {
        // The builder runs on the host, so the enter animation is recorded on the host's shadow
        // rather than on the web activity.
        new WebActivity.Builder(host).url("http://parc.test/page").title("Parc").userAgent("UA/1").startActivity();
        assertEquals(R.anim.barista_slide_up_fade_in, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        WebActivity web = start(WebActivity.class, shadowOf(host).getNextStartedActivity());
        WebView webView = web.getWebView();
        ShadowWebView shadowWeb = shadowOf(webView);
        assertEquals("Parc", web.getTitle());
        assertEquals("http://parc.test/page", shadowWeb.getLastLoadedUrl());
        assertEquals("UA/1", webView.getSettings().getUserAgentString());
        // Progress 100 counts as finished; the test expects the progress view to be GONE from then
        // on.
        shadowWeb.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, web.findViewById(R.id.barista_webview_progress).getVisibility());

        WebViewClient client = shadowWeb.getWebViewClient();
        // A true return means the WebView does not load the link itself; the client instead starts
        // a dial intent from the web activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@parc.test"));
        assertArrayEquals(new String[]{"info@parc.test"},
                shadowOf(web).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Percent-encoded address followed by a query: the expected extra holds the decoded
        // address with the subject part dropped.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:accueil%40parc.test?subject=Sentier"));
        assertArrayEquals(new String[]{"accueil@parc.test"},
                shadowOf(web).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The navbar is found by position: it is the container's second child, and inside it the
        // third child reloads and the fourth closes. Changing the order in the layout breaks these
        // indexes.
        ViewGroup navbar = (ViewGroup) ((ViewGroup) web.findViewById(R.id.barista_webview_container)).getChildAt(1);
        navbar.getChildAt(2).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        navbar.getChildAt(3).performClick();
        assertTrue(web.isFinishing());
        assertEquals(R.anim.barista_slide_down_fade_out, shadowOf(web).getPendingTransitionExitAnimationResourceId());

        // With the navbar hidden, the container's second child stays an uninflated ViewStub, which
        // is how the test tells that the navbar was never shown.
        new WebActivity.Builder(host).hideNavbar().startActivity();
        WebActivity bare = start(WebActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(((ViewGroup) bare.findViewById(R.id.barista_webview_container)).getChildAt(1) instanceof ViewStub);
    }

    @Test
    public void twitterComposerCountsDisablesSendPast140AndReturnsExtras() {
        // The text "Salut" has five characters, so 140 minus 5 gives the 135 shown in the counter;
        // the request code must be RC_COMPOSE for the caller to match the result.
        new TwitterComposerActivity.Builder(host).username("parc").text("Salut").replyStatusId(42).startActivityForResult();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TwitterComposerActivity.RC_COMPOSE, started.requestCode);
        TwitterComposerActivity composer = start(TwitterComposerActivity.class, started.intent);
        TextView counter = composer.findViewById(R.id.barista_twitter_composer_char_left_count);
        TextView text = composer.findViewById(R.id.barista_twitter_composer_text);
        View send = composer.findViewById(R.id.barista_twitter_composer_send);
        assertEquals("135", counter.getText().toString());
        assertEquals("@parc", ((TextView) composer.findViewById(R.id.barista_twitter_composer_user)).getText().toString());

        // At 141 characters the counter shows -1 in red and send is disabled. At exactly 140 it
        // shows 0 and send is enabled again, so the limit is inclusive.
        String tweet = "x".repeat(140);
        text.setText(tweet + "x");
        assertEquals("-1", counter.getText().toString());
        assertEquals(composer.getResources().getColor(R.color.red), counter.getCurrentTextColor());
        assertFalse(send.isEnabled());
        text.setText(tweet);
        assertEquals("0", counter.getText().toString());
        assertTrue(send.isEnabled());
        // Send sets RESULT_OK and puts the text and the reply id in the result intent; the caller
        // reads them back through the activity's static getters.
        send.performClick();
        Intent result = shadowOf(composer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        assertEquals(tweet, TwitterComposerActivity.getTextFromIntent(result));
        assertEquals(42, TwitterComposerActivity.getReplyStatusIdFromIntent(result));
    }

    @Test
    public void twitterComposerStartedWithNoOptionOpensEmpty() {
        // With no options the counter starts at the full 140, the user label is empty, and the
        // reply id reads back as -1.
        new TwitterComposerActivity.Builder(host).startActivityForResult();
        TwitterComposerActivity composer = start(TwitterComposerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        assertEquals("140", ((TextView) composer.findViewById(R.id.barista_twitter_composer_char_left_count)).getText().toString());
        assertEquals("", ((TextView) composer.findViewById(R.id.barista_twitter_composer_user)).getText().toString());
        composer.findViewById(R.id.barista_twitter_composer_send).performClick();
        assertEquals(-1, TwitterComposerActivity.getReplyStatusIdFromIntent(shadowOf(composer).getResultIntent()));
    }

    @Test
    public void baristaDialogShowsOnlyGivenPartsAndReturnsThePick() {
        // Only a title and items are given: the text and the yes/no buttons are expected to be
        // GONE, and the items become children of the list container in the order given.
        BaristaDialogActivity list = start(BaristaDialogActivity.class, new Intent(host, BaristaDialogActivity.class)
                .putExtra(BaristaDialogActivity.TITLE, "Saison")
                .putExtra(BaristaDialogActivity.ITEMS, new String[]{"Été", "Hiver"}));
        assertEquals("Saison", ((TextView) list.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.dialog_text).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.dialog_question_buttons).getVisibility());
        ViewGroup items = list.findViewById(R.id.dialog_list_container);
        assertEquals("Hiver", ((TextView) items.getChildAt(1)).getText().toString());
        // Picking an item returns its index (1 here), adds no yes/no extra and finishes the
        // dialog.
        items.getChildAt(1).performClick();
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra(BaristaDialogActivity.RETURN_INDEX, -1));
        assertFalse(shadowOf(list).getResultIntent().hasExtra(BaristaDialogActivity.RETURN_YES_NO));
        assertTrue(list.isFinishing());

        // Text and two buttons but no title: the title view is hidden. A tap on the negative
        // button still returns RESULT_OK, with false in the yes/no extra, so a caller must read
        // the extra rather than the result code.
        BaristaDialogActivity question = start(BaristaDialogActivity.class, new Intent(host, BaristaDialogActivity.class)
                .putExtra(BaristaDialogActivity.TEXT, "Supprimer ?")
                .putExtra(BaristaDialogActivity.POSITIVE_BUTTON_TEXT, "Oui")
                .putExtra(BaristaDialogActivity.NEGATIVE_BUTTON_TEXT, "Non"));
        assertEquals(View.GONE, question.findViewById(R.id.dialog_title).getVisibility());
        TextView no = question.findViewById(R.id.dialog_no_button);
        assertEquals("Non", no.getText().toString());
        no.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
        assertFalse(shadowOf(question).getResultIntent().getBooleanExtra(BaristaDialogActivity.RETURN_YES_NO, true));
    }

    /**
     * Splash subclass that counts how often the delay-expired hook fires. Setting a content view
     * gives tap() a view under android.R.id.content to click.
     */
    public static class Splash extends DelayedSplashscreenActivity {
        int expired;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
            // A 2000 ms minimum and tap to dismiss: the test idles 1500 ms and then 500 ms,
            // landing just before the limit and then exactly on it.
            setMinimumDisplayTime(2000);
            setDismissable(true);
        }

        @Override
        protected void splashScreenDelayExpired() {
            expired++;
        }

        void tap() {
            getWindow().getDecorView().findViewById(android.R.id.content).performClick();
        }
    }

    @Test
    public void splashWaitsMinimumTimeOrTapOnceAndBackStopsIt() {
        Splash timed = Robolectric.buildActivity(Splash.class).setup().get();
        // After 1500 of 2000 ms the hook has not fired. Another 500 ms reaches the minimum and
        // fires it once; a later tap must not fire it a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, timed.expired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, timed.expired);
        timed.tap();
        assertEquals(1, timed.expired);

        // A tap before the delay ends fires the hook at once. A back press on a third splash must
        // cancel its pending expiry, and the 2000 ms idle afterwards also shows the tapped splash
        // is not fired twice.
        Splash tapped = Robolectric.buildActivity(Splash.class).setup().get();
        tapped.tap();
        assertEquals(1, tapped.expired);
        Splash left = Robolectric.buildActivity(Splash.class).setup().get();
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, tapped.expired);
        assertEquals(0, left.expired);
    }

    @Test
    public void delayedProgressDialogShowsOnlyIfStillWantedAfterDelay() {
        // Three dialogs with a 500 ms delay: one is only shown, one is shown then hidden, one is
        // shown then dismissed. None shows before the delay; after 500 ms only the one still
        // wanted is showing.
        DelayedProgressDialog late = new DelayedProgressDialog(host, 500);
        DelayedProgressDialog quick = new DelayedProgressDialog(host, 500);
        DelayedProgressDialog ended = new DelayedProgressDialog(host, 500);
        late.show();
        quick.show();
        quick.hide();
        ended.show();
        ended.dismiss();
        assertFalse(late.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(late.isShowing());
        assertFalse(quick.isShowing());
        assertFalse(ended.isShowing());
    }

    @Test
    public void killswitchWarnOffersStoreAndLaterWhileKillEndsTheProcess() {
        // WARN shows the update dialog with a visible negative button. Positive opens the store
        // details page for this package and leaves the process alive.
        new Killswitch.Builder(host, Killswitch.Action.WARN).engage();
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.killswitch_update_available_title), shadowOf(warn).getTitle().toString());
        assertEquals(View.VISIBLE, warn.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // KILL takes a custom title and hides the negative button. Even cancelling the dialog ends
        // the process, which is checked through Robolectric's process shadow.
        new Killswitch.Builder(host, Killswitch.Action.KILL).setTitle("Stop").engage();
        AlertDialog kill = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop", shadowOf(kill).getTitle().toString());
        assertEquals(View.GONE, kill.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        kill.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
