package com.dralanor.coffeeshop.crema.model.collection;

/**
 * DateGroupedCollection builds groups through add and reads them through all().
 */
public interface DralanorCollection<T> {
   public Iterable<T> all();

   /**
    * Adds an item to the collection.
    */
   public void add(final T item);

   /**
    * Removes an item from the collection.
    */
   public void remove(final T item);
}
