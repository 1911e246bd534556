/*
 * Robolectric tests for several crema view and debug helpers, all run inside one Activity built
 * for each test. A view server is queried over a loopback socket. The other tests cover a text
 * helper that puts an icon span before a label, depth-first view iteration with a TextView filter,
 * a view query that caches per root, and a logger for screen metrics. Each test builds its own
 * views on the shared activity and checks the result through getters, log entries or the server's
 * text replies.
 */
package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;
import com.dralanor.coffeeshop.crema.debug.ViewServerHelper;
import com.dralanor.coffeeshop.crema.util.DeviceSpecsLogger;
import com.dralanor.coffeeshop.crema.util.DralanorQuery;
import com.dralanor.coffeeshop.crema.view.TextViewHelper;
import com.dralanor.coffeeshop.crema.view.ViewIterables;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {
   /**
    * JUnit creates a new instance for each test method, so every test gets a freshly built
    * activity.
    */
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   /**
    * Sends one newline-terminated UTF-8 command to port 4939 on loopback and gathers every reply
    * line. The read loop ends only when the server closes its side of the connection. The finally
    * block closes the socket even when the write or the read throws.
    */
   private static List<String> ask(final String command) throws Exception {
      final Socket socket = new Socket(InetAddress.getLoopbackAddress(), 4939);
      try {
         final OutputStream out = socket.getOutputStream();
         out.write((command + "\n").getBytes("UTF-8"));
         out.flush();
         final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
         final List<String> lines = new ArrayList<String>();
         for (String line; (line = in.readLine()) != null;) {
            lines.add(line);
         }
         return lines;
      }
      finally {
         socket.close();
      }
   }

   @Test
   public void viewServerListsTheWindowsOfADebuggableApp() throws Exception {
      // The app is marked debuggable before the helper's lifecycle calls, because the test expects
      // the server to list windows only for a debuggable app.
      activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
      activity.setTitle("Crema");
      // The expected line is the decor view's identity hash in hex, a space, then the title; a
      // hash of 0x1a2b would give "1a2b Crema".
      final String window = Integer.toHexString(System.identityHashCode(activity.getWindow().getDecorView())) + " Crema";
      ViewServerHelper.onCreate(activity, true);
      ViewServerHelper.onResume(activity, true);
      // LIST ends its reply with the "DONE." terminator, while GET_FOCUS answers only the focused
      // window's line with no terminator.
      assertEquals(Arrays.asList(window, "DONE."), ask("LIST"));
      assertEquals(Arrays.asList(window), ask("GET_FOCUS"));
      // After onDestroy the window is gone, so LIST returns just the terminator and GET_FOCUS
      // returns no lines at all.
      ViewServerHelper.onDestroy(activity, true);
      assertEquals(Arrays.asList("DONE."), ask("LIST"));
      assertEquals(Arrays.asList(), ask("GET_FOCUS"));
   }

   @Test
   public void textViewHelperPutsTheIconBeforeATextWithoutMarker() {
      final TextView view = new TextView(activity);
      TextViewHelper.setSpannableTextViewWithIcon(activity, view, R.string.help_button, R.drawable.parklistbg);
      final Spanned text = (Spanned) view.getText();
      // A label without a marker gets the "[*] " prefix.
      assertEquals("[*] " + activity.getString(R.string.help_button), text.toString());
      final ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
      assertEquals(1, spans.length);
      assertEquals(0, text.getSpanStart(spans[0]));
      // The image span covers only the three marker characters (0 to 3); the space after it stays
      // plain text.
      assertEquals(3, text.getSpanEnd(spans[0]));
   }

   @Test
   public void viewIterablesWalkDepthFirstAndFilterTextViews() {
      final LinearLayout root = new LinearLayout(activity);
      final TextView first = new TextView(activity);
      final FrameLayout frame = new FrameLayout(activity);
      final Button button = new Button(activity);
      final ImageView image = new ImageView(activity);
      final TextView last = new TextView(activity);
      // Builds the tree root → first, frame (button, image), last.
      root.addView(first);
      root.addView(frame);
      frame.addView(button);
      frame.addView(image);
      root.addView(last);
      final List<View> all = new ArrayList<View>();
      for (final View view : ViewIterables.getViewIterable(root)) {
         all.add(view);
      }
      // Pre-order: each parent comes before its children, and siblings keep insertion order.
      assertEquals(Arrays.<View>asList(root, first, frame, button, image, last), all);
      final List<TextView> texts = new ArrayList<TextView>();
      for (final TextView view : ViewIterables.getTextViewIterable(root)) {
         texts.add(view);
      }
      // Button extends TextView, so it is included; the layouts and the ImageView are not.
      assertEquals(Arrays.asList(first, button, last), texts);
      // A null root yields an empty iterable instead of throwing.
      assertFalse(ViewIterables.getViewIterable(null).iterator().hasNext());
   }

   @Test
   public void dralanorQueryCachesFoundViewsPerRootButNotMisses() {
      final LinearLayout root = new LinearLayout(activity);
      final TextView title = new TextView(activity);
      title.setId(11);
      root.addView(title);
      // Id 11 is found, its text is set and then upper-cased. Id 12 does not exist yet, and the
      // chain still completes without throwing.
      new DralanorQuery(root).id(11).text("parc").upperCase().id(12).visibility(View.GONE);
      assertEquals("PARC", title.getText().toString());
      root.removeView(title);
      // A new query on the same root still returns the removed view, so a hit is cached per root
      // and outlives the removal.
      assertSame(title, new DralanorQuery(root).id(11).getView());
      final TextView late = new TextView(activity);
      late.setId(12);
      root.addView(late);
      // The earlier miss for id 12 was not cached, so the view added later is found.
      assertSame(late, new DralanorQuery(root).id(12).getView());
   }

   @Test
   public void deviceSpecsLoggerLogsDensityAndSizes() {
      // Clearing the log first makes index 0 the message from this call.
      ShadowLog.clear();
      DeviceSpecsLogger.logDeviceSpecs(activity);
      final String msg = ShadowLog.getLogsForTag("DeviceSpecsLogger").get(0).msg;
      // These values match the default mdpi screen: density 1.0, 160 dpi, and 320 px divided by
      // 1.0 gives 320 dp.
      assertTrue(msg, msg.contains("Density   = 1.0 (mdpi)") && msg.contains("DPI       = 160.0") && msg.contains("Width PX  = 320")
            && msg.contains("Width DP  = 320.0"));
   }
}
