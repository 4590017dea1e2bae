/*
 * Immutable pair of a network type (zzc) and a mobile subtype (zzb), either of which may be null,
 * made through the nested zza builder, whose setters store values and whose c() copies them into a
 * new zzn. Equality, hashing and toString all treat a null field as a value of its own, so two
 * instances with both fields null are equal and hash alike.
 */
package com.google.android.datatransport.cct.a;

import app.util.strings.StringHelpers;

final class zzn extends zzt {
   private final zzt.zzb mobileSubtype;
   private final zzt.zzc networkType;

   zzn(zzt.zzc networkType, zzt.zzb mobileSubtype) {
      this.networkType = networkType;
      this.mobileSubtype = mobileSubtype;
   }

   @Override
   public zzt.zzb b() {
      return this.mobileSubtype;
   }

   @Override
   public zzt.zzc c() {
      return this.networkType;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      boolean nullMatch = true;
      if (other == this) {
         return true;
      } else if (other instanceof zzt) {
         zzt.zzc type = this.networkType;
         // Null matches only null; otherwise the field's own equals decides, and the subtype is
         // compared only once the types have matched.
         if (type == null) {
            result = nullMatch;
            if (((zzn)other).networkType != null) {
               result = false;
            }
         } else {
            result = type.equals(((zzn)other).networkType);
         }

         if (result) {
            zzt.zzb subtype = this.mobileSubtype;
            if (subtype == null) {
               result = nullMatch;
               if (((zzn)other).mobileSubtype != null) {
                  result = false;
               }
            } else {
               result = subtype.equals(((zzn)other).mobileSubtype);
            }

            if (result) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      zzt.zzc type = this.networkType;
      int subtypeHash = 0;
      int hash;
      if (type == null) {
         hash = 0;
      } else {
         hash = type.hashCode();
      }

      // A null field hashes as 0; the type hash is mixed with 1000003 before the subtype hash is
      // XORed in, so swapping the two hashes generally changes the result.
      hash = (hash ^ 1000003) * 1000003;
      zzt.zzb subtype = this.mobileSubtype;
      if (subtype != null) {
         subtypeHash = subtype.hashCode();
      }

      return hash ^ subtypeHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = StringHelpers.newBuilderFromString("NetworkConnectionInfo{networkType=").append(this.networkType).append(", mobileSubtype=").append(this.mobileSubtype);
      builder.append("}");
      return builder.toString();
   }

   /**
    * Mutable builder; any field left unset stays null and is passed as null into the new zzn.
    */
   static final class zza extends zzt.zza {
      private zzt.zzb mobileSubtype;
      private zzt.zzc networkType;

      @Override
      public zzt.zza a(zzt.zzb subtype) {
         this.mobileSubtype = subtype;
         return this;
      }

      @Override
      public zzt.zza b(zzt.zzc type) {
         this.networkType = type;
         return this;
      }

      @Override
      public zzt c() {
         return new zzn(this.networkType, this.mobileSubtype);
      }
   }
}
