/*
 * Abstract value type whose getters give a zzp, a list of zzq encoded under the name logEvent, an
 * optional Integer, a String, a zzu and two longs; a() returns a zzk.zza builder that makes one.
 */
package com.google.android.datatransport.cct.a;

import com.google.firebase.encoders.annotations.Encodable;

import java.util.List;

public abstract class zzr {
   public static zzr.zza a() {
      return new zzk.zza();
   }

   public abstract zzp b();

   @Encodable.Field(
           name = "logEvent"
   )
   public abstract List<zzq> c();

   public abstract Integer d();

   public abstract String e();

   public abstract zzu f();

   public abstract long g();

   public abstract long h();

   public abstract static class zza {
      /**
       * Boxes the int and forwards it to the package-private e, so callers outside the package
       * pass a primitive.
       */
      public zzr.zza a(int value) {
         this.e(value);
         return this;
      }

      public zzr.zza j(String value) {
         this.f(value);
         return this;
      }

      public abstract zzr.zza b(long value);

      public abstract zzr.zza c(zzp value);

      public abstract zzr.zza d(zzu value);

      abstract zzr.zza e(Integer value);

      abstract zzr.zza f(String value);

      public abstract zzr.zza g(List<zzq> value);

      public abstract zzr h();

      public abstract zzr.zza i(long value);
   }
}
