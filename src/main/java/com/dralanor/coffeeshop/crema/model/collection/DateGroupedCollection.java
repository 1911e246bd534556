/*
 * Splits a collection into per-day groups, each a fresh instance of the same collection type, and
 * exposes the groups by position in date order, newest first unless ascending order is requested.
 * Each item's date comes from the subclass's extractDate and is passed through
 * DateUtil.removeTimeFromDate to form the group key.
 */
package com.dralanor.coffeeshop.crema.model.collection;

import com.dralanor.coffeeshop.crema.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DateGroupedCollection<T extends DralanorCollection<I>, I> {
   private Class<T> clazz;

   protected abstract Date extractDate(I item);

   protected List<DatedCollection<T>> sortedList;

   public DateGroupedCollection(final T collection, final Class<T> clazz, final boolean inAscendingOrder) {
      this.clazz = clazz;
      sortedList = new ArrayList<DatedCollection<T>>();
      final Map<Date, T> collections = new HashMap<Date, T>();
      final List<Date> dateList = new ArrayList<Date>();
      for (final I item : collection.all()) {
         final Date itemDate = extractDate(item);
         final Date timeLessDate = DateUtil.removeTimeFromDate(itemDate);
         // The first item seen for a key records that date once and creates its group; for
         // example, items on days 2, 1, 2 give day 2 with two items, then day 1 with one.
         if (!collections.containsKey(timeLessDate)) {
            dateList.add(timeLessDate);
            collections.put(timeLessDate, buildOne());
         }
         collections.get(timeLessDate).add(item);
      }

      Collections.sort(dateList);
      if (!inAscendingOrder) {
         Collections.reverse(dateList);
      }
      for (final Date date : dateList) {
         sortedList.add(new DatedCollection<T>(collections.get(date), date));
      }
   }

   public DateGroupedCollection(final T collection, final Class<T> clazz) {
      this(collection, clazz, false);
   }

   public T buildOne() {
      T collection;
      try {
         // T needs an accessible no-argument constructor; otherwise the group is null.
         collection = clazz.newInstance();
      }
      catch (final InstantiationException e) {
         collection = null;
      }
      catch (final IllegalAccessException e) {
         collection = null;
      }
      return collection;
   }

   public T get(final int position) {
      return sortedList.get(position).getCollection();
   }

   public void remove(final I item) {
      // The item is removed from every group; groups left empty stay, so count and positions don't
      // change.
      for (final DatedCollection<T> container : sortedList) {
         container.getCollection().remove(item);
      }
   }

   public int count() {
      return sortedList.size();
   }

   public Date getDate(final int i) {
      return sortedList.get(i).getDate();
   }
}
