/*
 * Wraps a byte array as a resource whose size is the array's length. get returns the same array,
 * and recycle does nothing.
 */
package app.resource;

import app.ads.Util;

import app.engine.Resource;

public final class ByteArrayResource implements Resource<byte[]> {
   public final byte[] bytes;

   public ByteArrayResource(byte[] bytes) {
      // A null array is rejected here, so getSize and get can rely on the field.
      Util.requireNonNullMessage(bytes, "Argument must not be null");
      this.bytes = bytes;
   }

   @Override
   public final int getSize() {
      return this.bytes.length;
   }

   @Override
   public final Class<byte[]> getResourceClass() {
      return byte[].class;
   }

   @Override
   public final Object get() {
      return this.bytes;
   }

   @Override
   public final void recycle() {
   }
}
