/*
 * Copies a collection into an array, as Collection.toArray() and toArray(array) do. Both functions
 * size the array from collection.size but trust the iterator. They grow by about half when it
 * yields more and trim when it yields fewer. a always returns an Object array, and for empty input
 * it returns the shared empty array. b fills the given array when it fits, and otherwise makes one
 * of the same component type.
 */
package kotlin.jvm.internal

public object f_2 {
   @JvmField
   public val a: Array<Any?> = arrayOfNulls(0)

   @JvmStatic
   public fun a(collection: Collection<*>): Array<Any?> {
      val size: Int = collection.size
      var result: Array<Any?> = a
      if (size != 0) {
         val iterator: Iterator<*> = collection.iterator()
         // A non-zero size with an empty iterator falls through and also returns the shared empty
         // array.
         if (iterator.hasNext()) {
            result = arrayOfNulls(size)
            var i: Int = 0
            while (true) {
               val next: Int = i + 1
               result[i] = iterator.next()
               if (next >= result.size) {
                  if (!iterator.hasNext()) {
                     return result
                  }

                  // grow by about half, capped near the maximum array size
                  var newSize: Int = (next * 3 + 1) ushr 1
                  // newSize <= next only when 3 * next + 1 has wrapped past 32 bits, about next >=
                  // 1,431,655,765; otherwise next = 4 gives 6. The size is then capped at
                  // 2147483645, and a count already that high throws OutOfMemoryError.
                  if (newSize <= next) {
                     newSize = 2147483645
                     if (next >= 2147483645) {
                        throw OutOfMemoryError()
                     }
                  }

                  result = java.util.Arrays.copyOf(result, newSize)
               } else if (!iterator.hasNext()) {
                  // Fewer elements than size were seen, so the result is trimmed to next; size 5
                  // with 3 elements gives length 3.
                  return java.util.Arrays.copyOf(result, next)
               }
               i = next
            }
         }
      }
      return result
   }

   @JvmStatic
   public fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
      val size: Int = collection.size
      var i: Int = 0
      if (size == 0) {
         if (array.size > 0) {
            // Empty collection: the slot after the (zero) elements is set to null, as
            // toArray(array) requires.
            array[0] = null
         }
      } else {
         val iterator: Iterator<*> = collection.iterator()
         if (iterator.hasNext()) {
            // The given array is reused when it can hold size elements; otherwise a new one of its
            // component type is made, so the result keeps the caller's element type.
            var array0: Array<Any?> = if (size <= array.size) {
               array
            } else {
               java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }

            while (true) {
               val next: Int = i + 1
               array0[i] = iterator.next()
               if (next >= array0.size) {
                  if (!iterator.hasNext()) {
                     return array0
                  }

                  // grow by about half, capped near the maximum array size
                  var newSize: Int = (next * 3 + 1) ushr 1
                  if (newSize <= next) {
                     newSize = 2147483645
                     if (next >= 2147483645) {
                        throw OutOfMemoryError()
                     }
                  }

                  array0 = java.util.Arrays.copyOf(array0, newSize)
               } else if (!iterator.hasNext()) {
                  // When the caller's array is reused and not filled, the slot after the last
                  // element is set to null; with length 5 and 2 elements, array[2] becomes null.
                  if (array0 === array) {
                     array[next] = null
                     return array
                  }
                  // A grown array is trimmed to the number of elements actually seen.
                  return java.util.Arrays.copyOf(array0, next)
               }
               i = next
            }
         }
         // A non-zero size with an empty iterator is treated like an empty collection.
         if (array.size > 0) {
            array[0] = null
         }
      }
      return array
   }
}
