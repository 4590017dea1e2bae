package com.quabelor.xmobile.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type with whether the free-tier dialog should be shown for it.
 */
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ShowFreeTierDialog {
  /**
   * Defaults to true, so annotating a type without arguments asks for the dialog.
   */
  boolean show() default true;
}
