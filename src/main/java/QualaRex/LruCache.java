/*
 * Fixed-capacity cache that keeps keys and values in two parallel vectors, ordered from most
 * recently used at index 0 to least recently used at the end. Both get and put move the entry to
 * the front. When the cache is full, put evicts the last entry. All index work happens while
 * holding the keys vector's lock, so the two vectors stay aligned.
 */
package QualaRex;

import java.util.Vector;

public class LruCache<K, V> {
   private int capacity;
   /**
    * keys.get(i) pairs with values.get(i); every change must update both vectors at the same
    * index.
    */
   private Vector<K> keys;
   private Vector<V> values;

   public LruCache() {
      this(20);
   }

   public LruCache(int capacity) {
      this.capacity = capacity;
      this.keys = new Vector<>(capacity);
      this.values = new Vector<>(capacity);
   }

   public int getCapacity() {
      return this.capacity;
   }

   /**
    * Shrinking keeps the first capacity entries, which are the most recently used, and drops the
    * rest.
    */
   public void setCapacity(int capacity) {
      this.capacity = capacity;
      if(this.keys.size() > capacity) {
         synchronized(this.keys) {
            this.keys.setSize(capacity);
            this.values.setSize(capacity);
         }
      }

   }

   public boolean containsKey(K key) {
      synchronized(this.keys) {
         return this.keys.contains(key);
      }
   }

   /**
    * Throws for an absent key rather than returning null. For example, with order [B, A], get(A)
    * returns A's value and reorders to [A, B].
    */
   public V get(K key) throws FunctionException {
      V value;
      synchronized(this.keys) {
         int index = this.keys.indexOf(key);
         if(index < 0) {
            throw new FunctionException("LRUCache", "Invalid key.");
         }
         value = this.values.get(index);
         this.keys.remove(index);
         this.values.remove(index);
         this.keys.insertElementAt(key, 0);
         this.values.insertElementAt(value, 0);
      }
      return value;
   }

   /**
    * A new key at full size evicts the last entry. For example, with capacity 2 and order [A, B],
    * put(C) drops B and gives [C, A]. An existing key is removed first, so it is never stored
    * twice.
    */
   public void put(K key, V value) {
      synchronized(this.keys) {
         int index = this.keys.indexOf(key);
         if(index >= 0) {
            this.keys.remove(index);
            this.values.remove(index);
         } else if(this.keys.size() == this.capacity) {
            this.keys.remove(this.keys.size() - 1);
            this.values.remove(this.values.size() - 1);
         }

         this.keys.insertElementAt(key, 0);
         this.values.insertElementAt(value, 0);
      }

   }
}
