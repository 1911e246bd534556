/*
 * Pairs one collection with the date it was grouped under; both are set at construction, and no
 * setter changes them.
 */
package com.dralanor.coffeeshop.crema.model.collection;

import java.util.Date;

public class DatedCollection<T> {
   private T datedCollection;
   private Date date;

   public DatedCollection(final T datedCollection, final Date date) {
      this.datedCollection = datedCollection;
      this.date = date;
   }

   public Date getDate() {
      return date;
   }

   public T getCollection() {
      return datedCollection;
   }
}
