/*
 * Static helpers that convert, shift, truncate, compare and format java.util.Date values. Most
 * formatters build a new SimpleDateFormat per call, while removeTimeFromDate uses the shared
 * field. getToday and isToday build on removeTimeFromDate, so day checks compare local midnights
 * in the default time zone.
 */
package com.dralanor.coffeeshop.crema.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * A single instance shared by every caller of removeTimeFromDate, using the default time zone.
     * removeTimeFromDate is synchronized, since the formatter is not thread-safe.
     */
    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Only an exact Locale.CANADA_FRENCH or Locale.FRANCE picks the weekday-first French pattern.
     * Any other locale, plain French included, gets the month-day-year pattern in the device
     * default locale, not the one passed.
     */
    public static String formatForDisplay(Date date, Locale locale) {
        SimpleDateFormat formatter = null;
        if (Locale.CANADA_FRENCH.equals(locale) || Locale.FRANCE.equals(locale)) {
            formatter = new SimpleDateFormat("EEEE 'le' d MMMM", Locale.CANADA_FRENCH);
        } else {
            formatter = new SimpleDateFormat("MMMM d',' y");
        }
        return formatter.format(date);
    }

    public static String formatForDisplay(Date date) {
        return formatForDisplay(date, Locale.getDefault());
    }

    public static Date dateFromSecondsSinceEpoch(long secondsSinceEpoch) {
        return new Date(1000L * secondsSinceEpoch);
    }

    /**
     * Integer division drops the milliseconds toward zero: 1999 ms gives 1 and -1500 ms gives -1.
     */
    public static long secondsSinceEpochFromDate(Date date) {
        return date.getTime() / 1000L;
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Formatting to year-month-day and parsing back yields midnight of the same local day, or null
     * if the parse fails.
     */
    public static synchronized Date removeTimeFromDate(Date date) {
        String dateToSQLFormat = yyyy_MM_dd.format(date);
        Date dateRestored = null;
        
        try {
            dateRestored = yyyy_MM_dd.parse(dateToSQLFormat);
        } catch (ParseException e) {
        }
        return dateRestored;
    }

    /**
     * Cuts only when lettersToShow is below the name length, then appends a period: MONDAY with 3
     * gives MON., with 6 or more stays whole, and a negative count makes substring throw.
     */
    public static String formatWeekday(Date date, int lettersToShow, Locale locale) {
        String weekday = formatWeekday(date, locale);
        if (lettersToShow < weekday.length()) {
            weekday = weekday.substring(0, lettersToShow) + ".";
        }
        return weekday;
    }

    public static String formatWeekday(Date date, Locale locale) {
        SimpleDateFormat daySimpleDateFormat = new SimpleDateFormat("EEEE", locale);
        return daySimpleDateFormat.format(date).toUpperCase();
    }

    /**
     * The day is unpadded and the upper-cased month is cut only when longer than lettersToShow:
     * the 5th of SEPTEMBER with 3 gives 5 SEP.
     */
    public static String formatDateAndMonth(Date date, int lettersToShow, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d", locale);
        String day = simpleDateFormat.format(date);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);
        String month = monthFormat.format(date).toUpperCase();
        if (month.length() > lettersToShow) {
            month = month.substring(0, lettersToShow) + ".";
        }
        return day + " " + month;
    }

    /**
     * Hours are unpadded 0 to 23, so 21:05 gives 21h05 or 21:05.
     */
    public static String formatTime24h(Date dateTime, int languageId) {
        SimpleDateFormat simpleDateFormat;
        // language id 1 selects the French format
        if (languageId == 1) {
            simpleDateFormat = new SimpleDateFormat("H'h'mm", Locale.CANADA_FRENCH);
        } else {
            simpleDateFormat = new SimpleDateFormat("H':'mm", Locale.CANADA);
        }
        return simpleDateFormat.format(dateTime);
    }

    /**
     * Formatting then parsing the hour-minute text keeps only that time, placed on the epoch's
     * first day in the default time zone. Seconds and milliseconds are dropped, and the result is
     * null if the parse fails.
     */
    public static Date removeDate(Date dateAndTime) {
        SimpleDateFormat inDateFormat = new SimpleDateFormat("H'h'mm", Locale.CANADA_FRENCH);

        Date dateTimeRestored = null;
        try {
            dateTimeRestored = inDateFormat.parse(inDateFormat.format(dateAndTime));
        } catch (ParseException e) {
        }
        return dateTimeRestored;
    }

    /**
     * Both sides are truncated to local midnight, so any time on the current local day matches.
     */
    public static boolean isToday(Date date) {
        return getToday().equals(removeTimeFromDate(date));
    }

    public static Date getToday() {
        return removeTimeFromDate(new Date());
    }

    public static int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The zone is forced to GMT so the literal Z suffix is accurate whatever the device zone.
     */
    public static String formatDateUtc(Date date) {
        if (date == null) {
            return null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format(date);
        }
    }

    /**
     * Two nulls count as equal, one null as different.
     */
    public static boolean datesEquals(Date date1, Date date2) {
        return ((date1 == null) && (date2 == null)) || ((date1 != null) && (date2 != null) && date1.equals(date2));
    }

}
