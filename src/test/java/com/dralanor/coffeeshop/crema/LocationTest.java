/*
 * Tests address lookup and location fixes under Robolectric, with the platform geocoder replaced
 * by a shadow whose answer each test sets through a static field. Lookups go through
 * LocationHelper; when the platform geocoder throws, a local HTTP server stands in for the web
 * geocoder, whose base URL comes from a system property. RobustLocationProvider is driven through
 * the shadowed location manager, both for a live fix delivered on the main looper and for the
 * last-known fallback after a timeout. Results from both provider tests land in the got list
 * through one shared listener.
 */
package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dralanor.coffeeshop.crema.location.GeocoderFallback;
import com.dralanor.coffeeshop.crema.location.LocationHelper;
import com.dralanor.coffeeshop.crema.location.RobustLocationProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PlatformGeocoder.class)
public class LocationTest {
   /** The platform geocoder: answers {@link #found}, or fails when it is null. */
   @Implements(Geocoder.class)
   public static class PlatformGeocoder {
      /**
       * Static, so a test sets it once and every Geocoder the helper creates sees it; null makes
       * both lookups throw.
       */
      static List<Address> found;

      @Implementation
      protected List<Address> getFromLocationName(final String name, final int max) throws IOException {
         // Name lookups ignore the name and reuse the coordinate answer, so one field controls
         // both.
         return getFromLocation(0, 0, max);
      }

      @Implementation
      protected List<Address> getFromLocation(final double latitude, final double longitude, final int max) throws IOException {
         if (found == null) {
            throw new IOException("offline");
         }
         return found;
      }
   }

   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Copy-on-write because the timeout fallback delivers while the test thread is polling the
    * list.
    */
   private final List<Location> got = new CopyOnWriteArrayList<Location>();
   private final RobustLocationProvider.LocationListener listener = new RobustLocationProvider.LocationListener() {
      @Override
      public void gotLocation(final Location location) {
         got.add(location);
      }
   };

   private static Address address(final String line, final String city) {
      final Address address = new Address(Locale.CANADA_FRENCH);
      if (line != null) {
         address.setAddressLine(0, line);
      }
      address.setLocality(city);
      return address;
   }

   private static Location location(final String provider, final long time) {
      final Location location = new Location(provider);
      // Only latitude and time matter here; the time decides which last-known fix counts as newest
      // in the fallback test.
      location.setLatitude(45.5);
      location.setTime(time);
      return location;
   }

   @Test
   public void addressByNameFallsBackToTheWebGeocoderWhenThePlatformOneFails() throws Exception {
      final List<String> queries = new ArrayList<String>();
      // Port 0 lets the system pick a free port, which is read back for the base URL.
      final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/search", new HttpHandler() {
         @Override
         public void handle(final HttpExchange exchange) throws java.io.IOException {
            // Records the raw query so the exact encoded request can be checked; the reply is a
            // one-element JSON array with lat, lon, display name and address.
            queries.add(exchange.getRequestURI().getRawQuery());
            final byte[] body = ("[{\"lat\":\"45.5\",\"lon\":\"-73.6\",\"display_name\":\"Parc du Mont-Royal, Montréal\","
                  + "\"address\":{\"town\":\"Montréal\"}}]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
         }
      });
      server.start();
      // Points the web fallback at the local server; the finally block clears it so later tests
      // don't inherit it.
      System.setProperty(GeocoderFallback.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/search");
      try {
         final LocationHelper helper = new LocationHelper(app);
         // Null makes the platform geocoder throw, which forces the web fallback.
         PlatformGeocoder.found = null;
         final Address found = helper.getFromLocationName("Mont Royal");
         // The space in the name is encoded as "+", and limit=1 asks for a single match.
         assertEquals(Arrays.asList("format=json&addressdetails=1&limit=1&q=Mont+Royal"), queries);
         assertEquals(45.5, found.getLatitude(), 1e-9);
         assertEquals(-73.6, found.getLongitude(), 1e-9);
         // For a web result, the display name becomes the address text.
         assertEquals("Parc du Mont-Royal, Montréal", LocationHelper.getAddressText(found));
         server.stop(0);
         // With the server stopped, the fallback fails as well and the lookup gives null instead
         // of throwing.
         assertNull(helper.getFromLocationName("Mont Royal"));
      }
      finally {
         System.clearProperty(GeocoderFallback.BASE_URL_PROPERTY);
         // Stops the server again so it is freed even when an assertion fails before the first
         // stop.
         server.stop(0);
      }
   }

   @Test
   public void locationTextJoinsStreetAndCity() {
      final LocationHelper helper = new LocationHelper(app);
      // A null location gives an empty string, while a failed lookup by coordinates gives null.
      assertEquals("", helper.getLocationString(null));
      PlatformGeocoder.found = null;
      assertNull(helper.getLocationString(45.5, -73.6));
      PlatformGeocoder.found = Arrays.asList(address("12 rue Principale", "Orford"));
      // The street line and the city are joined with a comma and a space; when only one is
      // present, it is returned alone.
      assertEquals("12 rue Principale, Orford", helper.getLocationString(location("gps", 0)));
      assertEquals("Orford", LocationHelper.getAddressText(address(null, "Orford")));
      assertEquals("12 rue Principale", LocationHelper.getAddressText(address("12 rue Principale", null)));
   }

   @Test
   public void robustProviderReportsTheFirstLiveFixOnlyOnce() {
      // A 60 s timeout, long enough that the fallback never fires during this test.
      final RobustLocationProvider provider = new RobustLocationProvider(60000);
      final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
      lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
      lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
      // With both providers disabled, getLocation returns false.
      assertFalse(provider.getLocation(app, listener));
      lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
      assertTrue(provider.getLocation(app, listener));
      final Location fix = location(LocationManager.NETWORK_PROVIDER, 5);
      lm.simulateLocation(fix);
      // Idling the main looper delivers the simulated update to the registered listeners.
      shadowOf(Looper.getMainLooper()).idle();
      lm.simulateLocation(location(LocationManager.GPS_PROVIDER, 6));
      shadowOf(Looper.getMainLooper()).idle();
      // Only the first fix is passed on; the later GPS fix is ignored, and the empty listener list
      // shows the provider unregistered.
      assertEquals(Arrays.asList(fix), got);
      assertTrue(lm.getRequestLocationUpdateListeners().isEmpty());
   }

   @Test
   public void robustProviderFallsBackToTheNewestLastKnownFixAfterTimeout() throws Exception {
      final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
      lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
      final Location gps = location(LocationManager.GPS_PROVIDER, 2000);
      lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
      lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 1000));
      // A 50 ms timeout with no live fix makes the provider choose among the last-known fixes.
      assertTrue(new RobustLocationProvider(50).getLocation(app, listener));
      final long end = System.currentTimeMillis() + 10000;
      // The loop never idles the main looper, so the fallback result has to arrive without it; the
      // test gives up after 10 s.
      while (got.isEmpty() && System.currentTimeMillis() < end) {
         Thread.sleep(10);
      }
      // The GPS fix has time 2000 and the network fix 1000, so the newer GPS fix is the one
      // reported.
      assertEquals(Arrays.asList(gps), got);
      assertTrue(lm.getRequestLocationUpdateListeners().isEmpty());
   }
}
