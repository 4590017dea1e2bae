/*
 * Wraps an XFragment in a MessageEvent named "fragment_lifecycle_start" or
 * "fragment_lifecycle_stop". Only these two events can be built, and a null fragment makes the
 * MessageEvent constructor throw.
 */
package com.quabelor.xmobile.event;

import com.quabelor.xmobile.XFragment;

public class FragmentLifecycleEvent extends MessageEvent<XFragment>
{
  private FragmentLifecycleEvent(String eventName, XFragment fragment)
  {
    super(eventName, fragment);
  }

  public static FragmentLifecycleEvent start(XFragment fragment)
  {
    return new FragmentLifecycleEvent("fragment_lifecycle_start", fragment);
  }

  public static FragmentLifecycleEvent stop(XFragment fragment)
  {
    return new FragmentLifecycleEvent("fragment_lifecycle_stop", fragment);
  }
}
