package com.quabelor.xmobile.adapter;

/**
 * Denotes the type of contribution. It is
 * either Positive, Negative, or Neutral.
 */
public enum TrackingResponseArrayAdapter$Contribution {
  /**
   * Declaration order fixes ordinal() and values(): POSITIVE, NEUTRAL, then NEGATIVE.
   */
  POSITIVE,
  NEUTRAL,
  NEGATIVE
}
