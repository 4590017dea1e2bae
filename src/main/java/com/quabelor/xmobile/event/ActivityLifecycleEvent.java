/*
 * Wraps an XActivityMvvm in a MessageEvent named after the matching ActivityLifecycleState
 * constant, so start produces the name "START". The constructor is private, so the four static
 * factories are the only way to build one.
 */
package com.quabelor.xmobile.event;

import com.quabelor.xmobile.activity.XActivityMvvm;

public class ActivityLifecycleEvent extends MessageEvent<XActivityMvvm>
{

  /**
   * The activity becomes the payload, so a null activity makes MessageEvent throw
   * NullPointerException.
   */
  private ActivityLifecycleEvent(String eventName, XActivityMvvm activity)
  {
    super(eventName, activity);
  }

  public static ActivityLifecycleEvent start(XActivityMvvm activity)
  {
    return new ActivityLifecycleEvent(ActivityLifecycleState.START.name(), activity);
  }

  public static ActivityLifecycleEvent stop(XActivityMvvm activity)
  {
    return new ActivityLifecycleEvent(ActivityLifecycleState.STOP.name(), activity);
  }

  public static ActivityLifecycleEvent resume(XActivityMvvm activity)
  {
    return new ActivityLifecycleEvent(ActivityLifecycleState.RESUME.name(), activity);
  }

  public static ActivityLifecycleEvent pause(XActivityMvvm activity)
  {
    return new ActivityLifecycleEvent(ActivityLifecycleState.PAUSE.name(), activity);
  }

  public enum ActivityLifecycleState
  {
    START,
    RESUME,
    PAUSE,
    STOP
  }
}
