/*
 * Listener set backed by an array. Each add or remove builds a new array and leaves the old one
 * untouched. Iterators keep the array that was current when they were created, so changes during a
 * loop do not affect that loop. Null is rejected, and equal elements are stored only once.
 */
package com.ellelin.mobile.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ListenerList<T> implements Iterable<T> {
   private Object[] list = new Object[0];

   public boolean add(T t) {
      if (t == null) {
         throw new IllegalArgumentException();
      } else {
         if (list.length == 0) {
            list = new Object[]{t};
         } else {
            // The duplicate check uses equals; adding an element equal to one already present
            // returns false and changes nothing.
            for (Object element : list) {
               if (t.equals(element)) {
                  return false;
               }
            }

            Object[] newList = Arrays.copyOf(list, list.length + 1);
            newList[newList.length - 1] = t;
            list = newList;
         }

         return true;
      }
   }

   public void clear() {
      list = new Object[0];
   }

   public boolean isEmpty() {
      return list.length == 0;
   }

   public Iterator<T> iterator() {
      return new Itr(list);
   }

   public boolean remove(Object value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         Object[] oldList = list;

         for(int i = 0; i < oldList.length; ++i) {
            if (value.equals(oldList[i])) {
               // Only the first equal element is dropped. Copying the parts before and after index
               // i skips the match, so removing b from [a, b, c] copies a, then c into slot 1.
               int newLength = oldList.length - 1;
               Object[] newList = new Object[newLength];
               list = newList;
               if (newLength == 0) {
                  return true;
               }

               if (i == 0) {
                  System.arraycopy(oldList, 1, newList, 0, newLength);
               } else {
                  System.arraycopy(oldList, 0, newList, 0, i);
                  if (i < newLength) {
                     System.arraycopy(oldList, i + 1, list, i, newLength - i);
                  }
               }

               return true;
            }
         }

         return false;
      }
   }

   private class Itr implements Iterator<T> {
      private final Object[] list;
      private int index;

      public Itr(Object[] list) {
         this.list = list;
      }

      public boolean hasNext() {
         return this.index < this.list.length;
      }

      public T next() {
         if (this.index >= this.list.length) {
            throw new NoSuchElementException();
         } else {
            int cur = this.index++;
            return (T) this.list[cur];
         }
      }

      public void remove() {
         if (this.index <= 0) {
            throw new IllegalStateException();
         } else {
            // Removes by value from the owning list rather than from this snapshot, so the
            // iterator keeps walking its original array.
            ListenerList.this.remove(this.list[this.index - 1]);
         }
      }
   }
}
