/*
 * Tests the utility classes with one method per area: day grouping, connectivity, user agent, date
 * formatting and arithmetic, strings, versions, lazy values, URI serialization, reflection, store
 * intents and typed preferences. Robolectric supplies the application, the shadowed system
 * services and the build values, and each test builds its own inputs. The date helper makes
 * local-time dates from a one-based month. Days is a minimal list-backed collection that the
 * grouping fills per day, and Counter is the target of the reflection calls.
 */
package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dralanor.coffeeshop.crema.model.collection.DateGroupedCollection;
import com.dralanor.coffeeshop.crema.model.collection.DralanorCollection;
import com.dralanor.coffeeshop.crema.network.Connectivity;
import com.dralanor.coffeeshop.crema.network.UserAgentProvider;
import com.dralanor.coffeeshop.crema.storage.SharedPreferencesAdapter;
import com.dralanor.coffeeshop.crema.util.DateUtil;
import com.dralanor.coffeeshop.crema.util.IntentUtil;
import com.dralanor.coffeeshop.crema.util.LazyLoadedValue;
import com.dralanor.coffeeshop.crema.util.ReflectionUtil;
import com.dralanor.coffeeshop.crema.util.SerializableUri;
import com.dralanor.coffeeshop.crema.util.StringUtil;
import com.dralanor.coffeeshop.crema.util.Version;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
   private final Application app = RuntimeEnvironment.getApplication();

   /**
    * Public with the default constructor; the grouping is given Days.class and hands back Days
    * instances, one per day.
    */
   public static class Days implements DralanorCollection<Date> {
      final List<Date> items = new ArrayList<Date>();

      @Override
      public Iterable<Date> all() {
         return items;
      }

      @Override
      public void add(final Date item) {
         items.add(item);
      }

      @Override
      public void remove(final Date item) {
         items.remove(item);
      }
   }

   static class Counter {
      /**
       * Private and starting at 1, so a reflective read is told apart from the default 0.
       */
      private int count = 1;

      public void bump(final int by) {
         count += by;
      }
   }

   private static Date date(final int year, final int month, final int day, final int hour, final int minute) {
      final Calendar calendar = Calendar.getInstance();
      // Clearing drops the seconds and milliseconds left over from the current time, so equal
      // arguments always give equal dates.
      calendar.clear();
      // Calendar months are zero-based, so month 7 becomes 6.
      calendar.set(year, month - 1, day, hour, minute);
      return calendar.getTime();
   }

   private static DateGroupedCollection<Days, Date> group(final Days days, final boolean ascending) {
      // The grouping needs each item's date; here every item is its own date.
      return new DateGroupedCollection<Days, Date>(days, Days.class, ascending) {
         @Override
         protected Date extractDate(final Date item) {
            return item;
         }
      };
   }

   @Test
   public void dateGroupedCollectionGroupsItemsByDay() {
      final Date morning = date(2026, 7, 14, 10, 0), nextDay = date(2026, 7, 15, 9, 0), evening = date(2026, 7, 14, 18, 0);
      final Days days = new Days();
      days.items.addAll(Arrays.asList(morning, nextDay, evening));
      final DateGroupedCollection<Days, Date> newestFirst = group(days, false);
      // Three items that fall on two days give two groups.
      assertEquals(2, newestFirst.count());
      // Descending order puts the later day first, and a group's date is that day at midnight.
      assertEquals(date(2026, 7, 15, 0, 0), newestFirst.getDate(0));
      // Within a group, items keep their original order.
      assertEquals(Arrays.asList(morning, evening), newestFirst.get(1).items);
      assertEquals(date(2026, 7, 14, 0, 0), group(days, true).getDate(0));
      // Removing the only item of a day leaves that day's group empty instead of dropping it, so
      // the count stays at 2.
      newestFirst.remove(nextDay);
      assertEquals(2, newestFirst.count());
      assertTrue(newestFirst.get(0).items.isEmpty());
   }

   @Test
   public void connectivityReadsTheActiveNetwork() {
      final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Three cases: connected wifi, connected mobile and disconnected wifi. WIFI is reported only
      // for the first, so it also needs a connection.
      final int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
      final boolean[] up = { true, true, false };
      for (int i = 0; i < types.length; i++) {
         shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up[i] ? NetworkInfo.DetailedState.CONNECTED
               : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true, up[i] ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
         assertEquals(up[i], Connectivity.isConnected(app));
         assertEquals(i == 0, Connectivity.isConnectedToWIFI(app));
      }
      // With no active network, neither check is true.
      shadowOf(manager).setActiveNetworkInfo(null);
      assertFalse(Connectivity.isConnected(app) || Connectivity.isConnectedToWIFI(app));
   }

   @Test
   public void userAgentNamesAndroidTheAppVersionAndTheDeviceOnce() {
      ShadowBuild.setVersionRelease("15");
      ShadowBuild.setManufacturer("Acme");
      ShadowBuild.setModel("Acme Trail 2");
      // The format is "Android: release/Application: vversion/device"; here the model already
      // starts with the manufacturer and appears once.
      assertEquals("Android: 15/Application: v1.0/Acme Trail 2", UserAgentProvider.getUserAgent(app));
      ShadowBuild.setModel("Trail 2");
      // Changing the model afterwards leaves the returned string unchanged.
      assertEquals("Android: 15/Application: v1.0/Acme Trail 2", UserAgentProvider.getUserAgent(app));
   }

   @Test
   public void dateUtilFormatsAndComparesDates() {
      final Date tuesday = date(2026, 7, 14, 9, 5);
      // French output gives weekday, "le", day and month with no year; US output gives month, day
      // and year.
      assertEquals("mardi le 14 juillet", DateUtil.formatForDisplay(tuesday, Locale.FRANCE));
      assertEquals("July 14, 2026", DateUtil.formatForDisplay(tuesday, Locale.US));
      // The count sets the length: 3 gives an abbreviation with a period and 7 the full name, both
      // upper case.
      assertEquals("TUE.", DateUtil.formatWeekday(tuesday, 3, Locale.ENGLISH));
      assertEquals("TUESDAY", DateUtil.formatWeekday(tuesday, 7, Locale.ENGLISH));
      assertEquals("14 JUL.", DateUtil.formatDateAndMonth(tuesday, 3, Locale.ENGLISH));
      assertEquals("14 JULY", DateUtil.formatDateAndMonth(tuesday, 4, Locale.ENGLISH));
      // Style 1 separates hours and minutes with "h" and style 2 with ":"; the hour isn't
      // zero-padded.
      assertEquals("9h05", DateUtil.formatTime24h(tuesday, 1));
      assertEquals("9:05", DateUtil.formatTime24h(tuesday, 2));
      // removeDate keeps the time on the epoch day, while removeTimeFromDate keeps the day at
      // midnight.
      assertEquals(date(1970, 1, 1, 9, 5), DateUtil.removeDate(tuesday));
      assertEquals(date(2026, 7, 14, 0, 0), DateUtil.removeTimeFromDate(tuesday));
      // Adding 20 days carries over into the next month.
      assertEquals(date(2026, 8, 3, 9, 5), DateUtil.addDays(tuesday, 20));
      // 10999 ms is shown in whole seconds, so the 999 ms are dropped.
      assertEquals("1970-01-01T00:00:10Z", DateUtil.formatDateUtc(new Date(10999)));
      assertNull(DateUtil.formatDateUtc(null));
      // 3000000000 seconds is beyond the int range, so the result only holds if the multiplication
      // by 1000 is done in long.
      assertEquals(3000000000000L, DateUtil.dateFromSecondsSinceEpoch(3000000000L).getTime());
      // 1999 ms truncates to 1 second.
      assertEquals(1, DateUtil.secondsSinceEpochFromDate(new Date(1999)));
      assertTrue(DateUtil.isToday(new Date()));
      assertFalse(DateUtil.isToday(DateUtil.addDays(new Date(), -1)));
      // Two nulls count as equal, but one null against a date doesn't.
      assertTrue(DateUtil.datesEquals(null, null) && DateUtil.datesEquals(tuesday, date(2026, 7, 14, 9, 5)));
      assertFalse(DateUtil.datesEquals(tuesday, null) || DateUtil.datesEquals(null, tuesday));
   }

   @Test
   public void removeTimeFromDateGivesEachThreadItsOwnDay() throws Exception {
      final ExecutorService pool = Executors.newFixedThreadPool(4);
      final List<Future<Date>> days = new ArrayList<Future<Date>>();
      // 4000 calls across 4 threads over 300 different days, so any calendar state shared between
      // threads would mix up the results.
      for (int i = 0; i < 4000; i++) {
         final Date date = date(2026, 1, 1 + i % 300, 9, 5);
         days.add(pool.submit(() -> DateUtil.removeTimeFromDate(date)));
      }
      for (int i = 0; i < days.size(); i++) {
         // The futures are checked in submission order against the same day at midnight.
         assertEquals(date(2026, 1, 1 + i % 300, 0, 0), days.get(i).get());
      }
      pool.shutdown();
   }

   @Test
   public void stringUtilHandlesNullEmptyAndLimits() {
      assertTrue(StringUtil.isNullOrEmpty(null) && StringUtil.isNullOrEmpty(""));
      // A blank string doesn't count as empty.
      assertFalse(StringUtil.isNullOrEmpty(" "));
      // Null elements join as empty strings, which leaves two separators side by side.
      assertEquals("a,,b", StringUtil.join(Arrays.asList("a", null, "b"), ","));
      assertNull(StringUtil.join(null, ","));
      assertEquals("", StringUtil.defaultString(null));
      assertEquals("x", StringUtil.defaultString("", "x"));
      assertEquals("b", StringUtil.firstNonNullOrEmpty(null, "", "b", "c"));
      assertNull(StringUtil.firstNonNullOrEmpty(null, ""));
      assertNull(StringUtil.firstNonNullOrEmpty((String[]) null));
      // The suffix counts toward the limit: 5 characters plus "..." fill 8.
      assertEquals("Hello...", StringUtil.truncate("Hello world", 8, "..."));
      // A string already within the limit is returned unchanged.
      assertEquals("Hello", StringUtil.truncate("Hello", 5, "..."));
      assertNull(StringUtil.truncate(null, 5, "..."));
      // Rejected inputs: a null suffix, a limit shorter than the suffix, and a negative limit.
      for (final Object[] bad : new Object[][] { { null, 5 }, { "...", 2 }, { "", -1 } }) {
         try {
            StringUtil.truncate("Hello", (Integer) bad[1], (String) bad[0]);
            fail();
         }
         catch (final IllegalArgumentException expected) {
         }
      }
      // n is zero-based, and a missing occurrence gives -1.
      assertEquals(1, StringUtil.nthOccurrence("a.b.c", '.', 0));
      assertEquals(3, StringUtil.nthOccurrence("a.b.c", '.', 1));
      assertEquals(-1, StringUtil.nthOccurrence("a.b.c", '.', 2));
   }

   @Test
   public void versionComparesPartsAsNumbers() {
      // Parts compare as numbers, so 10 is above 9.
      assertTrue(new Version("1.10").isAbove(new Version("1.9")));
      assertTrue(new Version("1.9.9").isBelow(new Version("2")));
      assertEquals(-1, new Version("1.2").compareTo(new Version("1.2.1")));
      // Trailing zero parts don't change the order, but equals still tells the two apart.
      assertEquals(0, new Version("1.2").compareTo(new Version("1.2.0")));
      assertNotEquals(new Version("1.2"), new Version("1.2.0"));
      // Any version sorts above null.
      assertEquals(1, new Version("0").compareTo(null));
      // Rejected: null, empty, empty parts, leading or trailing dots, and non-digit parts.
      for (final String bad : Arrays.asList(null, "", "1..2", ".1", "1.", "1.a", "v1")) {
         try {
            new Version(bad);
            fail(bad);
         }
         catch (final IllegalArgumentException expected) {
         }
      }
      // current reads the app's own version name, 1.0 here.
      assertEquals(new Version("1.0"), Version.current(app));
   }

   @Test
   public void lazyLoadedValueKeepsTheFirstNonNullLoad() {
      final int[] loads = { 0 };
      final LazyLoadedValue<String> value = new LazyLoadedValue<String>() {
         @Override
         protected String load() {
            // The first load returns null and the second returns "park2".
            return ++loads[0] < 2 ? null : "park" + loads[0];
         }
      };
      // A null load isn't kept, so the next get loads again; after that the non-null value is kept
      // and load isn't called a third time.
      assertNull(value.get());
      assertEquals("park2", value.get());
      assertEquals("park2", value.get());
      assertEquals(2, loads[0]);
   }

   @Test
   public void serializableUriGivesBackTheSameUriAfterSerialization() throws Exception {
      // The cases cover port, encoded path, query and fragment, an opaque URI, a file URI and a
      // content URI.
      for (final String text : new String[] { "http://127.0.0.1:8642/images/mont%20vert.jpg?size=large&v=2#top",
            "mailto:info@parcs.example.org", "file:///sdcard/IMG_1.jpg", "content://media/external/images/media/7" }) {
         final Uri uri = Uri.parse(text);
         final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         new ObjectOutputStream(bytes).writeObject(new SerializableUri(uri));
         final Uri back = ((SerializableUri) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).toUri();
         assertEquals(uri, back);
         // The parts are compared too, checking that the rebuilt URI parses the same and doesn't
         // just print the same.
         assertEquals(Arrays.asList(uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment()),
               Arrays.asList(back.getHost(), back.getPort(), back.getPath(), back.getQuery(), back.getFragment()));
      }
   }

   @Test
   public void reflectionUtilReadsWritesAndInvokes() {
      final Counter counter = new Counter();
      // The field is private, yet the reads and writes below work on it.
      final Field count = ReflectionUtil.getField(Counter.class, "count");
      assertEquals(1, ReflectionUtil.getValue(count, counter));
      ReflectionUtil.setValue(count, counter, 5);
      // bump adds 2 to the 5 set just above, giving 7.
      ReflectionUtil.invokeMethod(counter, ReflectionUtil.getMethod(Counter.class, "bump"), 2);
      assertEquals(7, counter.count);
      // Missing members give null instead of throwing, and invoking a null method doesn't throw.
      assertNull(ReflectionUtil.getField(Counter.class, "missing"));
      assertNull(ReflectionUtil.getMethod(Counter.class, "missing"));
      ReflectionUtil.invokeMethod(counter, null);
   }

   @Test
   public void intentUtilOpensThisAppInTheStore() {
      IntentUtil.openAppInPlaystore(app);
      final Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, started.getAction());
      assertEquals(Uri.parse("market://details?id=com.melsavia.parcparcours"), started.getData());
      // NEW_TASK is required because the activity is started from an application context rather
      // than from an activity.
      assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
   }

   @Test
   public void sharedPreferencesAdapterKeepsTypedValues() {
      // A TypeToken keeps the generic map and list types, so the values come back as lists of
      // Integer.
      final Type type = new TypeToken<Map<String, List<Integer>>>() {
      }.getType();
      final SharedPreferencesAdapter prefs = new SharedPreferencesAdapter(app.getSharedPreferences("crema", Context.MODE_PRIVATE));
      // A missing key gives null.
      assertNull(prefs.get("parks", type));
      final Map<String, List<Integer>> parks = Collections.singletonMap("montbrume", Arrays.asList(3, 1));
      prefs.set("parks", parks, type);
      // A new adapter over the same preferences reads the value back, so it was persisted and not
      // just held in the first adapter.
      assertEquals(parks, new SharedPreferencesAdapter(app.getSharedPreferences("crema", Context.MODE_PRIVATE)).get("parks", type));
   }
}
