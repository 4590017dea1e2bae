/*
 * Holds one wait time in milliseconds as an immutable zzs value, returned by a(), with value-based
 * equality, hashing and a text form labelled LogResponse.
 */
package com.google.android.datatransport.cct.a;

import app.util.strings.StringHelpers;

final class zzl extends zzs {
   private final long nextRequestWaitMillis;

   zzl(long millis) {
      this.nextRequestWaitMillis = millis;
   }

   @Override
   public long a() {
      return this.nextRequestWaitMillis;
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      compare: {
         if (other == this) {
            return true;
         }

         if (other instanceof zzs) {
            if (this.nextRequestWaitMillis == ((zzl)other).nextRequestWaitMillis) {
               result = true;
               break compare;
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      long millis = this.nextRequestWaitMillis;
      // Folds the 64-bit value into an int by XORing its high and low halves, then XORs in
      // 1000003; for 5 the halves give 5 and the result is 1000006.
      return (int)(millis ^ millis >>> 32) ^ 1000003;
   }

   @Override
   public String toString() {
       return StringHelpers.appendLongWithSuffix(StringHelpers.newBuilderFromString("LogResponse{nextRequestWaitMillis="), this.nextRequestWaitMillis, "}");
   }
}
